/*
 * Reuses the parent list screen with list type "23". After the base cache load, it replays a
 * cached group response through the same handler used for a fresh one.
 */
package cn.soldalix.architecture.comm;

import android.support.annotation.NonNull;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Lists course groups (list type "23") under the parent, like the class and school lists. The
 * cache is keyed by parent id, list type and the query-group request id.
 */
@FragmentName(value = "ViewCourseInfoFragment")
public class CourseInfoFragment extends BaseViewInfoFragment {

    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        GroupResp response = getCachedResponse(GroupResp.class, mParentId, getListType(), String.valueOf(R.id.query_group));
        // When nothing is cached, the list stays as the base class left it.
        if (response != null) {
            handleGroupResp(response);
        }
    }

    @NonNull
    @Override
    protected String getListType() {
        return "23";
    }

    @Override
    public int getLayoutResId() {
        return R.string.course;
    }
}
