package cn.soldalix.architecture.crm.authorize;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ProjectMoneyPredictFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@FragmentName("AuthorizeProductFragemnt")
public class AuthorizeProductFragment extends ProjectMoneyPredictFragment {

    /**
     * Opens the product price editor for a group. An empty text extra is left out, so the screen
     * starts with no prior pricing.
     */
    public static Intent newIntent(Context context, String groupNumber, String text, String title) {
        Intent intent = NormalActivity.createFragmentIntent(context, AuthorizeProductFragment.class);
        intent.putExtra("group_number", groupNumber);
        if (!StringUtils.isEmpty(text)) {
            intent.putExtra("text", text);
        }
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * Holds each product's own price, keyed by product id. updateTotalAmount divides by these values
     * to get discounts, so every selected product needs an entry. Recreated on each
     * resetAllProducts.
     */
    public Map<Long,Double> productPrices;

    public String amount;

    @Override
    public void onProductChanged(Long pid, ContractDetail.ContractProduct product) {
        // The list price is recorded before super recomputes the totals, which divide by it. A
        // product priced before keeps the list price it carries; otherwise the price of its first
        // change is recorded.
        productPrices.put(product.getProductId(), product.productPrice != null ? product.productPrice : product.getPrice());
        super.onProductChanged(pid, product);

        // In read-only mode, a change from the base class is overwritten with the stored count and
        // requested price. Amount is count times price, for example 3 × 50.0 = 150.0.
        if (!canEdit) {
            ContractDetail.ContractProduct oldProduct = selectedProducts.get(product.getProductId());
            if (oldProduct != null) {
                oldProduct.setNum(oldProduct.productCount);
                oldProduct.setAmount((double) oldProduct.productCount * oldProduct.requestPrice);
                oldProduct.setPrice(oldProduct.requestPrice);
            }
        }
    }

    @Override
    public void setTotalText(String text) {
        amount = text;
        totalMoneyView.setText(getString(R.string.yuan_str_fmt, text));
    }

    @Override
    public String getTotalText() {
        return amount;
    }

    public String discount;

    public void setDiscount(String discount) {
        this.discount = discount;
        totalKeyView.setText(getString(R.string.discount_str_fmt, discount));
    }


    @Override
    public ContractDetail parseSelectedProducts() {
        ContractDetail contractDetail = super.parseSelectedProducts();
        if (contractDetail != null) {
            // The discount and total are taken from the parsed detail. When nothing was parsed,
            // the total shows "0".
            setDiscount(contractDetail.discount);
            setTotalText(contractDetail.requestPrice);
        } else {
            setTotalText("0");
        }
        return contractDetail;
    }

    @Override
    protected synchronized BigDecimal updateTotalAmount() {
        BigDecimal totalPrice = super.updateTotalAmount();
        if (totalPrice != null) {
            Iterator<Map.Entry<Long, ContractDetail.ContractProduct>> iterator = selectedProducts.entrySet().iterator();

            BigDecimal productTotal = new BigDecimal("0");

            while (iterator.hasNext()) {
                Map.Entry<Long, ContractDetail.ContractProduct> next = iterator.next();
                ContractDetail.ContractProduct product = next.getValue();

                // The list total is the sum of count × stored price. A product missing from
                // productPrices fails on unboxing here.
                productTotal = productTotal.add(BigDecimal.valueOf(product.getNum() * productPrices.get(product.getProductId())));
                product.productCount = product.getNum();
                product.productPrice = productPrices.get(product.getProductId());
                product.requestPrice = product.getPrice();
                // This discount is the requested price over the list price times 10, truncated to
                // one decimal. Scale mode 1 is BigDecimal.ROUND_DOWN.
                product.discount = BigDecimal.valueOf(product.getPrice() / productPrices.get(product.getProductId()) * 10d).setScale(1, 1).toString();
            }
            // The ratio is truncated to 2 places before it is scaled by 10. A zero list total
            // throws ArithmeticException.
            BigDecimal division = totalPrice.divide(productTotal, 2, BigDecimal.ROUND_DOWN);
            setDiscount(division.multiply(new BigDecimal("10")).setScale(1,1).toString());
        }
        return totalPrice;

    }

    @Override
    protected void resetAllProducts() {
        // The map is replaced before super resets the products. Any product callbacks fired during
        // the reset then write into the new map. Products already chosen start with the list price
        // they carry, as the totals divide by it for every chosen product.
        productPrices = new HashMap<>();
        if (selectedProducts != null) {
            for (ContractDetail.ContractProduct product : selectedProducts.values()) {
                productPrices.put(product.getProductId(), product.productPrice);
            }
        }
        super.resetAllProducts();
    }

    @Override
    public ContractDetail buildResult() {
        ContractDetail cd = super.buildResult();
        // The result's requested price is the computed total, not the value in amount.
        cd.discount = discount;
        cd.requestPrice = String.valueOf(cd.totalAmount);
        return cd;
    }

}
