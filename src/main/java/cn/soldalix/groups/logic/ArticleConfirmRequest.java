/*
 * Turns each reservation action into a DailyArticleServer call and enqueues it with a REQUEST_* id
 * as its reply tag. Reading a user's reserved articles has two forms that share REQUEST_RESERVED:
 * loadArticles fetches without a cache key, and queryArticles adds one scoped to the group. Saving
 * also has two forms under REQUEST_SUBMIT: one for the current user, and one that names another
 * user.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import java.util.List;

import cn.soldalix.groups.logic.api.DailyArticleServer;
import cn.soldalix.groups.logic.transport.data.vc.dailyarticle.ArticleListData;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Requests of the daily articles reservation ("生活用品预定") screens through DailyArticleServer:
 * the school's articles, a student's reserved and optional articles in a publication, and saving
 * a reservation. Each reply carries the request id its screen switches on; ACTION_REFRESH is the
 * local broadcast a screen sends after saving so the confirm screen reloads.
 */
public class ArticleConfirmRequest extends ServiceRequestBase {

    public static final String ACTION_REFRESH = "cn.soldalix.groups.action.ARTICLES_REFRESH";

    public static final int REQUEST_ARTICLE_LIST = 147457;
    public static final int REQUEST_RESERVED = 147458;
    public static final int REQUEST_OPTIONAL = 147459;
    public static final int REQUEST_SUBMIT = 147460;

    private final DailyArticleServer server;

    public ArticleConfirmRequest(Context context) {
        super(context);
        server = createServer(DailyArticleServer.class);
    }

    /** The articles the school offers. */
    public void loadReserveArticles(String schoolId, Response.ResponseListener listener) {
        enqueueCall(server.getDailyArticleList(schoolId), REQUEST_ARTICLE_LIST, null, listener);
    }

    /** The articles a user reserved in a publication. */
    public void loadArticles(String publishId, String userId, Response.ResponseListener listener) {
        // The same server call as queryArticles, but with a null cache key.
        enqueueCall(server.getDailyArticleSelectedList(publishId, userId), REQUEST_RESERVED, null, listener);
    }

    /** The articles a user reserved, cached under the group it was opened from. */
    public void queryArticles(String publishId, String userId, String groupId, Response.ResponseListener listener) {
        // The key is built from group, request id, publication and user, so the same publication
        // opened from two groups is cached under two keys.
        enqueueCall(server.getDailyArticleSelectedList(publishId, userId), REQUEST_RESERVED,
                buildCacheKey(groupId, String.valueOf(REQUEST_RESERVED), publishId, userId), listener);
    }

    /** The articles a user may still pick in a publication. */
    public void getArticleList(String publishId, String userId, Response.ResponseListener listener) {
        enqueueCall(server.getOptionalDailyArticleList(publishId, userId), REQUEST_OPTIONAL, null, listener);
    }

    /** Saves the current user's reservation. */
    public void submitArticles(List<ArticleListData.ArticleSubmitItem> items, Response.ResponseListener listener) {
        // Both save methods use REQUEST_SUBMIT, so the id alone does not tell a listener whose
        // reservation was saved.
        enqueueCall(server.saveDailyArticleInfo(items), REQUEST_SUBMIT, null, listener);
    }

    /** Saves another user's reservation (a teacher confirming a student's). */
    public void confirmArticles(List<ArticleListData.ArticleSubmitItem> items, String userId, Response.ResponseListener listener) {
        enqueueCall(server.saveDailyArticleInfo(items, userId), REQUEST_SUBMIT, null, listener);
    }
}
