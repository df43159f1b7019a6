package cn.soldalix.groups.ui.view.holder;

import android.widget.TextView;

import android.widget.CheckBox;

/**
 * Adds a check box to the title and subtitle pair.
 */
public class CheckBoxItemHolder extends TextPairHolder {
    public CheckBox checkBox;
    /** The key and value texts of a preference row (R.id.key, R.id.value), set by the list. */
    public TextView keyText;
    public TextView valueText;
    /** The name text of a person row, set by the list. */
    public TextView nameView;
}
