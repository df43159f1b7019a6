/*
 * Runs the home screen for teacher and parent accounts: a bottom TabLayout whose tabs swap
 * fragments into the content frame, plus overlays for publishing, an app list, a group chooser, a
 * first-run guide and a push notice. onCreate builds the tabs from the stored user type. It then
 * either starts the main data (tab 0, loaders 111 and 112, a version check) or fetches user info
 * first, whose replies 40 and 41 end in the same tab selection. Loader results chain from 112 to
 * 113 to 3 and end in an unread badge, while loader 111 fills the app lists and picks the selected
 * app. A Handler repeats the message poll every two minutes off the main thread, and onResponse
 * dispatches the network replies by request id.
 */
package cn.soldalix.oem.acvtivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.soldalix.architecture.comm.CommConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.NotifyLogic;
import cn.soldalix.groups.logic.PreferenceUtils;
import cn.soldalix.groups.logic.TimeLockStore;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.PushManager2;
import cn.soldalix.groups.logic.VersionChecker;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.services.TimeLockJobServer;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.TabVisibilityEvent;
import cn.soldalix.groups.logic.transport.data.PushNoticeData;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.TokenInfo;
import cn.soldalix.groups.logic.transport.data.UnreadInfo;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.TimeLockInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.home.GroupListLoader;
import cn.soldalix.groups.logic.home.HomeItems;
import cn.soldalix.groups.logic.u2.HomeItemsLoader;
import cn.soldalix.groups.logic.home.TabConfigLoader;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.VersionUpdate;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.GroupChooserFragment;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.ui.view.PublishMessageFooter;
import cn.soldalix.groups.ui.view.guide.GuideLayout;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.EventBus;
import cn.soldalix.groups.utils.FragmentUtils;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.TaskExecutor;
import cn.soldalix.oem.loader.MessageLoader;
import cn.soldalix.oem.base.LYBaseActvity;
import cn.soldalix.oem.DiscoverListFragment;
import cn.soldalix.oem.c0.AnimHelper;
import cn.soldalix.oem.ly_fragment.BabeFragment;
import cn.soldalix.oem.ly_fragment.ChooseGroupsFragment;
import cn.soldalix.oem.ly_fragment.ClassFragment;
import cn.soldalix.oem.ly_fragment.LYAboutMeFragmentV2;
import cn.soldalix.oem.MeFragment;
import cn.soldalix.oem.ly_fragment.MessageFragment;
import cn.soldalix.oem.view.LyAppListView;
import cn.soldalix.oem.view.PushNoticeView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:老师首页主页面
 */
public class LYTeacherMainActivity extends LYBaseActvity implements TabLayout.OnTabSelectedListener,
        LoaderManager.LoaderCallbacks, View.OnClickListener, Response.ResponseListener,
        GuideLayout.FinishListener, PushNoticeView.ImageListener<PushNoticeData.Item>, PushNoticeView.CloseListener<PushNoticeData.Item> {
    private TabLayout tabLayout;
    /**
     * Starts true so that selectTabOnStart ignores calls until initMainData sets it to false;
     * nothing in this class sets it back to true.
     */
    private boolean initialized = true;
    /**
     * Position of the last tab accepted by onTabSelected; a guest who taps a blocked tab is sent
     * back to this position.
     */
    private int selectedTabIndex;
    private LYAboutMeFragmentV2 aboutMeFragment;
    private DiscoverListFragment discoverFragment;
    private MessageFragment messageFragment;
    private MeFragment meFragment;
    private BabeFragment babeFragment;
    private ClassFragment classFragment;
    private ViewStub footerStub;
    private PublishMessageFooter publishFooter;
    private LyAppListView appListView;
    private ProgressBar progressBar;
    private UserManager userManager;
    private GroupChooserFragment chooseGroupsFragment;
    private ViewGroup chooseGroupsContainer;
    /**
     * True between onStart and onStop; request 512 uses it to open the full update screen instead
     * of the prompt.
     */
    private boolean started;
    /**
     * Handles only message 1, the poll timer; onDestroy clears its messages and sets the field to
     * null.
     */
    protected Handler handler = new Handler(new MessageCallback());
    private HomeItemsLoader classListLoader;
    /**
     * Children with group type "25" from the latest loader 111 result; the same list object is
     * cleared and refilled on each result.
     */
    private List<HomeItems.ChangeInfo> classApps;
    /**
     * Flattened list from the latest loader 111 result, rebuilt as a new list each time and null
     * until the first result arrives.
     */
    private List<HomeItems.ChangeInfo> allApps;
    private ClockRequestLogic clockRequest;
    private TabLayout.Tab selectedTab;
    private MessageManager notifyService;
    /**
     * SystemClock.uptimeMillis() at the latest poll start, compared against the two-minute
     * interval in pollOnResume.
     */
    private long lastPollTime;
    private NotifyLogic.NotifyData statusListener;
    /**
     * -2 means not yet read: startPolling then loads it once from TimeLockStore, and request 1031
     * may overwrite it later.
     */
    private long groupId = -2;
    private GroupListLoader cacheLoader;
    private MessageLoader messageLoader;
    private UnreadInfo unreadInfo;
    /**
     * Ids from the loader 112 result, handed to the MessageLoader when it is created or refreshed.
     */
    private ArrayList<String> loadIds;
    /**
     * App chosen through selectApp; once it is set, selectDefaultApp does nothing and choosing the
     * same group id again is ignored.
     */
    private HomeItems.ChangeInfo selectedApp;
    private PushNoticeView<PushNoticeData.Item> pushNoticeView;
    /**
     * First item of the latest push notice reply, kept so that refreshPushNotice can show it again
     * later.
     */
    private PushNoticeData.Item pushNotice;
    private GuideLayout guideLayout;

    @Override
    protected boolean useTabLayout() {
        return true;
    }

    /**
     * Selecting tab 0 runs onTabSelected for it before the loaders start. A repeated call reuses
     * the existing loaders, because initLoader returns the loader already registered under the
     * same id.
     */
    protected void selectDefaultTab() {
        tabLayout.getTabAt(0).select();
        initLoaders();
    }

    /**
     * Uses the selected tab's tag to pick the class fragment or, for any other tag, the babe
     * fragment; the assignment shows BabeFragment is a ClassFragment subtype. When that fragment's
     * content view is not gone, its window coordinates go with publishFooter to
     * AnimHelper.revealAt. For example, a content view at window x 0, y 210 gives
     * revealAt(publishFooter, 0, 210). The back key and the close and blur clicks all route here.
     */
    private void positionFooter() {
        if (selectedTab == null) {
            return;
        }
        ClassFragment targetFragment;
        if ("class".equals((String) selectedTab.getCustomView().getTag(R.id.tab_layout))) {
            targetFragment = getClassFragment();
        } else {
            targetFragment = getBabeFragment();
        }
        if (targetFragment == null) {
            return;
        }
        View contentView = targetFragment.getContentView();
        if (ViewUtil.isGone(contentView)) {
            return;
        }
        // getLocationInWindow fills index 0 with x and index 1 with y.
        int[] container = new int[2];
        contentView.getLocationInWindow(container);
        AnimHelper.revealAt(publishFooter, container[0], container[1]);
    }

    /**
     * Loader 111 fills the app lists; the loader 112 result starts the 113 and 3 chain in
     * onLoadFinished.
     */
    private void initLoaders() {
        getSupportLoaderManager().initLoader(111, null, this);
        getSupportLoaderManager().initLoader(112, null, this);
    }

    private void initMainData() {
        // Must be cleared before the next call so that selectTabOnStart passes through to the base
        // class.
        initialized = false;
        selectTabOnStart();
        syncData();

        selectDefaultTab();
        // After the sync and tab selection, the app's pending intent is cleared.
        MGApp.getInstance().setPendingIntent((Intent) null);

        String memberId = getCurrentUserId();

        // Push setup runs only when no chat state is stored for the current member id.
        if (ChatContentStore.chatState.getState(this, memberId) == null) {
            PushManager2.getInstance(MGApp.getInstance()).init(MGApp.getInstance());
        }
        // On Wi-Fi or Ethernet a fresh version check is sent and answered under request 512. On
        // any other connection only version info cached in AppPreferences is used, and it opens
        // the update screen directly. With no network nothing happens.
        if (Utility.isWifiOrEthernetConnected(this)) {
            VersionChecker versionChecker = new VersionChecker(getApplicationContext());
            versionChecker.checkVersion(new WeakRefResponseListener(this));
        } else if (Utility.isNetworkConnected(this)) {
            CheckVersionUpdateResp.VersionInfo cachedVersion = AppPreferences.getVersionInfo(this);
            if (cachedVersion != null) {
                startActivity(VersionUpdate.createLaunchIntent(this, cachedVersion));
            }
        }
    }

    private void loadUserInfo() {
        // Replies 41 and 1088 hide this bar again. The user info request is sent only for guests,
        // and the token reply (40) calls userManager, so the field must be set here before that
        // reply arrives.
        progressBar.setVisibility(View.VISIBLE);
        if (userManager == null) {
            userManager = new UserManager(getApplicationContext());
        }
        if (UserInfo.getInstance().guest) {
            userManager.loadUserInfo((Response.ResponseListener) this);
        }
    }

    private String[] getTabTitles(String userType) {
        // A type CommConfig.isTeacher accepts gets the ly_teacher_tab titles; any other type gets
        // ly_teacher_babe.
        if (CommConfig.isTeacher(userType)) {
            return getResources().getStringArray(R.array.ly_teacher_tab);
        }
        return getResources().getStringArray(R.array.ly_teacher_babe);
    }

    /**
     * Maps a tab tag to a fragment slot and shows that fragment. "kindergarten" shows the
     * MeFragment, "me" shows LYAboutMeFragmentV2, and "class" or any unknown tag falls to the
     * default ClassFragment. Each fragment is created on first use and reused after that.
     */
    private void showTabFragment(String key) {
        BaseFragment2 fragment;
        boolean added = true;
        int index;
        switch (key) {
            case "me":
                index = 1;
                break;
            case "babe":
                index = 4;
                break;
            case "kindergarten":
                index = 0;
                break;
            case "mes":
                index = 2;
                break;
            case "dis":
                index = 3;
                break;
            default:
                index = -1;
                break;
        }
        switch (index) {
            case 1:
                if (aboutMeFragment == null) {
                    aboutMeFragment = LYAboutMeFragmentV2.newInstance();
                    added = false;
                }
                fragment = aboutMeFragment;
                break;
            case 2:
                if (messageFragment == null) {
                    messageFragment = MessageFragment.newInstance();
                    added = false;
                }
                fragment = messageFragment;
                break;
            case 3:
                if (discoverFragment == null) {
                    discoverFragment = new DiscoverListFragment();
                    added = false;
                }
                fragment = discoverFragment;
                break;
            case 4:
                if (babeFragment == null) {
                    babeFragment = BabeFragment.newInstance();
                    added = false;
                }
                fragment = babeFragment;
                break;
            case 0:
                if (meFragment == null) {
                    // The MeFragment needs the selected app's group id and school image, so before
                    // any app is selected this tab changes nothing.
                    if (selectedApp == null) {
                        return;
                    }
                    meFragment = MeFragment.newInstance(selectedApp.getGroupId(), selectedApp.getSchoolImageUrl());
                    added = false;
                }
                fragment = meFragment;
                break;
            default:
                if (classFragment == null) {
                    classFragment = ClassFragment.newInstance();
                    added = false;
                }
                fragment = classFragment;
                break;
        }
        // an existing fragment is shown again, a new one is put into the content frame
        if (added) {
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment);
        } else {
            FragmentUtils.replaceFragment(getSupportFragmentManager(), R.id.content_frame, fragment);
        }
    }

    /**
     * Runs on a background thread through RefreshTask, and synchronized keeps a timer poll and a
     * resume poll from overlapping. It records the start time, fills groupId on first use and asks
     * MessageManager for messages, with a WeakRefResponseListener around this activity receiving
     * the reply. It then queues message 1 to fire again after 120,000 ms.
     */
    protected synchronized void startPolling() {
        if (isFinishing()) {
            return;
        }

        lastPollTime = SystemClock.uptimeMillis();

        if (groupId == -2) {
            groupId = TimeLockStore.getLatestId(this, getCurrentUserId());
        }
        if (notifyService == null) {
            notifyService = MessageManager.getInstance(getApplicationContext());
        }
        notifyService.loadMessages(groupId, getCurrentUserId(), new WeakRefResponseListener(this));

        // This reschedule keeps the cycle going, because MessageCallback starts the next poll only
        // when the message fires.
        handler.sendEmptyMessageDelayed(1, 120 * 1000L);
    }

    /**
     * Lets startPolling run off the main thread when it is submitted to TaskExecutor.
     */
    private class RefreshTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            startPolling();
            return null;
        }
    }

    // Repeats the poll every two minutes; while the app state is not 1 it only reschedules
    private class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // No reschedule happens on this branch, because the new poll's startPolling queues
                // the next message itself.
                if (MGApp.getTopActivityState() == 1) {
                    TaskExecutor.execute(new RefreshTask());
                } else {
                    // Removing first keeps at most one timer message pending.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 120 * 1000L);
                }
            }
            return true;
        }
    }

    /**
     * Guests never poll. Otherwise a poll starts now if at least two minutes of uptime have passed
     * since the last one, and the pending timer is dropped. For example, with the last poll at
     * 10,000 ms, a resume at 100,000 ms gives 90,000 ms and does nothing, while a resume at
     * 135,000 ms polls.
     */
    protected void pollOnResume() {
        if (UserInfo.getInstance().guest) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (now - lastPollTime >= 120 * 1000L) {
            handler.removeMessages(1);
            // Stamped here as well, so a second resume right after does not start another poll
            // before the background startPolling runs.
            lastPollTime = SystemClock.uptimeMillis();
            TaskExecutor.execute(new RefreshTask());
        }
    }

    /**
     * The first call adds a new chooser fragment to its container. Later calls show the existing
     * one and pass it the latest unread info from request 1031. commitAllowingStateLoss lets the
     * transaction run even after the activity state was saved, in which case it is not kept in
     * that saved state.
     */
    public void showChooseGroups() {
        if (chooseGroupsFragment == null) {
            chooseGroupsFragment = ChooseGroupsFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.choose_groups_container, chooseGroupsFragment)
                    .commitAllowingStateLoss();
            AnimHelper.show(chooseGroupsContainer, 50, 50);
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(chooseGroupsFragment)
                    .commitAllowingStateLoss();
            if (unreadInfo != null) {
                chooseGroupsFragment.setUnreadInfo(unreadInfo);
            }
            AnimHelper.show(chooseGroupsContainer, 50, 50);
        }
    }

    public void setMessageBadge(int number) {
        // The count is forwarded only once the babe fragment has been created.
        if (getBabeFragment() != null) {
            getBabeFragment().setBadge(number);
        }
    }

    @Override
    protected void selectMessageTab() {
        // With five tabs (class, kindergarten or babe, dis, mes, me) the messages tab is at
        // position 3; with any other count position 2 is selected.
        int count = tabLayout.getTabCount();
        int index = count == 5 ? 3 : 2;
        tabLayout.getTabAt(index).select();
    }

    @Override
    protected void selectTabOnStart() {
        if (!initialized) {
            super.selectTabOnStart();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes one overlay at a time, in a fixed order: the publish footer through
        // positionFooter, then the app list, then the group chooser. The base back handling runs
        // only when none of them is visible and UIAction reports no content fragment.
        if (ViewUtil.isNotNull(publishFooter) && ViewUtil.isVisible(publishFooter)) {
            positionFooter();
            return;
        }
        if (ViewUtil.isNotNull(appListView) && ViewUtil.isVisible(appListView)) {
            appListView.hide();
            return;
        }
        if (ViewUtil.isVisible(chooseGroupsContainer)) {
            hideChooseGroups();
            return;
        }
        if (!UIAction.hasContentFragment(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than close, blurView and the chooser container are ignored.
        int id = v.getId();
        if (id == R.id.close || id == R.id.blurView) {
            positionFooter();
        } else if (R.id.choose_groups_container == id) {
            hideChooseGroups();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_teacher_main_layout);
        footerStub = (ViewStub) findViewById(R.id.publish_message_footer_stub);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        chooseGroupsContainer = (ViewGroup) findViewById(R.id.choose_groups_container);
        chooseGroupsContainer.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        // The stored user type decides tab titles, icons and tags; an empty value falls back to
        // "3".
        String t = TimeLockStore.getString("using_user_type");
        if (StringUtils.isEmpty(t)) {
            t = "3";
        }
        String[] tabTitles = getTabTitles(t);
        int[] tabIcons = getTabIcons(t);
        tabLayout.addOnTabSelectedListener(this);
        // tabIcons always has five entries, so the title array from resources must not be longer
        // than five.
        for (int i = 0; i < tabTitles.length; i++) {
            cn.soldalix.oem.c0.TabFactory.createTab(tabLayout, tabIcons[i], tabTitles[i], tabTypeAt(t, i));
        }
        // A non-guest becomes a guest when local data is not ready, so the next check takes the
        // main path only for a ready, non-guest user.
        if (!UserInfo.getInstance().guest) {
            UserInfo.getInstance().guest = !ChatContentStore.localDataChecker.isReady(this);
        }
        if (ChatContentStore.localDataChecker.isReady(this) && !UserInfo.getInstance().guest) {
            TimeLockInfo timeLockInfo = TimeLockStore.getTimeLockInfo(getApplicationContext(), getCurrentUserId());
            if (timeLockInfo != null && timeLockInfo.isEnabled()) {
                // Any running time lock service is stopped before a fresh start.
                Intent stopIntent = new Intent(this, TimeLockJobServer.class);
                stopService(stopIntent);
                Intent intent = new Intent(this, TimeLockJobServer.class);
                startService(intent);
            }
            initMainData();
        } else {
            loadUserInfo();
        }
        // ViewStub.inflate replaces the stub in its parent, so it can be called only once; this is
        // the only place here that inflates these stubs.
        publishFooter = (PublishMessageFooter) footerStub.inflate();
        publishFooter.findViewById(R.id.blurView).setOnClickListener(this);
        publishFooter.findViewById(R.id.close).setOnClickListener(this);
        appListView = (LyAppListView) ((ViewStub) findViewById(R.id.app_list_view)).inflate();
        // The app list starts hidden; selectApp and onBackPressed reach it later through the field
        // or getAppListView.
        appListView.setVisibility(View.GONE);
        appListView.setOnClickListener(this);
        EventBus.getDefault().subscribe(TabVisibilityEvent.class, new Consumer<TabVisibilityEvent>() {
            @Override
            public void accept(TabVisibilityEvent o) {
                // A TabVisibilityEvent hides the tab bar when isHidden is true and shows it
                // otherwise.
                tabLayout.setVisibility(o.isHidden() ? View.GONE : View.VISIBLE);
            }
        });
        // On first run the guide is shown and this activity receives its finish callback; request
        // 517 also holds back the push notice while first run is reported.
        if (PreferenceUtils.isFirstRun()) {
            ViewGroup guideContainer = (ViewGroup) findViewById(R.id.guide_container);
            guideContainer.setVisibility(View.VISIBLE);
            guideLayout = (GuideLayout) findViewById(R.id.guide_view);
            guideLayout.attach(guideContainer);
            guideLayout.setOnFinshGuideListener(this);
        }
        pushNoticeView = (PushNoticeView) findViewById(R.id.push_notice_view);
        pushNoticeView.setOnPushViewClickListener(this);
        pushNoticeView.setConverListener(this);
        // The push notice request is sent on every creation, guests included, with this activity
        // as the listener.
        VersionChecker versionChecker = new VersionChecker(getApplicationContext());
        versionChecker.loadPushNotice(getCurrentUserId(), new WeakRefResponseListener(this));
        // Registers for identity switches so tab 1 can be swapped in handleIntent.
        registerListeners(new String[]{"switch_identity"});
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Ids 111, 113 and 3 reuse a kept loader and call onContentChanged to force a reload,
        // while 112 always builds a new TabConfigLoader. Unknown ids return null.
        Loader loader = null;
        switch (id) {
            case 111:
                // Group types requested from the home items loader; setAutoLoad(false) is applied
                // on both the new and the reused path.
                String[] types = new String[]{"1", "2", "5", "11", "10", "9", "15", "17", "23", "19", "22",
                        "21", "25"};

                HomeItemsLoader homeItemsLoader = classListLoader;
                if (homeItemsLoader == null) {
                    homeItemsLoader = new HomeItemsLoader(getApplicationContext(),
                            getCurrentUserId(), types, null);
                    homeItemsLoader.setAutoLoad(false);
                    loader = homeItemsLoader;
                    classListLoader = homeItemsLoader;
                } else {
                    loader = homeItemsLoader;
                    homeItemsLoader.setTypes(types);
                    homeItemsLoader.setAutoLoad(false);
                    homeItemsLoader.onContentChanged();
                }
                break;
            case 112:
                loader = new TabConfigLoader(getApplicationContext(), getCurrentUserId());
                break;
            case 113:
                if (cacheLoader == null) {
                    cacheLoader = new GroupListLoader(getApplicationContext(), getCurrentUserId());
                    loader = cacheLoader;
                } else {
                    loader = cacheLoader;
                    loader.onContentChanged();
                }
                break;
            case 3:
                if (messageLoader == null) {
                    messageLoader = new MessageLoader(this, getCurrentUserId(), getSubscribeIds());
                    loader = messageLoader;
                } else {
                    messageLoader.onContentChanged();
                    loader = messageLoader;
                }
                // The latest ids from loader 112 are applied on both the create and the reuse
                // path.
                messageLoader.setIds(loadIds);
                break;
        }
        return loader;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (publishFooter != null) {
            publishFooter.release();
        }
        if (handler != null) {
            // Dropping all pending messages stops the two-minute poll timer.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Besides storing results, this drives the loader chain: 112 stores its ids and starts or
        // refreshes 113, 113 starts or refreshes 3, and 3 updates the unread badge. 111 fills the
        // app lists and then picks the default app.
        int id = loader.getId();
        switch (id) {
            case 111:
                ArrayList<HomeItems.ChangeInfo> rs = (ArrayList<HomeItems.ChangeInfo>) data;
                allApps = new ArrayList<>();
                if (classApps == null) {
                    classApps = new ArrayList<>();
                }
                classApps.clear();

                // classApps collects only children whose group type is "25"; top-level items are
                // never added to it.
                for (HomeItems.ChangeInfo changeInfo : rs) {
                    List<HomeItems.ChangeInfo> classItems = changeInfo.getChildren();
                    if (Utility.isNotEmpty(changeInfo.getChildren())) {
                        for (HomeItems.ChangeInfo item : classItems) {
                            if ("25".equals(item.getGroupType())) {
                                classApps.add(item);
                            }
                        }
                    }
                }
                // allApps flattens one level: a parent with children contributes its children, and
                // a parent without children contributes itself. For example, [A(a1, a2), B()]
                // gives [a1, a2, B].
                for (HomeItems.ChangeInfo changeInfo : rs) {
                    List<HomeItems.ChangeInfo> items = changeInfo.getChildren();
                    if (Utility.isNotEmpty(items)) {
                        allApps.addAll(items);
                    } else {
                        allApps.add(changeInfo);
                    }
                }

                selectDefaultApp(rs);
                break;
            case 112:
                loadIds = (ArrayList<String>) data;
                Loader loader1 = cacheLoader;
                if (loader1 == null) {
                    getSupportLoaderManager().initLoader(113, null, this);
                } else {
                    loader1.onContentChanged();
                }
                break;
            case 113:
                ArrayList ids = (ArrayList) data;
                // The first 113 result creates loader 3; later results refresh it with the current
                // loadIds.
                if (messageLoader == null) {
                    getSupportLoaderManager().initLoader(3, null, this);
                } else {
                    messageLoader.setIds(loadIds);
                    messageLoader.onContentChanged();
                }
                break;
            case 3:
                int count = tabLayout.getTabCount();
                // The badge tab follows the tab count: position 3 for five tabs, 2 for four and 1
                // otherwise.
                int index = count == 5 ? 3 : count == 4 ? 2 : 1;
                TabLayout.Tab tab = tabLayout.getTabAt(index);
                View customView = tab.getCustomView();
                // The badge view is looked up by tag first and searched for in the custom view
                // only when that tag is empty.
                NotifyNumberView badge = (NotifyNumberView) customView.getTag(R.id.notify_num);
                if (badge == null) {
                    badge = (NotifyNumberView) customView.findViewById(R.id.notify_num);
                    customView.setTag(badge);
                }
                HashMap<String, Integer> map = (HashMap<String, Integer>) data;
                if (Utility.isEmpty(map)) {
                    badge.setNumber(0);
                } else {
                    // Only positive counts are summed, so {a: 2, b: -1, c: null, d: 3} shows 5; an
                    // empty map resets the badge to 0.
                    int total = 0;
                    for (Map.Entry<String, Integer> o : map.entrySet()) {
                        Integer value = o.getValue();
                        if (value != null && value > 0) {
                            total += value;
                        }
                    }
                    badge.setNumber(total);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {

    }

    @Override
    public void onResponse(Response response) {
        // Replies that arrive after finish are dropped; each request id casts the data to its own
        // reply type.
        if (isFinishing()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 517:
                PushNoticeData pushNoticeData = (PushNoticeData) response.getData();
                // No data hides the notice, while data with an empty item list leaves the view as
                // it is.
                if (pushNoticeData == null) {
                    ViewUtil.hide(pushNoticeView);
                    return;
                }
                List<PushNoticeData.Item> items = pushNoticeData.getItems();
                if (Utility.isNotEmpty(items)) {
                    pushNotice = items.get(0);
                    // During first run the notice is kept in pushNotice but not shown, and
                    // refreshPushNotice can show it later.
                    boolean isFirsRun = PreferenceUtils.isFirstRun();
                    if (!isFirsRun) {
                        showPushNotice(pushNotice);
                    }
                }
                break;
            case 512:
                CheckVersionUpdateResp resp = (CheckVersionUpdateResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    CheckVersionUpdateResp.VersionInfo versionInfo = resp.getVersion();
                    if (versionInfo != null && !StringUtils.isEmpty(versionInfo.getDownloadUri())) {
                        // Status 5, or the activity being between onStart and onStop, opens the
                        // full update screen; otherwise VersionChecker.VersionPrompt is shown
                        // instead.
                        if (versionInfo.getStatus() == 5 || started) {
                            startActivity(VersionUpdate.createLaunchIntent(this, versionInfo));
                        } else {
                            VersionChecker.VersionPrompt.show(this, versionInfo);
                        }
                    }
                }
                break;

            case 34:
                CommonResp commonResp = (CommonResp) response.getData();
                // A reply with code 1 starts a new clock request with this activity as the
                // listener.
                if (commonResp != null && commonResp.getCode() == 1) {
                    ClockRequestLogic clockLogic = new ClockRequestLogic(getApplicationContext());
                    clockLogic.requestClock(getCurrentUserId(), this);
                }
                break;
            case 41:
                CommonResp pic = (CommonResp) response.getData();
                // Request 41 follows request 40. On failure only the progress bar is hidden; on
                // success the same sync and tab 0 selection as in initMainData run.
                if (pic == null || pic.getCode() != 1) {
                    progressBar.setVisibility(View.GONE);
                    break;
                }
                syncData();
                selectDefaultTab();
                progressBar.setVisibility(View.GONE);
                break;

            case 1031:
                unreadInfo = (UnreadInfo) response.getData();
                // The reply's group id replaces groupId when the reply carries unread items, or
                // when groupId is 0. For example, a groupId of 7 with an empty item list stays 7,
                // while a groupId of 0 takes the reply's id. The next startPolling then uses that
                // value.
                if (unreadInfo != null && unreadInfo.getCode() == 1) {
                    Long temp = unreadInfo.getGroupId();
                    if (temp != null) {
                        List<UnreadInfo.Item> items1 = unreadInfo.getItems();
                        if (items1 != null && !items1.isEmpty()) {
                            groupId = temp;
                        } else if (groupId == 0) {
                            groupId = temp;
                        }
                        if (chooseGroupsFragment != null) {
                            chooseGroupsFragment.setUnreadInfo(unreadInfo);
                        }
                    }
                }
                break;

            case 40:
                TokenInfo tokenInfo = (TokenInfo) response.getData();
                // A token reply triggers a user info request whose reply comes back as request 41.
                if (tokenInfo != null && tokenInfo.getToken() != null) {
                    UserInfo ui = UserInfo.getInstance();
                    userManager.requestUserInfo(null, null, 0L, true, String.valueOf(ui.getUserId()), ui.getUserName(),
                            41, this);
                }
                break;
            case 1088:
                MessageListResp messageListResp = (MessageListResp) response.getData();
                if (messageListResp == null || messageListResp.getCode() != 1) {
                    progressBar.setVisibility(View.GONE);
                    break;
                }
                // If no tab was selected yet, tab 0 is selected and the loaders start; then the
                // messages go to NotifyLogic for the current user.
                if (selectedTab == null) {
                    selectDefaultTab();
                }
                progressBar.setVisibility(View.GONE);
                new NotifyLogic(getApplicationContext()).handleMessages(messageListResp.messages, getCurrentUserId(), 1);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        pollOnResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        // getRunningTasks(1) asks only for the topmost task. An empty result skips the check, and
        // when this app's own package is on top nothing is cleared.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (Utility.isEmpty(taskInfo)) {
            return;
        }
        String s = taskInfo.get(0).topActivity.getPackageName();
        String packageName = getPackageName();
        if (StringUtils.nullSafeEquals(packageName, s)) {
            return;
        }
        // another app is now on top of the task stack
        if (!StringUtils.nullSafeEquals(packageName, s) && Utility.isTopApp(this, s)) {
            CommConfig.clearSession();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab is stored before the tag check, so positionFooter sees it even when its tag is
        // null.
        selectedTab = tab;
        String tag = (String) tab.getCustomView().getTag(R.id.tab_layout);
        if (tag == null) {
            return;
        }
        // Guests may open only the class and dis tabs. Any other tab selects the previous position
        // again, which runs this method for that tab, and then opens the login screen.
        if (UserInfo.getInstance().guest) {
            if (!"class".equals(tag) && !"dis".equals(tag)) {
                tabLayout.getTabAt(selectedTabIndex).select();
                startActivity(Login.createIntent(this));
                return;
            }
        }
        selectedTabIndex = tab.getPosition();
        // The condition groups as (an app is selected, it differs from ClientInfo's current key
        // and the tag is class) or the tag is babe, so the babe fragment is handed selectedApp
        // each time its tab is selected.
        if (selectedApp != null && !ClientInfo.getCurrentKey().equals(selectedApp.getGroupId()) && "class".equals(tag)
                || "babe".equals(tag)) {
            ClassFragment fragment;
            if ("class".equals(tag)) {
                fragment = getClassFragment();
            } else {
                fragment = getBabeFragment();
            }
            if (fragment != null) {
                fragment.selectItem(selectedApp);
            }
        }
        showTabFragment(tag);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public void hideChooseGroups() {
        // Returns early when the chooser is already hidden; otherwise the container is set to GONE
        // only once the hide animation ends.
        if (!ViewUtil.isVisible(chooseGroupsContainer)) {
            return;
        }

        AnimHelper.hide(chooseGroupsContainer, 50, 50, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                chooseGroupsContainer.setVisibility(View.GONE);
            }
        });
    }

    public LyAppListView getAppListView() {
        return appListView;
    }

    protected void syncData() {
        if (clockRequest == null) {
            clockRequest = new ClockRequestLogic(getApplicationContext());
        }
        // The refresh is sent with no listener, so its reply never reaches onResponse.
        clockRequest.refresh(getCurrentUserId(), (Long) null, (Response.ResponseListener) null);
    }

    /**
     * Null until loader 111 delivers its first result.
     */
    public List<HomeItems.ChangeInfo> getAllApps() {
        return allApps;
    }

    public GuideLayout getGuideLayout() {
        return guideLayout;
    }

    public MeFragment getMeFragment() {
        return meFragment;
    }

    public ClassFragment getClassFragment() {
        return classFragment;
    }

    public BabeFragment getBabeFragment() {
        return babeFragment;
    }

    /**
     * Null until loader 111 delivers its first result.
     */
    public List<HomeItems.ChangeInfo> getClassApps() {
        return classApps;
    }

    public PublishMessageFooter getPublishFooter() {
        return publishFooter;
    }

    protected ArrayList<String> getSubscribeIds() {
        // Fixed ids passed to the MessageLoader when loader 3 is first created.
        ArrayList<String> ids = new ArrayList<>();
        ids.add("1009");
        ids.add("1008");
        return ids;
    }

    private int[] getTabIcons(String userType) {
        // Both arrays hold five icons in tab order, and only position 1 differs (kindergarten for
        // teachers, babe otherwise), matching tabTypeAt.
        if (CommConfig.isTeacher(userType)) {
            return new int[]{R.drawable.ic_teacher_class,
                    R.drawable.ic_teacher_kindergaten,
                    R.drawable.ic_teacher_dis,
                    R.drawable.ic_teacher_mes, R
                    .drawable.ic_teacher_me};
        }
        return new int[]{R.drawable.ic_teacher_class, R.drawable.ic_teacher_babe,
                R.drawable.ic_teacher_dis,
                R.drawable.ic_teacher_mes, R
                .drawable.ic_teacher_me};
    }

    public void setStatusListener(NotifyLogic.NotifyData data) {
        // Kept for selectApp, which passes it to the class fragment each time an app is chosen.
        statusListener = data;
    }

    public void setUnreadCount(Integer number) {
        // Sets the number on tab 0's badge and does nothing when tab 0 is missing.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab == null) {
            return;
        }
        View customView = tab.getCustomView();
        NotifyNumberView view = (NotifyNumberView) customView.getTag(R.id.notify_num);
        if (view == null) {
            view = (NotifyNumberView) customView.findViewById(R.id.notify_num);
        }
        view.setNumber(NumberUtils.unboxInteger(number));
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String action = intent.getAction();
        // Only a switch_identity action with all five tabs present changes the bar. The newly
        // stored user type decides it: tab 1 becomes kindergarten for a teacher type or babe for a
        // parent type, and any other type leaves the tabs as they are.
        if ("switch_identity".equals(action)) {
            String type = TimeLockStore.getString("using_user_type");
            if (CommConfig.isTeacher(type) && tabLayout.getTabCount() == 5) {
                replaceTab(R.drawable.ic_teacher_kindergaten, R.string.campus_affairs, "kindergarten");
            } else if (CommConfig.isParent(type) && tabLayout.getTabCount() == 5) {
                replaceTab(R.drawable.ic_teacher_babe, R.string.babe, "babe");
            }
        }
    }

    /**
     * Removes position 1, builds a tab with TabFactory, removes that tab again and inserts a fresh
     * tab at position 1 that carries only its custom view. onTabSelected reads the tag from the
     * custom view, so whatever tag the factory set there moves with it.
     */
    private void replaceTab(int drawable, int title, String type) {
        tabLayout.removeTabAt(1);
        TabLayout.Tab tab = cn.soldalix.oem.c0.TabFactory.createTab(tabLayout, drawable, title, type);
        View customView = tab.getCustomView();
        tabLayout.removeTab(tab);
        tabLayout.addTab(tabLayout.newTab().setCustomView(customView), 1);
    }

    private String tabTypeAt(String type, int position) {
        // Maps positions to the tags used by showTabFragment and the guest check; positions 4 and
        // above map to "me". Position 1 is kindergarten for a teacher type and babe otherwise.
        if (CommConfig.isTeacher(type)) {
            switch (position) {
                case 0:
                    return "class";
                case 1:
                    return "kindergarten";
                case 2:
                    return "dis";
                case 3:
                    return "mes";
                default:
                    return "me";
            }
        } else {
            switch (position) {
                case 0:
                    return "class";
                case 1:
                    return "babe";
                case 2:
                    return "dis";
                case 3:
                    return "mes";
                default:
                    return "me";
            }
        }
    }

    /**
     * Runs only for a non-empty result, an existing class fragment and no app selected yet. With a
     * stored last app id it selects a top-level item or child with that group id, and nothing when
     * none match. The break in the child loop ends only that loop, and selectApp ignores later
     * matches because they carry the group id already selected. Without a stored id, the first
     * allApps entry whose group type is not "25" is chosen.
     */
    private void selectDefaultApp(List<HomeItems.ChangeInfo> items) {
        if (!Utility.isNotEmpty(items)) {
            return;
        }
        ClassFragment classFragment = getClassFragment();
        if (classFragment == null || selectedApp != null) {
            return;
        }
        String appId = TimeLockStore.getLastAppId(this, getCurrentUserId());
        if (StringUtils.isNotEmpty(appId)) {
            for (HomeItems.ChangeInfo info : items) {
                if (StringUtils.isNotEmpty(info.getGroupId()) && info.getGroupId().equals(appId)) {
                    selectApp(info, false);
                    break;
                } else {
                    List<HomeItems.ChangeInfo> items1 = info.getChildren();
                    if (Utility.isNotEmpty(items1)) {
                        for (HomeItems.ChangeInfo i : items1) {
                            if (i.getGroupId().equals(appId)) {
                                selectApp(i, false);
                                break;
                            }
                        }
                    }
                }
            }
            return;
        }

        // allApps was rebuilt from the same result in onLoadFinished just before this call.
        for (HomeItems.ChangeInfo info : allApps) {
            if (!"25".equals(info.getGroupType())) {
                selectApp(info, false);
                return;
            }
        }
    }

    public void setBabePage(int pageId) {
        // The page id is forwarded only once the babe fragment exists.
        if (getBabeFragment() != null) {
            getBabeFragment().setPage(pageId);
        }
    }

    public void selectApp(HomeItems.ChangeInfo item, boolean fromBabe) {
        // Ignores null and an item whose group id equals the current one. The choice is saved to
        // ClientInfo, with the user type looked up for that group, before the fragment check, so
        // it is recorded even without a class fragment. The class fragment then gets title, icon,
        // code and a data load, the app list reloads, the chooser closes and the MeFragment is
        // updated.
        if (item == null) {
            return;
        }
        if (selectedApp != null && item.getGroupId().equals(selectedApp.getGroupId())) {
            return;
        }
        selectedApp = item;
        ClientInfo.save(item.getName(), item.getGroupId(), item.getGroupType(), item.getSchoolId(), item.getClassId(),
                item.getSchoolImageUrl(), item.getCode(), item.getSchoolName(),
                ChatContentStore.GroupMemberEntity.queryUserType(this, item.getGroupId(), getCurrentUserId(), getCurrentUserId()));
        ClassFragment classFragment = getClassFragment();
        if (classFragment == null) {
            return;
        }
        classFragment.setTitle(item.getName());
        classFragment.setIcon(item.getSchoolImageUrl());
        classFragment.setCode(item.getCode());
        classFragment.loadData(item.getClassId(), item.getGroupId(), item.getSchoolId(), item.getGroupType(),
                item.getCode(), false, null, item.getSchoolName() != null ? item.getSchoolName() : "");
        if (ViewUtil.isNotNull(getAppListView())) {
            getAppListView().loadData();
        }
        classFragment.setNotifyData(statusListener);
        hideChooseGroups();
        if (getMeFragment() != null) {
            getMeFragment().setSelectedApp(selectedApp);
        }
    }

    public void setTabsVisible(boolean visible) {
        // Same visible or hidden switch on the tab bar as a TabVisibilityEvent applies.
        ViewUtil.setVisibleState(tabLayout, visible);
    }

    /**
     * image url loader
     *
     * @param view  view
     * @param image image view
     * @param item  notice item
     */
    @Override
    public void loadPushImage(PushNoticeView<PushNoticeData.Item> view, ImageView image, PushNoticeData.Item item) {
        ImageLoader.load(this, image, item.getImageUrl(), -1);
    }

    /**
     * close view
     *
     * @param view view
     * @param item notice item
     */
    @Override
    public void onPushNoticeClosed(PushNoticeView view, PushNoticeData.Item item) {
        if (item == null)
            return;
        // The closed notice is removed from the class fragment by its id before the view is
        // hidden.
        ClassFragment fragment = getClassFragment();
        fragment.removeNotice(item.getId());
        ViewUtil.hide(pushNoticeView);
    }

    @Override
    public void refreshPushNotice() {
        // Shows the stored notice again, subject to the same date-key check in showPushNotice.
        showPushNotice(pushNotice);
    }

    private void showPushNotice(PushNoticeData.Item item) {
        // The preference key includes the formatted current date. When a value is stored under the
        // key for the current date the notice stays hidden; otherwise it is filled and shown. A
        // null item always hides the view.
        if (item != null) {
            String key = String.format("push_notice_show_period_%s", DateUtils.formatShortDate(this, new Date()));
            String value = PreferenceUtils.getValue(key);
            if (StringUtils.isEmpty(value)) {
                pushNoticeView.setPushInfo(item);
                ViewUtil.show(pushNoticeView);
            } else {
                ViewUtil.hide(pushNoticeView);
            }
        } else {
            ViewUtil.hide(pushNoticeView);
        }
    }
}
