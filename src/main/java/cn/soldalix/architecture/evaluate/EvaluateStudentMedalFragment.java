/*
 * Shows a student's medal statistics as a three-column grid grouped by category, under a header
 * that shows either a remark or a picker for choosing the student. onCreate reads the query
 * inputs, onViewCreated inflates the header and caches its views, and onActivityCreated sends the
 * first request. handleResponse flattens the reply into the section rows held in sections, which
 * the grid's span lookup also reads. Tapping the picker opens a user selector, and
 * onActivityResult reloads the statistics for the student chosen there.
 */
package cn.soldalix.architecture.evaluate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.data.StatisticsResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.WithSectionFragment;
import cn.soldalix.groups.ui.userselect.fragment2.ChildrenSelectFragment;
import cn.soldalix.groups.ui.userselect.fragment2.SingleSelectUserFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "EvaluateStudentMedalNew")
public class EvaluateStudentMedalFragment extends WithSectionFragment<SectionWrapper<StatisticsResponse.CategoryItem>> {

    private String groupName;
    /**
     * Compared with "5" to decide whether the header shows the plain remark text (desText) or the
     * student picker row (itemView with valueText).
     */
    protected String groupType;
    private View headerView;
    private Context context;
    private TextView valueText;
    private TextView desText;
    private LinearLayout itemView;
    /**
     * Student passed in the arguments; an empty id makes the picker open the single user selector
     * instead of the children selector.
     */
    private String messageFromUserName;
    private String messageFromUserId;

    /**
     * Query inputs read in onCreate and passed unchanged to every getNewMedalCollege call; the
     * time fields stay null when their keys are absent.
     */
    protected String groupNumber;
    protected String startTime;
    protected String endTime;
    protected String time;

    /**
     * Rows from the last reply that had data, one header per category followed by its items; it
     * stays null until such a reply arrives.
     */
    private List<SectionWrapper<StatisticsResponse.CategoryItem>> sections;

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Replies with id 2070 carry a StatisticsResponse; the progress dialog is closed first
            // so it also goes away on error and empty replies.
            case 2070:
                dismissProgress();
                StatisticsResponse data = (StatisticsResponse) response.getData();
                // A null body or any code other than 1 is reported as an error and leaves the
                // current rows in place.
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                List<StatisticsResponse.CategoryStatistic> itemStatistics = data.itemStatistics;
                // An empty category list clears the grid and leaves the header text as it was.
                if (Utility.isEmpty(itemStatistics)) {
                    adapter.setNewData(new ArrayList<SectionWrapper<StatisticsResponse.CategoryItem>>());
                    return;
                }
                // The remark goes into whichever header text view onActivityCreated made visible.
                if ("5".equals(groupType)) {
                    desText.setText(StringUtils.nullToEmpty(data.remark));
                } else {
                    valueText.setText(StringUtils.nullToEmpty(data.remark));
                }
                // Each category becomes one header row followed by its children, so category A
                // with two items and B with none give [header A, A1, A2, header B]; a category
                // with null or empty children still gets its header.
                sections = new ArrayList<>();
                for (StatisticsResponse.CategoryStatistic ca :itemStatistics) {
                    SectionWrapper<StatisticsResponse.CategoryItem> header = new SectionWrapper<>(true, ca.categoryName);
                    sections.add(header);
                    List<StatisticsResponse.CategoryItem> childs = ca.childs;
                    if (Utility.isNotEmpty(childs)) {
                        for (StatisticsResponse.CategoryItem ci : childs) {
                            SectionWrapper<StatisticsResponse.CategoryItem> body = new SectionWrapper<>(ci);
                            sections.add(body);
                        }
                    }
                }
                adapter.setNewData(sections);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Fills one medal cell from the CategoryItem wrapped in the row; a row without an item gets an
     * empty name and an empty image on the icon view.
     */
    @Override
    public void bindItem(BaseRVHolderWrapper holderWrapper, SectionWrapper sectionWrapper) {
        super.bindItem(holderWrapper, sectionWrapper);
        StatisticsResponse.CategoryItem ci = (StatisticsResponse.CategoryItem)sectionWrapper.t;
        if (null != ci) {
            holderWrapper.setText(R.id.name, StringUtils.nullToEmpty(ci.categoryName));
            ImageDisplayUtils.displayEvaluation((ImageView) holderWrapper.getView(R.id.small_icon), ci.categoryLogo);
            holderWrapper.setGone(R.id.value, !StringUtils.isEmpty(ci.value));
            holderWrapper.setText(R.id.value, StringUtils.nullToEmpty(ci.value));
            // A count of 0 leaves the count text empty; any other count is formatted into the
            // medal_count_fmt string.
            holderWrapper.setText(R.id.count, ci.count == 0 ? "":context.getString(R.string.medal_count_fmt,ci.count));
        } else {
            holderWrapper.setText(R.id.name, "");
            ImageDisplayUtils.displayEvaluation((ImageView) holderWrapper.getView(cn.soldalix.ui.R.id.icon), "");
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.evaluate_wall_item;
    }

    /**
     * Section header rows show the category name that handleResponse stored as the wrapper's
     * header.
     */
    @Override
    public void bindHeader(BaseRVHolderWrapper holderWrapper, SectionWrapper sectionWrapper) {
        super.bindHeader(holderWrapper, sectionWrapper);
        holderWrapper.setText(R.id.section_title, sectionWrapper.header);
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Position 0 is the header view added in onViewCreated, so position p maps to
            // sections.get(p - 1): with sections [header A, A1, A2], positions 0 and 1 span all 3
            // columns and positions 2 and 3 span 1. Before any data arrives, every position spans
            // the full row.
            @Override
            public int getSpanSize(int position) {
                // position 0 is the header view; section headers take the full row
                return Utility.isNotEmpty(sections) ? (position != 0 ? (sections.get(position - 1).isHeader ? 3 : 1) : 3) : 3;
            }
        });
        return gridLayoutManager;
    }

    /**
     * Runs after onViewCreated, so the cached header views already exist. The first request uses
     * the student id from the arguments; the header then shows either the remark view or the
     * picker, prefilled with the student name and a hint.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        SchoolClassLogic logic = new SchoolClassLogic(getActivity().getApplicationContext());
        logic.getNewMedalCollege(getUserId2(), groupNumber, messageFromUserId, startTime, endTime, time, new WeakRefResponseListener(this));
        if ("5".equals(groupType)) {
            desText.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            valueText.setHint(R.string.select_evaluate_student_title);
            valueText.setText(StringUtils.nullToEmpty(messageFromUserName));
        }
    }

    /**
     * Handles only request code 0 from the picker started in onClick, and only while attached. A
     * non-blank json extra is parsed into the chosen user, whose name fills the header and whose
     * id is used for this one request in place of messageFromUserId, which keeps its value.
     * Results that are not OK go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 0: {
                        String json = data.getStringExtra("json");
                        if (StringUtils.isNotBlank(json)) {
                            GroupRelationInfo info = GroupRelationInfo.parseInfo(json);
                            valueText.setText(info.getName());
                            showProgressCancelable(R.string.loading_data);
                            SchoolClassLogic logic = new SchoolClassLogic(getActivity().getApplicationContext());
                            logic.getNewMedalCollege(getUserId2(), groupNumber, info.getUserId(), startTime, endTime, time, new WeakRefResponseListener(this));
                        }
                        break;
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Both selectors return through onActivityResult with request code 0; the single user selector
     * is limited to this group and the roles added below.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item) {
            Intent intent = null;
            if (StringUtils.isEmpty(messageFromUserId)) {
                UserSelectOption.Builder option = UserSelectOption.Builder.create();
                option.setGroupInfo(groupNumber,
                        groupType,
                        groupName,
                        null,
                        "\u67e5\u8be2",
                        groupName)
                        .addRole3()
                        .addRole2()
                        .addRole18();
                intent = SingleSelectUserFragment.newIntent(getActivity(), option.build());
            } else {
                intent =  ChildrenSelectFragment.newIntent(getActivity(),groupNumber, groupName);
            }
            startActivityForResult(intent, 0);
            return;
        } else {
            super.onClick(v);
        }
    }
    /**
     * Expects the arguments to be present. A missing group name is looked up through
     * ContentQueries by group number and user id and stays null if nothing is found; group_type
     * and the time keys overwrite their fields only when present.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        if (StringUtils.isEmpty(groupName)) {
            ContentQueries.GroupInfo2 info2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
            if (null != info2) {
                groupName = info2.getName();
            }
        }
        if (bundle.containsKey("group_type")) {
            groupType = bundle.getString("group_type");
        }
        if (bundle.containsKey("end_time")) {
            endTime = bundle.getString("end_time");
        }
        if (bundle.containsKey("start_time")) {
            startTime = bundle.getString("start_time");
        }
        if (bundle.containsKey("time")) {
            time = bundle.getString("time");
        }
        // These argument keys are read exactly as spelled, so callers must use the same spelling.
        messageFromUserId = bundle.getString("messaeg_from_user_id");
        messageFromUserName = bundle.getString("messaeg_from_user_name");
    }
    /**
     * Inflates the header layout without attaching it, wires its picker row to onClick, labels the
     * row, and adds it as the adapter's header view, which is why grid position 0 is the header.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utility.hideTitleBar(view, getActivity());
        context = getActivity();
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_medal_college, recyclerView, false);
        itemView = (LinearLayout) headerView.findViewById(R.id.item);
        itemView.setOnClickListener(this);
        ((TextView) itemView.findViewById(R.id.key)).setText(R.string.student_name);
        valueText = ((TextView) itemView.findViewById(R.id.value));
        desText = ((TextView) headerView.findViewById(R.id.des));
        adapter.addHeaderView(headerView);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    }
}
