/*
 * Keeps a product's quantity, unit price and line amount in step inside a LinearLayout whose child
 * fields are looked up in onFinishInflate. A product arrives through bindProduct or setProduct,
 * and addTextWatchers then hooks both edit fields so that each keystroke first tidies the text and
 * then runs updateAmount. updateAmount multiplies quantity by price, shows the result, writes
 * quantity, price and amount back into the shared product object and reports to the listener.
 * getProductInfo reads the shown values back out. Inflation must finish before any other call, and
 * a product must be set before the watchers fire.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AmountCountView extends LinearLayout {
    private EditText numView;//产品数量
    private EditText priceView;//产品价格
    private TextView amountView;//产品金额
    /**
     * The same object the caller passed in; updateAmount and getProductInfo modify it in place, so
     * the caller sees every change without a copy being returned.
     */
    private ContractDetail.ContractProduct product;//产品信息
    /**
     * Stays null until bindProduct supplies one; updateAmount checks it before each callback.
     */
    private OnAmountChangeListener listener;//回调
    private TextView titleView;

    public AmountCountView(Context context) {
        super(context);
    }

    public AmountCountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AmountCountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AmountCountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs on every text change of either field. Both fields must be non-empty and the quantity a
     * whole number to compute;
     * otherwise the amount is blanked and the listener gets onAmountChanged instead of
     * onProductChanged. bindProduct or setProduct must have set product first, since both branches
     * dereference it.
     */
    private void updateAmount() {
        String numText = numView.getText().toString().trim();
        String priceText = priceView.getText().toString().trim();
        if (!StringUtils.isEmpty(numText) && !StringUtils.isEmpty(priceText) && isWholeNumber(numText)) {
            // The quantity is checked as a whole number above, so text like "." or "1.5" in the
            // quantity field is treated like an empty field.
            BigDecimal number = new BigDecimal(numText);//数量
            BigDecimal price = new BigDecimal(priceText);//价格
            BigDecimal multiply = number.multiply(price);//金额
            // BigDecimal keeps the scale of the factors, so quantity 3 and price 2.50 show as
            // 7.50, while 3 × 2.5 shows as 7.5.
            amountView.setText(String.valueOf(multiply));
            // Integer.valueOf accepts the quantity here, since it passed isWholeNumber.
            product.setNum(Integer.valueOf(numText));//设置数量
            // The root locale fixes the decimal separator to '.', so Double.valueOf can parse the
            // formatted text. For 3 × 2.5 the pattern gives "7.50", stored as 7.5, and 0.5 becomes
            // ".50", stored as 0.5.
            DecimalFormat df = new DecimalFormat("###.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
            product.setPrice(Double.valueOf(priceText));//设置单价
            product.setAmount(Double.valueOf(df.format(multiply)));//设置金额
            if (listener != null) {
                listener.onProductChanged(product.getProductId(), product);
            }
        } else {
            amountView.setText("");//金额
            if (listener != null) {
                listener.onAmountChanged(product.getProductId());
            }
        }
    }

    /**
     * Parses with Integer.valueOf, so a sign is accepted, while decimals, blanks and values beyond
     * the int range return false: "12" passes, but "1.0" and "99999999999" do not.
     */
    private static boolean isWholeNumber(String text) {
        try {
            Integer.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void addTextWatchers() {
        numView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops one leading zero unless a '.' follows, so "05" becomes "5". setText fires
                // this watcher again with the new text, so "007" becomes "07" and then "7", and
                // each pass ends in updateAmount.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                    s = s.toString().substring(1);
                    numView.setText(s);
                    numView.setSelection(numView.getText().length());
                }
                updateAmount();
            }
        });
        priceView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //判断小数点后只能输入两位
                if (s.toString().contains(".")) {
                    // Cuts everything past two digits after the first '.': "1.234" has 3 digits
                    // after the point (5 - 1 - 1), so it becomes "1.23", and the cursor then moves
                    // to the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        priceView.setText(s);
                        priceView.setSelection(priceView.getText().length());
                    }
                }
                //如果第一个输入为"."，则在前面默认加0
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    priceView.setText(s);
                    priceView.setSelection(2);
                }

                // Applies the same leading-zero rule as the quantity field: "05" turns into "5",
                // but "0.5" stays.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                    s = s.toString().substring(1);
                    priceView.setText(s);
                    priceView.setSelection(priceView.getText().length());
                }
                updateAmount();
            }
        });
    }

    /**
     * A null product is ignored, leaving the fields, product and listener unchanged. Filling the
     * fields fires any watchers already added, and the listener is stored last, so those updates
     * report to the previously set listener, if there is one.
     */
    public void bindProduct(ContractDetail.ContractProduct product, OnAmountChangeListener listener) {
        if (product != null) {
            //产品
            this.product = product;
            //产品名称
            titleView.setText(StringUtils.nullToEmpty(this.product.getProductName()));
            BigDecimal totalNum = new BigDecimal("0");
            BigDecimal totalPrice = new BigDecimal("0");
            BigDecimal totalAmount = new BigDecimal("0");
            //已有的产品数量
            if (product.getNum() != null) {
                // Adding to zero keeps the scale of the stored value, so a stored 2.5 shows as
                // "2.5" and a stored 5 as "5".
                totalNum = totalNum.add(new BigDecimal(String.valueOf(product.getNum())));
                numView.setText(String.valueOf(totalNum));
            }

            if (product.getPrice() != null) {
                totalPrice = totalPrice.add(new BigDecimal(String.valueOf(product.getPrice())));
                priceView.setText(String.valueOf(totalPrice));
            }

            //已有的金额
            if (product.getAmount() != null) {
                totalAmount = totalAmount.add(new BigDecimal(String.valueOf(product.getAmount())));
                amountView.setText(String.valueOf(totalAmount));
            }
            this.listener = listener;
        }
    }

    public TextView getAmountView() {
        return amountView;
    }

    public EditText getNumView() {
        return numView;
    }

    public EditText getPriceView() {
        return priceView;
    }

    /**
     * 产品信息
     */
    public ContractDetail.ContractProduct getProductInfo() {
        // Uses the name field in place of getProductName when the name field is non-empty, and
        // clears the name field before returning.
        product.setProductName(StringUtils.isEmpty(product.name) ? product.getProductName() : product.name);
        if (product.getProductId() == null) {
            product.setProductId(product.getId());
        }
        // Both fields must hold numbers here, since an empty amount or a non-integer quantity
        // makes the parse throw NumberFormatException.
        product.setAmount(Double.valueOf(amountView.getText().toString()));
        product.setNum(Integer.valueOf(Integer.parseInt(numView.getText().toString().trim())));
        product.name = null;
        return product;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups need the layout's children to exist; every other method reads these fields
        // and depends on this having run.
        numView = (EditText) findViewById(R.id.crm_contract_num);//产品数量
        priceView = (EditText) findViewById(R.id.crm_contract_price);//产品价格
        amountView = (TextView) findViewById(R.id.crm_contract_amount);//产品金额
        titleView = (TextView) findViewById(R.id.section_title);//产品名称
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The fields stay null until onFinishInflate, so setEnabled can run earlier without
        // failing.
        if (numView != null) {
            numView.setEnabled(enabled);
        }
        if (priceView != null) {
            priceView.setEnabled(enabled);
        }
    }

    public void setProduct(ContractDetail.ContractProduct product){
        this.product = product;
        Integer productNum = this.product.getNum();
        Double productPrice = this.product.getPrice();
        if(this.product.getNum() != null && !productNum.equals("0") &&
        productPrice != null && !productPrice.equals("0.0")){
            numView.setText(productNum.toString());
            priceView.setText(productPrice.toString());
            numView.setSelection(numView.getText().length());
            priceView.setSelection(priceView.getText().length());
            // Called directly so that the amount and the listener reflect the product even when no
            // text watchers have been added yet.
            updateAmount();
        }
    }

    public interface OnAmountChangeListener {
        /**
         * 产品金额和数量回调
         *
         * @param productId 产品id
         * @param product   产品内容信息
         */
        void onProductChanged(Long productId, ContractDetail.ContractProduct product);

        /**
         * 金额清空
         *
         * @param productId 产品id
         */
        void onAmountChanged(Long productId);
    }

    /** Recomputes the amount from the number and price shown. */
    public void refresh() {
        updateAmount();
    }
}
