/*
 * Declares its own Retrofit interface for the pay and card paths, builds it once in the
 * constructor, and enqueues each call with a fixed request id and a null cache key. startPay sends
 * only the OrderInfo taken from the PayInfoResp, not the whole response.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.data.CardBindData;
import cn.soldalix.groups.logic.transport.data.PayInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Requests for binding a card to a user and for buying app packages of a group: the packages on
 * sale (9481), placing an order (9482) and binding a card (9480).
 */
public class CardBindRequester extends ServiceRequestBase {

    /** The back-end paths these requests use. */
    public interface CardBindServer {
        @GET("/base/pay/package.json")
        Call<PayInfoResp> getPayPackages(@Query("groupId") String groupId, @Query("type") String messageType);

        @POST("/base/pay/order.json")
        Call<PayInfoResp> createOrder(@Body PayInfoResp.OrderInfo order);

        /**
         * Unlike the other two paths, this one has no leading slash, so Retrofit resolves it
         * against the base URL's path rather than the host root.
         */
        @POST("business/vcard/bind")
        Call<CardBindData> bindCard(@Body CardBindData data);
    }

    private final CardBindServer server;

    public CardBindRequester(Context context) {
        super(context);
        server = createServer(CardBindServer.class);
    }

    /** The packages on sale for a group and message type, answered as a PayInfoResp (9481). */
    public void loadPayInfo(String groupId, String messageType, Response.ResponseListener rl) {
        enqueueCall(server.getPayPackages(groupId, messageType), 9481, null, rl);
    }

    /** Places the order of payInfo; the answer (9482) is a PayInfoResp holding the order id. */
    public void startPay(PayInfoResp payInfo, Response.ResponseListener rl) {
        // payInfo must not be null; its getOrderInfo() result becomes the request body.
        enqueueCall(server.createOrder(payInfo.getOrderInfo()), 9482, null, rl);
    }

    /** Binds data.vcard to its user; the answer (9480) lists the user's cards. */
    public void bindCard(CardBindData data, Response.ResponseListener rl) {
        enqueueCall(server.bindCard(data), 9480, null, rl);
    }
}
