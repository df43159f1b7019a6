/*
 * Edits the user's single shipping address and returns the saved result to the caller. The form is
 * filled from cached delivery info, then again from the server reply. The area is picked through a
 * separate screen, and the other fields are typed. On confirm the fields are validated, and an
 * address is submitted when none exists yet or when one differs from the loaded one. A successful
 * save finishes with the reply as JSON under "text". receiverAddress, set whenever the form is
 * filled from data, decides whether submitAddress creates an address, updates one by id, or just
 * closes.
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
import cn.soldalix.groups.logic.ShopManager;
import cn.soldalix.groups.logic.transport.data.ShoppingCartData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 收件地址
 */
@FragmentName("GoodsReceiveAddressFragment")
public class GoodsReceiveAddressFragment extends BaseResponseFragment implements View.OnClickListener {

    private EditText receiverNameInput;
    private EditText mobileInput;
    private TextView areaView;
    private EditText addressInput;

    private ShopManager orderService;
    /**
     * Area chosen in the picker; its id goes into the saved address, and it stays null until a
     * pick parses.
     */
    private RegionResponse.Area areaInfo;
    /**
     * First loaded address; its presence makes submitAddress send an update carrying its id, or
     * close when nothing changed.
     */
    private ShoppingCartData.ShippingAddress receiverAddress;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goods_receiver_address, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached delivery info fills the form first; the server reply under id 8194 then
        // overwrites the form, including any edits already typed.
        String userId = getUserId2();
        String fileName = ShopManager.buildShopFileKey(userId, "delivery_info", null, null);
        ShoppingCartData shipAddress = Utility.loadCacheJson(getActivity(), userId, fileName, ShoppingCartData.class);
        if(shipAddress != null && shipAddress.getCode() == 1) {
            showOrderAddress(shipAddress);
        }

        initHandler();
        getOrderService().requestDeliveryInfo(userId, "delivery_info", true,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(GoodsReceiveAddressFragment.this, R.string.shop_receive_address_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, GoodsReceiveAddressFragment.this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, GoodsReceiveAddressFragment.this);

        receiverNameInput = (EditText) view.findViewById(R.id.shop_receiver_name);
        mobileInput = (EditText) view.findViewById(R.id.shop_order_mobile);
        areaView = (TextView) view.findViewById(R.id.shop_order_area);
        view.findViewById(R.id.shop_order_area_item).setOnClickListener(GoodsReceiveAddressFragment.this);
        addressInput = (EditText) view.findViewById(R.id.shop_order_address);
    }

    /**
     * Get shop manager, created on first use
     *
     * @return shop manager
     */
    private ShopManager getOrderService() {
        if (orderService == null) {
            orderService = new ShopManager(getActivity().getApplicationContext());
        }

        return orderService;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request code 1 is the area picker opened in onClick. A failed parse blanks the area.
            // The province is prefixed only when the area name lacks it, so province "P" and area
            // "A" give "PA", while area "PA" stays "PA".
            case 1:
                String text = data.getStringExtra("text");
                if (!StringUtils.isEmpty(text)) {
                    String proviceName = data.getStringExtra("provice_name");
                    areaInfo = RegionResponse.Area.parse(text);
                    if(areaInfo == null) {
                        areaView.setText("");
                    } else {
                        String areaName = StringUtils.nullToEmpty(areaInfo.areaName);
                        if(!StringUtils.isEmpty(proviceName) && !areaName.contains(proviceName)) {
                            areaName = proviceName + areaName;
                        }
                        areaView.setText(areaName);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.shop_order_area_item) {
            startActivityForResult(NormalActivity.buildSchoolAreaIntent(getActivity(), "1", null,
                    getString(R.string.select_province)), 1);
        } else if (id == R.id.title_right_img_btn) {
            // Fields are checked in order: name, mobile, area, address. The first empty one shows
            // its toast and stops the submit.
            String person = receiverNameInput.getText().toString().trim();
            if (StringUtils.isEmpty(person)) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.shop_order_person));
                return;
            }
            String mobile = mobileInput.getText().toString().trim();
            if (StringUtils.isEmpty(mobile)) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.shop_order_mobile));
                return;
            }
            String area = areaView.getText().toString().trim();
            if (StringUtils.isEmpty(area)) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.shop_order_area));
                return;
            }
            String address = addressInput.getText().toString();
            if (StringUtils.isEmpty(address)) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.shop_order_address));
                return;
            }

            // A zero id is used when no area was picked. When updating, submitAddress takes the id
            // from areaInfo or keeps the stored one rather than this value.
            Long areaId = areaInfo == null ? 0 : areaInfo.getAreaId();
            submitAddress(person, mobile, area, areaId, address);
        }
    }

    private void submitAddress(String person, String mobile, String area, Long areaId, String address) {
        List<ShoppingCartData.ShippingAddress> addresses;
        // With no loaded address, a new one is built without an id, so the server creates it.
        if(receiverAddress == null) {
            ShoppingCartData.ShippingAddress shippingAddress = new ShoppingCartData.ShippingAddress();
            shippingAddress.setReceiver(person);
            shippingAddress.setMobile(mobile);
            shippingAddress.setAreaId(areaId);
            shippingAddress.setArea(area);
            shippingAddress.setAddress(address);
            shippingAddress.setUserId(Long.parseLong(getUserId2()));
            addresses = new ArrayList<>();
            addresses.add(shippingAddress);
        } else {
            if(!StringUtils.nullSafeEquals(person, receiverAddress.getReceiver()) || !StringUtils.nullSafeEquals(mobile, receiverAddress.getMobile())
                    | !StringUtils.nullSafeEquals(area, receiverAddress.getArea()) | !StringUtils.nullSafeEquals(address, receiverAddress.getAddress())) {
                ShoppingCartData.ShippingAddress shippingAddress = new ShoppingCartData.ShippingAddress();
                shippingAddress.setId(receiverAddress.getId());
                shippingAddress.setReceiver(person);
                shippingAddress.setMobile(mobile);
                shippingAddress.setAreaId(areaInfo == null ? receiverAddress.getAreaId() : areaInfo.getAreaId());
                shippingAddress.setArea(area);
                shippingAddress.setAddress(address);
                shippingAddress.setUserId(Long.parseLong(getUserId2()));
                addresses = new ArrayList<>();
                addresses.add(shippingAddress);
            } else {
                // Nothing differs from the loaded address, so the screen closes without a request
                // or result.
                closeSelf();
                return;
            }
        }

        // Each branch above adds exactly one address before reaching here. The save reply comes
        // back as request 8195.
        if (!addresses.isEmpty()) {
            ShoppingCartData data = new ShoppingCartData();
            data.setDeliveryInfos(addresses);
            initHandler();
            showProgress(R.string.submitting_data, false);
            getOrderService().addDeliverInfo(getUserId2(), data, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // delivery info
            case 8194: {
                ShoppingCartData data = (ShoppingCartData) response.getData();
                // A failed refresh leaves the form as it was, with no error shown.
                if (data != null && data.getCode() == 1) {
                    showOrderAddress(data);
                }
                break;
            }
            // delivery info saved
            case 8195: {
                dismissProgress();
                ShoppingCartData data = (ShoppingCartData) response.getData();
                // Success returns the whole reply JSON under "text" and finishes; a failed save
                // only closes the progress and keeps the form open.
                if (data != null && data.getCode() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("text", data.toJson());
                    setResultAndFinish(intent);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Fills the form from the first delivery address and remembers it as receiverAddress. An empty
     * list or a null first entry clears the fields but keeps any earlier receiverAddress.
     */
    private void showOrderAddress(ShoppingCartData addressInfo) {
        List<ShoppingCartData.ShippingAddress> addresses = addressInfo.getDeliveryInfos();
        if(addresses == null || addresses.isEmpty()) {
            clearForm();
        } else {
            ShoppingCartData.ShippingAddress address = addresses.get(0);
            if(address == null) {
                clearForm();
            } else {
                receiverAddress = address;

                receiverNameInput.setText(StringUtils.nullToEmpty(address.getReceiver()));
                mobileInput.setText(StringUtils.nullToEmpty(address.getMobile()));

                areaView.setText(StringUtils.nullToEmpty(address.getArea()));
                addressInput.setText(StringUtils.nullToEmpty(address.getAddress()));
            }
        }
    }

    private void clearForm() {
        receiverNameInput.setText("");
        mobileInput.setText("");
        areaView.setText("");
        addressInput.setText("");
    }
}
