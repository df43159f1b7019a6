/*
 * Adapts `CourseInfoFragment` to college courses. It supplies a group URI from
 * `CourseCollegeManager`, the class-course record and attachment URIs, the college header layout,
 * reply prefix "1", message type "1012" and a false evaluate flag.
 */
package cn.soldalix.groups.ui.fragment;

import android.net.Uri;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseCollegeManager;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.content.ContentQueries.Archive;
import cn.soldalix.groups.logic.content.ContentQueries.ArchiveEntry;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 大学课程信息管理
 */
@FragmentName("CollegeCourseInfoFragment")
public class CollegeCourseInfoFragment extends CourseInfoFragment {

    @Override
    protected Uri getUriForGroup(String groupId) {
        return CourseCollegeManager.buildUri(groupId);
    }

    @Override
    protected Archive loadCourse(String userId, String gid) {
        // Looks up the course archive at the group's college URI. It passes the given user id
        // together with the current user's id.
        Uri uri = getUriForGroup(gid);
        return ArchiveEntry.exists(getActivity(), uri, userId, getUserId2());
    }

    @Override
    protected String getReplyPrefix() {
        return "1";
    }

    @Override
    protected boolean isEvaluateCourse() {
        // Returns false for the parent's isEvaluateCourse flag.
        return false;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.college_course_header_view;
    }

    @Override
    protected Uri getReplyUri() {
        return ProviderUris.Record.classCourseRecordUri;
    }

    @Override
    protected Uri getCourseUri() {
        return ProviderUris.Attachment.classUri;
    }

    @Override
    protected String getMessageType() {
        return "1012";
    }
}
