/*
 * Shows a school's desktop apps as a checklist under two header rows, and saves each selection
 * change as soon as it is tapped. onActivityCreated loads the configuration (16403 fills the
 * adapter), and onItemClick flips one item and sends it with saveDesktopConfig (16402). The
 * white-list header row opens InternetWhiteListFragment. A RemindReceiverAdapter is attached to
 * the list when the view is created and unregistered when the view is destroyed.
 */
package cn.soldalix.hardware.terminal.vpad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.dispatch.RemindReceiverAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.VPadSpaceResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.CheckBoxListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value ="VpadSettingFragment")
public class VpadSettingFragment extends CheckBoxListFragment {

    /**
     * A string here, passed unchanged to the requests, the receiver adapter and the white-list
     * screen.
     */
    public String schoolId;
    public String subTitle;

    private TerminalRequests dataRequest;

    private RemindReceiverAdapter receiverAdapter;

    public static final Intent newIntent(Context context,String schoolId, String subTitle){
        Intent intent = createActivityIntent(context, VpadSettingFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("sub_title", subTitle);
        return intent;
    }

    @Override
    protected void handleResponse(Response response) {
        Request request = response.getRequestInfo();
        // The progress dialog is dismissed before dispatching on the request id, for every
        // response.
        dismissProgress();
        switch (request.getRequestId()) {
            case 16403:{
                VPadSpaceResp apiResp = (VPadSpaceResp) response.getData();
                if(apiResp == null || apiResp.getCode() != 1){
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }else{
                    // setNewData replaces the whole list with the returned app relations.
                    getAdapter().setNewData(apiResp.desktopAppRelations);
                }
            }
            break;
            case 16402:{
                BaseResp bindResp = (BaseResp) response.getData();
                // A successful save needs no further step here, because onItemClick has already
                // updated the item and the list.
                if(bindResp == null || bindResp.getCode() != 1){
                    UIAction.showResponseError(this, getActivity(),response, 0);
                }
            }
                break;
            default:
                super.handleResponse(response);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        dataRequest = new TerminalRequests(getAppContext());
        dataRequest.getDesktopConfig(schoolId,new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click on a view with id item opens the white-list screen with the same school id and
        // subtitle.
        if(id == R.id.item){
            startActivity(InternetWhiteListFragment.newIntent(getActivity(),schoolId,subTitle));
        }else{
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        schoolId = data.getString("school_id");
        subTitle = data.getString("sub_title");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(receiverAdapter != null){
            receiverAdapter.unregister();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        showProgressCancelable(R.string.submitting_data);
        VPadSpaceResp.DesktopAppRelation relation = (VPadSpaceResp.DesktopAppRelation) this.adapter.getItem(position);
        // The flag is flipped from its current state: a checked item becomes DISABLED and an
        // unchecked one becomes ENABLED.
        relation.isSelect = relation.isChecked() ? Constants.EnableFlag.DISABLED : Constants.EnableFlag.ENABLED;
        VPadSpaceResp resp = new VPadSpaceResp();
        // Like the other screens, the request carries a one-element list holding only the tapped
        // item.
        List<VPadSpaceResp.DesktopAppRelation> data = new ArrayList<>(1);
        data.add(relation);
        resp.desktopAppRelations = data;
        dataRequest.saveDesktopConfig(resp, new WeakRefResponseListener(this));
        // The list refreshes right after the request is sent, before any response arrives.
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this,subTitle);
        setTitleRes(R.string.vpad_setting_title);
        // A new receiver adapter is created each time the view is created; onDestroyView
        // unregisters it.
        receiverAdapter = new RemindReceiverAdapter(this, getActivity(), schoolId, "1204",getUserId());
        receiverAdapter.attachView(recyclerView, -1);
        // Headers appear in the order they are added: the white-list row first, then the
        // desktop-app section title.
        View internetWhiteList = addHeader(R.layout.pref_item_a);
        TextView textView = (TextView) internetWhiteList.findViewById(R.id.key);
        textView.setText(R.string.internet_white_list);
        internetWhiteList.setOnClickListener(this);
        View header = addHeader(R.layout.list_section_item);
        TextView title = (TextView) header.findViewById(R.id.section_title);
        title.setText(R.string.desktop_app);
    }
}
