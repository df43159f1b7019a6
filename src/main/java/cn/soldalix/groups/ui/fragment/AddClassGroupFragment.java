/*
 * Screen that creates a child group under a parent group or, in edit mode, renames an existing
 * group, with an optional avatar picked and uploaded through an ImagePicker. onCreate reads the
 * mode, ids and original text from the arguments. Tapping the avatar row opens the picker, and a
 * chosen path is uploaded. The returned URL is kept in avatarUrl and shown as a circular
 * thumbnail. returnResult sends the name and avatarUrl through GroupManager under request id 279
 * to create or 263 to edit, and handleResponse closes the screen on success.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 新增圈子
 */
@FragmentName(value = "AddClassGroupFragment")
public class AddClassGroupFragment extends EditSingleTextFragment implements ImagePicker.PathListener, ImagePicker.UploadListener {

    /**
     * Argument key for the boolean that switches returnResult from creating a group to editing the
     * group named by group_id; when the key is absent, the screen creates.
     */
    public static String EDIT_MODE_KEY = "edit";
    /**
     * Text passed in under "text". In edit mode, returnResult compares the entry against it to
     * skip the request when nothing changed.
     */
    public String originalText;
    private String groupId;
    private String groupNumber;
    private String subTitle;
    private boolean editMode;
    /**
     * Set right after the edit request is sent, and returned in the "text" extra when request 263
     * succeeds.
     */
    private String submittedText;
    private ImageView avatarView;

    /**
     * URL from the latest successful upload. It stays null until then, so a create request omits
     * the logo and an edit request sends a null logo.
     */
    private String avatarUrl;

    private ImagePicker imagePicker;

    /**
     * With no URL or no mounted external storage, any pending load is cancelled and the default
     * group icon is shown. Otherwise the server thumbnail of url is loaded, cached in memory and
     * on disk and cropped to a circle, with the same icon shown while loading, for an empty URI
     * and on failure.
     */
    private void loadAvatar(String url) {
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            ImageDisplayUtils.cancelDisplay(avatarView);
            avatarView.setImageResource(R.drawable.ic_class_group);
        } else {
            DisplayImageOptions options = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                    .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.ic_class_group).showImageForEmptyUri(R.drawable.ic_class_group)
                    .showImageOnFail(R.drawable.ic_class_group).postProcessor(new ImageDisplayUtils.CircleProcessor(true)).build();
            url = ServerUrls.toThumbUrl(url);
            ImageDisplayUtils.displayImage(avatarView, url, options);
        }
    }

    /**
     * Builds the picker on first use with this fragment as host and both listeners, and sets an
     * output size of 64 by 45. onDestroyView releases the picker and clears the field, so the next
     * call builds a fresh one.
     */
    private ImagePicker getImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ImagePicker(getActivity(), this, this, this);
            imagePicker.setOutputSize(64, 45);
        }
        return imagePicker;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached; nothing is touched then.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            // Both requests share handling: progress is dismissed and a code of 1 counts as
            // success. Request 263 (edit) hands the submitted text back to the caller, while 279
            // (create) just closes.
            case 263:
            case 279: {
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    if (263 == requestId) {
                        Intent intent = new Intent();
                        intent.putExtra("text", submittedText);
                        setResultAndFinish(intent);
                    } else {
                        closeSelf();
                    }
                } else {
                    UIAction.showResponseError(this, getActivity().getApplicationContext(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.edit_icon_single;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            groupNumber = bundle.getString("group_number");
            subTitle = bundle.getString("sub_title");
            editMode = bundle.getBoolean(EDIT_MODE_KEY, false);
            originalText = bundle.getString("text");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 7001 to 7003 go to the picker. getImagePicker builds one if none exists,
        // so a result still reaches a picker after onDestroyView has cleared the field.
        switch (requestCode) {
            case 7001:
            case 7002:
            case 7003:
                getImagePicker().onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment listens on the whole avatar row, and onClick routes that click to the
        // picker.
        view.findViewById(R.id.avatar_item).setOnClickListener(this);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        // The default icon stays until an upload succeeds and loadAvatar replaces it.
        avatarView.setImageResource(R.drawable.ic_class_group);
        if (!StringUtils.isEmpty(subTitle)) {
            UIAction.setSubTitleText(this, subTitle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (imagePicker != null) {
            imagePicker.release();
            imagePicker = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_item:
                // The chooser opens only when Utility.checkSdcardAvailable passes for the
                // activity.
                if (Utility.checkSdcardAvailable(getActivity())) {
                    getImagePicker().showChooser();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onPathSelected(ImagePicker imagePicker, String path) {
        // Uploading starts as soon as a path is chosen, with the icon-loading message.
        // onUploadFinished receives the outcome.
        imagePicker.upload(path, R.string.class_group_icon_loading, false);
    }

    @Override
    public void onUploadFinished(ImagePicker imagePicker, String url, Response response) {
        // An empty url means the upload failed, and the response error is shown. A success
        // overwrites avatarUrl, so only the latest upload is submitted.
        dismissProgress();

        if (!StringUtils.isEmpty(url)) {
            avatarUrl = url;
            loadAvatar(avatarUrl);
        } else {
            UIAction.showResponseError(this, getActivity().getApplicationContext(), response, 0);
        }
    }

    @Override
    protected void returnResult(String responseContent) {
        // Create mode builds a GroupInfo of type "18" with flag "1" under the parent id from
        // group_id, and adds a logo only if one was uploaded. Progress is shown, then the request
        // goes out under id 279.
        if (!editMode) {
            GroupInfo gi = new GroupInfo();
            gi.setGroupType("18");
            gi.setName(responseContent);
            if (!StringUtils.isEmpty(avatarUrl)) {
                gi.setLogo(avatarUrl);
            }
            // groupId must be a decimal long string here, or parseLong throws
            // NumberFormatException.
            gi.setParentId(Long.valueOf(Long.parseLong(groupId)));
            gi.setFlag("1");
            showProgress(R.string.submitting_data, false);
            initHandler();
            GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
            groupManager.addGroupInfo(279, gi, getUserId2(), new WeakRefResponseListener(this));
        } else {
            // Unchanged text with no new avatar closes without any network call.
            if (StringUtils.isSameOrEqual(responseContent, originalText) && StringUtils.isEmpty(avatarUrl)) {
                closeSelf();
                return;
            }
            // Edit mode sends the id, display name and logo under request 263 and records
            // submittedText for handleResponse. Example: renaming "A" to "B" with no new avatar
            // sends logo null and, on success, returns "B".
            initHandler();
            GroupInfo gi = new GroupInfo();
            gi.setId(Long.valueOf(groupId));
            gi.setDisplayName(responseContent);
            gi.setLogo(avatarUrl);
            new GroupManager(getActivity().getApplicationContext())
                    .addGroupInfo(263, gi, getUserId2(), new WeakRefResponseListener(this));
            showProgress(R.string.submitting_data, false);
            submittedText = responseContent;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Permission grants are also forwarded to the picker, creating it if needed.
        super.onPermissionsGranted(requestCode, perms);
        getImagePicker().onPermissionsGranted(requestCode, perms);
    }
}
