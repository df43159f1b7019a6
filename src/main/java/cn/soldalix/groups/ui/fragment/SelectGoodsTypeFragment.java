/*
 * Lets the user pick one style in each category of a goods item passed in as JSON, set a quantity,
 * and then either add the item to the cart through a request or open an order screen. onCreate
 * parses the arguments. onActivityCreated first draws the cached style list and cart count, then
 * requests fresh copies, and handleResponse redraws when they arrive. Choices live in
 * selectedTypes, keyed by parent category id. addTypeView fills them with a default and the grid
 * listener updates them, and submitOrder turns them into a single cart record. The cart button
 * label is refreshed through handler message 1, which reads the cached cart count.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ShopManager;
import cn.soldalix.groups.logic.transport.data.ShoppingCartData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GoodsOrder;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.GoodsTypeGridView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Screen for choosing the quantity and one style per category before buying a goods item or adding
 * it to the cart.
 */
@FragmentName("SelectGoodsTypeFragment")
public class SelectGoodsTypeFragment extends BaseResponseFragment implements Handler.Callback, View.OnClickListener, GoodsTypeGridView.OnGoodsTypeSelectListener {

    private LinearLayout typeContainer;

    /**
     * Goods item parsed from the "text" argument; its price sets unitPrice, and its name, logo and
     * price go into direct-purchase records.
     */
    private ShoppingCartData.GoodsItem typeInfo;

    private String shopId;

    /**
     * Style categories flattened from every goods item in the latest list; each showTypes call
     * clears and refills it.
     */
    private List<ShoppingCartData.GoodsCategory> typeList;

    /**
     * Chosen option per category, keyed by the option's parent id, so there is at most one entry
     * per category. It outlives redraws, so a second showTypes call keeps earlier choices.
     */
    private HashMap<Long, ShoppingCartData.GoodsSubCategory> selectedTypes;

    private TextView countView;

    /**
     * Price of one unit, or 0 when the item has no price; the shown total is count times this
     * value.
     */
    private double unitPrice;

    private TextView priceView;

    private Button cartButton;

    private ShopManager requestManager;

    private Utility.CartCountReceiver cartReceiver;

    /**
     * Built with this fragment as callback, so sendEmptyMessage(1) ends up in handleMessage on the
     * looper of the thread that created the fragment.
     */
    private Handler handler = new Handler(this);

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_goods_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.shop_select_number_type);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        cartButton = UIAction.setRightButton(view, R.string.shop_car_title, this);
        typeContainer = (LinearLayout) view.findViewById(R.id.root_view);
        countView = (TextView) view.findViewById(R.id.count);
        // The quantity is kept only as this text; add, remove and submitOrder all parse it back,
        // so it must always hold a plain integer.
        countView.setText("1");
        view.findViewById(R.id.add).setOnClickListener(this);
        view.findViewById(R.id.remove).setOnClickListener(this);
        view.findViewById(R.id.buy).setOnClickListener(this);
        view.findViewById(R.id.join).setOnClickListener(this);
        priceView = (TextView) view.findViewById(R.id.price);
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view it updates.
        registerCartReceiver();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // Reads the style list cached under this user and shop, so earlier data can be drawn
        // before the network replies.
        String key = ShopManager.buildShopFileKey(userId, "goods_type", null, shopId);
        ShoppingCartData data = Utility.loadCacheJson(getActivity(), userId, key,
                ShoppingCartData.class);

        // onCreate closes the screen when typeInfo is missing, so there is nothing to show here.
        if (typeInfo == null) {
            return;
        }
        // For example, a price of 12.5 shows "12.5"; the count starts at 1, so the unit price is
        // also the first total.
        unitPrice = typeInfo.getPrice() == null ? 0 : typeInfo.getPrice().doubleValue();
        priceView.setText(String.valueOf(unitPrice));

        // Only a cached result with code 1 is drawn; otherwise the rows stay empty until the
        // request answers.
        if (data != null && data.getCode() == 1) {
            showTypes(data);
        }

        // Updates the cart button from the cached count right away, before the cart-count request
        // returns.
        handler.sendEmptyMessage(1);

        // 请求数据
        initHandler();
        // Both replies come back through handleResponse, which redraws the style rows for the list
        // reply.
        getRequestManager().requestGoodsTypeList(userId, shopId, "goods_type", true,
                new WeakRefResponseListener(this));
        getRequestManager().requestCartCount(userId, "cart_count", true,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the cart label refresh when the fragment is not attached, because handleMessage
        // needs getActivity and the button.
        if (isAdded()) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting cartReceiver back to null lets a later onViewCreated register a new receiver.
        unregisterCartReceiver();
    }

    private void registerCartReceiver() {
        if (cartReceiver == null) {
            IntentFilter filter = new IntentFilter();
            // The receiver is given the handler and message code 1, the same code handleMessage
            // uses to refresh the cart label.
            filter.addAction("cn.soldalix.yjl.ly.action.CART_COUNT");
            cartReceiver = new Utility.CartCountReceiver(handler, 1, this);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cartReceiver, filter);
        }
    }

    private void unregisterCartReceiver() {
        if (cartReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cartReceiver);
            cartReceiver = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shopId may be null here; it is later used in the cache key and parsed with
        // Long.parseLong in submitOrder.
        final Bundle data = getArguments();
        shopId = data.getString("shop_id");
        final String t = data.getString("text");
        // Closes the screen when the goods text is empty or cannot be parsed into an item, so
        // typeInfo is never used while null.
        if (StringUtils.isEmpty(t)) {
            closeSelf();
        } else {
            typeInfo = ShoppingCartData.GoodsItem.parse(t);
            if (typeInfo == null) {
                closeSelf();
            }
        }
    }

    /**
     * Draws one row per style category found across all goods items. An empty or missing goods
     * list leaves the container empty. Synchronized because it clears and refills the shared
     * typeList.
     */
    private synchronized void showTypes(ShoppingCartData data) {
        List<ShoppingCartData.GoodsItem> itemList = data.getGoodsList();

        // Cleared first because this runs twice, once for the cache and once for the network
        // reply; without it, the rows would be added twice.
        typeContainer.removeAllViews();

        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        if (typeList == null) {
            typeList = new ArrayList<ShoppingCartData.GoodsCategory>();
        }
        typeList.clear();

        // Items without styles add nothing; for example, two items with 2 and 1 categories give
        // three rows.
        for (ShoppingCartData.GoodsItem item : itemList) {
            List<ShoppingCartData.GoodsCategory> categories = item.getStyles();
            if (categories != null && !categories.isEmpty()) {
                typeList.addAll(categories);
            }
        }

        if (!typeList.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (ShoppingCartData.GoodsCategory category : typeList) {
                addTypeView(category, inflater);
            }
        }
    }

    /**
     * Adds a row with the category name and a grid of its options. A category with no options
     * returns before addView, so it gets no row and no entry in selectedTypes.
     */
    private void addTypeView(ShoppingCartData.GoodsCategory category, LayoutInflater inflater) {
        View item = inflater.inflate(R.layout.goods_type_select_item, typeContainer, false);
        TextView title = (TextView) item.findViewById(R.id.name);
        GoodsTypeGridView gridView = (GoodsTypeGridView) item.findViewById(R.id.grid);

        title.setText(StringUtils.nullToEmpty(category.getName()));

        List<ShoppingCartData.GoodsSubCategory> subCategories = category.getChilds();
        if (subCategories == null || subCategories.isEmpty()) {
            return;
        }

        ShoppingCartData.GoodsSubCategory selectedType = null;
        if (selectedTypes != null) {
            // The lookup uses the category id, while onGoodsTypeSelected stores options by their
            // parent id; these ids must match for an earlier choice to come back.
            if (selectedTypes.containsKey(category.getId())) {
                selectedType = selectedTypes.get(category.getId());
            }
        }
        // With no earlier choice, the first option is selected and also recorded through
        // onGoodsTypeSelected, so submitOrder sees a choice even if the user never taps.
        if (selectedType == null) {
            // 默认选中第一项
            selectedType = subCategories.get(0);
            onGoodsTypeSelected(selectedType);
        }

        // The grid calls onGoodsTypeSelected when the user taps another option.
        gridView.setListener(this);
        gridView.showGoodsTypes(subCategories, selectedType);

        typeContainer.addView(item);
    }

    @Override
    public void onGoodsTypeSelected(ShoppingCartData.GoodsSubCategory category) {
        // Keys by parent id, so choosing another option in the same category replaces the old one
        // instead of adding a second entry.
        Long key = category.getParentId();
        if (selectedTypes == null) {
            selectedTypes = new HashMap<Long, ShoppingCartData.GoodsSubCategory>();
        }
        if (selectedTypes.containsKey(key)) {
            selectedTypes.remove(key);
        }
        selectedTypes.put(key, category);
    }

    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        // Replies that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Style list reply: a failed or missing result shows an error and leaves the current
            // rows in place.
            case 8193: {
                ShoppingCartData data = (ShoppingCartData) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                showTypes(data);
                break;
            }

            // Add-to-cart reply: first hides the progress shown by submitOrder, then on success
            // shows a toast and asks for a fresh cart count.
            case 8197: {
                dismissProgress();
                ShoppingCartData data = (ShoppingCartData) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                showLongToastRes(R.string.shop_add_cart_success);
                getRequestManager().requestCartCount(getUserId2(), "cart_count", true,
                        new WeakRefResponseListener(this));
                break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false on every path, so the message is never reported as consumed.
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 1:
                String userId = getUserId2();
                String key = ShopManager.buildShopFileKey(userId, "cart_count", null, null);
                ShoppingCartData data = Utility.loadCacheJson(getActivity(), userId, key,
                        ShoppingCartData.class);
                if (data != null && data.getCode() == 1) {
                    // A missing count counts as 0. A count of 3 shows the format string filled
                    // with 3, and 0 shows the plain title. When the cache is missing or not code
                    // 1, the button is left as it is.
                    int count = data.getCartCount() == null ? 0 : data.getCartCount();
                    if (count > 0) {
                        cartButton.setText(getString(R.string.shop_car_title_fmt, count));
                    } else {
                        cartButton.setText(R.string.shop_car_title);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Created on first use with the application context and then reused for every request from
     * this screen.
     */
    private ShopManager getRequestManager() {
        if (requestManager == null) {
            requestManager = new ShopManager(getActivity().getApplicationContext());
        }
        return requestManager;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();

        } else if (id == R.id.add) {
            // An empty label counts as 1; for example, "2" becomes 3 and the total becomes 3 times
            // unitPrice.
            String t = countView.getText().toString();
            int count = 1;
            if (!StringUtils.isEmpty(t)) {
                count = Integer.parseInt(t);
            }
            count++;
            countView.setText(String.valueOf(count));
            updatePrice(count);

        } else if (id == R.id.remove) {
            String t = countView.getText().toString();
            int count = 1;
            if (!StringUtils.isEmpty(t)) {
                count = Integer.parseInt(t);
            }
            // The quantity never goes below 1; pressing remove at 1 does nothing.
            if (count > 1) {
                count--;
                countView.setText(String.valueOf(count));
                updatePrice(count);
            }

        } else if (id == R.id.buy) {
            submitOrder(false);

        } else if (id == R.id.join) {
            submitOrder(true);

        } else if (id == R.id.title_right_btn) {
            startActivity(NormalActivity.createShopCartIntent(getActivity()));
        }
    }

    /**
     * Builds one cart record for the current user, shop, quantity and chosen styles. It adds the
     * record to the cart when isJoinCart is true, otherwise it opens the order screen with it.
     */
    private void submitOrder(boolean isJoinCart) {
        // 确保选中了宝贝属性
        if (selectedTypes == null || selectedTypes.isEmpty()) {
            showLongToastRes(R.string.shop_select_type_empty_tip);
            return;
        }

        ShoppingCartData.CartRecord item = new ShoppingCartData.CartRecord();
        item.setUserId(Long.parseLong(getUserId2()));
        item.setShopId(Long.parseLong(shopId));
        // The quantity comes from the label text, the same value add and remove keep.
        item.setCount(Integer.parseInt(countView.getText().toString().trim()));

        List<ShoppingCartData.CartStyle> styles = new ArrayList<ShoppingCartData.CartStyle>();

        Set<Map.Entry<Long, ShoppingCartData.GoodsSubCategory>> set = selectedTypes.entrySet();
        // One style entry per chosen category; a choice with no value or no id is skipped.
        for (Map.Entry<Long, ShoppingCartData.GoodsSubCategory> entry : set) {
            ShoppingCartData.GoodsSubCategory goodsType = entry.getValue();
            if (goodsType == null || goodsType.getId() == null) {
                continue;
            }
            ShoppingCartData.CartStyle style = new ShoppingCartData.CartStyle();
            style.setStyleId(goodsType.getId());
            style.setStyleName(goodsType.getName());
            styles.add(style);
        }
        // 确保选中了宝贝属性
        if (styles.isEmpty()) {
            return;
        }
        // Only a direct purchase carries the name, logo and price, for the order screen; a cart
        // add sends only ids, the count and the styles.
        if (!isJoinCart) {
            item.setGoodsName(typeInfo.getName());
            item.setGoodsLogo(typeInfo.getLogo());
            item.setGoodsPrice(typeInfo.getPrice());
        }
        item.setStyles(styles);

        List<ShoppingCartData.CartRecord> list = new ArrayList<ShoppingCartData.CartRecord>();
        list.add(item);

        ShoppingCartData data = new ShoppingCartData();
        data.setCartRecords(list);

        // Adding to the cart shows a progress dialog, which is hidden when handleResponse gets the
        // reply. Buying opens the order screen with request code 53249.
        if (isJoinCart) {
            initHandler();
            showProgress(R.string.submitting_data, false);
            getRequestManager().addCartInfo(getUserId2(), data, new WeakRefResponseListener(this));
        } else {
            startActivityForResult(GoodsOrder.createIntent(getActivity(), data.toJsonString()),
                    53249);
        }
    }

    private void updatePrice(int count) {
        // For example, 3 × 12.5 shows "37.5", and 2 × 10.0 shows "20.0", because String.valueOf
        // always prints the decimal part of a double.
        double total = count * unitPrice;
        priceView.setText(String.valueOf(total));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the order screen (53249) finishes this screen, passing the order
        // result on; every other result goes to the parent class.
        if (isAdded()) {
            switch (resultCode) {
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;

                case Activity.RESULT_OK:
                    switch (requestCode) {
                        default:
                            super.onActivityResult(requestCode, resultCode, data);
                            break;

                        case 53249:
                            setResultAndFinish(data);
                            break;
                    }
                    break;
            }
        }
    }
}
