/*
 * Hosts the main screen: a title bar, the selected group's message cards and an optional drawer
 * menu for picking a group. onCreate finds the views, then runs the overridable start hooks in a
 * fixed order, attaching the fragments only on a fresh start and looking them up again after
 * recreation. selectGroup is where both the drawer menu and openGroup end up: it sets the title,
 * switches the content fragment's group and closes the drawer. Subclasses fill in the empty hooks
 * to add tabs, the menu, a floating layer and data sync.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupListManager;
import cn.soldalix.groups.logic.home.HomeItems;
import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ActionFragment;
import cn.soldalix.groups.ui.fragment.CardMessageListFragment;
import cn.soldalix.groups.ui.fragment.MainHomeFragment;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The main screen: a title bar, the messages of the selected group as cards
 * ({@link #createContentFragment2()}) and, where a subclass gives one, a left menu in a drawer
 * ({@link #createLeftMenuFragment()}) from which a group is selected ({@link #selectGroup}).
 * Starting runs onInitData, onLoadTabs, onAttachFragments, onStartTabs, onDispatchEvents,
 * onLoadData (the group list) and onPostLoad, in that order.
 */
public class Main extends MGBaseFragmentActivity implements View.OnClickListener {

    protected final Handler handler = new Handler();
    protected ImageButton notifyButton;
    protected ImageButton backButton;
    protected ImageButton aboutButton;
    protected DrawerLayout drawerLayout;
    protected ActionFragment leftMenuFragment;
    protected CardMessageListFragment contentFragment;
    private TextView titleText;
    private ImageView rightImageView;
    private ProgressBar refreshProgress;

    /**
     * With clearTop, CLEAR_TOP together with SINGLE_TOP brings an existing Main to the front and
     * hands it the intent, instead of stacking a second instance.
     */
    public static Intent createIntent(Context context, boolean clearTop) {
        Intent intent = new Intent(context, Main.class);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    protected int getLayoutId() {
        return R.layout.main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing once super.onCreate returns, no layout is set and
        // no hook runs, so nothing below touches views that were never created.
        if (isFinishing()) {
            return;
        }
        setContentView(getLayoutId());
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        titleText = (TextView) findViewById(R.id.title_text);
        rightImageView = (ImageView) findViewById(R.id.title_right_img_btn);
        refreshProgress = (ProgressBar) findViewById(R.id.title_progress);
        backButton = (ImageButton) findViewById(R.id.title_left_img_btn);
        aboutButton = (ImageButton) findViewById(R.id.title_about);
        // Both calls run after the title views are found, so an override can use them; the base
        // notify button is just the title_notify view, and the padding step does nothing here.
        initNotifyButton();
        adjustTitleBarPadding();
        if (titleText != null) {
            titleText.setText(R.string.app_name);
        }

        onInitData();
        onLoadTabs();
        // On a fresh start the fragments are created and committed. After recreation the fragment
        // manager has already restored them, so adding them again would stack duplicates; the
        // fields are instead bound to the restored fragments by container id.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            onAttachFragments(transaction);
            transaction.commit();
        } else {
            contentFragment = (CardMessageListFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
            leftMenuFragment = (ActionFragment) getSupportFragmentManager().findFragmentById(R.id.left_menu);
        }
        onStartTabs();
        onDispatchEvents();
        // The floating layer is set up only when a subclass turns it on; it is off here.
        if (isFloatingLayerEnabled()) {
            initFloatingLayerSettings();
        }
        onLoadData();
        onPostLoad();
    }

    // ---- start sequence ----

    protected void onInitData() {
    }

    protected void onLoadTabs() {
    }

    /** Puts the content and the left menu in place. */
    protected void onAttachFragments(FragmentTransaction transaction) {
        // A subclass may return null to have no content fragment, in which case the main_content
        // container is left empty.
        contentFragment = createContentFragment2();
        if (contentFragment != null) {
            transaction.replace(R.id.main_content, contentFragment);
        }
        leftMenuFragment = createLeftMenuFragment();
        if (leftMenuFragment != null) {
            transaction.replace(R.id.left_menu, leftMenuFragment);
        } else if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    protected void onStartTabs() {
    }

    protected void onDispatchEvents() {
    }

    /** Loads the group list and syncs the data. */
    protected void onLoadData() {
        // The group list is requested first, then syncData runs; syncData does nothing in this
        // class.
        loadGroupData();
        syncData();
    }

    protected void onPostLoad() {
    }

    /** Called when something changed that the shown screens must show again. */
    public void onRefreshUi() {
        syncContentList();
    }

    // ---- parts ----

    protected ActionFragment createLeftMenuFragment() {
        return null;
    }

    protected CardMessageListFragment createContentFragment2() {
        return new CardMessageListFragment();
    }

    protected boolean isFloatingLayerEnabled() {
        return false;
    }

    protected void initFloatingLayerSettings() {
    }

    protected void setFloatingContactVisible(boolean visible) {
    }

    protected void setupNfcFilters() {
    }

    protected void enableNfcDispatch() {
    }

    protected synchronized void syncData() {
    }

    protected synchronized void loadGroupData() {
        // Requests the current user's group list from a new manager on the application context,
        // passing null as the second argument.
        new GroupListManager(getApplicationContext()).loadGroupList(getCurrentUserId(), null);
    }

    protected void syncContentList() {
    }

    protected boolean isTransparentTitle() {
        return false;
    }

    protected void initNotifyButton() {
        notifyButton = (ImageButton) findViewById(R.id.title_notify);
    }

    protected void adjustTitleBarPadding() {
    }

    // ---- title bar ----

    public TextView getTitleText() {
        return titleText;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public View getTitleBar() {
        return findViewById(R.id.title_bar);
    }

    public void setRefreshProgressVisible(boolean visible) {
        if (refreshProgress != null) {
            refreshProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The title bar's scroll-linked fade, 0 (top) to 1. */
    public void onScrollProgress(float progress) {
    }

    // ---- groups ----

    /**
     * Shows the group's messages and its name in the title; a null group number shows no group.
     */
    public void selectGroup(GroupListLoader.GroupInfo2 group, String groupNumber, String groupName, String sn,
                            String type, String shortGroupName, boolean notifyRefreshMessage) {
        // The short name wins when it is non-empty. For example, a short name "Class 3" with the
        // name "Grade 1 Class 3" shows "Class 3"; an empty short name with a null name shows "".
        if (titleText != null) {
            titleText.setText(StringUtils.isEmpty(shortGroupName) ? StringUtils.nullToEmpty(groupName) : shortGroupName);
        }
        if (contentFragment != null) {
            // A null group (the case openGroup passes) hands a null group id, so the fragment
            // works from the group number and name alone.
            contentFragment.switchGroup(group != null ? group.getGroupId() : null, groupNumber, groupName, type,
                    sn, false, null, null);
        }
        // Selecting usually happens from the drawer menu, so the drawer is closed to reveal the
        // chosen group's messages.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Opens a home item's group: onGroupInfoReady hears of it, then its messages are shown as
     * selectGroup shows them, under the group's school (parentId).
     */
    public void openGroup(HomeItems.ChangeInfo info, String groupNumber, String groupName, String groupType,
                          String category, String parentId, boolean notifyRefreshMessage) {
        onGroupInfoReady(info);
        selectGroup(null, groupNumber, groupName, parentId, groupType, null, notifyRefreshMessage);
    }

    /** The group a home item names is about to be shown. */
    protected void onGroupInfoReady(HomeItems.ChangeInfo info) {
    }

    /** The content fragment when it is a home fragment, else null. */
    public MainHomeFragment getHomeFragment() {
        // The base content fragment is a plain CardMessageListFragment, so this returns null
        // unless a subclass creates a MainHomeFragment.
        return contentFragment instanceof MainHomeFragment ? (MainHomeFragment) contentFragment : null;
    }

    /** Opens or closes the left menu. */
    public void showMenu(boolean show) {
        // Without a drawer in the layout, the call is ignored.
        if (drawerLayout == null) {
            return;
        }
        if (show) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    // ---- navigation ----

    public void onNavigateBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a second back press reaches the default handling.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title's left button is handled, and it acts as Back; any other clicked view is
        // ignored.
        if (id == R.id.title_left_img_btn) {
            onNavigateBack();
        }
    }
}
