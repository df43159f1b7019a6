/*
 * Book reads key on a book id in the path, the list and screen positions use query values, and one
 * POST updates a reading task. Each method only builds a Retrofit Call.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.logic.transport.data.BookResponseData;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageWrapper;
import cn.soldalix.groups.logic.transport.data.PraxisDetailResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Reading calls: books, a book's reading tasks, praxis and ranking, and the screen positions.
 */
public interface BookServer {

    /**
     * Posts a MessageWrapper and parses the reply as a MessageListResp.
     */
    @POST("/business/book/task/update")
    Call<MessageListResp> updateReadTaskMessage(@Body MessageWrapper message);

    /**
     * The Java parameter bookId fills the {id} placeholder.
     */
    @GET("/business/book/detail/{id}")
    Call<BookResp> getBookDetail(@Path("id") String bookId);

    @GET("/business/book/praxis/{bookId}")
    Call<PraxisDetailResp> getReadPraxisList(@Path("bookId") String bookId);

    /**
     * All filters come from the map, and a null key or value in it makes Retrofit throw.
     */
    @GET("/business/book/list")
    Call<BookResp> getBookList(@QueryMap Map<String, String> params);

    /**
     * Shares the BookResponseData reply type with getReadRankList.
     */
    @GET("/business/book/task/{bookId}")
    Call<BookResponseData> getReadTaskList(@Path("bookId") String bookId);

    @GET("/business/book/vscreen/position")
    Call<BookResp> getVscreenPostionList(@Query("userId") String userId);

    @GET("/business/book/rank/{bookId}")
    Call<BookResponseData> getReadRankList(@Path("bookId") String bookId);
}
