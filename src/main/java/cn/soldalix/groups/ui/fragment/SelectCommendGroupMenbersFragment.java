/*
 * A member picker for one class that returns the picked members as JSON in "text", along with a
 * "select_all" flag. When select-all is on and every member is picked, it appends an extra entry
 * of user type "2" that stands for the whole class. Its name, user id and group id come from the
 * inherited groupName, groupId and groupNumber fields, and its avatar comes from the
 * "group_avatar" argument. SelectCommendGroupFragment reads this shape to count and store each
 * class's selection.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择推荐班级成员
 */
@FragmentName("SelectCommendGroupMenbersFragment")
public class SelectCommendGroupMenbersFragment extends SelectGroupMembersFragment {

    /**
     * Set only when the "group_avatar" argument is present, otherwise null; it becomes the avatar
     * of the whole-group entry.
     */
    private String groupAvatar;

    @Override
    public List<GroupRelationInfo> filterSelectedGroups(List<GroupRelationInfo> groups, boolean selectAll) {
        // User types are cleared only when selectAll is true; otherwise the base class's result is
        // returned unchanged.
        final List<GroupRelationInfo> result = super.collectSelectedGroups(groups);
        if(result != null && selectAll) {
            for(GroupRelationInfo info : result) {
                info.setUserType(null);
            }
            if(groups != null) {
                // The whole-group entry is added only when at least one member is picked and all
                // are. For example, 5 of 5 picked gives 6 entries, the last with extension "5",
                // while 4 of 5 gives 4 entries.
                if(result.size() == 0 || result.size() != groups.size()) {
                    for(GroupRelationInfo info : result) {
                        info.setUserType(null);
                    }
                } else {
                    // everyone is selected: append an entry standing for the whole group
                    GroupRelationInfo info = new GroupRelationInfo();
                    info.setName(groupName);
                    // userId holds the group id rather than a user's id, and extension holds the
                    // member count as text.
                    info.setUserId(groupId);
                    info.setUserType("2");
                    info.setAvatar(groupAvatar);
                    info.setGroupId(groupNumber);
                    info.setExtension(String.valueOf(groups.size()));
                    result.add(info);
                }
            }
        }
        return result;
    }

    @Override
    protected void finishSelection(ArrayList<GroupRelationInfo> relations, boolean isSelectAll) {
        final Intent intent = new Intent();
        if(relations != null) {
            // These fields are set to null so the JSON carries less per entry; the caller's own
            // objects are changed.
            for(GroupRelationInfo info : relations) {
                info.setMetaDatas((List) null);
                info.setUserRelations((List) null);
                info.setCommonJson(null);
                info.setStatus(null);
                info.setIsAudit(null);
                info.setPinyin(null);
                info.setCreateTime(null);
                info.setModifyTime(null);
            }
            intent.putExtra("text", GsonUtil.getGson().toJson(relations));
            // The caller's list is emptied after it has been serialized.
            relations.clear();
        } else {
            // A null list sends empty text, which SelectCommendGroupFragment treats as clearing
            // that class's selection.
            intent.putExtra("text", "");
        }
        intent.putExtra("select_all", isSelectAll);
        setResultAndFinish(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            if(data.containsKey("group_avatar")) {
                groupAvatar = data.getString("group_avatar");
            }
        }
    }

}
