/*
 * Builds shop server calls and enqueues each on httpEngine with a Request tagged by a numeric id,
 * this manager and the caller's listener. Most reads attach a ShopParams recording who asked and
 * whether the call is a refresh. onResponse is the second stage: by request id, it caches
 * successful (code 1) refreshed payloads under keys from buildShopFileKey. For the red-dot and
 * cart ids it also stores flags in AppPreferences and sends local broadcasts. Ids 8195, 8197, 8199
 * and 8200 have no case there, so their results reach only the caller's listener. The id in each
 * request method and its case in onResponse must stay in step.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.api.ShopServer;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupPurchaseInfo;
import cn.soldalix.groups.logic.transport.data.ShoppingCartData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;

/**
 * 商城服务类
 */
public class ShopManager extends ServiceRequestBase implements Response.ResponseListener {

    /**
     * Created once in the constructor and shared by all request methods.
     */
    private ShopServer shopServer;

    public ShopManager(Context context) {
        super(context);
        shopServer = createServer(ShopServer.class);
    }

    /**
     * Per-request context read back in onResponse to decide on caching and to build the cache key.
     * Field names do not always match what a caller stores; for example, requestDeliveryInfo keeps
     * shopId in userId.
     */
    public static class ShopParams {
        private String userId;
        private String typeId;
        private String subId;
        private String shopId;
        private boolean refresh;
        private String orderId;

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public void setRefresh(boolean refresh) {
            this.refresh = refresh;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getSubId() {
            return subId;
        }

        public void setSubId(String subId) {
            this.subId = subId;
        }

        public boolean isRefresh() {
            return refresh;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getOrderId() {
            return orderId;
        }
    }

    /**
     * 拼接shopId和userId
     */
    public static String buildShopFileKey(String userId, String typeId, String shopId,String subId) {
        // Each non-empty part is added with a one-letter prefix and no separator. So the key for
        // user "7", type "2" and sub "5" starts "shop_file_u_7t_2" and ends "s_5".
        StringBuilder fileKey = new StringBuilder();
        fileKey.append("shop_file_");
        // UserId
        if (!StringUtils.isEmpty(userId)) {
            fileKey.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(typeId)) {
            fileKey.append("t_").append(typeId);
        }
        if (!StringUtils.isEmpty(userId)) {
            fileKey.append("m_").append(shopId);
        }
        if (!StringUtils.isEmpty(subId)) {
            fileKey.append("s_").append(subId);
        }
        return fileKey.toString();
    }

    // 商品列表
    public void requestGoodsList(String userId, long pageRank, String classType, boolean isRefresh, Response.ResponseListener listener) {

        // 8192 falls into the first onResponse group, where the cache key uses userId and
        // classType with no sub part.
        Request request = new Request();
        request.setRequestId(8192);

        ShopParams data = new ShopParams();
        data.setUserId(userId);
        data.setTypeId(classType);
        data.setRefresh(isRefresh);
        request.setData(data);
        // Only pageRank goes to the server; the ShopParams stays local for caching.
        httpEngine.enqueue(shopServer.getGoodsList(pageRank),getContext(),request,this, listener);

    }

    // 配送信息
    public void addDeliverInfo(String shopId,ShoppingCartData shoppingCart,Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(8195);
        // shopId is kept only as Request data; the server call receives only shoppingCart.
        request.setData(shopId);
        httpEngine.enqueue(shopServer.addDeliverInfo(shoppingCart),getContext(),request,this, listener);
    }

    // 订单列表
    public void requestOrderInfoList(String userId,String classType, int pageRank,long shopId,Response.ResponseListener listener) {
        Request request = new Request();
        // No onResponse case handles 8200 and refresh is never set, so this request is never
        // cached.
        request.setRequestId(8200);
        ShopParams data = new ShopParams();
        data.setUserId(userId);
        data.setTypeId(classType);
        request.setData(data);
        httpEngine.enqueue(shopServer.getOrderInfoList(pageRank, shopId),getContext(),request,this, listener);
    }

    // 商品类型
    public void requestGoodsTypeList(String userId, String goodId, String shopId,boolean isRefresh, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(8193);
        ShopParams data = new ShopParams();
        data.setUserId(userId);
        // goodId is stored as subId and shopId as typeId, so the cache key built in onResponse
        // ends with "s_" and the goodId.
        data.setSubId(goodId);
        data.setTypeId(shopId);
        data.setRefresh(isRefresh);
        request.setData(data);
        httpEngine.enqueue(shopServer.getGoodsTypeList(goodId),getContext(),request,this, listener);
    }

    // 获取配送信息
    public void requestDeliveryInfo(String shopId,String userId, boolean isRefresh,Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(8194);
        ShopParams data = new ShopParams();
        // The shopId argument fills userId and userId fills typeId. onResponse therefore caches
        // this result with shopId as owner and userId in the "t_" part.
        data.setUserId(shopId);
        data.setTypeId(userId);
        data.setRefresh(isRefresh);
        request.setData(data);
        httpEngine.enqueue(shopServer.getDeliveryInfo(shopId),getContext(),request,this, listener);
    }

    // 商城红点
    public void requestShopRedot(String shopId, long goodId,String userId, boolean isRefresh, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(8202);
        ShopParams data = new ShopParams();
        // Uses the same mapping as requestDeliveryInfo: shopId becomes the cache owner and userId
        // the type part. Only goodId is sent.
        data.setUserId(shopId);
        data.setTypeId(userId);
        data.setRefresh(isRefresh);
        request.setData(data);
        httpEngine.enqueue(shopServer.getShopRedot(goodId),getContext(),request,this, listener);
    }

    // 加入购物车
    public void addCartInfo(String goodId,ShoppingCartData data, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(8197);
        // goodId travels only as Request data; 8197 has no onResponse case.
        request.setData(goodId);
        httpEngine.enqueue(shopServer.addCartInfo(data),getContext(),request,this, listener);
    }

    // 订单详情
    public void requestOrderInfo(String shopId,String userId, String goodId, boolean isRefresh,Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(8201);
        ShopParams data = new ShopParams();
        // shopId fills userId, userId fills shopId, and goodId fills typeId. onResponse passes the
        // stored shopId as the key's sub part, while the server call gets userId.
        data.setUserId(shopId);
        data.setShopId(userId);
        data.setTypeId(goodId);
        data.setRefresh(isRefresh);
        request.setData(data);
        httpEngine.enqueue(shopServer.getOrderInfo(userId),getContext(),request,this, listener);
    }

    // 购物车数量
    public void requestCartCount(String userId, String shopId, boolean isRefresh,Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(8196);
        ShopParams data = new ShopParams();
        // Cached by the first onResponse group, with userId as owner and shopId as the type part.
        data.setUserId(userId);
        data.setTypeId(shopId);
        data.setRefresh(isRefresh);
        request.setData(data);
        httpEngine.enqueue(shopServer.getCartCount(userId),getContext(),request,this, listener);
    }

    // 添加订单
    public void addOrderInfo(String deliveId,ShoppingCartData data,Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(8199);
        ShopParams params = new ShopParams();
        // The ShopParams carries deliveId in userId, but 8199 has no onResponse case.
        params.setUserId(deliveId);
        request.setData(params);
        httpEngine.enqueue(shopServer.addOrderInfo(data),getContext(),request,this, listener);
    }

    public void requestGroupPurchaseList(String userId,String shopId,String classType, boolean isRefresh, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(8203);
        ShopParams data = new ShopParams();
        // shopId is kept in orderId, which the 8203 case passes as the key's shopId argument.
        data.setOrderId(shopId);
        data.setTypeId(classType);
        data.setUserId(userId);
        data.setRefresh(isRefresh);
        request.setData(data);
        httpEngine.enqueue(shopServer.getGroupPurchaseList(shopId),getContext(),request,this, listener);
    }

    // 购物车列表
    public void requestCardInfoList(String goodId,String userId,boolean isRefresh, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(8198);
        ShopParams data = new ShopParams();
        // goodId fills userId and userId fills typeId, so onResponse caches this list with goodId
        // as owner.
        data.setUserId(goodId);
        data.setTypeId(userId);
        data.setRefresh(isRefresh);
        request.setData(data);
        httpEngine.enqueue(shopServer.getCardInfoList(),getContext(),request,this, listener);
    }

    // 未完成订单红点
    public void requestUnfinishedOrderRedot(String goodId, String userId,boolean isRefresh, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(8205);
        ShopParams data = new ShopParams();
        data.setUserId(goodId);
        // Handled by the 8205 case, which keys the cache on goodId as owner and userId as type.
        data.setRefresh(isRefresh);
        data.setTypeId(userId);
        request.setData(data);
        httpEngine.enqueue(shopServer.getUnfinshedOrderRedot(),getContext(),request,this, listener);
    }

    @Override
    public void onResponse(final Response response) {
        Request request = response.getRequestInfo();
        // Locals declared directly under a case, such as data, res and the data1 in the 8203 case,
        // share scope with the rest of the switch block. A new case must not redeclare those names
        // at that level.
        switch (request.getRequestId()) {
            // 商品列表
            case 8192:
            // 商品类型
            case 8193:
            // 配送信息
            case 8194:
            // 购物车数量
            case 8196:
                // All four ids attach a ShopParams, so this cast holds; the payload is cast to
                // ShoppingCartData for every one of them.
                ShopParams data = (ShopParams) request.getData();
                // Only a refresh is written to cache; this check runs before the response is even
                // inspected.
                if (data.isRefresh()) {
                    String classType = data.getTypeId();
                    String goodType = data.getSubId();
                    ShoppingCartData res = (ShoppingCartData) response.getData();
                    if (res != null && res.getCode() == 1) {
                        String userId = data.getUserId();
                        // shopId is passed as null. Only 8193 sets subId; the other three ids
                        // leave it null.
                        String fileName = buildShopFileKey(userId, classType, null, goodType);
                        Utility.saveContentToCache(getContext(), userId, fileName, res);
                    }
                }
                break;
            // 商城红点
            case 8202:
                // Unlike the first group, the response is checked first. Preferences and the
                // broadcast update on any success, while caching still needs refresh.
                ShoppingCartData res = (ShoppingCartData) response.getData();
                if (res != null && res.getCode() == 1) {
                    ShopParams data1 = (ShopParams) request.getData();
                    // A null increment counts as 0. A positive increment stores -1 and anything
                    // else stores 0; for example, increment 3 stores -1.
                    if ((res.getIncrement() == null ? 0 : res.getIncrement()) > 0) {
                        AppPreferences.setShopRedot(getContext(), -1);
                    } else {
                        AppPreferences.setShopRedot(getContext(), 0);
                    }
                    // The time of this check is saved alongside the flag, and the SHOP_REDOT
                    // broadcast goes out after both preferences are written.
                    AppPreferences.setShopRedotTime(getContext(), new Date());
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.SHOP_REDOT");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                    if (data1.isRefresh()) {
                        String userId = data1.getUserId();
                        String fileName = buildShopFileKey(userId, data1.getTypeId(), null, null);
                        Utility.saveContentToCache(getContext(), userId, fileName, res);
                    }
                }
                break;
            // 未完成订单红点
            case 8205:
                ShoppingCartData shop = (ShoppingCartData) response.getData();
                if (shop != null && shop.getCode() == 1) {
                    // Follows the same rule as the shop red dot: null counts as 0, a positive
                    // count stores -1, otherwise 0. No time is recorded for this one.
                    int count = shop.getIncrement() == null?0:shop.getIncrement();
                    if (count>0) {
                        AppPreferences.setUnfilledOrders(getContext(), -1);
                    } else {
                        AppPreferences.setUnfilledOrders(getContext(), 0);
                    }
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.UNFINSHED_ORDER_REDOT");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                    ShopParams data1 = (ShopParams) request.getData();
                    if (data1.isRefresh()) {
                        String userId = data1.getUserId();
                        String fileName = buildShopFileKey(userId, data1.getTypeId(), null, null);
                        Utility.saveContentToCache(getContext(), userId, fileName, shop);
                    }
                }
                break;
            // 购物车列表
            case 8198:
                ShoppingCartData res1 = (ShoppingCartData) response.getData();
                if (res1 != null && res1.getCode() == 1) {
                    // A successful cart list fetch sends CART_COUNT whether or not it is a
                    // refresh.
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.CART_COUNT");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                    ShopParams data1 = (ShopParams) request.getData();
                    if (data1.isRefresh()) {
                        String userId = data1.getUserId();
                        String fileName = buildShopFileKey(userId, data1.getTypeId(), null, null);
                        Utility.saveContentToCache(getContext(), userId, fileName, res1);
                    }
                }
                break;
            // 订单详情
            case 8201:
                ShoppingCartData info = (ShoppingCartData) response.getData();
                if (info != null && info.getCode() == 1) {
                    // Order detail success sends the same CART_COUNT action as the cart list.
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.CART_COUNT");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                    ShopParams data1 = (ShopParams) request.getData();
                    if (data1.isRefresh()) {
                        String userId = data1.getUserId();
                        String shopId = data1.getShopId();
                        // The stored shopId goes in as subId, so the key ends with "s_" and that
                        // value.
                        String fileName = buildShopFileKey(userId, data1.getTypeId(), null, shopId);
                        Utility.saveContentToCache(getContext(), userId, fileName, info);
                    }
                }
                break;
            case 8203:
                ShopParams data1 = (ShopParams) request.getData();
                if (data1.isRefresh()) {
                    // Unlike the other cases, refresh is checked before the response. The same
                    // payload object is cast to BaseResp to read the code and to GroupPurchaseInfo
                    // for caching, so it must be both types or a ClassCastException follows.
                    BaseResp res2 = (BaseResp) response.getData();
                    if (res2 != null && res2.getCode() == 1) {
                        GroupPurchaseInfo info1 = (GroupPurchaseInfo) response.getData();
                        String userId = data1.getUserId();
                        String shopId = data1.getOrderId();
                        // orderId, which holds the shopId argument, is passed as the key's shopId,
                        // with no sub part.
                        String fileName = buildShopFileKey(userId, data1.getTypeId(), shopId, null);
                        Utility.saveContentToCache(getContext(), userId, fileName, info1);
                    }
                }
                break;
        }
    }
}
