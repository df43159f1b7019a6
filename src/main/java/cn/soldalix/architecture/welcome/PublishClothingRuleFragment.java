/*
 * Lets a user compose a clothing pickup rule and returns it as JSON to the calling screen.
 * onViewCreated builds the rows and date picker, and onActivityCreated can refill them from an
 * earlier rule in mJsonInfo. The click, picker, menu and checkbox callbacks then update the shared
 * fields endTime, modelType, receivers, allowEdit and completed. Receivers are picked on the group
 * members screen with request code 1, and onActivityResult parses the reply. onLeftButtonClick
 * validates the fields and finishes with an ArticlePublishInfo under the "text" extra, while
 * handleBack asks before discarding any input.
 */
package cn.soldalix.architecture.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.ClearMembersRequest;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.vc.articles.ArticlePublishInfo;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.KeyboardListener;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;
import com.soldalix.SimpleAutowire;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布服装领取规则
 */
@FragmentName("PublishClothingRuleFragment")
public class PublishClothingRuleFragment extends BaseFragment2 implements PickerBase.PickerListener,
        KeyboardListener, CompoundButton.OnCheckedChangeListener, ActionMenu.ActionMenuListener, DialogInterface.OnClickListener, BackPressHandler {

    /**
     * Holds the end time shown in endTimeView; it stays null until a future time is picked or
     * restored from mJsonInfo, and onLeftButtonClick refuses to submit while it is null.
     */
    private TextView endTimeView;
    /**
     * Found in onViewCreated and started at the current time. onClick, onCancel and
     * onKeyboardEvent hide it, so it closes when another row is tapped or a keyboard event
     * arrives.
     */
    private DateHourPicker datePicker;
    /**
     * Set by onPicked only after the not-in-the-past check. A value restored from mJsonInfo is not
     * checked against the current time.
     */
    private Date endTime;

    /**
     * Mirrors allowEditBox and is sent as the YES or NO flag. It starts true to match the box,
     * which onViewCreated sets checked.
     */
    private boolean allowEdit = true;
    private CheckBox allowEditBox;
    private CheckBox completedBox;
    /**
     * Mirrors completedBox in the same way that allowEdit mirrors allowEditBox.
     */
    private boolean completed = true;
    private TextView completedModeView;

    private ActionMenu modelPicker;
    /**
     * Holds "1" or "2", the id of the chosen ActionMenu item as a string. Null means no mode has
     * been chosen yet, and onLeftButtonClick blocks on that.
     */
    private String modelType;
    /**
     * Rows that apply only to modes other than "1". They are hidden at start because no mode is
     * chosen yet.
     */
    private View completedView;
    private TextView personView;
    private EditText addressEdit;
    /**
     * Receivers chosen on the group members screen, where null or empty means none. They are used
     * only when the mode is not "1", and their user ids are sent back to that screen to preselect
     * them.
     */
    private List<GroupRelationInfo> receivers;

    /**
     * Exit dialog created in handleBack. onClick(DialogInterface, int) compares against it, so
     * only this dialog closes the page.
     */
    private CustomDialog confirmDialog;
    /**
     * Optional ArticlePublishInfo JSON that onActivityCreated reads to prefill the form. It uses
     * the same "text" key as the result written by onLeftButtonClick.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    /**
     * 创建 PublishClothingRuleFragment 的启动 intent
     *
     * @param context 上下文
     * @return PublishClothingRuleFragment启动intent
     */
    public static Intent createIntent(Context context, String groupId) {
        Intent intent = buildIntent(context, PublishClothingRuleFragment.class);
        IntentExtras.put(intent, PublishClothingRuleFragment.class, groupId);
        NormalActivity.configureIntent(intent);
        return intent;
    }

    /**
     * Reports whether anything has been entered. It returns false only when
     * end time, mode, receivers and the trimmed address are all empty. handleBack uses it to
     * decide whether to ask before discarding.
     */
    private boolean hasAnyInput() {
        // The address is trimmed, so an address of only spaces counts as empty and backing out
        // skips the dialog.
        String address = addressEdit.getText().toString().trim();
        if (endTime == null && StringUtils.isEmpty(modelType)) {
            if (receivers == null || receivers.isEmpty()) {
                if (StringUtils.isEmpty(address)) {
                    return false;
                }
            }
        }

        return true;
    }

    private void showCompletedModePicker() {
        // The menu is built once and reused. onDestroyView releases it and clears the field, so
        // the next call builds a fresh one.
        if (modelPicker == null) {
            modelPicker = ActionMenu.create(getActivity());
            modelPicker.setListener(this);
            // Item ids 1 and 2 become modelType in onMenuItemClick, and the string passed as the
            // item value is the text shown in completedModeView.
            modelPicker.addItem(1, R.string.dormitory_completed_model_reservation, getString(R.string.dormitory_completed_model_reservation));
            modelPicker.addItem(2, R.string.daily_article_online, getString(R.string.daily_article_online));
        }
        // Returning here keeps the menu from being shown a second time while it is already open.
        if (modelPicker.isMenuShowing()) {
            return;
        }
        modelPicker.show();
    }

    /**
     * 返回时若已有输入，弹出确认对话框
     */
    @Override
    public boolean handleBack() {
        // Returning true tells the caller that this back press was handled by showing the dialog;
        // false leaves it to the default handling.
        if (hasAnyInput()) {
            confirmDialog = UIAction.createExitDialog(getActivity(), this);
            confirmDialog.show();
            return true;
        }

        return false;
    }

    /**
     * 点击确定后执行，校验输入并将规则以 JSON 返回
     */
    @Override
    protected void onLeftButtonClick(View view, int resultCode) {
        super.onLeftButtonClick(view, resultCode);
        // The checks run in a fixed order and stop at the first failure, showing one message.
        if (endTime == null) {
            showMessage(getString(R.string.please_select_fmt, getString(R.string.dormitory_end_time)));
            return;
        }
        String address = addressEdit.getText().toString().trim();
        // Mode "1" needs no address. Because this runs before the mode check, a form with no mode
        // and an empty address reports the address first.
        if (!String.valueOf(1).equals(modelType) && StringUtils.isEmpty(address)) {
            showMessage(getString(R.string.please_input_fmt, getString(R.string.clothing_address)));
            return;
        }
        if (StringUtils.isEmpty(modelType)) {
            showMessage(getString(R.string.please_select_fmt, getString(R.string.dormitory_completed_model)));
            return;
        }
        // Receivers are required only for modes other than "1". For example, mode "2" with no
        // receivers stops here.
        if (!String.valueOf(1).equals(modelType)) {
            if (receivers == null || receivers.isEmpty()) {
                showMessage(getString(R.string.please_select_fmt, getString(R.string.clothing_receive_person)));
                return;
            }
        }
        ArticlePublishInfo articles = new ArticlePublishInfo();
        articles.setEndTime(DateUtils.formatServerTime(endTime));
        // Each boolean becomes the string form of the YES or NO flag constant, the form that
        // onActivityCreated compares against when restoring.
        articles.setAllowEdit(String.valueOf(allowEdit ? Constants.FindInterfaceFlags.YES : Constants.FindInterfaceFlags.NO));
        articles.setCompleted(String.valueOf(completed ? Constants.FindInterfaceFlags.YES : Constants.FindInterfaceFlags.NO));
        articles.setCompleteMode(modelType);
        // For mode "1" the address and receivers stay unset on the result, even if the user filled
        // them in.
        if (!String.valueOf(1).equals(modelType)) {
            articles.setAddress(address);
            articles.setReceivers(receivers);
        }
        Intent intent = new Intent();
        // The result goes back under "text", the same key mJsonInfo is read from.
        intent.putExtra("text", Utility.toJson(articles));
        setResultAndFinish(intent);
    }


    @Override
    public void onPicked() {
        // A time before now is rejected with a toast and the picker stays open. At 10:30, for
        // example, choosing 10:00 of the same day leaves endTime unchanged.
        Date date = datePicker.getDate();
        if (new Date().after(date)) {
            showShortToastRes(R.string.admission_notice_time_after_toast);
            return;
        }
        endTime = date;
        endTimeView.setText(DateUtils.formatDisplayTime(date.getTime()));
        datePicker.hide();
    }

    @Override
    public void onKeyboardEvent(int resId) {
        // Any keyboard event closes the date picker if it exists.
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a saved rule, the form keeps the defaults set in onViewCreated. A JSON string
        // that yields no object is ignored in the same way.
        if (StringUtils.isEmpty(mJsonInfo)) {
            return;
        }
        ArticlePublishInfo articles = Utility.fromJson(mJsonInfo, ArticlePublishInfo.class);
        if (articles == null) {
            return;
        }
        String endTimeV = articles.getEndTime();
        if (!StringUtils.isEmpty(endTimeV)) {
            // An end time that can't be parsed leaves endTime null, so the user must pick one
            // before submitting.
            Date date = DateUtils.parseDate(getActivity(), endTimeV);
            if (date != null) {
                endTime = date;
                datePicker.setDate(endTime);
                endTimeView.setText(DateUtils.formatDisplayTime(date.getTime()));
            }
        }
        String allowEditV = articles.getAllowEdit();
        // Only an exact match with the YES flag string gives true. Null or any other value gives
        // false.
        allowEdit = String.valueOf(Constants.FindInterfaceFlags.YES).equals(allowEditV);
        allowEditBox.setChecked(allowEdit);
        String completedV = articles.getCompleted();
        completed = String.valueOf(Constants.FindInterfaceFlags.YES).equals(completedV);
        completedBox.setChecked(completed);
        modelType = articles.getCompleteMode();
        // Any mode other than "1", including none, shows the second item's label, while modelType
        // keeps the raw value.
        completedModeView.setText(String.valueOf(1).equals(modelType) ? R.string.dormitory_completed_model_reservation : R.string.daily_article_online);
        completedView.setVisibility(String.valueOf(1).equals(modelType) ? View.GONE : View.VISIBLE);
        addressEdit.setText(StringUtils.nullToEmpty(articles.getAddress()));
        receivers = articles.getReceivers();
        // The label is empty for no receivers, the name for one, and the count format for several;
        // three receivers, for example, format the count 3.
        if (receivers == null || receivers.isEmpty()) {
            personView.setText("");
        } else {
            int size = receivers.size();
            if (size == 1) {
                personView.setText(receivers.get(0).getName());
            } else {
                personView.setText(getString(R.string.publish_notice_members_fmt, size));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled here. Anything else goes straight to
        // the superclass below.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                // Request code 1 is the one onClick uses when it opens the group members screen.
                case 1:
                    String text = data.getStringExtra("text");
                    // An empty result means the selection was cleared, so receivers and the label
                    // are reset.
                    if (StringUtils.isEmpty(text)) {
                        personView.setText("");
                        receivers = null;
                        new ClearMembersRequest().setEnabled(false);
                        return;
                    }
                    Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                    }.getType();
                    ArrayList<GroupRelationInfo> relationInfos = null;
                    // A malformed list is logged and leaves receivers null, which clears the label
                    // below.
                    try {
                        relationInfos = GsonHolder.getGson().fromJson(text, type);
                    } catch (Exception e) {
                        FileLogger.logError("PublishArticlesReserveR", " fromJson error", e);
                    }
                    receivers = relationInfos;
                    if (receivers == null || receivers.isEmpty()) {
                        personView.setText("");
                        return;
                    }
                    int size = receivers.size();
                    if (size == 1) {
                        personView.setText(receivers.get(0).getName());
                    } else {
                        personView.setText(getString(R.string.publish_notice_members_fmt, size));
                    }
                    break;
            }
            // Handled results return here, so the superclass call below runs only for results that
            // are not OK or have no data.
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        // Cancelling only hides the picker, so endTime keeps its previous value.
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag set in onViewCreated identifies which box changed. A box with any other tag is
        // ignored.
        String key = (String) buttonView.getTag();
        if ("allow_edit".equals(key)) {
            allowEdit = isChecked;
        } else if ("completed".equals(key)) {
            completed = isChecked;
        }
    }

    /**
     * 列表项的点击事件
     */
    @Override
    public void onClick(View v) {
        // Any row tap first closes the date picker, so it doesn't stay open while another action
        // starts.
        if (datePicker != null) {
            datePicker.hide();
        }
        int id = v.getId();
        if (id == R.id.end_time_item) {
            datePicker.showPicker();
        } else if (id == R.id.completed_mode_item) {
            showCompletedModePicker();
        } else if (id == R.id.person_item) {
            // The current receivers' user ids are passed without duplicates to preselect them; ids
            // A, A, B, for example, give [A, B]. With no receivers, null is passed.
            ArrayList<String> selectedIds = null;
            if (receivers != null && !receivers.isEmpty()) {
                selectedIds = new ArrayList<>();
                for (GroupRelationInfo info : receivers) {
                    String id1 = info.getUserId();
                    if (!selectedIds.contains(id1)) {
                        selectedIds.add(id1);
                    }
                }
            }
            Intent intent = GroupMembers.createIntent(getActivity(), ClientInfo.currentGroupId(), ClientInfo.currentGroupNumber(),
                    ClientInfo.currentGroupName(), true, selectedIds, null);
            // The selection comes back through onActivityResult under request code 1.
            startActivityForResult(intent, 1);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing and clearing the menu lets showCompletedModePicker build a new one if the view
        // is recreated.
        if (modelPicker != null) {
            modelPicker.release();
            modelPicker = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.publish_role_title);
        // The returned TextView is the one the callbacks later write the chosen value into.
        endTimeView = UIAction.initOptionalItem(view, R.id.end_time_item, R.string.dormitory_end_time, this, false);
        // Both boxes start checked to match the true defaults of allowEdit and completed. Their
        // tags are the keys onCheckedChanged compares.
        allowEditBox = UIAction.initCheckBoxWithListener(view, R.id.allow_edit_item, R.string.dormitory_allow_edit, true, this);
        allowEditBox.setTag("allow_edit");

        completedBox = UIAction.initCheckBoxWithListener(view, R.id.completed_item, R.string.dormitory_completed, true, this);
        completedBox.setTag("completed");
        completedModeView = UIAction.initOptionalItem(view, R.id.completed_mode_item, R.string.dormitory_completed_model, this, false);

        personView = UIAction.initOptionalItem(view, R.id.person_item, R.string.clothing_receive_person, this, false);


        addressEdit = UIAction.setupEditItem(view, R.id.address_item, R.string.clothing_address, false, false);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // Opens the picker at the current time. onActivityCreated moves it to a restored end time
        // when there is one.
        datePicker.setDate(new Date());
        // Registers this fragment as the layout's keyboard callback so keyboard events can close
        // the date picker.
        DetectKeyboardRelativeLayout v = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        v.setCallback(this);
        v.setDetectOnMeasure(true);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        completedView = view.findViewById(R.id.completed_display_view);
        // Stays hidden until a mode other than "1" is chosen or restored.
        completedView.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_reserve_role;
    }

    @Override
    public void onKeyboardChanged(boolean onOff, int repKeyboardH, int statusBarH, int softInputH, int softInputWith) {

    }


    @Override
    public void onMenuItemClick(ActionMenu menu, ActionMenu.ActionMenuItem menuItem) {
        if (menu == modelPicker) {
            // The numeric item id becomes the string mode, so item 2 gives "2".
            modelType = String.valueOf(menuItem.getId());
            String modelMsg = (String) menuItem.getValue();
            completedModeView.setText(modelMsg);
            completedView.setVisibility(String.valueOf(1).equals(modelType) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the exit dialog created in handleBack closes the page here.
        if (dialog == confirmDialog) {
            closePage();
        }
    }

    @Override
    public boolean interceptKey(int keyCode) {
        return false;
    }

    @Override
    public boolean isKeyboardLocked() {
        return false;
    }
}
