/*
 * Loads the rating items of one place, restores earlier choices on their child categories, and
 * lists the items under headers grouped by parent name, so one can be picked and returned as JSON.
 * The request is sent only if the group record update in onActivityCreated returns a value;
 * otherwise the screen closes. handleResponse stores the rating method, marks the earlier
 * selections and applies the first item's rule, then showProjects builds the rows for
 * ProjectAdapter. The local broadcast receiver is registered in onActivityCreated and removed in
 * onDestroyView, and its code 1 message triggers a reload through handleMessage.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormRatingManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.fragment.PlainListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

 /**
 *
 * 宿舍评分-项目列表
 */
@FragmentName("DormRatingProjectsFragment")
public class DormRatingProjectsFragment extends PlainListFragment implements Handler.Callback {
    private ProjectAdapter projectAdapter;
    private String groupNumber;
    private UIAction.CommonReceiver receiver;
    /**
     * Set from each successful reply before the items are marked. markSelected acts only for
     * "self", and applyRule only for "point".
     */
    private String ratingMethod;
    /**
     * Stays null unless the rating method is "point".
     */
    private Integer maxPoint;
    /**
     * Raw argument string; showList turns it into an int for the adapter, using 0 when it is
     * empty.
     */
    private String ratingNumber;
    /**
     * Place whose items are requested.
     */
    private String placeId;

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    public static final Intent newIntent(Context context, String groupNumber) {
        Intent intent = NormalActivity.createFragmentIntent(context, DormRatingProjectsFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * Sets up the handler again on every load, including reloads from handleMessage, then requests
     * the items for placeId.
     */
    protected void loadProjects() {
        initHandler();
        new DormRatingManager(getAppContext()).getItemsFromPlace(placeId, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        // newIntent does not write "ratingNumber" or "placeId"; a missing key gives null.
        ratingNumber = bundle.getString("ratingNumber");
        placeId = bundle.getString("placeId");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // A null result from the group record update closes the screen before any request is sent
        // or receiver is set up.
        if (ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, userId) == null) {
            closeSelf();
        } else {
            loadProjects();
            // Registered once with the local broadcast manager. onDestroyView unregisters it and
            // clears the field, so the next view registers a new one.
            if (receiver == null) {
                receiver = new UIAction.CommonReceiver(this, new Handler(this), 1, "cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
                IntentFilter messageBroadcast = new IntentFilter();
                messageBroadcast.addAction("cn.soldalix.yjl.ly.action.SAVE_GROUP_EVALUATES");
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, messageBroadcast);
            }
        }
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.dorm_select_project;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // A null result or a code other than 1 shows the error and returns without calling the
            // base handler. Only other request ids reach the base handler, through the default
            // branch.
            case 69636:
                DormRatingData dormRatingData = (DormRatingData) response.getData();
                if (dormRatingData == null || dormRatingData.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                // Without a rating record nothing new is shown and the list keeps its earlier
                // rows.
                if(dormRatingData.ratingRecord != null) {

                    ratingMethod =dormRatingData.ratingRecord.ratingMethod;//评分方式
                    //宿舍
                    List<RatingItem> dormitoryRatingItems = dormRatingData.ratingRecord.ratingItems;
                    // Earlier dormitory ratings are applied before showProjects, which marks the
                    // "self" selections on the same items.
                    markDormitorySelections(dormitoryRatingItems);
                    List<RatingItem> projectListResp = dormRatingData.ratingRecord.ratingItems;

                    // An empty item list returns here, before applyRule reads the first item.
                    if(Utility.isEmpty(projectListResp)) {
                        return;
                    }
                    // Only the first item's rule is used for the maximum point.
                    applyRule(projectListResp.get(0).rule);
                    showProjects(dormRatingData);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * 分类
     *
     * @param projectListResp
     */
    @SuppressWarnings("unchecked")
    private void showProjects(DormRatingData projectListResp) {
        // Groups the items by parent name in first-seen order (LinkedHashMap) and adds a Category
        // header named after each parent. Example: X (parentId 0, empty parentName), Y and Z
        // (parentId 5, "Hygiene") give [X, header Hygiene, Y, Z]. If no item is grouped, the
        // ungrouped items are shown without headers. If there are no items at all, showList is not
        // called and the adapter keeps its rows.
        Map<String, List<RatingItem>> Items = new LinkedHashMap<>();
        List<RatingItem> nolist = new ArrayList<>();
        for (RatingItem project : projectListResp.ratingRecord.ratingItems) {
            markSelected(project);
            String parentName = project.parentName;
            // String.valueOf never returns null, so an item stays ungrouped only when its id text
            // is exactly "0" and its parent name is empty. A non-zero id with a null name is
            // grouped under a null key, and the adapter shows that header as an empty string.
            String parentId = String.valueOf(project.parentId);
//                    如果 parentID = 0, 且parentName 为空, 则不分类
            if (parentId == null || !parentId.equals("0") || !StringUtils.isEmpty(parentName)) {
                List<RatingItem> items = Items.get(parentName);
                if (items == null) {
                    items = new ArrayList<>();
                    Items.put(parentName, items);
                }
                items.add(project);
            }else{
                nolist.add(project);
            }
        }
        if (Items.isEmpty()) {
            if (!nolist.isEmpty()) {
                showList(nolist);
            }
        } else {
            // The rows mix RatingItem and Category objects; ProjectAdapter tells them apart by
            // type.
            List<Object> allData = new LinkedList<>();
            if (Utility.isNotEmpty(nolist)) {
                allData.addAll(nolist);
            }
            Set<Map.Entry<String, List<RatingItem>>> entrySet = Items.entrySet();
            for (Map.Entry<String, List<RatingItem>> entry : entrySet) {
                String section = entry.getKey();
                Category sectionData = new Category();
                sectionData.setName(section);
                allData.add(sectionData);
                List<RatingItem> sectionitems = entry.getValue();
                allData.addAll(sectionitems);
            }
            showList(allData);
        }
    }
    /**
     * Called with the first item's rule. maxPoint changes only for the "point" method, so for
     * other methods the earlier value stays.
     */
    protected void applyRule(RatingItem rule) {
        if("point".equals(ratingMethod)) {
            maxPoint = rule.maxPoint;
        }
    }
    /**
     * 是否显示选择标志
     *
     * @param project
     */
    private void markSelected(RatingItem project) {
        // Applies only to the "self" method. The item's whole ratingJson string is compared with
        // each child category id, and the first equal child is marked selected. ratingJson "12"
        // selects the child with id 12; "12,13" matches no child.
        if ("self".equals(ratingMethod)) {
            String ratingJson = project.ratingJson;
            if (!StringUtils.isEmpty(ratingJson)) {
                String[] ratingJsons = new String[]{ratingJson};
                Category category = project.category;
                if (category != null) {
                    List<Category> category1 = category.getChilds();
                    if (Utility.isNotEmpty(category1)) {
                        for (String chick : ratingJsons) {
                            for (Category coty : category1) {
                                if (chick.equals(String.valueOf(coty.getId()))) {
                                    coty.setIsSelect(1);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 宿舍 自己评级的星级
     */
    private void markDormitorySelections(List<RatingItem> dormitoryRating) {
        // For each item, the score and ratingJson are taken from its dormitoryRating when that
        // rating has a non-null ratingJson. The first child whose id text appears anywhere in
        // ratingJson is marked (a substring test): ratingJson "[7]" with child ids 3 then 7 marks
        // child 7. Items without such a rating are not marked here.
        if (Utility.isNotEmpty(dormitoryRating)) {
            for (RatingItem ratingItem : dormitoryRating) {
                String ratingJson = null;
                RatingItem dormitoryRatingItem = ratingItem.dormitoryRating;
                if (dormitoryRatingItem != null) {
                    if (dormitoryRatingItem.ratingJson != null) {
                        ratingJson = dormitoryRatingItem.ratingJson;
                        ratingItem.setScore(dormitoryRatingItem.getScoreValue());
                    }
                }
                List<Category> category1 = ratingItem.getChilds();
                if (Utility.isNotEmpty(category1) && ratingJson != null) {
                    for (Category coty : category1) {
                        if (ratingJson.contains(coty.getId().toString())) {
                            coty.setIsSelect(1);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The first call builds the adapter with the current rating method and the parsed rating
     * number (0 when empty; non-numeric text throws) and attaches it. Later calls only swap the
     * items and notify, so the adapter keeps the rating method it started with.
     */
    protected void showList(List list) {
        if (projectAdapter == null) {
            projectAdapter = new ProjectAdapter(getActivity(), ratingMethod, StringUtils.isEmpty(ratingNumber) ? 0 : Integer.valueOf(ratingNumber));
            projectAdapter.setItems(list);
            listView.setAdapter(projectAdapter);
        } else {
            projectAdapter.setItems(list);
            projectAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The title's left image and right button both act as the back key; other clicks are not
        // passed to the base class.
        switch (v.getId()) {
            case R.id.title_left_img_btn:
            case R.id.title_right_btn:
                getActivity().onBackPressed();
                break;

        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, DateTimeUtil.formatDayDate(getActivity(), new Date()));
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions that fall inside the header views are ignored.
        if ((parent instanceof ListView) && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        RatingItem item = (RatingItem) parent.getItemAtPosition(position);
        if (item != null) {
            Intent intent = new Intent();
            // The chosen item is returned as a JSON string under "data".
            intent.putExtra("data", item.toJsonString());
            setResultAndFinish(intent);
        }
        return;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is removed with the view and the field is cleared, so the next
        // onActivityCreated registers a new one.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Code 1 matches the receiver's code. The reload is skipped once the fragment is
                // detached, and returning false leaves the message unconsumed.
                if (isAdded()) {
                    loadProjects();
                }
                break;
        }
        return false;
    }

    @SuppressWarnings("unused")
    class ProjectItemHolder {
        TextView label;

    }

    /**
     * Draws Category rows as section headers (type 0) and every other row as an item row (type 1).
     */
    public class ProjectAdapter extends SectionedListAdapter {
        private LayoutInflater inflater;
        private String ratingMethod;
        private int ratingNumber;
        private Context context;


        public ProjectAdapter(Context context, String ratingMethod, int ratingNumber) {
            this.context = context;
            this.ratingMethod = ratingMethod;
            inflater = LayoutInflater.from(context);
            this.ratingNumber = ratingNumber;
        }
        @Override
        protected int getDividerRes(int section, boolean beforeSection) {
            // A section argument equal to getCount() - 1 gets the empty divider drawable; other
            // values use the base rule.
            if (section == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            return super.getDividerRes(section, beforeSection);
        }
        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int type) {

            switch (type) {
                case 0:
                    // 显示分类
                    if (convertView == null) {
                        // Header views have no holder, so the title view is looked up on every
                        // bind.
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                    }
                    Category category9 = (Category) getItem(position);
                    TextView textView = (TextView) convertView.findViewById(R.id.section_title);
                    textView.setText(category9 != null ? StringUtils.nullToEmpty(category9.getName()) : "");

                    break;
                default:
                    ProjectItemHolder viewHolder;
                    // Item rows keep their label in a ProjectItemHolder tag; the arrow is hidden
                    // only when the row is first inflated.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        viewHolder = new ProjectItemHolder();
                        convertView.setTag(viewHolder);
                        viewHolder.label = (TextView) convertView.findViewById(R.id.key);
                        convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
                    } else {
                        viewHolder = (ProjectItemHolder) convertView.getTag();
                    }
                    RatingItem project = (RatingItem) getItem(position);
                    if (project != null)
                        viewHolder.label.setText(StringUtils.nullToEmpty(project.getName()));
                    break;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            Object obj = getItem(position);
            //如果是分类数据, 返回0
            if (obj instanceof Category) {

                return 0;
            }
            return 1;
        }
    }


}
