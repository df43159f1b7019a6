/*
 * Extends the message search screen with a header list of supervisor evaluation entries above the
 * messages. onCreate reads the extras that newIntent packs. onActivityCreated registers a local
 * refresh receiver, builds the header RecyclerView and requests its data; handleResponse turns the
 * request 318 reply into expandable parent and child rows. The type extra chooses the request, the
 * row classes and how a tap builds the evaluation intent. A refresh broadcast reaches
 * handleMessage, which reloads cached messages and requests the header again.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.ReportData2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.KeyValueItem;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "SearchSupervisorEvaluationFargment")
public class SearchSupervisorEvaluationFargment extends SearchMessageFragment implements Handler.Callback, BaseQuickAdapter.OnItemClickListener {

    private HeaderAdapter headerAdapter;
    private String parentId;
    private String schoolId;
    /**
     * Defaults to 2. A value of 2 or 1 chooses which request fills the header and which row class
     * onItemClick accepts; any other value sends no header request.
     */
    private int type;
    /**
     * Used as the evaluation value for type 1 taps; type 2 taps parse each item's own value
     * instead.
     */
    private int maxValue;
    private LinearLayout headerLayout;
    private UIAction.CommonReceiver receiver;

    /**
     * The extra keys must match those read in onCreate, and the options are stored in serialized
     * form.
     */
    public static Intent newIntent(Context context, SearchOptions options, int type, int maxValue, String parentId, String schoolId) {
        return NormalActivity.createFragmentIntent(context,
                SearchSupervisorEvaluationFargment.class)
                .putExtra("options", options.serialize())
                .putExtra("type", type)
                .putExtra("max_value", maxValue)
                .putExtra("parent_id", parentId)
                .putExtra("school_id", schoolId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the header request so a refresh broadcast during loading is not missed.
        registerRefreshReceiver();

        refreshListView.setEnabled(true);
        initHandler();
        // The header and headerAdapter must exist before addNotifyEntryHeader sends its request,
        // because handleResponse writes into headerAdapter.
        inflateRecycleView();
        addNotifyEntryHeader();
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 318:
                // A null reply or a code other than 1 leaves the header as it was.
                ReportData2 responseData1 = (ReportData2) response.getData();
                if (responseData1 != null && responseData1.getCode() == 1) {
                    ReportData2.ResultSummary result1 = responseData1.result;
                    if (result1 != null) {
                        // Type 2 lists categories, type 1 lists school groups; children become expandable sub items
                        List data = new ArrayList<>();
                        // Each parent goes into the flat list with its children attached as sub
                        // items. expandAll then inserts the children after their parents; for
                        // example, two categories with 3 and 1 children give 6 rows.
                        if (type == 2) {
                            List<ReportData2.GroupCategory> items = result1.items;
                            data.addAll(items);
                            for (ReportData2.GroupCategory category : items) {
                                category.setSubItems(category.childs);
                            }

                        } else if (type == 1) {
                            List<ReportData2.EducationGroup> sgroups = result1.sgroups;
                            data.addAll(sgroups);
                            for (ReportData2.EducationGroup group : sgroups) {
                                group.setSubItems(group.schools);
                            }
                        }
                        // setNewData replaces the old rows, so a header request repeated after a
                        // refresh broadcast does not duplicate entries.
                        headerAdapter.setNewData(data);
                        headerAdapter.expandAll();
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void bindFooterView(ArrayList<Message2> collection, View footerView) {
        // The footer is hidden on this screen whatever the collection holds.
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // What 1 is the code the refresh receiver was created with. While attached, it reloads
        // cached messages, asks for the header again and returns true; otherwise it returns false
        // and does nothing.
        if (isAdded()) {
            switch (msg.what) {
                case 1:
                    reloadCachedMessages();
                    addNotifyEntryHeader();
                    return true;
            }
        }
        return false;
    }

    /**
     * The body is empty, so nothing runs here when a search comes back empty.
     */
    protected void onEmptyResult() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver that registerRefreshReceiver registered; after this, broadcasts
        // no longer reach a destroyed view.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    private void inflateRecycleView() {
        // The header is built in code as a vertical LinearLayout holding the RecyclerView and a
        // divider strip. The strip's height is the card_message_item_margin_top dimension.
        headerLayout = new LinearLayout(getActivity());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(layoutParams);

        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created with null data; rows arrive later through setNewData in handleResponse.
        headerAdapter = new HeaderAdapter(null);
        headerAdapter.openLoadAnimation();
        headerAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(headerAdapter);
        headerLayout.addView(recyclerView);

        View bottomDivider = new View(getActivity());
        LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.card_message_item_margin_top));

        bottomDivider.setBackgroundResource(R.drawable.bg_content);
        bottomDivider.setLayoutParams(dividerLp);
        headerLayout.addView(bottomDivider);

        // The whole layout becomes a single selectable list header, with the list view passed as
        // its data object.
        getListView().addHeaderView(headerLayout, getListView(), true);
    }

    private void registerRefreshReceiver() {
        // The receiver is created once and reused. It is tied to a Handler on this fragment with
        // code 1, and it uses the same refresh action that the filter below registers.
        if (receiver == null) {
            receiver = new UIAction.CommonReceiver(this, new Handler(this), 1, "cn.soldalix.yjl.ly.action.REFRESH_MESSAGE_LIST");
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.soldalix.yjl.ly.action.REFRESH_MESSAGE_LIST");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // When the extras are absent, type falls back to 2 and maxValue to 0.
        type = arguments.getInt("type", 2);
        maxValue = arguments.getInt("max_value", 0);
        parentId = arguments.getString("parent_id");
        schoolId = arguments.getString("school_id");
    }

    private void addNotifyEntryHeader() {
        GroupManager manager = new GroupManager(getActivity().getApplicationContext());
        // Type 2 requests by parent and school id, type 1 by parent id and the search options'
        // school group id. Both replies come back to handleResponse through a weak-reference
        // listener.
        if (type == 2) {
            manager.getSupervisorDetail(parentId, schoolId, new WeakRefResponseListener(this));
        } else if (type == 1) {
            manager.getSupervisorDetailByProject(parentId, searchOptions.getSchoolGroupId(), new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        int value;
        String targetGroupId;
        String name;
        String receiverId;

        // Only child rows open the evaluation; taps on section rows are ignored.
        Object clicked = adapter.getItem(position);
        // For type 1, the value is maxValue, the target group comes from the tapped school item
        // and the receiver is the school group id from the search options.
        if (type == 1) {
            if (!(clicked instanceof ReportData2.EducationGroup.SchoolItem)) {
                return;
            }
            value = maxValue;
            ReportData2.EducationGroup.SchoolItem item = (ReportData2.EducationGroup.SchoolItem) clicked;
            targetGroupId = item.groupId;
            name = item.schoolName;
            receiverId = searchOptions.getSchoolGroupId();
        } else {
            // Type 2 and any other type take the target group from the search options and use the
            // item's id as the receiver.
            if (!(clicked instanceof ReportData2.GroupCategory.CategoryItem)) {
                return;
            }
            ReportData2.GroupCategory.CategoryItem item = (ReportData2.GroupCategory.CategoryItem) clicked;
            // item.value must be a decimal int string, or Integer.parseInt throws
            // NumberFormatException.
            value = Integer.parseInt(item.value);
            targetGroupId = searchOptions.getGroupId();
            name = item.name;
            receiverId = String.valueOf(item.id);
        }
        // The parent id extra is passed on as the project id.
        String projectId = parentId;
        String projectName = searchOptions.getProjectName();
        Intent intent = NormalActivity.buildSupervisorEvaluationIntent(getActivity(), type, name, searchOptions.getTitle(),
                targetGroupId, projectId, receiverId, groupId, projectName, null, value);
        startActivity(intent);
    }

    /**
     * Item type 0 is a section row and type 1 is a key/value row; every item must also be a
     * KeyValueItem.
     */
    public static class HeaderAdapter extends BaseMultiItemQuickAdapter {

        /**
         * Each item type is mapped to its layout here, and bindItem handles these same two types.
         */
        public HeaderAdapter(List data) {
            super(data);
            addItemType(0, R.layout.list_section_item);
            addItemType(1, R.layout.pref_item_a);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, Object item) {
            bindItem(viewHolder, (MultiItemEntity) item);
        }

        protected void bindItem(BaseViewHolder holder, MultiItemEntity item) {
            int itemType = item.getItemType();
            // Every item is cast to KeyValueItem; section rows show only the key, key/value rows
            // show both, and any other type is left unbound.
            KeyValueItem data = (KeyValueItem) item;
            switch (itemType) {
                case 0: {
                    holder.setText(R.id.section_title, data.getKey());
                }
                break;
                case 1:
                    holder.setText(R.id.key, data.getKey());
                    holder.setText(R.id.value, data.getValue());
                    break;
                default:
                    break;
            }
        }
    }
}
