/*
 * Opens the generic PublishMessageFragment unchanged, except that getTitleRes supplies the hygiene
 * title string.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a hygiene message (PublishMessage opens it for type 1034): the generic publisher under
 * its own title.
 */
@FragmentName("PublishHygieneFragment")
public class PublishHygieneFragment extends PublishMessageFragment {

    @Override
    protected int getTitleRes() {
        return R.string.publish_hygiene_title;
    }
}
