/*
 * Lists printable items for the school that the given group belongs to and returns the chosen
 * item's content to the caller. onActivityCreated resolves the school id from mGroupNumber and
 * requests the items. handleResponse fills the list from the reply with request id 81921. A tap
 * puts the content into a result intent under "text" and finishes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CloudPrintManager;
import cn.soldalix.groups.logic.transport.data.PrinterListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

@FragmentName("PrintAbleListFragment")
public class PrintAbleListFragment extends BaseListFragment<PrinterListResp.PrintItem> {

    @SimpleAutowire("group_number")
    String mGroupNumber;

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped before any view is
        // touched.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 81921: {
                PrinterListResp resp = (PrinterListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // Replaces the whole list with the reply's items. Any other code or a null
                    // body shows the response error instead.
                    mAdapter.setNewData(resp.getItems());
                    mAdapter.notifyDataSetChanged();
                } else {
                    showResponseError(response);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, PrinterListResp.PrintItem item) {
        super.bindItem(helper, item);
        helper.setText(R.id.key, item.getTitle());
        helper.setText(R.id.value, item.getDescription());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String schoolId = Utility.getSchoolGroupId(getActivity(), getUserId(), mGroupNumber);
        // With no school id nothing is requested, and the list stays empty with no message.
        if (StringUtils.isEmpty(schoolId)) {
            return;
        }
        CloudPrintManager requester = new CloudPrintManager(getActivity().getApplicationContext());
        requester.requestPrintItems(schoolId, getResponseListener());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        PrinterListResp.PrintItem item = (PrinterListResp.PrintItem) adapter.getItem(position);
        // Items with null content are ignored, so the tap neither returns a result nor closes the
        // screen.
        if (item != null && item.getContent() != null) {
            Intent intent = new Intent();
            intent.putExtra("text", item.getContent());
            // The caller reads the chosen content from the "text" extra of this result.
            setResultAndFinish(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.cloud_print_item_title);
    }

    public static Intent newIntent(Context context, String groupNumber) {
        Intent intent = BaseFragment2.newIntent(context, PrintAbleListFragment.class);
        IntentExtras.put(intent, PrintAbleListFragment.class, groupNumber);
        return intent;
    }
}
