/*
 * Shows the attendance detail for one parent message. onCreate maps the ParameterEntity from the
 * arguments onto the inherited group fields, and onActivityCreated queries that message. The reply
 * (request id 1034) parses the punch records from the message's extension JSON into the calendar
 * and selects the first record whose isShow is "2". Selecting a record, either from the calendar
 * or automatically, runs requestDetail: it reloads the message list for that record's start time
 * and, for userType "2", fetches chart data that comes back as request 32769 and is drawn as a pie
 * chart. The clock-in button opens PublishClockRecordFragment with request code 20000, and a
 * successful result marks the selected record as punched and reloads it.
 */
package cn.soldalix.architecture.clock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ChartRequester;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.AttendanceResp;
import cn.soldalix.groups.logic.transport.data.AttendanceResp.PunchInfo;
import cn.soldalix.groups.logic.transport.data.AttendanceResp.PunchRecord;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.ClockCalendarView;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤详情页面
 */
@FragmentName(value = "ClockDetailFragment")
public class ClockDetailFragment extends SearchMessageFragment
        implements ClockCalendarView.CalendarClickListener, AudioBubbleView.AudioPlayCtrl.PlayCallback {

    /**
     * Visible only while the selected record has isShow "2" and havePunch "0"; see
     * updateClockButton.
     */
    private Button createButton;

    private ParameterEntity parameter;
    private ClockCalendarView calendarView;
    private PieChart pieChart;
    private TextView alreadyClockView, notClockView;
    private MessageHeaderView headerView2;
    /**
     * The record most recently passed to requestDetail, and the one onActivityResult marks as
     * punched; it is null until a record is selected.
     */
    private PunchRecord selectedRecord;
    /**
     * A new instance is created on each requestDetail call, and only for userType "2".
     */
    private ChartRequester clockSender;

    /**
     * 跳转到考勤详情
     */
    public static final Intent createIntent(Context context,
                                            ParameterEntity parameter) {
        Intent intent = NormalActivity.createFragmentIntent(context, ClockDetailFragment.class);
        // The key must match the one onCreate reads back from getArguments.
        intent.putExtra("BASE_PARAMETER", parameter);
        return intent;
    }

    /**
     * Deliberately empty, so no empty-state view is shown for this list.
     */
    @Override
    protected void refreshEmptyState() {
    }

    /**
     * For example, isShow "2" with havePunch "0" shows the button; after a clock-in sets havePunch
     * to "1", the same record hides it. Needs createButton from onViewCreated.
     */
    public void updateClockButton(PunchRecord record) {
        createButton.setVisibility("2".equals(record.getIsShow()) && "0".equals(record.getHavePunch()) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void showNotifyDialog() {

        // Header views stack in the order they are added: message header (not for userType "2"),
        // calendar, pie chart (only for "2"), then a section row.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.message_header_view,
                getListView(), false);
        headerView2 = ((MessageHeaderView) header.findViewById(R.id.message_header_view));
        headerView2.setHeaderVisible(true);
        View item = header.findViewById(R.id.message_header_view_section);
        item.setVisibility(View.GONE);
        // Created once and reused on later calls.
        if (audioBubble == null) {
            audioBubble = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
        }

        boolean isTeacher = "2".equals(userType);
        // For userType "2" the header is inflated but never added to the list; headerView2 still
        // exists, so the handler can load into it.
        if (!isTeacher) {
            getListView().addHeaderView(header, getListView(), false);
        }

        calendarView = new ClockCalendarView(getActivity());
        calendarView.setOnItemClickListener(this);
        calendarView.setTeacher(isTeacher);
        // The 5dp padding is converted to pixels for the current screen density.
        int dp5 = KeyboardUtils.dpToPx(getContext(), 5);
        calendarView.setPadding(dp5, dp5, dp5, dp5);
        calendarView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        getListView().addHeaderView(calendarView, getListView(), false) ;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View chartContentView;
        // The chart fields are assigned only here, so for other users pieChart stays null and
        // handleResponse skips drawing the chart.
        if (isTeacher) {
            chartContentView= inflater.inflate(R.layout.view_clock_chart, getListView(), false);
            alreadyClockView = (TextView)chartContentView.findViewById(R.id.alread_clock_tv);
            notClockView = (TextView)chartContentView.findViewById(R.id.not_clock_tv);
            pieChart = (PieChart)chartContentView.findViewById(R.id.pie_chart);
            pieChart.setCenterText(getString(R.string.clock_situation));
            // An empty description and empty no-data text keep the chart library's default labels
            // from showing.
            Description description = new Description();
            description.setText("");
            pieChart.setNoDataText("");
            pieChart.setDescription(description);
            pieChart.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            pieChart.getLegend().setEnabled(false);
            getListView().addHeaderView(chartContentView, getListView(), false);
        }

        // Reuses the item variable for the section row added below the other headers.
        item = inflater.inflate(R.layout.list_section_item, getListView(), false);
        getListView().addHeaderView(item, getListView(), false);
    }

    @Override
    protected void handleResponse(Response response) {
        Request r = response.getRequestInfo();
        // Dismisses the progress shown by onActivityCreated and requestDetail, whichever request
        // answers.
        dismissProgress();
        switch (r.getRequestId()) {
            case 32769:
                AttendanceResp cd = (AttendanceResp) response.getData();
                // The response only counts as a success when its code is 1.
                if (cd == null || cd.getCode() != 1) {
                    UIAction.showResponseError(ClockDetailFragment.this, getActivity(), response, 0);
                } else {
                    List<AttendanceResp.NameValue> datas = cd.datas;
                    if (Utility.isNotEmpty(datas) && pieChart != null) {
                        final PieData chartData = new PieData();
                        chartData.setDrawValues(true);
                        chartData.setValueFormatter(new PercentFormatter());

                        List<PieEntry> entries = new ArrayList<>();
                        // The first entry sets the already-clocked text and the centre text, and
                        // each later entry overwrites the not-clocked text. Example: values "60"
                        // then "40" give slices of 60 and 40, with "60" as already clocked and
                        // "40" as not clocked.
                        int i = 0;
                        for (AttendanceResp.NameValue nv : datas) {
                            // Float.valueOf throws NumberFormatException if a value is not
                            // numeric.
                            entries.add(new PieEntry((float) Float.valueOf(nv.value), ""));
                            if (i == 0) {
                                String text = getString(R.string.already_clock_fmt, nv.value);
                                alreadyClockView.setText(text);
                                pieChart.setCenterText(nv.data + "\n" + text);
                            } else {
                                notClockView.setText(getString(R.string.not_clock_fmt, nv.value));
                            }
                            i++;
                        }
                        PieDataSet d = new PieDataSet(entries, "");

                        ArrayList<Integer> colors = new ArrayList<Integer>();
                        // Added colors
                        colors.add(getResources().getColor(R.color.link_text));
                        colors.add(Color.parseColor("#A688FB"));

                        // A transparent value colour hides the slice labels even though
                        // setDrawValues(true) is set.
                        d.setValueTextColor(getResources().getColor(R.color.transparent));
                        d.setColors(colors);

                        chartData.setDataSet(d);

                        // The data is applied through post, so it runs on the chart's message
                        // queue.
                        pieChart.post(new Runnable() {
                            @Override
                            public void run() {
                                pieChart.setData(chartData);
                                pieChart.invalidate();
                            }
                        });
                    }
                }
                break;
            case 1034:
                MessageListResp messageListData = (MessageListResp) response.getData();
                if (messageListData != null && messageListData.getCode() == 1) {
                    // 刷新消息头
                    handler.sendEmptyMessage(0);
                    cn.soldalix.groups.logic.transport.data.Message msg = messageListData.getMessage2();
                    if (msg != null) {
                        String json = msg.getExtensionType();
                        if (StringUtils.isNotBlank(json)) {
                            // The calendar receives all parsed records, including those that are
                            // not auto-selected.
                            PunchInfo punchInfo =  PunchInfo.parse(json);
                            List<PunchRecord> punchRecords = punchInfo.records;
                            calendarView.setData(punchRecords);

                            if (Utility.isNotEmpty(punchRecords)) {
                                // Only the first record with isShow "2" is requested. If there is
                                // none, no detail load starts and the progress already dismissed
                                // above stays hidden.
                                for(PunchRecord r1 : punchRecords) {
                                    if ("2".equals(r1.getIsShow())) {
                                        requestDetail(r1);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    UIAction.showResponseError(ClockDetailFragment.this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onDateSelected(PunchRecord record) {
        requestDetail(record);
    }

    /**
     * Marks the record as selected on the calendar and updates the button, builds search options
     * and a query message for the record, then starts the list request and, for userType "2", the
     * chart request.
     */
    public void requestDetail(PunchRecord record) {
        showProgressCancelable(R.string.loading_data);

        selectedRecord = record;
        calendarView.setCurrentSelectData(selectedRecord);
        updateClockButton(selectedRecord);
        searchOptions = new SearchOptions(schoolId, groupId, groupType, classId);
        searchOptions.setMessageType(messageType);
        searchOptions.setSearchType(7);
        searchOptions.setMessageId(parameter.messageId);
        searchOptions.setUserId(getUserId2());
        // Start and end time are both the record's stime, so the query covers that single record's
        // time.
        searchOptions.setStartTime(record.getStime());
        searchOptions.setEndTime(record.getStime());
        searchOptions.setTitle(getString(R.string.view_message_title));
        searchOptions.setClassId(classId);

        final cn.soldalix.groups.logic.transport.data.Message m = new cn.soldalix.groups.logic.transport.data.Message();
        m.setGroupId(searchOptions.getGroupId());
        m.setExtensionType("down");
        m.setStartDate(searchOptions.getDate());
        m.setEndDate(searchOptions.getDate());
        // Long.parseLong throws if the user id is not numeric.
        m.setSenderUserId(Long.parseLong(searchOptions.getUserId()));
        fillParentIdMessage(m);
        currentMessage2 = m;
        // The query state and loader are reset before the new request, so rows from a previously
        // selected date are not mixed into the list.
        resetQueryState();
        if (searchProgress != null) {
            searchProgress.setVisibility(View.VISIBLE);
        }
        clearLoader();
        prepareMessage(m);
        // The request is posted to the list view's queue, so it runs after the UI work that is
        // already pending.
        refreshListView.post(new Runnable() {
            @Override
            public void run() {
                messageCall = dataManager.requestMessage(m,
                        getUserId2(), 0, getRole(), getContentUri(),
                        new WeakRefResponseListener(ClockDetailFragment.this));
            }
        });

        if ("2".equals(userType)) {
            clockSender = new ChartRequester(getAppContext());
            clockSender.fetchChartData(parameter.messageId, record.getStime(), this);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This progress is dismissed when handleResponse receives the message query reply.
        showProgressCancelable(R.string.loading_data);
        MessageManager.getInstance(MGApp.getInstance().getApplicationContext()).queryMessageById(parameter.messageId, parameter.groupNumber, getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the fragment is detached are ignored, because the views may no
        // longer exist.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20000:
                    if (selectedRecord == null) {
                        // After a rebuild the records are fetched again in onActivityCreated.
                        break;
                    }
                    // havePunch is set locally so the calendar refresh and the button update
                    // inside requestDetail show the punch without re-querying the record list.
                    selectedRecord.setHavePunch("1");
                    calendarView.refresh();
                    requestDetail(selectedRecord);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.create_btn) {
            // The request code 20000 must match the case in onActivityResult.
            startActivityForResult(PublishClockRecordFragment.createIntent(getActivity(), parameter), 20000);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are assumed to be present; every later query depends on parameter.
        parameter = args.getParcelable("BASE_PARAMETER");
        // Maps the parameter onto the inherited fields: groupId to schoolId, groupNumber to
        // groupId, and groupName to classId.
        schoolId = parameter.groupId;
        groupId = parameter.groupNumber;
        groupType = parameter.groupType;
        classId = parameter.groupName;
        // The same type that PublishClockRecordFragment.getMessageType returns.
        messageType = "125501";

        // Queried once. userType selects the header layout in showNotifyDialog and controls
        // whether chart data is fetched.
        userType = ContentQueries.GroupMember.queryUserType(getActivity(), groupId, getUserId2(), getUserId2());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the loader so that no load continues into a view that no longer exists.
        clearLoader();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createButton = (Button) view.findViewById(R.id.create_btn);
        createButton.setOnClickListener(this);
        createButton.setText(R.string.immediately_clock);

        refreshListView.setup();
        // Pull-to-refresh is off; the list reloads only when a record is selected.
        refreshListView.setCanRefresh(false);

        titleText.setText(R.string.view_message_title);
    }

    /**
     * Any message reloads the parent message header; showNotifyDialog must already have created
     * headerView2.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            headerView2.loadMessage(ClockDetailFragment.this, getUserId2(),
                    parameter.messageId, parameter.groupId, parameter.groupNumber, parameter.groupName, parameter.groupType);
        }
    };

}
