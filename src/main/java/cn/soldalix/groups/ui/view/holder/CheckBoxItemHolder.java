package cn.soldalix.groups.ui.view.holder;

import android.widget.CheckBox;

/**
 * Adds a check box to the title and subtitle pair.
 */
public class CheckBoxItemHolder extends TextPairHolder {
    public CheckBox checkBox;
}
