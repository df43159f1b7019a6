/*
 * Shows a meal's dishes as a sectioned list, lets the user pick portions and submits the order.
 * onCreate reads the fragment arguments, parses the meal config into dinnerId and prepares the
 * order request. onActivityCreated first shows a cached category response, then requests the food
 * list; its reply in handleResponse sets orderEnabled and refills the adapter. The inner
 * CategoryAdapter draws header and dish rows, keeps the user's picks on each category's
 * localCount, and enforces per-person and total limits. The title-bar OK button calls submitOrder,
 * which adds server and local counts into the request and sends it; the reply shows a dialog and,
 * on success, finishes with a result.
 */
package cn.soldalix.architecture.cook_book;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FoodRequester;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.FoodOrderRequest;
import cn.soldalix.groups.logic.transport.data.MealOrderInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.fragment.PlainListFragment;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 点餐
 */
@FragmentName("OrderFoodFragment")
public class CookBookOrderFragment extends PlainListFragment {

    public static String ARROW_ORDER_KEY = "arrow_order";
    /**
     * Argument key for the manager flag read in onCreate; in the shown code that flag only decides
     * whether dish rows get the full-width divider background.
     */
    public static String MANAGER_KEY = "isManager";

    /**
     * Created in onViewCreated. refreshList runs from onActivityCreated, which Android calls after
     * onViewCreated, so the adapter already exists there.
     */
    private CategoryAdapter adapter;
    /**
     * Taken from the group record's getPId in onCreate and copied into orderRequest.
     */
    private String schoolId;

    private String title;
    private String subTitle;
    /**
     * Built in onCreate only when a group record exists and the meal config parses with an id;
     * otherwise it stays null and submitOrder returns without sending.
     */
    private FoodOrderRequest orderRequest;
    private String userId;
    /**
     * String form of the meal config id; it names both the cache file and the food-list request.
     */
    private String dinnerId;
    /**
     * 是否允许点餐
     */
    private boolean orderEnabled;

    /**
     * Parsed from the "text" argument; onCreate closes the fragment when it is missing or has no
     * id.
     */
    private MealOrderInfo.CookbookDetail orderConfig;
    private boolean manager;
    /**
     * Group number from the arguments, used to look up the group record and sent with the
     * food-list request.
     */
    private String groupNumber;


    protected boolean getContext2() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = this.userId;
        // The cache file is keyed by user and dinner id, so each meal has its own cached list.
        // dinnerId is still null here when onCreate found no group record or closed the fragment.
        String fileName = FoodRequester.buildFoodFileName(userId, null, dinnerId);
        CategoryResp categoryResp = Utility.loadCacheJson(getActivity(), userId, fileName, CategoryResp.class);
        // Cached data is shown at once only when its code is 1. Here orderEnabled can only be
        // turned on; the later food-list reply sets it either way.
        if (categoryResp != null && categoryResp.getCode() == 1) {
            if (categoryResp.getIsAllowOrder() != null && categoryResp.getIsAllowOrder() == 1) {
                orderEnabled = true;
            }
            refreshList(categoryResp.getCategorys());
        }

        // The food-list reply is handled by the CategoryResp case of handleResponse, which also
        // dismisses the progress shown below.
        initHandler();
        new FoodRequester(getActivity()).getFoodList(userId, dinnerId, groupNumber, true,
                new WeakRefResponseListener(this));
        showProgress(R.string.loading_data, true);
    }

    @Override
    public void onClick(View v) {
        // The right button is only added by refreshList when ordering is enabled, so submitOrder
        // is reachable only then.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submitOrder();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment must always be created with
        // arguments.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        subTitle = bundle.getString("sub_title");
        groupNumber = bundle.getString("group_number");
        manager = bundle.getBoolean(MANAGER_KEY, false);
        userId = bundle.getString("userId");
        // The group record supplies the school id. If it is null nothing below runs: the fragment
        // stays open with dinnerId and orderRequest null.
        ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                ProviderUris.Group2.uri, groupNumber, getUserId());
        if (groupInfo2 != null) {
            schoolId = groupInfo2.getPId();
            String text = bundle.getString("text");
            // An empty text, an unparsable config or a config without an id each close the
            // fragment.
            if (StringUtils.isEmpty(text)) {
                closeSelf();
            } else {
                orderConfig = MealOrderInfo.CookbookDetail.parse(text);
                if (orderConfig == null) {
                    closeSelf();
                } else if (orderConfig.getId() == null) {
                    closeSelf();
                } else {
                    dinnerId = String.valueOf(orderConfig.getId());
                    orderRequest = new FoodOrderRequest();
                    orderRequest.setSchoolId(schoolId);
                    orderRequest.setUserId(userId);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null title becomes empty, so the header then shows only the cook book name.
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title) + getString(R.string.cook_book_name));
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(subTitle));

        // The manager flag is passed as the adapter's showDivider.
        adapter = new CategoryAdapter(getActivity(), manager);
        listView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * 刷新分类列表
     *
     * @param info 分类数据
     */
    private void refreshList(List<CategoryResp.Category> info) {
        // Only an enabled order adds the OK button; the same flag tells the adapter whether rows
        // get order controls.
        if (orderEnabled) {
            UIAction.setRightImageButton(getView(), R.drawable.ic_ok, this);
        }

        adapter.setStockLimited(orderEnabled);
        adapter.setItems(info);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached; getActivity and getString below need
        // an attached fragment.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // Reply carrying a MealOrderInfo. Code 1 shows the server message and finishes the
            // screen once the dialog closes; any other code shows the message and keeps the screen
            // so the user can change the picks.
            case 6145: {
                dismissProgress();
                MealOrderInfo mealOrderInfo = (MealOrderInfo) response.getData();
                if (mealOrderInfo != null) {
                    if (mealOrderInfo.getCode() == 1) {
                        MgAlertDialog mgAlertDialog = new MgAlertDialog(getActivity());
                        mgAlertDialog.setTitle(R.string.tip);
                        mgAlertDialog.setMessage(StringUtils.nullToEmpty(mealOrderInfo.getMessage()));
                        mgAlertDialog.setButton(-2, getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Finishing is tied to the dismiss callback rather than the button, so
                        // whatever dismisses this dialog ends with setResultAndFinish and an empty
                        // intent.
                        mgAlertDialog.setDismissCallback(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setResultAndFinish(new Intent());
                            }
                        });
                        mgAlertDialog.show();
                    } else {
                        MgAlertDialog mgAlertDialog = new MgAlertDialog(getActivity());
                        mgAlertDialog.setTitle(R.string.tip);
                        mgAlertDialog.setMessage(StringUtils.nullToEmpty(mealOrderInfo.getMessage()));
                        mgAlertDialog.setButton(-2, getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        mgAlertDialog.show();
                    }
                } else {
                    // Null data is treated as a failed request and reported from the response
                    // itself.
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            // Food-list reply. On error the method returns, leaving any cached rows on screen;
            // otherwise orderEnabled is set from isAllowOrder, on or off, before the rows are
            // redrawn.
            case 6147: {
                dismissProgress();

                CategoryResp resp = (CategoryResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                if (resp.getIsAllowOrder() != null && resp.getIsAllowOrder() == 1) {
                    orderEnabled = true;
                } else {
                    orderEnabled = false;
                }
                refreshList(resp.getCategorys());
            }
            break;
            default:
                // Any other request id is left to the base class.
                super.handleResponse(response);

        }

    }


    /**
     * 提交点餐
     */
    private synchronized void submitOrder() {
        // Null items mean no list was ever set on the adapter, so there is nothing to send.
        List<CategoryResp.Category> list = adapter.getItems();
        if (list == null) {
            return;
        }

        List<FoodOrderRequest.FoodOrderItem> items = new ArrayList<FoodOrderRequest.FoodOrderItem>();

        boolean hasCount = false;
        // Every non-header row goes into the request, even with a total of 0. Type "31" marks
        // header rows, the same test getItemViewType uses.
        for (CategoryResp.Category category : list) {
            String type = category.getType();
            if (type != null && type.equals("31")) {
                //标题不处理
                continue;
            }
            FoodOrderRequest.FoodOrderItem foodOrderItem = new FoodOrderRequest.FoodOrderItem();
            foodOrderItem.setFoodId(category.getId());

            // The sent count is the server count plus the user's local picks: a dish already
            // ordered twice with one more tapped sends "3".
            int count = category.getCount() == null ? 0 : category.getCount().intValue();
            String orderCount = String.valueOf(category.getLocalCount() + count);
            if (Integer.valueOf(orderCount) > 0) {
                hasCount = true;
            }

            foodOrderItem.setCount(orderCount);
            items.add(foodOrderItem);
        }

        // At least one row must have a positive total; otherwise a toast asks the user to choose
        // food and nothing is sent.
        if (!hasCount) {
            showLongToastRes(R.string.please_select_food);
            return;
        }
        if (orderRequest == null) {
            return;
        }
        orderRequest.setOrders(items);
        initHandler();
        // The progress dialog is not cancelable while submitting; the MealOrderInfo case of
        // handleResponse dismisses it.
        showProgress(R.string.submitting_data, false);
        // The user id passed to orderFood comes from getUserId(), while the request body holds the
        // userId argument set in onCreate.
        new FoodRequester(getActivity()).orderFood(getUserId(), orderRequest, new WeakRefResponseListener(this));
    }

    /**
     * Sectioned adapter over CategoryResp.Category rows: type "31" rows are section headers, the
     * rest are dishes. The user's picks live on each category's localCount, so they survive view
     * recycling and submitOrder can read them back from getItems.
     */
    public class CategoryAdapter extends SectionedListAdapter {

        private Context context;
        private LayoutInflater inflater;
        /**
         * Set from the fragment's manager flag; it only adds a divider background to dish rows.
         */
        private boolean showDivider;
        /**
         * Mirrors orderEnabled; when false, bindView hides the order controls on every row.
         */
        private boolean stockLimited;

        public CategoryAdapter(Context context, boolean showDivider) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.showDivider = showDivider;
        }

        @Override
        public View createItemView(final int position, View convertView, ViewGroup parent, int type) {
            // Types 0 and 1 come from getItemViewType. A recycled convertView is read back through
            // the holder stored in its tag, so it must have been inflated for the same type.
            switch (type) {
                case 0:
                    SectionHeaderHolder sectionHeaderHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        sectionHeaderHolder = new SectionHeaderHolder();
                        sectionHeaderHolder.bindViews(convertView);
                        convertView.setTag(sectionHeaderHolder);
                    } else {
                        sectionHeaderHolder = (SectionHeaderHolder) convertView.getTag();
                    }
                    final CategoryResp.Category nature = (CategoryResp.Category) getItem(position);
                    sectionHeaderHolder.sectionTitleText.setText(StringUtils.nullToEmpty(nature.getName()));
                    break;
                case 1:
                    final CategoryViewHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.food_category_item, parent, false);
                        holder = new CategoryViewHolder();
                        holder.rootView = convertView.findViewById(R.id.root_view);
                        holder.icon = (ImageView) convertView.findViewById(R.id.food_icon);
                        holder.nameView = (TextView) convertView.findViewById(R.id.key);
                        holder.descView = (TextView) convertView.findViewById(R.id.desc_txt);
                        holder.valueView = (TextView) convertView.findViewById(R.id.value);
                        holder.countText = (TextView) convertView.findViewById(R.id.count_text);
                        // The sold-out text color is set once when the row is inflated, not on
                        // each bind.
                        holder.countText.setTextColor(CookBookOrderFragment.this.getActivity().getResources().getColor(R.color.second_text_color));
                        holder.orderLayout = (LinearLayout) convertView.findViewById(R.id.order_parent);
                        holder.addButton = (ImageView) convertView.findViewById(R.id.add);
                        holder.removeButton = (ImageView) convertView.findViewById(R.id.remove);
                        holder.orderCountView = (TextView) convertView.findViewById(R.id.order_count);
                        holder.priceView = (TextView) convertView.findViewById(R.id.price);

                        if (showDivider) {
                            UIAction.setBackgroundKeepPadding(convertView.findViewById(R.id.item),
                                    R.drawable.bg_pref_item_divider_full);
                        }
                        convertView.setTag(holder);
                    } else {
                        holder = (CategoryViewHolder) convertView.getTag();
                    }
                    // bindView resets every field of the row each time, because a recycled holder
                    // still shows the previous row's data.
                    bindView(position, holder);
                    break;
            }
            return convertView;
        }

        /**
         * 设置库存限制
         *
         * @param stockLimited 库存限制
         */
        public void setStockLimited(boolean stockLimited) {
            this.stockLimited = stockLimited;
        }

        private void bindView(int position, final CategoryViewHolder holder) {
            final CategoryResp.Category category = (CategoryResp.Category) getItem(position);
            holder.nameView.setText(StringUtils.nullToEmpty(category.getName()));
            String logo = category.getLogo();

            String thumbLogo;
            // The row shows the thumbnail URL of the logo; rows without a logo fall back to the
            // bundled default drawable.
            if (!StringUtils.isEmpty(logo)) {
                thumbLogo = ServerUrls.toThumbUrl(logo);
                ImageDisplayUtils.displayImage(holder.icon, thumbLogo);
            } else {
                holder.icon.setImageResource(R.drawable.ic_default_cook_food);
            }

            String remark = category.getRemark();
            // Quota info is parsed from the remark JSON only once and kept on the category, so
            // later binds and changeCount reuse the parsed object. A blank remark leaves it null.
            MealOrderInfo.BookDinnerInfo bookDinnerInfo = category.bookDinnerInfo;
            if (StringUtils.isNotBlank(remark) && category.bookDinnerInfo == null) {
                bookDinnerInfo = GsonUtil.getGson().fromJson(remark, MealOrderInfo.BookDinnerInfo.class);
                category.bookDinnerInfo = bookDinnerInfo;
            }

            String priceTexttxt = context.getString(R.string.food_price_fmt, category.getValue());
            holder.priceView.setText(priceTexttxt);

            StringBuilder build = new StringBuilder();


            // Builds "rest limit bought" separated by spaces. A value of -1 in totalCount or
            // limitPerPerson shows the unrestricted text, and bought is the server count only, not
            // the local picks. For totalCount 10, restCount 4, limitPerPerson -1 and count 1 it
            // shows rest 4, unrestricted limit, bought 1.
            if (bookDinnerInfo != null) {
                String restfmt;
                if (bookDinnerInfo.totalCount == -1) {
                    restfmt = (getString(R.string.food_info_rest_count, getString(R.string.unrestricted)));
                } else {
                    restfmt = (getString(R.string.food_info_rest_count, String.valueOf(bookDinnerInfo.restCount)));
                }

                String perfmt;
                if (bookDinnerInfo.limitPerPerson == -1) {
                    perfmt = (getString(R.string.food_info_limit_count, getString(R.string.unrestricted)));
                } else {
                    perfmt = (getString(R.string.food_info_limit_count, String.valueOf(bookDinnerInfo.limitPerPerson)));
                }

                int count = category.getCount() == null ? 0 : category.getCount().intValue();
                String buyfmt = (getString(R.string.food_info_buy_count, count));

                build.append(restfmt);
                build.append(" ");
                build.append(perfmt);
                build.append(" ");
                build.append(buyfmt);

            }

            // The builder is empty only when there is no quota info, and the value text is then
            // cleared.
            String limitcount = build.toString();
            if (StringUtils.isNotBlank(limitcount)) {
                holder.valueView.setText(limitcount);
            } else {
                holder.valueView.setText("");
            }


            if (StringUtils.isNotBlank(category.getDescription())) {
                holder.descView.setText(category.getDescription());
            } else {
                holder.descView.setText("");
            }

            if (stockLimited && bookDinnerInfo != null) {
                // Rows without a quota get no order controls. The item counts as sold out
                // only when stock is limited and the rest count is 0 or less.
                if (bookDinnerInfo.totalCount != -1 && bookDinnerInfo.restCount <= 0) {

                    ViewUtil.hide(holder.orderLayout);
                    ViewUtil.show(holder.countText);
                } else {
                    ViewUtil.show(holder.orderLayout);
                    ViewUtil.hide(holder.countText);
                }
            } else {
                ViewUtil.hide(holder.orderLayout);   //不允许点餐
                ViewUtil.hide(holder.countText);
            }
            // The stock-empty text is set on every row; the visibility chosen above decides
            // whether it is seen.
            holder.countText.setText(context.getString(R.string.food_count_stock_empty));

            // The counter shows only localCount, as changeCount does; submitOrder adds the server
            // count on top. The tag links the counter view to its category.
            holder.orderCountView.setText(String.valueOf(category.getLocalCount()));
            holder.orderCountView.setTag(category);

            // Listeners are set again on every bind so a recycled row acts on its current
            // category, not on the one it showed before. Action 1 adds a portion, action 2 removes
            // one.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeCount(holder.orderCountView, category, 1);
                }
            });
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeCount(holder.orderCountView, category, 2);
                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row opens the detail popup for this category.
                    showPopup(category, context);
                }
            });
        }

        /**
         * 改变购买数量
         */
        private void changeCount(TextView textView, CategoryResp.Category category, final int action) {

            // bookDinnerInfo is read without a null check for action 1; the add button is visible
            // only when stockLimited is set and bindView found quota info.
            MealOrderInfo.BookDinnerInfo bookDinnerInfo = category.bookDinnerInfo;

            int count = category.getCount() == null ? 0 : category.getCount().intValue();
            int c = category.getLocalCount();
            // Limits are checked against the server count plus local picks, not against the local
            // picks alone.
            int currentCount = count + c;
            //每次增加或者减少一份
            switch (action) {
                case 1:
                    int limitPerPerson = bookDinnerInfo.limitPerPerson;
                    if (limitPerPerson != -1) {
                        // With limitPerPerson 2, one portion already ordered and one picked, 2 >=
                        // 2 holds, so the toast is shown and localCount stays 1.
                        if (currentCount >= limitPerPerson) {
                            showShortToast(String.format("每人只能购买%1$d份", limitPerPerson));
                            return;
                        }
                    }
                    // The total check compares against totalCount, while bindView decides sold-out
                    // from restCount.
                    if (bookDinnerInfo.totalCount != -1) {
                        if (currentCount >= bookDinnerInfo.totalCount) {
                            showShortToast("该菜式已经点完啦!");
                            return;
                        }
                    }
                    c++;
                    break;
                case 2:
                    // Removing only lowers the local picks and stops at 0, so portions the server
                    // already counts cannot be taken back here.
                    if (c > 0) {
                        c--;
                    } else {
                        return;
                    }
                    break;
            }
            // Shows only the local count, which matches bindView. A redraw of the row shows the
            // localCount kept on the category.
            textView.setText(String.valueOf(c));

            // The new count is stored on the category itself, which is what bindView and
            // submitOrder read.
            category.localCount = c;
        }

        /**
         * Shows the dish's name, description and image in a dialog; tapping the image opens the
         * image viewer.
         */
        private void showPopup(final CategoryResp.Category category, Context context) {
            Dialog dlg = new Dialog(context, R.style.dialog);

            // The popup layout is inflated against a LinearLayout root so its layout params apply,
            // and that root then becomes the dialog content.
            LinearLayout root = new LinearLayout(context);
            View view = LayoutInflater.from(context).inflate(R.layout.cookfood_item_popup, root, false);
            root.addView(view);

            TextView nameTxt = (TextView) view.findViewById(R.id.name);
            nameTxt.setText(StringUtils.nullToEmpty(category.getName()));

            TextView desc = ((TextView) view.findViewById(R.id.desc_txt));
            desc.setText(StringUtils.nullToEmpty(category.getDescription()));

            ImageView attachImg = (ImageView) view.findViewById(R.id.icon_cook);
            String logo = category.getLogo();

            // The viewer gets a single image: the full logo URL rather than the thumbnail shown in
            // the popup, or the default drawable id when there is no logo; index 0 opens it.
            final ArrayList<ViewImage> images = new ArrayList<ViewImage>();
            ViewImage viewImage = new ViewImage();
            if (!StringUtils.isEmpty(logo)) {
                ImageDisplayUtils.displayImage(attachImg, ServerUrls.toThumbUrl(logo));
                viewImage.setRemoteUri(logo);
            } else {
                attachImg.setImageResource(R.drawable.ic_default_cook_food);
                viewImage.setDrawableResId(R.drawable.ic_default_cook_food);
            }
            images.add(viewImage);
            attachImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = ViewImages.createImageListIntent(getActivity(), images, 0);
                    startActivity(intent);
                }
            });
            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            // Touching outside the dialog also closes it, besides the close button.
            dlg.setCanceledOnTouchOutside(true);
            dlg.setContentView(root);

            dlg.show();
        }


        @Override
        public int getItemViewType(int position) {
            // Header rows of type "31" are view type 0 and all others 1; createItemView's switch
            // handles exactly these two values.
            CategoryResp.Category category = (CategoryResp.Category) getItem(position);
            if (category != null && "31".equals(category.getType())) {
                return 0;
            }
            return 1;
        }

        @Override
        protected boolean isHeaderType(int type) {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows cannot be tapped; a null item is treated as enabled.
            CategoryResp.Category category = (CategoryResp.Category) getItem(position);
            if (category == null ||!"31".equals(category.getType())) {
                return true;
            }
            return false;
        }

        /**
         * Holds the views of one dish row so recycled rows skip the findViewById lookups.
         */
        class CategoryViewHolder {
            View rootView;
            ImageView icon;
            TextView nameView;
            TextView descView;
            TextView valueView;
            TextView countText;
            LinearLayout orderLayout;
            ImageView addButton;
            ImageView removeButton;
            TextView orderCountView;
            public TextView priceView;
        }
    }
}
