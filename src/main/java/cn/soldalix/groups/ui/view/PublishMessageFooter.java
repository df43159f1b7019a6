/*
 * Shows a sliding panel of a group's apps over a dimmed backdrop and turns a tapped app into an
 * intent for the matching screen. bindFragment or openCategory first store the group context
 * (fragment, activity, school, group number, name, type, user), which every later intent builder
 * reads, and fill AppsEntryPanel. A tap comes back through onAppClick into handleItemClick. That
 * either starts an intent through startIntent, opens one of several ActionMenus whose choice
 * returns in onItemSelected, or sends a request whose reply passes from onResponse through
 * responseHandler into handleResponse. A content observer posts message 1 to handler when
 * group-app or message-detail data change, and handleMessage reloads the list. release sets
 * destroyed, after which queued replies and reload messages are ignored.
 */
package cn.soldalix.groups.ui.view;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import cn.soldalix.architecture.broadcast.PublishIpBroadcastFragment;
import cn.soldalix.architecture.classmedal.ClassMedalSelectGroupFragment;
import cn.soldalix.architecture.clock.PublishClockFragment;
import cn.soldalix.architecture.course.PublishMediationCourseMessageFragment;
import cn.soldalix.architecture.dormrating.DormRatingSelectPlaceFragment;
import cn.soldalix.architecture.evaluate.SelectEvaluateTeacherFragment;
import cn.soldalix.architecture.homevisit.PublishHomeVisitsFragment;
import cn.soldalix.architecture.monitoring.MonitoringRecordListFragment;
import cn.soldalix.architecture.patrol_class.PatrolSelectPlaceFragment;
import cn.soldalix.architecture.payment.PublishPaymentFragment;
import cn.soldalix.architecture.prize.PrizeSelectUserFragment;
import cn.soldalix.architecture.publishentry.PublishEnterFragment;
import cn.soldalix.architecture.recitation.PublishRecitationFragment;
import cn.soldalix.architecture.relay.PublishRelayFragment;
import cn.soldalix.architecture.sport_measure.PublishSportMeasureFragment;
import cn.soldalix.architecture.streaming_console.ConsolePlaceSelectFragment;
import cn.soldalix.architecture.streaming_console.SteamingConsoleActivity;
import cn.soldalix.architecture.viot.VlotBindGroupListFragment;
import cn.soldalix.architecture.viot.VlotsStatusListFragment;
import cn.soldalix.architecture.visitor.PublishVisitorFragment;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.DepositManager;
import cn.soldalix.groups.logic.DutyManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.AppEntry;
import cn.soldalix.groups.logic.transport.data.AllotRequest;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.CreateGroup;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.PublishSujectMesurementActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.CardMessageListFragment;
import cn.soldalix.groups.ui.fragment.DepositApplyRoomFragment;
import cn.soldalix.groups.utils.AnimationEndAdapter;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.common.CourseTypeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The view is its own listener for handler messages, clicks, network replies, app taps and menu
 * choices, so each callback below dispatches on which source fired it.
 */
public class PublishMessageFooter extends RelativeLayout implements Handler.Callback, View.OnClickListener,
        Response.ResponseListener, AppsEntryViewPager.OnAppClickListener, ActionMenu.ActionMenuListener {

    /**
     * App id of the entry treated as current: getPageIndex opens the pager on its page, and
     * onAppClick treats a tap on the app with this id as a no-op.
     */
    private String selectedId;
    /**
     * Host fragment set by bindFragment or openCategory; startIntent launches through it, and
     * handleMessage requires it to still be added.
     */
    private BaseResponseFragment fragment;
    private String schoolId;
    private String groupNumber;
    /**
     * Group type code that picks between screen variants; "23", "2" and "5" get special handling
     * in the builders and in handleItemClick.
     */
    private String groupType;
    private String groupName;
    private boolean isManager;
    private String userId;

    private View opacityView;
    private AppsEntryPanel appsEntryPanel;
    /**
     * Record of the last tapped app, set in onAppClick and reset to null on every bind;
     * navigateAfterSend, openLinkedAction and the create and course menu handlers read its type.
     */
    private ContentQueries.GroupAppRecord selectedItem;
    /**
     * Text sent as the "chapter_info_text" extra with many publish intents; set through
     * setCatagoryInfo and may be null.
     */
    private String catagoryInfo;
    /**
     * When false, bindFragment drops the "104901" app from type "5" groups; setDutyPerssion must
     * be called before bindFragment for it to matter.
     */
    private boolean dutyPermission = false;

    private ActionMenu appMenu;
    /**
     * Menus are built lazily on first use and reused; onItemSelected tells them apart by
     * reference, so each must stay the same object while showing.
     */
    private ActionMenu createMenu;
    private ActionMenu messageTypeMenu;
    private ActionMenu courseMenu;
    /**
     * Created lazily by ensureResponseHandler just before each request; until then onResponse
     * drops replies.
     */
    private Handler responseHandler;
    /**
     * Set once by release and never cleared; handleResponse and handleMessage return early when it
     * is set.
     */
    private boolean destroyed;
    /**
     * Last list handed to the panel or loaded by a reload; getAppList exposes it.
     */
    private ArrayList<ContentQueries.GroupAppRecord> appList;
    /**
     * Built on the first manager tap of "115002" with items 1112 and 1111; release cancels and
     * nulls it so a fresh one is built next time.
     */
    private ActionMenu warehouseMenu;
    /**
     * Progress shown while the back-room request runs; dismissed by the 12289 reply or by release.
     */
    private ProgressDialog progressDialog;

    /**
     * Bound to the Looper of the thread that constructs the view; the content observer posts
     * message 1 to it, which handleMessage turns into a list reload.
     */
    private Handler handler = new Handler(this);
    /**
     * The host activity taken from the fragment, kept apart from getContext(); null until
     * bindFragment or openCategory runs, so the builders that use it need a bind first.
     */
    private Context context;
    /**
     * The constructors only pass through to RelativeLayout; the child views are looked up in
     * onFinishInflate, so the footer must be inflated from a layout holding opacity_view and
     * apps_entry_panel.
     */
    public PublishMessageFooter(Context context) {
        super(context);
    }

    public PublishMessageFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishMessageFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument super constructor exists only from API level 21.
     */
    public PublishMessageFooter(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Returns the zero-based pager page that holds the app whose getType equals selectedId. Returns
     * 0 when the list is null or empty, or when selectedId is empty.
     */
    private int getPageIndex(ArrayList<ContentQueries.GroupAppRecord> list, String selectedId) {
        int index = 0;
        if ((list != null) && !list.isEmpty() && !StringUtils.isEmpty(selectedId)) {
            // iSelected is a 1-based position that stops at the first record whose type matches;
            // with no match it ends at list size plus one. If pageSize were 8, position 8 gives 8
            // / 8 = 1 with remainder 0, so the index steps back to page 0; position 9 stays on
            // page 1.
            int iSelected = 1;
            for (ContentQueries.GroupAppRecord record : list) {
                if (StringUtils.nullSafeEquals(record.getType(), selectedId)) {
                    break;
                }
                ++iSelected;
            }
            index = iSelected / AppsEntryViewPager.pageSize;
            if ((iSelected % AppsEntryViewPager.pageSize) == 0) {
                if (index > 0) {
                    --index;
                } else {
                    index = 0;
                }
            }
        }
        return index;
    }

    /**
     * Used for the "1074" app. Type "23" groups open the class recorder with the category text.
     * Other groups open course selection for the given type.
     */
    private Intent buildNormalIntent(Context context, String type) {
        Intent intent;
        if ("23".equals(groupType)) {
            intent = NormalActivity.createClassRecorderIntent(context, schoolId, groupNumber, groupName, groupType, type);
            intent.putExtra("chapter_info_text", catagoryInfo);
        } else {
            intent = NormalActivity.createSelectCourseIntent(getContext(), schoolId, groupNumber, groupName, groupType, type);
        }
        return intent;
    }

    /**
     * Called only for type "1069". Outside type "23" groups the second test therefore always
     * matches. Inside them, the screen is chosen by the record's name.
     */
    private Intent buildItemIntent(ContentQueries.GroupAppRecord record) {
        Intent intent = null;
        if ("23".equals(groupType)) {
            intent = NormalActivity.createTypeIntent(context, record.getName());
        } else if ("1069".equals(record.getType())) {
            intent = NormalActivity.createSelectCourseIntent(context, schoolId, groupNumber, groupName, groupType, record.getType());
        }
        return intent;
    }

    /**
     * Used for "1151", "1156" and "1043" outside type "2" groups. Type "23" groups publish
     * directly with the category text. Others go through course selection.
     */
    private Intent buildPublishIntent(String type) {
        Intent intent;
        if ("23".equals(groupType)) {
            intent = PublishMessage.buildIntentWithType(context, schoolId, groupNumber, groupName, groupType, type);
            intent.putExtra("chapter_info_text", catagoryInfo);
        } else {
            intent = NormalActivity.createSelectCourseIntent(getContext(), schoolId, groupNumber, groupName, groupType, type);
        }
        return intent;
    }

    /**
     * Inside a CardMessageListFragment the screen starts for a result with request code 0, so that
     * fragment's onActivityResult sees the outcome. Other fragments start it plainly, and with no
     * fragment the stored context starts it.
     */
    private void startIntent(Intent intent) {
        final BaseResponseFragment f = fragment;
        if (f != null) {
            if (f instanceof CardMessageListFragment) {
                f.startActivityForResult(intent, 0);
            } else {
                fragment.startActivity(intent);
            }

        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Runs on responseHandler's thread. The destroyed check stops replies that land after release
     * from opening screens.
     */
    private void handleResponse(Response response) {
        if (destroyed) {
            return;
        }
        // Branches on the request id carried by the reply; ids that are not listed are ignored.
        switch (response.getRequestInfo().getRequestId()) {
            // On a reply whose code is 1, the first group in the list opens its detail screen. An
            // empty or null list does nothing. Any other code shows the standard error.
            case 5122: {
                Object o = response.getData();
                GroupResp resp = (GroupResp) o;
                if ((resp != null) && (resp.getCode() == 1)) {
                    List<GroupInfo> list = resp.getGroups();
                    if ((list != null) && !list.isEmpty()) {
                        GroupInfo groupInfo = list.get(0);
                        Intent intent = NormalActivity.createGroupDetailIntent(context, groupNumber,
                                groupName, String.valueOf(groupInfo.getId()));
                        startIntent(intent);
                    }
                } else {
                    UIAction.showResponseError(fragment, context, response, 0);
                }
                break;
            }
            // On success, a reply with no user list opens student evaluation for type "1005". A
            // reply with users opens a multi-select member picker limited to user type "4", and
            // the footer is hidden.
            case 324: {
                GroupResp resp = (GroupResp) response.getData();
                if ((resp != null) && (resp.getCode() == 1)) {
                    Intent intent;
                    if (resp.getUsers() == null) {
                        intent = NormalActivity.createEvaluateStudentIntent(context, schoolId, groupName, groupNumber, "1005");
                        intent.putExtra("grade_id", "evaluation_student");
                    } else {
                        intent = GroupMembers.createIntent(getContext(), schoolId, groupNumber, groupName, true, null, null);
                        intent.putExtra("select_type", 13);
                        intent.putExtra("show_select_all", true);
                        intent.putExtra("show_group_info", true);
                        intent.putExtra("multi_select", true);
                        intent.putExtra("message_type", "1005");
                        ArrayList<String> users = new ArrayList<>();
                        users.add("4");
                        intent.putExtra("show_user_types", users);
                    }
                    startIntent(intent);
                    setVisibility(View.GONE);
                } else {
                    UIAction.showResponseError(fragment, context, response, 0);
                }
                break;
            }
            // Reply to the back-room request from submitRequest. The progress dialog is dismissed
            // before the result is checked, so it closes on failure too. Success shows nothing
            // further.
            case 12289: {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AllotRequest request = (AllotRequest) response.getData();
                if (request == null || request.getCode() != 1) {
                    UIAction.showResponseError(fragment, getContext(), response, 0);
                }
            }
        }
    }

    /**
     * The menu is rebuilt on every call, but only when it is not already showing, so a second tap
     * never doubles its items. Records with getType "122101" or "122103" are left out. Item ids
     * are packed from 0 with no gaps, even when entries are skipped.
     */
    private void showMessageTypeMenu(List<ContentQueries.AppRecord> list) {
        if (list != null && !list.isEmpty()) {
            if (messageTypeMenu == null || !messageTypeMenu.isShowing()) {
                if (messageTypeMenu == null) {
                    messageTypeMenu = new ActionMenu(getContext());
                    messageTypeMenu.setListener(this);
                }
                // The reused menu is emptied before refilling so items from an earlier list do not
                // linger.
                messageTypeMenu.clear();
                int iId = 0;
                for (ContentQueries.AppRecord record : list) {
                    if ("122101".equals(record.getType()) || "122103".equals(record.getType())) {
                        continue;
                    }
                    // The record rides along as item data; onItemSelected reads its type back to
                    // choose the room application screen or the back-room dialog.
                    messageTypeMenu.addItem(iId, record.getName(), record);
                    ++iId;
                }
                messageTypeMenu.show();
            }
        }
    }

    /**
     * Reached for "1047" with an empty chapter id, so an empty string is stored as the last
     * publish app. Relies on selectedItem set by onAppClick before handleItemClick.
     */
    private void navigateAfterSend(String chapterId) {
        Intent intent;
        if ("23".equals(groupType)) {
            intent = NormalActivity.createTypeIntent(context, selectedItem.getName());
        } else {
            intent = NormalActivity.createSelectCourseIntent(getContext(), schoolId, groupNumber, groupName, groupType, selectedItem.getType());
        }
        // Recorded before the screen starts and the footer hides, so the choice is saved even when
        // the launch returns early.
        UserSettings.setLastPublishApp(context, userId, groupNumber, chapterId);
        setVisibility(View.GONE);
        startIntent(intent);
    }

    /**
     * Used for "1073" outside type "2" groups. Type "23" groups get the dedicated screen with the
     * category text, and other groups go through course selection.
     */
    private Intent buildChapterIntent(String type) {
        Intent intent;
        if ("23".equals(groupType)) {
            intent = NormalActivity.createApp1073Intent(context, schoolId, groupNumber, groupName, groupType, type);
            intent.putExtra("chapter_info_text", catagoryInfo);
        } else {
            intent = NormalActivity.createSelectCourseIntent(getContext(), schoolId, groupNumber, groupName, groupType, type);
        }
        return intent;
    }

    /**
     * Only group types "23" and "2" produce an intent. For any other type nothing is started, and
     * usage is still recorded.
     */
    private void openLinkedAction(String actionType) {
        if (selectedItem != null) {
            Intent intent = null;
            if ("23".equals(groupType)) {
                intent = NormalActivity.createInClassIntent(getContext(), schoolId, groupNumber, groupName, groupType, selectedItem.getType(), true);
                intent.putExtra("chapter_info_text", catagoryInfo);
            } else if ("2".equals(groupType)) {
                intent = NormalActivity.createSelectChapterIntent(getContext(), schoolId, groupNumber, groupName, groupType, actionType, selectedItem.getType());
            }
            // Stores the selected app's type, not actionType, as the last publish app.
            UserSettings.setLastPublishApp(context, userId, groupNumber, selectedItem.getType());
            if (intent != null) {
                startIntent(intent);
            }
            setVisibility(View.GONE);
        }
    }

    private ContentChangeObserver contentObserver;

    /**
     * One observer watches both URIs and their descendants. It is built with the view's handler
     * and code 1, which handleMessage reacts to. The null check keeps repeated binds from
     * registering twice.
     */
    private void registerObserver() {
        if (contentObserver == null) {
            ContentResolver resolver = getContext().getContentResolver();
            contentObserver = new ContentChangeObserver(handler, 1, 200);
            Uri uri = ProviderUris.GroupAppRel.uri;
            resolver.registerContentObserver(uri, true, contentObserver);
            uri = ProviderUris.MessageDetail.uri;
            resolver.registerContentObserver(uri, true, contentObserver);
        }
    }

    /**
     * A single unregister removes the observer from both URIs, because the same instance was
     * registered for each.
     */
    private void unregisterObserver() {
        if (contentObserver != null) {
            final Context context = getContext();
            context.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    /**
     * destroyed is set first so a reply or reload message already in a queue is ignored even while
     * the rest of the teardown runs.
     */
    public void release() {
        destroyed = true;
        unregisterObserver();
        if (createMenu != null) {
            createMenu.dismiss();
        }
        if (courseMenu != null) {
            courseMenu.dismiss();
        }
        if (messageTypeMenu != null) {
            messageTypeMenu.dismiss();
        }
        // The dialog is only nulled when it was showing; a hidden one is kept for reuse.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (warehouseMenu != null) {
            warehouseMenu.cancel();
            warehouseMenu.dismiss();
            warehouseMenu = null;
        }
    }

    /**
     * Dispatches an app tap. A non-empty web type opens a web page, unless metime is "1042" or the
     * record is an fc app. Fc apps must have isClick enabled, or a settings dialog appears instead.
     * Every other id goes through the native-screen chain below.
     */
    public void handleItemClick(ContentQueries.GroupAppRecord record, String type, String metime) {
        Intent intent = null;
        // Web path: a non-empty url type opens it in ViewWebPage with the group appended and the
        // group info attached. The app is recorded as last used before the page starts.
        if (!StringUtils.isEmpty(type) && !"1042".equals(metime) && !record.getIsSmsApp()) {
            String fUrl = Utility.appendGroupIdToUrl(type, groupNumber);
            Intent webIntent = ViewWebPage.createIntent(context, "", fUrl);
            ViewWebPage.markAsAppPage(webIntent);
            ViewWebPage.markAsGroupPage(webIntent);
            ViewWebPage.putGroupNumber(webIntent, groupNumber);
            ViewWebPage.putGroupInfo(webIntent, schoolId, groupNumber, groupName, groupType, metime);
            UserSettings.setLastPublishApp(context, userId, groupNumber, record.getType());
            startIntent(webIntent);
        } else {
            // Ordinary apps go through the id chain below; apps flagged by getIsSmsApp go to the
            // branch at the bottom.
            if (!record.getIsSmsApp()) {
                String id = record.getType();
                // These four ids bypass the chain and open the generic app-entry screen in the
                // matching else.
                if (!"1062".equals(id) && !"1079".equals(id) && !"108501".equals(id) && !"1046".equals(id)) {
                    // The course menu's two items come back in onItemSelected, which launches the
                    // course message screen with "1" or "2".
                    if ("1234".equals(id)) {
                        showCourseMenu();
                        return;
                    }
                    // Launches only when the group has a PId, and returns either way, so this app
                    // is never stored as the last publish app.
                    if ("1252".equals(id)) {
                        ContentQueries.GroupInfo2 gi = ContentQueries.GroupInfo2.findEntity(context, ProviderUris.Group2.uri, groupNumber, userId);
                        if (gi != null && !StringUtils.isEmpty(gi.getPId())) {
                            PublishSportMeasureFragment.launch(context, null, groupNumber);
                        }
                        return;
                    }
                    // The branches from here up to the final else do not reach setLastPublishApp;
                    // only the block under that else records the app after choosing its intent.
                    if ("1285".equals(id)) {
                        intent = DormRatingSelectPlaceFragment.newIntent(getContext(), schoolId, groupNumber);
                    } else if ("1207".equals(id)) {
                        // Needs a group record with a PId. Groups whose type code contains "5" or
                        // "4" open the bind list, and all others open the status list. The footer
                        // is hidden only when a screen opened.
                        ContentQueries.GroupInfo2 gi = ContentQueries.GroupInfo2.findEntity(context, ProviderUris.Group2.uri, groupNumber, userId);
                        if (gi != null && !StringUtils.isEmpty(gi.getPId())) {
                            String content = gi.getType();
                            if (!CourseTypeUtils.containsType(content, "5") && !CourseTypeUtils.containsType(content, "4")) {
                                VlotsStatusListFragment.startForGroup(context, groupNumber, groupName);
                            } else {
                                VlotBindGroupListFragment.start(context, gi.getPId(), record.getName());
                            }
                            setVisibility(View.GONE);
                        }
                        return;
                    } else if ("__manager".equals(id)) {
                        intent = NormalActivity.createManagerIntent(context, schoolId, groupNumber, groupName, groupType);
                    } else if ("1260".equals(id)) {
                        intent = PublishHomeVisitsFragment.newIntent(context, schoolId, groupNumber, groupName, groupType, id);
                    } else if ("1122".equals(id)) {
                        intent = NormalActivity.createApp1122Intent(context, schoolId, groupNumber, groupType, groupName, id);
                    } else if ("1175".equals(id)) {
                        // Opens the QR scanner with the app id, group number and name, and asks
                        // for the scan result.
                        intent = NormalActivity.buildQrCodeScanIntent(getContext());
                        intent.putExtra("message_type", id);
                        intent.putExtra("group_number", groupNumber);
                        intent.putExtra("group_name", groupName);
                        intent.putExtra("scan_result", true);
                    } else if ("1181".equals(id)) {
                        // Type "2" groups get the create menu instead, and its choice is resolved
                        // in onItemSelected from selectedItem's type; the same pattern repeats for
                        // "1186", "1208", "1072", "1073", "1074" and the "1151" group.
                        if ("2".equals(groupType)) {
                            showCreateMenu();
                            return;
                        }
                        intent = NormalActivity.createApp1181Intent(context, schoolId, groupNumber, groupName, groupType, id);
                        intent.putExtra("chapter_info_text", catagoryInfo);
                    } else if ("1264".equals(id)) {
                        intent = SelectEvaluateTeacherFragment.newIntent(context, schoolId, groupNumber, groupType, false, selectedId);
                    } else if ("1186".equals(id)) {
                        if ("2".equals(groupType)) {
                            showCreateMenu();
                            return;
                        }
                        intent = PublishRecitationFragment.newIntent(context, schoolId, groupNumber, groupName, groupType, id);
                        intent.putExtra("chapter_info_text", catagoryInfo);
                    } else if ("1208".equals(id)) {
                        if ("2".equals(groupType)) {
                            showCreateMenu();
                            return;
                        }
                        intent = NormalActivity.createApp1208Intent(context, schoolId, groupNumber, groupName, groupType, id);
                        intent.putExtra("chapter_info_text", catagoryInfo);
                    } else if ("1192".equals(id)) {
                        intent = NormalActivity.createApp1192Intent(context, schoolId, groupNumber, groupName, groupType, id);
                    } else if ("115002".equals(id)) {
                        // Managers, as reported by GroupSession, pick from a two-item menu.
                        // Everyone else opens the warehouse screen for "115002" at once.
                        boolean manager = GroupSession.isManager();
                        if (manager) {
                            if (warehouseMenu == null) {
                                warehouseMenu = ActionMenu.create(getContext()).setListener(this).addItem(1112, R.string.warehousing_title)
                                        .addItem(1111, R.string.alms_book_title);
                            }
                            warehouseMenu.show();
                        } else {
                            intent = NormalActivity.createWarehouseIntent(context, schoolId, groupNumber, groupName, "115002");
                        }
                    } else if ("1228".equals(id)) {
                        // The tap is refused with a toast unless isNormalType returns true or the
                        // record's admin flag is enabled; it also needs a group record with both a
                        // PId and a type.
                        final boolean manager = ContentQueries.GroupMember.isNormalType(context, groupNumber, userId, userId);
                        if (!manager && Constants.EnableFlag.ENABLED.intValue() != record.getIsAdmin()) {
                            ToastUtils.showToast(context, AppResources.getString(R.string.permission_denied_not_manager));
                            return;
                        }
                        final ContentQueries.GroupInfo2 gi = ContentQueries.GroupInfo2.findEntity(context, ProviderUris.Group2.uri, groupNumber, userId);
                        if (gi == null || StringUtils.isEmpty(gi.getPId()) || StringUtils.isEmpty(gi.getType())) {
                            return;
                        }
                        String content = gi.getType();
                        intent = PublishIpBroadcastFragment.buildIntent(context, schoolId, content, groupNumber, gi.getPId());
                    } else if ("1286".equals(id)) {
                        intent = PatrolSelectPlaceFragment.createIntent(context, groupNumber);
                    } else if ("1055".equals(id)) {
                        intent = PublishEnterFragment.newIntent(context, schoolId, groupNumber, groupName, groupType);
                    } else if ("1292".equals(id)) {
                        intent = PublishMessage.buildIntentWithType(context, schoolId, groupNumber, groupName, groupType, "1292");
                    } else if ("1265".equals(id)) {
                        intent = PublishPaymentFragment.newIntent(context, schoolId, groupNumber, groupName, groupType);
                    } else if ("1289".equals(id)) {
                        intent = PublishMessage.buildIntentWithType(getContext(), schoolId, groupNumber, groupName, groupType, id);
                    } else if ("1255".equals(id)) {
                        intent = PublishClockFragment.createIntent(context, schoolId, groupNumber, groupName, groupType);
                    } else if ("1257".equals(id)) {
                        intent = PublishRelayFragment.createIntent(context, schoolId, groupNumber, groupName, groupType);
                    } else if ("1142".equals(id)) {
                        intent = PublishVisitorFragment.createIntent(context, schoolId, groupNumber, groupName, groupType, false);
                    } else if ("1280".equals(id)) {
                        // Type "5" groups open a place picker for the group's PId, and others open
                        // the console for the group number. Both start here directly, so intent
                        // stays null for the common start below.
                        if ("5".equals(groupType)) {
                            String pid = ContentQueries.GroupInfo2.queryPIdByNumber(context, groupNumber);
                            startIntent(ConsolePlaceSelectFragment.createIntent(context, pid, groupNumber));
                        } else {
                            startIntent(SteamingConsoleActivity.createGroupIntent(context, groupNumber));
                        }
                    } else if ("1280".equals(id)) {
                        String pid = ContentQueries.GroupInfo2.queryPIdByNumber(getContext(), groupNumber);
                        startIntent(MonitoringRecordListFragment.newIntent(getContext(), pid));
                    } else {
                        // Returns silently when Utility.checkAppAvailable rejects the id, before
                        // anything is recorded or started.
                        if (!Utility.checkAppAvailable(context, id, true, fragment)) {
                            return;
                        }
                        if ("1047".equals(id)) {
                            navigateAfterSend("");
                            return;
                        }
                        if ("1072".equals(id)) {
                            if ("2".equals(groupType)) {
                                showCreateMenu();
                                return;
                            }
                            openLinkedAction("2");
                            return;
                        }
                        // Outside type "2" groups the chapter screen comes from
                        // buildChapterIntent.
                        if ("1073".equals(id)) {
                            if ("2".equals(groupType)) {
                                showCreateMenu();
                                return;
                            }
                            intent = buildChapterIntent(id);
                        } else if ("1269".equals(id)) {
                            intent = NormalActivity.createApp1269Intent(getContext(), schoolId, groupNumber, groupName, groupType, id);
                        } else if ("1080".equals(id) || "1087".equals(id)) {
                            intent = NormalActivity.createGroupNameIntent(context, groupNumber, groupName, id);
                        } else if ("1079".equals(id)) {
                            intent = NormalActivity.createCrmIntent2(context, schoolId, groupNumber, groupName, groupType);
                        } else if ("1075".equals(id)) {
                            intent = NormalActivity.createApp1075Intent(context, groupNumber, id);
                        } else if ("1069".equals(id)) {
                            intent = buildItemIntent(record);
                        } else if ("106501".equals(id)) {
                            intent = NormalActivity.createMessageContactIntent(context, schoolId, groupNumber, groupType, groupName);
                        } else if ("1093".equals(id)) {
                            intent = NormalActivity.createSelectIntent(context, schoolId, groupNumber, groupName, groupType, id);
                        } else if ("1109".equals(id)) {
                            // The footer is hidden and the report started here, with an early
                            // return, so this app is not stored as last used. On day 10 of a month
                            // the calendar moves back one month; from day 15 it stays.
                            Date date = new Date();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            // before the 15th the report still covers the previous month
                            if (calendar.get(Calendar.DAY_OF_MONTH) < 15) {
                                calendar.add(Calendar.MONTH, -1);
                            }
                            date = calendar.getTime();
                            String d = DateTimeUtil.formatGmtDate(context, date);
                            setVisibility(View.GONE);
                            intent = NormalActivity.createMonthReportIntent(context, d, groupNumber);
                            intent.putExtra("message_type", "1109");
                            startIntent(intent);
                            return;
                        } else if ("1074".equals(id)) {
                            // Below API level 18 only a toast is shown and the footer hides;
                            // fragment must be non-null here.
                            if (Build.VERSION.SDK_INT < 18) {
                                setVisibility(View.GONE);
                                fragment.showShortToastRes(R.string.class_recorder_min_os_version_18);
                                return;
                            }
                            if ("2".equals(groupType)) {
                                showCreateMenu();
                                return;
                            }
                            intent = buildNormalIntent(context, id);
                        } else if ("1125".equals(id)) {
                            intent = NormalActivity.createApp1125Intent(context, schoolId, groupNumber, groupName, groupType, id);
                        } else if ("1120".equals(id)) {
                            intent = NormalActivity.createApp1120Intent(context, schoolId, groupNumber, groupName, groupType, id);
                        } else if ("1135".equals(id)) {
                            intent = NormalActivity.createApp1135Intent(context, groupNumber, null, "78", "");
                        } else if ("1197".equals(id)) {
                            // A missing group record returns with nothing started. Groups of type
                            // "1" and all others open different screens, both with app id "1198".
                            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findEntity(context,
                                    ProviderUris.Group2.uri, groupNumber, userId);
                            if (groupInfo == null) {
                                return;
                            }
                            if ("1".equals(groupInfo.getType())) {
                                intent = NormalActivity.createTypeOneIntent(context, schoolId, groupNumber, groupName, groupType, "1198");
                            } else {
                                intent = NormalActivity.createOtherTypeIntent(context, schoolId, groupNumber, groupName, groupType, "1198");
                            }

                        } else if ("1237".equals(id)) {
                            // Same split as "1197", passing "123701" as the app id.
                            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findEntity(context,
                                    ProviderUris.Group2.uri, groupNumber, userId);
                            if (groupInfo == null) {
                                return;
                            }
                            if ("1".equals(groupInfo.getType())) {
                                intent = NormalActivity.createTypeOneIntent(context, schoolId, groupNumber, groupName, groupType, "123701");
                            } else {
                                intent = NormalActivity.createOtherTypeIntent(context, schoolId, groupNumber, groupName, groupType, "123701");
                            }
                        } else if ("1221".equals(id)) {
                            // Loads this user's apps of type "1221" into the message type menu.
                            // intent stays null, so nothing starts here, but the app is still
                            // recorded below.
                            List<ContentQueries.AppRecord> list = ContentQueries.AppRecord.queryAppsByType(getContext(), userId, id);
                            if (list == null || list.isEmpty()) {
                                return;
                            }
                            showMessageTypeMenu(list);
                        } else if ("1144".equals(id)) {
                            intent = ClassMedalSelectGroupFragment.createIntent(getContext(), schoolId, groupName, id, groupNumber);
                        } else if ("1141".equals(id)) {
                            startIntent(PrizeSelectUserFragment.newIntent2(context, groupNumber, groupName));
                        } else if ("1002".equals(id)) {
                            intent = PublishMessage.buildIntentWithType(context, schoolId, groupNumber, groupName, groupType, record.getType());
                            intent.putExtra("chapter_info_text", catagoryInfo);
                        } else if (!"1151".equals(id) && !"1156".equals(id) && !"1043".equals(id)) {
                            if ("1230".equals(id)) {
                                intent = PublishSujectMesurementActivity.buildIntent(context, groupName, 2, groupNumber);
                            } else {
                                intent = PublishMessage.buildIntentWithType(context, schoolId, groupNumber, groupName, groupType, id);
                                intent.putExtra("chapter_info_text", catagoryInfo);
                                // For "1005" the member's user type decides. Types "3" and "1"
                                // open student evaluation. Type "4" requests the student list and
                                // returns, so the app is not recorded and the reply continues in
                                // handleResponse. Other types keep the publish screen.
                                if ("1005".equals(id)) {
                                    String userType = ContentQueries.GroupMember.queryUserType(context, groupNumber, userId, userId);
                                    if ("3".equals(userType) || "1".equals(userType)) {
                                        intent = NormalActivity.createEvaluateStudentIntent(context, schoolId, groupName, groupNumber, id);
                                    } else if ("4".equals(userType)) {
                                        ensureResponseHandler();
                                        new GroupManager(getContext().getApplicationContext()).getStudentList(groupNumber, new WeakRefResponseListener(this));
                                        return;
                                    }
                                }
                            }
                        } else {
                            if ("2".equals(groupType)) {
                                showCreateMenu();
                                return;
                            }
                            intent = buildPublishIntent(id);
                        }
                        // Recorded before the common start below, so the record exists even if the
                        // screen fails to open.
                        UserSettings.setLastPublishApp(context, userId, groupNumber, id);
                    }
                } else {
                    intent = NormalActivity.createAppEntryIntent(context, id, record.getName(), schoolId, groupNumber, groupName, groupType);
                }
            } else {
                // Apps flagged by getIsSmsApp need a non-empty type. If their isClick flag is not
                // enabled, a settings dialog opens instead and the footer hides; this casts
                // fragment to a support Fragment.
                String id = record.getType();
                if (StringUtils.isEmpty(id)) {
                    return;
                }

                int status = record.getIsNew();
                int fua = record.getIsClick();
                if (Constants.EnableFlag.ENABLED.intValue() != fua) {
                    UIAction.createSettingsDialog(context, (Fragment) fragment).show();
                    setVisibility(View.GONE);
                    return;
                }
                // A non-empty record url wins over all id checks below and opens the web page with
                // the group appended.
                String appUrl = record.getUrl();
                if (!StringUtils.isEmpty(appUrl)) {
                    String fUrl = Utility.appendGroupIdToUrl(appUrl, groupNumber);
                    intent = ViewWebPage.createIntent(context, "", fUrl);
                    ViewWebPage.putGroupInfo(intent, schoolId, groupNumber, groupName, groupType, metime);
                } else if ("5000".equals(id)) {
                    intent = NormalActivity.createApp5000Intent(context, schoolId, groupName);
                } else if ("5033".equals(id)) {
                    // Sends the duty campus request; intent stays null and the outcome arrives
                    // later through onResponse.
                    getCampus();
                } else if (status == Constants.EnableFlag.ENABLED.intValue()) {
                    intent = PublishMessage.buildIntentWithType(context, schoolId, groupNumber, groupName, groupType, id);
                } else if ("5001".equals(id)) {
                    ContentQueries.GroupInfo2 gi = ContentQueries.GroupInfo2.findEntity(context, ProviderUris.Group2.uri, groupNumber, userId);
                    if (gi == null || StringUtils.isEmpty(gi.getPId())) {
                        return;
                    }
                } else if (!StringUtils.isEmpty(record.getName())) {
                    intent = NormalActivity.createTypeIntent(context, record.getName());
                }
            }
            // Common start point for intents chosen above; branches that started a screen
            // themselves or only showed a menu leave it null.
            if (intent != null) {
                startIntent(intent);
            }
        }
    }

    /**
     * The group's PId is passed as the tags argument. Returns true only when a request was sent,
     * which needs a group record with a non-empty PId.
     */
    private boolean getCampus() {
        boolean requested = false;
        ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findEntity(context, ProviderUris.Group2.uri, groupNumber, userId);
        if (groupInfo != null) {
            String tags = groupInfo.getPId();
            if (!StringUtils.isEmpty(tags)) {
                // The handler must exist before the request so onResponse does not drop the reply.
                ensureResponseHandler();
                new DutyManager(context.getApplicationContext()).requestDutyCampusList(userId, tags, false, new WeakRefResponseListener(this));
                requested = true;
            }
        }
        return requested;
    }

    /**
     * Only the positive button acts; it sends the back-room request through submitRequest.
     */
    private void showBackRoomDialog() {
        CustomDialog dialog = UIAction.createMgDialog(getContext());
        dialog.setMessage(getContext().getString(R.string.back_room_tip));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitRequest();
            }
        });
        dialog.show();
    }

    /**
     * Builds an allot request for the current user and group. The progress dialog is created once
     * and reused, and it is shown only when not already showing. It is closed by the 12289 branch
     * of handleResponse.
     */
    private void submitRequest() {
        AllotRequest request = new AllotRequest();
        AllotRequest.AllotInfo userAllot = new AllotRequest.AllotInfo();
        userAllot.setUserId(userId);
        userAllot.setGroupId(groupNumber);
        request.setUserAllot(userAllot);
        ensureResponseHandler();
        if (progressDialog == null) {
            progressDialog = UIAction.newProgressDialog(getContext());
            progressDialog.setTitle(R.string.submitting_data);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        new DepositManager(getContext().getApplicationContext()).backRoom(request, new WeakRefResponseListener(this));
    }

    /**
     * Hides the footer first so the menu appears alone; the isShowing guard keeps a second tap
     * from showing it twice. Item 0 and item 1 are resolved in onItemSelected from selectedItem's
     * type.
     */
    private void showCreateMenu() {
        setVisibility(View.GONE);
        if (createMenu == null || !createMenu.isShowing()) {
            if (createMenu == null) {
                createMenu = new ActionMenu(context);
                createMenu.setListener(this);
                createMenu.addItem(0, R.string.create_in_class);
                createMenu.addItem(1, R.string.select_from_course);
            }
            createMenu.show();
        }
    }

    /**
     * Same pattern as showCreateMenu with the adjust and replace items, which onItemSelected maps
     * to "1" and "2".
     */
    private void showCourseMenu() {
        setVisibility(View.GONE);
        if (courseMenu == null || !courseMenu.isShowing()) {
            if (courseMenu == null) {
                courseMenu = new ActionMenu(context);
                courseMenu.setListener(this);
                courseMenu.addItem(0, R.string.create_adjust_class);
                courseMenu.addItem(1, R.string.create_replace_class);
            }
            courseMenu.show();
        }
    }


    /**
     * Must run before the footer is used, since it sets the fragment and context that the intent
     * builders, startIntent and handleMessage rely on; it does not show the panel.
     */
    public void bindFragment(BaseResponseFragment fragment,
                             String selectedId, String schoolId, String groupNumber,
                             String groupName, String groupType, boolean isManager, String userId) {
        selectedItem = null;
        this.fragment = fragment;
        this.selectedId = selectedId;
        this.schoolId = schoolId;
        this.groupNumber = groupNumber;
        this.groupType = groupType;
        this.groupName = groupName;
        this.isManager = isManager;
        this.userId = userId;
        context = fragment.getActivity();
        // A null query result becomes an empty list so the panel and getPageIndex always get a
        // list.
        ArrayList<ContentQueries.GroupAppRecord> list = GroupManager.queryGroupApps(context, this.groupNumber, "1", userId);
        if (list == null) {
            list = new ArrayList<ContentQueries.GroupAppRecord>();
        }
        // Only the first "104901" record is removed, and the loop breaks right after, so the
        // for-each iterator is never advanced past the change to the list.
        if ("5".equals(this.groupType) && !dutyPermission) {
            for (ContentQueries.GroupAppRecord record : list) {
                if ("104901".equals(record.getType())) {
                    list.remove(record);
                    break;
                }
            }
        }
        // Registered once per view because of the guard inside; later binds reuse the same
        // observer.
        registerObserver();
        appList = list;
        appsEntryPanel.setData(list, selectedId, getPageIndex(list, selectedId));
        if (displayListener != null) {
            // The listener is told GONE after each bind; handleMessage later reports VISIBLE once
            // a reload finds apps.
            displayListener.onVisibilityChanged(View.GONE);
        }
    }

    /**
     * Opens the footer on the given category apps instead of the group's own apps (category mode
     * of a course group). Each app becomes an entry with its type code, name and icon; a tap on it
     * goes through handleItemClick like a group app.
     */
    public void openCategory(BaseResponseFragment fragment, String selectedId, String schoolId,
                             String groupNumber, String groupName, String groupType,
                             ArrayList<ContentQueries.AppRecord> categories, String userId) {
        // Unlike bindFragment this neither registers the content observer nor touches isManager or
        // dutyPermission, and it shows the panel at once.
        selectedItem = null;
        this.fragment = fragment;
        this.selectedId = selectedId;
        this.schoolId = schoolId;
        this.groupNumber = groupNumber;
        this.groupName = groupName;
        this.groupType = groupType;
        this.userId = userId;
        context = fragment.getActivity();
        ArrayList<ContentQueries.GroupAppRecord> list = new ArrayList<ContentQueries.GroupAppRecord>();
        if (categories != null) {
            for (ContentQueries.AppRecord app : categories) {
                ContentQueries.GroupAppRecord record = new ContentQueries.GroupAppRecord();
                // Each record takes its type from getLt, so handleItemClick sees that value as the
                // app id.
                record.setType(app.getLt());
                record.setName(app.getName());
                record.setNewIconNormal(app.getIcon());
                list.add(record);
            }
        }
        appList = list;
        appsEntryPanel.setData(list, selectedId, getPageIndex(list, selectedId));
        showPanel();
    }

    public ArrayList<ContentQueries.GroupAppRecord> getAppList() {
        return appList;
    }

    @Override
    public void onAppClick(AppsEntryViewPager vp, GridView gv, View view, int i, Object group) {
        if (group != null) {
            ContentQueries.GroupAppRecord item = (ContentQueries.GroupAppRecord) group;
            selectedItem = item;
            String id;
            String type = null;
            if (group instanceof AppEntry) {
                id = ((AppEntry) group).getName();
            } else {
                id = item.getType();
                type = item.getUrl();
            }
            // A tap on the app already marked as selected only hides the opacity view and starts
            // nothing.
            if (!StringUtils.isEmpty(selectedId) && selectedId.equals(id)) {
                if (opacityView != null) {
                    opacityView.setVisibility(View.GONE);
                }
                return;
            }
            // The id is passed as the metime argument, so the "1042" check in handleItemClick
            // tests the tapped app's own id.
            handleItemClick(item, type, id);
            // Hidden after handling even when handling only showed a menu, which the menu helpers
            // already do themselves.
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(ActionMenu actionMenu, ActionMenu.ActionMenuItem menuItem) {
        Intent intent = null;
        if (this.appMenu == actionMenu) {
            switch (menuItem.getId()) {
                case 4096:
                    return;
                default: {
                    ContentQueries.AppRecord record = (ContentQueries.AppRecord) menuItem.getData();
                    if (record == null) {
                        break;
                    }
                    final Context context = this.context;
                    String id = record.getType();
                    if ("1062".equals(id)) {
                        intent = CreateGroup.newIntent(context);
                        CreateGroup.putParentInfo(intent, Long.parseLong(schoolId), groupName);
                        CreateGroup.putParentGroupNumber(intent, groupNumber);
                    } else if ("1080".equals(id) || "1087".equals(id)) {
                        intent = NormalActivity.createGroupNameIntent(this.context, groupNumber, groupName, id);
                    } else if ("1079".equals(id)) {
                        intent = NormalActivity.createCrmIntent2(this.context, schoolId, groupNumber, groupName, groupType);
                    } else if ("1080".equals(id)) {
                        intent = NormalActivity.createGroupNameIntent(this.context, groupNumber, groupName, selectedId);
                    } else if ("106501".equals(id)) {
                        intent = NormalActivity.createMessageContactIntent(this.context, schoolId, groupNumber, groupType, groupName);
                    } else {
                        if (!Utility.checkAppAvailable(this.context, id, true, fragment)) {
                            return;
                        }

                        intent = PublishMessage.buildIntentWithType(context, schoolId, groupNumber, groupName, groupType, record.getType());
                    }
                    if (intent != null) {
                        setVisibility(View.GONE);
                        startIntent(intent);
                    }
                }
            }
        } else if (createMenu == actionMenu) {
            // Reads the type of the app that opened the create menu; an empty type ends here.
            String id = selectedItem.getType();
            if (StringUtils.isEmpty(id)) {
                return;
            }
            switch (menuItem.getId()) {
                // Item 0 builds the per-type creation screen. "1186" starts its screen directly
                // and leaves intent null. The category text is added only when non-empty, unlike
                // in handleItemClick.
                case 0: {
                    if ("1072".equals(id)) {
                        intent = NormalActivity.createInClassIntent(getContext(), schoolId, groupNumber, groupName, groupType, selectedItem.getType(), true);
                    } else if ("1074".equals(id)) {
                        intent = NormalActivity.createClassRecorderIntent(context, schoolId, groupNumber, groupName, groupType, id);
                    } else if ("1151".equals(id) || "1043".equals(id) || "1156".equals(id)) {
                        intent = PublishMessage.buildIntentWithType(context, schoolId, groupNumber, groupName, groupType, id);
                    } else if ("1073".equals(id)) {
                        intent = NormalActivity.createApp1073Intent(context, schoolId, groupNumber, groupName, groupType, id);
                    } else if ("1181".equals(id)) {
                        intent = NormalActivity.createApp1181Intent(context, schoolId, groupNumber, groupName, groupType, id);
                    } else if ("1208".equals(id)) {
                        intent = NormalActivity.createApp1208Intent(context, schoolId, groupNumber, groupName, groupType, id);
                    } else if ("1186".equals(id)) {
                        startIntent(PublishRecitationFragment.newIntent(context, schoolId, groupNumber, groupName, groupType, id));
                    }
                    if (intent != null) {
                        if (!StringUtils.isEmpty(catagoryInfo)) {
                            intent.putExtra("chapter_info_text", catagoryInfo);
                        }
                        startIntent(intent);
                    }
                    break;
                }
                // Item 1 goes to selection: "1072" opens chapter selection with "2", and the other
                // create-menu types open course selection for their id.
                case 1: {
                    if ("1072".equals(id)) {
                        intent = NormalActivity.createSelectChapterIntent(getContext(), schoolId, groupNumber, groupName, groupType, "2", id);
                    } else if ("1074".equals(id) || "1151".equals(id)
                            || "1043".equals(id) || "1156".equals(id)
                            || "1073".equals(id) || "1181".equals(id)
                            || "1186".equals(id) || "1208".equals(id)) {
                        intent = NormalActivity.createSelectCourseIntent(getContext(), schoolId, groupNumber, groupName, groupType, id);
                    }
                    if (intent != null) {
                        startIntent(intent);
                    }
                    break;
                }
            }
        } else if (messageTypeMenu == actionMenu) {
            ContentQueries.AppRecord record = (ContentQueries.AppRecord) menuItem.getData();
            if (record != null && !StringUtils.isEmpty(record.getType())) {
                String id = record.getType();
                if ("122102".equals(id)) {
                    intent = DepositApplyRoomFragment.newIntent(getContext(), schoolId, groupNumber, groupType, groupName, id);
                    startIntent(intent);
                } else if ("122104".equals(id)) {
                    showBackRoomDialog();
                }
            }
        } else if (courseMenu == actionMenu) {
            ContentQueries.GroupAppRecord record = selectedItem;
            if (!StringUtils.isEmpty(record.getType())) {
                switch (menuItem.getId()) {
                    case 0: {
                        intent = PublishMediationCourseMessageFragment.buildIntent(getContext(), schoolId, groupNumber, groupName, "1");
                        startIntent(intent);
                        break;
                    }
                    case 1: {
                        intent = PublishMediationCourseMessageFragment.buildIntent(getContext(), schoolId, groupNumber, groupName, "2");
                        startIntent(intent);
                        break;
                    }
                }
            }
        } else if (warehouseMenu == actionMenu) {
            switch (menuItem.getId()) {
                case 1111: {
                    intent = NormalActivity.createWarehouseIntent(context, schoolId, groupNumber, groupName, "115002");
                    break;
                }
                case 1112: {
                    intent = NormalActivity.createWarehouseIntent(context, schoolId, groupNumber, groupName, "115006");
                    break;
                }
            }
            startIntent(intent);
        }
    }

    /**
     * Reads visibility only, so it stays true during the 200 ms hide animation until its end
     * listener sets GONE.
     */
    public boolean isPanelShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Visibility is set first so the fade and slide are seen. The panel slides up from its own
     * height to 0 while the backdrop fades in over 200 ms.
     */
    public void showPanel() {
        setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(opacityView, "alpha", 0.0f, 1.0f);
        animator.setInterpolator(new DecelerateInterpolator(3.0f));
        int height = appsEntryPanel.getMeasuredHeight();
        // Before the first layout the measured height is 0, so the dimension resource supplies the
        // slide distance.
        if (height < 1) {
            height = getResources().getDimensionPixelSize(R.dimen.apps_entry_panel_height);
        }
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(appsEntryPanel, "translationY", height, 0.0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator, animator2);
        set.setDuration(200L);
        set.start();
    }

    /**
     * Reverse of showPanel with an accelerating fade. The panel is left translated down by its
     * height, which showPanel then animates back from.
     */
    public void hidePanel() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(opacityView, "alpha", 1.0f, 0.0f);
        animator.setInterpolator(new AccelerateInterpolator(3.0f));
        int height = appsEntryPanel.getMeasuredHeight();
        if (height < 1) {
            height = getResources().getDimensionPixelSize(R.dimen.apps_entry_panel_height);
        }
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(appsEntryPanel, "translationY", 0.0f, height);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator, animator2);
        set.setDuration(200L);
        set.addListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is applied only after the animation ends, so the slide stays visible until
                // then.
                clearAnimation();
                setVisibility(View.GONE);
            }
        });
        set.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (destroyed || !fragment.isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 1: {
                ArrayList<ContentQueries.GroupAppRecord> list = GroupManager.queryGroupApps(context, groupNumber, "1", userId);
                if (list == null) {
                    list = new ArrayList<ContentQueries.GroupAppRecord>();
                }
                // The selection stays as it was, so the pager reopens on the same app's page after
                // a data change.
                String preSelecteId = selectedId;

                appList = list;

                // With fixed school apps in type "5" groups, appList is refreshed but the panel
                // keeps its earlier data and the listener is not told.
                if ("5".equals(groupType) && AppConfig.fixedSchoolApps) {
                    return true;
                }
                appsEntryPanel.setData(list, preSelecteId, getPageIndex(list, preSelecteId));
                if (displayListener != null) {
                    // An empty list reports GONE and any non-empty list reports VISIBLE, letting
                    // the host hide its entry point when no apps exist.
                    displayListener.onVisibilityChanged(list.isEmpty() ? View.GONE : View.VISIBLE);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // Only the dimmed backdrop is wired to this listener; a tap on it hides the panel.
        if (viewId == R.id.opacity_view) {
            hidePanel();
        }
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation finishes, so lookups must wait until here.
        super.onFinishInflate();
        initContentViews();
    }

    /**
     * Finds the footer's views once inflation is done; a footer with another layout finds its own.
     */
    protected void initContentViews() {
        opacityView = findViewById(R.id.opacity_view);
        // The backdrop stays VISIBLE even when the footer is hidden, since its alpha animation
        // does the fading.
        opacityView.setVisibility(View.VISIBLE);
        opacityView.setOnClickListener(this);
        appsEntryPanel = (AppsEntryPanel) findViewById(R.id.apps_entry_panel);
        appsEntryPanel.setBackgroundColor(getResources().getColor(R.color.white));
        final AppsEntryViewPager viewPager = appsEntryPanel.getViewPager();
        // The pager reads entry fields through AppEntry.EntryProvider and reports taps back to
        // onAppClick.
        viewPager.setValueGetter(new AppEntry.EntryProvider());
        viewPager.setOnAppClickListener(this);
    }

    @Override
    public void onResponse(Response response) {
        if (responseHandler != null) {
            responseHandler.obtainMessage(0, response).sendToTarget();
        }
    }

    /**
     * Only bindFragment reads this flag, so set it before binding.
     */
    public void setDutyPerssion(boolean dutyPerssion) {
        this.dutyPermission = dutyPerssion;
    }

    /**
     * Kept apart from handler so network replies and observer reloads are handled by different
     * callbacks.
     */
    private class ResponseHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            Response response = (Response) msg.obj;
            handleResponse(response);
            return true;
        }
    }

    /**
     * Handler(Callback) binds to the calling thread's Looper, so the first request must come from
     * a thread that has one; the UI thread does.
     */
    private void ensureResponseHandler() {
        if (responseHandler == null) {
            responseHandler = new Handler(new ResponseHandler());
        }
    }

    /**
     * Read when publish intents are built, so a change affects only later taps.
     */
    public void setCatagoryInfo(String catagoryInfo) {
        this.catagoryInfo = catagoryInfo;
    }

    /**
     * Receives GONE after each bindFragment, and GONE or VISIBLE after each reload depending on
     * whether any apps were found.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(int newVisibility);
    }

    /**
     * May be null; every call site checks before notifying.
     */
    private VisibilityListener displayListener;

    public void setDisplayListener(VisibilityListener l) {
        displayListener = l;
    }
}
