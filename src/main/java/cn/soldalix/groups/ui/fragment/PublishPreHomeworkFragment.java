/*
 * Opens the generic PublishMessageFragment unchanged, except that getTitleRes supplies the
 * pre-class homework title string.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a pre-class homework message (PublishMessage opens it for type 1004 and 1128): the generic publisher under
 * its own title.
 */
@FragmentName("PublishPreHomeworkFragment")
public class PublishPreHomeworkFragment extends PublishMessageFragment {

    @Override
    protected int getTitleRes() {
        return R.string.publish_pre_homework_title;
    }
}
