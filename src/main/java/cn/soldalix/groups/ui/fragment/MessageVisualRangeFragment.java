/*
 * Lets the user choose who can see a message for one group and message type: public, private, or a
 * custom audience of picked members or groups. The fragment arguments read in onCreate key the
 * saved choice in UserSettings. onActivityCreated rebuilds the option list from that saved choice
 * and from a cached custom pick, and one shared adapter draws the list. Tapping a plain option
 * checks it at once. Tapping the custom option opens a member or group picker, whose result comes
 * back through onActivityResult and is cached. The confirm button stores selectedItem and returns
 * it to the caller as JSON.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.data.SelectableItem;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.SelectNoticeGroup;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.CheckableItemViews;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息可见范围
 */
@FragmentName("MessageVisualRangeFragment")
public class MessageVisualRangeFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Copied from the fragment arguments in onCreate; groupNumber and messageType, together with
	 * getUserId2(), key every read and write to UserSettings in this class.
	 */
	private String groupId;
	private String groupNumber;
	private String groupName;
	/**
	 * When equal to "5" or "9", the custom option picks groups and shows a group count; any other
	 * value picks members.
	 */
	private String groupType;
	private String messageType;

	/**
	 * The option last tapped or restored, which is not always the one shown checked: tapping the
	 * custom option sets it before its picker returns. It is what the confirm button saves.
	 */
	private SelectableItem selectedItem;

	private ListView listView;

	private VisualRangeAdapter adapter;
	/**
	 * Built in onActivityCreated and cleared in onDestroyView; the adapter is given this same
	 * list.
	 */
	private List<SelectableItem> items;

	/**
	 * Created lazily because onViewCreated attaches the adapter before onActivityCreated fills
	 * items. groupType is already set by onCreate at that point and is copied into the adapter
	 * once.
	 */
	private VisualRangeAdapter getOrCreateAdapter() {
		if (adapter == null) {
			Context context = getActivity();
			adapter = new VisualRangeAdapter(context, groupType);
		}
		return adapter;
	}

	private List<SelectableItem> buildVisualRangeItems() {
		// Reads the saved option. Its tag decides which newly built item is checked, and the
		// public option is used when nothing is saved.
		selectedItem = UserSettings.getVisualRang(getActivity(), getUserId2(), groupNumber, messageType);
		String selectedTag = "visual_public";
		if (selectedItem != null) {
			selectedTag = selectedItem.getTag();
		}
		List<SelectableItem> list = new ArrayList<SelectableItem>();

		SelectableItem item = new SelectableItem();
		item.setTag("visual_public");
		item.setName(getString(R.string.message_visual_public));
		item.setClick(false);
		// On a tag match, selectedItem is replaced by the new list item, so later setInfo calls
		// change the object the adapter shows. If the saved tag matches no option, selectedItem
		// keeps the loaded object and no row is checked.
		if (StringUtils.isSameIgnoreCase(selectedTag, item.getTag())) {
			item.setSelected(true);
			selectedItem = item;
		} else {
			item.setSelected(false);
		}
		list.add(item);

		item = new SelectableItem();
		item.setTag("visual_private");
		item.setName(getString(R.string.message_visual_private));
		item.setClick(false);
		if (StringUtils.isSameIgnoreCase(selectedTag, item.getTag())) {
			item.setSelected(true);
			selectedItem = item;
		} else {
			item.setSelected(false);
		}
		list.add(item);

		// An item with no tag becomes a section divider row, because getItemViewType returns 0 for
		// an empty tag.
		item = new SelectableItem();
		list.add(item);

		item = new SelectableItem();
		item.setTag("private_part_publish");
		item.setName(getString(R.string.message_visual_part_publish));
		item.setClick(true);
		if (StringUtils.isSameIgnoreCase(selectedTag, item.getTag())) {
			item.setSelected(true);
			selectedItem = item;
		} else {
			item.setSelected(false);
		}
		// Restores the last custom pick for this option under the "cc" key. The row can then show
		// its count, and the picker can preselect those entries.
		GroupSelection selection = UserSettings.getCachedPerson(getActivity(), getUserId2(), groupNumber, messageType, "cc", "private_part_publish");
		if (selection != null) {
			item.setInfo(selection);
		}
		list.add(item);

		return list;
	}

	/**
	 * Checks the one row whose tag matches selectedItem, ignoring case, clears all the others,
	 * then redraws. With no selectedItem nothing changes.
	 */
	private void updateCheckedState() {
		if (selectedItem != null) {
			String selectedTag = selectedItem.getTag();
			for (SelectableItem item : items) {
				if (StringUtils.isSameIgnoreCase(selectedTag, item.getTag())) {
					item.setSelected(true);
				} else {
					item.setSelected(false);
				}
			}
			VisualRangeAdapter adapter = getOrCreateAdapter();
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	}

	@Nullable
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pref_sub_list_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is built only here, after onViewCreated has attached the adapter, so the rows
		// appear once the saved state has been read.
		VisualRangeAdapter adapter = getOrCreateAdapter();
		items = buildVisualRangeItems();
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that come back OK with data are handled here. Anything else goes to the
		// superclass, and the end of this method then restores selectedItem.
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (selectedItem == null) {
				return;
			}
			String selectedTag = selectedItem.getTag();
			switch (requestCode) {
				// Result from the member picker: the "text" extra holds a JSON array of
				// GroupRelationInfo.
				case 1: {//发布范围
					String result = data.getStringExtra("text");
					// An empty result stores an empty selection for the option without checking
					// it, so the option that was checked before stays checked.
					if (StringUtils.isEmpty(result)) {
						GroupSelection itemSelection = new GroupSelection();
						itemSelection.setInfos(null);
						getOrCreateAdapter().notifyDataSetChanged();
						selectedItem.setInfo(itemSelection);
						UserSettings.setPersonCache(getActivity(), getUserId2(), groupNumber, messageType, "cc", selectedTag, itemSelection);
						break;
					}
					Type stype = new TypeToken<ArrayList<GroupRelationInfo>>() {
					}.getType();
					ArrayList<GroupRelationInfo> selectPeopleInfo = null;
					// A parse failure is swallowed and leaves selectPeopleInfo null, which falls
					// into the empty branch below.
					try {
						selectPeopleInfo = (ArrayList<GroupRelationInfo>) GsonUtil.getGson().fromJson(result, stype);
					} catch (Exception e) {
					}
					// Only a non-empty pick is cached and followed by updateCheckedState, which
					// checks the custom option because selectedItem was set to it on tap.
					if (selectPeopleInfo != null && !selectPeopleInfo.isEmpty()) {
						GroupSelection itemSelection = new GroupSelection();
						itemSelection.setInfos(selectPeopleInfo);
						UserSettings.setPersonCache(getActivity(), getUserId2(), groupNumber, messageType, "cc", selectedTag, itemSelection);
						selectedItem.setInfo(itemSelection);
						updateCheckedState();
					} else {
						GroupSelection itemSelection = new GroupSelection();
						itemSelection.setInfos(null);
						UserSettings.setPersonCache(getActivity(), getUserId2(), groupNumber, messageType, "cc", selectedTag, itemSelection);
						selectedItem.setInfo(itemSelection);
						getOrCreateAdapter().notifyDataSetChanged();
					}
					break;
				}
				// Result from the group picker: "text" is parsed by GroupResp.parseResp. Empty
				// text, a null response or an empty group list all store an empty selection
				// without checking the option.
				case 2: {//选择的群
					String result = data.getStringExtra("text");
					if (StringUtils.isEmpty(result)) {
						GroupSelection itemSelection = new GroupSelection();
						itemSelection.setGroupInfos(null);
						selectedItem.setInfo(itemSelection);
						getOrCreateAdapter().notifyDataSetChanged();
						UserSettings.setPersonCache(getActivity(), getUserId2(), groupNumber, messageType, "cc", selectedTag, itemSelection);
						break;
					}
					GroupResp resp = GroupResp.parseResp(result);
					if (resp == null) {
						GroupSelection itemSelection = new GroupSelection();
						itemSelection.setGroupInfos(null);
						selectedItem.setInfo(itemSelection);
						getOrCreateAdapter().notifyDataSetChanged();
						UserSettings.setPersonCache(getActivity(), getUserId2(), groupNumber, messageType, "cc", selectedTag, itemSelection);
						break;
					}
					List<GroupInfo> groupList = resp.getGroups();
					if (groupList != null && !groupList.isEmpty()) {
						GroupSelection itemSelection = new GroupSelection();
						itemSelection.setGroupInfos(groupList);
						selectedItem.setInfo(itemSelection);
						UserSettings.setPersonCache(getActivity(), getUserId2(), groupNumber, messageType, "cc", selectedTag, itemSelection);
						updateCheckedState();
					} else {
						GroupSelection itemSelection = new GroupSelection();
						itemSelection.setGroupInfos(null);
						selectedItem.setInfo(itemSelection);
						getOrCreateAdapter().notifyDataSetChanged();
						UserSettings.setPersonCache(getActivity(), getUserId2(), groupNumber, messageType, "cc", selectedTag, itemSelection);
					}
					break;
				}
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
		// A pick that is cancelled or returns nobody keeps the option that is still checked.
		if ((requestCode == 1 || requestCode == 2) && items != null && selectedItem != null && !selectedItem.isSelected()) {
			// Example: public was checked, the custom option was tapped, and the picker returned
			// nobody. The custom item is still unchecked, so selectedItem goes back to the public
			// item and confirm saves public.
			for (SelectableItem checked : items) {
				if (checked.isSelected()) {
					selectedItem = checked;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.title_right_img_btn) {
			// With no selection the confirm button does nothing, and the screen stays open.
			if(selectedItem==null){
				return;
			}
			// Saves the choice under the same key that buildVisualRangeItems reads, then returns
			// it as JSON in the "text" extra.
			UserSettings.setVisualRang(getActivity(), getUserId2(), groupNumber, messageType, selectedItem);
			Intent up = new Intent();
			up.putExtra("text", selectedItem.toJson());
			setResultAndFinish(up);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null. The keys are read with no defaults, so a missing key
		// leaves its field null.
		Bundle bundle = getArguments();
		groupId = bundle.getString("group_id");
		groupNumber = bundle.getString("group_number");
		groupName = bundle.getString("group_name");
		groupType = bundle.getString("group_type");
		messageType = bundle.getString("message_type");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Empties and drops the option list together with the view.
		if (items != null) {
			items.clear();
			items = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores taps on ListView header rows: position minus the header count is below 0 only
		// for a header.
		if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
			SelectableItem item = (SelectableItem) parent.getItemAtPosition(position);
			this.selectedItem = item;
			// Options marked clickable open a picker and become checked only when it returns a
			// non-empty pick; other options are checked at once.
			if (item.isClick()) {
				// For group types "5" and "9" the picker chooses groups and returns with request
				// code 2.
				if ("5".equals(groupType) || "9".equals(groupType)) {
					ArrayList<String> list = null;
					GroupSelection g = item.getInfo();
					if (g != null) {
						List<GroupInfo> selectedGroupInfo = g.getGroupInfos();
						if (selectedGroupInfo != null && !selectedGroupInfo.isEmpty()) {
							list = new ArrayList<String>();
							// Passes the group ids already chosen, without duplicates, so the
							// picker can preselect them. The list stays null when nothing was
							// chosen.
							for (GroupInfo info : selectedGroupInfo) {
								String groupIdTemp = info.getGroupId();
								if (!list.contains(groupIdTemp)) {
									list.add(groupIdTemp);
								}
							}
						}
					}
					Intent intent = SelectNoticeGroup.createIntent(getActivity(), groupId, groupName, groupNumber, list, false);
					SelectNoticeGroup.putTitle(intent, getString(R.string.message_visual_part_publish));
					SelectNoticeGroup.putHeaderView(intent, false);
					startActivityForResult(intent, 2);
				} else {
					ArrayList<String> list = null;
					GroupSelection g = item.getInfo();
					if (g != null) {
						List<GroupRelationInfo> select = g.getInfos();
						if (select != null && !select.isEmpty()) {
							list = new ArrayList<String>();
							for (GroupRelationInfo info : select) {
								String relationId = info.getUserId();
								// Duplicate user ids are dropped, so each chosen member is
								// preselected once; the list stays null when the cache holds
								// nobody.
								if (!list.contains(relationId)) {
									list.add(relationId);
								}
							}
						}
					}
					// The current user's id goes to GroupMembers as its own list, separate from
					// the preselected members.
					ArrayList<String> getInfo = new ArrayList<String>();
					getInfo.add(getUserId2());
					Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber,
							groupName, true, list, getInfo);
					// Message type "1006" sets select type 6 on the member picker.
					if ("1006".equals(messageType)) {
						GroupMembers.putSelectType(intent, 6);
					}
					GroupMembers.putShowSelectAll(intent, false);
					GroupMembers.putShowGroupInfo(intent, true);
					// Request code 1 routes the member picker's JSON result to the first case of
					// onActivityResult.
					startActivityForResult(intent, 1);
				}
			} else {
				updateCheckedState();
			}
		}
	}

	@Override
	public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		UIAction.setLeftImageButton(root, R.drawable.ic_back, this);
		UIAction.setRightImageButton(root, R.drawable.ic_ok, this);
		UIAction.setFragmentTitleRes(this, R.string.message_visual_range);
		UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));

		listView = (ListView) root.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setAdapter(getOrCreateAdapter());
	}

	/**
	 * Draws tagged items as checkable rows and untagged items as section dividers, using the view
	 * type from getItemViewType.
	 */
	private class VisualRangeAdapter extends SectionedListAdapter {

		private LayoutInflater inflater;
		private Context context;
		private String groupType;

		public VisualRangeAdapter(Context context, String groupType) {
			this.context = context;
			this.groupType = groupType;
			inflater = LayoutInflater.from(context);
			setShowLastDivider(false);
		}

		@Override
		protected int getDividerRes(int position, boolean isLast) {
			// The last row gets the check-list divider drawable, and every other row gets the
			// empty one.
			return isLast ? R.drawable.bg_check_list_item_divider : R.drawable.bg_pref_item_divider_none;
		}

		@Override
		public View createItemView(int position, View convertView, ViewGroup parent, int type) {
			View view = null;
			switch (type) {
				case 0:
					// Divider rows have no bound data, so a recycled view is reused as it is.
					view = (convertView == null) ? inflater.inflate(R.layout.list_section_divider_item, parent, false) : convertView;
					break;

				case 1: {
					ViewHolder holder = null;
					// A new row stores a ViewHolder in its tag, so recycled rows skip the
					// findViewById lookups.
					if (convertView == null) {
						view = inflater.inflate(R.layout.select_list_item_a, parent, false);
						holder = new ViewHolder();
						holder.container = view.findViewById(R.id.group);
						holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
						holder.titleView = (TextView) view.findViewById(R.id.key);
						holder.valueView = (TextView) view.findViewById(R.id.value);
						holder.arrowView = (ImageView) view.findViewById(R.id.arrow);
						((CheckableItemViews.CheckableLayout) holder.container).setCheckableChild(holder.checkBox);
						view.setTag(holder);
					} else {
						view = convertView;
						holder = (ViewHolder) view.getTag();
					}
					bindItem(position, holder);
					break;
				}

				default:
					view = convertView;
					break;
			}
			return view;
		}

		private void bindItem(int position, ViewHolder holder) {
			SelectableItem item = (SelectableItem) getItem(position);
			holder.titleView.setText(StringUtils.nullToEmpty(item.getName()));
			// Plain options show no value and no arrow. The custom option shows an arrow and a
			// count of what was picked.
			if (!item.isClick()) {
				holder.valueView.setText("");
				holder.arrowView.setVisibility(View.GONE);
			} else {
				holder.arrowView.setVisibility(View.VISIBLE);
				GroupSelection g = item.getInfo();
				if (g != null) {
					if ("5".equals(groupType) || "9".equals(groupType)) {
						List<GroupInfo> selectedGroupInfo = g.getGroupInfos();
						if (selectedGroupInfo == null || selectedGroupInfo.isEmpty()) {
							holder.valueView.setText("");
						} else {
							holder.valueView.setText(context.getString(R.string.group_count_fmt, selectedGroupInfo.size()));
						}
					} else {
						List<GroupRelationInfo> select = g.getInfos();
						if (select != null && !select.isEmpty()) {
							// Entries with a non-empty getIsGroup count as groups and the rest as
							// members, but members are only counted when at least one group is
							// present. Example: 5 entries with 2 groups use the group-and-member
							// format with 2 and 3; 2 entries that are both groups use the
							// groups-only format with 2; 4 entries with no groups use the plain
							// count format with 4.
							int groups = 0;
							for (GroupRelationInfo groupRelationInfo : select) {
								if (!StringUtils.isEmpty(groupRelationInfo.getIsGroup())) {
									groups++;
								}
							}
							int mens = 0;
							if (groups > 0)
								mens = select.size() - groups;
							if (mens > 0 && groups > 0) {
								holder.valueView.setText(context.getString(R.string.group_and_mem_info_count_fmt, groups, mens));
							} else if (mens == 0 && groups > 0) {
								holder.valueView.setText(context.getString(R.string.group_oney_info_count_fmt, groups));
							} else if (groups == 0) {
								holder.valueView.setText(context.getString(R.string.group_info_count_fmt, select.size()));
							}
						} else {
							holder.valueView.setText("");
						}
					}
				}
			}
			// The checkbox mirrors isSelected, which buildVisualRangeItems and updateCheckedState
			// set.
			holder.checkBox.setChecked(item.isSelected());
		}

		/**
		 * Holds the row's child views, found once when the row is inflated.
		 */
		class ViewHolder {
			View container;
			CheckBox checkBox;
			TextView titleView;
			TextView valueView;
			ImageView arrowView;
		}

		@Override
		public int getItemViewType(int position) {
			Object item = getItem(position);
			// An empty tag marks the divider item added in buildVisualRangeItems, which is type 0;
			// every other item is a checkable row of type 1.
			return StringUtils.isEmpty(((SelectableItem) item).getTag()) ? 0 : 1;
		}
	}

}
