/*
 * Shows a course's name, summary text and member grid, and lets the user leave the course.
 * onCreate reads the group arguments, onViewCreated binds the views and registers two content
 * observers built with the codes 1 and 2 that messageHandler handles, and onActivityCreated fills
 * the screen from the local store and a cached response before it sends the network requests.
 * Responses arrive in handleResponse keyed by request ID: 265 refreshes the title and description,
 * 264 fills the member grid and 260 ends the exit flow. The title lives on a header fragment given
 * through setHeaderView, and leaving runs from the exit button through the options dialog to
 * GroupManager.exitGroups.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.content.ProviderUris;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ProviderUris.Group2;
import cn.soldalix.groups.logic.content.ProviderUris.GroupRecord;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ContentQueries.GroupMember;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.ScrollableHelper;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("CourseSummaryFragment")
public class CourseSummaryFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OptionsDialog.OnItemSelectListener,
                                                                    ScrollableHelper.MemberClickListener {

    /**
     * Read from the fragment arguments in onCreate; groupNumber keys the local queries, the cache
     * key and the requests in this class.
     */
    private String groupId;
    private String groupNumber;
    private String groupType;

    private MembersGridView membersGrid;
    private MembersAdapter membersAdapter;
    private TextView summaryView;
    /**
     * Header fragment that shows the title; it is used without a null check in messageHandler and
     * handleResponse, so setHeaderView must be called before group data arrives.
     */
    private MainCourseTabFragment headerView;
    private ScrollView scrollView;
    private Button exitButton;
    /**
     * Current user's relation record from the local store, reloaded by refreshExitState; its
     * record ID is what the exit request sends, and while it is null the exit menu does not open.
     */
    private GroupMember groupRelation;
    private OptionsDialog actionMenu;
    /**
     * True only when the relation's type is "1"; it decides whether the exit button is hidden.
     */
    private boolean isMember;

    /**
     * Non-null only while registered; unregisterObservers sets them back to null so
     * registerObservers creates fresh ones.
     */
    private ContentChangeObserver groupObserver;
    private ContentChangeObserver memberObserver;

    /**
     * Handler(Callback) binds to the looper of the thread that creates the fragment. The isAdded
     * check drops changes that come in after the fragment is detached, when getActivity and the
     * views are no longer usable.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (isAdded()) {
                switch (message.what) {
                    case 1: {
                        // Code 1, the group table changed: the group row is read again for the
                        // current user and the title and summary text are refreshed; a null row
                        // leaves the views as they were.
                        GroupInfo2 info = GroupInfo2.updateLsToCanceled(getActivity(), Group2.uri, groupNumber, getUserId2());
                        if (null != info) {
                            headerView.setTitle(StringUtils.nullToEmpty(info.getName()));
                            summaryView.setText(StringUtils.nullToEmpty(info.getLTime()));
                        }
                        break;
                    }
                    case 2: {
                        // Code 2, the member records changed: membership and the exit button are
                        // recomputed.
                        refreshExitState();
                        break;
                    }
                    default:
                        break;
                }
            }
            // Returning false lets the Handler go on to its own handleMessage, which the base
            // class leaves empty.
            return false;
        }
    });


    /**
     * Gives the list to the shared adapter, binds it to the grid again and refreshes the grid; a
     * null list shows an empty grid because the adapter counts it as zero items.
     */
    private void showMembers(List<GroupRelationInfo> infos) {
        MembersAdapter adapter = getMembersAdapter();
        adapter.setData(infos);
        membersGrid.setMembers(adapter);
        membersGrid.refresh();
    }

    /**
     * Created lazily and kept in a field across view recreation, so onViewCreated and showMembers
     * bind the same adapter and its data.
     */
    private MembersAdapter getMembersAdapter() {
        if (null == membersAdapter) {
            membersAdapter = new MembersAdapter(getActivity());
        }
        return membersAdapter;
    }

    /**
     * An observer that already exists is not registered again, so a second call adds no
     * duplicates. Both watch their URIs with descendants included, so a change to any row below
     * them triggers a refresh.
     */
    private void registerObservers() {
        ContentResolver contentResolver = getActivity().getContentResolver();
        if (groupObserver == null) {
            groupObserver = new ContentChangeObserver(messageHandler, 1);
            contentResolver.registerContentObserver(Group2.uri, true, groupObserver);
        }
        if (memberObserver == null) {
            memberObserver = new ContentChangeObserver(messageHandler, 2);
            contentResolver.registerContentObserver(GroupRecord.uri, true, memberObserver);
        }
    }

    /**
     * The observer fields are reset to null here. After the view is recreated,
     * registerObservers therefore registers them again.
     */
    private void unregisterObservers() {
        ContentResolver contentResolver = getActivity().getContentResolver();
        if (null != groupObserver) {
            contentResolver.unregisterContentObserver(groupObserver);
            groupObserver = null;
        }
        if (null != memberObserver) {
            contentResolver.unregisterContentObserver(memberObserver);
            memberObserver = null;
        }
    }

    /**
     * The dialog is built once with item 0 (exit) and item 1 (cancel) and then reused; show is
     * skipped while it is already on screen.
     */
    private void showExitMenu() {
        if (actionMenu == null || !actionMenu.isShowing()) {
            if (null == actionMenu) {
                actionMenu = new OptionsDialog(getActivity());
                actionMenu.setItemListener(this);
                actionMenu.addResItem(0, R.string.exit_course);
                actionMenu.addResItem(1, R.string.cancel);
            }
            actionMenu.show();
        }
    }

    /**
     * Looks up the current user's relation in the group, passing the user ID for both user
     * arguments. A null record or any type other than "1" counts as not a member and leaves the
     * button visible, while type "1" hides it.
     */
    private void refreshExitState() {
        groupRelation = GroupMember.queryMember(getActivity(), groupNumber, getUserId2(), getUserId2());
        isMember = (null == groupRelation) ? false : "1".equals(groupRelation.getType());
        if (isMember) {
            exitButton.setVisibility(View.GONE);
        } else {
            exitButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getScrollableView() {
        return scrollView;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.course_sumamry, container, false);
    }

    /**
     * Requests are told apart by request ID, and IDs not handled here go to the base class; the
     * isAdded check drops responses that come in after detachment.
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 265: {
                    GroupResp r = (GroupResp) response.getData();
                    // Only code 1 counts as success; the first group in the list supplies the
                    // title and description, and any other outcome leaves the current text in
                    // place.
                    if (r != null && r.getCode() == 1) {
                        List<GroupInfo> groupInfoList = r.getGroups();
                        if (!(groupInfoList == null || groupInfoList.isEmpty())) {
                            GroupInfo groupInfo = groupInfoList.get(0);
                            if (groupInfo != null) {
                                headerView.setTitle(StringUtils.nullToEmpty(groupInfo.getName()));
                                summaryView.setText(StringUtils.nullToEmpty(groupInfo.getDescription()));
                            }
                        }
                    }
                    break;
                }
                case 264: {
                    GroupResp r = (GroupResp) response.getData();
                    // A successful member response replaces the grid content, including the cached
                    // list shown in onActivityCreated.
                    if (r != null && r.getCode() == 1) {
                        List<GroupRelationInfo> infos = r.getRelations();
                        showMembers(infos);
                    }
                    break;
                }
                case 260:
                    GroupResp r = (GroupResp) response.getData();
                    // The exit progress is dismissed whatever the outcome; success closes this
                    // screen and failure shows the error carried by the response.
                    dismissProgress();
                    if (null != r && r.getCode() == 1) {
                        closeSelf();
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    public void setHeaderView(MainCourseTabFragment layout) {
        headerView = layout;
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only the exit menu is handled; item 1 (cancel) matches no case and needs no action here.
        if (dialog == actionMenu) {
            switch (item.getId()) {
                case 0:
                    initHandler();
                    // The relation's record ID is sent as a single long. A null ID ends the step
                    // with no request, and a non-numeric ID makes Long.parseLong throw, which the
                    // catch absorbs, so no request is sent and no progress is shown.
                    String name = groupRelation.getRecordId();
                    if (null == name) {
                        break;
                    }
                    try {
                        initHandler();
                        GroupManager mgr = new GroupManager(getActivity().getApplicationContext());
                        mgr.exitGroups(new long[]{Long.parseLong(name)}, groupNumber, 260, new WeakRefResponseListener(this));
                        // Shown after the request is sent; it stays up until the response with ID
                        // 260 dismisses it.
                        showProgress(R.string.group_info_exiting, false);
                    } catch (Exception e) {
                    }
                    break;
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // groupNumber was set in onCreate and the views in onViewCreated, both earlier in the
        // lifecycle. Nothing here loads unless the group row exists locally for this user.
        String userId = getUserId2();
        GroupInfo2 info = GroupInfo2.updateLsToCanceled(getActivity(), Group2.uri, groupNumber, userId);
        if (null != info) {
            refreshExitState();
            summaryView.setText(StringUtils.nullToEmpty(info.getLTime()));
            // The key uses the same "managers" tag that the request below sends, so the last
            // stored manager list shows at once, before the requests go out.
            String key = GroupManager.buildFileGroupKey(userId, "managers", groupNumber, null);
            GroupResp resp = Utility.loadCacheJson(getActivity(), userId, key, GroupResp.class);
            if (resp != null && resp.getCode() == 1) {
                showMembers(resp.getRelations());
            }
            initHandler();
            GroupManager mgr = new GroupManager(getActivity().getApplicationContext());
            mgr.getGroupManagers(userId, groupNumber, "managers", true, 0, new WeakRefResponseListener(this));
            // Request ID 265 matches the case in handleResponse that sets the title and
            // description.
            mgr.findGroupByIdWithRequest(265, groupNumber, userId, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        // The menu opens only when a relation record exists, because the exit step reads its
        // record ID.
        if (v.getId() == R.id.exit_course && groupRelation != null) {
            showExitMenu();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // getArguments must be non-null here, so the fragment has to be created with an arguments
        // bundle.
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
        groupType = arguments.getString("group_type");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Observers are removed with the view because the handler writes to these views. The
        // dialog is cleared and dropped, so showExitMenu builds a new one for the next view.
        unregisterObservers();
        if (null != actionMenu) {
            actionMenu.clear();
            actionMenu = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the profile of the tapped member; entries with no user ID are ignored.
        GroupRelationInfo groupInfo = (GroupRelationInfo)parent.getItemAtPosition(position);
        if (groupInfo != null && !StringUtils.isEmpty(groupInfo.getUserId())) {
            startActivity(NormalActivity.buildContactProfileIntent(getActivity(), groupInfo.getUserId(), groupNumber, groupInfo.getName(), false));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        summaryView = (TextView) view.findViewById(R.id.course_summary);
        membersGrid = (MembersGridView)view.findViewById(R.id.grid);
        membersGrid.setInScrollContainer(true);
        membersGrid.setOnItemClickListener(this);
        membersGrid.setMembers(getMembersAdapter());
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

        exitButton = (Button) view.findViewById(R.id.exit_course);
        // Stays hidden until refreshExitState decides from the membership record.
        exitButton.setVisibility(View.GONE);
        exitButton.setOnClickListener(this);
        // Registered here and removed in onDestroyView, so each view lifetime holds one pair.
        registerObservers();
    }


    /**
     * Adapter for the member grid; setData keeps a reference to the list it is given.
     */
    public class MembersAdapter extends MemberItemBase {

        private List<GroupRelationInfo> members;
        private LayoutInflater inflater;

        public MembersAdapter(Context context) {
            // getView inflates rows with this inflater, taken from the constructor's context.
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            ViewHolder holder;
            // Holder pattern: a new row is inflated and stores its holder as the tag, and a
            // recycled row reads the holder back.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.course_manager_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GroupRelationInfo relationInfo = (GroupRelationInfo) getItem(position);

            if (relationInfo != null) {
                holder.nameView.setText(StringUtils.nullToEmpty(relationInfo.getName()));
                ImageDisplayUtils.displayAvatar(holder.avatarView, relationInfo.getAvatarUrl());
            } else {
                holder.nameView.setText("");
                ImageDisplayUtils.cancelDisplay(holder.avatarView);
                holder.avatarView.setImageResource(R.drawable.ic_avatar_def_2);
            }

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when no list is set; otherwise position must be within the list's
            // range.
            return members == null ? null : members.get(position);
        }

        public void setData(List<GroupRelationInfo> infos) {
            members = infos;
        }

        @Override
        public int getCount() {
            return members != null ? members.size() : 0;
        }

        class ViewHolder {
            ImageView avatarView;
            TextView nameView;
        }
    }
}
