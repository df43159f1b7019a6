package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.FontResp;
import cn.soldalix.groups.logic.transport.data.PageList;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.data.VPenBookListResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 写批
 */
public interface VPenServer {

    /**
     * 获取批改信息
     *
     * @param msgId
     * @return
     */
    @GET("/business/writing/message")
    Call<UserBaseInfoResp> getMessage(@Query("msgId") String msgId);

    /**
     * 更新批改信息
     *
     * @param pagelist
     * @return
     */
    @POST("/business/writing/pages/update")
    Call<BaseResp> updatePages(@Body PageList pagelist);

    /**
     * 获取书库
     *
     * @param macAddress
     * @return
     */
    @GET("/terminal/vpen/books")
    Call<VPenBookListResp> getVPenBooks(@Query("macAddress") String macAddress);

    /**
     * 修改书目
     *
     * @param bookListResp
     * @return
     */
    @POST("/terminal/vpen/book/modify")
    Call<VPenBookListResp> modifyBook(@Body VPenBookListResp bookListResp);

    /**
     * 获取默认印章
     *
     * @param txt
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    @GET("/terminal/vpen/font/test")
    Call<FontResp> getTemplateWord(@Query("text") String txt, @Query("maxWidth") String maxWidth,
                                   @Query("maxHeight") String maxHeight);


}
