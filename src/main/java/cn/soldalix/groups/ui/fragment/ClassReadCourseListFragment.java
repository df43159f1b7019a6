/*
 * Shows a class's read-course list. It first binds a cached `CourseResp` stored under a key built
 * from the user, "class_read_course", the message type and the group number, and then always
 * requests a fresh list, whose successful response rebinds the same adapter. A local broadcast of
 * `ReadCourseManager.ACTION_READ_SETTING_SUCCESS` becomes `Handler` message 2, which requests the
 * list again. The right title button opens the add screen with request code 2, and an item tap
 * opens the course with request code 1. `onCreate` must read `groupNumber` and `messageType` from
 * the arguments before `onActivityCreated` builds the cache key.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ReadCourseManager;
import cn.soldalix.groups.logic.transport.data.CourseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CollegeCourseAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 班级课程管理列表
 */
@FragmentName("ClassReadCourseListFragment")
public class ClassReadCourseListFragment extends PlainListFragment implements Handler.Callback {

    /**
     * Group number from the "group_number" argument; part of the cache key and of every list
     * request.
     */
    private String groupNumber;
    private CollegeCourseAdapter adapter;
    private UIAction.CommonReceiver commonReceiver;
    /**
     * Message type from the "message_type" argument; used like `groupNumber` in the cache key, the
     * requests and the add-screen intent.
     */
    private String messageType;

    /**
     * Replaces all adapter items with the response's courses and redraws. Cached data and network
     * data both come through here, so the network result overwrites the cached one when it
     * arrives.
     */
    private void bindCourseList(CourseResp resp) {
        CollegeCourseAdapter contentTxtAdapter = getCollegeCourseAdapter();
        contentTxtAdapter.setItems(resp.getCourses());
        contentTxtAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.read_course_list_title;
    }

    /**
     * Creates the adapter lazily so that `bindCourseList` and `onViewCreated` share one instance,
     * whichever of them runs first.
     */
    private CollegeCourseAdapter getCollegeCourseAdapter() {
        if (adapter == null) {
            adapter = new CollegeCourseAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped, because
        // `getActivity()` would be null then.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 7680:
                    CourseResp resp = (CourseResp) response.getData();
                    // Only code 1 counts as success. A missing body or any other code shows an
                    // error and leaves the list that is already shown.
                    if (resp != null && resp.getCode() == 1) {
                        bindCourseList(resp);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        return;
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (isAdded()) {
            switch (msg.what) {
                // 2 is the message id handed to `CommonReceiver`, so a read-setting broadcast
                // triggers a reload.
                case 2:
                    requestCourseList();
                    break;
            }
        }
        // Returning false also lets the `Handler`'s own `handleMessage` see the message.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        String key = ReadCourseManager.buildReadCourseFileKey(userId, "class_read_course", messageType, groupNumber, null);
        CourseResp resp = Utility.loadCacheJson(getActivity(), userId, key, CourseResp.class);
        // Cached data is shown only if it was a successful response; the network request below
        // runs in either case.
        if (resp != null && resp.getCode() == 1) {
            bindCourseList(resp);
        }
        requestCourseList();
        // The receiver is built and registered only while the field is still null.
        if (commonReceiver == null) {
            commonReceiver = new UIAction.CommonReceiver(this,
                    new Handler(this),
                    2,
                    ReadCourseManager.ACTION_READ_SETTING_SUCCESS
                    );

            IntentFilter filter = new IntentFilter();
            filter.addAction(ReadCourseManager.ACTION_READ_SETTING_SUCCESS);
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(commonReceiver, filter);
        }
    }

    private void requestCourseList() {
        // Prepares the fragment's handler before a request, as each request site in these
        // fragments does.
        initHandler();
        ReadCourseManager manager = new ReadCourseManager(getActivity().getApplicationContext());
        String userId = getUserId2();
        // The response returns through `handleResponse` via the weak-reference listener, so a
        // pending request does not keep the fragment alive.
        manager.getClassReadCourseList(groupNumber,userId, messageType, "class_read_course", true, new WeakRefResponseListener(this));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            // Only `RESULT_OK` results for codes 1 and 2 are handled here; every other result goes
            // to the superclass.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    // A result from the course screen is handed to the host through
                    // `setResultAndFinish`, which ends this list.
                    case 1:
                        if (data != null) {
                           setResultAndFinish(data);
                        }
                        return;

                    // A result from the add screen reloads the list, but only when it carries
                    // data.
                    case 2:
                        if (data != null) {
                            requestCourseList();
                        }
                        return;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_img_btn:
                Intent intent = NormalActivity.createReadCourseIntent(getActivity(), groupNumber, messageType);

                startActivityForResult(intent, 2);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        messageType = args.getString("message_type");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (commonReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commonReceiver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Taps on header rows are ignored. Example: with one header, position 0 gives 0 - 1 =
            // -1, so it returns.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        CourseResp.CourseInfo course = (CourseResp.CourseInfo)parent.getItemAtPosition(position);
        // Courses without an id are skipped, since the id is turned into a string for the course
        // intent.
        if (course == null || course.getId() == null) {
            return;
        }
        Intent intent = NormalActivity.createCourseIntent(getActivity(), String.valueOf(course.getId()),
                course.getName(), groupNumber);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_add, this);
        // The list uses the same lazily created adapter that `bindCourseList` fills.
        listView.setAdapter(getCollegeCourseAdapter());
    }
}
