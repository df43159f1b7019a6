/*
 * Lets a user answer a relay questionnaire. The ParameterEntity read in onCreate supplies the
 * message id for the detail request sent in onActivityCreated. A 1077 response fills the title and
 * the option list from the first question item, prefixing each option with its index. The title
 * bar's left button submits the picked options, and a 1060 response closes this screen and opens
 * the relay detail. A parameter type of "3" switches the option list to multi-select.
 */
package cn.soldalix.architecture.relay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("CommitRelayQuestionFragment")
public class CommitRelayQuestionFragment extends TitleBarFragment {
    private RelayQuestionView questionView;
    private ParameterEntity parameter;
    /**
     * Whole question from the 1077 response; it is the object wrapped and submitted.
     */
    private QuestionInfo.Question question;
    /**
     * First item of question.getItems(), so changes made to it are carried by question when it is
     * submitted.
     */
    private QuestionInfo.QuestionItem selectedQuestion;
    private TextView contentView;

    public static final Intent createIntent(Context context, ParameterEntity parameter) {
        Intent intent = createActivityIntent(context, CommitRelayQuestionFragment.class);
        intent.putExtra("BASE_PARAMETER", parameter);

        return intent;
    }

    @Override
    protected void onLeftButtonClick(View left, int id) {
        super.onLeftButtonClick(left, id);
        showProgressCancelable(R.string.submitting_data);
        List<QuestionInfo.QuestionOption> options = questionView.getSelectOptions();
        // Nothing is sent until the detail has loaded and at least one option is picked.
        if (question != null && Utility.isNotEmpty(options)) {
            // Replaces the item's option list with only the picked options; because the item lives
            // inside question, the submitted QuestionInfo holds the answer.
            selectedQuestion.setOptions(options);
            QuestionInfo submitQuestion = new QuestionInfo();
            submitQuestion.setQuestion(question);

            MessageManager.getInstance(getAppContext()).submitQuestionnaire(getUserId2(), submitQuestion, new WeakRefResponseListener(this));

        }
    }

    @Override
    protected void handleResponse(Response response) {
        Request request = response.getRequestInfo();
        final int requestId = request.getRequestId();
        dismissProgress();
        switch (requestId) {
            case 1060:
                dismissProgress();
                // After a submit succeeds, this screen closes and the detail of the same relay
                // opens with the same parameter.
                closeSelf();
                startActivity(RelayDetailFragment.createIntent(getActivity(), parameter));
                break;
            case 1077: {
                // The response data is cast straight to QuestionInfo; a null question leaves the
                // view empty.
                question = ((QuestionInfo) response.getData()).getQuestion();
                if (question != null) {
                    List<QuestionInfo.QuestionItem> items = question.getItems();
                    if (Utility.isNotEmpty(items)) {
                        selectedQuestion = items.get(0);
                        contentView.setText(StringUtils.nullToEmpty(selectedQuestion.getTitle()));
                        List<QuestionInfo.QuestionOption> options = selectedQuestion.getOptions();
                        if (Utility.isNotEmpty(options)) {
                            for (QuestionInfo.QuestionOption option : options) {
                                // Rewrites the content in place on the option objects, e.g. index
                                // 1 and content "Yes" becomes "1、Yes".
                                option.setContent(option.getIndex() + "、" + option.getContent());
                            }
                        }
                        questionView.setData(selectedQuestion);
                    }
                }
            }
            break;
            default:
                // Any other request id falls through to the base handler.
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.commit_relay_question_fragment;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        showProgressCancelable(R.string.loading_data);
        // parameter was filled in onCreate, which runs before onActivityCreated.
        MessageManager.getInstance(getAppContext()).getQuestionnaireDetail(getUserId2(), parameter.messageId, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parameter = getArguments().getParcelable("BASE_PARAMETER");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.new_relay);
        UIAction.setRightImageButton(view,R.drawable.ic_ok,this);
        questionView = (RelayQuestionView) findContentView(R.id.question_view);
        // Type is compared as a string; "3" is the multiple-choice code that PublishRelayFragment
        // writes as msgType.
        if (String.valueOf(3).equals(parameter.type)){
            questionView.setMultiSelect(true);
        }
        contentView = view.findViewById(R.id.content);
    }
}
