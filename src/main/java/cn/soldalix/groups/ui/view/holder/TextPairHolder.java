/*
 * Holds a title and a subtitle text view; CheckBoxItemHolder extends it.
 */
package cn.soldalix.groups.ui.view.holder;

import android.widget.TextView;

public class TextPairHolder {
    public TextView titleText;
    public TextView subtitleText;
}
