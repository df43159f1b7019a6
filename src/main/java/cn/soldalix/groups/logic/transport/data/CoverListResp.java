/*
 * Holds the welcome covers from a reply; covers is null when the reply has none.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The welcome covers the app shows at start.
 */
public class CoverListResp extends BaseResp {

    public static class CoverItem {

    /**
     * A file id, not a URL; the picture is fetched by this id.
     */
    private String fileId;

    public String getFileId() {
        return fileId;
    }
}

    private java.util.List<CoverListResp.CoverItem> covers;

    public java.util.List<CoverListResp.CoverItem> getCovers() {
        return covers;
    }
}
