/*
 * Hosts a single group's home screen: it reads a group description from the launching intent's
 * "json" extra, hands its id to the home fragment and, after a short delay, opens that group or
 * closes itself if the data did not parse. While the screen is alive, a receiver listens for add,
 * join and exit group broadcasts and finishes the activity on most of them. Registration happens
 * in onCreate and removal in onDestroy, both guarded by whether the receiver field is set. The tab
 * and data-loading hooks of the parent screen are emptied, and back or navigate-back simply
 * finishes.
 */
package cn.soldalix.oem.acvtivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.soldalix.groups.GroupsConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.home.HomeItems;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.fragment.MainHomeFragment;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.util.DensityUtils;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.StringUtils;

public class OEMMainActivity extends Main {
    private BroadcastReceiver groupExitReceiver;

    private HomeItems.ChangeInfo groupInfo;

    /**
     * Any matching group broadcast closes the screen, except one whose "group_type" extra is
     * exactly the string "16", which is ignored.
     */
    private class GroupExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("group_type") && "16".equals(intent.getStringExtra("group_type"))) {
                return;
            }
            finish();
        }
    }

    /**
     * Creates and registers the receiver only if none is held, so a repeated call does not
     * register a second one.
     */
    private void registerGroupReceiver() {
        if (groupExitReceiver == null) {
            groupExitReceiver = new GroupExitReceiver();
            IntentFilter f = new IntentFilter();
            f.addAction("cn.soldalix.yjl.ly.action.ADD_GROUP");
            f.addAction("cn.soldalix.yjl.ly.action.JOIN_GROUP");
            f.addAction("cn.soldalix.yjl.ly.action.EXIT_GROUP");
            ClockRequestLogic.registerReceiver(this, groupExitReceiver, f);
        }
    }

    private void unregisterGroupReceiver() {
        if (groupExitReceiver != null) {
            ClockRequestLogic.unregisterReceiver(this, groupExitReceiver);
        }
    }

    @Override
    protected void initNotifyButton() {
        // The notify button is wired and shown only when it exists in the layout and the user is
        // not in limited mode; otherwise it is left as the layout set it.
        notifyButton = (ImageButton) findViewById(R.id.title_notify);
        if (notifyButton != null && !UserInfo.getInstance().limitedMode) {
            notifyButton.setOnClickListener(this);
            notifyButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void adjustTitleBarPadding() {
        // Only in immersive-title mode with a positive status bar height does the top padding view
        // get that height, so the title content sits below the status bar.
        if (GroupsConfig.immersiveTitle && Utility.isImmersiveFlagNeeded()) {
            int lessHeight = DensityUtils.getStatusBarHeight(this);
            if (lessHeight > 0) {
                UIAction.setImmersiveMode(this, true);
                View root = findViewById(R.id.title_bar_padding_top);
                ViewGroup.LayoutParams lp = root.getLayoutParams();
                lp.height = lessHeight;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onNavigateBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerGroupReceiver();

        // The base setup in super.onCreate must run first because it provides backButton,
        // aboutButton and handler used below.
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.ic_back_normal_white);
        backButton.setOnClickListener(this);

        //顶部导航栏
        aboutButton.setVisibility(View.VISIBLE);
        aboutButton.setImageResource(R.drawable.ic_about_white);
        // Replaces the visibility set two lines above, hiding the about button in limited mode
        // while keeping its space.
        aboutButton.setVisibility(UserInfo.getInstance().limitedMode ? View.INVISIBLE : View.VISIBLE);


        Intent intent = getIntent();
        String grounpInfoJson = intent.getStringExtra("json");
        // A missing "json" extra gives a null string, which Gson parses to null, so groupId below
        // becomes null as well.
        groupInfo = GsonHolder.getGson().fromJson(grounpInfoJson, HomeItems.ChangeInfo.class);
        MainHomeFragment fe = getHomeFragment();
        String groupId = groupInfo != null ? groupInfo.getGroupId() : null;
        if (fe != null) {
            fe.setGroupId(groupId);
        }

        // The group is opened only when JSON was supplied, and 200 ms later; if that JSON failed
        // to produce an object the activity finishes instead of staying on an empty page.
        if (StringUtils.isNotEmpty(grounpInfoJson)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (groupInfo == null) {
                        finish();
                        return;
                    }

                    openGroup(groupInfo, groupInfo.getGroupNumber(), groupInfo.getGroupName(), groupInfo.getGroupType(), groupInfo.getCategory(), groupInfo.getParentId(), false);
                }
            }, 200);
        }


    }

    /**
     * These hooks override the parent's steps with empty bodies and no super call, so none of the
     * parent's data loading, tab building or fragment attaching runs for this screen.
     */
    @Override
    protected void onInitData() {

    }

    @Override
    protected void onDispatchEvents() {

    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onPostLoad() {

    }

    @Override
    protected void onLoadTabs() {

    }

    @Override
    protected void onAttachFragments(FragmentTransaction transaction) {

    }

    @Override
    protected void onStartTabs() {

    }

    @Override
    public void onRefreshUi() {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.oem_main_layout;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterGroupReceiver();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP is always set; FLAG_ACTIVITY_SINGLE_TOP is added only when isNewTask
     * is false, so an existing top instance is reused in that case.
     */
    public static Intent createIntent(Context context, boolean isNewTask) {
        Intent intent = new Intent(context, OEMMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    @Override
    protected void onGroupInfoReady(HomeItems.ChangeInfo groupInfo) {
        super.onGroupInfoReady(groupInfo);
    }

    @Override
    public void onScrollProgress(float progress) {
        super.onScrollProgress(progress);
        // Above half scroll the dark back icon is used, otherwise the white one; for example 0.6
        // gives ic_back and exactly 0.5 stays white.
        backButton.setImageResource(progress > 0.5 ? R.drawable.ic_back : R.drawable.ic_back_normal_white);
    }


    @Override
    protected boolean isTransparentTitle() {
        return false;
    }
}
