/*
 * Opens the inherited group-member picker in multi-select mode. On confirmation it splits the
 * picks: entries whose type is "18" move to a separate list, and the others stay in the result.
 * Every picked entry has its descriptive fields cleared. Both lists then go to the group-relation
 * screen built by NormalActivity. newIntent supplies the extras, including the message type that
 * onCreate reads back.
 */
package cn.soldalix.architecture.evaluate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 评价老师
 */
@FragmentName("SelectEvaluateTeacherFragment")
public class SelectEvaluateTeacherFragment extends SelectGroupMembersFragment {

    /**
     * Targets NormalActivity hosting this fragment; select_type 6 and multi_select true configure
     * the inherited picker.
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupType, boolean isAppManager, String messageType) {
        Intent intent = NormalActivity.createFragmentIntent(context, SelectEvaluateTeacherFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("select_type", 6);
        intent.putExtra("show_group_info", true);
        intent.putExtra("isAppManager", isAppManager);
        intent.putExtra("multi_select", true);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageType = getArguments().getString("message_type");
    }

    /**
     * Receives the picked entries; a null or empty list only shows a prompt toast and starts
     * nothing.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void filterSelectedGroups(ArrayList<GroupRelationInfo> result, boolean selectAll) {
        Intent i = new Intent();
        ArrayList<GroupRelationInfo> selectedTotal = new ArrayList<>();
        if (Utility.isNotEmpty(result)) {
            // Removal goes through the iterator because result shrinks while it is walked. An
            // entry of type "18" is still cleared below, since it is the same object now held in
            // selectedTotal.
            Iterator<GroupRelationInfo> iterator = result.iterator();
            while (iterator.hasNext()) {
                GroupRelationInfo item = iterator.next();
                if ("18".equals(item.getType())) {
                    selectedTotal.add(item);
                    iterator.remove();
                }
                item.setDelMembers((List) null);
                item.setIgnoredMembers((List) null);
                item.setAvatar(null);
                item.setStatus((String) null);
                item.setMemberCount((Integer) null);
                item.setDescription(null);
                item.setExtension(null);
                item.setCreateTime(null);
                item.setModifyTime(null);
            }
            i.putExtra("text", GsonUtil.getGson().toJson(result));
            i.putExtra("select_all", selectAll);
            // Copied after the loop, so the relation intent gets only the entries that are not of
            // type "18".
            ArrayList<GroupRelationInfo> data = new ArrayList<>(result.size());
            data.addAll(result);
            Intent intent = NormalActivity.createGroupRelationIntent(getActivity(), groupId,
                    groupName, groupNumber,
                    "126401", data, selectedTotal);
            startActivity(intent);
        } else {
            showLongToastRes(R.string.please_select_encourage_person_tip);
        }
    }
}
