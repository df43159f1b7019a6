/*
 * Shows the detail table of one exam result message. newExamDetailIntent opens it in a
 * NormalActivity with the message id, group number and message type, using the same keys onCreate
 * reads from its arguments. loadData requests the table with those values, and handleResponse
 * binds the returned sheet when the reply succeeds or shows an error otherwise. Other replies go
 * to the superclass.
 */
package cn.soldalix.architecture.examreport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SummaryFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * 考试成绩详情
 */
@FragmentName("ExamReslutDetailFragment")
public class ExamResultDetailFragment extends SummaryFragment {

    /** The group's name, when the opener passes one. */
    private String groupName;


    public static Intent newExamDetailIntent(Context context,
                                          String msgId,
                                          String groupNumber,
                                          String type) {
        // The extra keys must match those read in onCreate, or the fields stay null.
        Intent intent = NormalActivity.createFragmentIntent(context, ExamResultDetailFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", type);
        return intent;
    }

    @Override
    protected void initTitleBar(View view) {
        // The title comes from a string resource, and the back button reports its click to this
        // fragment.
        UIAction.setFragmentTitleRes(this, R.string.view_message_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
    }

    @Override
    protected void loadData() {
        // The request depends on groupNumber and msgId, which onCreate sets from the arguments.
        getSummaryManager().requestDetailTable(groupNumber, "1123", msgId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // A reply is bound only when data is present and its code is 1. The data is kept in
            // reportData before its table is bound, and any other outcome shows the response
            // error.
            case 10501:
                ReportData data = (ReportData) response.getData();
                if (data != null && data.getCode() == 1){
                    reportData = data;
                    ReportData.ReportSheet table = reportData.getTable();
                    bindSheet(table);
                }else{
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected boolean hasSettingButton() {
        // No settings button is shown on this screen.
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so the fragment must be opened with them.
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        groupName = bundle.getString("group_name");
        groupNumber = bundle.getString("group_number");
        messageType = bundle.getString("message_type");
    }


}
