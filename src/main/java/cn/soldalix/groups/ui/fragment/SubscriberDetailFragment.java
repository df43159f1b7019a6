/*
 * Shows the detail screen of one subscribed group, identified by the "group_id" and "group_number"
 * arguments. loadGroupDetail picks the data source. If no local provider record exists, the user
 * counts as not subscribed and the group is fetched from the server as request 274; a JSON
 * snapshot from the "text" argument may prefill the screen meanwhile. If a local record exists,
 * the screen is filled from it, and edit rows and permission toggles are enabled according to the
 * user's member type. Clicks lead to subscribe or unsubscribe through SubscriberManager, to avatar
 * changes (ImagePicker picks and uploads, then GroupManager.updateGroupInfo, reply 263), to field
 * editors that return with request code 1 and trigger a reload, and to permission changes through
 * addGroupMetaData. handleResponse routes the replies by request id.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.SubscriberManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.data.UserProfile;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ManagerAvatarsBar;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PersonInfoEditView;
import cn.soldalix.groups.ui.view.PrefItemView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "SubscriberDetailFragment")
public class SubscriberDetailFragment extends BaseResponseFragment implements View.OnClickListener,
        OptionsDialog.OnItemSelectListener,
        ImagePicker.PathListener,
        ImagePicker.UploadListener {

    /**
     * 群id(表id)
     */
    private String groupId;
    /**
     * 群number
     */
    private String groupNumber;

    private View exitView;

    private ImageView avatarView;
    private TextView nameText;
    private TextView numberText;
    private TextView infoText;

    private TextView subTitleText;
    private TextView actionText;
    private PersonInfoEditView personInfoEdit;

    private OptionsDialog menuDialog;
    /**
     * 头像
     */
    private String avatarUrl;
    /**
     * Holds the freshly uploaded avatar URL until the server confirms the change (reply 263); only
     * then is it copied into avatarUrl.
     */
    private String uploadedAvatarUrl;

    /**
     * Set from the server reply 274 or from the "text" JSON argument; the subscribe action needs
     * it, and the managers screen reads its name and type first.
     */
    private GroupInfo groupInfo;
    /**
     * The local provider record, kept so the managers screen can fall back to its name and type
     * when groupInfo is null.
     */
    private ContentQueries.GroupInfo2 subscriberRecord;

    /**
     * Comes from GroupInfo.getIdentify() or the local record's getQCode(); "1" or "3" blanks the
     * campus text, and "1" turns an empty campus row into the waiting label.
     */
    private String authStatus;

    private boolean hasPendingRequest;

    private ManagerAvatarsBar managerAvatars;
    /**
     * 群管理员
     */
    private View managersLayout;



    private ImageView avatarArrow;
    private ImageView nameArrow;
    private ImageView infoArrow;

    private View avatarItem;
    private View nameItem;
    private View infoItem;


    private ImagePicker avatarPicker;


    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.subscriber_detail, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        // Without a group id the host activity is finished; loadGroupDetail also returns early on
        // an empty id, so no query or request is made.
        if (StringUtils.isEmpty(groupId)) {
            getActivity().finish();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.subscriber_about_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        exitView = view.findViewById(R.id.exit_view);
        exitView.setOnClickListener(this);

        actionText = (TextView) view.findViewById(R.id.exit);

        actionText.setOnClickListener(this);

        avatarItem = view.findViewById(R.id.avatar_item);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        avatarArrow = (ImageView) view.findViewById(R.id.avatar_arrow);

        nameItem = view.findViewById(R.id.name_item);
        nameText = (TextView) view.findViewById(R.id.name);
        nameArrow = (ImageView) view.findViewById(R.id.name_arrow);

        numberText = (TextView) view.findViewById(R.id.number);

        infoItem = view.findViewById(R.id.info_item);
        infoText = (TextView) view.findViewById(R.id.info);
        infoArrow = (ImageView) view.findViewById(R.id.info_arrow);

        memberNewItem = view.findViewById(R.id.member_new_item);
        memberNewValue = (TextView) view.findViewById(R.id.member_new_value);
        memberNewArrow = (ImageView) view.findViewById(R.id.member_new_arrow);

        memberCommentItem = view.findViewById(R.id.member_comment_item);
        memberCommentValue = (TextView) view.findViewById(R.id.member_comment_value);
        memberCommentArrow = (ImageView) view.findViewById(R.id.member_comment_arrow);

        campusItem = (PrefItemView) view.findViewById(R.id.campus_layout);
        campusName = (TextView) view.findViewById(R.id.campus_name);
        campusItem.setValueView(campusName);
        campusItem.setArrowVisible(false);

        view.findViewById(R.id.group_switch_layout).setOnClickListener(this);

        managersLayout = view.findViewById(R.id.managers_layout);
        managersLayout.setOnClickListener(this);

        managerAvatars = (ManagerAvatarsBar) view.findViewById(R.id.manager_avatars);

        subTitleText = (TextView) view.findViewById(R.id.sub_title_text);

        personInfoEdit = (PersonInfoEditView) view.findViewById(R.id.person_info_edit);

        // Runs before getContentTxtState so the campus text and authStatus already hold the local
        // or JSON values when the campus row's click state is decided.
        loadGroupDetail();
        getContentTxtState();

        // The manager entry row is clickable only when the AppConfig flag is on; otherwise it is
        // hidden.
        if (AppConfig.managerEntryEnabled) {
            view.findViewById(R.id.manager_layout).setOnClickListener(this);
        } else {
            view.findViewById(R.id.manager_layout).setVisibility(View.GONE);
        }
        view.findViewById(R.id.setting_item).setVisibility(View.VISIBLE);
        view.findViewById(R.id.setting_item).setOnClickListener(this);
    }

    private PrefItemView campusItem;
    private TextView campusName;

    /**
     * Decides the campus row's text, arrow and clickability from the current campus text and
     * authStatus. An empty text with empty authStatus stays blank, and with "1" it becomes the
     * waiting label. Both cases without a pending request also make the row unclickable. Any
     * non-empty text makes the row clickable with an arrow; for example, school "A" with campus
     * "B" gives "A B" and an active row.
     */
    private void getContentTxtState() {
        if (StringUtils.isEmpty(campusName.getText().toString()) && hasPendingRequest) {
            if (StringUtils.isEmpty(authStatus)) {
                campusName.setText("");
            } else if ("1".equals(authStatus)) {
                campusName.setText(R.string.auth_wait_title);
                campusItem.setArrowVisible(false);
            }
        } else if (StringUtils.isEmpty(campusName.getText().toString())) {
            if (StringUtils.isEmpty(authStatus)) {
                campusName.setText("");
                campusItem.setClickable(false);
                campusItem.setArrowVisible(false);
            } else if ("1".equals(authStatus)) {
                campusName.setText(R.string.auth_wait_title);
                campusItem.setClickable(false);
                campusItem.setArrowVisible(false);
            }
        } else {
            campusItem.setOnClickListener(this);
            campusItem.setArrowVisible(true);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Every response goes to the base class first, before the request-specific handling below.
        super.handleResponse(response);
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // group detail
                case 274: {
                    GroupResp resp = (GroupResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        List<GroupInfo> list = resp.getGroups();
                        if (list != null) {
                            if (!list.isEmpty()) {
                                groupInfo = list.get(0);
                                fillGroupInfo(groupInfo);
                            }
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                // Only dismisses the progress dialog and reports failure; a successful reply
                // leaves the screen as it is.
                case 285: {
                    dismissProgress();
                    GroupResp resp = (GroupResp) response.getData();
                    if (resp == null || resp.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                // subscription change
                case 3585: {
                    SubscriberResp resp = (SubscriberResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        dismissProgress();
                        setResultAndFinish(new Intent());
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                // avatar update
                case 263: {
                    dismissProgress();
                    BaseResp resp = (BaseResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        ImageDisplayUtils.displaySubscriber(avatarView, uploadedAvatarUrl);
                        avatarUrl = uploadedAvatarUrl;
                        showLongToastRes(R.string.action_successful);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemSelected(OptionsDialog od, OptionsDialog.OptionItem item) {
        if (menuDialog == od) {
            int id = item.getId();
            switch (id) {
                case 0:
                    initHandler();
                    SubscriberManager manager = new SubscriberManager(getActivity().getApplicationContext());
                    manager.addSubscriber(groupNumber, getUserId2(), "d",new WeakRefResponseListener(this));
                    showProgress(R.string.group_info_exiting, true);
                    break;
            }
        } else if (od == permissionMenu) {
            int id = item.getId();
            String value = null;
            switch (id) {
                case 0:
                    value = "true";
                    permissionTarget.setText(R.string.member_permission_arrow);
                    // Only the new-member row updates its stored flag here, so the next menu for
                    // that row lists its options in the right order.
                    if (permissionTarget == memberNewValue) {
                        memberNewPermission = "1";
                    }
                    break;

                case 1:
                    value = "false";
                    permissionTarget.setText(R.string.member_permission_un_arrow);
                    if (permissionTarget == memberNewValue) {
                        memberNewPermission = "2";
                    }
                    break;
            }
            updateGroupMeta(value);
        }
    }

    /**
     * Flags use "1" for allowed and "2" for not allowed, the values getPermissionFlag returns.
     */
    private String memberNewPermission;
    private String memberCommentPermission;

    private TextView memberNewValue;
    private TextView memberCommentValue;
    private ImageView memberNewArrow;
    private ImageView memberCommentArrow;
    private View memberNewItem;
    private View memberCommentItem;

    /**
     * permissionTarget and permissionKey record which row opened the shared permissionMenu;
     * onItemSelected and updateGroupMeta read them, so showPermissionMenu must run before a
     * selection is handled.
     */
    private TextView permissionTarget;
    private String permissionKey;
    private OptionsDialog permissionMenu;

    @Override
    public void onPathSelected(ImagePicker p, String path) {
        // Uploads the chosen image right away; the result comes back through onUploadFinished.
        p.upload(path, R.string.uploading_avatar, false);
    }

    @Override
    public void onUploadFinished(ImagePicker p, String remoteUri, Response response) {
        // An empty remote URI means the upload failed, so the progress dialog is closed and the
        // error is shown. On success, groupId must parse as a long for the update request.
        if (!StringUtils.isEmpty(remoteUri)) {
            String userId = getUserId2();
            uploadedAvatarUrl = remoteUri;
            UserProfile info = new UserProfile();
            info.setUserId(userId);
            info.setAvatar(uploadedAvatarUrl);

            initHandler();
            GroupManager manager = new GroupManager(getActivity());
            manager.updateGroupInfo(Long.parseLong(groupId), uploadedAvatarUrl, userId, new WeakRefResponseListener(this));
        } else {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, List<String> perms) {
        super.onPermissionsResult(requestCode, perms);
        // Permission grants are forwarded so the picker can go on with whatever it was waiting
        // for.
        getAvatarPicker().onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            switch (requestCode) {
                // image picking, capture and crop results go to the avatar picker
                case 7001:
                case 7002:
                case 7003: {
                    getAvatarPicker().onActivityResult(requestCode, resultCode, data);
                }
                break;
                default: {
                    if (resultCode == Activity.RESULT_OK) {
                        switch (requestCode) {
                            // Code 1 comes back from the name and description editors; reloading
                            // shows the edited value from the local record.
                            case 1:
                                loadGroupDetail();
                                break;
                            // Code 1001 results go to the person-info view that is bound in
                            // loadGroupDetail.
                            case 1001:
                                if (personInfoEdit != null) {
                                    personInfoEdit.onActivityResult(requestCode, resultCode, data);
                                }
                                break;
                            default:
                                super.onActivityResult(requestCode, resultCode, data);
                                break;
                        }
                    } else {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // The title button and the exit row behave the same way. A subscribed user gets the
            // unsubscribe menu. Otherwise, a subscribe request with "1" is sent for groupInfo's
            // group id, and the tap is ignored while groupInfo is still null.
            if (isSubscribed) {
                showExitMenu();
            } else {
                if (groupInfo != null) {
                    initHandler();
                    SubscriberManager manager = new SubscriberManager(getActivity().getApplicationContext());
                    manager.addSubscriber(groupInfo.getGroupId(),getUserId2(),"1",new WeakRefResponseListener(this));
                    showProgress(R.string.group_info_add, true);
                }
            }
        } else if (id == R.id.avatar_item) {
            // The avatar picker opens only when external storage is available.
            if (Utility.checkSdcardAvailable(getActivity())) {
                getAvatarPicker().showChooser();
            }
        } else if (id == R.id.name_item) {
            if (nameText != null) {
                String name = nameText.getText().toString();
                Intent i = NormalActivity.buildEditGroupInfoFieldIntent(getActivity(), 0, groupId, groupNumber);
                String title = getString(R.string.subscriber_name);
                // Both editors start with request code 1, which onActivityResult handles by
                // calling loadGroupDetail.
                EditSingleText.putTextExtras(i, title, name, getString(R.string.hint_input_what, title), 0, getString(R.string.hint_input_what,title), 1, true, 16);
                startActivityForResult(i, 1);
            }
        }
        else if (id == R.id.info_item) {
            if (infoText != null) {
                String info = infoText.getText().toString();
                Intent i = NormalActivity.buildEditGroupInfoFieldIntent(getActivity(), 1, groupId, groupNumber);
                String title = getString(R.string.group_info_group_desc);
                EditSingleText.putTextExtras(i, title, info, getString(R.string.hint_input_what, title), 0, null, 3, true, 100);
                startActivityForResult(i, 1);
            }
        } else if (id == R.id.avatar) {
            ViewImage image = new ViewImage();
            // Without an avatar URL the viewer shows the default cover drawable instead of a
            // remote image.
            if (StringUtils.isEmpty(avatarUrl)) {
                image.setDrawableResId(R.drawable.bg_default_subscriber_cover_image);
            } else {
                image.setRemoteUri(avatarUrl);
            }
            ArrayList<ViewImage> images = new ArrayList<ViewImage>();
            images.add(image);
            Intent intent = ViewImages.createImageListIntent(getActivity(), images, 0);
            ViewImages.putSaveEnabled(intent, true);
            startActivity(intent);
        } else if (id == R.id.exit_view) {
            if (isSubscribed) {
                showExitMenu();
            } else {
                if (groupInfo != null) {
                    initHandler();
                    SubscriberManager manager = new SubscriberManager(getActivity().getApplicationContext());
                    manager.addSubscriber(groupInfo.getGroupId(),getUserId2(),"1",new WeakRefResponseListener(this));
                    showProgress(R.string.group_info_add, true);
                }
            }
        } else if (id == R.id.title_right_btn || id == R.id.setting_item) {
            startActivity(NormalActivity.createGroupSettingsIntent(getActivity(), groupId, groupNumber, nameText.getText().toString(), "9"));
        } else if (id == R.id.member_new_item) {
            showPermissionMenu(memberNewValue, "m_group_is_new", memberNewPermission);
        } else if (id == R.id.member_comment_item) {
            showPermissionMenu(memberCommentValue, "m_group_is_review", memberCommentPermission);
        }else if (id != R.id.member_permission_layout) {
              if (id == R.id.managers_layout) {
                  // Group name and type come from groupInfo first, then from the local record; if
                  // neither is set, both are passed as null.
                  if (groupId != null && groupNumber != null) {
                      String groupName = null;
                      String groupType = null;
                      if (groupInfo != null) {
                          groupName = groupInfo.getName();
                          groupType = groupInfo.getType();
                      } else if (subscriberRecord != null) {
                          groupName = subscriberRecord.getName();
                          groupType = subscriberRecord.getType();
                      }
                      Intent i = NormalActivity.createGroupManagersIntent(getActivity(), groupId, groupNumber, groupName, groupType);
                      startActivity(i);
                  }
              } else if (id == R.id.group_switch_layout) {
                  startActivity(NormalActivity.createGroupSettingsIntent(getActivity(), groupId, groupNumber, nameText.getText().toString(),"9"));
              }
        }
    }
    /**
     * Built on first use with this fragment as activity host and listener; onDestroyView releases
     * it and clears the field, so a recreated view builds a new one.
     */
    private ImagePicker getAvatarPicker() {
        if (avatarPicker == null) {
            avatarPicker = new ImagePicker(getActivity(), this, this, this);
            avatarPicker.setOutputSize(64, 45);
        }
        return avatarPicker;
    }

    /**
     * An empty stored flag or "TRUE" in any case gives "1"; any other value, such as "false",
     * gives "2".
     */
    private String  getPermissionFlag(Context context, String userId, String type, String groupNumber) {
        String flag = ContentQueries.MsgExtRecord.queryObjByMTEx(context, userId, type, groupNumber);
        return StringUtils.isEmpty(flag) || "TRUE".equalsIgnoreCase(flag) ? "1" : "2";
    }

    /**
     * One dialog is reused: recycleItems drops the previous entries before new ones are added. The
     * option that differs from the current setting is listed first, while ids stay 0 for allow and
     * 1 for deny, so onItemSelected does not depend on the order.
     */
    private void showPermissionMenu(TextView textView, String key, String permission) {
        permissionKey = key;
        permissionTarget = textView;
        if (permissionMenu == null) {
            permissionMenu = new OptionsDialog(getActivity());
            permissionMenu.setItemListener(this);
        } else {
            permissionMenu.recycleItems();
        }

        if ("1".equals(permission)) {
            permissionMenu.addResItem(1, R.string.member_permission_un_arrow);
            permissionMenu.addResItem(0, R.string.member_permission_arrow);
        } else {
            permissionMenu.addResItem(0, R.string.member_permission_arrow);
            permissionMenu.addResItem(1, R.string.member_permission_un_arrow);
        }

        if (!permissionMenu.isShowing()) {
            permissionMenu.show();
        }
    }

    private void updateGroupMeta(String value) {
        // A null value, as when onItemSelected gets an unknown id, sends nothing.
        if (StringUtils.isEmpty(value)) {
            return;
        }

        // If a stored record exists for this group, key and user, its id is put into the request;
        // the record id must parse as a long.
        ContentQueries.MsgExtRecord extRecord = ContentQueries.MsgExtRecord.findFirstByMTEx(getActivity(), groupNumber, permissionKey, getUserId2());
        GroupResp req = new GroupResp();
        MetaData md = new MetaData();
        if (extRecord != null) {
            md.setId(Long.parseLong(extRecord.getMId()));
        }
        md.setExtension(groupNumber);
        md.setMetaType(permissionKey);
        md.setObj(value);
        List<MetaData> list = new ArrayList<MetaData>();
        list.add(md);
        req.setMetaDatas(list);
        initHandler();
        showProgress(R.string.submitting_data, false);
        GroupManager manager = new GroupManager(getActivity().getApplicationContext());
        manager.addGroupMetaData(req, getUserId2(),new WeakRefResponseListener(this));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (menuDialog != null) {
            menuDialog.clear();
            menuDialog = null;
        }
        if (managerAvatars != null) {
            managerAvatars.destroy();
        }
        if (avatarPicker != null) {
            avatarPicker.release();
            avatarPicker = null;
        }
    }

    /**
     * Set only by loadGroupDetail: true when a local group record exists, and it decides between
     * showing the unsubscribe menu and subscribing.
     */
    private boolean isSubscribed;

    /**
     * Also replaces groupNumber with the server's group id, which later requests and the editors
     * use. When authStatus is "1" or "3" the campus text is blanked. Otherwise it is the school
     * name plus the campus after a space: a null school with campus "B" gives " B".
     */
    private void fillGroupInfo(GroupInfo info) {
        if (info != null) {
            authStatus = info.getIdentify();

            groupNumber = info.getGroupId();

            avatarUrl = info.getLogo();
            ImageDisplayUtils.displaySubscriber(avatarView, avatarUrl);
            nameText.setText(StringUtils.nullToEmpty(info.getName()));
            numberText.setText(StringUtils.nullToEmpty(info.getGroupId()));
            infoText.setText(StringUtils.nullToEmpty(info.getDescription()));
            subTitleText.setText(StringUtils.nullToEmpty(info.getName()));

            if ("1".equals(authStatus) || "3".equals(authStatus)) {
                String name = "";
                campusName.setText(name);
            } else {
                String name = info.getSchoolName();
                String campus = info.getCampus();
                if (!StringUtils.isEmpty(campus)) {
                    name = String.format("%s %s", StringUtils.nullToEmpty(name), campus);
                }
                campusName.setText(StringUtils.nullToEmpty(name));
            }
        }
    }

    /**
     * Built once with id 0 for unsubscribe and id 1 for cancel, and shown only if it is not
     * already showing.
     */
    private void showExitMenu() {
        if (menuDialog == null || !menuDialog.isShowing()) {
            if (menuDialog == null) {
                menuDialog = new OptionsDialog(getActivity());
                menuDialog.setItemListener(this);
                menuDialog.addResItem(0, R.string.subscriber_cancel);
                menuDialog.addResItem(1, R.string.cancel);
            }
            menuDialog.show();
        }
    }

    /**
     * 加载群信息
     */
    private void loadGroupDetail() {
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        // A local record for this id and user means the user is subscribed; the branch below
        // chooses the server path or the local path.
        ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.exists(getActivity(), ProviderUris.Group2.uri, groupId, getUserId2());
        if (info == null) {
            isSubscribed = false;
            actionText.setText(R.string.subscriber_title);
            GroupManager manager = new GroupManager(getActivity().getApplicationContext());
            // Fetched by groupNumber as request 274, and handleResponse fills the screen with
            // fillGroupInfo when the reply arrives.
            manager.findGroupByIdWithRequest(274, groupNumber, getUserId2(), new WeakRefResponseListener(this));

            Bundle args = getArguments();
            // A JSON snapshot in the "text" argument fills the screen at once, before the server
            // reply.
            if (args.containsKey("text")) {
                String json = args.getString("text");
                if (!StringUtils.isEmpty(json)) {
                    groupInfo = GroupInfo.fromJson4(json);
                    fillGroupInfo(groupInfo);
                    personInfoEdit.bindData(this, getUserId2(), getUserId2(), groupNumber, "9");
                }
            }
        } else {
            subscriberRecord = info;


            isSubscribed = true;
            actionText.setText(R.string.subscriber_cancel);
            groupNumber = info.getNumber();
            avatarUrl = info.getSN();
            ImageDisplayUtils.displaySubscriber(avatarView, avatarUrl);
            nameText.setText(StringUtils.nullToEmpty(info.getName()));
            numberText.setText(StringUtils.nullToEmpty(info.getNumber()));
            subTitleText.setText(StringUtils.nullToEmpty(info.getName()));
            // For a local record the description row shows getLTime().
            infoText.setText(StringUtils.nullToEmpty(info.getLTime()));

            ContentQueries.GroupMember member = ContentQueries.GroupMember.queryMember(getActivity(), groupNumber, getUserId2(), getUserId2());
            // Only a member whose type is "1" gets arrows and click listeners on the avatar, name
            // and description rows; for other members those rows do nothing.
            boolean manager = member != null && "1".equals(member.getType());
            if (manager) {
                avatarArrow.setVisibility(View.VISIBLE);
                nameArrow.setVisibility(View.VISIBLE);
                infoArrow.setVisibility(View.VISIBLE);
                avatarItem.setOnClickListener(this);
                nameItem.setOnClickListener(this);
                infoItem.setOnClickListener(this);
            } else {
                avatarArrow.setVisibility(View.GONE);
                nameArrow.setVisibility(View.GONE);
                infoArrow.setVisibility(View.GONE);
            }

            memberNewItem.setOnClickListener(this);
            memberCommentItem.setOnClickListener(this);

            // Both permission rows read their flags from locally stored records, and a missing
            // record counts as allowed.
            memberNewPermission = getPermissionFlag(getActivity(), getUserId2(), "m_group_is_new", groupNumber);
            if ("1".equals(memberNewPermission)) {
                memberNewValue.setText(R.string.member_permission_arrow);
            } else {
                memberNewValue.setText(R.string.member_permission_un_arrow);
            }

            memberCommentPermission = getPermissionFlag(getActivity(), getUserId2(), "m_group_is_review", groupNumber);
            if ("1".equals(memberCommentPermission)) {
                memberCommentValue.setText(R.string.member_permission_arrow);
            } else {
                memberCommentValue.setText(R.string.member_permission_un_arrow);
            }

            if (managerAvatars != null) {
                managerAvatars.loadManagers(groupNumber, getUserId2());
            }

            personInfoEdit.bindData(this, getUserId2(), getUserId2(), groupNumber, "9");
            // Same campus rule as fillGroupInfo, with getQCode() as the status and getTitle() and
            // getYear() as the school and campus.
            authStatus = info.getQCode();
                    if ("1".equals(authStatus) || "3".equals(authStatus)) {
                        String name = "";
                       campusName.setText(name);
                    } else {
                        String name = info.getTitle();
                        String campus = info.getYear();
                        if (!StringUtils.isEmpty(campus)) {
                            name = String.format("%s %s", StringUtils.nullToEmpty(name), campus);
                        }
                       campusName.setText(StringUtils.nullToEmpty(name));
                    }
        }
    }

}
