/*
 * Lists the floors of one building as a paged list, each with its used and total counts, and opens
 * the room screen for a tapped floor. onActivityCreated sends the publish id and the id received
 * as floorId to loadFloors. handleResponse shows the floors when the reply code is 1, and
 * onItemClick builds the room screen's subtitle and ids.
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
import cn.soldalix.groups.logic.transport.data.vc.dormitory.DormFloorData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName("TeacherDormitoryFloorDetailFragment")
public class TeacherDormitoryFloorDetailFragment extends BaseListFragment<DormFloorData.DormFloor> {

    /**
     * Holds the building name from the building screen; it is shown as the subtitle and prefixed
     * to the floor name for the next screen.
     */
    @SimpleAutowire("sub_title")
    protected String mSubTitle;
    @SimpleAutowire("publishId")
    protected String mPublishId;
    /**
     * Filled with the tapped building's id by the building screen and sent with the publish id to
     * load the floors.
     */
    @SimpleAutowire("floorId")
    protected String mFloorId;
    @SimpleAutowire("msgId")
    protected String mMsgId;

    /**
     * Builds the activity intent for this fragment, storing the four values through IntentExtras
     * in the order given.
     */
    public static Intent createIntent(Context context, String subTitle, String publishId, String floorId, String msgId) {
        Intent intent = BaseFragment2.createActivityIntent(context, TeacherDormitoryFloorDetailFragment.class);
        IntentExtras.put(intent, TeacherDormitoryFloorDetailFragment.class, subTitle, publishId, floorId, msgId);
        return intent;
    }

    protected int getTitleResId() {
        return R.string.dormitory_select_detail;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    public void convert(BaseRVHolderWrapper holder, DormFloorData.DormFloor floor) {
        super.convert(holder, floor);
        holder.setText(R.id.key, StringUtils.nullToEmpty(floor.getName()));
        bindUsageText(holder, floor);
    }

    /**
     * Kept separate so a subclass can change the usage text. It formats the used count first and
     * the total count second.
     */
    protected void bindUsageText(BaseRVHolderWrapper holder, DormFloorData.DormFloor floor) {
        holder.setText(R.id.value, getString(R.string.dormitory_use_fmt, floor.getUsedCount(), floor.getTotalCount()));
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 143365:
                DormFloorData resp = (DormFloorData) response.getData();
                // A null reply or any code other than 1 shows the error and leaves the list
                // unchanged.
                if (resp == null || resp.getCode() != 1) {
                    showResponseError(response);
                    return;
                }
                List<DormFloorData.DormFloor> data = resp.getFloors();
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
        DormConfirmRequest dormConfirmRequest = new DormConfirmRequest(getAppContext());
        dormConfirmRequest.loadFloors(mPublishId, mFloorId, getResponseListener());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(getTitleResId());
        // A null or empty subtitle shows as "".
        setSubTitleText(StringUtils.isEmpty(mSubTitle) ? "" : mSubTitle);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        DormFloorData.DormFloor floorItem = (DormFloorData.DormFloor) adapter.getItem(position);
        // A null item opens nothing.
        if (floorItem == null) {
            return;
        }
        // The room screen's subtitle joins this subtitle and the floor name with no separator, so
        // "A" and "3F" give "A3F". The floor id goes into its dormId slot.
        startActivity(TeacherDormDetailFragment.createIntent(getActivity(), StringUtils.nullToEmpty(mSubTitle) + StringUtils.nullToEmpty(floorItem.getName()), String.valueOf(floorItem.getId()), mPublishId, mMsgId));
    }
}
