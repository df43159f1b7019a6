/*
 * Shows a duty timetable for one area: it first shows a cached JSON copy, then requests a fresh
 * copy over the network and shows that copy if it succeeds. onCreate reads the group name and area
 * id from the arguments. onViewCreated sets up the title bar and finds the table view.
 * onActivityCreated binds the cached copy and starts the request, so it relies on the view found
 * earlier. The reply comes back to handleResponse, which rebinds the table only when the reply is
 * a successful timetable.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DutyManager;
import cn.soldalix.groups.logic.transport.data.TimetableResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.DutyTableView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("SchoolDutyTableFragment")
public class SchoolDutyTableFragment extends BaseResponseFragment implements View.OnClickListener {

    private String groupNumber;

    private String groupName;

    /**
     * Area id from the arguments; it picks both the cache file name and the timetable request.
     */
    private String areaId;

    private DutyTableView dutyTableView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whoever creates this fragment must supply arguments, because the reads below assume a
        // non-null Bundle.
        Bundle b = getArguments();
        groupNumber = b.getString("group_number");
        groupName = b.getString("group_name");
        areaId = b.getString("area_id");
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.school_duty_talbe, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.school_duty_title);
        // nullToEmpty keeps a missing group name from reaching the subtitle as null.
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        // Kept in a field because both the cached bind and the network reply write into this view.
        dutyTableView = (DutyTableView) view.findViewById(R.id.duty_table);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId2();
        // Builds the cache file name from the user id and the area id, with null passed for the
        // middle argument.
        String objectFileName = DutyManager.buildFileName(userId, null, areaId);
        TimetableResp resp = Utility.loadCacheJson(getActivity(), getUserId2(), objectFileName, TimetableResp.class);
        // Binds even when no cache exists, passing a null response to the view, so the screen is
        // set up before any network reply arrives.
        dutyTableView.bind(this, null, resp);

        initHandler();
        DutyManager manager = new DutyManager(getActivity());
        // The listener wraps this fragment, so the reply reaches handleResponse; the true flag is
        // passed to DutyManager as is.
        manager.requestDutyTable(userId, areaId, true, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because getActivity()
        // would then be null.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // Request id 5123 is the one this screen handles; every other id goes to the base
                // class.
                case 5123: {
                    TimetableResp resp = (TimetableResp) response.getData();

                    // Binds only on success, so a null or failed response keeps whatever
                    // the cached table showed.
                    if (resp == null || resp.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    } else {
                        dutyTableView.bind(this, null, resp);
                    }
                    break;
                } default: {super.handleResponse(response);}
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title bar's left button is wired to this listener, through setLeftImageButton.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}
