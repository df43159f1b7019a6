/*
 * Uses the single-text editor to set a memo name for the person given by "person_id". The text
 * goes back to the caller only after the server accepts it. returnResult is overridden to start
 * the request instead of finishing. When request 271 succeeds, handleResponse calls the base
 * returnResult with the current trimmed input, which finishes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 赋予成员备注名.
 */
@FragmentName("EditPersonMemoNameFragment")
public class EditPersonMemoNameFragment extends EditSingleTextFragment {
    private String personId;

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                // 271 is the memo name update. Only on success does the base returnResult pass the
                // entered text back to the caller. On failure the error is shown.
                case 271:
                    dismissProgress();
                    BaseResp data = (BaseResp) response.getData();
                    if (data != null && data.getCode() == 1) {
                        super.returnResult(getInputText());
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Called by the base submitInput after its checks. It sends the text with the current user id
     * through GroupManager, and the progress dialog cannot be cancelled.
     */
    @Override
    protected void returnResult(String result) {
        initHandler();
        showProgress(R.string.submitting_data, false);
        GroupManager manager =  new GroupManager(getActivity().getApplicationContext());
        manager.modifyPersonMemoName(personId, result, getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Closes itself when there are no arguments or no person_id, since the request needs that
        // id.
        if (bundle == null) {
            closeSelf();
            return;
        }
        personId = bundle.getString("person_id");

        if (StringUtils.isEmpty(personId)) {
            closeSelf();
            return;
        }
    }
}
