/*
 * Collects an invoice recipient's name, phone, area and street address and returns them as one
 * JSON Express object. An existing recipient passed as "text" prefills the form once the views
 * exist. Tapping the area row opens a province region picker, and its result fills the area text.
 * The confirm button validates the fields in order and returns the built object under "text".
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.model.RegionResponse;
import cn.soldalix.groups.logic.transport.data.DeliveryResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.CheckPhoneEditText;

/**
 * 选择收货人，收货地址
 */
@FragmentName("SelectInvoiceAddressFragment")
public class SelectInvoiceAddressFragment extends BaseResponseFragment implements View.OnClickListener {

    private TextView areaText;
    private EditText addressInput;
    /**
     * Parsed from the "text" argument; null when the argument is missing or empty, and the form
     * then starts blank.
     */
    private DeliveryResp.Express receiver;
    private EditText receiverName;
    private CheckPhoneEditText mobileInput;
    /**
     * The last area chosen in the region picker, or null if parsing failed.
     */
    private RegionResponse.Area province;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goods_receiver_address, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.invoice_receive_address);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        ((TextView) view.findViewById(R.id.shop_receiver_key)).setText(R.string.invoice_receiver_person);
        receiverName = (EditText) view.findViewById(R.id.shop_receiver_name);
        mobileInput = (CheckPhoneEditText) view.findViewById(R.id.shop_order_mobile);

        areaText = (TextView) view.findViewById(R.id.shop_order_area);
        view.findViewById(R.id.shop_order_area_item).setOnClickListener(this);

        addressInput = (EditText) view.findViewById(R.id.shop_order_address);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null && data.containsKey("text")) {
            String express = data.getString("text");
            if (!StringUtils.isEmpty(express)) {
                this.receiver = DeliveryResp.Express.parse(express);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound in onViewCreated, which runs before this, so the prefill finds them.
        // Null fields show as empty text.
        if (receiver != null) {
            receiverName.setText(StringUtils.nullToEmpty(receiver.getName()));
            mobileInput.setText(StringUtils.nullToEmpty(receiver.getPhone()));
            areaText.setText(StringUtils.nullToEmpty(receiver.getArea()));
            addressInput.setText(StringUtils.nullToEmpty(receiver.getAddress()));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // Checks run in the order name, phone, area, address, and the first failing field
            // stops the save. CheckPhoneEditText.validatePhone decides on its own whether the
            // phone passes.
            String contact = receiverName.getText().toString().trim();
            if (StringUtils.isEmpty(contact)) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.shop_order_person));
                return;
            }

            String phone = mobileInput.getText().toString().trim();
            if (!CheckPhoneEditText.validatePhone(getActivity(), phone)) {
                return;
            }

            String area = areaText.getText().toString().trim();
            if (StringUtils.isEmpty(area)) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.shop_order_area));
                return;
            }

            String address = addressInput.getText().toString();
            if (StringUtils.isEmpty(address)) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.shop_order_address));
                return;
            }

            DeliveryResp.Express express = new DeliveryResp.Express();
            express.setName(contact);
            express.setAddress(address);
            express.setPhone(phone);
            express.setArea(area);
            Intent intent = new Intent();
            intent.putExtra("text", express.toJson());
            setResultAndFinish(intent);
        } else if (id == R.id.shop_order_area_item) {
            // Opens the region picker with type "1" and a select-province title; its result
            // returns under request code 1.
            int type = 1;
            startActivityForResult(NormalActivity.createSelectRegionIntent(getActivity(), String.valueOf(type), null, getString(R.string.select_province)), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            if (resultCode != Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            switch (requestCode) {
                case 1: {
                    // An empty "text" result leaves the area field unchanged. The province name is
                    // read under the key "provice_name" exactly as spelled.
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        String provinceName = data.getStringExtra("provice_name");
                        province = RegionResponse.Area.parse(text);
                        // If the area cannot be parsed, the field is cleared.
                        if (province == null) {
                            areaText.setText("");
                            break;
                        }
                        String s = StringUtils.nullToEmpty(province.getArea());
                        if (province == null) {
                            break;
                        }
                        // The province name is prefixed only when given and not already present.
                        // For example, province "Zhejiang" with area "Hangzhou" gives
                        // "ZhejiangHangzhou", while area "Zhejiang Hangzhou" stays as it is.
                        if (StringUtils.isEmpty(provinceName) || s.contains(provinceName)) {
                            areaText.setText(s);
                        } else {
                            /*设置拼接后的结果*/
                            areaText.setText(provinceName + s);
                        }
                    }
                }
                break;
            }
        }
    }
}
