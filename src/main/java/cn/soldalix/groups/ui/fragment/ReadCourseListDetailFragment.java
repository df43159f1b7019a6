/*
 * Shows the reading sections of one course as a flattened parent/child list. In push mode (a
 * school adding a course, or a class reached from a push) it also edits and submits the course's
 * push settings through header rows above the list. onCreate reads the arguments and onViewCreated
 * sets up the title bar and list. onActivityCreated first binds any cached response, then asks
 * CourseManager for fresh data, whose reply arrives in handleResponse and is bound again by
 * bindCourseData. Header rows are added once and hold the checkbox and value texts that
 * bindPushSettings, onActivityResult and submitPushSettings read and write.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.CourseReadingResp;
import cn.soldalix.groups.logic.transport.data.CourseReadingResp.CourseItem;
import cn.soldalix.groups.logic.transport.data.CourseWeekSchedule;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ReadSectionAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ReadCourseListDetailFragment")
public class ReadCourseListDetailFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private View emptyView;

    private String groupNumber;
    private String groupName;
    private String groupType;
    private String courseType;
    private String courseId;
    private String courseNumber;
    private String courseName;
    private String messageType;
    private String gradeIds;
    private String cycleId;
    private String cycleName;

    /**
     * The checkbox and the three value texts exist only after addHeaderViews has run; gradeText
     * exists only when schoolAddCourse is set, and every path that touches it is limited to that
     * mode.
     */
    private CheckBox pushCheckBox;
    private TextView gradeText;
    private TextView cycleText;
    private TextView timeText;

    private ReadSectionAdapter adapter;
    /**
     * Flattened rows handed to the adapter: each parent that has sub-items, followed by its
     * children. The list is reused and cleared on every bind.
     */
    private List<CourseItem> items;
    private CourseManager requestManager;
    /**
     * Set once the header rows are in the list, so later binds from the cache and then the network
     * do not add them twice.
     */
    private boolean headersAdded;
    /**
     * Set when any parent has at least one child row and never cleared, so it stays true for later
     * binds.
     */
    private boolean hasChildItems;
    /**
     * True when a push-mode bind found no push setting; together with hasChildItems it decides
     * whether the empty view is shown in push mode.
     */
    private boolean gradeUnset;
    private boolean fromPush;
    private boolean schoolAddCourse;
    private String schoolGroupId;
    /**
     * Last network response; the cycle picker header only opens once this holds a response with
     * code 1.
     */
    private CourseReadingResp courseListData;
    /**
     * Grade ids passed to the grade picker, rebuilt from the comma-separated gradeIds on each bind
     * and replaced by the picker's result.
     */
    private ArrayList<String> gradeIdList;

    /**
     * 校园接口 rgcId
     */
    private String rgcId;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.read_detial_pref_list_view, container, false);
    }

    /**
     * Runs after onViewCreated has found listView, so bindCourseData can safely set the adapter on
     * a cached response before the network reply arrives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called before each request here and before each submit elsewhere, ahead of the request
        // that reports back to this fragment.
        initHandler();
        CourseReadingResp cr;
        // Plain course view: the cache name is built from the "course_read_list" prefix, the group
        // number and the course id.
        if (!schoolAddCourse && !fromPush) {
            String fileName = CourseManager.buildCourseFileName(getUserId2(),
                    "course_read_list", groupNumber, courseId);
            cr = Utility.loadCacheJson(getActivity(), getUserId2(),
                    fileName, CourseReadingResp.class);
            if (cr != null) {
                bindCourseData(cr);
            }
            // The listener holds this fragment weakly; its reply reaches handleResponse, which
            // checks isAdded before touching views.
            getRequestManager().getCourseReadingData(getUserId2(), courseNumber, groupNumber, 0L, "course_read_list", true, new WeakRefResponseListener(this));
        } else {
            // Push mode: the cache name starts with one of two prefixes, with messageType appended
            // when present. For example, prefix "school_course_list" with messageType "X" gives
            // "school_course_listX".
            String shortFileName = schoolAddCourse ? "school_course_list" : "class_enter_course_list";
            StringBuilder fileName = new StringBuilder(shortFileName);
            if (!StringUtils.isEmpty(messageType)) {
                fileName.append(messageType);
            }

            // When rgcId is given, the school group id replaces the group number both in the cache
            // key and in the request.
            String readingGroupId = groupNumber;
            if (!StringUtils.isEmpty(rgcId)) {
                readingGroupId = schoolGroupId;
            }

            String cacheKey = CourseManager.buildCourseFileName(getUserId2(),
                    fileName.toString(), readingGroupId, courseId);
            cr = Utility.loadCacheJson(getActivity(), getUserId2(),
                    cacheKey, CourseReadingResp.class);
            if (cr != null) {
                bindCourseData(cr);
            }
            // The same name string used for the cache lookup is passed to the request.
            getRequestManager().getSchoolCourseReadingPushData(getUserId2(), readingGroupId, courseId, rgcId, messageType, fileName.toString(), true, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.isEmpty(courseName) ? getString(R.string.read_work_push_manage) : courseName);
        UIAction.setSubTitleText(this, groupName);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The right button differs by mode: the plain view gets a change-course image whose tap
        // only goes back. Push mode gets an OK button that submits, and only when rgcId is empty.
        if (!fromPush && !schoolAddCourse) {
            UIAction.setRightImageButton(view, R.drawable.bg_change_course, this);
        } else {
            if (StringUtils.isEmpty(rgcId)) {
                UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
            }
        }
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        emptyView = view.findViewById(R.id.empty_view);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment has been detached; views and getActivity would
        // then be unusable, so the reply is dropped.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // Course list reply: on code 1 the push cycle text is kept for the cycle picker and
            // the data is bound. Otherwise an error is shown, and the empty view is only forced in
            // the plain course view, where there are no header rows to show.
            case 2837:
                courseListData = (CourseReadingResp) response.getData();
                if (courseListData != null && courseListData.getCode() == 1) {
                    cycleName = courseListData.getPushCycleText();
                    bindCourseData(courseListData);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    if (!schoolAddCourse && !fromPush) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Replies to the two submit requests are handled the same way: hide the progress
            // dialog and, on code 1, finish with an empty result intent so the caller knows
            // something changed.
            case 2842:
                dismissProgress();
                CourseReadingResp courseReadingResp = (CourseReadingResp) response.getData();
                if (courseReadingResp != null && courseReadingResp.getCode() == 1) {
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 2843:
                dismissProgress();
                courseReadingResp = (CourseReadingResp) response.getData();
                if (courseReadingResp != null && courseReadingResp.getCode() == 1) {
                    setResultAndFinish(new Intent());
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
    public void onClick(View v) {
        int id = v.getId();
        // Header rows carry a string tag set in addHeaderViews; the tag tells the grade row from
        // the cycle row.
        if (id == R.id.item) {
            String tag = (String) v.getTag();
            if ("push_grade".equals(tag)) {
                Intent intent = NormalActivity.buildPushGradeSettingIntent(getActivity(), groupNumber, gradeIdList);
                startActivityForResult(intent, 1);
            } else if ("push_cycle".equals(tag) && courseListData != null && courseListData.getCode() == 1) {
                Intent intent = NormalActivity.getPushCycleIntent(getActivity(), cycleName);
                startActivityForResult(intent, 2);

            }
        } else if (id == R.id.title_right_img_btn) {
            // The right title button submits in push mode; in the plain view it acts as back.
            if (schoolAddCourse || fromPush) {
                submitPushSettings();

            } else {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.chk_is_work_on) {
            if (fromPush && !StringUtils.isEmpty(schoolGroupId)) {
                CourseReadingResp courseReadingResp = new CourseReadingResp();
                CourseReadingResp.PushSettingRequest request = new CourseReadingResp.PushSettingRequest();
                request.setGroupNumber(groupNumber);
                request.setCourseId(courseId);
                request.setStatus(Integer.valueOf(pushCheckBox.isChecked() ? 1 : 0));
                request.setSchoolGroupId(schoolGroupId);
                courseReadingResp.setSchoolPushSetting(request);
                courseReadingResp.setMessageType(messageType);
                initHandler();
                showProgress(R.string.submitting_data, false);
                getRequestManager().setClassAcceptSchoolReadPush(getUserId2(), courseReadingResp ,new WeakRefResponseListener(this));
            }
        } else if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results go to the superclass untouched and change no field here.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request 0 comes from a section opened in onItemClick; its result is passed through
            // as this fragment's own result and the fragment finishes.
            case 0:
                if (data != null) {
                    setResultAndFinish(data);
                }
                break;
            case 1:
                if (data != null) {
                    String gradeTextString = data.getStringExtra("push_set_grade_name");
                    gradeText.setText(StringUtils.nullToEmpty(gradeTextString));
                    // The returned grade ids are joined with commas for submission. For example,
                    // ["3","5"] builds "3,5," and dropping the last character leaves "3,5". An
                    // empty or missing list gives "".
                    gradeIdList = data.getStringArrayListExtra("push_set_grade_id");
                    if (gradeIdList != null && !gradeIdList.isEmpty()) {
                        StringBuilder gradeIdsBuilder = new StringBuilder();
                        for (String gradeId : gradeIdList) {
                            gradeIdsBuilder.append(gradeId).append(",");
                        }
                        gradeIdsBuilder.deleteCharAt(gradeIdsBuilder.length() - 1);
                        gradeIds = gradeIdsBuilder.toString();
                    } else {
                        gradeIds = "";
                    }
                }
                break;
            // Cycle picker result: cycleId is what submitPushSettings sends, and cycleName is what
            // the picker is opened with next time.
            case 2:
                if (data != null) {
                    String cycleTextString = data.getStringExtra("push_set_week_name ");
                    cycleText.setText(StringUtils.nullToEmpty(cycleTextString));
                    cycleId = data.getStringExtra("push_set_week_id");
                    cycleName = data.getStringExtra("text");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Each key is read only when present, so missing string arguments leave the fields null.
        // The flags default to false, and the last two strings are read directly.
        if (args != null) {
            if (args.containsKey("message_type")) {
                messageType = args.getString("message_type");
            }
            if (args.containsKey("group_number")) {
                groupNumber = args.getString("group_number");
            }
            if (args.containsKey("group_name")) {
                groupName = args.getString("group_name");
            }
            if (args.containsKey("group_type")) {
                groupType = args.getString("group_type");
            }

            if (args.containsKey("course_type")) {
                courseType = args.getString("course_type");
            }
            if (args.containsKey("course_id")) {
                courseId = args.getString("course_id");
            }
            if (args.containsKey("course_number")) {
                courseNumber = args.getString("course_number");
            }
            if (args.containsKey("course_name")) {
                courseName = args.getString("course_name");
            }
            schoolAddCourse = args.getBoolean("is_school_add_course", false);
            fromPush = args.getBoolean("isFromPush", false);
            schoolGroupId = args.getString("push_read_school_group_id");
            rgcId = args.getString("push_read_rgc_id");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions inside the header rows fall before the first list row and are ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        CourseItem item = (CourseItem) parent.getItemAtPosition(position);
        // Child rows get an id copied from their sub-item; rows without an id cannot be opened.
        if (item == null || item.getId() == null) {
            return;
        }

        Intent intent;
        // Two message types open the section screen with the course number and name; every other
        // type opens the read detail screen with the group number.
        if ("1181".equals(messageType) || "1186".equals(messageType)) {
            intent = NormalActivity.getCourseSectionIntent(getActivity(), String.valueOf(item.getId()), messageType, courseNumber, courseName);
        } else {
            intent = NormalActivity.getCourseReadDetailIntent(getActivity(), String.valueOf(item.getId()), groupNumber, item.getName());
        }
        // In push mode the opened screen is told that it was reached from push settings.
        if (schoolAddCourse || fromPush) {
            intent.putExtra("is_read_home_work_push_set", true);
        }
        // Request code 0 makes onActivityResult forward whatever that screen returns.
        startActivityForResult(intent, 0);
    }

    private void bindCourseData(CourseReadingResp cr) {
        // Push mode only: a push setting fills gradeIds, cycleId and gradeIdList. Then the header
        // rows are added, which creates the views, before bindPushSettings writes into them;
        // reversing the two calls would touch views that do not exist yet.
        if (schoolAddCourse || fromPush) {
            if (cr.getPushSetting() != null) {
                gradeIds = cr.getPushSetting().getGradeIds();
                cycleId = cr.getPushSetting().getCycleId();

                if (gradeIdList == null) {
                    gradeIdList = new ArrayList<>();
                }
                gradeIdList.clear();
                if (!StringUtils.isEmpty(gradeIds)) {
                    // Splitting "3,5" gives ["3","5"], which is what the grade picker receives.
                    String[] gradeIdsArray = gradeIds.split(",");
                    if (gradeIdsArray != null && gradeIdsArray.length > 0) {
                        for (String gradeId : gradeIdsArray) {
                            gradeIdList.add(gradeId);
                        }
                    }
                }

                addHeaderViews();
                bindPushSettings(cr.getPushSetting());
                gradeUnset = false;

            } else {
                gradeUnset = true;
            }
        }

        List<CourseItem> itemData = cr.getCourseList();
        // In the plain view an empty course list shows the empty view at once; push mode still has
        // header rows to show.
        if ((itemData == null || itemData.isEmpty()) && !schoolAddCourse && !fromPush) {
            emptyView.setVisibility(View.VISIBLE);
        }

        if (items == null) {
            items = new ArrayList<CourseItem>();
        } else {
            items.clear();
        }
        // Parents without sub-items are dropped. A parent with three sub-items becomes four rows:
        // the parent, then three children marked child "true", with only the third marked last.
        if (itemData != null && !itemData.isEmpty()) {
            for (CourseItem item : itemData) {
                List<CourseItem.CourseSubItem> subItems = item.getSubItems();
                if (subItems == null || subItems.isEmpty()) {
                    continue;
                }
                items.add(item);
                hasChildItems = true;
                int index = 0;
                for (CourseItem.CourseSubItem subItem : subItems) {
                    CourseItem childItem = new CourseItem();
                    // Sub-item type and id are narrowed to int before boxing into the row.
                    childItem.setType(Integer.valueOf((int) subItem.getType()));
                    childItem.setId(Integer.valueOf((int) subItem.getId()));
                    childItem.setName(subItem.getName());
                    childItem.setChild("true");
                    if (index == (subItems.size() - 1)) {
                        childItem.setLast(true);
                    }
                    items.add(childItem);
                    index++;
                }
            }
        }

        // In push mode the empty view appears only when there are no child rows and no push
        // setting, and the adapter is still set so the header rows appear. In the plain view no
        // child rows means the empty view is shown and the adapter is left unset.
        if (schoolAddCourse || fromPush) {
            if (!hasChildItems && gradeUnset) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (!hasChildItems) {
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
        }

        // The first bind creates the adapter and attaches it; later binds, such as the network
        // reply after a cached bind, only swap the data and notify.
        if (adapter == null) {
            adapter = new ReadSectionAdapter(getActivity());
            adapter.setData(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(items);
            adapter.notifyDataSetChanged();
        }
    }


    private void bindPushSettings(CourseWeekSchedule schedule) {
        if (schedule != null) {
            // When a class receives a school push, the checkbox shows the school push status, and
            // a null status counts as off. Otherwise it shows the course's own push status.
            if (fromPush && !StringUtils.isEmpty(schoolGroupId)) {
                pushCheckBox.setChecked(schedule.getSchoolPushStatus() != null && schedule.getSchoolPushStatus() == Constants.EnableFlag.ENABLED);
            } else {
                pushCheckBox.setChecked(schedule.getPushStatus() == Constants.EnableFlag.ENABLED.intValue());
            }
            // The grade row exists only when a school adds a course, so the grade names are
            // written only then.
            if (schoolAddCourse) {
                gradeText.setText(StringUtils.nullToEmpty(schedule.getGradeNames()));
            }
            cycleText.setText(StringUtils.nullToEmpty(schedule.getCycleName()));
            timeText.setText(StringUtils.nullToEmpty(schedule.getPushTime()));
        }
    }

    /**
     * Adds the push setting header rows to the list once.
     */
    private void addHeaderViews() {
        if (!headersAdded) {
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            View header;

            // The header rows are: push switch, grade (school add only), cycle and time. That is
            // three or four rows, all added as not selectable.
            header = mInflater.inflate(R.layout.pref_item_check, listView, false);
            ((TextView) header.findViewById(R.id.key)).setText(fromPush && !StringUtils.isEmpty(schoolGroupId) ? R.string.read_work_receive_school_push : R.string.course_reading_automatic_push);
            pushCheckBox = (CheckBox) header.findViewById(R.id.chk_is_work_on);
            pushCheckBox.setOnClickListener(this);
            listView.addHeaderView(header, null, false);


            if (schoolAddCourse) {
                header = mInflater.inflate(R.layout.pref_item_a, listView, false);
                ((TextView) header.findViewById(R.id.key)).setText(R.string.read_work_push_grade);
                gradeText = (TextView) header.findViewById(R.id.value);
                header.setTag("push_grade");
                header.setOnClickListener(this);
                listView.addHeaderView(header, null, false);
            }

            header = mInflater.inflate(R.layout.pref_item_a, listView, false);
            ((TextView) header.findViewById(R.id.key)).setText(R.string.read_work_push_cycle);
            cycleText = (TextView) header.findViewById(R.id.value);

            // The cycle row is tappable when a school adds a course, or when coming from a push
            // without a school group id. In other cases its arrow is hidden and it has no
            // listener.
            if (schoolAddCourse) {
                header.setTag("push_cycle");
                header.setOnClickListener(this);
            } else {
                if (fromPush && StringUtils.isEmpty(schoolGroupId)) {
                    header.setTag("push_cycle");
                    header.setOnClickListener(this);
                } else {
                    header.findViewById(R.id.arrow).setVisibility(View.GONE);
                }
            }
            listView.addHeaderView(header, null, false);

            header = mInflater.inflate(R.layout.pref_item_a, listView, false);
            // The time row is display only.
            header.findViewById(R.id.arrow).setVisibility(View.GONE);
            ((TextView) header.findViewById(R.id.key)).setText(R.string.read_work_push_time);
            timeText = (TextView) header.findViewById(R.id.value);
            listView.addHeaderView(header, null, false);
            headersAdded = true;
        }
    }

    private void submitPushSettings() {
        // The checkbox exists only after a push setting was bound, so without one nothing is
        // submitted.
        if (pushCheckBox != null) {
            if (schoolAddCourse) {
                // When a school adds a course and push is switched on, both grades and a cycle
                // must be chosen before sending. Switching push off submits whatever is set.
                if (pushCheckBox.isChecked() && StringUtils.isEmpty(gradeIds)) {
                    showLongToastRes(R.string.read_work_push_no_grade_tip);
                } else if (pushCheckBox.isChecked() && StringUtils.isEmpty(cycleId)) {
                    showLongToastRes(R.string.read_work_push_no_cycle_tip);
                } else {
                    CourseReadingResp courseReadingResp = new CourseReadingResp();
                    CourseWeekSchedule request = new CourseWeekSchedule();
                    request.setCourseId(courseId);
                    request.setGroupNumber(groupNumber);
                    request.setPushStatus((pushCheckBox.isChecked() ? Constants.EnableFlag.ENABLED : Constants.EnableFlag.DISABLED).intValue());
                    request.setCycleId(cycleId);
                    request.setGradeIds(gradeIds);
                    courseReadingResp.setPushSetting(request);
                    courseReadingResp.setMessageType(messageType);
                    initHandler();
                    showProgress(R.string.submitting_data, false);
                    getRequestManager().setSchoolReadPushWeek(getUserId2(), courseReadingResp ,new WeakRefResponseListener(this));
                }
            } else {
                // From a push, only a cycle is required and no grade ids are sent. When neither
                // flag is set, nothing is submitted.
                if (fromPush) {
                    if (pushCheckBox.isChecked() && StringUtils.isEmpty(cycleId)) {
                        showLongToastRes(R.string.read_work_push_no_cycle_tip);
                    } else {
                        CourseReadingResp courseReadingResp = new CourseReadingResp();
                        CourseWeekSchedule request = new CourseWeekSchedule();
                        request.setCourseId(courseId);
                        request.setGroupNumber(groupNumber);
                        request.setPushStatus((pushCheckBox.isChecked() ? Constants.EnableFlag.ENABLED : Constants.EnableFlag.DISABLED).intValue());
                        request.setCycleId(cycleId);
                        courseReadingResp.setPushSetting(request);
                        courseReadingResp.setMessageType(messageType);
                        initHandler();
                        showProgress(R.string.submitting_data, false);
                        getRequestManager().setSchoolReadPushWeek(getUserId2(), courseReadingResp, new WeakRefResponseListener(this));
                    }
                }
            }
        }
    }

    /**
     * Created lazily on first use from the application context rather than the activity, then
     * reused for every request of this fragment.
     */
    private CourseManager getRequestManager() {
        if (requestManager == null) {
            requestManager = new CourseManager(getActivity().getApplicationContext());
        }
        return requestManager;
    }

}
