/*
 * Lets a student fill in and submit a traffic report for a group. The form has a station, a
 * station time, a traffic tool and a shift, plus an optional docking part with a person count and
 * a bus. onActivityCreated decodes the JSON extra into a scan payload and report data, prefills
 * the form from it, and closes the page when any step yields nothing. Row taps in onClick either
 * show a cached ActionMenu or request its list through ReportTableRequest, and onResponse stores
 * that list and opens the menu. onItemSelected writes the choice back to fields and views, and
 * onLeftButtonClick validates the form, packs it as JSON into a Message and sends it; the 1027
 * reply closes the page on success.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ReportTableRequest;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.TemplateListResp;
import cn.soldalix.groups.logic.transport.data.vc.traffic.BusListResp;
import cn.soldalix.groups.logic.transport.data.vc.traffic.StationListResp;
import cn.soldalix.groups.logic.transport.data.vc.traffic.TrafficReportData;
import cn.soldalix.groups.logic.transport.data.welcome.traffic.TrafficReportRequest;
import cn.soldalix.groups.logic.transport.data.vc.traffic.TrafficToolListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.KeyboardLayoutCallback;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.Date;
import java.util.List;

/**
 * The fragment is the single listener for the checkbox, the date picker, the keyboard layout and
 * all four ActionMenus, so onItemSelected tells the menus apart by object identity.
 */
@FragmentName("StudentReportTrafficFragment")
public class StudentReportTrafficFragment extends BaseFragment2 implements CompoundButton.OnCheckedChangeListener,
        PickerBase.PickerListener, KeyboardLayoutCallback, ActionMenu.ActionMenuListener {

    private TextView contentView;

    private TextView stationAddressView;
    private TextView stationDateView;
    private TextView stationToolView;
    private EditText stationShiftView;
    private CheckBox dockingAllowBox;
    private TextView dockingPersonCountView;
    private TextView dockingDateView;
    private TextView dockingShiftView;

    /**
     * One picker serves both date rows; pickingStationDate records which row opened it so
     * onDateSelected knows where the result goes.
     */
    private DateHourPicker datePicker;

    private ScanPayload groupInfo;

    private Date stationDate;
    private Date dockingDate;
    private boolean pickingStationDate;

    /**
     * Once non-empty, the list is reused by later taps on the station row and no new request is
     * made.
     */
    private List<StationListResp.StationItem> stationAddressList;
    private StationListResp.StationItem selectedStation;

    /**
     * Replaced by each docking-shift response, because every tap on that row requests buses again
     * for the currently selected station.
     */
    private List<BusListResp.BusItem> dockingShiftList;
    private BusListResp.BusItem selectedDockingShift;
    /**
     * Tool names serve as both menu label and item data; there is no separate field for the chosen
     * tool, because the tool view's text holds it.
     */
    private List<String> toolList;

    private ActionMenu stationAddressPicker;
    private ActionMenu dockingShiftPicker;
    private ActionMenu toolPicker;
    private ActionMenu personCountPicker;

    /**
     * Created on first use by getStationLoader and then shared by the tool and docking-shift
     * requests.
     */
    private ReportTableRequest stationLoader;

    /**
     * Built from the report data's id and sent as the key of the station-list query.
     */
    private String reportId;

    /**
     * Hidden while the docking checkbox is unchecked, so the person count and bus rows are shown
     * only when docking is on.
     */
    private View dockingItemView;

    /**
     * Mirrors the checkbox through onCheckedChanged, decides whether person count and bus are
     * required at submit, and decides whether the count is sent or replaced by 0.
     */
    private boolean dockingAllowed;
    private String groupId;
    /**
     * -1 means no head count has been chosen yet. onLeftButtonClick relies on that sentinel, and values
     * loaded from the report are kept only when they are above 0.
     */
    private int personCount = -1;

    /**
     * Expected to carry the scan payload JSON; onActivityCreated closes the page when it is empty
     * or cannot be parsed.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    {
        // Starts as true to match the checkbox, which onViewCreated sets to checked.
        dockingAllowed = true;
    }

    /**
     * Builds the intent that opens this fragment, with jsonInfo attached as its extra.
     */
    public static Intent newIntent(Context context, String jsonInfo) {
        Intent intent = BaseFragment2.buildIntent(context, StudentReportTrafficFragment.class);
        IntentExtras.put(intent, StudentReportTrafficFragment.class, jsonInfo);
        return intent;
    }

    /**
     * Creates the loader lazily with the application context and returns the same instance
     * afterwards.
     */
    private ReportTableRequest getStationLoader() {
        if (stationLoader == null) {
            stationLoader = new ReportTableRequest(getAppContext());
        }
        return stationLoader;
    }

    /**
     * Does nothing until a non-empty bus list has arrived. The menu is rebuilt whenever a new
     * list arrives, so its entries follow the latest list. Item ids are list positions.
     */
    private void showDockingShiftPicker() {
        if (dockingShiftList != null && !dockingShiftList.isEmpty()) {
            if (dockingShiftPicker == null) {
                dockingShiftPicker = new ActionMenu(getActivity());
                dockingShiftPicker.setListener(this);
                int i = 0;
                for (BusListResp.BusItem busItem : dockingShiftList) {
                    dockingShiftPicker.addItem(i++, StringUtils.nullToEmpty(busItem.getName()), busItem);
                }
            }
            // Calling show again on an open menu is skipped.
            if (dockingShiftPicker.isShowing()) {
                return;
            }
            dockingShiftPicker.show();
        }
    }

    /**
     * A fixed menu of counts, needing no request; both the item id and the item data are the count
     * itself.
     */
    private void showPersonCountPicker() {
        if (personCountPicker == null) {
            personCountPicker = new ActionMenu(getActivity());
            personCountPicker.setListener(this);
            int i = 1;
            // Runs for i = 1 to 5, so the menu offers five choices and a picked count is never
            // below 1.
            for (; i < 6; i++) {
                personCountPicker.addItem(i, String.valueOf(i), i);
            }
        }
        if (personCountPicker.isShowing()) {
            return;
        }
        personCountPicker.show();
    }

    /**
     * Built once from the first station list. A second show is skipped while
     * the menu is already open.
     */
    private void showStationAddressPicker() {
        if (stationAddressList != null && !stationAddressList.isEmpty()) {
            if (stationAddressPicker == null) {
                stationAddressPicker = new ActionMenu(getActivity());
                stationAddressPicker.setListener(this);
                int i = 0;
                for (StationListResp.StationItem station : stationAddressList) {
                    stationAddressPicker.addItem(i++, StringUtils.nullToEmpty(station.getName()), station);
                }
            }
            if (stationAddressPicker.isShowing()) {
                return;
            }
            stationAddressPicker.show();
        }
    }

    /**
     * Does nothing until a non-empty tool list has arrived; the menu is built once from that first
     * list, and a show while it is open is skipped.
     */
    private void showToolPicker() {
        if (toolList != null && !toolList.isEmpty()) {
            if (toolPicker == null) {
                toolPicker = new ActionMenu(getActivity());
                toolPicker.setListener(this);
                int i = 0;
                for (String tool : toolList) {
                    toolPicker.addItem(i++, tool, tool);
                }
            }
            if (toolPicker.isShowing()) {
                return;
            }
            toolPicker.show();
        }
    }

    /**
     * 取消选择。
     *
     * @param ev 事件。
     */
    @Override
    public void onPickerCancel(int ev) {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    /**
     * Each request id is routed to its handler. 1027 is the reply to the send made in onLeftButtonClick,
     * and only that case hides the progress dialog. 159744, 159745 and 159746 carry the station,
     * bus and tool lists, each of which opens its picker. Any code other than 1 shows an error.
     */
    @Override
    public void onResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Only the submit shows a progress dialog, so the list replies below leave it alone.
            case 1027: {
                hideProgress();
                TemplateListResp resp = (TemplateListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                // A successful submit ends the page.
                closePage();
            }
            break;
            case 159744: {
                StationListResp resp = (StationListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                stationAddressList = resp.getList();
                showStationAddressPicker();
            }
            break;
            case 159745: {
                BusListResp resp = (BusListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                dockingShiftList = resp.getList();
                // The old menu is dismissed and dropped so showDockingShiftPicker builds a new one
                // from this list, since the previous list may belong to another station.
                if (dockingShiftPicker != null) {
                    dockingShiftPicker.dismiss();
                    dockingShiftPicker = null;
                }
                showDockingShiftPicker();
            }
            break;
            case 159746: {
                TrafficToolListResp resp = (TrafficToolListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                toolList = resp.getList();
                showToolPicker();
            }
            break;
            default:
                // Unknown request ids go to the base class.
                super.onResponse(response);
                break;
        }
    }

    /**
     * Checks fields in form order and stops at the first missing one with a "please select"
     * message. The two docking checks apply only while dockingAllowed is true, and a head count
     * still at -1 counts as not chosen.
     */
    @Override
    protected void onLeftButtonClick(View view, int checkedIndex) {
        super.onLeftButtonClick(view, checkedIndex);
        if (selectedStation == null) {
            showMessage(
                    getString(
                            R.string.please_select_fmt,
                            getString(R.string.report_traffic_station_address)
                    )
            );
            return;
        }
        if (stationDate == null) {
            showMessage(
                    getString(
                            R.string.please_select_fmt,
                            getString(R.string.report_traffic_station_date)
                    )
            );
            return;
        }
        // The tool is read from the view text, which is filled either by the tool menu or by the
        // report prefill.
        if (StringUtils.isEmpty(stationToolView.getText().toString())) {
            showMessage(
                    getString(
                            R.string.please_select_fmt,
                            getString(R.string.report_traffic_station_toole)
                    )
            );
            return;
        }
        // The shift is typed freely, so it is trimmed first; text made only of spaces counts as
        // empty.
        if (StringUtils.isEmpty(stationShiftView.getText().toString().trim())) {
            showMessage(
                    getString(
                            R.string.please_select_fmt,
                            getString(R.string.report_traffic_station_shift)
                    )
            );
            return;
        }

        if (dockingAllowed && personCount == -1) {
            showMessage(
                    getString(
                            R.string.please_select_fmt,
                            getString(R.string.report_traffic_docking_station_person_count)
                    )
            );
            return;
        }
        if (dockingAllowed && selectedDockingShift == null) {
            showMessage(
                    getString(
                            R.string.please_select_fmt,
                            getString(R.string.report_traffic_docking_station_shift_date)
                    )
            );
            return;
        }

        final Message m = new Message();
        // groupId comes from the scan payload and is sent as a long.
        m.setGroupId(Long.parseLong(groupId));
        m.setType(groupInfo.getType());
        final TrafficReportRequest request = new TrafficReportRequest();
        request.setStationId(selectedStation.getId());
        request.setStationName(selectedStation.getName());
        request.setStationTime(DateUtils.formatForServer(stationDate));
        request.setTrafficTool(stationToolView.getText().toString().trim());
        request.setShift(stationShiftView.getText().toString().trim());
        request.setDockingFlag(dockingAllowed ? Constants.FindInterfaceFlags.YES : Constants.FindInterfaceFlags.NO);
        // With docking off the count is sent as 0, so a count prefilled from the report is not
        // sent.
        if (dockingAllowed) {
            request.setPersonCount(personCount);
        } else {
            request.setPersonCount(0);
        }
        // Bus fields are set whenever a bus was chosen or prefilled, whatever dockingAllowed says.
        if (selectedDockingShift != null) {
            request.setBusId(selectedDockingShift.getId());
            request.setBusName(selectedDockingShift.getName());
        }
        // The docking station reuses the selected station's id and name.
        request.setDockingStationId(selectedStation.getId());
        request.setDockingStationName(selectedStation.getName());
        m.setData(Utility.toJson(request));

        // The reply arrives through getResponseListener at onResponse, where the 1027 case hides
        // the progress dialog.
        m.setLocalId(ClientInfo.getId());
        showProgress(R.string.submitting_data);
        MessageManager.getInstance(getAppContext()).sendMessage(m, getUserId(), 1, getResponseListener(),
                MessageManager.getMessagesUri(ClientInfo.getId()));
    }

    /**
     * Routes the picked date by pickingStationDate: the station date is shown with its time, and
     * the docking date is shown as a date only, matching the hour column that onClick enables or
     * disables.
     */
    @Override
    public void onDateSelected() {
        Date date = datePicker.getDate();
        if (datePicker.getDate().before(date)) {
            showShortToastRes(R.string.admission_notice_time_after_toast);
            return;
        }

        if (pickingStationDate) {
            stationDate = date;
            stationDateView.setText(DateUtils.formatDateTime(getActivity(), date));
        } else {
            dockingDate = date;
            dockingDateView.setText(DateUtils.formatDate(date));
        }
        // The picker is hidden only after a date has been stored.
        datePicker.hide();
    }

    /**
     * In the Android lifecycle onViewCreated runs before this, so every view filled below already
     * exists. Each parse step closes the page when it yields nothing, and fields are prefilled
     * only for values the report actually has.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(mJsonInfo)) {
            closePage();
            return;
        }
        final ScanPayload scanPayload = Utility.fromJson(mJsonInfo, ScanPayload.class);

        if (scanPayload == null) {
            closePage();
            return;
        }
        groupId = scanPayload.getGroupId();
        String reportInfo = scanPayload.getJsonData();
        if (StringUtils.isEmpty(reportInfo)) {
            closePage();
            return;
        }

        TrafficReportData reportData = Utility.fromJson(reportInfo, TrafficReportData.class);
        if (reportData == null) {
            closePage();
            return;
        }

        // Stored only after both parses succeed; its type is sent with the report message.
        groupInfo = scanPayload;

        reportId = String.valueOf(reportData.getId());

        TrafficReportData.TrafficReportItem reportItem = reportData.getReportItem();

        // Empty start or end strings become null dates, and a null date drops its part from the
        // summary below.
        String stationDateStr = reportItem.getStartDate();
        String dockingDateStr = reportItem.getEndDate();
        Date schoolDate = null;
        Date dockingDate = null;
        schoolDate = StringUtils.isEmpty(stationDateStr) ? null : DateUtils.parse(getActivity(), stationDateStr);
        dockingDate = StringUtils.isEmpty(dockingDateStr) ? null : DateUtils.parse(getActivity(), dockingDateStr);
        TrafficReportData.TrafficReportItem.TrafficReportTime time = reportItem.getTimeInfo();
        String timeStr = time.getDateTime();
        Date sendDate = null;
        sendDate = StringUtils.isEmpty(timeStr) ? null : DateUtils.parse(getActivity(), timeStr);
        // With both dates the text is "start-end", with only a start it is "start-", with only an
        // end it is just "end", and with neither it is empty.
        String days = (schoolDate == null ? "" : (DateUtils.formatShort(getActivity(), schoolDate) + "-"))
                + (dockingDate == null ? "" : DateUtils.formatShort(getActivity(), dockingDate));

        // The summary combines the item title, the day range and the send time, each turned into
        // "" when missing.
        String reportDetail = getString(R.string.traffic_report_detail_fmt,
                StringUtils.nullToEmpty(reportItem.getTitle()),
                days,
                sendDate == null ? "" : DateUtils.formatDateTime(getActivity(), sendDate));

        contentView.setText(StringUtils.nullToEmpty(reportDetail));
        // A station is prefilled only when the report names one, and only then is the docking flag
        // read from it; otherwise dockingAllowed keeps its default of true.
        if (!StringUtils.isEmpty(reportData.getStationName())) {
            stationAddressView.setText(reportData.getStationName());
            selectedStation = new StationListResp.StationItem();
            selectedStation.setId(reportData.getStationId());
            selectedStation.setName(reportData.getStationName());

            dockingAllowed = Constants.FindInterfaceFlags.YES.equals(reportData.getDockingFlag());
            dockingAllowBox.setChecked(dockingAllowed);
        }
        if (!StringUtils.isEmpty(reportData.getStationTime())) {
            Date date = DateUtils.parse(getActivity(), reportData.getStationTime());
            if (date != null) {
                stationDateView.setText(DateUtils.formatDateTime(getActivity(), date));
            }
            // Assigned even when parsing returned null, so submit still asks for a station time in
            // that case.
            stationDate = date;
        }
        if (!StringUtils.isEmpty(reportData.getTrafficTool())) {
            stationToolView.setText(reportData.getTrafficTool());
        }
        if (!StringUtils.isEmpty(reportData.getShift())) {
            stationShiftView.setText(reportData.getShift());
        }
        // Only a positive count replaces the -1 sentinel, so a report holding 0 still counts as
        // not chosen.
        if (reportData.getPersonCount() > 0) {
            dockingPersonCountView.setText(String.valueOf(reportData.getPersonCount()));
            personCount = reportData.getPersonCount();
        }

        if (!StringUtils.isEmpty(reportData.getBusName())) {
            dockingShiftView.setText(reportData.getBusName());
            selectedDockingShift = new BusListResp.BusItem();
            selectedDockingShift.setId(reportData.getBusId());
            selectedDockingShift.setName(reportData.getBusName());
        }

        // This check comes after the flag prefill and overrides it: the box is unchecked and
        // locked, so docking cannot be turned back on.
        if (time.getType() == Constants.FindInterfaceFlags.YES.intValue()) {
            dockingAllowBox.setChecked(false);
            dockingAllowBox.setEnabled(false);
        }

    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }


    public boolean isMultiSelect() {
        return false;
    }

    /**
     * Keeps the flag and the docking rows' visibility in step with the box.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dockingAllowed = isChecked;
        dockingItemView.setVisibility(dockingAllowed ? View.VISIBLE : View.GONE);
    }

    /**
     * Any tap first hides an open date picker, so it never stays open under a menu or another row.
     */
    @Override
    public void onClick(View v) {
        if (datePicker != null) {
            datePicker.hide();
        }
        int id = v.getId();
        if (id == R.id.station_address_item) {
            if (stationAddressList == null || stationAddressList.isEmpty()) {
                // The station list is requested by reportId, and the reply opens the menu from
                // onResponse.
                ReportTableRequest request = new ReportTableRequest(getAppContext());
                request.queryStations(reportId, getResponseListener());
            } else {
                showStationAddressPicker();
            }
        } else if (id == R.id.station_date_item) {
            // The flag is set before the picker check, so onDateSelected routes the result to the
            // station date.
            pickingStationDate = true;
            if (datePicker == null) {
                return;
            }
            // Hours are enabled for the station time and disabled for the docking date; the stored
            // date, or now, is preselected.
            datePicker.setHourEnabled(true);
            if (stationDate != null) {
                datePicker.setDate(stationDate);
            } else {
                datePicker.setDate(new Date());
            }
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.station_tool_item) {
            if (toolList == null || toolList.isEmpty()) {
                getStationLoader().loadTrafficTools(getResponseListener());
            } else {
                showToolPicker();
            }
        } else if (id == R.id.docking_station_person_item) {
            showPersonCountPicker();
        } else if (id == R.id.docking_station_date_item) {
            pickingStationDate = false;
            if (datePicker == null) {
                return;
            }
            datePicker.setHourEnabled(false);
            if (dockingDate != null) {
                datePicker.setDate(dockingDate);
            } else {
                datePicker.setDate(new Date());
            }
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.docking_station_shift_item) {
            // Buses are queried by station id, so a station must be chosen first; each tap
            // requests the list again.
            if (selectedStation == null) {
                showMessage(
                        getString(
                                R.string.please_select_fmt,
                                getString(R.string.report_traffic_station_address)
                        )
                );
                return;
            }
            getStationLoader().loadDockingShifts(String.valueOf(selectedStation.getId()), getResponseListener());
        } else {
            super.onClick(v);
        }
    }

    /**
     * Menus are dismissed and dropped so that the next show builds them again against the current
     * activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (stationAddressPicker != null) {
            stationAddressPicker.dismiss();
            stationAddressPicker = null;
        }
        if (dockingShiftPicker != null) {
            dockingShiftPicker.dismiss();
            dockingShiftPicker = null;
        }
        if (toolPicker != null) {
            toolPicker.dismiss();
            toolPicker = null;
        }
        if (personCountPicker != null) {
            personCountPicker.dismiss();
            personCountPicker = null;
        }
    }

    /**
     * Binds each form row with this fragment as its click listener; onActivityCreated fills these
     * views afterwards.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.report_traffic_student_title);

        contentView = (TextView) view.findViewById(R.id.content);

        stationAddressView = UIAction.initOptionalItem(view, R.id.station_address_item, R.string.report_traffic_station_address, this, false);
        stationDateView = UIAction.initOptionalItem(view, R.id.station_date_item, R.string.report_traffic_station_date, this, false);
        stationToolView = UIAction.initOptionalItem(view, R.id.station_tool_item, R.string.report_traffic_station_toole, this, false);
        stationShiftView = UIAction.setupEditItem(view, R.id.station_shift_item, R.string.report_traffic_station_shift, false, false);
        dockingAllowBox = UIAction.initCheckBoxWithListener(view, R.id.docking_station_allow_item, R.string.report_traffic_docking_station_allow, true, this);
        dockingPersonCountView = UIAction.initOptionalItem(view, R.id.docking_station_person_item, R.string.report_traffic_docking_station_person_count, this, false);
        dockingShiftView = UIAction.initOptionalItem(view, R.id.docking_station_shift_item, R.string.report_traffic_docking_station_shift_date, this, false);

        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // The picker starts with hours enabled; each date row sets hours again before showing it.
        datePicker = view.findViewById(R.id.date_picker);
        datePicker.setHourEnabled(true);
        datePicker.setPickerEventListener(this);

        // The layout reports keyboard changes to this fragment, which handles them in
        // onLayoutChanged and onPreviewKey.
        DetectKeyboardRelativeLayout detect = view.findViewById(R.id.window);
        detect.setCallback(this);
        detect.setDetectOnMeasure(true);

        // dockingItemView is looked up before the box is checked, because onCheckedChanged changes
        // its visibility.
        dockingItemView = view.findViewById(R.id.docking_station_item);
        dockingAllowBox.setChecked(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.student_report_traffic;
    }

    @Override
    public boolean onPreviewKey(int keyCode) {
        return false;
    }

    @Override
    public void onLayoutChanged(boolean sizeChanged, int w, int h, int oldw, int oldh) {

    }

    /**
     * Station and bus entries with null data are ignored, which keeps the previous choice.
     */
    @Override
    public void onItemSelected(ActionMenu actionMenu, ActionMenu.ActionMenuItem item) {
        if (actionMenu == stationAddressPicker) {
            StationListResp.StationItem station = (StationListResp.StationItem) item.getData();
            if (station == null) {
                return;
            }
            selectedStation = station;
            stationAddressView.setText(StringUtils.nullToEmpty(selectedStation.getName()));
        } else if (actionMenu == dockingShiftPicker) {
            BusListResp.BusItem shift = (BusListResp.BusItem) item.getData();
            if (shift == null) {
                return;
            }
            selectedDockingShift = shift;
            dockingShiftView.setText(StringUtils.nullToEmpty(selectedDockingShift.getName()));
        } else if (actionMenu == toolPicker) {
            String tool = (String) item.getData();
            stationToolView.setText(StringUtils.nullToEmpty(tool));
        } else if (actionMenu == personCountPicker) {
            // The data is the boxed count from showPersonCountPicker, unboxed here to a value from
            // 1 to 5.
            personCount = (int) item.getData();
            dockingPersonCountView.setText(String.valueOf(personCount));
        }
    }
}
