/*
 * Lists courses for a group and lets the user attach one as a read course. On activity creation it
 * first shows any cached list for this user, group and message type, then requests a fresh list. A
 * tap on a row posts a course-to-group relation. Both replies come back through handleResponse,
 * which tells them apart by request id. One lazily built adapter serves the cached and the fetched
 * list, so whichever arrives later overwrites the other. onCreate must read the group and message
 * type from the arguments before onActivityCreated uses them for the cache key and the request.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ReadCourseManager;
import cn.soldalix.groups.logic.transport.data.CourseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.CollegeCourseAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("AddReadCourseListFragment")
public class AddReadCourseListFragment extends PlainListFragment{

    /**
     * Built on first use by getReadCourseAdapter, so the list view and both response paths fill
     * the same instance.
     */
    private CollegeCourseAdapter readCourseAdapter;

    /**
     * Group id from the "group_number" argument; sent as the relation's group id and used in both
     * the list request and the cache key.
     */
    private String groupNumber;

    private String messageType;

    /**
     * Wraps a relation between the tapped course and this group, with status "1", in an otherwise
     * empty CourseResp and sends it. The progress dialog stays up until the 7682 reply reaches
     * handleResponse, which dismisses it and then either finishes or shows the error.
     */
    private void submitReadCourse(CourseResp.CourseInfo courseInfo) {

        long id = courseInfo.getId();

        CourseResp resp = new CourseResp();


        CourseResp.RelationInfo relationInfo = new CourseResp.RelationInfo();
        relationInfo.setCourseId(id);
        relationInfo.setGroupId(groupNumber);
        relationInfo.setStatus("1");
        resp.setRelation(relationInfo);

        initHandler();

        showProgress(R.string.submitting_data, false);
        new ReadCourseManager(getActivity().getApplicationContext()).
                addReadCourseRelation(getUserId(), resp, new WeakRefResponseListener(this));
    }

    private CollegeCourseAdapter getReadCourseAdapter() {
        if (readCourseAdapter == null) {
            readCourseAdapter = new CollegeCourseAdapter(getActivity());
            readCourseAdapter.setShowManager(true);
        }
        return readCourseAdapter;
    }

    /**
     * Replaces the adapter's items with the response's course list and refreshes the rows; it is
     * called for both the cached copy and the network result.
     */
    public void showReadCourses(CourseResp response) {
        CollegeCourseAdapter adapter = getReadCourseAdapter();
        adapter.setItems(response.getCourses());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached; without this check getActivity() in
        // the error path could be null.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();

        // 7681 carries the course list and 7682 the result of adding a relation; other ids go to
        // the base class. In both handled cases only a non-null body with code 1 counts as
        // success.
        switch (requestId) {
            case 7681: {
                CourseResp readCourseResp = (CourseResp) response.getData();
                if (readCourseResp != null && readCourseResp.getCode() == 1) {
                    showReadCourses(readCourseResp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            case 7682: {
                dismissProgress();

                CourseResp courseResp = (CourseResp) response.getData();
                if (courseResp != null && courseResp.getCode() == 1) {
                    // The result intent is empty, so the caller learns only that a course was
                    // added, not which one.
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.add_read_course_title;
    }

    @Override
    protected int getListMode() {
        return R.string.course_empty_tip;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId();
        // The key combines the user, the fixed list name, the message type and the group, the same
        // values the request below sends, so the cached copy matches what the network will return.
        String loadKey = ReadCourseManager.buildReadCourseFileKey(userId, "grade_read_course", messageType, groupNumber, null);
        CourseResp readCourseResp = Utility.loadCacheJson(getActivity(), userId, loadKey, CourseResp.class);
        if (readCourseResp != null && readCourseResp.getCode() == 1) {
            showReadCourses(readCourseResp);
        }

        initHandler();
        new ReadCourseManager(getActivity().getApplicationContext()).
                getGradeReadCourseList(groupNumber, userId, messageType, "grade_read_course", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments holding both keys.
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        messageType = bundle.getString("message_type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows give a negative adjusted position and are ignored; with one header, position
        // 0 becomes -1.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        CourseResp.CourseInfo item = (CourseResp.CourseInfo)parent.getItemAtPosition(position);
        // Courses without an id are skipped because the id becomes the relation's course id.
        if (item != null && item.getId() != null) {
            submitReadCourse(item);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onActivityCreated, so the adapter is attached before the
        // cached or fetched lists fill it.
        listView.setAdapter(getReadCourseAdapter());
    }
}
