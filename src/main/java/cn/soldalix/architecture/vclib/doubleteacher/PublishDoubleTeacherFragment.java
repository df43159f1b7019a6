/*
 * Publish screen for a double-teacher message, built on the shared vc-lib publish fragment. It
 * adds a title field, a check-time picker and a target-group picker, and hides the inherited
 * before-class, after-class and evaluation sections. The pickers fill the checkTime and groups
 * fields: one through an options dialog, the other through the group-selection activity result
 * with request code 301. canSubmitMessage then checks the title and groups and writes them, with
 * the check time, onto the outgoing message. loadRelationInfos supplies a fixed list of five
 * relation types.
 */
package cn.soldalix.architecture.vclib.doubleteacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishVcLibMessageFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishDoubleTeacherFragment")
public class PublishDoubleTeacherFragment extends PublishVcLibMessageFragment {

    /**
     * Taken from the select_all extra of the group picker result; when true, the target label
     * shows the all text instead of a count.
     */
    private boolean selectAll;
    /**
     * Holds the latest non-empty list from the group picker; it stays null until one arrives, and
     * while it is null onClick opens the picker with no preselection.
     */
    private List<GroupInfo> groups;
    private TextView checkTimeView;
    private TextView targetView;
    private EditText titleEdit;

    // 0: 关闭，其他为设定的检查时间（分钟）
    private int checkTime;
    /**
     * Minute values shown in this order between the close and cancel items. Each value is also the
     * item id, so a selection passes it straight to setCheckTime.
     */
    public int[] checkTimeOptions = new int[]{3, 5, 10, 15};
    /**
     * Built on the first tap and reused after that.
     */
    private OptionsDialog checkTimeDialog;

    /**
     * Only the field and its label change here; the value reaches the message in canSubmitMessage.
     */
    public void setCheckTime(int min) {
        checkTime = min;
        if (checkTime == 0) {
            checkTimeView.setText(R.string.close);
        } else {
            checkTimeView.setText(getString(R.string.min_fmt, min));
        }
    }
    @Override
    protected boolean canSubmitMessage(Message message) {
        boolean canSubmit = false;
        String title = titleEdit.getText().toString();
        if (StringUtils.isEmpty(title)) {
            showShortToast(String.format(getString(R.string.please_input_fmt), getString(R.string.questionnaire_title)));
            return canSubmit;
        }

        List<GroupInfo> groups = this.groups;
        if (Utility.isEmpty(groups)) {
            showShortToast(String.format(getString(R.string.please_select_fmt), getString(R.string.give_lessons_obj)));
            return canSubmit;
        }

        message.setType("1269");
        // A positive check time is attached as DataRecord JSON; 0 sets the JSON to null, so no
        // check time is sent.
        if (checkTime > 0) {
            DataRecord dataRecord = new DataRecord();
            dataRecord.checkTime = checkTime;
            message.setMsgJson(dataRecord.toJson());
        } else {
            message.setMsgJson(null);
        }
        message.setIsPrivate("1");
        message.setToUsers(GroupInfo.toImGroups(groups));
        message.setTitle(title);

        return true;
    }

    @Override
    public boolean isVcMode() {
        return false;
    }

    @Override
    protected void loadCachedAndServerSettings() {

    }

    @Override
    protected void refreshBeforeClassList() {

    }

    @Override
    protected void refreshAfterClassList() {

    }

    @Override
    protected List<GroupRelationInfo> loadRelationInfos() {
        // Builds five fixed entries on each call; the returned list keeps this order.
        List<GroupRelationInfo> relationInfos = new ArrayList<>();
        GroupRelationInfo courseWare = new GroupRelationInfo();
        courseWare.setType("1151");
        courseWare.setName("课件");
        relationInfos.add(courseWare);
        GroupRelationInfo practice = new GroupRelationInfo();
        practice.setType("1047");
        practice.setName("习题");
        relationInfos.add(practice);
        GroupRelationInfo read = new GroupRelationInfo();
        read.setType("1069");
        read.setName("阅读");
        relationInfos.add(read);
        GroupRelationInfo res = new GroupRelationInfo();
        res.setType("1072");
        res.setName("资源");
        relationInfos.add(res);
        GroupRelationInfo video = new GroupRelationInfo();
        video.setType("1156");
        video.setName("视频");
        relationInfos.add(video);
        return relationInfos;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped, because getString and
        // the label views need an attached fragment.
        if (!isAdded()) {
            return;
        }
        // -1 is Activity.RESULT_OK; any other result code goes to the base handler unchanged.
        if (resultCode != -1) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 301: {
                // A missing or empty text extra leaves groups and the label as they were.
                String jsonString = data.getStringExtra("text");
                if (!StringUtils.isEmpty(jsonString)) {
                    List<GroupInfo> groupInfos = Utility.parseJsonList(jsonString, GroupInfo.class);
                    // An empty parsed list resets the label to the hint but keeps the groups
                    // chosen before.
                    if (Utility.isEmpty(groupInfos)) {
                        targetView.setText(R.string.hint_should);
                        return;
                    }
                    groups = groupInfos;
                    selectAll = data.getBooleanExtra("select_all", false);
                    if (selectAll) {
                        targetView.setText(R.string.all);
                        return;
                    }
                    // Counts entries whose type is neither 3 nor 4. For example, types 1, 3 and 2
                    // give a count of 2, and a list holding only types 3 and 4 shows the hint.
                    int count = 0;
                    for (GroupInfo gi : groupInfos) {
                        if ("3".equals(gi.getType()) || "4".equals(gi.getType())) {
                            continue;
                        }

                        count++;
                    }
                    if (count > 0) {
                        targetView.setText(getString(R.string.publish_school_notice_class_members_fmt, count));
                    } else {
                        targetView.setText(R.string.hint_should);
                    }
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.check_time) {
            // The dialog is filled in this order: close with id 0, the minute items, then cancel
            // with id -2.
            if (checkTimeDialog == null) {
                checkTimeDialog = new OptionsDialog(getActivity());
                checkTimeDialog.addResItem(0, R.string.close);
                for (int min : checkTimeOptions) {
                    checkTimeDialog.addItem(min, getString(R.string.min_fmt, min));
                }
                checkTimeDialog.addResItem(-2, R.string.cancel);
                checkTimeDialog.setItemListener(new OptionsDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                        int id = item.getId();
                        // -2 only hides the dialog. Every other id reaches setCheckTime, so close
                        // (0) turns the check off and a minute item sets that many minutes.
                        switch (id) {
                            case -2: {
                                dialog.hide();
                                break;
                            }
                            default:{
                                setCheckTime(id);
                                break;
                            }
                        }
                    }
                });
            }
            checkTimeDialog.show();
        } else if (id == R.id.taget_obj) {
            // Builds the preselected ids from the current groups and skips repeats. The list stays
            // null when nothing has been chosen yet, and that null test is also the intent's third
            // argument.
            ArrayList<Integer> select = null;
            if (groups != null) {
                select = new ArrayList<>();
                for (GroupInfo gi : groups) {
                    Integer id1 = gi.getId().intValue();
                    if (!select.contains(id1)) {
                        select.add(id1);
                    }
                }
            }
            Intent intent = NormalActivity.createSelectGroupIntent(getActivity(), groupNumber, select == null);
            intent.putExtra("is_selected", select);
            intent.putExtra("display_type", 1);
            // 301 is the request code that onActivityResult handles for this picker.
            startActivityForResult(intent, 301);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The title, check-time and target rows sit inside the double-teacher settings block,
        // which is made visible here before the base setup runs.
        View setting = view.findViewById(R.id.double_teacher_settings);
        setting.setVisibility(View.VISIBLE);
        View titleHolder = setting.findViewById(cn.soldalix.ui.R.id.title);
        titleEdit = titleHolder.findViewById(R.id.edit);
        titleEdit.setHint(R.string.questionnaire_title);

        // Both rows send taps to this fragment's onClick, which matches them by view id.
        checkTimeView = UIAction.initOptionalItem(view, R.id.check_time, R.string.check_listen_class, this, true);
        targetView = UIAction.initOptionalItem(view, R.id.taget_obj, R.string.give_lessons_obj, this, true);
        super.onViewCreated(view, savedInstanceState);
        // The three inherited sections are hidden after the base setup, so this screen shows only
        // its own settings.
        beforeClassView.setVisibility(View.GONE);
        afterClassView.setVisibility(View.GONE);
        evaluateView.setVisibility(View.GONE);
    }

}
