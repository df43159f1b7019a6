/*
 * Builds the "add group" screen: a list whose header rows lead to group search, QR scanning and,
 * for users who manage a group, creation of groups, classes or course groups, followed by
 * recommended groups loaded first from a local cache. Header taps go through onClick to other
 * screens with request codes. A scan result returns in onActivityResult and, depending on its
 * text, starts a message lookup, a scan-info lookup or a group lookup. handleResponse then routes
 * each reply by request id to the next screen. The fields groups and pendingGroups are shared by
 * the cache and network paths so fresh results can replace cached ones.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ScanManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.SurfaceData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@FragmentName(value = "AddGroupEntryNewFragment")
public class AddGroupEntryNewFragment extends BaseResponseFragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        MGSwipeRefreshListView.OnRefreshListener {

    /**
     * Tag given to the search header row; onClick compares each clicked row's tag with it to
     * decide whether to open the search screen.
     */
    private String searchTag = "msearchtype";
    /**
     * Set to true before the headers are built when the user manages no group; later passed as an
     * extra to the course-creation screen.
     */
    private boolean searchEntryDisabled;
    /**
     * Dialog shown while a scanned group id is being looked up; response 258 and onDestroyView
     * dismiss it, and cancelling it cancels the pending call.
     */
    private ProgressDialog progressDialog14;

    private MGSwipeRefreshListView refreshListView;
    private ListView listView;
    private GroupAdapter adapter;
    /**
     * Current page number from the last group response, 0 when the response gives none.
     */
    private Integer pageCount;
    /**
     * Has-next-page flag from the last group response; null or DISABLED turns load-more off.
     */
    private Integer loadType;
    /**
     * Guards the recommendations section title so it is added to the list only once, however many
     * group results arrive.
     */
    private boolean searchHeaderAdded;
    /**
     * Backing list for the adapter, created on the first non-empty group result; cached and
     * network items are merged into it.
     */
    private List<GroupInfo> groups;
    /**
     * Items that came from the cache and were appended to groups; kept so a network result can
     * remove exactly these before adding its own.
     */
    private List<GroupInfo> pendingGroups;

    /**
     * Inflates a header row with icon, title and a description line, where contentResId -1 hides
     * the description. The tag decides what onClick does, and the row is added as a non-selectable
     * header so onItemClick never treats it as a group.
     */
    protected View createEntryView(LayoutInflater inflater, int imageResId, int titleResId, int contentResId, String tag) {
        View view = inflater.inflate(R.layout.add_group_entry_2b_entry_item, listView, false);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(imageResId);
        ((TextView) view.findViewById(R.id.title)).setText(titleResId);
        // -1 is the marker for "no description"; any other value is used as a string resource.
        if (contentResId == -1) {
            ((TextView) view.findViewById(R.id.content)).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.content)).setText(contentResId);
        }
        // onClick reads this tag to route the tap, so each entry needs a distinct tag.
        view.setTag(tag);
        view.setOnClickListener(this);
        listView.addHeaderView(view, null, false);
        return view;
    }


    /**
     * Same as createEntryView but with the single-line layout and no description.
     */
    protected View createSimpleEntryView(LayoutInflater inflater, int imageResId, int titleResId, String tag) {
        View view = inflater.inflate(R.layout.add_group_entry_entry_item, listView, false);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(imageResId);
        ((TextView) view.findViewById(R.id.title)).setText(titleResId);
        view.setTag(tag);
        view.setOnClickListener(this);
        listView.addHeaderView(view, null, false);
        return view;
    }

    /**
     * Adds headers in a fixed order: search, scan, then, only for group managers, a spacer and the
     * creation rows. In the DEFAULT version only the "group" row is added. Otherwise "class",
     * "group" and "course_group" rows are added. The last row of each block gets the background
     * without a bottom divider.
     */
    private void addEntryHeaders() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Reads from the local content store whether the current user manages any group; this
        // gates all creation entries.
        boolean manager = ContentQueries.GroupMember.hasManagedGroup(getActivity(), getUserId2());
        if (!manager) {
            searchEntryDisabled = true;
        }

        // The search row must come first so it sits at the top of the header stack.
        addSearchHeader(true, manager);
        UIAction.setBackgroundKeepPadding(createSimpleEntryView(inflater,
                R.drawable.ico_scan_normal, R.string.scan, "scan"), R.drawable.bg_pref_item_divider_none);
        if (manager) {
            // Blank header of pref_item_margin_v height that visually separates the scan row from
            // the creation rows.
            Space space = new Space(getContext());
            space.setLayoutParams(new AbsListView.LayoutParams(0, getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v)));
            listView.addHeaderView(space, null, false);
            View view = null;
            if (Versions.DEFAULT == AppConfig.versionType) {
                view = createEntryView(inflater, R.drawable.ic_add_group_entry_2b_group, R.string.add_group_entry_2b_group,
                        R.string.add_group_entry_2b_group_desc, "group");
            } else {
                // Non-DEFAULT versions add a class-creation row before the group row.
                createEntryView(inflater, R.drawable.ic_add_group_entry_2b_class, R.string.add_group_entry_2b_class,
                        R.string.add_group_entry_2b_class_desc, "class");
                view = createEntryView(inflater, R.drawable.ic_add_group_entry_2b_group, R.string.add_group_entry_2b_group,
                        R.string.add_group_entry_2b_group_desc, "group");
            }
            // Chooses the last row of the creation block to drop its divider: the group row in
            // DEFAULT, otherwise a course_group row that is created and added right here as part
            // of evaluating the argument.
            UIAction.setBackgroundKeepPadding(Versions.DEFAULT == AppConfig.versionType ? view
                    : createEntryView(inflater, R.drawable.ic_add_group_entry_course_group, R.string.course_group_create_title,
                    R.string.add_group_entry_course_group_desc, "course_group"), R.drawable.bg_pref_item_divider_none);
        }
    }

    /**
     * With isSearch true adds the search row tagged with searchTag; with false adds the
     * recommendations section title, which handleGroupResult places above the group items.
     */
    private void addSearchHeader(boolean isSearch, boolean manager) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (isSearch) {
            View v = createSimpleEntryView(inflater, R.drawable.ic_search_group, R.string.search_id, searchTag);
            UIAction.setBackgroundKeepPadding(v, (!manager && !searchEntryDisabled) ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_pref_item_divider);
        } else {
            // 推荐群列表
            View view = inflater.inflate(R.layout.list_section_item, listView, false);
            ((TextView) view.findViewById(R.id.section_title)).setText(R.string.course_recommends);
            listView.addHeaderView(view, null, false);
        }
    }

    private void getContentTxt() {
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content is a pull-to-refresh list; onViewCreated finds it by id pull_list.
        return inflater.inflate(R.layout.pref_pull_list_view, container, false);
    }

    /**
     * Routes network replies by request id and ignores them once the fragment is detached, since
     * later steps need getActivity. A code of 1 marks success in each branch; any other code shows
     * the server error.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        final Request request = response.getRequestInfo();
        final int requestId = request.getRequestId();
        switch (requestId) {
            // Group list reply handled as network data, so it replaces any cached recommendations
            // rather than adding to them.
            case 2835:
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    handleGroupResult(resp, false);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;

            // Reply to a scan-info request. A success with no surface closes this screen.
            // Otherwise the scan id is taken from the ScanManager.ScanParams carried on the
            // request and opens the scan result screen. A failure shows the error and also closes
            // the screen.
            case 10753:
                SurfaceData surfaceResp = (SurfaceData) response.getData();
                if (surfaceResp != null && surfaceResp.getCode() == 1) {
                    if (surfaceResp.getSurface() == null) {
                        closeSelf();
                    } else {
                        ScanManager.ScanParams params = (ScanManager.ScanParams) request.getData();
                        String scanId = params.getScanId();
                        if (!StringUtils.isEmpty(scanId)) {
                            startActivity(NormalActivity.newScanResultIntent(getActivity(), scanId));
                        }
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    closeSelf();
                }
                break;

            // Reply to the lookup of a group id read from a QR code; the searching dialog is
            // dismissed first whatever the outcome.
            case 258:
                if (progressDialog14 != null && progressDialog14.isShowing()) {
                    progressDialog14.dismiss();
                }
                resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    GroupInfo groupInfo = resp.getGroup();
                    List<GroupRelationInfo> relationInfos = resp.getRelations();
                    // Relations are serialized to JSON for the detail screen only when present;
                    // otherwise null is passed.
                    String userGroupDetailInfo = (relationInfos == null || relationInfos.isEmpty()) ? null : GsonUtil.getGson().toJson(relationInfos);

                    if (groupInfo != null) {
                        boolean hasRelated = false;
                        // For group types "2", "20" and "23" the user must hold a relation with
                        // status "1" to reach the detail screen. For example, type "20" with the
                        // user's relation at status "0" leaves hasRelated false and opens the
                        // school group info screen instead.
                        if ("2".equals(groupInfo.getType()) || "20".equals(groupInfo.getType()) || "23".equals(groupInfo.getType())) {
                            if (null != relationInfos && !relationInfos.isEmpty()) {
                                // Scans every relation without breaking, so any matching entry for
                                // the current user with status "1" is enough.
                                for (GroupRelationInfo relationInfo : relationInfos) {
                                    if (StringUtils.nullSafeEquals(getUserId2(), relationInfo.getUserId())) {
                                        if ("1".equals(relationInfo.getStatus())) {
                                            hasRelated = true;
                                        }
                                    }
                                }
                                if (!hasRelated) {
                                    startActivityForResult(NormalActivity.openSchoolGroupInfo(getActivity(), groupInfo), 0);
                                    return;
                                }
                            } else {
                                startActivityForResult(NormalActivity.openSchoolGroupInfo(getActivity(), groupInfo), 0);
                                return;
                            }
                        }
                        // Groups of other types, and related users of the three types above, go to
                        // the group detail screen; the return skips the error toast below.
                        startActivityForResult(NormalActivity.newGroupDetailIntent(getActivity(),
                                GroupManager.getGroupNumber(groupInfo),
                                groupInfo.toJson10(),
                                userGroupDetailInfo), 0);
                        return;
                    }
                }
                // Reached only on a failed reply or a successful reply without a group.
                UIAction.showResponseError(this, getActivity(), response, 0);
                break;

            // Reply to the QR message lookup; only the first message is used. If userType is not
            // "2", the sender is someone else and the message is unread, it opens as a group
            // message. If it is already read, it opens as a message detail. If userType is "2" or
            // the user sent it, status "3" opens the extension screen and anything else opens the
            // manage screen.
            case 1063:
                MessageListResp data = (MessageListResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    String userType = data.getUserType();
                    List<Message> messageList = data.getMessages();
                    if (messageList != null && !messageList.isEmpty()) {
                        Message message = messageList.get(0);
                        if (message != null) {
                            Long id = message.getId();
                            if (id != null) {
                                String groupId = message.getGroupId();
                                if (!StringUtils.isEmpty(groupId)) {
                                    // A missing read flag counts as DISABLED, i.e. unread.
                                    int readed = message.getReaded() == null ? Constants.EnableFlag.DISABLED : message.getReaded().intValue();
                                    // A missing sender becomes an empty string before being
                                    // compared with the current user id.
                                    String fromUserId = message.getFromUserId() == null ? "" : String.valueOf(message.getFromUserId());
                                    if (!"2".equals(userType) && !StringUtils.isSameOrEqual(fromUserId, getUserId2()) && Constants.EnableFlag.ENABLED.intValue() != readed) {
                                        Intent intent = NormalActivity.newGroupMessageIntent(getActivity(), groupId, String.valueOf(id), StringUtils.nullToEmpty(message.getType()));
                                        intent.putExtra("text",message.getExtensionType());
                                        startActivity(intent);
                                    } else {
                                        if (!"2".equals(userType) && !StringUtils.isSameOrEqual(fromUserId, getUserId2())) {
                                            Intent intent = NormalActivity.newMessageDetailIntent(getActivity(), String.valueOf(id), groupId);
                                            if ("1069".equals(message.getType())) {
                                                intent.putExtra("message_type", message.getType());
                                            }
                                            startActivity(intent);
                                        } else if ("3".equals(message.getStatus())) {
                                            startActivity(NormalActivity.newExtensionIntent(getActivity(), message.getExtensionType()));
                                        } else {
                                            Intent intent = NormalActivity.newMessageManageIntent(getActivity(), String.valueOf(id), groupId);
                                            // A missing parent id is treated as 0, meaning the
                                            // message has no parent.
                                            long parentId = message.getParentId() == null ? 0L : message.getParentId().longValue();
                                            // Only replies sent by the current user are marked as
                                            // from the sender and carry their parent id.
                                            if (parentId != 0L && StringUtils.isSameOrEqual(fromUserId, getUserId2())) {
                                                // 当前用户是发送者
                                                NormalActivity.setFromSender(intent, true);
                                                NormalActivity.setParentId(intent, String.valueOf(message.getParentId()));
                                            }
                                            if ("1069".equals(message.getType())) {
                                                intent.putExtra("text",message.getExtensionType());
                                            }
                                            startActivity(intent);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;

            default:
                // Any other request id is left to the base fragment.
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Merges a group list into groups and refreshes the adapter. With isCacheData the items are
     * remembered in pendingGroups and appended. Otherwise pending items are removed first by
     * equals and then the new ones appended. For example, cache [A,B] then network [A2,C] leaves
     * [A2,C]. An empty or null list only turns load-more off and makes sure an adapter exists.
     */
    private void handleGroupResult(GroupResp resp, boolean isCacheData) {
        List<GroupInfo> data = resp.getGroups();
        if (data != null && !data.isEmpty()) {
            if (groups == null) {
                groups = new ArrayList<>();
            }

            // The section title is added only when there are groups to show under it.
            if (!searchHeaderAdded) {
                addSearchHeader(false, false);
                searchHeaderAdded = true;
            }

            if (groups != null) {
                if (isCacheData) {
                    // pendingGroups is the cached response's own list, so clearing it later also
                    // empties that response's list.
                    pendingGroups = data;
                    groups.addAll(pendingGroups);
                } else {
                    if (pendingGroups != null) {
                        groups.removeAll(pendingGroups);
                        pendingGroups.clear();
                        pendingGroups = null;
                    }
                    groups.addAll(data);
                }
            }
            refreshListView.onRefreshComplete();

            // A missing current page is stored as 0.
            pageCount = resp.getCurrentPage() == null ? 0 : resp.getCurrentPage();
            loadType = resp.getHasNextPage();
            boolean canLoadMore = true;

            // A null flag and an explicit DISABLED both mean there is no next page.
            if ((loadType != null && loadType.equals(Constants.EnableFlag.DISABLED)) || loadType == null) {
                canLoadMore = false;
                refreshListView.setCanLoadMore(canLoadMore);
                refreshListView.setNoMore(null);
            } else {
                refreshListView.setCanLoadMore(true);
            }

            // The adapter is created once and attached to the list; later calls only swap its
            // items.
            if (adapter == null) {
                adapter = new GroupAdapter(getActivity());
                adapter.setItems(groups);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(groups);
            }
        } else {
            // Empty result: no-more text is cleared and the load-more footer hidden.
            refreshListView.setNoMore("");
            refreshListView.setLoadMoreVisible(false);
            if (adapter == null) {
                adapter = new GroupAdapter(getActivity());
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * The scanner opens once camera permission is held, and even when it is denied. Its result
     * comes back as request code 1.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        startActivityForResult(NormalActivity.buildQrCodeScanIntent(getActivity()), 1);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        super.onPermissionsDenied(requestCode, deniedPermissions);
        startActivityForResult(NormalActivity.buildQrCodeScanIntent(getActivity()), 1);
    }

    /**
     * Handles only RESULT_OK; everything else goes to the base fragment. Code 1 is the QR scanner.
     * Codes 0, 2 and 3 come back from the create, group card and search screens, and their data is
     * handed up through setResultAndFinish.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    if (data != null) {
                        String json = data.getStringExtra("text");//扫一扫结果字符串
                        if (!StringUtils.isEmpty(json)) {
                            // A plain substring test: any scanned text containing "type" is parsed
                            // as ScanInfoData, and all other text is taken as a group id.
                            if (json.contains("type")) {
                                ScanInfoData scanInfoData = ScanInfoData.fromJson(json);
                                if (scanInfoData != null) {
                                    String type = scanInfoData.getType();
                                    if (!StringUtils.isEmpty(type)) {
                                        // Type "1" carries a message id, which starts the QR
                                        // message lookup answered in handleResponse.
                                        if ("1".equals(type)) {
                                            if (scanInfoData.getMsgId() != null) {
                                                String id = String.valueOf(scanInfoData.getMsgId());
                                                if (!StringUtils.isEmpty(id)) {
                                                    initHandler();
                                                    MessageManager.getInstance(getActivity().getApplicationContext()).getGroupQCodeMessage(id, getUserId2(), new WeakRefResponseListener(this));
                                                }
                                            }
                                        } else if ("2".equals(type)) {
                                            String fileId = scanInfoData.getFileId();
                                            if (!StringUtils.isEmpty(fileId)) {
                                                initHandler();
                                                new ScanManager(getActivity().getApplicationContext()).requestScanInfo(fileId, getUserId2(), true, new WeakRefResponseListener(this));
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (!StringUtils.isEmpty(json)) {
                                    initHandler();
                                    // The call is kept so the dialog's cancel listener can abort
                                    // the group lookup; its reply arrives as request 258.
                                    final Call c = new GroupManager(getActivity().getApplicationContext()).findGroupByGroupId(json, new WeakRefResponseListener(this));
                                    String loadMsg = getString(R.string.add_group_entry_searching);
                                    // The dialog is created after the request is issued and is
                                    // dismissed when response 258 arrives.
                                    progressDialog14 = UIAction.newProgressDialog((Context) getActivity());
                                    progressDialog14.setMessage(loadMsg);
                                    progressDialog14.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            c.cancel();
                                        }
                                    });
                                    progressDialog14.show();
                                }
                            }

                        }
                    }

                    break;
                }
                // Data returned from the group card opened by onItemClick.
                case 2: {
                    if (data != null) {
                        setResultAndFinish(data);
                    }
                    break;
                }

                // Data returned from the group or course creation screens and from the group
                // detail screens.
                case 0: {
                    if (data != null) {
                        setResultAndFinish(data);
                    }
                    break;
                }
                // Data returned from the search screen.
                case 3: {
                    if (data != null) {
                        setResultAndFinish(data);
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
    }

    /**
     * Rows with id item are routed by tag. Search opens the search screen with code 3. "group" and
     * any unknown tag create a group of type "1", and "class" creates type "2", both with code 0.
     * "course_group" opens course creation, and "scan" asks for the camera permission. The back
     * button calls onBackPressed.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.item:
                String tag = (String) v.getTag();
                if (searchTag.equals(tag)) {
                    startActivityForResult(NormalActivity.createDefaultIntent6(getActivity()), 3);
                } else {
                    if ("group".equals(tag)) {
                        tag = "1";
                    } else if ("class".equals(tag)) {
                        tag = "2";
                    } else if ("course_group".equals(tag)) {
                        Intent intent = NormalActivity.newCreateCourseIntent(getActivity());
                        intent.putExtra("create_course_by_apply ", searchEntryDisabled);
                        startActivityForResult(intent, 0);
                        break;
                    } else if ("scan".equals(tag)) {
                        // Cancelling the permission request does not finish the screen; granted or
                        // denied, the permission callbacks open the scanner.
                        PermissionHelper.getInstance().setFinishOnCancel(false).requestPermissionsFromFragment(this, Manifest.permission.CAMERA);
                        break;
                    } else {
                        tag = "1";
                    }
                    startActivityForResult(NormalActivity.newCreateGroupIntent(getActivity(), tag), 0);
                    break;
                }
                break;

            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }

    }

    /**
     * Dismisses the search dialog so it does not outlive the view. Nulling it makes a later 258
     * reply skip the dismiss.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog14 != null) {
            if (progressDialog14.isShowing()) {
                progressDialog14.dismiss();
            }
            progressDialog14 = null;
        }
    }

    /**
     * Sets up the list without pull-to-refresh or load-more and adds the headers before any
     * adapter is set. It then shows recommendations from a per-user cache file when that cache
     * holds code 1. The final calls clear the no-more text and hide the footer even after cached
     * data has set them.
     */
    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.add_group_entry_title);
        UIAction.setLeftImageButton(rootView, R.drawable.ic_back, this);

        refreshListView = (MGSwipeRefreshListView) rootView.findViewById(R.id.pull_list);
        refreshListView.setCanRefresh(false);
        refreshListView.setCanLoadMore(false);
        refreshListView.setCallPullUpWhileScrollTo(10);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setOnItemClickListener(this);
        listView = refreshListView.getRefreshableView();

        addEntryHeaders();
        String userId = getUserId2();
        // 读取本地缓存的推荐课程
        String key = CourseManager.buildCourseFileName(userId, "course_recommend", null, null);
        // The cache file name is built from the user id and the "course_recommend" key, so each
        // user has separate cached recommendations.
        GroupResp group = Utility.loadCacheJson(getActivity(), userId, key, GroupResp.class);

        if (group != null && group.getCode() == 1) {
            handleGroupResult(group, true);
        } else {
            // Without usable cache an empty adapter is still attached so the headers are shown.
            if (adapter == null) {
                adapter = new GroupAdapter(getActivity());
                listView.setAdapter(adapter);
            }
        }
        refreshListView.setNoMore("");
        refreshListView.setLoadMoreVisible(false);
        getContentTxt();
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView listView) {

    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView listView) {
    }


    /**
     * Positions include the headers, so anything below the header count is a header and is
     * ignored. For a group row it opens the group card marked as coming from search with code 2,
     * and a missing group type is sent as "23".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        // getItemAtPosition accounts for the headers, so the header-adjusted position is not
        // needed here.
        GroupInfo groupInfo = (GroupInfo) parent.getItemAtPosition(position);
        if (groupInfo != null && groupInfo.getId() != null) {
            Intent intent = NormalActivity.newGroupCardIntent(getActivity(), String.valueOf(groupInfo.getId()),
                    groupInfo.getGroupId(), groupInfo.getName(), groupInfo.getLogo());
            intent.putExtra("is_from_search", true);
            String groupType = groupInfo.getType();
            if (StringUtils.isEmpty(groupType)) {
                groupType = "23";
            }
            intent.putExtra("group_type", groupType);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Shows each group with its cover image, name and extension text, reusing row views through
     * ViewHolder.
     */
    public class GroupAdapter extends GenericListAdapter<GroupInfo> {
        public GroupAdapter(Context context) {
            super(context);
        }

        /**
         * Views are looked up once per inflated row and stored in its tag; recycled rows read them
         * back instead of searching again.
         */
        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = getInflater().inflate(R.layout.college_course_item, parent, false);
                vh.iconView = (ImageView) convertView.findViewById(R.id.icon_wrapper);
                vh.nameView = (TextView) convertView.findViewById(R.id.course_name);
                vh.managerView = (TextView) convertView.findViewById(R.id.course_manager);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            GroupInfo group = getItem(position);
            String groupIcon = group.getLogo();
            ImageDisplayUtils.displayCourseCover(vh.iconView, groupIcon);
            vh.nameView.setText(StringUtils.nullToEmpty(group.getName()));
            // The second line shows the group's extension text, with null shown as empty.
            vh.managerView.setText(StringUtils.nullToEmpty(group.getExtension()));
            return convertView;
        }

        class ViewHolder {

            ImageView iconView;
            TextView nameView;
            TextView managerView;

        }
    }

}
