/*
 * Lists dormitory buildings for a publish id, each with its used and total counts, and opens the
 * floor screen for a tapped building. onActivityCreated requests the buildings, and handleResponse
 * shows them when the reply code is 1. onItemClick passes the building name, the publish id, the
 * building id and the message id onward.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormConfirmRequest;
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormBuildingData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName("TeacherDormitoryBuildingDetailFragment")
public class TeacherDormitoryBuildingDetailFragment extends BaseListFragment<DormBuildingData.DormBuilding> {

    /**
     * Publish id read under the "text" key; it is the only value sent when loading buildings.
     */
    @SimpleAutowire("text")
    protected String mPublishId;
    @SimpleAutowire("msg_id")
    protected String mMsgId;

    /**
     * Builds the activity intent for this fragment, storing publishId and msgId through
     * IntentExtras.
     */
    public static Intent createIntent(Context context, String publishId, String msgId) {
        Intent intent = BaseFragment2.createActivityIntent(context, TeacherDormitoryBuildingDetailFragment.class);
        IntentExtras.put(intent, TeacherDormitoryBuildingDetailFragment.class, publishId, msgId);
        return intent;
    }

    protected int getTitleResId() {
        return R.string.dormitory_select_detail;
    }

    @Override
    public void convert(BaseRVHolderWrapper holder, DormBuildingData.DormBuilding building) {
        super.convert(holder, building);
        holder.setText(R.id.key, StringUtils.nullToEmpty(building.getName()));
        bindUsageText(holder, building);
    }

    /**
     * Kept separate so a subclass can change the usage text. It fills the value view from the
     * format string with the used count first and the total count second.
     */
    protected void bindUsageText(BaseRVHolderWrapper holder, DormBuildingData.DormBuilding building) {
        holder.setText(R.id.value, getString(R.string.dormitory_use_fmt, building.getUsedCount(), building.getTotalCount()));
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 143364:
                DormBuildingData resp = (DormBuildingData) response.getData();
                // A null reply or any code other than 1 shows the error and leaves the list
                // unchanged.
                if (resp == null || resp.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                List<DormBuildingData.DormBuilding> data = resp.getBuildings();
                mAdapter.setNewData(data);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getArguments();
        DormConfirmRequest dormConfirmRequest = new DormConfirmRequest(getAppContext());
        dormConfirmRequest.loadBuildings(mPublishId, getResponseListener());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, getTitleResId());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item opens nothing.
        DormBuildingData.DormBuilding buildingItem = (DormBuildingData.DormBuilding) adapter.getItem(position);
        if (buildingItem == null) {
            return;
        }
        // The building name becomes the floor screen's subtitle, and the building id goes into its
        // floorId slot.
        startActivity(TeacherDormitoryFloorDetailFragment.createIntent(getActivity(), buildingItem.getName(), mPublishId, String.valueOf(buildingItem.getId()), mMsgId));
    }
}
