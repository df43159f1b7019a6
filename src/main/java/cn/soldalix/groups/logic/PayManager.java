/*
 * Builds payment and card requests and queues them on httpEngine with this class as the response
 * handler, alongside the caller's listener. Each request carries an id from 9473 to 9477 and a
 * PayRequestData holding the user, token, card and force-refresh flag. onResponse uses these to
 * cache successful results (code 1) of 9473 to 9476 under a name from buildPayFileName, but only
 * when forceRefresh was set. sendWeChatPay hands server-issued payment fields to the WeChat SDK.
 */
package cn.soldalix.groups.logic;

import android.app.Activity;
import android.content.Context;

import cn.soldalix.groups.logic.api.PayService;
import cn.soldalix.groups.logic.transport.data.TransactionResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 支付与卡券相关请求
 */
public class PayManager extends ServiceRequestBase implements Response.ResponseListener {
    /**
     * Retrofit-style service proxy built once by createServer; each request method gets its call
     * object from it.
     */
    private PayService payService;

    public PayManager(Context context) {
        super(context);
        payService = createServer(PayService.class);
    }

    /**
     * Segments are appended without separators and empty ones are left out, e.g. userId "7", token
     * null, cardId "c9" gives "pay_file_u_7c_c9".
     */
    public static final String buildPayFileName(String userId,
                                                String token, String cardId) {
        StringBuilder sb = new StringBuilder();
        sb.append("pay_file_");
        if (!StringUtils.isEmpty(userId)) {
            sb.append("u_").append(userId);
        }

        if (!StringUtils.isEmpty(token)) {
            sb.append("t_").append(token);
        }

        if (!StringUtils.isEmpty(cardId)) {
            sb.append("c_").append(cardId);
        }
        return sb.toString();
    }

    /**
     * The API is created with the app id from the payment info, and every PayReq field is copied
     * unchanged; the SDK's result is not checked here.
     */
    public static void sendWeChatPay(Activity context, TransactionResp.WechatPayInfo payInfo) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, payInfo.getAppId());
        PayReq req = new PayReq();
        req.appId = payInfo.getAppId();
        req.partnerId = payInfo.getPartnerId();
        req.prepayId = payInfo.getPrepayId();
        req.packageValue = payInfo.getPackageValue();
        req.timeStamp = payInfo.getTimesTamp();
        req.nonceStr = payInfo.getNonceStr();
        req.sign = payInfo.getSign();
        api.sendReq(req);
    }

    /**
     * The order number and trade type go in the request body; user, token and force flag stay on
     * the client for caching in onResponse.
     */
    public void requestPayInfo(Long tradeNo, String tradeType,
                               String uId, String token, boolean forceUpdate, Response.ResponseListener listener) {

        Request request = new Request();
        request.setRequestId(9473);
        PayRequestData data = new PayRequestData();
        data.setUserId(uId);
        data.setToken(token);
        data.setForceRefresh(forceUpdate);
        request.setData(data);

        TransactionResp.PayOrder charge = new TransactionResp.PayOrder();
        charge.setOrderNo(tradeNo);
        charge.setTradeType(tradeType);
        TransactionResp.PayResult body = new TransactionResp.PayResult();
        body.setPayCharge(charge);

        // Passing this as the response handler lets onResponse see the request before, or along
        // with, the caller's listener.
        httpEngine.enqueue(payService.getPayInfo(body), getContext(), request, this, listener);
    }


    public void requestVCardRecords(String tradeNo, String cardId, int page, String token, boolean forceUpdate, Response.ResponseListener listener) {

        Request request = new Request();
        request.setRequestId(9475);
        PayRequestData data = new PayRequestData();
        // tradeNo is stored as the user id, so it is what names the cache file and is passed to
        // the cache call.
        data.setUserId(tradeNo);
        data.setCardId(cardId);
        data.setToken(token);
        data.setForceRefresh(forceUpdate);
        // The page index is sent to the server but is not part of the cache file name, so every
        // page is cached under the same name.
        data.setPageIndex(page);
        request.setData(data);

        httpEngine.enqueue(payService.getVCardRecordList(cardId, page), getContext(), request, this, listener);
    }

    public void requestVCardOrder(String tradeNo, String cardId, String amount,
                                  String tradeType, String userId, Response.ResponseListener listener) {

        Request request = new Request();
        request.setRequestId(9477);
        PayRequestData data = new PayRequestData();
        data.setUserId(tradeNo);
        data.setCardId(cardId);
        request.setData(data);

        TransactionResp.PayRequest vCard = new TransactionResp.PayRequest();
        // Float.parseFloat and Long.parseLong throw if amount or userId is not a number, before
        // anything is queued.
        vCard.setAmount(Float.parseFloat(amount));
        vCard.setCardId(cardId);
        vCard.setPayMethod(tradeType);
        vCard.setUserId(Long.valueOf(Long.parseLong(userId)));
        TransactionResp.PayResult body = new TransactionResp.PayResult();
        body.setVcard(vCard);

        // Request 9477 has no force flag and is not handled in onResponse, so orders are never
        // cached.
        httpEngine.enqueue(payService.getVCardOrder(cardId, body), getContext(), request, this, listener);
    }

    public void requestCardList(String userId, String cardId,
                                String token, boolean forceUpdate, Response.ResponseListener listener) {

        Request request = new Request();
        // No card id is put in the data, so the cache name for this list has only the user and
        // token segments.
        PayRequestData data = new PayRequestData();
        data.setUserId(userId);
        data.setToken(token);
        data.setForceRefresh(forceUpdate);
        request.setRequestId(9474);
        request.setData(data);

        httpEngine.enqueue(payService.getCardList(cardId, userId), getContext(), request, this, listener);
    }

    public void requestVCardDetail(String tradeNo, String cardId,
                                   String token, boolean forceUpdate, Response.ResponseListener listener) {

        Request request = new Request();
        request.setRequestId(9476);
        PayRequestData data = new PayRequestData();
        // As in requestVCardRecords, tradeNo stands in as the user id for caching.
        data.setUserId(tradeNo);
        data.setCardId(cardId);
        data.setForceRefresh(forceUpdate);
        data.setToken(token);
        request.setData(data);

        httpEngine.enqueue(payService.getVCardDetail(cardId), getContext(), request, this, listener);
    }

    /**
     * Client-side context carried with each request so onResponse can decide whether and where to
     * cache the result.
     */
    public static class PayRequestData {
        private String userId;
        private String token;
        private String cardId;
        private boolean forceRefresh;
        private int pageIndex;

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setForceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
        }

        public String getUserId() {
            return userId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public String getCardId() {
            return cardId;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }

        public boolean isForceRefresh() {
            return forceRefresh;
        }
    }

    @Override
    public void onResponse(Response response) {
        // The request object returned here is the one built by the request method, so its data can
        // be cast to PayRequestData.
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            case 9473:
            case 9476:
            case 9474:
            case 9475:
                PayRequestData data = (PayRequestData) request.getData();
                // Results are cached only on forced refreshes; normal loads leave the cache as it
                // is.
                if (!data.isForceRefresh()) {
                    break;
                }

                TransactionResp result = (TransactionResp) response.getData();
                // Code 1 is the only result code written to the cache; null results and other
                // codes are ignored.
                if (result != null && result.getCode() == 1) {
                    String userId = data.getUserId();
                    String cardId = data.getCardId();
                    String fileName = buildPayFileName(userId, data.getToken(), cardId);
                    Utility.saveContentToCache(getContext(), userId, fileName, result);
                }
                break;
        }
    }
}
