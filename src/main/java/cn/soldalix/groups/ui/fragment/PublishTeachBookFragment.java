/*
 * Opens the generic PublishMessageFragment unchanged, except that getTitleRes supplies the
 * teaching book title string.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a teaching book message (PublishMessage opens it for type 1083 and 1084): the generic publisher under
 * its own title.
 */
@FragmentName("PublishTeachBookFragment")
public class PublishTeachBookFragment extends PublishMessageFragment {

    @Override
    protected int getTitleRes() {
        return R.string.publish_teach_book_title;
    }
}
