/*
 * Publishes a class work message on top of BaseContentListFragment, with the class members listed
 * for one attendance period. The chosen period, selectedItem, is restored from UserSettings or,
 * failing that, the first period from the server. The user can also pick one through a picker
 * screen. Every change of period is saved and reloads the members for that period's type. The
 * period is also required to build a message and is written into each data record.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.model.SickRecord;
import cn.soldalix.groups.logic.AttendanceManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.TimeValueListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

@FragmentName("PublishClassWorkMessageFragment")
public class PublishClassWorkMessageFragment extends BaseContentListFragment {

    /**
     * Value text of the period row added as a list header.
     */
    protected TextView valueView;

    /**
     * The chosen period. While it is null, loadData does nothing, getGroupCacheKey returns null
     * and buildMessage refuses to build.
     */
    protected TimeValueListResp.TimeValueItem selectedItem;

    protected AttendanceManager attendanceManager;

    /**
     * Used as the msgType of built messages.
     */
    protected String getWorkTimeType() {
        return "2";
    }

    @Override
    protected void initListView(ListView listView) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.pref_item_a, listView, false);
        UIAction.setKeyTextRes(view, R.string.work_time_type);
        UIAction.setValueHintRes(view, R.string.hint_should);
        view.setOnClickListener(this);
        valueView = (TextView) view.findViewById(R.id.value);
        UIAction.setBackgroundKeepPadding(view, R.drawable.bg_pref_item_divider_none);
        listView.addHeaderView(view, listView, false);

        view = inflater.inflate(R.layout.list_section_item, listView, false);
        listView.addHeaderView(view, listView, false);
    }

    @Override
    protected void fillRecord(SickRecord record) {

    }

    /**
     * The period type and value are added only when a period has been chosen.
     */
    @Override
    protected void fillDataRecord(DataRecord message) {
        super.fillDataRecord(message);

        if (selectedItem != null) {
            message.setTimeType(selectedItem.getType());
            message.setTimeValue(selectedItem.getValue());
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // The period list loaded by loadSelectedItem. The first entry becomes the selection,
            // its members are loaded and it is saved, so later visits restore it without a
            // request.
            case 0X2102:
                TimeValueListResp resp = (TimeValueListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<TimeValueListResp.TimeValueItem> list = resp.getDatas();
                    if (list != null && !list.isEmpty()) {
                        selectedItem = list.get(0);
                        if (selectedItem != null) {
                            valueView.setText(StringUtils.nullToEmpty(selectedItem.getValue()));
                            loadData();
                            UserSettings.setPeriodAttendance(getActivity(), getUserId2(), groupNumber, selectedItem);
                        }
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected String statusOf(CategoryResp.Category category) {
        // The category named with the "hot" string uses its status; every other category uses its
        // value.
        if (getString(R.string.hot).equals(category.getName())) {
            return category.getStatus();
        }
        return category.getValue();
    }

    protected void loadSelectedItem() {
        // A saved period is shown at once. Without one the period list is requested, and the
        // answer arrives as 0X2102.
        selectedItem = UserSettings.getPeriodAttendance(getActivity(), getUserId2(), groupNumber);
        if (selectedItem == null) {
            initHandler();
            attendanceManager.loadPeriodInfos(getUserId2(), groupNumber, new WeakRefResponseListener(this));
        } else {
            valueView.setText(StringUtils.nullToEmpty(selectedItem.getValue()));
        }
    }

    @Override
    protected String getCategoryType() {
        return "150";
    }

    @Override
    protected String getGroupCacheKey() {
        // Member caches are kept per period type; there is no key until a period is chosen.
        return selectedItem == null ? null : AttendanceManager.getAttendancePeriodMembersKey(getUserId2(), groupNumber, selectedItem.getType());
    }

    @Override
    protected void loadData() {
        // Members can only be queried for a chosen period type.
        if (selectedItem != null) {
            initHandler();
            new AttendanceManager(getActivity().getApplicationContext())
                    .queryClassMembers(getUserId2(), groupNumber, selectedItem.getType(), new WeakRefResponseListener(this));
        }
    }

    @Override
    protected Message buildMessage() {
        // Without a period a toast asks the user to pick one and null is returned.
        if (selectedItem == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.work_time_type));
        } else {
            Message pendingMessage = super.buildMessage();
            if (pendingMessage != null) {
                pendingMessage.setMsgType(getWorkTimeType());
                return pendingMessage;
            }
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The manager must exist before loadSelectedItem, which may use it to request periods;
        // both run before the base class's own setup.
        attendanceManager = new AttendanceManager(getActivity().getApplicationContext());
        loadSelectedItem();
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Result of the period picker opened in onClick. Its JSON item replaces the selection,
            // is saved and reloads the members; unparsable or empty text keeps the old period.
            case 12292:
                String pickText = data.getStringExtra("text");
                if (!StringUtils.isEmpty(pickText)) {
                    TimeValueListResp.TimeValueItem item = TimeValueListResp.TimeValueItem.fromJson(pickText);
                    if (item != null) {
                        valueView.setText(StringUtils.nullToEmpty(item.getValue()));
                        selectedItem = item;
                        UserSettings.setPeriodAttendance(getActivity(), getUserId2(), groupNumber, item);
                        loadData();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            Intent intent = NormalActivity.createGroupNumberIntent2(getActivity(), groupNumber);
            startActivityForResult(intent, 12292);
        } else {
            super.onClick(v);
        }
    }
}
