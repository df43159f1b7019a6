/*
 * Edits the permission flags of a class-tree entry passed in as JSON, and returns the edited JSON
 * as extra "text". onCreate parses the input into groupInfo, and onViewCreated wires each
 * permission row and its checkbox to this fragment. onActivityCreated then copies groupInfo into
 * the checkboxes and requests the class categories. Row clicks and checkbox changes both write
 * into groupInfo, and the class picker, filled from the category reply, writes its choice there in
 * onPick. onLeftButtonClick serialises groupInfo back and finishes, so every edit lives only in
 * that one object until then.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.ui.view.EduClassInfoSelector;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClassSelectData;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * <p>班级树班级/部门权限</p>
 */
@FragmentName("ClassTreeCreateClassPermissionFragment")
public class ClassTreeCreateClassPermissionFragment extends BaseFragment2
        implements CompoundButton.OnCheckedChangeListener, PickerBase.PickerListener {

    /**
     * Filled by the autowire annotation from the value named "text"; onCreate closes the screen
     * when it is empty or does not parse.
     */
    @SimpleAutowire("text")
    String mJsonInfo;
    private EduClassInfoSelector classSelector;
    private TextView classInfoText;

    private CheckBox columnCheckBox;
    private CheckBox personNewCheckBox;
    private CheckBox personCommentCheckBox;
    private CheckBox personJoinCheckBox;
    private CheckBox personVisitCheckBox;
    private CheckBox personAuditCheckBox;
    private CheckBox personExitCheckBox;
    private CheckBox personNameCheckBox;

    /**
     * The single model that all handlers edit; its JSON is the result handed back to the caller.
     */
    private GroupInfo groupInfo;

    /**
     * Null until a successful category reply; while it is null or empty, the class row sends the
     * request again instead of opening the picker.
     */
    private List<CategoryResp.Category> categories;

    /**
     * Last class chosen; restored from groupInfo's class info in onActivityCreated and replaced in
     * onPick.
     */
    private ClassSelectData selectedData;

    /**
     * Created lazily by getPermissionLogic; go through that getter rather than reading the field.
     */
    private CategoryLogic permissionLogic;

    /**
     * Create a new {@link android.content.Intent} to start the {@link ClassTreeCreateClassPermissionFragment}
     * @param context the calling context
     * @param info 班级树信息
     * @return intent
     */
    public static Intent newIntent(Context context, String info) {
        Intent intent = BaseFragment2.createActivityIntent(context, ClassTreeCreateClassPermissionFragment.class);
        IntentExtras.put(intent, ClassTreeCreateClassPermissionFragment.class, info);
        return intent;
    }

    private void requestCategories() {
        // Asks for the three category types in one call as the comma-separated list "276,277,275";
        // the reply comes back through onResponse.
        StringBuilder IDs = new StringBuilder();
        IDs.append("276");
        IDs.append(",").append("277");
        IDs.append(",").append("275");
        getPermissionLogic().requestCategoryByType(this.getUserId(), "", IDs.toString(), getResponseListener());
    }

    /**
     * Created on first use with the application context rather than the activity.
     */
    private CategoryLogic getPermissionLogic() {
        if (permissionLogic == null) {
            permissionLogic = new CategoryLogic(getActivity().getApplicationContext());
        }
        return permissionLogic;
    }

    @Override
    public void onResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Id 1314 is treated as the category reply; all other ids go to the base class.
        if (requestId != 1314) {
            super.onResponse(response);
        } else {
            CategoryResp data = (CategoryResp) response.getData();
            // A missing body or any code other than 1 shows the error and keeps the previous
            // categories.
            if (data == null || data.getCode() != 1) {
                showError(response);
                return;
            }
            categories = data.getCategories();
            // The selector is only fed a non-empty list. An empty reply still replaces categories,
            // so the next class-row click requests again.
            if (categories != null && !categories.isEmpty()) {
                classSelector.setList(categories);
            }
        }
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        // Returns the current groupInfo, with all edits made so far, as JSON under "text".
        Intent data = new Intent();
        data.putExtra("text", groupInfo.toJson());
        setResultAndFinish(data);
    }

    @Override
    public void onPick() {
        // A null selection leaves groupInfo and the shown text unchanged; the picker is hidden
        // either way.
        selectedData = classSelector.getSelectData();
        if (selectedData != null) {
            groupInfo.setClassInfo(selectedData.toJson());
            classInfoText.setText(selectedData.getDisplayName());
        }
        if (classSelector.isShowing()) {
            classSelector.hide();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a model, every checkbox takes its default: column off, all member permissions
        // on.
        if (groupInfo == null) {
            columnCheckBox.setChecked(false);
            personNewCheckBox.setChecked(true);
            personCommentCheckBox.setChecked(true);
            personJoinCheckBox.setChecked(true);
            personVisitCheckBox.setChecked(true);
            personAuditCheckBox.setChecked(true);
            personExitCheckBox.setChecked(true);
            personNameCheckBox.setChecked(true);
            return;
        }

        // Column shows on only for a non-empty value other than the text form of YES. So "" or YES
        // shows off, and "4" shows on.
        columnCheckBox.setChecked(!StringUtils.isEmpty(groupInfo.getColumnPermission())
                && !String.valueOf(Constants.FindInterfaceFlags.YES).equals(groupInfo.getColumnPermission()));
        // Each member permission shows on when it is unset (null) or YES, and off for anything
        // else. setChecked notifies onCheckedChanged whenever the state actually changes, and that
        // writes YES or the off value back, so an unset value can become explicit here.
        personNewCheckBox.setChecked(groupInfo.getNewPermission() == null ||
                Constants.FindInterfaceFlags.YES.equals(groupInfo.getNewPermission()));
        personCommentCheckBox.setChecked(groupInfo.getCommentPermission() == null ||
                Constants.FindInterfaceFlags.YES.equals(groupInfo.getCommentPermission()));
        personJoinCheckBox.setChecked(groupInfo.getJoinPermission() == null ||
                Constants.FindInterfaceFlags.YES.equals(groupInfo.getJoinPermission()));
        personVisitCheckBox.setChecked(groupInfo.getVisitPermission() == null ||
                Constants.FindInterfaceFlags.YES.equals(groupInfo.getVisitPermission()));
        personAuditCheckBox.setChecked(groupInfo.getAuditPermission() == null ||
                Constants.FindInterfaceFlags.YES.equals(groupInfo.getAuditPermission()));
        personExitCheckBox.setChecked(groupInfo.getExitPermission() == null ||
                Constants.FindInterfaceFlags.YES.equals(groupInfo.getExitPermission()));
        personNameCheckBox.setChecked(groupInfo.getNamePermission() == null
                || Constants.FindInterfaceFlags.YES.equals(groupInfo.getNamePermission()));
        // Categories are requested here only when a model exists; the class row can still request
        // them later.
        requestCategories();
        String orgPath = groupInfo.getClassInfo();
        // Restores the saved class choice, so the row shows its display name before the picker is
        // ever opened.
        if (!StringUtils.isEmpty(orgPath)) {
            selectedData = ClassSelectData.fromJson(orgPath);
            classInfoText.setText(selectedData.getDisplayName());
        }
    }


    @Override
    public void onCancel() {
        // Hides the picker without touching selectedData or groupInfo.
        if (classSelector.isShowing()) {
            classSelector.hide();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs for the setChecked calls made from onActivityCreated and onClick as well as for
        // taps. With no model, nothing is written.
        if (groupInfo == null) {
            return;
        }
        // Relies on every checkbox being tagged in onViewCreated; the strings here must match
        // those tags exactly, including "person_visity".
        String tag = (String) buttonView.getTag();
        switch (tag) {
            case "column":
                // Column is stored as a string: checked writes "4", unchecked writes the text form
                // of YES. onClick uses the same pair for the column row.
                groupInfo.setColumnPermission(isChecked ? "4" : String.valueOf(Constants.FindInterfaceFlags.YES));
                break;
            case "person_new":
                groupInfo.setNewPermission(isChecked ? Constants.FindInterfaceFlags.YES : Constants.FindInterfaceFlags.NO);
                break;
            case "person_comment":
                groupInfo.setCommentPermission(isChecked ? Constants.FindInterfaceFlags.YES : Constants.FindInterfaceFlags.NO);
                break;
            case "person_join":
                groupInfo.setJoinPermission(isChecked ? Constants.FindInterfaceFlags.YES : Constants.FindInterfaceFlags.NO);
                break;
            case "person_visity":
                groupInfo.setVisitPermission(isChecked ? Constants.FindInterfaceFlags.YES : Constants.FindInterfaceFlags.NO);
                break;
            case "person_audit":
                groupInfo.setAuditPermission(isChecked ? Constants.FindInterfaceFlags.YES : Constants.FindInterfaceFlags.NO);
                break;
            case "person_exit":
                // Exit is the one member permission whose off value is 2 rather than NO; onClick
                // writes the same pair.
                groupInfo.setExitPermission(Integer.valueOf(isChecked ? Constants.FindInterfaceFlags.YES.intValue() : 2));
                break;
            case "person_name":
                groupInfo.setNamePermission(isChecked ? Constants.FindInterfaceFlags.YES : Constants.FindInterfaceFlags.NO);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.class_info_item) {
            // With no categories yet, the click only re-sends the request; the user must tap again
            // after the reply has filled the selector.
            if (categories == null || categories.isEmpty()) {
                requestCategories();
                return;
            }
            classSelector.showAfterHidingKeyboard();
        } else if (id == R.id.column_item) {
            // Cycles the column value: empty or YES becomes "4" and checks the box, and anything
            // else becomes YES and unchecks it. The setChecked call then runs onCheckedChanged,
            // which writes the same value again.
            if (StringUtils.isEmpty(groupInfo.getColumnPermission())) {
                groupInfo.setColumnPermission("4");
                columnCheckBox.setChecked(true);
            } else {
                if (String.valueOf(Constants.FindInterfaceFlags.YES).equals(groupInfo.getColumnPermission())) {
                    groupInfo.setColumnPermission("4");
                    columnCheckBox.setChecked(true);
                } else {
                    groupInfo.setColumnPermission(String.valueOf(Constants.FindInterfaceFlags.YES));
                    columnCheckBox.setChecked(false);
                }
            }
        } else if (id == R.id.person_new_item) {
            // Member rows toggle from what is shown. Unset (null) and YES both show on, so a click
            // turns them to NO and unchecks the box; any other value turns to YES and checks it.
            // The rows below follow the same pattern.
            if (groupInfo.getNewPermission() == null) {
                groupInfo.setNewPermission(Constants.FindInterfaceFlags.NO);
                personNewCheckBox.setChecked(false);
            } else if (Constants.FindInterfaceFlags.YES.equals(groupInfo.getNewPermission())) {
                groupInfo.setNewPermission(Constants.FindInterfaceFlags.NO);
                personNewCheckBox.setChecked(false);
            } else {
                groupInfo.setNewPermission(Constants.FindInterfaceFlags.YES);
                personNewCheckBox.setChecked(true);
            }
        } else if (id == R.id.person_comment_item) {
            if (groupInfo.getCommentPermission() == null) {
                groupInfo.setCommentPermission(Constants.FindInterfaceFlags.NO);
                personCommentCheckBox.setChecked(false);
            } else if (Constants.FindInterfaceFlags.YES.equals(groupInfo.getCommentPermission())) {
                groupInfo.setCommentPermission(Constants.FindInterfaceFlags.NO);
                personCommentCheckBox.setChecked(false);
            } else {
                groupInfo.setCommentPermission(Constants.FindInterfaceFlags.YES);
                personCommentCheckBox.setChecked(true);
            }
        } else if (id == R.id.person_join_item) {
            if (groupInfo.getJoinPermission() == null) {
                groupInfo.setJoinPermission(Constants.FindInterfaceFlags.NO);
                personJoinCheckBox.setChecked(false);
            } else if (Constants.FindInterfaceFlags.YES.equals(groupInfo.getJoinPermission())) {
                groupInfo.setJoinPermission(Constants.FindInterfaceFlags.NO);
                personJoinCheckBox.setChecked(false);
            } else {
                groupInfo.setJoinPermission(Constants.FindInterfaceFlags.YES);
                personJoinCheckBox.setChecked(true);
            }
        } else if (id == R.id.person_visity_item) {
            if (groupInfo.getVisitPermission() == null) {
                groupInfo.setVisitPermission(Constants.FindInterfaceFlags.NO);
                personVisitCheckBox.setChecked(false);
            } else if (Constants.FindInterfaceFlags.YES.equals(groupInfo.getVisitPermission())) {
                groupInfo.setVisitPermission(Constants.FindInterfaceFlags.NO);
                personVisitCheckBox.setChecked(false);
            } else {
                groupInfo.setVisitPermission(Constants.FindInterfaceFlags.YES);
                personVisitCheckBox.setChecked(true);
            }
        } else if (id == R.id.person_audit_item) {
            if (groupInfo.getAuditPermission() == null) {
                groupInfo.setAuditPermission(Constants.FindInterfaceFlags.NO);
                personAuditCheckBox.setChecked(false);
            } else if (Constants.FindInterfaceFlags.YES.equals(groupInfo.getAuditPermission())) {
                groupInfo.setAuditPermission(Constants.FindInterfaceFlags.NO);
                personAuditCheckBox.setChecked(false);
            } else {
                groupInfo.setAuditPermission(Constants.FindInterfaceFlags.YES);
                personAuditCheckBox.setChecked(true);
            }
        } else if (id == R.id.person_exit_item) {
            // Exit uses 2 as its off value instead of NO, matching onCheckedChanged.
            if (groupInfo.getExitPermission() == null) {
                groupInfo.setExitPermission(2);
                personExitCheckBox.setChecked(false);
            } else if (Constants.FindInterfaceFlags.YES.equals(groupInfo.getExitPermission())) {
                groupInfo.setExitPermission(2);
                personExitCheckBox.setChecked(false);
            } else {
                groupInfo.setExitPermission(Constants.FindInterfaceFlags.YES);
                personExitCheckBox.setChecked(true);
            }
        } else if (id == R.id.person_name_item) {
            if (groupInfo.getNamePermission() == null) {
                groupInfo.setNamePermission(Constants.FindInterfaceFlags.NO);
                personNameCheckBox.setChecked(false);
            } else if (Constants.FindInterfaceFlags.YES.equals(groupInfo.getNamePermission())) {
                groupInfo.setNamePermission(Constants.FindInterfaceFlags.NO);
                personNameCheckBox.setChecked(false);
            } else {
                groupInfo.setNamePermission(Constants.FindInterfaceFlags.YES);
                personNameCheckBox.setChecked(true);
            }
        } else {
            // Any other view id falls through to the base class.
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty input string, or one for which GroupInfo.fromJson gives null, closes the
        // screen.
        if (StringUtils.isEmpty(mJsonInfo)) {
            closeSelf();
            return;
        }
        groupInfo = GroupInfo.fromJson(mJsonInfo);
        if (groupInfo == null) {
            closeSelf();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.class_tree_class_permission_setting;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The class row's value text shows the chosen class and is hinted as optional.
        classInfoText = UIAction.initValueItem(view, R.id.class_info_item, R.string.class_permission_class_info, this);
        UIAction.setItemHint(view, R.id.class_info_item, R.string.class_permission_class_info_hint);
        classInfoText.setHint(R.string.hint_optional);

        UIAction.setItemKeyRes(view, R.id.column_item, R.string.class_permission_tab);
        View column = view.findViewById(R.id.column_item);
        TextView columnValue = (TextView) findView(R.id.column_item).findViewById(R.id.value);
        columnValue.setText(R.string.class_permission_tab_value);
        column.setOnClickListener(this);

        // Every permission row holds a checkbox with the same id, chk_is_work_on, so each one is
        // looked up inside its own row rather than from the root view.
        columnCheckBox = (CheckBox) column.findViewById(R.id.chk_is_work_on);
        // The tag is how onCheckedChanged tells the checkboxes apart.
        columnCheckBox.setTag("column");
        columnCheckBox.setOnCheckedChangeListener(this);

        UIAction.setItemKeyRes(view, R.id.person_new_item, R.string.member_permission_new);
        View newItem = view.findViewById(R.id.person_new_item);
        // The whole row is clickable as well as its checkbox, and both paths end in the same
        // groupInfo write.
        newItem.setOnClickListener(this);
        personNewCheckBox =  (CheckBox) newItem.findViewById(R.id.chk_is_work_on);
        personNewCheckBox.setTag("person_new");
        personNewCheckBox.setOnCheckedChangeListener(this);

        UIAction.setItemKeyRes(view, R.id.person_comment_item, R.string.member_permission_comment);
        View commentItem = view.findViewById(R.id.person_comment_item);
        commentItem.setOnClickListener(this);
        personCommentCheckBox =  (CheckBox) commentItem.findViewById(R.id.chk_is_work_on);
        personCommentCheckBox.setTag("person_comment");
        personCommentCheckBox.setOnCheckedChangeListener(this);

        UIAction.setItemKeyRes(view, R.id.person_join_item, R.string.member_permission_invite);
        View joinItem = view.findViewById(R.id.person_join_item);
        joinItem.setOnClickListener(this);
        personJoinCheckBox =  (CheckBox) joinItem.findViewById(R.id.chk_is_work_on);
        personJoinCheckBox.setTag("person_join");
        personJoinCheckBox.setOnCheckedChangeListener(this);

        UIAction.setItemKeyRes(view, R.id.person_visity_item, R.string.class_permission_visity);
        View visitItem = view.findViewById(R.id.person_visity_item);
        visitItem.setOnClickListener(this);
        personVisitCheckBox =  (CheckBox) visitItem.findViewById(R.id.chk_is_work_on);
        personVisitCheckBox.setTag("person_visity");
        personVisitCheckBox.setOnCheckedChangeListener(this);

        UIAction.setItemKeyRes(view, R.id.person_audit_item, R.string.class_permission_audit);
        View auditItem = view.findViewById(R.id.person_audit_item);
        auditItem.setOnClickListener(this);
        personAuditCheckBox =  (CheckBox) auditItem.findViewById(R.id.chk_is_work_on);
        personAuditCheckBox.setTag("person_audit");
        personAuditCheckBox.setOnCheckedChangeListener(this);

        UIAction.setItemKeyRes(view, R.id.person_exit_item, R.string.class_permission_exit);
        View exitItem = view.findViewById(R.id.person_exit_item);
        exitItem.setOnClickListener(this);
        personExitCheckBox =  (CheckBox) exitItem.findViewById(R.id.chk_is_work_on);
        personExitCheckBox.setTag("person_exit");
        personExitCheckBox.setOnCheckedChangeListener(this);

        UIAction.setItemKeyRes(view, R.id.person_name_item, R.string.clsss_permission_name);
        View nameItem = view.findViewById(R.id.person_name_item);
        nameItem.setOnClickListener(this);
        personNameCheckBox =  (CheckBox) nameItem.findViewById(R.id.chk_is_work_on);
        personNameCheckBox.setTag("person_name");
        personNameCheckBox.setOnCheckedChangeListener(this);

        UIAction.setFragmentTitle(this, getString(R.string.class_permission_title));
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        // The picker reports back through onPick and onCancel.
        classSelector = (EduClassInfoSelector) view.findViewById(R.id.edu_selector);
        classSelector.setPickerEventListener(this);
    }
}
