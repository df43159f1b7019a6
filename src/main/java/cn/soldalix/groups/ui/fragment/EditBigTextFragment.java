/*
 * Shows a long text in an editor and, when confirmed, returns it to the caller in the "text" extra
 * of the result. onCreate reads the title, hint, initial text, toast resource and a read-only flag
 * from the arguments. onViewCreated applies them, onClick handles back and confirm, and
 * onDestroyView hides the keyboard.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 编辑长文本
 */
@FragmentName("EditBigText")
public class EditBigTextFragment extends BaseResponseFragment implements View.OnClickListener {

    private EditText editText;
    private String title;
    private String hint;
    private String text;
    private int toastResId;
    private boolean readOnly;

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_big_text, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // An empty entry is not returned; the caller-supplied toastResId is shown instead, so
            // the caller picks the message. The confirm button is added only in edit mode, so this
            // branch runs only there.
            String s = editText.getText().toString();
            if (StringUtils.isEmpty(s)) {
                showLongToastRes(toastResId);
            } else {
                Intent data = new Intent();
                data.putExtra("text", s);
                setResultAndFinish(data);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString("title");
        hint = args.getString("hint");
        text = args.getString("text");
        // getInt yields 0 when "toast" is absent. The argument bundle is used without a check, so
        // it must exist.
        toastResId = args.getInt("toast");
        readOnly = args.getBoolean("detail");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // editText is still null if the view was never created, and then the keyboard call is
        // skipped.
        if (editText != null) {
            KeyboardUtils.hideSoftInput(getActivity(), editText.getWindowToken());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = (EditText) view.findViewById(R.id.edit);
        editText.setHint(hint);
        if (text != null) {
            editText.setText(text);
            // Puts the cursor after the existing text, so typing appends to it.
            editText.setSelection(text.length());
        }

        // The read-only "detail" mode disables the field and adds no confirm button. Edit mode
        // forces the keyboard to stay visible for this window.
        if (readOnly) {
            editText.setEnabled(false);
            editText.setFocusable(false);
        } else {
            Activity activity = getActivity();
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        }
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitle(this, title);
    }
}
