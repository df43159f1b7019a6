/*
 * Shows a course group's stored details and lets the current user act on them. The fragment reads
 * the group row and the user's own member row from the content provider, fills the views, and
 * unlocks editing of avatar, name and description only when the member role is "1". Name,
 * description and nickname are edited on separate screens, and their OK results make the fragment
 * re-read local data. The mute and show-mobile switches and the group exit go through logic
 * classes, and their replies return to handleResponse keyed by request id. Avatar changes run from
 * picker path selection to upload to a group info update. Arguments are read in onCreate, views
 * bound in onViewCreated and stored data loaded in onActivityCreated, so that order must hold.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.data.UserProfile;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.extend.school.model.UserData;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ManagerAvatarsBar;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

/**
 * The fragment itself is the click, dialog and picker listener, so one instance is passed
 * everywhere and view clicks are told apart by id in onClick.
 */
@FragmentName("CourseInfoDetailFragment")
public class CourseInfoDetailFragment extends BaseResponseFragment implements
        View.OnClickListener, OptionsDialog.OnItemSelectListener,
        ImagePicker.PathListener, ImagePicker.UploadListener {

    /**
     * Taken from the "group_id" argument; the fragment closes in onCreate when it is empty, and
     * onUploadFinished parses it as a long.
     */
    private String groupId;
    /**
     * Starts as the "group_number" argument but is overwritten by the stored row's number in
     * showStoredGroupInfo. It is the key for the member and setting queries.
     */
    private String groupNumber;
    /**
     * Passed unchanged to modifyUserInfos and to the nickname editor intent.
     */
    private String groupType;

    /**
     * The avatar currently shown. It is read from the stored row and replaced by uploadedAvatarUrl
     * only after a successful reply.
     */
    private String avatarUrl;
    /**
     * Holds the uploaded path between onUploadFinished and the reply in handleResponse, so the
     * shown image changes only on success.
     */
    private String uploadedAvatarUrl;

    /**
     * Null until showStoredGroupInfo finds a stored row; the managers and score clicks do nothing
     * while it is null.
     */
    private ContentQueries.GroupInfo2 courseInfo;

    private View avatarItem;
    private ImageView avatarImage;
    private ImageView avatarArrow;

    private View nameItem;
    private TextView nameText;
    private ImageView nameArrow;

    private TextView numberText;

    private View infoItem;
    private TextView infoText;
    private ImageView infoArrow;

    /**
     * Created lazily and nulled in onDestroyView, so always reach it through getAvatarPicker.
     */
    private ImagePicker avatarPicker;

    private  View managersLayout;
    private  View courseTitleLayout;

    private TextView courseTitleText;

    private View disturbOnLayout;
    private CheckBox disturbOnCheck;

    private ManagerAvatarsBar managerAvatarsBar;

    private View groupNumberView;

    private ImageView qrCodeImage;
    private ImageView groupNumberArrow;

    private TextView groupNicknameKey;
    private TextView myNickname;

    private View mobileOnLayout;
    private TextView mobileOnKey;
    private CheckBox mobileOnCheck;
    /**
     * Stored setting records for this user and group. Only the last element is read, and its id is
     * sent with a later toggle.
     */
    private ArrayList<ContentQueries.MsgExtRecord> mobileOnSettings;
    private ArrayList<ContentQueries.MsgExtRecord> disturbOnSettings;
    /**
     * The current user's member row in this group. While it is null, the toggles, the nickname
     * edit and exit do nothing.
     */
    private ContentQueries.GroupMember groupMember;
    /**
     * Built on first use, reused for later taps and cleared in onDestroyView.
     */
    private OptionsDialog actionDialog;

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With false, the inflated layout is returned without being added to container.
        return inflater.inflate(R.layout.course_detail, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments bundle.
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupType = bundle.getString("group_type");
        // An empty group id closes the fragment at once, before any view is built.
        if (StringUtils.isEmpty(groupId)) {
            closeSelf();
        }
    }

    @Override
    public void onDestroyView() {
        // The picker and dialog fields are nulled so that getAvatarPicker and showExitMenu build
        // fresh ones if the view is created again.
        super.onDestroyView();
        if (managerAvatarsBar != null) {
            managerAvatarsBar.destroy();
        }
        if (avatarPicker != null) {
            avatarPicker.release();
            avatarPicker = null;
        }
        if (actionDialog != null) {
            actionDialog.clear();
            actionDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back and more buttons share this listener and are told apart by id in onClick.
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.info_course_title);
        UIAction.setRightImageButton(view, R.drawable.ic_more, this);
        avatarItem = view.findViewById(R.id.avatar_item);
        avatarImage = (ImageView) view.findViewById(R.id.avatar);
        avatarArrow = (ImageView) view.findViewById(R.id.avatar_arrow);
        // Edit arrows start hidden; showStoredGroupInfo shows them only for a manager.
        avatarArrow.setVisibility(View.GONE);
        nameItem = view.findViewById(R.id.name_item);
        nameText = (TextView) view.findViewById(R.id.name);
        nameArrow = (ImageView) view.findViewById(R.id.name_arrow);
        nameArrow.setVisibility(View.GONE);
        numberText = (TextView) view.findViewById(R.id.number);
        infoItem = view.findViewById(R.id.info_item);
        infoText = (TextView) view.findViewById(R.id.info);
        infoArrow = (ImageView) view.findViewById(R.id.info_arrow);
        infoArrow.setVisibility(View.GONE);
        managersLayout = view.findViewById(R.id.managers_layout);
        // Only some rows get listeners here. The avatar, name and info rows are wired once the
        // role is known, and the group number row in updateQrCode.
        managersLayout.setOnClickListener(this);
        view.findViewById(R.id.course_score_layout).setOnClickListener(this);
        courseTitleLayout = view.findViewById(R.id.course_title_layout);
        courseTitleText = (TextView) view.findViewById(R.id.course_title);
        disturbOnLayout = view.findViewById(R.id.disturb_on_layout);
        disturbOnLayout.setOnClickListener(this);
        disturbOnCheck = (CheckBox) view.findViewById(R.id.disturb_on);
        // onClick reads isChecked() as the value to send, so the box's state after the tap is what
        // gets sent.
        disturbOnCheck.setOnClickListener(this);
        managerAvatarsBar = (ManagerAvatarsBar) view.findViewById(R.id.manager_avatars);

        view.findViewById(R.id.group_nickname_layout).setOnClickListener(this);
        groupNicknameKey = (TextView) view.findViewById(R.id.group_nickname_key);
        groupNicknameKey.setText(R.string.info_group_nick_name);
        myNickname = (TextView) view.findViewById(R.id.group_my_nickname);

        mobileOnLayout = view.findViewById(R.id.mobile_on_layout);
        mobileOnKey = (TextView) view.findViewById(R.id.mobile_on_key);
        mobileOnCheck = (CheckBox) view.findViewById(R.id.mobile_on);
        mobileOnCheck.setOnClickListener(this);


        qrCodeImage = (ImageView) view.findViewById(R.id.group_q_code);
        groupNumberArrow = (ImageView) view.findViewById(R.id.group_number_arrow);
        groupNumberView = view.findViewById(R.id.group_number_view);

        view.findViewById(R.id.exit_view).setOnClickListener(this);
    }

    /**
     * Shows the QR code and arrow and makes the group number row open the share screen only when a
     * QR code is present. For null or empty input the row's listener is removed, so the row does
     * nothing.
     */
    private void updateQrCode(String qrCode) {
        if (StringUtils.isEmpty(qrCode)) {
            qrCodeImage.setVisibility(View.GONE);
            groupNumberArrow.setVisibility(View.GONE);
            groupNumberView.setOnClickListener(null);
        } else {
            qrCodeImage.setVisibility(View.VISIBLE);
            groupNumberArrow.setVisibility(View.VISIBLE);
            groupNumberView.setOnClickListener(this);
        }
    }

    private void showExitMenu() {
        // Does nothing while the dialog is already showing, so repeated taps on the more button
        // don't open a second one.
        if(actionDialog == null || !actionDialog.isShowing()) {
            if (actionDialog == null) {
                actionDialog = new OptionsDialog(getActivity());
                actionDialog.setItemListener(this);
                // Item ids 0 and 1 must match the cases in onItemSelected.
                actionDialog.addResItem(0, R.string.exit_course);
                actionDialog.addResItem(1, R.string.cancel);
            }
            actionDialog.show();
        }
    }


    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Checks the source dialog so that only this fragment's menu triggers exitGroup; the
        // cancel item (id 1) takes no action.
        if (actionDialog == dialog) {
            int id = item.getId();
            switch (id) {
                case 0:
                    exitGroup();
                    break;
                case 1:
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading the managers bar needs the stored group number, so it is skipped when no stored
        // row matches. The views then keep their layout defaults.
        if (!showStoredGroupInfo()) {
            return;
        }
        if (managerAvatarsBar != null) {
            managerAvatarsBar.loadManagers(groupNumber, getUserId2());
        }
    }

    /**
     * Returns false without touching the views when no stored row matches groupId for this user.
     * Otherwise it replaces groupNumber with the stored value, shows null fields as empty text,
     * and reads the member row and both settings. It runs again after an edit screen returns OK,
     * so every view state it sets is written in both branches.
     */
    private boolean showStoredGroupInfo() {
        ContentQueries.GroupInfo2 info2 = ContentQueries.GroupInfo2.exists(getActivity(),
                ProviderUris.Group2.uri, groupId, getUserId2());
        if (info2 == null) {
            return false;
        }

        groupNumber = info2.getNumber();
        avatarUrl = info2.getAvatar();
        ImageDisplayUtils.displaySubscriber(avatarImage, avatarUrl);
        avatarImage.setOnClickListener(this);
        nameText.setText(StringUtils.nullToEmpty(info2.getName()));
        numberText.setText(StringUtils.nullToEmpty(info2.getNumber()));
        infoText.setText(StringUtils.nullToEmpty(info2.getInfo()));
        courseTitleText.setText(StringUtils.nullToEmpty(info2.getCourseTitle()));

        boolean manager = false;
        // Passes the current user id for both id arguments of the member query.
        groupMember = ContentQueries.GroupMember.queryMember(getActivity(), groupNumber, getUserId2(), getUserId2());
        updateQrCode(info2.getQrCode());
        if (groupMember != null) {
            // Only role "1" counts as manager; no member row, or any other role, leaves the fields
            // read-only.
            manager = "1".equals(groupMember.getRole());
            myNickname.setText(StringUtils.nullToEmpty(groupMember.getName()));
        }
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
            // Non-managers see no arrows and the rows don't respond to taps.
            avatarItem.setClickable(false);
            nameItem.setClickable(false);
            infoItem.setClickable(false);
        }
        // Set only after the views are filled, so the click handlers that need it stay inert until
        // the first successful load.
        courseInfo = info2;

        // When several records exist, only the last one counts. Mute defaults to off: an empty
        // list, a null record, or any value other than "TRUE" in any case leaves the box
        // unchecked. For example, values ["TRUE", "false"] give unchecked.
        disturbOnSettings = ContentQueries.MsgExtRecord.queryByCIdMTEx(getActivity(), getUserId2(),
                "m_disturb_on", getUserId2(), groupNumber);
        if (disturbOnSettings == null || disturbOnSettings.isEmpty()) {
            disturbOnCheck.setChecked(false);
        } else {
            ContentQueries.MsgExtRecord meta = disturbOnSettings.get(disturbOnSettings.size() - 1);
            if (meta != null) {
                if ("TRUE".equalsIgnoreCase(meta.getValue())) {
                    disturbOnCheck.setChecked(true);
                } else {
                    disturbOnCheck.setChecked(false);
                }
            } else {
                disturbOnCheck.setChecked(false);
            }
        }

        // Showing the mobile number defaults to on. No records, or a null last record, check the
        // box. A record whose value is not "TRUE" in any case unchecks it, and a null value counts
        // as not "TRUE".
        mobileOnSettings = ContentQueries.MsgExtRecord.queryByCIdMTEx(getActivity(), getUserId2(),
                "m_show_mobile", getUserId2(), groupNumber);
        if (mobileOnSettings == null || mobileOnSettings.isEmpty()) {
            mobileOnCheck.setChecked(true);
        } else {
            ContentQueries.MsgExtRecord meta = mobileOnSettings.get(mobileOnSettings.size() - 1);
            if (meta != null) {
                String mS = meta.getValue();
                if ("TRUE".equalsIgnoreCase(mS)) {
                    mobileOnCheck.setChecked(true);
                } else {
                    mobileOnCheck.setChecked(false);
                }
            } else {
                mobileOnCheck.setChecked(true);
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            // 7001-7003 are the image picker's camera, crop and gallery requests
            if (requestCode == 7001 || requestCode == 7002 ||
                    requestCode == 7003) {
                // Picker requests are forwarded whatever the result code, so the picker also sees
                // cancellations.
                getAvatarPicker().onActivityResult(requestCode, resultCode, data);
            } else if (resultCode == Activity.RESULT_OK) {
                // Request 1 comes from the name and info editors and reloads everything; request 5
                // comes from the nickname editor and only re-reads the member row.
                switch (requestCode) {
                    case 1:
                        showStoredGroupInfo();
                        break;
                    case 5:
                        // groupNumber can be null when the argument was absent and no stored row
                        // replaced it; the member query is skipped then.
                        if (groupNumber != null) {
                            groupMember = ContentQueries.GroupMember.queryMember(getActivity(), groupNumber, getUserId2(), getUserId2());
                            if (groupMember != null) {
                                myNickname.setText(StringUtils.nullToEmpty(groupMember.getName()));
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Reached for any non-OK result outside the picker range, including cancelled
                // edits of requests 1 and 5.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            showExitMenu();
        } else if (id == R.id.avatar_item) {
            // The chooser opens only when external storage is available; otherwise the tap does
            // nothing here.
            if (Utility.checkSdcardAvailable(getActivity())) {
                getAvatarPicker().showChooser();
            }
        } else if (id == R.id.name_item) {
            if (nameText != null) {
                String oldInfo = nameText.getText().toString();
                // The name and info editors differ in the second argument (0 versus 1) and in
                // their text extras. Both return as request 1, which reloads all fields from the
                // provider.
                Intent intent = NormalActivity.buildEditGroupInfoFieldIntent(getActivity(), 0, groupId, groupNumber);
                String name = getString(R.string.course_info_name);
                EditSingleText.putTextExtras(intent, name, oldInfo, getString(R.string.hint_input_what, name), 0,
                        getString(R.string.hint_input_what, name), 1, true, 16);
                startActivityForResult(intent, 1);
            }
        } else if (id == R.id.info_item) {
            if (infoText != null) {
                String oldInfo = infoText.getText().toString();

                Intent intent = NormalActivity.buildEditGroupInfoFieldIntent(getActivity(), 1, groupId, groupNumber);
                String name = getString(R.string.course_info_info);
                EditSingleText.putTextExtras(intent, name, oldInfo, getString(R.string.hint_input_what, name), 0,
                        null, 3,
                        true, 100);
                startActivityForResult(intent, 1);
            }
        } else if (id == R.id.avatar) {
            // Opens a one-image viewer with saving enabled. With no avatar URL, the default cover
            // drawable is shown instead.
            ViewImage viewImage = new ViewImage();
            if (StringUtils.isEmpty(avatarUrl)) {
                viewImage.setResId(R.drawable.bg_default_subscriber_cover_image);
            } else {
                viewImage.setUrl(avatarUrl);
            }
            ArrayList<ViewImage> viewImages = new ArrayList<ViewImage>();
            viewImages.add(viewImage);
            Intent intent = ViewImages.createImageListIntent(getActivity(), viewImages, 0);
            ViewImages.putSaveEnabled(intent, true);
            startActivity(intent);
        } else if (id == R.id.managers_layout) {
            if (courseInfo != null) {
                startActivity(NormalActivity.createMessageContactIntent2(getActivity(),
                        courseInfo.getGroupId(), courseInfo.getNumber(), courseInfo.getName(), courseInfo.getGId()));
            }
        } else if (id == R.id.course_title_layout) {
            if (courseInfo != null) {
                startActivity(NormalActivity.createCategoryNameIntent(getActivity(),
                        courseInfo.getNumber(), courseInfo.getName()));
            }
        } else if (id == R.id.course_score_layout) {
            if (courseInfo != null) {
                // The path template is passed through for the score screen to fill; %1$s takes a
                // string and %2$d an integer in Java format syntax.
                startActivity(NormalActivity.createScoreIntent(getActivity(),
                        courseInfo.getNumber(), getString(R.string.college_course_score_title),
                        "/rest/subjectmerge/query/user/score/%1$s.json?ts=%2$d"));
            }
        } else if (id == R.id.disturb_on_layout || id == R.id.disturb_on) {
            // Sent as lower-case "true" or "false"; showStoredGroupInfo compares
            // case-insensitively when reading it back.
            String disturbOn = disturbOnCheck.isChecked() ? "true" : "false";
            if (groupMember != null) {
                UserData.UserInfo userInfo = new UserData.UserInfo();
                userInfo.setId(groupMember.getUserId());
                userInfo.setUserId(getUserId2());
                userInfo.setGroupId(groupNumber);
                userInfo.setAvatar(groupMember.getAvatar());
                // With a stored record, its id is sent and the extension is left unset. Without
                // one, no id is sent and the extension carries groupNumber, the value the settings
                // query filters on.
                ContentQueries.MsgExtRecord meta = null;
                if (disturbOnSettings != null && !disturbOnSettings.isEmpty()) {
                    meta = disturbOnSettings.get(disturbOnSettings.size() - 1);
                }
                UserData.UserInfo.MetaData metaData = new UserData.UserInfo.MetaData();
                if (meta != null) {
                    metaData.setId(meta.getMId());
                    metaData.setKey("m_disturb_on");
                    metaData.setUserId(getUserId2());
                } else {
                    metaData.setKey("m_disturb_on");
                    metaData.setUserId(getUserId2());
                    metaData.setExtension(groupNumber);
                }

                metaData.setObj(disturbOn);
                ArrayList<UserData.UserInfo.MetaData> userMetas = new ArrayList<UserData.UserInfo.MetaData>();
                userMetas.add(metaData);
                userInfo.setMetaDatas(userMetas);
                ArrayList<UserData.UserInfo> classes = new ArrayList<UserData.UserInfo>();
                classes.add(userInfo);
                SchoolClassLogic schoolClassLogic = new SchoolClassLogic(getActivity().getApplicationContext());
                // The request goes out with no progress shown. Neither disturbOnSettings nor the
                // checkbox is changed here after sending.
                schoolClassLogic.modifyUserInfos(classes, groupType, getUserId2(), new WeakRefResponseListener(this));
            }

        } else if (id ==  R.id.group_switch_layout) {
            if (courseInfo == null) {

            }
        } else if(id == R.id.mobile_on_layout || id == R.id.mobile_on) {
            // Builds the same request shape as the mute toggle, with key "m_show_mobile"; keep the
            // two branches in step when changing either.
            String displayString = mobileOnCheck.isChecked() ? "true"  : "false";

            if (groupMember != null) {
                UserData.UserInfo userInfo = new UserData.UserInfo();
                userInfo.setId(groupMember.getUserId());
                userInfo.setUserId(getUserId2());
                userInfo.setGroupId(groupNumber);
                userInfo.setAvatar(groupMember.getAvatar());
                ContentQueries.MsgExtRecord meta = null;
                if (mobileOnSettings != null && !mobileOnSettings.isEmpty()) {
                    meta = mobileOnSettings.get(mobileOnSettings.size() - 1);
                }
                UserData.UserInfo.MetaData metaData = new UserData.UserInfo.MetaData();
                if (meta != null) {
                    metaData.setId(meta.getMId());
                    metaData.setKey("m_show_mobile");
                    metaData.setUserId(getUserId2());
                } else {
                    metaData.setKey("m_show_mobile");
                    metaData.setUserId(getUserId2());
                    metaData.setExtension(groupNumber);
                }
                metaData.setObj(displayString);
                ArrayList<UserData.UserInfo.MetaData> userMetas = new ArrayList<UserData.UserInfo.MetaData>();
                userMetas.add(metaData);
                userInfo.setMetaDatas(userMetas);
                ArrayList<UserData.UserInfo> classes = new ArrayList<UserData.UserInfo>();
                classes.add(userInfo);
                SchoolClassLogic schoolClassLogic = new SchoolClassLogic(getActivity().getApplicationContext());
                schoolClassLogic.modifyUserInfos(classes, groupType, getUserId2(), new WeakRefResponseListener(this));
            }

        } else if (id == R.id.group_nickname_layout) {
            // The member row supplies the current name, avatar and user id, so without it the tap
            // is ignored.
            if (groupId == null || groupNumber == null || groupMember == null) {
                return;
            }
            String memberId = groupMember.getUserId();

            Intent intent = NormalActivity.createEditMemberIntent(getActivity(), memberId, groupNumber, groupMember.getName(), groupMember.getName(), groupMember.getAvatar(),
                    groupType, EditGroupNickNameFragment.class);
            EditSingleText.putTextExtras(intent, groupNicknameKey.getText().toString(), groupMember.getName(), getString(R.string.set_my_info_in_group_hint_name),
                    R.string.set_my_info_in_group_hint_name, getString(R.string.set_my_info_in_group_hint_name), 1, true, 20);
            // The OK result for request 5 re-reads only the member row in onActivityResult.
            startActivityForResult(intent, 5);
        } else if (id == R.id.group_number_view){
            // Reachable only after updateQrCode attached this listener, which happens only when
            // the group has a QR code.
            startActivity(NormalActivity.openShare(getActivity(), groupNumber, ProviderUris.Group2.uri));
        } else if (id == R.id.exit_view) {
            // The exit row skips the confirmation menu that the more button shows.
            exitGroup();
        }
    }

    /**
     * Parses the member row's user id as a long and sends an exit request, passing 260, the same
     * number handleResponse's 260 case matches; on code 1 that case closes the fragment. With no
     * member row nothing happens. A non-numeric id throws inside parseLong before showProgress, so
     * it is only logged and no progress appears.
     */
    private void exitGroup() {
        initHandler();
        String userName = groupMember != null ? groupMember.getUserId() : null;
        if (userName != null) {
            try {
                initHandler();
                GroupManager manager = new GroupManager(getActivity().getApplicationContext());
                manager.exitGroups(new long[]{Long.parseLong(userName)}, groupNumber, 260, new WeakRefResponseListener(this));
                showProgress(R.string.group_info_exiting, false);
            } catch (Exception e) {
                FileLogger.logError("CourseInfoDetailFragment", "exitGroup error", e);
            }
        }
    }


    /**
     * On first use, builds the picker with this fragment as all three listeners and passes the
     * output size arguments unchanged.
     */
    private ImagePicker getAvatarPicker() {
        if (avatarPicker == null) {
            avatarPicker = new ImagePicker(getActivity(), this, this, this);
            avatarPicker.setOutputSize(64, 45);
        }
        return avatarPicker;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after detachment are ignored before any view is touched.
        if (!isAdded()) {
            return;
        }

        // Dispatches on the request id. In every case shown, success means response code 1, and
        // ids not listed go to the base class.
        switch (response.getRequestInfo().getRequestId()) {
            case 2055: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;

            // On success the uploaded path becomes the shown avatar. On failure avatarUrl keeps
            // its old value, so tapping the avatar still opens the previous image.
            case 263: {
                dismissProgress();
                BaseResp resp = (BaseResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ImageDisplayUtils.displaySubscriber(avatarImage, uploadedAvatarUrl);
                    avatarUrl = uploadedAvatarUrl;

                    showLongToastRes(R.string.action_successful);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;

            // On success, finishes with an empty result intent.
            case 3585: {
                SubscriberResp r = (SubscriberResp) response.getData();
                if (r == null || r.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    dismissProgress();
                    setResultAndFinish(new Intent());
                }
            }
            break;

            // Matches the number passed by exitGroups. The progress shown in exitGroup is
            // dismissed before the code is checked, so it closes on failure too.
            case 260: {
                dismissProgress();
                GroupResp r = (GroupResp) response.getData();
                if (r == null || r.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    closeSelf();
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onPathSelected(ImagePicker imagePicker, String path) {
        // The upload starts as soon as a path is chosen, and its outcome arrives in
        // onUploadFinished.
        imagePicker.upload(path, R.string.uploading_avatar, false);
    }

    @Override
    public void onUploadFinished(ImagePicker imagePicker, String path, Response response) {
        // A non-empty path is stored in uploadedAvatarUrl and sent as the group's new avatar, with
        // groupId parsed as a long, so groupId must be numeric. An empty path dismisses progress
        // and reports the upload response's error.
        if (!StringUtils.isEmpty(path)) {
            String userId = getUserId2();

            uploadedAvatarUrl = path;
            UserProfile userProfile = new UserProfile();
            userProfile.setUserId(userId);
            userProfile.setAvatar(uploadedAvatarUrl);

            initHandler();
            GroupManager manager = new GroupManager(getActivity().getApplicationContext());
            manager.updateGroupInfo(Long.parseLong(groupId), uploadedAvatarUrl, userId,
                    new WeakRefResponseListener(this));
        } else {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }


}
