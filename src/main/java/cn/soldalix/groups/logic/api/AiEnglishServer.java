package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ArticleResp;
import cn.soldalix.groups.logic.transport.data.WordListResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.WordAttempt;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * AI English study service: article sections, notes, words to learn and review, and a student's
 * study record. AiEnglishRequest tags each call with its request id (15617-15627).
 */
public interface AiEnglishServer {

    /** 提交分节内容 */
    @POST("/business/aienglish/node/submit.json")
    Call<BaseResp> sumbitNode(@Body ArticleResp article);

    /** 单词学习 */
    @POST("/business/aienglish/word/study.json")
    Call<BaseResp> studyWord(@Body WordAttempt wordAttempt);

    /** 文章学习笔记分页查询 */
    @GET("/business/aienglish/note/list.json")
    Call<ArticleResp> getNoteList(@Query("userId") Long userId, @Query("currentPage") int page,
                               @Query("articleId") String articleId);

    /** 今日新词 */
    @GET("/business/aienglish/word/new.json")
    Call<BaseResp> getNewWord(@Query("articleId") String articleId, @Query("newCount") int newCount,
                              @Query("memberId") String memberId);

    /** 用户学习信息 */
    @GET("/business/aienglish/study/info.json")
    Call<BaseResp> getUserStudyInfo(@Query("userId") String userId);

    /** 今日背诵单词 */
    @GET("/business/aienglish/word/user.json")
    Call<BaseResp> getUserWord(@Query("userId") String userId, @Query("articleArray") String articleArray);

    /** 单词详情 */
    @GET("/business/aienglish/word/detail.json")
    Call<WordListResp> queryWordDetail(@Query("word") String word, @Query("userId") String userId,
                                   @Query("articleId") String articleId);

    /** 点赞保存 */
    @POST("/business/aienglish/node/like.json")
    Call<BaseResp> likeNode(@Body ArticleResp article);

    /** 文章详情 */
    @GET("/business/aienglish/article/detail.json")
    Call<ArticleResp> getArticleDetail(@Query("id") String id);

    /** 提交题目 */
    @POST("/business/aienglish/question/submit.json")
    Call<ArticleResp> sumbitQuestion(@Body ArticleResp article);

    /** 换一批 */
    @GET("/business/aienglish/article/new.json")
    Call<ArticleResp> getNewArticle(@Query("id") String id);
}
