/*
 * Declares card payment endpoints: listing cards, fetching card details and records, and creating
 * payment or recharge orders, all decoding into TransactionResp.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.TransactionResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PayService {
    @GET("/business/vcard/user.json")
    Call<TransactionResp> getCardList();

    @POST("/base/pay/unifiedorder.json")
    Call<TransactionResp> getPayInfo(@Body TransactionResp.PayResult payResult);

    /**
     * An overload of getCardList on a different URL without the .json suffix, filtered by school
     * and user; a null leaves out that filter.
     */
    @GET("/business/vcard/user")
    Call<TransactionResp> getCardList(@Query("schoolId") String schoolId,@Query("userId") String userId);
    @GET("/business/vcard/{cardId}.json")
    Call<TransactionResp> getVCardDetail(@Path("cardId") String cardNum);
    @GET("/business/vcard/detail/{cardId}.json")
    Call<TransactionResp> getVCardRecordList(@Path("cardId")String cardNum, @Query("pageNum") int pageNum);
    /**
     * cardId goes in the query string, while the PayResult is the body.
     */
    @POST("/business/vcard/recharge/order.json")
    Call<TransactionResp> getVCardOrder(@Query("cardId") String cardId, @Body TransactionResp.PayResult payResult);
}
