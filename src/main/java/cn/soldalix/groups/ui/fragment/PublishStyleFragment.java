/*
 * Drives the form for publishing a teacher or student style post: one picture, the identity (group
 * relation) it is posted as, role categories, a title, body text and, for the teacher variant, the
 * places it is shown at. onActivityCreated restores the identity from a per-user cache and also
 * asks the server for the group's users; once an identity is settled, the fragment fetches that
 * sender's messages of this type, and a 1024 reply supplies the first one as a draft through
 * fillDraft. Picker screens return through onActivityResult under request codes 306 to 309, and
 * server replies arrive in handleResponse. Both update the shared fields that buildMessage later
 * validates and turns into a Message. When a draft with an id is loaded, sending updates it
 * instead of creating a new message.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.importanttask.SelectJobFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.SelectNoticeGroup;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImageUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@FragmentName("PublishStyleFragment")
public class PublishStyleFragment extends BasePublishFragment {

    private View iconItemView;
    private ImageView iconView;
    private TextView styleNameView;
    private TextView roleKeyView;
    private TextView roleValueView;
    private EditText titleEdit;

    /**
     * Either a local file path from the image picker, which starts with "/" and is compressed and
     * uploaded by buildMessage, or the file id of a draft's existing picture, for which no new
     * media is sent.
     */
    private String imagePath;
    /**
     * Message loaded for the current identity; when set, its id is reused so sending updates it,
     * and its old media are marked for deletion if a new picture is chosen.
     */
    private Message draftMessage;
    /**
     * Receiver type for the identity lookup, fixed in onActivityCreated: "4" for the student
     * variant (1163), "2" for the teacher variant (1161), "1" otherwise.
     */
    private String receiverType;
    /**
     * 群关系(身份)
     */
    private GroupRelationInfo groupRelation;

    /**
     * Created lazily on first use and then reused; its confirm button opens the contact picker.
     */
    private CustomDialog identityDialog;
    private DisplayImageOptions imageOptions;
    /**
     * Assigned only by requestGroupUsers; loadGroupList calls through it, so the group-users
     * request must have been made first.
     */
    private GroupManager publishService;

    /**
     * Selected role categories; null or empty means none chosen, which buildMessage rejects for
     * the teacher variant.
     */
    private List<CategoryResp.Category> categories;

    /**
     * School group id used to scope the place list request.
     */
    private String scopeName;
    /**
     * True when the range picker returned "select all"; it then overrides groupInfos both in the
     * range text and in the ids handed back to the picker.
     */
    private boolean selectAll;
    /**
     * Set in onViewCreated: true for normal members and for every student-style post; it decides
     * whether the identity row shows its arrow and how applyGroupRelations picks an identity.
     */
    private boolean canEditRange;
    /**
     * This value view and placeItemView exist only for the teacher style, because onViewCreated
     * creates them only then.
     */
    private TextView rangeView;
    /**
     * Places the post is shown at; each becomes a "place" recipient in buildMessage.
     */
    private List<GroupInfo> groupInfos;
    private View placeItemView;

    /**
     * Requests messages of this type in the group, filtered to the given sender; the id string
     * must be numeric, or Long.parseLong throws NumberFormatException.
     */
    private void loadGroupMessages(String id) {
        GetMessageListOptions options = new GetMessageListOptions();
        options.setDirection("up");
        options.setMessageType(getMessageType());
        options.setGroupNumber(groupNumber);
        Utility.fillMessageSender(options);
        options.setSenderUserId(Long.parseLong(id));
        options.setFilterType("user");
        MessageManager.getInstance(getActivity().getApplicationContext()).
                getMessageList(options, getUserId(), 0, 7, null, new WeakRefResponseListener(this));
    }

    /**
     * Shows a confirm dialog naming the current identity before the user may switch it; it does
     * nothing when no identity is set or the dialog is already showing.
     */
    private void showIdentityDialog() {
        if (!(groupRelation == null || (identityDialog != null && identityDialog.isShowing()))) {
            if (identityDialog == null) {
                identityDialog = UIAction.createMgDialog(getActivity());
                identityDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                identityDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 308 brings the chosen contact back to onActivityResult,
                        // which replaces the identity.
                        startActivityForResult(NormalActivity.buildContactTypeIntent(getActivity(), groupNumber, receiverType), 308);
                    }
                });
            }
            String string = getString(R.string.style_select_identity_confirm, StringUtils.nullToEmpty(groupRelation.getName()));
            identityDialog.setMessage(string);
            identityDialog.show();
        }
    }

    /**
     * Shows progress and asks for the group's users of receiverType.
     */
    private void requestGroupUsers() {
        showProgress();
        // A new manager is created on each call and kept in publishService for the later place
        // requests.
        publishService = new GroupManager(getActivity().getApplicationContext());
        publishService.getGroupUserInfosByType(getUserId(), receiverType, groupNumber, true,
                new WeakRefResponseListener(this));
    }

    /**
     * Opens the role picker for the current variant; both pickers answer under request code 307,
     * and other message types open nothing.
     */
    private void openRolePicker() {
        String messageType = getMessageType();

        if ("1161".equals(messageType)) {
            Intent contactIntent = SelectJobFragment.newIntent(getActivity(), "106", groupNumber,
                    1, AppResources.getString(R.string.style_select_role), categories);
            contactIntent.putExtra("message_type", getMessageType());
            startActivityForResult(contactIntent, 307);
        } else if ("1163".equals(messageType)) {
            //学生特色版
            String subType = "92";

            if ("2".equals(receiverType)) {
                subType = "106";
            }
            // Preselected ids are built only from categories that have an id, e.g. ids 5 and null
            // give ["5"]; the list stays null when no roles are chosen.
            ArrayList<String> superSelectedIds = null;
            if (categories != null && !categories.isEmpty()) {
                superSelectedIds = new ArrayList<String>();
                for (CategoryResp.Category ct : categories) {
                    if (ct.getId() != null) {
                        superSelectedIds.add(String.valueOf(ct.getId()));
                    }
                }
            }
            Intent intent = NormalActivity.buildCategorySelectIntent(getActivity(), superSelectedIds, groupNumber, false, R.string.style_select_role, subType);
            intent.putExtra("message_type", getMessageType());
            intent.putExtra("select_mode", 2);
            startActivityForResult(intent, 307);
        }
    }

    /**
     * Validates in a fixed order, showing one toast and returning null at the first failure:
     * picture, identity, roles (teacher variant only), range (teacher style only), then the base
     * checks. On success it adds the sender, picture media, role JSON, title and place recipients.
     */
    @Override
    protected Message buildMessage(boolean wrap) {
        if (StringUtils.isEmpty(imagePath)) {
            showLongToastRes(R.string.upload_style_img_empty_toast);
            return null;
        }

        // The prompt names teachers or students by receiver type; for type "1" no toast is shown,
        // but the build still stops.
        if (groupRelation == null) {
            if ("2".equals(receiverType)) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.group_members_teacher));
            } else if ("4".equals(receiverType)) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.user_base_info_student));
            }
            return null;
        }

        //教师styleCategory
        String messageType = getMessageType();

        if ("1161".equals(messageType) && (categories == null || categories.isEmpty())) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.teacher_style_role_title));
            return null;
        }

        // isTeacherStyle tests the raw type "1160", which getMessageType maps to "1161", so this
        // and the roles check apply to the same post.
        if (isTeacherStyle() && StringUtils.isEmpty(UIAction.getTrimmedTextOrNull(rangeView))) {
            showShortToast(getFormattedString(R.string.please_input_fmt, R.string.show_rang));
            return null;
        }

        Message message = super.buildMessage(wrap);
        if (message == null) {
            return null;
        }

        // Reusing the draft id lets sendMessageRequest treat this as an update.
        if (draftMessage != null) {
            message.setId(draftMessage.getId());
        }
        List<Media> medias = new ArrayList<Media>();
        File file = null;
        Media media = null;
        // Only a path starting with "/" is uploaded; a draft's server file id fails this test, so
        // no media list is set on the message.
        if (imagePath.startsWith("/")) {
            String filePath = ImageUtil.compressImage(getActivity(), imagePath);
            // A failed compression or a missing output file ends the build with null and no toast.
            if (StringUtils.isEmpty(filePath)) {
                return null;
            }
            file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
            media = new Media();
            media.setType("photo");
            media.setFileId(file.getPath());
            media.setFileName(file.getName());
            media.setSize(String.valueOf(file.length()));
            media.setStatus("1");
            medias.add(media);
            // Each media of the draft is added with status "d" next to the new photo.
            if (draftMessage != null) {
                List<Media> oldMedias = draftMessage.getMedias();
                if (oldMedias != null && !oldMedias.isEmpty()) {
                    for (Media oldMedia : oldMedias) {
                        media = new Media();
                        media.setId(oldMedia.getId());
                        media.setStatus("d");
                        medias.add(media);
                    }
                }
            }
            message.setMedias(medias);
        }

        // The sender is the chosen identity, not the logged-in user; its id must parse as a long.
        message.setSenderUserId(Long.parseLong(groupRelation.getUserId()));
        message.setExtensionType(StringUtils.nullToEmpty(groupRelation.getName()));

        //设置Cateory
        CategoryResp resp = new CategoryResp();
        ArrayList<CategoryResp.Category> cates = new ArrayList<CategoryResp.Category>();
        if (categories != null && !categories.isEmpty()) {
            for (CategoryResp.Category ct : categories) {
                CategoryResp.Category ctr = new CategoryResp.Category();
                ctr.setId(ct.getId());
                ctr.setName(ct.getName());
                cates.add(ctr);

            }
        }
        resp.setCategorys(cates);
        String str = resp.toJson9();

        message.setMsgJson(str);
        message.setTitle(titleEdit.getText().toString().trim());
        // Each place becomes a recipient of user type "place"; with no places the recipient list
        // is left unset.
        if (Utility.isNotEmpty((Collection<?>) groupInfos)) {
            List<Praise> toUsers = new ArrayList<Praise>();
            for (GroupInfo groupInfo : groupInfos) {
                Praise praise = new Praise();
                praise.setUserId(groupInfo.getId());
                praise.setName(groupInfo.getName());
                praise.setUserType("place");
                toUsers.add(praise);
            }
            message.setToUsers(toUsers);
        }
        return message;
    }

    /**
     * Maps the raw type to the one sent: "1162" gives the student type "1163" and "1160" gives the
     * teacher type "1161"; any other type comes from the base class.
     */
    @Override
    protected String getMessageType() {
        if ("1162".equals(messageType)) {
            return "1163";
        } else if ("1160".equals(messageType)) {
            return "1161";
        }

        return super.getMessageType();
    }

    @Override
    protected boolean isEditingExisting() {
        return false;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    /**
     * Student or teacher title by mapped type; any other type falls back to the base title.
     */
    @Override
    protected int getTitleRes() {
        if ("1163".equals(getMessageType())) {
            return R.string.publish_student_style_title;
        }

        if ("1161".equals(getMessageType())) {
            return R.string.publish_teacher_style_title;
        }
        return super.getTitleRes();
    }

    @Override
    protected int getHintRes() {
        return R.string.style_self_criticism_hint;
    }

    /**
     * Any picture, identity, role or non-blank title counts as content, in addition to what the
     * base class checks.
     */
    @Override
    protected boolean hasContent() {
        return !StringUtils.isEmpty(imagePath) || groupRelation != null
                || (categories != null && !categories.isEmpty()) ||
                !StringUtils.isEmpty(titleEdit.getText().toString().trim()) || super.hasContent();
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.style_self_criticism_tip;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_style;
    }

    @Override
    /**
     * 发起请求
     */
    protected void sendMessageRequest() {
        // A draft with an id is updated with the prepared pendingMessage; with no draft, or a
        // draft without an id, the base class sends a new message.
        if (draftMessage != null && draftMessage.getId() != null) {
            showProgress();
            // 更新
            MessageManager.getInstance(getActivity().getApplicationContext()).
                    updateMessage(pendingMessage, getUserId(), 1, new WeakRefResponseListener(this),
                            MessageManager.getMessagesUri(groupNumber));
        } else {
            // 新建
            super.sendMessageRequest();
        }
    }

    /**
     * Replies are ignored once the fragment is detached. Request id 1024 replaces draftMessage,
     * 316 applies group relations, 323 updates the places, and all others go to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 1024:
                    // Cleared first so a failed or empty reply leaves no draft from a previous
                    // identity; only the first returned message is used.
                    draftMessage = null;
                    MessageListResp r = (MessageListResp) response.getData();
                    if (r != null && r.getCode() == 1) {
                        List<Message> draftList = r.getMessages();
                        if (draftList != null && !draftList.isEmpty()) {
                            draftMessage = draftList.get(0);
                            fillDraft();
                        }
                    }
                    break;
                case 316:
                    GroupResp resp = (GroupResp) response.getData();
                    // A missing or unsuccessful group reply changes nothing.
                    if (resp == null || resp.getCode() != 1) {
                        break;
                    }
                    applyGroupRelations(resp);
                    break;
                case 323:
                    handlePlacesResponse(response);
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * On success keeps only places whose isGroupUser is "1" and redraws the range, e.g. flags
     * "1","0","1" leave two places; a successful but empty list is stored without redrawing. On
     * failure any stored places and the range text are cleared.
     */
    private void handlePlacesResponse(Response response) {
        GroupResp resp = (GroupResp) response.getData();
        if (resp != null && resp.getCode() == 1) {
            groupInfos = resp.places;
            if (!Utility.isEmpty((Collection<?>) groupInfos)) {
                // 只保留本人所在的场所
                Iterator<GroupInfo> iterator = groupInfos.iterator();
                while (iterator.hasNext()) {
                    if (!"1".equals(iterator.next().isGroupUser)) {
                        iterator.remove();
                    }
                }
                refreshRangeText();
            }
        } else if (groupInfos != null) {
            groupInfos.clear();
            rangeView.setText("");
        }
    }


    /**
     * The user has no identity (relation) in the group to publish as: the name is blanked and the
     * user is told.
     */
    protected void onNoIdentityFound() {
        styleNameView.setText("");
        showShortToastRes(R.string.style_no_identity);
    }

    /**
     * Chooses the identity to publish as from a group-users reply. The current identity is kept if
     * the reply still contains its user id. Otherwise range editors get the first entry, and
     * everyone else gets the entry with their own user id or, failing that, onNoIdentityFound.
     * Example: current id "12" with reply ids "7","12" keeps "12"; reply "7","9" gives "7" to an
     * editor, or "9" to non-editor user "9".
     */
    private void applyGroupRelations(GroupResp resp) {
        List<GroupRelationInfo> info = resp.getGroupRelationInfos();
        // An empty reply only blanks the name; the current identity is kept.
        if (info == null || info.isEmpty()) {
            styleNameView.setText("");
            return;
        }

        GroupRelationInfo relationInfo = null;
        if (groupRelation != null) {
            boolean found = false;
            String id = groupRelation.getUserId();
            for (GroupRelationInfo i : info) {
                if (StringUtils.nullSafeEquals(id, i.getUserId())) {
                    found = true;
                    relationInfo = groupRelation;
                    break;
                }
            }
            if (!found) {
                if (canEditRange) {
                    relationInfo = info.get(0);
                } else {
                    for (GroupRelationInfo i : info) {
                        if (StringUtils.nullSafeEquals(i.getUserId(), getUserId())) {
                            relationInfo = i;
                            break;
                        }
                    }
                    if (relationInfo == null) {
                        onNoIdentityFound();
                        return;
                    }
                }
            }
        } else if (canEditRange) {
            relationInfo = info.get(0);
        } else {
            for (GroupRelationInfo i : info) {
                if (StringUtils.nullSafeEquals(i.getUserId(), getUserId())) {
                    relationInfo = i;
                    break;
                }
            }
            if (relationInfo == null) {
                onNoIdentityFound();
                return;
            }
        }
        if (relationInfo == null) {
            return;
        }
        styleNameView.setText(StringUtils.nullToEmpty(relationInfo.getName()));
        GroupSelection gselection = new GroupSelection();
        List<GroupRelationInfo> oldInfos = new ArrayList<GroupRelationInfo>();
        oldInfos.add(relationInfo);
        gselection.setRelationInfos(oldInfos);
        // The place row and place request start only when this call sets the first identity, only
        // for the teacher style and only once publishService exists; later calls just reload the
        // drafts.
        boolean firstIdentity = groupRelation == null;
        groupRelation = relationInfo;
        loadGroupMessages(groupRelation.getUserId());
        if (firstIdentity && isTeacherStyle() && publishService != null) {
            placeItemView.setVisibility(View.VISIBLE);
            loadGroupList();
        }
        // The chosen identity is cached per user, group, type and receiver type, so
        // onActivityCreated can restore it before the server answers.
        UserSettings.setPersonCache(getActivity(), getUserId(), groupNumber, getMessageType(),
                "to", receiverType, gselection);
    }

    /**
     * Copies the draft into the form: the first media's file id becomes imagePath and is shown
     * from its resolved server URL, then the title, the content and the role categories parsed
     * from the message JSON.
     */
    private void fillDraft() {
        if (draftMessage == null) {
            return;
        }

        List<Media> medias = draftMessage.getMedias();
        if (medias != null && !medias.isEmpty()) {
            Media media = medias.get(0);
            if (media != null && !StringUtils.isEmpty(media.getFileId())) {
                imagePath = media.getFileId();
                String path = ServerUrls.resolveFileUrl(imagePath);
                ImageDisplayUtils.displayImage(iconView, path, imageOptions);
            }
        }
        titleEdit.setText(StringUtils.nullToEmpty(draftMessage.getTitle()));
        textEditor.setText(StringUtils.nullToEmpty(draftMessage.getContent()));
        String filedValue = draftMessage.getMsgJson();

        //设置初始化Category
        if (StringUtils.isEmpty(filedValue)) {
            roleValueView.setText("");
        } else {
            CategoryResp categoryResp = CategoryResp.fromJson3(filedValue);
            if (categoryResp == null) {
                roleValueView.setText("");
            } else {
                ArrayList<CategoryResp.Category> categories = categoryResp.getCategorys();
                if (categories != null && !categories.isEmpty()) {
                    // Names are joined with "、" and the trailing separator is removed, e.g.
                    // "A","B" builds "A、B、" and shows "A、B".
                    StringBuilder sb = new StringBuilder();
                    for (CategoryResp.Category ct : categories) {
                        sb.append(StringUtils.nullToEmpty(ct.getName()));
                        sb.append("、");
                    }

                    if (sb.length() > 1) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    // The parsed list replaces the field, so a draft sent unchanged keeps the same
                    // roles.
                    this.categories = categories;
                    roleValueView.setText(sb.toString());
                } else {
                    roleValueView.setText("");
                }
            }
        }
    }

    /**
     * Sets the role label and receiverType for the variant, then restores the identity. With no
     * cached selection it only asks the server; with a cached but empty selection it applies the
     * group reply saved on disk; with a cached identity it uses that directly. In both cached
     * cases the server is still asked, so applyGroupRelations can confirm or replace the identity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ("1163".equals(getMessageType())) {
            roleKeyView.setText(R.string.student_style_role_title);
        } else if ("1161".equals(getMessageType())) {
            roleKeyView.setText(R.string.teacher_style_role_title);
        }

        if ("1163".equals(getMessageType())) {
            receiverType = "4";
        } else if ("1161".equals(getMessageType())) {
            receiverType = "2";
        } else {
            receiverType = "1";
        }

        // Read after receiverType is set, since receiverType is part of the cache key.
        GroupSelection gselection = UserSettings.getCachedPerson(getActivity(), getUserId(), groupNumber, getMessageType(),
                "to", receiverType);
        scopeName = Utility.getSchoolGroupId(getActivity(), getUserId(), groupNumber);
        if (gselection == null) {
            requestGroupUsers();
        } else {
            String userId = getUserId();
            List<GroupRelationInfo> cachedInfo = gselection.getRelationInfos();
            if (cachedInfo == null || cachedInfo.isEmpty()) {
                String cacheKey = GroupManager.buildFileGroupKey(userId, receiverType, groupNumber, null);
                GroupResp resp = Utility.loadCacheJson(getActivity(), userId, cacheKey, GroupResp.class);
                if (resp != null && resp.getCode() == 1) {
                    applyGroupRelations(resp);
                }
            } else {
                // Only the first cached identity is used.
                groupRelation = cachedInfo.get(0);
                loadGroupMessages(groupRelation.getUserId());
                styleNameView.setText(StringUtils.nullToEmpty(groupRelation.getName()));
            }

            // Must run before loadGroupList below, which uses the publishService created here.
            requestGroupUsers();
            // Without an identity, the place request waits for applyGroupRelations, which starts
            // it when the first identity arrives.
            if (isTeacherStyle() && groupRelation != null) {
                placeItemView.setVisibility(View.VISIBLE);
                loadGroupList();
            }
        }
    }

    /**
     * Tests the raw type "1160", before getMessageType maps it to "1161".
     */
    public boolean isTeacherStyle() {
        return messageType != null && "1160".equals(messageType);
    }

    /**
     * Does nothing outside the teacher style; otherwise resets selectAll and requests the school's
     * places for the current identity, so groupRelation and publishService must both be set.
     */
    private void loadGroupList() {
        if (!isTeacherStyle()) {
            return;
        }
        selectAll = false;
        publishService.getSchoolGroupList(groupRelation.getUserId(), scopeName, messageType, true, new WeakRefResponseListener(this));
    }

    /**
     * Only RESULT_OK results are handled; other results are dropped, even for the base class's
     * request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 307:
                    if (data != null) {
                        // The role pickers may return the list as "json_string" or "text"; roles
                        // are cleared when both are empty or when neither extra is present.
                        if (data.hasExtra("json_string") || data.hasExtra("text")) {
                            String json = data.getStringExtra("json_string");

                            if (StringUtils.isEmpty(json)) {
                                json = data.getStringExtra("text");
                                if (StringUtils.isEmpty(json)) {
                                    categories = null;
                                    roleValueView.setText("");
                                    return;
                                }
                            }

                            categories = Utility.parseJsonList(json, CategoryResp.Category.class);
                            StringBuilder sb = new StringBuilder();

                            // Entries with empty names are left out of the label but stay in
                            // categories.
                            for (CategoryResp.Category ct : categories) {
                                if (!StringUtils.isEmpty(ct.getName())) {
                                    sb.append(ct.getName());
                                    sb.append("、");
                                }
                            }

                            if (sb.length() > 1) {
                                sb.deleteCharAt(sb.length() - 1);
                            }

                            roleValueView.setText(sb.toString());
                        } else {
                            categories = null;
                            roleValueView.setText("");
                        }
                    }
                    break;
                case 306:
                    if (data != null) {
                        // Only the first selected path is used.
                        String[] selectedImages = data.getStringArrayExtra("selected_paths");
                        if (selectedImages != null && selectedImages.length > 0) {
                            imagePath = selectedImages[0];

                            if (!StringUtils.isEmpty(imagePath)) {
                                ImageDisplayUtils.displayImage(iconView, imagePath, imageOptions);
                            }
                        }
                    }
                    break;
                case 308:
                    if (data != null && data.hasExtra("text")) {
                        String v = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(v)) {
                            GroupRelationInfo relationInfo = GroupRelationInfo.parseInfo(v);
                            if (relationInfo != null) {
                                // Picking the same identity again changes nothing. A different one
                                // clears the picture, text, title and roles, then reloads the
                                // drafts for the new sender and caches it as the chosen identity.
                                if (groupRelation == null ||
                                        !StringUtils.nullSafeEquals(relationInfo.getUserId(), groupRelation.getUserId())) {
                                    groupRelation = relationInfo;
                                    iconView.setImageResource(R.color.share_empty_color);
                                    imagePath = null;
                                    textEditor.setText("");
                                    titleEdit.setText("");
                                    categories = null;
                                    roleValueView.setText("");
                                    loadGroupMessages(groupRelation.getUserId());
                                    styleNameView.setText(StringUtils.nullToEmpty(relationInfo.getName()));
                                    GroupSelection gselection = new GroupSelection();
                                    List<GroupRelationInfo> oldInfos = new ArrayList<GroupRelationInfo>();
                                    oldInfos.add(relationInfo);
                                    gselection.setRelationInfos(oldInfos);
                                    UserSettings.setPersonCache(getActivity(), getUserId(), groupNumber, getMessageType(),
                                            "to", receiverType, gselection);
                                    // loadGroupList returns at once outside the teacher style,
                                    // where placeItemView is null, hence the check below.
                                    loadGroupList();
                                    if (placeItemView != null) {
                                        placeItemView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 309:
                    if (data != null) {
                        String text = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(text)) {
                            // A parseable result replaces the places and the select-all flag
                            // together; an empty or unparseable result keeps the old range.
                            GroupResp resp = GroupResp.parseResp(text);
                            if (resp != null) {
                                groupInfos = resp.getGroupInfos();
                                selectAll = data.getBooleanExtra("select_all", false);
                                refreshRangeText();
                            }
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Shows the "all" text when selectAll is set, otherwise a count of places whose group type is
     * neither "3" nor "4", e.g. types "1","3","2" give 2. A count of zero leaves the row empty,
     * which buildMessage then rejects for the teacher style.
     */
    private void refreshRangeText() {
        if (selectAll) {
            rangeView.setText(R.string.publish_vscreen_rang_all);
        } else if (groupInfos == null || groupInfos.isEmpty()) {
            rangeView.setText("");
        } else {
            int count = 0;
            for (GroupInfo info : groupInfos) {
                if ("3".equals(info.getGroupType()) || "4".equals(info.getGroupType())) {
                    continue;
                }
                count++;
            }
            if (count > 0) {
                rangeView.setText(getString(R.string.publish_school_notice_members_fmt, count));
            } else {
                rangeView.setText("");
            }
        }
    }

    /**
     * Handles the picture, identity, role and range rows and passes any other click to the base
     * class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.icon || id == R.id.icon_item) {
            Intent intent = SelectImages.createIntent(getActivity());
            SelectImages.putMaxCount(intent, 1);
            SelectImages.putCaptureEnabled(intent, true);
            // Single-image picker with the camera allowed; the result comes back as request 306.
            startActivityForResult(intent, 306);
        } else if (id == R.id.style_name_item) {
            // After the contact picker opens, showIdentityDialog may still show the confirm dialog when
            // an identity exists; it does nothing while none is set.
            if (groupRelation == null) {
                startActivityForResult(NormalActivity.buildContactTypeIntent(getActivity(), groupNumber, receiverType), 308);
            }
            showIdentityDialog();
        } else if (id == R.id.style_role_item) {
            openRolePicker();
        } else if (id == R.id.publish_place) {
            ArrayList<String> array = null;
            // With "select all", no explicit list is passed to the picker; otherwise the ids of
            // the places chosen so far.
            if (!selectAll && groupInfos != null) {
                array = new ArrayList<String>();
                for (GroupInfo g : groupInfos) {
                    array.add(String.valueOf(g.getId()));
                }
            }
            // The current ids and the select-all flag are passed to the picker; its result arrives
            // as request 309.
            Intent selectIntent = SelectNoticeGroup.createIntent(getActivity(),
                    getGroupId(), getGroupName(), getGroupNumber(), array, selectAll);
            SelectNoticeGroup.putTitle(selectIntent, getString(R.string.show_rang));
            SelectNoticeGroup.putExToast(selectIntent, getFormattedString(R.string.please_select_fmt, R.string.show_rang));
            SelectNoticeGroup.putHeaderView(selectIntent, true);
            SelectNoticeGroup.putVscreen(selectIntent, true);
            SelectNoticeGroup.putMessageType(selectIntent, messageType);
            startActivityForResult(selectIntent, 309);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Binds the views and decides who may change the identity: the row is clickable for range
     * editors or app admins, but its arrow shows only for range editors.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String userId = getUserId();
        // Student-style posts always allow choosing the identity, whatever the member type.
        canEditRange = ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId) ||
                "1163".equals(getMessageType());

        iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setOnClickListener(this);

        ContentQueries.GroupAppRecord app = ContentQueries.GroupAppRecord.
                findByGIdTypeUser(this.getActivity(), groupNumber, getMessageType(), getUserId());

        // With no app record, the user counts as not an admin.
        int v = app != null ? app.getIsAdmin() : 0;
        styleNameView = UIAction.initValueItem(view, R.id.style_name_item,
                R.string.style_user_name_title, (canEditRange
                || v == Constants.EnableFlag.ENABLED.intValue()) ? this : null);

        if (!canEditRange) {
            view.findViewById(R.id.style_name_item).findViewById(R.id.arrow).setVisibility(View.GONE);
        }

        View roleItemView = view.findViewById(R.id.style_role_item);
        roleItemView.setOnClickListener(this);
        roleValueView = (TextView) roleItemView.findViewById(R.id.value);
        roleKeyView = (TextView) roleItemView.findViewById(R.id.key);
        titleEdit = (EditText) view.findViewById(R.id.style_title);

        roleValueView.setHint("1161".equals(getMessageType())
                ? R.string.hint_should : R.string.hint_optional);

        iconItemView = view.findViewById(R.id.icon_item);
        iconItemView.setOnClickListener(this);
        // Body and title are capped by byte length, at 400 and 40.
        getContentEditText().setFilters(new InputFilter[]{
                new Utility.ByteLengthFilter(getActivity(), 400)});
        titleEdit.setFilters(new InputFilter[]{
                new Utility.ByteLengthFilter(getActivity(), 40)
        });

        // Pictures are cached in memory and on disk, scaled to fill the view exactly and cropped
        // to a circle, with a white image while loading, for empty URLs and on failure.
        imageOptions = ImageDisplayUtils.DisplayOptionsBuilder.newOptions().
                cacheInMemory(true).cacheOnDisk(true).
                resetViewBeforeLoading(true).
                imageScaleType(ImageScaleType.EXACTLY).
                showImageOnLoading(R.drawable.white).showImageForEmptyUri(R.drawable.white).showImageOnFail(R.drawable.white).
                postProcessor(new ImageDisplayUtils.CircleProcessor(true)).
                build();

        // Only the teacher style gets the range row; in every other case rangeView and
        // placeItemView stay null.
        if (isTeacherStyle()) {
            rangeView = UIAction.initOptionalItem(view, R.id.publish_place, R.string.show_at_vscreen,
                    this, false);
            view.findViewById(R.id.publish_place).setVisibility(View.VISIBLE);

            placeItemView = view.findViewById(R.id.publish_place);
        }
    }


}
