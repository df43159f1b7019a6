/*
 * Shows a read-only breakdown of the products and the expected total amount for one project,
 * identified by the message id passed in the arguments. onCreate reads that id and onViewCreated
 * binds the list container and the total row, which starts hidden. onActivityCreated first renders
 * a cached ProjectResp, if one exists, so the screen has content at once. It then requests fresh
 * detail through a WeakRefResponseListener, and handleResponse renders that result through the
 * same showMoneyDetail path. Each render rebuilds the product rows from scratch, so the cached
 * view is simply replaced.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.ProjectResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("ProjectMoneyPredictDetailFragment")
public class ProjectMoneyPredictDetailFragment extends BaseResponseFragment implements View.OnClickListener {
    /**
     * Key for both the cache file name and the network request; set from the "msg_id" argument in
     * onCreate, so onActivityCreated depends on onCreate having run.
     */
    private String msgId;
    private LinearLayout productList;
    private TextView totalMoneyText;
    private View totalMoneyItem;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.project_money_predict, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment has been detached; without this guard the
        // rendering below would touch an activity and views that are gone.
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                // Responses with request id 3857 are cast to ProjectResp; every other id goes to
                // the base class.
                case 3857:
                    ProjectResp prectd = (ProjectResp) response.getData();
                    if (prectd != null) {
                        // Only a success code of 1 is rendered; any other code leaves the current
                        // display, possibly the cached one, untouched.
                        if (prectd.getCode() == 1) {
                            //加载数据
                            showMoneyDetail(prectd);
                        }
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }

        }
    }

    /**
     * Uses only the first project in the response. Any empty or null level (projects, first
     * project, its products) returns before anything changes, so the total row keeps its previous
     * state. A project with an empty product list shows no total even if it has one.
     */
    private void showMoneyDetail(ProjectResp prectd) {
        List<ProjectResp.ProjectInfo> projects = prectd.getProjects();
        if (projects==null||projects.isEmpty()){
            return;
        }
        ProjectResp.ProjectInfo projectInfo = projects.get(0);
        if (projectInfo==null)
            return;
        List<ContractDetail.ContractProduct> products = projectInfo.getProducts();
        if (products==null||products.isEmpty())
            return;
        showProductItems(products);
        String totalAmount = projectInfo.getExpectTotalAmount();
        // An empty total hides the whole total row instead of showing a blank value.
        if (StringUtils.isEmpty(totalAmount)) {
            totalMoneyItem.setVisibility(View.GONE);
        } else {
            totalMoneyItem.setVisibility(View.VISIBLE);
            totalMoneyText.setText(totalAmount);
        }
    }

    /**
     * Clears the container first, so rendering the cache and then the network result replaces the
     * rows rather than appending a second copy. Nothing is drawn if the view has not been bound
     * yet.
     */
    private void showProductItems(List<ContractDetail.ContractProduct> products) {
        Activity context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (null != productList) {
            productList.removeAllViews();
            for (final ContractDetail.ContractProduct product : products) {
                View productItem = inflater.inflate(R.layout.amount_count_value_item, productList, false);
                productList.addView(productItem);

                TextView title = (TextView) productItem.findViewById(R.id.section_title);
                TextView price = (TextView) productItem.findViewById(R.id.crm_contract_price);
                TextView crm_contract_num = (TextView) productItem.findViewById(R.id.crm_contract_num);
                TextView crm_contract_amount = (TextView) productItem.findViewById(R.id.crm_contract_amount);
                title.setText(product.getProductName());
                // A null price, count or amount is shown as an empty string; non-null values are
                // shown with String.valueOf, so a price of 12.5 appears as "12.5".
                price.setText(String.valueOf(product.getPrice() == null ? "" : product.getPrice()));
                crm_contract_num.setText(String.valueOf(product.getNum() == null ? "" : product.getNum()));
                crm_contract_amount.setText(String.valueOf(product.getAmount() == null ? "" : product.getAmount()));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //显示缓存数据
        String userId = getUserId2();
        // The category string "project_detail" is also passed to the request below, and msgId
        // makes the cache entry specific to this project.
        String filename = CRMManager.buildCrmFileKey(userId, null, "project_detail", null, null, msgId, null);
        ProjectResp perd = Utility.loadCacheJson(getActivity(), userId, filename, ProjectResp.class);
        if (perd != null) {
            if (perd.getCode() == 1) {
                showMoneyDetail(perd);
            }
        }
        initHandler();
        new CRMManager(getActivity()).getCrmProjectDetailByMsgId(userId, msgId, "project_detail", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires the fragment to be created with an arguments bundle; "msg_id" may be absent,
        // leaving msgId null.
        msgId = bundle.getString("msg_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.crm_project_money);
        productList = (LinearLayout) view.findViewById(R.id.product_list);
        totalMoneyText = (TextView) view.findViewById(R.id.crm_total_money);
        totalMoneyItem = view.findViewById(R.id.crm_total_money_item);
        // Hidden until a response with a non-empty expected total is rendered.
        totalMoneyItem.setVisibility(View.GONE);
    }
}
