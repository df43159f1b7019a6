/*
 * Remind setting screen. onCreate reads the owner id, the app type and an optional setting id, and
 * onActivityCreated asks the server for the current setting. The tick sends the edited text back
 * to the server. handleResponse takes the load answer (351) and the save answer (352), and any
 * other id goes to the base class. The Activity's result is set from onCreate on, so leaving the
 * screen at any time returns the latest known text, with RESULT_OK only after a successful save.
 */
package cn.soldalix.groups.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.RemindData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The remind setting of an app (owner id, app type): loads it (request 351), shows its text and
 * saves the edited setting (request 352); the saved text goes back as the result's "text" and in
 * the "action_set_remind_data" broadcast the remind rows listen to. The result always holds an
 * Intent with the current "text".
 */
public class SetRemindFragment extends BaseFragment2 {

    private String ownerId;
    private String appType;
    private RemindData.RemindItem remindItem;
    private EditText remindText;

    public static Intent createIntent(Context context, String ownerId, String appType) {
        Intent intent = createActivityIntent(context, SetRemindFragment.class);
        intent.putExtra("owner_id", ownerId);
        intent.putExtra("app_type", appType);
        return intent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.set_remind_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            ownerId = args.getString("owner_id");
            appType = args.getString("app_type");
            // The callers put the setting's id as a Long object (a Serializable extra).
            Object id = args.get("book_id");
            // Any Number is accepted, so an Integer id works too; without one, remindItem stays
            // null until the load answers.
            if (id instanceof Number) {
                remindItem = new RemindData.RemindItem();
                remindItem.id = ((Number) id).longValue();
            }
        }
        // Sets a cancelled result with a null "text" at once, so a back press before any answer
        // still returns an Intent.
        setResultText(null, Activity.RESULT_CANCELED);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.setting_remind);
        UIAction.setRightImageButton(view, R.drawable.ic_yes, this);
        remindText = (EditText) view.findViewById(R.id.remind_text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoading();
        // showLoading covers the wait; the 351 answer ends it with dismissProgress.
        new GroupManager(getAppContext()).getRemindSets(ownerId, appType, getUserId(), getResponseListener());
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        // Reuses the loaded or passed item so its id goes back with the save; a new item gets no
        // id here.
        RemindData.RemindItem item = remindItem != null ? remindItem : new RemindData.RemindItem();
        item.schoolId = ownerId;
        item.appType = appType;
        // The text is read from the box at tap time; remindText is found in onViewCreated.
        item.description = remindText.getText().toString();
        RemindData data = new RemindData();
        data.remindSets = item;
        showProgress(R.string.submitting_data, false);
        new GroupManager(getAppContext()).submitRemindSetting(data, getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 351: {
                dismissProgress();
                RemindData data = (RemindData) response.getData();
                if (data == null || data.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                // A successful answer without a setting leaves the box and the result unchanged.
                if (data.remindSets != null) {
                    remindItem = data.remindSets;
                    remindText.setText(StringUtils.nullToEmpty(remindItem.description));
                    // The result stays RESULT_CANCELED: the loaded text is returned, but nothing
                    // has been saved.
                    setResultText(remindItem.description, Activity.RESULT_CANCELED);
                }
                break;
            }
            case 352: {
                dismissProgress();
                RemindData data = (RemindData) response.getData();
                if (data == null || data.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                // The text is read from the box again when the answer arrives, so it is the box's
                // content at that moment.
                String text = remindText.getText().toString();
                MGReceiver.sendTextBroadcast("action_set_remind_data", text);
                // The broadcast goes first, then the result, then closeSelf, so listeners and the
                // caller get the same text.
                setResultText(text, Activity.RESULT_OK);
                closeSelf();
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    private void setResultText(String text, int resultCode) {
        Activity activity = getActivity();
        // After detach there is no activity, and the result is not set.
        if (activity != null) {
            activity.setResult(resultCode, new Intent().putExtra("text", text));
        }
    }
}
