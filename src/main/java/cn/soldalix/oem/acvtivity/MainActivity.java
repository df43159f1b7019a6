package cn.soldalix.oem.acvtivity;

import cn.soldalix.groups.logic.content.ProviderUris;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.PushManager2;
import cn.soldalix.groups.logic.TimeLockStore;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.VersionChecker;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.home.GroupListLoader;
import cn.soldalix.groups.logic.home.HomeItems;
import cn.soldalix.groups.logic.home.TabConfigLoader;
import cn.soldalix.groups.logic.services.TimeLockJobServer;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.TabVisibilityEvent;
import cn.soldalix.groups.logic.transport.data.TagMapResp;
import cn.soldalix.groups.logic.transport.data.TimeLockInfo;
import cn.soldalix.groups.logic.transport.data.TokenInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ChangePwd;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.MainTabActivity;
import cn.soldalix.groups.ui.VersionUpdate;
import cn.soldalix.groups.ui.base.GTHomeActivity;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.ui.fragment.BaseMsgFragment;
import cn.soldalix.groups.ui.fragment.ClassTreeSettingFragment;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.EventBus;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.ui.base.LoadingDialog;
import cn.soldalix.groups.utils.RxUtil;
import cn.soldalix.groups.utils.StatusBarUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.oem.DiscoverFragment;
import cn.soldalix.oem.DiscoverListFragment;
import cn.soldalix.oem.MeFragment;
import cn.soldalix.oem.WorkSpaceFragment;
import cn.soldalix.oem.base.OemBaseFragment;
import cn.soldalix.oem.loader.MessageLoader;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("deprecation")
public class MainActivity extends GTHomeActivity implements TabLayout.OnTabSelectedListener,
        LoaderManager.LoaderCallbacks, Response.ResponseListener, MainTabActivity {

    private ProgressBar progressBar;

    private MGBaseActivity.FinishReceiver finishReceiver;
    private LoadingDialog loadingDialog;
    private Map<String, String> unreadTags;
    private BroadcastReceiver groupReceiver;
    private MsgObserver msgObserver;
    private ClassTreeSettingFragment settingFragment;

    private WorkSpaceFragment workSpaceFragment;
    private DiscoverFragment discoverFragment;
    private MessageLoader msgLoader;
    private BaseMsgFragment msgFragment;
    private MeFragment meFragment;
    private int currentTab;
    private DiscoverListFragment discoverListFragment;
    private ClockRequestLogic syncManager;
    private UserManager userManager;
    private Disposable rxSubscription;
    private boolean finderEnabled;
    private GroupListLoader groupListLoader;
    private ArrayList<String> tabIds;
    private OemBaseFragment homeFragment;
    private TabLayout tabLayout;

    private void unregisterListeners() {
        if (groupReceiver != null) {
            ClockRequestLogic.unregisterReceiver(this, groupReceiver);
            groupReceiver = null;
        }
        if (msgObserver != null) {
            getContentResolver().unregisterContentObserver(msgObserver);
            msgObserver.release();
            msgObserver = null;
        }
    }

    // 初始化Home Fragment
    private void initHomeFragment() {
        if (homeFragment == null) {
            if (CommConfig.isOemHomeStyle()) {
                homeFragment = cn.soldalix.oem.OemHomeFragment.newInstance();
            } else if (CommConfig.isLyStyle()) {
                homeFragment = cn.soldalix.oem.LYHomeFragment.newInstance();
            } else if (CommConfig.isPortalStyle()) {
                homeFragment = cn.soldalix.oem.OemPortalFragment.newInstance();
            }
        }
        addFragment(homeFragment);
        tabLayout.getTabAt(CommConfig.isLyStyle() ? 1 : 0).select();
        getSupportLoaderManager().initLoader(4, null, this);
    }

    private boolean isSpecialRole() {
        return CommConfig.isPortalStyle() || CommConfig.isOemHomeStyle();
    }

    // 发现功能是否展示
    private boolean isFindInterfaceShown() {
        if (StringUtils.isEmpty(getCurrentUserId())) {
            return false;
        }
        return ChatContentStore.disturbSetting.isEnabled(this, getCurrentUserId(), "m_show_find_interface",
                String.valueOf(Constants.FindInterfaceFlags.flag));
    }

    private void initAfterLogin() {
        syncData();
        initHomeFragment();
        MGApp.getInstance().setPendingIntent((Intent) null);
        if (ChatContentStore.chatState.getState(this, getCurrentUserId()) == null) {
            PushManager2.getInstance(MGApp.getInstance()).init(MGApp.getInstance());
        }
        if (Utility.isNetworkConnected(this)) {
            new VersionChecker(getApplicationContext()).check(new WeakRefResponseListener(this));
        } else {
            if (Utility.isWifiOrEthernetConnected(this)) {
                CheckVersionUpdateResp.VersionInfo info = AppPreferences.getVersionInfo(this);
                if (info != null) {
                    startActivity(VersionUpdate.createLaunchIntent(this, info));
                }
            }
        }
    }

    private void initUserData() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        findViewById(R.id.content_frame).setBackgroundColor(getResources().getColor(R.color.white));
        if (userManager == null) {
            userManager = new UserManager(getApplicationContext());
        }
        userManager.loadUserInfo((Response.ResponseListener) this);
    }

    private void registerListeners() {
        if (groupReceiver == null) {
            groupReceiver = new GroupChangeReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.ADD_GROUP");
            filter.addAction("cn.soldalix.yjl.ly.action.JOIN_GROUP");
            filter.addAction("cn.soldalix.yjl.ly.action.EXIT_GROUP");
            ClockRequestLogic.registerReceiver(this, groupReceiver, filter);
        }

        if (CommConfig.isOemHomeStyle() && msgObserver == null) {
            msgObserver = new MsgObserver(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message ms) {
                    refreshTabs(CommConfig.isOemHomeStyle(), true);
                    return false;
                }
            }));
            getContentResolver().registerContentObserver(ProviderUris.Group2.uri, false, msgObserver);
        }
    }

    private void showChangePwdDialog() {
        loadingDialog = UIAction.createLoadingDialog((Context) this);
        loadingDialog.setMessage(R.string.login_input_error_month);
        loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        loadingDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TimeLockStore.setChangePwdRequired(getApplicationContext(), MGApp.getUserId(getApplicationContext()), false);
                startActivity(ChangePwd.newIntent(getApplicationContext()));
            }
        });
        loadingDialog.show();
    }

    @Override
    protected void selectDefaultTab() {
        int index = tabLayout.getTabCount() == 5 ? 3 : 2;
        tabLayout.getTabAt(index).select();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        registerListeners();
        StatusBarUtils.setStatusBar(this, false, R.color.transparent, true);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(this);
        refreshTabs(CommConfig.isOemHomeStyle(), false);

        if (ChatContentStore.localDataChecker.isReady(this) && !UserInfo.getInstance().disabled) {
            TimeLockInfo timeLockInfo = TimeLockStore.getTimeLockInfo(getApplicationContext(), getCurrentUserId());
            if (timeLockInfo != null && timeLockInfo.isEnabled()) {
                // 重启服务
                stopService(new Intent(this, TimeLockJobServer.class));
                startService(new Intent(this, TimeLockJobServer.class));
            }

            initAfterLogin();
        } else {
            // 请求用户信息
            initUserData();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.yjl.ly.action.FINISH_ACTIVITIES");
        finishReceiver = new MGBaseActivity.FinishReceiver(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, filter);
        registerListeners("style_change", "dis_tab_red_dot", "m_show_find_interface");

        if (TimeLockStore.isChangePwdRequired(getApplicationContext(), MGApp.getUserId(getApplicationContext()))) {
            showChangePwdDialog();
        }

        if (CommConfig.isLyStyle()) {
            pendingRefresh = true;
        }

        rxSubscription = EventBus.getDefault().subscribe(TabVisibilityEvent.class, new Consumer<TabVisibilityEvent>() {
            @Override
            public void accept(TabVisibilityEvent event) {
                    tabLayout.setVisibility(event.isVisible() ? View.VISIBLE : View.GONE);
            }
        });
        if (CommConfig.isPortalStyle() && (TimeLockStore.isLoginRequired(this, MGApp.getUserId(this)) ||
                !TimeLockStore.isFlagSet(this, "user_protocol"))) {
            startActivity(Login.createIntent(this));
            TimeLockStore.setLoginRequired(this, MGApp.getUserId(this), false);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
            case 1:
                if (null == msgLoader) {
                    msgLoader = new MessageLoader(this, getCurrentUserId(), getMessageTabIds());
                } else {
                    msgLoader.onContentChanged();
                }
                msgLoader.setTabIds(tabIds);
                loader = msgLoader;
                break;

            case 3:
                if (groupListLoader == null) {
                    groupListLoader = new GroupListLoader(getApplicationContext(), getCurrentUserId());
                } else {
                    groupListLoader.onContentChanged();
                }
                loader = groupListLoader;
                break;

            case 4:
                loader = new TabConfigLoader(getApplicationContext(), getCurrentUserId());
                break;
        }
        return loader;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }

        getSupportLoaderManager().destroyLoader(1);
        getSupportLoaderManager().destroyLoader(3);
        getSupportLoaderManager().destroyLoader(4);

        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            loadingDialog = null;
        }

        unregisterListeners();
        RxUtil.dispose(rxSubscription);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 1:
                int tabNumber;
                int tabCount = tabLayout.getTabCount();
                if (tabCount == 5) {
                    tabNumber = 3;
                } else if (tabCount == 4) {
                    tabNumber = 2;
                } else {
                    tabNumber = 1;
                }

                View customView = tabLayout.getTabAt(tabNumber).getCustomView();
                NotifyNumberView notifyNumberView = (NotifyNumberView) customView.getTag(R.id.notify_num);
                if (null == notifyNumberView) {
                    notifyNumberView = (NotifyNumberView) customView.findViewById(R.id.notify_num);
                    customView.setTag(notifyNumberView);
                }
                HashMap<String, Integer> countMap = (HashMap<String, Integer>) data;
                if (Utility.isEmpty(countMap)) {
                    notifyNumberView.setNumber(0);
                    break;
                }

                Set<Map.Entry<String, Integer>> entrySet = countMap.entrySet();
                int count = 0;
                for (Map.Entry<String, Integer> entry : entrySet) {
                    Integer value = entry.getValue();
                    if (value != null) {
                        if (value > 0) {
                            count += value;
                        }
                    }
                }
                notifyNumberView.setNumber(count);
                break;

            case 3:
                ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) data;
                if (msgLoader == null) {
                    getSupportLoaderManager().initLoader(1, null, this);
                } else {
                    msgLoader.setTabIds(tabIds);
                    msgLoader.onContentChanged();
                }
                break;

            case 4:
                tabIds = (ArrayList<String>) data;
                if (groupListLoader == null) {
                    getSupportLoaderManager().initLoader(3, null, this);
                } else {
                    groupListLoader.onContentChanged();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        View customView = tab.getCustomView();
        String tag = (String) customView.getTag(R.id.tab_layout);
        if ((UserInfo.getInstance().disabled || StringUtils.isEmpty(UserInfo.getInstance().getToken())) && ("me".equals(tag) || "mes".equals(tag))) {
            startActivity(Login.createIntent(this));
            tabLayout.getTabAt(currentTab).select();
        } else {
            currentTab = position;
            switchTab(position, (String) customView.getTag(R.id.tab_layout));
            StatusBarUtils.setStatusBar(MainActivity.this, false, R.color.transparent, position != 3);
            customView.findViewById(R.id.name).setSelected(tab.isSelected());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private class GroupChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("group_type") && "16".equals(intent.getStringExtra("group_type"))) {
                return;
            }
            syncData();
        }
    }

    private class MsgObserver extends ContentObserver {

        private Handler handler;

        public MsgObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        public void release() {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onResponse(Response response) {
        if (isFinishing()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 512: {
                CheckVersionUpdateResp resp = (CheckVersionUpdateResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    CheckVersionUpdateResp.VersionInfo versionInfo = resp.getVersion();
                    if (versionInfo != null && !StringUtils.isEmpty(versionInfo.getDownloadUri())) {
                        if (versionInfo.getStatus() != 5 && !started) {
                            VersionChecker.VersionPrompt.show(this, versionInfo);
                        } else {
                            startActivity(VersionUpdate.createLaunchIntent(this, versionInfo));
                        }
                    }
                }
                break;
            }

            case 1100:
                TagMapResp tagMap = (TagMapResp) response.getData();
                if (tagMap != null && tagMap.getCode() == 1) {
                    Map<String, String> map = JsonUtils.parseStringMap(tagMap.map);
                    if (Utility.isEmpty(map)) {
                        return;
                    }

                    if (unreadTags == null) {
                        unreadTags = new HashMap<>();
                    }

                    unreadTags.clear();
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        String read = TimeLockStore.getString(String.format("tags_%s", key));
                        if (read == null) {
                            unreadTags.put(key, value);
                        } else {
                            if (DateUtils.parseDate(this, value).after(DateUtils.parseDate(this, read))) {
                                unreadTags.put(key, value);
                            }
                        }
                    }

                    if (Utility.isNotEmpty(unreadTags)) {
                        NotifyNumberView number = (NotifyNumberView) tabLayout.getTabAt(1).getCustomView().getTag(R.id.notify_num);
                        number.setNumber(-1);
                    }
                }
                break;

            case 40:
                TokenInfo data = (TokenInfo) response.getData();
                if (data != null && data.getToken() != null) {
                    UserInfo current = UserInfo.getInstance();
                    userManager.requestUserData(null, null, 0L, true, String.valueOf(current.getUserId()), current.getName(), 41, this);
                }
                break;

            case 41:
                // 更新用户信息
            case 34:
                CommonResp referResp = (CommonResp) response.getData();
                if (referResp != null && referResp.getCode() == 1) {
                    syncData();

                    initHomeFragment();
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    public List<HomeItems.ChangeInfo> getHomeItems() {
        return homeFragment != null ? homeFragment.getChangeInfos() : null;
    }

    protected void syncData() {
        if (syncManager == null) {
            syncManager = new ClockRequestLogic(getApplicationContext());
        }
        syncManager.request(getCurrentUserId(), (Long) null, (Response.ResponseListener) null);
    }

    protected ArrayList<String> getMessageTabIds() {
        ArrayList<String> list = new ArrayList<>();
        list.add("1009");
        list.add("1008");
        return list;
    }

    public View getTabLayout() {
        return tabLayout;
    }

    private boolean pendingRefresh;

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;
        }
    }

    private boolean started;

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
        if (Utility.isEmpty(runningTasks)) {
            return;
        }

        String topPackage = runningTasks.get(0).topActivity.getPackageName();
        String currentPackage = getPackageName();
        if (StringUtils.nullSafeEquals(currentPackage, topPackage)) {
            return;
        }

        if (!StringUtils.nullSafeEquals(currentPackage, topPackage)) {
            if (Utility.isTopApp(this, topPackage)) {
                if (CommConfig.isLyStyle()) {
                    pendingRefresh = true;
                }
            }
        }
    }

    private void refreshTabs(boolean tabChange, boolean sessionChange) {
        boolean showFinder = isFindInterfaceShown();
        if (finderEnabled == showFinder && sessionChange) {
            return;
        }
        finderEnabled = showFinder;
        if (tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }
        addTab(tabLayout, R.drawable.bg_home_page, !tabChange && !CommConfig.isPortalStyle() ? R.string.app_name : R.string.home_page, "home");
        if (tabChange) {
            if (TimeLockStore.isWorkspaceEnabled()) {
                addTab(tabLayout, R.drawable.bg_workspace_item, R.string.work_space, "work_space");
            }
            if (showFinder) {
                addTab(tabLayout, R.drawable.bg_search_item, R.string.home_page_discover, "dis");
            }
        } else {
            addTab(tabLayout, R.drawable.bg_search_item, R.string.home_page_discover, "dis");
        }
        addTab(tabLayout, R.drawable.bg_msg, R.string.main_left_menu_act_private_msg, "mes");
        addTab(tabLayout, R.drawable.bg_about_me, R.string.main_right_menu_filter_my, "me");
        if (CommConfig.isLyStyle()) {
            tabLayout.getTabAt(1).select();
        } else {
            tabLayout.getTabAt(currentTab).select();
        }
    }

    private void addTab(TabLayout tabLayout, int res, int itemName, String tag) {
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.tab_item);
        View customView = tab.getCustomView();
        customView.findViewById(com.huawei.hms.R.id.icon).setBackgroundResource(res);
        TextView tv = (TextView) customView.findViewById(R.id.name);
        tv.setText(itemName);
        tv.setTextSize(0, getResources().getDimension(R.dimen.ts_22));
        tabLayout.addTab(tab);
        customView.setTag(R.id.tab_layout, tag);
        NotifyNumberView number = (NotifyNumberView) customView.findViewById(R.id.notify_num);
        customView.setTag(R.id.notify_num, number);
        number.setNumber(0);
    }

    private void addTabAt(TabLayout tabLayout, int res, int itemName, String tag, int pos) {
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.tab_item);
        View customView = tab.getCustomView();
        customView.findViewById(com.huawei.hms.R.id.icon).setBackgroundResource(res);
        TextView tv = (TextView) customView.findViewById(R.id.name);
        tv.setText(itemName);
        tv.setTextSize(0, getResources().getDimension(R.dimen.ts_22));
        tabLayout.addTab(tab, pos);
        customView.setTag(R.id.tab_layout, tag);
        NotifyNumberView number = (NotifyNumberView) customView.findViewById(R.id.notify_num);
        customView.setTag(R.id.notify_num, number);
        number.setNumber(0);
    }

    private void showFragments(Fragment... fragments) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 1; i < fragments.length; i++) {
            Fragment fg = fragments[i];
            if (fg != null) {
                transaction.hide(fg);
            }
        }

        if (fragments[0] != null) {
            transaction.show(fragments[0]).commitNowAllowingStateLoss();
        }
    }

    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String action = intent.getAction();
        if ("style_change".equals(action)) {
            if (TimeLockStore.isWorkspaceEnabled()) {
                if (tabLayout.getTabCount() == (isFindInterfaceShown() ? 5 : 4)) {
                    return;
                }
                addTabAt(tabLayout, R.drawable.bg_workspace_item, R.string.work_space, "work_space", 1);
            } else {
                if (tabLayout.getTabCount() == (!isFindInterfaceShown() ? 3 : 4)) {
                    return;
                }
                tabLayout.removeTabAt(1);
                tabLayout.getTabAt(0).select();
            }
        } else if ("dis_tab_red_dot".equals(action)) {
            if (unreadTags != null) {
                unreadTags.remove(intent.getStringExtra("text"));
                if (unreadTags.isEmpty()) {
                    NotifyNumberView number = (NotifyNumberView) tabLayout.getTabAt(1).getCustomView().getTag(R.id.notify_num);
                    number.setNumber(0);
                }
            }
        } else if ("m_show_find_interface".equals(action)) {
            refreshTabs(CommConfig.isOemHomeStyle(), false);
        }
    }

    /**
     * 切换tab
     */
    private void switchTab(int index, String tag) {
        if ("mes".equals(tag)) {
            if (msgFragment == null) {
                msgFragment = cn.soldalix.oem.PrivateMsgFragment.newInstance();
                addFragment(msgFragment);
            } else {
                showFragments(msgFragment, homeFragment, isSpecialRole() ? discoverFragment : discoverListFragment, CommConfig.isPortalStyle() ? settingFragment : meFragment, workSpaceFragment);
            }
        } else if ("dis".equals(tag)) {
            if (isSpecialRole()) {
                if (discoverFragment == null) {
                    discoverFragment = new DiscoverFragment();
                    addFragment(discoverFragment);
                } else {
                    showFragments(discoverFragment, homeFragment, msgFragment, CommConfig.isPortalStyle() ? settingFragment : meFragment, workSpaceFragment);
                }
            } else {
                if (discoverListFragment == null) {
                    discoverListFragment = new DiscoverListFragment();
                    addFragment(discoverListFragment);
                } else {
                    showFragments(discoverListFragment, homeFragment, msgFragment, CommConfig.isPortalStyle() ? settingFragment : meFragment, workSpaceFragment);
                }
            }
        } else if ("me".equals(tag)) {
            if (CommConfig.isPortalStyle()) {
                ClassTreeSettingFragment fragment = settingFragment;
                if (fragment == null) {
                    settingFragment = new ClassTreeSettingFragment();
                    addFragment(settingFragment);
                } else {
                    showFragments(fragment, homeFragment, isSpecialRole() ? discoverFragment : discoverListFragment, msgFragment, workSpaceFragment);
                }
            } else {

                if (meFragment == null) {
                    meFragment = MeFragment.newInstance();
                    addFragment(meFragment);
                } else {
                    showFragments(meFragment, homeFragment, isSpecialRole() ? discoverFragment : discoverListFragment, msgFragment, workSpaceFragment);
                }
            }
        } else if ("work_space".equals(tag)) {
            if (workSpaceFragment == null) {
                workSpaceFragment = WorkSpaceFragment.newInstance();
                addFragment(workSpaceFragment);
            } else {
                showFragments(workSpaceFragment, homeFragment, msgFragment, CommConfig.isPortalStyle() ? settingFragment : meFragment);
            }
        } else {
            showFragments(homeFragment, isSpecialRole() ? discoverFragment : discoverListFragment, msgFragment, CommConfig.isPortalStyle() ? settingFragment : meFragment, workSpaceFragment);
        }
    }

    private void addFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        FragmentTransaction trans = manager.beginTransaction();
        if (Utility.isNotEmpty(fragments)) {
            for (Fragment fg : fragments) {
                trans.hide(fg);
            }
        }
        trans.add(R.id.content_frame, fragment).commitNowAllowingStateLoss();
    }
}
