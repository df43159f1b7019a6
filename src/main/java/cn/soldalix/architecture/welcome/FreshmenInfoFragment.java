/*
 * Shows one freshman notice, passed as JSON, with its title and its content rendered as HTML in a
 * web view, and lets the user mark it as read. The submit button is hidden when the view is
 * created and is shown only when the notice's status is not the YES flag. A click builds a read
 * item from infoData and mPublishId, shows progress and submits it. On a success reply the
 * fragment broadcasts a list refresh and closes. infoData is set in onActivityCreated and must
 * exist before the click handler runs.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FreshmenListRequest;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.vc.freshmen.FreshmenListResponse;
import cn.soldalix.groups.logic.transport.data.vc.freshmen.FreshmenReadBody;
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
 *新生信息
 */
@FragmentName("FreshmenInfoFragment")
public class FreshmenInfoFragment extends BaseFragment2 {

    /**
     * JSON of a FreshmenListResponse.FreshmenInfo, injected from the "text" extra.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    /**
     * Set only after the JSON parses. The read submission takes its id from here.
     */
    private FreshmenListResponse.FreshmenInfo infoData;

    private ImageButton submitButton;

    @SimpleAutowire("publishId")
    private String mPublishId;

    /**
     * jsonInfo and publishId are stored in this order, matching the "text" and "publishId" fields.
     */
    public static Intent newIntent(Context paramContext,String jsonInfo,String publishId) {
        Intent localIntent = buildIntent(paramContext, FreshmenInfoFragment.class);
        IntentExtras.put(localIntent, FreshmenInfoFragment.class,jsonInfo,publishId);
        return localIntent;
    }

    private MGWebView webView;
    @Override
    protected int getLayoutResId() {
        return R.layout.dormitory_info;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.text);
        submitButton = UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // Kept hidden until onActivityCreated knows the read status, so a read notice never shows
        // it, even briefly.
        submitButton.setVisibility(View.GONE);
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // 新生信息已读提交
            case 155651: {
                // Progress is hidden before the code is checked, so the dialog also closes on
                // errors.
                hideProgress();
                CommonResp resp = (CommonResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                // The local broadcast stays inside the app. Receivers of this action refresh the
                // freshmen list before this page closes.
                Intent intent = new Intent("cn.soldalix.yjl.ly.refresh_freshmen_list");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                closePage();
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        super.onLeftButtonClick(v, id);
        FreshmenReadBody body = new FreshmenReadBody();
        FreshmenReadBody.FreshmenReadItem item = new FreshmenReadBody.FreshmenReadItem();
        String groupNumber = ClientInfo.getGroupNumber();
        item.setGroupNumber(groupNumber);
        item.setId(infoData.getId());
        // Long.valueOf and Long.parseLong throw NumberFormatException when the publish id or the
        // user id is null or not numeric.
        item.setPublishId(Long.valueOf(mPublishId));
        // The status is set to the YES flag as a string, which is the same value onActivityCreated
        // compares against to hide the button.
        item.setStatus(String.valueOf(Constants.FindInterfaceFlags.YES));
        item.setUserId(Long.parseLong(getUserId()));
        body.setItem(item);

        showProgress(R.string.submitting_data);
        // Only the item is submitted. The reply arrives in handleResponse under the read-submit
        // request id.
        new FreshmenListRequest(getAppContext()).submitRead(item,getResponseListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(mJsonInfo)) {
            closePage();
            return;
        }
        // A null result means the JSON could not be mapped, and the page closes.
        FreshmenListResponse.FreshmenInfo info = Utility.fromJson(mJsonInfo, FreshmenListResponse.FreshmenInfo.class);
        if (info == null) {
            closePage();
            return;
        }
        infoData = info;
        setTitle2(StringUtils.nullToEmpty(info.getTitle()));
        String content = info.getContent();
        if (!StringUtils.isEmpty(content)) {
            // Plain text is turned into HTML: line breaks become <br/> and each space becomes
            // &nbsp; so runs of spaces survive, e.g. "a  b" gives "a&nbsp;&nbsp;b".
            content = content.replaceAll("\n", "<br/>");
            content = content.replaceAll(" ", "&nbsp;");
        }
        webView.loadDataWithBaseURL(null, content, "text/html",  "utf-8", null);

        // 已读时隐藏提交按钮
        if (String.valueOf(Constants.FindInterfaceFlags.YES).equals(info.getStatus())){
            // Status is compared as the string form of the YES flag. A null or any other value
            // counts as unread and shows the button.
            submitButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
        }
    }
}
