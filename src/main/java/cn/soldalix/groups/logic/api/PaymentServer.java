/*
 * Declares in-app payment endpoints for a message: reading the payer list, and posting a
 * PayUserCard to deduct from a balance, create an order, send reminders or count unpaid users.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.PayUserListResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PaymentServer {
    @GET("/business/appPay/query/user/{msgId}")
    Call<PayUserListResp> getPaymentData(@Path("msgId") String msgId);

    /**
     * Every POST here sends a PayUserCard and decodes a PayUserListResp; only the URL differs.
     */
    @POST("/business/appPay/deduct")
    Call<PayUserListResp> blancePayPayment(@Body PayUserListResp.PayUserCard card);
    /*微信支付*/
    @POST("/business/appPay/order")
    Call<PayUserListResp> wxPayPayment(@Body PayUserListResp.PayUserCard card);

    @POST("/business/appPay/sendUnPaidMsg")
    Call<PayUserListResp> sendUnPaidMsg(@Body PayUserListResp.PayUserCard card);

    @POST("/business/appPay/getUnPaidNum")
    Call<PayUserListResp> getUnPaidNum(@Body PayUserListResp.PayUserCard card);
}
