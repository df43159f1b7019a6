/*
 * Adapts TextWatcher with empty callbacks, plus an optional length cap enforced in
 * afterTextChanged.
 */
package cn.soldalix.groups.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher whose callbacks do nothing unless overridden; with a maximum length, text
 * beyond it is cut off after each change.
 */
public class SimpleTextWatcher implements TextWatcher {

    private final int maxLength;

    public SimpleTextWatcher() {
        // Zero means no cap, since afterTextChanged acts only when maxLength is positive.
        this(0);
    }

    public SimpleTextWatcher(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (maxLength > 0 && s != null && s.length() > maxLength) {
            // With a cap of 10 and 15 characters pasted, delete(10, 15) removes the last five;
            // that edit calls the watcher again, which now finds 10 characters and stops.
            s.delete(maxLength, s.length());
        }
    }
}
