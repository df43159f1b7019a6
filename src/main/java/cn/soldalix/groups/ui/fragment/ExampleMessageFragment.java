/*
 * Shows a question set stored as a message rather than an archive entry, reusing the parent's
 * display and answer flow. The group type read in onCreate picks the provider URI used for both
 * loading and submitting, and also the submit path. Submission goes through MessageManager. Errors
 * on request 1035 are shown here, and other requests go to the parent.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 查看试题
 */
@FragmentName("ExampleMessageFragment")
public class ExampleMessageFragment extends ExampleFragment {

    private String groupType;

    private String submitUrl;

    @Override
    protected QuestionInfo.Question loadQuestion(String msgId, String categoryId) {
        // Looks up the message record by URI, message id and user. A missing record or empty
        // content returns null, which makes the parent close the page.
        ContentQueries.BaseRecord record = ContentQueries.BaseRecord.findEntity(
                getActivity(),
                getCategoryUri(categoryId),
                msgId,
                getUserId2()
        );
        if (record != null) {
            String content = record.getContent();
            if (!StringUtils.isEmpty(content)) {
                return QuestionInfo.Question.parse(content);
            }
        }
        return null;
    }

    @Override
    protected android.net.Uri getCategoryUri(String categoryId) {
        // Group type "10" uses a fixed sub-URI whatever the category is. A null or any other type
        // uses the per-category messages URI.
        if (!StringUtils.isEmpty(groupType) && "10".equals(groupType)) {
            return ProviderUris.Message2.subUri;
        } else {
            return MessageManager.getMessagesUri(categoryId);
        }
    }

    @Override
    protected void submitQuestion(QuestionInfo.Question question, String categoryId, String userId, Response.ResponseListener l) {
        // Sends the path chosen in onCreate, together with the same URI that was used to load the
        // question.
        MessageManager.getInstance(getActivity().getApplicationContext()).submitQuestion2(
                submitUrl,
                question,
                categoryId,
                userId,
                getCategoryUri(categoryId),
                l);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 1035: {
                MessageListResp data = (MessageListResp) response.getData();
                // A failed 1035 answer shows an error. Success needs no further handling here.
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // group_type is optional. When it is absent, groupType stays null.
        if (args.containsKey("group_type")) {
            groupType = args.getString("group_type");
        }

        // Types 12, 13 and 14 submit to the praxis path. Any other type, including null, submits
        // to the questionnaire path. groupType is set here before getCategoryUri is first needed
        // in onActivityCreated.
        if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
            submitUrl = "/rest/subjectmerge/submit/praxis.json";
        } else {
            submitUrl = "/rest/subscribe/submit/questionnaire.json";
        }
    }

}
