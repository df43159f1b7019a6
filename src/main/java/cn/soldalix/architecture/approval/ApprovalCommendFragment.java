/*
 * Collects an approver's decision on a message: one of three categories (agree, pass on to a
 * next-step person, disagree), an optional remark of up to 200 characters, and, for some message
 * types, a hand-drawn signature. Choosing the next-step category opens a group member picker whose
 * result becomes approver. On confirm, a drawn signature is first saved as a PNG and uploaded;
 * response 768 stores the file id in uploadedUrl and then calls submit, which otherwise runs at
 * once. submit either sends a relation message naming the approver or updates the original message
 * with the chosen status, and response 1027 closes the screen.
 */
package cn.soldalix.architecture.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalManager;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageFileUtils;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CanvasView;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 审批意见
 */
@FragmentName(value = "ApprovalCommendFragment")
public class ApprovalCommendFragment extends SimpleListFragment<CategoryResp.Category> {
    @SimpleAutowire(value = "group_id")
    String mGroupId;
    @SimpleAutowire(value = "group_name")
    String mGroupName;
    @SimpleAutowire(value = "group_number")
    String mGroupNumer;
    @SimpleAutowire(value = "message_type")
    String mMessageType;
    @SimpleAutowire(value = "msg_id")
    String mMsgId;
    @SimpleAutowire(value = "self_appraisal")
    ArrayList<String> filterIds;
    private FaceEditText editText;
    private CanvasView canvasView;

    /**
     * Starts as the first category; its status code decides which path onLeftButtonClick and
     * submit take.
     */
    private CategoryResp.Category selectedCategory;
    /**
     * File id of the uploaded signature, set only by a successful 768 response; while it is blank,
     * no media is attached.
     */
    private String uploadedUrl;
    /**
     * The saved signature PNG; submit reads its name and length when uploadedUrl is set.
     */
    private File imageFile;
    /**
     * Member chosen for status "6"; it must be set before that category can be submitted.
     */
    private GroupRelationInfo approver;
    /**
     * Footer that stays hidden unless the sign setting response reports "1".
     */
    private View canvasContainer;
    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_with_check;
    }

    public static Intent createIntent(Context context, String groupNum, String messageId, String messageType, String groupId, String groupName, ArrayList<String> filterIds, Class mClass) {
      // The injected values must stay in the same order as the autowired keys: group_number,
      // msg_id, message_type, self_appraisal, group_id, group_name.
      return   IntentAutowire.injectIntent(createActivityIntent(context, mClass), ApprovalCommendFragment.class,groupNum,messageId,messageType,filterIds,groupId,groupName);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<CategoryResp.Category> items = CollectionFactory.newArrayList();
        // The first category is preselected, so addCategories must add at least one item.
        addCategories(items);
        selectedCategory = items.get(0);
        selectedCategory.setIsSelect(1);
        adapter.setNewData(items);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // A blank footer whose height is set to the dp_10 dimension.
        View decor = inflater.inflate(R.layout.list_section_item, recyclerView, false);
        ViewGroup.LayoutParams layoutParams = decor.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.height = getResources().getDimensionPixelOffset(cn.soldalix.groups.R.dimen.dp_10);
        }
        adapter.addFooterView(decor);
        // The signature footer is added hidden; response 9745 may reveal it later.
        canvasContainer = inflater.inflate(R.layout.canvas_view, recyclerView, false);
        canvasContainer.findViewById(R.id.clear_canvas).setOnClickListener(this);
        canvasView = (CanvasView) canvasContainer.findViewById(R.id.canvas_view);
        adapter.addFooterView(canvasContainer);
        canvasContainer.setVisibility(View.GONE);

        View view = inflater.inflate(R.layout.publish_message_text, recyclerView, false);
        adapter.addFooterView(view);
        editText = (FaceEditText) view.findViewById(cn.soldalix.ui.R.id.text);
        editText.setHint(R.string.leave_reason_hint);
        editText.setMaxLength(200);
        editText.setBackgroundColor(getResources().getColor(R.color.white));

        // Only these three message types fetch a sign setting; the progress dialog stays up until
        // response 9745 dismisses it.
        if("1248".equals(mMessageType) || "1001".equals(mMessageType) || "1235".equals(mMessageType)){
            String parentId = ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(),mGroupNumer);
            initHandler();
            showProgressCancelable(R.string.loading_data);
            new ApprovalManager(getAppContext()).getApproveSignSetting(mMessageType,parentId,new WeakRefResponseListener(this));
        }
    }


    /**
     * Every category starts unselected; status is the code that submit and onLeftButtonClick
     * branch on.
     */
    public CategoryResp.Category createCategory(int text, String status){
        CategoryResp.Category category = new CategoryResp.Category();
        category.setIsSelect(0);
        category.setCategoryName(getString(text));
        category.setStatus(status);
        return category;
    }

    /**
     * Single selection: every flag is cleared, then the one at selectIndex is set; selectIndex
     * must lie inside the list.
     */
    public void selectCategory(int selectIndex, List<CategoryResp.Category> categories) {
        if (!Utility.isEmpty(categories)) {
            for (CategoryResp.Category c : categories) {
                c.setIsSelect(0);
            }
            categories.get(selectIndex).setIsSelect(1);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this,R.string.approval_start_agree);


        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window so that the focused remark field stays visible, and
        // STATE_HIDDEN keeps the keyboard closed on entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * The order matters because the first item is the default; the codes are 4 for agree, 6 for
     * next-step person and 5 for disagree.
     */
    protected void addCategories(List<CategoryResp.Category> items){
        items.add(createCategory(R.string.approval_agree,"4"));
        items.add(createCategory(R.string.approval_next_step_person,"6"));
        items.add(createCategory(R.string.approval_disagree,"5"));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        selectedCategory = (CategoryResp.Category) adapter.getItem(position);
        selectCategory(position, this.adapter.getData());
        // The picker opens on every tap of the next-step row, so the approver can be changed.
        if("6".equals(selectedCategory.getStatus())){
            pickApprover();
        }
    }

    private void pickApprover() {
        // A fresh list holding only the current user's id is passed to the picker as its filter
        // list.
        ArrayList<String> filterIds = new ArrayList<>();
        filterIds.add(getUserId2());
        Intent intent = GroupMembers.createIntent(getActivity(), mGroupId, mGroupNumer,mGroupName,false,null,filterIds);
        // Type 1050 limits the shown user types to "2", and type 1248 forwards the autowired
        // filterIds.
        if("1050".equals(mMessageType)){
            ArrayList<String> userTypes = new ArrayList<>(1);
            userTypes.add("2");
            GroupMembers.putShowUserTypes(intent,userTypes);
        }else if("1248".equals(mMessageType)){
            intent.putExtra("filter_ids", this.filterIds);
        }
        startActivityWithCallback(intent, 222, new BaseResponseFragment.OnResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                String text = data.getStringExtra("text");
                // A blank result, or one that fails to parse, keeps the previous approver; the
                // parsed approver's id is reset to null, and the redraw shows the name.
                if(!StringUtils.isEmpty(text)){
                    approver = GroupRelationInfo.parseInfo(text);
                    if(approver != null){
                        approver.setId((Long) null);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    protected void onLeftButtonClick(View v, int sectionId) {
        super.onLeftButtonClick(v, sectionId);
        // Status "6" without an approver only shows a toast and submits nothing.
        if ("6".equals(selectedCategory.getStatus()) && approver == null) {
            showLongToastRes(R.string.please_selected_approval_person);
        } else if (canvasView.isDrawn()) {
           showProgress(R.string.submitting_data,true);
            String fileName = System.currentTimeMillis() + ".png";
            imageFile = ImageFileUtils.saveBitmapToCache(canvasView.getBitmap(), fileName);
            if(imageFile.exists()){
                initHandler();
                FileManager.getInstance(getAppContext()).uploadFileWithProgress(imageFile.getPath(), fileName, fileName, null, new WeakRefResponseListener(this));
            }
        } else {
            submit();
        }
    }

    private void submit() {
        initHandler();
        showProgress(R.string.submitting_data,true);
        // The notifier status is updated before either send path runs.
        ContentQueries.MarkNotifier.updateStatusAndNotify(getActivity(), MessageManager.getNotifyUri(mGroupNumer),mGroupNumer, mMsgId,getUserId2());
        if("6".equals(selectedCategory.getStatus())){
            // This path passes uploadedUrl and imageFile as they stand, which are unset when no
            // signature was drawn.
            MessageManager.getInstance(getActivity()).sendRelationMessageWithFile(mGroupNumer,mMsgId,getUserId2(),approver,mMessageType,1,uploadedUrl,imageFile,new WeakRefResponseListener(this),
                    MessageManager.getMessagesUri(mGroupNumer));
        }else {
            Message message = new Message();
            // mMsgId must parse as a long; otherwise submit returns without sending anything.
            try {
                message.setId(Long.parseLong(mMsgId));
            } catch (NumberFormatException e) {
                return;
            }
            String content = editText.getText().toString();
            // A blank remark is left unset rather than sent empty.
            if (StringUtils.isNotBlank(content)) {
                message.setRemark(content);
            }
            message.setGroupId(mGroupNumer);
            // The signature is attached as a single "photo" media carrying the file id, file name,
            // byte size and status "1".
            if (StringUtils.isNotBlank(uploadedUrl)) {
                ArrayList<Media> medias = new ArrayList<>();
                message.setMedias(medias);
                Media media = new Media();
                media.setType("photo");
                media.setFileId(uploadedUrl);
                media.setFileName(imageFile.getName());
                media.setSize(String.valueOf(imageFile.length()));
                media.setStatus("1");
                medias.add(media);
            }
            message.setRefId(MessageManager.newUuid());
            message.setType(mMessageType);
            Utility.fillMessageSender(message);
            String status = selectedCategory.getStatus();
            message.setStatus(status);
            // Statuses 8 and 10, which none of the three categories added here uses, list the
            // current user as executor in toUsers; getUserId2 must then parse as a long.
            if("8".equals(status) || "10".equals(status)){
               List<Praise> users = new ArrayList<>();
                Praise praise = new Praise();
                praise.setUserId(Long.parseLong(getUserId2()));
                praise.setType("executor");
                users.add(praise);
                message.setToUsers(users);
            }
            MessageManager.getInstance(getActivity()).updateMessage(message,getUserId2(),1,new WeakRefResponseListener(this),
                    MessageManager.getMessagesUri(mGroupNumer));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // The signature canvas is revealed only when the first metadata entry's signStatus is
            // "1"; otherwise confirm submits without a signature.
            case 9745:{
                dismissProgress();
                ApprovalResp resp = (ApprovalResp) response.getData();
                if(resp != null){
                    List<ApprovalMetaData> metaDatas = resp.getMetaDatas();
                    if(Utility.isNotEmpty(metaDatas)){
                        String status = metaDatas.get(0).getSignStatus();
                        if("1".equals(status)){
                            canvasContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
                break;
            case 1027: {
                dismissProgress();
                closeSelf();
            }
                break;
            // Only code 1 with a non-empty file id goes on to submit; any other outcome shows a
            // failure toast and leaves the screen open.
            case 768: {
                dismissProgress();
                FileResp resp = (FileResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    FileResp.FileInfo fileInfo = resp.getFile();
                    if (fileInfo != null && !StringUtils.isEmpty(fileInfo.getId())) {
                        this.uploadedUrl = fileInfo.getId();
                        submit();
                    } else {
                        showLongToastRes(R.string.action_failed);
                    }
                } else {
                    showLongToastRes(R.string.action_failed);
                }
            }
                break;
            default: {
                super.handleResponse(response);
            }
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CategoryResp.Category item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, item.getCategoryName());
        CheckableLinearLayout itemView = holder.getView(R.id.group);
        Checkable checkbox = holder.getView(cn.soldalix.ui.R.id.checkbox);
        itemView.setCheckableChild(checkbox);
        itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pref_item_divider_none));
        itemView.setChecked(item.getIsSelect().intValue() == 1);
        if("6".equals(item.getStatus()) && approver != null){
            holder.setText(R.id.value,StringUtils.nullToEmpty(approver.getName()));
        }else {
            holder.setText(R.id.value,"");
        }
    }

    @Override
    public void onClick(View v) {
        // The clear button wipes the signature; other clicks, such as the confirm button, go to
        // the superclass.
        if (v.getId() == R.id.clear_canvas) {
            canvasView.clear();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        canvasView.recycle();
    }
}
