/*
 * Reads a JSON scan payload from the "text" extra and shows a tip naming the student from the
 * payload and the current user. It then draws a QR code whose content is JSON carrying the
 * payload's publish id and type plus the current user's id and name. The page closes when the
 * payload is empty, cannot be parsed or has no publish id. onViewCreated must bind tipView and
 * avatarView before onActivityCreated fills them. The left button opens the QR scanner without
 * waiting for a result.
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

@FragmentName("DormitoryScanCodeFragment")
public class DormitoryScanCodeFragment extends BaseFragment2 {
    private TextView tipView;

    private ImageView avatarView;

    /**
     * JSON of a ScanPayload, injected from the "text" extra.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    public static Intent newIntent(Context paramContext,String jsonInfo) {
        Intent localIntent = buildIntent(paramContext, DormitoryScanCodeFragment.class);
        IntentExtras.put(localIntent, DormitoryScanCodeFragment.class, jsonInfo);
        return localIntent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.traffic_scan_teacher;
    }

    /**
     * The title and the tip format are read through these methods, so a subclass can change the
     * strings and keep the same flow.
     */
    protected int getSelectTitleResId() {
        return R.string.dormitory_select_title;
    }

    protected int getScanFormatResId() {
        return R.string.dormitory_scan_code_fmt;
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        super.onLeftButtonClick(v, id);
        Intent intent = NormalActivity.buildQrCodeScanIntent(getActivity());
        // The scanner is started with "scan_result" set to true. startActivity is used, so no
        // result comes back to this fragment.
        intent.putExtra("scan_result", true);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Three guards run in order, and each closes the page: empty JSON, a failed parse, then a
        // missing publish id.
        if (StringUtils.isEmpty(mJsonInfo)) {
            closePage();
            return;
        }

        ScanPayload dataObject = Utility.fromJson(mJsonInfo, ScanPayload.class);
        if (dataObject == null) {
            closePage();
            return;
        }

        if (StringUtils.isEmpty(dataObject.getPublishId())) {
            closePage();
            return;
        }
        String kid = dataObject.getStudentName();
        String nowName = UserInfo.getInstance().getName();

        // The format takes the student name first and the current user name second.
        String s = getString(getScanFormatResId(), kid,nowName);
        tipView.setText(s);

        // 二维码内容
        ScanInfoData infoData = new ScanInfoData();
        infoData.setPublishId(dataObject.getPublishId());
        // The current user's id is sent as the teacher id, so whoever shows this code is the one
        // recorded.
        infoData.setTeacherId(getUserId());
        infoData.setName(UserInfo.getInstance().getName());
        infoData.setType(dataObject.getType());

         // The QR image encodes the JSON form of infoData.
         Bitmap bitmap = BitmapUtils.createQrCode(getActivity(), Utility.toJson(infoData));
        avatarView.setImageBitmap(bitmap);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(getSelectTitleResId());
        tipView = view.findViewById(R.id.tip);
        avatarView = view.findViewById(R.id.avatar);
        UIAction.setRightImageButton(view, R.drawable.ic_scan, this);
    }
}
