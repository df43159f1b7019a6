/*
 * Response listing the people on an important task, each shown on the detail screen as a key, a
 * value and an icon through the DetailItem interface.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.architecture.importanttask.ImportantTaskDetailFromUserFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.AppResources;

import java.util.List;

@SuppressWarnings("unused")
public class CriticalMissionList extends BaseResp {
    public List<CriticalMissionPerson> criticalMissionPersons;

    public static class CriticalMissionPerson implements ImportantTaskDetailFromUserFragment.DetailItem {
        public Long id;
        public Long msgId;
        public Long categoryId;
        public Long userId;
        public String name;
        public String avatar;
        public Integer progress;
        public Integer feedbackCount;

        @Override
        public String getKey() {
            return name;
        }

        @Override
        public String getValue() {
            // A null progress shows as 0. For example, progress 40 and feedbackCount 3 give
            // "40%，", a full-width comma included, followed by the feedback-count resource
            // formatted with 3.
            String progressStr = (progress != null) ? progress + "%，" :  "0%，";
            return progressStr + AppResources.getFormattedString(R.string.important_task_feedback_count_fmt, feedbackCount);
        }

        @Override
        public String getIconUrl() {
            return avatar;
        }

    }
}
