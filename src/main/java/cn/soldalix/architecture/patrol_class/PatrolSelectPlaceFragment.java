/*
 * Lists the places available for class patrol under one group and opens the live detail screen for
 * the place tapped. The group number arrives as an intent extra and is read in onViewCreated.
 * onActivityCreated then looks up an id for that number through queryPIdByNumber, requests the
 * group list with it, and handleResponse fills the list when the reply carries request id 65548. A
 * tap passes the group number, that looked-up id and the tapped GroupInfo to
 * PatorlClassLiveDetailActivity.
 */
package cn.soldalix.architecture.patrol_class;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VisionManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.PreferenceListFragment;
import cn.soldalix.groups.utils.FragmentName;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

@FragmentName("SelectPlaceFragment")
public class PatrolSelectPlaceFragment extends PreferenceListFragment {

    public String groupNumber;

    private String detailId;

    public static final Intent createIntent(Context context, String groupNumber) {

        Intent intent = createActivityIntent(context, PatrolSelectPlaceFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 65548:
                dismissProgress();
                // The reply's groups list becomes the adapter's data, so each list item is a
                // VVisionResp.GroupInfo.
                List<VVisionResp.GroupInfo> data = ((VVisionResp) response.getData()).groups;
                getAdapter().setNewData(data);
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgressCancelable(R.string.loading_data);
        // groupNumber must already be set here; onViewCreated runs before onActivityCreated, so it
        // has been read from the arguments by this point.
        detailId = ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), groupNumber);
        initHandler();
        VisionManager manager = new VisionManager(getAppContext());
        manager.getTourClassRoomGroups(detailId, new WeakRefResponseListener(this));
        setTitleRes(R.string.patrol_class_title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The cast relies on handleResponse having filled the adapter with GroupInfo items.
        VVisionResp.GroupInfo data = (VVisionResp.GroupInfo) getAdapter().getItem(position);
        // The id found in onActivityCreated is forwarded along with the tapped group, so a tap
        // before that lookup has run would pass null.
        Intent intent = PatorlClassLiveDetailActivity.createIntent(getActivity(), groupNumber, detailId, data);
        launchActivity(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The group number is read here rather than in onCreate, so it is only available once the
        // view exists.
        groupNumber = getArguments().getString("group_number");
    }


}
