/*
 * Models a file list reply whose entries are marked files; FileDetail describes one file's name,
 * size, link and remarks, and every field is only read after parsing.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A list of files with their details and marks.
 */
public class FileListResp extends BaseResp {

    /**
     * All fields are strings exactly as received, so size is text and no unit is applied here.
     */
    public static class FileDetail {

    private String extension;
    private String id;
    private String name;
    private String remark;
    private String size;
    private String title;
    private String url;

    public String getExtension() {
        return extension;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}

    /**
     * Pairs a mark with extData text; the class does not parse extData any further.
     */
    public static class MarkedFile {

    private String extData;
    private String mark;

    public String getExtData() {
        return extData;
    }

    public String getMark() {
        return mark;
    }
}

    /**
     * Null when the reply has no files field, so callers check before looping.
     */
    private java.util.List<FileListResp.MarkedFile> files;

    public java.util.List<FileListResp.MarkedFile> getFiles() {
        return files;
    }
}
