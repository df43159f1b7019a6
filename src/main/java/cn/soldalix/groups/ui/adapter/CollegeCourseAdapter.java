/*
 * Fills a list of course rows, each showing a cover image, a course name and one line of secondary
 * text. Rows reuse their inflated view through a holder kept in the view tag. The showManager
 * flag, set by setShowManager, picks whether that line is the send text or the push count text.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CourseResp;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 课程列表 Adapter
 */
public class CollegeCourseAdapter extends GenericListAdapter<CourseResp.CourseInfo>{

    /**
     * False by default, so rows show the send text until setShowManager(true) is called; the
     * adapter does not refresh itself, so a change affects only rows bound afterwards.
     */
    private boolean showManager;

    public CollegeCourseAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        CourseHolder holder;
        // A null convertView means a fresh row: inflate it and cache its three views in a holder
        // on the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.college_course_item, parent, false);
            holder = new CourseHolder();
            holder.iconWrapper = (ImageView) convertView.findViewById(R.id.icon_wrapper);
            holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
            holder.courseManager = (TextView) convertView.findViewById(R.id.course_manager);
            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }

        CourseResp.CourseInfo courseInfo = getItem(position);
        ImageDisplayUtils.displayCourseCover(holder.iconWrapper, StringUtils.nullToEmpty(courseInfo.getLogo()));
        holder.courseName.setText(StringUtils.nullToEmpty(courseInfo.getName()));
        if (!showManager){
            holder.courseManager.setText(StringUtils.nullToEmpty(courseInfo.getSendText()));
        }else {
            holder.courseManager.setText(StringUtils.nullToEmpty(courseInfo.getPushCountText()));
        }
        return convertView;
    }

    class CourseHolder {
        ImageView iconWrapper;
        TextView courseName;
        TextView courseManager;
    }

    public void setShowManager(boolean showManager) {
        this.showManager = showManager;
    }
}
