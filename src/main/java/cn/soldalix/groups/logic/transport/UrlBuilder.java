package cn.soldalix.groups.logic.transport;

/**
 * TODO
 */
public class UrlBuilder {

    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
    // OTHER buildUrl [['String,Object[]', 'String uri = UrlBuilder.buildUrl("/commons/file/view/%1$s", new Object[]{fileId});']]
}
