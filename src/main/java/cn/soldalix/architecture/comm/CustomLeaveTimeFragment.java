/*
 * Lets the user pick an end time for a custom state, turns it into a whole number of minutes from
 * now, and sends that state and duration to the server. onViewCreated sets up the date-minute
 * picker and the time row. onConfirm stores the picked date in selectedTime and shows it. The left
 * title button checks selectedTime, builds the request and sends it. When reply 10 arrives,
 * onResponse hides the progress and finishes with getResultIntent().
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.UserState;
import cn.soldalix.groups.logic.transport.data.UserStateRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.picker.DateMinutePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.util.Date;

@FragmentName("CustomLeaveTimeFragment")
public class CustomLeaveTimeFragment extends BaseFragment2 implements PickerBase.PickerListener {

    @SimpleAutowire("text")
    String curState;
    private DateMinutePicker datePicker;
    private TextView timeView;

    /**
     * Null until the picker is confirmed with a date; the submit handler refuses to send while it
     * is null and shows a hint instead.
     */
    private Date selectedTime;

    /**
     * Stores the state string in the intent extras under this class, so the fragment gets it back
     * when it is started.
     */
    public static Intent createIntent(Context context, String state) {
        Intent intent = IntentFactory.create(context, CustomLeaveTimeFragment.class);
        IntentExtras.put(intent, CustomLeaveTimeFragment.class, state);
        return intent;
    }

    @Override
    public void onResponse(Response response) {

        // Only request id 10 is handled here, by hiding the progress and finishing with a result;
        // every other reply goes to the base class.
        final int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 10) {
            super.onResponse(response);
        } else {
            hideProgress();
            setResultAndFinish(getResultIntent());
        }
    }

    @Override
    protected void onLeftButtonClick(View view, int id) {
        super.onLeftButtonClick(view, id);
        if (selectedTime == null) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.publish_class_time));
            return;
        }
        // The millisecond gap is cut down to whole minutes by integer division, e.g. a time 90 min
        // 30 s ahead gives 5430000 / 1000 / 60 = 90. A time before now gives a negative count,
        // which the int cast on the next lines keeps.
        long leaveTimeLen = ((selectedTime.getTime() - System.currentTimeMillis()) / 1000 / 60);// 分钟数
        UserState userState = new UserState();
        userState.setState(curState);
        userState.setDuration((int) leaveTimeLen);

        UserStateRequest.UserStateRequestBody body = new UserStateRequest.UserStateRequestBody();
        body.setUserState(userState);
        // The user id string must parse as a long; otherwise Long.parseLong throws
        // NumberFormatException before any request is built.
        long userId = Long.parseLong(getUserId());
        body.setUserId(userId);
        UserStateRequest userSettingRequest = new UserStateRequest();
        userSettingRequest.setBody(body);
        showProgress(R.string.submitting_data, true);
        UserManager userService = new UserManager(getAppContext());
        initHandler();
        userService.updateUserState(userSettingRequest, getUserId(), getResponseListener());
    }

    @Override
    public void onConfirm() {
        // When the picker returns null, selectedTime is still overwritten with null, so the picker
        // stays open and submitting prompts again.
        selectedTime = datePicker.getDate();
        if(selectedTime == null) return;
        datePicker.hide();
        timeView.setText(DateUtils.formatDateTime(getActivity(), selectedTime));
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_select_time) {
            // Ignores taps while the picker is already open, so it is not shown a second time.
            if (datePicker.isShowing()) return;
            datePicker.setVisibility(View.VISIBLE);
            datePicker.showAfterHidingKeyboard();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setFragmentTitleRes(this, R.string.user_state_custom);

        datePicker = (DateMinutePicker) view.findViewById(R.id.date_picker);
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(false);

        timeView = UIAction.initSelectItem(view, R.id.item_select_time, R.string.leave_time_until, this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.cust_leave_time_layout;
    }
}
