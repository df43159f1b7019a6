/*
 * Shows the current group's duty schedule as a grid of day headers followed by member cells, and
 * lets managers add or remove students for each day. loadData asks DutyManager for the schedule
 * (request id 5124), and handleResponse passes it to handleSchedule. handleSchedule drops days
 * without cells for non-managers, then loadCells flattens the days into one list on an io thread
 * and hands it to the adapter on the main thread. For managers each day also gets an add cell
 * (type 4) and a delete-toggle cell (type 5). Adding goes through the member picker and sends new
 * cells with status "1", deleting sends one cell with status "d", and every change response (5125)
 * reloads the schedule. loadCache replays a cached 5124 response through the same path.
 */
package cn.soldalix.architecture.duty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DutyManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.ScheduleDays;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.HorizontalChoiceMemAdapter;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.SectionAndContentFragment;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.MemberPickerUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

@FragmentName("DutyStudentsModifyFragment")
public class DutyStudentsModifyFragment
        extends SectionAndContentFragment<ScheduleDays.ScheduleCell> implements BaseQuickAdapter.OnItemChildClickListener {

    private final int dayIndex = 0;
    private final int slotIndex = 0;
    /**
     * The cell last tapped in onItemClick; addMembers and its picker callback read the day stored
     * in its target.
     */
    private ScheduleDays.ScheduleCell selectedCell;
    private DutyManager presenter;
    private GridLayoutManager layoutManager;
    public static Intent newIntent(Context context) {
        Intent intent = createActivityIntent(context, DutyStudentsModifyFragment.class);
        return intent;
    }

    /**
     * Creates an empty cell of the given item type, appends it, and returns it so the caller can
     * fill the fields its type uses.
     */
    private ScheduleDays.ScheduleCell addCell(List<ScheduleDays.ScheduleCell> list, int type) {
        ScheduleDays.ScheduleCell scheduleCell = new ScheduleDays.ScheduleCell();
        scheduleCell.itemType = type;
        list.add(scheduleCell);
        return scheduleCell;
    }

    private void handleSchedule(ScheduleDays response) {
        List<ScheduleDays.ScheduleDay> scheduleDays = response == null ? null : response.days;
        if (Utility.isNotEmpty(scheduleDays)) {
            // Non-managers cannot add students, so days without members are removed from the
            // response list in place to avoid showing empty sections.
            if (!GroupSession.isManager()) {
                Iterator<ScheduleDays.ScheduleDay> iterator = scheduleDays.iterator();
                ScheduleDays.ScheduleDay scheduleDay;
                while (iterator.hasNext()) {
                    scheduleDay = iterator.next();
                    if (Utility.isEmpty(scheduleDay.cells)) {
                        iterator.remove();
                    }
                }
            }
            // An empty or missing day list loads nothing, leaving the adapter's current data as it
            // is.
            loadCells(scheduleDays);
        }
    }

    private void loadCells(List<ScheduleDays.ScheduleDay> scheduleDays) {
        // collect emits a single list once every day has been flattened into it, in day order.
        addDisposable(Observable.fromIterable(scheduleDays).collect(new Callable<List<ScheduleDays.ScheduleCell>>() {
            @Override
            public List<ScheduleDays.ScheduleCell> call() {
                return CollectionFactory.newArrayList();
            }
        }, new BiConsumer<List<ScheduleDays.ScheduleCell>, ScheduleDays.ScheduleDay>() {
            @Override
            public void accept(List<ScheduleDays.ScheduleCell> cellList, ScheduleDays.ScheduleDay day) {
                // The header reuses member fields: avatar holds the am/pm time type, userName
                // holds the date and createTime holds the week name. onBindSection reads them
                // back the same way.
                ScheduleDays.ScheduleCell cell = addCell(cellList, 1);
                cell.avatar = day.timeType;
                cell.userName = day.date;
                cell.createTime = day.weekName;
                List<ScheduleDays.ScheduleCell> cells = day.cells;
                if (Utility.isNotEmpty(cells)) {
                    cellList.addAll(cells);
                }
                // Order matters: the type 4 add cell directly follows the day's members and holds
                // the day in target, which delete lookup and onItemClick rely on; the type 5 cell
                // comes right after it.
                if (GroupSession.isManager()) {
                    addCell(cellList, 4).target = day;
                    addCell(cellList, 5).mode = 4;
                }
            }
       })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<List<ScheduleDays.ScheduleCell>>() {
            @Override
            public void accept(List<ScheduleDays.ScheduleCell> value) {
                // Replaces the whole adapter data on the main thread.
                adapter.setData(value);
            }
        }));
    }

    private void loadData() {
        presenter.queryDutyStudents(GroupSession.getGroupNumber(), getUserId2(), createResponseListener());
    }

    private void addMembers() {
        // User ids already on duty that day are passed so the picker excludes them; null when the
        // day has no members yet.
        ArrayList<String> exceptUserIds = null;
        ScheduleDays.ScheduleDay scheduleDay = selectedCell.target;
        if (scheduleDay != null && Utility.isNotEmpty(scheduleDay.cells)) {
            List<ScheduleDays.ScheduleCell> cells = scheduleDay.cells;
            exceptUserIds = new ArrayList<>();
            Iterator<ScheduleDays.ScheduleCell> iterator = cells.iterator();
            ScheduleDays.ScheduleCell cell;
            while (iterator.hasNext()) {
                cell = iterator.next();
                exceptUserIds.add(cell.userId);
            }
        }

        Intent intent = MemberPickerUtils.newIntent(getActivity(), GroupSession.getGroupId(), GroupSession.getGroupNumber(),
                GroupSession.getGroupName(), true, false, 0, null, exceptUserIds);
        // The picker shows only members of user type "4".
        ArrayList<String> userTypes = new ArrayList<>(1);
        userTypes.add("4");
        GroupMembers.putShowUserTypes(intent, userTypes);
        startActivityWithCallback(intent, 0, new BaseResponseFragment.OnResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                //自动同步到服务器
                List<GroupRelationInfo> list = Utility.parseJsonList(json, GroupRelationInfo.class);
                if (Utility.isEmpty(list)) {
                    return;
                }
                showProgressCancelable(R.string.please_wait);

                // Reuses the day object from the add cell but replaces its cells with only the
                // picked users, so the request carries just the additions; the reload after 5125
                // rebuilds the grid.
                ScheduleDays.ScheduleDay day = selectedCell.target;
                ScheduleDays scheduleDays = new ScheduleDays();
                List<ScheduleDays.ScheduleDay> scheduleDays1 = CollectionFactory.newArrayList(1);
                List<ScheduleDays.ScheduleCell> scheduleCells = CollectionFactory.newArrayList(list.size());
                scheduleDays.days = scheduleDays1;
                scheduleDays1.add(day);
                day.cells = scheduleCells;

                ScheduleDays.ScheduleCell cell;
                for (GroupRelationInfo info : list) {
                    cell = new ScheduleDays.ScheduleCell();
                    cell.userId = info.getUserId();
                    // Status "1" marks a cell to add, as opposed to "d" for removal in
                    // onItemChildClick.
                    cell.status = "1";
                    scheduleCells.add(cell);
                }
                presenter.addDutyStudents(scheduleDays, createResponseListener());
            }
        });
    }

    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        // 5124 is the schedule query and 5125 the add or delete result, which closes the progress
        // dialog and queries the schedule again.
        switch (response.getRequestInfo().getRequestId()) {
            case 5124:
                handleSchedule((ScheduleDays) response.getData());
                break;
            case 5125:
                dismissProgress();

                loadData();
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onBindSection(BaseRVHolderWrapper holder, ScheduleDays.ScheduleCell item) {
        // The formatted title is cached in modifyTime, so the am/pm suffix is appended to userName
        // only on the first bind; without it every rebind would append again. E.g. date "05-06"
        // with avatar "pm" becomes "05-06" plus the pm string, formatted with the week name
        // through dom_fmt.
        if (StringUtils.isNotBlank(item.modifyTime)) {
            holder.setText(R.id.section_title, item.modifyTime);
        } else {
            String extra = "";
            String d = item.avatar;
            if (StringUtils.isNotBlank(d)) {
                if ("am".equals(d)) {
                    extra = getString(R.string.am);
                } else if ("pm".equals(d)) {
                    extra = getString(R.string.pm);
                }
            }
            if (StringUtils.isNotBlank(extra)) {
                item.userName = item.userName + extra;
            }
            item.modifyTime = getResources().getString(R.string.dom_fmt, item.createTime, item.userName);
            holder.setText(R.id.section_title, item.modifyTime);
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.members_grid_item_del;
    }

    @Override
    public void onBindContent(BaseRVHolderWrapper holder, ScheduleDays.ScheduleCell item) {
        holder.setText(R.id.name, item.userName);
        // For member cells avatar holds the image reference; section headers reuse that field for
        // the am/pm type.
        ImageLoader.loadAvatar(getActivity(), item.avatar, (ImageView) holder.getView(cn.soldalix.ui.R.id.icon));
    }

    @Override
    @NonNull
    protected RecyclerView.LayoutManager createLayoutManager() {
        // getAdapter calls this too, so the same layout manager instance is kept.
        if (layoutManager != null)
            return layoutManager;
        // Five columns, matching the span of 5 that section headers take in getAdapter.
        layoutManager = new GridLayoutManager(getActivity(), 5);
        return layoutManager;
    }

    @Override
    protected void onRightButtonClick(View v, int position) {
        super.onRightButtonClick(v, position);
        Intent intent = DutySettingFragment.newIntent(getActivity());
        startActivityWithCallback(intent, 0, new BaseResponseFragment.OnResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                // The schedule is reloaded whenever the settings screen returns, whatever its
                // result.
                loadData();
            }
        });
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void loadCache() {
        super.loadCache();
        ScheduleDays response = readCache(ScheduleDays.class,
                new String[]{GroupSession.getGroupNumber(), String.valueOf(5124)});
        if (response != null) {
            handleSchedule(response);
        }
    }

    @Override
    public RVSectionAndContentAdapter getAdapter() {
        recyclerView.setLayoutManager(createLayoutManager());
        RVSectionAndContentAdapter adapter = new HorizontalChoiceMemAdapter(getItemLayout(),
                getSectionLayout(), null);
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                List<ScheduleDays.ScheduleCell> datas = DutyStudentsModifyFragment.this.adapter.getData();
                int result = 1;
                if (Utility.isNotEmpty(datas)) {
                    ScheduleDays.ScheduleCell cellInfo = datas.get(position);
                    if (cellInfo.itemType != null) {
                        // Headers (type 1) fill the full row of 5 and every other cell takes one
                        // column, e.g. a day with 7 members shows a header row, a row of 5 and a
                        // row of 2 plus the manager cells.
                        result = 1 == cellInfo.itemType ? 5 : 1;
                    }
                }

                return result;
            }
        });
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts from the empty view until the first schedule arrives.
        showEmptyView();
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        adapter.setOnItemChildClickListener(this);
        presenter = new DutyManager(getAppContext());

        loadData();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();

        ScheduleDays.ScheduleDay day;
        // The owning day is found by scanning forward from the deleted cell to the next type 4
        // cell, which loadCells places after that day's members.
        if (id == R.id.delete) {

            ScheduleDays.ScheduleCell item = (ScheduleDays.ScheduleCell) adapter.getItem(position);
            item.mode = null;
            List<ScheduleDays.ScheduleCell> scheduleCells = adapter.getData();
            int len = scheduleCells.size();
            day = null;
            for (int i = position; i < len; i++) {
                ScheduleDays.ScheduleCell scheduleCell1 = scheduleCells.get(i);
                if (scheduleCell1.itemType != null && scheduleCell1.itemType == 4) {
                    day = scheduleCell1.target;
                    break;
                }
            }
            showProgressCancelable(R.string.please_wait);
            if (day == null)
                return;
            ScheduleDays scheduleDays = new ScheduleDays();
            List<ScheduleDays.ScheduleDay> scheduleDays1 = CollectionFactory.newArrayList(1);
            List<ScheduleDays.ScheduleCell> scheduleCells1 = CollectionFactory.newArrayList(1);
            scheduleDays.days = scheduleDays1;
            scheduleDays1.add(day);
            // The day's cells are replaced by a one-item list so the request names only the
            // removed student.
            day.cells = scheduleCells1;
            scheduleCells1.add(item);
            // Status "d" tells the server to remove this student from the day.
            item.status = "d";
            presenter.addDutyStudents(scheduleDays, createResponseListener());
        }

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Stored before the switch because addMembers reads selectedCell.target.
        selectedCell = (ScheduleDays.ScheduleCell) adapter.getItem(position);
        int viewType = adapter.getItemViewType(position);
        List<ScheduleDays.ScheduleCell> datas = adapter.getData();
        switch (viewType) {
            case 4: {
                addMembers();
                HorizontalChoiceMemAdapter myAdapter = (HorizontalChoiceMemAdapter) this.adapter;
                // The type 5 toggle cell sits right after the add cell, so position + 1 addresses
                // it.
                myAdapter.toggleDeleteMode(datas, (ScheduleDays.ScheduleCell) adapter.getItem(position + 1), position + 1);
            }
            break;
            case 5:
                HorizontalChoiceMemAdapter myAdapter = (HorizontalChoiceMemAdapter) this.adapter;
                myAdapter.toggleDeleteMode(datas, selectedCell, position);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (GroupSession.isManager()) {
            // Only managers get the settings button, which leads to onRightButtonClick.
            UIAction.setRightButton(view, R.string.setting, this);
        }
        setTitleRes(R.string.duty_stu_title);
        setSubTitleText(GroupSession.getGroupName());
    }
}
