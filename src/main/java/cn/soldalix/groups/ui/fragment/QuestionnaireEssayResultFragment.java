/*
 * Shows the answers given to one essay question as a list, with an optional header that previews
 * the question itself. Arguments are read in onCreate, and the header view is built in
 * onViewCreated. Then onActivityCreated closes the screen if no question id was given. Otherwise
 * it binds any cached answer list and requests a fresh one. A reply with request id 4366 and code
 * 1 goes through bindEssayData, which is the same path the cache takes, so live data replaces
 * cached rows.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.EvaluationResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("QuestionnaireEssayResultFragment")
public class QuestionnaireEssayResultFragment extends ListPickerFragment2<EvaluationResp.Participant> {

    private String questionId;
    private String msgId;
    private int position;
    private String positionLabel;
    /**
     * Header preview created by initHeader. bindEssayData relies on it existing, which holds
     * because onViewCreated runs before onActivityCreated.
     */
    private QuestionnaireMediaView previewView;

    @Override
    protected int getTitleResId() {
        return R.string.questionnaire_detail_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        questionId = arguments.getString("question_id");
        msgId = arguments.getString("msg_id");
        // The int "position" is the question number and defaults to 1. The string "text" holds the
        // question as JSON.
        position = arguments.getInt("position", 1);
        positionLabel = arguments.getString("text");
    }

    @Override
    protected CharSequence getItemLabel(EvaluationResp.Participant item) {
        // Each row's label is the participant's content. A null content shows as an empty row
        // rather than failing.
        return StringUtils.nullToEmpty(item.getContent());
    }

    /**
     * Replaces the rows with the response's participants. The header is shown only when the
     * question JSON parses to a non-null item. If positionLabel is empty, the header keeps its
     * current visibility, which is GONE unless an earlier bind showed it.
     */
    private void bindEssayData(EvaluationResp response) {
        KeyValueAdapter<EvaluationResp.Participant> adapter = getOrCreateAdapter();
        if (!StringUtils.isEmpty(positionLabel)) {
            QuestionInfo.QuestionItem item = GsonUtil.getGson().fromJson(positionLabel, QuestionInfo.QuestionItem.class);
            if (item == null) {
                previewView.setVisibility(View.GONE);
            } else {
                previewView.setVisibility(View.VISIBLE);
                previewView.bindQuestion(item, position);
            }
        }
        adapter.setItems(response.getParticipants());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 4366: {
                EvaluationResp evaluationResp = (EvaluationResp) response.getData();
                // A missing body or a code other than 1 shows an error and binds nothing, so any
                // rows already bound from the cache stay visible.
                if (evaluationResp == null || evaluationResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                bindEssayData(evaluationResp);
            }
            break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initHeader();
    }

    private void initHeader() {
        LayoutInflater lifalter = LayoutInflater.from(getActivity());
        View headerView = lifalter.inflate(R.layout.questionnaire_media_value_view, listView, false);
        previewView = (QuestionnaireMediaView) headerView.findViewById(R.id.questionnaire_media_view);
        // Starts hidden until bindEssayData has question JSON to show.
        previewView.setVisibility(View.GONE);

        // Adds the preview as the first list row. The third argument marks the header as
        // selectable.
        listView.addHeaderView(headerView, listView, true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(questionId)) {
            closeSelf();
            return;
        }

        String userId = getUserId2();
        // The cache key includes the request id as a string, 4366, matching the id handled in
        // handleResponse. A cached body with code 1 is shown at once, before the network request
        // is even sent.
        EvaluationResp cachedResponse = Utility.loadCacheByKeys(getActivity(),
                getUserId2(),
                EvaluationResp.class,
                userId,
                "questionnaire_answer",
                msgId,
                String.valueOf(4366));
        if (cachedResponse != null && cachedResponse.getCode() == 1) {
            bindEssayData(cachedResponse);
        }
        initHandler();
        PraxisManager praxisManager = new PraxisManager(getActivity().getApplicationContext());
        praxisManager.getQuestionnaireAnswerDetail(userId, questionId, "questionnaire_answer", msgId, new WeakRefResponseListener(this));
    }
}
