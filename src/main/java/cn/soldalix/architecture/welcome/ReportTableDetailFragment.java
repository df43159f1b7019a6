/*
 * Shows one report as a spreadsheet, loaded in one of three ways chosen by mQueryType: by message
 * id ("1"), by group number and message id ("2"), or by date and station ("3"). loadData creates
 * the request helper and sends the first query. onResponse sorts replies by request id: report
 * replies fill the sheet or show the empty view, and station-list replies store the stations and
 * select the first one. For type "3", the date picker and the station menu both update their
 * selection and call refreshHeader, which refreshes the labels and queries again once a station
 * and a date are both set. Tapping a "table" cell in a type "1" report opens this screen again in
 * type "2" for the linked group and message.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ReportTableRequest;
import cn.soldalix.groups.logic.transport.data.TableData;
import cn.soldalix.groups.logic.transport.data.ReportDetailResponse;
import cn.soldalix.groups.logic.transport.data.vc.report.StationListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.LazyLoadFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;

import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 查询详情
 */
@FragmentName("ReportTableDetailFragment")
public class ReportTableDetailFragment extends LazyLoadFragment implements SpreadSheet.ItemClickCallback, ActionMenu.ActionMenuListener {

    /**
     * Only "1", "2" and "3" start a query in loadData, and only "3" shows the date and station
     * condition bar.
     */
    @SimpleAutowire("queryType")
    protected String mQueryType;			  //请求类型
    /**
     * When false the title bar is hidden; when true the title is set from mTitle.
     */
    @SimpleAutowire("is_new")
    protected Boolean isNeedTitle;
    @SimpleAutowire("title")
    protected String mTitle;
    @SimpleAutowire("message_id")
    protected String mMsgId;
    @SimpleAutowire("group_number")
    protected String mGroupNumber;

    private SpreadSheet mSpreadSheet;
    /**
     * This is the first entry of the last successful report reply. A later reply with an empty
     * list clears it, so the empty view is shown.
     */
    private ReportDetailResponse.ReportDetailData mReportItem;

    //表单查询
    private View mConditionView;
    private TextView mDateText;
    private TextView mStationText;
    private ProgressBar mProgressBar;
    private View mEmptyView;

    private ReportTableRequest mReportRequest;
    private Date mSelectedDate;
    private cn.soldalix.ui.comm_view.pickerview.view.TimePickerView mDatePicker;

    private String mQueryKey;
    private StationListResp.Station mSelectedStation;
    private List<StationListResp.Station> mStations;
    private ActionMenu mStationPicker;

    /**
     * Both labels are refreshed on every call, but a query is sent only when a station and a date
     * are both set. The sheet and empty view are hidden and the progress bar shown until the
     * report reply, request id 159749, hides the bar again.
     */
    private void refreshHeader() {
        if (mSelectedStation != null) {
            mStationText.setText(StringUtils.nullToEmpty(mSelectedStation.getName()));
        }

        mDateText.setText(StringUtils.nullToEmpty(DateUtils.formatDisplayDate(mSelectedDate)));

        if (mSelectedStation != null && mSelectedDate != null) {
            ViewUtil.hide(mSpreadSheet);
            ViewUtil.hide(mEmptyView);
            ViewUtil.show(mProgressBar);
            mReportRequest.queryStationReport(DateUtils.formatQueryDate(mSelectedDate), mQueryKey, String.valueOf(mSelectedStation.getId()), getResponseListener());
        }
    }

    private void showEmptyView() {
        ViewUtil.hide(mSpreadSheet);
        ViewUtil.show(mEmptyView);
    }

    // 选择日期
    private void showDatePicker() {
        // The picker is built once and reused, so later taps only show it again; its callback
        // stores the date and goes through refreshHeader to requery.
        if (mDatePicker == null) {
            cn.soldalix.ui.comm_view.picker.builder.TimePickerBuilder builder = new cn.soldalix.ui.comm_view.picker.builder.TimePickerBuilder(getContext(), new cn.soldalix.ui.comm_view.picker.listener.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    mSelectedDate = date;
                    refreshHeader();
                }
            });

            // Of the six field flags, only the second and third are turned on.
            builder.setType(new boolean[]{false, true, true, false, false, false});
            builder.setTitleText(getString(R.string.report_traffic_station_date));
            builder.setDate(Calendar.getInstance());
            mDatePicker = builder.build();
        }
        mDatePicker.show();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.wn_report_tables;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!isNeedTitle) {
            Utility.hideTitleBar(view, getActivity());
        } else {
            UIAction.setFragmentTitle(this, mTitle);
        }

        mSpreadSheet = (SpreadSheet) view.findViewById(R.id.comm_table);

        mConditionView = view.findViewById(R.id.condition_query);
        mDateText = (TextView) view.findViewById(R.id.date_txt);
        mDateText.setOnClickListener(this);
        mStationText = (TextView) view.findViewById(R.id.station_txt);
        mStationText.setOnClickListener(this);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mEmptyView = view.findViewById(R.id.empty_view);

        // The condition bar is shown only for the date-and-station query type.
        if ("3".equals(mQueryType)) {
            ViewUtil.show(mConditionView);
        } else {
            ViewUtil.hide(mConditionView);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Turns the user-visible hint on right away when the "school_has_bind_course" flag is
            // set, which is the same key onItemClick7 puts on the intent it starts.
            if (bundle.getBoolean("school_has_bind_course")) {
                setUserVisibleHint(true);
            }
        }

    }

    @Override
    protected void loadData() {
        // The helper is created once with the application context and reused by refreshHeader and
        // by the station label's click.
        if (mReportRequest == null) {
            mReportRequest = new ReportTableRequest(getActivity().getApplicationContext());
        }

        if ("1".equals(mQueryType)) {
            mReportRequest.queryReportByMessageId(mMsgId, getResponseListener());
        } else if ("2".equals(mQueryType)) {
            mReportRequest.queryGroupReport(mGroupNumber, mMsgId, getResponseListener());
        } else if ("3".equals(mQueryType)) {
            // 按日期和站点查询：先加载站点列表
            mSelectedDate = new Date();
            mQueryKey = Utility.getSchoolGroupId(getAppContext(), getUserId(), mGroupNumber);
            refreshHeader();
            mReportRequest.queryStations(mQueryKey, getResponseListener());
        }
    }

    @Override
    public void onResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, so no view is touched.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // The progress bar is hidden before the result is checked, so it also stops on an
            // error reply; on failure mReportItem keeps its earlier value.
            case 159749: {
                ViewUtil.hide(mProgressBar);
                ReportDetailResponse res = (ReportDetailResponse) response.getData();
                if (res == null || res.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                List<ReportDetailResponse.ReportDetailData> datas = res.getDataList();
                // An empty or missing list clears mReportItem, which leads to the empty view.
                if (Utility.isNotEmpty((Collection<?>) datas)) {
                    mReportItem = datas.get(0);
                } else {
                    mReportItem = null;
                }
                if (mReportItem == null) {
                    showEmptyView();
                } else {
                    showSheet(mReportItem);
                }
            }
            break;
            // A non-empty list selects its first station and calls refreshHeader, which sends the
            // report query. An empty list stores nothing selectable and sends no query.
            case 159744: {
                StationListResp res = (StationListResp) response.getData();
                if (res == null || res.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }

                mStations = res.getStations();
                if (Utility.isNotEmpty((Collection<?>) mStations)) {
                    mSelectedStation = mStations.get(0);
                    refreshHeader();
                }
            }
            break;
            // Replies with any other request id are left to the base class.
            default:
                super.onResponse(response);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.date_txt) {
            showDatePicker();
        } else if (id == R.id.station_txt) {
            // If the station list is not loaded yet, a tap asks for it again instead of opening
            // the menu; the reply then selects the first station.
            if (mStations == null || mStations.isEmpty()) {
                mReportRequest.queryStations(mQueryKey, getResponseListener());
                return;
            }
            showStationPicker();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The menu is dismissed and dropped together with the view, so the next view builds a new
        // one.
        if (mStationPicker != null) {
            mStationPicker.dismiss();
            mStationPicker = null;
        }
    }

    public static Intent newIntent(Context context, String queryType, String msgId, String gourNumber, String data, String title, boolean isNeedTitle) {
        Intent i = BaseFragment2.createActivityIntent(context, ReportTableDetailFragment.class);
        IntentExtras.put(i, ReportTableDetailFragment.class, queryType, msgId, gourNumber, data, title, Boolean.valueOf(isNeedTitle));
        return i;
    }

    public static ReportTableDetailFragment newInstance(String queryType, String msgId, String gourNumber, String data, String title, boolean isNeedTitle) {
        ReportTableDetailFragment f = new ReportTableDetailFragment();
        Bundle args = new Bundle();
        args.putString("queryType", queryType);
        args.putString("message_id", msgId);
        args.putString("group_number", gourNumber);
        args.putString("text", data);
        args.putString("title", title);
        args.putBoolean("is_new", isNeedTitle);
        f.setArguments(args);
        return f;
    }


    /**
     * Shows the empty view when the detail is null or has no rows. Otherwise the titles become the
     * headers and the rows become the cells, and the click listener is set again after each bind.
     */
    protected void showSheet(ReportDetailResponse.ReportDetailData detailData) {
        if (detailData == null || detailData.getRows() == null || detailData.getRows().isEmpty()) {
            showEmptyView();
        } else {
            ViewUtil.show(mSpreadSheet);
            ViewUtil.hide(mEmptyView);
            List<ReportDetailResponse.ReportDetailData.ReportDetailCell> data = detailData.getRows();
            List<String> title = detailData.getTitles();

            TableData sheetData = new TableData();
            sheetData.setHeaders(title);
            sheetData.setRows(data);
            bindSpreadSheet(sheetData);
            mSpreadSheet.setOnItemClickListener(this);
        }
    }

    /**
     * The title binder expects its data to be the header list and shows the entry at index. The
     * cell binder shows values[column]. A customAction of "red" or "yellow" (case ignored) colours
     * only the last column's text. For example, with values [A, B, C] and "red", only column 2
     * turns red, while columns 0 and 1 fall through to the header or plain style.
     */
    private void bindSpreadSheet(TableData sheetData) {
        mSpreadSheet.bind(sheetData, new SpreadSheet.TitleBinder() {

            @Override
            public void bindTitle(TextView cell, Object cellData, int index) {
                cell.setText((CharSequence) ((List<?>) cellData).get(index));
            }
        }, new SpreadSheet.CellBinder() {

            @Override
            public void bindCell(TextView cell, Object data, int row, int column) {
                ReportDetailResponse.ReportDetailData.ReportDetailCell cellData = (ReportDetailResponse.ReportDetailData.ReportDetailCell) data;

                List<String> list = cellData.getValues();
                cell.setText(list.get(column));
                // The red and yellow branches set only the text colour and leave the background
                // unchanged.
                if (StringUtils.isSameIgnoreCase(cellData.customAction, "red") && column == list.size() - 1) {
                    cell.setTextColor(getResources().getColor(R.color.vc_paint_read_color));
                } else if (StringUtils.isSameIgnoreCase(cellData.customAction, "yellow") && column == list.size() - 1) {
                    cell.setTextColor(getResources().getColor(R.color.table_remark_hint_color));
                }else if (cellData.isHeader()) {
                    cell.setBackgroundColor(getResources().getColor(R.color.bg_table_header));
                    cell.setTextColor(getResources().getColor(R.color.second_text_color));
                } else {
                    cell.setTextColor(getResources().getColor(R.color.first_text_color));
                    cell.setBackgroundColor(getResources().getColor(R.color.white));
                }


            }
        });
    }

    // 选择参数
    private void showStationPicker() {
        // The menu items are added only when the menu is first built: each item's id is its
        // position and its data is the station. The isShowing check stops the menu from being
        // shown twice.
        if (mStations == null || mStations.isEmpty()) {
            return;
        }

        if (mStationPicker == null) {
            mStationPicker = new ActionMenu(getActivity());
            mStationPicker.setListener(this);
            int index = 0;

            for (StationListResp.Station station : mStations) {
                mStationPicker.addItem(index++, StringUtils.nullToEmpty(station.getName()), station);
            }
        }
        if (mStationPicker.isShowing()) {
            return;
        }
        mStationPicker.show();
    }

    @Override
    public void onActionMenuItemClick(ActionMenu actionMenu, ActionMenu.ActionMenuItem item) {
        // Clicks from any other menu, and items without a station, are ignored. Choosing a station
        // triggers a new query through refreshHeader.
        if (actionMenu == mStationPicker) {
            StationListResp.Station data = (StationListResp.Station) item.getData();
            if (data == null) {
                return;
            }

            mSelectedStation = data;
            refreshHeader();
        }
    }


    @Override
    public void onItemClick7(int position, Object data) {
        final ReportDetailResponse.ReportDetailData.ReportDetailCell cellData = (ReportDetailResponse.ReportDetailData.ReportDetailCell) data;
        // Acts only for a type "1" report that has loaded and a cell of type "table". groupId and
        // msgId come from the cell's params and are null when absent, and the title is the cell's
        // first value or "".
        if (cellData != null && mReportItem != null && "table".equals(cellData.getType()) && "1".equals(mQueryType)) {
            JsonObject reportJson = cellData.getParams();
            if (reportJson == null) {
                return;
            }
            // 获取群组ID
            String groupId = reportJson.has("groupId") ? getJsonString(reportJson, "groupId") : null;
            String msgId = reportJson.has("msgId") ? getJsonString(reportJson, "msgId") : null;
            String titleName = Utility.isNotEmpty((Collection<?>) cellData.getValues()) ? cellData.getValues().get(0) : "";
            Intent i = newIntent(getActivity(), "2", msgId, groupId, null, titleName, true);
            i.putExtra("school_has_bind_course", true);
            startActivity(i);
        }
    }

    /**
     * Expects the key to be present; the caller checks with has before calling.
     */
    private String getJsonString(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

}
