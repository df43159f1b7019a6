package cn.soldalix.groups.logic;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.soldalix.groups.logic.api.TemplateServer;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Requests of the evaluation templates: the template list of a group or school (request 1305,
 * answered by a TemplateList) and one template's detail (request 1306, answered by a
 * TemplateDetailResp). With caching on, a successful answer is stored under the user's cache and
 * the key {@link #buildCacheKey(String, String, String, String)} gives.
 */
public class TemplateRequest extends ServiceRequestBase {

    public static final int REQUEST_TEMPLATE_LIST = 1305;
    public static final int REQUEST_TEMPLATE_DETAIL = 1306;

    private final TemplateServer server;

    public TemplateRequest(Context context) {
        super(context);
        server = createServer(TemplateServer.class);
    }

    /**
     * The cache key of a template load: the non-empty parts joined after "cache_", stored under the
     * user's cache name.
     */
    public static String buildCacheKey(String userId, String type, String groupId, String extra) {
        return buildCacheKey(userId, new String[]{type, groupId, extra}).cacheKey;
    }

    /**
     * Loads one page of the templates of a group or school for a message type.
     */
    public void loadList(String userId, String type, String groupId, String appType, Integer currentPage,
                         boolean isNeedCache, Response.ResponseListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        if (userId != null) {
            params.put("userId", userId);
        }
        if (currentPage != null) {
            params.put("currentPage", String.valueOf(currentPage));
        }
        if (!StringUtils.isEmpty(appType)) {
            params.put("appType", appType);
        }
        CacheKey cacheKey = isNeedCache ? buildCacheKey(userId, new String[]{type, groupId, ""}) : null;
        enqueueCall(server.queryTemplateList(groupId, params), REQUEST_TEMPLATE_LIST, cacheKey, listener);
    }

    /**
     * Loads a template with its sections and scored items.
     */
    public void loadDetail(String userId, String type, boolean isNeedCache, String templateId, String groupNumber,
                           Response.ResponseListener listener) {
        CacheKey cacheKey = isNeedCache ? buildCacheKey(userId, new String[]{type, templateId, groupNumber}) : null;
        enqueueCall(server.queryTemplateDetail(templateId), REQUEST_TEMPLATE_DETAIL, cacheKey, listener);
    }
}
