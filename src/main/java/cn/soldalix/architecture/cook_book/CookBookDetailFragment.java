/*
 * Shows one child's meal-ordering screen. It has a list of menus, and for the selected menu a
 * sectioned list of dishes with counters, a running price and a commit button. onActivityCreated
 * asks for the menus, and handleResponse routes each reply by request id. Selecting a menu runs
 * loadFoods, whose reply is cached per menu in foodsByMenu and menuChecked. Counter changes in
 * FoodBookDetailAdapter update each dish's localCount, the menu badge and totalPrice. Committing
 * walks every cached menu, turns the nonzero local counts into order items and sends them as one
 * order.
 */
package cn.soldalix.architecture.cook_book;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FoodRequester;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.FoodOrderRequest;
import cn.soldalix.groups.logic.transport.data.MealOrderInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.ControlCountView;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.rxutil.RxSchedulers;
import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点餐时，点开点餐详情的fragment。
 */
@FragmentName(value = "CookBookDetailFragment")
public class CookBookDetailFragment extends TitleBarFragment implements DialogInterface.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Both are read from the fragment arguments in onCreate and passed to the menu and dish
     * requests; userId is also set on the submitted order.
     */
    private String userId;
    private String msgId;

    private RecyclerView menuList;
    private RecyclerView foodList;
    private TextView footerPrice;
    private TextView commitButton;

    private MenuAdapter menuAdapter;
    private FoodBookDetailAdapter foodAdapter;

    /**
     * Menus from the last menu reply; the menu adapter is given this same list.
     */
    private List<MealOrderInfo.CookbookItem> menuItems;

    /**
     * Both dialogs are built on first use and reused after that.
     */
    private MgAlertDialog commitDialog;
    private MgAlertDialog quitDialog;

    /**
     * MenuAdapter compares each row against the selectedMenu reference to highlight it, and the
     * dish counters change its localCount, which is the badge number. selectedPosition is the row
     * redrawn when that badge changes.
     */
    private MealOrderInfo.CookbookItem selectedMenu;
    private int selectedPosition;
    /**
     * Created in onActivityCreated; selectMenu (through loadFoods) and submitPickedFoods both call
     * it.
     */
    private FoodRequester request;
    // 限购份数，默认无限制
    public int limitCount = -1;
    // 是否允许点餐
    public boolean orderEnabled = false;
    // 按菜单id缓存该菜单是否允许该账号点餐
    public Map<Long, Boolean> menuChecked = new HashMap<>();
    // 缓存每个菜单对应的菜品
    public Map<Long, List<CategoryResp.Category>> foodsByMenu = new HashMap<>();
    // 总价格
    public BigDecimal totalPrice = BigDecimal.ZERO;
    //已选总菜品数量
    public int selectedFoodCount = 0;
    private String groupNumber;
    private Group buttonGroup;

    /**
     * The extra keys must match the ones onCreate reads from getArguments: userId, msg_id and
     * group_number.
     */
    public static Intent newIntent(Context context, String userId, String msgId, String groupNumber) {
        Intent intent = createActivityIntent(context, CookBookDetailFragment.class);
        intent.putExtra("userId", userId);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        userId = args.getString("userId");
        msgId = args.getString("msg_id");
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuList = findContentView(R.id.menu);
        foodList = findContentView(R.id.food_list);
        footerPrice = findContentView(R.id.footer_price);
        // footerPrice must be found before this call, because refreshPrice writes the starting
        // total into it.
        refreshPrice();
        commitButton = findContentView(R.id.commit_button);
        buttonGroup = findContentView(R.id.button_group);
        commitButton.setOnClickListener(this);

        // Tapping a menu row makes it the selected menu and shows its dishes, either from the
        // cache or from a new request.
        menuAdapter = new MenuAdapter();
        menuAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectMenu((MealOrderInfo.CookbookItem) menuAdapter.getItem(position), position);

            }
        });
        menuList.setLayoutManager(new LinearLayoutManager(getActivity()));
        foodList.setLayoutManager(new LinearLayoutManager(getActivity()));
        menuList.setAdapter(menuAdapter);
        foodAdapter = new FoodBookDetailAdapter();
        // Dish rows register only food_icon as a child-click view, so onItemChildClick only sees
        // icon taps.
        foodAdapter.setOnItemChildClickListener(this);
        foodList.setAdapter(foodAdapter);
        setTitleRes(R.string.book_food_detail);
    }

    /**
     * MenuAdapter picks each row's background by comparing the item with selectedMenu, so both the
     * new and the old row are redrawn. The redraw is skipped while the adapter has no data yet. On
     * the first load, handleResponse calls this before setNewData. Example: going from row 0 to
     * row 2 redraws rows 2 and 0, then loads the dishes for the new menu's id.
     */
    public void selectMenu(MealOrderInfo.CookbookItem cookbookItem, int position) {
        selectedMenu = cookbookItem;
        int oldPosition = selectedPosition;
        selectedPosition = position;
        if (Utility.isNotEmpty(menuAdapter.getData())) {
            menuAdapter.notifyItemChanged(selectedPosition);
            menuAdapter.notifyItemChanged(oldPosition);
        }
        loadFoods(String.valueOf(selectedMenu.id));
    }

    /** The title bar: back to the previous screen. */
    private void initTitleBar() {
        View view = getView();
        if (view != null) {
            UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        // The requester must exist before any menu is selected. The menu reply comes back to
        // handleResponse through a weak-reference listener.
        request = new FoodRequester(getAppContext());
        showProgress(R.string.loading_data);
        request.getMenuList(userId, msgId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies are told apart by the id of the request that produced them; any id not handled
        // here goes to the base class.
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        Object data;
        switch (requestId) {
            // This branch shows the server message either way. A code other than 1 only shows it.
            // Code 1 also closes the screen with an empty result Intent once the dialog is
            // dismissed.
            case 6145:
                hideProgress();
                MealOrderInfo orderInfo = (MealOrderInfo) response.getData();
                if (orderInfo == null) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                if (orderInfo.getCode() != 1) {
                    MgAlertDialog dialog = new MgAlertDialog(getActivity());
                    dialog.setTitle(R.string.tip);
                    dialog.setMessage(StringUtils.nullToEmpty(orderInfo.getMessage()));
                    dialog.setButton(-2, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    MgAlertDialog dialog = new MgAlertDialog(getActivity());
                    dialog.setTitle(R.string.tip);
                    dialog.setMessage(StringUtils.nullToEmpty(orderInfo.getMessage()));
                    dialog.setButton(-2, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.setDismissCallback(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            CookBookDetailFragment.this.setResultAndFinish(new Intent());
                        }
                    });
                    dialog.show();
                }
                break;
            // This branch reads the ordering rules and the menus. orderEnabled starts false and is
            // only set true here, so a missing or different flag hides the button group. A missing
            // limit leaves limitCount at -1.
            case 6148:
                hideProgress();
                data = response.getData();
                MealOrderInfo orderInfo2 = (MealOrderInfo) data;
                if (orderInfo2 == null || orderInfo2.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                Integer isAllowOrder = orderInfo2.getIsAllowOrder();
                if (isAllowOrder != null && isAllowOrder == Constants.EnableFlag.ENABLED) {
                    orderEnabled = true;
                }
                if (!orderEnabled) {
                    buttonGroup.setVisibility(View.GONE);
                }
                Integer orderLimit = orderInfo2.getOrderLimit();
                if (orderLimit != null) {
                    limitCount = orderLimit;
                }
                // The first menu is selected before the adapter gets the list. selectMenu
                // therefore skips its row redraws, and setNewData then draws every row with row 0
                // highlighted.
                menuItems = orderInfo2.getCookbooks();
                if (Utility.isNotEmpty(menuItems)) {
                    selectMenu(menuItems.get(0), 0);
                    menuAdapter.setNewData(menuItems);
                }
                break;
            // The menu id comes from the request's own query, not from selectedMenu, because the
            // user may have switched menus while the request was pending. The result is cached for
            // its own menu in every case, but shown only if that menu is still selected.
            case 6147:
                hideProgress();
                data = response.getData();
                CategoryResp categoryResp = (CategoryResp) data;
                if (categoryResp == null || categoryResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                FoodRequester.FoodListQuery foodListQuery = (FoodRequester.FoodListQuery) request.getData();
                String menuId = foodListQuery.getGroupId();
                // Records whether this account may order from this menu; convertFood reads the
                // value to decide whether counters appear.
                menuChecked.put(Long.valueOf(menuId), categoryResp.getIsAllowOrder() != null && categoryResp.getIsAllowOrder() == 1);
                ArrayList<CategoryResp.Category> select = categoryResp.getCategorys();
                foodsByMenu.put(Long.valueOf(menuId), select);
                if (selectedMenu != null && String.valueOf(selectedMenu.id).equals(menuId)) {
                    foodAdapter.setNewData(select);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Cached dishes are reused, so local counts picked earlier are kept when the user switches
     * menus. Only a menu without cached categories triggers a fetch, and its reply fills the cache
     * in handleResponse.
     */
    public void loadFoods(String menuId) {
        List<CategoryResp.Category> categories = foodsByMenu.get(Long.valueOf(menuId));
        if (Utility.isNotEmpty(categories)) {
            foodAdapter.setNewData(categories);
        } else {
            request.getFoodList(userId, menuId, groupNumber, true, new WeakRefResponseListener(this));
            showProgress(R.string.loading_data);
        }
    }

    public void refreshPrice() {
        // BigDecimal.toString sets the shown scale from the prices added: adding 12.50 and 3.5
        // displays 16.00.
        footerPrice.setText(getString(R.string.food_unpaid_price_fmt, totalPrice.toString()));
    }

    @Override
    protected void onBackClick(View v, int category) {
        // compareTo is used instead of equals, so a total of 0.00 after adding and removing dishes
        // still counts as zero and leaves without asking.
        if (totalPrice.compareTo(BigDecimal.ZERO) == 0) {
            super.onBackClick(v, category);
        } else {
            if (quitDialog == null) {
                quitDialog = new MgAlertDialog(getActivity());
                quitDialog.setTitle(R.string.tip);
                quitDialog.setMessageStringRes(R.string.book_food_quit_hint);
                quitDialog.setButton(-2, getString(R.string.cancel), quitListener);
                quitDialog.setButton(-1, getString(R.string.ok), quitListener);
            }
            quitDialog.show();
        }
    }

    /**
     * The negative button (-2) only closes the dialog; any other button leaves through the
     * activity's back handling.
     */
    DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            switch (i) {
                case -2:
                    quitDialog.dismiss();
                    break;
                default:
                    getActivity().onBackPressed();

                    break;
            }
        }
    };


    /**
     * Both buttons go to this fragment's onClick(DialogInterface, int).
     */
    public void showCommitDialog() {
        if (commitDialog == null) {
            commitDialog = new MgAlertDialog(getActivity());
            commitDialog.setTitle(R.string.remind_title);
            commitDialog.setMessageStringRes(R.string.commit_food_hint);
            commitDialog.setButton(-1, getString(R.string.ok), this);
            commitDialog.setButton(-2, getString(R.string.cancel), this);
        }
        commitDialog.show();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.cook_book_detail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case -2:
                commitDialog.dismiss();
                break;
            case -1:
                submitPickedFoods();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.commit_button) {
            showCommitDialog();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Flattens every cached menu's dish list into one stream. It keeps dishes that have a positive
     * local count and are not type "31" section rows, and turns each into an order item. Menus
     * never opened are not in foodsByMenu, so they add nothing. The items are collected on the
     * main thread and sent as one order in onComplete.
     */
    private void submitPickedFoods() {
        Observable.just(foodsByMenu)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(RxSchedulers.<Map<Long, List<CategoryResp.Category>>>ioToMainTransformer())
                .flatMap(new Function<Map<Long, List<CategoryResp.Category>>, ObservableSource<Map.Entry<Long, List<CategoryResp.Category>>>>() {
                    @Override
                    public ObservableSource<Map.Entry<Long, List<CategoryResp.Category>>> apply(Map<Long, List<CategoryResp.Category>> stringListMap) {
                        return Observable.fromIterable(stringListMap.entrySet());
                    }
                })
                .flatMap(new Function<Map.Entry<Long, List<CategoryResp.Category>>, ObservableSource<CategoryResp.Category>>() {
                    @Override
                    public ObservableSource<CategoryResp.Category> apply(Map.Entry<Long, List<CategoryResp.Category>> stringListEntry) {
                        return Observable.fromIterable(stringListEntry.getValue());
                    }
                })
                .filter(new Predicate<CategoryResp.Category>() {
                    @Override
                    public boolean test(CategoryResp.Category category) {
                        String type = category.getType();
                        return category.getLocalCount() > 0 && (type == null || !type.equals("31"));

                    }
                })
                .map(new Function<CategoryResp.Category, FoodOrderRequest.FoodOrderItem>() {
                    @Override
                    public FoodOrderRequest.FoodOrderItem apply(CategoryResp.Category category) {
                        FoodOrderRequest.FoodOrderItem item = new FoodOrderRequest.FoodOrderItem();
                        item.setFoodId(category.getId());
                        // The submitted count is the server count plus the new local count: count
                        // 2 and localCount 1 give "3". A null count is treated as 0.
                        item.setCount(String.valueOf((category.getCount() == null ? 0 : category.getCount()) + category.getLocalCount()));
                        return item;
                    }
                }).compose(bindUntilEvent(RxFragmentLifeCycle.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FoodOrderRequest.FoodOrderItem>() {
                    // A buffer for each subscription; it is only read once the stream completes.
                    List<FoodOrderRequest.FoodOrderItem> items = new ArrayList<>();

                    @Override
                    public void onSubscribe(Disposable d) {
                        showProgress(R.string.submitting_data);
                    }

                    @Override
                    public void onNext(FoodOrderRequest.FoodOrderItem foodOrderItem) {
                        items.add(foodOrderItem);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();

                    }

                    @Override
                    public void onComplete() {
                        // If nothing was picked, no request is made and a hint is shown. Otherwise
                        // the school id comes from the group row looked up by groupNumber and the
                        // current user, and the reply comes back through handleResponse.
                        if (items.size() > 0) {
                            FoodOrderRequest orderRequest = new FoodOrderRequest();
                            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getCurrentUserId());
                            if (group != null) {
                                orderRequest.setSchoolId(group.getPId());
                                orderRequest.setUserId(userId);
                                orderRequest.setOrders(items);
                                request.orderFood(getCurrentUserId(), orderRequest, new WeakRefResponseListener(CookBookDetailFragment.this));
                            }
                        } else {
                            hideProgress();
                            showLongToastRes(R.string.please_select_food);
                        }
                    }
                });
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
        switch (view.getId()) {
            case R.id.food_icon:
                CategoryResp.Category category = (CategoryResp.Category) foodAdapter.getItem(i);
                String type = category.getType();
                if ("32".equals(type)) {
                    showFoodPopup(category, getActivity());
                }
                break;
        }
    }

    /**
     * Builds a one-off dialog showing the dish's name, description and logo. The image list has
     * one entry, so tapping the logo opens the image viewer at index 0. That entry is the remote
     * logo, or the default drawable when there is no logo.
     */
    private void showFoodPopup(CategoryResp.Category category, Context context) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        LinearLayout layout = new LinearLayout(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.cookfood_item_popup, layout, false);
        layout.addView(view);
        TextView name = view.findViewById(R.id.name);
        name.setText(StringUtils.nullToEmpty(category.getName()));
        TextView desc = view.findViewById(R.id.desc_txt);
        desc.setText(StringUtils.nullToEmpty(category.getDescription()));
        final ImageView icon = view.findViewById(R.id.icon_cook);
        String logo = category.getLogo();
        final ArrayList<ViewImage> images = new ArrayList<>();
        ViewImage image = new ViewImage();
        if (!StringUtils.isEmpty(logo)) {
            // The popup loads a thumbnail URL, while the image viewer gets the full logo value.
            ImageDisplayUtils.displayImage(icon, ServerUrls.toThumbUrl(logo));
            image.setRemoteUri(logo);
        } else {
            icon.setImageResource(R.drawable.ic_default_cook_food);
            image.setDrawableResId(R.drawable.ic_default_cook_food);
        }
        images.add(image);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ViewImages.createImageListIntent(getActivity(), images, 0);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
    }

    public class MenuAdapter extends SimpleAdapter {
        public MenuAdapter() {
            super(R.layout.item_cook_menu);
        }

        @Override
        protected void convertItem(BaseRVHolderWrapper holder, Object item) {
            convertMenu(holder, (MealOrderInfo.CookbookItem) item);
        }

        /**
         * The background is white only for the item that is the same object as selectedMenu. When
         * weekDate parses, a short month-day line is put above the name. setGone receives
         * localCount > 0, so the badge's visibility follows whether any dish on the menu is
         * picked.
         */
        protected void convertMenu(BaseRVHolderWrapper holder, MealOrderInfo.CookbookItem item) {
            super.convertItem(holder, item);
            holder.setBackgroundRes(R.id.item, selectedMenu == item ? R.color.white : R.color.transparent);
            String weekDate = item.weekDate;
            StringBuilder builder = new StringBuilder();
            if (!StringUtils.isEmpty(weekDate)) {
                Date date = DateTimeUtil.parseGmtTime(getActivity(), weekDate);
                if (date != null) {
                    builder.append(DateTimeUtil.formatMonthDayShort(getActivity(), date)).append("\n");
                }
            }
            holder.setText(R.id.menu_name, StringUtils.nullToEmpty(builder.append(item.name).toString()));
            NotifyNumberView notifyNumberView = holder.getView(R.id.number_view);
            int localCount = item.localCount;
            notifyNumberView.setNumber(localCount);
            holder.setGone(R.id.number_view, localCount > 0);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object item) {
            BaseRVHolderWrapper holder = (BaseRVHolderWrapper) baseViewHolder;
            MealOrderInfo.CookbookItem item2 = (MealOrderInfo.CookbookItem) item;
            convertMenu(holder, item2);
        }
    }

    /**
     * Two row types keyed by the item type: 31 uses the section layout and 32 the dish layout.
     * convertFood switches on the same values.
     */
    public class FoodBookDetailAdapter extends BaseMultiItemQuickAdapter {

        public FoodBookDetailAdapter() {
            super(null);
            addItemType(Integer.parseInt("31"), R.layout.list_read_section_item);
            addItemType(Integer.parseInt("32"), R.layout.item_cook_book);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object item) {
            CategoryResp.Category entity = (CategoryResp.Category) item;
            convertFood(baseViewHolder, entity);
        }

        /**
         * Dish rows show stock text, the price and a counter. The counter's visibility and maximum
         * come from the parsed remark, the menu's permission and the account's order flag.
         */
        protected void convertFood(BaseViewHolder holder, CategoryResp.Category entity) {
            switch (holder.getItemViewType()) {
                case 31:
                    holder.setText(R.id.section_title, entity.getName());
                    break;
                case 32:
                    ImageLoader.loadImageWithPlaceholder(getActivity(), holder.getView(R.id.food_icon),
                            entity.getLogo(), R.drawable.ic_default_cook_food);
                    holder.addOnClickListener(R.id.food_icon);
                    holder.setText(R.id.food_title, entity.getName());
                    holder.setText(R.id.food_des, StringUtils.nullToEmpty(entity.getDescription()));

                    String remark = entity.getRemark();

                    MealOrderInfo.BookDinnerInfo bookDinnerInfo = entity.bookDinnerInfo;
                    // The stock info is parsed from the remark JSON once and cached on the entity.
                    // If there is no remark, an empty stock info is used, as the field reads below
                    // require it to be set.
                    if (entity.bookDinnerInfo == null) {
                        bookDinnerInfo = StringUtils.isNotBlank(remark)
                                ? GsonUtil.getGson().fromJson(remark, MealOrderInfo.BookDinnerInfo.class) : null;
                        if (bookDinnerInfo == null) {
                            bookDinnerInfo = new MealOrderInfo.BookDinnerInfo();
                        }
                        entity.bookDinnerInfo = bookDinnerInfo;
                    }

                    StringBuilder info = new StringBuilder();
                    String canBuyCount, limitCount, haveBought;
                    // A null count is stored as 0, so the bought text and the later submission
                    // read a number.
                    if (entity.getCount() == null) {
                        entity.setCount(0);
                    }
                    // A totalCount of -1 means no overall limit and a limitPerPerson of -1 means
                    // no per-person limit; either one then shows the unrestricted text.
                    canBuyCount = bookDinnerInfo.totalCount == -1
                            ? getString(R.string.food_info_rest_count, getString(R.string.unrestricted))
                            : getString(R.string.food_info_rest_count, String.valueOf(bookDinnerInfo.restCount));
                    limitCount = bookDinnerInfo.limitPerPerson == -1
                            ? getString(R.string.food_info_limit_count, getString(R.string.unrestricted))
                            : getString(R.string.food_info_limit_count, String.valueOf(bookDinnerInfo.limitPerPerson));
                    haveBought = getString(R.string.food_info_buy_count, entity.getCount());
                    info.append(canBuyCount).append(" ").append(limitCount).append(" ").append(haveBought);
                    holder.setText(R.id.food_info, StringUtils.nullToEmpty(info.toString()));

                    String value = entity.getValue();
                    // The price is shown only for a non-empty value above zero: "0" or "" hides
                    // it, and "8.5" shows it. The empty check runs first, so Float.valueOf never
                    // sees an empty string.
                    holder.setGone(R.id.food_price, !StringUtils.isEmpty(value) && !(Float.valueOf(value) <= 0));
                    holder.setText(R.id.food_price, getString(R.string.food_price_fmt, value));

                    // A counter needs both the menu permission cached by handleResponse and the
                    // account-wide flag. It is hidden in the offSell case (status "8") and when
                    // sold out. Sold out means restCount is at or below 0 while the total is
                    // limited.
                    boolean combo = menuChecked.get(selectedMenu.id) && orderEnabled;
                    boolean offSell = "8".equals(entity.getStatus());
                    boolean empty = bookDinnerInfo.restCount <= 0 && bookDinnerInfo.totalCount != -1;//订购总数为-1时，表示无限制
                    holder.setVisible(R.id.count_view, combo && !offSell && !empty);
                    // Rows are recycled, so the tag is reset on every bind. The listener is added
                    // only once per view, which is why it reads the dish from the tag instead of
                    // capturing one.
                    ControlCountView countView = holder.getView(R.id.count_view);
                    countView.setTag(entity);
                    if (countView.getCountChangeListener() == null) {
                        countView.setOnCountChangeListener(new ControlCountView.CountChangeListener() {
                            @Override
                            public boolean onCountChanged(ControlCountView base, int count, boolean inc) {
                                CategoryResp.Category current = (CategoryResp.Category) base.getTag();
                                current.localCount = count;
                                if (inc) {
                                    selectedFoodCount++;
                                    selectedMenu.localCount += 1;
                                    totalPrice = totalPrice.add(new BigDecimal(current.getValue()));
                                } else {
                                    selectedFoodCount--;
                                    selectedMenu.localCount -= 1;
                                    totalPrice = totalPrice.subtract(new BigDecimal(current.getValue()));
                                }
                                refreshPrice();
                                menuAdapter.notifyItemChanged(selectedPosition);
                                return true;
                            }
                        });
                    }

                    // The counter's maximum is the smaller of the remaining stock and the
                    // per-person limit, where -1 means unlimited. restCount 3 with a limit of 2
                    // gives 2; both at -1 gives Integer.MAX_VALUE.
                    int maxCount = Math.min(bookDinnerInfo.totalCount == -1
                            ? Integer.MAX_VALUE : bookDinnerInfo.restCount,
                            bookDinnerInfo.limitPerPerson == -1
                                    ? Integer.MAX_VALUE : bookDinnerInfo.limitPerPerson);
                    countView.setMaxCount(maxCount);
                    // Restores the picked count from the entity, so cached selections reappear
                    // when a menu is opened again.
                    countView.setCurrentCount(entity.getLocalCount());

                    // The remark takes the counter's place for offSell or sold-out dishes, but
                    // only where ordering is otherwise allowed. When both apply, the offSell text
                    // is shown.
                    holder.setVisible(R.id.food_remark, (offSell || empty) && combo);
                    int remarkId = 0;
                    if (offSell) {
                        remarkId = R.string.food_obtain;
                    } else if (empty) {
                        remarkId = R.string.food_count_stock_empty;
                    }
                    if (remarkId != 0) {
                        holder.setText(R.id.food_remark, remarkId);
                    }
                    break;
            }
        }
    }
}
