/*
 * Lists the groups of one school so the user can pick one as a department or team. The school id
 * travels under "school_id": newIntent writes it into the activity intent, and onCreate reads it
 * from the fragment arguments. onActivityCreated asks UserManager for that school's departments
 * and teams. A response with request id 21 fills the list. Tapping a group returns a
 * DataRecord.Signature as JSON under "json_string". Tapping the first header, which shows the
 * user's intro, returns an Intent with no extras.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 单个学校内的群列表
 */
@FragmentName("SelectSchoolDepartmesntFragment")
public class SchoolDepartmentFragment extends SimpleListFragment<GroupInfo> {

    /**
     * Read in onCreate and used in onActivityCreated; if the argument is absent the request is
     * sent with null.
     */
    private String schoolId;

    /**
     * @param context
     * @param schoolId 学校id
     * @return 新群列表意图
     */
    public static final Intent newIntent(Context context, String schoolId) {
        // The key must match the one read in onCreate.
        Intent intent = createActivityIntent(context, SchoolDepartmentFragment.class);
        intent.putExtra("school_id", schoolId);
        return intent;
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 21:
                GroupResp resp = (GroupResp) response.getData();
                // Null data or any code other than 1 shows an error and returns before the list is
                // touched.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                List<GroupInfo> list = resp.getGroups();
                // A null or empty group list leaves the adapter's current data in place, so an
                // empty reply does not clear rows already shown.
                if (Utility.isNotEmpty(list)) {
                    getAdapter().setNewData(list);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper wrapper, GroupInfo item) {
        super.bindItem(wrapper, item);
        wrapper.setGone(R.id.arrow, false);
        wrapper.setText(R.id.key, item.getName());
        // Groups whose type is "5" or "1" get the pressed-style divider background. Every other
        // type, including null, gets the plain divider.
        if ("5".equals(item.getType()) || "1".equals(item.getType())) {
            wrapper.setBackgroundRes(R.id.item, R.drawable.bg_pref_item_divider_pressed);
        } else {
            wrapper.setBackgroundRes(R.id.item, R.drawable.bg_pref_item_divider);
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_a;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initHandler();

        // UserManager gets the application context from getAppContext().
        UserManager userManager = new UserManager(getAppContext());
        userManager.loadDepartmentAndTeams(schoolId, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here or this line throws.
        schoolId = getArguments().getString("school_id");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        Intent data = new Intent();

        // The group is taken from the adapter by the click position.
        GroupInfo group = (GroupInfo) getAdapter().getItem(position);

        // Five fields are copied from the group: name, group id, type, id and parent id.
        DataRecord.Signature signature = new DataRecord.Signature();
        signature.groupName = group.getName();
        signature.groupId = group.getGroupId();
        signature.groupType = group.getType();
        signature.id = group.getId();
        signature.parentId = group.getParentId();
        // The caller reads the result from the "json_string" extra.
        data.putExtra("json_string", signature.toJson());

        setResultAndFinish(data);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.inscribed_title);

        // This first header carries the user's intro (empty text when the intro is null).
        View header = addHeader(R.layout.pref_item_a);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping it finishes with an Intent that has no "json_string" extra, unlike a
                // group pick.
                setResultAndFinish(new Intent());
            }
        });
        ((TextView) header.findViewById(R.id.key)).setText(StringUtils.nullToEmpty(UserInfo.getInstance().getIntro()));

        // A second header using the section layout sits between the intro row and the groups.
        addHeader(R.layout.list_section_item);
    }
}
