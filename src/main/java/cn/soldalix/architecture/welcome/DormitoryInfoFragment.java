/*
 * Loads the dormitory description for the publish id and shows it as HTML in a web view.
 * onViewCreated binds the web view before onActivityCreated sends the request, and the reply comes
 * back through the response listener into handleResponse. The right button opens the dormitory
 * selection screen for a result. An OK result from that screen is passed straight back to this
 * screen's caller, and the page then closes.
 */
package cn.soldalix.architecture.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormConfirmRequest;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormBedResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

/**
 * 宿舍信息
 */
@FragmentName("DormitoryInfoFragment")
public class DormitoryInfoFragment extends BaseFragment2 {
    /**
     * Filled from the "msgId" intent extra by the autowire annotation; it is only forwarded to the
     * selection screen.
     */
    @SimpleAutowire("msgId")
    private String mMsgId;

    @SimpleAutowire("publishId")
    private String mPublishId;

    /**
     * Bound in onViewCreated; handleResponse relies on it already being set when the reply
     * arrives.
     */
    private MGWebView webView;

    public static Intent newIntent(Context paramContext, String msgId, String publishId, String schoolId) {
        Intent localIntent = buildIntent(paramContext, DormitoryInfoFragment.class);
        IntentExtras.put(localIntent, DormitoryInfoFragment.class, msgId,  publishId, schoolId);
        return localIntent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dormitory_info;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies to requests sent by this fragment are routed by request id; any unknown id goes
        // to the base class.
        switch (response.getRequestInfo().getRequestId()) {
            // 宿舍信息请求
            case 143363: {
                DormBedResp resp = (DormBedResp) response.getData();
                // A missing reply or any code other than 1 is reported as an error. A success code
                // with a null body returns silently and leaves the page blank.
                if (resp == null || resp.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                DormBedResp.DormitoryInfoBody body = resp.getBody();
                if (body == null) {
                    return;
                }
                // Null content is rendered as an empty page. No base URL is given, so the HTML is
                // loaded without an origin.
                webView.loadDataWithBaseURL(null, StringUtils.nullToEmpty(body.getContent()), "text/html", "utf-8", null);
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        super.onRightButtonClick(v, id);
        // Request code 1 ties this launch to case 1 in onActivityResult.
        Intent intent = DormitorySelectFragment.newIntent(getActivity(),mPublishId,mMsgId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The card index comes from the current user and the group number. The reply is delivered
        // via getResponseListener to handleResponse.
        String cardIndex = Utility.getSchoolGroupId(getActivity(), getUserId(), ClientInfo.getGroupNumber());
        new DormConfirmRequest(getAppContext()).loadDormitoryInfo(cardIndex, mPublishId,getResponseListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 非成功返回直接忽略
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // The selection screen's result is forwarded unchanged to this screen's caller, so
                // both pages finish together.
                setResultAndFinish(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.dormitory_info);
        webView = view.findViewById(R.id.text);
        UIAction.setRightButton(view, R.string.next_step, this);
    }
}
