/*
 * Lets the user pick publish targets from a hierarchy of groups and returns the chosen GroupInfo
 * objects. loadGroups drops type "1" entries and builds groupTree, where each type "4" node holds
 * its type "3" children, which in turn hold their type "2" children. A row click in onItemClick
 * finds the row's top node and, by the row's type, toggles its id in selectedIds and cascades the
 * change down to children or up to parents through the helper methods. The header checkbox selects
 * or clears every id in groups, and after each row click it is resynced without firing its
 * listener. bindItem reads checked state straight from selectedIds.
 */
package cn.soldalix.architecture.publish_to_vscreen;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoData;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择发布班级
 */
@FragmentName("SelectPublishClassFragment")
public class SelectPublishClassFragment extends BaseSelectFragment<GroupInfo> implements CompoundButton.OnCheckedChangeListener, SearchBar.SearchListener{

    @SimpleAutowire("group_number")
    String mGroupNumber;
    @SimpleAutowire("selected_ids_in")
    ArrayList<String> mSelectIds;
    @SimpleAutowire("title")
    boolean needTitle;
    ArrayList<Long> selectedIds;// 当前被选择的集合

    /**
     * Groups as returned by the response, used for select-all, search and buildResult.
     */
    private List<GroupInfo> groups;
    /**
     * Groups with type "1" removed; the tree is built from it, and onItemClick compares its size
     * with selectedIds to decide whether everything is checked.
     */
    private List<GroupInfo> classes;
    /**
     * Top-level type "4" nodes keyed by their own id; onItemClick looks a row's top node up here
     * by its id or cId.
     */
    private LinkedHashMap<Long, ClassNode> groupTree;
    /**
     * Assigned in onContentReady and reused as the query key in onInitViews.
     */
    private String cacheKey;

    /**
     * Reported by buildResult; set by the header checkbox and cleared when a row click leaves the
     * selection short of the class count.
     */
    private boolean allSelected;
    private ViewGroup headerView;
    private CheckBox selectAllBox;

    public static SelectPublishClassFragment newInstance(ArrayList<String> targetIds, String messageType,
                                                         String schoolId, boolean unreadFirst, boolean needTitle) {
        Bundle args = new Bundle();
        args.putString("message_type", messageType);
        args.putString("group_number", schoolId);
        args.putBoolean("select_all", unreadFirst);
        args.putBoolean("title", needTitle);
        // The id list goes in only when non-empty, so mSelectIds is null otherwise and
        // onActivityCreated starts from an empty selection.
        if (Utility.isNotEmpty(targetIds)) {
            args.putSerializable("selected_ids_in", targetIds);
        }

        SelectPublishClassFragment f = new SelectPublishClassFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * 更新节点的选中状态
     * @param classNode 节点
     * @param parentId 上一级id
     * @param children 所属根节点的子节点
     */
    private void updateNodeSelection(final ClassNode classNode, final Long parentId, final Map<Long, List<ClassNode>> children) {
        //获取该节点下的子节点列表
        final List<ClassNode> parent = children.get(classNode.group.getId());
        // Collects the selection state of the clicked course and its siblings. Only the class node
        // whose children map has parentId as a key contributes, since each node's map is keyed by
        // its own id, so the loop stops after that node.
        final List<Boolean> temp = new ArrayList<>();
        boolean parentBoolean = false;
        //从父节点中获取所有子节点。
        for (final ClassNode node : parent) {
            final List<ClassNode> childList = node.children.get(parentId);
            if (Utility.isNotEmpty(childList)) {
                for (final ClassNode childNode : childList) {
                    final Long id = childNode.group.getId();
                    temp.add(selectedIds.contains(id));
                }
                // True only if no sibling is unselected; e.g. courses 30 and 31 under class 20
                // with only 30 selected gives false, so 20 is removed if present.
                parentBoolean = !temp.contains(false);
                break;
            }
        }
        // 如果子节点都选中了，父节点也要被选中
        if (parentBoolean) {
            selectedIds.add(parentId);
        } else if (selectedIds.contains(parentId)) {
            // 父节点存在，删除父节点
            selectedIds.remove(parentId);
        }
    }

    private void loadGroups(GroupResp response){
        this.groups = response.getGroups();
        if (response != null && response.getCode() == 1) {
            this.classes = response.getGroups();
            if (!Utility.isEmpty(classes)) {
                groupTree = new LinkedHashMap<>();
                //去掉第一层
                for (Iterator<GroupInfo> it = classes.iterator(); it.hasNext(); ) {
                    GroupInfo e = it.next();
                    final String type = e.getType();
                    if ("1".equals(type)) {
                        it.remove();
                    }
                }
                // Order matters: each level looks up nodes built by the previous one, type "3"
                // entries through groupTree.get(cId) and type "2" entries through their root's
                // class list, so an earlier level must already be in place.
                buildTree("4");//第二层
                buildTree("3");//第三层
                buildTree("2");//第四层
                //刷新
                adapter.setNewData(classes);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds every entry of one type to the tree. Each node's children map uses the node's own id as
     * its only key: root 10, class 20 with cId 10, and course 30 with cId 10 and parent 20 give
     * groupTree {10: root}, root.children {10: [class 20]} and class 20's children {20: [course
     * 30]}.
     */
    private void buildTree(final String type) {
        for (final GroupInfo groupInfo : classes) {

            if (type.equals(groupInfo.getType())) {
                Long cId = groupInfo.getCId();
                Long gId = groupInfo.getId();
                if ("4".equals(type)) {
                    ClassNode root = new ClassNode();
                    root.group = groupInfo;
                    root.type = "4";
                    root.children = new LinkedHashMap<>();
                    groupTree.put(gId, root);
                } else if ("3".equals(type)) {
                    ClassNode root = groupTree.get(cId);
                    ClassNode three = new ClassNode();
                    three.group = groupInfo;
                    three.type = "3";
                    if (three.children == null) {
                        three.children = new LinkedHashMap<>();
                    }
                    // cId equals the root's id here, since the root was found under that key.
                    List<ClassNode> k = root.children.get(cId);
                    if (k == null) k = new ArrayList<>();
                    k.add(three);
                    root.children.put(cId, k);
                } else if ("2".equals(type)) {
                    ClassNode root = groupTree.get(cId);
                    // A course finds its class by scanning the root's class list for the id equal
                    // to its parentGroupId; a course whose class is not in that list is not added.
                    List<ClassNode> sc = root.children.get(root.group.getId());
                    Long ccId = groupInfo.getParentGroupId();
                    for (final ClassNode s : sc) {
                        Long id = s.group.getId();
                        if (id.equals(groupInfo.getParentGroupId())) {
                            Map<Long, List<ClassNode>> children1 = s.children;
                            List<ClassNode> t = children1.get(ccId);
                            if (t == null) t = new ArrayList<>();
                            ClassNode two = new ClassNode();
                            two.type = "2";
                            two.group = groupInfo;
                            t.add(two);
                            children1.put(ccId, t);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes leaf ids whose parent is not selected. All nodes in one list share a parent, so in
     * effect either every id in the list is removed or, at the first leaf whose parent is
     * selected, the method returns and none are.
     */
    private void updateLeafSelection(final List<ClassNode> classNodeList) {
        if (Utility.isEmpty(classNodeList)) {
            return;
        }
        for (final ClassNode node : classNodeList) {
            GroupInfo g = node.group;
            if (!selectedIds.contains(g.getParentGroupId())) {
                //父不在，就删除儿子
                Long id = g.getId();
                selectedIds.remove(id);
            } else {
                return;
            }
        }
    }

    private void toggleId(final List<Long> selectedIds, final Long key) {
        if (selectedIds.contains(key)) {
            // key is a Long, so this resolves to ArrayList.remove(Object) and drops the first
            // equal element, not an index; the other remove calls on Long values here work the
            // same way.
            selectedIds.remove(key);
        } else {
            selectedIds.add(key);
        }
    }

    /**
     * Re-derives the top node's selection from its classes: its id, taken from the last class's
     * cId, is added when every class is selected and removed otherwise. With no classes, classId
     * stays null and tempList empty, so nothing changes.
     */
    private void updateGroupSelection(Map<Long, List<ClassNode>> children) {
        final Set<Map.Entry<Long, List<ClassNode>>> entries = children.entrySet();
        Long classId = null;
        final List<Boolean> tempList = new ArrayList<>();
        for (final Map.Entry<Long, List<ClassNode>> entry : entries) {
            final List<ClassNode> value = entry.getValue();
            for (final ClassNode c : value) {
                final GroupInfo g = c.group;
                classId = c.group.getCId();
                tempList.add(selectedIds.contains(g.getId()));
            }
        }
        boolean parentBoolean = false;

        if (!tempList.isEmpty() && !tempList.contains(false)) {
            parentBoolean = true;
        }
        // 如果子节点都选中了，父节点也要被选中
        if (parentBoolean) {
            selectedIds.add(classId);
        } else if (selectedIds.contains(classId)) {
            // 父节点存在，删除父节点
            selectedIds.remove(classId);
        }
    }

    /**
     * Cascades a class click down to its courses. For the node whose id is pId, course ids are
     * first removed if pId is unselected and then each toggled; e.g. class 20 unselected with
     * course 30 selected and 31 not: 30 is removed, then both are toggled on. If pId is already
     * selected, updateLeafSelection returns early and the toggles clear both.
     */
    private void updateChildSelection(Map<Long, List<ClassNode>> children, final Long pId, final Long cId) {
        final Set<Map.Entry<Long, List<ClassNode>>> entries = children.entrySet();
        //遍历整个孩子
        for (final Map.Entry<Long, List<ClassNode>> entry : entries) {
            final List<ClassNode> value = entry.getValue();
            //班级
            for (final ClassNode root : value) {
                if (pId.equals(root.group.getId())) {
                    final List<ClassNode> classNodeList = root.children.get(pId);
                    updateLeafSelection(classNodeList);
                    if (classNodeList != null) {
                        for (final ClassNode s : classNodeList) {
                            //处理课程
                            toggleId(selectedIds, s.group.getId());
                        }
                    }
                }
                //课程选中了，教室要选， 学校选了儿子也要选
                if (pId.equals(root.group.getParentGroupId()) && (!selectedIds.contains(root.group.getId()) || selectedIds.contains(cId))) {
                    // Applies to nodes whose parent is pId: an unselected node is toggled on, and
                    // a selected one is toggled off only when the top id cId is selected. In
                    // syncSelection's calls, pId is a class and these nodes are its courses.
                    toggleId(selectedIds, root.group.getId());
                }
            }
        }
    }
    /**
     *     selectedIds  选择项
     *     children 全部数据
     * **/
    private void syncSelection(Map<Long, List<ClassNode>> children, ArrayList<Long> selectedIds) {

        // Applies a top-level click to every class: pruneSelection runs first, then each class
        // cascades to its courses and is toggled, and onItemClick toggles the top id afterwards.
        // Example: top 10, class 20 and courses 30 and 31 all unselected end all selected; with
        // all selected, pruneSelection returns at once because 10 is selected, and every id is
        // toggled off.
        Set<Map.Entry<Long, List<ClassNode>>> entries = children.entrySet();
        //去掉之前的选择
        pruneSelection(children, selectedIds);
        for (final Map.Entry<Long, List<ClassNode>> entry : entries) {
            final List<ClassNode> value = entry.getValue();
            for (final ClassNode root : value) {
                final GroupInfo group = root.group;
                //选中课程
                updateChildSelection(root.children, group.getId(), group.getCId());
                //切换该节点的选中状态
                toggleId(selectedIds, group.getId());
            }
        }
    }

    /**
     * Rebuilds selectedIds from groups rather than toggling, so it clears first to avoid
     * duplicates; when groups is null or empty the ids stay as they were but the hint still
     * switches.
     */
    private void setAllSelected(final boolean selected) {
        this.allSelected = selected;
        if (selected) {
            if(Utility.isNotEmpty(groups)){
                selectedIds.clear();
               for(GroupInfo groupInfo : groups){
                   selectedIds.add(groupInfo.getId());
               }
            }
            setHintText(R.string.un_select_all);
        } else {
            setHintText(R.string.select_all);
            selectedIds.clear();
        }
        adapter.notifyDataSetChanged();
    }
    /**
     *     // 父不在 且儿子在，就删除儿子
     *      selectedIds  选择项
     *     children 我们的选中项(全部)
     * **/
    private void pruneSelection(Map<Long, List<ClassNode>> children,
                                ArrayList<Long> selectedIds) {
        // Walks the classes under one top node. If the top id is selected the walk stops at the
        // first class; otherwise each selected class id is removed. updateLeafSelection runs
        // before that removal, so it still sees the class as selected and keeps its course ids.
        final Set<Map.Entry<Long, List<ClassNode>>> entries = children.entrySet();
        for (final Map.Entry<Long, List<ClassNode>> entry : entries) {
            final List<ClassNode> value = entry.getValue();
            //班级
            for (final ClassNode root : value) {
                final GroupInfo group = root.group;
                final Long gId = group.getId();
                final Long cId = group.getCId();
                if(selectedIds.contains(cId)){//上一级已被选中
                    return;//不去选课了
                }
                if (selectedIds.contains(gId)) {//已选中时清除其子节点
                    final List<ClassNode> classNodeList = root.children.get(gId);
                    final Long id = selectedIds.get(selectedIds.indexOf(gId));
                    this.updateLeafSelection(classNodeList);
                    selectedIds.remove(id);
                }
            }
        }

    }

    @Override
    protected void handleResponse(Response response) {
        // Only the request id matched here is parsed as a GroupResp; any other response goes to
        // the base class.
        switch (response.getRequestInfo().getRequestId()) {
            case 349:
                loadGroups((GroupResp) response.getData());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupInfo item) {
        super.bindItem(holder, item);

        holder.setText(R.id.key, item.getName());

        CheckableLinearLayout view = (CheckableLinearLayout) holder.getView(R.id.group);
        view.setCheckableChild((Checkable) holder.getView(cn.soldalix.ui.R.id.checkbox));

        // Membership in selectedIds decides the check mark, so every cascaded change shows once
        // the adapter is notified.
        view.setChecked(selectedIds.contains(item.getId()));
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        headerView.setVisibility(View.VISIBLE);
        adapter.setNewData(groups);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String key) {
        if (StringUtils.isEmpty(key)) {
            adapter.setNewData(groups);
            adapter.notifyDataSetChanged();
            headerView.setVisibility(View.VISIBLE);
        } else {
            // The header is hidden while filtering because setAllSelected acts on all of groups,
            // not on the matches; matching is a case-sensitive substring test on name or pinyin.
            headerView.setVisibility(View.GONE);
            List<GroupInfo> result = new ArrayList<>();
            if (groups != null) {
            for (GroupInfo groupInfo : groups) {
                if ((!StringUtils.isEmpty(groupInfo.getName()) && groupInfo.getName().contains(key))
                        || (!StringUtils.isEmpty(groupInfo.getPinyin()) && groupInfo.getPinyin().contains(key))) {
                    result.add(groupInfo);
                }
            }
            }

            adapter.setNewData(result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // cacheKey feeds both the cached lookup here and the query in onInitViews.
        cacheKey = Utility.getSchoolGroupId(getActivity(), getUserId2(), mGroupNumber);
        final GroupResp groupResp = loadUtility(GroupResp.class, getUserId2(), cacheKey, String.valueOf(349));
        if (groupResp != null && groupResp.getCode() == 1) {
            loadGroups(groupResp);
        }
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        initHandler();
        GroupManager.create(getActivity()).queryPublishGroups(cacheKey, getUserId2(), createResponseListener());
    }

    public GroupInfoData buildResult() {
        // Drops unselected entries from groups itself; with no selected ids nothing is removed and
        // the result's list is null.
        if(Utility.isNotEmpty(groups) && Utility.isNotEmpty(selectedIds)){
            for(Iterator<GroupInfo> it = groups.iterator(); it.hasNext(); ){
                GroupInfo e = it.next();
                if(!selectedIds.contains(e.getId())){
                    it.remove();
                }
            }
        }
        return GroupInfoData.create(Utility.isEmpty(selectedIds)? null : groups, allSelected);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(!needTitle){
            Utility.hideTitleBar(getView(), getActivity());
        }

        // Seeds selectedIds once from the string argument ids; a non-numeric id makes
        // Long.parseLong throw NumberFormatException.
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
            if (Utility.isNotEmpty(mSelectIds)) {
                for (String s : mSelectIds) {
                    selectedIds.add(Long.parseLong(s));
                }
            }
        }
        addSearchBar(this);
        headerView = addSelectAllView();
        selectAllBox = (CheckBox) headerView.findViewById(cn.soldalix.ui.R.id.checkbox);
        // The fragment is its own listener, so onItemClick can detach and reattach it by
        // reference.
        selectAllBox.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setAllSelected(isChecked);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.group) {
            selectAllBox.setChecked(!selectAllBox.isChecked());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupInfo item = (GroupInfo) adapter.getItem(position);
        if (item != null) {
            String type = item.getType(); //2代表课程，3代表教室，4代表年级
            // A top-level row is its own tree key; every other row reaches its top node through
            // cId, which therefore must name a type "4" group present in groupTree.
            Long firstId;
            if ("4".equals(type)) {
                firstId = item.getId();
            } else {
                firstId = item.getCId();
            }
            final ClassNode classNode = groupTree.get(firstId);
            final Map<Long, List<ClassNode>> children = classNode.children;
            if ("4".equals(type)) {//点击年级  children -> 班级
                syncSelection(children, selectedIds);
                // 切换年级节点
                toggleId(selectedIds, firstId);
            } else if ("3".equals(type)) {//点击班级
                // Children are updated before the class toggles, so updateChildSelection sees the
                // class's state from before the click.
                updateChildSelection(children, item.getId(), item.getCId());
                toggleId(selectedIds, item.getId());
                // 更新组(年级)节点
                updateGroupSelection(children);
            } else if ("2".equals(type)) {//点击课程
                // 选中节点
                toggleId(selectedIds, item.getId());
                // 更新叶子节点(父)
                updateNodeSelection(classNode, item.getParentGroupId(), children);
                // 更新组(年级)节点
                updateGroupSelection(children);
            }
            // The header checkbox is set with its listener detached so that setAllSelected does
            // not run and overwrite the cascaded selection.
            if(selectedIds.size() == classes.size()){
                setHintText(R.string.un_select_all);
                selectAllBox.setOnCheckedChangeListener(null);
                selectAllBox.setChecked(true);
                selectAllBox.setOnCheckedChangeListener(this);
            } else {
                // Only this branch writes allSelected; reaching the full count leaves it as it
                // was.
                allSelected = false;
                setHintText(R.string.select_all);
                selectAllBox.setOnCheckedChangeListener(null);
                selectAllBox.setChecked(false);
                selectAllBox.setOnCheckedChangeListener(this);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 选择班级
     */
    public static class ClassNode {
        /**
         * Level string of the node, copied from the group's type when the tree is built.
         */
        public String type;
        public GroupInfo group;             //节点
        /**
         * Keyed by the node's own id; null for type "2" nodes, which never get children.
         */
        public Map<Long, List<ClassNode>> children;         //儿子
    }

}
