/*
 * Shows one class group's screen: a member grid, the group avatar and name, a leader row and an
 * optional medal wall entry, with editing open to managers. onCreate reads the group ids from the
 * arguments, and onViewCreated binds the views and hides most rows. onActivityCreated decides
 * whether the viewer is a manager, then either fills the screen from the local group record or
 * first requests group info from the server. Server replies come back through handleResponse,
 * keyed by request id, and update the grid, leader name or avatar. A broadcast receiver and
 * activity results for name edit, leader choice and image picking feed further reloads.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ContentQueries.GroupMember;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.AddClassGroup;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.holder.IconTitleHolder;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 班群成员
 */
@FragmentName("ClassGroupMemberFragment")
public class ClassGroupMemberFragment extends BaseResponseFragment implements View.OnClickListener,
        MemberGrid.OnGridItemClickListener, ImagePicker.PathListener, ImagePicker.UploadListener {

    /**
     * Request codes for activities started here. REQUEST_EDIT_NAME is 1 and REQUEST_SELECT_MEMBER
     * is 2, the same value onClick passes as a literal when it starts the leader picker.
     */
    private static int REQUEST_BASE = 1;
    private static int REQUEST_EDIT_NAME = REQUEST_BASE;
    private static int REQUEST_SELECT_MEMBER = REQUEST_BASE + 1;

    // 群组ID
    private String groupId;

    /**
     * Id used for the local member and group lookups (queryMember, updateLsToCanceled). It is also
     * passed to the member detail and contact intents.
     */
    private String parentId;

    // 群组名称
    private String groupName;

    // 群组编号
    private String groupNumber;

    // 群组类型
    private String groupType;

    // 群组成员网格
    private MemberGridExtGridView memberGrid;

    /**
     * Created on the first showMembers call and reused afterwards, so the grid keeps a single
     * adapter.
     */
    private MemberGridAdapter memberAdapter;

    /**
     * 群成员对象集合
     */
    private List<GroupMember> members;
    /**
     * 管理者标记
     */
    private boolean isManager;

    /**
     * Row with id item that holds the group name. It stays hidden until showGroupInfo runs and is
     * clickable only for managers.
     */
    private View groupNameItem;

    /**
     * Label of the name row. A successful name edit result overwrites it with the returned text.
     */
    private TextView keyText;

    /**
     * Edit arrow on the name row, made visible only for managers in onActivityCreated.
     */
    private ImageView arrowView;

    /**
     * Holds the last confirm dialog shown, so that onDestroyView can dismiss it if it is still
     * open.
     */
    private CustomDialog confirmDialog;

    /**
     * Registered in showGroupInfo and unregistered in onDestroyView.
     */
    private MemberChangeReceiver refreshReceiver;

    /**
     * avatarItem, avatarView and avatarArrow make up the group avatar row. The item and arrow
     * respond only for managers, while tapping the image opens the viewer for anyone.
     */
    private ImageView avatarView;
    private View avatarItem, avatarArrow;

    /**
     * Shown by showGroupInfo only when the local group record has type "2".
     */
    private View medalWallItem;

    /**
     * Current group logo. When empty, the image viewer shows a cover drawable and saving is turned
     * off.
     */
    private String avatarUrl;

    /**
     * Set by both confirm buttons. Case 263 of handleResponse closes the fragment on success only
     * while this is true.
     */
    private boolean needReload;

  /**
   * Created lazily in onActivityResult, the first time a leader is chosen.
   */
  private SchoolClassLogic relationService;

  /**
   * User ids of relations whose type2 is "1". They are rebuilt on each member load and passed to
   * the leader picker so those users are preselected.
   */
  private ArrayList<String> leaderUserIds;
  private TextView leaderNameView;
  /**
   * Leader relations. Case 2069 replaces this list, and a new leader choice appends to it before
   * the list is sent back to the server.
   */
  private List<GroupRelationInfo> relationInfos;
  /**
   * Read from the arguments and shown as the subtitle only when non-empty.
   */
  private String subTitle;
  /**
   * Built lazily by getImagePicker and released in onDestroyView.
   */
  private ImagePicker avatarPicker;

    /**
     * Supplies GroupMember cells to the grid. On each cell it can show a delete badge whose tag
     * carries the member.
     */
    public static class MemberGridAdapter extends MemberItemBase {

        private LayoutInflater inflater;

        /**
         * The viewer's own id. Their cell never gets a delete badge, see canDelete.
         */
        private String currentUserId;

        private View.OnClickListener deleteListener;

        private List<GroupMember> items;

        /**
         * The inflater is taken from the given context once and used for every new cell.
         */
        public MemberGridAdapter(Context context, String currentUserId) {
            this.inflater = LayoutInflater.from(context);
            this.currentUserId = currentUserId;
        }

        @Override
        public View getView(View convertView, LayoutInflater factory, ViewGroup parent, int position) {

            // View holder pattern: the cell is inflated once, and its child views are cached in
            // the tag for later reuse.
            IconTitleHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_del, parent, false);

                holder = new IconTitleHolder();
                convertView.setTag(holder);

                holder.iconImage = (ImageView) convertView.findViewById(R.id.icon);
                holder.titleText = (TextView) convertView.findViewById(R.id.name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.delete);

            } else {
                holder = (IconTitleHolder)convertView.getTag();
            }

            GroupMember member = getMember(position);
            holder.titleText.setText(StringUtils.nullToEmpty(member.getName()));
            ImageDisplayUtils.displayAvatar(holder.iconImage, member.getAvatar());

            // findViewById returns null when the inflated layout has no delete view, so the badge
            // logic is skipped in that case.
            if (holder.iconView != null) {
                holder.iconView.setImageResource(R.drawable.ic_grid_item_delete);

                if (deleteListener != null) {
                    // The member is stored as the badge's tag so the shared listener (the
                    // fragment's onClick, id delete) can tell which member was tapped.
                    holder.iconView.setOnClickListener(deleteListener);
                    holder.iconView.setTag(member);
                }

                // 编辑模式下显示删除按钮
                if ((getFlag() & 4) != 0 && canDelete(member.getUserId())) {
                    // Visible only when flag bit 4 is set and the member is not the viewer. For
                    // example, flags 3 hide every badge, while flags 7 show one on every other
                    // member.
                    holder.iconView.setVisibility(View.VISIBLE);

                } else {
                    holder.iconView.setVisibility(View.GONE);
                }

            }
            return convertView;
        }

        @Override
        public int getCount() {
            // Before setItems is called, the grid has zero cells.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        public void setDeleteListener(View.OnClickListener l) {
            deleteListener = l;
        }

        public void setItems(List<GroupMember> items) {
            this.items = items;
        }

        /**
         * 是否可删除该群成员
         *
         * @param mId
         */
        protected boolean canDelete(String mId) {
            // Any member whose id differs from the viewer's can be deleted.
            return !StringUtils.nullSafeEquals(mId, currentUserId);
        }

        /**
         * Has no bounds check, so the grid must pass positions below getCount.
         */
        public GroupMember getMember(int position) {
            return items.get(position);
        }
    }

    /**
     * Shows the class-group drawable when there is no avatar or external storage is not mounted,
     * after cancelling any display under way for the view. Otherwise it loads the thumbnail,
     * cached in memory and on disk, cropped to a circle, with the same drawable shown while
     * loading, for an empty uri and on failure.
     */
    private void loadAvatar(String avatar) {
        if (StringUtils.isEmpty(avatar) || !FileUtil.isExternalStorageMounted()) {
            ImageDisplayUtils.cancelDisplay(avatarView);
            avatarView.setImageResource(R.drawable.ic_class_group);
            return;
        }

        DisplayImageOptions options = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_class_group).showImageForEmptyUri(R.drawable.ic_class_group).showImageOnFail(R.drawable.ic_class_group)
                .postProcessor(new ImageDisplayUtils.CircleProcessor(true))
                .build();
        // The stored value is turned into a thumbnail URL before loading.
        String uri = ServerUrls.toThumbUrl(avatar);
        ImageDisplayUtils.displayImage(avatarView, uri, options);
    }

    /**
     * Any of these four actions makes MemberChangeReceiver reload the members.
     */
    protected IntentFilter createPersonChangeFilter() {
        IntentFilter personChangeFilter = new IntentFilter();
        personChangeFilter.addAction("cn.soldalix.yjl.ly.action.ADD_PERSON");
        personChangeFilter.addAction("cn.soldalix.yjl.ly.action.DELETE_PERSON");
        personChangeFilter.addAction("cn.soldalix.yjl.ly.action.EDIT_PERSON_INFO");
        personChangeFilter.addAction("cn.soldalix.yjl.ly.action.MODIFY_MOBILE");
        return personChangeFilter;
    }

    /**
     * 设置成员列表
     * @param members
     */
    private synchronized void showMembers(List<GroupMember> members) {
        // The first call builds the adapter, routes delete taps to this fragment and attaches the
        // adapter to the grid. Later calls only swap the list and refresh. The fragment's own
        // members field is kept pointing at the same list the adapter shows, which onGridItemClick
        // reads.
        if (memberAdapter == null) {
            memberAdapter = new MemberGridAdapter(getActivity(), getUserId2());
            this.members = members;
            memberAdapter.setItems(this.members);
            memberAdapter.setDeleteListener(this);
            memberGrid.setMembers(memberAdapter);

        } else {
            this.members = members;
            memberAdapter.setItems(this.members);
            memberGrid.refresh();
        }
    }

    /**
     * 删除群成员
     *
     * @param userIds 群成员ID
     */
    private void deleteMembers(long[] userIds) {
        // Request id 268 is passed here so the reply arrives in case 268 of handleResponse.
        GroupManager manager = new GroupManager(getActivity());
        manager.exitGroups(userIds, groupNumber, 268, new WeakRefResponseListener(
                this));
        showProgress(R.string.submitting_data, false);
    }

    /**
     * The fragment serves as the picker's host and as the listener for the chosen path and the
     * upload result.
     */
    private ImagePicker getImagePicker() {
        if (null == avatarPicker) {
            avatarPicker = new ImagePicker(getActivity(), this, this, this);
            avatarPicker.setOutputSize(64, 45);
        }
        return avatarPicker;
    }

  /**
   * Reveals the grid, avatar and name rows, and shows the medal wall only for a type "2" group. It
   * then requests members from timestamp 0 and registers the change receiver. Finally it fills the
   * name and logo from the local group record; with no record, the logo stays null and the
   * placeholder is shown.
   */
  private void showGroupInfo() {
    memberGrid.setVisibility(View.VISIBLE);
    avatarItem.setVisibility(View.VISIBLE);
    groupNameItem.setVisibility(View.VISIBLE);
    String userId = getUserId2();
    // Looked up by parentId, while the name and logo further down are looked up by groupId.
    GroupInfo2 groupInfo = GroupInfo2.updateLsToCanceled(getActivity(),ProviderUris.Group2.uri,parentId,userId);
    if (groupInfo != null && "2".equals(groupInfo.getType())) {
      medalWallItem.setVisibility(View.VISIBLE);
    } else {
      medalWallItem.setVisibility(View.GONE);
    }

    initHandler();
    GroupManager manager = new GroupManager(getActivity().getApplicationContext());
    manager.getMembers(userId, groupType, groupNumber, "group_members", true, 0L, new WeakRefResponseListener(
        this));
    refreshReceiver = new MemberChangeReceiver();
    GroupManager.registerReceiver3(getActivity(),refreshReceiver,createPersonChangeFilter());
    // The logo comes from the record's getSN value and becomes avatarUrl, so the viewer and upload
    // start from it.
    GroupInfo2 info = GroupInfo2.exists(getActivity(),ProviderUris.Group2.uri,groupId,getUserId2());
    String logo = null;
    if (info != null) {
      UIAction.setValueText(groupNameItem, info.getName());
      logo = info.getSN();
    }
    loadAvatar(logo);
    avatarUrl = logo;
  }

    /**
     * Long.parseLong throws if groupId is not numeric. The progress dialog stays up until a reply
     * is handled.
     */
    private void quitGroup() {
        initHandler();
        GroupManager groupManager = new GroupManager(getActivity());
        groupManager.deleteGroup(Long.parseLong(groupId),getUserId2(),new WeakRefResponseListener(this));
        showProgress(R.string.submitting_data, false);
    }


    /**
     * 創建視圖
     */
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.class_group_member, container, false);
    }

    /**
     * Same request as in showGroupInfo, but the caller picks the timestamp; the receiver passes 0.
     */
    protected void loadMembersPage(long timestamp) {
        GroupManager manager = new GroupManager(getActivity().getApplicationContext());
        manager.getMembers(getUserId2(), groupType, groupNumber, "group_members", true, timestamp, new WeakRefResponseListener(this));
    }

    /**
     * On a failed code or an empty relation list it returns early, so the grid and leader data
     * keep their previous contents. Relations with a hidden status are skipped. The viewer is
     * moved to the front, so relations A, B (viewer), C become B, A, C.
     */
    protected void handleGroupMembers(GroupResp response) {
        if (response == null || response.getCode() != 1) {
            return;
        }
        List<GroupRelationInfo> relations = response.getRelations();
        ArrayList<GroupMember> persons = new ArrayList<GroupMember>();
        if (relations == null || relations.isEmpty()) {
            return;
        }
        // These lists are replaced only after the empty check, so each successful load starts them
        // over.
        leaderUserIds = new ArrayList<>();
        relationInfos = new ArrayList<>();
        String currentUserId = getUserId2();
        for (GroupRelationInfo r : relations) {
            if (AppConfig.isHiddenStatus(r.getStatus())) {
                continue;
            }
            GroupMember gm = new GroupMember();
            gm.setUserId(r.getUserId());
            gm.setUserType(r.getUserType());
            gm.setAvatar(r.getAvatar());
            gm.setName(r.getName());
            gm.setName(r.getUserId());
            gm.setId(r.getId());
            if (StringUtils.nullSafeEquals(r.getUserId(), currentUserId)) {
                persons.add(0, gm);
            } else {
                persons.add(gm);
            }
            // The leader label is overwritten for each type2 "1" relation, so the last one in the
            // list is the name shown.
            if ("1".equals(r.getType2())) {
                leaderNameView.setText(r.getName());
                leaderUserIds.add(r.getUserId());
                relationInfos.add(r);
            }
        }
        showMembers(persons);
    }

    /**
     * Replies that arrive after the fragment is detached are dropped. Ids not handled here go to
     * the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Object data = response.getData();
        switch (response.getRequestInfo().getRequestId()) {

            // An error reply shows the error and leaves the grid unchanged.
            case 261:
                GroupResp resp = (GroupResp) data;
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;

                }
                handleGroupMembers(resp);
                break;

            // A success closes the screen only if a confirm button set needReload.
            case 263:
                dismissProgress();
                resp = (GroupResp) data;
                if (resp != null && resp.getCode() == 1) {
                    if (needReload) {
                        closeSelf();
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            // Reply to the group info request sent from onActivityCreated. It copies the group
            // fields and then runs showGroupInfo; with no group in the reply the rows stay hidden.
            case 265:
                resp = (GroupResp) data;
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                GroupInfo group = resp.getGroup();
                String log = null;
                if (group != null) {
                    groupId = String.valueOf(group.getId());
                    groupNumber = group.getName();
                    groupName = group.getGroupId();
                    log = group.getLogo();
                    avatarUrl = log;
                    showGroupInfo();
                }
                break;
            // Reply to deleteMembers. On success it refreshes the grid and reloads members from
            // timestamp 0, and, when the local group exists, it also requests the class group
            // list.
            case 268:

                dismissProgress();
                resp = (GroupResp) data;
                if (null != resp && resp.getCode() == 1) {
                    if (null != memberGrid) {
                      int flags = memberGrid.getFlags();
                      memberGrid.setFlags((flags));
                      memberGrid.refresh();
                    }
                    GroupManager manager = new GroupManager(getActivity().getApplicationContext());
                    manager.getMembers(getUserId2(), groupType, groupNumber, "group_members", true, 0L, new WeakRefResponseListener(
                      this));
                    GroupInfo2 groupInfo = GroupInfo2.updateLsToCanceled(getActivity(),
                      ProviderUris.Group2.uri,parentId,getUserId2());
                    if (groupInfo != null) {
                      SchoolClassLogic schoolClassLogic = new SchoolClassLogic(getActivity().getApplicationContext());
                      schoolClassLogic.getClassGroupList(getUserId2(), groupInfo.getNumber(),groupInfo.getGId(),new WeakRefResponseListener(this));
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            // Drops relations whose type2 is "2". The rest become relationInfos, and the first
            // remaining name goes on the leader row. An empty or null list leaves both as they
            // were.
            case 2069:
                dismissProgress();
                resp =(GroupResp) data;
                if (resp == null) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                  return;
                }
                List<GroupRelationInfo> relations = resp.getRelations();
                if (relations != null && !relations.isEmpty()) {
                  Iterator<GroupRelationInfo> iterator = relations.iterator();
                  while (iterator.hasNext()) {
                    if (iterator.next().getType2().equals("2")) {
                      iterator.remove();
                    }
                  }
                  relationInfos = relations;
                  if (!relations.isEmpty()) {
                    GroupRelationInfo info = relations.get(0);
                    leaderNameView.setText(info.getName());
                  }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Uploads at once; the result comes back through onUploadFinished.
     */
    @Override
    public void onPathSelected(ImagePicker picker, String path) {
        picker.upload(path, R.string.class_group_icon_loading, false);
    }

    /**
     * On a non-empty resource URI it shows the new avatar locally before sending updateGroupInfo
     * to the server. Otherwise it hides the progress and shows the error.
     */
    @Override
    public void onUploadFinished(ImagePicker picker, String resourceUri, Response response) {
        if (!StringUtils.isEmpty(resourceUri)) {
            avatarUrl = resourceUri;
            loadAvatar(avatarUrl);
            initHandler();
            GroupManager groupManager = new GroupManager(getActivity());
            groupManager.updateGroupInfo(Long.parseLong(groupId),avatarUrl,getUserId2(),new WeakRefResponseListener(this));
        } else {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

  /**
   * Dispatches on the cell type. Type 0 opens the member multi-select, type 1 switches the grid to
   * edit mode, and type 2 opens one member's detail unless groupType is "5". It returns false on
   * every path.
   */
  @Override
  public boolean onGridItemClick(MemberGrid parentView, int position, int itemViewType, View itemView,
                                 Object object) {

    if (0 == itemViewType) {

      ArrayList<String> selectedUsers = null;
      // selectedUsers stays null when there are no members yet.
      if (members != null && !members.isEmpty()) {
            selectedUsers = new ArrayList<String>();

        for (GroupMember gm : members) {
          selectedUsers.add(gm.getUserId());
        }
      }
      // Without a local group record, tapping does nothing. A type "2" group adds the
      // filter_student extra. The result returns under REQUEST_SELECT_MEMBER.
      GroupInfo2 groupInfo = GroupInfo2.updateLsToCanceled(getActivity(),ProviderUris.Group2.uri,parentId,getUserId2());
      if (groupInfo != null) {
        // 选择群成员
                Intent intent = NormalActivity.buildMultiSelectIntent(getActivity(), groupInfo.getGId(), groupInfo.getNumber(),
                                                    groupInfo.getName(), true, null, selectedUsers, groupNumber, groupName);
        String  light = groupInfo.getType();
        if ("2".equals(light)) {
          intent.putExtra("filter_student",true);
        }
        startActivityForResult(intent, REQUEST_SELECT_MEMBER);
      }
    } else if (1 == itemViewType) {
      // OR keeps the existing bits and adds bit 4, so 3 becomes 7 and the delete badges appear.
      int flags = memberGrid.getFlags();
      int newFlags = flags | 4;
      memberGrid.setFlags(newFlags);
    } else if (2 == itemViewType) {
            if (!"5".equals(groupType)) {
                GroupMember member = (GroupMember) object;
          // 单个群成员
          Intent intent = NormalActivity.createMemberDetailIntent(getActivity(), member.getUserId(), parentId, member.getName(),false);
                startActivity(intent);
            }
    }
    return false;
  }

    /**
     * After the base handling, the request code and permissions are passed on to the image picker.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        getImagePicker().onPermissionsGranted(requestCode, perms);
    }

    /**
     * 成员变化提示广播
     */
    private class MemberChangeReceiver extends BroadcastReceiver {

        /**
         * Any matched broadcast reloads the full member list from timestamp 0, but only while the
         * fragment is attached.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                loadMembersPage(0L);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Relies on the views bound in onViewCreated, which runs before this callback.
        super.onActivityCreated(savedInstanceState);
        String uId = getUserId2();

        // The factory from GroupMembersFragment builds the grid cells that are not members.
        memberGrid.setOtherItemViewFactory(new GroupMembersFragment.GridItemFactory());

        // The viewer is a manager when their local member record has type "1" or user type "2".
        // With an empty parentId or no record, the manager controls stay off.
        if (!StringUtils.isEmpty(parentId)) {
            GroupMember groupMember = GroupMember.queryMember(getActivity(), parentId, uId, uId);
            if (groupMember != null) {
                isManager = "1".equals(groupMember.getType());
                if (!isManager) {
                    isManager = "2".equals(groupMember.getUserType());
                }

                if (isManager) {
                    UIAction.setRightImageButton(getView(), R.drawable.ic_more, this);
                    memberGrid.setFlags(3);
                    arrowView.setVisibility(View.VISIBLE);
                    avatarArrow.setVisibility(View.VISIBLE);
                    avatarItem.setOnClickListener(this);
                    groupNameItem.setOnClickListener(this);
                }
            }
        }
        // With no local group record, the info is fetched under request id 265, and case 265 then
        // calls showGroupInfo.
        GroupInfo2 info = GroupInfo2.exists(getActivity(),ProviderUris.Group2.uri,groupId,getUserId2());
        if (info == null) {
            initHandler();
            GroupManager manager = new GroupManager(getActivity());
            manager.getGroupInfoByGroupId(265,groupId,getUserId2(),new WeakRefResponseListener(this));
        } else {
            showGroupInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        // Codes 7001, 7002 and 7003 go to the image picker, whatever the result code.
        if (requestCode != 7001
                && requestCode != 7002
                && requestCode != 7003) {
            if (resultCode == Activity.RESULT_OK) {
                if (REQUEST_EDIT_NAME == requestCode) {
                    if (null != data) {
                        String text = data.getStringExtra("text");
                        keyText.setText(StringUtils.nullToEmpty(text));
                    }
                } else if (requestCode == 2) {
                  // Results for request code 2 land here. That covers the leader picker from
                  // onClick and REQUEST_SELECT_MEMBER, which share the value.
                  if (data != null) {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                      // The parsed leader gets type "1", and every earlier leader is set to "2".
                      // The whole list is then sent, so [X] plus a new Y is sent as X type "2", Y
                      // type "1".
                      GroupRelationInfo info = GroupRelationInfo.parseInfo(text);
                      if (info != null) {
                        info.setType("1");
                        if (relationInfos != null && !relationInfos.isEmpty()) {
                          for (GroupRelationInfo s : relationInfos) {
                            s.setType("2");
                          }
                        }
                        if (relationInfos == null) {
                          relationInfos = new ArrayList<>();
                        }
                        relationInfos.add(info);
                        if (relationService == null) {
                          relationService = new SchoolClassLogic(getActivity().getApplicationContext());
                        }
                        GroupResp resp = new GroupResp();
                        resp.setRelations(relationInfos);
                        showProgress(R.string.submitting_data, false);
                        initHandler();
                        relationService.addGroupLeader(resp,new WeakRefResponseListener(this));
                      }
                    }
                  }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            getImagePicker().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the id of the clicked view.
        int id = v.getId();
        if (R.id.title_left_img_btn == id) {
            closeSelf();
        } else if (R.id.item == id) {
            Intent intent = AddClassGroup.newIntent(getActivity(), groupId, groupNumber, groupName);
            AddClassGroup.putTextExtras(intent, getString(R.string.class_group_edit_name_title), groupName,
                    getString(R.string.add_group_entry_err_empty_create_group_name), R.string.add_group_entry_err_empty_create_group_name,
                    getString(R.string.add_group_entry_err_empty_create_group_name), 1, true, 16);
            AddClassGroup.putSingleMode(intent, true);
            startActivityForResult(intent, REQUEST_EDIT_NAME);
        } else if (R.id.delete == id) {
            // The tag is the GroupMember the adapter stored on the badge.
            GroupMember member = (GroupMember) v.getTag();
            if (null != member) {
                // The record id, not the user id, is parsed. If it is empty or not numeric, the
                // method returns silently without a dialog.
                String userId = member.getRecordId();
                if (!StringUtils.isEmpty(userId)) {
                    long memberId;
                    try {
                        memberId = Long.parseLong(userId);
                    } catch (Exception e) {
                        return;
                    }
                    confirmDialog = UIAction.createMgDialog(getActivity());
                    confirmDialog.setMessage(getString(
                            R.string.group_members_delete_confirm_msg,
                            StringUtils.nullToEmpty(member.getName())));
                    confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                    confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // needReload is read in case 263 of handleResponse.
                                    needReload = true;
                                    deleteMembers(new long[]{memberId});
                                }
                            }
                    );
                    confirmDialog.show();
                }
            }

        }  else if(R.id.title_right_img_btn == id) {
            // Quitting reuses the delete confirm message, filled with the group name.
            confirmDialog = UIAction.createMgDialog(getActivity());
            confirmDialog.setMessage(getString(R.string.group_members_delete_confirm_msg,
                    StringUtils.nullToEmpty(groupName)));
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            needReload = true;
                            quitGroup();
                        }
                    }
            );
            confirmDialog.show();

        } else if (R.id.avatar_item == id) {
            // The chooser opens only when the storage check passes.
            if (Utility.checkSdcardAvailable(getActivity())) {
                getImagePicker().showChooser();
            }

        } else if (R.id.avatar == id) {
            // With no avatarUrl, the viewer shows the cover drawable and saving is disabled.
            boolean saveEnabled = true;
            ViewImage image = new ViewImage();
            if (StringUtils.isEmpty(avatarUrl)) {
                image.setDrawableResId(R.drawable.ic_class_group_cover);
                saveEnabled = false;
            } else {
                image.setRemoteUri(avatarUrl);
            }
            ArrayList<ViewImage> images = new ArrayList<ViewImage>();
            images.add(image);
            Intent intent = ViewImages.createImageListIntent(getActivity(), images, 0);
            ViewImages.putSaveEnabled(intent, saveEnabled);
            startActivity(intent);
        } else if (R.id.medal_wall_item == id) {
                // Opens the contact screen for this group with group type "18".
                Intent intent  = NormalActivity.createContactIntent(getActivity(),groupId,groupName,parentId);
                NormalActivity.putGroupType(intent, "18");
                startActivity(intent);
        } else if (R.id.group_leader == id) {
            // Preselects the current leaders. For a type "2" group, the picker is limited to user
            // type "4". The choice returns under request code 2.
            Intent intent = GroupMembers.createIntent(getActivity(),groupId,groupNumber,
              groupName,false,null,leaderUserIds);
            GroupMembers.putTitle(intent, getString(R.string.evalution_group_leader_title));
            GroupInfo2 groupsInfo =  GroupInfo2.updateLsToCanceled(getActivity(),
              ProviderUris.Group2.uri,parentId,getUserId2());

            if (groupsInfo != null) {
              String type = groupsInfo.getType();
              if ("2".equals(type)) {
                ArrayList<String> relationType = new ArrayList<>();
                relationType.add("4");
                GroupMembers.putShowUserTypes(intent,relationType);
              }
            }
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set, because a null bundle throws here.
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        parentId = bundle.getString("parent_id");
        groupType = bundle.getString("group_type");
        subTitle = bundle.getString("sub_title");
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver, releases the picker and dismisses any open dialog, so none of
        // them outlives the view.
        super.onDestroyView();

        if (refreshReceiver != null) {
            GroupManager.unregisterReceiver3(getActivity(),refreshReceiver);
            refreshReceiver = null;
        }
        if (null != avatarPicker) {
            avatarPicker.release();
            avatarPicker = null;
        }
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Most rows start hidden and are revealed by showGroupInfo once group data is available.
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.class_group_member_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        if (!StringUtils.isEmpty(subTitle)) {
            UIAction.setSubTitleText(this,subTitle);
        }
        groupNameItem = view.findViewById(R.id.item);
        groupNameItem.setVisibility(View.GONE);

        keyText = (TextView) view.findViewById(R.id.key);
        keyText.setText(R.string.group_name_fmt);
        UIAction.setValueText(groupNameItem, groupName);

        arrowView = (ImageView) view.findViewById(R.id.arrow);
        arrowView.setVisibility(View.GONE);

        // The stub is inflated first so the grid view exists when it is looked up.
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.grid_view_stub);
        viewStub.inflate();
        memberGrid = (MemberGridExtGridView) view.findViewById(R.id.grid);
        memberGrid.setInScrollContainer(true);
        memberGrid.setOnGridItemClickListener(this);
        memberGrid.setVisibility(View.GONE);

        avatarItem = view.findViewById(R.id.avatar_item);
        avatarItem.setVisibility(View.GONE);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);

        avatarArrow = view.findViewById(R.id.avatar_arrow);

        medalWallItem = view.findViewById(R.id.medal_wall_item);
        medalWallItem.setVisibility(View.GONE);
        medalWallItem.setOnClickListener(this);

        View leaderItem = view.findViewById(R.id.group_leader);
        leaderItem.setOnClickListener(this);
         UIAction.setKeyTextRes(leaderItem,R.string.evalution_group_leader);
         // The leader name goes in the value view of the leader row; handleGroupMembers and case
         // 2069 write it.
         leaderNameView = (TextView) leaderItem.findViewById(R.id.value);
    }
}
