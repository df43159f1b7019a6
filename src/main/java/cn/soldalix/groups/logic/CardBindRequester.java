package cn.soldalix.groups.logic;

import android.app.Activity;
import android.content.Context;

import cn.soldalix.groups.logic.transport.data.CardBindData;
import cn.soldalix.groups.logic.transport.data.PayInfoResp;
import cn.soldalix.groups.logic.transport.data.TransactionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Requests for binding a card to a user and for buying app packages of a group: the packages on
 * sale (9481), placing an order (9482), the WeChat pay parameters of an order (9473) and binding
 * a card (9480). The payment itself is handed to the WeChat SDK.
 */
public class CardBindRequester extends ServiceRequestBase {

    /** The back-end paths these requests use. */
    public interface CardBindServer {
        @GET("/base/pay/package.json")
        Call<PayInfoResp> getPayPackages(@Query("groupId") String groupId, @Query("type") String messageType);

        @POST("/base/pay/order.json")
        Call<PayInfoResp> createOrder(@Body PayInfoResp.OrderInfo order);

        @POST("/base/pay/unifiedorder.json")
        Call<CardBindData> getPayStatus(@Body TransactionResp.PayResult payResult);

        @POST("/business/vcard/bind.json")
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
        enqueueCall(server.createOrder(payInfo.getOrderInfo()), 9482, null, rl);
    }

    /**
     * The pay parameters of an order for the given trade type (9473, a CardBindData); with
     * forceUpdate a good answer is cached under the user, the token and the order.
     */
    public void queryPayInfo(Long orderId, String tradeType, String userId, String token,
                             boolean forceUpdate, Response.ResponseListener rl) {
        TransactionResp.PayOrder charge = new TransactionResp.PayOrder();
        charge.setOrderNo(orderId);
        charge.setTradeType(tradeType);
        TransactionResp.PayResult body = new TransactionResp.PayResult();
        body.setPayCharge(charge);
        CacheKey cacheKey = forceUpdate ? buildCacheKey(userId, token, String.valueOf(orderId)) : null;
        enqueueCall(server.getPayStatus(body), 9473, cacheKey, rl);
    }

    /** Binds data.vcard to its user; the answer (9480) lists the user's cards. */
    public void bindCard(CardBindData data, Response.ResponseListener rl) {
        enqueueCall(server.bindCard(data), 9480, null, rl);
    }

    /**
     * Hands the pay parameters to the WeChat SDK, which answers through the PAY_RESULT broadcast.
     * Without parameters nothing is sent.
     */
    public static void handlePayStatus(Activity activity, CardBindData.PayStatus payStatus) {
        if (activity == null || payStatus == null) {
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, payStatus.getAppId());
        PayReq req = new PayReq();
        req.appId = payStatus.getAppId();
        req.partnerId = payStatus.getPartnerId();
        req.prepayId = payStatus.getPrepayId();
        req.packageValue = payStatus.getPackageValue();
        req.timeStamp = payStatus.getTimeStamp();
        req.nonceStr = payStatus.getNonceStr();
        req.sign = payStatus.getSign();
        api.sendReq(req);
    }
}
