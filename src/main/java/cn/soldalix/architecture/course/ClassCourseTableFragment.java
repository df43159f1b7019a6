/*
 * Shows one class group's course timetable for a chosen teaching period. Loading runs in two
 * steps: onActivityCreated requests the period list, and handleResponse passes it to
 * onPeriodsLoaded. That method picks the first period and calls showPeriod, which requests that
 * period's table, and the table response is drawn by showCourseTable. Tapping the date title opens
 * SelectCoursePeriodsFragment with request code 0x1, and the period it returns goes through
 * showPeriod again. The periods list, selectedPeriod and the start and end times are shared state
 * that is updated along this path.
 */
package cn.soldalix.architecture.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseTableManager;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.table.ClassCourseTableViewInfo;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.KeyboardUtils;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
@FragmentName("ClassCourseTableFragment")
public class ClassCourseTableFragment extends TitleBarFragment {

    // Group number sent with every class timetable request in showPeriod; SimpleAutowire fills it
    // from the key group_number.
    @SimpleAutowire("group_number")
    private String mGroupNumber;

    // Shown as the subtitle in onViewCreated.
    @SimpleAutowire("group_name")
    private String mGroupName;

    private CourseTableManager dataLoader;

    private ClassCourseTableViewInfo timeTable;

    private TextView dateTitleView;

    // Period list from the server. It stays null until the first response, and while it is null or
    // empty a tap on the date title does nothing.
    private ArrayList<CourseTablePeriodResp.Data> periods;

    // Period currently shown: the first entry of periods after loading, or the one returned from
    // the selector.
    private CourseTablePeriodResp.Data selectedPeriod;

    private View emptyView;

    // Start and end of the last range, copied from the period in showPeriod.
    private String startTime;

    private String endTime;

    // Builds an intent that opens this fragment inside NormalActivity with back navigation
    // enabled. The group number, title and name are handed to IntentAutowire together with this
    // class.
    public static Intent newIntent(Context context, String groupNumber, String title, String name) {
        Intent intent = NormalActivity.createFragmentIntent(context, ClassCourseTableFragment.class);
        NormalActivity.withBackEnabled(intent);

        return IntentAutowire.injectIntent(intent, ClassCourseTableFragment.class, groupNumber, title, name);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_class_course_table;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getActivity().getApplicationContext();
        dataLoader = new CourseTableManager(context);
        // The dialog opened here is closed by dismissProgress in handleResponse, whether the
        // period request succeeds or fails.
        showProgress(R.string.loading_data, true);
        initHandler();
        dataLoader.getTeacherMediationCoursePeriods(new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // 0x1 is the request code onClick uses to open the period selector. A null extra
                // leaves the current table unchanged.
                case 0x1:
                    selectedPeriod = (CourseTablePeriodResp.Data) data.getSerializableExtra("select_course_period");
                    if (selectedPeriod != null) {
                        showPeriod(selectedPeriod);
                    }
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
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.title_date) {
            if (Utility.isNotEmpty(periods)) {
                SelectCoursePeriodsFragment.start(this, 0x1, periods);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.group_time_table_title));
        UIAction.setSubTitleText(this, mGroupName);
        dateTitleView = (TextView) findContentView(R.id.title_date);
        dateTitleView.setOnClickListener(this);
        timeTable = (ClassCourseTableViewInfo) findContentView(R.id.time_table);

        emptyView = view.findViewById(R.id.empty_view);
        UIAction.setEmptyIcon(emptyView, R.drawable.ico_curriculum);
        UIAction.setEmptyTextRes(emptyView, R.string.empty_time_table_text);
        UIAction.setEmptyTipRes(emptyView, R.string.empty_time_table_tip);
    }

    // Updates the title text only when the name is non-blank, so a blank name keeps the previous
    // title. It stores both times and requests the class table only when both are non-blank;
    // otherwise no request is sent and the old table stays.
    private void showPeriod(CourseTablePeriodResp.Data data) {
        if (data != null) {
            String name = data.name;
            if (StringUtils.isNotBlank(name)) {
                dateTitleView.setText(name);
            }
            startTime = data.startTime;
            endTime = data.endTime;
            if (StringUtils.isNotBlank(startTime) && StringUtils.isNotBlank(endTime)) {
                showProgress(R.string.loading_data, true);
                dataLoader.getClassCourseTable(getUserId2(), mGroupNumber, startTime, endTime,
                        new WeakRefResponseListener(this));
            }
        }
    }

    // A null or empty period list leaves the screen as it is and sends no table request.
    private void onPeriodsLoaded(CourseTablePeriodResp resp) {
        periods = resp.datas;
        if (Utility.isNotEmpty(periods)) {
            selectedPeriod = periods.get(0);
            showPeriod(selectedPeriod);
        }
    }

    // Clears the previous table first so rows from two periods never mix. A null table leaves the
    // cleared table with its visibility unchanged, and an empty title list hides the table and
    // shows the empty view.
    private void showCourseTable(TableResp2 resp) {
        timeTable.clearTables();
        TableResp2.TableData table = resp.getTable();
        if (table != null) {
            List titles = table.getTitles();
            if (Utility.isEmpty(titles)) {
                timeTable.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                timeTable.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // every column gets an equal share of the available width
                int screenWidth = KeyboardUtils.getScreenWidth(getContext())
                        - getResources().getDimensionPixelOffset(R.dimen.pref_item_key_margin_left) * 2 - 5;
                int len = titles.size();

                // Integer division drops the remainder. For example, a 1080 px screen with a 32 px
                // margin gives 1080 - 64 - 5 = 1011, and 7 titles give 144 px per column, leaving
                // 3 px unused.
                int width = screenWidth / titles.size();
                int[] widths = new int[len];
                for (int i = 0; i < len; i++) {
                    widths[i] = width;
                }
                timeTable.setHeaderData((String[]) titles.toArray(new String[titles.size()]), widths);

                ArrayList<ArrayList<TableResp2.TableData.TableRow2>> data = table.getDatas();
                if (!Utility.isEmpty(data)) {
                    ArrayList<TableResp2.TableData.TableRow2> tableRow;
                    // Each inner list is one table row, added in the order the server sent it.
                    for (Iterator<ArrayList<TableResp2.TableData.TableRow2>> iterator = data.iterator(); iterator.hasNext(); ) {
                        tableRow = iterator.next();
                        timeTable.setBodyData(tableRow);
                    }
                }
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are ignored, because both handlers
        // touch views and resources.
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            BaseResp resp = (BaseResp) response.getData();
            switch (requestId) {
                case R.id.time_table_get_course_periods: {
                    dismissProgress();
                    // Only result code 1 counts as success; any other code, or a missing body,
                    // shows the response error instead.
                    if (resp != null && resp.getCode() == 1) {
                        onPeriodsLoaded((CourseTablePeriodResp) resp);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                case R.id.time_table_get_class_course: {
                    dismissProgress();
                    if (resp != null && resp.getCode() == 1) {
                        showCourseTable((TableResp2) resp);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }
}
