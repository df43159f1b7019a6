/*
 * Lets the user enter a name for the group id passed in the fragment arguments, sends it to the
 * server and, on a success code, returns the entered text to the caller. onActivityCreated must
 * run first, because it fills groupId and isEdit. returnResult stores the text in content and
 * issues either a registration or an update, chosen by the IS_EDIT argument. handleResponse later
 * reads content back when request 6 or 10 answers.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.data.UserProfile;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 编辑姓名
 */
@FragmentName("EditUserNameFragment")
public class EditUserNameFragment extends EditSingleTextFragment {
    public static int maxLength=20;
    private boolean isEdit;
    public String groupId;
    public String content;

    @Override
    protected void handleResponse(Response response) {
        // A detached fragment has no activity to return a result to, so late responses are
        // dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Requests 6 and 10 are the answers to the calls made in returnResult. On code 1 the
            // text saved in content goes back under the "text" extra; any other answer shows the
            // server error and keeps the screen open.
            case 6:
            case 10:
                BaseResp resp = (BaseResp) response.getData();
                if (resp != null && resp.getCode()==1){
                    Intent i = new Intent();
                    i.putExtra("text", content);
                    setResultAndFinish(i);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
            }
    }


    @Override
    protected void returnResult(String text) {
        // Nothing is sent when no group id was passed. groupId must hold a number, since
        // Long.parseLong throws otherwise.
        if(!StringUtils.isEmpty(groupId)) {
            // Kept so that handleResponse can hand the same text back once the server confirms it.
            content = text;
            ModifyMobileRequest modifyMobileRequest = new ModifyMobileRequest();
            ModifyMobileRequest.BodyInfo bodyInfo = new ModifyMobileRequest.BodyInfo();
            bodyInfo.setId(Long.parseLong(groupId));
            bodyInfo.setName(text);
            bodyInfo.setType("1");
            modifyMobileRequest.setBodyInfo(bodyInfo);
            initHandler();
            UserProfile userProfile = new UserProfile();
            userProfile.setId(groupId);
            userProfile.setName(text);
            // Without IS_EDIT the name is registered along with a new profile built from the same
            // id and name; with it, the existing registration is updated under the current user
            // id.
            if(!isEdit) {
                new UserManager(getActivity()).registerUserWithData(modifyMobileRequest, userProfile, new WeakRefResponseListener(this));
            } else {
                new UserManager(getActivity()).updateUserRegistration(modifyMobileRequest, getUserId(), new WeakRefResponseListener(this));
            }
        }
   }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments must be non-null here; a missing IS_EDIT counts as a new registration.
        groupId = bundle.getString("group_id");
        isEdit = bundle.getBoolean("IS_EDIT",false);
    }

}
