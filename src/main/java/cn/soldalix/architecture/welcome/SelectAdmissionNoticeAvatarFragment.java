/*
 * Shows a two-column grid of admission-notice cover images and returns the chosen cover's file id
 * to the caller in a result intent under "text". onActivityCreated asks for the covers for a
 * stored key and mType, and the reply replaces the adapter's data. Tapping a cover that has a
 * non-empty file id returns that id at once. The chooser, opened from onLeftButtonClick, lets the
 * user pick an image that is uploaded, and a successful upload's file id is returned the same way.
 * The ImagePicker is created lazily, receives permission and activity results, and is released
 * when the view is destroyed.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AdmissionNoticeRequest;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.vc.admission.AdmissionCoverResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseListFragment3;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.util.DensityUtils;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.ui.view.GridSpacingDecoration;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 选择入学通知封面图
 */
@FragmentName("SelectAdmissionNoticeAvatarFragment")
public class SelectAdmissionNoticeAvatarFragment extends BaseListFragment3<AdmissionCoverResp.Cover> implements ImagePicker.ImagePickerCallback, ImagePicker.ImageUploadListener {
    @SimpleAutowire("type")
    private String mType;

    /**
     * The cover whose file id matches this value is drawn with its check box shown and checked.
     */
    @SimpleAutowire("text")
    private String mSelectFileId;

    @SimpleAutowire("title")
    private String mTitle;

    private ImagePicker mPicker;

    private String mUploadedFileId;

    @Override
    public void onPermissionsResult(int requestCode, List<String> perms) {
        super.onPermissionsResult(requestCode, perms);
        // Forwards granted permissions so the picker can carry on with the step that needed them.
        getPicker().onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // On failure an error is shown and the list is left as it was. All replies, including this
        // one after it is handled, also reach the base class.
        if (requestId == 139265) {
            hideProgress();
            AdmissionCoverResp res = (AdmissionCoverResp) response.getData();
            if (res == null || res.getCode() != 1) {
                showResponseError(response);
                return;
            }
            List<AdmissionCoverResp.Cover> covers = res.getCovers();
            mAdapter.setNewData(covers);
        }

        super.onResponse(response);
    }

    @Override
    protected void onLeftButtonClick(View view, int position) {
        super.onLeftButtonClick(view, position);
        getPicker().showChooser();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(),2);
    }

    /**
     * The same picker instance handles permissions, activity results and the chooser until
     * onDestroyView releases it. It crops to a 64 by 45 output without a circle mask.
     */
    public ImagePicker getPicker() {
        if (mPicker == null) {
            mPicker = new ImagePicker(getActivity(), this, this, this);
            mPicker.setOutputSize(64, 45);
            mPicker.setCircleCrop(false);
        }
        return mPicker;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String json = Utility.getSchoolGroupId(getActivity(), getUserId(), ClientInfo.getStorageKey());
        // Without a stored key the page closes before any request is sent.
        if (StringUtils.isEmpty(json)) {
            closePage();
            return;
        }

        // Spacing is 15dp converted to pixels, with 2 spans to match the grid's layout manager.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, DensityUtils.dip2px(getAppContext(), 15), false));

        showProgress();
        new AdmissionNoticeRequest(getAppContext()).getCovers(json, mType, getResponseListener());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for request codes 7001 to 7003 go to the picker, and all others go to the base
        // class.
        if (requestCode == 7001 ||
                requestCode == 7002 ||
                requestCode == 7003) {
            getPicker().onActivityResult(requestCode, resultCode, intent);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPicker != null) {
            mPicker.release();
            mPicker = null;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter a, View v, int position) {
        super.onItemClick(a, v, position);
        // Null items and items with an empty file id are ignored, so only a real cover ends the
        // page.
        AdmissionCoverResp.Cover item = (AdmissionCoverResp.Cover) a.getItem(position);
        if (item == null) {
            return;
        }
        String fileId = item.getFileId();
        if (StringUtils.isEmpty(fileId)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("text", fileId);
        setResultAndFinish(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(mTitle));
        UIAction.setRightImageButton(view, R.drawable.ic_add, this);
    }

    public static Intent newIntent(Context context, String type, String title, String selectFileId) {
        Intent i = BaseFragment2.createActivityIntent(context, SelectAdmissionNoticeAvatarFragment.class);
        IntentExtras.put(i, SelectAdmissionNoticeAvatarFragment.class, type, title, selectFileId);
        return i;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.admission_covert_item;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, AdmissionCoverResp.Cover item) {
        super.bindItem(holder, item);
        ImageView icon = holder.getView(com.huawei.hms.R.id.icon);

        // The file id is used directly as the image path, and the same value is compared with
        // mSelectFileId for the check box.
        String path = item.getFileId();
        ImageLoader.loadImage(getActivity(), icon, path);

        CheckBox checkBox = holder.getView(R.id.check);
        checkBox.setChecked(StringUtils.nullSafeEquals(path, mSelectFileId));
        checkBox.setVisibility(StringUtils.nullSafeEquals(path, mSelectFileId) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onImagePicked(ImagePicker picker, String path) {
        // The picked image is uploaded at once, with a progress message built from the page title.
        picker.upload(path, getString(R.string.uploading_cover_page_fmt, StringUtils.nullToEmpty(mTitle)), false);
    }

    @Override
    public void onImageUploaded(ImagePicker picker, String fileId, Response response) {
        hideProgress();

        // An empty file id is treated as a failed upload and shows the response error. Otherwise
        // the new id is returned to the caller under "text".
        if (StringUtils.isEmpty(fileId)) {
            UIAction.showResponseError(this, getContext(), response, 0);
        } else {
            mUploadedFileId = fileId;
            Intent intent = new Intent();
            intent.putExtra("text", mUploadedFileId);
            setResultAndFinish(intent);
        }
    }
}
