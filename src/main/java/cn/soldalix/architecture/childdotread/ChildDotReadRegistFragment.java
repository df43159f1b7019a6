/*
 * Message list for the child reading section, built on SearchMessageFragment and opened through
 * createIntent with serialized search options. Clicking a message of type "124101" opens the URL
 * stored inside its JSON remark in a web page, and reports a use record if the message is unread.
 * A response with request id 16130 reloads the cached messages. Other message types, clicks and
 * responses fall through to the parent class, and the title bar's add button opens the course
 * synopsis shown by ChildDotReadFragment.
 */
package cn.soldalix.architecture.childdotread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm_curriculum.BaseCurriculumSynopsisFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ThirdPartAppRequests;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.UseRecordRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UserSession;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

 @FragmentName("ChildDotReadRegistFragment")
public class ChildDotReadRegistFragment extends SearchMessageFragment{

    /**
     * Created lazily by addNotifyEntryHeader with the application context, then reused for later
     * reports.
     */
    private ThirdPartAppRequests requestManager;

    /**
     * The options travel as a JSON string under the "options" extra.
     */
    public static Intent createIntent(Context context, SearchMessageFragment.SearchOptions p){
        return NormalActivity.createFragmentIntent(context, ChildDotReadRegistFragment.class)
                .putExtra("options", p.toJson());
    }

    @NonNull
    private ThirdPartAppRequests addNotifyEntryHeader() {
        if (requestManager == null) {
            requestManager = new ThirdPartAppRequests(getActivity().getApplicationContext());
        }
        return requestManager;
    }

    @Override
    protected void onItemClickHook(Message2 message2){
        String type = message2.getType();
        if ("124101".equals(type)){
            String remark = message2.getRemark();
            if (!StringUtils.isEmpty(remark)){
                // The remark is JSON whose "extensionParams" member is itself a JSON string, so
                // parsing happens twice: once for the remark and once for the string inside it.
                JsonElement jsonElement = JsonHelper.parse2(remark);
                JsonObject ob = jsonElement.getAsJsonObject();
                JsonElement elem = JsonHelper.getElement(ob,"extensionParams");
                if (elem!=null){
                    String params = elem.getAsString();
                    JsonObject object = JsonHelper.parse2(params).getAsJsonObject();
                    // Without a "url" key no page opens, but an unread message still gets its use
                    // record reported below.
                    if(JsonHelper.hasKey(object,"url")){
                        String url = JsonHelper.getElement(object,"url").getAsString();
                        startActivity(ViewWebPage.createIntent(getActivity(), getString(R.string.child_read_title), url));
                    }
                    // 未读时上报使用记录
                    if(message2.getReaded()==0){
                        UseRecordRequest p = new UseRecordRequest();
                        UseRecordRequest.UseRecord useRecord = new UseRecordRequest.UseRecord();
                        // The record carries the app type, this fragment's group id and the
                        // clicked message's id.
                        useRecord.setAppType("124101");
                        useRecord.setGroupId(groupId);
                        useRecord.setMsgId(message2.getMsgId());
                        p.setUseRecord(useRecord);
                        addNotifyEntryHeader().subscribeApp(p,new WeakRefResponseListener(this));
                    }

                }
            }
        }

        else{
            super.onItemClickHook(message2);
        }
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }


    @Override
    protected void handleResponse(Response response) {
        // Request id 16130 reloads the cached messages; every other id is left to the parent
        // handler.
        switch (response.getRequestInfo().getRequestId()) {
            case 16130:{
                reloadCachedMessages();
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The add button installed in onViewCreated lands here. It opens the synopsis screen with
        // the current title, group fields, session token and ChildDotReadFragment as the fragment
        // to show.
        if (v.getId() == R.id.title_right_img_btn) {
            startActivity(BaseCurriculumSynopsisFragment.newIntent(getActivity(), searchOptions.getTitle(), groupId, "1241", groupNumber, groupType, groupName, UserSession.getToken(), ChildDotReadFragment.class));
        } else {
            super.onClick(v);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Installs the add icon with this fragment as its click listener, handled in onClick.
        UIAction.setRightImageButton(view, R.drawable.icon_add, this);
    }

}
