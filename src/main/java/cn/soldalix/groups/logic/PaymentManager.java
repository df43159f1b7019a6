/*
 * Queues five payment requests, each tagged with its own id from 28673 to 28677: wx pay, balance
 * pay, payment list, unpaid count and unpaid reminder. None of them sets request data, so replies
 * are told apart by id. The server methods build each call from either a group id or the
 * PayUserCard passed in.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.PaymentServer;
import cn.soldalix.groups.logic.transport.data.PayUserListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class PaymentManager extends ServiceRequestBase implements Response.ResponseListener {
    private PaymentServer paymentServer = createServer(PaymentServer.class);

    public PaymentManager(Context context) {
        super(context);
    }

    /**
     * 获取微信支付信息
     * @param payUserCard 要支付的用户
     * @param responseListener 响应回调
     */
    public void requestWxPay(PayUserListResp.PayUserCard payUserCard, Response.ResponseListener responseListener) {
        // Every payment call follows one pattern: a fresh Request with a fixed id and no data,
        // with this manager and the caller's listener handed to httpEngine.enqueue.
        Request request = new Request();
        request.setRequestId(28674);

        httpEngine.enqueue(paymentServer.wxPayPayment(payUserCard), getContext(), request, this, responseListener);


    }

    /**
     * 得到缴费列表信息
     * @param groupId 群id
     * @param responseListener 响应回调
     */
    public void loadPaymentData(String groupId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(28673);

        // This is the one call keyed by a group id rather than a PayUserCard.
        httpEngine.enqueue(paymentServer.getPaymentData(groupId), getContext(), request, this, responseListener);

    }

    /**
     * 请求支付余额
     * @param payUserCard 要支付的用户
     * @param responseListener 响应回调
     */
    public void requestBalancePay(PayUserListResp.PayUserCard payUserCard, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(28675);

        // 28675 separates a balance payment from the wx payment (28674), even though both take the
        // same PayUserCard.
        httpEngine.enqueue(paymentServer.blancePayPayment(payUserCard), getContext(), request, this, responseListener);

    }

    /**
     * 请求未缴费人数
     * @param payUserCard 要支付的用户
     * @param responseListener 响应回调
     */
    public void requestUnPaidNum(PayUserListResp.PayUserCard payUserCard, Response.ResponseListener responseListener) {
        // The unpaid count and the unpaid reminder are built from the same card; ids 28676 and
        // 28677 let a shared listener distinguish their replies.
        Request request = new Request();
        request.setRequestId(28676);

        httpEngine.enqueue(paymentServer.getUnPaidNum(payUserCard), getContext(), request, this, responseListener);

    }

    /**
     * 发送未支付消息
     * @param payUserCard 要支付的用户
     * @param responseListener 响应回调
     */
    public void sendUnPaidMessage(PayUserListResp.PayUserCard payUserCard, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(28677);

        httpEngine.enqueue(paymentServer.sendUnPaidMsg(payUserCard), getContext(), request, this, responseListener);

    }
}
