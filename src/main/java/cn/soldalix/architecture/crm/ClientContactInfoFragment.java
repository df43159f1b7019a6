/*
 * Shows one CRM contact of a group, either as a blank form for adding a new contact or as the
 * details of an existing one, chosen in onCreate by whether a "relation_id" argument is present.
 * onViewCreated wires the key/value rows, then onActivityCreated decides edit rights and fills the
 * rows from relationInfo. Field edits open another screen with request codes 1 to 4 and return
 * through onActivityResult, which updates both the text views and the cached meta data. The avatar
 * goes from the ImagePicker chooser to onPathSelected, which uploads it, and then to
 * onUploadFinished. New contacts, avatar changes and deletions (status "d") are all sent with
 * CRMManager.updateRelations, and handleResponse reacts to request id 3844 by finishing, closing
 * or broadcasting CRM_CONTACT_DATA_CHANGED.
 */
package cn.soldalix.architecture.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.PhoneDialer;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户的联系人信息
 */
@FragmentName("CRMClientContactInfoFragment")
public class ClientContactInfoFragment extends BaseResponseFragment implements View.OnClickListener,View.OnLongClickListener, OptionsDialog.OnItemSelectListener, ImagePicker.PathListener,
        ImagePicker.UploadListener {

    /**
     * Read from the "group_number" argument; sent with every updateRelations call and used in the
     * edit-rights check.
     */
    private String groupNumber;
    /**
     * A non-empty value marks an existing contact; it is also passed to the per-field edit
     * screens.
     */
    private String relationId;
    /**
     * 是编辑还是最后提交
     */
    private boolean isExisting;

    /**
     * The value views below are bound in onViewCreated, so they are null until that callback has
     * run.
     */
    private ImageView avatarView;
    private TextView nameView;
    /**
     * Related id of the contact's "m_job" meta entry, or null when it has none; passed to the job
     * edit screen and replaced when that screen returns a new entry.
     */
    private Long jobId;
    private TextView jobView;
    /**
     * Passed to the mobile edit screen as a string when non-null.
     */
    private Long mobileId;
    private TextView mobileView;
    /**
     * Related id of the "m_mail" meta entry, or null; handled the same way as jobId.
     */
    private Long emailId;
    private TextView emailView;
    /**
     * Path returned by a finished upload; for a new contact it is only stored and is sent with the
     * submission.
     */
    private String avatarUrl;
    /**
     * The whole mobile row; it keeps its own click and long-click listeners so that a read-only
     * viewer can still dial the number.
     */
    private View mobileItem;

    /**
     * Created lazily by getImagePicker and released in onDestroyView.
     */
    private ImagePicker avatarPicker;
    /**
     * Built once on first use with item 0 (remove) and item 1 (cancel); cleared in onDestroyView.
     */
    private OptionsDialog actionSheet;
    /**
     * Parsed from the "json_string" argument, and only for existing contacts. Edits change it in
     * place, so it stays null while adding a new contact.
     */
    private GroupRelationInfo relationInfo;
    /**
     * Created on the first dial and dismissed in onDestroyView.
     */
    private PhoneDialer phoneDialer;
    /**
     * Only computed for existing contacts; every check pairs it with isExisting, so its false
     * default does not matter for new contacts.
     */
    private boolean canEdit;

    /**
     * Builds the picker on first use, so picker results and permission callbacks can still reach
     * one after onDestroyView has reset the field.
     */
    private ImagePicker getImagePicker() {
        if (avatarPicker == null) {
            avatarPicker = new ImagePicker(getActivity(), this, this, this);
        }
        return avatarPicker;
    }

    /**
     * 编辑联系人信息，从返回的intent中更新职务或邮箱
     * @param data 返回的intent对象
     * @param textValue 职务或邮箱
     */
    private void updateJobFromIntent(Intent data, String textValue) {
        // Without a "json_string" extra, an existing job entry was edited, so only the cached
        // "m_job" entries take the new text.
        if (!data.hasExtra("json_string")) {
            // A non-null jobId means the contact already has a job entry, so there is one to
            // rewrite; otherwise nothing changes here.
            if (jobId != null && relationInfo != null) {
                List<MetaData> metaDatas = relationInfo.getMetaDatas();
                if (metaDatas != null && !metaDatas.isEmpty()) {
                    for (MetaData metaData : metaDatas) {
                        // Every "m_job" entry gets the new text, not only the one whose id equals
                        // jobId.
                        if ("m_job".equals(metaData.getMetaType())) {
                            metaData.setObj(textValue);
                        }
                    }
                }
            }
        } else {
            // The "json_string" extra carries a newly created meta entry. Its related id becomes
            // jobId, so the next job edit targets that entry.
            if (relationInfo != null) {
                MetaData metaData = MetaData.fromJsonString(data.getStringExtra("json_string"));
                if (metaData != null) {
                    jobId = metaData.getRelatedId();
                    List<MetaData> relationInfoMetaDatas = relationInfo.getMetaDatas();
                    // The old entries are copied into a fresh list and the new one is appended,
                    // which also works when the original list is null or empty.
                    List<MetaData> metaDataList = new ArrayList<MetaData>();
                    if (relationInfoMetaDatas != null && !relationInfoMetaDatas.isEmpty()) {
                        metaDataList.addAll(relationInfoMetaDatas);
                    }
                    metaDataList.add(metaData);
                    relationInfo.setMetaDatas(metaDataList);
                }
            }
        }
    }

    /**
     * Mirrors updateJobFromIntent for "m_mail" entries and emailId. Without relationInfo, as for a
     * new contact, only emailView holds the text, and that is what the submission reads.
     */
    private void updateEmailFromIntent(Intent data, String textValue) {
        if (relationInfo == null) {
            return;
        }
        if (!data.hasExtra("json_string")) {
            List<MetaData> metaDatas = relationInfo.getMetaDatas();
            if (emailId != null && metaDatas != null) {
                for (MetaData metaData : metaDatas) {
                    if ("m_mail".equals(metaData.getMetaType())) {
                        metaData.setObj(textValue);
                    }
                }
            }
        } else {
            MetaData metaData = MetaData.fromJsonString(data.getStringExtra("json_string"));
            if (metaData != null) {
                emailId = metaData.getRelatedId();
                List<MetaData> metaDataList = new ArrayList<MetaData>();
                if (relationInfo.getMetaDatas() != null) {
                    metaDataList.addAll(relationInfo.getMetaDatas());
                }
                metaDataList.add(metaData);
                relationInfo.setMetaDatas(metaDataList);
            }
        }
    }

    /**
     * Name, job, email and avatar rows only become tappable through this method. It is called for
     * new contacts and for editable existing ones, so read-only viewers get inert rows.
     */
    private void bindClickListeners(@NonNull View view) {
        //头像
        View imageItem = view.findViewById(R.id.avatar_item);
        imageItem.setOnClickListener(this);
        //名字
        View nameItem = view.findViewById(R.id.name);
        nameItem.setOnClickListener(this);
        //职务
        View jobItem = view.findViewById(R.id.job);
        jobItem.setOnClickListener(this);
        //邮箱
        View emailItem = view.findViewById(R.id.email);
        emailItem.setOnClickListener(this);
    }

    /**
     * Returns early when the sheet is already visible so a second tap does not show it again. Item
     * ids 0 and 1 are what onItemSelected switches on.
     */
    private void showActionSheet() {
        if (actionSheet != null && actionSheet.isShowing()) {
            return;
        }
        if (actionSheet == null) {
            actionSheet = new OptionsDialog(getActivity());
            actionSheet.setItemListener(this);
            actionSheet.addResItem(0, R.string.remove_title);
            actionSheet.addResItem(1, R.string.cancel);
        }
        actionSheet.show();
    }

    /**
     * Hides a row's arrow and moves its value to the right margin, so read-only rows do not look
     * editable.
     */
    private void formatValueItem(View item) {
        View arrowV = item.findViewById(R.id.arrow);
        arrowV.setVisibility(View.GONE);
        TextView valueV = (TextView) item.findViewById(R.id.value);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) valueV.getLayoutParams();
        lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_value_margin_right);
    }

    @Override
    @Nullable
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crm_client_contact_info, container, false);
    }

    /**
     * Responses can arrive after the fragment is detached, so nothing is touched unless it is
     * still added.
     */
    @Override
    protected void handleResponse(@NonNull Response response) {
        if (!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 3844:
                GroupClientsResp resp = (GroupClientsResp) response.getData();
                // A code of 1 counts as success; any other code or a null body dismisses the
                // progress and shows the server error.
                if ((resp != null) && (resp.getCode() == 1)) {
                    if (!isExisting) {
                        // A new contact was created, so the screen returns to its caller.
                        setResultAndFinish(null);
                    } else {
                        // Reads back the first relation of the request that was sent. Status "d"
                        // is only set by the remove action, so this branch tells a deletion apart
                        // from an avatar update.
                        GroupRelationInfo info = ((CRMManager.ClientRequestData) request.getData()).getRelations().get(0);
                        if ("d".equals(info.getStatus())) {
                            Intent intent = new Intent("cn.soldalix.yjl.ly.action.CRM_CONTACT_DATA_CHANGED");
                            CRMManager.sendLocalBroadcast(getActivity(), intent);
                            closeSelf();
                        } else {
                            // A null avatar URL skips both the display and the change broadcast.
                            String url = info.getAvatarUrl();
                            if (url != null) {
                                ImageDisplayUtils.displayAvatar(avatarView, url);
                                Intent intent = new Intent("cn.soldalix.yjl.ly.action.CRM_CONTACT_DATA_CHANGED");
                                CRMManager.sendLocalBroadcast(getActivity(), intent);
                            }
                            // Closes the progress on the avatar-update path, because
                            // onUploadFinished leaves it open for existing contacts.
                            dismissProgress();
                        }
                    }
                } else {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * item 选择回调
     *
     * @param dialog 要进行选择的 dialog
     * @param item   被选中的item
     */
    @Override
    public void onItemSelected(@NonNull OptionsDialog dialog, @NonNull OptionsDialog.OptionItem item) {
        // Only item 0 (remove) acts; cancel needs no work. relationInfo is non-null here because
        // the sheet is only offered for existing contacts, and onCreate closes the screen when
        // parsing fails.
        final Activity activity = getActivity();
        if (dialog == actionSheet) {
            switch (item.getId()) {
                case 0:
                    List<GroupRelationInfo> relationInfos = new ArrayList<GroupRelationInfo>(1);
                    // The deletion request carries only the contact's id and status "d"; the cast
                    // lets setStatus be called through BaseData.
                    GroupRelationInfo info = new GroupRelationInfo();
                    info.setId(relationInfo.getRelatedId());
                    ((BaseData) info).setStatus("d");
                    relationInfos.add(info);
                    initHandler();
                    showProgress(R.string.submitting_data, false);
                    new CRMManager(activity.getApplicationContext()).updateRelations(new ArrayList<>(relationInfos), groupNumber, getUserId2(), new WeakRefResponseListener(this));
                    break;
            }
        }
    }

    /**
     * 选择图片回调
     */
    @Override
    public void onPathSelected(@NonNull ImagePicker picker, String path) {
        // The picked image is uploaded right away with the avatar-upload message, and the outcome
        // arrives in onUploadFinished.
        picker.upload(path, R.string.uploading_avatar, false);
    }

    /**
     * 上传完成的回调
     */
    @Override
    public void onUploadFinished(@NonNull ImagePicker picker, String path, Response r) {
        // An empty path is treated as a failed upload, and the error is read from r.
        if (!StringUtils.isEmpty(path)) {
            avatarUrl = path;
            if (isExisting) {
                // An existing contact is updated at once with only its id and the new avatar. The
                // progress stays open until handleResponse sees request 3844.
                List<GroupRelationInfo> relationInfos = new ArrayList<GroupRelationInfo>(1);
                GroupRelationInfo info = new GroupRelationInfo();
                info.setId(relationInfo.getRelatedId());
                info.setAvatar(avatarUrl);
                relationInfos.add(info);
                new CRMManager(getActivity().getApplicationContext()).updateRelations(new ArrayList<>(relationInfos), groupNumber, getUserId2(), new WeakRefResponseListener(this));
            } else {
                // For a new contact the image is only previewed; avatarUrl is sent later when the
                // ok button submits the form.
                ImageDisplayUtils.displayAvatar(avatarView, avatarUrl);
                dismissProgress();
            }
        } else {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), r, 0);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> grantedPermissions) {
        super.onPermissionsGranted(requestCode, grantedPermissions);
        // Forwards the grant to the picker so it can resume the action that needed the permission,
        // creating the picker if necessary.
        getImagePicker().onPermissionsGranted(requestCode, grantedPermissions);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // Edit rights are only checked for existing contacts, passing the current user id twice; a
        // new contact is always editable.
        if (isExisting) {
            canEdit = ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId);
        }
        final View v = getView();
        if (v != null) {
            if (isExisting) {
                // Read-only viewers get no click listeners on the avatar, name, job or email rows,
                // and the arrows are hidden. The mobile row stays tappable so the number can be
                // dialed.
                if (!canEdit) {
                    //群组关系人没有权限编辑
                    View item = v.findViewById(R.id.avatar_item);
                    View articleV = item.findViewById(R.id.arrow);
                    articleV.setVisibility(View.GONE);
                    View avatarV = v.findViewById(R.id.avatar);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) avatarV.getLayoutParams();
                    lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_value_margin_right);

                    //格式化items
                    formatValueItem(v.findViewById(R.id.name));
                    formatValueItem(v.findViewById(R.id.job));
                    formatValueItem(v.findViewById(R.id.mobile_num));
                    formatValueItem(v.findViewById(R.id.email));
                } else {
                    //右上角按钮状态
                    UIAction.setRightImageButton(v, R.drawable.ic_more, this);
                    // Editable existing contacts get the more button, which opens the remove
                    // sheet; new contacts get the ok button, which submits the form.
                    bindClickListeners(v);
                }
            } else {
                //右上角按钮状态
                bindClickListeners(v);
                UIAction.setRightImageButton(v, R.drawable.ic_ok, this);
            }
        }

        // relationInfo is null for new contacts, so their rows stay empty.
        if (null != relationInfo) {
            //Name
            nameView.setText(StringUtils.nullToEmpty(relationInfo.getName()));
            //Mobile
            mobileView.setText(StringUtils.nullToEmpty(relationInfo.getMobile()));
            if (isExisting && !canEdit) {
                // In read-only mode the mobile row is clickable only when there is a number, since
                // a click there dials.
                mobileItem.setClickable(mobileView.length() > 0);
            }
            ImageDisplayUtils.displayAvatar(avatarView, relationInfo.getAvatarUrl());

            List<MetaData> metaDatas = relationInfo.getMetaDatas();
            if (metaDatas != null && !metaDatas.isEmpty()) {
                // When several entries share a type, the last one sets both the shown text and the
                // stored id.
                for (MetaData metaData : metaDatas) {
                    String metaType = metaData.getMetaType();
                    if ("m_job".equals(metaType)) {
                        jobId = metaData.getRelatedId();
                        jobView.setText(StringUtils.nullToEmpty(metaData.getObj()));
                    } else if ("m_mail".equals(metaType)) {
                        emailId = metaData.getRelatedId();
                        emailView.setText(StringUtils.nullToEmpty(metaData.getObj()));
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Picker request codes go to the picker before the result code is checked, so it also sees
        // cancelled results.
        if ((requestCode == 7001) ||
                (requestCode == 7002) ||
                (requestCode == 7003)) {
            getImagePicker().onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Cancelled or failed edits are passed to the superclass unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String textValue;
        switch (requestCode) {
            // Codes 1 to 4 are the name, job, mobile and email requests started in onClick. The
            // view shows an empty string for null, but relationInfo receives the raw value.
            case 1:
                textValue = data.getStringExtra("text");
                nameView.setText(StringUtils.nullToEmpty(textValue));
                if (relationInfo != null) {
                    relationInfo.setName(textValue);
                }
                break;
            case 2:
                textValue = data.getStringExtra("text");
                jobView.setText(textValue);
                updateJobFromIntent(data, textValue);
                break;
            case 3:
                textValue = data.getStringExtra("text");
                mobileView.setText(textValue);
                // The number may have gone from empty to non-empty, or back, so the read-only
                // clickability is refreshed.
                if (isExisting && !canEdit) {
                    mobileItem.setClickable(mobileView.length() > 0);
                }
                if (relationInfo != null) {
                    relationInfo.setMobile(textValue);
                }
                break;
            case 4:
                textValue = data.getStringExtra("text");
                emailView.setText(textValue);
                updateEmailFromIntent(data, textValue);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final Activity activity = getActivity();
        String editText;
        Intent intent;

        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
               activity.onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // For an existing contact the right button only offers removal, because field edits
            // are saved from the edit screens.
            if (isExisting) {
                    showActionSheet();
            } else {
                //提交新的联系人信息
                    String name = nameView.getText().toString();
                // The name is the only required field; an empty name shows a toast and sends
                // nothing.
                if (name.length() < 1) {
                    showLongToastRes(R.string.crm_client_contact_info_err_empty_name);
                        return;
                    }

                // Stays null unless at least one of mobile, email or job is filled. Entries are
                // added in that order, and only for non-empty values.
                List<MetaData> metaDatas = null;
                    GroupRelationInfo info = new GroupRelationInfo();
                    info.setName(name);
                info.setAvatar(avatarUrl);
                info.setGroupId(groupNumber);
                info.setUserType("5");

                //meta_data
                String mobile = mobileView.getText().toString();
                if(!StringUtils.isEmpty(mobile)){
                    metaDatas = new ArrayList<MetaData>();
                    MetaData metaData = new MetaData();
                    metaData.setMetaType("m_mobile");
                    metaData.setObj(mobile);
                    metaDatas.add(metaData);
                }

                String email = emailView.getText().toString();
                if(!StringUtils.isEmpty(email)){
                    if(metaDatas == null){
                        metaDatas = new ArrayList<MetaData>();
                    }
                    MetaData metaData = new MetaData();
                    metaData.setMetaType("m_mail");
                    metaData.setObj(email);
                    metaDatas.add(metaData);
                }

                String job = jobView.getText().toString();
                if(!StringUtils.isEmpty(job)){
                    if(metaDatas == null){
                        metaDatas = new ArrayList<MetaData>();
                    }
                    MetaData metaData = new MetaData();
                    metaData.setMetaType("m_job");
                    metaData.setObj(job);
                    metaDatas.add(metaData);
                }

                info.setMetaDatas(metaDatas);

                List<GroupRelationInfo> relationInfos = new ArrayList<GroupRelationInfo>();
                relationInfos.add(info);
                initHandler();
                showProgress(R.string.submitting_data, false);
                // Succeeds through the 3844 branch of handleResponse, which calls
                // setResultAndFinish because isExisting is false.
                new CRMManager(activity.getApplicationContext()).updateRelations(new ArrayList<>(relationInfos), groupNumber, getUserId2(), new WeakRefResponseListener(this));
            }
        } else if (id == R.id.name) {
            editText = getFormattedString(R.string.hint_input_what, R.string.crm_client_contact_info_name);
            // A new contact edits the text locally in EditSingleText. An existing one opens the
            // relation editor with a meta id and a field index: 0 name, 1 job, 2 mobile, 3 email.
            if (!isExisting) {
                intent = EditSingleText.createIntent(activity);
            } else {
                intent = NormalActivity.openCrmRelation(activity, groupNumber, relationId, null, 0);
            }
            EditSingleText.putTextExtras(intent, getString(R.string.crm_client_contact_info_name), nameView.getText().toString(),
                    editText, 0, editText, 1, false, 16);
            startActivityForResult(intent, 1);

        } else if (id == R.id.job) {
            editText = getFormattedString(R.string.hint_input_what, R.string.crm_client_contact_info_job);
            if (!isExisting) {
                intent = EditSingleText.createIntent(activity);
            } else {
                intent = NormalActivity.openCrmRelation(activity, groupNumber, relationId, jobId != null ? String.valueOf(jobId) : null, 1);
            }
            EditSingleText.putTextExtras(intent, getString(R.string.crm_client_contact_info_job), jobView.getText().toString(),
                    editText, 0, null, 1, false, 16);
            startActivityForResult(intent, 2);
        } else if (id == R.id.mobile_num) {
            // Read-only viewers dial the number instead of editing it.
            if (isExisting && !canEdit) {
                dialMobile();
            } else {
                editText = getFormattedString(R.string.hint_input_what, R.string.crm_client_contact_info_mobile_num);
                if (!isExisting) {
                    intent = EditSingleText.createIntent(activity);
                } else {
                    intent = NormalActivity.openCrmRelation(activity, groupNumber, relationId, mobileId != null ? String.valueOf(mobileId) : null, 2);
                }
                EditSingleText.putTextExtras(intent, getString(R.string.crm_client_contact_info_mobile_num), mobileView.getText().toString(),
                        editText, 0, null, 1, false, 32);
                startActivityForResult(intent, 3);
            }
        } else if (id == R.id.email) {
            editText = getFormattedString(R.string.hint_input_what, R.string.crm_client_contact_info_email);
            if (!isExisting) {
                intent = EditSingleText.createIntent(activity);
            } else {
                intent = NormalActivity.openCrmRelation(activity, groupNumber, relationId, emailId != null ? String.valueOf(emailId) : null, 3);
            }
            EditSingleText.putTextExtras(intent, getString(R.string.crm_client_contact_info_email), emailView.getText().toString(),
                    editText, 0, null, 1, false, 32);
            startActivityForResult(intent, 4);
        } else if (id == R.id.avatar_item) {
            // The chooser only opens when Utility.checkSdcardAvailable passes.
            if (Utility.checkSdcardAvailable(activity)) {
                getImagePicker().showChooser();
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fragment stays in add mode with no group number.
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupNumber = arguments.getString("group_number");
            relationId = arguments.getString("relation_id");
            isExisting = !StringUtils.isEmpty(relationId);
            if (isExisting) {
                String jsonString = arguments.getString("json_string");

                if (!StringUtils.isEmpty(jsonString)) {
                    relationInfo = GroupRelationInfo.parseInfo(jsonString);
                }

                // An existing contact whose JSON is missing or does not parse cannot be shown, so
                // the screen closes itself.
                if (relationInfo == null) {
                    closeSelf();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each helper is released and its field reset, so the lazy getters build fresh ones if the
        // view is created again.
        if (actionSheet != null) {
            actionSheet.clear();
            actionSheet = null;
        }
        if (avatarPicker != null) {
            avatarPicker.release();
            avatarPicker = null;
        }
        if (phoneDialer != null) {
            phoneDialer.dismiss();
            phoneDialer = null;
        }

    }

    /**
     * Only registered on the mobile row; returning false when there is no number leaves the long
     * click unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (mobileView.length() > 0) {
            dialMobile();
            return true;
        }
        return false;
    }

    /**
     * Shows the dial menu for the number currently displayed, not the stored one, so unsaved edits
     * are used.
     */
    private void dialMobile() {
        if (phoneDialer == null) {
            phoneDialer = new PhoneDialer();
        }
        phoneDialer.showPhoneMenu(mobileView.getText().toString(), getActivity());
    }

    /**
     * Binds the key labels and value views that onActivityCreated later fills, so this must run
     * first, as the fragment lifecycle ensures.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        //Name
        View item = view.findViewById(R.id.name);
        ((TextView) item.findViewById(R.id.key)).setText(R.string.crm_client_contact_info_name);
        nameView = (TextView) item.findViewById(R.id.value);

        //Job
        item = view.findViewById(R.id.job);
        ((TextView) item.findViewById(R.id.key)).setText(R.string.crm_client_contact_info_job);
        jobView = (TextView) item.findViewById(R.id.value);

        //Mobile
        mobileItem = view.findViewById(R.id.mobile_num);
        mobileItem.setOnClickListener(this);
        mobileItem.setOnLongClickListener(this);
        ((TextView) mobileItem.findViewById(R.id.key)).setText(R.string.crm_client_contact_info_mobile_num);
        mobileView = (TextView) mobileItem.findViewById(R.id.value);

        //EMail
        item = view.findViewById(R.id.email);
        ((TextView) item.findViewById(R.id.key)).setText(R.string.crm_client_contact_info_email);
        emailView = (TextView) item.findViewById(R.id.value);

        // The email row is last, so its divider is replaced while its padding is kept.
        UIAction.setBackgroundKeepPadding(item, R.drawable.bg_pref_item_divider_none);

        //头像
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);

        if (isExisting) {
            UIAction.setFragmentTitleRes(this, R.string.crm_client_contact_info_title);
        } else {
            UIAction.setFragmentTitleRes(this, R.string.crm_client_contact_info_add_title);
            // New contacts start with the default avatar until an upload completes.
            avatarView.setImageResource(R.drawable.ic_avatar_def_2);
        }
    }
}
