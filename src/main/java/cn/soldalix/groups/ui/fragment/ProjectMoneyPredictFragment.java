/*
 * Lets the user pick products and amounts for a project money estimate, or just view the chosen
 * ones when editing is off. The arguments supply a group number, a title, an edit flag and an
 * optional earlier selection as JSON. onActivityCreated turns that JSON into selectedProducts, a
 * map keyed by product id. It then resolves the group, its parent and a "time" value through
 * content queries. With that value it shows the cached product catalog and requests a fresh one.
 * Each row is an AmountCountView whose callbacks update selectedProducts and recompute the total.
 * The search bar re-renders a filtered copy of the catalog. The OK button returns the selection as
 * JSON under "text", the same key onCreate reads, so the result can be passed back in to resume
 * editing.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AmountCountView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@FragmentName("ProjectMoneyPredictFragment")
public class ProjectMoneyPredictFragment extends BaseResponseFragment implements View.OnClickListener, AmountCountView.OnAmountChangeListener, SearchBar.SearchListener {
    protected TextView totalKeyView;
    protected TextView totalMoneyView;
    private String groupNumber;
    private String title;
    private LinearLayout productListView;
    /**
     * The full catalog from the last successful cache or network load; search results are taken
     * from it and never replace it.
     */
    private List<ContractDetail.ContractProduct> products;
    private SearchBar searchBar;
    /**
     * Reused across searches: cleared and refilled on each text change.
     */
    private List<ContractDetail.ContractProduct> filteredProducts = new ArrayList<>();
    private String contentJson;
    /**
     * Current selection keyed by product id. Created lazily by the callbacks or by
     * parseSelectedProducts, so it may stay null until the user changes something.
     */
    protected HashMap<Long, ContractDetail.ContractProduct> selectedProducts;
    /**
     * Read from "can_edit" with a default of true; it controls the OK button, whether rows accept
     * input, and whether unselected products are listed at all.
     */
    protected boolean canEdit;

    /**
     * Each step is checked before use: the manager must be active and there must be a focused view
     * with a window token, otherwise nothing is hidden.
     */
    private void hideKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            if (context.getCurrentFocus() != null) {
                if (context.getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * Renders one AmountCountView per product. For a product that is already selected, the row is
     * bound to the stored selection, and its id, count and amount are copied onto the catalog
     * object. That way a later re-render, for example after clearing a search, still shows the
     * entered values. The total is recomputed only when the list is non-empty.
     */
    private void showProducts(List<ContractDetail.ContractProduct> products) {
        if (null != productListView) {
            productListView.removeAllViews();
            if (!Utility.isEmpty(products)) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                for (final ContractDetail.ContractProduct product : products) {
                    // In view-only mode the list shows just the selected products and skips the
                    // rest.
                    if (!canEdit) {
                        Long pid = product.getProductId();
                        if (selectedProducts == null || selectedProducts.get(pid)==null){
                            //非编辑状态，只显示选中的产品
                            continue;
                        }
                    }
                    View productItem = inflater.inflate(R.layout.amount_count_view, productListView, false);
                    final AmountCountView amount = (AmountCountView) productItem.findViewById(R.id.amount_view);
                    // Rows take input only in edit mode.
                    amount.setEnabled(canEdit);
                    productListView.addView(productItem);
                    final Long pid = product.getProductId();
                    if (selectedProducts != null && selectedProducts.containsKey(pid)) {
                        //已编辑
                        ContractDetail.ContractProduct product1 = selectedProducts.get(pid);
                        amount.bindProduct(product1, this);
                        product.setId(product1.getId());
                        product.setNum(product1.getNum());
                        product.setAmount(product1.getAmount());
                    } else {
                        //未编辑
                        amount.bindProduct(product, this);
                    }
                    amount.refresh();
                }
                updateTotalAmount();
            }
        }
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.project_money_predict, container, false);
    }

    /**
     * The catalog carries each product's id and name in id and name. This moves them to productId
     * and productName and clears id, leaving id free for the selection record id copied in
     * showProducts. It must run once per freshly loaded list: a second pass would copy the
     * now-null id into productId.
     */
    protected void resetProduct(ContractDetail.ContractProduct product) {
        product.setProductName(product.getName());
        product.setProductId(product.getId());
        product.setId(null);
        product.setName(null);
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                // Responses with request id 1319 are cast to ContractDetail. On code 1 the catalog
                // is replaced, normalised and shown in full, even if a search text is currently
                // entered.
                case 1319:
                    ContractDetail cd = (ContractDetail) response.getData();
                    if (cd != null) {
                        if (cd.getCode() == 1) {
                            products = cd.getProductManages();
                            resetAllProducts();
                            showProducts(products);
                        }
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }

        }
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        showProducts(products);
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String text) {
        // Views are cleared before the null check, so with no catalog loaded the list is left
        // empty. Example: the text "ab" matches a product named "Cable".
        productListView.removeAllViews();
        filteredProducts.clear();
        List<ContractDetail.ContractProduct> filters = new ArrayList<>();
        if (products == null) {
            return;
        }
        for (ContractDetail.ContractProduct category : products) {
            // A product with a null name is matched as an empty name; both the name and the
            // search text are lower-cased, so matching ignores case.
            String name = StringUtils.nullToEmpty(category.getProductName()).toLowerCase();
            if (name.contains(text.toLowerCase())) {
                filters.add(category);
            }
        }
        filteredProducts.addAll(filters);
        showProducts(filteredProducts);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // Runs before any rendering, so the earlier selection is in place the first time
        // showProducts checks selectedProducts.
        parseSelectedProducts();
        // Three lookups resolve the value used for the cache file and the request: the group by
        // number, then its parent id, then the parent's record. Any missing step closes the
        // fragment before anything is loaded.
        final ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, userId);
        if (groupInfo == null) {
            closeSelf();
            return;
        }
        String parentId = groupInfo.getPId();
        if (StringUtils.isEmpty(parentId)) {
            closeSelf();
            return;
        }
        ContentQueries.GroupInfo2 group2Item = ContentQueries.GroupInfo2.updateContent(getActivity(), ProviderUris.Group2.uri, parentId, userId, "5");
        if (group2Item == null) {
            closeSelf();
            return;
        }
        // This number is passed both into the cache file name and into the catalog request.
        String time = group2Item.getNumber();
        {

            //显示缓存数据
            String filename = CategoryLogic.buildCategoryFileName(getUserId2(), time, null, "54", null, null, null, null);
            ContractDetail cd = Utility.loadCacheJson(getActivity(), getUserId2(), filename, ContractDetail.class);
            if (cd != null) {
                if (cd.getCode() == 1) {
                    products = cd.getProductManages();
                    resetAllProducts();
                    showProducts(products);
                }
            }
        }
        //同步列表
        initHandler();
        // The application context is given to the request logic; the response comes back through a
        // weak reference to this fragment.
        new CategoryLogic(getActivity().getApplicationContext()).requestCRMCategoryList(getUserId2(), "54", time, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // OK requires a loaded catalog and at least one selected entry, otherwise a toast
            // explains which is missing. The keyboard is hidden before the result is set and the
            // screen finishes.
            if (products != null && !products.isEmpty()) {
                if (selectedProducts == null || selectedProducts.isEmpty()) {
                    showLongToastRes(R.string.crm_contract_product_input_empty);
                } else {
                    ContractDetail result = buildResult();
                    Intent intent = new Intent();
                    intent.putExtra("text", result.toJsonString());
                    hideKeyboard(getActivity());
                    setResultAndFinish(intent);
                }
            } else {
                showLongToastRes(R.string.crm_contract_product_empty_toast);
            }
        }
    }

    @Override
    public void onAmountChanged(Long pid) {
        if (null == selectedProducts) {
            selectedProducts = new HashMap<>();
        }
        if (selectedProducts.containsKey(pid)) {
            selectedProducts.remove(pid);
        }
        updateTotalAmount();
    }

    @Override
    public void onProductChanged(Long pid, ContractDetail.ContractProduct product) {
        if (null == selectedProducts) {
            selectedProducts = new HashMap<>();
        }
        if (selectedProducts.containsKey(pid)) {
            selectedProducts.remove(pid);
        }
        selectedProducts.put(pid, product);

        updateTotalAmount();
    }

    public void setTotalText(String money) {
        totalMoneyView.setText(money);
    }

    /**
     * Trimmed display text; buildResult parses it back into the total amount.
     */
    public String getTotalText() {
        return totalMoneyView.getText().toString().trim();
    }

    /**
     * Rebuilds the selection from the "text" argument. The map is cleared only when the parsed
     * list is non-empty, so empty or missing JSON leaves any existing selection alone and returns
     * null. With duplicate product ids, the later item wins.
     */
    public ContractDetail parseSelectedProducts() {
        ContractDetail result = null;
        if (!StringUtils.isEmpty(contentJson)) {
            result = ContractDetail.parse(contentJson);
            if (result != null) {
                List<ContractDetail.ContractProduct> items = result.getProducts();
                if (items != null && !items.isEmpty()) {
                    if (selectedProducts == null) {
                        selectedProducts = new HashMap<>();
                    }
                    selectedProducts.clear();
                    for (ContractDetail.ContractProduct item : items) {
                        selectedProducts.put(item.getProductId(), item);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sums the amounts of every selected entry, shown or not, so search filtering does not change
     * the total. For example, amounts 2.5 and 0.1 display "2.6". With no selection the text is
     * blanked and null is returned. Each selected entry must have a non-null amount.
     */
    protected synchronized BigDecimal updateTotalAmount() {
        if (selectedProducts != null && !selectedProducts.isEmpty()) {
            Iterator<Map.Entry<Long, ContractDetail.ContractProduct>> iterator = selectedProducts.entrySet().iterator();
            BigDecimal totalAmount = new BigDecimal("0");
            while (iterator.hasNext()) {
                Map.Entry<Long, ContractDetail.ContractProduct> entry = iterator.next();
                // Built from the double's decimal string form, so a decimal such as 0.1 adds as
                // 0.1.
                totalAmount = totalAmount.add(BigDecimal.valueOf(entry.getValue().getAmount().doubleValue()));
            }
            setTotalText(String.valueOf(totalAmount));
            return totalAmount;
        } else {
            setTotalText("");
            return null;
        }
    }

    protected void resetAllProducts() {
        if (Utility.isNotEmpty(products)) {
            for (ContractDetail.ContractProduct product : products) {
                resetProduct(product);
            }
        }
    }

    /**
     * Expects selectedProducts to be non-null, which onClick checks first. Only entries with a
     * non-null, non-zero count and price go into the result. The total is parsed from the
     * displayed text, which still includes every selected entry's amount. An empty total text
     * leaves the total unset.
     */
    public ContractDetail buildResult() {
        ContractDetail contractDetail = new ContractDetail();
        List<ContractDetail.ContractProduct> selectedProductsList = new ArrayList<>();
        for (Map.Entry<Long, ContractDetail.ContractProduct> product : selectedProducts.entrySet()) {
            ContractDetail.ContractProduct contractProduct = product.getValue();
            if (contractProduct.getNum() != null && contractProduct.getNum() != 0
                    && contractProduct.getPrice() != null && contractProduct.getPrice() != 0) {
                selectedProductsList.add(contractProduct);
            }
        }
        contractDetail.setProducts(selectedProductsList);
        String totalMoney = getTotalText();
        if (!StringUtils.isEmpty(totalMoney)) {
            BigDecimal totalAmount = new BigDecimal(totalMoney);
            contractDetail.setTotalAmount(Double.valueOf(totalAmount.doubleValue()));
        }
        return contractDetail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            Bundle bundle = getArguments();
            groupNumber = bundle.getString("group_number");
            // The earlier selection is optional; without it contentJson stays null and
            // parseSelectedProducts does nothing.
            if (bundle.containsKey("text")) {
                contentJson = bundle.getString("text");
            }
            title = bundle.getString("title");
            canEdit = bundle.getBoolean("can_edit", true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        productListView = (LinearLayout) view.findViewById(R.id.product_list);
        totalMoneyView = (TextView) view.findViewById(R.id.crm_total_money);
        totalKeyView = (TextView) view.findViewById(R.id.crm_total_key);
        // Only editable screens get the OK button, so view-only mode cannot return a result.
        if (canEdit) {
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        }
        searchBar = (SearchBar) view.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
    }
}
