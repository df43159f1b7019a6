/*
 * Shows the members who are online in a live class session in two grids (groups and class users),
 * and drives the teacher's in-class tools from them: push-to-screen selection, single-student
 * selection, random roll call, member info and a quality report page. onActivityCreated builds the
 * services and the Handler, then loadOnlineUsers requests details for the ids from the arguments,
 * and response 322 fills the grids through bindMembers. OnlineUsersReceiver turns local broadcasts
 * for this msgId into Handler messages 1, 2, 3 and 6, so all UI work runs on the Handler's thread.
 * A roll call runs requestRollCall, then a broadcast, then message 3, then the cached or loaded
 * roster (response 7431), then startRollCall. Selections are returned to the caller as JSON in the
 * "text" extra through setResultAndFinish.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.User;
import cn.soldalix.groups.logic.transport.data.WhiteboardMessage;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.GroupRelationWheelAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.ui.view.holder.StatusIconHolder;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 上课在线的用户集合
 */
@FragmentName("InClassOnlineUsersFragment")
public class InClassOnlineUsersFragment extends BaseResponseFragment implements Handler.Callback,
        View.OnClickListener , AdapterView.OnItemClickListener, AppsEntryViewPager.ValueGetter,
        AppsEntryViewPager.OnAppClickListener, OnWheelChangedListener, OptionsDialog.OnItemSelectListener,
        BackPressHandler {

    /**
     * groupGrid lists groups converted to User rows; classGrid lists individual class members and
     * is the grid whose items can be selected and refreshed in the selection modes.
     */
    protected MembersGridView groupGrid;
    protected MembersGridView classGrid;
    protected TextView sectionView;
    private ProgressDialog progressDialog;
    private OptionsDialog actionDialog;
    /**
     * Rebuilt from scratch on each successful 322 response; only entries with a non-empty
     * extension are kept.
     */
    protected ArrayList<User> classUsers;
    /**
     * First filled from the "user_ids" argument and replaced by message 6. Membership in this list
     * decides whether a grid item gets a checkbox and whether a tap may toggle selection.
     */
    private ArrayList<String> onlineUserIds;
    private ArrayList<OperationItem> menuItems;

    private String groupNumber;
    private String groupName;
    private String groupType;
    private String groupId;
    private String role;
    protected String msgId;
    protected String messageType;

    private View contentView;
    private VcManager rollCallService;
    private PainterManager vcService;
    private Handler handler;
    /**
     * Roster used for roll call. Null means not loaded yet, so message 3 checks the cache or loads
     * it. A successful 7431 response with no relations stores an empty list, which startRollCall
     * rejects with the empty-members toast.
     */
    private List<GroupRelationInfo> groupRelations;
    /**
     * Wheel index of the person last pushed as the roll-call result; a re-roll steps off this
     * index so the same person is not chosen twice in a row.
     */
    private int currentRollIndex;
    private GroupManager onlineUsersService;
    private OnlineUsersReceiver onlineReceiver;
    private View rootView;
    private View emptyView;
    private AppsEntryViewPager appsPager;
    private View spaceView;
    private View moreSelectView;
    private boolean canSendRollCall;
    private boolean isEvaluationEnabled;
    /**
     * Only one of the two selection modes is entered from the menu at a time; while either is on,
     * back and the left title button leave the mode instead of closing the screen.
     */
    private boolean isPushScreenMode;
    private boolean isSelectStudentMode;
    /**
     * selectedIds and selectedUserList are kept in step by toggleUserSelection. The ids drive the
     * count and the "contains" checks, and the User list is what gets serialized as the result.
     */
    private List<User> selectedUserList;
    private List<String> selectedIds;
    /**
     * Upper bound for push-screen selection; select-student mode uses a fixed bound of 1 instead.
     */
    private int selectLimit=4;
    /**
     * Read from the "vc_is_can_push_screen" argument. It decides whether the push-screen menu item
     * (type 2) exists, and together with evaluation being off it makes plain taps show a hint.
     */
    private boolean canPushScreen;

    /**
     * Menu entry shown in the more-operations pager. type is the key dispatched by onAppClick: 1
     * member info, 2 push screen, 3 roll call, 4 select student, 5 quality report.
     */
    public static class OperationItem {
        public String text;
        public int type;
        public int iconRes;

        public OperationItem(String text, int type, int iconRes) {
            this.text = text;
            this.type = type;
            this.iconRes = iconRes;
        }
    }

    /**
     * The adapter that displays users in a members grid.
     */
    private class MembersAdapter extends MemberItemBase {

        /**
         * Uses this inflater from the adapter's context rather than the one passed into getView.
         */
        private LayoutInflater inflater;

        private List<User> users;

        /**
         * 构造一个成员适配器
         *
         * @param context The context.
         */
        public MembersAdapter(Context context) {
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            // Returns 0 until setUsers is called, so an adapter with no users yet draws an empty
            // grid instead of failing.
            return users != null ? users.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        public User getUser(int position) {
            return users.get(position);
        }

        public void setUsers(List<User> users) {
            this.users = users;
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            // Standard holder reuse: a new row inflates grid_item and caches its views in a
            // StatusIconHolder tag, and a recycled row just reads the tag back.
            View view = convertView;
            StatusIconHolder holder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.grid_item, parent, false);

                holder = new StatusIconHolder();
                view.setTag(holder);

                holder.firstIcon = (ImageView) view.findViewById(R.id.icon);
                holder.secondIcon = (ImageView) view.findViewById(R.id.icon_mask);
                holder.statusText = (TextView) view.findViewById(R.id.name);
                holder.fourthIcon = (ImageView) view.findViewById(R.id.checkbox);
                holder.fifthIcon = (ImageView) view.findViewById(R.id.team_icon);
            } else {
                holder = (StatusIconHolder) view.getTag();
            }

            User u = getUser(position);

            holder.statusText.setText(StringUtils.nullToEmpty(u.getName()));
            ImageDisplayUtils.displayAvatar(holder.firstIcon, u.getAvatar());
            // The mask is hidden for users whose extension is "1"; for everyone else it follows
            // shouldShowMask, which is true here.
            holder.secondIcon.setVisibility(StringUtils.nullSafeEquals(u.getExtension(), "1") ?
                    View.GONE : (shouldShowMask() ? View.VISIBLE : View.GONE));

            // The checkbox appears only in a selection mode, for a user whose type is not "18",
            // whose id is in onlineUserIds, and who is not the current user (compared ignoring
            // case). These are the same rules onItemClick and toggleUserSelection apply, so a
            // visible box means a tap can toggle it.
            boolean isEnable = (isPushScreenMode || isSelectStudentMode) && !"18".equals(u.getType())
                    && onlineUserIds.contains(u.getUserId()) && !StringUtils.isSameIgnoreCase(getCurrentUserId(), u.getUserId());
            if(isEnable){
                holder.fourthIcon.setVisibility(View.VISIBLE);
                // The checked image follows the User's own select flag, which toggleUserSelection
                // flips and bindMembers restores from selectedIds.
                if(u.isSelect()){
                    holder.fourthIcon.setImageResource(R.drawable.vc_online_members_choose_ico);
                }else {
                    holder.fourthIcon.setImageResource(R.drawable.vc_online_members_initial_ico);
                }
            }else{
                holder.fourthIcon.setVisibility(View.GONE);
            }
            Integer teamType = u.getTeamType();
            // The team badge needs a non-null team type and showsTeamIcon returning true. It uses
            // the red drawable when the type equals Constants.SyncState.ACTIVE and the other group
            // drawable for any other value.
            if (teamType != null && showsTeamIcon()) {
                int image = cn.soldalix.groups.logic.Constants.SyncState.ACTIVE.equals(teamType) ? R.drawable.ico_vc_lib_group_red : R.drawable.ico_vc_lib_group_greed;
                holder.fifthIcon.setImageResource(image);
                holder.fifthIcon.setVisibility(View.VISIBLE);
            } else {
                holder.fifthIcon.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Both hooks are protected so a subclass can change the row rendering; here team badges are
     * off and masks are on.
     */
    protected boolean showsTeamIcon(){
        return false;
    }

    protected boolean shouldShowMask(){
        return true;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.online_users_sub_view, container, false);
    }

    /**
     * Runs on the thread of the Handler created in onActivityCreated. It does nothing once the
     * fragment is detached, because most branches touch views or dialogs.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            // Message 1 comes from a broadcast that carried an online count. The code-7 request is
            // sent again on the painter service's task queue, off this thread.
            case 1:
                if (vcService != null) {
                    vcService.submitTask(new Runnable() {
                        @Override
                        public void run() {
                            vcService.sendCode7(msgId, role);
                        }
                    });
                }
                break;

            // 拉取失败
            case 2:
                // Message 2 means a roll call was waiting but the broadcast had no other online
                // users, so the pending wait dialog is closed.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showLongToastRes(R.string.in_class_empty_members);
                return true;

            // Message 3 carries the WhiteboardMessage with the online ids. The roster comes from
            // the cache first, and a network load only happens when the cached response is
            // missing, has a code other than 1, or holds an empty list.
            case 3:
                // send up the rollcall function.
                if (groupRelations == null) {
                    // The cache key is derived from the group number and read for the current
                    // user. A valid cached list fills groupRelations without a request.
                    String key = VcManager.getVcMembersKey(groupNumber);
                    GroupResp resp = Utility.loadCacheJson(getActivity(), getCurrentUserId(), key,
                            GroupResp.class);
                    List<GroupRelationInfo> list = (resp != null && resp.getCode() == 1) ? resp.getRelations() : null;
                    if (list != null && !list.isEmpty()) {
                        groupRelations = list;
                    } else {
                        // 直接拉取资料
                        rollCallService.loadVcMembers(getCurrentUserId(), groupNumber, msg.obj, new WeakRefResponseListener(this));
                    }
                }

                // When the roster was already present or came from the cache, the roll call
                // continues straight away as message 4; otherwise it waits for response 7431.
                if (groupRelations != null) {
                    Message message = handler.obtainMessage(4, msg.obj);
                    message.sendToTarget();
                }
                return true;

            case 4:
                startRollCall((WhiteboardMessage) msg.obj);
                return true;

            // Message 6 replaces the online id list and reloads member details, which in turn
            // re-binds both grids.
            case 6:
                // 上线人员的集合
                WhiteboardMessage message = (WhiteboardMessage) msg.obj;
                if (message == null) {
                    return false;
                }

                List<String> userIds = message.getUserIds();
                if (userIds == null || userIds.isEmpty()) {
                    return false;
                }

                onlineUserIds = (ArrayList<String>) userIds;
                // 拉取在线人员的详情
                loadOnlineUsers();
                break;

            default:
                return false;
        }

        // The handled cases 1 and 6 also fall through to false; the Handler does not act on the
        // return value beyond this.
        return false;
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    /**
     * Converts a 322 response into grid rows. Each GroupInfo becomes a User whose userId is the
     * group id, and each GroupRelationInfo with an extension becomes a class User. Each grid gets
     * a new MembersAdapter only when its list is non-empty, so an empty section keeps its previous
     * content.
     */
    private void bindMembers(GroupResp resp) {
        List<GroupInfo> list = resp.getGroups();
        if (list != null && !list.isEmpty()) {
            ArrayList<User> users = null;
            for (GroupInfo groupInfo : list) {
                User u = new User();
                u.setName(groupInfo.getName());
                u.setAvatar(groupInfo.getLogo());
                u.setUserId(groupInfo.getGroupId());
                u.setExtension(groupInfo.getExtension());
                u.setType(groupInfo.getType());
                u.setId(groupInfo.getId());
                if (users == null) {
                    users = new ArrayList<User>();
                }
                users.add(u);
            }

            MembersAdapter m = new MembersAdapter(getActivity());
            m.setUsers(users);
            groupGrid.setMembers(m);
            // 分割
            spaceView.setVisibility(View.VISIBLE);
        }

        List<GroupRelationInfo> classList = resp.getGroupUsers();
        if (classList != null && !classList.isEmpty()) {
            classUsers = null;
            for (GroupRelationInfo info : classList) {
                // Relations with no extension are left out of the class grid, so classUsers.size()
                // counts only members with an extension.
                if (info == null || StringUtils.isEmpty(info.getExtension())) {
                    continue;
                }

                User u = new User();
                u.setName(info.getName());
                u.setAvatar(info.getAvatarUrl());
                u.setUserId(String.valueOf(info.getUserId()));
                u.setExtension(info.getExtension());
                u.setType(info.getUserType());

                if (classUsers == null) {
                    classUsers = new ArrayList<User>();
                }
                // Restores check marks for ids chosen before a reload, so a new 322 response
                // during a selection mode does not clear what was picked.
                if(selectedIds!=null && !selectedIds.isEmpty() && selectedIds.contains(u.getUserId())){
                    u.setSelect(true);
                }
                classUsers.add(u);
            }
            // The title shows online count against class size; for example, 3 online ids and 20
            // class users format as (3, 20). It is only set when both lists are non-empty.
            if (classUsers != null && !classUsers.isEmpty() && Utility.isNotEmpty(onlineUserIds)) {
                UIAction.setFragmentTitle(this, getString(R.string.in_class_members_count_format,
                        onlineUserIds.size(), classUsers.size()));
            }

            MembersAdapter m = new MembersAdapter(getActivity());
            m.setUsers(classUsers);
            classGrid.setMembers(m);
        }
    }

    /**
     * 拉取资料的接口回调
     * @param response 接口
     */
    @Override
    protected void handleResponse(Response response) {
        // Late responses after detach are dropped, because the branches below update views and
        // dialogs.
        if (!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {

            // Response 7431 is the roster load started from message 3 or from the roll-call menu
            // item. A roll call only starts when the wait dialog is still showing, which marks a
            // pending request.
            case 7431:
                Object data = response.getData();
                GroupResp resp = (GroupResp) data;
                if (resp != null && resp.getCode() == 1) {
                    // Stores an empty list instead of null so that message 3 will not reload, and
                    // startRollCall reports no members.
                    groupRelations = resp.getRelations();
                    if (groupRelations == null) {
                        groupRelations = new ArrayList<GroupRelationInfo>();
                    }

                    if (progressDialog != null && progressDialog.isShowing()) {
                        // The extra is a WhiteboardMessage only when the load came from message 3.
                        // Loads started from the menu pass null, so they just fill groupRelations.
                        VcManager.VcParams params = (VcManager.VcParams) request.getData();
                        if (params.getExtra() instanceof WhiteboardMessage) {
                            startRollCall((WhiteboardMessage) params.getExtra());
                        }
                    }

                } else {
                    // On a code other than 1 the pending roll call is abandoned by closing the
                    // wait dialog; groupRelations stays as it was.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                break;

            // Response 322 carries the online member details requested by loadOnlineUsers. The
            // base progress is always dismissed, then either the content or the empty view is
            // shown.
            case 322:
                dismissProgress();
                GroupResp gr = (GroupResp) response.getData();
                if (gr != null && gr.getCode() == 1) {
                    emptyView.setVisibility(View.GONE);
                    rootView.setVisibility(View.VISIBLE);
                    bindMembers(gr);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                // Any other request id goes to the base fragment's response handling.
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Back press first leaves a selection mode and consumes the event; only outside both modes
        // does the host handle it.
        if (isSelectStudentMode || isPushScreenMode) {
            resetSelectionMode();
            return true;
        }

        return false;
    }

    public int getItemIcon(OperationItem item) {
        return item.iconRes;
    }

    public String getItemTitle(OperationItem item) {
        return item.text;
    }

    public String getItemDescription(OperationItem item) {
        return null;
    }

    public String getItemSubtitle(OperationItem item) {
        return null;
    }

    public String getItemType(OperationItem item) {
        return String.valueOf(item.type);
    }

    /**
     * The Object overloads serve AppsEntryViewPager.ValueGetter (label = title, icon, key = type;
     * the image urls are the description and subtitle, none here). Every item passed in must be an
     * OperationItem, or the cast fails.
     */
    @Override
    public String getLabel(Object item) {
        return getItemTitle((OperationItem)item);
    }

    @Override
    public int getIconRes(Object item) {
        return getItemIcon((OperationItem)item);
    }

    @Override
    public String getSelectedImageUrl(Object item) {
        return getItemDescription((OperationItem)item);
    }

    @Override
    public String getImageUrl(Object item) {
        return getItemSubtitle((OperationItem)item);
    }

    @Override
    public String getKey(Object item) {
        return getItemType((OperationItem)item);
    }

    /**
     * 切换用户的选中状态
     * @param user 用户
     * @param isSelectStudentMode  是否是选人上屏（最多选一人）
     */
    private void toggleUserSelection(User user, boolean isSelectStudentMode) {
            // Taps on offline users or on oneself do nothing, which matches the checkbox rules in
            // getView. The tap adds the user when its id is absent and removes it when present,
            // then checks the mode's limit.
            if(onlineUserIds.contains(user.getUserId()) && !StringUtils.isSameIgnoreCase(getCurrentUserId(), user.getUserId()) ){
                if(selectedIds==null){
                    selectedIds = new ArrayList<>();
                }
                if(selectedUserList==null){
                    selectedUserList = new ArrayList<>();
                }
                if(!selectedIds.contains(user.getUserId())){
                    selectedIds.add(user.getUserId());
                    selectedUserList.add(user);
                    user.setSelect(true);
                }else{
                    selectedUserList.remove(user);
                    selectedIds.remove(user.getUserId());
                    user.setSelect(false);
                }
                // In select-student mode the bound is 1. Picking a second user undoes that pick
                // and shows the limit toast, but still refreshes the header and the grid.
                if(isSelectStudentMode){
                    if(selectedIds.size()>1){
                        selectedIds.remove(user.getUserId());
                        selectedUserList.remove(user);
                        user.setSelect(false);
                        showShortToast(getString(R.string.push_screen_select_limt,1));
                    }
                }else{
                    // Worked case: with selectLimit 4 and four users chosen, a fifth tap makes the
                    // size 5, which is more than 4. The pick is undone, the toast shows 4, and the
                    // method returns before the header and grid update.
                    if(selectedIds.size()>selectLimit){
                        selectedIds.remove(user.getUserId());
                        selectedUserList.remove(user);
                        user.setSelect(false);
                        showShortToast(getString(R.string.push_screen_select_limt,selectLimit));
                        return;
                    }
                }
                // Header text reads "chosen of allowed", for example (2, 4) in push-screen mode or
                // (1, 1) in select-student mode.
                sectionView.setText(getString(R.string.push_screen_select_memebers, selectedIds.size(), isSelectStudentMode ? 1 : selectLimit));
                classGrid.refreshMembers();
            }
    }


    @Override
    protected boolean isNotInMainHost() {
        return false;
    }

    @Override
    public void onAppClick(AppsEntryViewPager viewPager, GridView parent, View view, int position, Object item) {
        // 成员信息
        int t = ((OperationItem)item).type;
        if (t == 1) {
                // Member info is opened with request code 2, so its result comes back through
                // onActivityResult case 2 with the attendance flag.
                Intent intent = NormalActivity.
                        buildGroupFullIntent(getActivity(), groupId, groupNumber, groupName, groupType, "123701");
                intent.putExtra("from_vc", true);
                startActivityForResult(intent, 2);
        } else if (t == 2) {// 推屏
         // 复选框

            isPushScreenMode = true;
            // Push-screen mode swaps the back icon for a Cancel text button and relabels the right
            // button as push screen, so onClick routes both to the mode's actions. The grid
            // refresh then shows the checkboxes.
            UIAction.setLeftImageButton(contentView, R.drawable.ic_back, this).setVisibility(View.GONE);
            UIAction.setLeftButton(contentView, R.string.cancel, this).setVisibility(View.VISIBLE);
            UIAction.setRightButton(contentView, R.string.vc_push_screen, this);
            classGrid.refreshMembers();
            sectionView.setText(cn.soldalix.groups.R.string.select_avatar_push_screen);

        } else if (t == 3) { // 随机点名

            // 获取群成员的集合
            rollCallService.loadVcMembers(getCurrentUserId(), groupNumber, null, new WeakRefResponseListener(this));
            // The roster load and the code-7 request run together. If the roster arrives after the
            // broadcast, message 3 may start its own load, and whichever response finds the wait
            // dialog showing starts the roll call.
            requestRollCall();

        } else if (t == 4) {
            //选人上屏
            isSelectStudentMode = true;
            // Select-student mode only relabels the right button; the back icon stays, and onClick
            // still treats it as leaving the mode.
            UIAction.setRightButton(contentView, R.string.vc_push_screen, this);
            classGrid.refreshMembers();
            sectionView.setText(R.string.select_student_push_tip);
        } else if(t == 5){
            // 教学质量报告
            String url = ServerUrls.buildUrl(String.format("/business/classroom/query/quality/report/%1$s/%2$s", getCurrentUserId(),msgId));
            // The report URL path is built from the current user id and msgId. The page gets a
            // token and the group details attached before it starts.
            Intent it = ViewWebPage.createIntent(getActivity(), getString(R.string.vc_teaching_quality_report), url);
            ViewWebPage.takeToken(it);
            ViewWebPage.putGroupNumber(it, groupNumber);
            ViewWebPage.putGroupInfo(it, groupId, groupNumber, groupName, groupType, messageType);
            startActivity(it);
        }
        setMoreSelectVisible(false);
    }

    /**
     * 拉取资料的接口
     */
    private void loadOnlineUsers() {
        // Sends the current onlineUserIds, so message 6 must replace the list before calling this
        // for the request to use the new ids.
        initHandler();
        onlineUsersService.getVCOnlineMembers(getCurrentUserId(), groupNumber, msgId, onlineUserIds, new WeakRefResponseListener(this));
    }

    @Override
    public void onWheelChanged(WheelNumTextView view, int oldValue, int newValue) {
        // Do nothings.
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        int t = item.getId();
        // Only selections from this fragment's own actionDialog are acted on. Unlike onAppClick,
        // this path does not hide the more-operations panel.
        if (actionDialog == dialog) {
            if (t == 1) { // 成员信息
                Intent intent = NormalActivity.
                        buildGroupFullIntent(getActivity(), groupId, groupNumber, groupName, groupType, "123701");
                intent.putExtra("from_vc", true);
                startActivityForResult(intent, 2);
            } else if (t == 2) {// 推屏
                // 复选框
                isPushScreenMode = true;
                UIAction.setLeftImageButton(contentView, R.drawable.ic_back, this).setVisibility(View.GONE);
                UIAction.setLeftButton(contentView, R.string.cancel, this).setVisibility(View.VISIBLE);
                UIAction.setRightButton(contentView, R.string.vc_push_screen, this);
                classGrid.refreshMembers();
                sectionView.setText(R.string.select_avatar_push_screen);
            } else if (t == 3) { // 随机点名
                // 获取群成员的集合
                rollCallService.loadVcMembers(getCurrentUserId(), groupNumber, null, new WeakRefResponseListener(this));
                requestRollCall();
            } else if (t == 4) {
                //选人上屏
                isSelectStudentMode = true;
                // Here the right button gets the vc_push_photo label, while the pager path uses
                // vc_push_screen for the same mode.
                UIAction.setRightButton(contentView, R.string.vc_push_photo, this);
                classGrid.refreshMembers();
                sectionView.setText(R.string.select_student_push_tip);
            } else if(t == 5){
                // 教学质量报告
                String url = ServerUrls.buildUrl(String.format("/business/classroom/query/quality/report/%1$s/%2$s", getCurrentUserId(),msgId));
                Intent it = ViewWebPage.createIntent(getActivity(), getString(R.string.vc_teaching_quality_report), url);
                ViewWebPage.takeToken(it);
                ViewWebPage.putGroupNumber(it, groupNumber);
                ViewWebPage.putGroupInfo(it, groupId, groupNumber, groupName, groupType, messageType);
                startActivity(it);
            }
        }
    }

    /**
     * The left buttons close the screen outside a selection mode and otherwise leave the mode. The
     * right button confirms the current mode's selection, or opens the operations panel when no
     * mode is on.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn || id == R.id.title_left_btn) {
            if (!isSelectStudentMode && !isPushScreenMode) {
                getActivity().onBackPressed();
            } else {
                resetSelectionMode();
            }
        } else if (id == R.id.title_right_btn) {
            if(isPushScreenMode){
                // Push-screen confirm returns every chosen User as JSON with submit_enable true.
                // With nothing chosen the tap does nothing.
                if(selectedUserList!=null && !selectedUserList.isEmpty()){
                    showProgress(R.string.loading_more, true);
                    Intent intent = new Intent();
                    intent.putExtra("text", GsonUtil.getGson().toJson(selectedUserList));
                    intent.putExtra("submit_enable",true);
                    setResultAndFinish(intent);
                }
            }else if(isSelectStudentMode){
                // Select-student confirm requires exactly one user: more than one shows the limit
                // toast, none does nothing, and one is returned with the select flag extra.
                if(selectedUserList!=null && selectedUserList.size() > 1){
                    showShortToast(getString(R.string.push_screen_select_limt,1));
                }else if(selectedUserList!=null && !selectedUserList.isEmpty()){
                    showProgress(R.string.loading_more, true);
                    Intent intent = new Intent();
                    intent.putExtra("text", GsonUtil.getGson().toJson(selectedUserList));
                    intent.putExtra("in_class_select_stu_push ",isSelectStudentMode);
                    setResultAndFinish(intent);
                }
            }else{
                setMoreSelectVisible(true);
            }
        } else if(id == R.id.select_close){
            setMoreSelectVisible(false);
        }
    }

    /**
     * Shows or hides the panel that holds the operations pager.
     */
    public void setMoreSelectVisible(boolean show){
        moreSelectView.setVisibility(show ? View.VISIBLE :View.GONE);
    }

    /**
     * Wires the title buttons, the operations pager and both grids to this fragment. menuItems
     * must already exist, which onCreate guarantees because it runs before this.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentView = view;
        UIAction.setLeftImageButton(contentView, R.drawable.ic_back, this);
        UIAction.setRightButton(contentView, R.string.more_operations, this);

        rootView = view.findViewById(R.id.root_view);

        sectionView = (TextView) view.findViewById(R.id.section_view);
        emptyView = view.findViewById(R.id.empty_view);
        spaceView = view.findViewById(R.id.space_view);

        moreSelectView = view.findViewById(R.id.more_select);
        View selectClose = view.findViewById(R.id.select_close);
        selectClose.setOnClickListener(this);
        appsPager = (AppsEntryViewPager) view.findViewById(R.id.view_pager);
        appsPager.setValueGetter(this);
        appsPager.setOnAppClickListener(this);
        appsPager.setList(menuItems);

        groupGrid = (MembersGridView) view.findViewById(R.id.group_grid);
        classGrid = (MembersGridView) view.findViewById(R.id.class_grid);
        classGrid.setInScrollContainer(true);
        groupGrid.setInScrollContainer(true);
        classGrid.setOnItemClickListener(this);
        groupGrid.setOnItemClickListener(this);

        // The hint below the title only appears when evaluation is enabled, since only then do
        // taps open the evaluation page.
        sectionView.setText(isEvaluationEnabled ? getString(R.string.publish_student_evaluate_click) : "");

    }

    /**
     * Reads the session arguments and builds the menu. Without arguments every field stays null or
     * false, and the menu still gets its fixed items.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            groupType = bundle.getString("group_type");
            groupId = bundle.getString("group_id");
            onlineUserIds = bundle.getStringArrayList("user_ids");
            canPushScreen = bundle.getBoolean("vc_is_can_push_screen", false);
            msgId = bundle.getString("msg_id");
            role = bundle.getString("role");
            messageType = bundle.getString("message_type");
        }

        // Evaluation needs both checks on app "1005" for this group and user: that the app record
        // exists and that its extra flag check with "1" passes.
        isEvaluationEnabled = ContentQueries.GroupAppRecord.hasAppForGroup(getActivity(), groupNumber, "1005",getCurrentUserId())
                && ContentQueries.GroupAppRecord.hasAppForGroupDm(getActivity(), groupNumber, "1005",getCurrentUserId(), "1");

        if(ContentQueries.GroupAppRecord.hasAppForGroup(getActivity(), groupNumber, "1197",getCurrentUserId())){
            canSendRollCall = ContentQueries.GroupAppRecord.hasAppForGroupDm(getActivity(), groupNumber, "1197",getCurrentUserId(), "1");
        }

        // The menu order is member info, then push screen (only when allowed), select student,
        // roll call and report, so the pager's positions differ from the type numbers.
        menuItems = new ArrayList<OperationItem>(5);
        menuItems.add(new OperationItem(getString(R.string.attendance), 1, R.drawable.btn_vc_work ));

        if(canPushScreen){
            menuItems.add(new OperationItem(getString(R.string.vc_push_screen), 2,  R.drawable.btn_vc_push_screen));
        }
        menuItems.add(new OperationItem(getString(R.string.select_student_push), 4,  R.drawable.btn_vc_push_photo));
        menuItems.add(new OperationItem(getString(R.string.in_class_roll_call), 3,  R.drawable.btn_vc_random_call));

        menuItems.add(new OperationItem(getString(R.string.vc_quality_report), 5,  R.drawable.btn_vc_report));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment re-created from saved state closes itself instead of rebuilding, so the
        // services, receiver and Handler below exist only on a fresh start.
        if (savedInstanceState != null) {
            closeSelf();
        } else {
            KeyboardUtils.hideSoftInput(getActivity().getWindow());
            registerOnlineReceiver();
            rollCallService = new VcManager(getActivity().getApplicationContext());
            vcService = PainterManager.getInstance(getActivity().getApplicationContext());// 画笔的管理实例
            onlineUsersService = new GroupManager(getActivity().getApplicationContext()); // 群管理
            // The Handler must exist before the receiver delivers messages, and before
            // loadOnlineUsers, whose response later leads to Handler use.
            handler = new Handler(this);
            loadOnlineUsers();
        }
    }

    /**
     * Unregisters the receiver and closes every dialog. The dialog fields are nulled so that a
     * later roll call builds new ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterOnlineReceiver();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

        if (actionDialog != null) {
            if (actionDialog.isShowing()) {
                // The options dialog is hidden rather than dismissed, then dropped.
                actionDialog.hide();
            }
            actionDialog = null;
        }

        if (rollCallDialog != null) {
            if (rollCallDialog.isShowing()) {
                rollCallDialog.dismiss();
            }
            rollCallDialog = null;
        }

        dismissProgress();
    }

    /**
     * Reuses one receiver instance across registrations. Three actions are registered, but
     * onReceive acts only on VC_ONLINE_PERSON and returns early for the other two.
     */
    private void registerOnlineReceiver() {
        if (onlineReceiver == null) {
            onlineReceiver = new OnlineUsersReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.yjl.ly.action.VC_ONLINE_PERSON");
        filter.addAction("cn.soldalix.yjl.ly.action.ACTION_EVALUATION_OF_THE_MEDAL");
        filter.addAction("cn.soldalix.yjl.ly.action.ACTION_CONTROL_SCREEN");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onlineReceiver, filter);
    }

    private void unregisterOnlineReceiver() {
        if (onlineReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onlineReceiver);
        }
    }

    /**
     * Canceled results go to the base class. OK results without data are ignored, and both handled
     * codes finish this screen and pass the "text" extra on to its caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (data == null) {
            return;
        }

        switch (requestCode) {
            // Request 1 comes from openUserDetail (evaluation); an empty text leaves this screen
            // open.
            case 1:
                String text = data.getStringExtra("text");
                if (!StringUtils.isEmpty(text)) {
                    Intent intent = new Intent();
                    intent.putExtra("text", text);
                    setResultAndFinish(intent);
                }
                break;

            // Request 2 comes from member info, and the extra flag tells the caller the text is an
            // attendance result.
            case 2:

                String stringExtra = data.getStringExtra("text");
                if (!StringUtils.isEmpty(stringExtra)) {
                    Intent intent = new Intent();
                    intent.putExtra("text", stringExtra);
                    intent.putExtra("is_in_class_attendance",true);
                    setResultAndFinish(intent);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Built on the first roll call and reused; only the wheel's adapter changes between calls.
     */
    private MgAlertDialog rollCallDialog;
    private WheelNumTextView rollCallWheel;

    /**
     * Shows the wait dialog that marks a roll call as pending, then sends code 7 on the painter
     * service's queue. The receiver later answers with the online ids, and while this dialog shows
     * they are routed to message 3 instead of message 6.
     */
    private void requestRollCall() {
        if (progressDialog == null) {
            progressDialog = UIAction.newProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
        }
        progressDialog.show();

        vcService.submitTask(new Runnable() {
            @Override
            public void run() {
                vcService.sendCode7(msgId, role);
            }
        });
    }

    /**
     * Keeps the online ids that match roster entries, excluding the current user, and loads them
     * into the wheel. It then picks a random start and pushes that pick at once. With no roster or
     * no matches it shows the empty-members toast and ends the wait.
     */
    private void startRollCall(WhiteboardMessage wm) {
        if (groupRelations == null || groupRelations.isEmpty()) {
            showLongToastRes(R.string.in_class_empty_members);
            progressDialog.dismiss();
            return;
        }

        List<String> userIds = wm.getUserIds();
        String userId = getCurrentUserId();
        ArrayList<GroupRelationInfo> list = null;
        // Every roster entry whose userId equals an online id is added, so the wheel keeps roster
        // order within each id and online-list order across ids.
        for (String id : userIds) {
            if (userId.equals(id)) {
                continue;
            }

            for (GroupRelationInfo info : groupRelations) {
                if (info == null) {
                    continue;
                }

                if (StringUtils.nullSafeEquals(id, info.getUserId())) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(info);
                }
            }
        }

        if (list == null || list.isEmpty()) {
            showLongToastRes(R.string.in_class_empty_members);
            progressDialog.dismiss();
            return;
        }

        if (rollCallDialog == null) {
            rollCallDialog = new MgAlertDialog(getActivity(), R.layout.in_class_roll_call_dialog);
            View customView = LayoutInflater.from(getActivity()).inflate(R.layout.in_class_roll_call_content, null);
            rollCallWheel = PickerBase.createWheel(customView, R.id.wheel, this, getResources());
            rollCallWheel.addOnWheelChangedListener(this);
            rollCallWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.ts_36));
            rollCallWheel.setItemTextColor(getResources().getColor(R.color.wheel_item_text));
            rollCallWheel.setValueTextColor(getResources().getColor(R.color.first_text_color));

            rollCallDialog.setTitle(R.string.in_class_roll_call);
            rollCallDialog.setCustomContent(customView);
            // The dialog cannot be cancelled by back or outside touch, so it only closes through
            // Cancel, which also tells the session there is no answer.
            rollCallDialog.setCancelable(false);
            rollCallDialog.setMessageRes(-1);

            UIAction.configureNonCancelable(rollCallDialog);

            rollCallDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            vcService.submitTask(new Runnable() {
                                @Override
                                public void run() {
                                    // A null person is sent as the answer to end the roll call for
                                    // the other side.
                                    vcService.sendPersonAnswer(msgId, role, null);
                                }
                            });

                            rollCallDialog.dismiss();
                        }
                    });

            rollCallDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.in_class_re_roll_call),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A re-roll needs at least two names; with one name the button does
                            // nothing and the dialog stays open.
                            int rsCount = rollCallWheel.getAdapter().getItemsCount();
                            if (rsCount >= 2) {
                                double typeValue = Math.random() * rsCount;
                                int intTypeValue = (int) typeValue;

                                //随机选取一人，且不与上次雷同
                                if (intTypeValue >= rsCount) {
                                    // Math.random() is below 1, so the cast already gives 0 to
                                    // rsCount-1; this clamp keeps that range explicit.
                                    intTypeValue = rsCount - 1;
                                }
                                // Avoids a repeat: with 5 names and last index 3, a draw of 3
                                // becomes 4, and a draw of 4 when the last index is 4 becomes 3.
                                // So a name never comes up twice in a row.
                                if (currentRollIndex == intTypeValue) {
                                    if (intTypeValue == rsCount - 1) {
                                        intTypeValue = rsCount - 2;
                                    } else {
                                        intTypeValue = intTypeValue + 1;
                                    }
                                }
                                rollCallWheel.scrollToItem(intTypeValue, true);

                                // Saved before the push because pushRollCallResult reads
                                // currentRollIndex to find the chosen person.
                                currentRollIndex = intTypeValue;
                                // push result
                                pushRollCallResult();
                            }
                        }
                    });
        }

        // The adapter is replaced on every roll call, so the wheel always shows the latest matched
        // list.
        rollCallWheel.setAdapter(new GroupRelationWheelAdapter(list
                .toArray(new GroupRelationInfo[list.size()])));

        // One match is shown at index 0. Otherwise the start is random, for example 3 names and a
        // draw of 0.72 give index 2.
        int rsCount = list.size();
        if (rsCount < 2) {
            rollCallWheel.setCurrentItem(0);
            currentRollIndex = 0;
        } else {
            double typeValue = Math.random() * rsCount;
            int intTypeValue = (int) typeValue;
            if (intTypeValue >= rsCount) {
                intTypeValue = rsCount - 1;
            }
            rollCallWheel.setCurrentItem(intTypeValue);
            currentRollIndex = intTypeValue;
        }

        // The wait dialog is closed only after the wheel is ready, then the first pick is sent
        // right away.
        progressDialog.dismiss();
        rollCallDialog.show();

        pushRollCallResult();
    }

    /**
     * Builds a Person from the relation at currentRollIndex, using its numeric user id and name,
     * and sends it off the UI thread. The final Person is captured by the Runnable.
     */
    private void pushRollCallResult() {
        GroupRelationWheelAdapter adapter = (GroupRelationWheelAdapter) rollCallWheel.getAdapter();
        GroupRelationInfo info = adapter.getRelationAt(currentRollIndex);
        final WhiteboardMessage.Person person = new WhiteboardMessage.Person();
        person.setUserId(info.getUserIdNumber());
        person.setName(info.getName());
        vcService.submitTask(new Runnable() {
            @Override
            public void run() {
                vcService.sendPersonAnswer(msgId, role, person);
            }
        });
    }

    private void openUserDetail(String type,User user) {
        if (isEvaluationEnabled) {
            // Only users of type "18" or "4" open the evaluation selector for app "1005", with the
            // tapped user and the online ids attached. Other types get a limit toast, and nothing
            // happens when evaluation is off.
            if ("18".equals(type) || "4".equals(type)) {
                Intent i = NormalActivity.buildGroupRelationSelectIntent(
                        getActivity(),
                        "",
                        groupName,
                        groupNumber,
                        "1005",
                        null,
                        null);
                i.putExtra("data", user);
                i.putExtra("vc_online_users", onlineUserIds);
                i.putExtra("from_vc", true);
                startActivityForResult(i, 1);
            } else {
                showLongToastRes(R.string.vc_evaluation_limit);
            }
        }
    }

    /**
     * Grid taps are ignored for rows without a type or user id. In a selection mode a tap toggles
     * selection; outside the modes it opens the user's detail.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User u = (User) parent.getItemAtPosition(position);
        if (u == null) {
            return;
        }

        String type = u.getType();
        if (StringUtils.isEmpty(type) || StringUtils.isEmpty(u.getUserId())) {
            return;
        }

        // With push screen allowed but evaluation off, a tap outside the selection modes only shows
        // a hint.
        if (canPushScreen && !isEvaluationEnabled && !isPushScreenMode && !isSelectStudentMode) {
            showLongToastRes(R.string.vc_evaluation_no_busines_type);
            return;
        }
        // Type "18" rows are never selectable, and in a mode they fall to the last branch, where
        // the mode check blocks opening details.
        if(isPushScreenMode && !"18".equals(type)){
            //选人上屏
            toggleUserSelection( u, false);
        }else if(isSelectStudentMode && !"18".equals(type)){
            //选人上屏
            toggleUserSelection( u, isSelectStudentMode);
        }else{
            if(!isPushScreenMode && !isSelectStudentMode)
                openUserDetail(type,u);
        }
    }

    /**
     * Clears both modes and restores the normal title buttons and hint. selectedIds and the users'
     * select flags are kept, so entering a mode again shows the earlier picks.
     */
    private void resetSelectionMode(){
        if(isSelectStudentMode){
            isSelectStudentMode = false;
        }
        if(isPushScreenMode){
            isPushScreenMode = false;
        }
        //复选框
        if (classGrid != null) {
            classGrid.refreshMembers();
        }

        UIAction.setLeftButton(contentView, R.string.cancel, this).setVisibility(View.GONE);
        UIAction.setRightButton(contentView, R.string.more_operations, this);
        UIAction.setLeftImageButton(contentView, R.drawable.ic_back, this).setVisibility(View.VISIBLE);

        sectionView.setText(isEvaluationEnabled ? getString(R.string.publish_student_evaluate_click):"");
    }

    /**
     * Receives the local broadcasts registered above. A message applies only when it parses, its
     * canvas equals msgId and its action is VC_ONLINE_PERSON. It then posts a Handler message
     * rather than touching views itself.
     */
    private class OnlineUsersReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            String text = intent.getStringExtra("text");
            WhiteboardMessage wm = WhiteboardMessage.parse(text);

            if (wm == null) {
                return;
            }

            if (!StringUtils.nullSafeEquals(msgId, wm.getCanvas())) {
                return;
            }

            if (!"cn.soldalix.yjl.ly.action.VC_ONLINE_PERSON".equals(intent.getAction())) {
                return;
            }

            // A message that carries an online count is a count update only and never reaches the
            // id-list handling below.
            Integer count = wm.getOnlineCount();
            if (count != null) {
                if (handler != null) {
                    handler.obtainMessage(1, count).sendToTarget();
                }
                return;
            }

            // 音视频 课堂 用户集合
            List<String> list = wm.getUserIds();
            // A showing wait dialog means a roll call is pending. No ids, or only the current
            // user's id, count as failure (message 2); anything else goes to message 3 to start
            // the roll.
            if (progressDialog != null && progressDialog.isShowing()) {
                // 如果集合拉取成功是错误的 弹出提示 ⚠️：判断自己在不在 忽略
                if (list == null || list.isEmpty() ||
                        (list.size() == 1 && StringUtils.nullSafeEquals(list.get(0), getCurrentUserId()))) { // 拉取失败
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    if (handler != null) {
                        handler.obtainMessage(3, wm).sendToTarget();
                    }
                }
                return;
            }

            // Outside a roll call an empty list is ignored, so the grids keep their last members
            // instead of being cleared.
            if (list == null || list.isEmpty()) {
                return;// 已经清除全部人离开
            }

            // 拉取音视频 课堂 用户集合
            if (handler != null) {
                // A non-empty list outside a roll call refreshes the online members through
                // message 6.
                handler.obtainMessage(6, wm).sendToTarget();
            }
        }
    }
}
