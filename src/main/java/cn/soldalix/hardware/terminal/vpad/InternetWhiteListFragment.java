/*
 * Shows a school's list of allowed URLs and lets the user add or delete entries. loadList fetches
 * the list, and 16400 responses replace the adapter data. Adding through InputUrlDialog and
 * deleting through a row's delete button both go through addDisposable, which sends a one-entry
 * list with editVpadInternetWhiteUrl. A successful edit (16401) reloads the whole list instead of
 * patching the list on screen.
 */
package cn.soldalix.hardware.terminal.vpad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.VPadSpaceResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "VpadInternetWhiteListFragment")
public class  InternetWhiteListFragment extends SimpleListFragment<VPadSpaceResp.UrlEntry> {

    public String subTitle;
    /**
     * Kept as a string for the list request; it is converted with Long.valueOf only when a new
     * entry is built.
     */
    public String schoolId;

    private TerminalRequests dataRequest;
    private InputUrlDialog inputDialog;

    public static final Intent newIntent(Context context,String schoolId, String subTitle){
        Intent intent = createActivityIntent(context, InternetWhiteListFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("sub_title", subTitle);
        return intent;
    }

    @Override
    protected void onLeftButtonClick(View v, int level) {
        // The dialog and its listener are created once and reused on later clicks.
        if(inputDialog == null){
            inputDialog = new InputUrlDialog(getActivity());
            inputDialog.setListener(new InputUrlDialog.OnUrlInputListener() {
                @Override
                public void onUrlEntered(String url) {
                    VPadSpaceResp.UrlEntry entry = new VPadSpaceResp.UrlEntry();
                    entry.setUrl(url);
                    // Long.valueOf throws NumberFormatException if schoolId is null or not
                    // numeric.
                    entry.setSchoolId(Long.valueOf(schoolId));
                    addDisposable(entry);
                }
            });
        }
        inputDialog.show();
    }


    /**
     * Relies on dataRequest, which is first assigned in loadList; onActivityCreated calls
     * loadList, so it must have run before any add or delete.
     */
    public void addDisposable(VPadSpaceResp.UrlEntry entry){
        showProgressCancelable(R.string.submitting_data);
        VPadSpaceResp resp = new VPadSpaceResp();
        List<VPadSpaceResp.UrlEntry> data = new ArrayList<>(1);
        data.add(entry);
        resp.urls = data;
        dataRequest.editVpadInternetWhiteUrl(resp,new WeakRefResponseListener(this));
    }

    private void loadList(){
        showProgressCancelable(R.string.loading_data);
        // Each reload creates a new TerminalRequests, replacing the one used by addDisposable.
        dataRequest = new TerminalRequests(getAppContext());
        dataRequest.getVPadInternetWhiteList(schoolId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // The progress dialog is dismissed for every response before it is dispatched by request
        // id.
        dismissProgress();
        switch (response.getRequestInfo().getRequestId()){
            case 16400:{
                VPadSpaceResp apiResp = (VPadSpaceResp) response.getData();
                if(apiResp == null || apiResp.getCode() != 1){
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }else{
                    setData(apiResp.urls);
                }
            }
                break;
            case 16401:
                BaseResp bindResp = (BaseResp) response.getData();
                if(bindResp == null || bindResp.getCode() != 1){
                    UIAction.showResponseError(this, getActivity(),response, 0);
                }else{
                    // After a successful edit the list is fetched again, so a deleted entry stays
                    // on screen until that reload returns.
                    loadList();
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VPadSpaceResp.UrlEntry item) {
        super.bindItem(holder,item);
        holder.setText(R.id.key,item.getUrl());
        holder.setText(R.id.value,item.getDescription());
        // Registers the delete view so that its clicks reach onItemChildClick.
        holder.addOnClickListener(R.id.delete);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_k_v_delete;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initHandler runs before the first load.
        initHandler();
        loadList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        schoolId = data.getString("school_id");
        subTitle = data.getString("sub_title");
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        if(id == R.id.delete){
            VPadSpaceResp.UrlEntry whiteListEntry = this.adapter.getItem(position);
            // Status "d" is set on the adapter's own item, and the same object is sent as the
            // delete request.
            whiteListEntry.setStatus("d");
            addDisposable(whiteListEntry);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_add, this);
        UIAction.setFragmentTitleRes(this,R.string.internet_white_list);

    }
}
