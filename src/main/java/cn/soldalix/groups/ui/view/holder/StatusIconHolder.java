/*
 * Holds a status text and five icon views, assigned from outside; IconTitleHolder builds on it.
 */
package cn.soldalix.groups.ui.view.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class StatusIconHolder {
    public TextView statusText;
    public ImageView firstIcon;
    public ImageView secondIcon;
    public ImageView thirdIcon;
    public ImageView fourthIcon;
    public ImageView fifthIcon;
}
