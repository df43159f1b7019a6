/*
 * Shows the rating items of one place as a list, grouped under category headings, with the place's
 * total score in a list header, and opens the message publisher when a point item is picked.
 * onCreate reads the arguments, onViewCreated sets the title, a date subtitle and the header, and
 * onActivityCreated creates the DormRatingManager and starts the load. The load response marks
 * stored selections, shows the total, sets point limits from the first item's rule and passes a
 * flat list of items and Category headings to setAdapterData. Row clicks and rating-bar changes
 * store the touched item in parentItem before delegating to RatingBaseFragment. For the point
 * rating type, a local broadcast triggers a reload through handleMessage.
 */
package cn.soldalix.architecture.dormrating;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.DormRatingManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.RatingLevelsBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.DateTimeUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FragmentName(value = "PublishDormRatingFromPlaceFragment")
public class DormRatingPlaceFragment extends RatingBaseFragment implements Handler.Callback {

    /**
     * Created and registered only for the point rating type in onActivityCreated, then
     * unregistered and cleared in onDestroyView.
     */
    private UIAction.CommonReceiver receiver;
    DormRatingManager ratingService;
    /**
     * Row inside the list header that shows the total score; it stays GONE until a response with a
     * rating record arrives, and its bottom margin is cleared when the items are grouped.
     */
    private View totalScoreItem;
    /**
     * Read from the "book_name" argument; together with the member check it decides whether row
     * clicks are enabled.
     */
    private Boolean canEdit;
    /**
     * Read from the "data" argument with getInt, so it is 0 rather than null when the key is
     * absent; row clicks are enabled only when it equals 1.
     */
    private Integer dataType;
    /**
     * Compact date string from the arguments; an empty value means today in the subtitle, and it
     * is forwarded unchanged to the publisher.
     */
    private String time;

    private String groupName;
    private String parentGroupNumber;

    public static Intent createIntent(Context context, String groupNumber, String groupName,
                                      String ratingType, String parentGroupNumber, String placeId) {
        // Hosts this fragment in NormalActivity; the keys for group name, rating type and parent
        // group number match the ones onCreate reads back.
        Intent intent = NormalActivity.createFragmentIntent(context, DormRatingPlaceFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("ratingType", ratingType);
        intent.putExtra("parent_group_number", parentGroupNumber);
        intent.putExtra("placeId", placeId);

        NormalActivity.withBackEnabled(intent);
        return intent;
    }

    /**
     * 构造评分数据
     */
    private void buildRatingData(DormRatingData data) {

        // Groups items by parentName and keeps the order in which names are first seen
        // (LinkedHashMap). Example: A (parent "Hygiene"), B (parentId 0, no parent name), C
        // ("Hygiene") produce B, heading "Hygiene", A, C.
        Map<String, List<RatingItem>> groupData = new LinkedHashMap<String, List<RatingItem>>();
        List<RatingItem> ratingItems = data.ratingRecord.ratingItems;
        List<RatingItem> otherItems = new ArrayList<RatingItem>();

        for (RatingItem item : ratingItems) {
            // Stored child selections are marked on every item, grouped or not, before it is
            // placed.
            markSelectedChildren(item);
            String name = item.parentName;
            String parentId = String.valueOf(item.parentId);

            // An item is ungrouped only when its parentId is 0 and its parent name is empty; an
            // item with parentId 0 but a name is grouped under that name.
            if (parentId != null && parentId.equals("0") && StringUtils.isEmpty(item.parentName)) {
                otherItems.add(item);
            } else {
                List<RatingItem> childItems = groupData.get(name);
                if (childItems == null) {
                    childItems = new ArrayList<RatingItem>();
                    groupData.put(name, childItems);
                }
                childItems.add(item);
            }
        }

        // With no groups there are no heading rows; if there are also no ungrouped items,
        // setAdapterData is not called and the previous rows stay.
        if (groupData.isEmpty()) {
            if (!otherItems.isEmpty()) {
                setAdapterData(otherItems);
            }
        } else {
            // Raw list mixing RatingItem and Category rows; onItemClick reacts only to the
            // RatingItem rows.
            List data1 = new LinkedList();
            if (Utility.isNotEmpty(otherItems)) {
                data1.addAll(otherItems);
            }

            Set<Map.Entry<String, List<RatingItem>>> entrySet = groupData.entrySet();
            for (Map.Entry<String, List<RatingItem>> entry : entrySet) {
                String key = entry.getKey();
                // Each heading carries only the group name and is inserted directly before that
                // group's items.
                Category category = new Category();
                category.setName(key);
                data1.add(category);
                data1.addAll(entry.getValue());
            }
            if (totalScoreItem != null) {
                ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) totalScoreItem.getLayoutParams();
                marginLayoutParams2.bottomMargin = 0;
                totalScoreItem.setLayoutParams(marginLayoutParams2);
            }
            setAdapterData(data1);
        }
    }

    /**
     * 标记选中的分类
     */
    private void markSelectedCategories(List<RatingItem> ratingItems) {
        // For each item that has a dormitoryRating with a non-null ratingJson, copies that
        // rating's score onto the item and marks a matching child; other items keep their score
        // and children unchanged.
        if (Utility.isNotEmpty(ratingItems)) {
            for (RatingItem ratingItem : ratingItems) {
                String ratingJson = null;
                RatingItem myItem = ratingItem.dormitoryRating;
                if (myItem != null) {
                    if (myItem.ratingJson != null) {
                        ratingJson = myItem.ratingJson;
                        float score = myItem.getScore();
                        ratingItem.setScore(score);
                    }
                }
                List<Category> childrens = ratingItem.getChilds();
                if (Utility.isNotEmpty(childrens)) {
                    if (ratingJson != null) {
                        for (Category child : childrens) {
                            // Ids are matched exactly against the comma-separated stored ids. Only
                            // the first match is marked, even when several children were saved.
                            if (Arrays.asList(ratingJson.split(",")).contains(child.getId().toString())) {
                                child.setIsSelect(1);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void showTotalScore(DormRatingData data) {
        if (totalScoreItem != null && data.ratingRecord != null) {
            // Formats with "###.##": at most two decimals and no trailing zeros, so 90.0 shows as
            // "90" and 87.5 as "87.5".
            BigDecimal bigDecimal = new BigDecimal(data.ratingRecord.totalScore);
            totalScoreItem.setVisibility(View.VISIBLE);
            double newDouble = bigDecimal.doubleValue();
            DecimalFormat df = new DecimalFormat("###.##");
            TextView total = (TextView) totalScoreItem.findViewById(R.id.value);
            String num = df.format(newDouble);
            total.setText(getString(R.string.supervisor_evaluation_all_score, num));
        }
    }

    /**
     * 标记选中的子栏目
     *
     * @param item 评分项目
     */
    private void markSelectedChildren(RatingItem item) {
        // Runs only for the "self" rating type. With multiSelect, "3,7" is split into ids 3 and 7
        // and marks both children. Without it, the whole "3,7" is compared as one id, so neither
        // child matches.
        if ("self".equals(ratingType)) {
            String ratingJson = item.ratingJson;
            if (!StringUtils.isEmpty(ratingJson)) {
                String[] ratingJsons;
                if (multiSelect) {
                    ratingJsons = ratingJson.split(",");
                } else {
                    ratingJsons = new String[1];
                    ratingJsons[0] = ratingJson;
                }
                Category category = item.category;
                if (category != null) {
                    List<Category> childRen = category.getChilds();
                    if (Utility.isNotEmpty(childRen)) {
                        for (String json : ratingJsons) {
                            for (Category childItem : childRen) {
                                // The break stops at the first child with this id, so each stored
                                // id marks at most one child.
                                if (json.equals(String.valueOf(childItem.getId()))) {
                                    childItem.setIsSelect(1);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void initHeaderView() {
        // Inflated with the list as parent only for its layout params; the header is added as
        // non-selectable, which shifts adapter positions by the header count.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.rating_header_view, listView, false);
        TextView value = (TextView) headerView.findViewById(R.id.value);
        value.setGravity(Gravity.CENTER);
        totalScoreItem = headerView.findViewById(R.id.item);
        totalScoreItem.setVisibility(View.GONE);
        listView.addHeaderView(headerView, listView, false);

    }

    // 重新加载该场所的评分项目
    private void loadRatingItems() {
        // The result comes back through handleResponse, held by a weak-reference listener.
        ratingService.getItemsFromPlace(placeId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 69636:
                DormRatingData resp = (DormRatingData) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // A successful response without a rating record changes nothing and shows no
                    // error; point limits and rows are rebuilt only when the item list is
                    // non-empty.
                    if (resp.ratingRecord != null) {
                        markSelectedCategories(resp.ratingRecord.ratingItems);
                        showTotalScore(resp);
                        List list = resp.ratingRecord.ratingItems;
                        if (!Utility.isEmpty(list)) {
                            // Point limits come from the first item's rule only and apply to every
                            // row.
                            initPointLimit(((RatingItem) list.get(0)).rule);
                            buildRatingData(resp);
                        }
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 69637:
                BaseResp taskResp = (BaseResp) response.getData();
                // The progress indicator is dismissed on both success and failure; on success the
                // items are reloaded to show the saved state.
                dismissProgress();
                if (taskResp != null && taskResp.getCode() == 1) {
                    loadRatingItems();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onRatingChanged2(RatingLevelsBar ratingLevelsBar, int tag, float rating) {
        // Rating bars carry their RatingItem as a tag; parentItem must be set before super so the
        // base class acts on the touched item, and untagged bars are ignored.
        RatingItem item = (RatingItem) ratingLevelsBar.getTag();
        if (item != null) {
            parentItem = item;
            super.onRatingChanged2(ratingLevelsBar, tag, rating);
        }
    }

    @Override
    protected void onPointItemSelected(RatingItem item) {
        // Category id, name and point limits come from parentItem, not from the item argument, so
        // parentItem and its rule must be set.
        Intent intent = PublishMessage.buildIntentWithType(getActivity(), null, groupNumber,
                parentItem.getName(), null, "128501");

        intent.putExtra("category_id", String.valueOf(parentItem.id));
        intent.putExtra("category_name", parentItem.getName());
        intent.putExtra("ratingType", ratingType);
        intent.putExtra("ratingNumber", ratingCount);
        intent.putExtra("parent_group_number", parentGroupNumber);
        intent.putExtra("time", time);
        intent.putExtra("placeId", placeId);
        intent.putExtra("max", parentItem.rule.maxPoint);
        intent.putExtra("min", parentItem.rule.minPoint);
        startActivity(intent);
    }

    @Override
    public String getItemTitle(RatingItem itme) {
        return itme.getName();
    }

    @Override
    protected void onAddRemark() {
        // Remark for the whole place; rating_by 1 is sent here, while the project screen sends 2.
        Intent intent = PublishMessage.buildIntentWithType(getActivity(), null, groupNumber,
                groupName, null, "128501");
        intent.putExtra("rating_by", 1);
        intent.putExtra("placeId", placeId);
        intent.putExtra("parent_group_number", parentGroupNumber);
        intent.putExtra("ratingNumber", ratingCount);
        startActivity(intent);
    }

    @Override
    protected void onViewRemarks() {
        Intent intent = DormRatingRemarkListFragment.newIntent(getActivity(), groupNumber, groupName,
                null, null, parentGroupNumber, 1);
        intent.putExtra("from_where", "1");
        startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 comes from the broadcast receiver and reloads the items only while the
        // fragment is added; returning false leaves the message unconsumed for the Handler.
        switch (msg.what) {
            case 1:
                if (isAdded()) {
                    loadRatingItems();
                }
                break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The manager must exist before loadRatingItems, which uses it at once.
        ratingService = new DormRatingManager(getAppContext());
        String userId = getCurrentUserId();
        boolean isNormal = ContentQueries.GroupMember.isNormalType(getActivity(), parentGroupNumber, userId, userId);
        loadRatingItems();
        // Clicks are enabled only when dataType is 1, the user is a normal member or canEdit is
        // set, and the stored time text is empty; otherwise the listener is cleared, and with any
        // other dataType it is left as it was.
        if (dataType != null && dataType == 1 && (isNormal || canEdit)) {
            String ratingNumber = AppPreferences.getTimeText(getActivity());
            listView.setOnItemClickListener(StringUtils.isEmpty(ratingNumber) ? this : null);
        }

        // On a SAVE_GROUP_EVALUATES local broadcast, the receiver sends message 1 to
        // handleMessage, which reloads the items.
        if ("point".equals(ratingType)) {
            receiver = new UIAction.CommonReceiver(this, new Handler(this), 1,
                    "cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing keys give false, 0 or null; ratingType is read here before any rating callback
        // can run.
        canEdit = bundle.getBoolean("book_name");
        dataType = bundle.getInt("data");
        time = bundle.getString("time");
        groupName = bundle.getString("group_name");
        ratingType = bundle.getString("ratingType");
        parentGroupNumber = bundle.getString("parent_group_number");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference keeps a second view teardown from unregistering again.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows give negative adjusted positions and are ignored. Category rows, or any
        // non-RatingItem row, are ignored as well.
        if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            Object clicked = parent.getItemAtPosition(position);
            if (clicked instanceof RatingItem) {
                // parentItem must be set before super so the base click handling uses this row.
                parentItem = (RatingItem) clicked;
                super.onItemClick(parent, view, position, id);
            }
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Only user-driven changes count; setting a bar's value while binding rows is ignored.
        if (fromUser) {
            RatingItem item = (RatingItem) ratingBar.getTag();
            if (item != null) {
                parentItem = item;
                super.onRatingChanged(ratingBar, rating, fromUser);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(getView(), R.drawable.ic_back, this);
        Date currentDate;

        // An empty time shows today; otherwise the compact date string is parsed for the subtitle.
        if (StringUtils.isEmpty(time)) {
            currentDate = new Date();
        } else {
            currentDate = DateTimeUtil.parseCompactDate(time);
        }
        String formattedDate = DateTimeUtil.formatDayDate(getActivity(), currentDate);
        UIAction.setSubTitleText(this, formattedDate);
        initHeaderView();
    }
}
