/*
 * Edits or unbinds one existing device passed in through the "data" extra. Both actions build a
 * fresh VIot that copies id, school, place and category from mVIot, then send it with the same
 * addDevice call the add screen uses. Editing adds the entered serial number and name, while
 * unbinding adds only status "d". Either response, with request id 17668, closes the screen with
 * an OK result. The layout is shared with the add screen, and its unbind button is made visible
 * here.
 */
package cn.soldalix.architecture.viot;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VIotService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

/**
 * 修改Viot设备
 */
@FragmentName(value = "EditSimpleVIotFragment")
public class EditSimpleVIotFragment extends TitleBarFragment {
    /**
     * Must be present, since onViewCreated reads it straight away to fill the title and both
     * fields.
     */
    @SimpleAutowire(value = "data")
    private VIotsResp.VIot mVIot;
    private VIotService requestTask;

    private TextView serialNumberText;
    private TextView nameText;

    /**
     * 修改设备
     *
     * @param fragment     启动当前fragment的fragment
     * @param viot         当前设备
     * @param requestCode  请求code
     */
    public static void launch(Fragment fragment, VIotsResp.VIot viot,int requestCode) {
        Intent intent = createActivityIntent(fragment.getContext(), EditSimpleVIotFragment.class);
        intent.putExtra("data", viot);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void handleResponse(Response response) {
        // A response arriving after the fragment is detached is dropped without touching views.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();

        BaseResp r = (BaseResp) response.getData();

        switch (requestId) {
            case 17668: //保存平铺设备
                dismissProgress();
                // The result carries no extras, so the caller learns only that the device was
                // saved or unbound.
                setResultAndFinish(new Intent());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_add_vlot;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Unbinding asks for no confirmation or input; it sends the identifying fields with status
        // "d" and no serial number or name.
        if (id == R.id.unbind_btn) {
            // 解绑
            showProgressCancelable(R.string.submitting_data);
            initHandler();
            requestTask = new VIotService(getAppContext());

            VIotsResp.VIot data = new VIotsResp.VIot();
            data.setId(mVIot.getId());
            data.setSchoolId(mVIot.getSchoolId());
            data.setPlaceId(mVIot.getPlaceId());
            data.setCategoryType(mVIot.getCategoryType());
            data.setCategoryId(mVIot.getCategoryId());
            data.setStatus("d");

            VIotRequestBody body = new VIotRequestBody();
            body.viot = data;

            requestTask.addDevice(body, new WeakRefResponseListener(this));
        } else if (id == R.id.title_right_img_btn) {
            // 修改设备
            String s = serialNumberText.getText().toString();
            String n = nameText.getText().toString();
            // As on the add screen, only a blank serial number blocks saving; the name may be
            // empty.
            if (StringUtils.isNotBlank(s)) {
                showProgressCancelable(R.string.submitting_data);

                initHandler();
                requestTask = new VIotService(getAppContext());

                VIotsResp.VIot data = new VIotsResp.VIot();
                // Id and placement fields come from the original device, so only the serial number
                // and name can change here.
                data.setId(mVIot.getId());
                data.setSchoolId(mVIot.getSchoolId());
                data.setPlaceId(mVIot.getPlaceId());
                data.setCategoryType(mVIot.getCategoryType());
                data.setCategoryId(mVIot.getCategoryId());

                data.setSerialNumber(s);
                data.setName(n);

                VIotRequestBody body = new VIotRequestBody();
                body.viot = data;

                requestTask.addDevice(body, new WeakRefResponseListener(this));
            } else {
                ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_serial_number_empty);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null name becomes an empty string, which is used both for the title and for the name
        // field.
        String name = StringUtils.nullToEmpty(mVIot.getName());
        setTitle2(name);

        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        // The shared layout's unbind button is wired to onClick and made visible only by this
        // screen.
        View button = view.findViewById(R.id.unbind_btn);
        button.setOnClickListener(this);
        ViewUtil.setVisibleState(button, true);

        serialNumberText = addTitleText(R.id.item_vlot_serial_num, R.string.smart_terminal_info_serial_number,false);
        nameText = addTitleText(R.id.item_vlot_name, R.string.viot_device_name, true);

        // The serial number is shown as stored on the device, with no null-to-empty conversion.
        serialNumberText.setText(mVIot.getSerialNumber());
        nameText.setText(name);
    }
}
