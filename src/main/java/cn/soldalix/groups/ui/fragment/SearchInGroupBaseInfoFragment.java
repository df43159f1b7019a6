/*
 * Builds a group details screen with a header showing the group's cover, name and number, and a
 * paged grid of app entries. Depending on the group type string, it also shows a contact list, a
 * subscriber list or a school info view. Setup runs in order: onCreate reads the group fields from
 * the arguments, onViewCreated binds views and registers broadcast receivers, and
 * onActivityCreated loads the local group record, fills the grid and registers content observers.
 * Content changes come back through the Handler into refreshGroupInfo, server replies come back
 * through handleResponse keyed by request id, and onDestroyView undoes the registrations. Grid
 * clicks are routed by entry key or app code to other screens, and a few first wait for a server
 * reply.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.course.ClassCourseTableFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.VShowManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.AppEntry;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.RankingResp2;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.NotifyList;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AppsEntryPanel;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.ContactListView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.SchoolBasicInfoView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.ui.view.VShowChildView;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "SearchInGroupBaseInfoFragment")
public class SearchInGroupBaseInfoFragment extends BaseResponseFragment implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener, AppsEntryViewPager.OnAppClickListener {

    /**
     * Group identity read from the arguments in onCreate. The id is appended to the group URI for
     * the row observer and passed in intents, while the number keys local member and record
     * queries, cache keys and the match in GroupChangeReceiver.
     */
    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    /**
     * Type code compared as a string everywhere. A value no branch lists, null included, falls to
     * the default cases, such as the default cover in loadCover and the subscriber title in
     * getTitleText.
     */
    protected String groupType;

    /**
     * Both observers are created once and then kept, so unregisterObservers removes the same
     * instances that registerObservers added; dataObserver is registered on two URIs.
     */
    private ContentChangeObserver dataObserver;
    private ContentChangeObserver infoObserver;
    /**
     * The Handler takes this fragment as its callback, so messages posted to it are delivered to
     * handleMessage on the looper of the thread that built the fragment.
     */
    private Handler handler = new Handler(this);
    /**
     * Set by GroupChangeReceiver when a broadcast names this group number; onResume reads it and
     * closes the screen.
     */
    private boolean pendingRefresh = false;
    private AppsEntryPanel appsPanel;
    private View headerView;
    private ViewStub contactListStub;
    private ContactListView contactListView;
    private View itemRow;
    private TextView keyView;
    private TextView valueView;
    /**
     * Created on the first code "1005" click that needs group relations and reused on later
     * clicks.
     */
    private SummaryManager groupDataRequest;
    /**
     * App held while the manager query runs; openSelectedApp reads it when the reply arrives and
     * does nothing while it is null.
     */
    private ContentQueries.GroupAppRecord pendingApp;
    private ImageView avatarView;
    private TextView classNameView;
    private TextView classNumberView;
    private View userAvatarView;
    private View managerLayout;
    /**
     * The receivers stay null unless registerReceivers created them for this group type, which
     * lets unregisterReceivers skip the others.
     */
    private GroupChangeReceiver groupReceiver;
    private OptionsDialog sortMenu;
    private Button sortButton;
    private VShowChildView childView;
    private ListView listView;
    private ViewStub listViewStub;
    private SchoolBasicInfoView schoolInfoView;
    private ViewStub groupListStub;
    private SubscriberReceiver subscriberReceiver;
    private AuditSuccessReceiver auditReceiver;
    /**
     * Online groups use the official group URI in getGroupUri, get their app list from the server
     * and cache, and never get the chat entry.
     */
    private boolean groupOnline;
    /**
     * Result of GroupMember.isNormalType for the current user, recomputed on each non-null record
     * in refreshGroupInfo. It adds the app center and vitality entries and lets the contact list
     * be shown.
     */
    private boolean isManager;
    /**
     * Last non-null local group record. While it is null, addChatEntry adds nothing and the
     * generic app branch of onAppClick opens nothing for users who fail isNormalType.
     */
    private ContentQueries.GroupInfo2 groupRecord;
    /**
     * Captured once in onActivityCreated and used to build the online app list cache key.
     */
    private String currentUserId;


    /**
     * Picks a placeholder by group type, then shows it or loads the cover. For example, type "22"
     * gets the class cover, "9" the subscriber icon, and an unlisted type such as "7" keeps the
     * initial school cover.
     */
    private void loadCover(String url) {
        int d = R.drawable.ic_school_cover_small;
        if ("2".equals(groupType) || "22".equals(groupType)) {
            d = R.drawable.ic_class_cover_small;
        } else if ("1".equals(groupType)) {
            d = R.drawable.ic_group_cover_small;
        } else if ("5".equals(groupType)) {
            // schools keep the default cover
        } else if ("9".equals(groupType) || "10".equals(groupType) || "8".equals(groupType) || "20".equals(groupType)) {
            d = R.drawable.ico_subscriber;
        } else if ("23".equals(groupType)) {
            d = R.drawable.ic_course_cover_small;
        }

        // Either condition falls back to the placeholder, so a record with a cover URL still shows
        // the placeholder when external storage is not mounted.
        if (StringUtils.isEmpty(url) || !FileUtil.isExternalStorageMounted()) {
            ImageDisplayUtils.cancelDisplay(avatarView);
            avatarView.setImageResource(d);
        } else {
            url = ServerUrls.toThumbUrl(url);
            ImageLoader.loadAvatar(getActivity(), url, avatarView);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_in_group_base, container, false);
    }

    /**
     * Dispatches server replies by request id, and unknown ids go to the base class. Replies that
     * arrive after the fragment is detached are dropped, because every branch needs the activity
     * or the views.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // App list reply: on code 1 its apps rebuild the grid through showApps, the same path
            // onActivityCreated takes with the cached copy. Any other code is ignored without an
            // error message.
            case 308:
                GroupResp r = (GroupResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    List<AppInfo> apps = r.getApps();
                    showApps(apps);
                }
                break;
            // Manager reply: a non-empty getAppManagers list counts as manager and opens
            // pendingApp directly, while an empty or null list opens the message search instead.
            // The progress shown before the query is dismissed first on every path.
            case 309: {
                dismissProgress();
                GroupResp response1 = (GroupResp) response.getData();
                if (response1 != null && response1.getCode() == 1) {
                    List<AppInfo> managerApps = response1.getAppManagers();
                    openSelectedApp(managerApps != null && !managerApps.isEmpty());
                } else {
                    UIAction.showResponseError(SearchInGroupBaseInfoFragment.this, getActivity(), response, 0);
                }
                break;
            }
            // Subscriber tip reply, read as RankingResp2; on code 1 its getHasSubscribe text
            // replaces valueView, which onActivityCreated first filled from cache for type "22".
            case 9223: {
                RankingResp2 response1 = (RankingResp2) response.getData();
                if (response1 != null && response1.getCode() == 1) {
                    valueView.setText(StringUtils.nullToEmpty(response1.getHasSubscribe()));
                } else {
                    UIAction.showResponseError(SearchInGroupBaseInfoFragment.this, getActivity(), response, 0);
                }

                break;
            }
            // Relations reply: only the first relation is used, and an empty list or a null first
            // entry opens nothing. The search options open the history list for the user named in
            // that relation.
            case 10506:
                dismissProgress();
                SubscriberResp response1 = (SubscriberResp) response.getData();
                if (response1 != null && response1.getCode() == 1) {
                    List<GroupRelationInfo> relations = response1.getRelations();
                    if (relations != null && !relations.isEmpty()) {
                        GroupRelationInfo relationInfo = relations.get(0);
                        if (relationInfo != null) {
                            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                            options.setSearchType(2);
                            options.setSource("history");
                            options.setCode("1005");
                            options.setUserId(relationInfo.getUserId());
                            options.setUserName(relationInfo.getName());
                            startActivity(NormalActivity.createHistoryListIntent(getActivity(), options));
                        }
                    }
                } else {
                    UIAction.showResponseError(SearchInGroupBaseInfoFragment.this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    /**
     * Routes a grid click. Built-in AppEntry items are matched on their key, and everything else
     * is treated as a server app and matched on its app code. Clicks are ignored until the group
     * number is known.
     */
    @Override
    public void onAppClick(AppsEntryViewPager viewPager, GridView gridView, View view, int position, Object o) {
        if (o == null || groupNumber == null) {
            return;
        }
        if (o instanceof AppEntry) {
            AppEntry entry = (AppEntry) o;
            String key = entry.getKey();
            // When the arguments mark this screen as opened from group chat, it closes instead of
            // starting another chat screen.
            if ("__chat".equals(key)) {
                if (groupNumber != null) {
                    Bundle args = getArguments();
                    if (args != null && args.getBoolean("from_group_chat", false)) {
                        closeSelf();

                    } else {
                        startActivity(Chat.newIntent(getActivity(), groupNumber, "2", groupName));
                    }
                }
            } else if ("__vitality_indices".equals(key)) {
                if (!StringUtils.isEmpty(groupNumber)) {
                    String url = null;
                    // Types "12", "13" and "14" build the URL from the group number, and other
                    // types need the local record's school id. The URL is only tested for being
                    // non-empty; the intent itself is built from the group fields and the clicked
                    // record.
                    if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
                        url = ServerUrls.formatUrl("/rest/subjectmerge/query/data/summary/%1$s", groupNumber);
                    } else {
                        // A null group record ends the click with nothing opened, while a record
                        // with an empty school id leaves url null and also opens nothing.
                        ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), getGroupUri(), groupNumber, getUserId2());
                        if (groupInfo != null) {
                            if (!StringUtils.isEmpty(groupInfo.getSchoolId())) {
                                url = ServerUrls.formatUrl("/rest/statistics/report/%1$s", groupInfo.getSchoolId());
                                if (!"5".equals(groupType)) {
                                    url += "?groupId=" + groupNumber;
                                }
                            }
                        } else {
                            return;
                        }
                    }
                    if (!StringUtils.isEmpty(url)) {
                        ContentQueries.GroupAppRecord data = (ContentQueries.GroupAppRecord) o;
                        startActivity(NormalActivity.createVitalityIndicesIntent(getActivity(), data.getAppName(), groupName, groupId, data.getAppCode(), groupNumber, groupType));
                    }
                }
            } else if ("__class_schedule".equals(key)) {
                Intent i = ClassCourseTableFragment.newIntent(getActivity(), groupId, groupNumber, groupName);
                startActivity(i);
            } else if ("__my".equals(key)) {
                // The personal space needs the current user's own member row; without one the
                // click does nothing.
                ContentQueries.GroupMember gm = ContentQueries.GroupMember.queryMember(getActivity(), groupNumber, getUserId2(), getUserId2());
                if (gm != null) {
                    startActivity(NormalActivity.openPersonSpace(getActivity(), gm.getPersonId(), groupNumber, groupId, groupName, gm.getName(), gm.getAvatar(), groupType));
                }
            } else if ("__topic".equals(key)) {
                startActivity(NormalActivity.buildTopicListIntent(getActivity(), groupId, groupNumber, groupType, groupName));
            } else if ("__notification".equals(key)) {
                startActivity(NotifyList.createIntent(getActivity(), groupId, groupNumber, groupName, groupType));
            } else if ("__images".equals(key)) {
                startActivity(NormalActivity.buildGroupImagesIntent(getActivity(), groupId, groupNumber, groupType, groupName));
            } else if ("__files".equals(key)) {
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                options.setSearchType(6);
                startActivity(SearchMessage.createIntentWithOptions(getActivity(), options));
            } else if ("__group_info".equals(key)) {
                // Same type split as the avatar click in onClick, except that type "20" reaches
                // the default group page here, while onClick sends it to the subject group page.
                if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
                    startActivity(NormalActivity.createSubjectGroupInfoIntent(getActivity(), groupId, groupNumber, groupType));
                } else if ("16".equals(groupType)) {
                    startActivity(NormalActivity.createType16GroupInfoIntent(getActivity(), groupId, groupNumber));
                } else if ("5".equals(groupType)) {
                    startActivity(NormalActivity.createSchoolInfoIntent(getActivity(), groupId, groupName));
                } else if ("10".equals(groupType) || "9".equals(groupType) || "8".equals(groupType)) {
                    startActivity(NormalActivity.createSubscriberInfoIntent(getActivity(), groupId, groupNumber));
                } else {
                    Intent i = NormalActivity.createGroupNumberIntent(getActivity(), groupId, groupNumber);
                    i.putExtra("group_online", groupOnline);
                    startActivity(i);
                }
            } else if ("__client_contact".equals(key)) {
                startActivity(NormalActivity.createResourceIntent(getActivity(), groupId, groupNumber, groupName));
            } else if ("__class_group".equals(key)) {
                startActivity(NormalActivity.createParentSubIntent(getActivity(), groupId, groupName, groupNumber, null, null));
            } else if ("__EVALUATE".equals(key)) {
                // User types "4", "3" and "2" all open the same evaluate result page for the
                // current user; any other type, or a missing member row, does nothing.
                ContentQueries.GroupMember gm = ContentQueries.GroupMember.queryMember(getActivity(), groupNumber, getUserId2(), getUserId2());
                if (gm != null) {
                    String type = gm.getUserType();
                    if ("4".equals(type) || "3".equals(type)) {
                        String userId = getUserId2();
                        Intent intent = NormalActivity.buildEvaluateResultIntent(getActivity(), userId, gm.getName(), groupId, groupNumber, groupName);
                        startActivity(intent);
                    } else if ("2".equals(type)) {
                        String userId = getUserId2();
                        Intent intent = NormalActivity.buildEvaluateResultIntent(getActivity(), userId, gm.getName(), groupId, groupNumber, groupName);
                        startActivity(intent);
                    }
                }
            } else if ("__class_rating".equals(key)) {
                Intent intent = NormalActivity.buildClassRatingIntent(getActivity(), groupId, groupNumber);
                startActivity(intent);
            } else if ("__manager".equals(key)) {
                // the manager entry opens nothing here
            } else if ("__course".equals(key)) {
                Intent intent = NormalActivity.createCourseIntent(getActivity(), groupId, groupNumber, groupName, groupType);
                startActivity(intent);
            } else if ("__members".equals(key)) {
                startActivity(GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, groupType));
            } else if ("__add_members".equals(key)) {
                // Without a group id, the member selection is not opened.
                if (StringUtils.isEmpty(groupId)) {
                    return;
                }
                // Members returned for this group and user are passed on as already selected; when
                // there are none, the list stays null rather than empty.
                ArrayList<ContentQueries.GroupMember> selectedPersonList = ContentQueries.GroupMember.queryByGroupAndUser(getActivity(), groupNumber, getUserId2());
                ArrayList<String> selectPeopleIdsList = null;
                if (selectedPersonList != null && !selectedPersonList.isEmpty()) {
                    selectPeopleIdsList = new ArrayList<String>();
                    for (ContentQueries.GroupMember member : selectedPersonList) {
                        // The ids passed on as already selected come from each member's
                        // getPersonId().
                        selectPeopleIdsList.add(member.getPersonId());
                    }
                }
                startActivity(NormalActivity.buildMemberSelectIntent(getActivity(), groupId, groupNumber, groupName, groupType, selectPeopleIdsList));
            } else if ("__app_center".equals(key)) {
                if (StringUtils.isEmpty(groupId)) {
                    return;
                }
                // Type "5" opens a different page from other types, and both intents carry the
                // online flag.
                if ("5".equals(groupType)) {
                    Intent intent = NormalActivity.buildGroupNumberTypeIntent(getActivity(), groupId, groupNumber, groupType, groupName);
                    intent.putExtra("group_online", groupOnline);
                    startActivity(intent);
                } else {
                    Intent intent = NormalActivity.createAppCenterIntent(getActivity(), groupId, groupNumber, groupName, groupType);
                    intent.putExtra("group_online", groupOnline);
                    startActivity(intent);
                }
            }
        } else {
            // Server app branch: several if chains run in sequence, and each returns once it opens
            // something. A code that opens nothing in one chain falls through to the next and
            // finally to the membership-based branch at the end.
            ContentQueries.GroupAppRecord data = (ContentQueries.GroupAppRecord) o;
            String code = data.getAppCode();
            String webUrl = data.getWebUrl();

            // Code "1005" never opens as a web page, even when it has a web URL, so it always
            // reaches its own branch further down.
            if ("1005".equals(code)) {
                webUrl = null;
            }

            // Any other app with a non-empty web URL opens in the web page screen before its code
            // is looked at.
            if (!StringUtils.isEmpty(webUrl)) {
                webUrl = ServerUrls.buildUrl(webUrl);
                Intent intent = ViewWebPage.createIntent(getActivity(), "", webUrl);
                ViewWebPage.putGroupInfo(intent, groupId, groupNumber, groupName, groupType, code);
                startActivity(intent);
                return;
            } else if ("1011".equals(code)) {
                Intent i = NormalActivity.createApp1011Intent(getActivity(), groupId, groupNumber, groupType, groupName);
                startActivity(i);
                return;
            } else if ("1046".equals(code)) {
                Intent intent = NormalActivity.createAppIntent(getActivity(), data.getAppName(), groupName, groupId, data.getAppCode(), groupNumber, groupType);
                startActivity(intent);
                return;
            } else if ("1122".equals(code)) {
                String url = ServerUrls.buildUrl("/rest/webpage/index?path=rcd-assess&name=index#index");
                Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.grow_evaluate_summary_title), url);
                ViewWebPage.putGroupInfo(intent, groupId, groupNumber, groupName, groupType, code);
                startActivity(intent);
                return;
            } else if ("1124".equals(code)) {
                String url = ServerUrls.buildUrl("/rest/webpage/index?path=rcd-kidShow&name=index");
                Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.v_show_summary_title), url);
                ViewWebPage.putGroupInfo(intent, groupId, groupNumber, groupName, groupType, code);
                startActivity(intent);
                return;
            } else if ("1056".equals(code)) {
                // The permission check runs before the network check, so a user failing
                // isNormalType sees the permission toast even when offline.
                String userId = getUserId2();
                if (!ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId)) {
                    showShortToastRes(R.string.permission_denied_not_manager);
                    return;
                }
                if (!Utility.isNetworkConnected(getActivity())) {
                    showShortToastRes(R.string.network_broken);
                    return;
                }
                Intent intent = NormalActivity.createApp1056Intent(getActivity(), data.getAppName(), groupNumber, groupName);
                startActivity(intent);
                return;
            } else if ("1212".equals(code)) {
                if (!Utility.isNetworkConnected(getActivity())) {
                    showShortToastRes(R.string.network_broken);
                    return;
                }
                String userId = getUserId2();
                if (!ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId)) {
                    SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                    options.setSearchType(2);
                    options.setCode("121201");
                    options.setSource("type");
                    Intent intent = NormalActivity.createTypeListIntent(getActivity(), options);
                    startActivity(intent);
                    return;
                }
            } else if ("1062".equals(code)) {
                Intent intent = NormalActivity.createApp1062Intent(getActivity(), groupId, groupNumber, groupName, data.getAppName());
                startActivity(intent);
                return;
            } else if ("1165".equals(code)) {
                Intent intent = NormalActivity.createApp1165Intent(getActivity(), groupId, groupNumber, groupName, groupType, "1157");
                startActivity(intent);
                return;
            } else if ("1173".equals(code)) {
                Intent intent = NormalActivity.createApp1173Intent(getActivity(), groupId, groupNumber, groupName, groupType, "1132");
                startActivity(intent);
                return;
            } else if ("1160".equals(code) || "1162".equals(code)) {
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                options.setSearchType(18);
                options.setKeyword(data.getAppName());
                if ("1160".equals(code)) {
                    options.setCode("1161");
                } else if ("1162".equals(code)) {
                    options.setCode("1163");
                }
                Intent intent = SearchMessage.createIntentWithOptions(getActivity(), options);
                startActivity(intent);
                return;

            }

            if ("1189".equals(code)) {
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                options.setSearchType(2);
                options.setCode(code);
                options.setKeyword(StringUtils.nullToEmpty(data.getAppName()));
                Intent intent = SearchMessage.createIntentWithOptions(getActivity(), options);
                startActivity(intent);
                return;
            } else if ("1158".equals(code)) {
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                options.setSearchType(2);
                if ("1158".equals(code)) {
                    options.setCode("1159");
                }
                Intent intent = SearchMessage.createIntentWithOptions(getActivity(), options);
                startActivity(intent);
                return;

            } else if ("1169".equals(code)) {
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                options.setSearchType(2);
                options.setCode(code);
                Intent intent = SearchMessage.createIntentWithOptions(getActivity(), options);
                startActivity(intent);
                return;
            } else if ("1172".equals(code)) {
                // The yearbook URL carries the group number as its groupId parameter, and the
                // intent is marked as a yearbook view.
                String url = ServerUrls.buildUrl("/business/yearbook/query");
                StringBuilder sf = new StringBuilder();
                sf.append(url);
                sf.append("?groupId=").append(groupNumber);
                Intent intent = ViewWebPage.createIntent(getActivity(), groupName, sf.toString());
                ViewWebPage.putGroupInfo(intent, groupId, groupNumber, groupName, groupType, code);
                ViewWebPage.putYearBook(intent, true);
                startActivity(intent);
                return;
            }

            // These three codes open a search page only when the user has search mode on for this
            // group and code; "1001" uses its own search intent. When search mode is off they fall
            // through to the generic branch.
            if ("1047".equals(code) || "1072".equals(code) || "1001".equals(code)) {
                if (UserSettings.isSearchModelOn(getActivity(), getUserId2(), groupNumber, code)) {
                    if ("1001".equals(code)) {
                        Intent intent = NormalActivity.createApp1001SearchIntent(getActivity(), groupId, groupNumber, groupName, groupType, code);
                        startActivity(intent);
                        return;
                    }
                    Intent i = NormalActivity.createAppSearchIntent(getActivity(), groupId, groupNumber, groupName, groupType, code);
                    startActivity(i);
                    return;
                }
            } else if ("1078".equals(code)) {
                Intent intent = NormalActivity.createApp1078Intent(getActivity(), groupId, groupNumber, groupName, groupType);
                startActivity(intent);
                return;
            } else if ("1005".equals(code)) {
                // The record is read from the non-official group URI whatever the online flag is.
                // A missing member row is replaced by an empty one, so its user type matches
                // neither type branch and the last branch runs.
                ContentQueries.GroupMember gm = ContentQueries.GroupMember.queryMember(getActivity(), groupNumber, getUserId2(), getUserId2());
                ContentQueries.GroupInfo2 gi = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2());
                if (gm == null) {
                    gm = new ContentQueries.GroupMember();
                }
                String infoId = null;
                if (gi != null) {
                    infoId = gi.getVType();
                }
                String type = gm.getUserType();
                // User types "4" or "3" in a type "2" group first fetch group relations; progress
                // stays up until the relations reply opens the history list.
                if (("4".equals(type) || "3".equals(type)) && "2".equals(groupType)) {
                    showProgress(R.string.loading_data, false);
                    initHandler();
                    if (groupDataRequest == null) {
                        groupDataRequest = new SummaryManager(getActivity().getApplicationContext());
                    }
                    groupDataRequest.getGroupRelations(groupNumber, getUserId2(), new WeakRefResponseListener(this));
                } else if ("2".equals(type) && "2".equals(groupType)) {
                    Intent intent = NormalActivity.createAppIntent(getActivity(), data.getAppName(), groupName, groupId, data.getAppCode(), groupNumber, groupType);
                    intent.putExtra("type", type);
                    startActivity(intent);
                } else {
                    Intent intent = NormalActivity.createAppIntent(getActivity(), data.getAppName(), groupName, groupId, data.getAppCode(), groupNumber, groupType);
                    // Only a vType value of exactly "100000" adds the grade_id extra.
                    if (!StringUtils.isEmpty(infoId) && String.valueOf(100000).equals(infoId)) {
                        intent.putExtra("grade_id", "1");
                    }
                    startActivity(intent);
                }
                return;
            } else if ("1106".equals(code)) {
                // Code "1106" opens the generic app page in type "5" groups and its own page in
                // every other type.
                if ("5".equals(groupType)) {
                    Intent intent = NormalActivity.createAppIntent(getActivity(), data.getAppName(), groupName, groupId, data.getAppCode(), groupNumber, groupType);
                    startActivity(intent);
                    return;
                }
                Intent intent = NormalActivity.createApp1106Intent(getActivity(), groupId, groupNumber, groupName, groupType, code, data.getAppName());
                startActivity(intent);
                return;
            } else if ("1181".equals(code) && "2".equals(groupType)) {
                Intent intent = NormalActivity.createAppIntent(getActivity(), data.getAppName(), groupName, groupId, data.getAppCode(), groupNumber, groupType);
                startActivity(intent);
                return;
            }

            // Generic branch: a user passing isNormalType opens the app at once, and "1123" and
            // "1203" use their own intents. Otherwise, with a loaded group record, an app whose
            // isAdmin flag is ENABLED opens at once, and any other app waits for the manager
            // query. Without a record nothing happens.
            String userId = getUserId2();
            if (ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId)) {
                if ("1123".equals(code)) {
                    Intent intent = NormalActivity.createApp1123Intent(getActivity(), data.getAppName(), groupName, groupId, data.getAppCode(), groupNumber, groupType);
                    startActivity(intent);
                } else if ("1203".equals(code)) {
                    Intent intent = NormalActivity.createApp1203Intent(getActivity(), data.getAppName(), groupName, groupId, data.getAppCode(), groupNumber, groupType);
                    startActivity(intent);
                } else {
                    Intent intent = NormalActivity.createAppIntent(getActivity(), data.getAppName(), groupName, groupId, data.getAppCode(), groupNumber, groupType);
                    startActivity(intent);
                }
            } else if (groupRecord != null) {
                if (Constants.YesNoFlag.ENABLED.intValue() == data.getIsAdmin()) {
                    Intent intent = NormalActivity.createAppIntent(getActivity(), data.getAppName(), groupName, groupId, data.getAppCode(), groupNumber, groupType);
                    startActivity(intent);
                } else {
                    // Held for openSelectedApp, which the manager reply triggers through
                    // handleResponse.
                    pendingApp = data;
                    showProgress(R.string.loading_data, false);
                    initHandler();
                    String appId = userId;
                    String cTime = "";
                    // A "5" type sends an empty cTime with the manager query; any other type sends
                    // the record's own getNumber().
                    if (!"5".equals(groupRecord.getType())) {
                        cTime = groupRecord.getNumber();
                    }
                    GroupManager manager = new GroupManager(getActivity().getApplicationContext());
                    manager.queryAppManagers(appId, groupRecord.getIsAddressList(), cTime, data.getAppCode(), userId, new WeakRefResponseListener(this));
                }
            }
        }
    }

    /**
     * Copies each server AppInfo into a GroupAppRecord field by field, adds the built-in entries
     * through buildMenuItems and refills the grid from the first page. A null or empty list still
     * shows the panel with only the built-in entries, which is how groups that are not online call
     * it.
     */
    private void showApps(List<AppInfo> apps) {
        ArrayList<Object> cList = new ArrayList<Object>();

        ArrayList<ContentQueries.GroupAppRecord> list = new ArrayList<ContentQueries.GroupAppRecord>();
        if (apps != null && !apps.isEmpty()) {
            for (AppInfo c : apps) {
                ContentQueries.GroupAppRecord r = new ContentQueries.GroupAppRecord();
                r.setName(c.getContent());
                r.setType(c.getRefId());
                r.setNewIconNormal(c.getFuId());
                r.setReportUrl(c.getEt());
                r.setQueryUrl(c.getTags());
                list.add(r);
            }
        }
        ArrayList<ContentQueries.GroupAppRecord> data = buildMenuItems(list);
        cList.addAll(0, data);

        // The panel starts hidden in onViewCreated and becomes visible on the first fill.
        appsPanel.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            appsPanel.getViewPager().setCurrentItem(0);
        }
        appsPanel.getViewPager().fillGrids(cList, R.layout.group_compound_info_apps_grid_view, false, 2);
        appsPanel.updateIndicator(cList, 8);
    }

    /**
     * Puts the chat entry first, and only when the group record allows chat (getIsChat equals
     * ENABLED) and the group is not an online group.
     */
    protected void addChatEntry(ArrayList<ContentQueries.GroupAppRecord> list) {
        if (groupRecord != null) {
            if (groupRecord.getIsChat() == Constants.YesNoFlag.ENABLED.intValue() && !groupOnline) {
                list.add(0, AppEntry.create(
                        "__chat", getString(R.string.member_permission_chat), R.drawable.ico_group_chat));
            }
        }
    }

    /**
     * Finishes a click that waited for the manager query. Managers open the app page, with "1203"
     * using its own intent. Others get a message search: by keyword for codes that
     * Utility.isSpecialServiceCode accepts, and by code otherwise.
     */
    private void openSelectedApp(boolean isManager) {
        if (pendingApp == null) {
            return;
        }
        ContentQueries.GroupAppRecord data = pendingApp;
        if (isManager) {
            if ("1203".equals(data.getAppCode())) {
                Intent intent = NormalActivity.createApp1203Intent(getActivity(), data.getAppName(), groupName, groupId, data.getAppCode(), groupNumber, groupType);
                startActivity(intent);
            } else {
                Intent intent = NormalActivity.createAppIntent(getActivity(), data.getAppName(), groupName, groupId, data.getAppCode(), groupNumber, groupType);
                startActivity(intent);
            }
        } else {
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            if (Utility.isSpecialServiceCode(data.getAppCode())) {
                options.setSearchType(12);
                options.setKeyword(data.getAppName());
            } else {
                options.setSearchType(2);
            }
            options.setCode(data.getAppCode());
            Intent intent = SearchMessage.createIntentWithOptions(getActivity(), options);
            startActivity(intent);
        }
    }

    /**
     * Actions that GroupChangeReceiver is registered for; it acts only when the broadcast's
     * group_number equals this group's number.
     */
    protected IntentFilter createGroupFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.yjl.ly.action.EXIT_GROUP");
        filter.addAction("cn.soldalix.yjl.ly.action.EXIT_CLIENT");
        return filter;
    }

    /**
     * infoObserver watches the group-app relation table, and dataObserver watches both this
     * group's row and the group record table. dataObserver is built with code 2, the one case
     * handleMessage turns into refreshGroupInfo. Nothing is registered while the fragment is
     * detached, since the activity's ContentResolver is needed.
     */
    private void registerObservers() {
        if (isAdded()) {
            ContentResolver resolver = getActivity().getContentResolver();
            if (infoObserver == null) {
                infoObserver = new ContentChangeObserver(handler, 3);
            }
            resolver.registerContentObserver(ProviderUris.GroupAppRel.uri, true, infoObserver);
            if (dataObserver == null) {
                dataObserver = new ContentChangeObserver(handler, 2);
            }
            // The row URI is the group URI chosen by the online flag with groupId appended, so
            // this must run after onCreate has set both.
            resolver.registerContentObserver(Uri.withAppendedPath(getGroupUri(), groupId), true, dataObserver);
            resolver.registerContentObserver(ProviderUris.GroupRecord.uri, true, dataObserver);
        }
    }

    /**
     * A single unregister call removes an observer from every URI it was registered on, which
     * covers dataObserver's two registrations.
     */
    private void unregisterObservers() {
        if (isAdded()) {
            ContentResolver resolver = getActivity().getContentResolver();
            if (dataObserver != null) {
                resolver.unregisterContentObserver(dataObserver);
            }
            if (infoObserver != null) {
                resolver.unregisterContentObserver(infoObserver);
            }
        }
    }

    /**
     * Every group gets the group-change receiver through GroupManager. Type "22" also listens
     * locally for subscriber changes, and type "5" for audit success.
     */
    private void registerReceivers() {
        groupReceiver = new GroupChangeReceiver();
        GroupManager.registerReceiver3(getActivity(), groupReceiver, createGroupFilter());
        if ("22".equals(groupType)) {
            subscriberReceiver = new SubscriberReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.V_SHOW_SUBSCRIBER");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(subscriberReceiver, filter);
        }

        if ("5".equals(groupType)) {
            auditReceiver = new AuditSuccessReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.AUDIT_SUCCESS");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(auditReceiver, filter);
        }
    }

    private void unregisterReceivers() {
        if (groupReceiver != null) {
            GroupManager.unregisterReceiver3(getActivity(), groupReceiver);
        }
        if (subscriberReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(subscriberReceiver);
        }

        if (auditReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(auditReceiver);
        }
    }

    /**
     * Adds the built-in entries around the given rows, changing and returning that same list, or a
     * new one for null. Leading entries are inserted at index 0 one after another, so the last one
     * inserted ends up first. For example, a manager in a type "2" group that is not online and
     * has chat enabled gets __app_center, __vitality_indices, __chat, the server rows,
     * __notification, __my if a member row exists, __topic, __images and __files.
     */
    protected ArrayList<ContentQueries.GroupAppRecord> buildMenuItems(ArrayList<ContentQueries.GroupAppRecord> list) {
        ArrayList<ContentQueries.GroupAppRecord> l = list;
        if (l == null) {
            l = new ArrayList<ContentQueries.GroupAppRecord>();
        }

        addChatEntry(l);

        // Online groups get the vitality entry even without manager rights, and type "22" never
        // gets it.
        if (isManager || groupOnline) {
            if (!"22".equals(groupType)) {
                l.add(0, AppEntry.create(
                        "__vitality_indices", getString(R.string.vitality_indices), R.drawable.ico_summarize));
            }
        }

        if (isManager) {
            l.add(0, AppEntry.create(
                    "__app_center", getString(R.string.app_center_title), R.drawable.ic_application_in_panel));
        }

        l.add(AppEntry.create(
                "__notification", getString(R.string.main_right_menu_filter_notification), R.drawable.ico_search_remind));
        // In type "5" groups, __my needs one of the listed apps in relation for this group and
        // user; in other types any member row is enough.
        ContentQueries.GroupMember member = ContentQueries.GroupMember.queryMember(getActivity(), groupNumber, getUserId2(), getUserId2());
        if (member != null) {
            if ("5".equals(groupType)) {
                if (ContentQueries.GroupAppRecord.hasAppInRelation(getActivity(), groupNumber, new String[]{"1016", "1011", "104901"}, getUserId2(), "1")) {
                    l.add(AppEntry.create(
                            "__my", getString(R.string.main_right_menu_filter_my), R.drawable.ic_my_in_panel));
                }
            } else {
                l.add(AppEntry.create(
                        "__my", getString(R.string.main_right_menu_filter_my), R.drawable.ic_my_in_panel));
            }

        }

        l.add(AppEntry.create(
                "__topic", getString(R.string.main_right_menu_filter_topic), R.drawable.ic_topic_in_panel));
        // Types "12", "13" and "14" get neither images nor files, and type "22" gets images
        // without files.
        if (!("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType))) {
            l.add(AppEntry.create(
                    "__images", getString(R.string.main_right_menu_filter_image), R.drawable.ic_images_in_panel));
            if (!"22".equals(groupType)) {
                l.add(AppEntry.create(
                        "__files", getString(R.string.main_right_menu_filter_file), R.drawable.ic_files_in_panel));
            }
        }
        return l;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 2:
                refreshGroupInfo();
                break;
        }
        return true;
    }

    /**
     * Online groups read from the official group URI; every record lookup and observer
     * registration that goes through this method follows the flag.
     */
    protected Uri getGroupUri() {
        return groupOnline ? ProviderUris.Group2.officialUri : ProviderUris.Group2.uri;
    }

    /**
     * Reloads the local group record and repaints the header. A null record leaves the previous
     * record, views and isManager as they were. isManager is set before showContactList reads it,
     * and onActivityCreated calls this before building the grid so that buildMenuItems sees the
     * record and the rights.
     */
    private void refreshGroupInfo() {
        String userId = getUserId2();
        ContentQueries.GroupInfo2 gi = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), getGroupUri(), groupNumber, userId);
        if (gi != null) {
            this.groupRecord = gi;
            // The title and class name both come from getName(), and the number line from
            // getNumber().
            UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(gi.getName()));
            classNameView.setText(StringUtils.nullToEmpty(gi.getName()));
            classNumberView.setText(StringUtils.nullToEmpty(gi.getNumber()));
            loadCover(gi.getSN());

            isManager = ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId);

            // Only types "2", "1", "20" and "23" get the contact list.
            if ("2".equals(groupType) || "1".equals(groupType)
                    || "20".equals(groupType) || "23".equals(groupType)) {
                showContactList();
            }
        }

    }

    /**
     * Both branches hide the item row. With no manager rights and no record whose isChat() is 1,
     * the avatar row drops its divider and no list appears. Otherwise the stub is inflated once
     * and the list is bound 200 ms later, and later refreshes find contactListView set and do not
     * bind again.
     */
    private void showContactList() {
        if (!isManager && (groupRecord == null || groupRecord.isChat() != 1)) {
            itemRow.setVisibility(View.GONE);
            UIAction.setBackgroundKeepPadding(userAvatarView, R.drawable.bg_pref_item_divider_none);
        } else {
            itemRow.setVisibility(View.GONE);
            if (contactListStub != null && contactListView == null) {
                View view = contactListStub.inflate();
                if (view != null) {
                    contactListView = (ContactListView) view.findViewById(R.id.contact_list_view);
                    if (contactListView != null) {
                        // The delayed runnable reads the group fields, the user id and getGroupUri
                        // when it runs, not when it is posted.
                        contactListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                contactListView.bindWithHeaderView(SearchInGroupBaseInfoFragment.this, groupId, groupType, groupName, groupNumber, getUserId2(), headerView, getGroupUri());
                            }
                        }, 200L);
                    }
                }
            }
        }
    }

    /**
     * Requests the subscriber tip with the "subscriber_tip" tag, the same tag that
     * onActivityCreated uses to read the cached copy; a RankingResp2 reply updates valueView in
     * handleResponse.
     */
    private void loadSubscriberTip() {
        initHandler();
        VShowManager manger = new VShowManager(getActivity().getApplicationContext());
        manger.getSubscriberTip(getUserId2(), "subscriber_tip", true, new WeakRefResponseListener(this));
    }

    // 更改fragment的头部title内容
    private String getTitleText() {
        // Types "2", "1" and "5" get fixed titles, "22" and "23" use the group name or an empty
        // string, and any other type, null included, gets the subscriber title.
        if ("2".equals(groupType)) {
            return getString(R.string.search_in_group_base_info_class_title);
        } else if ("1".equals(groupType)) {
            return getString(R.string.search_in_group_base_info_group_title);
        } else if ("5".equals(groupType)) {
            return getString(R.string.search_in_group_base_info_school_title);
        } else if ("22".equals(groupType)) {
            return StringUtils.nullToEmpty(groupName);
        } else if ("23".equals(groupType)) {
            return StringUtils.nullToEmpty(groupName);
        } else {
            return getString(R.string.search_in_group_base_info_subscriber_title);
        }
    }

    //添加搜索提示栏
    private void addSearchBar() {
        // Puts a search bar at the top of the header. Its second child becomes a clickable text
        // view with id R.id.text, which onClick turns into a whole-group message search. listView
        // is still null when onViewCreated calls this, so the bar is inflated without a parent.
        ViewGroup container = (ViewGroup) this.headerView;
        View searchBarRoot = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar, listView, false);
        SearchBar searchBar = (SearchBar) searchBarRoot.findViewById(R.id.search_bar);
        // Index 1 is removed first and the new view is added back at index 1, so the bar's other
        // children keep their places.
        searchBar.removeViewAt(1);

        TextView tempView = new TextView(getContext());
        tempView.setText(R.string.search);
        tempView.setTextColor(getContext().getResources().getColor(R.color.second_text_color));
        // A zero width with weight 1 makes the text take whatever width the bar's other children
        // leave.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.weight = 1.0f;
        p.leftMargin = p.rightMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top);
        tempView.setLayoutParams(p);
        tempView.setId(R.id.text);
        tempView.setOnClickListener(this);
        tempView.setClickable(true);

        searchBar.addView(tempView, 1);

        container.addView(searchBarRoot, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        currentUserId = getUserId2();
        refreshGroupInfo();
        if (groupOnline) {
            // The cache key combines the current user, the "onLine_app_list" tag and the group
            // number; the request below passes the same tag.
            String key = GroupManager.buildFileGroupKey(currentUserId, "onLine_app_list", null, this.groupNumber);
            GroupResp response = Utility.loadCacheJson(getActivity(), getUserId2(), key, GroupResp.class);
            if (response != null && response.getCode() == 1) {
                List<AppInfo> applications = response.getApps();
                showApps(applications);
            }

            initHandler();
            GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
            groupManager.getOnlineAppList(getUserId2(), this.groupNumber, "onLine_app_list", true, new WeakRefResponseListener(this));
        } else {
            showApps(null);
        }
        registerObservers();

        // Resets this group's saved sort type to 1 each time the activity is created, the same
        // value the sort menu's name option stores.
        AppPreferences.setSortType(getActivity(), groupNumber, 1);

        // Type "22": the item row shows the subscriber count, first from cache and then from a
        // fresh request, and the header moves into the inflated list.
        if ("22".equals(groupType)) {
            itemRow.setVisibility(View.VISIBLE);
            keyView.setText(getString(R.string.v_show_subscriber));
            String key = VShowManager.buildVShowFileKey(null, null, getUserId2(), null, null, null, "subscriber_tip");
            RankingResp2 response = Utility.loadCacheJson(getActivity(), getUserId2(), key, RankingResp2.class);
            if (response != null && response.getCode() == 1) {
                valueView.setText(StringUtils.nullToEmpty(response.getHasSubscribe()));
            }

            loadSubscriberTip();
            childView.setVisibility(View.VISIBLE);
            childView.setup(this, groupId, getUserId2(), groupNumber, groupType);
            if (listViewStub != null && listView == null) {
                View view = listViewStub.inflate();
                if (view != null) {
                    listView = (ListView) view.findViewById(R.id.list);
                    ((ViewGroup) headerView.getParent()).removeView(headerView);
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    headerView.setLayoutParams(layoutParams);
                    listView.addHeaderView(headerView, null, false);
                    // The header is added before setAdapter, as older ListView versions require.
                    listView.setAdapter(null);
                }
            }
        } else if ("5".equals(groupType)) {
            // Type "5": the item row is hidden, the school view is inflated once and it is
            // initialised 200 ms later with the header.
            itemRow.setVisibility(View.GONE);
            if (groupListStub != null && schoolInfoView == null) {
                View view = groupListStub.inflate();
                if (view != null) {
                    schoolInfoView = (SchoolBasicInfoView) view.findViewById(R.id.list);
                }
            }

            if (schoolInfoView != null) {
                schoolInfoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        schoolInfoView.init(SearchInGroupBaseInfoFragment.this, groupId, groupNumber, getUserId2(), getGroupUri(), headerView);
                    }
                }, 200L);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 4097:
            case 4098:
                contactListView.onMemberAddResult(requestCode, resultCode, data);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.text) {
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            options.setSearchType(0);
            options.setSearchTitle(groupName);
            Intent intent = SearchMessage.createIntentWithOptions(getActivity(), options);
            startActivity(intent);
        } else if (id == R.id.user_avatar) {
            if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType) || "20".equals(groupType)) {
                startActivity(NormalActivity.createSubjectGroupInfoIntent(getActivity(), groupId, groupNumber, groupType));
            } else if ("16".equals(groupType)) {
                startActivity(NormalActivity.createType16GroupInfoIntent(getActivity(), groupId, groupNumber));
            } else if ("5".equals(groupType)) {
                startActivity(NormalActivity.createSchoolInfoIntent(getActivity(), groupId, groupName));
            } else if ("10".equals(groupType) || "9".equals(groupType) || "8".equals(groupType)) {
                startActivity(NormalActivity.createSubscriberInfoIntent(getActivity(), groupId, groupNumber));
            } else {
                Intent i = NormalActivity.createGroupNumberIntent(getActivity(), groupId, groupNumber);
                i.putExtra("group_online", groupOnline);
                startActivity(i);
            }
        } else if (id == R.id.chat_item) {
            if (groupNumber != null) {
                Bundle args = getArguments();
                if (args != null && args.getBoolean("from_group_chat", false)) {
                    closeSelf();

                } else {
                    startActivity(Chat.newIntent(getActivity(), groupNumber, "2", groupName));
                }
            }
        } else if (id == R.id.manager_layout) {
            // the manager row opens nothing
        } else if (id == R.id.item) {
            // The item row opens the subscriber list for type "22". For type "5" with a local
            // record, it opens a web info page built from the school id, group number and vType;
            // other types do nothing.
            if ("22".equals(groupType)) {
                startActivity(NormalActivity.createSubscriberListIntent(getActivity(), groupId, groupNumber, groupName, groupType));
            } else if ("5".equals(groupType)) {
                ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), getGroupUri(), groupNumber, getUserId2());
                if (groupInfo != null) {
                    String url = ServerUrls.formatUrl("/rest/webpage/index?path=sms-info&name=index&schoolId=%1$s&groupId=%2$s&type=%3$s", groupInfo.getSchoolId(), groupNumber, groupInfo.getVType());
                    Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.base_info_title), url);
                    ViewWebPage.putGroupInfo(intent, groupId, groupNumber, groupName, groupType, null);
                    startActivity(intent);
                }
            }
        } else if (id == R.id.checkbox) {
            RankingResp2.SubscribeItem item = (RankingResp2.SubscribeItem) v.getTag();
            if (item != null) {
                // Rows whose isChild is ENABLED cannot be toggled, and other rows need an id
                // before the update request is sent with a progress dialog.
                if (item.getIsChild() != null && Constants.YesNoFlag.ENABLED == item.getIsChild()) {
                    return;
                }
                Long id1 = item.getId();
                if (id1 != null) {
                    showProgress(R.string.submitting_data, false);
                    initHandler();
                    VShowManager manager = new VShowManager(getActivity().getApplicationContext());
                    manager.updateSubscriber(id1.toString(), getUserId2(), new WeakRefResponseListener(this));
                }
            }
        } else if (id == R.id.title_right_btn) {
            // The sort dialog is built on first use. Choosing option 1 or 2 saves that id for this
            // group and applies it to the contact list when one exists.
            if (this.sortMenu == null) {
                sortButton = (Button) getView().findViewById(R.id.title_right_btn);
                this.sortMenu = new OptionsDialog(getActivity());
                this.sortMenu.addResItem(1, R.string.sort_by_name);
                this.sortMenu.addResItem(2, R.string.sort_by_student_num);
                this.sortMenu.setItemListener(new OptionsDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(final OptionsDialog dialog, final OptionsDialog.OptionItem item
                    ) {
                        int id = item.getId();
                        AppPreferences.setSortType(getActivity(), groupNumber, id);
                        if (contactListView != null) {
                            contactListView.setViewMode(id);
                        }
                    }
                });
            }

            this.sortMenu.show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        groupOnline = args.getBoolean("group_online", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterObservers();
        unregisterReceivers();
        if (childView != null) {
            childView.release();
        }
        if (contactListView != null) {
            contactListView.release();
        }
        if (schoolInfoView != null) {
            schoolInfoView.clearUserInfo();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            // 点击的是header view
            return;
        }

        RankingResp2.SubscribeItem item = (RankingResp2.SubscribeItem) parent.getItemAtPosition(position);
        if (item != null) {
            if (item.getIsChild() == Constants.YesNoFlag.ENABLED) {
                startActivity(NormalActivity.createChildInfoIntent(getActivity(), groupId, groupNumber, groupName, groupType, String.valueOf(item.getUserId()), item.getName()));
            } else {
                // Other rows search by group name, scoped to the row's own group id and name.
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                options.setSearchType(12);
                options.setKeyword(groupName);
                options.setGroupId(item.getGroupId());
                options.setGroupName(item.getName());
                Intent intent = SearchMessage.createIntentWithOptions(getActivity(), options);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            closeSelf();
        }

        if (contactListView != null) {
            contactListView.refreshIfChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 设置fragment的标题
        UIAction.setFragmentTitle(this, getTitleText());
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        if ("2".equals(groupType)) {
            UIAction.setRightButton(view, R.string.sort, this);
        }

        // headerView has to be found before addSearchBar, which adds the bar into it.
        headerView = view.findViewById(R.id.header_view);
        if ("5".equals(groupType)) {
            addSearchBar();
            view.findViewById(R.id.ico_dimensioncode).setVisibility(View.GONE);
        }

        appsPanel = (AppsEntryPanel) view.findViewById(R.id.apps_panel);
        AppsEntryViewPager viewPager = appsPanel.getViewPager();
        viewPager.setOnAppClickListener(this);
        viewPager.setValueGetter(new AppEntry.EntryProvider());
        // The panel stays hidden until showApps fills it.
        appsPanel.setVisibility(View.GONE);

        avatarView = (ImageView) view.findViewById(R.id.avatar);
        classNameView = (TextView) view.findViewById(R.id.class_name);
        classNumberView = (TextView) view.findViewById(R.id.class_number);

        userAvatarView = view.findViewById(R.id.user_avatar);
        userAvatarView.setOnClickListener(this);

        managerLayout = view.findViewById(R.id.manager_layout);
        managerLayout.setOnClickListener(this);
        managerLayout.setVisibility(View.GONE);

        // Receivers are registered here, while the observers wait for onActivityCreated;
        // onDestroyView removes both.
        registerReceivers();

        itemRow = view.findViewById(R.id.item);
        itemRow.setOnClickListener(this);
        valueView = (TextView) view.findViewById(R.id.value);
        keyView = (TextView) itemRow.findViewById(R.id.key);

        childView = (VShowChildView) view.findViewById(R.id.v_show_child);
        childView.setVisibility(View.GONE);

        // The three stubs are inflated later depending on group type: the contacts in
        // showContactList, the list for "22" and the school view for "5".
        contactListStub = (ViewStub) view.findViewById(R.id.contact_list_stub);
        listViewStub = (ViewStub) view.findViewById(R.id.list_view_stub);
        groupListStub = (ViewStub) view.findViewById(R.id.group_list_stub);
    }

    /**
     * Marks the screen for closing when an exit broadcast names this group number; the close
     * itself happens in onResume, not here.
     */
    private class GroupChangeReceiver extends BroadcastReceiver {
        private GroupChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            if (StringUtils.nullSafeEquals(intent.getStringExtra("group_number"), groupNumber)) {
                pendingRefresh = true;
            }
        }
    }

    /**
     * Registered only for type "22": a subscriber broadcast requests the subscriber tip again.
     */
    private class SubscriberReceiver extends BroadcastReceiver {
        private SubscriberReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {

                return;
            }

            if ("cn.soldalix.yjl.ly.action.V_SHOW_SUBSCRIBER".equals(intent.getAction())) {
                loadSubscriberTip();
            }
        }
    }

    /**
     * Registered only for type "5": an audit success broadcast reloads the school view if it has
     * been inflated.
     */
    private class AuditSuccessReceiver extends BroadcastReceiver {
        private AuditSuccessReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {

                return;
            }

            if ("cn.soldalix.yjl.ly.action.AUDIT_SUCCESS".equals(intent.getAction())) {
                if (schoolInfoView != null) {
                    schoolInfoView.reload();
                }
            }
        }
    }
}
