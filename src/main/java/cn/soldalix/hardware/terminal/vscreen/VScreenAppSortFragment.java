/*
 * Lets the user reorder a list of virtual-screen apps by dragging, then submits the new order.
 * onActivityCreated records each app's position and its original sort value in sortOrders. On
 * submit, those same sort values are handed back out to the apps in their new list order, so the
 * set of values stays the same and only their owners change. The list is then sorted and sent, and
 * a successful reply finishes the screen with an empty result intent.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleDraggableFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collections;

@FragmentName("VScreenAppSortFragment")
public class VScreenAppSortFragment extends SimpleDraggableFragment<VScreenCategorySetsResp.SchoolScreenApp> {

    /**
     * Injected from the "data" extra put by openSort. The same list is given to the adapter, and
     * submit reads it back as the current order.
     */
    @SimpleAutowire("data")
    private ArrayList<VScreenCategorySetsResp.SchoolScreenApp> mSchoolScreenApps;
    
    private TerminalRequests requestSender;

    /**
     * The apps' original sort values, in their starting list order, captured before any drag.
     */
    private ArrayList<Integer> sortOrders;


    public static void openSort(Fragment from, int requestCode, ArrayList<VScreenCategorySetsResp.SchoolScreenApp> schoolScreenApps) {
        Intent intent = createActivityIntent(from.getActivity(), VScreenAppSortFragment.class);
        intent.putExtra("data", schoolScreenApps);
        from.startActivityForResult(intent, requestCode);
    }

    
    @Override
    protected void onLeftButtonClick(View v, int id) {
        super.onLeftButtonClick(v, id);
        // With no apps there is nothing to send, so the screen finishes at once with an empty
        // result.
        if (Utility.isNotEmpty(mSchoolScreenApps)) {
            // The request sender and handler are set up only here, on submit.
            requestSender = new TerminalRequests(getActivity().getApplicationContext());
            initHandler();
            showProgressCancelable(R.string.submitting_data);

            VScreenCategorySetsResp resp = new VScreenCategorySetsResp();
            // Hand out the original sort values in the current (dragged) list order
            for (int i = 0; i < mSchoolScreenApps.size(); i++) {
                VScreenCategorySetsResp.SchoolScreenApp schoolScreenApp = mSchoolScreenApps.get(i);
                // Example: starting sorts [5, 7, 9] for A, B, C; after the user drags the list to
                // C, A, B, C gets 5, A gets 7 and B gets 9.
                schoolScreenApp.setSort(sortOrders.get(i));
            }
            // Ordered by SchoolScreenApp's own compareTo before sending.
            Collections.sort(mSchoolScreenApps);
            resp.setSchoolScreenApps(mSchoolScreenApps);

            requestSender.modifyVScreenApp(resp, new WeakRefResponseListener(this));
        } else {
            setResultAndFinish(new Intent());
        }
    }

    @Override
    protected void handleResponse(Response r) {
        if (!isAdded()) {
            return;
        }

        BaseResp response = (BaseResp) r.getData();
        if (response != null && response.getCode() == 1) {
            switch (r.getRequestInfo().getRequestId()) {
                // Success only finishes the screen; the caller is expected to reload the list
                // itself.
                case 17160:
                    dismissProgress();
                    setResultAndFinish(new Intent());
                    break;
                default:
                    super.handleResponse(r);
                    break;
            }
        } else {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), r, 0);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VScreenCategorySetsResp.SchoolScreenApp item) {
        super.bindItem(holder, item);
        holder.setText(R.id.value, item.getAppName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        if (mSchoolScreenApps != null) {
            sortOrders = new ArrayList<>();
            for (int i = 0; i < mSchoolScreenApps.size(); i++) {
                VScreenCategorySetsResp.SchoolScreenApp schoolScreenApp = mSchoolScreenApps.get(i);
                // Each app's starting index is stored on the app itself.
                schoolScreenApp.setPos(i);
                sortOrders.add(schoolScreenApp.getSort());
            }

            adapter.setNewData(mSchoolScreenApps);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.smart_terminal_vscreen_category_setting_item_app_sort);

        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }
}
