/*
 * Shows a CRM client's profile (avatar, name, description) with links to the client's activity and
 * managers, and lets the user edit fields, change the avatar or leave the client. onCreate reads
 * the ids from the arguments, onViewCreated binds the rows, and onActivityCreated fills them from
 * the local store. It also decides whether the rows are editable. An avatar change runs from the
 * row click through ImagePicker, onPathSelected, onUploadFinished and a sync request whose reply
 * arrives in handleResponse. Field edits come back through onActivityResult, which re-reads the
 * store; clientInfo and avatarFileId carry state between these callbacks.
 */
package cn.soldalix.architecture.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.CRMEditClientInfoField;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ManagerAvatarsBar;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * CRM 客户资料
 */
@FragmentName("CRMClientInfoFragment")
public class ClientInfoFragment2 extends BaseResponseFragment implements View.OnClickListener,
        OptionsDialog.OnItemSelectListener,
        ImagePicker.PathListener,
        ImagePicker.UploadListener {

    /**
     * Taken from the "group_id" argument; onUploadFinished parses it to a long, and it is passed
     * to the edit, activity and managers screens.
     */
    private String groupId;
    /**
     * Taken from the "group_number" argument; it is the key for every local store query here and
     * is put in the avatar broadcast.
     */
    private String groupNumber;
    private ImageView avatarView;
    private TextView nameView;
    private TextView descView;

    private ManagerAvatarsBar managerAvatarsBar;
    /**
     * Stays null until the local query finds a record, and most click handlers do nothing while it
     * is null.
     */
    private ContentQueries.GroupInfo2 clientInfo;
    /**
     * Built lazily by showMenu and dropped in onDestroyView.
     */
    private OptionsDialog menu;

    /**
     * Created lazily by getImagePicker so it is only built once an avatar action needs it;
     * released and nulled in onDestroyView.
     */
    private ImagePicker avatarPicker;

    /**
     * Holds the file id returned by the last successful upload, so the response handler can show
     * the new avatar and broadcast it.
     */
    private String avatarFileId;

    /**
     * Used for read-only rows: hides the row's arrow and gives the value view a right margin so it
     * stays aligned where the arrow was.
     */
    private void hideArrowAndSetMargin(View row, int valueId) {
        View arrow = row.findViewById(R.id.arrow);
        arrow.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) row.findViewById(valueId).getLayoutParams();
        params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_value_margin_right);
    }

    /**
     * Loads the avatar only when a url exists and external storage is mounted; otherwise it falls
     * back to the bundled cover.
     */
    private void loadAvatar(String url) {
        if (!StringUtils.isEmpty(url) && FileUtil.isExternalStorageMounted()) {

            // The same cover drawable is used while loading, for an empty uri and on failure, and
            // the result is drawn circular.
            DisplayImageOptions opt = ImageDisplayUtils.DisplayOptionsBuilder.newOptions().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.ic_group_cover_small).showImageForEmptyUri(R.drawable.ic_group_cover_small).showImageOnFail(R.drawable.ic_group_cover_small)
                    .postProcessor(new ImageDisplayUtils.CircleProcessor(true))
                    .build();
            // The stored value is turned into a thumbnail url before display, unlike the full-size
            // viewer in onClick, which gets the raw value.
            String fullUri = ServerUrls.toThumbUrl(url);
            ImageDisplayUtils.displayImage(avatarView, fullUri, opt);
        } else {
            // Cancels any display still running for this view before the placeholder is set, so a
            // late load does not replace it.
            ImageDisplayUtils.cancelDisplay(avatarView);
            avatarView.setImageResource(R.drawable.ic_group_cover_small);
        }
    }

    /**
     * Shows the options menu unless it is already showing; items are added only when the dialog is
     * first built, so they are never duplicated.
     */
    private void showMenu() {
        if (menu == null || !menu.isShowing()) {
            if (menu == null) {
                menu = new OptionsDialog(getActivity());
                menu.setItemListener(this);
                menu.addResItem(0, R.string.crm_client_info_exit);
                menu.addResItem(1, R.string.cancel);
            }
            menu.show();
        }
    }

    /**
     * The picker gets this fragment as its host and as both listeners, so chosen paths and upload
     * results come back to onPathSelected and onUploadFinished.
     */
    private ImagePicker getImagePicker() {
        if (avatarPicker == null) {
            avatarPicker = new ImagePicker(getActivity(), this, this, this);
            avatarPicker.setOutputSize(64, 45);
        }
        return avatarPicker;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crm_client_info, container, false);
    }

    /**
     * Replies are ignored once the fragment is detached, because the error display and broadcast
     * below need the activity.
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // On success it shows the uploaded avatar and broadcasts it; a success with no
                // stored file id is still reported as an error.
                case 3841: {
                    dismissProgress();
                    GroupResp resp = (GroupResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        if (avatarFileId == null) {
                            UIAction.showResponseError(this, getActivity(), response, 0);
                            return;
                        }
                        loadAvatar(avatarFileId);
                        // The group number and file id extras are only added when the client
                        // record was loaded; the broadcast is sent either way.
                        Intent intent = new Intent("cn.soldalix.yjl.ly.action.EDIT_GROUP_AVATAR");
                        if (clientInfo != null) {
                            intent.putExtra("group_number", groupNumber);
                            intent.putExtra("file_id", avatarFileId);
                        }
                        GroupManager.sendBroadcast2(getActivity(), intent);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                // On success the screen is closed without dismissing the progress first; on
                // failure the progress is dismissed and the error shown.
                case 3845: {
                    GroupResp resp = (GroupResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        closeSelf();
                    } else {
                        dismissProgress();
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                // Other request ids go to the base fragment's handling.
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Only the fragment's own menu is handled; item 0 starts the exit request and item 1 has no
     * action here.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == menu) {
            switch (item.getId()) {
                case 0: {
                    // The exit call needs the current user's membership row id; if no membership
                    // is found, nothing happens and no progress is shown.
                    ContentQueries.GroupMember groupMember = ContentQueries.GroupMember.queryMember(getActivity(), groupNumber, getUserId2(), getUserId2());
                    if (groupMember != null) {
                        // The handler is prepared before the request so its reply can reach
                        // handleResponse.
                        initHandler();
                        showProgress(R.string.submitting_data, false);
                        new CRMManager(getActivity().getApplicationContext())
                                .exitClient(String.valueOf(groupMember.getId()), groupNumber, getUserId2(), new WeakRefResponseListener(this));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Each picked image is uploaded at once; its result arrives in onUploadFinished.
     */
    @Override
    public void onPathSelected(ImagePicker picker, String path) {
        picker.upload(path, R.string.uploading_cover_page, false);
    }

    /**
     * A non-empty result code is the uploaded file id; an empty one means the upload failed and
     * its error is shown.
     */
    @Override
    public void onUploadFinished(ImagePicker picker, String resultCode, Response response) {
        if (!StringUtils.isEmpty(resultCode)) {
            avatarFileId = resultCode;
            GroupInfo info = new GroupInfo();
            info.setAvatar(resultCode);
            // If groupId is not numeric, for example "abc" or null, parseLong throws; the error is
            // logged and the sync is still sent with no id set. "1024" would give id 1024.
            try{
                info.setId(Long.parseLong(groupId));
            }catch (Exception ne){
                FileLogger.logError("CRMClientInfoFragment", "parseLong error", ne);
            }
            initHandler();
            new CRMManager(getActivity().getApplicationContext())
                    .syncGroupInfo(info, getUserId2(), new WeakRefResponseListener(this));
        } else {
            // Closes the progress left by the failed upload before the error is shown.
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    /**
     * Runs after onViewCreated, so nameView, descView and avatarView are already bound when the
     * record is written into them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // Returns the client record for this group number and user; a null result leaves the rows
        // with their layout defaults.
        clientInfo = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, userId);
        if (clientInfo != null) {
            nameView.setText(StringUtils.nullToEmpty(clientInfo.getName()));
            descView.setText(StringUtils.nullToEmpty(clientInfo.getLTime()));
            loadAvatar(clientInfo.getSN());
            // The bar can be missing from the layout, so it is only loaded when found.
            if (managerAvatarsBar != null) {
                managerAvatarsBar.loadManagers(groupNumber, userId);
            }
        }
        View v = getView();
        if (v != null) {
            // Rows are clickable for editing only when the check passes; otherwise shown read-only
            if (ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId)) {
                v.findViewById(R.id.avatar).setOnClickListener(this);
                v.findViewById(R.id.name).setOnClickListener(this);
                v.findViewById(R.id.desc).setOnClickListener(this);
            } else {
                // The avatar row keeps its value in the icon view, while the name and description
                // rows use the value text view.
                hideArrowAndSetMargin(v.findViewById(R.id.avatar), cn.soldalix.ui.R.id.icon);
                hideArrowAndSetMargin(v.findViewById(R.id.name), R.id.value);
                hideArrowAndSetMargin(v.findViewById(R.id.desc), R.id.value);
            }
        }
    }

    /**
     * Picker request codes 7001 to 7003 go to the picker whatever the result; codes 1 and 2 come
     * from the name and description edit screens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            switch (requestCode) {

                case 7001:
                case 7002:
                case 7003:
                    getImagePicker().onActivityResult(requestCode, resultCode, data);
                    break;
                default: {
                    // Anything not OK, and any unknown code, is passed to the base class
                    // unchanged.
                    if (resultCode == Activity.RESULT_OK) {
                        switch (requestCode) {
                            case 1:
                            case 2: {
                                // After an edit the record is read again rather than patched, so
                                // all three views match the stored data.
                                ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                                        ProviderUris.Group2.uri,
                                        groupNumber, getUserId2());
                                if (info != null) {
                                    nameView.setText(StringUtils.nullToEmpty(info.getName()));
                                    descView.setText(StringUtils.nullToEmpty(info.getLTime()));
                                    loadAvatar(info.getSN());
                                    // If the re-read finds nothing, the previous record and views
                                    // are kept.
                                    clientInfo = info;
                                }
                                break;
                            }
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

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {

        // The title buttons, rows and avatar icon all use this listener, so the branch is chosen
        // by view id.
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.name) {
            // The current name is passed in as the starting text, and result code 1 brings
            // onActivityResult back to refresh the rows.
            if (clientInfo != null) {
                String msg = getFormattedString(R.string.hint_input_what, R.string.crm_client_info_name);
                Intent intent = CRMEditClientInfoField.newEditIntent(getActivity(), groupId, groupNumber);
                EditSingleText.putTextExtras(intent, getString(R.string.crm_client_info_name),
                        clientInfo.getName(), msg, 0, msg, 1, false, 16);
                startActivityForResult(intent, 1);
            }

        } else if (id == R.id.desc) {
            if (clientInfo != null) {
                // Opens the description in the read-only form of the edit screen; result code 2
                // still triggers a refresh on return.
                Intent intent = CRMEditClientInfoField.newReadOnlyIntent(getActivity(), groupId, groupNumber);
                EditSingleText.putTextExtras(intent, getString(R.string.crm_client_info_desc),
                        clientInfo.getLTime(),
                        getFormattedString(R.string.hint_input_what, R.string.crm_client_info_desc),
                        0, null, 3, false, 100);
                startActivityForResult(intent, 2);
            }

        } else if (id == R.id.activity) {
            if (clientInfo != null) {
                startActivity(NormalActivity.newClientActivityIntent(getActivity(), groupId, groupNumber, clientInfo.getName()));
            }

        } else if (id == R.id.managers) {
            if (clientInfo != null) {
                startActivity(NormalActivity.newClientManagersIntent(getActivity(), groupId, groupNumber, clientInfo.getName(), clientInfo.getType()));
            }

        } else if (id == R.id.title_right_img_btn) {
            showMenu();

        } else if (id == R.id.avatar) {
            // When the storage check fails, no chooser opens.
            if (Utility.checkSdcardAvailable(getActivity())) {
                getImagePicker().showChooser();
            }
        } else if (id == cn.soldalix.ui.R.id.icon) {
            if (clientInfo != null) {
                ViewImage vi = new ViewImage();
                String path = clientInfo.getSN();
                boolean saveEnabled = true;
                // With no stored avatar, the viewer shows the bundled default cover and saving is
                // turned off; otherwise it loads the stored value.
                if (StringUtils.isEmpty(path)) {
                    saveEnabled = false;
                    vi.setDrawableResId(R.drawable.bg_default_group_cover_image);
                } else {
                    vi.setRemoteUri(path);
                }

                ArrayList<ViewImage> images = new ArrayList<>();
                images.add(vi);
                // The list holds one image and opens at index 0.
                Intent intent = ViewImages.createImageListIntent(getActivity(), images, 0);
                ViewImages.putSaveEnabled(intent, saveEnabled);
                startActivity(intent);
            }
        }
    }

    /**
     * Missing arguments leave groupId and groupNumber null, and later queries and requests run
     * with those nulls.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            groupNumber = bundle.getString("group_number");
        }
    }

    /**
     * Clearing and nulling these lets the lazy getters and onViewCreated build fresh instances
     * when the view is created again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (menu != null) {
            menu.clear();
            menu = null;
        }
        if (managerAvatarsBar != null) {
            managerAvatarsBar.destroy();
            managerAvatarsBar = null;
        }
        if (avatarPicker != null) {
            avatarPicker.release();
            avatarPicker = null;
        }
    }

    /**
     * Binds each row's key label and value views; the avatar, name and description rows get their
     * click listeners later in onActivityCreated, after the permission check.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.crm_client_info_title);

        // 左按钮
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // 右按钮
        UIAction.setRightImageButton(view, R.drawable.ic_more, this);

        // 头像
        View row = view.findViewById(R.id.avatar);
        TextView tv = (TextView) row.findViewById(R.id.key);
        tv.setText(R.string.group_info_avatar_title);
        // The icon gets its own listener, so a tap on the image opens the viewer instead of the
        // row's picker action.
        avatarView = (ImageView) row.findViewById(cn.soldalix.ui.R.id.icon);
        avatarView.setOnClickListener(this);

        // 客户名称
        row = view.findViewById(R.id.name);
        tv = (TextView) row.findViewById(R.id.key);
        tv.setText(R.string.crm_client_info_name);
        nameView = (TextView) row.findViewById(R.id.value);

        // 简介
        row = view.findViewById(R.id.desc);
        tv = (TextView) row.findViewById(R.id.key);
        tv.setText(R.string.crm_client_info_desc);
        descView = (TextView) row.findViewById(R.id.value);
        // The description, activity and managers rows use the divider-less background; the avatar
        // and name rows keep their layout background.
        UIAction.setBackgroundKeepPadding(row, R.drawable.bg_pref_item_divider_none);

        // 查看动态
        row = view.findViewById(R.id.activity);
        tv = (TextView) row.findViewById(R.id.key);
        tv.setText(R.string.crm_client_info_activity);
        row.setOnClickListener(this);
        UIAction.setBackgroundKeepPadding(row, R.drawable.bg_pref_item_divider_none);

        // 管理者
        row = view.findViewById(R.id.managers);
        tv = (TextView) row.findViewById(R.id.key);
        tv.setText(R.string.crm_client_info_managers);
        row.setOnClickListener(this);
        UIAction.setBackgroundKeepPadding(row, R.drawable.bg_pref_item_divider_none);

        // Kept so onActivityCreated can load the managers and onDestroyView can destroy the bar.
        managerAvatarsBar = (ManagerAvatarsBar) view.findViewById(R.id.manager_avatars);
    }
}
