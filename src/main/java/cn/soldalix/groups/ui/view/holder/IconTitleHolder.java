package cn.soldalix.groups.ui.view.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Status text and five icons come from the parent; this adds the leading icon and title.
 */
public class IconTitleHolder extends StatusIconHolder {
    public ImageView iconView;
    public TextView titleText;
}
