/*
 * Loads the saved remark for one attendance category into the inherited text editor and sends the
 * edited text back to the server. onCreate reads the category id from the arguments.
 * onActivityCreated builds the AttendanceManager and starts the remark query. handleResponse tells
 * the query reply (8451) from the submit reply (8452) by request id. returnResult builds the
 * submit request and relies on the manager having been created in onActivityCreated.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceManager;
import cn.soldalix.groups.logic.transport.data.AttendanceInnerEntinty;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 考勤备注编辑
 */
@FragmentName("AttendanceRemarkFragment")
public class AttendanceRemarkFragment extends EditSingleTextFragment {

    /**
     * Assigned only in onActivityCreated and reused by returnResult, so it is null before that
     * callback has run.
     */
    private AttendanceManager request;
    /**
     * Serves both as the key of the remark query and as WorkAttendance.id when the remark is
     * submitted.
     */
    private String categoryId;

    /**
     * Stores the category id under "category_id", the same key onCreate reads from the fragment
     * arguments.
     */
    public static Intent newIntent(Context context, String categoryId) {
        return NormalActivity.createFragmentIntent(context, AttendanceRemarkFragment.class).putExtra("category_id", categoryId);
    }

    @Override
    protected void handleResponse(Response response) {
        // Request ids not handled here are passed to the superclass.
        switch (response.getRequestInfo().getRequestId()) {
            case 8451:
            //备注内容查询
                AttendanceInnerEntinty inner = (AttendanceInnerEntinty) response.getData();
                // A code of 1 counts as success. On success with a null workAttendance the editor
                // is left as it was.
                if (inner != null && inner.getCode() == 1) {
                    if (inner.workAttendance != null) {
                        String remark = inner.workAttendance.remark;
                        getEditText().setText(StringUtils.nullToEmpty(remark));
                        // Places the cursor after the loaded text. For example, remark "late"
                        // gives setSelection(4), while a null or empty remark gives 0, so length()
                        // is never called on null.
                        getEditText().setSelection(StringUtils.isEmpty(remark) ? 0 : remark.length());
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            case 8452:
            //提交备注
                dismissProgress();
                inner = (AttendanceInnerEntinty) response.getData();
                if (inner != null && inner.getCode() == 1) {
                    // The screen closes only after the server confirms the submit.
                    closeSelf();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void returnResult(String value) {
        // Wraps the edited value, unchanged, with the category id in a new entity, then shows
        // progress while the request is pending.
        AttendanceInnerEntinty inner = new AttendanceInnerEntinty();
        AttendanceInnerEntinty.WorkAttendance wa = new AttendanceInnerEntinty.WorkAttendance();
        wa.id=categoryId;
        wa.remark = value;
        inner.workAttendance=wa;
        showProgress(R.string.submitting_data, false);
        // Runs again before each request, as it does before the initial query.
        initHandler();
        request.submitAttendanceRemark(inner,new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // Builds the manager with the application context rather than the activity.
        request = new AttendanceManager(getActivity().getApplicationContext());
        request.getAttendanceRemark(categoryId,new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so it is set before onActivityCreated uses it for the query; this assumes the
        // fragment was given arguments.
        categoryId = getArguments().getString("category_id");

    }
}
