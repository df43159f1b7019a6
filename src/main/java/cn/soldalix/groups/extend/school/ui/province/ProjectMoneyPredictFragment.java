/*
 * Shows a contract's total amount and one row per product, parsed from the string passed in the
 * "text" argument. onCreate stores that string, and onViewCreated looks up the total row and the
 * product container and hides the total. onActivityCreated, which runs after onViewCreated, then
 * parses and binds, so the views already exist when bindPredict runs. Empty or unparsable input
 * closes the fragment instead of binding. Product rows are pooled: each bind first detaches the
 * current rows into recycledViews, then refills the container from that pool before inflating new
 * rows.
 */
package cn.soldalix.groups.extend.school.ui.province;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

public class ProjectMoneyPredictFragment extends BaseResponseFragment implements View.OnClickListener {

    private String text;
    private TextView totalMoneyView;
    private LinearLayout productList;
    /**
     * Pool of detached product rows. recycleItemViews creates it lazily, and showItems drains it
     * from the front.
     */
    private ArrayList<View> recycledViews;
    private View totalMoneyItem;

    private void bindPredict(ContractDetail predict) {
        List<ContractDetail.ContractProduct> products = predict.getProducts();
        Double totalMoney = predict.getTotalAmount();
        // A null total hides the whole total row rather than showing an empty value. Otherwise the
        // Double is shown through String.valueOf, so 1500 appears as "1500.0".
        if (totalMoney == null){
            totalMoneyItem.setVisibility(View.GONE);
        }else {
            totalMoneyItem.setVisibility(View.VISIBLE);
            totalMoneyView.setText(String.valueOf(totalMoney));
        }
        // With no products the container is left as it is, and no rows are recycled or added.
        if (products == null || products.isEmpty()) {
            return;
        }
        showItems(products);
    }

    private void showItems(List<ContractDetail.ContractProduct> products) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (productList != null){
            recycleItemViews();
            for (ContractDetail.ContractProduct product : products){
                View itemView = null;
                // Example: with three old rows and two products, the first two pooled rows are
                // reused in their old order. The third stays in the pool, detached and unseen.
                if (recycledViews != null && !recycledViews.isEmpty()) {
                    itemView = recycledViews.remove(0);
                }
                if (itemView != null){
                    productList.addView(itemView);
                }else {
                    itemView = inflater.inflate(R.layout.amount_count_value_item,productList,false);
                    productList.addView(itemView);
                }
                // Reused and new rows share the amount_count_value_item layout, so all four ids
                // are present in either kind.
                TextView productName = (TextView) itemView.findViewById(R.id.section_title);
                TextView predictPrice = (TextView) itemView.findViewById(R.id.crm_contract_price);
                TextView predictNum = (TextView) itemView.findViewById(R.id.crm_contract_num);
                TextView predictMoney = (TextView) itemView.findViewById(R.id.crm_contract_amount);
                productName.setText(product.getName());
                // A null price shows as blank text, and any other value shows its toString form.
                // Number and amount below follow the same rule.
                predictPrice.setText(String.valueOf(product.getPrice()==null?"":product.getPrice()));
                predictNum.setText(String.valueOf(product.getNumber()==null?"":product.getNumber()));
                predictMoney.setText(String.valueOf(product.getAmount()==null?"":product.getAmount()));
            }
        }
    }

    // Moves the current item views into the recycle list so they can be reused
    private void recycleItemViews() {
        if (productList != null){
            // Index 0 is always taken because each removal shifts the remaining children down. The
            // loop ends once the container is empty.
            while (productList.getChildCount()>0) {
                View itemView = productList.getChildAt(0);
                productList.removeViewAt(0);
                if (recycledViews == null) {
                    recycledViews = new ArrayList<>();
                }
                recycledViews.add(itemView);
            }
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.project_money_predict,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without text there is nothing to show, so the fragment closes itself before any parsing.
        if (StringUtils.isEmpty(text)){
            closeSelf();
            return;
        }
        ContractDetail predict = ContractDetail.parse(text);
        if (predict == null){
            closeSelf();
            return;
        }
        bindPredict(predict);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title bar's left back button is handled; onViewCreated registers it with this
        // fragment as listener. It defers to the activity's back handling.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments to be set. The "text" value read here is bound later in
        // onActivityCreated.
        Bundle bundle = getArguments();
        text = bundle.getString("text");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.quoted_price_scheme);
        productList = (LinearLayout) view.findViewById(R.id.product_list);
        totalMoneyView = (TextView) view.findViewById(R.id.crm_total_money);
        totalMoneyItem = view.findViewById(R.id.crm_total_money_item);
        totalMoneyItem.setVisibility(View.GONE);
    }
}
