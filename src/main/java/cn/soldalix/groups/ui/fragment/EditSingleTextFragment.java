/*
 * A generic editor for one text value, configured by arguments and returning the trimmed text as
 * the "text" extra. onCreate reads from_vc and read_only, and onViewCreated finds the
 * CountEditTextView and the title buttons. onActivityCreated then applies the title, text, hint,
 * input type, line count and length limit. The confirm button runs submitInput, which checks for
 * empty input and an optional 0 to 100 number, hides the keyboard and calls returnResult.
 * Subclasses override returnResult, submitInput or getLayoutResId to send requests instead of
 * finishing.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 单一的编辑文本
 */
@FragmentName("EditSingleTextFragment")
public class EditSingleTextFragment extends BaseResponseFragment implements View.OnClickListener {

    protected CountEditTextView countEditText;

    /**
     * When true, empty text skips validateInput and is submitted.
     */
    protected boolean updateCourseInfo;
    private boolean numericOnly;

    protected String emptyToast;
    /**
     * A resource id above zero takes precedence over emptyToast.
     */
    protected int emptyToastResId;
    private boolean fromVc;
    private boolean readOnly;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    /**
     * Default result path: finish with the text in the "text" extra. Subclasses replace this to
     * send a request first.
     */
    protected void returnResult(String result) {
        Intent responseIntent = new Intent();
        responseIntent.putExtra("text", result);
        setResultAndFinish(responseIntent);
    }

    /**
     * Any replacement layout must contain R.id.edit as a CountEditTextView, because onViewCreated
     * casts it.
     */
    protected int getLayoutResId() {
        return R.layout.edit_single_text;
    }

    protected void submitInput() {
        String result = getInputText();

        // Empty text stops only when validateInput shows a toast. With no toast configured, the
        // empty string is returned.
        if (result.length() < 1 && !updateCourseInfo) {
            // 已给出空内容提示时不提交
            if (validateInput()) {
                return;
            }
        }

        // With is_check the text must be an integer from 0 to 100. Empty or non-numeric text
        // is rejected with the same toast, and "007" is returned as "7".
        if (numericOnly) {
            int value;
            try {
                value = Integer.valueOf(result);
            } catch (NumberFormatException e) {
                showShortToast((CharSequence) getString(R.string.add_evaluate_input_right_score));
                return;
            }
            if (value < 0 || value > 100) {
                showShortToast((CharSequence) getString(R.string.add_evaluate_input_right_score));
                return;
            }
            result = String.valueOf(value);
        }
        KeyboardUtils.hideSoftInput(getActivity(), getView());
        returnResult(result);
    }

    protected final CountEditTextView getCountEditText() {
        return this.countEditText;
    }

    protected final EditText getEditText() {
        return this.countEditText.getEditText();
    }

    /**
     * Returns trimmed text; countEditText is null until onViewCreated runs.
     */
    protected final String getInputText() {
        return this.countEditText.getEditText().getText().toString().trim();
    }

    /**
     * Returns true only when a toast was shown, which tells submitInput to stop.
     */
    protected boolean validateInput() {
        boolean result = true;
        if (this.emptyToastResId > 0) {
            showLongToastRes(this.emptyToastResId);
        } else if (this.emptyToast != null) {
            showShortToast((CharSequence) this.emptyToast);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected boolean isNotInMainHost() {
        // With from_vc the base check is skipped and false is always returned.
        if (fromVc) {
            return false;
        }
        return super.isNotInMainHost();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {
            String title = bundle.getString("title");
            String text = bundle.getString("text");
            String hintText = bundle.getString("hint_text");
            // calc_by_byte defaults to true, so max_length counts bytes unless the caller passes
            // false.
            boolean byByteCount = bundle.getBoolean("calc_by_byte", true);
            this.emptyToastResId = bundle.getInt("empty_text_toast_res_id", 0);
            this.emptyToast = bundle.getString("empty_text_toast");
            // Any non-zero input_type gives a number keyboard; the value itself is not used.
            int inputType = bundle.getInt("input_type", 0);
            numericOnly = bundle.getBoolean("is_check");
            updateCourseInfo = bundle.getBoolean("update_course_info ", false);

            if (title != null) {
                UIAction.setFragmentTitle(this, title);
            }

            final EditText editText = this.countEditText.getEditText();
            if (text != null) {
                editText.setText(text);
                editText.setSelection(editText.getText().length());
            }
            if (hintText != null) {
                editText.setHint(hintText);
            }
            if (inputType != 0) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            int lines = bundle.getInt("lines", 1);
            // More than one line turns off single-line mode and the clear button.
            if (lines > 1) {
                editText.setSingleLine(false);
                editText.setLines(lines);
                this.countEditText.setClearable(false);
            } else {
                editText.setSingleLine();
            }
            // The limit defaults to 32 when max_length is absent.
            int maxLength = bundle.getInt("max_length", 32);
            CountEditTextView tv = this.countEditText;
            if (byByteCount) {
                tv.setMaxByteLength(maxLength);
            } else {
                tv.setMaxLength(maxLength);
            }

            // Read-only mode disables editing and starts with the soft keyboard hidden.
            if (readOnly) {
                editText.setEnabled(false);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            KeyboardUtils.hideSoftInput(getActivity(), getView());
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submitInput();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {
            if (bundle.containsKey("from_vc")) {
                fromVc = bundle.getBoolean("from_vc", false);
            }

            readOnly = bundle.getBoolean("read_only", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so landscape and full screen are reapplied after returning from
        // another screen.
        if (fromVc) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            KeyboardUtils.applyFullScreen(getActivity().getWindow());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.countEditText = (CountEditTextView) view.findViewById(R.id.edit);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // In read-only mode there is no confirm button, so submitInput can run only through
        // subclass code.
        if (!readOnly) {
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        }
    }
}
