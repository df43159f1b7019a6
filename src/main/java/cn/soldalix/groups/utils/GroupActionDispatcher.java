/*
 * Turns taps on a group's menu entries, or chat messages matched to those entries by type, into
 * screens. It also builds the tools panel list and splits the group's app records into category
 * sections with headers. onItemClick reads the item's code and the user's role, then builds an
 * Intent and starts it, shows a toast, or sends a request. The single shared instance stores the
 * clicked group, role, school, user, source, token, code and title in fields. Two paths finish
 * later: a CRM group request answered in onResponse (request id 3870), and a fragment-side
 * listener that calls openPendingItem. Both read the fields that the latest onItemClick wrote, so
 * that click must come first.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.architecture.comm.BaseViewInfoFragment;
import cn.soldalix.architecture.comm.ClassInfoFragment;
import cn.soldalix.architecture.comm.CourseInfoFragment;
import cn.soldalix.architecture.comm.PositionInfoFragment;
import cn.soldalix.architecture.comm.SchoolInfoFragment;
import cn.soldalix.architecture.course.ClassCourseTableFragment;
import cn.soldalix.architecture.course.CourseTableContainerFragment;
import cn.soldalix.architecture.crm.CrmSummaryListFragment;
import cn.soldalix.architecture.crm.GroupListFragment;
import cn.soldalix.architecture.dormitory.DormitoryRoomListFragment;
import cn.soldalix.architecture.dormitory.DormitorySchoolListFragment;
import cn.soldalix.architecture.duty.DutyStudentsModifyFragment;
import cn.soldalix.architecture.monitoring.MonitoringSettingFragment;
import cn.soldalix.architecture.setting.AppOperateDetailFragment;
import cn.soldalix.architecture.viot.VIotGroupListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.H5UrlBuilder;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.AppEntry;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.NotifyList;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.EventMessageListFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.fragment.UnAuthFragment;
import cn.soldalix.groups.ui.userselect.fragment2.UserListFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.hardware.terminal.TerminalGroupListFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupActionDispatcher implements Response.ResponseListener {
    /**
     * userId through tokenId are overwritten by every onItemClick that passes the null checks.
     * buildIntent reads sourceId and tokenId from here rather than from its parameters, and
     * onResponse reads all of them. They therefore describe the most recent click, and stay null
     * if buildIntent runs before any click.
     */
    private String userId;
    private String schoolId;
    private String groupId;
    private String userRole;
    private String sourceId;
    private String tokenId;

    /**
     * Code and display name of the last clicked record. onResponse uses them as the message type
     * and title of the screen it opens once the CRM group list arrives.
     */
    private String itemCode;
    private String itemTitle;

    /**
     * Record saved when the final membership and source check in onItemClick defers an app until
     * its groups load. openPendingItem replays it, and it stays set after replay, so a second
     * replay starts the same item again.
     */
    private ContentQueries.GroupAppRecord pendingItem;

    /**
     * Created on first use by getRequestService and then reused. Its CRM group request reports
     * back to this object's onResponse.
     */
    private CRMManager requestService;

    /**
     * Context from the first getInstance call. Later calls pass contexts that are ignored, and
     * this one is used to build and start intents in buildIntent, startItem and onResponse.
     */
    private Context context;

    /**
     * Both managers are created on the application context the first time they are needed.
     * Afterwards the same instances serve every later click.
     */
    private GroupManager contentService;
    private SummaryManager groupService;

    /**
     * Searched by findItemForMessage to map a chat Message to a menu record by type. When it is
     * null or empty, no message maps to a record and clicks on messages do nothing.
     */
    private List<ContentQueries.GroupAppRecord> menuItems;

    /**
     * Process-wide instance handed out by getInstance. It carries the per-click fields between a
     * click and its later callbacks.
     */
    private static GroupActionDispatcher instance;

    /**
     * Private so instances come only from getInstance. That keeps one shared set of click fields
     * for the callbacks to read.
     */
    private GroupActionDispatcher(Context context) {
        this.context = context;
    }

    /**
     * Returns the first non-null record whose type equals the message's type, or null if none
     * match. data must be a Message, which onItemClick checks before calling. Records in menuItems
     * need a non-null type, because getType() is called on each one before the comparison.
     */
    private ContentQueries.GroupAppRecord findItemForMessage(Object data) {
        Message info = (Message) data;
        if (Utility.isNotEmpty(menuItems)) {
            for (ContentQueries.GroupAppRecord item : menuItems) {
                if (item != null && item.getType().equals(info.getType())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Creates the CRM service once, on the application context, so the long-lived service does not
     * hold the caller's Context. Later calls return the same service.
     */
    private CRMManager getRequestService() {
        if (requestService != null) {
            return requestService;
        }

        requestService = new CRMManager(context.getApplicationContext());
        return requestService;
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls still produce one
     * instance. Only the first caller's context is stored; later arguments are ignored.
     */
    public static GroupActionDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (GroupActionDispatcher.class) {
                if (instance == null) {
                    instance = new GroupActionDispatcher(context);
                }
            }
        }

        return instance;
    }

    /**
     * True only when the role is "5" and the code is one of nine listed codes. For example, role
     * "5" with code "1243" gives true, while role "2" with the same code gives false. buildIntent
     * uses this to send such codes to the terminal group list.
     */
    private boolean isTerminalCode(String itemCode, String userRole) {
		return ("5".equals(userRole) && ("1227".equals(itemCode) || "1226".equals(itemCode)
				|| "1131".equals(itemCode) || "1204".equals(itemCode)
				|| "1246".equals(itemCode) || "1243".equals(itemCode)
                || "1221".equals(itemCode)  || "1279".equals(itemCode)
                || "1282".equals(itemCode)));
    }

    /**
     * Requires role "5". For code "104901" the result is true only when sourceId is exactly
     * "100000" (built with String.valueOf(100000)); an empty or different sourceId gives false.
     * Any other code under role "5" gives true. So in buildIntent nearly every role-"5" code that
     * reaches this check leads to a CRM request.
     */
    private boolean isBindableCode(String itemCode, String userRole, String sourceId) {
    	if ("5".equals(userRole)) {
    		if ("104901".equals(itemCode)) {
    			if (!StringUtils.isEmpty(sourceId)) {
    				return String.valueOf(100000).equals(sourceId);
    			}
    			return false;
    		}
    		return true;
    	}
		return false;
    }

    /**
     * 构建菜单显示Intent
     */
    public Intent buildIntent(final Class comeClass, final Class detailComeClass,
                               String title, String userId, String schoolId,
                               String itemCode, String groupId, String userRole, boolean isFromGroupListFragment) {
            // Default search mode is 2, and the branches below override it per code. These options
            // are used only by the final fallback branch that opens SearchMessage.
            SearchMessageFragment.SearchOptions searchOptions = new SearchMessageFragment.SearchOptions(schoolId, groupId, userRole, userId);
            searchOptions.setSearchMode(2);
            // Special service codes use mode 12, and "1232" and "1233" use mode 7 and also carry
            // their code. "1160" and "1162" use mode 18. Any other code keeps mode 2.
            if (Utility.isSpecialServiceCode(itemCode)) {
                searchOptions.setSearchMode(12);
            } else if ("1232".equals(itemCode)) {
                searchOptions.setSearchMode(7);
                searchOptions.setCode("1232");
            } else if ("1233".equals(itemCode)) {
                searchOptions.setSearchMode(7);
                searchOptions.setCode("1233");
            } else if ("1160".equals(itemCode) || "1162".equals(itemCode)) {
                searchOptions.setSearchMode(18);
            }
            // Runs after the mode choice for every code, so whatever it sets is present on the
            // options before the branch that builds the Intent.
            Utility.setSearchTypeCode(searchOptions, itemCode);
            Intent intent;
            // Branch order decides the screen. "1046" and "1281" are handled first whatever the
            // origin. The terminal, VIot and bindable checks apply only when
            // isFromGroupListFragment is true. For example, role "5" with code "1227" matches the
            // terminal branch before the bindable branch, which would otherwise have claimed it.
            if ("1046".equals(itemCode)) {
                intent = NormalActivity.buildCrmGroupIntent(context, schoolId, groupId, userId, userRole);
            } else if ("1281".equals(itemCode)) {
                // The ParameterEntity fields hold other values than their names suggest: the group
                // id field gets schoolId, the group number gets groupId, the group name gets
                // userId, and the group type gets userRole. Every ParameterEntity built in this
                // class uses the same mapping.
                ParameterEntity p = new ParameterEntity.Builder()
                        .setGroupId(schoolId)
                        .setGroupNumber(groupId)
                        .setGroupName(userId)
                        .setGroupType(userRole)
                        .setManager(true)
                        .setTitle(title)
                        .setMessageType(itemCode)
                        .build();
                // "1281" opens the monitoring settings screen marked as manager, with the menu
                // title and code carried in the parameters.
                intent = MonitoringSettingFragment.newIntent(context, p);
            } else if (isFromGroupListFragment && isTerminalCode(itemCode, userRole)) {
                ParameterEntity p = new ParameterEntity.Builder()
                        .setGroupId(schoolId)
                        .setGroupNumber(groupId)
                        .setGroupName(userId)
                        .setGroupType(userRole)
                        .setManager(true)
                        .setTitle(title)
                        .setMessageType(itemCode)
                        .build();
                // Terminal codes under role "5" open a group list for terminals, with the same
                // parameter mapping as the other ParameterEntity branches.
                intent = TerminalGroupListFragment.buildIntent(context, p);
            } else if (isFromGroupListFragment && isVIotCode(itemCode, userRole)) {
                ParameterEntity p = new ParameterEntity.Builder()
                        .setGroupId(schoolId)
                        .setGroupNumber(groupId)
                        .setGroupName(userId)
                        .setGroupType(userRole)
                        .setManager(true)
                        .setTitle(title)
                        .setMessageType(itemCode)
                        .build();
                // Code "1207" under role "5" opens the VIot group list instead of a message
                // search.
                intent = VIotGroupListFragment.newIntent(context, p);
            } else if (isFromGroupListFragment && isBindableCode(itemCode, userRole, sourceId)) {
            	// Sends the CRM group list request with the stored tokenId, listening on this
            	// object. No Intent is built here; onResponse opens the screen when request 3870
            	// answers. The null return tells callers not to start anything.
            	CRMManager crmManager = getRequestService();
                crmManager.getCRMGroupList(tokenId, itemCode, this);
                return null;
            } else {
                // Fallback: a message search keyed by the menu title, using the mode picked above.
                searchOptions.setKeyword(title);
                intent = SearchMessage.createIntentNoFlags(context, searchOptions);
                // Marks "1169" searches so the search screen can tell where it was opened from.
                if ("1169".equals(itemCode)) {
                    intent.putExtra("from_where", "1169");
                }
            }
            // FLAG_ACTIVITY_NEW_TASK is set on every Intent this method returns. Android requires
            // it when an activity is started from a non-Activity Context, such as the stored one
            // may be.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
    }

    /**
     * Builds a section header record holding only an item type and a category name. Both list
     * builders here pass type 0.
     */
    public ContentQueries.GroupAppRecord createHeader(int itemType, String category) {
        ContentQueries.GroupAppRecord header = new ContentQueries.GroupAppRecord();
        header.itemType = itemType;
        header.setAppCategoryName(category);
        return header;
    }

    /**
     * Thin wrapper over Context.getString, used so resource lookups read the same way throughout.
     */
    public String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Builds the tools panel: a "tools" header, then entries gated by role and membership.
     * Example: role "22" with showAppCenter true gives header, app center, topics, notifications,
     * images; vitality and files are left out. Role "12" gets no images or files. Each entry uses
     * the members label as its group name.
     */
    public ArrayList<ContentQueries.GroupAppRecord> buildToolItems(Context context, String userRole,
                                                                   boolean showAppCenter, String userId, String groupId) {
        ArrayList<ContentQueries.GroupAppRecord> list = new ArrayList<>();
        list.add(createHeader(0, getString(context, R.string.tools)));
        // App center ("10011") and vitality ("10000") appear only when showAppCenter is true, and
        // vitality is also withheld from role "22".
        if (showAppCenter) {
            list.add(AppEntry.createWithExtra(getString(context, R.string.group_info_members), "10011",
                    context.getString(R.string.app_center_title), context.getString(R.string.app_center_info),
                    R.drawable.app_center));
            if (!"22".equals(userRole)) {
                list.add(AppEntry.createWithExtra(context.getString(R.string.group_info_members), "10000",
                        context.getString(R.string.vitality_indices), context.getString(R.string.usesage_info),
                        R.drawable.active_app));
            }
        }
        list.add(AppEntry.createWithExtra(getString(context, R.string.group_info_members), "10014",
                context.getString(R.string.main_right_menu_filter_topic), context.getString(R.string.topic_info),
                R.drawable.ic_topic_in_panel_normal));
        list.add(AppEntry.createWithExtra(getString(context, R.string.group_info_members), "10012",
                context.getString(R.string.main_right_menu_filter_notification), context.getString(R.string.hint_info),
                R.drawable.ico_search_prompt_normal));
        // Roles "12", "13" and "14" get neither images nor files, and role "22" gets images but
        // not files.
        if (!"12".equals(userRole) && !"13".equals(userRole) && !"14".equals(userRole)) {
            list.add(AppEntry.createWithExtra(getString(context, R.string.group_info_members), "10015",
                    context.getString(R.string.main_right_menu_filter_image), context.getString(R.string.ablum_info),
                    R.drawable.ic_images_in_panel_normal));
            if (!"22".equals(userRole)) {
                list.add(AppEntry.createWithExtra(getString(context, R.string.group_info_members), "10016",
                        context.getString(R.string.main_right_menu_filter_file), context.getString(R.string.file_info),
                        R.drawable.ic_files_in_panel_normal));
            }
        }
        // The "my" entry ("10013") requires the user to be a local member of the group. Role "5"
        // additionally needs one of apps "1016", "1011" or "104901" recorded for this user with
        // relation flag "1".
        if (ContentQueries.GroupMember.queryMember(context, groupId, userId, userId) != null) {
            if (!"5".equals(userRole)) {
                list.add(AppEntry.createWithExtra(getString(context, R.string.group_info_members), "10013",
                        context.getString(R.string.main_right_menu_filter_my), context.getString(R.string.me_info),
                        R.drawable.ic_my_in_panel_normal));
            } else if (ContentQueries.GroupAppRecord.hasAppInRelation(context, groupId,
                    new String[]{"1016", "1011", "104901"}, userId, "1")) {
                list.add(AppEntry.createWithExtra(getString(context, R.string.group_info_members), "10013",
                        context.getString(R.string.main_right_menu_filter_my), context.getString(R.string.me_info),
                        R.drawable.ic_my_in_panel_normal));
            }
        }
        return list;
    }

    /**
     * Returns null for any role outside the listed set, so callers must handle null. For listed
     * roles it returns a new list of the group's apps with only the first "1019" record removed.
     * Example: [1019, 1002, 1019] becomes [1002, 1019]. The queried list is emptied after copying.
     */
    public List<ContentQueries.GroupAppRecord> loadApps(Context context, String groupId, String userId,
                                                        String userRole, boolean showAll) {
        ArrayList<ContentQueries.GroupAppRecord> result = null;
        ArrayList<ContentQueries.GroupAppRecord> apps = GroupManager.queryGroupApps(context, groupId, null, userId);
        ArrayList<ContentQueries.GroupAppRecord> filtered = new ArrayList<>();
        if ("1".equals(userRole) || "2".equals(userRole) || "12".equals(userRole) || "13".equals(userRole)
                || "14".equals(userRole) || "5".equals(userRole) || "10".equals(userRole) || "8".equals(userRole)
                || "9".equals(userRole) || "19".equals(userRole) || "16".equals(userRole)
                || "23".equals(userRole) || "20".equals(userRole)) {
            if (!"2".equals(userRole) && !"1".equals(userRole) && !"20".equals(userRole) && !"23".equals(userRole)
                    && "16".equals(userRole)) {
            }
            // When the query returns null or nothing, the result is an empty list rather than
            // null.
            if (apps != null && !apps.isEmpty()) {
                filtered.addAll(apps);
                apps.clear();
                // 去掉第一个 1019 应用
                Iterator<ContentQueries.GroupAppRecord> iterator = filtered.iterator();
                while (iterator.hasNext()) {
                    ContentQueries.GroupAppRecord item = iterator.next();
                    if ("1019".equals(item.getType())) {
                        // Removing through the list while iterating works only because of the
                        // break right after it. Continuing the loop would make the iterator throw
                        // ConcurrentModificationException.
                        filtered.remove(item);
                        break;
                    }
                }
            }
            result = filtered;
        }
        return result;
    }

    /**
     * Inserts a header wherever the category changes from the previous record. Input must
     * therefore be sorted so each category is contiguous, or headers repeat. Records with an empty
     * category get no header and sit under the previous one. Null or empty input returns null.
     */
    public List<ContentQueries.GroupAppRecord> groupByCategory(Context context, String groupId, String userId,
                                                               String crmGroupId, boolean showAll, String userRole,
                                                               List<ContentQueries.GroupAppRecord> items,
                                                               ArrayList<ContentQueries.GroupAppRecord> extraItems) {
        List<ContentQueries.GroupAppRecord> result = null;
        if (!Utility.isEmpty(items)) {
            result = new ArrayList<>();
            String lastCategory = null;
            for (ContentQueries.GroupAppRecord item : items) {
                String category = item.getAppCategoryName();
                // For a "CRM" category, the header is followed by the CRM apps for crmGroupId in
                // place of the first record of that category. Later CRM records are appended
                // normally. Example: [A(X), B(CRM), C(CRM), D(Y)] gives [hdr X, A, hdr CRM, crm
                // apps…, C, hdr Y, D].
                if (!StringUtils.isEmpty(category) && !category.equals(lastCategory)) {
                    // 每个分类前插入分类标题
                    result.add(createHeader(0, category));
                    if (category.equals("CRM")) {
                        List<ContentQueries.GroupAppRecord> crmItems = GroupManager.queryCrmApps(context, crmGroupId);
                        if (Utility.isNotEmpty(crmItems)) {
                            result.addAll(crmItems);
                        }
                        lastCategory = category;
                        continue;
                    }
                    lastCategory = category;
                }
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Entry point for menu and message clicks. It stores the click's context fields, resolves the
     * record, then picks the action by item code through a long if/else chain. Depending on code,
     * role and membership, the result is an activity start, a toast, an asynchronous request, or
     * nothing. Requests answer either through fragment or through onResponse.
     */
    public void onItemClick(Context context, Object data, String groupId, String userRole, String schoolId,
                            String userId, String currentUserId, boolean isOnline, String tokenId, String sourceId,
                            BaseResponseFragment fragment) {
        // Returns before touching any field, so a call with null data or groupId leaves the
        // previous click's state intact.
        if (data == null || groupId == null) {
            return;
        }
        this.groupId = groupId;
        this.userRole = userRole;
        this.schoolId = schoolId;
        this.userId = userId;
        this.sourceId = sourceId;
        this.tokenId = tokenId;
        ContentQueries.GroupAppRecord item;
        // Only app records and Messages are handled. A Message becomes a record by matching its
        // type in menuItems; anything else, or a Message with no match, ends the click.
        if (data instanceof ContentQueries.GroupAppRecord) {
            item = (ContentQueries.GroupAppRecord) data;
        } else if (data instanceof Message) {
            item = findItemForMessage(data);
        } else {
            item = null;
        }
        if (item == null) {
            return;
        }
        // Code and title are stored before the empty-code check, so an ignored click still
        // overwrites the previously stored values.
        this.itemCode = item.getType();
        this.itemTitle = item.getName();
        if (StringUtils.isEmpty(itemCode)) {
            return;
        }
        // "10000" needs a non-empty groupId. For roles other than "12", "13" and "14", it also
        // needs the group stored locally with a number, or nothing opens. Role "5" omits the
        // groupId query part of the statistics address.
        if ("10000".equals(itemCode)) {
            if (!StringUtils.isEmpty(groupId)) {
                String url;
                if (!"12".equals(userRole) && !"13".equals(userRole) && !"14".equals(userRole)) {
                    ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.exists(context,
                            ProviderUris.Group2.uri, groupId, currentUserId);
                    if (group == null || StringUtils.isEmpty(group.getNumber())) {
                        return;
                    }
                    url = ServerUrls.formatUrl("/rest/statistics/report/%1$s", new Object[]{group.getNumber()});
                    if (!"5".equals(userRole)) {
                        url = url + "?groupId=" + groupId;
                    }
                } else {
                    url = ServerUrls.formatUrl("/rest/subjectmerge/query/data/summary/%1$s", new Object[]{groupId});
                }
                if (!StringUtils.isEmpty(url)) {
                    ParameterEntity p = new ParameterEntity.Builder()
                            .setGroupId(schoolId)
                            .setGroupNumber(groupId)
                            .setGroupName(userId)
                            .setGroupType(userRole)
                            .setTitle(item.getName())
                            .setMessageType("10000")
                            .build();
                    // The group list Intent is built with the stored context but started with the
                    // caller's context.
                    context.startActivity(GroupListFragment.createIntent(this.context, p));
                }
            }
        } else if ("10020".equals(itemCode)) {
            // School-level groups open the school course table container; other groups open the
            // class course table.
            if (AppConfig.isSchoolGroup(userRole)) {
                context.startActivity(CourseTableContainerFragment.newIntent(context, groupId, null, null, null,
                        CourseTableContainerFragment.class));
            } else {
                context.startActivity(ClassCourseTableFragment.newIntent(this.context, schoolId, groupId, userId));
            }
        } else if ("10013".equals(itemCode)) {
            // Opens the personal space of the current user's own member record. Nothing happens
            // when the user is not a local member.
            ContentQueries.GroupMember member = ContentQueries.GroupMember.queryMember(context, groupId,
                    currentUserId, currentUserId);
            if (member != null) {
                context.startActivity(NormalActivity.openPersonSpace(context, member.getUserId(), groupId, schoolId,
                        userId, member.getUserName(), member.getAvatar(), userRole));
            }
        } else if ("10014".equals(itemCode)) {
            context.startActivity(NormalActivity.buildTopicListIntent(context, schoolId, groupId, userRole, userId));
        } else if ("10012".equals(itemCode)) {
            context.startActivity(NotifyList.createIntent(context, schoolId, groupId, userId, userRole));
        } else if ("10015".equals(itemCode)) {
            context.startActivity(NormalActivity.buildGroupImagesIntent(context, schoolId, groupId, userRole, userId));
        } else if ("10016".equals(itemCode)) {
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(schoolId, groupId,
                    userRole, userId);
            options.setSearchMode(6);
            context.startActivity(SearchMessage.createIntentWithOptions(context, options));
        } else if ("__client_contact".equals(itemCode)) {
            context.startActivity(NormalActivity.createResourceIntent(context, schoolId, groupId, userId));
        } else if ("__class_group".equals(itemCode)) {
            context.startActivity(NormalActivity.createParentSubIntent(context, schoolId, userId, groupId, null, null));
        } else if ("__EVALUATE".equals(itemCode)) {
            // The evaluation result opens only when member type is "2", "3" or "4". Example: type
            // "3" takes the else branch and opens it; type "1" passes the outer check, fails the
            // "2" test and does nothing.
            ContentQueries.GroupMember member = ContentQueries.GroupMember.queryMember(context, groupId,
                    currentUserId, currentUserId);
            if (member != null) {
                String memberType = member.getUserType();
                if (!"4".equals(memberType) && !"3".equals(memberType)) {
                    if ("2".equals(memberType)) {
                        context.startActivity(NormalActivity.buildEvaluateResultIntent(context, currentUserId,
                                member.getUserName(), schoolId, groupId, userId));
                    }
                } else {
                    context.startActivity(NormalActivity.buildEvaluateResultIntent(context, currentUserId,
                            member.getUserName(), schoolId, groupId, userId));
                }
            }
        } else if ("__class_rating".equals(itemCode)) {
            context.startActivity(NormalActivity.buildClassRatingIntent(context, schoolId, groupId));
        } else if ("__manager".equals(itemCode)) {
            // When the main screen was launched from a group chat (extra from_group_chat), the
            // chat is not opened again.
            if (groupId != null) {
                // 从群聊进入时不再重复打开聊天
                if (context instanceof Main) {
                    Bundle extras = ((Main) context).getIntent().getExtras();
                    if (extras != null && extras.getBoolean("from_group_chat", false)) {
                        return;
                    }
                }
                context.startActivity(Chat.newIntent(context, groupId, "2", userId));
            }
        } else if ("__course".equals(itemCode)) {
            context.startActivity(NormalActivity.buildCourseIntent(context, schoolId, groupId, userId, userRole));
        } else if ("10001".equals(itemCode)) {
            // The member list is shown with its header hidden.
            Intent intent = GroupMembers.createIntent(context, schoolId, groupId, userId, userRole);
            intent.putExtra("show_header", false);
            context.startActivity(intent);
        } else if ("10008".equals(itemCode)) {
            // "10008" needs a schoolId. The ids of the current members are collected so the
            // selection screen can mark them; memberIds stays null when the query finds none.
            if (!StringUtils.isEmpty(schoolId)) {
                ArrayList<String> memberIds = null;
                List<ContentQueries.GroupMember> members = ContentQueries.GroupMember.queryMembers(
                        context, groupId, currentUserId, currentUserId);
                if (members != null && !members.isEmpty()) {
                    memberIds = new ArrayList<>();
                    for (ContentQueries.GroupMember member : members) {
                        memberIds.add(member.getUserId());
                    }
                }
                context.startActivity(NormalActivity.buildMemberSelectIntent(context, schoolId, groupId, userId,
                        userRole, memberIds));
            }
        } else if ("10011".equals(itemCode)) {
            // Both targets carry group_online so the opened screen knows the connection state.
            // Role "5" gets the group number type screen; other roles get the app center.
            if (!StringUtils.isEmpty(schoolId)) {
                if ("5".equals(userRole)) {
                    Intent intent = NormalActivity.buildGroupNumberTypeIntent(context, schoolId, groupId, userRole,
                            userId);
                    intent.putExtra("group_online", isOnline);
                    context.startActivity(intent);
                } else {
                    Intent intent = NormalActivity.buildAppCenterIntent(context, schoolId, groupId, userId, userRole);
                    intent.putExtra("group_online", isOnline);
                    context.startActivity(intent);
                }
            }
        } else if ("10010".equals(itemCode)) {
            context.startActivity(NormalActivity.buildGroupInfoIntent(context, groupId, userId, userRole));
        } else if ("10007".equals(itemCode) || "1008".equals(itemCode)) {
            // 这两项点击不做处理
        } else if ("10004".equals(itemCode)) {
            context.startActivity(BaseViewInfoFragment.createIntent(context, tokenId, groupId, sourceId, userRole,
                    ClassInfoFragment.class));
        } else if ("10002".equals(itemCode)) {
            // School groups see teacher info as a web page built with tokenId. Class groups see
            // the member list limited to teachers, with their own title and no header.
            if (AppConfig.isSchoolGroup(userRole)) {
                String url = H5UrlBuilder.getInstance()
                        .buildUrlForClient(context, "/html5/pages/basice/teacher?schoolId=%1$s&tokenId=%2$s", tokenId);
                context.startActivity(ViewWebPage.withGroupId(ViewWebPage.createIntent(context,
                        getString(context, R.string.teacher_info_title), url), groupId));
            } else {
                Intent intent = GroupMembers.createIntent(context, schoolId, groupId, userId, userRole);
                intent.putExtra("title", getString(context, R.string.teacher_info_title));
                intent.putExtra("show_teacher", true);
                intent.putExtra("show_header", false);
                context.startActivity(intent);
            }
        } else if ("10001".equals(itemCode)) {
            context.startActivity(GroupMembers.createIntent(context, schoolId, groupId, userId, userRole));
        } else if ("10003".equals(itemCode)) {
            // Non-school groups of class or type-three kind get a native, read-only student list
            // with the current members preselected. All other groups get the web student page.
            if (!AppConfig.isSchoolGroup(userRole) && (AppConfig.isClassType(userRole)
                    || AppConfig.isTypeThree(userRole))) {
                UserSelectOption.Builder builder = UserSelectOption.Builder.create()
                        .setGroupInfo(groupId, userRole, userId, schoolId,
                                context.getResources().getString(R.string.student_info_title), userId);
                builder.onlyStudents().readOnly().addRole3().setSelected(true,
                        ContentQueries.GroupMember.getMemberIds(this.context, groupId, currentUserId,
                                currentUserId));
                context.startActivity(UserListFragment.newIntent(context, builder.build()));
            } else {
                String url = H5UrlBuilder.getInstance()
                        .buildUrlForClient(context, "/html5/pages/basice/student?schoolId=%1$s&tokenId=%2$s", tokenId);
                context.startActivity(ViewWebPage.withGroupId(ViewWebPage.createIntent(context,
                        getString(context, R.string.student_info_title), url), groupId));
            }
        } else if ("10017".equals(itemCode)) {
            String url = H5UrlBuilder.getInstance()
                    .buildUrlForClient(context, "/html5/pages/basice/subject?schoolId=%1$s&tokenId=%2$s", tokenId);
            context.startActivity(ViewWebPage.withGroupId(ViewWebPage.createIntent(context,
                    getString(context, R.string.publish_homework_course), url), groupId));
        } else if ("10018".equals(itemCode)) {
            String url = H5UrlBuilder.getInstance()
                    .buildUrlForClient(context, "/html5/pages/basice/place?schoolId=%1$s&tokenId=%2$s", tokenId);
            context.startActivity(ViewWebPage.withGroupId(ViewWebPage.createIntent(context,
                    getString(context, R.string.reservation_place), url), groupId));
        } else if ("10019".equals(itemCode)) {
            String url = H5UrlBuilder.getInstance()
                    .buildUrlForClient(context, "/html5/pages/basice/time?schoolId=%1$s&tokenId=%2$s", tokenId);
            context.startActivity(ViewWebPage.withGroupId(ViewWebPage.createIntent(context,
                    getString(context, R.string.group_teacher_time_info_title), url), groupId));
        } else if ("10005".equals(itemCode)) {
            context.startActivity(BaseViewInfoFragment.createIntent(context, tokenId, groupId, sourceId, userRole,
                    CourseInfoFragment.class));
        } else if ("10009".equals(itemCode)) {
            context.startActivity(UnAuthFragment.createIntent(context, tokenId));
        } else if ("10021".equals(itemCode)) {
            context.startActivity(BaseViewInfoFragment.createIntent(context, tokenId, groupId, sourceId, userRole,
                    SchoolInfoFragment.class));
        } else if ("10006".equals(itemCode)) {
            context.startActivity(NormalActivity.createParentSubIntent(context, schoolId, userId, groupId, null, null));
        } else if ("10037".equals(itemCode)) {
            // The last argument is "1" for school-level groups and "2" for others.
            context.startActivity(PositionInfoFragment.createIntent(context, tokenId, groupId,
                    AppConfig.isSchoolGroup(userRole) ? "1" : "2"));
        } else if (!StringUtils.isEmpty(itemCode)) {
            String url = item.getUrl();
            // "1005" and "1213" drop any URL so they fall through to native handling instead of
            // the web view.
            if ("1005".equals(itemCode) || "1213".equals(itemCode)) {
                url = null;
            }
            // Web apps get groupId appended with "&" when the URL already has a query, otherwise
            // with "?". Example: ".../page?x=1" becomes ".../page?x=1&groupId=G".
            if (!StringUtils.isEmpty(url)) {
                // 网页应用，在地址后拼接 groupId
                String fullUrl = ServerUrls.buildUrl(url);
                StringChain.Builder urlBuilder = StringChain.begin().append(fullUrl);
                if (fullUrl.contains("?")) {
                    urlBuilder.append("&");
                } else {
                    urlBuilder.append("?");
                }
                Intent intent = ViewWebPage.createIntent(context, "",
                        urlBuilder.append("groupId").append("=").append(groupId).build());
                ViewWebPage.putGroupInfo(intent, schoolId, groupId, userId, userRole, itemCode);
                context.startActivity(intent);
            } else if ("1124".equals(itemCode)) {
                // "1124" opens a fixed summary page with the group info attached, whatever URL the
                // record has.
                String fullUrl = ServerUrls.buildUrl("/rest/webpage/index?path=rcd-kidShow&name=index");
                Intent intent = ViewWebPage.createIntent(context,
                        context.getString(R.string.v_show_summary_title), fullUrl);
                ViewWebPage.putGroupInfo(intent, schoolId, groupId, userId, userRole, itemCode);
                context.startActivity(intent);
            } else if ("1056".equals(itemCode)) {
                // "1056" opens app management only when isNormalType is true and the network is
                // up; otherwise a toast explains which check failed.
                if (!ContentQueries.GroupMember.isNormalType(context, groupId, currentUserId, currentUserId)) {
                    ToastUtils.showShort(context, context.getString(R.string.permission_denied_not_manager));
                } else if (!Utility.isNetworkConnected(context)) {
                    ToastUtils.showShort(context, context.getString(R.string.network_broken));
                } else {
                    context.startActivity(NormalActivity.buildManageAppIntent(context, item.getName(), groupId, userId));
                }
            } else {
                // "1212" requires the network. When isNormalType is false, it opens a search for
                // code "121201". When true, it falls through all later checks to the final block,
                // where isNormalType is true, so it ends in startItem.
                if ("1212".equals(itemCode)) {
                    if (!Utility.isNetworkConnected(context)) {
                        ToastUtils.showShort(context, context.getString(R.string.network_broken));
                        return;
                    }
                    if (!ContentQueries.GroupMember.isNormalType(context, groupId, currentUserId, currentUserId)) {
                        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                                schoolId, groupId, userRole, userId);
                        options.setSearchMode(2);
                        options.setCode("121201");
                        options.setSubType("type");
                        context.startActivity(NormalActivity.buildSearchOptionsIntent(context, options));
                        return;
                    }
                } else {
                    // "1173" opens the group type screen with fixed type "1132" instead of its own
                    // code.
                    if ("1173".equals(itemCode)) {
                        context.startActivity(NormalActivity.buildGroupTypeIntent(context, schoolId, groupId,
                                userId, userRole, "1132"));
                        return;
                    }
                    // "1160" and "1162" search in mode 18 with the item's own code. They share the
                    // "1160" origin extra so the search screen treats both alike.
                    if ("1160".equals(itemCode) || "1162".equals(itemCode)) {
                        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                                schoolId, groupId, userRole, userId);
                        options.setSearchMode(18);
                        options.setKeyword(item.getName());
                        options.setDisplayName(userId);
                        options.setCode(itemCode);
                        Intent intent = SearchMessage.createIntentWithOptions(context, options);
                        intent.putExtra("from_where", "1160");
                        context.startActivity(intent);
                        return;
                    }
                }
                // "1189" searches messages by its own code with the item name as keyword. A null
                // name becomes an empty keyword.
                if ("1189".equals(itemCode)) {
                    SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                            schoolId, groupId, userRole, userId);
                    options.setSearchMode(2);
                    options.setCode(itemCode);
                    options.setKeyword(StringUtils.nullToEmpty(item.getName()));
                    context.startActivity(SearchMessage.createIntentWithOptions(context, options));
                } else if ("1172".equals(itemCode)) {
                    // "1172" opens the yearbook page for this group without a title bar.
                    String fullUrl = ServerUrls.buildUrl("/business/yearbook/query");
                    StringBuilder builder = new StringBuilder();
                    builder.append(fullUrl);
                    builder.append("?groupId=").append(groupId);
                    Intent intent = ViewWebPage.createIntent(context, userId, builder.toString());
                    ViewWebPage.putGroupInfo(intent, schoolId, groupId, userId, userRole, itemCode);
                    ViewWebPage.setNoTitle(intent, true);
                    context.startActivity(intent);
                } else {
                    // Codes "1047", "1072" and "1001" skip the code-specific checks and depend on
                    // the per-user enabled setting. All other codes pass through the checks below,
                    // and any code not handled there reaches the final membership check.
                    if (!"1047".equals(itemCode) && !"1072".equals(itemCode) && !"1001".equals(itemCode)) {
                        if ("1078".equals(itemCode)) {
                            context.startActivity(NormalActivity.buildAppDetailIntent(context, schoolId, groupId,
                                    userId, userRole));
                            return;
                        }
                        // The "1005" group record is read through updateLsToCanceled and supplies
                        // gradeId. A missing member is replaced by an empty record so the type
                        // checks need no null guard.
                        if ("1005".equals(itemCode)) {
                            ContentQueries.GroupMember member = ContentQueries.GroupMember.queryMember(context,
                                    groupId, currentUserId, currentUserId);
                            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(context,
                                    ProviderUris.Group2.uri, groupId, currentUserId);
                            ContentQueries.GroupMember current = member == null
                                    ? new ContentQueries.GroupMember() : member;
                            String gradeId;
                            if (group != null) {
                                gradeId = group.getGradeId();
                            } else {
                                gradeId = null;
                            }
                            String memberType = current.getUserType();
                            // Only role "2" with member type "3" or "4" goes to the summary
                            // request below. Role "2" with type "2" opens the search with the type
                            // extra. Every other case opens the search, adding grade_id "1" when
                            // gradeId is "100000".
                            if (!"4".equals(memberType) && !"3".equals(memberType) || !"2".equals(userRole)) {
                                if ("2".equals(memberType) && "2".equals(userRole)) {
                                    Intent intent = buildIntent(SearchMessageFragment.class,
                                            AppOperateDetailFragment.class, item.getName(), userId, schoolId,
                                            itemCode, groupId, userRole, true);
                                    intent.putExtra("type", memberType);
                                    if (intent != null) {
                                        context.startActivity(intent);
                                    }
                                    return;
                                }
                                Intent intent = buildIntent(SearchMessageFragment.class,
                                        AppOperateDetailFragment.class, item.getName(), userId, schoolId, itemCode,
                                        groupId, userRole, true);
                                if (intent != null && !StringUtils.isEmpty(gradeId)
                                        && String.valueOf(100000).equals(gradeId)) {
                                    intent.putExtra("grade_id", "1");
                                }
                                if (intent != null) {
                                    context.startActivity(intent);
                                }
                                return;
                            }
                            // The progress is shown on fragment, and the summary result is
                            // delivered to fragment through a WeakRefResponseListener, not to this
                            // class.
                            fragment.showProgress(context.getString(R.string.loading_data), false);
                            if (groupService == null) {
                                groupService = new SummaryManager(context.getApplicationContext());
                            }
                            groupService.requestSummary(groupId, currentUserId, new WeakRefResponseListener(fragment));
                            return;
                        }
                        // "1106" opens through startItem for every role, while "1181" does so only
                        // for role "2". Under any other role, "1181" falls through to the final
                        // membership check.
                        if ("1106".equals(itemCode)) {
                            startItem(SearchMessageFragment.class, AppOperateDetailFragment.class, item.getName(),
                                    userId, schoolId, itemCode, groupId, userRole, true);
                            return;
                        }
                        if ("1181".equals(itemCode) && "2".equals(userRole)) {
                            startItem(SearchMessageFragment.class, AppOperateDetailFragment.class, item.getName(),
                                    userId, schoolId, itemCode, groupId, userRole, true);
                            return;
                        }
                        // Dormitory screens are started from the fragment. School groups get the
                        // school list, class groups get the room list, and other group kinds get
                        // nothing.
                        if ("10030".equals(itemCode)) {
                            if (AppConfig.isSchoolGroup(userRole)) {
                                fragment.startActivity(DormitorySchoolListFragment.newIntent(context, 0));
                                return;
                            }
                            if (AppConfig.isClassType(userRole)) {
                                fragment.startActivity(DormitoryRoomListFragment.newIntent(context));
                            }
                            return;
                        }
                        if ("10036".equals(itemCode)) {
                            fragment.startActivity(DutyStudentsModifyFragment.newIntent(this.context));
                            return;
                        }
                        // "1284" searches by the fixed sub-code "128401", not its own code.
                        if ("1284".equals(itemCode)) {
                            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                                    schoolId, groupId, userRole, userId);
                            options.setSearchMode(2);
                            options.setCode("128401");
                            options.setKeyword(StringUtils.nullToEmpty(item.getName()));
                            context.startActivity(SearchMessage.createIntentWithOptions(context, options));
                            return;
                        }
                    } else if (UserSettings.isAppEnabled(context, currentUserId, groupId, itemCode)) {
                        if ("1001".equals(itemCode)) {
                            context.startActivity(NormalActivity.buildAppHomeIntent(context, schoolId, groupId,
                                    userId, userRole, itemCode));
                            return;
                        }
                        context.startActivity(NormalActivity.buildAppMessageIntent(context, schoolId, groupId,
                                userId, userRole, itemCode));
                        return;
                    }
                    // A non-manager opening an app that is not built in first loads the groups it
                    // can use; the fragment's response handler (GroupMessageListFragment) then calls
                    // openPendingItem.
                    if (!ContentQueries.GroupMember.isNormalType(context, groupId, currentUserId, currentUserId)
                            && Constants.AppSource.BUILT_IN.intValue() != item.getSource()) {
                        // 非管理员先查询可用群组，结果在回调中处理
                        pendingItem = item;
                        // Progress is shown before the asynchronous group load. pendingItem is
                        // already set, so the later replay finds it.
                        fragment.showProgress(context.getString(R.string.loading_data), false);
                        String targetGroupId = "5".equals(Boolean.valueOf(StringUtils.isEmpty(userRole)))
                                ? "" : groupId;
                        // Loads the groups that can use this app. The answer goes to fragment, not
                        // to onResponse here.
                        getContentService(context).loadAppGroups(currentUserId, tokenId, targetGroupId, itemCode,
                                currentUserId, new WeakRefResponseListener(fragment));
                    } else {
                        // Opens directly with isFromGroupListFragment true. Role-"5" codes may
                        // therefore end in the CRM request inside buildIntent instead of an
                        // immediate screen.
                        startItem(SearchMessageFragment.class, AppOperateDetailFragment.class, item.getName(), userId,
                                schoolId, itemCode, groupId, userRole, true);
                    }
                }
            }
        }
    }

    /**
     * Replays the saved item's name and code with the ids the caller supplies now. It does nothing
     * when no item has been saved.
     */
    public void openPendingItem(String userId, String schoolId, String groupId, String userRole,
                                boolean isFromGroupListFragment) {
        if (pendingItem != null) {
            startItem(SearchMessageFragment.class, AppOperateDetailFragment.class, pendingItem.getName(), userId,
                    schoolId, pendingItem.getType(), groupId, userRole, isFromGroupListFragment);
        }
    }

    /**
     * Builds the Intent through buildIntent and starts it only when one comes back. A null result
     * means a CRM request was sent instead.
     */
    public void startItem(Class comeClass, Class detailComeClass, String title, String userId, String schoolId,
                          String itemCode, String groupId, String userRole, boolean isFromGroupListFragment) {
        Intent intent = buildIntent("1046".equals(itemCode) ? CrmSummaryListFragment.class
                        : "1165".equals(itemCode) ? EventMessageListFragment.class : comeClass,
                detailComeClass, title, userId, schoolId, itemCode, groupId, userRole, isFromGroupListFragment);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Handles only request id 3870, the CRM group list sent from buildIntent. It acts only when
     * data is present and its code is 1. Example: one group opens that group's message search
     * directly; zero or several groups open the group list.
     */
    @Override
    public void onResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 3870: {
                GroupResp data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    List<GroupInfo> groups = data.getGroups();
                    Intent intent = null;
                    // 只有一个群组时直接打开消息列表，否则显示群组列表
                    if (Utility.isNotEmpty(groups) && groups.size() == 1) {
                        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                                schoolId, groupId, userRole, userId);
                        options.setSearchMode(2);
                        options.setCode(itemCode);
                        // Platform codes use the "crm_summary_v2" sub-type for their message
                        // search.
                        if (Utility.isPlatformCode(itemCode)) {
                            options.setSubType("crm_summary_v2");
                        }
                        options.setAppTitle(itemTitle);
                        Utility.setSearchTypeCode(options, itemCode);
                        intent = SearchMessage.createIntentWithOptions(context, options);
                    }
                    if (intent == null) {
                        ParameterEntity p = new ParameterEntity.Builder()
                                .setGroupId(schoolId)
                                .setGroupNumber(groupId)
                                .setGroupName(userId)
                                .setGroupType(userRole)
                                .setManager(true)
                                .setTitle(itemTitle)
                                .setMessageType(itemCode)
                                .build();
                        intent = GroupListFragment.createIntent(context, p);
                    }
                    // NEW_TASK is set because this callback starts the activity from the stored
                    // Context, which is not guaranteed to be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * True only for code "1207" under role "5". buildIntent sends such clicks from the group list
     * to the VIot group list.
     */
    private boolean isVIotCode(String itemCode, String userRole) {
        return ("5".equals(userRole) && ("1207".equals(itemCode)));
    }

    /**
     * Creates the group manager once on the application context of whichever context reaches it
     * first. Later calls reuse it.
     */
    @NonNull
    private GroupManager getContentService(Context context) {
        if (contentService == null) {
            contentService = new GroupManager(context.getApplicationContext());
        }
        return contentService;
    }
}
