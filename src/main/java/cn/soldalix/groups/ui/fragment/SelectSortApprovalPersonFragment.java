/*
 * Builds ordered approval levels, lets the user fill each level with members, and returns every
 * chosen member as JSON. `newIntent` serialises any existing members into the "datas" argument,
 * which `onCreate` reads and `createGroups` turns back into numbered levels. Picking members goes
 * through two steps: `onAddRequested` records the target `SelectManagerView`, and
 * `onMembersSelected` then stamps each member with that view's level. `managerView` is only set in
 * `onAddRequested`, so that call must come before `onMembersSelected`. `onLeftButtonClick`
 * flattens all levels into one list for the result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.view.SelectManagerGroup.ManagerGroup;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.ui.view.SelectManagerView.ManagerItem;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

@FragmentName("SelectSortApprovalPersonFragment")
public class SelectSortApprovalPersonFragment extends BaseSelectApprovalFragment {

    /**
     * JSON array of `GroupRelationInfo` from the "datas" argument. It stays null when `newIntent`
     * was given no members, which makes `createGroups` start with three empty levels.
     */
    private String datas;
    private SelectManagerView managerView;

    /**
     * Puts the group number, name and id into the intent and adds "datas" only when
     * `Utility.isNotEmpty` accepts the list, so an empty rule set sends no "datas" extra at all.
     */
    public static final Intent newIntent(Context context,
                                         String groupNumber,
                                         String groupName,
                                         String groupId,
                                         List<GroupRelationInfo> datas) {
        Intent intent = createActivityIntent(context, SelectSortApprovalPersonFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);

        if (Utility.isNotEmpty(datas)) {
            intent.putExtra("datas", GsonUtil.getGson().toJson(datas));
        }
        return intent;
    }

    @Override
    protected void onLeftButtonClick(View v, int btn) {
        super.onLeftButtonClick(v, btn);

        // Each member already carries its level, set in `onMembersSelected`, so concatenating the
        // groups in order loses no level information. With no scheduler involved, the chain runs
        // and delivers the result before this method returns.
        List<ManagerGroup> data = selectView.getGroupData();
        if (Utility.isNotEmpty(data)) {
            //找出所有的成员合起来
            Observable.fromIterable(data)
                    .flatMap(new Function<ManagerGroup, Observable<ManagerItem>>() {
                        @Override
                        public Observable<ManagerItem> apply(ManagerGroup managerGroup) {
                            return Observable.fromIterable(managerGroup.members);
                        }
                    })
                    .collect(new Callable<ArrayList<GroupRelationInfo>>() {
                        @Override
                        public ArrayList<GroupRelationInfo> call() {
                            return new ArrayList<GroupRelationInfo>();
                        }
                    }, new BiConsumer<ArrayList<GroupRelationInfo>, ManagerItem>() {
                        @Override
                        public void accept(ArrayList<GroupRelationInfo> groupRelationInfos, ManagerItem managerItem) {
                            // Only `GroupRelationInfo` objects are expected here; any other
                            // `ManagerItem` makes this cast throw.
                            groupRelationInfos.add((GroupRelationInfo) managerItem);
                        }
                    })
                    .subscribe(new BiConsumer<ArrayList<GroupRelationInfo>, Throwable>() {
                        @Override
                        public void accept(ArrayList<GroupRelationInfo> members, Throwable throwable) {
                            Intent intent = new Intent();
                            // The flattened member list goes back to the caller as JSON under
                            // "text"; the caller can hand it to `newIntent` again as "datas".
                            intent.putExtra("text", GsonUtil.getGson().toJson(members));
                            setResultAndFinish(intent);
                        }
                    });
        }

    }

    @Override
    public void onAddRequested(SelectManagerView selectManagerView, int tag) {
        super.onAddRequested(selectManagerView, tag);
        // Remembered so the members picked next are added to, and take the level of, the view that
        // asked for them.
        managerView = selectManagerView;
    }

    @Override
    public void onItemSelected(SelectManagerView selectManagerView, SelectManagerView.ManagerItem item) {
        super.onItemSelected(selectManagerView, item);
        selectManagerView.getDatas();
        // Swaps the right-hand action for a submit button once an item has been chosen.
        UIAction.setRightButton(getView(), R.string.action_submit, this);
        //删除自己这个item
        selectManagerView.removeMember(item.getId());
        dismissProgress();
    }

    @Override
    protected void onMembersSelected(ArrayList<GroupRelationInfo> members, int type) {
        super.onMembersSelected(members, type);
        //添加层级
        for (GroupRelationInfo groupRelationInfo : members) {
            // Tags each picked member with the target level; `createGroups` relies on this field
            // to rebuild the levels when the JSON comes back.
            groupRelationInfo.level = managerView.getLevel();
        }
        //如果最后一个group
        if (selectedIndex == groups.size() - 1) {
            int index = groups.size() + 1;
            ManagerGroup managerGroup = new ManagerGroup(index, getString(R.string.leave_rule_approve_index_fmt, index));
            groups.add(managerGroup);
            selectView.refresh();
        }

        managerView.addMembers(new ArrayList<ManagerItem>(members));
    }

    @Override
    ArrayList<ManagerGroup> createGroups() {
        ArrayList<ManagerGroup> groups = new ArrayList<>();
        if (StringUtils.isNotBlank(datas)) {
            //如果规则存在
            List<GroupRelationInfo> groupRelationInfos = Utility.parseJsonList(datas, GroupRelationInfo.class);
            if (Utility.isNotEmpty(groupRelationInfos)) {
                HashMap<Integer, ManagerGroup> groupHashMap = new HashMap<>();
                int index = 0;
                ManagerGroup group = null;
                for (GroupRelationInfo relationInfo : groupRelationInfos) {
                    Integer level = relationInfo.level;
                    if (level != null) {
                        if (level == 1) {
                            group = groupHashMap.get(level);
                            if (group == null) {
                                group = new ManagerGroup(level, getString(R.string.leave_rule_approve_index_fmt, level));
                                groupHashMap.put(level, group);
                            }
                            group.addMember(relationInfo);
                            index = level;
                        } else {
                            // Example gap: `index` 0 and a first member at level 3 creates levels
                            // 1, 2 and 3 here. Level 3 is then found by the lookup below and
                            // receives the member.
                            if (level - index > 1) {
                                while (index < level) {
                                    int hasLevel = index + 1;
                                    ManagerGroup hasGroup = groupHashMap.get(hasLevel);
                                    if (hasGroup == null) {
                                        hasGroup = new ManagerGroup(hasLevel, getString(R.string.leave_rule_approve_index_fmt, hasLevel));
                                        groupHashMap.put(hasLevel, hasGroup);
                                    }
                                    index++;
                                }
                            }
                            index = level;
                            group = groupHashMap.get(level);
                            if (group == null) {
                                group = new ManagerGroup(level, getString(R.string.leave_rule_approve_index_fmt, level));
                                groupHashMap.put(level, group);
                            }
                            group.addMember(relationInfo);
                        }
                    }
                }
                // Reads the map by keys 1 through its size, which yields the levels in ascending
                // order. A trailing empty level is then appended for new approvers.
                if (groupHashMap.size() > 0) {
                    for (int i = 0; i < groupHashMap.size(); i++) {
                        ManagerGroup managerGroup = groupHashMap.get(i + 1);
                        groups.add(managerGroup);
                    }

                    //添加一个新群组
                    groups.add(new ManagerGroup(groups.size() + 1, getString(R.string.leave_rule_approve_index_fmt, groups.size() + 1)));
                }
            }
        } else {
            // With no saved rules, the user starts from three empty levels. A non-blank `datas`
            // that parses to no usable members instead returns an empty list.
            groups.add(new ManagerGroup(1, getString(R.string.leave_rule_approve_index_fmt, 1)));
            groups.add(new ManagerGroup(2, getString(R.string.leave_rule_approve_index_fmt, 2)));
            groups.add(new ManagerGroup(3, getString(R.string.leave_rule_approve_index_fmt, 3)));
        }
        return groups;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // `createGroups` reads this value, so it must be set before the groups are built.
        datas = arg.getString("datas");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the initial right-hand confirm icon; `onItemSelected` later replaces it with the
        // submit text button.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        setTitleRes(R.string.select_reserve_person);
    }

}
