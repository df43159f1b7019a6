/*
 * Opens the generic PublishMessageFragment unchanged, except that getTitleRes supplies the
 * kindergarten title string.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a kindergarten message (PublishMessage opens it for type 1037): the generic publisher under
 * its own title.
 */
@FragmentName("PublishKindergartenFragment")
public class PublishKindergartenFragment extends PublishMessageFragment {

    @Override
    protected int getTitleRes() {
        return R.string.publish_kindergarten_title;
    }
}
