/*
 * Shows a read-only spreadsheet report for one question of a message and lets the user open a
 * row's extension text. onCreate copies the question, message, sender and group identifiers from
 * the arguments. onViewCreated wires the table and the back button, then sends the question report
 * request with the question id as text. handleResponse passes a successful report with request id
 * 0x2900 to bindTable, which either shows the empty view or builds a TableData of column headers
 * and rows for fillSheet. Tapping a row reaches onItemClick7, which opens that row's extension in
 * a text screen marked read_only.
 */
package cn.soldalix.architecture.appraisal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.TableData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

@FragmentName(value = "TeacherAnalyzeTableFragment")
public class QuestionOptionFragment extends BaseResponseFragment implements View.OnClickListener, SpreadSheet.ItemClickCallback{

    /**
     * Bound once in onViewCreated; fillSheet draws into it when the report arrives.
     */
    private SpreadSheet table;
    /**
     * Visible only when the report has no rows; it is hidden as soon as rows exist.
     */
    private LinearLayout emptyView;
    private Long questionId;
    private Long optionId;
    private String fromUserId;
    private String msgId;
    private String groupNumber;

    private String questionDetailKey = "questionDetail";

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.teacher_analyze_table, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        table = (SpreadSheet) view.findViewById(R.id.table);
        table.setOnItemClickListener(this);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.teacher_appraisal_detail);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);

        initHandler();
        // The current user, sender and message ids select the report; questionId is sent as its
        // decimal text, e.g. 42 becomes "42".
        new SummaryManager(getActivity()).requestQuestionReport(groupNumber, getCurrentUserId(), fromUserId, msgId,
                String.valueOf(questionId), new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn: {
                getActivity().onBackPressed();
            }
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Bundle.getLong returns 0 for a missing key, so questionId and optionId are never null
        // after this, even when those arguments were not given.
        questionId = arguments.getLong("question_id");
        optionId = arguments.getLong("option_id");
        // The key text must match exactly the key the launching screens use for the sender id.
        fromUserId = arguments.getString("messaeg_from_user_id");
        msgId = arguments.getString("msg_id");
        groupNumber = arguments.getString("group_number");
    }

    @Override
    public void onItemClick7(int position, Object bean) {
        // The table hands back the row object it was bound with, so it is cast back to the report
        // row type.
        ReportData.ReportSheet.ReportSheetRow row = (ReportData.ReportSheet.ReportSheetRow) bean;
        if (row != null) {
            JsonObject jsonObject = row.getParams();

            if (jsonObject != null) {
                JsonElement element = jsonObject.get("extension");
                // A row without an extension entry opens with empty text rather than failing.
                String extension = element != null ? element.getAsString() : "";

                Intent intent = NormalActivity.createFlagIntent(getActivity());
                // read_only is set on the intent before EditSingleText adds its text extras to the
                // same intent.
                intent.putExtra("read_only", true);
                startActivity(EditSingleText.putTextExtras(intent, getString(R.string.publish_project_text_hint),
                        extension, null, 0, null, 100, true,
                        Integer.MAX_VALUE));
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached; without an activity, getActivity and
        // getString cannot be used, so the reply is dropped.
        if(!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 0x2900:
                ReportData reportData = (ReportData) response.getData();
                // Only code 1 counts as success; a null report or any other code shows the server
                // error instead.
                if (reportData != null && reportData.getCode() == 1) {
                    bindTable(reportData.getTable());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                // Other request ids go to the base class handling.
                super.handleResponse(response);
                break;
        }
    }

    /**
     * 绑定Table
     * @param sheetReport 表
     */
    private void bindTable(ReportData.ReportSheet sheetReport) {
        // No sheet or no rows shows the empty view and stops; otherwise the empty view is hidden,
        // even if the next check then stops binding.
        if (sheetReport == null || sheetReport.getDatas() == null || sheetReport.getDatas().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        } else {
            emptyView.setVisibility(View.GONE);
        }

        List<ReportData.ReportSheet.ReportSheetRow> reportSheetRows = sheetReport.getDatas();
        List<String> headersX = sheetReport.getColumns();
        // Rows without column headers also stop here; for example, 3 rows with an empty column
        // list leave the empty view hidden and the table unbound.
        if (reportSheetRows == null || headersX == null || reportSheetRows.isEmpty() || headersX.isEmpty()) {
            return;
        }

        // The headers become the title row and each report row becomes one data row of the sheet.
        TableData tableData = new TableData();
        tableData.setHeaders(headersX);
        tableData.setRows(reportSheetRows);
        fillSheet(tableData);
    }

    /**
     * 填充sheetView
     * @param sheet sheetData
     */
    private void fillSheet(TableData sheet) {
        table.bind(sheet, new SpreadSheet.TitleBinder() {
            @Override
            public void bindTitle(TextView title, Object rowTitle, int columnPosition) {
                // rowTitle is treated as the header list, so title cell i shows header i, e.g.
                // headers [Name, Score] put Score over column 1.
                List<String> items = (List<String>) rowTitle;
                if (items == null || items.isEmpty()) {
                    return;
                }
                title.setText(items.get(columnPosition));
            }
        }, new SpreadSheet.CellBinder() {
            @Override
            public void bindCell(TextView cell, Object dataX, int rowPosition, int columnPosition) {

                // Each data cell reads the same index from its own row's column list, e.g. a row
                // with columns [Li, 90] shows 90 in column 1; a row with no columns leaves the
                // cell text as it was.
                ReportData.ReportSheet.ReportSheetRow reportRows = (ReportData.ReportSheet.ReportSheetRow) dataX;
                List<String> items = reportRows.getColumns();
                if (items == null || items.isEmpty()) {
                    return;
                }
                cell.setText(items.get(columnPosition));
            }
        });
    }

}
