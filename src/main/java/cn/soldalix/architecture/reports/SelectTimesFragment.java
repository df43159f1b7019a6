/*
 * Lets the user pick a reporting period for a report table, either from a list sent by the server
 * or as a custom start and end range. When the text extra is present, onActivityCreated adds start
 * and end rows, reads timeType from the text and requests the time list. The reply with request id
 * 10512, or a cached copy, fills the list. Tapping a list item, or confirming a start and end
 * chosen through TimeItemSelectFragment, ends in openCommTable. That method opens the common
 * report container with the item's parameters as JSON, sends a local broadcast and closes this
 * screen.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.TimeListResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.ActionRequester;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("SelectTimesFragment")
public class SelectTimesFragment extends BaseListFragment<TimeListResponse.TimeListData.TimeItem> {

    /**
     * JSON text that must contain timeType. When it is empty, no time rows are added and no list
     * request is sent.
     */
    @SimpleAutowire("text")
    String mText;

    @SimpleAutowire("message_type")
    String mMessageType;

    @SimpleAutowire("group_number")
    String mGroupNumber;

    @SimpleAutowire("app_name")
    String mAppName;

    @SimpleAutowire("group_type")
    String mGroupType;

    @SimpleAutowire("group_id")
    String mGroupId;

    @SimpleAutowire("group_name")
    String mGroupName;

    /**
     * Passed unchanged to TimeItemSelectFragment for both start and end selection.
     */
    @SimpleAutowire("push_set_grade_name")
    String mTimeDesc;

    /**
     * Its tag holds the picked start TimeItem, and a null tag means nothing is picked. The view
     * exists only after addTimeItems has run.
     */
    private TextView startTimeView;

    private TextView endTimeView;

    /**
     * The extras are written positionally in the order given to IntentExtras.put here.
     */
    public static Intent createIntent(Context context, String mType, String gNumber,
                                      String text, String appName, String gType, String gName, String gId,String mGradeName) {
        Intent intent = BaseFragment2.buildIntent(context, SelectTimesFragment.class);
        IntentExtras.put(intent, SelectTimesFragment.class, mType, gNumber, text, appName, gType, gId, gName,mGradeName);
        return intent;
    }

    @Override
    public void convert(BaseRVHolderWrapper helper, TimeListResponse.TimeListData.TimeItem item) {
        super.convert(helper, item);
        // Each row shows the item's fullName, with null shown as empty text.
        helper.setText(R.id.key,StringUtils.nullToEmpty(item.fullName));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void handleResponse(Response response) {
        // A reply with code 1 fills the list; a null body or any other code shows the response
        // error.
        if (response.getRequestInfo().getRequestId() == 10512) {
            TimeListResponse timeListResponse = (TimeListResponse) response.getData();
            if (null != timeListResponse && timeListResponse.getCode() == 1) {
                setListData(timeListResponse);
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRightIcon(view);
    }

    /**
     * Puts the ok image as the right image button, with this fragment as its click listener.
     */
    protected void setupRightIcon(View view) {
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    private void openCommTable(TimeListResponse.TimeListData.TimeItem item){
        // The item's params are serialized with the shared Gson instance and passed as text, and
        // fullName is passed as the last argument. The container is started first, then the
        // "action_to_next_comm_table" broadcast is sent, and then this screen closes.
        startActivity(CommonReportsContainerFragment.buildIntent(getActivity(), mMessageType, mGroupNumber, GsonHolder.getGson().toJson(item.getParams()), mAppName, mGroupType, mGroupName, mGroupId,item.fullName));
        Utility.sendLocalBroadcast(getActivity(),"action_to_next_comm_table");
        closeSelf();
    }

    /**
     * A null response, missing data or an empty item list leaves the adapter as it is, so rows
     * already shown stay on screen.
     */
    protected void setListData(TimeListResponse r) {
        if (null == r) {
            return;
        }
        TimeListResponse.TimeListData d = r.getTimeData();
        if (null == d) {
            return;
        }
        List<TimeListResponse.TimeListData.TimeItem> items = d.getItems();
        if (Utility.isEmpty((Collection<?>) items)) {
            return;
        }
        mAdapter.setNewData(items);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        // The cache is keyed by user id, message type, group number and the request id 10512 that
        // handleResponse also matches.
        setListData(getCachedData(TimeListResponse.class, getUserId(), mMessageType, mGroupNumber, String.valueOf(10512)));
    }

    /**
     * The request carries only timeType, copied as given from the text extra.
     */
    protected Map<String, String> buildTimeParams(String counts) {
        Map<String, String> map = new HashMap<>();
        map.put("timeType",counts);
        return map;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.table_time);
        initHeaderViews();
        // With no text there are only the title and headers. startTimeView and endTimeView then
        // stay null.
        if (StringUtils.isEmpty(mText)){
            return;
        }
        addTimeItems();
        // mText must parse to a JSON object with a timeType member.
        JsonObject jsonObject = JsonUtils.parse(mText).getAsJsonObject();
        String timeType = JsonUtils.get(jsonObject, "timeType").getAsString();
        Map<String, String> map = buildTimeParams(timeType);
        new ActionRequester(getActivity().getApplicationContext()).getTimeList(getUserId(), mMessageType, mGroupNumber,map,new WeakRefResponseListener(this));
    }

    protected void addTimeItems() {
        // The start row gets the id count, which onClick sends to start-time selection.
        View item = addHeader(R.layout.pref_item_a);
        item.setId(R.id.count);
        item.setOnClickListener(this);
        UIAction.setKeyTextRes(item, R.string.meeting_start_time);
        startTimeView = UIAction.setValueHint(item, (CharSequence) "");

        View endItem = addHeader(R.layout.pref_item_a);
        UIAction.setKeyTextRes(endItem, R.string.meeting_end_time);
        endItem.setOnClickListener(this);
        endTimeView = UIAction.setValueHint(endItem, (CharSequence) "");
        // A section header with no text closes off the two time rows.
        addHeader(R.layout.list_section_no_text);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both selections open the same screen with the same arguments. They differ only in the
        // request code (2 for end, 1 for start) and in which view receives the result.
        if (id == R.id.item) {
            Intent intent = TimeItemSelectFragment.createSelectIntent(getActivity(), mMessageType, mGroupNumber, mText,
                    mAppName, mGroupType, mGroupName, mGroupId,mTimeDesc);
            startForResult(intent, 2, new BaseFragment2.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Returning with no result Intent keeps the current selection.
                    if (data == null) {
                        return;
                    }
                    // The chosen item comes back as JSON under "text". An empty value clears both
                    // the tag and the shown text.
                    String timeStr = data.getStringExtra("text");
                    if (StringUtils.isNotEmpty(timeStr)){
                        TimeListResponse.TimeListData.TimeItem timeItem = GsonHolder.getGson().fromJson(timeStr, TimeListResponse.TimeListData.TimeItem.class);
                        endTimeView.setText(timeItem.fullName);
                        endTimeView.setTag(timeItem);
                    }else{
                        endTimeView.setTag(null);
                        endTimeView.setText("");
                    }
                }
            });
        } else if (id == R.id.count){
            Intent intent = TimeItemSelectFragment.createSelectIntent(getActivity(), mMessageType, mGroupNumber, mText,
                    mAppName, mGroupType, mGroupName, mGroupId,mTimeDesc);
            startForResult(intent, 1, new BaseFragment2.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (data == null) {
                        return;
                    }
                    String timeStr = data.getStringExtra("text");
                    // Same handling as for the end time, applied to startTimeView.
                    if (StringUtils.isNotEmpty(timeStr)){
                        TimeListResponse.TimeListData.TimeItem timeItem = GsonHolder.getGson().fromJson(timeStr, TimeListResponse.TimeListData.TimeItem.class);
                        startTimeView.setText(timeItem.fullName);
                        startTimeView.setTag(timeItem);
                    }else{
                        startTimeView.setTag(null);
                        startTimeView.setText("");
                    }
                }
            });
        }else{
            super.onClick(v);
        }
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        TimeListResponse.TimeListData.TimeItem item = (TimeListResponse.TimeListData.TimeItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        openCommTable(item);

    }

    @Override
    protected void onLeftButtonClick(View view, int action) {
        super.onLeftButtonClick(view, action);
        // Confirming requires both a start and an end item. Each missing one shows a toast naming
        // that field.
        TimeListResponse.TimeListData.TimeItem startTime = (TimeListResponse.TimeListData.TimeItem) startTimeView.getTag();
        if (startTime == null){
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.meeting_start_time));
            return;
        }
        TimeListResponse.TimeListData.TimeItem endTime = (TimeListResponse.TimeListData.TimeItem) endTimeView.getTag();
        if (endTime == null){
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.meeting_end_time));
            return;
        }
        // The range runs from the start item's startTime to the end item's endTime. For example, a
        // start item covering A to B and an end item covering C to D give the range A to D.
        String startStrTime = startTime.getParams().getStartTime();
        TimeListResponse.TimeListData.TimeItem.TimeParams endParams = endTime.getParams();
        String endStrTime = endParams.getEndTime();
        // The check fails only when the start is strictly after the end, so equal times pass.
        if (DateUtils.parseDate(startStrTime).after(DateUtils.parseDate(endStrTime))){
            showShortToast(getFormattedString(R.string.teacher_development_archive_input, R.string.correct_period));
            return;
        }
        // A new item is built for the custom range. Its fullName formats both times through
        // user_state_time_fmt, and its timeType is copied from the end item.
        TimeListResponse.TimeListData.TimeItem item = new TimeListResponse.TimeListData.TimeItem();
        item.fullName = getString(R.string.user_state_time_fmt, DateUtils.formatDateTime(getActivity(), DateUtils.parseDate(startStrTime)),DateUtils.formatDateTime(getActivity(), DateUtils.parseDate(endStrTime)));
        TimeListResponse.TimeListData.TimeItem.TimeParams params = new TimeListResponse.TimeListData.TimeItem.TimeParams();
        item.params = params;
        params.setStartTime(startStrTime);
        params.setEndTime(endStrTime);
        params.timeType = endParams.timeType;
        openCommTable(item);
    }
}
