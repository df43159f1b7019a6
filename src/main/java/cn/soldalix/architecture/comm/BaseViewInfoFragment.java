/*
 * Abstract list screen that loads the groups under a parent and opens the one the user picks.
 * onCreate fills the fields from the fragment arguments. onActivityCreated then creates
 * groupService and calls requestData, which asks for the school groups of the subclass's
 * getListType. Replies come back to handleResponse: id 334 fills the list through handleGroupResp,
 * and id 307 answers a tap on a group missing from the local content provider by opening its
 * message list. Subclasses supply getLayoutResId, used for the title, and getListType.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.fragment.UnAuthFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.Collection;

/**
 * 基础视图信息
 */
@FragmentName("BaseViewInfoFragment")
public abstract class BaseViewInfoFragment extends BaseListFragment<GroupInfo> {

    //组编号
    @SimpleAutowire("group_number")
    String mGroupNumber;
    //分组类型
    @SimpleAutowire("group_type")
    String mGroupType;
    @SimpleAutowire("original_enable")
    String mOrgType;
    //父级id
    @SimpleAutowire("parent_id")
    String mParentId;

    /**
     * Created in onActivityCreated and null before then, so requestData must not run any earlier.
     */
    protected GroupManager groupService;

    public static Intent createIntent(Context context, String groupNumber,
                                      String groupType, String orgType, String parentId, Class cls) {
        Intent intent = BaseViewInfoFragment.createActivityIntent(context, cls);
        return IntentAutowire.injectIntent(intent, BaseViewInfoFragment.class, groupNumber, groupType, orgType, parentId);
    }

    public abstract int getLayoutResId();

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    /**
     * Order matters here: the handler and groupService are set up before requestData, which sends
     * its request through groupService and gets its answer in handleResponse.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitleRes(this, getLayoutResId());
        initHandler();
        groupService = new GroupManager(getContext().getApplicationContext());
        requestData();
    }

    protected <T> T getCachedResponse(Class<T> clazz, String... keyParts) {
        return readCache(clazz, keyParts);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills mGroupNumber, mGroupType, mOrgType and mParentId from the arguments before
        // onActivityCreated reads mParentId.
        IntentAutowire.injectFromBundle(getArguments(), this);
    }

    //列表中每一项设置, 显示组名
    @Override
    public void convertItem(BaseRVHolderWrapper viewHolder, GroupInfo item) {
        // Each row shows only the group name in the key view, on top of whatever the base class
        // binds.
        super.convertItem(viewHolder, item);
        viewHolder.setText(R.id.key, item.getName());
    }

    //  点击列表中的每一项
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Progress is shown before the type is checked. A graduate item opens the parent group
        // only when mParentId is set, and un_auth opens the unauthorised list for mParentId. Any
        // other non-empty type opens the group's message list, while an item with an empty type
        // opens nothing.
        super.onItemClick(adapter, view, position);

        GroupInfo item = (GroupInfo) adapter.getItem(position);

        String type = item.getType();
        showProgressCancelable(R.string.please_wait);
        if (!StringUtils.isEmpty(type)) {
            //毕业班级
            if ("graduate".equals(type)) {
                if (!StringUtils.isEmpty(mParentId)) {
                    startActivity(NormalActivity.createParentGroupIntent(getContext(), mParentId));
                }
            } else if ("un_auth".equals(type)) {
                startActivity(UnAuthFragment.createIntent(getContext(), mParentId));
            } else {
                String groupId = item.getGroupId();
                // The group is looked up locally in the Group2 provider for the current user. A
                // hit opens the message list at once; a miss falls back to a server lookup.
                ContentQueries.GroupInfo2 cGroup = ContentQueries.GroupInfo2.updateLsToCanceled(getContext()
                        , ProviderUris.Group2.uri, groupId, getUserId2());
                if (cGroup != null) {
                    Intent intent = NormalActivity.buildGroupMessageListIntent(getContext(), cGroup
                            .getGId(), cGroup.getNumber(), cGroup
                            .getType(), cGroup.getName());
                    String portrait = cGroup.getSN();
                    if (!StringUtils.isEmpty(portrait)) {
                        intent.putExtra("group_avatar", portrait);
                    }
                    startActivity(intent);
                    dismissProgress();
                } else if (cGroup == null) {
                    // Request id 307 ties this call to the case 307 branch of handleResponse,
                    // which opens the group from the server reply and dismisses the progress.
                    new GroupManager(getContext()).findGroupByGroupIdWithRequest(getUserId2(), groupId, 307, new WeakRefResponseListener(this));
                } else {
                    Intent intent = NormalActivity.buildGroupMessageListIntent(getContext(), cGroup.getGId(), cGroup.getNumber(), cGroup.getType(), cGroup.getName());
                    String portrait = cGroup.getSN();
                    if (!StringUtils.isEmpty(portrait)) {
                        intent.putExtra("group_avatar", portrait);
                    }
                    intent.putExtra("group_online", true);
                    startActivity(intent);
                    dismissProgress();
                }
            }
        }
    }

    /**
     * The reply is matched by request id in handleResponse; subclasses choose the data set through
     * getListType.
     */
    protected void requestData() {
        groupService.getSchoolInfoByType(getUserId2(), mParentId, getListType(), new WeakRefResponseListener(this));
    }

    //获取视图类型
    @NonNull
    protected abstract String getListType();

    protected void handleGroupResp(GroupResp response) {
        if (!StringUtils.isEmpty(mOrgType) && String.valueOf(100000).equals(mOrgType)) {
            UserInfo userInfo = UserInfo.getInstance();
            userInfo.setAccessToken(mParentId);
        }
        // The membership check runs only when a group number was passed. Without one, isOnlin
        // stays false and the dirty flag is not cleared here.
        boolean isOnlin = false;
        if (!StringUtils.isEmpty(mGroupNumber)) {
            isOnlin = ContentQueries.GroupMember.isNormalType(getActivity(), mGroupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
        }
        // The user's dirty flag is cleared only when the group type is "5" and the membership is
        // of the normal type.
        if ("5".equals(mGroupType) && isOnlin) {
            UserInfo.getInstance().clearDirty();
        }

        // An empty group list leaves the current adapter data in place instead of clearing it.
        if (!Utility.isEmpty((Collection) response.getGroups())) {
            adapter.setNewData(response.getGroups());
        }
    }

    /**
     * Dispatches by request id: 307 answers a tap on a group missing locally, 334 carries the
     * group list, and any other id goes to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 307:
                GroupResp data = (GroupResp) response.getData();
                // A failed reply, or one without a group, only shows the error.
                if (data == null || data.getCode() != 1 || data.getGroup() == null) {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                GroupInfo group = data.getGroup();
                // Unlike the local path, this intent uses the server group's numeric id as a
                // string plus its groupId. It also carries the view type, parent id, grade and the
                // online flag.
                Intent intent = NormalActivity.buildGroupMessageListIntent(getContext(), String.valueOf(group.getId()), group.getGroupId(),
                        group.getType(), group.getName());
                String portrait = group.getLogo();
                if (!StringUtils.isEmpty(portrait)) {
                    intent.putExtra("group_avatar", portrait);
                }
                intent.putExtra("from_view_id", group.getViewType());
                intent.putExtra("parent_id", String.valueOf(group.getParentId()));
                intent.putExtra("grade_name", group.getGradeType());
                intent.putExtra("group_online", true);
                startActivity(intent);
                dismissProgress();
                break;
            case 334:
                handleGroupResp((GroupResp) response.getData());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

}
