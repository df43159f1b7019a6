/*
 * Wraps the AI English service endpoints. Each public method builds a Request tagged with its own
 * numeric id (15617 to 15627), gets a Retrofit Call from the AiEnglishServer proxy and passes it
 * to the shared HTTP engine. The engine receives this object together with the caller's listener.
 * The proxy is created once in the constructor and reused by every call. Responses come back
 * through onResponse, which only defers to the base class caching, and none of these methods
 * attach a CacheKey to their Request.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.AiEnglishServer;
import cn.soldalix.groups.logic.transport.data.ArticleResp;
import cn.soldalix.groups.logic.transport.data.WordListResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.WordAttempt;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

public class AiEnglishRequest extends ServiceRequestBase implements Response.ResponseListener {

    /**
     * Built in the constructor only after super(context) has assigned httpEngine, which
     * createServer reads.
     */
    private final AiEnglishServer englishServer;

    public AiEnglishRequest(Context context) {
        super(context);
        englishServer = createServer(AiEnglishServer.class);
    }

    /**
     * 提交分节内容
     */
    public void submitNode(ArticleResp article, Response.ResponseListener listener) {
        Request request = new Request();
        // The request id is what onResponse handlers switch on to tell calls apart; this class
        // uses one id per endpoint.
        request.setRequestId(15619);
        Call<BaseResp> call = englishServer.sumbitNode(article);
        httpEngine.enqueue(call, getContext(), request, this, listener);

    }

    /**
     * 单词学习接口
     */
    public void studyWord(WordAttempt wordAttempt, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(15621);
        // Study and submit calls report back through the caller's listener; this class adds no
        // handling of its own for their ids.
        Call<BaseResp> call = englishServer.studyWord(wordAttempt);
        httpEngine.enqueue(call, getContext(), request, this, listener);

    }

    /**
     * 文章学习笔记分页查询
     */
    public void getNoteList(Long userId, String articleId, int page, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(15617);
        // The server method takes page before articleId, the reverse of this method's parameter
        // order.
        Call<ArticleResp> call = englishServer.getNoteList(userId, page, articleId);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

    /**
     * 获取今日新词接口
     */
    public void getNewWord(String articleId, int newCount, String memberId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(15622);
        Call<BaseResp> call = englishServer.getNewWord(articleId, newCount, memberId);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }

    /**
     * 获取用户学习信息
     */
    public void getUserStudyInfo(String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(15624);
        Call<BaseResp> call = englishServer.getUserStudyInfo(userId);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }


    /**
     * 获取今日背诵单词接口
     */
    public void getUserWord(String userId, String articleArray, int newCount, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(15623);
        Call<BaseResp> call = englishServer.getUserWord(userId, articleArray);
        httpEngine.enqueue(call, getContext(), request, this, listener);

    }

    /**
     * 查询单词详情接口
     */
    public void queryWordDetail(String word, String userId, String articleId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(15620);
        Call<WordListResp> call = englishServer.queryWordDetail(word, userId, articleId);
        httpEngine.enqueue(call, getContext(), request, this, listener);

    }

    /**
     * 点赞保存
     */
    public void likeNode(ArticleResp article, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(15618);
        Call<BaseResp> call = englishServer.likeNode(article);
        httpEngine.enqueue(call, getContext(), request, this, listener);

    }

    /**
     * 获取文章详情
     */
    public void getArticleDetail(String id, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(15625);
        Call<ArticleResp> call = englishServer.getArticleDetail(id);
        httpEngine.enqueue(call, getContext(), request, this, listener);

    }

    /**
     * 提交题目
     */
    public void submitQuestion(ArticleResp article, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(15626);
        Call<ArticleResp> call = englishServer.sumbitQuestion(article);
        httpEngine.enqueue(call, getContext(), request, this, listener);

    }

    /**
     * 换一批
     */
    public void getNewArticle(String id, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(15627);
        Call<ArticleResp> call = englishServer.getNewArticle(id);
        httpEngine.enqueue(call, getContext(), request, this, listener);

    }

    @Override
    public void onResponse(Response response) {
        // Delegates entirely to ServiceRequestBase, so a response here is cached only when its
        // Request carries a CacheKey.
        super.onResponse(response);
    }
}
