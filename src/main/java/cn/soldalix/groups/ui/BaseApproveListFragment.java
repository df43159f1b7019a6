package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.SelectManagerGroup;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that set up approval steps: a list of steps (selectedMembers, each a
 * {@link SelectManagerGroup.ManagerGroup} whose level is its order), where each step's add button
 * opens the group's member picker and a member tapped in delete state is removed. The submit
 * button hands the chosen people, each with its step as approveOrder, to
 * {@link #onPersonsSelected}. Arguments: group_number, group_name, group_id.
 */
public abstract class BaseApproveListFragment extends TitleBarFragment implements SelectManagerView.ManagerEventListener {

    private static final int REQUEST_SELECT_MEMBERS = 16387;

    protected String groupNumber;
    protected String groupName;
    protected String groupId;

    /** The approval steps shown, in order. */
    protected final List<SelectManagerGroup.ManagerGroup> selectedMembers = new ArrayList<>();
    protected SelectManagerGroup managerGroup;
    protected TeacherRequests presenter;

    /** The step whose add button was tapped last. */
    private int selectedIndex;

    /** Loads the steps; called once the screen is set up. */
    protected abstract void initData();

    protected void loadData() {
        initData();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.approve_list_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupId = args.getString("group_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        managerGroup = (SelectManagerGroup) view.findViewById(R.id.manager_group);
        managerGroup.setEventListener(this);
        view.findViewById(R.id.left_btn).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        presenter = new TeacherRequests(getAppContext());
        loadData();
    }

    /** Shows these steps. */
    public void setApproveData(List<SelectManagerGroup.ManagerGroup> data) {
        if (managerGroup != null) {
            managerGroup.setData(data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            onLeftButtonClick(v, 0);
        } else {
            super.onClick(v);
        }
    }

    /** The submit button: hands over the steps. */
    protected void onLeftButtonClick(View v, int position) {
        onGroupsSelected(selectedMembers);
    }

    /** The steps chosen; their people go to {@link #onPersonsSelected} with their step order. */
    public void onGroupsSelected(List<SelectManagerGroup.ManagerGroup> groups) {
        List<GroupRelationInfo> persons = new ArrayList<>();
        if (groups != null) {
            for (SelectManagerGroup.ManagerGroup group : groups) {
                if (group == null || group.members == null) {
                    continue;
                }
                for (SelectManagerView.ManagerItem item : group.members) {
                    if (item instanceof GroupRelationInfo) {
                        GroupRelationInfo person = (GroupRelationInfo) item;
                        person.approveOrder = group.level;
                        persons.add(person);
                    }
                }
            }
        }
        onPersonsSelected(persons);
    }

    /** The people of all steps; a screen submits them (the progress shows from here). */
    public void onPersonsSelected(List<GroupRelationInfo> persons) {
        if (Utility.isNotEmpty(persons)) {
            showProgress(R.string.submitting_data);
        }
    }

    /** A person was picked for the step at the current index; it takes that step's order. */
    protected void onGroupRelationSelected(GroupRelationInfo groupRelationInfo) {
        if (selectedIndex >= 0 && selectedIndex < selectedMembers.size()) {
            groupRelationInfo.approveOrder = selectedMembers.get(selectedIndex).level;
        }
    }

    /** The members of a step changed. */
    protected void onApproveResultUpdated(SelectManagerView smv) {
        if (managerGroup != null) {
            managerGroup.refresh();
        }
    }

    @Override
    public void onAddRequested(SelectManagerView view, int level) {
        selectedIndex = (Integer) view.getTag();
        ArrayList<String> existIds = new ArrayList<>();
        if (selectedIndex >= 0 && selectedIndex < selectedMembers.size()) {
            for (SelectManagerView.ManagerItem item : selectedMembers.get(selectedIndex).members) {
                existIds.add(String.valueOf(item.getId()));
            }
        }
        Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true, null, existIds);
        GroupMembers.putSelectType(intent, 1);
        GroupMembers.putShowSelectAll(intent, false);
        startActivityForResult(intent, REQUEST_SELECT_MEMBERS);
    }

    @Override
    public void onItemSelected(SelectManagerView view, SelectManagerView.ManagerItem item) {
        int index = (Integer) view.getTag();
        if (index >= 0 && index < selectedMembers.size()) {
            selectedMembers.get(index).members.remove(item);
            view.removeMember(item.getId());
            onApproveResultUpdated(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SELECT_MEMBERS || resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
        }.getType();
        ArrayList<GroupRelationInfo> members = null;
        try {
            members = GsonUtil.getGson().fromJson(data.getStringExtra("text"), type);
        } catch (RuntimeException e) {
            // not a member list: nothing picked
        }
        if (Utility.isEmpty(members) || selectedIndex < 0 || selectedIndex >= selectedMembers.size()) {
            return;
        }
        SelectManagerGroup.ManagerGroup group = selectedMembers.get(selectedIndex);
        for (GroupRelationInfo member : members) {
            onGroupRelationSelected(member);
            group.addMember(member);
        }
        SelectManagerView view = findStepView(selectedIndex);
        if (view != null) {
            view.setGroup(group.level, group.title, group.members);
            onApproveResultUpdated(view);
        } else {
            managerGroup.refresh();
        }
    }

    /** The shown view of the step at this index, or null when it is off screen. */
    private SelectManagerView findStepView(int index) {
        if (managerGroup == null) {
            return null;
        }
        for (int i = 0; i < managerGroup.getChildCount(); i++) {
            View child = managerGroup.getChildAt(i);
            View v = child.findViewById(R.id.select_manager_view);
            if (v instanceof SelectManagerView && Integer.valueOf(index).equals(v.getTag())) {
                return (SelectManagerView) v;
            }
        }
        return null;
    }
}
