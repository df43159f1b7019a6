/*
 * Edits one CRM client field as single-line text. When the "view_id" argument names the
 * members-count or class-count row, it switches to numeric input and hides the character counter.
 */
package cn.soldalix.architecture.crm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.EditSingleTextFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 编辑客户信息字段页面
 */
@FragmentName("EditCRMClientInfoFieldFragment")
public class EditCrmClientInfoFieldFragment extends EditSingleTextFragment {
    /**
     * Row id from the arguments. It stays 0 when no id is passed, so neither numeric branch
     * applies.
     */
    private int viewId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applied after the base setup in super, so the edit text and its counter already exist.
        if (viewId == R.id.members_count_item) {
            getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            getCountEditText().getCountTextView().setVisibility(View.INVISIBLE);
        }
        if (viewId == R.id.class_count_item) {
            getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            getCountEditText().getCountTextView().setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            viewId = bundle.getInt("view_id", 0);
        }
    }
}
