/*
 * Shows a checkable list of CRM products for a group and returns the ticked ones to the caller.
 * onCreate reads the group number and the names already chosen, and onActivityCreated sets the
 * adapter and sends the product request. The reply with id 3866 is reshaped, filtered and grouped
 * into a hardware section followed by a software section. Section titles are plain product objects
 * with only projectName set, and the adapter tells them apart by their empty productName. Taps
 * toggle entries in selectedProducts, and the title's right button returns those entries as a JSON
 * array under "text".
 */
package cn.soldalix.architecture.crm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.fragment.PrefListFragment;
import cn.soldalix.groups.ui.view.holder.CheckBoxItemHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * crm，新增产品
 */
@FragmentName("AddCRMProductFragment")
public class AddCrmProductFragment extends PrefListFragment {

    /**
     * Group number from the "group_number" argument; it is sent with the product request.
     */
    private String groupNumber;
    /**
     * Product names from the "data" argument; filterProducts compares them with productName, so
     * any product already listed here is left out of both sections.
     */
    private ArrayList<String> selectedIds;
    private ProductAdapter adapter;
    /**
     * Ticked products keyed by productName. It is created on the first tap, so it stays null until
     * the user taps a row, and its insertion order sets the order of the returned JSON.
     */
    private Map<String,ContractDetail.ContractProduct> selectedProducts;

    @Override
    protected void handleResponse(Response response) {
        // Only request 3866 is handled; any other reply is dropped without calling super.
        switch (response.getRequestInfo().getRequestId()) {
            case 3866: {
                ContractDetail resp = (ContractDetail) response.getData();
                // A code of 1 means success. A successful reply with an empty product list leaves
                // the adapter as it was.
                if (resp != null && resp.getCode() == 1) {
                    List<ContractDetail.ContractProduct> products = resp.getProductManages();
                    if (!Utility.isEmpty(products)) {
                        // This must run first because the filtering and the adapter read
                        // productName, which this step fills from name.
                        clearProductIds(products);
                        ArrayList<ContractDetail.ContractProduct> mergedProducts = new ArrayList<>();
                        // Hardware ("2") is added before software ("1"). Example: types [1, 2, 2]
                        // with nothing preselected give [hardware title, p2, p3, software title,
                        // p1].
                        addProductSection(products, mergedProducts, "2", R.string.add_product_hardware);//硬件
                        addProductSection(products, mergedProducts, "1", R.string.add_product_soft);//软品
                        adapter.setItems(mergedProducts);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Keeps, in their original order, the products whose type equals the given type and whose name
     * is not in selectedIds. Because the call is type.equals, a product with a null type never
     * matches.
     */
    private List<ContractDetail.ContractProduct> filterProducts(List<ContractDetail.ContractProduct> products, String type) {
        List<ContractDetail.ContractProduct> filteredProducts = new ArrayList<>();
        for (ContractDetail.ContractProduct product : products) {
            if (type.equals(product.type)) {
                if (!selectedIds.contains(product.productName)) {
                    filteredProducts.add(product);
                }
            }
        }
        return filteredProducts;
    }

    /**
     * Copies name into productName and id into productId, then clears name and id, so the JSON
     * returned later carries only the product fields. A second pass over the same objects would
     * copy the cleared nulls over them, so each reply goes through this once.
     */
    private void clearProductIds(List<ContractDetail.ContractProduct> products) {
        if (Utility.isNotEmpty(products)) {
            for (ContractDetail.ContractProduct product : products) {
                product.setProductName(product.getName());
                product.setProductId(product.getId());
                product.setId(null);
                product.setName(null);
            }
        }
    }

    /**
     * A type with no remaining products adds nothing, not even its title row. The title object has
     * no productName, and that is what makes getItemViewType treat it as a header.
     */
    private void addProductSection(List<ContractDetail.ContractProduct> products, List<ContractDetail.ContractProduct> mergedProducts, String type, int titleResId) {
        List<ContractDetail.ContractProduct> filteredProducts = filterProducts(products, type);
        if (Utility.isNotEmpty(filteredProducts)) {
            ContractDetail.ContractProduct section = new ContractDetail.ContractProduct();
            section.projectName = getString(titleResId);
            mergedProducts.add(section);
            mergedProducts.addAll(filteredProducts);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView listView = getListView();
        // The adapter is attached before the request is sent, so handleResponse always has an
        // adapter to fill.
        adapter = new ProductAdapter(getActivity());
        listView.setAdapter(adapter);
        initHandler();
        CRMManager manager = new CRMManager(getActivity().getApplicationContext());
        manager.getCRMProducts(groupNumber, getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        // If the user has never tapped a row, selectedProducts is null and the button does
        // nothing. If rows were ticked and then all unticked, the map is empty and an empty JSON
        // array is returned.
        if (v.getId() == R.id.title_right_img_btn) {
            if (selectedProducts != null) {
                Collection<ContractDetail.ContractProduct> selectedProductList = selectedProducts.values();
                String json = GsonUtil.getGson().toJson(selectedProductList);
                Intent result = new Intent();
                result.putExtra("text", json);
                setResultAndFinish(result);
            }
        } else {
            super.onClick(v);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        selectedIds = args.getStringArrayList("data");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row a second time removes it, because the product's name is already a key in
        // the map.
        ContractDetail.ContractProduct product = (ContractDetail.ContractProduct) parent.getItemAtPosition(position);
        if (selectedProducts == null) {
            selectedProducts = new LinkedHashMap<>();
        }
        String key = product.getProductName();
        if (selectedProducts.containsKey(key)) {
            selectedProducts.remove(key);
        } else {
            selectedProducts.put(key, product);
        }
        // Redraws the rows so that every checkbox matches the map again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setFragmentTitleRes(this, R.string.add_category_course_title);
    }

    /**
     * Uses view type 0 for section titles and 1 for products; it inflates a different layout for
     * each and caches its holder in the view tag.
     */
    private class ProductAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;

        public ProductAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int viewType) {
            ContractDetail.ContractProduct product = (ContractDetail.ContractProduct) getItem(position);
            switch (viewType) {
                case 0:
                    // A recycled view of the same type already carries its holder in the tag, so
                    // the layout is inflated only when there is no view to reuse.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        SectionHeaderHolder sectionHeaderHolder = new SectionHeaderHolder();
                        sectionHeaderHolder.bindViews(convertView);
                        convertView.setTag(sectionHeaderHolder);
                    }
                    SectionHeaderHolder h = (SectionHeaderHolder) convertView.getTag();
                    h.sectionTitleText.setText(StringUtils.nullToEmpty(product.projectName));
                    break;
                default:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_with_check, parent, false);
                        CheckBoxItemHolder holder = new CheckBoxItemHolder();
                        holder.titleText = (TextView) convertView.findViewById(R.id.key);
                        holder.checkBox = (CheckBox) convertView.findViewById(cn.soldalix.ui.R.id.checkbox);
                        convertView.setTag(holder);
                    }
                    CheckBoxItemHolder h1 = (CheckBoxItemHolder) convertView.getTag();
                    h1.titleText.setText(product.productName);
                    // Before the first tap there is no map, so the checkbox keeps its layout
                    // state. After that, the box is ticked when this product is found among the
                    // map's values.
                    if (selectedProducts != null) {
                        h1.checkBox.setChecked(selectedProducts.containsValue(product));
                    }
                    break;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            Object object= getItem(position);
            ContractDetail.ContractProduct pro = (ContractDetail.ContractProduct) object;
            // items with a product name are products, the others are section titles
            if (!StringUtils.isEmpty(pro.productName)) {
                return 1;
            }
            return 0;
        }
    }

}
