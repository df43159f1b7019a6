/*
 * Publishes a resource message through MessageManager.publishMessage. It can carry a chosen
 * chapter in the message's category fields. When new_publish_resource_message is set and the group
 * type is "23", a catalog row opens chapter selection. The selected chapter's id and name, or
 * those passed as arguments, are stored in categoryId and categoryName. buildMessage copies them
 * into the message and gives it a fresh refId. When response 1055 returns code 1, the fragment
 * broadcasts a resource list refresh and finishes with that same intent as its result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("PublishResourceMessageNewFragment")
public class PublishResourceMessageNewFragment extends BasePublishFragment {

    /**
     * Request code for the chapter selection screen, matched in onActivityResult.
     */
    protected final int catalogRequestCode=305;
    /**
     * Chapter id kept as text. It may be prefilled from the "category_id" argument and is parsed
     * to a long in buildMessage.
     */
    private String categoryId;
    private String categoryName;
    private String messageType;
    private boolean newPublish;
    private String groupType;
    private String groupName;
    private String groupId;
    /**
     * Assigned only in onViewCreated when newPublish is true, so it also marks whether the catalog
     * check in buildMessage applies.
     */
    private TextView catalogValue;
    private String chapterInfoText;

    @Override
    protected Message buildMessage(boolean isDraft) {
            // In group type "23" with the catalog row set up, a missing chapter id shows a toast
            // and returns null without building a message.
            if("23".equals(groupType)){
                if(catalogValue!=null)
                {
                    if(StringUtils.isEmpty(categoryId)){
                        showLongToastRes(R.string.resource_type_catalog);
                        return null;
                    }
                }
        }
        Message m = super.buildMessage(isDraft);
        if (m != null) {
            if("23".equals(groupType)){
                // The chapter id and name go into the message's category fields for group type
                // "23".
                m.setCategoryId(Long.parseLong(categoryId));
                m.setCategoryName(categoryName);

            }

            // Every built message gets a new UUID as its refId.
            m.setRefId(MessageManager.newUuid());
        }
        return m;
    }

    @Override
    protected void sendMessage(MessageManager service, Message message, String groupNumber) {
        // Sender name and avatar are cleared unless the message type is a special service code.
        if(!Utility.isSpecialServiceCode(getMessageType()))
        {   message.setFromUserName(null);
            message.setFromUserAvatar(null);}
        service.publishMessage(message, groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1055: {
                dismissProgress();
                BaseResp resp = (BaseResp) response.getData();
                Intent result;
                // Success needs a response with code 1. The same refresh intent is both broadcast
                // and returned as the activity result.
                if (resp != null && resp.getCode() == 1) {
                    result = new Intent("cn.soldalix.yjl.ly.action.REFRESH_RESOURCE_LIST");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(result);
                    setResultAndFinish(result);
                } else {
                    // On failure the fragment stays open and lastSubmitTime, inherited from the
                    // base class, is set to now.
                    lastSubmitTime= System.currentTimeMillis();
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
        // A chapter passed in the arguments preselects the catalog for group type "23", in the
        // same way as a result from the selection screen.
        if(!StringUtils.isEmpty(chapterInfoText)&&"23".equals(groupType)){
            CategoryResp.Category chapterInfo=CategoryResp.Category.fromJson(chapterInfoText);
            if(chapterInfo!=null){
                // The id is stored as its string form, and the name is shown in the catalog row.
                if(!StringUtils.isEmpty(String.valueOf(chapterInfo.getId()))) {
                    categoryId = String.valueOf(chapterInfo.getId());
                    categoryName = chapterInfo.getName();
                }
                catalogValue.setText(StringUtils.nullToEmpty(chapterInfo.getName()));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // For a result that is not OK, the base class is called here, and again under default when
        // the request code is not catalogRequestCode.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case catalogRequestCode:
                // The selection screen returns the chapter as JSON in the "text" extra; an empty
                // or unparsable value leaves the current chapter unchanged.
                if (data != null) {
                    final String s = data.getStringExtra("text");
                    if(!StringUtils.isEmpty(s)){
                        CategoryResp.Category chapterInfo=CategoryResp.Category.fromJson(s);
                        if(chapterInfo!=null){
                            if(!StringUtils.isEmpty(String.valueOf(chapterInfo.getId()))) {
                                categoryId = String.valueOf(chapterInfo.getId());
                                categoryName = chapterInfo.getName();
                            }
                            catalogValue.setText(StringUtils.nullToEmpty(chapterInfo.getName()));
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    public void onClick(View v) {
            // Only the catalog row is handled here; every other click goes to the base class.
            if (v.getId() == R.id.catalog_item) {
                // groupNumber is inherited and may have been overwritten from the arguments in
                // onCreate.
                Intent intent=NormalActivity.createChapterSelectIntent(getActivity(),groupNumber,groupName,"",messageType,"","");
                intent.putExtra("group_type",groupType);
                startActivityForResult(intent,catalogRequestCode);
            } else {
                super.onClick(v);
            }
    }

    @Override
    protected int getTitleRes() {
        return R.string.new_resource_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_resource_content_hint;
    }

    @Override
    protected boolean hasChapterInfo() {
        return false;
    }

    @Override
    protected boolean hasContent() {
        // A chosen chapter alone is enough content, so the empty-content check passes even with no
        // text.
        return !StringUtils.isEmpty(categoryId)||super.hasContent();
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.publish_resource_content_toast;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_course_message;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each optional key is read only when present, so absent keys leave the fields null, or
        // leave the inherited groupNumber as it was.
        Bundle bundle=getArguments();
        categoryId = bundle.getString("category_id");
        categoryName = bundle.getString("category_name");
        if(bundle.containsKey("message_type")){
            messageType=bundle.getString("message_type");
        }
        if(bundle.containsKey("group_number")){
            groupNumber=bundle.getString("group_number");
        }
        if(bundle.containsKey("group_id")){
            groupId=bundle.getString("group_id");
        }
        if(bundle.containsKey("group_name")){
            groupName=bundle.getString("group_name");
        }
        if(bundle.containsKey("group_type")){
            groupType=bundle.getString("group_type");
        }
        if(bundle.containsKey("new_publish_resource_message")){
            newPublish=bundle.getBoolean("new_publish_resource_message",false);
        }

        if(bundle.containsKey("chapter_info_text")){
            chapterInfoText=bundle.getString("chapter_info_text");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Chapter, mention, emoji and tag controls from the shared layout are hidden; the catalog
        // row starts hidden too.
        view.findViewById(R.id.chapter_item).setVisibility(View.GONE);
        View catalog=view.findViewById(R.id.catalog_item);
        catalog.setVisibility(View.GONE);

        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        // A new publish shows the group name as subtitle and, for type "23", reveals the catalog
        // row with its hint. Otherwise the subtitle shows the category name.
        if(newPublish){
            UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
            catalogValue=(TextView)catalog.findViewById(R.id.value);
            if("23".equals(groupType)){
                catalog.setVisibility(View.VISIBLE);
                catalog.setOnClickListener(this);
                UIAction.setKeyTextRes(catalog, R.string.course_group_add_column);
                catalogValue.setText(R.string.course_group_add_column_hit);
            }


        }else {
            UIAction.setSubTitleText(this, StringUtils.nullToEmpty(categoryName));
        }
    }
}
