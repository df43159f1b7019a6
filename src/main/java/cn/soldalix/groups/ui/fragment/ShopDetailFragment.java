/*
 * Shows one goods item whose JSON comes in the "text" argument, and keeps a cart-count label on
 * the title bar's right button. onCreate parses the item, onViewCreated looks up the views and
 * registers the cart broadcast receiver, and onActivityCreated fills the views and asks the server
 * for the cart count. Message code 1 on the handler relabels the cart button from the cached
 * cart-count reply; it is sent on resume and after the views are filled, and the receiver is
 * handed the same handler and code. The buy button opens a screen for result with request code
 * 53249, and an OK result from it finishes this screen with the returned data.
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
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ShopManager;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.ShoppingCartData;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

/**
 * 用途：服务详情
 */
@FragmentName("ShopDetailFragment")
public class ShopDetailFragment extends BaseResponseFragment implements
        Handler.Callback,View.OnClickListener {

    /**
     * Taken from the "shop_id" argument and only passed on to the buy screen.
     */
    private String shopId;
    /**
     * Parsed from the "text" argument; it stays null when that argument is empty, and
     * onActivityCreated then fills no views.
     */
    private ShoppingCartData.GoodsItem shopDetail;
    private ScaleFixedImageView iconView;
    private TextView nameView;
    private TextView priceView;
    private MGWebView htmlView;
    private View detailButton;
    private View groupPurchaseLayout;
    private TextView groupPurchaseNumberView;
    private TextView groupPurchaseDateView;
    private Button cartButton;
    /**
     * Set by registerCartReceiver and nulled by unregisterCartReceiver, so null means not
     * registered.
     */
    private Utility.CartCountReceiver cartReceiver;//购物车广播
    /**
     * Built with this fragment as its callback, so every message sent to it is handled in
     * handleMessage.
     */
    private android.os.Handler handler = new android.os.Handler(this);
    /**
     * The null check makes repeat calls harmless, so at most one receiver is registered at a time.
     */
    private void registerCartReceiver() {
        if (cartReceiver == null) {
            IntentFilter f = new IntentFilter();
            f.addAction("cn.soldalix.yjl.ly.action.CART_COUNT");
            cartReceiver = new Utility.CartCountReceiver(handler, 1, this);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cartReceiver, f);
        }
    }

    /**
     * Clearing the field lets registerCartReceiver register a fresh receiver when the view is
     * created again.
     */
    private void unregisterCartReceiver() {
        if (cartReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cartReceiver);
            cartReceiver = null;
        }
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shop_detail, container, false);

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages can arrive after the fragment is detached, and the code below needs getActivity
        // and getString, so it is skipped then.
        if (!isAdded()) {
            return false;
        }
        // Code 1 reads the cart count from the local cache, not the network; the key is built from
        // the user id and "cart_count", the same tag passed to requestCartCount in
        // onActivityCreated.
        switch (msg.what) {
            case 1:
                String userId = getUserId();
                String file = ShopManager.buildShopFileKey(userId, "cart_count", null, null);
                ShoppingCartData data = Utility.loadCacheJson(getActivity(), userId, file,
                        ShoppingCartData.class);
                // A missing cache or a code other than 1 leaves the label unchanged, and a null
                // count counts as 0; for example a count of 3 gives the formatted title with 3,
                // while 0 gives the plain title.
                if (data != null && data.getCode() == 1) {
                    int cartCount = 0;
                    if (data.getCartCount() != null) {
                        cartCount = data.getCartCount();
                    }
                    if (cartCount > 0) {
                        cartButton.setText(getString(R.string.shop_car_title_fmt, cartCount));
                    } else {
                        cartButton.setText(R.string.shop_car_title);
                    }
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; a plain Handler does
        // nothing there.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null item means the "text" argument was empty and onCreate has already asked to close
        // the screen.
        if (shopDetail == null) {
            return;
        }
        // Load data
        //刚进入页面时获取就的数据
        ImageDisplayUtils.displayGoodsCover(iconView, shopDetail.getLogo());
        nameView.setText(StringUtils.nullToEmpty(shopDetail.getName()));
        // A null price shows empty text rather than the word "null".
        priceView.setText(shopDetail.getPrice() == null ? "" : String.valueOf(shopDetail.getPrice()));
        Utility.loadHtmlContent(htmlView, shopDetail.getDescription());
        // The detail button is shown and clickable only when the item has a URL; otherwise it is
        // hidden and made unclickable.
        if(!StringUtils.isEmpty(shopDetail.getUrl())) {
            detailButton.setVisibility(View.VISIBLE);
            detailButton.setOnClickListener(this);
        } else {
            detailButton.setVisibility(View.GONE);
            detailButton.setClickable(false);
        }
        // Only type "2" items show the group purchase row, with threshold and participant count
        // each defaulting to 0 when null; for example, threshold 10 with 4 participants fills the
        // format with 10 and 4.
        if ("2".equals(shopDetail.getType())) {
            groupPurchaseLayout.setVisibility(View.VISIBLE);
            int threshold = shopDetail.getThreshold() == null ? 0 : shopDetail.getThreshold().intValue();
            int participantNumber = shopDetail.getParticipantNumber() == null ? 0 : shopDetail.getParticipantNumber().intValue();
            groupPurchaseNumberView.setText(getString(R.string.shop_group_purchase_fmt, threshold, participantNumber));
            shopDetail.getExpireTime();
        } else {
            groupPurchaseLayout.setVisibility(View.GONE);
        }
        // Shows the cached count at once, before the server reply below arrives.
        handler.sendEmptyMessage(1);
        //更新购物车数量
        initHandler();
        ShopManager shopManager = new ShopManager(getActivity().getApplicationContext());
        // The user id is passed as the request's first argument, with the "cart_count" tag that
        // handleMessage also uses to build its cache key.
        String groupId = getUserId();
        shopManager.requestCartCount(groupId, "cart_count", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only an OK result for request 53249, the buy screen, is handled here; every other pair
        // goes to the base class.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 53249:
                        handleActivityResult(data);
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /** A finished order from the goods-type screen closes this screen too and passes its data up. */
    private void handleActivityResult(Intent data) {
        setResultAndFinish(data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn: // 左上角图按钮, 返回
                getActivity().onBackPressed();
                break;
            // The URL is checked again before it opens in the in-app web page screen.
            case R.id.view_detail:
                String url = shopDetail.getUrl();
                if (!StringUtils.isEmpty(url)) {
                    startActivity(ViewWebPage.createIntent(getActivity(), getString(R.string.shop_detail_title), url));
                }
                break;
            // The buy screen gets the item turned back into JSON; its result comes back through
            // onActivityResult under code 53249.
            case R.id.buy_btn:
                Intent intent = NormalActivity.buildShopDetailIntent(getActivity(), shopId, shopDetail.toJson());
                startActivityForResult(intent, 53249);
                break;
            // Opens the logo as the only image in the image viewer, starting at index 0, with
            // saving allowed and the index bar hidden.
            case R.id.icon:
                if (shopDetail != null) {
                    ArrayList<ViewImage> viewImages = new ArrayList<>();
                    ViewImage viewImage = new ViewImage();
                    viewImage.setRemoteUri(ServerUrls.resolveFileUrl(shopDetail.getLogo()));
                    viewImages.add(viewImage);
                    Intent i = ViewImages.createImageListIntent(getActivity(), viewImages, 0);
                    ViewImages.putSaveEnabled(i, true);
                    ViewImages.putShowIndexBar(i, false);
                    startActivity(i);
                }
                break;

            case R.id.title_right_btn: 
                startActivity(NormalActivity.createShoppingCartIntent(getActivity()));
                break;
                
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // getArguments must be non-null here; an empty or missing "text" closes the screen and
        // leaves shopDetail null.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        shopId = bundle.getString("shop_id");
        String text = bundle.getString("text");
        if (StringUtils.isEmpty(text)) {
            closeSelf();
        } else {
            shopDetail = ShoppingCartData.GoodsItem.parse(text);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with registration in onViewCreated; the web view is hidden and then destroyed,
        // while its field keeps the reference.
        super.onDestroyView();
        unregisterCartReceiver();
        if (htmlView != null) {
            htmlView.setVisibility(View.GONE);
            htmlView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart label each time the screen comes back to the front, such as on return
        // from the cart screen.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs before onActivityCreated, so every view field used there and in handleMessage is
        // set first.
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.shop_detail_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The right title button is kept so handleMessage can put the cart count in its label.
        cartButton = UIAction.setRightButton(view,R.string.shop_car_title, this);
        iconView = (ScaleFixedImageView) view.findViewById(R.id.icon);
        iconView.setOnClickListener(this);
        iconView.setHeightScale(MGApp.getInstance().getImageScale());
        nameView = (TextView) view.findViewById(R.id.name);
        priceView = (TextView) view.findViewById(R.id.price);
        htmlView = (MGWebView) view.findViewById(R.id.html_text);
        // Item descriptions are shown as HTML, so the web view gets JavaScript and DOM storage, a
        // wide viewport and no zoom.
        WebSettings settings = htmlView.getSettings();
        // 启用支持Js
        settings.setJavaScriptEnabled(true);
        // 不支持缩放
        settings.setSupportZoom(false);
        // 启用本地存储
        settings.setDomStorageEnabled(true);
        // 使用宽视口
        settings.setUseWideViewPort(true);
        
        htmlView.setWebViewClient(new DetailWebViewClient());
        detailButton = view.findViewById(R.id.view_detail);
        view.findViewById(R.id.buy_btn).setOnClickListener(this);
        groupPurchaseLayout = view.findViewById(R.id.group_purchase_item);
        groupPurchaseLayout.setVisibility(View.GONE);
        groupPurchaseNumberView = (TextView) view.findViewById(R.id.group_purchase_number);
        groupPurchaseDateView = (TextView) view.findViewById(R.id.group_purchase_date);
        // Registered only after cartButton is set, since the messages it leads to relabel that
        // button.
        registerCartReceiver();
    }
    /**
     * Replaces a failed page with a blank page and opens followed links in the same web view.
     */
    private class DetailWebViewClient extends MGWebView.PageWebViewClient {

        @Override
        public void onPageError(MGWebView view, int errorCode, String description, String failingUrl) {
            super.onPageError(view, errorCode, description, failingUrl);
            // Loading "about:blank" clears the failed page's content from the view.
            view.loadUrl("about:blank");
        }

        @Override
        public boolean shouldOverrideUrl(MGWebView view, String url) {
            // The link is loaded in this view first, and the return value is left to the base
            // client.
            view.loadUrl(url);
            return super.shouldOverrideUrl(view, url);
        }
    }
}
