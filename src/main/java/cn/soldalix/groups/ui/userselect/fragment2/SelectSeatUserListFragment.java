/*
 * A screen for picking the user of a seat, which returns either the tapped user or an "empty"
 * result. onCreate reads the group, subtitle, user type, user id and filter ids from the
 * arguments. onActivityCreated shows a progress dialog and requests a list, choosing the call by
 * user type. handleResponse decides whether the "set empty" title button appears, removes filtered
 * ids, and fills the adapter. A row tap returns that user's JSON, and the right title button
 * returns isEmpty=true.
 */
package cn.soldalix.groups.ui.userselect.fragment2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.userselect.UserListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FragmentName("SelectSeatUserListFragment")
public class SelectSeatUserListFragment extends SimpleListFragment<GroupRelationInfo> {
    /**
     * userType "2" and "3" select both which list is requested and when the empty button is shown.
     */
    String userType;
    String userId;
    String groupNumber;
    private String subTitle;
    /**
     * Created in onViewCreated and hidden there; only handleResponse can make it visible.
     */
    private Button emptyButton;
    /**
     * Users whose ids appear here are removed from the loaded list before it is shown.
     */
    private ArrayList<String> filterIds;

    public static Intent newIntent(Context context, String groupNumber, String subTitle,
                                   String userId, String userType, ArrayList<String> filterIds) {
        Intent intent = createActivityIntent(context, SelectSeatUserListFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("sub_title", subTitle);
        intent.putExtra("user_type", userType);
        intent.putExtra("userId", userId);
        intent.putStringArrayListExtra("filter_ids", filterIds);
        return intent;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        UserListAdapter adapter = new UserListAdapter(null);
        // Registers this fragment for child-view clicks inside rows, in addition to the row clicks
        // handled in onItemClick.
        adapter.setOnItemChildClickListener(this);
        return adapter;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The right title button is the "set empty" button created in onViewCreated. Its result
        // carries isEmpty=true and no "json" extra.
        if (R.id.title_right_btn == v.getId()) {
            Intent intent = new Intent();
            intent.putExtra("isEmpty", true);
            setResultAndFinish(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Both request ids go through the same handling and expect a GroupResp body.
            case 283:
            case 348:
                // Closes the progress dialog opened in onActivityCreated, on both success and
                // error.
                dismissProgress();
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    //是否显示设置空位按钮
                    List<GroupRelationInfo> infos = groupResp.getRelations();
                    // For type "2", a non-blank userId is enough to show the button. For type "3",
                    // the userId must match some user in the response. For example, userId "u1"
                    // with a list holding "u1" shows the button, while an empty list or a blank id
                    // does not.
                    boolean isShowEmpty = false;
                    if ("2".equals(userType)) {
                        if(StringUtils.isNotBlank(userId)) {
                            isShowEmpty = true;
                        }
                    } else if ("3".equals(userType) && Utility.isNotEmpty(infos)) {
                        for (GroupRelationInfo info : infos) {
                            if (StringUtils.isNotBlank(userId) && userId.equals(info.getUserId())) {
                                isShowEmpty = true;
                                break;
                            }
                        }
                    }

                    if (isShowEmpty) {
                        emptyButton.setVisibility(View.VISIBLE);
                    }
                    // drop users whose ids are in the filter list
                    if (Utility.isNotEmpty(infos) && Utility.isNotEmpty(filterIds)) {
                        Iterator<GroupRelationInfo> iterator = infos.iterator();
                        // This local userId hides the field for the rest of the block; the loop
                        // compares only against filterIds.
                        String userId;
                        while (iterator.hasNext()) {
                            userId = iterator.next().getUserId();
                            if (filterIds.contains(userId)) {
                                iterator.remove();
                            }
                        }
                    }
                    // Runs even when infos is null or was filtered down to nothing.
                    getAdapter().setNewData(infos);
                }
                return;
        }

        super.handleResponse(response);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_user_select;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, subTitle);
        UIAction.setFragmentTitleRes(this, R.string.edit_seat);
        emptyButton = UIAction.setRightButton(view, R.string.set_empty, this);
        // Hidden by default until a response shows that clearing the seat applies.
        emptyButton.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // No super call here; a null item is ignored and the screen stays open.
        GroupRelationInfo item = listAdapter.getItem(position);
        if (item != null) {
            String json = item.toJsonString();
            Intent intent = new Intent();
            intent.putExtra("json", json);
            setResultAndFinish(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        subTitle = bundle.getString("sub_title");
        userType = bundle.getString("user_type");
        userId = bundle.getString("userId");
        filterIds = bundle.getStringArrayList("filter_ids");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgressCancelable(R.string.loading_data);
        initHandler();

        GroupManager manager = new GroupManager(getAppContext());
        // Type "2" loads the seat user list and passes this fragment as the listener directly. Any
        // other type loads the child list through a WeakRefResponseListener.
        if ("2".equals(userType)) {
            manager.getSelectSeatUserList(groupNumber, this);
        } else {
            manager.getChildList(getUserId2(), groupNumber, "", true, 0L, new WeakRefResponseListener(this));
        }
    }
}
