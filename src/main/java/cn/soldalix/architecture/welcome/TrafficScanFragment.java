/*
 * Turns a scanned JSON payload into a tip line and a QR code image on a fixed layout.
 * onViewCreated binds the tip and image views. The fragment lifecycle runs onActivityCreated after
 * that, and it parses mJsonInfo into a ScanPayload, writes the tip, then packs type, msgId, the
 * current user's id and name into ScanInfoData and renders that as the image. A missing or
 * unparseable payload, or a msgId that is not a number, closes the screen. onLeftButtonClick does
 * the base handling, then starts the scan activity with scan_result set to true.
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
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.BitmapUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

@FragmentName("TrafficScanFragment")
public class TrafficScanFragment extends BaseFragment2 {

    /**
     * Autowired under the text key; null means no payload was supplied, and onActivityCreated then
     * closes the screen.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    private TextView tipView;
    private ImageView avatarView;

    /**
     * Builds the launch intent for this fragment and stores jsonInfo through IntentExtras, keyed
     * by this class.
     */
    public static Intent newIntent(Context context, String jsonInfo) {
        Intent intent = BaseFragment2.buildIntent(context, TrafficScanFragment.class);
        IntentExtras.put(intent, TrafficScanFragment.class, jsonInfo);
        return intent;
    }

    @Override
    protected void onLeftButtonClick(View v, int category) {
        super.onLeftButtonClick(v, category);
        Intent intent = NormalActivity.scanIntent(getActivity());
        intent.putExtra("scan_result", true);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null == mJsonInfo) {
            closeSelf();
            return;
        }
        ScanPayload data = Utility.fromJson(mJsonInfo, ScanPayload.class);
        if (null == data) {
            closeSelf();
            return;
        }
        // Null names become empty strings, so neither slot of the tip format receives null.
        String headTeacherName = data.getHeadTeacherName();
        String name = UserInfo.getInstance().getName();
        tipView.setText(getString(R.string.trafic_scan_tip_fmt, StringUtils.nullToEmpty(headTeacherName), StringUtils.nullToEmpty(name)));
        ScanInfoData infoData = new ScanInfoData();
        infoData.setType(data.getType());
        // The tip is already written by this point, but a bad msgId still closes the screen. For
        // example "42" becomes 42L, while "4a" or a null msgId makes Long.parseLong throw
        // NumberFormatException.
        try {
            infoData.setMsgId(Long.parseLong(data.getMsgId()));
        } catch (NumberFormatException e) {
            closeSelf();
            return;
        }
        // The teacher id comes from the current user, not from the scanned payload.
        infoData.setTeacherId(getUserId());
        infoData.setName(name);
        // The image encodes this new ScanInfoData JSON, not the original mJsonInfo string.
        String jsonInfo = Utility.toJson(infoData);
        // the scanned payload is shown as a code image
        Bitmap bitmap = BitmapUtils.createQrCode(getActivity(), jsonInfo);
        avatarView.setImageBitmap(bitmap);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.report_traffic_student_title);
        UIAction.setRightImageButton(view, R.drawable.bg_scan, this);

        tipView = view.findViewById(R.id.tip);
        avatarView = view.findViewById(R.id.avatar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.traffic_scan_teacher;
    }
}
