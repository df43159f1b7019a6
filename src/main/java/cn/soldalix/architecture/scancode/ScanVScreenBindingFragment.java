/*
 * Shows the bind state of a screen device after a code scan. onCreate parses the "text" argument
 * into a bind request and closes the screen when the text is empty or cannot be parsed.
 * onViewCreated finds the views. onActivityCreated, which runs after it in the fragment lifecycle,
 * fills them for bind state "1", "0" or any other value. The button opens a bind screen for result
 * with request code 1. An OK result for that request ends this screen with the returned data.
 */
package cn.soldalix.architecture.scancode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ScanResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.CustomSelectorBtn;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

@FragmentName("ScanVScreenBindingFragment")
public class ScanVScreenBindingFragment extends BaseResponseFragment implements View.OnClickListener{
    private TextView deviceText;
    private TextView tipText;
    private CustomSelectorBtn bindButton;

    /**
     * Null when the argument was empty or unparsable, which is why onActivityCreated and onClick
     * both check it before use.
     */
    private ScanResp.BindRequest bindingInfo;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scan_v_screen_binding, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If onCreate could not parse the argument, the views keep their inflated defaults.
        if (null == bindingInfo) {
            return;
        }
        String bindState = bindingInfo.getBindState();
        // State "1" shows the place name with a tip naming the device. "0" shows only the device
        // name. Any other value, including null, shows the device name with the unavailable label.
        if ("1".equals(bindState)) {
            deviceText.setText(StringUtils.nullToEmpty(bindingInfo.getPlaceName()));
            tipText.setText(getString(R.string.scan_v_screen_bind, bindingInfo.getDeviceName()));
            bindButton.setText(R.string.scan_v_screen_binding_chang);
        } else if ("0".equals(bindState)) {
            deviceText.setText(StringUtils.nullToEmpty(bindingInfo.getDeviceName()));
            tipText.setVisibility(View.GONE);
            bindButton.setText(R.string.scan_v_screen_binding_place);
        } else {
            deviceText.setText(StringUtils.nullToEmpty(bindingInfo.getDeviceName()));
            tipText.setVisibility(View.GONE);
            bindButton.setText(R.string.scan_v_screen_binding_un_available);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result delivered after the fragment is detached is dropped before anything reads
        // resources or finishes.
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request code 1 is the one onClick passes to startActivityForResult.
            case 1:
                setResultAndFinish(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.title_left_img_btn){
            setResultAndFinish(new Intent());
        }else if(id == R.id.ok){
            if (null != bindingInfo) {
                String bindState = bindingInfo.getBindState();
                // Only the two known states open the bind screen, and the state itself is passed
                // along with the device name and id. Any other state just ends this screen with an
                // empty result, the same as the back button.
                if ("1".equals(bindState) || "0".equals(bindState)) {
                    startActivityForResult(NormalActivity.buildScanVScreenBindIntent(getActivity(), bindingInfo.getDeviceName(),bindingInfo.getDeviceId(), bindState), 1);

                } else{
                    setResultAndFinish(new Intent());
                }
            }
        }


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The scanned text arrives under the "text" argument. An empty value closes the screen
        // without attempting to parse.
        String param = bundle.getString("text");
        if (StringUtils.isEmpty(param)) {
            closeSelf();
        } else {
            bindingInfo = ScanResp.BindRequest.parse(param);
            if (null == bindingInfo) {
                closeSelf();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.scan_v_screen_binding_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        deviceText = (TextView) view.findViewById(R.id.device);
        tipText = (TextView) view.findViewById(R.id.tip);
        // This is the R.id.ok view that onClick matches, so its click leads to the bind screen or
        // to finishing.
        bindButton = (CustomSelectorBtn) view.findViewById(R.id.ok);
        bindButton.setOnClickListener(this);
    }
}
