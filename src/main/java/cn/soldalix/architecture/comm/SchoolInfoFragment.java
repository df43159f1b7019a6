/*
 * Shows the school groups (list type "5") under mParentId. It first shows any saved reply stored
 * under the parent id, the list type and the query_group request id.
 */
package cn.soldalix.architecture.comm;

import android.support.annotation.NonNull;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName(value = "ViewSchoolInfoFragment")
public class SchoolInfoFragment extends BaseViewInfoFragment {

    @Override
    protected void loadCachedData() {
        super.loadCachedData();
        GroupResp response = getCachedResponse(GroupResp.class, mParentId, getListType(), String.valueOf(R.id.query_group));
        if (response != null) {
            handleGroupResp(response);
        }
    }

    @NonNull
    @Override
    protected String getListType() {
        return "5";
    }

    @Override
    public int getLayoutResId() {
        return R.string.school;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every time this view is destroyed, the user's access token is cleared.
        UserInfo.getInstance().clearAccessToken();
    }

}
