/*
 * Lets the user pick one attendance period for a group and hands the picked item back to the
 * caller as JSON. onCreate reads the group number and the flags from the arguments.
 * onActivityCreated first shows any cached period list, then asks AttendanceManager for a fresh
 * one. handleResponse feeds the reply through the same showItems path the cached list used. The
 * fromVc flag, set only from the arguments, changes the orientation and the host handling in
 * onResume and isNotInMainHost.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceManager;
import cn.soldalix.groups.logic.transport.data.TimeValueListResp;
import cn.soldalix.groups.logic.transport.data.TimeValueListResp.TimeValueItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("SelectPeriodFragment")
public class SelectPeriodFragment extends ListPickerFragment2<TimeValueItem> {


    private String groupNumber;
    /**
     * True when the arguments contain a "name" key, whatever its value; it picks which of the two
     * period requests onActivityCreated sends.
     */
    private boolean hasName;
    /**
     * Set only from a "from_vc" argument and false otherwise.
     */
    private boolean fromVc;

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    protected CharSequence getItemLabel(TimeValueItem item) {
        return item.getValue();
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached; it is dropped then, because
        // touching the activity or the adapter would fail.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 8450:
            case 8453: {
                TimeValueListResp resp = (TimeValueListResp) response.getData();
                // Only code 1 counts as success; a missing body or any other code shows the error
                // and leaves the items already on screen in place.
                if (resp != null && resp.getCode() == 1) {
                    showItems(resp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.work_time_type;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId2();
        // 拉取数据
        String fileKey = AttendanceManager.getAttendancePeriodFileKey(getUserId2(), groupNumber);
        TimeValueListResp oldList = Utility.loadCacheJson(getActivity(), userId,
                fileKey, TimeValueListResp.class);
        // The cached copy is shown at once so the list is not blank while the network call runs;
        // showItems ignores a null cache.
        showItems(oldList);

        initHandler();
        // hasName chooses between the two loaders, which take userId and groupNumber in opposite
        // argument orders.
        if (hasName) {
            AttendanceManager attendanceRequest = new AttendanceManager(getActivity().getApplicationContext());
            attendanceRequest.loadDormitoryPeriods(groupNumber,
                    userId, new WeakRefResponseListener(this));
        } else {
            AttendanceManager attendanceRequest2 = new AttendanceManager(getActivity().getApplicationContext());
            attendanceRequest2.loadPeriodInfos(userId, groupNumber, new WeakRefResponseListener(this));
        }
    }

    /**
     * Returns without change for a null response, a code other than 1, or a null or empty list, so
     * a bad or empty reply never wipes items already shown.
     */
    private void showItems(TimeValueListResp response) {
        if (response == null || response.getCode() != 1) {
            return;
        }
        List<TimeValueItem> result = response.getDatas();
        if (result != null && !result.isEmpty()) {
            KeyValueAdapter<TimeValueItem> adapter = getOrCreateAdapter();
            adapter.setItems(result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments or a group number there is nothing to load, so the fragment closes
        // itself and the other fields keep their defaults.
        if (arguments == null) {
            closeSelf();
        } else {
            groupNumber = arguments.getString("group_number");
            if (StringUtils.isEmpty(groupNumber)) {
                closeSelf();
            } else {
                if (arguments.containsKey("from_vc")) {
                    fromVc = arguments.getBoolean("from_vc", false);
                }
                hasName = arguments.containsKey("name");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // List positions count header rows first; a tapped header gives a negative data index
            // and is ignored.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }
        TimeValueItem item = (TimeValueItem) parent.getItemAtPosition(position);
        if (item != null) {
            Intent intent = new Intent();
            // The caller gets the whole item as JSON under "text", not just its label.
            intent.putExtra("text", item.toJson());
            setResultAndFinish(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only for from_vc: the screen is forced to landscape and the soft keyboard is hidden on
        // every resume.
        if (fromVc) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            KeyboardUtils.hideSoftInput(getActivity().getWindow());
        }

    }

    @Override
    protected boolean isNotInMainHost() {
        // from_vc forces false; otherwise the base class decides.
        return fromVc ? false : super.isNotInMainHost();
    }
}
