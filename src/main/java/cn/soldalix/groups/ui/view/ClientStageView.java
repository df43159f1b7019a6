/*
 * Shows a client's stage, scope, address, category and custom fields as rows, reads their values
 * from local MsgExt records and opens an editor screen when a row is tapped. onFinishInflate wires
 * the fixed rows. bind must come before any taps or observer callbacks, because it sets the
 * hosting fragment, the IDs and the click listeners, draws the data and registers a content
 * observer on message details. Observer changes and network responses both pass through one
 * Handler, which rereads the records or reports errors only while the fragment is still added. The
 * fragment must forward onActivityResult here for edited values to appear, and call
 * unregisterObserver when it is done.
 */
package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.extend.school.model.RegionResponse;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.CRMEditClientInfoField;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 客户阶段Widget
 */
public class ClientStageView extends LinearLayout implements View.OnClickListener, Response.ResponseListener {

    /** 客户ID*/
    private String clientId;
    /** 群组ID*/
    private String groupId;
    /** 阶段的ID*/
    private Long stageId;
    /** 客户分类的ID*/
    private String categoryId;
    /**
     * 拥有者ID
     */
    private String ownerId;

    /**
     * 客户分类的名称
     */
    private String categoryName;

    /**
     * 是否可编辑
     */
    private boolean editable;

    /** 客户阶段*/
    private TextView stageView;
    /** 客户范围*/
    private TextView scopeView;
    /** 客户地址*/
    private TextView addressView;
    /** 客户分类*/
    private TextView categoryView;
    /** 收起/展开*/
    private boolean collapsed;
    /** 所在的Fragment*/
    private BaseResponseFragment mFragment;
    /** 自定义*/
    private LinearLayout customContainer;
    /** 分类*/
    private View categoryRow;

    /** 内容观察者*/
    private ContentChangeObserver mContentObserver;

    public ClientStageView(Context context) {
        super(context);
    }

    public ClientStageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClientStageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClientStageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads all five meta types for this group and owner in one query and fills the fixed rows;
     * custom records are collected and drawn afterwards.
     */
    private void refreshDetails() {
        // 我的数据，从MsgExt中查找
        ArrayList<ContentQueries.MsgExtRecord> result = ContentQueries.MsgExtRecord.queryEntities(getContext(), groupId,
                new String[] { "m_stage", "m_scale", "m_address", "m_category","m_custom" },
                ownerId);
        ArrayList<ContentQueries.MsgExtRecord> customList = new ArrayList<ContentQueries.MsgExtRecord>();

        if (result != null && !result.isEmpty()) {
            for (ContentQueries.MsgExtRecord e : result) {
                String metaType = e.getMT();
                if ("m_stage".equals(metaType)) {
                    String content = e.getObj();
                    stageView.setText(content != null ? content : "");
                    try {
                        // A content ID that is not numeric leaves the previous stageId unchanged.
                        stageId = Long.parseLong(e.getCId());
                    }catch (NumberFormatException ex){

                    }
                }else if ("m_scale".equals(metaType)) {
                    String content = e.getObj();
                    scopeView.setText(content != null ? content : "");
                }else if ("m_address".equals(metaType)){
                    String content = e.getObj();
                    addressView.setText(StringUtils.nullToEmpty(content));
                }else if ("m_category".equals(metaType)){
                    String content = e.getObj();
                    categoryView.setText(StringUtils.nullToEmpty(content));
                    // Kept so that the category editor opens with the current choice.
                    categoryName=content;
                    categoryId=e.getCId();
                }else if ("m_custom".equals(metaType)){
                    customList.add(e);
                }
            }
            result.clear();
        }

        if(!customList.isEmpty()){
            // When custom rows follow, the category row keeps a divider; otherwise it may become
            // the last row, as handled below.
            UIAction.setBackgroundKeepPadding(categoryRow, R.drawable.bg_pref_item_divider);
            // Cleared first so that repeated refreshes from the observer do not stack duplicate
            // rows.
            customContainer.removeAllViews();
            customContainer.setVisibility(View.VISIBLE);
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            // pos counts the added rows starting at 1. When collapsed, the loop stops once pos
            // reaches 3, so at most two custom rows appear; five records give rows 1 and 2 only.
            int pos=1;
            for (ContentQueries.MsgExtRecord temp : customList){
                View v = inflater.inflate(R.layout.pref_item_a, customContainer, false);
                final TextView key = (TextView) v.findViewById(R.id.key);
                final TextView value = (TextView) v.findViewById(R.id.value);
                ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
                // Editable rows use this view as their click handler; onClick recognises them by
                // the item id and reads the record from the tag.
                if (editable ) {
                    v.findViewById(R.id.item).setOnClickListener(this);
                    arrow.setVisibility(View.VISIBLE);
                }else {
                    v.findViewById(R.id.item).setClickable(false);
                    arrow.setVisibility(View.GONE);
                }
                key.setText(StringUtils.nullToEmpty(temp.getKey()));
                value.setText(StringUtils.nullToEmpty(temp.getObj()));
                v.setTag(temp);

                // Only the final row of an expanded list drops its divider; in collapsed mode
                // every shown row keeps it.
                if((pos==customList.size()) && !collapsed){
                    UIAction.setBackgroundKeepPadding(v, R.drawable.bg_pref_item_divider_none);
                }
                if(collapsed && (pos>2)) {
                    break;
                }else{
                    customContainer.addView(v);
                    pos++;
                }
            }
        }else {
            // With no custom rows and an expanded view, the category row is the last one and drops
            // its divider.
            if(!collapsed){
                UIAction.setBackgroundKeepPadding(categoryRow, R.drawable.bg_pref_item_divider_none);
            }
            customContainer.setVisibility(View.GONE);
        }
    }


    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Drops both refresh and response messages once the fragment is detached, so views are
            // not touched after that. mFragment must already be set by bind when any message
            // arrives.
            if (!mFragment.isAdded()) {
                return false;
            }

            switch (msg.what) {
                // what 1 is the code handed to ContentChangeObserver in bind. Any other what is
                // treated as carrying a Response, as posted by onResponse.
                case 1:
                    refreshDetails();
                    return false;
                default:
                    Response r = (Response) msg.obj;

                    handleResponse(r);

                    break;
            }
            return false;
        }
    });

    /**
     * 释放该视图所持有的对象
     */
    public void unregisterObserver() {

        // The field is nulled, so a second call does nothing and a later bind registers a new
        // observer.
        if (mContentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }

    /**
     * The request codes match those that onClick passes to startActivityForResult: 36864 for
     * scope, 36865 for stage, 36866 for address and 36867 for category. Only RESULT_OK is handled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK) {
            Context context=getContext();
            switch (requestCode){
                case 36865:{
                    // The stage is reread from the local store rather than from the result intent.
                    // With no record, stageId is cleared so the next stage editor opens without a
                    // preselection.
                    ContentQueries.MsgExtRecord extRecord= ContentQueries.MsgExtRecord.findFirstByMTEx(context, groupId, "m_stage", ownerId);
                    String content = null;
                    if(extRecord!=null){
                        content=extRecord.getObj();
                        try {
                            stageId = Long.parseLong(extRecord.getCId());
                        }catch (NumberFormatException ex){
                        }
                    }else{
                        stageId=null;
                    }
                    stageView.setText(content != null ? content : "");
                }
                break;
                case 36864:{
                    // The scope is also reread locally; a null result blanks the row.
                    String content = ContentQueries.MsgExtRecord.queryObjByMTEx(context, ownerId, "m_scale", groupId);
                    scopeView.setText(content != null ? content : "");
                }
                break;
                case 36866:{
                    String selected = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(selected)) {
                        // The picked region comes back as a string that Area.parse turns into an
                        // object. The row is updated at once, and then the new area is sent as a
                        // single m_address meta item for this group and owner.
                        RegionResponse.Area area=RegionResponse.Area.parse(selected);
                        if(area!=null&&!StringUtils.isEmpty(area.getArea())){
                            addressView.setText(area.getArea());
                            MetaData metaData=new MetaData();
                            metaData.setMetaType("m_address");
                            metaData.setExtension(groupId);
                            metaData.setObj(area.getArea());
                            ArrayList<MetaData> metaDatas=new ArrayList<MetaData>(1);
                            metaDatas.add(metaData);
                            CRMManager manager=new CRMManager(context.getApplicationContext());
                            manager.updateMetaDatas(metaDatas,groupId,ownerId, new WeakRefResponseListener (this));
                        }
                    }
                }
                break;
                case 36867:{
                    if(data!=null){
                        // The category comes straight from the result extras and is kept in the
                        // fields so the next category editor opens with it.
                        categoryId=data.getStringExtra("category_id");
                        categoryName=data.getStringExtra("category_name");
                        categoryView.setText(StringUtils.nullToEmpty(categoryName));
                    }
                }
                break;
            }

        }
    }

    /**
     * Handles only request id 3843: it dismisses the progress indicator and shows an error when
     * the payload is missing or its code is not 1. The payload is cast to GroupClientsResp.
     */
    protected void handleResponse(Response response) {

        if (!mFragment.isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 3843:
                mFragment.dismissProgress();
                Object data = response.getData();
                if (data == null || ((GroupClientsResp) data).getCode() != 1) {
                    UIAction.showResponseError(mFragment, getContext(), response, 0);
                }
                break;
        }
    }

    /**
     * 绑定
     * @param fragment  {@link BaseResponseFragment}
     * @param clientId  客户ID
     * @param groupId   群组ID
     * @param ownerId   拥有者ID
     * @param collapsed 是否收起,如果是则只显示2条自定义项
     */
    public void bind(BaseResponseFragment fragment, String clientId, String groupId, String ownerId, boolean collapsed) {
        mFragment = fragment;
        this.clientId=clientId;
        this.groupId=groupId;
        this.collapsed=collapsed;
        this.ownerId = ownerId;
        editable=true;
        if(editable){
            View v=mFragment.getView();
            if(v!=null){
                // Listeners are attached through the fragment's root view, so this needs the
                // fragment's view to exist; a null root leaves the rows without click handling.
                v.findViewById(R.id.stage).setOnClickListener(this);
                v.findViewById(R.id.scope).setOnClickListener(this);
                v.findViewById(R.id.address).setOnClickListener(this);
                v.findViewById(R.id.category).setOnClickListener(this);
            }
        }else{
            View v=mFragment.getView();
            if(v!=null){
                v.findViewById(R.id.stage).findViewById(R.id.arrow).setVisibility(View.GONE);
                v.findViewById(R.id.scope).findViewById(R.id.arrow).setVisibility(View.GONE);
                v.findViewById(R.id.address).findViewById(R.id.arrow).setVisibility(View.GONE);
                v.findViewById(R.id.category).findViewById(R.id.arrow).setVisibility(View.GONE);
            }
        }

        // Draws the data once now; later changes arrive through the observer.
        refreshDetails();

        // The observer is registered only once per view, so calling bind again refreshes the data
        // without adding a second observer.
        if (mContentObserver == null) {
            // Message code 1 makes handleMessage call refreshDetails; passing true to
            // registerContentObserver also reports changes on descendant URIs of MessageDetail.
            mContentObserver = new ContentChangeObserver(mHandler, 1);
            getContext().getContentResolver().
                    registerContentObserver(ProviderUris.MessageDetail.uri, true, mContentObserver);
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        Context context=getContext();
        if(id==R.id.scope){
            // Prefills the editor with the current scope text and a hint built from the field
            // name.
            Intent intent = CRMEditClientInfoField.newAppendIntent(context, clientId, groupId);
            EditSingleText.putTextExtras(intent, context.getString(R.string.crm_client_info_scope), scopeView.getText().toString(),
                    context.getString(R.string.hint_input_what, context.getString(R.string.crm_client_info_scope)), 0, null, 1, false, 20);
            mFragment.startActivityForResult(intent, 36864);
        }else if(id==R.id.stage){
            // The stage picker gets a preselected ID only when one was parsed; the current name is
            // always passed.
            Intent intent = CRMEditClientInfoField.newIntent(getContext(), groupId, 1);
            if(stageId!=null){
                intent.putExtra("selected_category_id", stageId);
            }
            intent.putExtra("selected_category_name", stageView.getText().toString());
            mFragment.startActivityForResult(intent, 36865);
        }else if(id==R.id.address){
            // Opens the region picker with the province-selection title; its result is handled
            // under 36866.
            Intent intent=NormalActivity.createSelectRegionIntent(context,"1",null,context.getString(R.string.select_province));
            mFragment.startActivityForResult(intent, 36866);
        } else if(id==R.id.category){
            Intent intent=NormalActivity.createClientCategoryIntent(context, groupId, categoryId, categoryName);
            mFragment.startActivityForResult(intent, 36867);
        }else if(id==R.id.item){
            // The tag was set in refreshDetails. The editor is started without a request code, so
            // the row changes only when refreshDetails runs again.
            ContentQueries.MsgExtRecord record= (ContentQueries.MsgExtRecord) v.getTag();
            if(record!=null) {
                Intent intent = NormalActivity.createEditCustomFieldIntent(context, groupId, record.getMId());
                EditSingleText.putTextExtras(intent, record.getKey(), record.getObj(),
                        context.getString(R.string.publish_message_text_hint),
                        R.string.publish_message_text_hint,
                        context.getString(R.string.publish_message_text_hint), 1, true, 20);
                mFragment.startActivity(intent);
            }
        }
    }

    /**
     * Every fixed row uses the same item layout, so its key label is set here and its value
     * TextView is kept for refreshDetails and onActivityResult. bind relies on these fields being
     * set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View view=findViewById(R.id.scope);
        ((TextView) view.findViewById(R.id.key)).setText(R.string.crm_client_info_scope);
        scopeView=(TextView)view.findViewById(R.id.value);
        view=findViewById(R.id.stage);
        ((TextView) view.findViewById(R.id.key)).setText(R.string.crm_client_info_stage);
        stageView=(TextView)view.findViewById(R.id.value);
        view=findViewById(R.id.address);
        ((TextView) view.findViewById(R.id.key)).setText(R.string.crm_client_info_address);
        addressView=(TextView)view.findViewById(R.id.value);
        categoryRow=findViewById(R.id.category);
        ((TextView) categoryRow.findViewById(R.id.key)).setText(R.string.crm_client_info_category);
        categoryView=(TextView)categoryRow.findViewById(R.id.value);
        customContainer=(LinearLayout)findViewById(R.id.custom_item);
    }

    @Override
    public void onResponse(Response response) {

        if (mHandler != null) {
            // Posts to the Handler so handleResponse runs on the Handler's thread rather than the
            // caller's; what 0 routes to the default branch.
            mHandler.obtainMessage(0, response).sendToTarget();
        }
    }
}
