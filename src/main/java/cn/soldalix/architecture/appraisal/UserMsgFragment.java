/*
 * Lists the targets a user can appraise for one message and opens the appraisal form for a tapped
 * target. onCreate reads the message and user ids. onViewCreated installs a PraxisRankAdapter
 * whose row texts come from this fragment, and onActivityCreated creates TeacherRequests and loads
 * the data. A reply with request id 11011 stores the appraisal, its title and flags, and fills the
 * list with its targets. Tapping a target sends the appraisal's questions as JSON, plus this
 * user's earlier answers, to TeacherAppraisalFragment, and a successful return reloads the list.
 */
package cn.soldalix.architecture.appraisal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.transport.data.AppraisalResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.PraxisRankAdapter;
import cn.soldalix.groups.ui.adapter.PreferenceAdapter;
import cn.soldalix.groups.ui.fragment.PlainListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "SelectTeacherAppraisalFragment")
public class UserMsgFragment extends PlainListFragment implements PraxisRankAdapter.LabelProvider,
        PreferenceAdapter.TitleProvider, PreferenceAdapter.SubtitleProvider {

    /**
     * Holds the last reply with id 11011; it is stored even when it failed, and onItemClick checks
     * it before use.
     */
    private AppraisalResp appraisalData;
    private TeacherRequests appraisalService;

    private PraxisRankAdapter adapter;
    private String msgId;
    private String userId;
    private boolean anonymous;
    private boolean allowAppraisal;
    private String title;

    /**
     * Built once from the first loaded appraisal and kept afterwards; null until then.
     */
    private String answersJson = null;

    /**
     * 获取answers json串
     */
    private String getAnswersJson() {
        // A fresh Appraisal holding just the question list is serialized, so only its question
        // list comes from the loaded appraisal.
        if (answersJson == null) {
            List<AppraisalResp.Appraisal.AppraisalQuestion> questions = appraisalData.getAppraisal().getQuestions();
            AppraisalResp.Appraisal appraisal = new AppraisalResp.Appraisal();
            appraisal.setQuestions(questions);
            answersJson = appraisal.toJson();
        }
        return answersJson;
    }


    /**
     * 加载评价数据
     */
    private void loadAppraisal() {
        // Used at start and after a successful return from the form; appraisalService must already
        // exist.
        appraisalService.loadAppraisalTeacher(msgId,userId, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // The service is created here, after onViewCreated has installed the adapter, so the reply
        // always finds a list to fill.
        appraisalService = new TeacherRequests(getActivity().getApplicationContext());
        loadAppraisal();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(!isAdded())return;
        // A cancelled result, or one without data, leaves the list as it is.
        if(resultCode != Activity.RESULT_OK || intent==null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }


        switch (requestCode) {
            // Matches the 0x01 used by onItemClick, so a saved appraisal reloads the targets and
            // their answered state.
            case 0x1:
                loadAppraisal();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }

    }

    @Override
    protected void handleResponse(Response response) {
        if(!isAdded())return;
        switch (response.getRequestInfo().getRequestId()) {
            case 11011:
                appraisalData = (AppraisalResp) response.getData();
                // On failure the error is shown and the base handling is skipped.
                if (appraisalData == null || appraisalData.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }

                AppraisalResp.Appraisal appraisal = appraisalData.getAppraisal();
                // The title and the two flags are taken from the appraisal when it is present;
                // otherwise the earlier values stay.
                if (appraisal != null) {
                    title = appraisal.title;
                    allowAppraisal = appraisal.isSelfAppraisal();
                    anonymous = appraisal.isSelfVisible();
                }

                List<AppraisalResp.AppraisalTarget> targetList = appraisalData.getTargetList();
                // An empty target list returns early, leaving the previous rows and skipping the
                // base handling.
                if (targetList == null || targetList.isEmpty()) return;
                adapter.setItems(targetList);
                adapter.notifyDataSetChanged();
                break;

            default:
                break;

        }
        // Reached for successful 11011 replies that have targets, and for every other request id.
        super.handleResponse(response);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks before the first successful load, or without an appraisal, do nothing.
        if (appraisalData == null || appraisalData.getAppraisal() == null) return;

        // Called for its side effect: it fills answersJson, which the intent below reads.
        getAnswersJson();

        AppraisalResp.AppraisalTarget target = (AppraisalResp.AppraisalTarget) parent.getItemAtPosition(position);
        List<AppraisalResp.Appraisal.AppraisalQuestion> list = target.getAnswers();
        // Collects this user's own answers, e.g. from answers by users a and b with userId a, only
        // a's answers are kept.
        List<AppraisalResp.Appraisal.AppraisalQuestion> lists=new ArrayList<>();
        if(Utility.isNotEmpty(list)){
            for (AppraisalResp.Appraisal.AppraisalQuestion q: list) {
                if(q.userId.equals(userId)){
                    lists.add(q);
                }
            }
        }
        String title = this.title;
        String targetName = target.getName();
        // The target id text is parsed as a Long, so it must be a decimal number.
        Intent intent = TeacherAppraisalFragment.newIntent(getActivity(), answersJson, title, targetName, Long.valueOf(target.getId()),userId);
        // self_answer_json is added only when the user has answered before; otherwise the form
        // gets no such extra.
        if(Utility.isNotEmpty(lists)) {
            String jsons = GsonUtil.getGson().toJson(lists);
            intent.putExtra("self_answer_json", jsons);
        }
        startActivityForResult(intent, 0x01);
    }

    @Override
    protected int getTitleResId() {
        return R.string.teacher_appraisal_choose_title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new PraxisRankAdapter();
        adapter.setLabelProvider(this);
        adapter.setTitleProvider(this);
        adapter.setValueProvider(this);
        getListView().setAdapter(adapter);
    }

    @Override
    public String getLabel(int position) {
        // A missing name shows as empty text.
        return StringUtils.nullToEmpty(((AppraisalResp.AppraisalTarget) adapter.getItem(position)).getName());
    }

    @Override
    public String getTitle(int position) {
        return StringUtils.nullToEmpty(((AppraisalResp.AppraisalTarget) adapter.getItem(position)).getTitle());
    }

    @Override
    public String getSubtitle(int position) {
        AppraisalResp.AppraisalTarget target = (AppraisalResp.AppraisalTarget) adapter.getItem(position);
        if(target != null) {
            List<AppraisalResp.Appraisal.AppraisalQuestion> questionList = target.getAnswers();
            // Any saved answer marks the row as appraised; a null target or no answers shows the
            // waiting text.
            if(questionList != null && !questionList.isEmpty()) return getString(R.string.teacher_appraisal_appraisaled);
        }
        return getString(R.string.teacher_appraisal_wait_appraisal);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        userId = bundle.getString("userId");
    }
}
