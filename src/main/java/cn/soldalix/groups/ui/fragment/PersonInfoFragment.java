/*
 * Shows one group member's profile card and the actions a viewer can take on it. onCreate reads
 * the contact id, group number and flags from the arguments, and onViewCreated binds the views.
 * onActivityCreated closes the screen when either id is empty, loads the group row and the
 * viewer's own row, runs refreshFromDatabase and sets up the header. refreshFromDatabase sets the
 * title, parent list, chat entry, header and more button from the member's user type and the
 * viewer's record, and it runs again whenever group record content changes, through the observer
 * and the handler. Loader 2 fills up to three media thumbnails, and the more menu sends remove or
 * head-teacher requests whose responses come back through handleResponse.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.config.FeatureConfig;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.AttachmentLoader;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.ParentView;
import cn.soldalix.groups.ui.view.PersonCardHeaderView;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements several callback interfaces so that handler messages, loader results, clicks, parent
 * picks, header relation and status events and menu choices all arrive at this one fragment
 * instance.
 */
@FragmentName("PersonInfoFragment")
public class PersonInfoFragment extends BaseResponseFragment implements Handler.Callback,
        LoaderManager.LoaderCallbacks, View.OnClickListener, ParentView.ParentSelectListener,
        PersonCardHeaderView.RelationInfoCallback, PersonCardHeaderView.StatusListener, OptionsDialog.OnItemSelectListener {

    /**
     * Content changes are funnelled through this handler as message 1, which reruns refreshFromDatabase
     * on the main thread.
     */
    private Handler messageHandler = new Handler(this);

    // 联系人的id, 要求：不可以为空
    private String contactId;

    // 群或班级id, 要求：不可以为空
    private String groupNumber;
    /**
     * Type of the group, taken from the group row; "1" and "2" pick the remove-menu title, and "2"
     * also allows the head-teacher menu items.
     */
    private String groupType;

    private String title;

    private ContentChangeObserver contentObserver;

    private PersonCardHeaderView headerView;
    private View userStateView;
    private TextView stateText;
    private View chatItem;
    private View mediasView;
    private ImageView media1;
    private ImageView media2;
    private ImageView media3;
    private TextView titleText;
    private ParentView parentView;
    /**
     * Read from the from_person_space argument; when true, tapping the media row closes this
     * screen instead of opening the resource category, and the flag is passed on to parent
     * profiles.
     */
    private boolean fromPersonSpace;
    /**
     * User type of a member other than the viewer, stored by refreshFromDatabase; the menu offers
     * head-teacher items only when it is not "3" or "4".
     */
    private String personRole;
    private OptionsDialog actionMenu;
    private ImageButton moreButton;
    /**
     * 账号是否是老师身份
     */
    private boolean teacherFlag;
    /** 教师资料 **/
    private LinearLayout teacherDevItem;
    protected DatePickerBase datePicker;

    /**
     * Group row, re-read on every refresh; a null result closes the screen.
     */
    private ContentQueries.GroupInfo2 groupMember;

    /**
     * The viewer's own membership row, read once in onActivityCreated; null hides the chat entry
     * and leaves moreButton null.
     */
    private ContentQueries.GroupMember myInfo;

    /**
     * Membership row of the shown contact, re-read on every refresh; null hides the chat entry,
     * header, media row and more button.
     */
    private ContentQueries.GroupMember personInfo;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.person_info, container, false);
        return view;
    }

    /**
     * Stores the relation name for contactId with type "2", then reveals the teacher development
     * item only when the reported user type is non-empty and AppConfig.isTypeTwo accepts it;
     * nothing here hides the item again.
     */
    @Override
    public void onRelationInfo(GroupRelationInfo info) {
        AppPreferences.saveTeacherInfo(getActivity(), contactId, info.getName(), "2");
        if (info != null) {
            String type = info.getUserType();
            if (!StringUtils.isEmpty(type) && AppConfig.isTypeTwo(type)) {
                teacherDevItem.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached, so they are dropped here rather
        // than touching views or the activity.
        if (!isAdded()) {
            return;
        }
        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // 260 comes from the viewer removing themselves and 268 from removing another member
            // (see onItemSelected); 301 is handled the same way. A missing body or a code other
            // than 1 shows the error, and success finishes with a null result.
            case 260:
            case 268:
            case 301: {
                    GroupResp resp = (GroupResp) response.getData();
                    if (resp == null || resp.getCode() != 1) {
                        dismissProgress();
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    } else {
                        setResultAndFinish(null);
                        Intent intent = null;
                        // Only removals of another member (268 or 301) broadcast the delete-person
                        // action; a self-exit (260) just finishes.
                        if (requestId == 268 || requestId == 301) {
                            intent = new Intent("cn.soldalix.yjl.ly.action.DELETE_PERSON");
                        }
                        if (intent != null) {
                            GroupManager.sendBroadcast2(getActivity(), intent);
                        }
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Runs once at setup and again on every content-change message, re-reading the group and
     * member rows and setting each view's visibility from them.
     */
    private void refreshFromDatabase() {

        String userId = getUserId2();

        // When no group row is found for groupNumber and the viewer, the screen closes.
        groupMember = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                ProviderUris.Group2.uri, groupNumber, userId);

        if (groupMember == null) {
            closeSelf();
            return;
        }
        groupType = groupMember.getType();
        personInfo = ContentQueries.GroupMember.queryMember(getActivity(),
                groupNumber, contactId, userId);

        if (personInfo == null) {
            if (chatItem != null) {
                chatItem.setVisibility(View.GONE);
            }
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
            if (mediasView != null) {
                mediasView.setVisibility(View.GONE);
            }
            if (moreButton != null) {
                moreButton.setVisibility(View.GONE);
            }
            return ;
        }

        // Viewer looking at their own card: the more button becomes visible when it exists, and
        // for user type "2" the parent list ends up hidden.
        if (StringUtils.nullSafeEquals(contactId, userId)) {
            if ("2".equals(personInfo.getUserType())) {
                if (FeatureConfig.isParentViewEnabled() && "4".equals(personInfo.getUserType())) {
                    parentView.setVisibility(View.VISIBLE);
                    parentView.loadParents(contactId, groupNumber, getUserId2(), PersonInfoFragment.this);
                }
                parentView.setVisibility(View.GONE);
            }
            if (moreButton != null) {
                moreButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Another member's card: the title follows the member type, and only a student ("4")
            // shows and loads the parent list, with this fragment receiving the selected parent.
            String memberType = personInfo.getUserType();
            parentView.setVisibility(View.GONE);
            if ("1".equals(memberType)) {
                titleText.setText(R.string.person_info_title);
            } else if ("3".equals(memberType)) {
                // 家长
                titleText.setText(R.string.parent_info_title);
            } else if ("4".equals(memberType)) {
                titleText.setText(R.string.student_info_title);
                parentView.setVisibility(View.VISIBLE);
                parentView.loadParents(contactId, groupNumber, getUserId2(), PersonInfoFragment.this);
            } else if ("2".equals(memberType)) {
                // 老师
                titleText.setText(R.string.teacher_info_title);
            } else {
                titleText.setText(R.string.person_info_title);
            }

            personRole = memberType;

            // Only a viewer whose membership type is "1" (teacherFlag) gets the more button on
            // another member's card.
            if (teacherFlag) {
                if (moreButton != null) {
                    moreButton.setVisibility(View.VISIBLE);
                }
            }
        }

        if (chatItem != null) {
            if (myInfo == null) {
                chatItem.setVisibility(View.GONE);
            } else {
                // optioned records that the student rule below has already decided the chat entry,
                // so the general rule after it is skipped.
                boolean optioned = false;
                // Student viewers are governed by the group's m_im_permission setting. Empty, "0"
                // or the false text allows chat with anyone. Otherwise a student may only chat with teachers, or
                // with parents for whom existsChildMember holds.
                if ("4".equals(myInfo.getUserType())) {
                    optioned = true;
                    String msgExtRecordId = groupMember.getPId();
                    String imOwTag = ContentQueries.MsgExtRecord.queryObjByMTEx(getActivity(),
                            userId, "m_im_permission", msgExtRecordId);
                    if (StringUtils.isEmpty(imOwTag) || String.valueOf(0).equals(imOwTag) || "flase".equals(imOwTag)) {
                        chatItem.setVisibility(View.VISIBLE);
                    } else {
                        String memberType = personInfo.getUserType();
                        boolean ta2oworp = false;
                        if ("2".equals(memberType)) {
                            // 老师
                            ta2oworp = true;
                        } else if ("3".equals(memberType)) {
                            // For a parent card, chat is allowed only when existsChildMember finds
                            // a link between the viewer and that parent.
                            if (ContentQueries.GroupMember.existsChildMember(getActivity(),
                                    userId, contactId, userId)) {
                                ta2oworp = true;
                            }
                        }

                        if (!ta2oworp) {
                            chatItem.setVisibility(View.GONE);
                        } else {
                            chatItem.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // 如果上面没有选择, 就跳转到这里
                if (!optioned) {
                    // General rule for non-student viewers: a student card shows chat only when
                    // its status is "1", it is not the viewer's own card and the account is
                    // opened; any other card shows chat unless it is the viewer's own. Example: a
                    // teacher viewer opening a student whose status is "0" gets no chat entry.
                    if ("4".equals(personInfo.getUserType())) {
                        if ("1".equals(personInfo.getStatus()) && !StringUtils.nullSafeEquals(contactId, userId)
                                && personInfo.getOpenAccount() == Constants.EnableFlag.ENABLED.intValue()) {
                            chatItem.setVisibility(View.VISIBLE);
                        } else {
                            chatItem.setVisibility(View.GONE);
                        }
                    } else if (!StringUtils.nullSafeEquals(contactId, userId)) {
                        chatItem.setVisibility(View.VISIBLE);
                    } else {
                        chatItem.setVisibility(View.GONE);
                    }
                }
            }
        }

        if (headerView != null) {
            if ("4".equals(personInfo.getUserType())) {
                // The viewer's own student card with a status other than "1" hides the header;
                // every other case shows it.
                if (!"1".equals(personInfo.getStatus()) && StringUtils.nullSafeEquals(contactId, userId)) {
                    headerView.setVisibility(View.GONE);
                } else {
                    headerView.setVisibility(View.VISIBLE);
                }
            } else {
                headerView.setVisibility(View.VISIBLE);
            }
        }

        if (mediasView != null) {
            mediasView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Item ids come from showPopupMenu: 0 removes the member, 2 and 3 set or clear head
        // teacher, and 1 (cancel) does nothing here.
        int itemId = item.getId();
        if (itemId == 0) {
            if (personInfo != null) {
                String personId = personInfo.getRecordId();
                if (personId != null) {
                    // A record id that parseLong cannot read throws, and the exception is
                    // swallowed, so no request is sent and no progress is shown.
                    try {
                        initHandler();
                        // Removing yourself uses request 260 and removing someone else uses 268,
                        // so handleResponse can tell whether to broadcast.
                        int request_id = StringUtils.isSameOrEqual(getUserId2(), contactId) ? 260 : 268;
                        new GroupManager(getActivity().getApplicationContext()).exitGroups(
                                new long[]{Long.parseLong(personId)}, groupNumber, request_id,
                                new WeakRefResponseListener(this));
                        showProgress(R.string.remove_loading, false);
                    } catch (Exception ignored) {
                    }
                }
            }
        } else if (itemId == 2) {
            updateRelation(String.valueOf(Constants.EnableFlag.ENABLED));
        } else if (itemId == 3) {
            updateRelation(String.valueOf(Constants.EnableFlag.DISABLED));
        }
    }

    /***
     * 是否班级老师
     * @param flag
     */
    private void updateRelation(String flag) {
        // Sends the head-teacher flag, the text form of ENABLED or DISABLED, for the shown
        // member's record id; nothing is sent while personInfo is null.
        if (personInfo != null) {
            GroupRelationInfo groupRelationInfo = new GroupRelationInfo();
            groupRelationInfo.setId(Long.parseLong(personInfo.getRecordId()));
            groupRelationInfo.setIsHeadteacher(flag);
            initHandler();
            new GroupManager(getActivity().getApplicationContext()).joinGroupRelation(groupRelationInfo,
                    getUserId2(), new WeakRefResponseListener(PersonInfoFragment.this));
        }
    }

    @Override
    public void onParentSelected(String parentId) {
        // Opens the selected parent's profile in the same group, carrying fromPersonSpace forward.
        Intent intent = NormalActivity.buildContactProfileIntent(getActivity(),
                parentId, groupNumber, null, fromPersonSpace);
        startActivity(intent);
    }


    private void showPopupMenu() {
        // Reuses one dialog. It is created on first use, and later its items are cleared and
        // rebuilt so the head-teacher entry reflects the current record. Nothing happens while it
        // is already showing.
        if (actionMenu == null || !actionMenu.isShowing()) {
            if (actionMenu == null) {
                actionMenu = new OptionsDialog(getActivity());
                actionMenu.setItemListener(this);
            } else {
                actionMenu.recycleItems();
            }
            if ("2".equals(groupType)) {
                // Head-teacher items appear only in group type "2", for a teacher viewer, on a
                // card that is not a parent or student; the current flag picks cancel (3) when
                // enabled, otherwise set (2).
                if (!"3".equals(personRole) && !("4".equals(personRole))
                        && teacherFlag && personInfo != null) {
                    String flag = personInfo.getHeadTeacher();
                    // 班级老师
                    if (String.valueOf(Constants.EnableFlag.ENABLED).equals(flag)) {
                        actionMenu.addResItem(3, R.string.setting_cancel_class_teacher);
                    } else {
                        actionMenu.addResItem(2, R.string.setting_class_teacher);
                    }
                }
            }
            // The remove entry names a group for type "1", a class for "2", and is generic
            // otherwise.
            int titleRes;
            if ("1".equals(groupType)) {
                titleRes = R.string.remove_group;
            } else if ("2".equals(groupType)) {
                titleRes = R.string.remove_class;
            } else {
                titleRes = R.string.remove_title;
            }
            actionMenu.addResItem(0, titleRes);
            actionMenu.addResItem(1, R.string.cancel);
            actionMenu.show();
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, List<String> permissions) {
        super.onPermissionsResult(requestCode, permissions);
        // Forwards the granted permissions to the header's avatar-change helper after the base
        // class has handled them.
        headerView.getChangeAvatarUtil().onPermissionsGranted(requestCode, permissions);
    }

    /**
     * 状态文本变化
     *
     * @param text 文本
     */
    @Override
    public void onStatusText(String text) {
        // Empty status text hides the whole status row instead of showing a blank label.
        if (userStateView != null) {
            if (StringUtils.isEmpty(text)) {
                userStateView.setVisibility(View.GONE);
            } else {
                userStateView.setVisibility(View.VISIBLE);
                stateText.setText(text);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 from the content observer is ignored once the fragment is detached, so
        // refreshFromDatabase only runs while views exist.
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 1:
                refreshFromDatabase();
                return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both ids are required; without either one the screen closes before any observer or
        // loader is registered.
        if (StringUtils.isEmpty(groupNumber) || StringUtils.isEmpty(contactId)) {
            closeSelf();
            return;
        }
        String userId = getUserId2();
        if (StringUtils.nullSafeEquals(contactId, userId)) {
            titleText.setText(R.string.person_info_my_title);
        }
        // Watches group record changes and has the observer post message 1 to messageHandler; 200
        // is passed through to the observer.
        contentObserver = new ContentChangeObserver(messageHandler, 1, 200);
        getActivity().getContentResolver().registerContentObserver(ProviderUris.GroupRecord.uri,
                false, contentObserver);
        // Loader id 2 builds an AttachmentLoader in onCreateLoader, its list arrives in
        // onLoadFinished, and onDestroyView destroys the same id.
        getLoaderManager().initLoader(2, null, this);

        groupMember = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                ProviderUris.Group2.uri, groupNumber, userId);

        if (groupMember == null) {
            closeSelf();
            return;
        }
        groupType = groupMember.getType();
        // The viewer's own row: its type "1" marks a teacher, which controls the more button and
        // the head-teacher items.
        myInfo = ContentQueries.GroupMember.queryMember(getActivity(),
                groupNumber, userId, userId);
        // The more button is created only when the viewer is a member. refreshFromDatabase checks it for
        // null because of this.
        if (myInfo != null) {
            if ("1".equals(myInfo.getType())) {
                teacherFlag = true;
            }
            moreButton = UIAction.setRightImageButton(getView(), R.drawable.ic_more, PersonInfoFragment.this);
            moreButton.setVisibility(View.GONE);
        }
        // Runs only after teacherFlag and moreButton are set, because the refresh reads both.
        refreshFromDatabase();
        String memberType = ContentQueries.GroupMember.queryUserType(getActivity(),
                groupNumber, contactId, getUserId2());
        if (StringUtils.isEmpty(memberType)) {
            ContentQueries.GroupMember info = ContentQueries.GroupMember.queryMember(getActivity(),
                    groupNumber, contactId, getUserId2());
            if (info != null) {
                info.getUserType();
            }
        }
        // The header receives the date picker before init, and this fragment as its relation
        // callback after init.
        headerView.setDatePicker(datePicker);
        headerView.init(contactId, userId, groupNumber, groupType, PersonInfoFragment.this, teacherFlag);
        headerView.setCallBack(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only successful results for requests 7001 to 7003 go to the header; every other result
        // reaches the base class.
        if (resultCode == Activity.RESULT_OK) {
            boolean handled = true;
            switch (requestCode) {
                case 7001:
                case 7002:
                case 7003:
                    if (headerView != null)
                        headerView.handleActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    handled = false;
                    break;
            }
            if (!handled) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.chat_item) {
            // The chat screen receives the member's name and avatar in these two variables, or
            // nulls when no record is loaded.
            String friendTime = null;
            String groupMemberTime = null;
            if (personInfo != null) {
                friendTime = personInfo.getName();
                groupMemberTime = personInfo.getAvatar();
            }
            startActivity(Chat.newDetailIntent(getActivity(), contactId, "1",
                    friendTime, groupMemberTime, groupNumber, null, false));
        } else if (id == R.id.medias_view) {
            // From the person space, the media row just closes this screen; otherwise it opens the
            // resource category for this member and group, but only once the group number and both
            // rows are present.
            if (fromPersonSpace) {
                closeSelf();
            } else {
                if (groupNumber != null && groupMember != null && personInfo != null) {
                    Intent intent = NormalActivity.buildResourceCategoryIntent(getActivity(), contactId, groupNumber,
                            groupMember.getGId(), groupMember.getName(), personInfo.getName(), "", groupType);
                    startActivity(intent);
                }
            }
        } else if (id == R.id.title_right_img_btn) {
            showPopupMenu();
        } else if (R.id.custom_id == id) {
            Intent teacDevIntent = NormalActivity.createSelectIntent(getActivity());
            startActivity(teacDevIntent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before any view exists; missing keys leave the fields null.
        Bundle args = getArguments();
        if (args != null) {
            contactId = args.getString("contact_id");
            groupNumber = args.getString("group_number");
            title = args.getString("title");
            fromPersonSpace = args.getBoolean("from_person_space", false);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new AttachmentLoader(getActivity(), groupNumber, getUserId2(), contactId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer and the loader both update views, so they are released together with the
        // view.
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        getLoaderManager().destroyLoader(2);
        if (headerView != null) {
            headerView.release();
        }
        if (actionMenu != null) {
            actionMenu.clear();
            actionMenu = null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader delivers an ArrayList of attachment records; null or empty hides all three
        // thumbnails.
        ArrayList<ContentQueries.AttachmentRecord> itemList = (ArrayList<ContentQueries.AttachmentRecord>) data;

        if (itemList == null || itemList.isEmpty()) {
            media1.setVisibility(View.GONE);
            media2.setVisibility(View.GONE);
            media3.setVisibility(View.GONE);
        } else {
            // At most three thumbnails are shown: size 1 shows media1, size 2 shows media1 and
            // media2, and 3 or more shows all three.
            int size = itemList.size();
            if (size == 1) {
                media1.setVisibility(View.VISIBLE);
                media2.setVisibility(View.GONE);
                media3.setVisibility(View.GONE);
            } else if (size == 2) {
                media1.setVisibility(View.VISIBLE);
                media2.setVisibility(View.VISIBLE);
                media3.setVisibility(View.GONE);
            } else {
                media1.setVisibility(View.VISIBLE);
                media2.setVisibility(View.VISIBLE);
                media3.setVisibility(View.VISIBLE);
            }

            // i picks the target view, and every record after the third draws into media3, so with
            // five records media3 ends up showing the fifth.
            int i = 1;
            for (ContentQueries.AttachmentRecord item : itemList) {
                ImageView mediaView;
                if (i == 1) {
                    mediaView = media1;
                } else if (i == 2) {
                    mediaView = media2;
                } else {
                    mediaView = media3;
                }
                String localUri = item.getLUri();
                String cutUrl = item.getRUri();
                // An existing local file is used before the remote address. Otherwise the remote
                // address becomes a thumbnail URL, and an empty one becomes "". Example: the local
                // path is missing on disk and the remote address is set, so toThumbUrl(remote) is
                // displayed.
                if (!StringUtils.isEmpty(localUri) && new File(localUri).exists()) {
                    cutUrl = localUri;
                } else {
                    if (StringUtils.isEmpty(cutUrl)) {
                        cutUrl = "";
                    } else {
                        cutUrl = ServerUrls.toThumbUrl(cutUrl);
                    }
                }
                ImageDisplayUtils.displayImage(mediaView, cutUrl);
                i++;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The date picker is looked up here so onActivityCreated can hand it to the header before
        // init.
        datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, PersonInfoFragment.this);
        titleText = (TextView) view.findViewById(R.id.title_text);
        headerView = (PersonCardHeaderView) view.findViewById(R.id.person_header_view);
        headerView.setStatusListener(PersonInfoFragment.this);
        chatItem = view.findViewById(R.id.chat_item);
        chatItem.setOnClickListener(PersonInfoFragment.this);
        // Chat starts hidden; refreshFromDatabase shows it once the records allow it.
        chatItem.setVisibility(View.GONE);
        mediasView = view.findViewById(R.id.medias_view);
        mediasView.setOnClickListener(PersonInfoFragment.this);
        userStateView = view.findViewById(R.id.user_state);
        media1 = (ImageView) view.findViewById(R.id.media1);
        media2 = (ImageView) view.findViewById(R.id.media2);
        media3 = (ImageView) view.findViewById(R.id.media3);
        parentView = (ParentView) view.findViewById(R.id.parent_view);
        stateText = (TextView) view.findViewById(R.id.state);
        teacherDevItem = (LinearLayout) view.findViewById(R.id.teacher_dev_item);
        teacherDevItem.setOnClickListener(this);
        // The item's id is replaced with custom_id, which onClick matches; it stays hidden until
        // onRelationInfo reveals it.
        teacherDevItem.setId(R.id.custom_id);
        teacherDevItem.setVisibility(View.GONE);
        ((TextView) teacherDevItem.findViewById(R.id.key)).setText(R.string.teacher_development_archive_title);
    }
}
