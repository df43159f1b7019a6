/*
 * Lists the modes of one school and appends a synthetic entry for adding a new one. Data may first
 * come from a stored response read in onContentReady, and is fetched from the network with
 * getStyles; the response with request id 17673 replaces the list. Tapping the add entry opens the
 * add-mode screen and any other entry opens its details, both with request code 1. An OK result
 * from either screen reloads the list. A RemindReceiverAdapter is attached to the list and
 * unregistered in onDestroyView.
 */
package cn.soldalix.architecture.viot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.dispatch.RemindReceiverAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VIotService;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 类 描 述：VIot 平铺设备设置界面
 */
@FragmentName(value = "VIotAppSettingFragment")
public class VIotAppSettingFragment extends SimpleListFragment<VIotsResp.VIotStyle> {
    /**
     * Used for getStyles, for the stored-response key and for the group lookup, and forwarded to
     * the add-mode screen.
     */
    @SimpleAutowire(value = "school_id")
    private String mSchoolId;
    private VIotService requestTask;
    private RemindReceiverAdapter remindAdapter;

    /**
     * Returns the intent without starting it, so the caller decides how to launch it.
     */
    public static Intent createIntent(Context context, String mSchoolId) {
        Intent intent = createActivityIntent(context, VIotAppSettingFragment.class);
        intent.putExtra("school_id", mSchoolId);
        return intent;
    }

    private void showStyles(VIotsResp resp) {
        // Whether or not the response has a list, the add entry ends up last; a missing list
        // leaves it as the only row.
        List<VIotsResp.VIotStyle> list = resp.getViotStyles();

        if (list != null) {
            VIotsResp.VIotStyle resp1 = new VIotsResp.VIotStyle();
            resp1.setStyleName(AppResources.getString(R.string.viot_model_add));
            // isAddItem is the flag onItemClick checks to tell this row apart from real modes.
            resp1.isAddItem = true;
            list.add(resp1);
        } else {
            list = new ArrayList<VIotsResp.VIotStyle>();
            VIotsResp.VIotStyle resp1 = new VIotsResp.VIotStyle();
            resp1.setStyleName(AppResources.getString(R.string.viot_model_add));
            resp1.isAddItem = true;
            list.add(resp1);
        }
        adapter.setNewData(list);
    }

    private void loadStyles() {
        // The progress dialog is dismissed in the 17673 case of handleResponse.
        showProgressCancelable(R.string.loading_data);
        requestTask.getStyles(mSchoolId, new WeakRefResponseListener(this));
    }


    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();

        BaseResp r = (BaseResp) response.getData();

        switch (requestId) {
            case 17673: {
                // 模式列表
                dismissProgress();
                VIotsResp resp = (VIotsResp) r;
                showStyles(resp);
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VIotsResp.VIotStyle data) {
        super.bindItem(holder, data);
        holder.setText(R.id.key, data.getStyleName());
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_a;
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // The lookup key is the request id and school id as strings. When a stored response exists
        // it is shown at once, and a later network result replaces it through showStyles.
        VIotsResp resp = loadUtility(VIotsResp.class, new String[]{Integer.toString(17673), mSchoolId});
        if (resp != null) {
            showStyles(resp);
        }
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The group id is looked up from the school id; "1207" and the user id are passed through
        // as given.
        remindAdapter = new RemindReceiverAdapter(this, getActivity(), ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), mSchoolId), "1207", getUserId2());
        remindAdapter.attachView(recyclerView, -1);
        // The handler and service must exist before loadStyles sends the first request.
        initHandler();
        requestTask = new VIotService(getAppContext());
        loadStyles();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // The add and detail screens both return with request code 1, so a change on either
            // refreshes the list.
            case 1:
                // 刷新数据
                loadStyles();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before onActivityCreated created the adapter.
        if (remindAdapter != null) {
            remindAdapter.unregister();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.group_switch_title);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The callback's adapter parameter shadows the field, so this.adapter is used to read the
        // row at that position.
        VIotsResp.VIotStyle viotPlace = this.adapter.getData().get(position);
        if (viotPlace.isAddItem) {
            // 进入添加模式
            AddVIotModelFragment.launch(this, mSchoolId, 1);
        } else {
            // 进入模式详情
            VIotModelDetailsFragment.launch(this, viotPlace, 1);
        }
    }
}
