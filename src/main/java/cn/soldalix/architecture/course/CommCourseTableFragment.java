/*
 * Loads a school-wide course timetable in one of three views chosen by mType and shows it in a
 * SpreadSheet. loadData builds the request parameters from the autowired fields and sends the
 * request. handleResponse passes the returned table to onTableLoaded, which turns every cell into
 * multi-line text and wraps each server row in a new row object. showSheet then binds the headers
 * and those texts to the sheet.
 */
package cn.soldalix.architecture.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseTableManager;
import cn.soldalix.groups.logic.transport.data.SchoolCourseResp;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.TableData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.LazyLoadFragment;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
@FragmentName("CommCourseTableFragment")
public class CommCourseTableFragment extends LazyLoadFragment {

    /**
     * Sent as the schoolId parameter.
     */
    @SimpleAutowire("parent_id")
    String mParentId;

    @SimpleAutowire("is_new")
    boolean isNeedTitle;

    /**
     * Selects which fields appendCourseInfo writes and is also sent as the type parameter. It is 1
     * unless an argument overrides it.
     */
    @SimpleAutowire("type")
    Integer mType = 1;

    /**
     * Optional date bounds; blank values are left out of the request.
     */
    @SimpleAutowire("start_time")
    String mStartTime;

    @SimpleAutowire("end_time")
    String mEndTime;

    private SpreadSheet spreadSheet;

    private ProgressBar progressBar;

    private CourseTableManager dataLoader;

    /**
     * The bundle keys match the SimpleAutowire names on the fields. isNewFragment lands in
     * isNeedTitle, and false hides the title bar in onViewCreated.
     */
    public static CommCourseTableFragment newInstance(String parentId, Integer type,
                                                      String startTime, String endTime, boolean isNewFragment) {
        CommCourseTableFragment fragment = new CommCourseTableFragment();
        Bundle b = new Bundle();
        b.putString("parent_id", parentId);
        b.putInt("type", type);
        b.putString("start_time", startTime);
        b.putString("end_time", endTime);
        b.putBoolean("is_new", isNewFragment);
        fragment.setArguments(b);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    private void showSheet(TableData table) {
        spreadSheet.bind(table, new SpreadSheet.TitleBinder() {
            @Override
            public void bindTitle(TextView textView, Object data, int columnIndex) {
                textView.setText(((List<String>) data).get(columnIndex));
            }
        }, new SpreadSheet.CellBinder() {
            @Override
            public void bindCell(TextView textView, Object data, int rowIndex, int columnIndex) {
                ReportData.ReportSheet.ReportSheetRow row
                        = (ReportData.ReportSheet.ReportSheetRow) data;
                textView.setText(StringUtils.nullToEmpty(row.getColumns().get(columnIndex)));
                if (row.isSummary()) {
                    textView.setBackgroundColor(getResources().getColor(R.color.bg_table_header));
                } else {
                    textView.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case R.id.comm_course_table_get: {
                SchoolCourseResp courseResp = (SchoolCourseResp) response.getData();
                // The table is read only when a body is present; the progress bar is hidden
                // either way.
                if (courseResp != null) {
                    onTableLoaded(courseResp.table);
                }
                ViewUtil.hide(progressBar);
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }


    /**
     * Writes course name and teacher names for every type. Type 1 adds the place, types 2 and 3
     * add the group name and then the place, and any other type stops after the teachers. For
     * example, type 1 with course Math, teachers A, B and a blank place gives Math, newline, A, B,
     * newline.
     */
    private void appendCourseInfo(StringBuilder content, ReportData.ReportSheet.ReportSheetRow r) {
        String name = r.courseName;
        String techNames = r.teacherNames;
        appendLine(content, name);
        appendLine(content, techNames);
        if (1 == mType) {
            String place = r.place;
            appendLine(content, place);
        } else if (2 == mType || 3 == mType) {
            String place = r.place;
            String groupName = r.groupName;
            appendLine(content, groupName);
            appendLine(content, place);
        }
    }

    /**
     * Null or blank values add nothing, so no empty lines appear. Every value written ends with a
     * newline, including the last one.
     */
    private void appendLine(StringBuilder builder, String s) {
        if (StringUtils.isNotBlank(s)) {
            builder.append(s);
            builder.append("\n");
        }
    }

    /**
     * A null table or an empty datas list leaves the sheet untouched. Each inner list becomes one
     * new row and each of its entries one column text, so there is one row per server row and the
     * column count follows the server lists.
     */
    protected void onTableLoaded(SchoolCourseResp.TableInfo table) {
        if (table != null && !Utility.isEmpty(table.datas)) {
            List<ReportData.ReportSheet.ReportSheetRow> rows = new ArrayList<>();
            List<List<ReportData.ReportSheet.ReportSheetRow>> datas = table.datas;
            StringBuilder content = new StringBuilder();
            List<ReportData.ReportSheet.ReportSheetRow> dd;
            ReportData.ReportSheet.ReportSheetRow newRow;
            List<String> cols;
            for (Iterator<List<ReportData.ReportSheet.ReportSheetRow>> iterator = datas.iterator(); iterator.hasNext(); ) {
                dd = iterator.next();
                cols = new ArrayList<>();
                newRow = new ReportData.ReportSheet.ReportSheetRow();
                newRow.setColumns(cols);
                rows.add(newRow);
                for (Iterator<ReportData.ReportSheet.ReportSheetRow> iter = dd.iterator(); iter.hasNext(); ) {
                    ReportData.ReportSheet.ReportSheetRow r = iter.next();
                    // The builder is shared by all cells, so it is emptied before each one to keep
                    // the previous cell's text from carrying over.
                    if (content.length() > 0) {
                        content.delete(0, content.length());
                    }

                    appendCourseInfo(content, r);
                    cols.add(content.toString());
                }
            }

            List<String> allTitles = table.titles;
            TableData tableData = new TableData();
            tableData.setHeaders(allTitles);
            tableData.setRows(rows);
            showSheet(tableData);
        }
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected void loadData() {
        initHandler();
        dataLoader = new CourseTableManager(getActivity().getApplicationContext());

        Map<String, String> params = new HashMap<>();
        params.put("schoolId", mParentId);
        params.put("type", mType.toString());
        if (StringUtils.isNotBlank(mStartTime)) {
            params.put("startDate", mStartTime);
        }
        if (StringUtils.isNotBlank(mEndTime)) {
            params.put("endDate", mEndTime);
        }
        dataLoader.loadSchoolCourses(getUserId2(), params, new WeakRefResponseListener(this));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.comm_course_table_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isNeedTitle) {
            Utility.hideTitleBar(view, getActivity());
        }
        spreadSheet = (SpreadSheet) view.findViewById(R.id.table);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }
}
