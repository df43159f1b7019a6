/*
 * Shows the modification records of one contract as a list. onActivityCreated reads a record id
 * and a type string from the arguments and asks CRMManager for the records through a weak listener
 * to this fragment. handleResponse fills the inherited adapter when the reply arrives, and
 * getItemLabel builds the text of each row.
 */
package cn.soldalix.architecture.crm.contract;

import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.ListPickerFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 合同修改记录
 */
@FragmentName("ContractModifyRecordsFragment")
public class ContractModifyRecordsFragment extends ListPickerFragment2<ContractResp.CrmModifyRecord> {


    @Override
    protected CharSequence getItemLabel(ContractResp.CrmModifyRecord object) {
        // Each label is the title, the first ten characters of createTime, then the content on a
        // new line. createTime needs at least ten characters, or substring throws.
        return object.title + " " + object.createTime.substring(0, 10) + " \n" + object.content;
    }


    @Override
    protected void handleResponse(Response response) {
        // Only request id 3868 is handled here. A null body or a code other than 1 shows an error,
        // an empty list leaves the rows as they were, and every other request goes to the base
        // class.
        if (response.getRequestInfo().getRequestId() == 3868) {
            ContractResp followsResp = (ContractResp) response.getData();
            if (followsResp != null && followsResp.getCode() == 1) {

                List<ContractResp.CrmModifyRecord> data = followsResp.crmModifyRecords;
                if (!Utility.isEmpty(data)) {
                    adapter.setDataSource(data);
                    adapter.notifyDataSetChanged();
                }
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.crm_modify_record;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments must not be null here. getLong yields 0 when grade_id is absent, so the
        // request is still sent with id "0".
        Long rid = bundle.getLong("grade_id");
        String proId = bundle.getString("category_type");
        initHandler();
        CRMManager manager = new CRMManager(getActivity().getApplicationContext());
        manager.getContractModifyRecords(rid.toString(), proId, getUserId2(), new WeakRefResponseListener(this));
    }
}
