/*
 * Text input with a remaining-count label and an optional clear button. The constructor sets
 * vertical orientation and calls initAttrs. initAttrs inflates the layout, finds the text, clear
 * and remain_count views, and registers this object as their text watcher and click listener.
 * applyLimit stores the limit, appends a length or byte-length input filter and refreshes the
 * label. afterTextChanged refreshes the label and shows or hides the clear button.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.NoDispatchSetPressedLinearLayout;

/**
 * 带计数功能的输入框。基于{@link NoDispatchSetPressedLinearLayout}。
 * 
 */
public class CountEditTextView extends NoDispatchSetPressedLinearLayout implements TextWatcher,
        View.OnClickListener {
    protected EditText editText;
    private Utility.ByteLengthFilter byteFilter;
    private int maxLength;
    private boolean byteMode;
    private TextView remainCountView;
    private boolean showMaxCount;
    private boolean clearable = true;
    private boolean countLimitEnabled = true;
    protected ImageView clearButton;
    /**
     * Kept for formatting the label string in updateRemainCount.
     */
    private Context context;

    public CountEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context= context;
        setOrientation(VERTICAL);
        initAttrs(context, attrs);
    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountEditTextView);
        // Index 0 of the CountEditTextView styleable picks the layout, defaulting to
        // getLayoutResId. This runs from the constructor, so subclass overrides run before the
        // subclass's own fields are initialised.
        int layout = a.getResourceId(0, getLayoutResId());

        // The layout must provide an EditText with id text and a TextView with id remain_count;
        // the clear view is optional here.
        inflate(getContext(), layout, this);
        editText = (EditText) findViewById(R.id.text);
        editText.addTextChangedListener(this );

        clearButton = (ImageView) findViewById(R.id.clear);
        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }

        remainCountView = (TextView) findViewById(R.id.remain_count);

        a.recycle();
    }

    protected int getLayoutResId() {
        return R.layout.count_edittext_item;
    }

    /**
     * 添加长度限制
     *
     * @param errorMessage
     *            达到长度限制后继续输入时的提示文字
     * @param length
     *            当<code>byteLength</code>为<code>true</code>时，<code>length</code>
     *            表示字节长度，否则，表示字符长度
     * @param byteLength  <code>true</code>按照{@link Utility#getByteLength}方式
     */
    public void applyLimit(String errorMessage, int length, boolean byteLength) {
        // maxLength and byteMode drive the label even when countLimitEnabled is false and no
        // filter is added, so setCountLimit must be called before this to take effect.
        maxLength = length;
        byteMode = byteLength;
        if (countLimitEnabled) {
            if (byteLength) {
                if (byteFilter == null) {
                    byteFilter = new Utility.ByteLengthFilter(getContext());
                }
                // Appended after the existing filters, so filters set earlier stay in force.
                InputFilter[] newFilters = appendFilter(editText.getFilters(), byteFilter);
                editText.setFilters(newFilters);
                byteFilter.setMaxWidth(length);
                byteFilter.setOverLimitMessage(errorMessage);
            } else {
                editText.setFilters(appendFilter(editText.getFilters(), new InputFilter.LengthFilter(length)));
            }

        }

        updateRemainCount();
    }

    /**
     * 添加新过滤器，并返回新过滤器数组
     *
     * @param oldFilters
     *            原有过滤器，<code>null</code>表示没有过滤器
     * @param filter
     *            新过滤器
     * @return InputFilters
     */
    private static InputFilter[] appendFilter(InputFilter[] oldFilters, InputFilter filter) {
        // Example: two existing filters give an array of three with the new one last; null gives
        // an array holding only the new filter.
        InputFilter[] newFilters = new InputFilter[oldFilters != null ? oldFilters.length + 1 : 1];
        if (oldFilters != null && oldFilters.length > 0) {
            System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        }
        newFilters[newFilters.length - 1] = filter;
        return newFilters;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateRemainCount();

        if (clearable && clearButton != null) {
            clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
        }
    }

    private void updateRemainCount() {
        int l1 = 0, l2 = 0;
        // Example in byte mode with maxLength 20 and 6 bytes typed: without showMaxCount the label
        // is (20-6)/2 = 7; with it, l1 = 10 and l2 = 3 are passed to remain_count_with_max.
        // Negative results show as 0, and l1 of 0 shows the bare number.
        if (showMaxCount) {
            l1 = byteMode ? maxLength / 2 : maxLength;
            l2 = byteMode ? Utility.getByteLength(editText.getText()) : editText.getText().length();
        } else {
            l2 = maxLength
                    - (byteMode ? Utility.getByteLength(editText.getText()) : editText.getText().length());
        }
        l2 = byteMode ? l2 / 2 : l2;
        String s = String.valueOf(l2 < 0 ? 0 : l2);
        String str = l1 > 0 ? context.getString(R.string.remain_count_with_max,
                s, String.valueOf(l1)) : s;
        remainCountView.setText(str);
    }

    /**
     * 得到输入框
     *
     * @return EditText
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * 得到剩余字数的标签
     *
     * @return TextView
     */
    public TextView getCountTextView() {
        return remainCountView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                // Setting empty text fires afterTextChanged, which updates the label and hides the
                // clear button.
                editText.setText("");
                break;
            default:
                break;
        }
    }

    public void setShowMaxCount(boolean showMaxCount) {
        this.showMaxCount = showMaxCount;
    }

    /**
     * Uses clearButton unchecked, so the layout must contain the clear view before this is called.
     */
    public void setClearable(boolean clearable) {
        this.clearable = clearable;
        if (!clearable) {
            clearButton.setVisibility(View.GONE);
        } else {
            if (editText.getText().length() > 0)
                clearButton.setVisibility(View.VISIBLE);
        }
    }

    public void setCountLimit(boolean countLimitEnabled) {
        this.countLimitEnabled = countLimitEnabled;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Any value of 1 or less just makes the field single-line.
     */
    public void setLines(int lines) {
        if (lines > 1) {
            editText.setSingleLine(false);
            editText.setLines(lines);
        }else {
            editText.setSingleLine(true);
        }
    }

    /**
     * Byte limit with no over-limit message.
     */
    public void setMaxByteLength(int byteLength) {
        applyLimit(null, byteLength, true);
    }

    public void setMaxLength(int length) {
        applyLimit(null, length, false);
    }
}
