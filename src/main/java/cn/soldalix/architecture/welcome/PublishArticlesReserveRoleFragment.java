/*
 * A form that sets up a reservation role: end time, allow-edit and completed flags, completion
 * mode, address and members. It is pre-filled from JSON in the "text" extra, validated when
 * confirmed, and returned as ArticlePublishInfo JSON under "text" through setResultAndFinish. Mode
 * "1", the reservation option, hides the address and member section and skips their checks and
 * fields. Checkbox changes update allowEdit and completed through their tags. The date picker is
 * hidden whenever another item, a keyboard event or a picker mode change takes focus. A back press
 * with any field filled asks for confirmation through an exit dialog.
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

@FragmentName("PublishArticlesReserveRoleFragment")
public class PublishArticlesReserveRoleFragment extends BaseFragment2
        implements PickerBase.PickerListener, KeyboardListener,
        CompoundButton.OnCheckedChangeListener, ActionMenu.ActionMenuListener,
        DialogInterface.OnClickListener, BackPressHandler {

    /**
     * Earlier publish info to edit. If it is absent or cannot be parsed, the form keeps its
     * defaults.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    private TextView endTimeView;

    private DateHourPicker datePicker;

    private CheckBox allowEditBox;//允许编辑

    private CheckBox completedBox;//确认完成

    //完成方式
    private TextView completedModeView;

    /**
     * The id of the chosen menu item as a string: "1" for reservation, "2" for online. It is null
     * until chosen or pre-filled.
     */
    private String reserveMode;

    //地址
    private EditText addressView;

    //人员
    private TextView personView;
    /**
     * Null and empty both mean no one is selected; every check treats them the same.
     */
    private List<GroupRelationInfo> members;

    private View completedView;

    /**
     * Set only by an accepted picker confirmation or a successfully parsed pre-fill.
     */
    private Date endTime;

    /**
     * These defaults match the true passed when the checkboxes are set up in onViewCreated.
     */
    private boolean allowEdit = true; // 允许编辑
    private boolean completed = true; // 确认完成

    private ActionMenu modePicker;
    private CustomDialog dialog;

    public static Intent newIntent(Context paramContext,String jsonInfo) {
        Intent intent = buildIntent(paramContext, PublishArticlesReserveRoleFragment.class);
        IntentExtras.put(intent, PublishArticlesReserveRoleFragment.class,jsonInfo);
        NormalActivity.applyWindowFlags(intent);
        return intent;
    }
    private DetectKeyboardRelativeLayout root;

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_reserve_role;
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        super.onLeftButtonClick(v, id);
        // Checks run in this order: end time, address (unless mode is "1"), mode, members. With no
        // mode chosen, !"1".equals(null) is true, so an empty address is reported before the
        // missing mode.
        if (endTime == null) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.dormitory_end_time)));
            return;
        }

        String address = addressView.getText().toString().trim();
        if (!String.valueOf(1).equals(reserveMode)) {
            if (StringUtils.isEmpty(address)) {
                showShortToast(getString(R.string.please_input_fmt, getString(R.string.clothing_address)));
                return;
            }
        }

        if (StringUtils.isEmpty(reserveMode)) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.dormitory_completed_model)));
            return;
        }

        if (!String.valueOf(1).equals(reserveMode)) {
            if (members == null || members.isEmpty()) {
                showShortToast(getString(R.string.please_select_fmt, getString(R.string.dialy_article_person)));
                return;
            }
        }

        ArticlePublishInfo info = new ArticlePublishInfo();
        info.setEndTime(DateUtils.formatDateTime(endTime));

        // The booleans are sent as the string form of the YES or NO flag.
        String allow = String.valueOf(allowEdit ? Constants.FindInterfaceFlags.YES : Constants.FindInterfaceFlags.NO);
        info.setAllowEdit(allow);
        String complete = String.valueOf(completed ? Constants.FindInterfaceFlags.YES : Constants.FindInterfaceFlags.NO);
        info.setCompleted(complete);
        info.setCompletedMode(reserveMode);
        // 预约方式不需要地址和人员
        if (!String.valueOf(1).equals(reserveMode)) {
            info.setAddress(address);
            info.setMembers(members);
        }

        Intent intent = new Intent();
        // The result uses the same "text" key and JSON type that this screen reads as its own
        // input.
        intent.putExtra("text", Utility.toJson(info));
        setResultAndFinish(intent);

    }

    @Override
    public void onPickerModeChange(int mode) {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onPickerConfirm() {
        Date date = datePicker.getDate();
        // A time earlier than now is rejected and the picker stays open. A time equal to now
        // passes, because after is strict.
        if (new Date().after(date)) {
            showToastRes(R.string.admission_notice_time_after_toast);
            return;
        }
        endTime = date;
        endTimeView.setText(DateUtils.formatDisplayTime(date.getTime()));
        datePicker.hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without input the form keeps the current date in the picker, both flags true and no
        // mode.
        if (StringUtils.isEmpty(mJsonInfo)) {
            return;
        }
        ArticlePublishInfo info = Utility.fromJson(mJsonInfo, ArticlePublishInfo.class);
        if (info == null) {
            return;
        }

        String dateTimeStr = info.getEndTime();
        if (!StringUtils.isEmpty(dateTimeStr)) {
            Date date = DateUtils.parseDateTime(getActivity(), dateTimeStr);
            if (date != null) {
                this.endTime = date;
                datePicker.setDate(endTime);
                endTimeView.setText(DateUtils.formatDisplayTime(date.getTime()));
            }
        }

        // Any value other than the YES string, including null, becomes false and unchecks the box.
        allowEdit = String.valueOf(Constants.FindInterfaceFlags.YES).equals(info.getAllowEdit());
        allowEditBox.setChecked(allowEdit);

        completed = String.valueOf(Constants.FindInterfaceFlags.YES).equals(info.getCompleted());
        completedBox.setChecked(completed);

        reserveMode = info.getCompletedMode();

        // Any mode other than "1", including null, shows the online label and makes the completed
        // section visible.
        completedModeView.setText(String.valueOf(1).equals(reserveMode) ?
                R.string.dormitory_completed_model_reservation : R.string.daily_article_online);
        completedView.setVisibility(String.valueOf(1).equals(reserveMode) ? View.GONE : View.VISIBLE);

        addressView.setText(StringUtils.nullToEmpty(info.getAddress()));
        members = info.getMembers();
        // The label is empty for no members, the name for one member, or a count, e.g. 3 members
        // fills the format with 3.
        if (members == null || members.isEmpty()) {
            personView.setText("");
        } else {
            int size = members.size();
            if (size == 1) {
                personView.setText(members.get(0).getName());
            } else {
                personView.setText(getString(R.string.publish_notice_members_fmt, size));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK and non-null data is handled here; everything else
        // goes to the base class.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1: {
                    String jsonMembers = data.getStringExtra("text");
                    // An empty result clears the selection and the label before returning.
                    if (StringUtils.isEmpty(jsonMembers)) {
                        personView.setText("");
                        members = null;
                        new ClearMembersRequest().setSelected(false);
                        return;
                    }
                    Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {}.getType();
                    List<GroupRelationInfo> list;
                    // A parse failure is logged and treated as no members.
                    try {
                        list = GsonHolder.getGson().fromJson(jsonMembers, type);
                    } catch (Exception e) {
                        FileLogger.logError("PublishArticlesReserveR", " fromJson error", e);
                        list = null;
                    }
                    members = list;
                    if (members == null || members.isEmpty()) {
                        personView.setText("");
                    } else {
                        int size = members.size();
                        if (size == 1) {
                            personView.setText(members.get(0).getName());
                        } else {
                            personView.setText(getString(R.string.publish_notice_members_fmt, size));
                        }
                    }
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String tag = (String) buttonView.getTag();
        if ("allow_edit".equals(tag)) {
            allowEdit = isChecked;
        } else if ("completed".equals(tag)) {
            completed = isChecked;
        }
    }

    @Override
    public void onClick(View v) {
        // The picker is hidden first so that opening the menu or the member list never leaves it
        // on screen. The end-time item then shows it again.
        if (datePicker != null) {
            datePicker.hide();
        }
        switch (v.getId()) {
            case R.id.end_time_item:
                datePicker.showAfterHidingKeyboard();
                return;
            case R.id.completed_mode_item:
                showModePicker();
                return;
            case R.id.person_item: {
                // The current members are passed as a deduplicated list of user ids, or null when
                // none are selected.
                ArrayList<String> userIds = null;
                if (members != null && !members.isEmpty()) {
                    userIds = new ArrayList<>();
                    for (GroupRelationInfo i : members) {
                        String userId = i.getUserId();
                        if (!userIds.contains(userId)) {
                            userIds.add(userId);
                        }
                    }
                }

                Intent intent = GroupMembers.createIntent(getActivity(), ClientInfo.getGroupId(), ClientInfo.getGroupNumber(), ClientInfo.getGroupName(), true, userIds, null);
                // Request code 1 matches the handler in onActivityResult.
                startActivityForResult(intent, 1);
            } return;
        }
        super.onClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The menu is dismissed together with the view and cleared, so showModePicker builds a new
        // one next time.
        if (modePicker != null) {
            modePicker.dismiss();
            modePicker = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.publish_role_title);
        endTimeView = UIAction.initOptionalItem(view, R.id.end_time_item, R.string.dormitory_end_time, this, false);
        allowEditBox = UIAction.initCheckBoxWithListener(view, R.id.allow_edit_item, R.string.dormitory_allow_edit, true, this);
        allowEditBox.setTag("allow_edit");
        completedBox = UIAction.initCheckBoxWithListener(view, R.id.completed_item, R.string.dormitory_completed, true, this);
        completedBox.setTag("completed");
        completedModeView = UIAction.initOptionalItem(view, R.id.completed_mode_item, R.string.dormitory_completed_model, this, false);
        personView = UIAction.initOptionalItem(view, R.id.person_item, R.string.dialy_article_person, this, false);
        addressView = UIAction.setupEditItem(view, R.id.address_item, R.string.clothing_address, false, false);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // The picker starts at the current time until a pre-fill replaces it.
        datePicker.setDate(new Date());

        root = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        root.setCallback(this);
        // The root layout reports keyboard changes to this fragment; onKeyboardEvent then closes
        // the picker.
        root.setDetectOnMeasure(true);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        completedView = view.findViewById(R.id.completed_display_view);
        completedView.setVisibility(View.GONE);
    }

    @Override
    public void onKeyboardChanged(boolean show, int type, int x, int y, int height) {
    }


    @Override
    public void onKeyboardEvent(int itemId) {
        // The item id is passed on but ignored, because onPickerModeChange only hides the picker.
        onPickerModeChange(itemId);
    }

    private void showModePicker() {
        // The menu is built once. Its item ids 1 and 2 become reserveMode, and each item's data
        // holds the display text read back on click.
        if (modePicker == null) {
            modePicker = ActionMenu.create(getActivity());
            modePicker.setListener(this);
            modePicker.addItem(1, R.string.dormitory_completed_model_reservation, getString(R.string.dormitory_completed_model_reservation));
            modePicker.addItem(2, R.string.daily_article_online, getString(R.string.daily_article_online));
        }
        // A second tap while the menu is open does nothing.
        if (modePicker.isShowing()) {
            return;
        }
        modePicker.show();
    }

    @Override
    public void onActionMenuItemClick(ActionMenu menu, ActionMenu.ActionMenuItem menuItem) {
        if (menu == modePicker) {
            // The clicked item's id becomes the mode, and the completed section is shown for every
            // mode except "1".
            reserveMode = String.valueOf(menuItem.getId());
            String name = (String) menuItem.getData();
            completedModeView.setText(name);
            completedView.setVisibility(String.valueOf(1).equals(reserveMode) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Whichever dialog button reports here closes the page; the which value is not checked.
        if (dialogInterface == dialog) {
            closePage();
        }
    }

    @Override
    public boolean onBackPressed() {
        // 有已填写内容时，退出前先确认
        if (isInputValid()){
            // Returning true consumes the back press while the dialog is open. Returning false
            // lets normal back handling run.
            dialog = UIAction.createExitDialog(getActivity(), this);
            dialog.show();
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldInterceptKeyboard() {
        return false;
    }

    private boolean isInputValid() {
        String address = addressView.getText().toString().trim();
        // Returns false only when the end time, mode, members and address are all empty; the
        // checkboxes do not count. For example, typing only an address makes it return true, so
        // back shows the dialog.
        if (endTime == null &&StringUtils.isEmpty(reserveMode) && (members==null || members.isEmpty()) && StringUtils.isEmpty(address)) return false;
        return true;
    }
}
