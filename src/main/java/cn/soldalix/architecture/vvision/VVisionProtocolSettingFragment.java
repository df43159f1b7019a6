/*
 * Lets the user edit a group's protocol accounts and submit them all at once. onActivityCreated
 * creates visionManager and loads the accounts, handleResponse fills the list with them, and each
 * row shows one account in a ProtocolView. The OK action sends the adapter's whole list through
 * the same visionManager, and the screen closes when the response with id 65555 arrives.
 */
package cn.soldalix.architecture.vvision;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import cn.soldalix.architecture.vvision.view.ProtocolView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VisionManager;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName(value = "VVisionProtocolSettingFragment")
public class VVisionProtocolSettingFragment extends SimpleListFragment<VVisionResp.ProtocolAccount> {
    /**
     * Read from the "group_number" argument in onCreate and used as the key for loading accounts.
     */
    public String groupNumber;
    /**
     * Created in onActivityCreated and reused for the submit, so onLeftButtonClick relies on it
     * being set by then.
     */
    private VisionManager visionManager;

    public static final Intent newIntent(Context context, String groupNumber) {
        Intent intent = createActivityIntent(context, VVisionProtocolSettingFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens, so the row
        // being edited stays visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        setTitleRes(R.string.protocol_setting);
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.vvision_protocol_item;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper itemHolder, VVisionResp.ProtocolAccount item) {
        super.bindItem(itemHolder, item);
        ((ProtocolView) itemHolder.getView(R.id.protocol_view)).setData(item);
    }

    @Override
    protected void onLeftButtonClick(View view, int id) {
        showProgressCancelable(R.string.submitting_data);
        VVisionResp resp = new VVisionResp();
        // Submits whatever the adapter holds, including an empty list if the load returned no
        // accounts.
        resp.visionCameraProtocolAccounts = adapter.getData();
        visionManager.addProtocolAccount(resp, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Loaded accounts replace the list; an empty list leaves it unchanged.
            case 65554:
                dismissProgress();
                VVisionResp resp = (VVisionResp) response.getData();
                List<VVisionResp.ProtocolAccount> list = resp.visionCameraProtocolAccounts;
                if (Utility.isNotEmpty(list)) {
                    adapter.setNewData(list);
                }
                break;
            // Response to the submit: the screen closes.
            case 65555:
                closeSelf();
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        showProgressCancelable(R.string.loading_data);
        visionManager = new VisionManager(getAppContext());
        visionManager.loadProtocolAccount(groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be present; the key matches the one newIntent writes.
        groupNumber = args.getString("group_number");
    }
}
