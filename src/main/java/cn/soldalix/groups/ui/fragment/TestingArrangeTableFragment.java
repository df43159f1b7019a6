/*
 * Shows one exam room's arrangement as a spreadsheet, identified by the "exam_roow_id" and
 * "group_number" arguments, with the "title" argument as the screen title. onViewCreated sets up
 * the back button and finds the sheet and the empty view. onActivityCreated then binds any cached
 * table and requests the room detail with the cached ts. The reply arrives in handleResponse as
 * request 1301 and goes through the same bindTable. bindTable either shows the empty view or
 * builds a TableData of column headers and rows for fillSheet.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.TableData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 考试安排表格列表
 */
@FragmentName(value = "TestingArrangeTableFragment")
public class TestingArrangeTableFragment extends BaseResponseFragment implements View.OnClickListener {

    private String title;
    protected String examRoomId;
    private CategoryLogic service;
    protected String groupNumber;
    /**
     * Found in onViewCreated; bindTable and fillSheet use it, so they must not run before that.
     */
    protected SpreadSheet sheet;
    private LinearLayout emptyView;

    /**
     * Binds the table with two callbacks. The title binder treats its data as a list and shows the
     * element at position. The cell binder shows the row's column at the given index. Missing or
     * empty lists leave the view's text untouched. Example: a title list [Room, Seat] at position
     * 1 shows Seat.
     */
    private void fillSheet(TableData table) {
        sheet.bind(table, new SpreadSheet.TitleBinder() {
            @Override
            public void bindTitle(TextView titleView, Object data, int position) {
                List titles = (List) data;
                if (titles == null || titles.isEmpty()) {
                    return;
                }
                titleView.setText((CharSequence) titles.get(position));
            }
        }, new SpreadSheet.CellBinder() {
            @Override
            public void bindCell(TextView cellView, Object data, int row, int column) {
                ReportData.ReportSheet.ReportSheetRow rowData = (ReportData.ReportSheet.ReportSheetRow) data;
                List<String> cols = rowData.getColumns();
                if (cols == null || cols.isEmpty()) {
                    return;
                }
                cellView.setText(cols.get(column));
            }
        });
    }

    /**
     * 获取网络
     */
    private CategoryLogic getCategoryLogic() {
        if (service == null) {
            // Built once on the application context and reused by every request.
            service = new CategoryLogic(getActivity().getApplicationContext());
        }
        return service;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.testing_arrange_table, container, false);
    }

    /**
     * ts is the cached copy's ts, or 0 when no usable cache was found.
     */
    protected void loadTable(long ts) {
        WeakRefResponseListener listener = new WeakRefResponseListener(this);
        getCategoryLogic().requestExamRoomDetail(examRoomId, groupNumber, getUserId2(), ts, listener);
    }

    protected void bindTable(ReportData.ReportSheet data) {
        // No rows shows the empty view; otherwise it is hidden before the sheet is filled.
        if (data == null || data.getDatas() == null || data.getDatas().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        } else {
            emptyView.setVisibility(View.GONE);
        }
        List<ReportData.ReportSheet.ReportSheetRow> rows = data.getDatas();
        List<String> columns = data.getColumns();

        // Rows without any column headers leave the sheet as it was, with the empty view already
        // hidden.
        if (rows == null || columns == null || rows.isEmpty() || columns.isEmpty()) {
            return;
        }

        TableData table = new TableData();
        table.setHeaders(columns);
        table.setRows(rows);
        fillSheet(table);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1301:
                ReportData t = (ReportData) response.getData();
                // A missing body or any code other than 1 is reported through showResponseError,
                // and whatever the cache bound stays on screen.
                if (t == null || t.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }

                bindTable(t.getData());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    protected String getTitle() {
        return StringUtils.nullToEmpty(title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getCategoryLogic();

        // The key is built the same way as in TestingArrangeFragment2, with the exam room id where
        // that fragment passes the message id.
        String key = CategoryLogic.buildCategoryFileName(getUserId2(), groupNumber, null, null, null, examRoomId, null, null);
        ReportData r = Utility.loadCacheJson(getActivity(), getUserId2(), key, ReportData.class);
        long ts = 0;
        // The cache is used only when it carries a ts; its table is shown at once and its ts goes
        // into the request.
        if (r != null && r.getTs() != null) {
            ts = r.getTs();
            bindTable(r.getTable());
        }

        showLoading();
        loadTable(ts);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button is wired to this listener; it leaves through the activity's back
        // handling.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Same key that TestingArrangeFragment2 uses when it opens this fragment.
            examRoomId = args.getString("exam_roow_id");
            title = args.getString("title");
            groupNumber = args.getString("group_number");
        }
    }

    /**
     * 初始化
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // getTitle turns a missing title into an empty string.
        UIAction.setFragmentTitle(this, getTitle());
        sheet = (SpreadSheet) view.findViewById(R.id.table);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
    }
}
