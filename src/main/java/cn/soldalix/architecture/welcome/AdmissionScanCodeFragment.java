/*
 * Shows a scanned admission notice as its QR code together with the notice's date range, and lets
 * the user share it or save the QR area as an image. onActivityCreated parses the ScanPayload JSON
 * and closes the screen if that JSON, the parsed object or its inner payload is empty, then
 * resolves the QR image path through QrCodeManager and decodes it into the icon. The inner payload
 * is parsed as AdmissionContent only for its start and end dates. Sharing reuses the stored path
 * and the payload's QR URL, and saving waits for the storage permission callback.
 */
package cn.soldalix.architecture.welcome;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.QrCodeManager;
import cn.soldalix.groups.logic.ShareDialogHelper;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.groups.logic.transport.data.vc.admission.AdmissionContent;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.BitmapUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.Date;
import java.util.List;

/**
 * 招生公告扫码查看页
 *
 */

@FragmentName("AdmissionScanCodeFragment")
public class AdmissionScanCodeFragment extends BaseFragment2 {

    /**
     * ScanPayload JSON from the launch intent; when it is empty, the screen closes at once.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    private ScanPayload scanContent;

    private TextView nameView;
    private ImageView iconView;
    private Button shareButton;
    /**
     * Local path of the QR image, set in onActivityCreated and used as both the share thumbnail
     * and the share image.
     */
    private String qrcodePath;
    private View qrcodeInfoView;
    private View shareButtonView;
    protected ShareDialogHelper shareHelper;

    public static Intent newIntent(Context context, String scanPayload) {
        Intent intent = BaseFragment2.createActivityIntent(context, AdmissionScanCodeFragment.class);
        IntentExtras.put(intent, AdmissionScanCodeFragment.class, scanPayload);
        return intent;
    }

    private ShareDialogHelper getShareHelper() {
        // Created on the first share and reused after that.
        if (shareHelper == null) {
            shareHelper = new ShareDialogHelper(getActivity());
        }
        return shareHelper;
    }

    /**
     * Depends on scanContent and qrcodePath having been set in onActivityCreated; the shared link
     * is the QR URL with auth parameters appended.
     */
    private void share() {
        ShareDialogHelper.ShareParams shareParams = new ShareDialogHelper.ShareParams();
        if (!StringUtils.isEmpty(scanContent.getContent())) {
            shareParams.setContent(scanContent.getContent());
        }
        //缩略图
        shareParams.setThumbnail(qrcodePath);
        //图片，使用二维码地址
        shareParams.setImage(qrcodePath);
        //标题
        shareParams.setTitle(getString(R.string.admission_notice));
        //分享的二维码地址
        shareParams.setUrl(Utility.appendAuthParams(scanContent.getQrcodeUrl(), getActivity()));

        getShareHelper().share(getActivity(), shareParams, null);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms){
        super.onPermissionGranted(requestCode, perms);
        // 获取权限成功, 保存图片
        if (perms.size() == 1) {
            shareButtonView.setVisibility(View.GONE);
            String path = Utility.saveViewAsImage(getActivity(), qrcodeInfoView);
            if (!StringUtils.isEmpty(path)) {
                showShortToast(getString(R.string.saved_image_path, path));
            }
            shareButtonView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (StringUtils.isEmpty(mJsonInfo)){
            closeSelf();
            return;
        }

        scanContent = Utility.fromJson(mJsonInfo, ScanPayload.class);
        if (scanContent == null){
            closeSelf();
            return;
        }

        String payload = scanContent.getPayload();
        if (StringUtils.isEmpty(payload)){
            closeSelf();
            return;
        }

        String qrcodeUUId = scanContent.getQrcodeUuid();
        String qrCodeUrl = scanContent.getQrcodeUrl();
        qrcodePath = QrCodeManager.getInstance().getQrCodePath(getActivity(), qrcodeUUId, qrCodeUrl);
        iconView.setImageBitmap(BitmapUtils.decodeBitmap(getActivity(), qrcodePath));

        // If the payload is not valid AdmissionContent, the QR code still shows but the date line
        // keeps its layout text.
        AdmissionContent admissionTuition = Utility.fromJson(payload, AdmissionContent.class);
        if (admissionTuition == null){
            return;
        }

        //开始时间
        String start = admissionTuition.getStartTime();
        //结束时间
        String end = admissionTuition.getEndTime();

        Date startDate = DateUtils.parse(getActivity(), start);
        Date endDate = DateUtils.parse(getActivity(), end);

        // A date that fails to parse is shown as empty, so either end of the range may be blank.
        String text = getString(R.string.admission_share_time_fmt,
                startDate == null ? "" : DateUtils.formatDate(startDate),
                endDate == null ? "" : DateUtils.formatDate(endDate));

        nameView.setText(text);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.share_view || id == R.id.title_right_img_btn) {
            share();
        } else if (id == R.id.save) {
            // Saving continues in onPermissionGranted once the storage permission is granted.
            PermissionHelper.getInstance().requestPermissionsFromFragment(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.admission_notice);

        //招生名称
        nameView = (TextView) view.findViewById(R.id.name);
        //二维码图片
        iconView = (ImageView) view.findViewById(R.id.icon_scan);
        //分享
        shareButton = (Button) view.findViewById(R.id.share_view);
        shareButton.setOnClickListener(this);

        qrcodeInfoView = view.findViewById(R.id.qrcode_info_view);

        shareButtonView = view.findViewById(R.id.share_button_view);

        //保存
        View save = view.findViewById(R.id.save);
        save.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.admission_scan_code;
    }
}
