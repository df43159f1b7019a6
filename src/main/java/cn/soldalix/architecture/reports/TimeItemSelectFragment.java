/*
 * Loads a report's periods and returns the one tapped. Arguments are injected into the annotated
 * fields. onActivityCreated reads timeType from the JSON in text and requests the list (request
 * 10512). handleResponse fills the adapter, and onItemClick returns the tapped item serialized by
 * Gson.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ActionRequester;
import cn.soldalix.groups.logic.transport.data.TimeListResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks one period of a report (the list SelectTimesFragment shows) and returns it, as JSON in
 * the "text" extra, for the start or the end of a custom range.
 */
@FragmentName("TimeItemSelectFragment")
public class TimeItemSelectFragment extends BaseListFragment<TimeListResponse.TimeListData.TimeItem> {

    /**
     * Each field is filled from the extra named in its annotation.
     */
    @SimpleAutowire("message_type")
    String mMessageType;

    @SimpleAutowire("group_number")
    String mGroupNumber;

    @SimpleAutowire("text")
    String mText;

    @SimpleAutowire("app_name")
    String mAppName;

    @SimpleAutowire("group_type")
    String mGroupType;

    @SimpleAutowire("group_name")
    String mGroupName;

    @SimpleAutowire("group_id")
    String mGroupId;

    /**
     * Filled from push_set_grade_name, whatever the field's name suggests.
     */
    @SimpleAutowire("push_set_grade_name")
    String mTimeDesc;

    public static Intent createSelectIntent(Context context, String mType, String gNumber, String text, String appName,
                                            String gType, String gName, String gId, String timeDesc) {
        Intent intent = BaseFragment2.buildIntent(context, TimeItemSelectFragment.class);
        // The values follow the same order as the annotated fields are declared, from message type
        // to time description.
        IntentExtras.put(intent, TimeItemSelectFragment.class, mType, gNumber, text, appName, gType, gName, gId, timeDesc);
        return intent;
    }

    @Override
    public void convert(BaseRVHolderWrapper helper, TimeListResponse.TimeListData.TimeItem item) {
        super.convert(helper, item);
        // A null fullName shows as an empty label.
        helper.setText(R.id.key, StringUtils.nullToEmpty(item.fullName));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.table_time);
        // With no text, no request is sent and the list stays empty.
        if (StringUtils.isEmpty(mText)) {
            return;
        }
        // text must be a JSON object with a timeType member. For example, {"timeType":"X"} sends
        // the map timeType=X.
        JsonObject jsonObject = JsonUtils.parse(mText).getAsJsonObject();
        Map<String, String> map = new HashMap<>();
        map.put("timeType", JsonUtils.get(jsonObject, "timeType").getAsString());
        // The request carries the user id, message type and group number, with the map as the
        // filter.
        new ActionRequester(getActivity().getApplicationContext())
                .getTimeList(getUserId(), mMessageType, mGroupNumber, map, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request 10512 is handled here. Other replies go to the parent.
        if (response.getRequestInfo().getRequestId() == 10512) {
            TimeListResponse resp = (TimeListResponse) response.getData();
            // Code 1 with time data replaces the rows. Otherwise the error is shown and the
            // current rows stay.
            if (resp != null && resp.getCode() == 1 && resp.getTimeData() != null) {
                mAdapter.setNewData(resp.getTimeData().getItems());
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        TimeListResponse.TimeListData.TimeItem item = (TimeListResponse.TimeListData.TimeItem) adapter.getItem(position);
        // A tap with no item behind it does nothing.
        if (item != null) {
            finishWithJson(GsonHolder.getGson().toJson(item));
        }
    }
}
