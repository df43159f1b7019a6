/*
 * Lets the user publish a duty-day message by choosing duty time ranges and, for each member
 * category, up to five members. Categories are first shown from cached JSON and then refreshed by
 * a network request that is handled as 1280. For each category, loadMembers fills
 * membersByCategory from the per-category selection cache, and CategoryAdapter shares that same
 * map to show member counts. The two pickers return through onActivityResult: request 1 supplies
 * duty times and request 2 supplies members, and the member result is also written back to the
 * cache. submit turns both into one Message, and the 1026 response closes the progress dialog and
 * finishes with a result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CategoryUsers;
import cn.soldalix.groups.logic.transport.data.DateList;
import cn.soldalix.groups.logic.transport.data.DeliveryInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.TitledDateRange;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in dutyTimeResp/dutyTimes and membersByCategory. Either being non-empty makes
 * back press ask for confirmation, and both must be non-empty before submit sends anything.
 */
@FragmentName("PublishDutyDayFragment")
public class PublishDutyDayFragment extends BaseResponseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, BackPressHandler {

    /** 群组ID */
    public String groupId;

    /** 群组号 */
    public String groupNumber;

    /** 群组名 */
    public String groupName;

    /**
     * Read from the "message_type" argument. It is used as the published message's type, as part
     * of every selection-cache key, and to look up categoryInfo.
     */
    public String messageType;

    private ListView listView;

    /** 可选人分类信息 */
    private HashMap<Long, ArrayList<GroupRelationInfo>> membersByCategory;

    /** 可选人分类适配器 */
    private CategoryAdapter adapter;

    /**
     * Looked up in onCreate by user and messageType. When it is null, getTitle falls back to the
     * default duty-day title string.
     */
    private cn.soldalix.groups.logic.content.ContentQueries.AppRecord  categoryInfo;

    /** 选中的可选人分类 */
    private CategoryResp.Category selectedCategory;

    /**
     * Kept so that reopening the duty-time screen passes the previous selection back as JSON.
     */
    private DateList dutyTimeResp;
    private List<TitledDateRange> dutyTimes;

    /**
     * Value text of the duty-time header row. It is cleared whenever the picker returns nothing
     * usable.
     */
    private TextView valueView;

    /**
     * Kept so that onDestroyView can dismiss a dialog that is still showing.
     */
    private CustomDialog exitDialog;

    /**
     * A null or empty list is ignored, so an empty network reply does not wipe categories already
     * shown from the cache. Members are loaded before notifyDataSetChanged so that the redrawn
     * rows already show their counts.
     */
    private void showCategories(List<CategoryResp.Category> categories) {
        if (categories != null && !categories.isEmpty()) {
            loadMembers(categories);
            CategoryAdapter ca = getAdapter();
            ca.setItems(categories);
            ca.setMembersByCategory(membersByCategory);
            ca.notifyDataSetChanged();
        }
    }

    private void loadMembers(final List<CategoryResp.Category> categories) {
        if (categories == null || categories.isEmpty()) {
            return;
        }
        if (membersByCategory == null) {
            membersByCategory = new HashMap<Long, ArrayList<GroupRelationInfo>>();
        }
        // Cleared before refilling, so selections for categories missing from the new list are
        // dropped. A category whose cached selection is empty gets no entry at all.
        membersByCategory.clear();
        for (CategoryResp.Category c : categories) {
            Long cid = c.getId();
            if (cid == null) {
                continue;
            }
            // The cache key is built from user, group number, message type, "to" and category id.
            // onActivityResult writes to this same key after the member picker returns.
            GroupSelection p = UserSettings.getCachedPerson(getActivity(), getCurrentUserId(), groupNumber, messageType, "to", String.valueOf(cid));
            if (p != null) {
                ArrayList<GroupRelationInfo> users = (ArrayList<GroupRelationInfo>) p.getInfos();
                if (users != null && !users.isEmpty()) {
                    membersByCategory.put(cid, users);
                }
            }
        }
    }

    /**
     * Lazily created so that onViewCreated and showCategories work on the same adapter instance,
     * whichever of them runs first.
     */
    private CategoryAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity());
        }
        return adapter;
    }

    private String getTitle(){
        return categoryInfo != null ? StringUtils.nullToEmpty(categoryInfo.getName())
                : getString(R.string.duty_day_teacher_title);
    }

    /**
     * Adds two non-selectable headers: the duty-time row and a section divider. Because of them,
     * adapter item positions in onItemClick are offset by the header count.
     */
    private void initHeaderViews() {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View v = mInflater.inflate(R.layout.pref_item_a, listView, false);

        valueView = (TextView) v.findViewById(R.id.value);

        View item = v.findViewById(R.id.item);
        // The click reaches onClick with R.id.item, which opens the duty-time picker.
        item.setOnClickListener(this);

        ((TextView) v.findViewById(R.id.key)).setText(getString(R.string.duty_time_title));
        listView.addHeaderView(v, listView, false);

        View sect = mInflater.inflate(R.layout.list_section_item, listView, false);
        listView.addHeaderView(sect, listView, false);
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 1280: {
                    CategoryResp r = (CategoryResp) response.getData();
                    // Only code 1 counts as success. Any other reply shows the error and leaves
                    // the current categories in place.
                    if (r != null && r.getCode() == 1) {
                        showCategories(r.getCategorys());
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                case 1026: {
                    // Dismissed before the result is checked, so the spinner started by submit
                    // closes on failure as well as on success.
                    dismissProgress();
                    MessageListResp response2 = (MessageListResp) response.getData();
                    if (response2 == null || response2.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        return;
                    }
                    setResultAndFinish(new Intent());
                    break;
                }
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Validates duty times first and members second, showing a toast for the first one that is
     * missing. It then builds and publishes the message, and the progress it shows stays up until
     * the 1026 response arrives.
     */
    protected void submit() {
        if (dutyTimes == null || dutyTimes.isEmpty()) {
            showLongToastRes(R.string.duty_time_select_toast);
            return;
        }

        if (membersByCategory == null || membersByCategory.isEmpty()) {
            showLongToastRes(R.string.duty_day_teacher_toast);
            return;
        }

        // 发表消息
        final Message message = new Message();
        message.setType(messageType);
        message.setGroupId(groupNumber);

        Utility.fillMessageSender(message);

        Utility.fillMessageMember(getActivity(), message, groupNumber, getCurrentUserId());

        List<DeliveryInfo> addressesDates = new ArrayList<DeliveryInfo>();
        // Each range becomes one DeliveryInfo, with the range title as the address and its start
        // and end formatted as GMT strings.
        for(TitledDateRange range : dutyTimes){
            DeliveryInfo info = new DeliveryInfo();
            info.setAddress(range.getTitle());
            info.setStartTime(DateTimeUtil.formatGmtDate(getActivity(), range.getStartDate()));
            info.setEndTime(DateTimeUtil.formatGmtDate(getActivity(), range.getEndDate()));

            addressesDates.add(info);
        }
        message.setAddressDates(addressesDates);
        // Each category with at least one member is serialized with user ids only. For example,
        // category 7 with three selected members becomes one CategoryUsers entry with id 7 and
        // three user objects that carry only their userId.
        Iterator<Map.Entry<Long, ArrayList<GroupRelationInfo>>> iterator = membersByCategory.entrySet().iterator();
        List<CategoryUsers> categoryInfos = new ArrayList<CategoryUsers>();
        while (iterator.hasNext()) {
            Map.Entry<Long, ArrayList<GroupRelationInfo>> entry = iterator.next();
            Long categoryId = entry.getKey();
            ArrayList<GroupRelationInfo> users = entry.getValue();
            if (categoryId != null && users != null && !users.isEmpty()) {
                CategoryUsers categoryUsers = new CategoryUsers();
                categoryUsers.setCategoryId(categoryId);
                ArrayList<GroupRelationInfo> userIds = new ArrayList<GroupRelationInfo>();
                for (GroupRelationInfo u : users) {
                    GroupRelationInfo userInfo = new GroupRelationInfo();
                    userInfo.setUserId(u.getUserId());
                    userIds.add(userInfo);
                }
                categoryUsers.setUsers(userIds);
                categoryInfos.add(categoryUsers);
            }
        }
        message.setMsgJson(GsonUtil.getGson().toJson(categoryInfos));

        // Both network requests in this fragment call initHandler just before sending.
        initHandler();

        showProgress(R.string.submitting_data, false);
        MessageManager.getInstance(getActivity().getApplicationContext()).publishMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    public boolean hasSelection(){
        return (dutyTimes != null && !dutyTimes.isEmpty()) || (membersByCategory != null && !membersByCategory.isEmpty());
    }

    /**
     * Returns true, which consumes the back press, only when a confirmation dialog was shown. With
     * no selection, the default back handling runs.
     */
    @Override
    public boolean handleBackPressed() {
        boolean value= false;
        if(hasSelection()){
            exitDialog =  UIAction.createExitDialog(getActivity(), this);
            exitDialog.show();
            value = true;
        }
        return value;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map is reset before the cached categories are loaded into it.
        membersByCategory = new HashMap<Long, ArrayList<GroupRelationInfo>>();

        String userId = getCurrentUserId();
        // Category type "38" is used both for the cache file name and for the network request, so
        // the cached list and the refreshed list describe the same set.
        String categoryFilter = CategoryLogic.buildCategoryFileName(userId, null, null, "38", null, null, null, null);
        CategoryResp r = Utility.loadCacheJson(getActivity(), getCurrentUserId(), categoryFilter, CategoryResp.class);
        // The cached response's timestamp is sent with the request. It stays 0 when there is no
        // usable cache or the cached reply has no ts.
        long lastTs = 0;
        if (r != null && r.getCode() == 1) {
            if (r.getTs() != null) {
                lastTs = r.getTs();
            }
            showCategories(r.getCategorys());
        }

        initHandler();
        new CategoryLogic(this.getActivity()).requestCategoryList(userId, lastTs, "38", new WeakRefResponseListener(this));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled results and results from unknown request codes go to the parent unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode){
            // Duty-time picker result. The JSON text is parsed by DateList.parse, and a missing,
            // empty or unparsable result only clears the label.
            case 1:{
                if (data == null) {
                    valueView.setText("");
                } else {
                    String text = data.getStringExtra("text");
                    if(StringUtils.isEmpty(text)){
                        valueView.setText("");
                    }else {
                        DateList rsp = DateList.parse(text);
                        if (rsp == null) {
                            valueView.setText("");
                        }else{
                            dutyTimeResp = rsp;
                            dutyTimes = dutyTimeResp.getDates();
                            if(dutyTimes == null || dutyTimes.isEmpty()){
                                valueView.setText("");
                            }else{
                                // For example, three returned ranges make the label show
                                // duty_time_fmt filled with 3.
                                valueView.setText(getString(R.string.duty_time_fmt, dutyTimes.size()));
                            }
                        }
                    }
                }
                break;
            }
            // Member picker result for selectedCategory, which onItemClick set before it launched
            // the picker. When no data or empty text comes back, only an empty selection is
            // cached, and the next loadMembers will then leave that category out.
            case 2:{
                if (data == null) {
                    GroupSelection p = new GroupSelection();
                    p.setSelectAll(false);
                    UserSettings.setPersonCache(getActivity(), getCurrentUserId(), groupNumber, messageType, "to", String.valueOf(selectedCategory.getId()), p);
                } else {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        GroupSelection p = new GroupSelection();
                        p.setSelectAll(false);
                        UserSettings.setPersonCache(getActivity(), getCurrentUserId(), groupNumber, messageType, "to", String.valueOf(selectedCategory.getId()), p);
                    } else {
                        Type type;
                        ArrayList<GroupRelationInfo> datas = null;
                        try {
                            type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                            }.getType();
                            // A parse failure is only logged, so datas stays null. Null is then
                            // cached, and a null or empty list removes the category from the map.
                            datas = (ArrayList<GroupRelationInfo>) GsonUtil.getGson().fromJson(text, type);
                        } catch (Exception e) {
                            FileLogger.logError("PublishDutyDayFragment", " fromJson error", e);
                        }

                        // The cache is written before the map is updated, so a later reload of
                        // categories yields the same selection that is shown now.
                        GroupSelection p = new GroupSelection();
                        p.setSelectAll(false);
                        p.setInfos(datas);
                        UserSettings.setPersonCache(getActivity(), getCurrentUserId(), groupNumber, messageType,  "to", String.valueOf(selectedCategory.getId()), p);

                        // A non-empty list replaces the category's entry, and anything else
                        // removes it. The adapter is told either way because it holds the same
                        // map.
                        if (datas != null && !datas.isEmpty()) {
                            membersByCategory.put(selectedCategory.getId(), datas);
                        } else {
                            membersByCategory.remove(selectedCategory.getId());
                        }
                        CategoryAdapter ca = getAdapter();
                        ca.setMembersByCategory(membersByCategory);
                        ca.notifyDataSetChanged();
                    }
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submit();
        } else if (id == R.id.item) {
            // An empty string is passed when no duty times have been chosen yet.
            String data = "";
            if (dutyTimeResp != null) {
                data = dutyTimeResp.toJson();
            }
            Intent intent = NormalActivity.createDutyTimeIntent(getActivity(), data);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here. The group fields and messageType all come from it.
        Bundle data = getArguments();
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        groupName = data.getString("group_name");
        messageType = data.getString("message_type");
        categoryInfo = ContentQueries.AppRecord.findByUserAndType(getActivity(), getCurrentUserId(), messageType);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Positions below the header count belong to the two header rows. For example, with
            // two headers, position 2 is the first category.
            int headerCount = ((ListView) parent).getHeaderViewsCount();
            if (position - headerCount < 0) {
                return;
            }
        }

        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category == null || category.getId() == null) {
            return;
        }
        selectedCategory = category;
        // Stays null when the category has no members yet, so the picker opens with nothing
        // preselected.
        ArrayList<String> l =null;
        if( membersByCategory!=null && membersByCategory.containsKey(selectedCategory.getId()))
        {
            List<GroupRelationInfo> ll=membersByCategory.get(selectedCategory.getId());
            if(ll!=null && !ll.isEmpty()){
                l=new ArrayList<String>();
                for(GroupRelationInfo m : ll){
                    l.add(m.getUserId());
                }
            }
        }
        Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName,true, l, null);
        // Limits the picker to five members, with duty_person_limit_fmt as the limit message, and
        // hides its select-all option.
        GroupMembers.putMaxCount(intent, 5, R.string.duty_person_limit_fmt);
        GroupMembers.putShowSelectAll(intent, false);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, getTitle());
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        // Headers are added before setAdapter, which ListView required before API 19.
        initHeaderViews();

        listView.setAdapter(getAdapter());
    }

    /**
     * Shows each category's name, with the selected member count as the value. It holds the
     * fragment's own map rather than a copy, so changes appear after notifyDataSetChanged.
     */
    public class CategoryAdapter extends GenericListAdapter<CategoryResp.Category> {

        private HashMap<Long, ArrayList<GroupRelationInfo>> membersByCategory;

        public CategoryAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            View v;

            // Recycled rows reuse the holder stored in the view's tag, and only new rows are
            // inflated and bound.
            if (convertView == null) {
                holder = new ItemViewHolder();
                v = getInflater().inflate(R.layout.pref_item_a, parent, false);
                holder.bindViews(v);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ItemViewHolder) convertView.getTag();
            }

            CategoryResp.Category category = getItem(position);
            holder.keyText.setText(StringUtils.nullToEmpty(category.getName()));

            Long cid = category.getId();
            // For example, a category with two selected members shows duty_person_fmt filled with
            // 2, while a category with no entry or an empty list shows blank.
            if (membersByCategory == null || !membersByCategory.containsKey(cid)) {
                holder.valueText.setText("");
            } else {
                List<GroupRelationInfo> users = membersByCategory.get(cid);
                if (users == null || users.isEmpty()) {
                    holder.valueText.setText("");
                } else {
                    holder.valueText.setText(PublishDutyDayFragment.this.getString(R.string.duty_person_fmt, users.size()));
                }
            }

            return v;
        }

        public void setMembersByCategory(HashMap<Long, ArrayList<GroupRelationInfo>> membersByCategory) {
            this.membersByCategory = membersByCategory;
        }
    }
}
