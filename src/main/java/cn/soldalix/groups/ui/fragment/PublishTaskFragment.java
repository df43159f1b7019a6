/*
 * Customises the inherited homework publishing screen for tasks. It supplies task-specific title,
 * hint and empty-content error strings. It hides the course, category and parent-evaluation rows
 * and shows the visibility row. When the activity is created, it loads the saved category for this
 * user, group and visibility key and shows that category's name, or an "all" label when none is
 * saved. buildMessage then copies the category's value into the message JSON.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.homework.PublishHomeworkFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

@FragmentName("PublishTaskFragment")
public class PublishTaskFragment extends PublishHomeworkFragment{

    /**
     * 创建消息内容
     *
     * @return 消息实例
     */
    @Override
    protected Message buildMessage(boolean sent) {
        // A null from the parent is returned unchanged, so no message is produced.
        Message msg = super.buildMessage(sent);
        if (msg == null) {
            return null;
        }
        // The category value is attached only when a category was loaded and its value is
        // non-empty; otherwise the message JSON keeps whatever the parent set.
        if (visualCategory != null && !StringUtils.isEmpty(visualCategory.getValue())) {
            msg.setMsgJson(visualCategory.getValue());
        }
        return msg;
    }


    @Override
    protected int  getTitleRes() {
        return R.string.publish_task_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_task_content_hint;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.publish_task_content_toast;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view != null) {
            // Applied again after the parent's onActivityCreated has run, so the evaluation row
            // stays hidden and the visibility row stays visible.
            view.findViewById(R.id.parent_evalute_item).setVisibility(View.GONE);
            view.findViewById(R.id.visual_view).setVisibility(View.VISIBLE);
        }
        // visualCategory is reloaded from settings on each activity creation, and buildMessage
        // reads it.
        visualCategory = UserSettings.getCategory(getActivity(), getUserId(), getGroupNumber(), getVisualType());
        if (visualCategory != null) {
            visualValue.setText(StringUtils.nullToEmpty(visualCategory.getName()));
        } else {
            visualValue.setText(R.string.view_task_all);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.course_view).setVisibility(View.GONE);
        view.findViewById(R.id.category_view).setVisibility(View.GONE);
        view.findViewById(R.id.parent_evalute_item).setVisibility(View.GONE);
        view.findViewById(R.id.visual_view).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.visual_tip)).setText(R.string.task_view_home_work_permission);

    }

    /**
     * 可见范围的setting key
     */
    @Override
    protected String getVisualType() {
        // Passed to UserSettings.getCategory in onActivityCreated as the key for the saved
        // category.
        return "104";
    }
}
