/*
 * Lets the user pick the group that a local group should belong to and sends that link to the
 * server, reusing the search screen of SearchGroupInfoFragment. submitGroupInfo builds the
 * request, and handleResponse closes the screen once request 354 reports code 1.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.SchoolList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("SearchBelongGroupInfoFragment")
public class SearchBelongGroupInfoFragment extends SearchGroupInfoFragment {
    /**
     * Looks up the local group id for fuId and the current user, then sends it with the chosen
     * group's id as parentId. findByFuId must return digits, because Long.parseLong throws
     * NumberFormatException on null or on any other text. A null pick, or a pick without an id,
     * sends nothing.
     */
    @Override
    protected void submitGroupInfo(SchoolList.SchoolInfo groupInfo, String fuId) {
        if (groupInfo != null && groupInfo.getId() != null) {
            String getGroupId = ContentQueries.GroupInfo2.findByFuId(getActivity(), ProviderUris.Group2.uri,
                    fuId, getUserId2());
            SchoolList list = new SchoolList();
            SchoolList.SchoolInfo groupInfo1 = new SchoolList.SchoolInfo();
            list.school = groupInfo1;
            groupInfo1.id = Long.parseLong(getGroupId);
            groupInfo1.parentId = groupInfo.getId();

            initHandler();
            showProgressCancelable(R.string.submitting_data);
            GroupManager m = new GroupManager(getActivity().getApplicationContext());
            m.applyBelong(list, createResponseListener());
        }
    }

    @Override
    protected void handleResponse(Response r) {
        if (isAdded()) {
            int requestId = r.getRequestInfo().getRequestId();
            // Only request 354 is handled here; any other id goes to the parent class.
            switch (requestId) {
                case 354:
                    dismissProgress();
                    Object o = r.getData();
                    if (o != null) {
                        BaseResp resp = (BaseResp) o;
                        // Only code 1 counts as success. A null body or any other code shows the
                        // server error and keeps the screen open.
                        if (resp.getCode() == 1) {
                            setResultAndFinish(new Intent());
                            return;
                        }
                    }
                    UIAction.showResponseError(this, getActivity(), r, 0);
                    break;
                default:
                    super.handleResponse(r);
            }
        }
    }

    @Override
    protected String getInfoTitle() {
        return getString(R.string.subscriber_about_title);
    }
}
