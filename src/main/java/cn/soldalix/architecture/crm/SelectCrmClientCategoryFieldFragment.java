/*
 * Picks CRM client categories and either returns the choice or saves it as metadata. For category
 * types "53" and "166", it loads categories by type itself (request 1314) and returns the tapped
 * entry's ids and name. Other types fall back to the course picker base class. With the "submit"
 * argument, a tap in select mode 1, or the right title button in other modes, uploads the choice
 * as MetaData under categoryKey for submitGroupNumber. A successful request 3843 then finishes the
 * screen.
 */
package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.SelectCourseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 选择类别字段页面
 */
@FragmentName("SelectCRMClientCategoryFieldFragment")
public class SelectCrmClientCategoryFieldFragment extends SelectCourseFragment {

    /**
     * Set in onCreate from the arguments. Without arguments, submit stays false and categoryKey
     * stays null.
     */
    private String submitGroupNumber;
    private String categoryKey;
    private boolean submit;
    /**
     * Built only on the multi-select submit path. It is returned as Gson JSON under "text" once
     * request 3843 succeeds.
     */
    private ArrayList<MetaData> selectedMetaData;
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1314: {
                CategoryResp resp = (CategoryResp) response.getData();
                // The break inside the success branch leaves the switch after filling the list; a
                // failure shows the error and returns.
                if (resp != null && resp.getCode() == 1) {
                    fillCategories(resp.getCategorys());
                    break;
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
            }
            case 3843: {
                GroupClientsResp resp = (GroupClientsResp)response.getData();
                if (resp == null || resp.getCode() != 1) {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("text", GsonUtil.getGson().toJson(selectedMetaData));
                // Single-select submits finish with no result data. Other submits return the
                // submitted metadata as JSON.
                setResultAndFinish(submit && getSelectMode() == 1 ? null : intent);
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }


    /**
     * 返回选择的类别
     * @param category 选择的类别
     */
    private void returnCategory(CategoryResp.Category category, String categoryType) {
        String categoryId;
        // Type "53" takes its id from the description; other types take it from the value. The
        // numeric id is always sent as "category_id_long".
        if (categoryType.equals("53")) {
            categoryId = category.getDescription();
        } else {
            categoryId = category.getValue();
        }
        String categoryName = category.getName();

        Intent intent = new Intent();
        intent.putExtra("category_id_long", category.getId());
        intent.putExtra("category_name", categoryName);
        intent.putExtra("category_id", categoryId);
        setResultAndFinish(intent);
    }

    @Override
    protected void loadCategories(final String categoryType, final long lastId, final String text) {
        String type = getCategoryType();
        // Only types "53" and "166" are loaded by type here, with the reply handled as request
        // 1314. Every other type uses the base loader with its paging arguments.
        if (type.equals("53") || type.equals("166")) {
            initHandler();
            CategoryLogic logic = new CategoryLogic(getActivity().getApplicationContext());
            logic.requestCategoryByType(getUserId2(), groupNumber, type, new WeakRefResponseListener(this));
        } else {
            super.loadCategories(categoryType, lastId, text);
        }
    }

    @Override
    protected boolean isAddEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (submit) {
            if (v.getId() == R.id.title_right_img_btn) {
                // An empty selection sends nothing and leaves the screen open.
                if (selectedCategories != null && !selectedCategories.isEmpty()) {
                    selectedMetaData = new ArrayList<MetaData>();
                    for (CategoryResp.Category category : selectedCategories) {
                        MetaData metaData = new MetaData();
                        metaData.setMetaType(categoryKey);
                        metaData.setExtension(submitGroupNumber);
                        // Each category's id goes in the user id slot and its name in the object,
                        // all under the same key and group number.
                        metaData.setUserId(category.getId());
                        metaData.setObj(category.getName());
                        selectedMetaData.add(metaData);
                    }

                    initHandler();
                    showProgress(R.string.submitting_data, false);
                    CRMManager manager =new CRMManager(getActivity().getApplicationContext());
                    manager.updateMetaDatas(selectedMetaData, submitGroupNumber, getUserId2(), new WeakRefResponseListener(this));
                }
            }else {
                super.onClick(v);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            submit = bundle.getBoolean("submit", false);
            submitGroupNumber = bundle.getString("submit_group_number");
            // The type defaults to 4, so anything other than 5 maps to "m_power".
            int type = bundle.getInt("type", 4);
            if (type == 5) {
                categoryKey = "m_category";
            } else {
                categoryKey = "m_power";
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String categoryType = getCategoryType();

        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // In single-select submit mode the tap uploads that one category at once; a null item is
        // ignored.
        if (submit && getSelectMode() == 1) {
                if (category != null) {
                    MetaData metaData = new MetaData();
                    metaData.setMetaType(categoryKey);
                    metaData.setExtension(submitGroupNumber);
                    metaData.setUserId(category.getId());
                    metaData.setObj(category.getName());
                    ArrayList<MetaData> list = new ArrayList<MetaData>(1);
                    list.add(metaData);

                    initHandler();
                    showProgress(R.string.submitting_data, false);
                    CRMManager manager =new CRMManager(getActivity().getApplicationContext());
                    manager.updateMetaDatas(list, submitGroupNumber, getUserId2(), new WeakRefResponseListener(this));
                }

        } else if (categoryType.equals("53") || categoryType.equals("166")) {
            returnCategory(category, categoryType);
        } else {
            super.onItemClick(parent, view, position, id);
        }

    }
}
