/*
 * Shows a group's managers in a member grid and lets the user add or remove them.
 * onActivityCreated draws any cached managers first and then asks the server, and the replies come
 * back through handleResponse, which redraws the grid with updateManagers and showMembers. Adding
 * goes through a picker started for request code 0; its result goes to addGroupManager,
 * submitMember or submitMembers depending on groupType. Deleting starts from the delete icon that
 * MemberAdapter tags with its member and shows only while grid flag bit 4 is set. groupCall,
 * members and the grid flags are shared between these paths.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries.GroupMember;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.RelationList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.holder.IconTitleHolder;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@FragmentName(value = "GroupManagersFragment")
public class GroupManagersFragment extends BaseResponseFragment implements View.OnClickListener, MemberGrid.OnGridItemClickListener {

	/**
	 * Exists only after onViewCreated has inflated the stub, so every later use depends on that
	 * call having run first.
	 */
	protected MemberGridExtGridView gridView;

    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String groupType;
    protected String messageType;

	/**
	 * The managers request still in flight; it is cancelled when the view is destroyed and before
	 * each re-fetch, so at most one such call is pending.
	 */
	protected Call<GroupResp> groupCall;

	/**
	 * Last list passed to showMembers, and the same list object the adapter holds; its user ids
	 * are passed to the picker when a manager is added.
	 */
	private List<GroupMember> members;

    private String parentId;
    private String parentGroupNumber;
    private String parentGroupName;
    private String parentGroupType;
    protected String groupCode;

	private String groupRole;

    /**
     * Creates the manager lazily from the application context, so the object is not tied to this
     * activity; later calls reuse the same instance.
     */
    protected GroupManager getGroupManager() {
        if (groupService == null) {
            groupService = new GroupManager(getActivity().getApplicationContext());
        }

        return groupService;
    }

    private GroupManager groupService;

    /**
     * Copied from isOfflineMode() once, in onViewCreated; when true, no server fetch runs and
     * submitted picks go to onMemberSubmitted.
     */
    private boolean offlineMode;

    /**
     * Overridable hook; the default keeps the fragment online.
     */
    protected boolean isOfflineMode() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
            parentId = args.getString("parent_id");
            parentGroupNumber = args.getString("parent_group_number");
            parentGroupName = args.getString("parent_group_name");
            parentGroupType = args.getString("parent_group_type");
            messageType = args.getString("message_type");
            // group_role is read only when the key is present, so it stays null otherwise.
            if(args.containsKey("group_role")) {
               groupRole = args.getString("group_role");
            }
        }
    }

    @Override
    public void onDestroyView() {
		super.onDestroyView();
		// Cancels the pending fetch so its reply is not applied to a grid that no longer exists.
		if (groupCall != null) {
			groupCall.cancel();
			groupCall = null;
		}
	}

    @Nullable
    @Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_members, container, false);
	}

    @Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		offlineMode = isOfflineMode();
		UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        ((ViewStub) view.findViewById(R.id.grid_view_stub)).inflate();
		gridView = (MemberGridExtGridView) view.findViewById(R.id.grid);
		gridView.setOnGridItemClickListener(this);

		// Keeps the soft keyboard hidden while the grid is shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here and not in onViewCreated, but relies on gridView having been set there.
		gridView.setOtherItemViewFactory(new GroupMembersFragment.GridItemFactory());

        // Group type "16" gets its own title; every other type uses the plain managers title.
        if ("16".equals(groupType)) {
            UIAction.setFragmentTitleRes(this, R.string.group_managers_crm_client_title);
        } else {
            UIAction.setFragmentTitleRes(this, R.string.group_managers_title);
        }
		if (groupName != null) {
			UIAction.setSubTitleText(this, groupName);
		}

		// Without a group number, no flags are set, nothing is loaded and the grid stays empty.
		if (groupNumber != null) {
			String userId = getUserId2();
			updateGridFlags(userId);
			hideSoftInput();
            if (!offlineMode) {
                // The cache key is built from the user id and group number only, with both other
                // parts null; a cached copy is drawn at once so the grid is not empty while the
                // request runs.
                String cacheKey = GroupManager.buildFileGroupKey(userId, (String) null, groupNumber, (String) null);
                GroupResp groupResp = Utility.loadCacheJson(getActivity(), userId, cacheKey, GroupResp.class);
                if (groupResp != null) {
                    updateManagers(groupResp);
                }

                groupCall = getGroupManager().getGroupManagers(userId, groupNumber, "managers", true, 0L, new WeakRefResponseListener(this));
            }
		}
	}

    /**
     * Replies whose code is not 1 are ignored and leave the grid as it is. A null or empty
     * relation list still calls showMembers with an empty list, which clears the grid.
     */
    protected void updateManagers(GroupResp groupResp) {
        if (groupResp != null && groupResp.getCode() == 1) {
            List<GroupMember> list = new ArrayList<GroupMember>();
            List<GroupRelationInfo> infos = groupResp.getRelationInfos();
            if (infos != null && !infos.isEmpty()) {
                for (GroupRelationInfo info : infos) {
                    GroupMember m = new GroupMember();
                    m.setUserId(info.getUserId());
                    // GroupMember keeps the relation record id (rId) through setRecordId; getRecordId reads it back.
                    m.setRecordId(java.util.Objects.toString(info.getRelationId(), null));
                    m.setAvatar(info.getAvatar());
                    m.setName(info.getName());
                    m.setId(info.getId());
                    m.setHeadTeacherFlag(info.getHeadTeacherFlag());
                    list.add(m);
                }
                showMembers(list);
            } else {
                showMembers(list);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.grid) {
            updateGridFlags(getUserId2());
        } else if (id == R.id.delete) {
            // The delete icon's tag is set to its GroupMember in MemberAdapter.getView.
            final GroupMember member = (GroupMember) v.getTag();
            if (member != null) {
                final String uid = member.getRecordId();
                final String name = member.getUserId();
                // The record id must be a decimal number, because the confirm handler parses it
                // with Long.parseLong.
                if (!StringUtils.isEmpty(uid)) {
                    CustomDialog dialog = UIAction.createDialog((Context) getActivity());
                    dialog.setMessageRes(R.string.group_managers_delete_confirm_msg);
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling only recomputes the flags, which can take the grid out of
                            // delete mode.
                            updateGridFlags(getUserId2());
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the removal with add set to false; the member's user id
                            // travels along as the uid.
                            submitMember(Long.valueOf(Long.parseLong(uid)), name, false);
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

	@Override
	public boolean onGridItemClick(MemberGrid memberGrid, int position, int itemType, View view, Object item) {
		// Item type 0 opens a picker, type 1 turns on delete mode, and type 2 opens a member's
		// profile.
		if (itemType == 0) {
            // Holds the user ids of the current managers and is passed to the picker; it stays
            // null when there are no managers.
            ArrayList<String> fake = null;
            if (members != null && !members.isEmpty()) {
                fake = new ArrayList<String>();
                for (GroupMember member : members) {
                    fake.add(member.getUserId());
                }
            }
            // When a parent group number is known, the picker lists the parent group's members
            // instead of this group's.
            if(!StringUtils.isEmpty(parentGroupNumber)){
                Intent intent = GroupMembers.createIntent(getActivity(), parentId
                        , parentGroupNumber, parentGroupName, false, null, fake, parentGroupType);
                startActivityForResult(intent, 0);
            }else{
                Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, fake, groupType);
                if("2".equals(groupType)){
                    // For group type "2" the picker is asked for select type 7.
                    GroupMembers.putSelectType(intent, 7);
                }
                // In offline mode the member picker is replaced by the manager intent. Type "5"
                // passes a null group type and adds no extras, while other types ask for select
                // type 6 with multi-select.
                if(offlineMode){
                    if("5".equals(groupType)){
                        intent = NormalActivity.buildManagerIntent(getActivity(), groupId, groupNumber, null, offlineMode, messageType);
                    }else{
                        intent = NormalActivity.buildManagerIntent(getActivity(), groupId, groupNumber, groupType, offlineMode, messageType);
                        intent.putExtra("select_type", 6);
                        intent.putExtra("multi_select", true);
                    }

                }
                startActivityForResult(intent, 0);
            }
		} else if (itemType == 1) {
			int flags = gridView.getFlags();
			// Sets bit 4, which makes MemberAdapter show the delete icon on members that canDelete
			// allows.
			flags |= 4;
			gridView.setFlags(flags);

		} else if (itemType == 2) {
            // Group type "5" never opens a profile.
            if(!"5".equals(groupType))
            {
                GroupMember member = (GroupMember) item;
                startActivity(NormalActivity.buildContactProfileIntent(getActivity(), member.getUserId(), groupNumber, member.getName(), false));
            }
		}
		// Every path returns false.
		return false;
	}
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        // -1 is Activity.RESULT_OK; cancelled results and results without data go to the
        // superclass.
        if (resultCode == -1 && data != null) {
			switch (requestCode) {
			case 0:
				// The picker returns the chosen relation as text in the "text" extra, which
				// GroupRelationInfo.parseInfo turns back into an object.
				String s = data.getStringExtra("text");
				if (!StringUtils.isEmpty(s)) {
					GroupRelationInfo info = GroupRelationInfo.parseInfo(s);
					if (info != null) {
                        // Type "5" adds the manager through a relation record, and only when
                        // online. Type "16" replaces the manager list, using the picked id only
                        // when there is no parent group and 0 otherwise. Every other type edits a
                        // single manager.
                        if("5".equals(groupType)) {
                            if(!offlineMode) {
                                addGroupManager(info);
                            }
                        }else if("16".equals(groupType))
                        {
                            submitMembers(StringUtils.isEmpty(parentGroupNumber) ? info.getId() : 0, info.getUserId());
                        }else {
                            submitMember(info.getId(), info.getUserId(), true);
                        }
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else {
            super.onActivityResult(requestCode, resultCode, data);
        }
	}

    /**
     * Hook that offline mode calls instead of the server edit; the base version does nothing.
     */
    protected void onMemberSubmitted(Long id, String uid) {

    }

    /**
     * Type "9" never touches the flags. Otherwise the user needs normal type in this group, in the
     * parent group, or a dirty UserInfo. Example: a type "16" group with no parent number gets 2,
     * type "16" with a parent gets 1, and any other type gets 3. A user who fails the check keeps
     * the current flags.
     */
    protected void updateGridFlags(String userId) {
        if ("9".equals(groupType)) {
            return;
        }
        boolean isNormalType = GroupMember.isNormalType(getActivity(), groupNumber, userId, userId);
        if(!isNormalType && !StringUtils.isEmpty(parentGroupNumber)){
            isNormalType = GroupMember.isNormalType(getActivity(), parentGroupNumber, userId, userId);
        }
        if (isNormalType || UserInfo.getInstance().dirty) {
            if("16".equals(groupType) && StringUtils.isEmpty(parentGroupNumber)) {
                gridView.setFlags(2);
            }else if("16".equals(groupType)){
                gridView.setFlags(1);
            }else{
                gridView.setFlags(3);
            }
        }
    }

    /**
     * The first call builds the adapter, wires this fragment as its delete listener and attaches
     * it to the grid. Later calls only swap the list and refresh. It is synchronized so two calls
     * cannot both see a null adapter.
     */
    protected synchronized void showMembers(List<GroupMember> infos) {
        if (memberAdapter == null) {
            memberAdapter = new MemberAdapter(getActivity(), getUserId2());
            members = infos;
            memberAdapter.setMembers(members);
            memberAdapter.setOnDeleteClickListener(this);
            gridView.setMembers(memberAdapter);
        } else {
            members = infos;
            memberAdapter.setMembers(members);
            gridView.refresh();
        }
	}

	private MemberAdapter memberAdapter;

    /**
     * Builds a fresh relation for the picked user in this group with manager flag "1"; the reply
     * comes back through handleResponse.
     */
    private void addGroupManager(GroupRelationInfo info) {
        GroupRelationInfo groupRelationInfo = new GroupRelationInfo();
        groupRelationInfo.setGroupNumber(groupNumber);
        groupRelationInfo.setUserId(info.getUserId());
        groupRelationInfo.setManagerFlag("1");
        showProgress(R.string.submitting_data, false);
        getGroupManager().addGroupRelation(groupRelationInfo, getUserId2(), new WeakRefResponseListener(this));
    }

    /**
     * A null id does nothing. When adding in a type "16" group that has a parent number, the id
     * sent is 0; otherwise the given id is used, e.g. 42 stays 42.
     */
    private void submitMember(Long id, String uid, boolean add) {
        if (id != null) {
            showProgress(R.string.submitting_data, false);
            if (offlineMode) {
                onMemberSubmitted(id, uid);
            } else {
                getGroupManager().editGroupManager(add && "16".equals(groupType) && !StringUtils.isEmpty(parentGroupNumber) ? 0L : id.longValue(), uid, groupNumber,
                        getUserId2(), add, new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * Builds one batch. The first entry is the new manager with status "1", and then every shown
     * member that has a record id follows with status "d".
     */
    private void submitMembers(Long id, String uid){
        RelationList relations = new RelationList();
        ArrayList<GroupRelationInfo> info = new ArrayList<GroupRelationInfo>(1);
        GroupRelationInfo groupRelationInfo = new GroupRelationInfo();
        // An id of 0, as passed when a parent group exists, leaves the ids unset on the new entry
        // and on every existing entry.
        if(id > 0) {
            groupRelationInfo.setId(id);
        }
        groupRelationInfo.setUserId(uid);
        groupRelationInfo.setGroupNumber(groupNumber);
        groupRelationInfo.setManagerFlag("1");
        groupRelationInfo.setStatus("1");
        info.add(groupRelationInfo);
        List<GroupMember> list = memberAdapter != null ? memberAdapter.getMembers() : null;
        if(list != null && !list.isEmpty()){
            for(GroupMember member : list){
                if(member != null)
                {
                    String id1  = member.getRecordId();
                    String uid1 = member.getUserId();
                    if(!StringUtils.isEmpty(id1))
                    {
                        GroupRelationInfo groupRelationInfo1 = new GroupRelationInfo();
                        if(id > 0) {
                            // The record id must parse as a long here, or Long.valueOf throws.
                            groupRelationInfo1.setId(Long.valueOf(id1));
                        }
                        groupRelationInfo1.setUserId(uid1);
                        groupRelationInfo1.setGroupNumber(groupNumber);
                        groupRelationInfo1.setManagerFlag("1");
                        groupRelationInfo1.setStatus("d");
                        info.add(groupRelationInfo1);
                    }
                }
            }
        }
        relations.setRelations(info);
        showProgress(R.string.submitting_data, false);
        hideSoftInput();
        getGroupManager().joinGroups(relations, getUserId2(), new WeakRefResponseListener(this));
    }

    /**
     * Adapter for the manager grid; setMembers must be called before any position is read, because
     * getMember does not check for null.
     */
    public static class MemberAdapter extends MemberItemBase {

		private LayoutInflater inflater;
		private View.OnClickListener deleteListener;
		private List<GroupMember> members;
		private String currentUserId;

		public MemberAdapter(Context context, String userId) {
			inflater = LayoutInflater.from(context);
			this.currentUserId = userId;
		}

		@Override
		public Object getItem(int position) {
			return getMember(position);
		}

        private List<GroupMember> getMembers(){
            return members;
        }

        public void setOnDeleteClickListener(View.OnClickListener l) {
            deleteListener = l;
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            IconTitleHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.grid_item_del, parent, false);
                holder = new IconTitleHolder();
                convertView.setTag(holder);

                holder.avatarView = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.delete);
                holder.titleText = (TextView)convertView.findViewById(R.id.head_teacher);
            } else {
                holder = (IconTitleHolder) convertView.getTag();
            }
            // 根据 position 填充数据
            GroupMember member = getMember(position);
            holder.nameText.setText(StringUtils.nullToEmpty(member.getName()));
            ImageDisplayUtils.displayAvatar(holder.avatarView, member.getAvatar());

            if (holder.iconView != null) {
                holder.iconView.setImageResource(R.drawable.ic_grid_item_delete);
                if (deleteListener != null) {
                    // The tag is set on each bind, so a recycled icon always carries the member
                    // now shown, and the fragment's onClick reads it.
                    holder.iconView.setOnClickListener(deleteListener);
                    holder.iconView.setTag(member);
                }

                // The icon shows only in delete mode, that is with bit 4 set, and when canDelete
                // agrees.
                if ((getFlag() & 4) != 0 && canDelete(member.getUserId())) {
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
            }

            // The head-teacher label shows only when the flag text equals the string form of
            // EnableFlag.ENABLED.
            if(String.valueOf(Constants.EnableFlag.ENABLED).equals(member.getHeadTeacherFlag())) {
                holder.titleText.setVisibility(View.VISIBLE);
            }else{
                holder.titleText.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * The current user can remove themselves only while at least one other manager is listed.
         * Example: a single manager who is the current user gives count 1 and equal ids, so the
         * result is false.
         */
        protected boolean canDelete(String uid) {
            return getCount() > 1 || !StringUtils.nullSafeEquals(uid, currentUserId);
		}

		@Override
		public int getCount() {
            // A null list counts as 0 items, so the grid never asks getMember for a position.
            return members != null ? members.size() : 0;
		}

		public GroupMember getMember(int position) {
            return members.get(position);
		}

        public void setMembers(List<GroupMember> members) {
            this.members = members;
        }
	}

	@Override
	protected void handleResponse(Response response) {
		if (!isAdded()) {
			return;
		}
		switch (response.getRequestInfo().getRequestId()) {
        case 264:{
            GroupResp groupResp = (GroupResp) response.getData();
            if (groupResp != null && groupResp.getCode() == 1) {
                updateManagers(groupResp);
                // After a good manager list, sends an app broadcast carrying the group number.
                Intent intent = new Intent("cn.soldalix.yjl.ly.action.GET_MANAGERS");
                intent.putExtra("group_number", groupNumber);
                GroupManager.sendBroadcast2(getActivity(), intent);
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
            break;
        }
        case 269: {
            // The progress shown when submitting is dismissed whether or not the request
            // succeeded.
            dismissProgress();
            GroupResp resp = (GroupResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                List<GroupRelationInfo> infos = resp.getRelationInfos();
                if(infos != null && !infos.isEmpty()) {
                    GroupRelationInfo info = infos.get(0);
                    // When the first returned relation belongs to the current user, all grid flags
                    // are cleared, which turns off delete mode and every other flag.
                    if(StringUtils.nullSafeEquals(getUserId2(), info.getUserId())) {
                        gridView.setFlags(0);
                    }
                }
                // Any earlier fetch is cancelled before the list is requested again, so an older
                // reply cannot overwrite the newer one.
                if (groupCall != null) {
                    groupCall.cancel();
                }
                groupCall = getGroupManager().getGroupManagers(getUserId2(), groupNumber, "managers", true, 0L, new WeakRefResponseListener(this));
            } else {
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
            break;
        }
        default:
			super.handleResponse(response);
			break;
		}
	}
}
