package cn.soldalix.groups.logic.transport;

/**
 * TODO
 */
public class UrlUtils {

    private String fileUrl;
    private String imageFileUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getImageFileUrl() {
        return imageFileUrl;
    }
}
