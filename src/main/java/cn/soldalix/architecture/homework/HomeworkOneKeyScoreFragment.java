/*
 * Lets the user score all rows of a homework message's score report at once and submit them.
 * onActivityCreated asks for the homework settings and, if a score type is remembered in
 * preferences, also asks for the report right away. handleResponse routes each reply by request
 * id: the settings reply records the score type and, for type "1", requests its score options and
 * the report; the category reply fills the evaluation options; the report reply builds the table
 * through showEvaluateInfo. The confirm button appears only once rows exist, and submitScores
 * merges the loaded rows with the edits held by the summary view before publishing them.
 */
package cn.soldalix.architecture.homework;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.HomeWorkRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.data.HomeworkSubmit;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.ScoreReport;
import cn.soldalix.groups.logic.transport.data.ScoreReport.ScoreEntry;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ExpenditureSummaryView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentName("HomeworkOneKeyScoreFragment")
public class HomeworkOneKeyScoreFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * Required: onCreate closes the fragment when it is missing, and submitScores parses it as a
     * long.
     */
    private String msgId;
    private String groupNumber;
    /*评价项*/
    private ArrayList<Category> categories;
    private View emptyView;
    /**
     * Key of the m_homework_score_type metadata from the settings reply; scoreTypeValue holds the
     * same entry's obj.
     */
    private String scoreType;
    /**
     * Rows of the last report that had data; null until then, and the base list that submitScores
     * turns into answers.
     */
    private List<ScoreEntry> items;
    /**
     * Filled on the first submitScores call from groupNumber and then kept.
     */
    private Uri uri;
    private View rootView;
    /**
     * Used as parentId when loading score options and as the score type id on submit; submitScores
     * sends nothing while it is empty.
     */
    private String scoreTypeValue;

    private View sectionView;
    private TextView sectionTitle;
    private ExpenditureSummaryView summaryView;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments, or with an empty msg_id, the fragment closes itself; group_number may
        // stay null.
        Bundle arguments = getArguments();
        if (arguments == null) {
            closeSelf();
        } else {
            msgId = arguments.getString("msg_id");
            groupNumber = arguments.getString("group_number");
            if (StringUtils.isEmpty(msgId)) {
                closeSelf();
            }
        }
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homework_score_new_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        UIAction.setFragmentTitleRes(this, R.string.home_work_grade_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        summaryView = (ExpenditureSummaryView) view.findViewById(R.id.summary);
        summaryView.setIsHomeWorkEva(true);
        View tableLayout = view.findViewById(R.id.table_layout);
        tableLayout.setPadding(0, 0, 0, 0);
        /*添加分段*/
        sectionView = view.findViewById(R.id.sectionView);
        // The section header stays as the layout defines it until a report carries an extension
        // text.
        sectionTitle = (TextView) view.findViewById(R.id.section_title);

        emptyView = view.findViewById(R.id.empty_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();

        requestCategories();
        // A remembered type lets the report load without waiting for the settings reply; if that
        // reply later yields type "1", the report is requested a second time.
        String homeWorkLastScoreType = AppPreferences.getHomeWorkLastScoreType(getActivity());
        if (StringUtils.isNotBlank(homeWorkLastScoreType)) {
            new HomeWorkRequest(getActivity().getApplicationContext()).getHomeWorkScores(getUserId2(),
                    groupNumber, msgId, "2", false, new WeakRefResponseListener(this));
            summaryView.setScoreType(homeWorkLastScoreType);
        }

    }

    /**
     * An empty title list shows only the empty view; an empty row list shows it too and hides the
     * table and section header.
     */
    private void showEvaluateInfo(ScoreReport report) {
        List<String> titles = report.getTitles();
        if (titles == null || titles.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        summaryView.setEvaluateTittleInfo(titles);
        String extension = report.getExtension();

        // The extension text, when present, becomes the section header.
        if (!StringUtils.isEmpty(extension)) {
            sectionView.setVisibility(View.VISIBLE);
            sectionTitle.setText(extension);
        }

        List<ScoreEntry> homeworkDatas = report.getHomeworkDatas();
        if (homeworkDatas == null || homeworkDatas.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            summaryView.setVisibility(View.GONE);
            sectionView.setVisibility(View.GONE);
        } else {
            // The confirm button is added only here, so submitScores can only run after items
            // holds report rows.
            UIAction.setRightImageButton(rootView, R.drawable.ic_ok, HomeworkOneKeyScoreFragment.this);
            items = homeworkDatas;
            // Passes true here, where HomeworkScoreNewFragment passes false for the same argument.
            summaryView.addEvaluateRows(homeworkDatas, titles, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                submitScores();
                break;
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // A successful reply to this request only clears the progress indicator.
            case 1043:
                dismissProgress();
                MessageListResp data = (MessageListResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                break;

            // A successful grade publish ends the screen, with an empty Intent as its result.
            case 1075:
                dismissProgress();
                MessageListResp data1 = (MessageListResp) response.getData();
                if (data1 == null || data1.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                setResultAndFinish(new Intent());
                break;
            default:
                // The categories kept here are what submitScores uses to map a row's category name
                // to an evaluation id.
                if (requestId == 1280) {
                    CategoryResp resp = (CategoryResp) response.getData();
                    if (resp == null || resp.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        return;
                    }
                    categories = resp.getCategorys();
                    summaryView.setOptionsCategory(categories);
                } else if (requestId == 6659) {
                    CategoryResp resp = (CategoryResp) response.getData();
                    if (resp == null || resp.getCode() != 1) {
                        return;
                    }
                    List<MetaData> metaDatas = resp.getMetaDatas();
                    if (Utility.isNotEmpty(metaDatas)) {
                        for (MetaData mt : metaDatas) {
                            String metaType = mt.getMetaType();
                            if ("m_homework_score_type".equals(metaType)) {
                                scoreType = mt.getKey();
                                scoreTypeValue = mt.getObj();
                                String scoreValue = AppPreferences.getHomeWorkLastScoreType(getActivity());
                                // The type is saved only when it differs, so the next visit can
                                // preload the report in onActivityCreated.
                                if (!scoreValue.equals(scoreType)) {
                                    AppPreferences.setHomeWorkLastScoreType(getActivity(), scoreType);
                                    summaryView.setScoreType(scoreType);
                                }
                                if ("1".equals(scoreType)) {
                                    //加载评分对应分值
                                    loadScoreItems(scoreTypeValue);
                                    new HomeWorkRequest(getActivity().getApplicationContext()).
                                            getHomeWorkScores(getUserId2(), groupNumber, msgId, "2", false,
                                                    new WeakRefResponseListener(HomeworkOneKeyScoreFragment.this));
                                    return;
                                }
                            }
                        }
                    }
                } else if (6657 == requestId) {
                    ScoreReport scoreReport = (ScoreReport) response.getData();
                    if (scoreReport == null || scoreReport.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    showEvaluateInfo(scoreReport);
                } else {
                    super.handleResponse(response);
                }
                break;
        }
    }

    /**
     * Requests the score options of type "34" whose parent is the given score type value.
     */
    private void loadScoreItems(String parentId) {
        HashMap<String,String> stringMap = new HashMap<>();
        stringMap.put("type", "34");
        stringMap.put("parentId", parentId);
        stringMap.put("isDefault", "0");
        new CategoryLogic(getActivity().getApplicationContext()).requestNewCategoryListByMap(stringMap, getUserId2(), 0L, "34",
                true, new WeakRefResponseListener(HomeworkOneKeyScoreFragment.this));
    }

    /**
     * Requests the homework settings (key "1002") for the group ids that GroupManager derives from
     * groupNumber and the user.
     */
    public void requestCategories() {
        String groupIds = GroupManager.findGroupNumber(getActivity(), groupNumber, getUserId2());
        new HomeWorkRequest(getActivity().getApplicationContext()).getHomeWorkSetting(groupIds, "1002", "1", new WeakRefResponseListener(this));
    }

    /**
     * Builds one answer per loaded row, applies edits from the summary view, and publishes the
     * list. A missing score type value or an empty list sends nothing.
     */
    private void submitScores() {
        if (uri == null) {
            uri = MessageManager.getMessagesUri(groupNumber);
        }
        List<HomeworkSubmit.HomeworkAnswer> list = new ArrayList<>();
        List<ScoreEntry> chList = summaryView.getChangeList();
        if (items != null && !items.isEmpty()) {
            for (ScoreEntry eI : items) {
                HomeworkSubmit.HomeworkAnswer cn = new HomeworkSubmit.HomeworkAnswer();
                cn.setItemId(eI.getItemId());
                // An unscored row counts as full marks: score 0 becomes "100", while 85 stays
                // "85".
                String scoreValue = String.valueOf(eI.getScore() == 0 ? 100 : eI.getScore());
                cn.setScore(scoreValue);
                String categoryName = eI.getCategoryName();
                // The first category whose name equals the row's category name supplies the
                // evaluation id. Without a match, or before categories arrive, none is set.
                if (StringUtils.isNotBlank(categoryName) && Utility.isNotEmpty(categories)) {
                    for (Category category : categories) {
                        if (category.getName().equals(categoryName)) {
                            cn.setEvaluateId(category.getId());
                            break;
                        }
                    }
                }

                // The row's user id must parse as a long.
                cn.setUserId(Long.valueOf(eI.getUserId()));
                // edited rows override the score and evaluation of the original row
                if (chList != null && !chList.isEmpty()) {
                    // Only the first edit with the same user id is applied; a blank edit
                    // evaluation id keeps the one found from categories. Example: a row scored 0
                    // becomes "100", then an edit with score text "90" and a blank evaluation id
                    // gives "90" with the category id.
                    for (ScoreEntry change : chList) {
                        if (change.getUserId() == eI.getUserId()) {
                            cn.setScore(change.getScoreText());
                            String evaluateId = change.getEvaluateId();
                            if (StringUtils.isNotBlank(evaluateId)) {
                                cn.setEvaluateId(Long.valueOf(evaluateId));
                            }
                            break;
                        }
                    }
                }

                list.add(cn);
            }
        }

        HomeworkSubmit homeworkSubmit = new HomeworkSubmit();
        // This parse runs before the score type check, so a non-numeric msgId throws
        // NumberFormatException.
        homeworkSubmit.setMsgId(Long.valueOf(Long.parseLong(msgId)));
        // scoreTypeValue is set only by the settings response. Nothing is submitted before it
        // arrives.
        if (StringUtils.isEmpty(scoreTypeValue)) {
            return;
        }
        // The score type value must parse as a long.
        homeworkSubmit.setScoreTypeId(Long.valueOf(scoreTypeValue));
        homeworkSubmit.setAnswers(list);

        // With no answers, no progress is shown and nothing is published.
        if (!list.isEmpty()) {
            showProgress(R.string.submitting_data, true);
            initHandler();
            MessageManager.getInstance(getActivity().
                            getApplicationContext()).publishHomeworkGrade2(getUserId2(),
                            groupNumber, true,
                            homeworkSubmit,
                    new WeakRefResponseListener(
                            HomeworkOneKeyScoreFragment.this));
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses any open score dialog of the summary view, so it does not outlive the view.
        super.onDestroyView();
        if (summaryView != null) {
            summaryView.dismissScoreDialog();
        }
    }
}
