/*
 * Shows the report of one assessment message for the current user. createIntent stores the
 * message, group, title, message type and group type as extras. onCreate copies msg_id into the
 * inherited msgId, and requestData sends the report request built from these values.
 */
package cn.soldalix.architecture.assessment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseReportFragment;
import cn.soldalix.groups.utils.FragmentName;

import java.util.HashMap;
import java.util.Map;

/**
 * 测评详情结果   查看
 */


@FragmentName(value = "StudentAssessmentWatchResutlFragment")
public class AssessmentResultFragment extends BaseReportFragment {


    /**
     * groupId is stored under the group_number key.
     */
    public static Intent createIntent(Context context, String msgId, String groupId, String messageType, String title, String groupType) {
        return NormalActivity.createFragmentIntent(context, AssessmentResultFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupId)
                .putExtra("title", title)
                .putExtra("message_type", messageType)
                .putExtra("group_type", groupType);
    }


    @Override
    public void onSelectionChanged(String str, String str2) {

    }

    /**
     * 请求测评详情
     */
    @Override
    protected void requestData() {
        // The current user id is sent both as fromUserId and as the first argument of request, and
        // noTempletReport is always sent as "1".
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("fromUserId", getCurrentUserId());
        parameters.put("msgId", msgId);
        parameters.put("groupId", groupNumber);
        parameters.put("noTempletReport", "1");

        reportManager.request(getCurrentUserId(), groupNumber, messageType,parameters, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        msgId = arguments.getString("msg_id");
    }


}
