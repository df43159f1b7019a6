/*
 * Reuses the plan-log publishing screen for meeting notes and changes only the title, the content
 * hint and the empty-content error; getTitle returns the title resource as text.
 */
package cn.soldalix.architecture.meeting;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishPlanLogFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 发布会议纪要
 */
@FragmentName("PublishMeetingNoteFragment")
public class PublishMeetingNoteFragment extends PublishPlanLogFragment {

    @Override
    protected int getTitleRes() {
        return R.string.meeting_note_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.summary_content_hint;
    }

    @Override
    protected String getTitle() {
        return getString(getTitleRes());
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.summary_content_empty_toast;
    }

}
