/*
 * Shows an invitation to a group: its name, avatar and a QR code of an invite URL. onCreate reads
 * the arguments, onViewCreated binds the views, and onActivityCreated loads the group record. From
 * that record it sets the texts, builds the URL and draws the QR code. Group admins or managers
 * can replace the avatar: ImagePicker picks and uploads the image, updateGroupAvatar is sent, and
 * the reply with request id 263 refreshes the icon and broadcasts the change. Sharing downloads
 * the avatar as the share image. Saving asks for storage permission, then captures the QR panel as
 * an image.
 */
package cn.soldalix.oem;

import cn.soldalix.groups.logic.content.ProviderUris;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.ShareDialogHelper;
import cn.soldalix.groups.logic.TimeLockStore;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.BitmapUtils;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

/**
 * 群邀请
 */
@FragmentName("GroupInvitationFragment")
public class GroupInvitationFragment extends BaseFragment2 implements ImagePicker.ImageUploadListener, ImagePicker.ImagePickerCallback {

    /**
     * 群编号
     */
    @SimpleAutowire("group_number")
    String mGroupNumber;

    /**
     * Set in onActivityCreated and used only as the share description.
     */
    private String shareTitle;

    private TextView nameView;
    private ImageView iconView;
    private ImageView scanIconView;

    private View editView;
    private Button shareView;

    /**
     * Stays null when no record is found. Sharing and the icon click then do nothing, but
     * handleResponse and onImageUploaded call its methods directly.
     */
    private ChatContentStore.GroupEntity group;

    private View qrcodeInfoView;
    private View shareButtonView;
    protected ShareDialogHelper shareHelper;

    /**
     * Written once by buildInviteUrl; it is both the QR content and the shared link.
     */
    private String inviteUrl;
    /**
     * Starts as the group's stored avatar and is replaced by each uploaded file id. Sharing, the
     * image viewer and the avatar reload all prefer it.
     */
    private String avatarFileId;
    /**
     * Read from the "from_where" argument, defaulting to false; when true, buildInviteUrl appends
     * member details for userId.
     */
    private boolean fromWhere;
    private String userId;

    private ImagePicker imagePicker;

    /**
     * Creates the share helper on first use and reuses it afterwards.
     */
    private ShareDialogHelper getShareHelper() {
        if (shareHelper == null) {
            shareHelper = new ShareDialogHelper(getActivity());
        }
        return shareHelper;
    }

    /**
     * Type "5" uses a school invite with four placeholders: school id, avatar, user name and group
     * name. Every other type uses a group invite with five: group number, avatar, user name,
     * school name and group name. The edition flags only choose which page the path points to.
     * Null names become empty strings.
     */
    private void buildInviteUrl() {
        String urlFormat;
        String groupType = group.getType();
        UserInfo info = UserInfo.getInstance();
        info.getUserId();
        String userName = info.getName();
        String inviteUrl;
        if ("5".equals(groupType)) {
            if (CommConfig.isCmcc()) {
                urlFormat = "/weixin/cmcc.html#/weChatInvite?schoolId=%1$s&avatar=%2$s&userName=%3$s&schoolName=%4$s&action=schoolInvite";
            } else if (CommConfig.isLydz()) {
                urlFormat = "/weixin/lydz.html#/weChatInvite?schoolId=%1$s&avatar=%2$s&userName=%3$s&schoolName=%4$s&action=schoolInvite";
            } else if (CommConfig.isClassTreeEdition()) {
                urlFormat = "/weixin/classTrees.html#/weChatInvite?schoolId=%1$s&avatar=%2$s&userName=%3$s&schoolName=%4$s&action=schoolInvite";
            } else {
                urlFormat = "/weixin/#/weChatInvite?schoolId=%1$s&avatar=%2$s&userName=%3$s&schoolName=%4$s&action=schoolInvite";
            }
            inviteUrl = ServerUrls.formatUrl(urlFormat, group.getSchoolId(), group.getAvatar(), StringUtils.nullToEmpty(userName),
                    StringUtils.nullToEmpty(group.getName()));
        } else {
            if (CommConfig.isCmcc()) {
                urlFormat = "/weixin/cmcc.html#/weChatInvite?groupId=%1$s&avatar=%2$s&userName=%3$s&schoolName=%4$s&groupName=%5$s&action=groupInvite";
            } else if (CommConfig.isLydz()) {
                urlFormat = "/weixin/lydz.html#/weChatInvite?groupId=%1$s&avatar=%2$s&userName=%3$s&schoolName=%4$s&groupName=%5$s&action=groupInvite";
            } else if (CommConfig.isClassTreeEdition()) {
                urlFormat = "/weixin/classTrees.html#/weChatInvite?groupId=%1$s&avatar=%2$s&userName=%3$s&schoolName=%4$s&groupName=%5$s&action=groupInvite";
            } else {
                urlFormat = "/weixin/#/weChatInvite?groupId=%1$s&avatar=%2$s&userName=%3$s&schoolName=%4$s&groupName=%5$s&action=groupInvite";
            }
            inviteUrl = ServerUrls.formatUrl(urlFormat, mGroupNumber, group.getAvatar(), StringUtils.nullToEmpty(userName),
                    StringUtils.nullToEmpty(group.getSchoolName()), StringUtils.nullToEmpty(group.getName()));

            // For example, a member with sex 2 and a birthday gets "&userSex=2&userBirthDay=…"
            // after the encoded groupType and groupdata. Sex 0 or an empty birthday is left out,
            // and a missing member record adds neither.
            if (fromWhere) {
                ChatContentStore.GroupMemberEntity gme = ChatContentStore.GroupMemberEntity.query(getActivity(), mGroupNumber, userId, getUserId());
                StringUtils.Builder builder = StringUtils.builder();
                builder.append(inviteUrl);
                builder.append("&groupType=");
                builder.append(Uri.encode(group.getType()));
                builder.append("&");
                builder.append("groupdata=");
                builder.append(Uri.encode(userId));
                if (gme != null) {
                    if (gme.getSex() > 0) {
                        builder.append("&userSex=");
                        builder.append(String.valueOf(gme.getSex()));
                    }
                    if (StringUtils.isNotEmpty(gme.getBirthday())) {
                        builder.append("&userBirthDay=");
                        builder.append(gme.getBirthday());
                    }
                }
                inviteUrl = builder.build();
            }
        }

        // The local variable of the same name is copied into the field here; nothing above writes
        // the field.
        this.inviteUrl = inviteUrl;
    }

    private void shareInvitation() {
        ChatContentStore.GroupEntity group = this.group;
        // Without a loaded group there is nothing to share, so the call is ignored.
        if (group == null) {
            return;
        }

        String title = getString(R.string.invitation_title);

        final ShareDialogHelper.ShareParams params = new ShareDialogHelper.ShareParams();
        if (!StringUtils.isEmpty(title)) {
            params.setTitle(title);
        }
        if (!StringUtils.isEmpty(shareTitle)) {
            params.setDescription(shareTitle);
        }
        String shareUrl = group.getType();
        shareUrl = inviteUrl;
        // The same invite URL fills both the shown URL and the target URL.
        params.setUrl(shareUrl);
        params.setTargetUrl(shareUrl);

        String iconUrl;
        // An uploaded avatar wins over the group's stored one; with neither, the local thumbnail
        // is shared at once.
        if (StringUtils.isEmpty(avatarFileId)) {
            iconUrl = group.getAvatar();
        } else {
            iconUrl = avatarFileId;
        }
        if (StringUtils.isNotEmpty(iconUrl)) {
            showProgressDialog(R.string.please_wait);
            // download only creates a Glide future. The blocking get inside flatMap runs on the io
            // scheduler because of subscribeOn, and the result comes back on the main thread.
            addDisposable(Observable
                    .just(ImageLoader.download(getActivity(), iconUrl))
                    .flatMap(new Function<com.bumptech.glide.request.FutureTarget<File>, ObservableSource<File>>() {
                        @Override
                        public ObservableSource<File> apply(com.bumptech.glide.request.FutureTarget<File> fileFutureTarget) throws Exception {
                            return Observable.just(fileFutureTarget.get());
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) throws Exception {
                            dismissProgress();
                            // The download can finish after the fragment is detached; sharing is
                            // then skipped so getActivity is not used.
                            if (!isAdded()) {
                                return;
                            }
                            params.setImagePath(file.getPath());
                            getShareHelper().share(getActivity(), params, null);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismissProgress();
                            if (!isAdded()) {
                                return;
                            }
                            // A failed download still shares, with the local thumbnail in place of
                            // the avatar.
                            params.setImagePath(Utility.ensureFileThumb(getActivity(), "url"));
                            getShareHelper().share(getActivity(), params, null);
                        }
                    }));
        } else {
            params.setImagePath(Utility.ensureFileThumb(getActivity(), "url"));
            getShareHelper().share(getActivity(), params, null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.group_invitation;
    }

    public static Intent newIntent(Context context, String groupNumber) {
        Intent intent = BaseFragment2.createActivityIntent(context, GroupInvitationFragment.class);
        IntentExtras.put(intent, GroupInvitationFragment.class, groupNumber);
        return intent;
    }

    /**
     * Creates the picker on first use with this fragment as its listener and callback.
     */
    public ImagePicker getImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ImagePicker(getActivity(), this, this, this);
            imagePicker.setOutputSize(64, 45);
        }
        return imagePicker;
    }

    @Override
    public void onPermissionsGranted(int request, List<String> perms) {
        super.onPermissionsGranted(request, perms);
        // A grant of exactly one permission is taken as the storage grant for saving; any other
        // count is passed to the image picker.
        if (perms.size() == 1) {
            // The share buttons are hidden during the capture so they stay out of the saved
            // picture, then shown again.
            shareButtonView.setVisibility(View.GONE);
            String path = Utility.saveViewAsImage(getActivity(), qrcodeInfoView);
            if (!StringUtils.isEmpty(path)) {
                showShortToast(getString(R.string.saved_image_path, path));
            }
            shareButtonView.setVisibility(View.VISIBLE);
        } else {
            getImagePicker().onPermissionsGranted(request, perms);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Reply to the avatar update sent in onImageUploaded; code 1 counts as success.
        if (requestId == 263) {
            dismissProgress();
            CommonResp resp = (CommonResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                // On success the icon reloads from the new file id. The broadcast always goes out,
                // but it carries the group number and file id only when the group is known.
                ImageLoader.loadGroupAvatar(getActivity(), avatarFileId, iconView, UIAction.getDefaultCover(this.group.getType()));

                Intent intent = new Intent("cn.soldalix.yjl.ly.action.EDIT_GROUP_AVATAR");

                ChatContentStore.GroupEntity group = this.group;
                if (group != null) {
                    intent.putExtra("group_number", group.getNumber());
                    intent.putExtra("file_id", avatarFileId);
                }
                ClockRequestLogic.sendBroadcast(getActivity(), intent);
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String groupId = mGroupNumber;
        // Without a group number the screen closes at once.
        if (StringUtils.isEmpty(groupId)) {
            closeSelf();
            return;
        }
        // The user's own groups are searched first; only managers fall back to the full group
        // list. If both miss, the views stay empty and group stays null.
        ChatContentStore.GroupEntity g = ChatContentStore.GroupEntity.query(getActivity(), ProviderUris.Group2.myGroupUri, groupId, getUserId());
        if (g == null && TimeLockStore.isManager(getActivity(), getUserId())) {
            g = ChatContentStore.GroupEntity.query(getActivity(), ProviderUris.Group2.uri, groupId, getUserId());
        }
        if (g == null) {
            return;
        }
        group = g;
        boolean isClass = "5".equals(g.getType());
        // Class groups (type "5") and groups without a school id get the single-name format. Other
        // groups include the school name when it is present.
        if (!isClass && !StringUtils.isEmpty(g.getSchoolId())) {
            String schoolName = g.getSchoolName();
            if (!StringUtils.isEmpty(schoolName)) {
                this.shareTitle = getString(R.string.share_title_fmt, UserInfo.getInstance().getName(), g.getSchoolName(), g.getName());
                nameView.setText(getString(R.string.group_invitation_name_fmt, g.getSchoolName(), g.getName(),
                        StringUtils.nullToEmpty(groupId)));
            } else {
                this.shareTitle = getString(R.string.group_share_title_fmt, UserInfo.getInstance().getName(), g.getName());
                nameView.setText(getString(R.string.group_invitation_name_single_fmt, g.getName(),
                        StringUtils.nullToEmpty(groupId)));
            }
        } else {
            nameView.setText(getString(R.string.group_invitation_name_single_fmt, g.getName(),
                    StringUtils.nullToEmpty(groupId)));
            this.shareTitle = getString(R.string.group_share_title_fmt, UserInfo.getInstance().getName(), g.getName());
        }
        buildInviteUrl();
        // The avatar edit control is shown only to a group admin or a manager.
        boolean isAdmin = ChatContentStore.GroupMemberEntity.isAdmin(getActivity(), groupId, getUserId(), getUserId());
        if (!isAdmin && !TimeLockStore.isManager(getActivity(), getUserId())) {
            editView.setVisibility(View.GONE);
        } else {
            editView.setVisibility(View.VISIBLE);
        }
        ImageLoader.loadGroupAvatar(getActivity(), g.getAvatar(), iconView, UIAction.getDefaultCover(g.getType()));
        // Seeded after buildInviteUrl, which reads the avatar from the group record instead.
        this.avatarFileId = g.getAvatar();

        Bitmap b = BitmapUtils.createQrCode(getActivity(), inviteUrl);
        scanIconView.setImageBitmap(b);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's three request codes are forwarded; other results are not handled here.
        switch (requestCode) {
            case 7001:
            case 7002:
            case 7003:
                getImagePicker().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the avatar in the image viewer. Without a file id it shows a default cover: the
        // class cover for types "2" and "22", otherwise the group cover. Saving from the viewer is
        // enabled only when a real URL is shown.
        if (id == com.huawei.hms.R.id.icon) {
            ChatContentStore.GroupEntity g = this.group;
            if (g == null) {
                return;
            }

            ViewImage viewImage = new ViewImage();
            String file = this.avatarFileId;
            String type = g.getType();
            boolean hasUrl = false;
            if (StringUtils.isEmpty(file)) {
                if ("2".equals(type) || "22".equals(type)) {
                    viewImage.setResId(R.drawable.bg_default_class_cover_image);
                } else {
                    viewImage.setResId(R.drawable.bg_default_group_cover_image);
                }
            } else {
                hasUrl = true;

                viewImage.setUrl(file);
            }

            ArrayList<ViewImage> list = new ArrayList<ViewImage>();
            list.add(viewImage);

            Intent intent = ViewImages.createImageListIntent(getActivity(), list, 0);
            ViewImages.putSaveEnabled(intent, hasUrl);
            startActivity(intent);
        } else if (id == R.id.edit) {
            // Picking needs the sdcard; when it is unavailable the chooser is not opened.
            if (!Utility.checkSdcardAvailable((Context) getActivity())) {
                return;
            }

            getImagePicker().showChooser();
        } else if (id == R.id.share_view ||
                id == R.id.title_right_img_btn) {
            shareInvitation();
        } else if (id == R.id.save) {
            // 保存二维码(相册权限)
            PermissionHelper.getInstance().requestPermissionsFromFragment(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onActivityCreated builds the URL that depends on
        // fromWhere and userId.
        Bundle data = getArguments();
        fromWhere = data.getBoolean("from_where",false);
        userId = data.getString("userId");
    }


    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.invitation_title);
        UIAction.setRightImageButton(v, R.drawable.ic_more, this);

        nameView = (TextView) v.findViewById(R.id.name);

        iconView = (ImageView) v.findViewById(com.huawei.hms.R.id.icon);
        iconView.setOnClickListener(this);

        editView = v.findViewById(R.id.edit);
        editView.setOnClickListener(this);

        scanIconView = (ImageView) v.findViewById(R.id.icon_scan);

        shareView = (Button) v.findViewById(R.id.share_view);
        shareView.setOnClickListener(this);

        qrcodeInfoView = v.findViewById(R.id.qrcode_info_view);

        shareButtonView = v.findViewById(R.id.share_button_view);

        View saveView = v.findViewById(R.id.save);
        saveView.setOnClickListener(this);

    }

    @Override
    public void onImagePicked(ImagePicker picker, String path) {
        // Each picked image is uploaded straight away; the upload result arrives in
        // onImageUploaded.
        picker.upload(path, R.string.uploading_cover_page, false);
    }

    @Override
    public void onImageUploaded(ImagePicker picker, String data, Response response) {
        // A non-empty result is the new file id. It is stored before the server update, then sent
        // with the group id parsed to long. The reply comes back as request 263. An empty result
        // ends the progress and shows the upload error.
        if (!StringUtils.isEmpty(data)) {
            this.avatarFileId = data;
            final ClockRequestLogic clockRequestLogic = new ClockRequestLogic(getActivity().getApplicationContext());
            clockRequestLogic.updateGroupAvatar(Long.parseLong(group.getId()), data, getUserId(), getResponseListener());
        } else {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }
}
