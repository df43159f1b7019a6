package cn.soldalix.groups.logic.transport;

/**
 * TODO
 */
public class UrlHelper {

    private String url;

    public String getUrl() {
        return url;
    }
    // OTHER #BASE_URL [[None, 'if (url.startsWith(StringUtils.isEmpty(portalUrl) ? UrlHelper.BASE_URL : portalUrl)) {']]
}
