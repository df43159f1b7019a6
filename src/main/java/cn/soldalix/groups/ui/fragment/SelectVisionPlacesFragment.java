/*
 * Lets the user check several monitoring places of a school and returns them to the caller.
 * onCreate reads the group, the user and the initially checked ids from the arguments.
 * onActivityCreated finds the school through the locally stored group and requests its places. The
 * answer fills the adapter, each tap toggles a place id in checkedIds, and onLeftButtonClick
 * returns the checked places found in the loaded list.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VisionManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Picks several monitoring (VVision) places of a group's school: a tap checks or unchecks a
 * place, the tick returns the checked ones as "place_list" (ArrayList of VVisionResp.Place).
 * Arguments: "group_id", "user_id" and the ids checked at the start, "place_ids".
 */
@FragmentName("SelectVisionPlacesFragment")
public class SelectVisionPlacesFragment extends BaseListFragment<VVisionResp.VisionPlace> {

    private static final int REQUEST_PLACES = 65538;

    private String groupId;
    private String userId;
    /**
     * Holds place ids as strings and compares them with String.valueOf of each place's id. An id
     * passed in "place_ids" must use that same text form to show as checked.
     */
    private ArrayList<String> checkedIds = new ArrayList<String>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            userId = args.getString("user_id");
            ArrayList<String> ids = args.getStringArrayList("place_ids");
            if (ids != null) {
                checkedIds.addAll(ids);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.select_record_place_list);
        initHandler();
        // The places are the school's: the school id is the tags of the group, as for the other
        // terminals.
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.exists(getActivity(), ProviderUris.Group2.uri,
                groupId, StringUtils.isEmpty(userId) ? getUserId() : userId);
        // If the group is not stored locally, the school id is null and the request is still sent.
        String schoolId = group == null ? null : group.getPId();
        showProgressCancelable(R.string.loading_data);
        new VisionManager(getAppContext()).getVisionPlaceList(schoolId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() == REQUEST_PLACES) {
            dismissProgress();
            VVisionResp resp = (VVisionResp) response.getData();
            // A failed or empty answer goes to the base handling after the progress is dismissed,
            // and the list gets no places.
            if (resp == null || resp.getCode() != 1) {
                super.handleResponse(response);
                return;
            }
            List<VVisionResp.VisionPlace> list = resp.visionPlaces;
            adapter.setNewData(list);
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VVisionResp.VisionPlace place) {
        super.bindItem(holder, place);
        holder.setText(R.id.key, StringUtils.nullToEmpty(place.name));
        View check = holder.getView(R.id.checkbox);
        if (check != null) {
            // INVISIBLE keeps the check mark's space, so a row's layout is the same whether it is
            // checked or not.
            check.setVisibility(isChecked(place) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean isChecked(VVisionResp.VisionPlace place) {
        return place.placeId != null && checkedIds.contains(String.valueOf(place.placeId));
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        VVisionResp.VisionPlace place = adapter.getData().get(position);
        // A place without an id can never be checked, so taps on it are ignored.
        if (place.placeId == null) {
            return;
        }
        String id = String.valueOf(place.placeId);
        if (!checkedIds.remove(id)) {
            checkedIds.add(id);
        }
        // The click position counts data items only, so the header count is added to refresh the
        // right row. With one header, tapping item 2 refreshes adapter row 3.
        adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        ArrayList<VVisionResp.Place> places = new ArrayList<VVisionResp.Place>();
        // Only the loaded places are walked, so an initially checked id that the school's list
        // lacks is left out of the result.
        for (VVisionResp.VisionPlace place : adapter.getData()) {
            if (isChecked(place)) {
                places.add(new VVisionResp.Place(place.placeId, place.name));
            }
        }
        Intent data = new Intent();
        data.putExtra("place_list", places);
        // The result is sent even when nothing is checked, as an empty list.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
