/*
 * Builds an attendance message for one group: cached and fetched status categories, a chosen
 * work-time period and the class member list are combined into one SickRecord per member, shown as
 * a grid of avatars with status icons. onCreate reads the arguments, onViewCreated binds the
 * views, and onActivityCreated starts the category request and either reuses a saved period or
 * requests one; once a period is known the members are queried, and each result arrives in
 * handleResponse, which updates the shared fields. Tapping a member opens an options dialog of
 * statuses; picking one updates that member's record directly or after an edit-text or symptom
 * screen returns through onActivityResult. The confirm button serializes every record into a
 * Message, wraps it as JSON and returns it under the "text" extra.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceManager;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageWrapper;
import cn.soldalix.groups.logic.transport.data.TimeValueListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.extend.school.model.SickRecord;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectSymptom;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.holder.StatusIconHolder;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *  考勤消息生成界面(课堂考勤).<br>
 */
@FragmentName("InClassAttendanceMessageFragment")
public class InClassAttendanceMessageFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OptionsDialog.OnItemSelectListener, BackPressHandler {

    // 群id
    protected String groupId;
    // 群名称
    protected String groupName;
    // 群MsgNo
    protected String groupNumber;
    // 消息类型
    protected String messageType;

    /**
     * Set to true on the first grid tap and never reset here; once true, both the back key and the
     * left title button show the exit dialog instead of leaving.
     */
    private boolean itemSelected;

    // 考勤列表
    protected ArrayList<SickRecord> attendanceList;

    /**
     * Value view of the work-time row; shows the chosen period's value and is refreshed whenever
     * workTime changes.
     */
    private TextView valueText;
    /**
     * Shown, with rootView hidden, when the member response is empty or fails.
     */
    private View emptyView;

    private View rootView;
    private MembersGridView gridView;

    // 当前选中的可用考勤对象
    private SickRecord selectedItem;
    // 可选考勤状态选择框
    private OptionsDialog optionPopup;
    // 考勤状态列表
    protected LinkedHashMap<String, CategoryResp.Category> categoryMap;
    /**
     * Raw category list from the cache or from the category response; rebuildCategoryMap turns it
     * into categoryMap.
     */
    private List<CategoryResp.Category> categories;
    /**
     * Category picked in the options dialog; onActivityResult reads it back for requests 12289 and
     * 12290, because those screens do not return it.
     */
    private CategoryResp.Category selectedCategory;

    /**
     * User id string to status text, filled in fillItems for members whose health status is "6" or
     * "1"; cleared in onDestroyView.
     */
    private HashMap<String, String> temperatureNames;
    /**
     * User id string to symptom categories. It is seeded from health-data symptom ids, where only
     * the id is set, and replaced by the symptom screen's result; it preselects symptoms when that
     * screen is opened again.
     */
    private HashMap<String, List<CategoryResp.Category>> selectedSymptoms;

    /**
     * Chosen period. Members are only loaded and a message is only built while this is non-null;
     * it comes from UserSettings, the period response or the period picker.
     */
    private TimeValueListResp.TimeValueItem workTime;

    /**
     * Taken from the member response only when non-empty; used as the message extension for every
     * message type except "123701" and "1198".
     */
    private String recipients;
    /**
     * Exit confirmation dialog created on back or the left title button; dismissed in
     * onDestroyView.
     */
    private CustomDialog loadingDialog7;
    private MemberAdapter adapter;

    /**
     * Read from the arguments and forwarded as the "from_vc" extra to every screen this fragment
     * starts.
     */
    private boolean fromVc;

    /**
     * 返回用户的考勤图标.<br>
     * @param type 用户的考勤状态
     */
    private int getStatusIcon(String type) {
        // Null or unmatched types fall back to the ico_attendance_already icon, the same one used
        // for "1"; for example "4" gives ico_attendance_absence and "7" gives the default.
        int icon = R.drawable.ico_attendance_already;
        if (String.valueOf("1").equals(type)) {
            icon = R.drawable.ico_attendance_already;
        } else if (String.valueOf("2").equals(type)) {
            icon = R.drawable.ico_attendance_disease;
        } else if ("3".equals(type)) {
            icon = R.drawable.ico_attendance_leave;
        } else if ("4".equals(type)) {
            icon = R.drawable.ico_attendance_absence;
        } else if ("5".equals(type)) {
            icon = R.drawable.ico_attendance_other;
        } else if ("6".equals(type)) {
            icon = R.drawable.ico_metting_late;
        }
        return icon;
    }

    /**
     * Grid adapter over the list passed to setItems, kept by reference, so changes made to
     * attendanceList show on the next redraw.
     */
    private class MemberAdapter extends MemberItemBase {

        private List<SickRecord> items;

        private LayoutInflater inflater;

        /** 构造函数 */
        public MemberAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns zero before setItems has been called, so the grid can be attached to an
            // empty adapter.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getAttendance(position);
        }

        public SickRecord getAttendance(int position) {
            // No bounds check; positions must come from the grid and stay below getCount.
            return items.get(position);
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            StatusIconHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.grid_item, parent, false);
                holder = new StatusIconHolder();
                convertView.setTag(holder);

                holder.firstIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.secondIcon = (ImageView) convertView.findViewById(R.id.icon_mask);
                holder.thirdIcon = (ImageView) convertView.findViewById(R.id.user_flag);
                holder.statusText = (TextView) convertView.findViewById(R.id.name);
                holder.fourthIcon = (ImageView) convertView.findViewById(R.id.checkbox);
            } else {
                holder = (StatusIconHolder) convertView.getTag();
            }
            SickRecord advanced = getAttendance(position);
            // 名称
            holder.statusText.setText(StringUtils.nullToEmpty(advanced.getDisplayName()));
            // 考勤状态
            holder.thirdIcon.setVisibility(View.VISIBLE);
            // The flag icon is picked from the record's status string through getStatusIcon.
            holder.thirdIcon.setImageResource(getStatusIcon(advanced.getStatus()));
            // 头像
            ImageDisplayUtils.displayAvatar(holder.firstIcon, StringUtils.nullToEmpty(advanced.getAvatar()));
            return convertView;
        }

        public void setItems(List<SickRecord> items) {
            this.items = items;
        }
    }

    /**
     * A category's status string is both the key of categoryMap and the value written into each
     * record's status.
     */
    private String getCategoryStatus(CategoryResp.Category category) {
        return category.getStatus();
    }

    /**
     * Stores the record's current status text, so it must run after setStatusText; an existing
     * entry for the same user is replaced.
     */
    private void putTemperature(SickRecord attendance, GroupRelationInfo info) {
        if (temperatureNames == null) {
            temperatureNames = new HashMap<String, String>();
        }
        String key = info.getUserId();

        if (temperatureNames.containsKey(key)) {
            temperatureNames.remove(key);
        }
        temperatureNames.put(info.getUserId(), attendance.getStatusText());
    }

    /**
     * 填充列表信息
     */
    private void fillItems(GroupResp resp) {

        // Builds a fresh record list from the member response. Members without health data default
        // to status "1"; otherwise the status and text come from the health data, with extra
        // handling for symptoms and temperatures.
        List<GroupRelationInfo> list = resp.getMembers();
        if (list == null || list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.GONE);
        } else {
            // Name of the category keyed "1", or an empty string if categories have not loaded
            // yet; a later category response overwrites record texts by status anyway.
            String categoryName = categoryMap != null && categoryMap.containsKey("1")
                    ? categoryMap.get("1").getName()
                    : "";

            // A new list replaces the previous one on every member response; showAttendance hands
            // it to the adapter.
            attendanceList = new ArrayList<SickRecord>();
            for (GroupRelationInfo info : list) {
                GroupRelationInfo.HealthData healthData = info.getHealthData();
                SickRecord attendance = new SickRecord();
                attendanceList.add(attendance);

                // No health data means default status "1" with the category-"1" name and no leave
                // title.
                if (healthData == null) {
                    attendance.setStatus("1");
                    attendance.setStatusText(categoryName);
                    attendance.setLeaveTitle(null);
                } else {
                    String type = healthData.getStatus();
                    String name = healthData.getStatusName();
                    String userId = info.getUserId();
                    attendance.setStatus(type);

                    // Status "2" under message type "1004" keeps the symptom ids both in the
                    // record's category ids and in selectedSymptoms, so the symptom screen can
                    // preselect them later.
                    if ("2".equals(type) && StringUtils.nullSafeEquals(messageType, "1004")) {
                        String extension = healthData.getSymptomIds();
                        attendance.setStatusText(name);

                        putSymptoms(userId, extension);

                        attendance.setCategoryIds(extension);
                        attendance.setLeaveTitle(getString(R.string.leave_title));
                    } else if ("6".equals(type) || "1".equals(type)) {
                        String extension = StringUtils.toText(healthData.getTemperature());
                        String temp = healthData.getStatusName();
                        if (!StringUtils.isEmpty(extension)) {
                            temp = StringUtils.concat(temp, "(", extension, ")");
                        }
                        attendance.setStatusText(temp);
                        // 增加体温记录
                        putTemperature(attendance, info);
                    } else {
                        attendance.setStatusText(healthData.getStatusName());
                        attendance.setLeaveTitle(null);
                    }
                }

                // Name, user id and avatar are copied for every member, whatever the health
                // status.
                attendance.setName(info.getName());

                String userId = info.getUserId();
                // An empty user id leaves userId null; such a record is never matched by id later.
                if (!StringUtils.isEmpty(userId))
                    attendance.setUserId(Long.valueOf(userId));
                attendance.setAvatar(info.getAvatar());
            }
            // Rebinds the grid with the new list.
            showAttendance();
        }
    }

    /**
     * Empty or null ids do nothing and keep any earlier entry. Otherwise the ids are split on
     * commas and empty pieces skipped, so "12,,15" yields two categories with ids 12 and 15; a
     * non-numeric piece makes Long.parseLong throw NumberFormatException.
     */
    private void putSymptoms(String userId, String ids) {
        if (!StringUtils.isEmpty(ids)) {
            if (selectedSymptoms == null)
                selectedSymptoms = new HashMap<String, List<CategoryResp.Category>>();

            // The old entry is removed first, so input with only empty pieces, such as ",", leaves
            // the user with no entry at all.
            if (selectedSymptoms.containsKey(userId)) {
                selectedSymptoms.remove(userId);
            }

            String[] idArray = ids.split(",");
            if (idArray != null && idArray.length > 0) {

                // Only the id is set on each category; name, status and extension stay unset.
                ArrayList<CategoryResp.Category> list = new ArrayList<CategoryResp.Category>();

                for (String v : idArray) {
                    if (!StringUtils.isEmpty(v)) {
                        CategoryResp.Category category = new CategoryResp.Category();
                        category.setId(Long.parseLong(v));
                        list.add(category);
                    }
                }

                if (!list.isEmpty()) {
                    selectedSymptoms.put(userId, list);
                }
            }
        }
    }

    /**
     * Does nothing until a period is known; otherwise queries the class members for the group and
     * the period type, with this fragment given to WeakRefResponseListener as the callback target.
     */
    private void loadMembers() {
        if (workTime != null) {
            // initHandler is called before each request, as in onActivityCreated.
            initHandler();
            new AttendanceManager(getActivity().getApplicationContext()).queryClassMembers(getUserId2(), groupNumber,
                    workTime.getType(), new WeakRefResponseListener(this));
        }
    }
    /**
     * Creates the adapter on the first call and afterwards reuses it; both paths set the current
     * list and reattach the adapter so the grid redraws.
     */
    private void showAttendance() {
        if (adapter == null) {
            adapter = new MemberAdapter(getActivity());
            adapter.setItems(attendanceList);
            gridView.setMembers(adapter);
        } else {
            adapter.setItems(attendanceList);
            gridView.setMembers(adapter);
        }
    }

    /**
     * 生成考勤消息
     */
    private Message buildMessage() {
        if (attendanceList == null || attendanceList.isEmpty()) {
            showShortToastRes(R.string.attendance_empty_value);
            return null;
        } else if (workTime == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.work_time_type));
            return null;
        }
        Message message = new Message();
        message.setAction("2");
        message.setType(messageType);

        Utility.fillMessageSender(message);

        Message.TableData tableData = new Message.TableData();

        List<String> list = new ArrayList<String>();
        // Records are changed in place before serializing. The leave title is always cleared; for
        // every type except "1143" the category ids are replaced by getSelectedIds, and each row
        // gets the period type and value.
        for (SickRecord record : attendanceList) {

            // For "1128" the ids are cleared first, but because "1128" is not "1143" they are then
            // set from getSelectedIds like every other type.
            if (StringUtils.nullSafeEquals("1128", messageType)) {
                record.setCategoryIds(null);
            }

            record.setLeaveTitle(null);

            if (!"1143".equals(messageType)) {
                record.setCategoryIds(record.getSelectedIds());
            }

            if (workTime != null) {
                record.setPeriodType(workTime.getType());
                record.setPeriodValue(workTime.getValue());
            }
            // The table is a list of JSON strings, one per record, in grid order.
            list.add(record.toJson());
        }
        tableData.setData(list);

        message.setTable(tableData);

        message.setGroupNumber(groupNumber);
        // The current user id string is parsed with Long.valueOf, so it has to be numeric.
        message.setUserId(Long.valueOf(MessageManager.getCurrentUserId()));

        // These two types carry the period as a DataRecord JSON extension; all others use the
        // recipients from the member response, which stays null if no non-empty value arrived.
        if ("123701".equals(messageType) || "1198".equals(messageType)) {
            DataRecord d = new DataRecord();
            d.setTimeType(workTime.getType());
            d.setTimeValue(workTime.getValue());
            message.setExtension(d.toJson());
        } else {
            message.setExtension(recipients);
        }

        // Member details for the message are filled last, after the table and extension are set.
        Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId2());
        return message;
    }

    /**
     * 将考勤状态列表重整为以status为key的map，便于查找
     */
    private void rebuildCategoryMap() {
        if (categoryMap == null) {
            categoryMap = new LinkedHashMap<String, CategoryResp.Category>();
        }
        categoryMap.clear();

        if (categories != null && !categories.isEmpty()) {
            for (CategoryResp.Category category : categories) {
                categoryMap.put(getCategoryStatus(category), category);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isStandalone() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.in_class_attendance_view, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isNotInMainHost() {
        return false;
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped, since they would touch
        // views and call getString.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {

                // Category response: only a successful, non-empty list replaces the cached
                // categories. Existing records are then relabelled by status, so a record with
                // status "3" takes the name of the category keyed "3", replacing texts such as
                // "A(36.8)" set in fillItems; records whose status is not a key keep their text.
                case 1280:
                    CategoryResp categoryResp = (CategoryResp) response.getData();
                    if (categoryResp != null && categoryResp.getCode() == 1) {
                        ArrayList<CategoryResp.Category> reportList = categoryResp.getCategories();
                        if (reportList != null && !reportList.isEmpty()) {
                            categories = reportList;
                            rebuildCategoryMap();

                            if (categoryMap != null && !categoryMap.isEmpty()) {
                                if (attendanceList != null && !attendanceList.isEmpty()) {
                                    for (SickRecord record : attendanceList) {
                                        String status = record.getStatus();
                                        if (categoryMap.containsKey(status)) {
                                            record.setStatusText(categoryMap.get(status).getName());
                                        }
                                    }
                                    showAttendance();
                                }
                            }
                        }

                    }
                    break;

                // Member-list response: a non-empty recipients value is kept and the records are
                // rebuilt; a null or failed response shows the empty view and an error.
                case 2054:
                    // 成员列表
                    GroupResp resp = (GroupResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        if (!StringUtils.isEmpty(resp.getRecipients())) {
                            recipients = resp.getRecipients();
                        }
                        fillItems(resp);

                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        rootView.setVisibility(View.GONE);
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;

                // Period-list response: the first item becomes the period, is shown and saved to
                // UserSettings so the next open skips this request, and then the members are
                // loaded for it.
                case 8450: {
                    TimeValueListResp valueListResp = (TimeValueListResp) response.getData();
                    if (valueListResp != null && valueListResp.getCode() == 1) {
                        List<TimeValueListResp.TimeValueItem> items = valueListResp.getItems();
                        if (items != null && !items.isEmpty()) {
                            workTime = items.get(0);
                            if (workTime != null) {
                                if (valueText != null) {
                                    valueText.setText(StringUtils.nullToEmpty(workTime.getValue()));
                                }
                                loadMembers();

                                UserSettings.setPeriodAttendance(getActivity(), getUserId2(), groupNumber, workTime);
                            }
                        }
                    }
                    break;
                }

                // Request ids not handled here go to the base class.
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem oi) {
        CategoryResp.Category category = (CategoryResp.Category) oi.getData();

        if (category != null) {
            selectedCategory = category;
            if ("5".equals(getCategoryStatus(category))) {
                // The record's existing remark is passed to the editor as its starting text.
                String remark = selectedItem.getRemark();
                Intent intent = NormalActivity.createEditTextIntent(getActivity());
                EditSingleText.putTextExtras(intent, category.getName(), remark, getString(R.string.attendance_remark_hint),
                        R.string.attendance_remark_toast,
                        getString(R.string.attendance_remark_toast), 3, true, 32);
                intent.putExtra("from_vc", fromVc);
                startActivityForResult(intent, 12289);
            } else if ("2".equals(getCategoryStatus(category)) && (StringUtils.nullSafeEquals(messageType, "1004") || StringUtils.nullSafeEquals(messageType, "1198") || StringUtils.nullSafeEquals(messageType, "123701"))) {
                // Preselected symptoms come from the cache for this member's user id; a null user
                // id gives the key "null".
                List<CategoryResp.Category> symptoms = null;
                if (selectedSymptoms != null && selectedSymptoms.containsKey(String.valueOf(selectedItem.getUserId()))) {
                    symptoms = selectedSymptoms.get(String.valueOf(selectedItem.getUserId()));
                }

                String temperature = getString(R.string.default_temperature);
                String remark = "";
                ArrayList<String> symptomIds = null;
                // Each cached symptom with an id is preselected. A symptom with status "2"
                // supplies the temperature in place of the default string and one with status "5"
                // supplies the remark; when several match, the last one wins.
                if (symptoms != null && !symptoms.isEmpty()) {
                    symptomIds = new ArrayList<String>();
                    for (CategoryResp.Category s : symptoms) {
                        if (s.getId() != null) {
                            symptomIds.add(String.valueOf(s.getId()));
                            if ("2".equals(s.getStatus())) {
                                temperature = s.getExtension();
                            }
                            remark = "5".equals(s.getStatus()) ? s.getExtension() : remark;
                        }
                    }
                }
                Intent intent = SelectSymptom.createIntent(getActivity(), symptomIds, groupNumber, getString(R.string.symptom_title));
                SelectSymptom.setTemperatureEnabled(intent, true);
                SelectSymptom.putData(intent, temperature);
                SelectSymptom.putRemark(intent, remark);
                SelectSymptom.setDiagnosisEnabled(intent, true);

                intent.putExtra("from_vc", fromVc);
                startActivityForResult(intent, 12290);
            } else {
                // Applies the choice to the first record whose non-null user id equals the
                // selected member's. A null selected id matches nothing, so nothing changes.
                Long userId = selectedItem.getUserId();

                for (SickRecord parent : attendanceList) {
                    if (parent.getUserId() != null && parent.getUserId().equals(userId)) {
                        parent.setStatus(getCategoryStatus(category));
                        if ("2".equals(getCategoryStatus(category)) && StringUtils.nullSafeEquals(messageType, "1004")) {
                            String user = parent.getUserId() == null ? "" : String.valueOf(parent.getUserId());
                            String str = null;
                            if (temperatureNames != null && temperatureNames.containsKey(user)) {
                                str = temperatureNames.get(user);
                                parent.setStatusText(str);
                            } else {
                                str = category.getName();
                                parent.setStatusText(str);
                            }
                        } else {
                            parent.setStatusText(category.getName());
                        }
                        // Any remark is dropped, and except for type "1143" the category ids
                        // become just this category's id, so earlier symptom ids are replaced.
                        parent.setRemark(null);

                        if (!"1143".equals(messageType)) {
                            parent.setCategoryIds(String.valueOf(category.getId()));
                        }

                        // Rebinds the same list so the grid shows the new icon and text.
                        adapter.setItems(attendanceList);
                        gridView.setMembers(adapter);

                        break;
                    }
                }
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleBackPressed() {
        // Consumes the back key only after a member has been tapped, showing the exit dialog;
        // otherwise it returns false and normal back handling runs.
        boolean value = false;
        if (itemSelected) {
            loadingDialog7 = UIAction.createExitDialog(getActivity(), this);
            loadingDialog7.show();
            value = true;
        }
        return value;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The same "2" argument is used for the cache file name and for the category request, so
        // the cached and fetched lists refer to the same set.
        String categoryFileName = CategoryLogic.buildCategoryFileName(getUserId2(), null, null, "2", null, null, null, null);
        CategoryResp categoryResp = Utility.loadCacheJson(getActivity(), getUserId2(), categoryFileName, CategoryResp.class);
        // The cached timestamp is sent with the request; with no cache, or a cache without a
        // timestamp, it is 0.
        long timestamp = 0L;
        if (categoryResp != null) {
            timestamp = categoryResp.getTimestamp() == null ? 0L : categoryResp.getTimestamp();
            categories = categoryResp.getCategories();
            // Cached categories fill categoryMap straight away, so the dialog works before the
            // network reply arrives.
            rebuildCategoryMap();
        }
        initHandler();
        new CategoryLogic(getActivity().getApplicationContext()).requestCategoryList(getUserId2(), timestamp, "2", new WeakRefResponseListener(this));

        // A period saved for this user and group is reused; only when none is saved is the period
        // list requested.
        workTime = UserSettings.getPeriodAttendance(getActivity(), getUserId2(), groupNumber);
        if (workTime == null) {
            initHandler();
            new AttendanceManager(getActivity().getApplicationContext()).loadPeriodInfos(getUserId2(), groupNumber, new WeakRefResponseListener(this));
        } else {
            // valueText is already bound because onViewCreated runs before onActivityCreated.
            valueText.setText(StringUtils.nullToEmpty(workTime.getValue()));
            loadMembers();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results after detach are ignored, and only RESULT_OK with data is handled, so a
        // cancelled screen leaves the record unchanged.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            final String text = data.getStringExtra("text");

            switch (requestCode) {
                // Remark result: relies on selectedItem and selectedCategory still holding what
                // onItemSelected set. The matching record takes the category's status, name and id
                // and the returned text as its remark.
                case 12289: {
                    Long userId = selectedItem.getUserId();
                    for (SickRecord parent : attendanceList) {
                        if (parent.getUserId() != null && parent.getUserId().equals(userId)) {
                            parent.setStatus(getCategoryStatus(selectedCategory));
                            parent.setStatusText(selectedCategory.getName());
                            parent.setRemark(text);
                            parent.setCategoryIds(String.valueOf(selectedCategory.getId()));

                            adapter.setItems(attendanceList);
                            gridView.setMembers(adapter);

                            break;
                        }
                    }
                    break;
                }

                // Symptom result. The text is the category name, then "：" and the parts joined by
                // "、": category "S" with symptoms "a" and "b" of ids 4 and 9 gives "S：a、b" and ids
                // "4,9". An empty or unparsable list leaves just "S" and empty ids.
                case 12290: {
                    if (selectedCategory != null) {
                        List<CategoryResp.Category> symptoms = Utility.parseJsonList(data.getStringExtra("text"),
                                CategoryResp.Category.class);
                        StringBuilder buffer = new StringBuilder();
                        StringBuilder idBuffer = new StringBuilder();
                        String remark = null;
                        String diagnosisCauseId = null;
                        String diagnosisCauseText = null;
                        String attendanceStatus = null;
                        buffer.append(selectedCategory.getName());
                        if (symptoms != null && !symptoms.isEmpty()) {
                            buffer.append("：");
                            for (CategoryResp.Category s : symptoms) {
                                // Under type "1004" a status-"2" symptom is shown through
                                // temperature_name_fmt with its name and extension; a status-"5"
                                // symptom shows its extension and also becomes the remark.
                                if ("2".equals(getCategoryStatus(s)) && StringUtils.nullSafeEquals(messageType, "1004")) {
                                    buffer.append(getString(R.string.temperature_name_fmt, s.getName(), s.getExtension()));
                                } else if ("5".equals(getCategoryStatus(s))) {
                                    buffer.append(StringUtils.nullToEmpty(s.getExtension()));
                                    remark = s.getExtension();
                                } else {
                                    buffer.append(StringUtils.nullToEmpty(s.getName()));
                                }
                                buffer.append("、");
                                idBuffer.append(String.valueOf(s.getId())).append(",");
                            }
                            // Removes the trailing "、" and ","; this is safe because the loop ran
                            // at least once for a non-empty list.
                            buffer.deleteCharAt(buffer.length() - 1);
                            idBuffer.deleteCharAt(idBuffer.length() - 1);

                            // Diagnosis extras are read only when symptoms were returned; a
                            // non-empty diagnosis text is appended to the status text through
                            // leave_diagonse_fmt.
                            if (data.hasExtra("diagnosisCauseId")) {

                                diagnosisCauseId = data.getStringExtra("diagnosisCauseId");
                                diagnosisCauseText = data.getStringExtra("diagnosisCauseText");
                                attendanceStatus = data.getStringExtra("status");

                                if (!StringUtils.isEmpty(diagnosisCauseText)){
                                    buffer.append(getString(R.string.leave_diagonse_fmt,
                                            StringUtils.nullToEmpty(diagnosisCauseText)));
                                }
                            }

                        }

                        // 缓存症状描述
                        if (selectedSymptoms == null) {
                            // The returned list is cached under the member's user id even when it
                            // is null or empty, replacing the earlier preselection.
                            selectedSymptoms = new HashMap<String, List<CategoryResp.Category>>();
                        }
                        Long userId = selectedItem.getUserId();
                        selectedSymptoms.put(String.valueOf(userId), symptoms);

                        for (SickRecord parent : attendanceList) {
                            if (parent.getUserId() != null && parent.getUserId().equals(userId)) {
                                parent.setStatus(getCategoryStatus(selectedCategory));
                                parent.setStatusText(buffer.toString());
                                parent.setCategoryIds(idBuffer.toString());

                                // Diagnosis id and remark are only written when non-empty, so an
                                // earlier remark survives a result without a status-"5" symptom.
                                if (!StringUtils.isEmpty(diagnosisCauseId)){
                                    parent.setDiagnosisCauseId(diagnosisCauseId);
                                }
                                // 状态为7时需要提交诊断描述
                                if ("7".equals(attendanceStatus)) {
                                    parent.setDiagnosisCauseText(StringUtils.nullToEmpty(diagnosisCauseText));
                                }

                                if (!StringUtils.isEmpty(remark)){
                                    parent.setRemark(remark);
                                }

                                // Rebinds the grid with the updated record.
                                adapter.setItems(attendanceList);
                                gridView.setMembers(adapter);

                                break;
                            }
                        }
                    }
                    break;
                }
                // Period picker result: the JSON text is parsed into a period item. The local
                // variable shadows the field, hence the explicit this.workTime; the new period is
                // shown, saved and used to reload the members.
                case 12292: {

                    if (!StringUtils.isEmpty(text)) {
                        TimeValueListResp.TimeValueItem workTime = TimeValueListResp.TimeValueItem.fromJson(text);
                        if (workTime != null) {
                            valueText.setText(StringUtils.nullToEmpty(workTime.getValue()));
                            this.workTime = workTime;
                            UserSettings.setPeriodAttendance(getActivity(), getUserId2(), groupNumber, workTime);
                            loadMembers();
                        }
                    }
                    break;
                }
                // Other request codes go to the base class.
                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Left button follows the same rule as handleBackPressed; the type row opens the period
        // picker (request 12292); the right button builds the message and returns it.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            if (itemSelected) {
                loadingDialog7 = UIAction.createExitDialog(getActivity(), this);
                loadingDialog7.show();
            } else {
                getActivity().onBackPressed();
            }
            return;
        } else if (id == R.id.type_item) {
            Intent intent = NormalActivity.createWorkTimeTypeIntent(getActivity(), groupNumber);
            intent.putExtra("from_vc", fromVc);
            startActivityForResult(intent, 12292);

        } else if (id == R.id.title_right_img_btn) {

            // A null message means a toast has already been shown and the screen stays open.
            Message message = buildMessage();
            if (message != null) {
                MessageWrapper wrapper = new MessageWrapper();
                wrapper.setMessage(message);
                // If serialization gives an empty string, nothing is returned and the screen stays
                // open.
                String text = wrapper.toJson();
                if (!StringUtils.isEmpty(text)) {
                    Intent intent = new Intent();
                    intent.putExtra("text", text);
                    setResultAndFinish(intent);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without arguments the group fields and message type stay null and fromVc stays false,
        // and those nulls are then used in the requests.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            groupId = bundle.getString("group_id");
            messageType = bundle.getString("message_type");
            fromVc = bundle.getBoolean("from_vc", false);
        }
    }


    @Override
    public void onDestroyView() {
        // Clears the shared collections and dismisses the dialogs. attendanceList is the same list
        // the adapter holds, so the grid's data empties with it.
        super.onDestroyView();
        if (attendanceList != null) {
            attendanceList.clear();
        }
        if (categoryMap != null) {
            categoryMap.clear();
        }
        if (temperatureNames != null) {
            temperatureNames.clear();
        }
        if (optionPopup != null) {
            if (optionPopup.isShowing()) {
                optionPopup.hide();
            }
            optionPopup = null;
        }

        if (loadingDialog7 != null) {
            if (loadingDialog7.isShowing()) {
                loadingDialog7.dismiss();
            }
            loadingDialog7 = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For a ListView, clicks on header rows are ignored; other parents use the position as
        // given.
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }
        // Marked before the item lookup, so any tap on a grid item arms the exit dialog.
        itemSelected = true;
        selectedItem = (SickRecord) parent.getItemAtPosition(position);
        if (selectedItem != null) {
            if (categoryMap != null && !categoryMap.isEmpty()) {
                if (optionPopup != null) {
                    optionPopup.clear();
                }

                // The options leave out the member's current status, except "5", which is always
                // offered so the remark can be edited again. For example, with keys "1" to "6" and
                // current status "3", the dialog lists "1", "2", "4", "5" and "6".
                String oldStatus = selectedItem.getStatus();

                Iterator<Map.Entry<String, CategoryResp.Category>> iterator = categoryMap.entrySet().iterator();

                ArrayList<OptionsDialog.OptionItem> list = new ArrayList<OptionsDialog.OptionItem>();
                for (Iterator<Map.Entry<String, CategoryResp.Category>> iter = iterator; iter.hasNext(); ) {
                    Map.Entry<String, CategoryResp.Category> entry = iter.next();

                    String key = entry.getKey();
                    if (!StringUtils.nullSafeEquals(oldStatus, key) || "5".equals(key)) {
                        CategoryResp.Category v = entry.getValue();
                        if (v == null) {
                            // A category entry with no value ends the method without showing the
                            // dialog.
                            return;
                        }
                        String name = v.getName();
                        // Categories with an empty name are skipped and never offered.
                        if (!StringUtils.isEmpty(name)) {
                            list.add(OptionsDialog.obtainItemWithData(optionPopup, 0, name, v));
                        }
                    }
                }

                // The dialog is created once with this fragment as its listener, then reused,
                // cleared and refilled on each tap; if no options remain it is not shown.
                if (!list.isEmpty()) {
                    if (optionPopup == null) {
                        optionPopup = new OptionsDialog(getActivity());
                        optionPopup.setItemListener(this);
                    }
                    optionPopup.setTitle(selectedItem.getDisplayName());
                    optionPopup.setItems(list);
                    optionPopup.show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Forces landscape and hides the soft keyboard on every resume, for instance after
        // returning from the editor or symptom screens.
        super.onResume();

        // 设置屏幕为横屏
        Activity activity = getActivity();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        KeyboardUtils.hideSoftInput(activity.getWindow());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Sets the title and the group name subtitle, wires both title buttons to onClick and the
        // grid to onItemClick, and sets up the work-time row whose value view becomes valueText.
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.publish_attendance_title);
        if (groupName != null) {
            UIAction.setSubTitleText(this, groupName);
        }

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        rootView = view.findViewById(R.id.root_view);

        emptyView = view.findViewById(R.id.empty_view);
        gridView = (MembersGridView) view.findViewById(R.id.grid_view);
        gridView.setInScrollContainer(true);
        gridView.setOnItemClickListener(this);

        View itemView = view.findViewById(R.id.type_item);
        // The work-time row gets its background and its key and hint texts; it opens the period
        // picker through onClick.
        UIAction.setBackgroundKeepPadding(itemView, R.drawable.bg_pref_item_divider_none);
        itemView.setOnClickListener(this);
        UIAction.setKeyTextRes(itemView, R.string.work_time_type);
        UIAction.setValueHintRes(itemView, R.string.hint_should);
        valueText = (TextView) itemView.findViewById(R.id.value);
    }

}
