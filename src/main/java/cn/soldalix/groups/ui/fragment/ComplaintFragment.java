/*
 * Reuses the SelectCourseFragment list to pick a report reason for a message, and sends the report
 * as soon as a reason is tapped. onActivityCreated reads the message id and type from the
 * arguments. A click stores the chosen category, and submitReport builds a ComplainRequest that is
 * sent through MessageManager. The reply with request id 1030 shows a toast and closes on success,
 * while other responses go to the parent class.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ComplainRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import retrofit2.Call;

/**
 * 选择举报原因
 * 使用{@link SelectCourseFragment}
 */
@FragmentName("SelectReportFragment")
public class ComplaintFragment extends SelectCourseFragment {

    private String msgId;
    private String type;
    private CategoryResp.Category selectedCategory;

    /**
     * Kept so the pending report can be cancelled in onDestroyView; it stays null until the first
     * submission.
     */
    private Call<BaseResp> reportCall;


    @Override
    protected int getTitleResId() {
        return R.string.report_title;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are skipped: with one header, position 0 gives 0 - 1 = -1 and is ignored,
        // while position 1 maps to the first reason. A parent that is not a ListView has no
        // headers to subtract, so every click counts.
        if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            selectedCategory = (CategoryResp.Category) parent.getItemAtPosition(position);
            submitReport();
        }
    }

    /**
     * 提交举报原因
     */
    private void submitReport() {
        if (selectedCategory == null) {
            showLongToastRes(R.string.report_please_select_report_reason);
            return;
        }

        ComplainRequest request = new ComplainRequest();
        request.setUserId(getUserId2());
        // The category's status and name become the report's status and reason, and a fresh uuid
        // is generated on each submission, so each tap builds a distinct request.
        request.setStatus(selectedCategory.getStatus());
        request.setReason(selectedCategory.getName());
        request.setUuid(MessageManager.newUuid());
        request.setType(type);
        request.setMsgId(msgId);
        initHandler();
        reportCall = MessageManager.getInstance(getActivity().getApplicationContext()).
                report2(request, getUserId2(), new WeakRefResponseListener(this));
        showProgress(R.string.submitting_data, true);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies arriving after the fragment is detached are dropped, because showing toasts or
        // closing needs an attached activity.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 1030: {
                dismissProgress();
                BaseResp resp = (BaseResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    String msg = resp.getMessage();
                    // A non-empty server message is shown in place of the generic success text.
                    showShortToast(StringUtils.isEmpty(msg) ? getString(R.string.action_successful) : msg);
                    closeSelf();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        type = bundle.getString("type");
        // Without a message id there is nothing to report, so the hosting activity is finished.
        if (StringUtils.isEmpty(msgId)) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops a report still in flight once the view is gone.
        if (reportCall != null) {
            reportCall.cancel();
        }
    }
}
