/*
 * Shows the default executer of one app category within a group and lets the user replace it.
 * onCreate reads the group and category identifiers from the arguments. onActivityCreated then
 * asks CategoryLogic for the current executer, and handleResponse stores the reply in selectedInfo
 * and redraws the header. Tapping the change row opens the GroupMembers picker. The member it
 * returns is sent with requestSetDefaultExecuter and held in pendingInfo until a successful save
 * reply moves it into selectedInfo. On back press the selected executer is handed to the caller as
 * the result.
 */
package cn.soldalix.groups.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupUserResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.List;

/**
 * 默认执行人
 */

@FragmentName("ChangeExecuterFragment")
public class ChangeExecuterFragment extends BaseResponseFragment implements View.OnClickListener, BackPressHandler {

    private View headerView;
    private ImageView headerIcon;
    private TextView headerTitle;
    private View changeView;
    private ImageView changeIcon;
    private String groupId;
    private String groupName;
    private String groupNumber;
    private String appCategoryId;
    /**
     * Comes from the "action_type" argument and defaults to 1. It is set to 2 once the load reply
     * contains a user.
     */
    private int actionType;
    /**
     * The executer shown in the header and returned on back press. Null means no executer is known
     * yet, so the header stays hidden.
     */
    private GroupRelationInfo selectedInfo;
    /**
     * The member most recently submitted. It becomes selectedInfo only when the save reply
     * succeeds, so a failed save leaves the previous executer shown and returned.
     */
    private GroupRelationInfo pendingInfo;
    private CategoryLogic service;

    /**
     * Created on first use from the application context. It needs the fragment to be attached,
     * because getActivity() must be non-null here.
     */
    private CategoryLogic getService() {
        if (service == null) {
            service = new CategoryLogic(getActivity().getApplicationContext());
        }
        return service;
    }

    private void initViews(View view) {
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitle(this, getString(getTitleRes()));
        headerView = view.findViewById(R.id.headerViewId);
        headerIcon = (ImageView) headerView.findViewById(R.id.icon);
        headerTitle = (TextView) headerView.findViewById(R.id.title);
        changeView = view.findViewById(R.id.changeViewId);
        changeView.setOnClickListener(this);
        changeIcon = (ImageView) changeView.findViewById(R.id.icon);
        // When actionType is not 1 the change row keeps the visibility set by the layout until
        // refreshViews runs.
        if (actionType == 1) {
            changeIcon.setImageResource(R.drawable.ic_group_members_list_add);
            ViewUtil.show(changeView);
        }
    }

    private void loadGroupRelation() {
        initHandler();
        // handleResponse reads request id 1315 as a GroupUserResp and takes its first user as the
        // current executer.
        getService().requestDefaultExecuters(getCurrentUserId(), groupNumber, appCategoryId, new WeakRefResponseListener(this));
    }

    private void refreshViews() {
        // 初始时默认执行人不存在
        if (actionType == 1) {
            changeIcon.setImageResource(R.drawable.ic_group_members_list_add);
            ViewUtil.show(changeView);
        }
        // 默认执行人已经设置过
        else {
            changeIcon.setImageResource(R.drawable.ic_group_members_list_add);
            ViewUtil.show(changeView);
        }
        // 初始时默认执行人不存在
        if (selectedInfo == null) {
            ViewUtil.hide(headerView);
        }
        // 默认执行人已经设置过
        else {
            ViewUtil.show(headerView);
            ImageDisplayUtils.displayAvatar(headerIcon, selectedInfo.getAvatarUrl());
            headerTitle.setText(StringUtils.nullToEmpty(selectedInfo.getName()));
        }
    }

    private void submitExecuter(GroupRelationInfo info) {
        initHandler();
        // pendingInfo is recorded before the request goes out, so the save reply under request id
        // 1316 can tell which member to promote.
        pendingInfo = info;
        getService().requestSetDefaultExecuter(appCategoryId,
                info.getUserId(), info.getGroupId(), info.getName(),
                new WeakRefResponseListener(this));
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    private int getLayoutRes() {
        return R.layout.change_executer_fragment;
    }

    private int getTitleRes() {
        return R.string.default_executer_title;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because refreshViews
        // touches views that may no longer exist.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 1315:
                    GroupUserResp resp = (GroupUserResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        List<GroupRelationInfo> users = resp.getUsers();
                        if (users != null && !users.isEmpty()) {
                            // Only the first user is used. A null or empty list leaves actionType,
                            // selectedInfo and the header unchanged.
                            selectedInfo = users.get(0);
                            actionType = 2;
                            refreshViews();
                        }
                    }
                    break;
                case 1316:
                    GroupUserResp saveResp = (GroupUserResp) response.getData();
                    if (saveResp != null && saveResp.getCode() == 1 && pendingInfo != null) {
                        selectedInfo = pendingInfo;
                        refreshViews();
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }


    @Override
    public boolean handleBackPressed() {
        // Finishes with a result only when an executer is selected. For example, after picking a
        // user, the result carries that user's id, name and appCategoryId. Returning false lets
        // normal back handling run with no result.
        if (selectedInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("userId", selectedInfo.getUserId());
            intent.putExtra("userName", selectedInfo.getName());
            intent.putExtra("appCategoryId", appCategoryId);
            setResultAndFinish(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onViewCreated has bound the views that refreshViews later
        // updates.
        loadGroupRelation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {

            // Cancelled or failed results go to the base class untouched. A missing Intent on an
            // OK result is ignored.
            if (resultCode != Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            if (data == null) {
                return;
            }

            switch (requestCode) {
                case 16386:
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        // A missing "text" extra or one that parseInfo cannot read is ignored, and
                        // nothing is submitted.
                        GroupRelationInfo info = GroupRelationInfo.parseInfo(text);
                        if (info != null) {
                            submitExecuter(info);
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.changeViewId) {
            // The picker is opened with select type 7 and no select-all option. The chosen member
            // comes back in onActivityResult under request code 16386.
            Intent intent1 = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, null);
            GroupMembers.putSelectType(intent1, 7);
            GroupMembers.putShowSelectAll(intent1, false);
            startActivityForResult(intent1, 16386);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments Bundle.
        actionType = args.getInt("action_type", 1);
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        appCategoryId = args.getString("appCategoryId");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

}
