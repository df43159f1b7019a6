/*
 * Lists the user's school-outline courses and lets the user add one of them to their own courses,
 * or open an example-course picker from a footer row. onActivityCreated first shows any cached
 * outline whose code is 1, then requests a fresh one. Both the outline reply and the add-course
 * reply come back through handleResponse, which tells them apart by request id. A successful add,
 * like a successful pick in the picker, finishes the screen with an empty result Intent.
 * onViewCreated attaches the adapter before onActivityCreated runs, so the list is ready when the
 * cached data arrives.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.ResourceCourseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SelectExampleCourse;
import cn.soldalix.groups.ui.adapter.MixedItemAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 添加自己课程(学校大纲)
 */
@FragmentName("AddMyCourseFragment")
public class AddMyCourseFragment extends PlainListFragment {

    /**
     * Created lazily by getCourseManager on the application context rather than on the Activity.
     */
    private CourseManager courseManager;

    /**
     * A single adapter is shared by showCourses and the list; getAdapter creates it on first use,
     * so either caller may come first.
     */
    private MixedItemAdapter adapter;

    /**
     * Replaces the adapter's rows with the response items and redraws. It is called for the cached
     * copy and again for the network reply, so the second call overwrites the first.
     */
    private void showCourses(ResourceCourseResp response) {
        List<ResourceCourseResp.CourseItem> courses = response.getItems();
        MixedItemAdapter adapter = getAdapter();
        adapter.setItems(courses);
        adapter.notifyDataSetChanged();
    }

    private CourseManager getCourseManager() {
        if (courseManager == null) {
            courseManager = new CourseManager(getActivity().getApplicationContext());
        }
        return courseManager;
    }

    private MixedItemAdapter getAdapter() {
        if (adapter == null) {
            adapter = new MixedItemAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Opens the example-course picker with a title, submit enabled and fixed argument strings.
     * Request code 24576 is the one that onActivityResult handles.
     */
    private void openExampleCourse() {
        Intent intent = SelectExampleCourse.createIntent(getActivity(), "5");
        SelectExampleCourse.putTitle(getString(R.string.select_grade_title), intent);
        SelectExampleCourse.putSubmitEnable(intent, true);
        SelectExampleCourse.putGroupType(intent, "20");
        startActivityForResult(intent, 24576);
    }

    /**
     * Shows a progress message and posts the chosen course to the user's courses, sending the user
     * id as groupId. getUserId2 must return a numeric string, or Long.parseLong throws
     * NumberFormatException. The progress is dismissed in handleResponse under
     * add_my_course_request_id.
     */
    public void addCourse(ResourceCourseResp.CourseItem courseItem) {
        showProgress(R.string.submitting_data, false);
        ResourceCourseResp.CourseRequest request = new ResourceCourseResp.CourseRequest();
        request.setGroupId(Long.parseLong(getUserId2()));
        request.setCourseId(courseItem.getId());
        ResourceCourseResp resp = new ResourceCourseResp();
        resp.setRequest(request);

        initHandler();
        getCourseManager().addMyCourse(getUserId2(), resp, new WeakRefResponseListener(this));
    }


    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because the code below
        // needs getActivity() and the views.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case R.id.get_school_outline_request_id:
                ResourceCourseResp courseResp = (ResourceCourseResp) response.getData();
                // Only code 1 counts as success. A null body or any other code shows the response
                // error and leaves the list as it is.
                if (courseResp == null || courseResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    showCourses(courseResp);
                }
                break;
            case R.id.add_my_course_request_id:
                // The progress is dismissed before the result is checked, so it closes on both
                // success and failure.
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    Intent intent = new Intent();
                    // Success finishes with an empty Intent, so the caller only learns that a
                    // course was added.
                    setResultAndFinish(intent);
                    super.handleResponse(response);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.main_left_menu_act_add_course;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The user id serves as the cache key and as the owner part of the subkey built for
        // "school_outline".
        String key = getUserId2();
        String subKey = CourseManager.buildCourseFileName(key, "school_outline", null, null);
        ResourceCourseResp courseResp = Utility.loadCacheJson(getActivity(), key, subKey, ResourceCourseResp.class);
        // The cached copy is shown at once only if it was a successful reply. The fresh request
        // below runs either way.
        if (courseResp != null && courseResp.getCode() == 1) {
            showCourses(courseResp);
        }

        initHandler();
        getCourseManager().getSchoolOutline(key, "school_outline", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()){
            return;
        }

        // Results that were cancelled or carry no data go to the base class.
        if(resultCode == Activity.RESULT_OK && data != null){
            switch (requestCode) {
                // A successful pick in the example-course picker also closes this screen with an
                // OK result.
                case 24576:
                    Intent intent = new Intent();
                    setResultAndFinish(intent);
                    break;
                default:
                    super.onActivityResult(requestCode,resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the footer row inflated in onViewCreated registers R.id.item with this listener, so
        // this branch handles the common-category footer.
        if (i == R.id.item) {
            openExampleCourse();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the section header added in onViewCreated, and subtracting the header
        // count skips it. Example: with one header, tapping position 1 gives index 0, the first
        // course, and tapping position 0 gives -1, which is ignored.
        if (!(parent instanceof ListView) || (position - ((ListView) parent).getHeaderViewsCount()) >= 0) {
            ResourceCourseResp.CourseItem courseItem = (ResourceCourseResp.CourseItem) parent.getItemAtPosition(position);
            // Items without an id cannot be added and are ignored without a message.
            if (courseItem == null || courseItem.getId() == null) {
                return;
            }
            addCourse(courseItem);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The header and footers are added before setAdapter, which older Android versions
        // require, and their isSelectable flag is false, so they are not treated as course rows.
        View v = inflater.inflate(R.layout.list_section_item, listView, false);
        TextView text = (TextView) v.findViewById(R.id.section_title);
        text.setText(R.string.current_school_category);
        listView.addHeaderView(v, listView, false);

        v = inflater.inflate(R.layout.list_section_item, listView, false);
        listView.addFooterView(v, listView, false);

        // The second footer is a row labelled with the common category; its inner item view opens
        // the example-course picker through onClick.
        v = inflater.inflate(R.layout.pref_item_key_a, listView, false);
        text = (TextView) v.findViewById(R.id.key);
        text.setText(R.string.common_category);
        v.findViewById(R.id.item).setOnClickListener(this);
        UIAction.setBackgroundKeepPadding(v, R.drawable.bg_pref_item_divider_none);
        listView.addFooterView(v, listView, false);

        listView.setAdapter(getAdapter());
    }
}
