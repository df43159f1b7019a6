/*
 * Screen for creating or editing one monitoring open rule: a title, a start and end time, a set of
 * places, the checked role options and the checked weekdays. With no "text" extra it starts blank,
 * builds default weekday rows and asks CategoryLogic for the role options; with "text" it parses
 * that JSON into a TimeTable and fills the form from it. Row taps, the date picker and the place
 * picker result all write into the shared places, weekItems and sectionItems lists. Saving and
 * deleting both wrap one TimeTable in a MonitoringResp and send it through
 * MonitoringLogic.saveTimeTables, and the response handler finishes the screen on success.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.MonitoringLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.MonitoringResp;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.KeyboardListener;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.ButtonDrawableCenterCheckbox;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("MonitoringOpenRuleEditFragment")
public class MonitoringOpenRuleEditFragment extends BaseFragment2 implements PickerBase.PickerListener, KeyboardListener {

    /**
     * Builds an intent that opens this fragment with no extras, so onActivityCreated takes the
     * blank-form path because mText stays empty.
     */
    public static Intent newIntent(Context context) {
        return BaseFragment2.createActivityIntent(context, MonitoringOpenRuleEditFragment.class);
    }

    /**
     * Same as the no-argument form, but also stores groupId in the intent through IntentExtras,
     * keyed by this fragment class.
     */
    public static Intent newIntent(Context context, String groupId) {
        Intent intent = BaseFragment2.createActivityIntent(context, MonitoringOpenRuleEditFragment.class);
        IntentExtras.put(intent, MonitoringOpenRuleEditFragment.class, groupId);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.monitoring_open_rule_edit;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.monitoring_open_edit_role_title);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        UIAction.setKeyTextRes(findView(R.id.name_item), R.string.monitoring_open_name);
        // The root layout reports keyboard changes back to this fragment as its KeyboardListener;
        // measuring is turned on so it can detect them.
        DetectKeyboardRelativeLayout window = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        window.setCallback(this);
        window.setDetectOnMeasure(true);

        nameEdit = (EditText) findView(R.id.name_item).findViewById(R.id.value);
        nameEdit.setHint(R.string.hint_should);

        // The three optional items register this fragment as their click listener, so onClick
        // receives the start_time_item, end_time_item and place_item ids.
        startTimeView = UIAction.initOptionalItem(view, R.id.start_time_item, R.string.monitoring_open_role_start_time, this, false);
        startTimeView.setHint(R.string.hint_should);
        endTimeView = UIAction.initOptionalItem(view, R.id.end_time_item, R.string.monitoring_open_role_end_time, this, false);
        endTimeView.setHint(R.string.hint_should);
        placeView = UIAction.initOptionalItem(view, R.id.place_item, R.string.monitoring_open_role_place, this, false);
        placeView.setHint(R.string.hint_should);

        UIAction.setItemSectionTitleRes(view.findViewById(R.id.rule_section_item), R.id.section_title, R.string.monitoring_open_rule_section);
        UIAction.setItemSectionTitleRes(view.findViewById(R.id.week_section_item), R.id.section_title, R.string.monitoring_open_rule_week_section);
        ruleLayout = (LinearLayout) view.findViewById(R.id.rule_root_view);
        weekLayout = (LinearLayout) view.findViewById(R.id.week_root_view);

        // The picker is set to show hours but not days, and reports confirm, change and hide
        // events back here through PickerListener.
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setDayEnabled(false);
        datePicker.setHourEnabled(true);
        datePicker.setPickerEventListener(this);
        deleteButton = (Button) view.findViewById(R.id.del_btn);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(this);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // groupId is resolved once from the group number and current user and is read later when
        // the save request is built.
        groupId = Utility.getSchoolGroupId(getActivity(), getGroupNumber(), ClientInfo.getUserId());
        // An empty mText means a new rule. The weekday rows are shown at once, but the role rows
        // appear only after the category response arrives in onResponse.
        if (StringUtils.isEmpty(mText)) {
            initWeekItems();
            addWeekViews(weekItems);
            new CategoryLogic(getActivity()).requestCategoryListByGroup(getUserId(), 0L, "271", groupId, false, getResponseListener());
        } else {
            // A null result from fromJson3 closes the screen, since there is no rule to edit.
            MonitoringResp.TimeTable timeTable = MonitoringResp.TimeTable.fromJson3(mText);
            if (timeTable == null) {
                closeSelf();
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                // Keeping the parsed rule lets a save reuse its id and lets the delete button mark
                // it with status "d".
                rule = timeTable;
                nameEdit.setText(timeTable.getTitle());
                nameEdit.setHint(R.string.hint_should);
                // Only the display text is restored here; startDate and endDate stay null, so the
                // end time cannot be picked until a start time is picked again in this session.
                startTimeView.setText(timeTable.getStartTime());
                endTimeView.setText(timeTable.getEndTime());
                List<MonitoringResp.PlaceOption> list = timeTable.getPlaces();
                // The weeks and roles are restored only inside this branch, so a stored rule with
                // no places leaves weekItems and sectionItems null, and the save check on places
                // then stops the save.
                if (list != null && !list.isEmpty()) {
                    this.places = list;
                    if (this.places.size() == 1) {
                        placeView.setText(list.get(0).getPlaceName());
                    } else {
                        placeView.setText(getString(R.string.monitoring_place_fmt, this.places.size()));
                    }

                    weekItems = timeTable.getWeeks();
                    sectionItems = timeTable.getRoles();

                    addSectionViews(sectionItems);
                    addWeekViews(weekItems);
                }
            }
        }
    }

    /**
     * Builds one unselected WeekOption for each entry of the week_infos array, numbering them from
     * 1 as strings. With three names, for example, the weeks become "1", "2" and "3", each paired
     * with the name at index minus one.
     */
    private void initWeekItems() {
        weekItems = new ArrayList<>();
        String[] weekName = getResources().getStringArray(R.array.week_infos);
        for (int index = 1; index <= weekName.length; index++) {
            MonitoringResp.WeekOption weekOption = new MonitoringResp.WeekOption();
            weekOption.setWeek(String.valueOf(index));
            weekOption.setWeekName(weekName[index - 1]);
            weekOption.setSelected(false);
            weekItems.add(weekOption);
        }
    }

    /**
     * Rebuilds the weekday rows from the list. Old rows are removed first so repeated calls do not
     * duplicate them, and an empty or null list leaves the section empty.
     */
    private void addWeekViews(List<MonitoringResp.WeekOption> list) {
        if (weekLayout != null) {
            weekLayout.removeAllViews();
        }
        if (list != null && !list.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (MonitoringResp.WeekOption opt : list) {
                View view = inflater.inflate(R.layout.check_pref_item,
                        weekLayout, false);
                // view id 2 marks a week item in onClick
                view.setId(2);
                view.setOnClickListener(this);
                // The tag holds the same WeekOption object that sits in weekItems, so a toggle in
                // onClick changes the list that is later saved.
                view.setTag(opt);

                CheckBox check = (ButtonDrawableCenterCheckbox) view.findViewById(R.id.checkbox);
                TextView value = (TextView) view.findViewById(R.id.key);
                // The checkbox does not take clicks or focus, so a tap anywhere on the row goes to
                // the row listener, which keeps the checkbox and the option in step.
                check.setClickable(false);
                check.setFocusable(false);
                // A null selected flag is shown as unchecked.
                check.setChecked(opt.getSelected() == null ? false : opt.getSelected());
                value.setText(StringUtils.nullToEmpty(opt.getWeekName()));
                weekLayout.addView(view);
            }
        }
    }

    /**
     * Rebuilds the role rows in the same way as addWeekViews, with each row tagged with its
     * RoleOption from sectionItems and given id 1 for onClick.
     */
    private void addSectionViews(List<MonitoringResp.RoleOption> list) {
        if (ruleLayout != null) {
            ruleLayout.removeAllViews();
        }
        if (list != null && !list.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (MonitoringResp.RoleOption opt : list) {
                View view = inflater.inflate(R.layout.check_pref_item,
                        ruleLayout, false);

                CheckBox check = (ButtonDrawableCenterCheckbox) view.findViewById(R.id.checkbox);
                TextView value = (TextView) view.findViewById(R.id.key);

                view.setTag(opt);
                // view id 1 marks a section item in onClick
                view.setId(1);
                view.setOnClickListener(this);
                check.setClickable(false);
                check.setFocusable(false);
                check.setChecked(opt.getSelected() == null ? false : opt.getSelected());
                value.setText(StringUtils.nullToEmpty(opt.getRoleName()));
                ruleLayout.addView(view);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries data is handled here; any other result is passed to the
        // base class.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // Request code 1 is the place picker started from onClick. Each returned place
                    // becomes a PlaceOption that starts selected.
                    ArrayList<VVisionResp.Place> placeList = (ArrayList<VVisionResp.Place>) data.getSerializableExtra("place_list");
                    if (placeList != null && !placeList.isEmpty()) {
                        ArrayList<MonitoringResp.PlaceOption> mPlaces = new ArrayList<MonitoringResp.PlaceOption>();
                        for (VVisionResp.Place place1 : placeList) {
                            MonitoringResp.PlaceOption option = new MonitoringResp.PlaceOption();
                            option.setPlaceId(place1.placeId);
                            option.setPlaceName(place1.name);
                            option.setSelected(true);
                            mPlaces.add(option);
                        }

                        // On the first pick the new options are stored as they are.
                        if (this.places == null) {
                            this.places = new ArrayList<>();
                            this.places.addAll(mPlaces);
                        } else {
                            // keep the checked state of places chosen before
                            for (MonitoringResp.PlaceOption place : this.places) {
                                for (MonitoringResp.PlaceOption opt : mPlaces) {
                                    if (place.getPlaceId() != null && place.getPlaceId().equals(opt.getPlaceId())) {
                                        opt.setSelected(place.getSelected());
                                    }
                                }

                            }
                            this.places.clear();
                            this.places.addAll(mPlaces);
                        }

                        // One place is shown by its name; more are shown as a count through
                        // monitoring_place_fmt.
                        if (this.places != null && !this.places.isEmpty()) {
                            if (this.places.size() == 1) {
                                placeView.setText(this.places.get(0).getPlaceName());
                            } else {
                                placeView.setText(getString(R.string.monitoring_place_fmt, this.places.size()));
                            }
                        } else {
                            placeView.setText("");
                        }
                    }

                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Row ids 1 and 2 come from addSectionViews and addWeekViews; the other ids are resource
        // ids of the form items.
        int id = v.getId();
        if (id == 1) {
            MonitoringResp.RoleOption option = (MonitoringResp.RoleOption) v.getTag();
            // A null selected flag counts as false, so the first tap on such a row checks it.
            boolean isCheck = option.getSelected() == null ? false : option.getSelected();
            CheckBox check = (ButtonDrawableCenterCheckbox) v.findViewById(R.id.checkbox);
            if (check != null) {
                check.setChecked(!isCheck);
            }
            option.setSelected(!isCheck);
            v.setTag(option);
        } else if (id == 2) {
            MonitoringResp.WeekOption option = (MonitoringResp.WeekOption) v.getTag();
            boolean isCheck = option.getSelected() == null ? false : option.getSelected();
            CheckBox check = (ButtonDrawableCenterCheckbox) v.findViewById(R.id.checkbox);
            if (check != null) {
                check.setChecked(!isCheck);
            }
            option.setSelected(!isCheck);
            v.setTag(option);
        } else if (id == R.id.start_time_item) {
            // isPickingStart tells onDateConfirmed which field the picked time belongs to. The
            // picker opens on the last picked start time, or the current time if there is none.
            isPickingStart = true;
            if (startDate == null) {
                startDate = new Date();
            }
            datePicker.setDate(startDate);
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.end_time_item) {
            // The end time needs a start time first, because onDateConfirmed checks the end
            // against startDate.
            if (startDate == null) {
                showToastRes(R.string.meeting_start_time_toast);
                return;
            }
            isPickingStart = false;
            if (endDate == null) {
                endDate = new Date();
            }
            datePicker.setDate(endDate);
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.place_item) {
            // Passes the ids of the current places to the picker as distinct strings; ids 5, 5 and
            // 7 become "5" and "7".
            ArrayList<String> placeIds = new ArrayList<String>();
            if (places != null && !places.isEmpty()) {
                for (MonitoringResp.PlaceOption option : places) {
                    String pid = String.valueOf(option.getPlaceId());
                    if (!placeIds.contains(pid)) {
                        placeIds.add(pid);
                    }
                }
            }
            String userId = ClientInfo.getUserId();
            String groupId = Utility.getSchoolGroupId(getActivity(), getGroupNumber(), userId);
            startActivityForResult(PlaceSelectIntents.newIntent(getActivity(), groupId, userId, placeIds), 1);
        } else if (id == R.id.del_btn) {
            // Delete works only when editing an existing rule. It marks the parsed rule with
            // status "d" and sends it through the same save call as onLeftButtonClick.
            if (rule == null) return;
            rule.setStatus("d");
            ArrayList<MonitoringResp.TimeTable> tables = new ArrayList<MonitoringResp.TimeTable>();
            tables.add(rule);
            MonitoringResp resp = new MonitoringResp();
            resp.setTimeTables(tables);

            MonitoringLogic logic = new MonitoringLogic(getActivity().getApplicationContext());
            logic.saveTimeTables(resp, getResponseListener());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onResponse(Response response) {
        // Requests are told apart by the id in their request info; ids not handled here go to the
        // base class.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1280: {
                // A null body or any code other than 1 counts as a failure and goes to
                // handleResponseError.
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    handleResponseError(response);
                    return;
                }

                List<CategoryResp.Category> categores = resp.getCategories();
                if (categores != null && !categores.isEmpty()) {
                    // Each category becomes an unselected RoleOption, with the category name as
                    // the role name and the category value as its type. The new list replaces
                    // sectionItems and its rows.
                    sectionItems = new ArrayList<MonitoringResp.RoleOption>();
                    for (CategoryResp.Category category : categores) {
                        MonitoringResp.RoleOption option = new MonitoringResp.RoleOption();
                        sectionItems.add(option);
                        option.setRoleName(category.getName());
                        option.setType(category.getValue());
                        option.setSelected(false);
                    }

                    addSectionViews(sectionItems);
                }
                break;
            }
            case 86017: {
                // A successful save or delete finishes the screen with an empty result intent.
                CommonResp resp = (MonitoringResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    handleResponseError(response);
                    return;
                }

                setResultAndFinish(new Intent());
                break;
            }
            default:
                super.onResponse(response);
        }
    }

    @Override
    protected void onLeftButtonClick(View v, int groupNumber) {
        super.onLeftButtonClick(v, groupNumber);
        // Checks the form in a fixed order: name, start time, end time, places, at least one
        // checked role and at least one checked weekday. The first failure shows a toast and
        // stops, so no request is sent until every check passes.
        String name = nameEdit.getText().toString().trim();
        startTime = startTimeView.getText().toString().trim();
        endTime = endTimeView.getText().toString().trim();

        if (StringUtils.isEmpty(name)) {
            showShortToast(getString(R.string.please_input_fmt, getString(R.string.monitoring_open_name)));
            return;
        }

        if (StringUtils.isEmpty(startTime)) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.monitoring_open_role_start_time)));
            return;
        }

        if (StringUtils.isEmpty(endTime)) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.monitoring_open_role_end_time)));
            return;
        }

        if (this.places == null || this.places.isEmpty()) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.monitoring_open_role_place)));
            return;
        }

        if (this.sectionItems == null || this.sectionItems.isEmpty()) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.monitoring_open_rule_section)));
            return;
        }

        boolean isSelected = false;
        // A role counts as checked only when its selected flag is non-null and true.
        for (MonitoringResp.RoleOption option : this.sectionItems) {
            if (option.getSelected() != null && option.getSelected()) {
                isSelected = true;
                break;
            }
        }

        if (!isSelected) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.monitoring_open_rule_section)));
            return;
        }

        if (this.weekItems == null || this.weekItems.isEmpty()) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.monitoring_open_rule_week_section)));
            return;
        }

        isSelected = false;
        for (MonitoringResp.WeekOption option : this.weekItems) {
            if (option.getSelected() != null && option.getSelected()) {
                isSelected = true;
                break;
            }
        }

        if (!isSelected) {
            showShortToast(getString(R.string.please_select_fmt, getString(R.string.monitoring_open_rule_week_section)));
            return;
        }

        MonitoringResp resp = new MonitoringResp();
        MonitoringResp.TimeTable table = new MonitoringResp.TimeTable();
        // An edited rule keeps its id, so the server updates that rule; a new rule is sent without
        // an id.
        if (rule != null) {
            table.setId(rule.getId());
        }

        if (!StringUtils.isEmpty(groupId)) {
            // The group id string is parsed as a long and is left unset when empty.
            table.setGroupId(Long.valueOf(Long.parseLong(groupId)));
        }

        table.setStatus("1");
        table.setTitle(name);
        table.setStartTime(startTime);
        table.setEndTime(endTime);
        // The lists are the same objects the rows toggle, so their current checked states are what
        // gets sent.
        table.setWeeks(this.weekItems);
        table.setPlaces(this.places);
        table.setRoles(this.sectionItems);

        ArrayList<MonitoringResp.TimeTable> tables = new ArrayList<MonitoringResp.TimeTable>();
        tables.add(table);
        resp.setTimeTables(tables);

        MonitoringLogic logic = new MonitoringLogic(getActivity());
        logic.saveTimeTables(resp, getResponseListener());

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Any hide request from the picker simply hides it.
     */
    public void onPickerHide(int type) {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    public void onPickerChanged(boolean isClick, int first, int secend, int thrid, int fouth) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDateConfirmed() {
        // A null date from the picker is ignored and leaves the picker open.
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }

        // A start time later than the chosen end time is refused with a toast, and the picker
        // stays open for another choice. before() is strict, so equal start and end times are
        // accepted.
        if (isPickingStart) {
            if (this.endDate != null) {
                if (this.endDate.before(date)) {
                    showToastRes(R.string.meeting_start_before_end_toast);
                    return;
                }
            }
            datePicker.hide();
            this.startDate = date;
            startTimeView.setText(DateUtils.format(getActivity(), this.startDate));
        } else {
            if (this.startDate == null) {
                showToastRes(R.string.meeting_start_time_toast);
                return;
            }
            // An end time earlier than the start is refused. For a start of 9:00, picking 8:00
            // shows the toast, while 9:00 or later is accepted and shown through DateUtils.format.
            if (date.before(this.startDate)) {
                showToastRes(R.string.meeting_end_before_start_toast);
                return;
            }

            datePicker.hide();
            this.endDate = date;
            endTimeView.setText(DateUtils.format(getActivity(), this.endDate));
        }
    }

    public boolean onPickerAllowed(int type) {
        return false;
    }

    /**
     * Set in onClick before the picker opens and read in onDateConfirmed to choose between start
     * and end.
     */
    private boolean isPickingStart;
    private Date startDate;
    private Date endDate;
    private String groupId;
    private DateHourPicker datePicker;
    /**
     * The rule JSON injected from the "text" extra; when it is empty, the screen starts as a blank
     * form.
     */
    @SimpleAutowire("text")
    String mText;
    /** The group whose monitoring rule this is (extra "group_number"). */
    @SimpleAutowire("group_number")
    String mGroupNumber;

    private String getGroupNumber() {
        return mGroupNumber;
    }

    private EditText nameEdit;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView placeView;
    private LinearLayout ruleLayout;
    private LinearLayout weekLayout;
    private Button deleteButton;

    /**
     * Shared with the place picker result, the place row label and the save request.
     */
    private List<MonitoringResp.PlaceOption> places;
    private List<MonitoringResp.WeekOption> weekItems;
    private List<MonitoringResp.RoleOption> sectionItems;

    /**
     * Read from the text views at save time, so they hold whatever those views display, including
     * text restored from an edited rule.
     */
    private String startTime;
    private String endTime;
    /**
     * The rule being edited, or null when creating a new rule; it supplies the save id and is what
     * the delete button marks.
     */
    private MonitoringResp.TimeTable rule;
}
