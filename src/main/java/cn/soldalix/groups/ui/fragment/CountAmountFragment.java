/*
 * Screen for editing the price and amount of one contract product, which returns the result to the
 * caller. The product arrives as a JSON string under the "text" argument and is stored in
 * onCreate. onViewCreated parses it and binds it to the AmountCountView, which does the editing.
 * The OK button reads the product back from that view, serializes it to JSON and finishes with it
 * as the result. The footer instead returns only the product name under "type".
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AmountCountView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName(value = "CountAmountFragment")
public class CountAmountFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * Raw product JSON from the arguments; it is parsed only once the view exists.
     */
    private String text;

    private AmountCountView amountView;

    private ContractDetail.ContractProduct productInfo;

    private void sendProductInfo() {
        Intent intent = new Intent();
        // Reads the product from the view rather than the parsed field, so whatever the view holds
        // after editing is what gets returned.
        ContractDetail.ContractProduct productInfo = amountView.getProductInfo();
        intent.putExtra("text", GsonUtil.getGson().toJson(productInfo));
        setResultAndFinish(intent);
    }

    @Override
    @Nullable
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.count_amount, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                sendProductInfo();
                break;
            case R.id.footer:
                    // Returns only the product name, under the key "type", not the edited product.
                    Intent intent = new Intent();
                    intent.putExtra("type", productInfo.getProductName());
                    setResultAndFinish(intent);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        text = args.getString("text");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the soft keyboard tied to the amount view so it does not stay open after the
        // screen goes away.
        KeyboardUtils.hideSoftInput(getActivity(), amountView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        amountView = (AmountCountView) view.findViewById(R.id.count_view);
        productInfo = GsonUtil.getGson().fromJson(text, ContractDetail.ContractProduct.class);
        // Gson yields null for missing text, so the screen closes without binding any views.
        if (productInfo == null) {
            closeSelf();
        } else {
            UIAction.setFragmentTitle(this, productInfo.getProductName());
            EditText priceEdit = amountView.getPriceView();
            Double price = productInfo.getPrice();
            if (price != null) {
                // Prefills the price using Double.toString, e.g. 12.5 shows as "12.5" and 12 as
                // "12.0", then puts the cursor after the last character.
                priceEdit.setText(price.toString());
                priceEdit.setSelection(price.toString().length());
            }
            amountView.setProduct(productInfo);
            // Watchers are attached after the price is prefilled, so setting that text does not
            // reach them.
            amountView.addTextWatchers();
            amountView.setVisibility(View.VISIBLE);
            View footerView = view.findViewById(R.id.footer);
            footerView.setOnClickListener(this);
        }
    }
}
