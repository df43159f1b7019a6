/*
 * Holds a row's icon, title and subtitle views, which are assigned from outside.
 */
package cn.soldalix.groups.ui.view.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class IconTextHolder {
    public ImageView iconView;
    public TextView titleText;
    public TextView subtitleText;
}
