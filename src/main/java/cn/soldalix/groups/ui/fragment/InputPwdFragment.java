/*
 * Shows the password step: two password fields whose values are trimmed and validated in order
 * (non-empty, Utility.checkPassword, confirmation non-empty, both equal). Only then is
 * onPasswordConfirmed called. That hook and getStepTitle do nothing special here, so subclasses
 * override them to supply the action and the step heading.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ClearableEditView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("InputPwdFragment")
public class InputPwdFragment extends BaseResponseFragment implements View.OnClickListener {
    /**
     * Protected so that subclasses can read the entered values.
     */
    protected EditText pwdEdit;
    protected EditText confirmPwdEdit;
    /**
     * Makes sure onResume moves focus to the password field only the first time the screen
     * resumes.
     */
    private boolean mHasFocused;

    /**
     * Supplies the second title line; subclasses override it to show their own step.
     */
    protected String getStepTitle() {
        return getString(R.string.register_input_mobile_title_step_3);
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.input_pwd, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        {
            TextView titleText = (TextView) view.findViewById(R.id.title_text);
            titleText.setText(R.string.register_input_mobile_title);
        }
        {
            TextView titleText1 = (TextView) view.findViewById(R.id.title_text_1);
            titleText1.setText(getStepTitle());
        }
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);


        // Both inputs are ClearableEditView rows, and the actual EditText is the row's child with
        // id text.
        ClearableEditView editView = view.findViewById(R.id.pwd);
        editView.setCheckChineseFilter(true);
        pwdEdit = editView.findViewById(R.id.text);
        pwdEdit.setHint(R.string.register_input_pwd_hint_pwd);
        UIAction.setBackgroundKeepPadding(editView, R.drawable.bg_input_line_divider);

        editView = view.findViewById(R.id.confirm_pwd);
        editView.setCheckChineseFilter(true);
        confirmPwdEdit = editView.findViewById(R.id.text);
        confirmPwdEdit.setHint(R.string.register_input_pwd_hint_confirm_pwd);
        // The confirm row uses the background without a divider, unlike the password row above it.
        UIAction.setBackgroundKeepPadding(editView, R.drawable.bg_input_line_divider_none);

    }

    /**
     * Runs only after every check in onClick has passed; it is empty here.
     */
    protected void onPasswordConfirmed(String pwd) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn && pwdEdit != null && confirmPwdEdit != null) {
            String pwd = pwdEdit.getText().toString().trim();
            if (StringUtils.isEmpty(pwd)) {
                showLongToastRes(R.string.register_input_pwd_hint_pwd);
                return;
            }

            // When Utility.checkPassword returns false, the click stops here without a toast from
            // this method.
            if (!Utility.checkPassword(pwd, this)) {
                return;
            }
            String confirmPwd = confirmPwdEdit.getText().toString().trim();
            if (StringUtils.isEmpty(confirmPwd)) {
                showLongToastRes(R.string.register_input_pwd_hint_confirm_pwd);
                return;
            }

            // Both values are trimmed before comparing, so "abc " and "abc" count as equal.
            if (!pwd.equals(confirmPwd)) {
                showLongToastRes(R.string.register_input_pwd_err_not_equals);
                return;
            }

            onPasswordConfirmed(pwd);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the view has been created, because pwdEdit is dereferenced without a null check.
        if (!mHasFocused) {
            mHasFocused = true;
            pwdEdit.requestFocus();
        }
    }
}
