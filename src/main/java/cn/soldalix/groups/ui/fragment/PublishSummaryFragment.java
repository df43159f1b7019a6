/*
 * Sets up the shared publish form for a follow-up summary by supplying only its title, content
 * hint and empty-content error strings.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 发送跟进总结
 */
@FragmentName("PublishSummaryMessageFragment")
public class PublishSummaryFragment extends BasePublishFragment {
    @Override
    protected int getTitleRes() {
        return R.string.publish_track_summary_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.summary_content_hint;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.summary_content_empty_toast;
    }


}
