/*
 * Shows an exam's arrangement as a grouped list built from a JSON array passed in the "text"
 * argument, with the exam name from the "title" argument in a header row. onCreate reads both
 * arguments. onViewCreated adds the header and keeps its value view, and onActivityCreated needs
 * that view. onActivityCreated parses the JSON into items and flattens it: each exam group that
 * has reexams becomes a synthetic group row followed by its reexam rows. The provider methods turn
 * each row into a view type, title and subtitle, and a tap opens either the group's subject list
 * or a reexam's seat view.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ExamInfoResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.PreferenceAdapter;
import cn.soldalix.groups.ui.adapter.SectionAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.LinkedList;
import java.util.List;

/**
 * 考试详情
 */
@FragmentName(value = "TestingArrangeByIntelligentFragment")
public class TestingArrangeByIntelligentFragment extends PrefListFragment implements
        PreferenceAdapter.VisibilityProvider,
        PreferenceAdapter.ViewTypeProvider,
        PreferenceAdapter.TitleProvider,
        PreferenceAdapter.SubtitleProvider {

    /**
     * Exam name from the "title" argument, shown in the header's value view; null is shown as an
     * empty string.
     */
    private String title;
    private PreferenceAdapter adapter;
    private TextView valueView;
    /**
     * Raw JSON array of exam groups from the "text" argument; null or empty leads to the empty
     * view instead of a list.
     */
    private String text;
    /**
     * Parsed groups, kept after flattening so a tapped group row can fetch its subjects by the
     * index stored in its subjectId.
     */
    private List<ExamInfoResp> items;

    /**
     * 加载Header
     */
    /** With no exam groups handed in, the list shows its empty view. */
    private void onEmptyData() {
        cn.soldalix.groups.utils.UIAction.setEmptyListViewDefault(listView, getActivity(), null);
    }

    /**
     * Adds a header row labelled with the test name and with its arrow hidden. Its value view is
     * only filled in onActivityCreated, so this must run first, which onViewCreated ensures.
     */
    private void addTestNameHeader() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.pref_item_a, listView, false);
        view.findViewById(R.id.arrow).setVisibility(View.GONE);
        TextView keyView = (TextView) view.findViewById(R.id.key);
        valueView = (TextView) view.findViewById(R.id.value);
        keyView.setText(getString(R.string.testing_arrage_test_name));
        listView.addHeaderView(view);
    }

    @Override
    protected int getTitleRes() {
        return R.string.testing_arrage_title;
    }

    @Override
    public boolean isVisible(int position) {
        // Every row is shown.
        return true;
    }

    @Override
    public int getViewType(int position) {
        ExamInfoResp.ExamSchedule item = (ExamInfoResp.ExamSchedule) adapter.getItem(position);
        // Group rows built in onActivityCreated leave campusId unset, while reexam rows that carry
        // a campusId get type 1; getTitle branches on this type.
        return item.campusId != null ? 1 : 0;
    }

    @Override
    public String getTitle(int position) {
        ExamInfoResp.ExamSchedule item = (ExamInfoResp.ExamSchedule) adapter.getItem(position);
        int viewType = adapter.getItemViewType(position);
        String title = null;
        // Type 1 rows name the campus and exam place; type 0 group rows name the campus and the
        // grade copied from their first reexam.
        if (viewType == 1) {
            if (item.campusId != null) {
                title = StringUtils.concat(item.campusName, item.examPlaceName);
            }

        } else if (viewType == 0) {
            title = StringUtils.concat(item.campusName, item.gradeName);
        }
        return title;
    }

    @Override
    public String getSubtitle(int position) {
        ExamInfoResp.ExamSchedule item = (ExamInfoResp.ExamSchedule) adapter.getItem(position);
        String subtitle;
        // Only group rows get the exam-time label as subtitle; reexam rows get an empty one.
        if (item.campusId != null) {
            subtitle = "";
        } else {
            subtitle = getString(R.string.testing_arrage_test_time);
        }
        return subtitle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter calls back into this fragment, through the four provider interfaces, for
        // each row's type, title, subtitle and visibility.
        adapter = new SectionAdapter(getActivity());
        adapter.setViewTypeProvider(this);
        adapter.setItemLayout(R.layout.pref_item_a);
        adapter.setTitleProvider(this);
        adapter.setSubtitleProvider(this);
        adapter.setVisibilityProvider(this);
        listView.setAdapter(adapter);

        if (StringUtils.isEmpty(text)) {
            onEmptyData();
        } else {
            items = Utility.parseJsonList(text, ExamInfoResp.class);
            // i is the position in items and is bumped for skipped groups too, so subjectId stays
            // a valid index into items. Example: for groups [A with no reexams, B with two], A is
            // skipped as i becomes 1, and list ends as [group row for B with subjectId 1, B's two
            // reexams].
            int i = 0;
            List<ExamInfoResp.ExamSchedule> list = new LinkedList<>();
            for (ExamInfoResp item : items) {
                if (item.reexams.isEmpty()) {
                    i++;
                    continue;
                }
                ExamInfoResp.ExamSchedule room = new ExamInfoResp.ExamSchedule();
                room.subjectId = i;
                // The group row copies its campus and grade from the first reexam; items with an
                // empty reexams list are skipped above.
                ExamInfoResp.ExamSchedule schedule = item.reexams.get(0);
                room.campusName = schedule.campusName;
                room.gradeName = schedule.gradeName;
                list.add(room);
                list.addAll(item.reexams);
                i++;
            }
            // valueView was assigned by addTestNameHeader during onViewCreated, which runs before
            // this callback.
            valueView.setText(StringUtils.nullToEmpty(title));
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            text = args.getString("text");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // A negative index means a header row was tapped; it holds no schedule, so the tap is
            // ignored.
            int index = position - listView.getHeaderViewsCount();
            if (index < 0) {
                return;
            }
        }
        // A ListView with headers resolves getItemAtPosition through its header-aware adapter, so
        // the raw position is passed here.
        ExamInfoResp.ExamSchedule arrage = (ExamInfoResp.ExamSchedule) parent.getItemAtPosition(position);
        // Group rows open the subjects of items[subjectId], serialized to JSON; reexam rows open
        // the seat view titled by campus and exam place.
        if (arrage.campusId == null) {
            List<ExamInfoResp.ExamSchedule> subjects = items.get(arrage.subjectId).subjects;
            String statisticsContent = GsonUtil.getGson().toJson(subjects);
            startActivity(NormalActivity.createSubjectsIntent(getActivity(), statisticsContent));
        } else {
            String title = StringUtils.concat(arrage.campusName, arrage.examPlaceName);
            startActivity(NormalActivity.createSeatIntent(getActivity(), arrage.seat, title));
        }
    }

    /**
     * 初始化
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addTestNameHeader();
    }
}
