/*
 * Lists a staff member's basic profile entries as value/name rows and routes taps to other
 * teacher-development screens by each entry's type code. onActivityCreated first shows cached data
 * keyed by the viewed user id and request 11009, then requests fresh data. A response with id
 * 11009 replaces the rows only when its code is 1, the profile is editable and its list is
 * non-empty. When the viewer is the user themself ("user_self"), a local "refresh_base_list"
 * broadcast becomes message 123, which reloads the data. That receiver is removed in
 * onDestroyView. The user id comes from onViewCreated, which runs before onActivityCreated uses
 * it.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.transport.data.StaffProfile;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 个人基本信息（教师发展）
 *
 *
 */
@FragmentName(value = "TeacherDevelopmentBaseFragment")
public class TeacherDevelopmentBaseFragment extends BaseItemListFragment implements Handler.Callback {

    private String userId;

    /**
     * Created and registered only for the "user_self" role, so it stays null otherwise and
     * onDestroyView checks for that.
     */
    private UIAction.CommonReceiver refreshReceiver;

    /**
     * Filled from cache and from responses through bindList, so it must exist before either is
     * bound.
     */
    private KeyValueAdapter2<StaffProfile.NameValue> adapter10;
    
    private TeacherRequests requestService;
    
    /**
     * Request options: first is the display name shown as the subtitle, second is the viewed
     * user's id, and third is the role string compared with "user_self".
     */
    private TeacherRequests.RequestOptions userContext;
    @Override
    protected int getTitleResId() {
        return R.string.teacher_development_archive_title;
    }

    @Override
    protected String getItemTitle(Object item) {
        // The row title shows the entry's value and the subtitle shows its name; a null in either
        // becomes an empty string.
        return getSecondaryText((StaffProfile.NameValue) item);
    }

    @Override
    protected String getItemSubtitle(Object item) {
        return getPrimaryText((StaffProfile.NameValue) item);
    }

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userContext = Utility.getRequestOptions(getActivity());
        userId = userContext.second;
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(userContext.first));
    }

    protected String getPrimaryText(StaffProfile.NameValue item) {
        return StringUtils.nullToEmpty(item.getName());
    }

    protected String getSecondaryText(StaffProfile.NameValue item) {
        return StringUtils.nullToEmpty(item.getValue());
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped, because binding and
        // error display need the activity.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
        	case 11009:
        		StaffProfile resp = (StaffProfile) response.getData();
        		// Only code 1 counts as success; a null or failed response shows an error and
        		// leaves the current rows.
        		if (resp != null && resp.getCode() == 1) {
        			bindList(resp);
        		} else {
        			UIAction.showResponseError(this, getActivity(), response, 0);
        		}
        		break;
        	default:
        		// Every other request id goes to the base class.
        		super.handleResponse(response);
        		break;
        }
    }
    private void bindList(StaffProfile resp) {
        StaffProfile staffProfile = resp.getItem();
        if (null != staffProfile) {
            // A null edit flag is treated as disabled, so such a profile binds no rows.
            int isEdit = staffProfile.getIsEdit()==null ? Constants.EnableFlag.DISABLED : staffProfile.getIsEdit();
            if (Constants.EnableFlag.ENABLED.intValue() == isEdit) {
                List<StaffProfile.NameValue> nameValues = staffProfile.getBasicInfo();
                // A null or empty list keeps whatever rows are already shown, for example the
                // cached ones.
                if (nameValues != null && !nameValues.isEmpty()) {
                    adapter10.setItems(nameValues);
                    adapter10.notifyDataSetChanged();
                }
            }
        }
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            // 123 is the message the refresh receiver posts. Returning false for any other message
            // lets the Handler treat it as unhandled.
            case 123:
                loadData();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
    private void loadData() {
        // Created lazily here because this is the only place the service is needed, whether called
        // at start-up or from a refresh broadcast.
        if (requestService == null) {
        	requestService = new TeacherRequests(getActivity().getApplicationContext());
        }
        initHandler();
        requestService.fetchEvaluationItems(userId, new WeakRefResponseListener(this));
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the user's own profile listens for refresh broadcasts, which the resume screen
        // sends when going back.
        if (userContext.third.equals("user_self")) {
            refreshReceiver = new UIAction.CommonReceiver(this, new Handler(this), 123);
            IntentFilter refreshFilter = new IntentFilter();
            refreshFilter.addAction("refresh_base_list");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, refreshFilter);
        }
        // The adapter must exist before the cached profile is bound below.
        adapter10 = getOrCreateAdapter();
        initHandler();
        // The cache key joins the viewed user id with request id 11009, and the lookup is also
        // scoped to the current user.
        String requestCode = TeacherRequests.joinKey(this.userId, String.valueOf(11009));
        StaffProfile resp = Utility.loadCacheJson(getActivity(), getUserId2(), requestCode, StaffProfile.class);
        if (resp != null) {
            bindList(resp);
        }
        // Cached rows appear at once, then the network response replaces them when it qualifies.
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        }
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        final StaffProfile.NameValue nameValue = (StaffProfile.NameValue) parent.getItemAtPosition(position);
        if (null != nameValue) {
            String type = nameValue.getType();
            FragmentActivity activity = getActivity();
            // Type codes: "1" archive, "2" teaching resources, "3" observation table (type 10),
            // "4" grade table (type 11), "6" research activity records; any other code, such as
            // "5", does nothing.
            if ("1".equals(type)) {
                // 教师发展档案
                startActivity(NormalActivity.createArchiveIntent(activity));
            } else if ("2".equals(type)) {
                // 教育教学资源
                startActivity(NormalActivity.createDefaultIntent(activity));
            } else if ("3".equals(type)) {
                // 查看听课记录表
                startActivity(NormalActivity.openTimeRange(activity, null, null, null, 10, true, null));
            } else if ("4".equals(type)) {
                // 成绩记录表
                startActivity(NormalActivity.openTimeRange(activity, null, null, null, 11, true, null));
            } else if ("6".equals(type)) {
                // 教研活动记录
                startActivity(NormalActivity.createDefaultIntent2(getActivity()));
            }
        }
    }

}
