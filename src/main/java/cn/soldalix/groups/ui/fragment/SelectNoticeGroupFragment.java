/*
 * Lets the user tick organisation nodes, arranged as roots, middle nodes and leaves, and returns
 * the ticked ones to the caller. onActivityCreated resolves a groupTags value for the group
 * number, binds a cached group list if one exists, and then requests a fresh one. bindGroups turns
 * the flat list into groupTree by node type and gives the flat list to a GroupCheckAdapter. Row
 * taps go through onItemClick, which flips ids in the shared selectedIds list and recomputes
 * parent and root entries through the update helpers; an optional header row ticks or clears every
 * id at once. submitSelection returns the chosen GroupInfo objects as JSON, and getSelectedGroups
 * gives the same set to code holding the fragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoData;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GroupCheckAdapter;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 选择通知对象
 */
@FragmentName("SelectNoticeGroupFragment")
public class SelectNoticeGroupFragment extends PlainListFragment implements
		SearchBar.SearchListener {

	private GroupCheckAdapter groupAdapter;

	private String groupNumber;

	private String groupId;

	private String messageType;

	/**
	 * Ids of every ticked node at any level, parents included; the adapter draws checks from it,
	 * and it can hold preselected ids that match no loaded group.
	 */
	private ArrayList<Long> selectedIds;// 选中的id集合

	private ArrayList<GroupInfo> selectedGroups;

	/**
	 * Root nodes keyed by their cid; bindGroups shows how middle nodes and leaves hang below them.
	 */
	private LinkedHashMap<Long, SelectNode> groupTree;

	/**
	 * Flat list from the last successful bind; the adapter shows it when no search is active, and
	 * selected ids are matched against it.
	 */
	private List<GroupInfo> groups;

	private View selectAllRow;

	private TextView selectAllText;

	private CheckBox selectAllCheckBox;

	protected SearchBar searchBar;

	private String exToast;

	private String groupName;

	/**
	 * Ids given as strings; bindGroups parses them with Long.parseLong on every bind, so each must
	 * be numeric.
	 */
	private ArrayList<String> preselectedIds;

	private String title;

	/**
	 * 是否全选
	 *
	 */
	private boolean selectAll = false;

	/**
	 * 初始时是否全部选中
	 */
	private boolean selectAllOnStart = false;

	/**
	 * 选择全选和全不选的title。默认显示
	 * 
	 */
	private boolean showHeader = true;

	/**
	 * False for instances made by newInstance and true when is_new is absent; when false, the
	 * title bar is hidden.
	 */
	private boolean isNew;

    // 当前年级、班级是否全选
    private boolean groupAllSelected;
    /**
     * Written by the update helpers; childrenAllSelected keeps its last value when no middle node
     * holds the clicked leaf's list.
     */
    private boolean childrenAllSelected;

    /**
	 * 创建选择通知对象界面。
	 * 
	 * @param st
	 *            选中的id列表
	 * @param groupNumber
	 *            编号
	 * @param messageType
	 *            消息类型
	 * @param title
	 *            标题栏显示文本
	 * @param exToast
	 *            提示
	 * @param header
	 *            选择全选和全不选的title。true-显示；false-不显示。
	 * @param selectAll
	 *            选择全部
	 */
	public static SelectNoticeGroupFragment newInstance(ArrayList<String> st,
			String groupNumber, String messageType, String title,
			String exToast, boolean header, boolean selectAll) {
		SelectNoticeGroupFragment f = new SelectNoticeGroupFragment();
		Bundle bundle = new Bundle();
		// The key is written only for a non-empty list, and onCreate checks for it with
		// containsKey.
		if (Utility.isNotEmpty((Collection<?>) st)) {
			bundle.putSerializable("selected_ids_in", st);
		}
		bundle.putString("message_type", messageType);
		bundle.putString("group_number", groupNumber);
		bundle.putString("title", title);
		bundle.putString("ex_toast", exToast);
		bundle.putBoolean("header_view", header);
		bundle.putBoolean("select_all", selectAll);
		// group_id and group_name are not set here, so the sub title falls back to an empty
		// string.
		bundle.putBoolean("is_new", false);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		groupId = args.getString("group_id");
		groupNumber = args.getString("group_number");
		groupName = args.getString("group_name");
		if (args.containsKey("selected_ids_in")) {
			preselectedIds = args
					.getStringArrayList("selected_ids_in");
		}
		if (args.containsKey("ex_toast")) {
			exToast = args.getString("ex_toast");
		}

		showHeader = args.getBoolean("header_view", true);

		selectAllOnStart = args.getBoolean("select_all");

		title = args.getString("title");

		// Without a group number the screen closes, and messageType and isNew are left unset.
		if (StringUtils.isEmpty(groupNumber)) {
			closeSelf();
		} else {
			messageType = args.getString("message_type");

			isNew = args.getBoolean("is_new", true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String userId = getUserId2();

		// Checked state is drawn from selectedIds by the adapter, not by the ListView's choice
		// mode; this replaces the CHOICE_MODE_MULTIPLE set in onViewCreated, which runs earlier.
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
				ProviderUris.Group2.uri, groupNumber, userId);

		if (info == null) {
			closeSelf();// 关闭当前界面
			return;
		}

		String groupTags = info.getPId();
		// groupTags keys both the cache file and the network request, so an empty value closes the
		// screen.
		if (StringUtils.isEmpty(groupTags)) {
			closeSelf();
			return;
		}

		String key = GroupManager.buildFileGroupKey(userId, messageType, null,groupTags);// 缓存文件的key
		GroupResp groupResp = Utility.loadCacheJson(getActivity(), getUserId2(), key,GroupResp.class);
		// The cached list is bound at once so the screen is usable before the server replies; the
		// reply arrives as request 323 and binds again.
		if (groupResp != null && groupResp.getCode() == 1) {// 缓存刷新UI页面
			bindGroups(groupResp);
		}
		initHandler();

		// 年级班级
		GroupManager manager = new GroupManager(getActivity().getApplicationContext());
		manager.getSchoolGroupList(userId, groupTags, messageType, true,new WeakRefResponseListener(this));

		// The list is only created here when bindGroups has not already filled it from the cache,
		// so cached preselections are kept until the network response binds again.
		if (selectedIds == null) {
			selectedIds = new ArrayList<Long>();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Instances from newInstance carry is_new false and so have the title bar hidden.
		if (!isNew) {
			Utility.hideTitleBar(view, getActivity());
		}
		UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
		UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
		if (StringUtils.isEmpty(title)) {
			UIAction.setFragmentTitleRes(this,
					R.string.select_school_notice_person_title);
		} else {
			UIAction.setFragmentTitle(this, title);
		}

		listView = (ListView) view.findViewById(R.id.list);// ListView
		listView.setOnItemClickListener(this);

		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);// 多选

		// Headers are added before setAdapter, since older Android versions reject headers added
		// to a ListView that already has an adapter.
		if (showHeader) {
			addHeaderViews();
		}

		listView.setAdapter(getGroupAdapter());// 适配器
	}

	private GroupCheckAdapter getGroupAdapter() {
		if (groupAdapter == null) {
			groupAdapter = new GroupCheckAdapter(getActivity());
		}
		return groupAdapter;
	}

	/**
	 * 添加头部view
	 */
	private void addHeaderViews() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.search_bar, listView, false);
		searchBar = (SearchBar) v.findViewById(R.id.search_bar);
		searchBar.setOnSearchListener(this);
		// Both headers are added as not selectable, and onItemClick skips positions below
		// getHeaderViewsCount; the select-all row handles its own click through onClick.
		listView.addHeaderView(v, null, false);
		UIAction.hideKeyboardOnScroll(listView, searchBar.getEditText());
		UIAction.hideKeyboardOnTouch(listView, searchBar.getEditText());

		View view = inflater.inflate(R.layout.select_all_view, listView,false);
		selectAllRow = view.findViewById(R.id.group);
		selectAllRow.setOnClickListener(this);
		selectAllCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
		selectAllText = (TextView) view.findViewById(R.id.text);
		selectAllText.setText(R.string.select_all);
		listView.addHeaderView(view, null, false);
	}

	/**
	 * 处理请求返回
	 */
	@Override
	protected void handleResponse(Response response) {
		if (!isAdded()) {
			return;
		}
		final int requestId = response.getRequestInfo().getRequestId();
		switch (requestId) {
		case 323:// 年级，班级 (GroupManager.getSchoolGroupList)
			GroupResp groupResp = (GroupResp) response.getData();
			if (groupResp != null && groupResp.getCode() == 1) {
				bindGroups(groupResp);
			}
			break;
		default:
			super.handleResponse(response);
			break;
		}
	}

	private void bindGroups(GroupResp groupResp) {
		// A failed or empty response leaves the previous tree, list and adapter content in place.
		if (groupResp == null || groupResp.getCode() != 1) {
			return;
		}
		groups = groupResp.places;
		if (Utility.isEmpty((Collection<?>) groups)) {
			return;
		}
		// 所有信息节点按树来组织,一年级==》一班
		groupTree = new LinkedHashMap<Long, SelectNode>();
		if (selectedIds == null) {
			selectedIds = new ArrayList<Long>();
		}
		// Preselected ids are merged on each bind; the contains check keeps a second bind from
		// duplicating them.
		if (Utility.isNotEmpty((Collection<?>) preselectedIds)) {
			for (String s : preselectedIds) {
				if (!StringUtils.isEmpty(s)) {
					Long preselectedId = Long.parseLong(s);
					if (!selectedIds.contains(preselectedId)) {
						selectedIds.add(preselectedId);
					}
				}
			}
		}

		// Nodes are linked in list order, so each root must come before its middle nodes and each
		// middle node before its leaves; otherwise groupTree.get returns null and the dereference
		// below throws.
		for (GroupInfo info : groups) {
			if(selectAllOnStart){
				if (!selectedIds.contains(info.getId())) {
					selectedIds.add(info.getId());
				}
			}
			Long parentId = info.getParentId();
			Long pid = info.cid; // 根节点Id

			String type = info.getType();
			// Roots need parentId 0 and type 3, and the unboxing comparison needs a non-null
			// parentId.
			if (parentId == 0L && "3".equals(type)) {// 根节点
				SelectNode node = new SelectNode();
				node.info = info;
				node.type = "3";
				node.children = new LinkedHashMap<Long, List<SelectNode>>();
				groupTree.put(pid, node);
			} else if ("2".equals(type)) {// 中间节点
				SelectNode topNode = groupTree.get(pid);
				SelectNode node = new SelectNode();
				node.info = info;
				node.type = "2";
				if (node.children == null) {
					node.children = new LinkedHashMap<Long, List<SelectNode>>();
				}
				// 将当前节点加入根节点的children
				List<SelectNode> children = topNode.children.get(parentId);
				if (children == null) {
					children = new ArrayList<SelectNode>();
				}
				children.add(node);
				topNode.children.put(parentId, children);
			} else if ("1".equals(type)) {
				SelectNode topNode = groupTree.get(pid);
				Map<Long, List<SelectNode>> topNodeChildren = topNode.children;
				List<SelectNode> middleNodeList = topNodeChildren.get(topNode.info.getId());
				for (SelectNode middleNode : middleNodeList) {
					// 找到父节点，将当前节点作为叶子节点添加进去
					if (middleNode.info.getId().equals(parentId)) {
						Map<Long, List<SelectNode>> midddleNodeChildren = middleNode.children;
						List<SelectNode> nodes = midddleNodeChildren.get(parentId);
						if (nodes == null) {
							nodes = new ArrayList<SelectNode>();
						}
						SelectNode leafNode = new SelectNode();
						leafNode.type = "1";
						leafNode.info = info;
						nodes.add(leafNode);
						midddleNodeChildren.put(parentId, nodes);
					}
				}
			}
		}
		
		GroupCheckAdapter adapter = getGroupAdapter();
		// The adapter shows the flat list, not the tree; the tree only drives selection.
		adapter.setItems(groups);
		adapter.notifyDataSetChanged();
		if(showHeader){
			refreshSelectAll();
		}
	}

	/**
	 * 根据同级叶子节点的选中状态更新其父节点的选中状态
	 * 
	 * @param node
	 *            根节点
	 * @param parentId
	 *            被点击节点的parentId
	 * @param children
	 *            根节点的children
	 */
	private void updateChildSelection(SelectNode node, Long parentId,
			Map<Long, List<SelectNode>> children) {
		// childList is the root's middle nodes. Only the one holding a list under the leaf's
		// parentId matters, and the loop stops after it. If every leaf in that list is ticked, the
		// middle id is added; otherwise it is removed. For example, middle 20 with leaves 30 and
		// 31 both ticked adds 20.
		List<SelectNode> childList = children.get(node.info.getId());
		List<Boolean> flags = new ArrayList<Boolean>();
		for (SelectNode selectNode : childList) {
			List<SelectNode> keyNodes = selectNode.children.get(parentId);// 同级child
			if (keyNodes == null) {
				continue;
			}
			for (SelectNode keyNode : keyNodes) {// 记录sub child的选中状态
				Long keyNodeId = keyNode.info.getId();
				flags.add(selectedIds.contains(keyNodeId));
			}
			childrenAllSelected = !flags.contains(false);// 全选
			break;
		}
		if (childrenAllSelected) {
			selectedIds.add(parentId);
		} else if (selectedIds.contains(parentId)) {
			selectedIds.remove(parentId);
		}
	}

	/**
	 * 去除list中节点的选中状态，遇到父节点已选中的节点即停止
	 * 
	 * @param list
	 *            要去除选中状态的节点
	 */
	private void deselectNodes(List<SelectNode> list) {
		if (Utility.isEmpty((Collection<?>) list)) {
			return;
		}
		for (SelectNode node : list) {
			GroupInfo info = node.info;
			// For siblings sharing one parent, this removes all their ids when the parent is
			// unticked and none when it is ticked, because the return fires at the first node.
			if (!selectedIds.contains(info.getParentId())) {// info的父节点不存在选中状态
				Long id = info.getId();
				selectedIds.remove(id);
			} else {// 其父节点存在选中状态
				return;
			}
		}
	}

	/**
	 * 若list中存在id，去除；否则，加入
	 * 
	 * @param list
	 *            原数据
	 * @param id
	 *            新增/删除节点
	 */
	private void toggleId(List<Long> list, Long id) {
		// id is a Long, so remove takes the List.remove(Object) overload and deletes the value,
		// not the element at that index.
		boolean exists = list.contains(id);
		if (exists) {
			list.remove(id);
		} else {
			list.add(id);
		}
	}

	/**
	 * 根据所有子节点的选中状态更新其父节点的选中状态
	 * 
	 * @param children
	 *            根节点的children
	 */
	private void updateGroupSelection(Map<Long, List<SelectNode>> children) {
		// Collects the tick state of every middle node under the root and ticks the root only when
		// all are ticked. parentId ends as the last node's parentId, which is the root id in a
		// consistent tree. With no middle nodes the flags stay empty and nothing is ticked.
		Set<Entry<Long, List<SelectNode>>> childNodes = children.entrySet();
		Iterator<Entry<Long, List<SelectNode>>> iterator = childNodes.iterator();
		Long parentId = null;
		List<Boolean> flags = new ArrayList<Boolean>();
		while (iterator.hasNext()) {

			Entry<Long, List<SelectNode>> next = iterator.next();

			List<SelectNode> value = next.getValue();
			for (SelectNode node : value) {

				GroupInfo info = node.info;

				parentId = node.info.getParentId();

				boolean contains = selectedIds.contains(info.getId());// 当前节点的选中状态

				flags.add(contains);
			}
		}

		groupAllSelected = !flags.isEmpty() && !flags.contains(false);// 全选

		if (groupAllSelected) {
			selectedIds.add(parentId);
		} else if (selectedIds.contains(parentId)) {
			selectedIds.remove(parentId);
		}
	}

	/**
	 * 反转被点击节点的子节点的选中状态，并更新其同级节点的选中状态
	 * 
	 * @param selectNodeChildren
	 *            要遍历的children
	 * @param selectNodeParentId
	 *            被点击节点的Id
	 * @param selectNodeParentParentId
	 *            被点击节点的父Id
	 */
	private void updateSubgroupSelection(Map<Long, List<SelectNode>> selectNodeChildren,
			Long selectNodeParentId, Long selectNodeParentParentId) {
		// The node whose id is the clicked one has its child list cleared and then flipped. Its
		// child list must exist under its own id, or the loop over it throws. Nodes whose parent
		// is the clicked one are flipped when unticked, or when ticked while the clicked node's
		// parent is ticked. For a middle click on unticked 20, with leaf 30 ticked and 31 not,
		// deselectNodes removes 30 and the flips add 30 and 31.
		Set<Entry<Long, List<SelectNode>>> allChildNodes = selectNodeChildren.entrySet();
		Iterator<Entry<Long, List<SelectNode>>> allChildIterator = allChildNodes.iterator();
		while (allChildIterator.hasNext()) {
			Entry<Long, List<SelectNode>> selectNodes = allChildIterator.next();
			List<SelectNode> selectNodeList = selectNodes.getValue();
			for (SelectNode node : selectNodeList) {
				GroupInfo nodeInfo = node.info;
				if (selectNodeParentId.equals(nodeInfo.getId())) {
					List<SelectNode> subSelectNodes = node.children.get(selectNodeParentId);// 获取当前选中节点的子节点
					deselectNodes(subSelectNodes);// 取消子节点中所有选中了的节点

					for (SelectNode subSelectNode : subSelectNodes) {
						Long subSelectNodeId = subSelectNode.info.getId();
						toggleId(selectedIds, subSelectNodeId);
					}
				}
				if (selectNodeParentId.equals(nodeInfo.getParentId())) {
					boolean contains = selectedIds.contains(nodeInfo.getId());

					if (!contains || (contains && selectedIds.contains(selectNodeParentParentId))) {
						// 若当前节点未被选中或（被选中且其父节点存在于选中集合中），反转当前child在结果中的选中状态
						toggleId(selectedIds, nodeInfo.getId());
					}
				}
			}
		}
	}

	/**
	 * 同步所选节点状态-selectNode
	 *
	 * @param selectNode：根节点的children
	 * @param selectIds：被记录为选中状态的值集合
	 */
	private void syncSelection(Map<Long, List<SelectNode>> selectNode, ArrayList<Long> selectIds) {
		// Used for a root click with the root's middle nodes. With root 10, middle 20 and leaves
		// 30 and 31 all unticked, 30, 31 and 20 are added, and onItemClick then adds 10. On a
		// second click 10 is ticked, so clearUnselectedParents stops at once and every id is
		// flipped back out.
		Set<Entry<Long, List<SelectNode>>> temp = selectNode.entrySet();
		Iterator<Entry<Long, List<SelectNode>>> iterator = temp.iterator();

		clearUnselectedParents(selectNode, selectIds);

		while (iterator.hasNext()) {
			Entry<Long, List<SelectNode>> next = iterator.next();
			List<SelectNode> value = next.getValue();
			for (SelectNode node : value) {
				GroupInfo nodeInfo = node.info;

				Long clickNodeId = nodeInfo.getId();

				Map<Long, List<SelectNode>> allChildNodes = node.children;
				Long parentId = nodeInfo.getParentId();
				updateSubgroupSelection(allChildNodes, clickNodeId, parentId);

				toggleId(selectIds, clickNodeId);
			}
		}
	}

	/**
	 * 清除已选中节点及其子节点的选中状态，遇到父节点已选中时停止
	 * 
	 * @param selectNode
	 *            根节点的children
	 * @param selectIds
	 *            被记录为选中状态的值集合
	 */
	private void clearUnselectedParents(Map<Long, List<SelectNode>> selectNode, ArrayList<Long> selectIds) {
		// Returns at the first node whose parent is ticked. Otherwise each ticked node is
		// unticked. deselectNodes receives that node's children but removes nothing, because their
		// parent is still ticked when it checks.
		Set<Entry<Long, List<SelectNode>>> selectNodes = selectNode.entrySet();
		Iterator<Entry<Long, List<SelectNode>>> iteratorSelectNodes = selectNodes.iterator();

		while (iteratorSelectNodes.hasNext()) {
			Entry<Long, List<SelectNode>> entry = iteratorSelectNodes.next();
			List<SelectNode> value = entry.getValue();
			for (SelectNode selectNod : value) {
				GroupInfo info = selectNod.info;
				Long id = info.getId();
				Long parentId = info.getParentId();
				if (selectIds.contains(parentId)) {
					return;
				}
				if (selectIds.contains(id)) {
					// get(indexOf(id)) yields the stored Long equal to id, and passing that Long
					// to remove deletes by value.
					Long indexOf = selectIds.get(selectIds.indexOf(id));
					deselectNodes(selectNod.children.get(indexOf));// 去除此节点的子节点
					selectIds.remove(indexOf);
				}
			}
		}


	}

	/**
	 * 全选/取消全选
	 */
	private void toggleSelectAll() {
		// selectAll holds the state from the last refreshSelectAll. When everything was ticked
		// this clears all ids; otherwise it adds every loaded id, including ones a search is
		// hiding.
		if (selectAll) {
			if (selectedIds != null) {
				selectedIds.clear();
			}
		} else if (groups != null && !groups.isEmpty()) {
			// 保存所有节点id。
			for (GroupInfo group : groups) {
				if (!selectedIds.contains(group.getId())) {
					selectedIds.add(group.getId());
				}
			}
		}
		refreshSelectAll();
	}

	/**
	 * 点击确定按钮，返回选中的群组
	 */
	private void submitSelection() {
		// With nothing ticked the screen stays open and shows exToast, if one was given.
		if (Utility.isEmpty((Collection<?>) selectedIds)) {
			if (!StringUtils.isEmpty(exToast)) {
				showShortToast(exToast);
			}
		} else {
			if (Utility.isEmpty((Collection<?>) groups)) {
				return;
			}
			selectedGroups = new ArrayList<GroupInfo>();
			// Ids become GroupInfo objects in selectedIds order; ids with no loaded group are
			// skipped, and a repeated id yields its group once, as judged by contains.
			for (Long ll : selectedIds) {
				for (GroupInfo info : groups) {
					if (ll.equals(info.getId())) {
						if (!selectedGroups.contains(info)) {
							selectedGroups.add(info);
						}
					}
				}
			}

			// Collections.sort is stable, so groups whose keys compare equal keep their order from
			// selectedIds.
			Collections.sort(selectedGroups, new GroupInfoComparator());
			GroupResp requestInfo = new GroupResp();
			requestInfo.setGroups(selectedGroups);
			Intent intent = new Intent();
			intent.putExtra("text", requestInfo.toJsonString());// 选中的（包括父节点）
			// select_all is written only when true, so otherwise the caller finds the extra
			// absent.
			if (selectAll) {
				intent.putExtra("select_all", true);
			}
			setResultAndFinish(intent);
		}
	}

	/**
	 * 刷新全选条目的显示状态
	 */
	private void refreshSelectAll() {
		// The select-all views exist only when showHeader is set, which is why bindGroups and
		// onItemClick check it before calling here.
		if (groups == null || groups.isEmpty()) {// 刷新全选的UI
			selectAllRow.setVisibility(View.GONE);
			selectAllRow.setVisibility(View.VISIBLE);
		}
		// 所选的id 不为空
		if (selectedIds != null && !selectedIds.isEmpty()) {// 如果已选id列表不为空
			// Only counts are compared: 5 loaded groups and 5 selected ids show as all selected.
			if (selectedIds.size() == groups.size()) {
				selectAllText.setText(R.string.un_select_all);
				selectAllCheckBox.setChecked(true);
				selectAll = true;
			} else {
				selectAllText.setText(R.string.select_all);
				selectAllCheckBox.setChecked(false);
				selectAll = false;
			}
		} else {
			selectAllText.setText(R.string.select_all);
			selectAllCheckBox.setChecked(false);
			selectAll = false;
		}
		GroupCheckAdapter adapter = getGroupAdapter();
		adapter.setSelectedIds(selectedIds);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_right_img_btn) {// 标题右侧确定按钮
			submitSelection();
		} else if (id == R.id.group) {
			toggleSelectAll();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 点击列表项的回调接口
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (Utility.isEmpty((Collection<?>) groups)) {
			return;
		}

		if (parent instanceof ListView) {
			final int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
			if (position - headerViewsCount < 0)
				return;
		}

		// getItemAtPosition follows the adapter's current items, so taps also work on a filtered
		// search list; every tree lookup starts from the root found by cid.
		GroupInfo info = (GroupInfo) parent.getItemAtPosition(position);
		String type = info.getType();
		Long clickId = info.getId();// 当前列表项的Id
		Long pid = info.cid; // 根节点id

		SelectNode clickNode = groupTree.get(pid);// 树根节点

		Long clickNodeParentId = info.getParentId();// 点击的列表项Info中的父Id

		Map<Long, List<SelectNode>> clickNodeChildren = clickNode.children;// 根节点的所有子nodes

		// A root click updates all its middle nodes and leaves before flipping the root itself.
		if ("3".equals(type)) {// 根节点
			syncSelection(clickNodeChildren, selectedIds);

			toggleId(selectedIds, clickId);// 反选
		} else if ("2".equals(type)) {// 中间节点

			// A middle click flips its leaves first, then itself, then rechecks whether the root
			// is fully ticked.
			updateSubgroupSelection(clickNodeChildren, clickId, clickNode.info.getParentId());

			toggleId(selectedIds, clickId);
			updateGroupSelection(clickNodeChildren);
		} else {
			// A leaf click flips the leaf, then updates its middle node, then the root; the root
			// check reads the middle ids written just before.
			toggleId(selectedIds, clickId);
			updateChildSelection(clickNode, clickNodeParentId, clickNodeChildren);
			updateGroupSelection(clickNodeChildren);
		}
		if (showHeader) {
			refreshSelectAll();
		} else {
			// Without header views refreshSelectAll cannot run, so the adapter gets the ids here
			// directly.
			GroupCheckAdapter adapter = getGroupAdapter();
			adapter.setSelectedIds(selectedIds);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 搜索内容变化时触发
	 */
	@Override
	public void onSearchTextChanged(SearchBar sb, String key) {
		// An empty key restores the full list and the select-all row, which stays hidden while
		// filtering.
		if (StringUtils.isEmpty(key)) {
			GroupCheckAdapter adapter = getGroupAdapter();
			adapter.setItems(groups);
			adapter.notifyDataSetChanged();
			selectAllRow.setVisibility(View.VISIBLE);
			return;
		}
		selectAllRow.setVisibility(View.GONE);
		List<GroupInfo> searchGroups = new ArrayList<GroupInfo>();
		for (GroupInfo group : groups != null ? groups : new ArrayList<GroupInfo>()) {
			// Matching is a case-sensitive substring test on the name first and the pinyin second,
			// and a group is added once even if both match.
			if (!StringUtils.isEmpty(group.getName())
					&& group.getName().contains(key)) {
				searchGroups.add(group);
			} else if (!StringUtils.isEmpty(group.getPinyin())
					&& group.getPinyin().contains(key)) {
				searchGroups.add(group);
			}
		}
		GroupCheckAdapter adapter = getGroupAdapter();
		adapter.setItems(searchGroups);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 当搜索条被清除时触发
	 */
	@Override
	public void onSearchCleared(SearchBar sb) {
		selectAllRow.setVisibility(View.VISIBLE);
		GroupCheckAdapter adapter = getGroupAdapter();
		adapter.setItems(groups);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取选中的组织机构数据
	 *
	 * @return 选中的组织机构数据
	 */
	public GroupInfoData getSelectedGroups() {
		// Uses the same id-to-group matching as submitSelection but leaves the result unsorted. It
		// returns an empty GroupInfoData when nothing is ticked or no list is loaded.
		if (Utility.isEmpty((Collection<?>) selectedIds)) {
			return GroupInfoData.newEmpty();
		}
		if (Utility.isEmpty((Collection<?>) groups)) {
			return GroupInfoData.newEmpty();
		}
		selectedGroups = new ArrayList<GroupInfo>();
		for (Long ll : selectedIds) {
			for (GroupInfo info : groups) {
				if (ll.equals(info.getId())) {
					if (!selectedGroups.contains(info)) {
						selectedGroups.add(info);
					}
				}
			}
		}

		GroupInfoData data = GroupInfoData.create(selectedGroups, selectAll);

		return data;
	}

	/** 按排序字段比较的比较器 */
	private class GroupInfoComparator implements Comparator {

		/**
		 * A group with a null sort key compares equal to any other group.
		 */
		public int compareSortKeys(GroupInfo person1, GroupInfo person2) {
			if (person1.getSort() != null && person2.getSort() != null) {
                return person1.getSort().compareTo(person2.getSort());
            }
			return 0;
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareSortKeys((GroupInfo) lhs, (GroupInfo) rhs);
		}
	}

	@Override
	protected int getListMode() {
		return -1;
	}

	/**
	 * 选择对象节点
	 */
	public static class SelectNode {
		/**
		 * "3" for a root, "2" for a middle node and "1" for a leaf.
		 */
		public String type;
		public GroupInfo info;
		/**
		 * One list stored under the parentId its children carry, which is this node's own id in a
		 * consistent tree; null for leaves.
		 */
		public Map<Long, List<SelectNode>> children;
	}

}
