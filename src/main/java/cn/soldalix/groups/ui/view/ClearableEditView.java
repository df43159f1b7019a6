/*
 * Wraps an EditText with a clear icon that appears only while the field is focused and non-empty.
 * In one path, readAttributes inflates a default or styled layout into this container and binds it
 * at once. In the other, where the default layout is turned off, onFinishInflate binds the
 * children declared in XML. Both paths expect views with the ids text and clear. Text-change and
 * focus callbacks all lead to updateClearButton, and focus given to the container is passed on to
 * the inner field.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.NoDispatchSetPressedLinearLayout;

import java.util.regex.Pattern;

public class ClearableEditView extends NoDispatchSetPressedLinearLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    private EditText editText;
    private ImageView clearButton;

    private int layoutResId;
    private boolean useDefaultLayout;
    /**
     * Visibility used when the icon is hidden. GONE collapses its space; setHideVisibility can
     * pass INVISIBLE to keep the layout width stable.
     */
    private int hideVisibility = View.GONE;

    /**
     * Enables the letters-and-digits filter in onTextChanged; it is off by default.
     */
    private boolean checkChinese;


    public ClearableEditView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public ClearableEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ClearableEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public ClearableEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void bindViews() {
        editText = (EditText) findViewById(R.id.text);
        clearButton = (ImageView) findViewById(R.id.clear);
        // The null checks let a custom layout leave out either view without failing here.
        if (editText != null) {
            editText.setOnFocusChangeListener(this);
            editText.addTextChangedListener(this);
        }
        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }
    }

    private void readAttributes(final Context context, AttributeSet attrs) {
        // Listens to this container's own focus so that onFocusChange can forward it to the
        // EditText.
        setOnFocusChangeListener(this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClearableEditView);
        // Attributes are read by position 0 and 1 within the ClearableEditView styleable, so their
        // order there matters. The defaults are to use the default layout and
        // R.layout.edit_text_with_clear_icon.
        useDefaultLayout = ta.getBoolean(0, true);
        if (!useDefaultLayout) {
            // Returns without binding; onFinishInflate binds the XML children later.
            ta.recycle();
            return;
        }
        layoutResId = ta.getResourceId(1, R.layout.edit_text_with_clear_icon);
        ta.recycle();
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, getLayoutResId(), this);
        bindViews();
    }

    private void updateClearButton() {
        // Needs both editText and clearButton to be bound; it dereferences them directly.
        if (editText.hasFocus() && editText.getText().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(hideVisibility);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearButton();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public EditText getEditText() {
        return editText;
    }

    protected int getLayoutResId() {
        return layoutResId;
    }

    @Override
    public void onClick(final View v) {
        // Clearing goes through setText, so afterTextChanged runs and hides the icon again.
        if (v.getId() == R.id.clear) {
            editText.setText("");
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the custom-layout path binds here, because the default path already bound in
        // readAttributes.
        if (!useDefaultLayout) {
            bindViews();
        }
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Focus changes on the field update the icon; focus gained by the container is handed to
        // the field.
        if (v == editText) {
            updateClearButton();
        } else if (v == this) {
            if (hasFocus) {
                editText.requestFocus();
            }
        }
    }


    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        if (!checkChinese) {
            return;
        }
        String input = getEditText().getText().toString();
        String regex = "[^a-zA-Z0-9]";
        // Removes every character that is not an ASCII letter or digit, e.g. "ab 1中" becomes
        // "ab1". Writing the result back runs this method again, but the text then already
        // matches, so the recursion stops. The cursor is moved to the end.
        input = Pattern.compile(regex).matcher(input).replaceAll("").trim();
        if (!getEditText().getText().toString().equals(input)) {
            editText.setText(input);
            editText.setSelection(input.length());
        }
    }

    public void setCheckChineseFilter(final boolean check) {
        checkChinese = check;
    }

    public void setHideVisibility(int visibility) {
        hideVisibility = visibility;
    }

}
