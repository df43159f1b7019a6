/*
 * Shows a group's details from a JSON argument, then refreshes them from the server and lets the
 * user edit the name, description and cover. onCreate parses the "json" argument into a GroupInfo.
 * onViewCreated finds the views and registers a local receiver. onActivityCreated binds the parsed
 * info and then requests a fresh copy under id 307. handleResponse rebinds each successful fetch
 * through bindGroupInfo. A cover change runs from the avatar row to ImagePicker, then
 * onPathSelected, onUploadFinished, updateGroupInfo, and finally response 263. bindGroupInfo
 * writes into views, so it may only run once onViewCreated has found them.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.ui.view.EduStartSelector;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ManagerAvatarsBar;
import cn.soldalix.groups.ui.view.PrefItemView;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 群信息
 */
@FragmentName(value = "OfflineGroupInfoFragment")
public class OfflineGroupInfoFragment extends BaseResponseFragment implements Handler.Callback, View.OnClickListener, ImagePicker.PathListener, ImagePicker.UploadListener {

    /**
     * The most recently bound group. onCreate sets it from the argument and each successful fetch
     * replaces it; its group number goes into the avatar broadcast.
     */
    private GroupInfo groupInfo;

    /**
     * groupId holds String.valueOf of the numeric id and is parsed back with Long.parseLong when
     * the cover is updated. groupNumber holds getGroupId and is what fetches, sharing and the
     * manager bar use.
     */
    private String groupId;
    private String groupNumber;
    private String groupType;
    /**
     * Taken from getIdentify. "1" or "3" blanks the campus text. Empty or "1" then chooses a
     * status label in updateViewsByType, and "2" lets onClick open the campus screen.
     */
    private String authStatus;

    private PrefItemView userAvatarItem;
    private PrefItemView campusLayoutItem;
    /**
     * Created on first use by getImageSelector and released and nulled in onDestroyView, so a
     * recreated view gets a new picker.
     */
    private ImagePicker imageSelector;

    private ImageView avatarView;
    private TextView groupNameKey;
    private TextView groupNumberKey;
    private TextView groupIdView;
    private TextView groupNameView;
    private TextView groupDescView;
    private TextView campusNameView;
    private TextView groupEduDateView;

    private View managersLayout;
    private ManagerAvatarsBar managerAvatarsBar;
    private View groupImageLayout;
    private View groupNumberView;
    private ImageView groupQrCode;
    private ImageView groupNumberArrow;
    private View settingItem;
    private EduStartSelector eduSelector;
    private View eduDateLayout;
    private ImageView eduDateArrow;
    /**
     * Non-null only while registered; registerGroupNameReceiver and unregisterGroupNameReceiver
     * use this to avoid registering twice or unregistering nothing.
     */
    private UIAction.CommonReceiver groupNameReceiver;
    private Button homePageButton;

    /**
     * File id returned by the last successful upload, kept so response 263 can display it and put
     * it in the broadcast.
     */
    private String uploadedFileId;
    /**
     * Last cover id passed to loadCover, possibly empty; it decides the avatar viewer's image and
     * whether the home page intent gets an avatar extra.
     */
    private String groupAvatarUrl;

    private String schoolId;
    private String schoolName;
    /**
     * Last campus returned under request code 5; it is replaced only when the new campus id
     * differs.
     */
    private SchoolList.SchoolInfo campusInfo;

    /**
     * Set only in onCreate after the argument parses; it enables the edit rows and makes an empty
     * campus row tappable.
     */
    private boolean hasGroupInfo;
    private String jsonArg;

    /**
     * 调整Arrow的位置
     *
     * @param view View
     */
    private void adjustArrowMargin(View view) {
        // The cast requires the value view's layout params to be margin params. Widening the right
        // margin leaves room for the arrow, and then the sibling with id arrow in the same parent
        // is made visible.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.pref_item_arrow_value_margin_right);
        view.setLayoutParams(lp);
        ((ViewGroup) view.getParent()).findViewById(R.id.arrow).setVisibility(View.VISIBLE);
    }

    /**
     * Copies identity fields from gi, then refreshes every view; a null gi leaves fields and views
     * as they were. It is called with the parsed argument from onActivityCreated and with fetched
     * data from handleResponse.
     */
    private void bindGroupInfo(GroupInfo gi) {
        if (gi != null) {
            UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(gi.getName()));
            groupInfo = gi;
            groupType = gi.getType();
            groupId = String.valueOf(groupInfo.getId());
            groupNumber = groupInfo.getGroupId();
            // A null parent id becomes an empty schoolId, which the campus click branch treats as
            // having no school.
            schoolId = gi.getParentId() == null ? "" : String.valueOf(gi.getParentId());
            schoolName = gi.getSchoolName();

            // Only types "2" and "1" show the home page button, each with its own title; any other
            // type hides it.
            if ("2".equals(groupType)) {
                homePageButton.setText(R.string.class_home_page_title);
                homePageButton.setVisibility(View.VISIBLE);
            } else if ("1".equals(groupType)) {
                homePageButton.setText(R.string.department_home_page_title);
                homePageButton.setVisibility(View.VISIBLE);
            } else {
                homePageButton.setVisibility(View.GONE);
            }

            String cover = gi.getLogo();
            // loadCover picks its placeholder from groupType, so groupType must already hold the
            // new type, as it does at this point.
            loadCover(cover);

            String groupName = StringUtils.nullToEmpty(gi.getName());
            groupNameView.setText(groupName);

            groupDescView.setText(StringUtils.nullToEmpty(gi.getDescription()));
            authStatus = gi.getIdentify();
            // For status "1" or "3" the campus text is cleared so updateViewsByType can decide the
            // label. Otherwise school "A" with campus "B" shows "A B", and an empty campus shows
            // just "A".
            if ("1".equals(authStatus) || "3".equals(authStatus)) {
                campusNameView.setText("");
            } else {
                String name = gi.getSchoolName();
                String campus = gi.getCampus();
                String text;
                if (!StringUtils.isEmpty(campus)) {
                    text = String.format("%s %s", StringUtils.nullToEmpty(name), campus);
                } else {
                    text = StringUtils.nullToEmpty(name);
                }
                campusNameView.setText(text);
            }
            groupEduDateView.setText(StringUtils.nullToEmpty(gi.getYear()));
            groupIdView.setText(StringUtils.nullToEmpty(groupNumber));
            // updateViewsByType reads campusNameView's text and authStatus, so it has to run after
            // both are set above.
            updateViewsByType(gi.getType());
            // The presence of a QR code path decides whether the group number row can be tapped.
            updateGroupNumberView(groupInfo.getQrcode());

            if (managerAvatarsBar != null) {
                managerAvatarsBar.loadManagers(groupNumber, getUserId2());
            }

            // This runs on every bind once hasGroupInfo is set; a repeat only re-applies the same
            // margin and listeners.
            if (hasGroupInfo) {
                enableEditClicks();
            }
        }
    }

    /**
     * The placeholder depends on type: "2" and "22" get the class image, "23" the course image,
     * and any other type the group image.
     */
    private void loadCover(String cover) {
        groupAvatarUrl = cover;
        int placeholderId;
        if ("2".equals(groupType) || "22".equals(groupType)) {
            placeholderId = R.drawable.ic_class_cover_small;
        } else if ("23".equals(groupType)) {
            placeholderId = R.drawable.ic_course_cover_small;
        } else {
            placeholderId = R.drawable.ic_group_cover_small;
        }

        // With no cover or no mounted external storage, a pending load is cancelled first so a
        // request that finishes later cannot replace the placeholder.
        if (StringUtils.isEmpty(cover) || !FileUtil.isExternalStorageMounted()) {
            ImageDisplayUtils.cancelDisplay(avatarView);
            avatarView.setImageResource(placeholderId);

        } else {
            // Caches in memory and on disk, clears the view before loading, and shows the
            // placeholder while loading, for an empty URI and on failure. The result is cropped to
            // a circle.
            DisplayImageOptions options = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(placeholderId)
                    .showImageForEmptyUri(placeholderId)
                    .showImageOnFail(placeholderId)
                    .postProcessor(new ImageDisplayUtils.CircleProcessor(true))
                    .build();
            // The cover id is turned into a thumbnail URL on the server before display.
            String url = ServerUrls.toThumbUrl(cover);
            ImageDisplayUtils.displayImage(avatarView, url, options);
        }
    }

    /**
     * The Handler wraps this fragment, so the message code 1 passed here reaches handleMessage,
     * whose case 1 reloads the group info.
     */
    private void registerGroupNameReceiver() {
        if (groupNameReceiver == null) {
            groupNameReceiver = new UIAction.CommonReceiver(this, new Handler(this), 1,
                    "cn.soldalix.yjl.ly.action.EDIT_GROUP_NAME");
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.EDIT_GROUP_NAME");
            // Registration uses the application context's LocalBroadcastManager, the same instance
            // unregisterGroupNameReceiver uses.
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(groupNameReceiver, filter);
        }
    }

    /**
     * With no QR path, the QR icon and arrow are hidden and the click listener is removed, so the
     * row cannot open the share screen.
     */
    private void updateGroupNumberView(String path) {
        if (StringUtils.isEmpty(path)) {
            groupQrCode.setVisibility(View.GONE);
            groupNumberArrow.setVisibility(View.GONE);
            groupNumberView.setOnClickListener(null);
        } else {
            groupQrCode.setVisibility(View.VISIBLE);
            groupNumberArrow.setVisibility(View.VISIBLE);
            groupNumberView.setOnClickListener(this);
        }
    }

    /**
     * Sets labels, row visibility and clickability for types "1"/"19", "2" and "22"/"23"; other
     * types leave these views as they are. The later branches test the field, which was set to
     * type just above.
     */
    private void updateViewsByType(String type) {
        this.groupType = type;
        if ("1".equals(type) || "19".equals(type)) {
            groupNameKey.setText(R.string.group_info_group_name);
            groupNumberKey.setText(R.string.group_number);
            eduDateLayout.setVisibility(View.GONE);
            if ("19".equals(type)) {
                campusLayoutItem.setVisibility(View.GONE);
            } else {
                campusLayoutItem.setVisibility(View.VISIBLE);
            }
            // With empty campus text and loaded info, an empty authStatus shows auth_title and
            // makes the row open type selection, while "1" shows the waiting label and disables
            // it. Without loaded info, both labels show but the row is never clickable. Non-empty
            // text makes the row tappable. An empty text with another status, such as "3", keeps
            // it blank and leaves clickability unchanged.
            if (StringUtils.isEmpty(campusNameView.getText().toString()) && hasGroupInfo) {
                if (StringUtils.isEmpty(authStatus)) {
                    campusNameView.setText(getString(R.string.auth_title));
                    campusLayoutItem.setOnClickListener(this);
                    campusLayoutItem.setArrowVisible(true);
                } else if ("1".equals(authStatus)) {
                    campusNameView.setText(getString(R.string.auth_wait_title));
                    campusLayoutItem.setClickable(false);
                    campusLayoutItem.setArrowVisible(false);
                }
            } else if (StringUtils.isEmpty(campusNameView.getText().toString())) {
                if (StringUtils.isEmpty(authStatus)) {
                    campusNameView.setText(getString(R.string.auth_title));
                    campusLayoutItem.setClickable(false);
                    campusLayoutItem.setArrowVisible(false);
                } else if ("1".equals(authStatus)) {
                    campusNameView.setText(getString(R.string.auth_wait_title));
                    campusLayoutItem.setClickable(false);
                    campusLayoutItem.setArrowVisible(false);
                }
            } else {
                campusLayoutItem.setOnClickListener(this);
                campusLayoutItem.setArrowVisible(true);
            }

        } else if ("2".equals(groupType)) {
            groupNameKey.setText(R.string.class_info_group_name);
            groupNumberKey.setText(R.string.group_info_group_id);
            eduDateLayout.setVisibility(View.VISIBLE);
            campusLayoutItem.setVisibility(View.VISIBLE);

            // Membership is checked through GroupManager for the current user and is used only to
            // allow editing the education date below.
            boolean joined = GroupManager.hasJoinedGroup(getActivity(), getUserId2());
            if (StringUtils.isEmpty(campusNameView.getText().toString()) && hasGroupInfo) {
                if (StringUtils.isEmpty(authStatus)) {
                    campusNameView.setText(getString(R.string.auth_title));
                    campusLayoutItem.setOnClickListener(this);
                    campusLayoutItem.setArrowVisible(true);
                } else if ("1".equals(authStatus)) {
                    campusNameView.setText(getString(R.string.auth_wait_title));
                    campusLayoutItem.setClickable(false);
                    campusLayoutItem.setArrowVisible(false);
                }
            } else if (StringUtils.isEmpty(campusNameView.getText().toString())) {
                if (StringUtils.isEmpty(authStatus)) {
                    campusNameView.setText(getString(R.string.auth_title));
                    campusLayoutItem.setClickable(false);
                    campusLayoutItem.setArrowVisible(false);
                } else if ("1".equals(authStatus)) {
                    campusNameView.setText(getString(R.string.auth_wait_title));
                    campusLayoutItem.setClickable(false);
                    campusLayoutItem.setArrowVisible(false);
                }
            } else {
                campusLayoutItem.setOnClickListener(this);
                campusLayoutItem.setArrowVisible(true);
            }

            // The education date can be picked only when no year is set yet, the info is loaded
            // and the user has joined; otherwise the row is inert and its arrow hidden.
            if (StringUtils.isEmpty(groupEduDateView.getText().toString()) && hasGroupInfo && joined) {
                eduDateLayout.setOnClickListener(this);
                eduDateArrow.setVisibility(View.VISIBLE);
            } else {
                eduDateLayout.setClickable(false);
                eduDateArrow.setVisibility(View.GONE);
            }
        } else if ("22".equals(groupType) || "23".equals(groupType)) {
            groupNameKey.setText(R.string.v_group_info_group_name);
            // Type "22" hides the settings, managers and campus rows and drops the divider under
            // the number row. Type "23" keeps those rows, draws the divider and makes the campus
            // row tappable.
            if ("22".equals(groupType)) {
                settingItem.setVisibility(View.GONE);
                managersLayout.setVisibility(View.GONE);
                campusLayoutItem.setVisibility(View.GONE);
                UIAction.setBackgroundKeepPadding(groupNumberView, R.drawable.bg_pref_item_divider_none);
            } else {
                UIAction.setBackgroundKeepPadding(groupNumberView, R.drawable.bg_pref_item_divider);
                campusLayoutItem.setOnClickListener(this);
                campusLayoutItem.setArrowVisible(true);
            }
            eduDateLayout.setVisibility(View.GONE);
            groupNumberKey.setText(R.string.group_number);
        }
    }

    private void unregisterGroupNameReceiver() {
        if (groupNameReceiver != null) {
            // Uses the same application-context manager as registration. Nulling the field
            // afterward lets a later onViewCreated register again.
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(groupNameReceiver);
            groupNameReceiver = null;
        }
    }

    private void loadGroupInfo() {
        // initHandler runs before each request; the reply comes back to handleResponse under id
        // 307.
        initHandler();
        new GroupManager(getActivity().getApplicationContext())
                .findGroupByGroupIdWithRequest(getUserId2(), groupNumber, 307, new WeakRefResponseListener(this));
    }

    /**
     * 设置编辑群信息
     *
     */
    private void enableEditClicks() {
        // The click listener goes on each value view's parent row, so clicks reach onClick with
        // the row's id, group_name_layout or group_desc_layout.
        adjustArrowMargin(groupNameView);
        ((View) groupNameView.getParent()).setOnClickListener(this);
        adjustArrowMargin(groupDescView);
        ((View) groupDescView.getParent()).setOnClickListener(this);
        userAvatarItem.setArrowVisible(true);
    }

    private ImagePicker getImageSelector() {
        if (imageSelector == null) {
            // This fragment is passed as every callback, so chosen images arrive in onPathSelected
            // and upload results in onUploadFinished.
            imageSelector = new ImagePicker(getActivity(), this, this, this);
            // 群组头像
            imageSelector.setOutputSize(64, 45);
        }
        return imageSelector;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_offline_group_info, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because the views and
        // getActivity are then unusable.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // Reply to the cover update started in onUploadFinished. On code 1 the uploaded file
            // id is shown as the cover and broadcast app-wide with the group number. If groupInfo
            // is null, the broadcast goes out without extras.
            case 263: {
                dismissProgress();
                BaseResp resp = (BaseResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    loadCover(uploadedFileId);

                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.EDIT_GROUP_AVATAR");
                    if (groupInfo != null) {
                        intent.putExtra("group_number", groupInfo.getGroupId());
                        intent.putExtra("file_id", uploadedFileId);
                    }
                    GroupManager.sendBroadcast2(getActivity(), intent);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;

            // This is the response to loadGroupInfo (307) and to the refetch after the type
            // selection screen (265). On a failed or empty response the data on screen stays.
            case 265:
            case 307: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    final GroupInfo groupInfo = resp.getGroup();
                    if (groupInfo != null) {
                        bindGroupInfo(groupInfo);
                    }
                }
            }
            break;

            // Request ids not handled here go to the base class's handling.
            default: {
                super.handleResponse(response);
            }
            break;
        }
    }

    /**
     * 图片处理结束
     *
     * @param imagePicker 选择器
     * @param path        文件路径
     */
    @Override
    public void onPathSelected(ImagePicker imagePicker, String path) {
        // The processed image path goes straight to upload with an "uploading cover" progress
        // text; the outcome arrives in onUploadFinished.
        imagePicker.upload(path, R.string.uploading_cover_page, false);
    }

    /**
     * 上传文件
     *
     * @param imagePicker  文件选择器
     * @param path         文件Id
     * @param httpResponse 返回值
     */
    @Override
    public void onUploadFinished(ImagePicker imagePicker, String path, Response httpResponse) {
        // A non-empty path is the uploaded file id. It is stored and sent as the new cover in
        // updateGroupInfo, whose reply comes back as request 263.
        if (!StringUtils.isEmpty(path)) {
            uploadedFileId = path;
            initHandler();
            new GroupManager(getActivity()).updateGroupInfo(Long.parseLong(groupId), uploadedFileId, getUserId2(), new WeakRefResponseListener(this));
        } else {
            // An empty path means the upload failed, so the upload's progress is dismissed and the
            // response error is shown.
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), httpResponse, 0);
        }
    }

    /**
     * 权限请求结果
     *
     * @param requestCode 请求码
     * @param perms 权限
     */
    @Override
    public void onPermissionsResult(int requestCode, List<String> perms) {
        super.onPermissionsResult(requestCode, perms);
        // Permission results are forwarded so the picker can resume the request that was waiting
        // for the grant.
        getImageSelector().onPermissionsGranted(requestCode, perms);
    }

    /**
     * 处理 {@code msg} 信息
     *
     * @param msg 信息
     * @return 当返回 true的时候，这个消息将不会传到每个 callbacks，之后的处理将会停止
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after detach are ignored, and every path returns false, so no
        // message is marked as consumed.
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            case 1: {
                // Code 1 comes from the group-name receiver, so editing the name elsewhere
                // triggers a refetch that rebinds the new name.
                loadGroupInfo();
            }
            break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binding the parsed argument first fills the screen at once; the fetch that follows
        // rebinds only if it succeeds. Views exist by now because onViewCreated runs before
        // onActivityCreated.
        bindGroupInfo(groupInfo);

        loadGroupInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        switch (requestCode) {
            // Request codes 7001 to 7003 go to the image picker.
            case 7001:
            case 7002:
            case 7003: {
                getImageSelector().onActivityResult(requestCode, resultCode, data);
            }
            break;

            case 5: {
                // Code 5 returns a campus as text. The stored campus is replaced when none is
                // stored, when it has no campus id, or when the ids differ. The label joins the
                // name and campus name with two spaces, so name "X" with no campus name shows "X
                // ".
                String text = data.getStringExtra("text");
                if (!StringUtils.isEmpty(text)) {
                    SchoolList.SchoolInfo si = SchoolList.SchoolInfo.parse(text);
                    if (si != null) {
                        if (campusInfo == null || (campusInfo.getCampusId() == null
                                || !campusInfo.getCampusId().equals(si.getCampusId()))) {
                            campusInfo = si;
                            campusNameView.setText(campusInfo.getName() + "  " + StringUtils.nullToEmpty(campusInfo.getCampusName()));
                        }
                    }
                }
            }
            break;

            case 7: {
                // Code 7 comes back from the type selection screen started in the campus branch of
                // onClick. The group is refetched under id 265 whatever the result code.
                initHandler();
                new GroupManager(getActivity().getApplicationContext()).findGroupByIdWithRequest(
                        265, groupNumber, getUserId2(), new WeakRefResponseListener(this));
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The back button leaves the screen. Any click outside the education date row hides the
        // education selector first, so the selector closes when another row is tapped.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id != R.id.edu_date_layout && eduSelector != null) {
            eduSelector.hide();
        }
        if (id == R.id.group_name_layout) {
            if (groupNameView != null) {
                String content = groupNameView.getText().toString();
                // The editor's label is groupNameKey's current text, which updateViewsByType sets
                // per type, and the same text feeds the hint. Request code 2 has no case in
                // onActivityResult, so its result goes to the superclass.
                Intent intent = NormalActivity.buildEditGroupInfoFieldIntent(getActivity(), 0, groupId, groupNumber);
                String key = groupNameKey.getText().toString();
                String hint = getString(R.string.hint_input_what, key);
                EditSingleText.putTextExtras(intent, key, content, hint, 0, hint, 1, true, 16);
                startActivityForResult(intent, 2);
            }
        } else if (id == R.id.group_desc_layout) {
            if (groupDescView != null) {
                String content = groupDescView.getText().toString();
                Intent intent = NormalActivity.buildEditGroupInfoFieldIntent(getActivity(), 1, groupId, groupNumber);
                String key = getString(R.string.group_info_group_desc);
                EditSingleText.putTextExtras(intent, key, content, getString(R.string.hint_input_what, key), 0, null, 3, true, 100);
                startActivityForResult(intent, 2);
            }
        } else if (id == R.id.managers_layout) {
            if (groupId != null && groupNumber != null) {
                Intent intent = NormalActivity.createMessageContactIntent2(
                        getActivity(), groupId, groupNumber, groupNameView.getText().toString(), groupType);
                intent.putExtra("group_role", "1");
                startActivity(intent);
            }
        } else if (id == R.id.avatar) {
            // With no cover, the viewer shows a default image chosen by type and no menu; with a
            // cover, it shows the URL and enables the menu.
            ArrayList<ViewImage> viewImages = new ArrayList<ViewImage>();
            ViewImage vi = new ViewImage();
            boolean showMenu = false;
            if (StringUtils.isEmpty(groupAvatarUrl)) {
                if ("2".equals(groupType) || "22".equals(groupType)) {
                    vi.setResId(R.drawable.bg_default_class_cover_image);
                } else {
                    vi.setResId(R.drawable.bg_default_group_cover_image);
                }
            } else {
                vi.setUrl(groupAvatarUrl);
                showMenu = true;
            }
            viewImages.add(vi);

            Intent intent = ViewImages.createImageListIntent(getActivity(), viewImages, 0);
            ViewImages.setShowMenu(intent, showMenu);
            startActivity(intent);
        } else if (id == R.id.user_avatar) {
            // The picker opens only when Utility reports the SD card as available.
            if (Utility.checkSdcardAvailable(getActivity())) {
                getImageSelector().showChooser();
            }
        } else if (id == R.id.edu_date_layout) {
            if (eduSelector != null) {
                eduSelector.showAfterHidingKeyboard();
            }
        } else if (id == R.id.campus_layout) {
            // Nothing happens without a group number. With no status and no school name, type
            // selection opens with 0 for type "2" and 1 otherwise, and its result refetches via
            // code 7. Status "2" or a known school opens the campus screen; any other case does
            // nothing.
            if (!StringUtils.isEmpty(groupNumber)) {
                if (StringUtils.isEmpty(authStatus) && StringUtils.isEmpty(schoolName)) {
                    int type = "2".equals(groupType) ? 0 : 1;
                    Intent intent = NormalActivity.buildSelectTypeIntent(getActivity(),
                            groupId, groupNumber, groupNameView.getText().toString(), type);
                    startActivityForResult(intent, 7);
                } else if ("2".equals(authStatus) || !StringUtils.isEmpty(schoolId)) {
                    startActivity(NormalActivity.createCampusIntent(getActivity(), schoolId, schoolName));
                }
            }
        } else if (id == R.id.send_word_layout) {
            startActivity(NormalActivity.openGroupTextSelect(getActivity(), groupId, groupNumber, groupNameView.getText().toString()));
        } else if (id == R.id.group_image_layout) {
            if (groupId != null && groupNumber != null) {
                // Opens the yearbook query page, titled with the group name, and passes group
                // info, the yearbook flag and display model "1" to the web page screen.
                String urlStr = ServerUrls.buildUrl("/business/yearbook/query");
                StringBuilder sb = new StringBuilder();
                sb.append(urlStr);
                sb.append("?groupId=").append(groupNumber);
                sb.append("&display=").append("1");

                Intent intent = ViewWebPage.createIntent(getActivity(), groupNameView.getText().toString(), urlStr);
                ViewWebPage.putGroupInfo(intent, groupId, groupNumber, groupNameView.getText().toString(), groupType, "1172");
                ViewWebPage.putYearBook(intent, true);
                ViewWebPage.putDisplayModel(intent, "1");
                startActivity(intent);
            }
        } else if (id == R.id.group_number_view) {
            // Opens sharing for this group number.
            startActivity(NormalActivity.openShare(getActivity(), groupNumber, ProviderUris.Group2.officialUri));
        } else if (id == R.id.setting_item) {
            if (groupId != null && groupNumber != null) {
                startActivity(NormalActivity.buildGroupExtrasIntent(getActivity(), groupId, groupNumber, groupNameView.getText().toString(), groupType));
            }
        } else if (id == R.id.home_page) {
            // The home page gets the trimmed group name, the cover only when one is set, and
            // group_online set to true.
            Intent intent = NormalActivity.createHomePageIntent(getActivity(), groupId, groupNumber, groupNameView.getText().toString().trim(), groupType);
            if (!StringUtils.isEmpty(groupAvatarUrl)) {
                intent.putExtra("group_avatar", groupAvatarUrl);
            }
            intent.putExtra("group_online", true);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A "json" argument is required. When it is empty or does not parse, the fragment closes
        // and returns early, leaving the group fields null.
        jsonArg = getArguments().getString("json");
        if (StringUtils.isEmpty(jsonArg)) {
            closeSelf();
            return;
        }

        groupInfo = GroupInfo.fromJson4(jsonArg);
        if (groupInfo == null) {
            closeSelf();
            return;
        }
        // These derived fields match what bindGroupInfo sets, so the click handlers work before
        // the first fetch returns.
        groupType = groupInfo.getType();
        groupId = String.valueOf(groupInfo.getId());
        groupNumber = groupInfo.getGroupId();
        schoolId = groupInfo.getParentId() == null ? "" : String.valueOf(groupInfo.getParentId());
        schoolName = groupInfo.getSchoolName();
        hasGroupInfo = true;
    }

    @Override
    public void onDestroyView() {
        // Resources tied to this view are freed here: the picker, the manager bar and the local
        // receiver. onViewCreated recreates the receiver for a new view.
        super.onDestroyView();
        if (imageSelector != null) {
            imageSelector.release();
            imageSelector = null;
        }

        if (managerAvatarsBar != null) {
            managerAvatarsBar.destroy();
        }
        unregisterGroupNameReceiver();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on onCreate having set groupInfo. The initial state keeps edit arrows, the
        // education arrow and the settings row hidden until binding changes them.
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(groupInfo.getName()));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        avatarView = (ImageView) view.findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        userAvatarItem = (PrefItemView) view.findViewById(R.id.user_avatar);
        // The cover image serves as the value view of the avatar row, and both react to clicks:
        // the image opens the viewer and the row opens the picker.
        userAvatarItem.setValueView(avatarView);
        userAvatarItem.setArrowVisible(false);
        userAvatarItem.setOnClickListener(this);

        groupNameKey = (TextView) view.findViewById(R.id.group_name_key);
        groupNumberKey = (TextView) view.findViewById(R.id.group_number_key);

        groupIdView = (TextView) view.findViewById(R.id.group_id);
        groupNameView = (TextView) view.findViewById(R.id.group_name);
        groupDescView = (TextView) view.findViewById(R.id.group_desc);
        campusNameView = (TextView) view.findViewById(R.id.campus_name);
        groupEduDateView = (TextView) view.findViewById(R.id.group_edu_date);

        managersLayout = view.findViewById(R.id.managers_layout);
        managersLayout.setOnClickListener(this);

        settingItem = view.findViewById(R.id.setting_item);
        settingItem.setVisibility(View.GONE);
        settingItem.setOnClickListener(this);
        managerAvatarsBar = (ManagerAvatarsBar) view.findViewById(R.id.manager_avatars);

        groupImageLayout = view.findViewById(R.id.group_image_layout);
        groupImageLayout.setOnClickListener(this);
        groupNumberView = view.findViewById(R.id.group_number_view);
        groupQrCode = (ImageView) view.findViewById(R.id.group_q_code);
        groupNumberArrow = (ImageView) view.findViewById(R.id.group_number_arrow);

        eduSelector = (EduStartSelector) view.findViewById(R.id.edu_selector);
        eduDateLayout = view.findViewById(R.id.edu_date_layout);
        eduDateArrow = (ImageView) view.findViewById(R.id.edu_date_arrow);
        eduDateArrow.setVisibility(View.GONE);

        campusLayoutItem = (PrefItemView) view.findViewById(R.id.campus_layout);
        // Making campus text the row's value view lets updateViewsByType judge the row state from
        // that text.
        campusLayoutItem.setValueView(campusNameView);
        campusLayoutItem.setArrowVisible(false);

        // Registered here so that it pairs with the unregister in onDestroyView.
        registerGroupNameReceiver();

        // bindGroupInfo writes to this button, so binding can only run after this line, which is
        // why it waits for onActivityCreated.
        homePageButton = (Button) view.findViewById(R.id.home_page);
        homePageButton.setOnClickListener(this);
    }
}
