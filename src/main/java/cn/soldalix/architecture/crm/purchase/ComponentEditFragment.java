/*
 * Edits the price and quantity of one contract product handed in as JSON and returns the updated
 * product as JSON. onViewCreated builds two input rows from one item layout. onActivityCreated,
 * which Android calls after onViewCreated so both fields already exist, parses the JSON and fills
 * them. The title-bar confirm button checks both fields, recomputes the amount and finishes with
 * the product under the "json" extra.
 */
package cn.soldalix.architecture.crm.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

/**
 * 组件编辑界面
 */
@FragmentName("ComponentEditFragment")
public class ComponentEditFragment extends TitleBarFragment {
    public static Intent newIntent(Context context, String productInfoJson) {
        return IntentAutowire.injectIntent(createActivityIntent(context, ComponentEditFragment.class),
                ComponentEditFragment.class, productInfoJson);
    }

    /**
     * Holds the product JSON from newIntent. When empty, productInfo stays unset and both fields
     * stay blank.
     */
    @SimpleAutowire("json")
    String mProductInfoJson;

    @Override
    protected int getLayoutRes() {
        return R.layout.component_edit_fragment;
    }

    private LinearLayout editList;

    private EditText priceEdit;
    private EditText quantityEdit;

    /**
     * Parsed once, then changed in place by onClick and serialized back, so fields not edited
     * here, such as name and id, go back unchanged.
     */
    ContractDetail.ContractProduct productInfo;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!StringUtils.isEmpty(mProductInfoJson)) {
            productInfo = GsonUtil.getGson().fromJson(mProductInfoJson, ContractDetail.ContractProduct.class);
            // A null price or quantity becomes empty text so the hint shows; a price of 12.5 shows
            // as "12.5".
            priceEdit.setText(productInfo.getPrice() == null ? "" : String.valueOf(productInfo.getPrice()));
            quantityEdit.setText(productInfo.getNum() == null ? "" : String.valueOf(productInfo.getNum()));
            setTitle2(productInfo.getName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            String numStr = quantityEdit.getText().toString();
            String priceStr = priceEdit.getText().toString();
            // Quantity is checked before price, so when both are empty only the quantity toast
            // appears.
            if (StringUtils.isEmpty(numStr)) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_contract_num));
            } else if (StringUtils.isEmpty(priceStr)) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_contract_price));
            } else {
                productInfo.setNum(Integer.valueOf(numStr));
                // The decimal keyboard accepts text such as "." that Double.valueOf rejects, so a
                // bad price shows the price toast and no result is returned.
                try {
                    productInfo.setPrice(Double.valueOf(priceStr));
                } catch (NumberFormatException e) {
                    showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_contract_price));
                    return;
                }
                // Runs only after both values have parsed. For example, quantity 3 and price 2.5
                // give an amount of 7.5.
                productInfo.setAmount(Double.valueOf(productInfo.getNum() * productInfo.getPrice()));
                String productJson = GsonUtil.getGson().toJson(productInfo);
                Intent resultIntent = new Intent();
                // The "json" key is the one PublishPurchaseFragment reads back for request code 4.
                resultIntent.putExtra("json", productJson);
                setResultAndFinish(resultIntent);
            }

        } else {
            // Any other click, including the title-bar back button, goes to TitleBarFragment.
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editList = (LinearLayout) findContentView(R.id.edit_list);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        LayoutInflater mInflater = LayoutInflater.from(getActivity());

        // Inflating against editList without attaching it gives the row editList's layout params;
        // addView then inserts it.
        View priceView = mInflater.inflate(R.layout.product_edit_item, editList, false);
        TextView priceKey = (TextView) priceView.findViewById(R.id.product_name);
        TextView priceUnit = (TextView) priceView.findViewById(R.id.unit);
        priceUnit.setText(R.string.unit_money);
        priceKey.setText(R.string.crm_contract_price);
        priceEdit = (EditText) priceView.findViewById(R.id.number);
        // The number class is combined with the decimal flag, unlike the integer-only quantity field.
        priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceEdit.setHint(R.string.crm_contract_price);
        editList.addView(priceView);

        // The same item layout is reused, so each row's children are looked up inside that row's
        // own view, because the ids repeat.
        View quantityView = mInflater.inflate(R.layout.product_edit_item, editList, false);
        TextView quantityKey = (TextView) quantityView.findViewById(R.id.product_name);
        TextView quantityUnit = (TextView) quantityView.findViewById(R.id.unit);
        quantityUnit.setText(R.string.unit_piece);
        quantityKey.setText(R.string.crm_contract_num);
        quantityEdit = (EditText) quantityView.findViewById(R.id.number);
        quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        quantityEdit.setHint(R.string.crm_contract_num);
        editList.addView(quantityView);
    }
}
