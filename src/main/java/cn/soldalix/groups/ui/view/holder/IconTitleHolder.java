package cn.soldalix.groups.ui.view.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Status text and five icons come from the parent; this adds the leading icon and title.
 */
public class IconTitleHolder extends StatusIconHolder {
    public ImageView iconView;
    public TextView titleText;
    /** The row's icon and name views of the member and answer lists; each list sets those its row has. */
    public ImageView icon;
    public ImageView iconImage;
    public ImageView avatarView;
    public TextView title;
    public TextView nameText;
    public TextView nameView;
    /** A trailing action (e.g. delete) on the row. */
    public ImageView actionIcon;
}
