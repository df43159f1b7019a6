/*
 * Screen for adding or editing one category of type "36" in a group. It receives the group number
 * and, when editing, the category as a JSON extra, and fills the name field from it. It then sends
 * one edit request, which either saves the typed name or, through the delete button, marks the
 * category with status "d". A reply code of 1 to request 1284 finishes the screen with an empty
 * result intent. Whether a category was passed in decides the title and whether the delete button
 * is shown.
 */
package cn.soldalix.architecture.leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 类型设置
 */
@FragmentName("LeaveTypeSettingFragment")
public class LeaveTypeSettingFragment extends TitleBarFragment {
    private EditText nameEdit;
    private View delButton;
    public CategoryResp.Category category;
    public String groupId;

    /**
     * Builds the intent for adding a new category; no JSON extra is written, so onCreate leaves
     * category null.
     */
    public static Intent newIntent(Context context, String groupNumber) {
        return newIntent(context, groupNumber, null);
    }

    public static Intent newIntent(Context context, String groupNumber, CategoryResp.Category category) {
        Intent intent = createActivityIntent(context, LeaveTypeSettingFragment.class);
        if (category != null) {
            intent.putExtra("json_string", category.toJson());
        }
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * Save and delete both come here: it shows progress, calls initHandler before sending, and
     * sends the category for the group with the fixed type "36".
     */
    private void submitCategory(CategoryResp.Category item) {
        showProgress(R.string.submitting_data);
        initHandler();
        CategoryLogic logic = new CategoryLogic(getAppContext());
        logic.requestEditCategory(getUserId(), "36", groupId, item, new WeakRefResponseListener(this));
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        // An empty name only shows a hint toast and sends nothing. Otherwise a new category is
        // created in add mode, and in both modes the name, group, type and user are overwritten
        // before submitting.
        String name = nameEdit.getText().toString();
        if (StringUtils.isEmpty(name)) {
            showLongToastRes(R.string.leave_setting_input_type_hint);
        } else {
            if (category == null) {
                category = new CategoryResp.Category();
            }
            category.setName(name);
            category.setGroupId(groupId);
            category.setType("36");
            category.setUserId(getUserId());
            submitCategory(category);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.leave_type_setting_fragment;
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1284: {
                hideProgress();
                BaseResp resp = (BaseResp) response.getData();
                int code = resp.getCode();
                // Only a code of 1 closes the screen; any other code just removes the progress and
                // leaves the form open for another try.
                if (code == 1) {
                    Intent intent = new Intent();
                    setResultAndFinish(intent);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.del_btn) {
            // category is non-null here because the delete button is set to GONE whenever no
            // category was passed in.
            category.setStatus("d");
            submitCategory(category);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // A blank or missing JSON string means add mode and leaves category null, which
        // onViewCreated checks.
        String categoryStr = bundle.getString("json_string");
        if (StringUtils.isNotBlank(categoryStr)) {
            category = CategoryResp.Category.fromJson(categoryStr);
        }
        groupId = bundle.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(category == null ? R.string.add : R.string.edit_update);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        View contentView = view.findViewById(R.id.edit_item);
        nameEdit = (EditText) contentView.findViewById(R.id.edit);
        nameEdit.setHint(R.string.type_name);
        if (category != null) {
            nameEdit.setText(StringUtils.nullToEmpty(category.getName()));
        }
        delButton = view.findViewById(R.id.del_btn);
        delButton.setOnClickListener(this);
        delButton.setVisibility(category == null ? View.GONE : View.VISIBLE);
    }
}
