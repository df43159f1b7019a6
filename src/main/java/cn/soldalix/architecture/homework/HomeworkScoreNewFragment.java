/*
 * Shows the score report of a homework message and lets the message's sender open a rating screen.
 * onActivityCreated calls loadScoreData, its reply reaches handleResponse, and showEvaluateInfo
 * fills the table. The title button starts the rating screen with request code 1, and
 * onActivityResult reloads the report when that screen returns OK with data.
 */
package cn.soldalix.architecture.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.HomeWorkRequest;
import cn.soldalix.groups.logic.transport.data.ScoreReport;
import cn.soldalix.groups.logic.transport.data.ScoreReport.ScoreEntry;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ExpenditureSummaryView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

@FragmentName("HomeworkScoreNewFragment")
public class HomeworkScoreNewFragment extends BaseResponseFragment implements View.OnClickListener {

    private String msgId;
    private String groupNumber;
    private View emptyView;
    private View rootView;
    /**
     * Read from the argument key "messaeg_from_user_id" as spelled; compared with the current user
     * to decide whether the rating button is shown.
     */
    private String fromUserId;
    private ExpenditureSummaryView summaryView;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments, or with an empty msg_id, the fragment closes itself.
        Bundle arguments = getArguments();
        if (arguments == null) {
            closeSelf();
        } else {
            msgId = arguments.getString("msg_id");
            fromUserId = arguments.getString("messaeg_from_user_id");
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
        // This is the same preference that HomeworkOneKeyScoreFragment updates from the settings
        // reply.
        String homeWorkLastScoreType = AppPreferences.getHomeWorkLastScoreType(getActivity());
        summaryView.setScoreType(homeWorkLastScoreType);
        View tableLayout = view.findViewById(R.id.table_layout);
        tableLayout.setPadding(0, 0, 0, 0);

        emptyView = view.findViewById(R.id.empty_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //加载评分内容
        loadScoreData();
    }

    /**
     * Same empty handling as the one-key screen, but with no section header, and rows are added
     * with false.
     */
    private void showEvaluateInfo(ScoreReport report) {
        List<String> titles = report.getTitles();
        if (titles == null || titles.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        summaryView.setEvaluateTittleInfo(titles);

        List<ScoreEntry> homeworkDatas = report.getHomeworkDatas();
        if (homeworkDatas == null || homeworkDatas.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            summaryView.setVisibility(View.GONE);
        } else {
            // Only the message's sender, compared case-insensitively, gets the rating button.
            if (StringUtils.isSameIgnoreCase(fromUserId, getUserId2())) {
                UIAction.setRightButton(rootView, R.string.homework_rating_score, this);
            }
            summaryView.addEvaluateRows(homeworkDatas, titles, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                // Request code 1 is the one onActivityResult reloads on.
                startActivityForResult(NormalActivity.createMsgNumberIntentG(getActivity(), msgId, groupNumber),
                        1);
                break;

        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after detach are dropped; ids other than the report go to the base
        // class.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (6657 == requestId) {
            ScoreReport scoreReport = (ScoreReport) response.getData();
            if (scoreReport == null || scoreReport.getCode() != 1) {
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }
            showEvaluateInfo(scoreReport);
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * Asks for the report with "1", where the one-key screen asks with "2".
     */
    private void loadScoreData() {
        initHandler();
        new HomeWorkRequest(getActivity().getApplicationContext()).
                getHomeWorkScores(getUserId2(), groupNumber, msgId, "1", false,
                        new WeakRefResponseListener(HomeworkScoreNewFragment.this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results are handled only while the fragment is attached; non-OK results and other codes
        // go to the base class. Code 1 reloads only when data is non-null.
        if (isAdded()) {
            if (resultCode != Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        //加载评分内容
                        loadScoreData();
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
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
