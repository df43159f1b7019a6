/*
 * Lists a group's members of one contact type, and tapping one returns it to the caller as JSON
 * under "text". `onActivityCreated` first shows a cached response if it has code 1. It then always
 * requests fresh data, whose reply (request 316) replaces the list through `showGroupMembers`.
 * Header rows and members without a user id cannot be chosen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("SelectStyleUserInfoFragment")
public class SelectStyleUserInfoFragment extends BaseItemListFragment {

    private String groupNumber;
    /**
     * Chooses the title ("2" teachers, "4" students) and also feeds both the cache key and the
     * request.
     */
    private String contactType;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        contactType = bundle.getString("contact_type");
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    /**
     * Row titles show the member's extension and subtitles the name, each null-safe through
     * `nullToEmpty`.
     */
    @Override
    protected String getItemTitle(Object item) {
        return getMemberSubtitle((GroupRelationInfo) item);
    }

    @Override
    protected String getItemSubtitle(Object item) {
        return getMemberName((GroupRelationInfo) item);
    }

    protected String getMemberName(GroupRelationInfo model) {
        return StringUtils.nullToEmpty(model.getName());
    }

    protected String getMemberSubtitle(GroupRelationInfo model) {
        return StringUtils.nullToEmpty(model.getExtension());

    }


    @Override
    protected int getTitleResId() {
        if ("2".equals(contactType)) {
            return R.string.style_select_teacher_title;
        } else if ("4".equals(contactType)) {
            return R.string.style_select_student_title;
        }
        return super.getTitleResId();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId2();
        // The cache key is built from the same user, type and group number that the request below
        // uses.
        String fileKey = GroupManager.buildFileGroupKey(userId, contactType, groupNumber, null);

        GroupResp resp = Utility.loadCacheJson(getActivity(), userId, fileKey, GroupResp.class);
        if (resp != null && resp.getCode() == 1) {
            showGroupMembers(resp);
        }

        initHandler();
        // Runs even when the cache was shown, so cached rows are later overwritten by the server's
        // list.
        new GroupManager(getActivity().getApplicationContext()).getGroupUserInfosByType(userId, contactType, groupNumber, true, new WeakRefResponseListener(this));
    }


    /**
     * Replaces the adapter's items outright rather than merging, so each response fully defines
     * what is shown.
     */
    private void showGroupMembers(GroupResp resp) {
        List<GroupRelationInfo> mList = resp.getRelations();
        KeyValueAdapter2<GroupRelationInfo> adapter = getOrCreateAdapter();
        adapter.setItems(mList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // Subtracting the header count skips header rows; with one header, position 0 becomes -1
        // and is ignored.
        if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            GroupRelationInfo item = (GroupRelationInfo) parent.getItemAtPosition(position);
            // Only members with a user id can be returned; the whole record is serialised so the
            // caller gets every field.
            if (item != null && !StringUtils.isEmpty(item.getUserId())) {
                String text = item.toJsonString();
                Intent data = new Intent();
                data.putExtra("text", text);
                setResultAndFinish(data);
            }
        }

    }

    @Override
    public void onResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 316:
                    GroupResp resp = (GroupResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        showGroupMembers(resp);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.onResponse(response);
            }
        }
    }

}
