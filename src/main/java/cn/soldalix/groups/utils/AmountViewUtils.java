/*
 * Keeps order-entry rows and a total label in step with products and payment records held in
 * caller-owned maps. Product rows are inserted before the group's last child and filled in later
 * by index. Each fill stores the product by name and recomputes the total from that map alone.
 * Payment rows use the same before-last insertion and are keyed by that insertion index, so
 * updates must reuse it.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ContractDetail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AmountViewUtils {

    /**
     * checkedIndex must name an existing child of ll. For num 2, unit "box" and amount 30.0 the
     * row reads "2box,30.0" plus the unit_money string. The product then replaces any entry with
     * the same name before the total is recomputed and returned.
     */
    public static BigDecimal addCardAmount(final Context context, final ContractDetail.ContractProduct productInfo, final LinearLayout ll, final Integer checkedIndex, final TextView tv_total_amount, final Map<String, ContractDetail.ContractProduct> orderProductMap) {
        String numStr = String.valueOf(productInfo.getNum());
        String unit = productInfo.getUnit();
        String amountStr = String.valueOf(productInfo.getAmount());
        String unitMoney = context.getString(R.string.unit_money);

        View childView = ll.getChildAt(checkedIndex);
        childView.setTag(productInfo);
        TextView value = (TextView) childView.findViewById(R.id.value);
        value.setText(numStr + unit + "," + amountStr + unitMoney);

        orderProductMap.put(productInfo.getProductName(), productInfo);
        BigDecimal totalMoney = calculateTotalAmount(context, orderProductMap, tv_total_amount);
        return totalMoney;
    }

    /**
     * Sums only products whose status is not "d", so amounts 99.9 and 0.1 give 100.0, shown as
     * "100". When Utility.isMapEmpty reports the map empty, the label is cleared and zero is
     * returned.
     */
    public static BigDecimal calculateTotalAmount(final Context context, Map<String, ContractDetail.ContractProduct> orderProductMap, final TextView tv_total_amount) {
        if(Utility.isMapEmpty(orderProductMap)){
            tv_total_amount.setText("");
            return new BigDecimal("0");
        }else{
            BigDecimal totalAmount = new BigDecimal("0");
            Collection<ContractDetail.ContractProduct> values = orderProductMap.values();
            Iterator<ContractDetail.ContractProduct> iterator = new ArrayList<>(values).iterator();
            while (iterator.hasNext()){
                ContractDetail.ContractProduct next = iterator.next();
                if(!"d".equals(next.status)){
                    // Every counted product needs a non-null amount, since the Double is unboxed
                    // here.
                    Double amount = next.getAmount();
                    // BigDecimal.valueOf(double) uses the double's shortest decimal form, e.g. 0.1
                    // stays 0.1, and that value flows into the formatted total, which is shown
                    // without trailing zeros (3000.0 as 3000).
                    BigDecimal decimal = BigDecimal.valueOf(amount);
                    totalAmount = totalAmount.add(decimal);
                    String age = next.age;
                    // Side effect: a non-empty age on each counted product is cut to its first
                    // character on the stored object.
                    if(!StringUtils.isEmpty(age)){
                        next.age = age.substring(0,1);
                    }
                }
            }
            tv_total_amount.setText( String.format(context.getString(R.string.select_greeting_card_amount), totalAmount.stripTrailingZeros().toPlainString()));
            return totalAmount;
        }

    }

    public static void setAmountText(Context context, TextView tv_total_amount, ContractDetail.ContractProduct productInfo) {
        tv_total_amount.setText(productInfo.getNum() + productInfo.getUnit() + "," + productInfo.getAmount() + context.getString(R.string.unit_money));
    }

    /**
     * Only products whose status is not "d" get a row, and each of their names is appended to
     * disableItems without a duplicate check.
     */
    public static void addItemViews(Context context, List<ContractDetail.ContractProduct> productList, ViewGroup child, View.OnClickListener onClickListener, List<String> disableItems){
        if (Utility.isEmpty(productList)) return;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        for (ContractDetail.ContractProduct productInfo : productList) {
            if(!"d".equals(productInfo.status)){
                // Rows go just before the current last child, and the R.id.value tag holds that
                // index. With one footer child, the first row lands at 0 and the second at 1. With
                // no children the index is -1, which addView treats as append.
                int childCount = child.getChildCount();
                disableItems.add(productInfo.getProductName());
                View itemLayout = layoutInflater.inflate(R.layout.pref_item_a, child, false);

                itemLayout.setTag(productInfo);
                itemLayout.setTag(R.id.value, childCount - 1);
                itemLayout.setOnClickListener(onClickListener);

                itemLayout.setId(R.id.custom_id);
                TextView key = (TextView) itemLayout.findViewById(R.id.key);
                key.setText(productInfo.getProductName());
                TextView value = (TextView) itemLayout.findViewById(R.id.value);
                value.setText(productInfo.getUnit());
                child.addView(itemLayout, childCount - 1);
            }
        }
    }

    public static void addPayRecordView(Context context, Map<Integer, ContractDetail.ContractPayment> paymentRecordMap, ContractDetail.ContractPayment paymentRecord, ViewGroup child, View.OnClickListener onClickListener) {
        // The record goes before the last child, and that one index keys the map and the
        // R.id.position tag.
        int index = child.getChildCount()-1;
        paymentRecordMap.put(index, paymentRecord);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemLayout = layoutInflater.inflate(R.layout.pref_item_a, child, false);
        TextView tv_key = (TextView) itemLayout.findViewById(R.id.key);
        TextView tv_value = (TextView) itemLayout.findViewById(R.id.value);

        // payTime must hold at least ten characters or substring throws; only that prefix is
        // shown.
        tv_key.setText(paymentRecord.payTime.substring(0,10));
        tv_value.setText(paymentRecord.money);
        itemLayout.setTag(paymentRecord);
        itemLayout.setTag(R.id.position, index);
        itemLayout.setId(R.id.tag_message_id);
        itemLayout.setOnClickListener(onClickListener);
        child.addView(itemLayout, index);
    }

    public static void updatePayRecordView(ViewGroup child,
                                           ContractDetail.ContractPayment paymentRecord,
                                           Map<Integer, ContractDetail.ContractPayment> paymentRecordMap,
                                           Integer index) {
        // index must be the row's current position. The map entry and row tag are replaced, while
        // the listener and position tag stay as set when the row was added.
        paymentRecordMap.put(index, paymentRecord);
        View itemLayout = child.getChildAt(index);
        TextView tv_key = (TextView) itemLayout.findViewById(R.id.key);
        TextView tv_value = (TextView) itemLayout.findViewById(R.id.value);
        tv_key.setText(paymentRecord.payTime.substring(0,10));
        tv_value.setText(paymentRecord.money);
        itemLayout.setTag(paymentRecord);
    }

}
