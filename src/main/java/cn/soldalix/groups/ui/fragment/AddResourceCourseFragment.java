/*
 * Shows a list of courses the user can add. It first fills the list from a cached JSON response
 * and then asks the server for the list, and both results go into the same lazily created adapter.
 * Tapping a course row sends an add request, and a successful reply finishes the screen with an
 * empty result intent. A footer row opens a course picker activity, and that activity's OK result
 * is passed straight back as this screen's result. Replies are routed by request id in
 * handleResponse, and each network call is preceded by initHandler.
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
import cn.soldalix.groups.logic.ResourceCourseManager;
import cn.soldalix.groups.logic.transport.data.ResourceCourseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SelectExampleCourse;
import cn.soldalix.groups.ui.adapter.MixedItemAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("AddResourceCourseFragment")
public class AddResourceCourseFragment extends PlainListFragment {

    /**
     * Read from the arguments in onCreate, so they are set before onActivityCreated uses them for
     * both the cache key and the list request.
     */
    private String groupNumber;
    private String contactId;
    private String contactType;
 
    /**
     * Only reached through getMixedItemAdapter. onViewCreated runs before onActivityCreated, so
     * the list already has this adapter when cached courses arrive.
     */
    private MixedItemAdapter adapter;

    /**
     * The single adapter from getMixedItemAdapter is refilled, so the cached list and the server list
     * show in the same ListView.
     */
    private void showCourses(final ResourceCourseResp info) {
        List<ResourceCourseResp.CourseItem> items = info.getCourses();
        MixedItemAdapter itemAdapter = getMixedItemAdapter();
        itemAdapter.setItems(items);
        // Items are replaced in place, so the ListView only redraws after this notification.
        itemAdapter.notifyDataSetChanged();
    }

    private void submit(Long courseId) {
        // A null id does nothing and shows no progress.
        if (courseId != null) {
            // The progress shown here is dismissed in the 7170 branch of handleResponse, whether
            // the reply succeeds or fails.
            showProgress(R.string.submitting_data, false);
            ResourceCourseResp.CourseRequest courseRequest = new ResourceCourseResp.CourseRequest();
            // The request body needs the user id as a long, while addResourceCourse below takes
            // the same id as the raw string.
            courseRequest.setUserId(Long.parseLong(getUserId2()));
            courseRequest.setCourseId(courseId);
            ResourceCourseResp resourceCourseResp = new ResourceCourseResp();
            resourceCourseResp.setRequest(courseRequest);

            initHandler();
            // The listener wraps this fragment, and the reply is processed in handleResponse.
            new ResourceCourseManager(getActivity()).addResourceCourse(getUserId2(), resourceCourseResp, new WeakRefResponseListener(this));
        }
    }

    private MixedItemAdapter getMixedItemAdapter() {
        if (adapter == null) {
            adapter = new MixedItemAdapter(getActivity());
        }
        return adapter;
    }

    private void selectCourse() {
        // The picker gets the string "5" as given, a title, the group number and the submit flag.
        Intent intent = SelectExampleCourse.createIntent(getActivity(), "5");
        SelectExampleCourse.putTitle(getString(R.string.select_grade_title), intent);
        SelectExampleCourse.putGroupNumber(intent, groupNumber);
        SelectExampleCourse.putSubmitEnable(intent, true);
        // Request code 24576 is matched in onActivityResult, which hands the returned data on
        // unchanged as this fragment's result.
        startActivityForResult(intent, 24576);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, and the branches below need an
        // activity.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 7169:
                ResourceCourseResp courseResp = (ResourceCourseResp) response.getData();
                // Code 1 counts as success. On any other code, or with no data, the list keeps
                // whatever the cache put there.
                if (courseResp != null && courseResp.getCode() == 1) {
                    showCourses(courseResp);
                }
                break;
            case 7170:
                // Dismissed before the outcome is checked, so the dialog closes on failure too.
                dismissProgress();
                ResourceCourseResp addResp = (ResourceCourseResp) response.getData();
                if (addResp != null && addResp.getCode() == 1) {
                    // Success returns an empty intent, so the caller learns only that a course was
                    // added.
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                // Request ids not handled here go to the parent's handling.
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.main_left_menu_act_add_course;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built from the same user, group, contact values and "2" that the list request below
        // uses.
        String key = ResourceCourseManager.buildCourseListKey(getUserId2(), groupNumber,contactId,contactType, "2");
        ResourceCourseResp cache = Utility.loadCacheJson(getActivity(), getUserId2(), key, ResourceCourseResp.class);
        // Cached courses appear at once when their code is 1. The server reply later refills the
        // same adapter.
        if (cache != null && cache.getCode() == 1) {
            showCourses(cache);
        }

        initHandler();
        // This call uses the application context, while submit uses the activity.
        new ResourceCourseManager(getActivity().getApplicationContext()).getResourceCourseList(getUserId2(), groupNumber,
                "2", contactId, contactType, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results go to the parent unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 24576:
                setResultAndFinish(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onClick(View v) {
        // R.id.item is the clickable part of the footer action row wired in onViewCreated.
        if (v.getId() == R.id.item) {
            selectCourse();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        contactId = bundle.getString("contact_id");
        contactType = bundle.getString("contact_type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Header rows come first in the positions. With one header, position 0 is the header
            // and position 1 is the first course, so 1 - 1 = 0 passes the check.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        // getItemAtPosition on the ListView counts the header, so position 1 returns the first
        // course and not the second.
        ResourceCourseResp.CourseItem item = (ResourceCourseResp.CourseItem) parent.getItemAtPosition(position);
        if (item != null) {
            // Rows without an id cannot be submitted and are ignored.
            if (item.getId() != null) {
                submit(item.getId());
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View header = inflater.inflate(R.layout.list_section_item, listView, false);
        TextView title = (TextView) header.findViewById(R.id.section_title);
        title.setText(R.string.school_course_section_title);
        // Added as not selectable, so taps on the section title never reach onItemClick.
        listView.addHeaderView(header, listView, false);

        View footter = inflater.inflate(R.layout.list_section_item, listView, false);
        // The same section layout is reused without title text as a second, empty footer.
        listView.addFooterView(footter, listView, false);

        View v = inflater.inflate(R.layout.pref_item_a, listView, false);
        ((TextView) v.findViewById(R.id.key)).setText(R.string.common_course_action_title);
        // The click listener sits on the inner R.id.item view, so onClick sees that id and opens
        // the course picker.
        v.findViewById(R.id.item).setOnClickListener(this);
        UIAction.setBackgroundKeepPadding(v, R.drawable.bg_pref_item_divider_none);
        listView.addFooterView(v, listView, false);
        // Headers and footers are added before setAdapter, which older Android versions require.
        listView.setAdapter(getMixedItemAdapter());
    }
}
