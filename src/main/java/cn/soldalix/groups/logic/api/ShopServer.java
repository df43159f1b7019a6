/*
 * Declares Retrofit endpoints for the shop: goods and their categories, the cart, orders, delivery
 * contacts and group purchases. Every method except getGroupPurchaseList parses its reply as
 * ShoppingCartData, so that one type carries different content depending on the endpoint. Each
 * POST also sends a ShoppingCartData body.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.GroupPurchaseInfo;
import cn.soldalix.groups.logic.transport.data.ShoppingCartData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * getShopRedot and getUnfinshedOrderRedot share the increment path. The first sends a ts query,
 * while the second has a fixed type=1 query and takes no arguments. getOrderInfoList sends its int
 * type and long ts as query strings.
 */
public interface ShopServer {

    /**
     * 查询商品分类
     */
    @GET("/rest/shop/goods/styles.json")
    Call<ShoppingCartData> getGoodsTypeList(@Query("id") String id);

    /**
     * 查询商品列表
     */
    @GET("/rest/shop/goods/list.json")
    Call<ShoppingCartData> getGoodsList(@Query("ts") long queries);

    /**
     * 查询商品的红点角标
     */
    @GET("/rest/shop/goods/increment.json")
    Call<ShoppingCartData> getShopRedot(@Query("ts") long queries);

    /**
     * 查询未完成订单的红点角标
     */
    @GET("/rest/shop/goods/increment.json?type=1")
    Call<ShoppingCartData> getUnfinshedOrderRedot();

    /**
     * 查询购物车
     */
    @GET("/rest/shop/cart/list.json")
    Call<ShoppingCartData> getCardInfoList();

    /**
     * 添加购物车
     */
    @POST("/rest/shop/cart/add.json")
    Call<ShoppingCartData> addCartInfo(@Body ShoppingCartData cart);

    /**
     * 查询订单
     */
    @GET("/rest/shop/order/list/user.json")
    Call<ShoppingCartData> getOrderInfoList(@Query("type") int type, @Query("ts") long ts);

    /**
     * 查询订单详情
     */
    @GET("/rest/shop/order/detail.json")
    Call<ShoppingCartData> getOrderInfo(@Query("orderId") String orderId);

    /**
     * 查询送货人
     */
    @GET("/rest/shop/delivery/list.json")
    Call<ShoppingCartData> getDeliveryInfo(@Query("userId") String userId);

    /**
     * 添加送货人
     */
    @POST("/rest/shop/delivery/add.json")
    Call<ShoppingCartData> addDeliverInfo(@Body ShoppingCartData body);

    /**
     * The only method whose reply is GroupPurchaseInfo rather than ShoppingCartData, and it takes
     * the message id in the path instead of a query.
     */
    @GET("/rest/shop/query/group/purchase/{msgId}.json")
    Call<GroupPurchaseInfo> getGroupPurchaseList(@Path("msgId") String msgId);

    /**
     * 获取购物车的数量
     *
     * @param query
     */
    @GET("/rest/shop/cart/count.json")
    Call<ShoppingCartData> getCartCount(@Query("userId") String query);

    /**
     * 添加订单
     */
    @POST("/rest/shop/order/add.json")
    Call<ShoppingCartData> addOrderInfo(@Body ShoppingCartData body);

}
