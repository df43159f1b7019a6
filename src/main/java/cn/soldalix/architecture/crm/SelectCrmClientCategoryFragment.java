/*
 * Lets the user pick a CRM client category from the list screen it inherits, then saves that
 * choice on the server before returning it. Tapping a row stores the category's id and name in two
 * fields and sends a one-item meta-data update through CRMManager. The reply arrives in
 * handleResponse. Under request id 3843 a success returns the stored id and name as the result
 * intent. Any other request id goes to the parent. The reply handler therefore depends on
 * onItemClick having filled the fields first.
 */
package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.SelectCourseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("SelectCrmClientCategoryFragment")
public class SelectCrmClientCategoryFragment extends SelectCourseFragment {
    /**
     * Set in onItemClick just before the update is sent and read back in handleResponse, where
     * they become the "category_id" and "category_name" extras of the result.
     */
    private String categoryId;
    private String categoryName3;

    @Override
    protected void handleResponse(Response response) {

        // Replies can come back after the fragment is detached, and the steps below need its
        // activity for the progress dialog, the result and the error display.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 3843:
                dismissProgress();
                GroupClientsResp resp = (GroupClientsResp) response.getData();
                // Only a non-null reply with code 1 closes the screen. On any other reply an error
                // is shown and the list stays open, so the user can tap again.
                if (resp != null && resp.getCode() == 1) {

                    Intent intent = new Intent();
                    intent.putExtra("category_id", categoryId);
                    intent.putExtra("category_name", categoryName3);
                    setResultAndFinish(intent);

                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.crm_client_info_category_title;
    }

    @Override
    protected int getAddItemTitleRes() {
        return R.string.add_approval_type_title;
    }

    @Override
    protected String getEditHint() {
        return getString(R.string.edit_approval_category_hint);
    }

    @Override
    protected int getEmptyToastResId() {
        return R.string.edit_approval_category_toast;
    }

    @Override
    protected String getEmptyToast() {
        return getString(R.string.edit_approval_category_toast);
    }

    @Override
    protected String getEditTitle() {
        return getString(R.string.edit_approval_category_title);
    }

    @Override
    protected String getSystemTipText() {
        return getString(R.string.edit_system_category_approval_type_tip);
    }

    @Override
    protected String getPopupTitle() {
        return getString(R.string.edit_approval_category_title);
    }

    @Override
    protected String getDeleteText() {
        return getString(R.string.edit_category_approval_del);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A ListView counts header rows as positions, so positions below the header count hold no
        // category. For example, with one header, position 0 is ignored and position 1 is the
        // first category.
        if (adapterView instanceof ListView) {
            int headerCount = ((ListView) adapterView).getHeaderViewsCount();
            if (i - headerCount < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) adapterView.getItemAtPosition(i);
        if (category == null) {
            return;
        }
        Long id = category.getId();
        // Without an id there is nothing to send, so the tap is ignored and no progress is shown.
        if (id == null) {
            return;
        }
        categoryId = String.valueOf(id);
        categoryName3 = category.getName();
        // A single entry of type "m_category": the extension carries the group number, the user-id
        // field carries the category id and obj carries its name.
        MetaData metaData = new MetaData();
        metaData.setMetaType("m_category");
        metaData.setExtension(getGroupNumber());
        metaData.setUserId(id);
        metaData.setObj(category.getName());
        ArrayList<MetaData> list = new ArrayList<>(1);
        list.add(metaData);
        initHandler();
        // This progress dialog stays up until handleResponse dismisses it under request id 3843.
        showProgress(R.string.submitting_data, false);
        new CRMManager(getActivity().getApplicationContext()).updateMetaDatas(list,
                getGroupNumber(), getUserId2(), new WeakRefResponseListener(this));
    }
}
