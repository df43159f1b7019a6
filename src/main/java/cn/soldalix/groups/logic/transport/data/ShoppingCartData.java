/*
 * Gathers every shopping data shape in one response type: goods with their style categories, cart
 * records with chosen styles, orders with their ordered goods, shipping addresses, and cart
 * counters. The outer object can be parsed from and written to JSON with the GsonUtil Gson
 * instance, and nested types are carried inside it. GoodsItem also converts itself to and from
 * JSON. toJsonString uses a fresh default Gson instead, so any settings GsonUtil applies do not
 * take part there. Most nested types are plain holders whose setters let the client build cart,
 * order and address objects before sending them.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

/**
 * 购物车的所有数据
 */
public class ShoppingCartData extends BaseResp {

    /**
     * Response timestamp, boxed so that an absent value stays null.
     */
    private Long ts;

    /**
     * Goods list; goodsList and items below hold the same element type under other keys, each with
     * its own getter.
     */
    private List<GoodsItem> goods;

    /**
     * Number of entries in the cart, boxed so that null means the response left it out.
     */
    private Integer cartCount;

    /**
     * Cart lines; the setter keeps the caller's list, so later changes to that list show through
     * getCartRecords.
     */
    private List<CartRecord> cartRecords;

    private List<ShopOrder> orders;

    private List<ShippingAddress> addresses;
    /**
     * A numeric step that the response supplies, read through getIncrement; no setter exists.
     */
    private Integer increment;

    /**
     * Malformed JSON is caught and printed, and null is returned; Gson also returns null for null
     * or empty input.
     */
    public static ShoppingCartData parse(String data) {
        ShoppingCartData result = null;
        try {
            result = GsonUtil.getGson().fromJson(data, ShoppingCartData.class);
        } catch (Exception e) {
           e.printStackTrace();
        }
        return result;
    }

    public List<GoodsItem> getGoods() {
        return goods;
    }

    /**
     * Fills addresses only; deliveryInfos holds the same element type but has its own setter and
     * is not touched here.
     */
    public void setAddresses(List<ShippingAddress> shippingAddresses) {
        this.addresses = shippingAddresses;
    }

    public Long getTs() {
        return ts;
    }

    /**
     * The list is stored by reference.
     */
    public void setCartRecords(List<CartRecord> cartRecords) {
        this.cartRecords = cartRecords;
    }

    public List<ShippingAddress> getAddresses() {
        return addresses;
    }

    public void setOrders(List<ShopOrder> orders) {
        this.orders = orders;
    }

    public Integer getCartCount() {
        return cartCount;
    }

    public List<CartRecord> getCartRecords() {
        return cartRecords;
    }

    public List<ShopOrder> getOrders() {
        return orders;
    }

    public Integer getIncrement() {
        return increment;
    }

    /**
     * Serializes the whole object with nested goods, cart records, orders and addresses; on
     * failure it prints the stack trace and returns null.
     */
    public String toJson() {
        String result = null;
        try {
            result = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 商品的条目数据
     */
    public static class GoodsItem {

        /**
         * Goods item fields are private and read-only through getters, so a GoodsItem is built by
         * parse or a Gson read and not by setters.
         */
        private String logo;
        private String modifyTime;
        private String description;
        private String type;
        private String expireTime;
        private String url;
        private Long id;
        private String createTime;
        /**
         * participantNumber and threshold are both boxed Integers, so null means the response left
         * them out.
         */
        private Integer participantNumber;
        private String name;
        private String categoryId;
        private String categoryName;
        private String status;
        private Integer threshold;
        /**
         * Price as a Double, boxed so that a missing price is null rather than 0.0.
         */
        private Double price;

        /**
         * Styles are GoodsCategory objects, each with its own list of sub-categories.
         */
        private List<GoodsCategory> styles;

        /**
         * Same handling as the outer parse: exceptions are printed and null is returned.
         */
        public static GoodsItem parse(String data) {
            GoodsItem info = null;
            try {
                info = GsonUtil.getGson().fromJson(data, GoodsItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }

        /** The item as JSON (read back with parse). */
        public String toJson48() {
            return GsonUtil.getGson().toJson(this);
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public Double getPrice() {
            return price;
        }

        public String getDescription() {
            return description;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public String getUrl() {
            return url;
        }

        public Integer getThreshold() {
            return threshold;
        }

        public Integer getParticipantNumber() {
            return participantNumber;

        }

        public String getType() {
            return type;
        }

        public List<GoodsCategory> getStyles() {
            return styles;
        }

        /**
         * Catches any exception, prints it, and returns null.
         */
        public String toJson() {
            String result = null;
            try {
                result = GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * A style category with a parent id and child sub-categories in childs, giving a two-level
     * tree.
     */
    public static class GoodsCategory {

        private Long id;
        private String name;
        private String type;
        private String sort;
        private String status;
        private Integer msgCount;
        private Long parentId;
        private List<GoodsSubCategory> childs;

        public Long getId() {
            return id;
        }

        public String getName() {

            return name;
        }

        public List<GoodsSubCategory> getChilds() {
            return childs;
        }
    }

    public static class GoodsSubCategory {

        private String createTime;
        private Long id;
        private String modifyTime;
        private Integer msgCount;
        private String name;
        /**
         * Points to the id of the GoodsCategory this sub-category sits under.
         */
        private Long parentId;
        private String sort;
        private String status;
        private String type;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Long getParentId() {
            return parentId;
        }
    }


    /**
     * Style chosen for a cart line, as a style id and name pair with both setters and getters.
     */
    public static class CartStyle {

        private Long styleId;
        private String styleName;

        public Long getStyleId() {
            return styleId;
        }

        public void setStyleId(Long styleId) {
            this.styleId = styleId;
        }

        public void setStyleName(String styleName) {
            this.styleName = styleName;
        }

        public String getStyleName() {
            return styleName;
        }
    }

    /**
     * Style attached to an ordered good; beside the id and name pair it holds the goods id and
     * relationId, which have no accessors.
     */
    public static class CartGoodsStyle {

        private String createTime;
        private Long id;
        private Long goodsId;
        private Long styleId;
        private String styleName;
        private String type;
        private String modifyTime;
        private Long relationId;

        public Long getStyleId() {
            return styleId;
        }

        public void setStyleId(Long styleId) {
            this.styleId = styleId;
        }

        public void setStyleName(String styleName) {
            this.styleName = styleName;
        }

        public String getStyleName() {
            return styleName;
        }
    }


    /**
     * One cart line: goods id, name, logo and price, count, status, chosen styles and the shop id.
     * The setters let a caller build a record before it is sent.
     */
    public static class CartRecord {

        private String goodsStatus;
        private Long userId;
        private Long goodsId;
        /**
         * goodsPrice is a boxed Double and count a boxed Integer, so either can be null.
         */
        private Double goodsPrice;
        private Integer count;
        private String goodsName;
        private String status;
        private String goodsLogo;
        private Long id;

        private List<CartStyle> styles;

        /**
         * Has a setter but no getter, so it is written only on the way out.
         */
        private Long shopId;

        public void setShopId(Long shopId) {
            this.shopId = shopId;
        }

        public Long getId() {
            return id;
        }

        public void setGoodsPrice(Double goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public void setStyles(List<CartStyle> styles) {
            this.styles = styles;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Long getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(Long goodsId) {
            this.goodsId = goodsId;
        }

        public void setGoodsLogo(String goodsLogo) {
            this.goodsLogo = goodsLogo;
        }

        public Integer getCount() {
            return count;
        }

        public List<CartStyle> getStyles() {
            return styles;
        }

        public Double getGoodsPrice() {
            return goodsPrice;
        }

        public String getGoodsLogo() {
            return goodsLogo;
        }

        public String getGoodsStatus() {
            return goodsStatus;
        }
    }

    /**
     * One order: amount, subject and body, receiver, mobile and address, payment method, delivery
     * number, status and the ordered goods. The setters let a caller build an order before it is
     * sent.
     */
    public static class ShopOrder {

        private String address;
        /**
         * Order amount as a Double; it is not computed here from the ordered goods.
         */
        private Double amount;
        private String body;
        private String createTime;
        private String deliveryNo;
        private Long id;
        private String logo;
        private String mobile;
        private String modifyTime;
        private String payMethod;
        private Long productId;
        private String receiver;
        private String status;
        private String subject;
        private Long userId;
        /**
         * Goods in this order, each holding its count, price and styles.
         */
        private List<CartOrderGoods> orderGoods;


        public Long getId() {
            return id;
        }

        public void setAmount(Double amount) {
            this.amount = amount;
        }

        public void setOrderGoods(List<CartOrderGoods> orderGoods) {
            this.orderGoods = orderGoods;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setReceiver(String receiver) {
            this.receiver = receiver;
        }

        public Double getAmount() {
            return amount;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getSubject() {
            return subject;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getBody() {
            return body;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getStatus() {
            return status;
        }

        public String getReceiver() {
            return receiver;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        public String getLogo() {
            return logo;
        }

        public String getPayMethod() {
            return payMethod;
        }

        public String getDeliveryNo() {
            return deliveryNo;
        }

        public List<CartOrderGoods> getOrderGoods() {
            return orderGoods;
        }
    }

    public static class CartOrderGoods {

        /**
         * Id of the cart record this ordered good came from; it can be set but not read through
         * methods.
         */
        private Long cartRecordId;
        private Integer count;
        private String createTime;
        private Long goodsId;
        private String goodsLogo;
        private String goodsName;
        private Double goodsPrice;
        private Long id;
        private String modifyTime;
        /**
         * Id of the owning order; this class offers no accessor for it.
         */
        private Long orderId;
        private List<CartGoodsStyle> styles;

        public Long getGoodsId() {
            return goodsId;
        }

        public void setGoodsPrice(Double goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public void setGoodsId(Long goodsId) {
            this.goodsId = goodsId;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public void setStyles(List<CartGoodsStyle> styles) {
            this.styles = styles;
        }

        public Integer getCount() {
            return count;
        }

        public void setCartRecordId(Long cartRecordId) {
            this.cartRecordId = cartRecordId;
        }

        public void setGoodsLogo(String goodsLogo) {
            this.goodsLogo = goodsLogo;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getGoodsLogo() {
            return goodsLogo;
        }

        public Double getGoodsPrice() {
            return goodsPrice;
        }

        public List<CartGoodsStyle> getStyles() {
            return styles;
        }
    }

    /**
     * A shipping address: receiver, mobile, area id and name, street address and owning user. The
     * setters let a caller build one to send.
     */
    public static class ShippingAddress {

        private String address;
        private String area;
        private Long areaId;
        private Long id;
        private String mobile;
        private String receiver;
        private Long userId;


        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setReceiver(String receiver) {
            this.receiver = receiver;
        }

        public String getReceiver() {
            return receiver;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getMobile() {
            return mobile;
        }

        public void setAreaId(Long areaId) {
            this.areaId = areaId;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public Long getAreaId() {
            return areaId;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getArea() {
            return area;
        }

        public String getAddress() {
            return address;
        }
    }

    /**
     * A paging cursor returned with the response, boxed so that null means the response sent none.
     */
    private Long cursor;
    /**
     * Shipping addresses under a second key; kept apart from addresses, with its own getter and
     * setter.
     */
    private java.util.List<cn.soldalix.groups.logic.transport.data.ShoppingCartData.ShippingAddress> deliveryInfos;
    private java.util.List<ShoppingCartData.GoodsItem> goodsList;
    private java.util.List<ShoppingCartData.GoodsItem> items;

    public Long getCursor() {
        return cursor;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.ShoppingCartData.ShippingAddress> getDeliveryInfos() {
        return deliveryInfos;
    }

    public void setDeliveryInfos(java.util.List<cn.soldalix.groups.logic.transport.data.ShoppingCartData.ShippingAddress> deliveryInfos) {
        this.deliveryInfos = deliveryInfos;
    }

    public java.util.List<ShoppingCartData.GoodsItem> getGoodsList() {
        return goodsList;
    }

    public java.util.List<ShoppingCartData.GoodsItem> getItems() {
        return items;
    }
    /**
     * Uses a new default Gson rather than GsonUtil's instance and catches nothing, so any
     * exception reaches the caller.
     */
    public String toJsonString() {
        return new com.google.gson.Gson().toJson(this);
    }
}
