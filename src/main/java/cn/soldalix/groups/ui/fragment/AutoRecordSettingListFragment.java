/*
 * Settings list for auto-record courses or exams; the message type "1312" or "1313" picks the
 * title. Each row is a PushStreamBody whose checkbox is checked when its status is 1.
 * onActivityCreated builds a request key from the user and the autowired group number and queries
 * the list. Tapping a row flips that item's status and submits it alone; a successful submit
 * (request 77826) queries the list again (request 77825), so the rows are reloaded from the
 * server. Both requests go through one lazily created AutoRecordLogic and come back through
 * onResponse.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AutoRecordLogic;
import cn.soldalix.groups.logic.transport.data.AutoRecordResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 录播教室-课程考试设置
 */
@FragmentName("AutoRecordSettingListFragment")
public class AutoRecordSettingListFragment extends BaseListFragment<AutoRecordResp.PushStreamBody> implements CompoundButton.OnCheckedChangeListener {


    @SimpleAutowire("group_number")
    String mGroupNumber;

    @SimpleAutowire("message_type")
    String mMessageType;

    /**
     * Built in onActivityCreated and reused for each new query after a submit.
     */
    private String requestKey;
    private AutoRecordLogic requestService;

    public static Intent createIntent(Context context, String groupNumber, String userId) {
        Intent intent = BaseFragment2.newIntent(context, AutoRecordSettingListFragment.class);
        IntentExtras.put(intent, AutoRecordSettingListFragment.class, groupNumber, userId);
        return intent;
    }

    /**
     * Created on first use and reused for both query and submit; it reads getActivity, so the
     * fragment must be attached.
     */
    private AutoRecordLogic getService() {
        if (requestService == null) {
            requestService = new AutoRecordLogic(getActivity().getApplicationContext());
        }
        return requestService;
    }

    private String getSettingTitle() {
        if ("1312".equals(mMessageType)) {
            return getString(R.string.auto_record_course_setting_title);
        } else if ("1313".equals(mMessageType)) {
            return getString(R.string.auto_record_exam_setting_title);
        } else {
            // Any other message type leaves the title empty.
            return "";
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_check;
    }

    @Override
    public void onResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 77825: {
                //设置列表查询
                AutoRecordResp payload = (AutoRecordResp) response.getData();
                // Only code 1 counts as success; anything else, including a null payload, shows
                // the error and leaves the current rows.
                if (payload != null && payload.getCode() == 1) {
                    getAdapter().setNewData(payload.getBodyList());
                    getAdapter().notifyDataSetChanged();
                } else {
                    showResponseError(response);
                }
            }
            break;
            case 77826: {
                //设置提交
                hideProgress();
                AutoRecordResp payload = (AutoRecordResp) response.getData();
                if (payload != null && payload.getCode() == 1) {
                    // After a successful submit the list is queried again. On failure the error is
                    // shown and the status toggled on the device stays in the item.
                    getService().querySettingList(requestKey, mMessageType, getResponseListener());
                } else {
                    showResponseError(response);
                    return;
                }
            }
            break;
            default:
                super.onResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The key comes from Utility.getSchoolGroupId for the current user and group number and is
        // used for every list query.
        requestKey = Utility.getSchoolGroupId(getActivity(), getUserId(), mGroupNumber);
        getService().querySettingList(requestKey, mMessageType, getResponseListener());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getSettingTitle());
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, AutoRecordResp.PushStreamBody item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getTitle()));

        CheckBox chkOpen = (CheckBox) holder.getView(R.id.chk_is_work_on);
        //  采用点击整项的方式
        chkOpen.setClickable(false);
        // The tag holds the row's item so onCheckedChanged can tell which item the box belongs to.
        chkOpen.setTag(item);
        // A null status counts as unchecked; only 1 is checked.
        chkOpen.setChecked(item.getStatus() != null && item.getStatus().intValue() == 1);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Object tag = buttonView.getTag();
        AutoRecordResp.PushStreamBody item = (AutoRecordResp.PushStreamBody) tag;
        // Checked maps to 1 and unchecked to 0, and the change is submitted at once.
        item.setStatus(isChecked ? 1 : 0);
        submitItem(item);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CheckBox chk = (CheckBox) view.findViewById(R.id.chk_is_work_on);
        // Rows without this checkbox are ignored.
        if (chk != null) {
            AutoRecordResp.PushStreamBody item = (AutoRecordResp.PushStreamBody) adapter.getItem(position);
            // Flips the status: 1 becomes 0, and any other value, including null, becomes 1. The
            // box is updated at once, before the server replies.
            if (item.getStatus() != null && item.getStatus().intValue() == 1) {
                chk.setChecked(false);
                item.setStatus(0);
            } else {
                chk.setChecked(true);
                item.setStatus(1);
            }
            submitItem(item);
        }
    }

    public void submitItem(AutoRecordResp.PushStreamBody item) {
        AutoRecordResp payload = new AutoRecordResp();
        List<AutoRecordResp.PushStreamBody> pushStreamBodies = new ArrayList<>();
        // The message type is set on the item so the submitted body carries the current list's
        // type.
        item.setMessageType(mMessageType);
        pushStreamBodies.add(item);
        // Only the one changed item is sent, wrapped in a single-element body list.
        payload.setBodyList(pushStreamBodies);
        // The progress stays up until the 77826 response hides it.
        showProgress(R.string.submitting_data);
        getService().submitSetting(payload, getResponseListener());
    }
}
