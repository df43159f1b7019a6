/*
 * Wraps an inflated search row so that its text field drives two callbacks. Each edit is reported
 * to a SearchListener as either new non-empty text or a clear. The keyboard's done action is
 * reported to a SearchSubmitListener with the current text. Child views are looked up by id only
 * after inflation finishes, so the bar must be built from a layout that holds them. A clear
 * button, when present, empties the field and keeps focus in it, and is shown only while the field
 * is focused and non-empty.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;

public class SearchBar extends LinearLayout implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, TextView.OnEditorActionListener {

    protected EditText editText;

    protected ImageView clearButton;

    protected View searchIconView;

    protected SearchListener searchListener;

    protected SearchSubmitListener submitListener;

    public SearchBar(Context context) {
        super(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Shows the clear button only when the field both has focus and holds at least one character.
     * For example, a focused field with "ab" shows it, while an unfocused one with "ab" hides it.
     * INVISIBLE keeps the button's space, so the field does not resize. Requires editText to be
     * bound.
     */
    private void updateClearButton() {
        if (!editText.hasFocus() || editText.getText().length() <= 0) {
            if (clearButton != null) {
                clearButton.setVisibility(INVISIBLE);
            }
        } else {
            if (clearButton != null) {
                clearButton.setVisibility(VISIBLE);
            }
        }
    }


    /**
     * An empty result after an edit counts as a clear rather than a search, so deleting the last
     * character calls onSearchCleared. Both the notification and the clear-button refresh run only
     * while a SearchListener is set.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (searchListener != null) {
            String text = editable.toString();
            if (text.length() > 0) {
                searchListener.onSearchTextChanged(this, text);
            } else {
                searchListener.onSearchCleared(this);
            }
            updateClearButton();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public EditText getEditText() {
        return editText;
    }

    public View getSearchIconView() {
        return searchIconView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.clear) {
            // Setting empty text goes through afterTextChanged, so listeners get onSearchCleared
            // from this line.
            editText.setText("");
            // Focus is pulled back to the field so the user can type again right away.
            if (!editText.isFocused()) {
                editText.requestFocus();
            }
        }
    }

    /**
     * Only the done action is consumed, and only when a submit listener is set. Returning false
     * otherwise leaves the default editor handling in place.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                if (submitListener != null) {
                    submitListener.onSearchSubmitted(this, v.getText().toString());
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Children are bound here rather than in the constructors because they exist only once
     * inflation completes. The text field and clear button are null-checked, so a layout without a
     * clear button still works.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        editText = (EditText) findViewById(R.id.text);
        if (editText != null) {
            editText.addTextChangedListener(this);
            editText.setOnEditorActionListener(this);
        }

        clearButton = (ImageView) findViewById(R.id.clear);
        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }

        searchIconView = findViewById(R.id.ic_search);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        updateClearButton();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void setOnSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    public void setUserSearchListener(SearchSubmitListener listener) {
        this.submitListener = listener;
    }

    public interface SearchListener {
        void onSearchTextChanged(SearchBar searchBar, String text);
        void onSearchCleared(SearchBar searchBar);
    }

    public interface SearchSubmitListener {
        void onSearchSubmitted(SearchBar searchBar, String text);
    }
}
