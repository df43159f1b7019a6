/*
 * Shows a screen for borrowed goods in one of three modes, chosen by the "type" argument: 1 edits
 * quantities for each product, 2 edits receiver details, and 3 shows a read-only product list. Its
 * input comes from the "text" JSON argument, from a local content lookup followed by a CRM
 * request, or from pickers started for results 3 (area) and 4 (group member). The result goes back
 * to the caller as JSON in the "text" extra through setResultAndFinish. onCreate,
 * onCreateContentView, onViewCreated and onActivityCreated all branch on type, so only the fields
 * that match the current mode are ever assigned.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.DeliveryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.extend.school.model.RegionResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckPhoneEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FragmentName("InputFragment")
public class LendGoodsInputFragment extends BaseResponseFragment implements View.OnClickListener{
    /**
     * Taken from the "text" argument; it is parsed as a product list for types 1 and 3 and as a
     * DeliveryResp.Express for type 2.
     */
    protected String jsonText;
    protected String groupNumber;
    private ArrayList<CategoryResp.Category> categories;
    /**
     * The list being edited in type 1. It is replaced by the type filter in showLendProducts, by
     * reply 3866, and by the positive-only subset on a filtered submit.
     */
    private List<ContractDetail.ContractProduct> products;
    private int type;
    private RegionResponse.Area selectedSchoolAddress;
    protected CheckPhoneEditText mobileInput;
    private TextView consigneeValue;
    private LinearLayout productList;
    private String userName;
    private String sessionId;
    private String messageType;
    protected TextView areaText;
    protected EditText addressInput;
    private EditText consigneeEdit;
    private String groupId;
    private String groupName;
    /**
     * In type 2, the receiver is picked from group members instead of typed; in type 1, each
     * product row becomes a tap target that returns that single product.
     */
    private boolean selectType = false;
    /**
     * The receiver chosen from the group; it is also prefilled from the Express JSON and carries
     * the phone entered when details are submitted in select mode.
     */
    private GroupRelationInfo receiverInfo;
    private boolean filterEmpty; //是否过滤数量为空的数据

    /**
     * Keeps products whose type equals the argument and whose name is not blank; for example,
     * types "1", "2", "2" with a blank second name keep only the third product. Calling equals on
     * the argument means a null product type is simply skipped.
     */
    private List<ContractDetail.ContractProduct> filterProductsByType(List<ContractDetail.ContractProduct> products,String type) {
        List<ContractDetail.ContractProduct> list = new ArrayList<>();
        for (ContractDetail.ContractProduct product : products) {
            if (type.equals(product.type) && StringUtils.isNotBlank(product.name)) {
                list.add(product);
            }
        }
        return list;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any other type value inflates no layout.
        if (type == 1 || type == 3) {
            return inflater.inflate(R.layout.lend_goods_borrow_numbers, container, false);
        } else if (type == 2) {
            return inflater.inflate(R.layout.lend_goods_receiving_info, container, false);
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The session id is used as the user key in both content lookups below.
        sessionId = getUserId2();
        if (type == 1) {
            // The argument list is shown directly when it is non-empty and filtering is off;
            // otherwise the products are fetched from the server.
            products = Utility.parseJsonList(jsonText, ContractDetail.ContractProduct.class);
            if (Utility.isNotEmpty(products) && !filterEmpty) {
                showLendProducts();
                return;
            }
            // The group record for groupNumber gives a contract id (getPId). A second lookup, with
            // that id and the argument "5", gives the contract number for the CRM request. A null
            // record or an empty id stops here without a message, leaving the list empty.
            ContentQueries.GroupInfo2 item =
                    ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri,
                            groupNumber, sessionId);
            if (item != null) {
                String contractId = item.getPId();
                if (!StringUtils.isEmpty(contractId)) {
                    ContentQueries.GroupInfo2 item2 = ContentQueries.GroupInfo2.updateContent(getActivity(),
                            ProviderUris.Group2.uri, contractId, sessionId, "5");
                    if (item2 != null) {
                        String contractNumber = item2.getNumber();
                        initHandler();
                        CRMManager manager = new CRMManager(getActivity().getApplicationContext());
                        manager.getCRMProducts(contractNumber, getUserId2(), new WeakRefResponseListener(this));
                    }
                }
            }
        } else if (type == 2) {
            // Both consignee views are filled because only one of them is visible, depending on
            // selectType; cursors are then moved to the end so typing appends.
            if (!StringUtils.isEmpty(jsonText)) {
                DeliveryResp.Express express = DeliveryResp.Express.parse(jsonText);
                if (express != null) {
                    receiverInfo = express.userInfo;
                    consigneeEdit.setText(StringUtils.nullToEmpty(express.getName()));
                    consigneeValue.setText(StringUtils.nullToEmpty(express.getName()));
                    mobileInput.setText(StringUtils.nullToEmpty(express.getPhone()));
                    areaText.setText(StringUtils.nullToEmpty(express.getArea()));
                    addressInput.setText(StringUtils.nullToEmpty(express.getAddress()));
                    moveCursorToEnd(consigneeEdit);
                    moveCursorToEnd(mobileInput);
                    moveCursorToEnd(addressInput);
                }
            }
        } else if (type == 3) {
            // A missing or unparsable list closes the screen, because type 3 has nothing else to
            // show.
            List<ContractDetail.ContractProduct> actualProducts = null;
            if (!StringUtils.isEmpty(jsonText)) {
                actualProducts = Utility.parseJsonList(jsonText, ContractDetail.ContractProduct.class);
            }
            if (Utility.isEmpty(actualProducts)) {
                closeSelf();
                return;
            } else {
                showProducts(actualProducts);
            }
        }
    }

    /**
     * 移动光标到结尾
     */
    private void moveCursorToEnd(EditText editText) {
        // Places the cursor after the last character; for "abc", the selection is set to 3.
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * Builds read-only name/quantity rows. The 1-based counter i marks the last row, which gets
     * the background without a divider; with 3 products, the third row gets it.
     */
    private void showProducts(List<ContractDetail.ContractProduct> products) {
        if (products == null || productList == null) {
        return;
        }
        productList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final int size = products.size();
        int i = 1;
        for (ContractDetail.ContractProduct product : products) {
            View v = inflater.inflate(R.layout.pref_item, productList, false);
            TextView k = (TextView) v.findViewById(R.id.key);
            TextView r = (TextView) v.findViewById(R.id.value);
            r.setGravity(Gravity.RIGHT);
            k.setText(product.getName());
            // getNum() is wrapped by String.valueOf, so a null count shows as the text "null"
            // and nullToEmpty has no effect here.
            r.setText(StringUtils.nullToEmpty(String.valueOf(product.getNum()))+
                    StringUtils.nullToEmpty(product.getUnit()));
            if (selectType) {
            r.setOnClickListener(this);
            }
            productList.addView(v);
            if (i == size) {
            UIAction.setBackgroundKeepPadding(v, R.drawable.bg_pref_item_divider_none);
            }
            i++;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // jsonText is assigned only when the "text" key is present; otherwise it stays null, which
        // type 3 treats as empty and type 1 passes to parseJsonList.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
            groupNumber = bundle.getString("group_number");
            userName = bundle.getString("user_name");
            messageType = bundle.getString("message_type");
            if (bundle.containsKey("text")) {
                jsonText = bundle.getString("text");
            }
            groupId = bundle.getString("group_id");
            groupName = bundle.getString("group_name");
            selectType = bundle.getBoolean("is_select_type", false);
            filterEmpty = bundle.getBoolean("is_filter_empty", false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // Only the views of the active mode are looked up, so productList is null for type 2, and
        // the consignee fields are null for types 1 and 3.
        if (type == 1) {
            UIAction.setFragmentTitleRes(this, R.string.publish_lends_goods_title);
            productList = (LinearLayout) view.findViewById(R.id.product_list);
        } else if (type == 3) {
            productList = (LinearLayout) view.findViewById(R.id.product_list);
            UIAction.setFragmentTitleRes(this, R.string.lends_goods_the_debit);
        } else if (type == 2) {
            // Tapping the area row opens the province/area picker, whose result comes back with
            // request code 3.
            view.findViewById(R.id.area_item).setOnClickListener(this);
            View editItem = view.findViewById(R.id.consignee_edit_item);
            View selectItem = view.findViewById(R.id.consignee_select_item);
            // selectType decides which consignee row becomes visible and whether the select row is
            // clickable.
            if (selectType) {
                selectItem.setVisibility(View.VISIBLE);
                selectItem.setOnClickListener(this);
            } else {
                editItem.setVisibility(View.VISIBLE);
            }
            consigneeEdit = (EditText) view.findViewById(R.id.consignee);
            consigneeValue = (TextView) view.findViewById(R.id.consignee_value);
            mobileInput = (CheckPhoneEditText) view.findViewById(R.id.mobile_num);
            addressInput = (EditText) view.findViewById(R.id.address);
            areaText = (TextView) view.findViewById(R.id.area);
            UIAction.setFragmentTitleRes(this, R.string.publish_lends_goods_goods_receiving_info);
        }
        // Types 1 and 2 get a confirm button that onClick routes to submitProducts or
        // submitConsignee; type 3 is view-only.
        if (type != 3) {
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        }
        UIAction.setSubTitleText(this, userName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled pickers and replies without data are passed to the superclass unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // The province name is put in front of the area unless the area text already contains
            // it; province "P" with area "Q" shows "PQ", while area "PQ" stays "PQ".
            case 3:
            {
                String areaInfo = data.getStringExtra("text");
                if (!StringUtils.isEmpty(areaInfo)) {
                    String provinceName = data.getStringExtra("provice_name");
                    selectedSchoolAddress = RegionResponse.Area.parse(areaInfo);
                    if (selectedSchoolAddress == null) {
                        areaText.setText("");
                    } else {
                        String area = StringUtils.nullToEmpty(selectedSchoolAddress.getArea());
                        if (selectedSchoolAddress != null) {
                            if (!StringUtils.isEmpty(provinceName) && !area.contains(provinceName)) {
                                areaText.setText(provinceName + area);
                            } else {
                                areaText.setText(area);
                            }
                        }
                    }
                }
            }
            break;
            // A chosen group member becomes the receiver; the name and mobile fields are filled
            // from it.
            case 4: {
                String texts = data.getStringExtra("text");
                if (!StringUtils.isEmpty(texts)) {
                    receiverInfo = GroupRelationInfo.parseInfo(texts);
                    consigneeValue.setText(receiverInfo.getName());
                    mobileInput.setText(receiverInfo.getMobile());
                }
            } break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.area_item) {
            Intent intent = NormalActivity.getSelectAreaIntent(getActivity(),"1",null,getString(R.string.select_province));
            startActivityForResult(intent, 3);
        } else if (id == R.id.title_right_img_btn) {
            if (type == 1) {
                submitProducts();
            } else if (type == 2) {
                submitConsignee();
            }
        } else if (id == R.id.consignee_select_item) {
            // The current receiver's user id, if any, is passed to the member list as the
            // filtered-member argument; the result returns with code 4.
            ArrayList<String> filteredMember = new ArrayList<>();
            if (receiverInfo != null) {
                filteredMember.add(receiverInfo.getUserId());
            }
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName,
                    false, null, filteredMember);
            GroupMembers.putSelectType(intent, 1);
            GroupMembers.putTitle(intent, getActivity().getString(R.string.select_send_goods_user));
            startActivityForResult(intent, 4);
        } else if (id == R.id.item) {
            // Only product rows in select mode carry a tag (set in showLendProducts). The chosen
            // product is returned as JSON and the screen closes.
            Object tag = v.getTag();
            // Only product rows in select mode have a product tag, so taps on anything else are
            // ignored.
            if (tag instanceof ContractDetail.ContractProduct) {
                ContractDetail.ContractProduct selectProduct = (ContractDetail.ContractProduct) tag;
                String selectProductInfo = GsonUtil.getGson().toJson(selectProduct);
                Intent intent = new Intent();
                intent.putExtra("text", selectProductInfo);
                setResultAndFinish(intent);
            }
        }
    }

    /**
     * Checks run in this order: consignee (the selected member in select mode, otherwise the typed
     * name), then area, then address; phone is optional. The first failure shows a toast and
     * stops.
     */
    private void submitConsignee() {
        String phone = mobileInput.getText().toString().trim();
        String area = areaText.getText().toString().trim();
        String address = addressInput.getText().toString().trim();

        String consignee;
        if (selectType) {
            if (receiverInfo == null) {
                showLongToastRes(R.string.receiver_person_empty_hint);
                return;
            }
            consignee = receiverInfo.getName();
        } else {
            consignee = consigneeEdit.getText().toString().trim();
            if (StringUtils.isEmpty(consignee)) {
                showLongToastRes(R.string.user_base_info_name_hint);
                return;
            }
        }
        if (StringUtils.isEmpty(area)) {
            showLongToastRes(R.string.input_area_info);
        } else if (StringUtils.isEmpty(address)) {
            showLongToastRes(R.string.input_address_info);
        } else {
            DeliveryResp.Express express = new DeliveryResp.Express();
            // In select mode the typed phone is written into the receiverInfo object itself, so
            // that field holds the edited number afterwards.
            if (selectType) {
                express.userInfo = receiverInfo;
                if (!StringUtils.isEmpty(phone)) {
                    express.userInfo.setMobile(phone);
                }
            }
            // Only non-empty values are set on the Express, so empty fields keep whatever value
            // the Express has from its constructor.
            if (!StringUtils.isEmpty(consignee)) {
                express.setName(consignee);
            }
            if (!StringUtils.isEmpty(phone)) {
                express.setPhone(phone);
            }
            if (!StringUtils.isEmpty(area)) {
                express.setArea(area);
            }
            if (!StringUtils.isEmpty(address)) {
                express.setAddress(address);
            }

            String txt = GsonUtil.getGson().toJson(express);
            Intent intent = new Intent();
            intent.putExtra("text", txt);
            hideKeyboard();
            setResultAndFinish(intent);
        }
    }

    protected void hideKeyboard() {
        KeyboardUtils.hideSoftInput(getActivity(), getView());
    }

    /**
     * Needs at least one product with useNum > 0. With filtering off, the loop stops at the first
     * such product and the whole list, zero counts included, is returned. With filtering on, only
     * positive counts are kept; for counts 0, 3, null, 2, that gives [3, 2]. An empty list returns
     * without a toast.
     */
    private void submitProducts() {
        if (!Utility.isEmpty(products)) {
            boolean addItem = false;
            ArrayList<ContractDetail.ContractProduct> submitList = new ArrayList<>();
            for (ContractDetail.ContractProduct product : products) {
                if (product.getUseNum() != null && product.getUseNum() > 0) {
                    addItem = true;
                    if (!filterEmpty) {
                        break;
                    }
                    submitList.add(product);
                }
            }
            if (!addItem) {
                showShortToast(getString(R.string.input_want_product_hint));
                return;
            }
            String submitProductInfo = null;
            if (filterEmpty) {
                products = submitList;
            }
            // If serialization throws, the error is logged and the result is still sent, with a
            // null "text" extra.
            try {
                submitProductInfo = GsonUtil.getGson().toJson(products);
            } catch (Exception e) {
                FileLogger.logError("InputFragment", " toJson error", e);
            }
            Intent intent = new Intent();
            intent.putExtra("text", submitProductInfo);
            hideKeyboard();
            setResultAndFinish(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The lists are released with the view; onActivityCreated rebuilds products when the view
        // is created again.
        if (categories != null) {
            categories.clear();
            categories = null;
        }

        if (products != null) {
            products.clear();
            products = null;
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
        // Success is reply code 1, which fills the read-only rows; any other reply shows the error
        // handler.
        case 3864:
            ContractDetail example = (ContractDetail) response.getData();
            if (example != null && example.getCode() == 1) {
                showProducts(example.getProducts());
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
            break;
        case 3866: {
            ContractDetail test = (ContractDetail) response.getData();
            if (test != null && test.getCode() == 1) {
                // The counts typed earlier are carried over by matching product ids: a new product
                // with id 7 takes useNum from the old product with id 7. That old entry is then
                // removed, so later searches scan fewer items. This happens only when filtering is
                // on and an earlier list exists.
                List<ContractDetail.ContractProduct> oldList = products;
                products = test.getProductManages();
                if (filterEmpty && Utility.isNotEmpty(oldList)) {
                    //记录输入的数量
                    for (ContractDetail.ContractProduct product : products) {
                        for (Iterator<ContractDetail.ContractProduct> iterator = oldList.iterator();iterator.hasNext();) {
                            ContractDetail.ContractProduct oldProduct = iterator.next();
                            if (product.getId().equals(oldProduct.getId())) {
                                product.setUseNum(oldProduct.getUseNum());
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
                dismissProgress();
                showLendProducts();
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
                dismissProgress();
            }
        }break;
        default:
            super.handleResponse(response);
        }
    }

    /**
     * The type-"2" filtered list is stored back into products, so submitProducts only sees the
     * rows shown here. Each row's quantity field is tied to its product through addNumberWatcher,
     * and only counts above 0 are prefilled.
     */
    private void showLendProducts() {
        if (productList == null) {
            return;
        }
        productList.removeAllViews();
        if (Utility.isEmpty(products)) {
            return;
        }
        products = filterProductsByType(products, "2");
        if (!Utility.isEmpty(products)) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i<products.size(); i++) {
                ContractDetail.ContractProduct product = products.get(i);
                if (product != null) {
                    View v = inflater.inflate(R.layout.product_edit_item, productList, false);
                    TextView productName = (TextView) v.findViewById(R.id.product_name);
                    productName.setText(StringUtils.nullToEmpty(product.getProductName()));
                    EditText editNumber = (EditText) v.findViewById(R.id.number);
                    if(product.getUseNum() != null && product.getUseNum()>0){
                        editNumber.setText(String.valueOf(product.getUseNum()));
                    }
                    addNumberWatcher(editNumber, product);
                    TextView unit = (TextView) v.findViewById(R.id.unit);
                    unit.setText(StringUtils.nullToEmpty(product.getUnit()));
                    // In select mode the whole row is the tap target (R.id.item in onClick), and
                    // the quantity and unit views are hidden.
                    if (selectType) {
                        v.setOnClickListener(this);
                        v.setTag(product);
                        editNumber.setVisibility(View.GONE);
                        unit.setVisibility(View.GONE);
                    }
                    productList.addView(v);
                    // The last row gets the background without a divider, matching showProducts.
                    if (i == products.size() -1) {
                        UIAction.setBackgroundKeepPadding(v, R.drawable.bg_pref_item_divider_none);
                    }
                }
            }
        }
    }

    /**
     * EditText监听事件
     */
    public void addNumberWatcher(final EditText do_number,
                  final ContractDetail.ContractProduct product) {
        // Writes every edit straight into product.useNum, which submitProducts reads. A single
        // leading zero is removed unless a '.' follows it: "05" becomes "5", while "0.5" and a
        // lone "0" stay. The setText inside this method triggers the watcher again on the
        // shortened text.
        do_number.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    String s1 = s.toString().substring(1);
                    do_number.setText(s1);
                    do_number.setSelection(do_number.getText().length());
                }

                String editText = do_number.getText().toString();
                // Empty text counts as 0, so clearing the field takes the product out of the
                // positive-count check in submitProducts.
                if (StringUtils.isEmpty(editText)) {
                    product.setUseNum(0);
                }else {
                    // Text that is not a valid integer, such as "1.5" or a count that
                    // overflows, is recorded as zero.
                    try {
                        product.setUseNum(Integer.valueOf(editText));
                    } catch (NumberFormatException e) {
                        product.setUseNum(0);
                    }
                }
            }
        });
    }
}
