/*
 * Shows a payment-success screen. The payer's name and the amount text arrive as intent extras and
 * are read into fields in onCreate. The views are found in onViewCreated, and the text is written
 * into them in onActivityCreated, which needs both earlier steps to have run. Pressing the button
 * returns an empty result Intent and closes the screen.
 */
package cn.soldalix.architecture.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.R;

@FragmentName("PaySuccessFragment")
public class PaySuccessFragment extends TitleBarFragment {

    protected ImageView iconView;
    protected TextView priceView;
    protected TextView payObjView;
    protected Button button;

    private String userName;
    private String remark;

    /**
     * The extra keys userName and remark must match the keys read from the arguments in onCreate.
     */
    public static final Intent newIntent(Context context, String userName, String remark) {
        Intent intent = createActivityIntent(context, PaySuccessFragment.class);
        intent.putExtra("userName", userName);
        intent.putExtra("remark", remark);
        return  intent;
    }

    private void initViews(View view) {
        iconView = (ImageView) view.findViewById(R.id.icon);
        // Ids come from cn.soldalix.groups.R, apart from the icon, which uses cn.soldalix.ui.R.
        priceView = (TextView) view.findViewById(cn.soldalix.groups.R.id.price);
        payObjView = (TextView) view.findViewById(cn.soldalix.groups.R.id.pay_obj);
        button = (Button) view.findViewById(cn.soldalix.groups.R.id.button);
        button.setOnClickListener(this);
    }

    @Override
    protected int getLayoutRes() {
        return cn.soldalix.groups.R.layout.pay_success_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // userName goes into the format unchanged, while remark passes through nullToEmpty, so a
        // missing remark fills the price format with an empty string rather than null.
        payObjView.setText(getString(cn.soldalix.groups.R.string.payment_obj, userName));
        priceView.setText(getString(cn.soldalix.groups.R.string.food_unpaid_price_fmt, StringUtils.nullToEmpty(remark)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the button with this id finishes the screen, handing back an empty Intent as the
        // result; every other click goes to TitleBarFragment.
        if (id == cn.soldalix.groups.R.id.button) {
            setResultAndFinish(new Intent());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        userName = arguments.getString("userName");
        remark = arguments.getString("remark");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setTitleRes(cn.soldalix.groups.R.string.payment_pay_success);
    }
}
