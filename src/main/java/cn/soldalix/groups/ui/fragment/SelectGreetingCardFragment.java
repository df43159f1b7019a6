/*
 * Shows greeting cards in a two-column grid for sending to a contact. onCreate reads the message,
 * contact, group and category values from the arguments. onActivityCreated requests the card
 * categories, and handleResponse fills the adapter when reply 1280 arrives. Tapping a card opens a
 * confirmation screen with request code 1, and a RESULT_OK from it closes this screen with that
 * screen's data.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ConfirmSelectGreetingCard;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.view.AdapterOptimizedImageView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择贺卡界面
 */

@FragmentName("SelectGreetingCardFragment")
public class SelectGreetingCardFragment extends SimpleListFragment<CategoryResp.Category> implements View.OnClickListener {

    /**
     * Message id, passed through unchanged to the confirmation screen.
     */
    private String msgId;
    private String categoryType;// 分类类型
    private String parentId;
    private String contactId;   // 赠送目标的id
    private String contactName; // 赠送目标的名称
    private String groupNumber; // 群编号
    /**
     * Extra JSON passed through unchanged to the confirmation screen.
     */
    private String extensionJson;

    /**
     * Builds the launch intent; the extra keys match the ones onCreate reads from the arguments.
     */
    public static Intent buildIntent(Context context, String msgId, String contactId, String contactName,
                                     String categoryType, String groupNumber, String parentId, String extensionJson) {
        return NormalActivity.createFragmentIntent(context, SelectGreetingCardFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("contact_id", contactId)
                .putExtra("contact_name", contactName)
                .putExtra("category_type", categoryType)
                .putExtra("parent_id", parentId)
                .putExtra("extension_json", extensionJson)
                .putExtra("group_number", groupNumber);
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // The list is replaced only by a successful, non-empty reply; otherwise the empty view
            // set up in onViewCreated stays on screen.
            case 1280: {
                CategoryResp resp = (CategoryResp)response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ArrayList<CategoryResp.Category> cds = resp.getCategorys();
                    if (Utility.isNotEmpty(cds)) {
                        adapter.setNewData(cds);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.select_greeting_card_title);
        if (!StringUtils.isEmpty(contactName)) {
            // The subtitle naming the recipient is shown only when a contact name was given.
            UIAction.setSubTitleText(this, getString(R.string.select_greeting_card_to_who, StringUtils.nullToEmpty(contactName)));
        }
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The empty view is shown before any data arrives, and its text is changed to the
        // greeting-card tip.
        showEmptyView();
        View emptyView = adapter.getEmptyView();
        ((TextView) emptyView.findViewById(R.id.empty_view).findViewById(R.id.empty_text)).setText(R.string.select_greeting_card_empty_tip);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            msgId = args.getString("msg_id");
            contactId = args.getString("contact_id");
            contactName = args.getString("contact_name");
            categoryType = args.getString("category_type");
            groupNumber = args.getString("group_number");
            parentId = args.getString("parent_id");
            extensionJson = args.getString("extension_json");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // Query for the card categories: the given parent id and type, with isDefault set to "0".
        Map<String, String> cParams = new HashMap<>();
        cParams.put("parentId", parentId);
        cParams.put("type", categoryType);
        cParams.put("isDefault", "0");
        new CategoryLogic(getActivity().getApplicationContext()).
                requestNewCategoryListByMap(cParams, getUserId2(), 0L, categoryType, true, new WeakRefResponseListener(this));
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    protected boolean hasContactName() {
        // True only when the contact name has non-blank text.
        return StringUtils.isNotBlank(contactName);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.greeting_card_item;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, CategoryResp.Category item) {
        super.bindItem(helper, item);
        AdapterOptimizedImageView icon = helper.getView(R.id.image);
        icon.setHeightScale(1.0f);
        TextView amount = helper.getView(R.id.text);
        if (item != null) {
            String img = item.getLogo();
            // A non-empty logo path is resolved to a full file URL; an empty one is passed to the
            // image view as it is.
            if (!StringUtils.isEmpty(img)) {
                img = ServerUrls.resolveFileUrl(img);
            }
            icon.setImageUri(img);

            String value = item.getValue();
            // A card with a value shows the amount text, and one without a value shows the free
            // label.
            if (!StringUtils.isEmpty(value)) {
                amount.setText(getString(R.string.select_greeting_card_amount, value));
            } else {
                amount.setText(R.string.select_greeting_card_free);
            }
        } else {
            // A null item clears the image and text, so a reused holder does not keep the previous
            // card's content.
            ImageDisplayUtils.displayImage(icon, null);
            amount.setText("");
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CategoryResp.Category item = (CategoryResp.Category)adapter.getItem(position);
        // Only a card with an id opens the confirmation screen.
        if (item != null && item.getId() != null) {
            Intent intent = ConfirmSelectGreetingCard.newIntent(getActivity(), msgId, contactId, contactName, groupNumber, item, extensionJson);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 1 finishes this screen, passing the confirmation result back;
        // other results go to the parent class.
        if (isAdded()) {
            switch (resultCode) {
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;

                case Activity.RESULT_OK:
                    switch (requestCode) {
                        default:
                            super.onActivityResult(requestCode, resultCode, data);
                            break;

                        case  1:
                            setResultAndFinish(data);
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns per row.
        return new GridLayoutManager(getActivity(), 2); // 显示二列
    }
}
