/*
 * Lets the user pick a console place for a school from a searchable list, then opens the streaming
 * console on it. onCreate reads the school id from the arguments, and onActivityCreated sends it
 * with the place-list request under a progress dialog. The list response replaces the adapter data
 * and dismisses the dialog. Tapping a place starts SteamingConsoleActivity with that place's id
 * and finishes this picker. Search matches on place names.
 */
package cn.soldalix.architecture.streaming_console;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VisionManager;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 选择导播台机位
 */
@FragmentName(value = "ConsoleSelectPlaceFragment")
public class ConsolePlaceSelectFragment extends BaseListFragment<VVisionResp.VisionPlace> {


    public String schoolId;

    /**
     * Both school_id and group_number go into the extras, but this class reads back only
     * school_id.
     */
    public static Intent createIntent(Context context, String schoolId, String groupNumber) {
        Intent intent = createActivityIntent(context, ConsolePlaceSelectFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.select_record_place_list);
        initHandler();
        VisionManager vVisionManager = new VisionManager(getAppContext());
        vVisionManager.getVisionPlaceList(schoolId, new WeakRefResponseListener(this));
        // The dialog is shown after the request is sent; the place-list branch of handleResponse
        // dismisses it.
        showProgressCancelable(R.string.loading_data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The school id must be read here because onActivityCreated, which runs later, sends it
        // with the place-list request.
        this.schoolId = arguments.getString("school_id");
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // For the place-list request, the returned places replace the adapter data. Other ids
            // go to the base list fragment.
            case 65538:
                dismissProgress();
                List<VVisionResp.VisionPlace> list = ((VVisionResp) response.getData()).visionPlaces;
                adapter.setNewData(list);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        VVisionResp.VisionPlace place = adapter.getData().get(position);
        // startActivityAndFinish opens the console for the chosen placeId and ends this picker, so
        // pressing back from the console does not return here.
        startActivityAndFinish(SteamingConsoleActivity.createPlaceIntent(getActivity(), place.placeId));
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VVisionResp.VisionPlace place) {
        super.bindItem(holder, place);
        holder.setText(R.id.key, StringUtils.nullToEmpty(place.name));
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected String getSearchText(VVisionResp.VisionPlace place) {
        // Search uses the raw name, which can be null, while bindItem shows nullToEmpty of it.
        return place.name;
    }

}
