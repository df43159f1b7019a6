/*
 * Turns a scanned payload into a QR code for the current user to show. The JSON passed in the
 * "text" extra is parsed into a ScanPayload; its school name and the user's own name fill the tip,
 * and its extra JSON supplies the publish id. That id, the user's id and name and the payload type
 * are serialised to JSON and drawn as a QR bitmap. The left-button callback reopens the QR scanner
 * with scan_result set to true.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.vc.articles.ArticlePublishInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.BitmapUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

/**
 * 服装订购扫码
 */
@FragmentName("ClothingScanCodeFragment")
public class ClothingScanCodeFragment extends BaseFragment2  {

    /**
     * Raw JSON of the scanned payload; empty or unparseable input closes the screen at once.
     */
    @SimpleAutowire(value = "text")
    private String mJsonInfo;

    private ImageView avatarView;
    private TextView tipView;

    public static Intent newIntent(Context context, String jsonInfo) {
        Intent intent = BaseFragment2.createActivityIntent(context, ClothingScanCodeFragment.class);
        IntentExtras.put(intent, ClothingScanCodeFragment.class, jsonInfo);
        return intent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.traffic_scan_teacher;
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        super.onLeftButtonClick(v, id);
        Intent intent = NormalActivity.buildQrCodeScanIntent(getActivity());
        intent.putExtra("scan_result", true);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already run, so tipView and avatarView are bound before they are used
        // below.
        if (StringUtils.isEmpty(mJsonInfo)) {
            closeFragment();
            return;
        }
        ScanPayload scanPayload = Utility.fromJson(mJsonInfo, ScanPayload.class);
        if (scanPayload == null) {
            closeFragment();
            return;
        }
        String school = scanPayload.getSchoolName();
        String teacherName = UserInfo.getInstance().getName();
        String tip = getString(getScanCodeTitleRes(), school, teacherName);
        tipView.setText(tip);
        // Without publish info the tip is still shown but no QR image is drawn.
        ArticlePublishInfo publishInfo = Utility.fromJson(scanPayload.getExtraJson(), ArticlePublishInfo.class);
        if (publishInfo == null)
            return;
        Long publishId = publishInfo.getPublishId();
        ScanInfoData dataInfo = new ScanInfoData();
        // A null publish id becomes the string "null" through String.valueOf.
        dataInfo.setPublishId(String.valueOf(publishId));
        // The teacher id here is always the logged-in user's own id.
        dataInfo.setTeacherId(getUserId());
        dataInfo.setName(UserInfo.getInstance().getName());
        dataInfo.setType(scanPayload.getType());
        String jsonStr = Utility.toJson(dataInfo);
        // 生成二维码图片
        Bitmap bitmap = BitmapUtils.createQrCode(getActivity(), jsonStr);
        avatarView.setImageBitmap(bitmap);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(getTitleRes());

        tipView = (TextView) view.findViewById(R.id.tip);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        UIAction.setRightImageButton(view, R.drawable.ic_scan, this);
    }

    /**
     * Protected hooks let a subclass reuse this screen with other strings; the format receives the
     * school name first, then the user's name.
     */
    protected int getScanCodeTitleRes() {
        return R.string.clothing_scan_code_fmt;
    }

    protected int getTitleRes() {
        return R.string.clothing_order_title;
    }
}
