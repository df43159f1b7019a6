/*
 * Shows one group's messages as cards and keeps the surrounding header, footer, floating
 * new-message view and offline banner in step with that group. setGroup switches groups: it resets
 * the views, binds cached group data, restarts cursor loader 1 on the group's message URI and
 * starts a network refresh. Page responses reach onResponse, are dropped unless their serial
 * matches requestSerial, and go to handleMessageList, which moves the loader's anchor and reloads
 * it. onLoadFinished then filters latest-only messages through lastTimeMap and swaps the adapter's
 * list. Content observers and the network receiver post numbered messages to the shared handler,
 * and handleMessage turns them into state updates.
 */
package cn.soldalix.oem.base;

import cn.soldalix.groups.logic.content.ProviderUris;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommConfig;
import cn.soldalix.architecture.comm.SearchInGroupNewStyleFragment;
import cn.soldalix.architecture.comm.SessionController;
import cn.soldalix.architecture.comm.adapter.AppMatrixViewAdapter;
import cn.soldalix.groups.Env;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BannerStatistics;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageCursorLoader;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.NotifyLogic;
import cn.soldalix.groups.logic.OemAppConfig;
import cn.soldalix.groups.logic.PreferenceUtils;
import cn.soldalix.groups.logic.SubscriberManager;
import cn.soldalix.groups.logic.TimeLockStore;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.content.ContentContract;
import cn.soldalix.groups.logic.loader.GroupMessageLoader;
import cn.soldalix.groups.logic.loader.NotifyDataLoader;
import cn.soldalix.groups.logic.location.LocationCallback;
import cn.soldalix.groups.logic.location.LocationInfo;
import cn.soldalix.groups.logic.model.ActionInfo;
import cn.soldalix.groups.logic.model.ScanPayload;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.data.TemplateListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.NotifyList;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.MessageCardAdapter;
import cn.soldalix.groups.ui.fragment.BaseMessageListFragment;
import cn.soldalix.groups.ui.fragment.BaseSearchFragment;
import cn.soldalix.groups.ui.fragment.HomeMessageListFragment;
import cn.soldalix.groups.ui.view.AppsEntryLayout;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.CardMenu;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.ContactListView;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.InputPanel;
import cn.soldalix.groups.ui.view.KeyboardListener;
import cn.soldalix.groups.ui.view.LoadImage;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.MediaPanel;
import cn.soldalix.groups.ui.view.MeetingNoteView;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageMenu;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.ui.view.PlanLogView;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.PublishMessageFooter;
import cn.soldalix.groups.ui.view.RemindToPublishView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.ShowCardGridTwo;
import cn.soldalix.groups.ui.view.SideMenu;
import cn.soldalix.groups.ui.view.SysMessageView;
import cn.soldalix.groups.ui.view.TitleBar;
import cn.soldalix.groups.ui.view.UrlSpanHandler;
import cn.soldalix.groups.utils.AudioPlayer;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.ContentRepository;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.EmotionPanel;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GeoDistance;
import cn.soldalix.groups.utils.HandlerContentObserver;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.SimpleAnimatorListener;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.TaskExecutor;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewResetUtils;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.ui.fragment.AppFragment;
import cn.soldalix.oem.SearchAllRelationInfoFragment;
import cn.soldalix.oem.ViewColumnFragment;
import cn.soldalix.oem.ViewSchoolColumnFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;


import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

/**
 * Passes itself as the callback to the views, loaders, audio player, location lookup and session
 * controller it uses, so every callback reads the same per-group fields (groupId, groupNumber,
 * groupType, userType).
 */
@FragmentName("SimpleMessageCardListFragment")
public class SimpleMessageCardListFragment extends BaseMessageListFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, BackPressHandler, KeyboardListener,
        ImagesView.OnImageClickListener, ReplyListView.OnReplyClickListener, CardMenu.Item.Callback,
        AppsEntryViewPager.OnAppClickListener, AppsEntryLayout.OnDismissListener, AtMentionSpans.AtClickableSpan.AtClickListener,
        LoadImage.Callback, AdapterView.OnItemClickListener, PraiseShowView.Item.Callback,
        DialogInterface.OnClickListener, ExpandTextLayout.OnExpandListener, MessageCursorLoader.OnMessagesListener,
        MessageCursorLoader.OnGroupListener, MessageCursorLoader.OnMemberListener,
        ReplyListView.OnReplyLongClickListener, UrlSpanHandler.Callback, SideMenu.Callback, FaceEditText.OnFaceListener,
        MessageMenu.Reply.Callback, MessageMenu.Forward.Callback, SysMessageView.OnSysMessageClickListener,
        View.OnTouchListener, PlanLogView.Callback, MeetingNoteView.Callback, MessageAudiosView.OnPlayListener,
        AudioPlayer.Listener, EmotionPanel.Callback, MediaPanel.Callback, ReplyListView.OnMoreClickListener,
        MessageAudiosView.OnDownloadListener, ReplyListView.OnUserClickListener,
        AudioBubbleView.Player.Callback, LocationCallback, ShowCardGridTwo.Callback, PublishMessageFooter.Callback,
        SessionController.Listener {

    /**
     * Bar that shows the new-notice count after a "down" refresh; showNewNoticeCount fades it in,
     * and a handler message 3 later fades it out through hideNewNoticeBar.
     */
    protected View newNoticeBar;
    protected TextView noticeText;
    /**
     * Set only when isMainHomeFragment() is true in onActivityCreated, registered on
     * LocalBroadcastManager, and unregistered and cleared in onDestroyView.
     */
    private GroupRefreshReceiver refreshReceiver;
    /**
     * The four observers are created in registerObservers, and each posts its own what code to the
     * handler: member 2, course 4, setting 5, admin 9.
     */
    private HandlerContentObserver memberObserver;
    private HandlerContentObserver adminObserver;
    private HandlerContentObserver courseObserver;
    private HandlerContentObserver settingObserver;

    private ListView listView;
    protected LoadImage loadImage;
    /**
     * While false, a tap on the new-message view marks the group read. setGroup resets it to false
     * for each newly selected group.
     */
    protected boolean unreadCleared = false;
    /**
     * Copied from the group's show-new-message flag by applyTeacherState. A teacher sees the
     * new-message view only while this is true.
     */
    private boolean teacherShowNewMsg;
    private ObjectAnimator hideAnimator;
    private ObjectAnimator newMsgShowAnimator;
    private ObjectAnimator newMsgHideAnimator;
    protected View newMsgView;
    /**
     * Boxed on purpose: null means the preference has not been read yet, and showNewMsg reads it
     * lazily. A tap on the new-message view sets it to false.
     */
    protected Boolean floatingLayerFlag;
    /**
     * Last count delivered by loadAppCount through onUnreadCountChanged. showNewMsg hides the view
     * when this unboxes to zero.
     */
    private Integer unreadCount;
    protected View footerView;

    protected NotifyLogic.NotifyData notifyData;
    /**
     * When true, scroll-direction changes and reaching the top of the list animate the footer and
     * the new-message view. setGroup clears it, applyGroupStatus sets or clears it, and
     * onPanelStateChanged ties it to panel state 0.
     */
    protected boolean floatingEnabled;
    /**
     * Checked first by showNewMsg. applyGroupStatus sets it with floatingEnabled, so an inactive
     * group without manage rights keeps the new-message view hidden.
     */
    boolean showFloatingLayer;

    /**
     * Entity captured by bindGroupInfo when setGroup switches groups. Once it is set, findGroup
     * and findGroupForMessage return it for every message instead of querying again.
     */
    private ChatContentStore.GroupEntity cachedGroupInfo;
    /**
     * Last state seen by onStateChanged; onScroll compares it against the pull and refresh states.
     */
    private MGSwipeRefreshListView.State refreshState;

    private View offlineView;
    /**
     * Non-null only while registered; registerNetworkReceiver returns early when it is set, so the
     * receiver is registered at most once.
     */
    private NetworkConnectionIntentReceiver networkReceiver;

    /**
     * Header row created lazily by showAddParentEntry and hidden again by updateParentEntry or by
     * the one-shot actionReceiver.
     */
    private View notifyEntryView;
    /**
     * Loader for id 1. onCreateLoader returns it when set, so setGroup clears it before asking for
     * a new one.
     */
    private GroupMessageLoader groupLoader;
    /**
     * Loader for id 1112. It is reused across groups: onCreateLoader points it at the current
     * group number and marks its content changed instead of building a new one.
     */
    private NotifyDataLoader courseLoader;
    private ObjectAnimator showAnimator;
    private String courseType;
    private TitleBar mainTitleBar;
    // 以"群号_消息类型"为键，记录该类型最新消息的时间
    private ConcurrentHashMap<String, String> lastTimeMap;

    /**
     * Y position recorded on ACTION_DOWN in onTouch; ACTION_MOVE subtracts it to get scrollDelta.
     */
    private int lastTouchY;
    private MGReceiver shareReceiver;
    private View highlightView;
    /**
     * Hides the share highlight. registerActionReceivers posts it 5000 ms after a matching share
     * broadcast.
     */
    private Runnable highlightHider = new Runnable() {
        @Override
        public void run() {
            ViewUtil.setVisibleState(highlightView, false);
        }
    };

    private MGReceiver ableReceiver;

    /**
     * Records whether the keyboard hid a visible new-message view, so onKeyboardHidden shows it
     * again afterwards.
     */
    private boolean keyboardHidNewMsg;
    /**
     * Set when an app entry is tapped. The next onStop clears it and dismisses the apps entry
     * layout once.
     */
    private boolean appOpened;
    private ClockRequestLogic messageStore;
    private TitleBar titleBar;

    private UserManager userManager;

    private MGReceiver actionReceiver;

    protected SysMessageView sysMessageView;

    /**
     * Holds the single outstanding message-list request. Each new request, and each group switch,
     * cancels the previous call before replacing it.
     */
    protected Call<TemplateListResp> messageCall;

    protected String parentId;

    protected NotifyNumberView newMsgNumberView;

    protected String cardSource;
    /**
     * True when the group row's review flag is 1 or when an "m_group_is_review" broadcast carries
     * 1; together with isAdmin it makes the adapter reviewable.
     */
    protected boolean reviewEnabled;
    private NotifyNumberView searchNumberView;
    private AppsEntryLayout appsEntryLayout;

    private Uri sourceUri;

    private View columnEntryView;

    protected ContactListView contactListView;
    protected PublishMessageFooter publishFooter;

    private ViewGroup appsContainer;

    private RemindToPublishView remindView;

    private ArrayList<ScanPayload> messageList;

    /**
     * Group numbers that have had a successful "down" page. setGroup shows the refresh progress
     * only for groups not in this list.
     */
    private ArrayList<String> loadedGroups;

    /**
     * Signed vertical drag distance from the last ACTION_DOWN, computed in onTouch.
     */
    protected int scrollDelta;
    /**
     * Reset to 0 by onRefresh and setGroup. handleMessageList reloads the cursor loader when it is
     * above 0 and a page had nothing usable.
     */
    private int retryCount;

    /**
     * Remaining count from the last successful page response, 0 when the response has none. For
     * list type 1, onLoadMore pages only while it is above 0.
     */
    protected Integer pageCursor;
    protected Integer hasMoreState;
    /**
     * Incremented before every list request and on every group switch. onResponse drops page
     * responses whose serial differs, so only the latest request updates the list.
     */
    protected int requestSerial;

    protected ImageButton searchButton;

    private SideMenu sideMenu;

    private AppMatrixViewAdapter mAppMatrixViewAdapter;
    private GridLayoutManager mGridLayoutManager;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Item click handler for the app matrix. Nothing opens until bindGroupInfo finds a stored
     * group. Category items open a chapter search, and every other item is passed to
     * ContentRepository.openItem with the current group fields.
     */
    private BaseQuickAdapter.OnItemClickListener baseQuickAdapter = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (bindGroupInfo() == null) {
                toast(R.string.please_join_course);
                return;
            }

            Object object = adapter.getItem(position);
            if (object instanceof CategoryResp.Category) {
                CategoryResp.Category category = (CategoryResp.Category) object;
                if (category == null) {
                    return;
                }
                Long nodeId = category.getId();
                if (nodeId == null) {
                    return;
                }
                Intent intent = SearchMessage.createIntent(getActivity());
                BaseSearchFragment.SearchArguments arguments = new BaseSearchFragment.SearchArguments(groupId,
                        groupNumber, groupType, groupName, category.getName(), String.valueOf(nodeId));
                // Search type 5 is chapter search. The message type filter depends on the group
                // type: "1011" for "5", "1199" for "23", and no filter otherwise.
                arguments.setSearchType(5);
                if ("5".equals(groupType)) {
                    arguments.setMessageType("1011");
                } else if ("23".equals(groupType)) {
                    arguments.setMessageType("1199");
                }
                intent.putExtra("options", arguments.toJson());
                intent.putExtra("chapter_info_text", category.toJson());
                intent.putExtra("from_where", "CardMessageListFragment");
                startActivity(intent);
            } else {
                ContentRepository.getInstance(getAppContext()).openItem(getActivity(), object, groupNumber,
                        groupType, groupId, groupName, getUserId(), isVisitor,
                        parentId, cardSource, SimpleMessageCardListFragment.this);
            }
        }
    };

    /**
     * Type 1 makes isSingleMode() true. onLoadMore, refresh, requestMessageList and sendMessage
     * all pass this value, and subclasses can override it.
     */
    @Override
    protected int getListType() {
        return 1;
    }

    @Override
    protected boolean isPublishEnabled() {
        return super.isPublishEnabled();
    }

    /**
     * Types left out of the local cursor. The value is passed to the loader and to
     * queryPreviousTime, and null excludes nothing.
     */
    protected String[] getExcludeTypes() {
        return null;
    }

    /**
     * Runs only when the runtime class is exactly HomeMessageListFragment, because the check uses
     * equals on the class rather than instanceof. The text, create time and group number of the
     * first payload go out in an "action_lastest_message" broadcast.
     */
    private void broadcastLatestMessage(ArrayList<ScanPayload> payloadArrayList) {
        if (!getClass().equals(HomeMessageListFragment.class)) {
            return;
        }
        if (Utility.isNotEmpty((Collection) payloadArrayList)) {
            final ScanPayload scanPayload = payloadArrayList.get(0);
            final String text = scanPayload.getText();
            final long time = scanPayload.getCreateTime();
            final String number = scanPayload.getGroupNumber();
            MGReceiver.send("action_lastest_message", new MGReceiver.IntentFiller() {
                @Override
                public void fill(Intent intent) {
                    intent.putExtra("text", text);
                    intent.putExtra("create_course_by_apply ", time);
                    intent.putExtra("group_number", number);
                }
            });
        }
    }

    /**
     * Reacts only to broadcasts for the current group number, and only when no refresh is running.
     * The work is posted to the list view so it runs on that view's message queue.
     */
    class GroupRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String number = intent.getStringExtra("group_number");
            if (number != null && number.equals(groupNumber)) {
                if (!refreshListView.isRefreshing()) {
                    refreshListView.post(new Runnable() {
                        @Override
                        public void run() {
                            showRefreshProgress();
                            refreshListView.setRefreshing(false);
                        }
                    });
                }
            }
        }
    }

    /**
     * For teachers, applies the stored show-new-message setting of the group with this number
     * before loadGroupState applies its status and review flags. An empty number does nothing, and
     * a teacher whose group row is missing skips both steps.
     */
    private void refreshGroupByNumber(String number) {
        if (StringUtils.isNotEmpty(number)) {
            if (CommConfig.isTeacher(userType)) {
                ChatContentStore.GroupEntity entity = ChatContentStore.GroupEntity.findByNumber(getActivity(),
                        getGroupUri(), number, getUserId());
                if (entity == null) {
                    return;
                }
                applyTeacherState(entity);
            }
            loadGroupState();
        }
    }

    /**
     * Loads notify data off the main thread. The arguments are passed in the order BackgroundTask
     * reads them: application context, group number, user id.
     */
    private void loadGroupPolicy(String number) {
        TaskExecutor.execute(new BackgroundTask(), getAppContext(), number,
                getUserId());
    }

    /**
     * Static, so the task holds no reference to the fragment while it runs. It reads params[0] as
     * a Context and params[1] and params[2] as strings.
     */
    private static class BackgroundTask extends AsyncTask<Object, Void, Object> {
        @Override
        protected Object doInBackground(Object[] params) {
            Context context = (Context) params[0];
            NotifyLogic.loadNotifyData(context, (String) params[1], (String) params[2]);
            return null;
        }
    }

    /**
     * Passes each connectivity or wifi broadcast to the fragment's handler as what 8 with the
     * intent as obj; handleMessage updates the offline banner from it.
     */
    public class NetworkConnectionIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            android.os.Message msg = new android.os.Message();
            msg.obj = intent;
            msg.what = 8;
            handler.sendMessageAtTime(msg, 200L);
        }
    }

    private void hideFooter() {
        if (footerView != null) {
            // Clears any attached view animation before hiding so the footer does not stay drawn
            // mid-animation.
            footerView.clearAnimation();
            footerView.setVisibility(View.GONE);
        }
    }

    private void showFooter() {
        if (footerView != null) {
            // Resets alpha first, because the hide animator ends at alpha 0 and a view made
            // visible again would otherwise stay invisible.
            footerView.setAlpha(1f);
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the group's parent id and, if there is one, shows progress and queries its
     * subscribers with the reply going to onResponse. It returns false, without showing progress,
     * when the group row or the parent id is missing.
     */
    private boolean requestSchoolSubscribers() {
        ChatContentStore.GroupEntity ge = ChatContentStore.GroupEntity.findByNumber(getActivity(), getGroupUri(),
                groupNumber, getUserId());
        if (ge == null) {
            return false;
        }
        String gid = ge.getParentGroupId();
        if (StringUtils.isEmpty(gid)) {
            return false;
        }
        showProgress();
        new SubscriberManager(getActivity().getApplicationContext()).querySubscribers(getUserId(), gid, false,
                new WeakRefResponseListener(this));
        return true;
    }

    /**
     * Each receiver is cleared after unregistering, so repeated calls do nothing and
     * registerActionReceivers can register it again.
     */
    private void unregisterReceivers() {
        if (actionReceiver != null) {
            actionReceiver.unregister();
            actionReceiver = null;
        }
        if (shareReceiver != null) {
            shareReceiver.unregister();
            shareReceiver = null;
        }

        if (ableReceiver != null) {
            ableReceiver.unregister();
            ableReceiver = null;
        }
    }

    /**
     * Clears each observer after unregistering it, so a later registerObservers creates and
     * registers a fresh one.
     */
    @Override
    protected void unregisterObservers() {
        super.unregisterObservers();

        Activity ac = getActivity();
        if (ac == null) {
            return;
        }
        ContentResolver cr = ac.getContentResolver();
        if (cr != null) {
            if (memberObserver != null) {
                cr.unregisterContentObserver(memberObserver);
                memberObserver = null;
            }
            if (courseObserver != null) {
                cr.unregisterContentObserver(courseObserver);
                courseObserver = null;
            }
            if (settingObserver != null) {
                cr.unregisterContentObserver(settingObserver);
                settingObserver = null;
            }
            if (adminObserver != null) {
                cr.unregisterContentObserver(adminObserver);
                adminObserver = null;
            }
        }
    }

    /**
     * The null checks keep repeated calls from registering an observer twice. The course and admin
     * observers both watch the Group2 URI, so one change there posts both what 4 and what 9.
     */
    @Override
    protected void registerObservers() {
        super.registerObservers();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (memberObserver == null) {
            memberObserver = new HandlerContentObserver(handler, 2);
            activity.getContentResolver().registerContentObserver(ProviderUris.GroupRecord.uri, true,
                    memberObserver);
        }
        if (courseObserver == null) {
            courseObserver = new HandlerContentObserver(handler, 4);
            activity.getContentResolver().registerContentObserver(ProviderUris.Group2.uri, true,
                    courseObserver);
        }
        if (settingObserver == null) {
            settingObserver = new HandlerContentObserver(handler, 5);
            activity.getContentResolver().registerContentObserver(ContentContract.Settings.CONTENT_URI, true,
                    settingObserver);
        }
        if (adminObserver == null) {
            adminObserver = new HandlerContentObserver(handler, 9);
            activity.getContentResolver().registerContentObserver(ProviderUris.Group2.uri, true,
                    adminObserver);
        }
    }

    /**
     * Only for user type "4", only while the add-parent hint has not been shown, and only on
     * exactly HomeMessageListFragment: asks the server whether parents exist and waits for a
     * broadcast on actions "2" and "1". In every other case the entry is hidden.
     */
    protected void updateParentEntry(String type) {
        Boolean firstFlag = PreferenceUtils.isAddParentShown(getActivity());

        String name = getClass().getName();
        String instance = HomeMessageListFragment.class.getName();

        if ("4".equals(type) && !firstFlag && instance.equals(name)) {
            getUserManager().checkParents(getUserId(), new WeakRefResponseListener(this));
            actionReceiver = new MGReceiver(this,
                    new MGReceiver.ReceiverCallback() {
                        @Override
                        public void onReceive(Intent intent, int resultCode) {
                            // The first broadcast marks the hint as shown, hides the entry and
                            // unregisters the receiver, so the callback runs at most once.
                            if (SimpleMessageCardListFragment.this.notifyEntryView != null) {
                                PreferenceUtils.setAddParentShown(SimpleMessageCardListFragment.this.getActivity(), true);
                                SimpleMessageCardListFragment.this.notifyEntryView.setVisibility(View.GONE);
                            }
                            if (actionReceiver != null) {
                                actionReceiver.unregister();
                                actionReceiver = null;
                            }
                        }
                    }, "2", "1");
        } else {
            ViewUtil.setVisibleState(notifyEntryView, false);
        }
    }

    /**
     * Registers for system connectivity and wifi-state broadcasts. The registration is undone in
     * onDestroyView.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new NetworkConnectionIntentReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        getActivity().registerReceiver(networkReceiver, intentFilter, null, null);
    }

    /**
     * Registers the share-highlight and group-status receivers, only on exactly
     * HomeMessageListFragment. The null checks keep each receiver registered once.
     */
    private void registerActionReceivers() {
        String name = getClass().getName();
        if (!HomeMessageListFragment.class.getName().equals(name)) {
            return;
        }

        if (shareReceiver == null) {
            shareReceiver = new MGReceiver(this,
                    new MGReceiver.ReceiverCallback() {
                        @Override
                        public void onReceive(Intent intent, int resultCode) {
                            Message message = Message.fromJson(intent.getStringExtra("text"));

                            if (message == null) {
                                return;
                            }

                            String msgType = message.getType();
                            // Highlights only messages whose type is in shareTypes.
                            // removeCallbacks before postDelayed restarts the 5 s hide timer when
                            // shares arrive in quick succession.
                            if (Utility.isNotEmpty((Collection) shareTypes)
                                    && ViewUtil.isNotNull(highlightView)
                                    && shareTypes.contains(msgType)) {
                                highlightView.setVisibility(View.VISIBLE);
                                highlightView.setTag(R.id.custom_id, message);
                                highlightView.removeCallbacks(highlightHider);
                                highlightView.postDelayed(highlightHider, 5000L);
                            }
                        }
                    }, "action_share_to_third_part");
        }

        if (ableReceiver == null) {
            ableReceiver = new MGReceiver(this,
                    new MGReceiver.ReceiverCallback() {
                        @Override
                        public void onReceive(Intent intent, int resultCode) {
                            String action = intent.getAction();
                            // Five actions are registered, but only "action_able_new" and
                            // "m_group_is_review" change state here; the others have no case and
                            // do nothing.
                            switch (action) {
                                case "action_able_new":
                                    int status = intent.getIntExtra("text", 0);
                                    // The status int goes to applyGroupStatus, which turns the
                                    // floating views on for status 1 or for manageable users.
                                    applyGroupStatus(status);
                                    break;
                                case "m_group_is_review":
                                    int review = intent.getIntExtra("text", 0);
                                    reviewEnabled = review == 1;
                                    break;
                            }
                        }
                    },
                    "action_able_new", "action_able_to_view_mem", "m_group_is_review",
                    "m_show_app", "action_show_column");
        }
    }

    /**
     * Shows the existing add-parent header if it was already built. Otherwise it inflates the
     * notify entry, drops its first child, sets the add-parent text and adds it as a
     * non-selectable list header, wrapped in a card header with a bottom margin when card style is
     * on.
     */
    protected void showAddParentEntry() {
        if (notifyEntryView != null) {
            ViewUtil.show(notifyEntryView);
            return;
        }
        ListView lv = getListView();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.notify_entry_item,
                lv, false);
        notifyEntryView = view.findViewById(R.id.notify_entry);
        notifyEntryView.setVisibility(View.VISIBLE);
        notifyEntryView.setOnClickListener(this);
        notifyEntryView.setId(R.id.custom_id);
        ((ViewGroup) notifyEntryView).removeViewAt(0);
        ((TextView) notifyEntryView.findViewById(com.huawei.hms.R.id.text)).setText(R.string.add_parent);
        if (isCardStyle()) {
            View header = MessageCardAdapter.wrapHeader(getActivity(), view, true,
                    0);
            ((ViewGroup.MarginLayoutParams) notifyEntryView.getLayoutParams()).bottomMargin = headerMargin;
            lv.addHeaderView(header, null, false);
        } else {
            lv.addHeaderView(view, null, false);
        }
    }

    /**
     * Shows the offline banner when there is no network and hides it otherwise; it does nothing
     * when the banner was never set.
     */
    public void updateOfflineView() {
        if (Utility.isNetworkConnected(getActivity())) {
            if (offlineView != null) {
                offlineView.setVisibility(View.GONE);
            }
        } else {
            if (offlineView != null) {
                offlineView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true only when it actually starts a dismiss of a visible apps entry, so
     * onBackPressed consumes the back press only in that case.
     */
    public boolean hideAppsEntry() {
        if (appsEntryLayout != null && appsEntryLayout.getVisibility() == View.VISIBLE
                && !appsEntryLayout.isDismissing()) {
            appsEntryLayout.dismiss(null);
            return true;
        }
        return false;
    }

    public void hideNewNoticeBar() {
        // Fades the notice bar from alpha 1 to 0 over 400 ms, then sets it GONE at the end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(newNoticeBar, "alpha", new float[]{1.0F, 0.0F});
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator);
        set.setDuration(400L);
        set.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                newNoticeBar.clearAnimation();
                newNoticeBar.setVisibility(View.GONE);
            }
        });
        set.start();
    }

    protected String[] getTabTypes() {
        return CommConfig.getTabTypes(groupType);
    }

    /**
     * Looks the group up by groupId, not by number, in the group URI for the current user.
     */
    protected ChatContentStore.GroupEntity loadGroupInfo() {
        return ChatContentStore.GroupEntity.findById(getActivity(), getGroupUri(), groupId, getUserId());
    }

    /**
     * With no group number the user is not an admin. Otherwise admin rights come from the
     * membership row, and the adapter gets the result so admin-only card actions match.
     */
    protected void loadAdminState() {
        if (StringUtils.isEmpty(groupNumber)) {
            isAdmin = false;
            return;
        }
        String userId = getUserId();
        isAdmin = ChatContentStore.GroupMemberEntity.isAdmin(getActivity(), groupNumber, userId, userId);
        if (adapter != null) {
            adapter.setAdmin(isAdmin);
        }
    }

    /**
     * Loads the group's apps on a computation thread and emits their count, 0 for a null or empty
     * result, on the main thread to onUnreadCountChanged. The subscription goes to addDisposable.
     */
    protected void loadAppCount() {
        addDisposable(Observable.just(groupNumber).flatMap(new Function<String, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(String number) throws Exception {
                ArrayList<ChatContentStore.SearchResultItem> apps = ClockRequestLogic.loadApps(getActivity(),
                        number, "1", getUserId());
                return Observable.just(Integer.valueOf(Utility.isEmpty((Collection) apps) ? 0 : apps.size()));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer count) throws Exception {
                onUnreadCountChanged(count);
            }
        }));
    }

    /**
     * Loads the group row by id and rebinds the header image, system message view and remind view
     * to the current group. The returned entity can be null; the item click handler treats null as
     * "not joined".
     */
    protected ChatContentStore.GroupEntity bindGroupInfo() {
        ChatContentStore.GroupEntity entity = loadGroupInfo();
        if (ViewUtil.isNotNull(loadImage)) {
            loadImage.setGroup(entity, getUserId(), this);
        }
        if (sysMessageView != null) {
            sysMessageView.bind(this, groupId, groupNumber, getUserId(), this);
        }
        if (remindView != null) {
            remindView.bind(this, publishFooter, groupId, groupName, groupType, groupNumber, getUserId());
        }
        return entity;
    }

    protected boolean useLinkColorNotice() {
        return true;
    }

    /**
     * True when getListType() is 1; onViewCreated and onResume register the network receiver only
     * in that mode.
     */
    protected boolean isSingleMode() {
        return getListType() == 1;
    }

    /**
     * Builds the app-matrix layout managers (grid of 5 columns) and works out the user's type in
     * this group, "1" when there is no group number. That type goes to the adapter and decides the
     * add-parent entry.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mGridLayoutManager = new GridLayoutManager(getActivity(), 5);

        loadAdminState();

        String pCurrentUserLevelType;
        if (!StringUtils.isEmpty(groupNumber)) {
            pCurrentUserLevelType = ChatContentStore.GroupMemberEntity.queryUserType(getActivity(),
                    groupNumber, getUserId(), getUserId());
        } else {
            pCurrentUserLevelType = "1";
        }
        userType = pCurrentUserLevelType;

        if (adapter != null) {
            adapter.setUserType(userType);
        }
        updateParentEntry(pCurrentUserLevelType);

        // The group refresh receiver is registered only for the home fragment inside Main,
        // matching the unregister in onDestroyView.
        if (isMainHomeFragment()) {
            refreshReceiver = new GroupRefreshReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.yjl.ly.action.ADD_PERSON");
            intentFilter.addAction("cn.soldalix.yjl.ly.action.REFRESH_MESSAGE_LIST");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(refreshReceiver, intentFilter);
        }
        if (getActivity() instanceof Main) {
            Main main = (Main) getActivity();
            if (ViewUtil.isNull(mainTitleBar)) {
                mainTitleBar = main.getTitleBar();
            }
        }
        // Created once and kept across group switches; keys contain the group number, so groups do
        // not share entries.
        if (lastTimeMap == null) {
            lastTimeMap = new ConcurrentHashMap<String, String>();
        }
        registerActionReceivers();
    }

    /**
     * Null until setGroup assigns the group's messages URI.
     */
    @Override
    protected Uri getMessageUri() {
        return sourceUri;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from onAppClick's publish screen. The list scrolls to the top
        // first, then a returned message of type "1142" opens right away, addressed to its
        // relation id or, when that is empty, to its sender.
        switch (requestCode) {
            case 0:
                refreshListView.getRefreshableView().setSelection(0);
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("json_string");
                if (StringUtils.isNotEmpty(json)) {
                    Message message = Message.fromJson(json);
                    String msgType = message.getType();
                    switch (msgType) {
                        case "1142":
                            String parentMsgId = message.getParentId();
                            String type = message.getType();
                            String relationId = message.getRelationId();
                            openMessage(type, StringUtils.isEmpty(relationId) ? message.getUserId() : relationId,
                                    message.getContent(), parentMsgId, null, null);
                            break;
                    }
                }
                break;
            case 7001:
            case 7002:
            case 7003:
                // Codes 7001 to 7003 belong to the header image view, so they go to it rather than
                // to the base class.
                if (loadImage != null) {
                    loadImage.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only for group type "23": finds this group by id or by number, then the sibling of type "5"
     * under the same parent. It returns true when that sibling's category id is the string
     * "200000000", and false when any lookup or id is missing.
     */
    protected boolean isSpecialChapter() {
        if (!StringUtils.isEmpty(groupType) && "23".equals(groupType)) {
            ChatContentStore.GroupEntity entity = null;
            if (!StringUtils.isEmpty(groupId)) {
                entity = ChatContentStore.GroupEntity.findById(getActivity(),
                        ProviderUris.Group2.uri,
                        groupId,
                        getUserId());
            } else {
                entity = ChatContentStore.GroupEntity.findByNumber(getActivity(),
                        ProviderUris.Group2.uri,
                        groupNumber,
                        getUserId());
            }
            if (entity == null)
                return false;
            if (StringUtils.isEmpty(entity.getParentGroupId()))
                return false;
            ChatContentStore.GroupEntity entity2 = ChatContentStore.GroupEntity.findByParent(getActivity(),
                    ProviderUris.Group2.uri,
                    entity.getParentGroupId(),
                    getUserId(),
                    "5");
            if (entity2 == null)
                return false;
            return !(StringUtils.isEmpty(entity2.getCategoryId()))
                    && String.valueOf(200000000).equals(entity2.getCategoryId());
        }
        return false;
    }

    /**
     * True only for exactly HomeMessageListFragment hosted in Main; subclasses do not match.
     */
    protected boolean isMainHomeFragment() {
        return HomeMessageListFragment.class.getName().equals(getClass()
                .getName()) && getActivity() instanceof Main;
    }

    /**
     * When true, handleMessageList reloads pages from the local cursor via anchors. When false,
     * empty pages go to onNoMessages and checkNoMore can end a "down" refresh.
     */
    protected boolean useLocalCache() {
        return true;
    }

    protected void setProgressVisible(boolean progress) {
        // Toggles the title bar progress, used outside Main by showRefreshProgress and
        // hideRefreshProgress.
        if (titleBar != null) {
            titleBar.setProgressBarVisible(progress);
        }
    }

    @Override
    public boolean canSwitchTab() {
        if (emotionPanel != null
                && emotionPanel.getVisibility() == View.VISIBLE
                && getActivity() instanceof Main && !((Main) getActivity()).isSearchShown()) {
        }
        return true;
    }

    @Override
    protected ChatContentStore.GroupEntity findGroup(String msgType, ScanPayload message) {
        // Returns the group cached at the last switch for every message, falling back to the base
        // lookup only before any group is cached.
        if (cachedGroupInfo == null) {
            return super.findGroup(msgType, message);
        }
        return cachedGroupInfo;
    }

    @Override
    protected ChatContentStore.GroupEntity findGroupForMessage(String msgType, Message message) {
        if (cachedGroupInfo == null) {
            return super.findGroupForMessage(msgType, message);
        }
        return cachedGroupInfo;
    }

    @Override
    public void onClick(View view) {
        // Dispatches taps by view id; ids not listed here go to the base class.
        int id = view.getId();
        if (id == R.id.new_msg) {
            // A visible badge is cleared and its preference turned off, so the floating layer
            // count is not shown again.
            if (newMsgNumberView != null && newMsgNumberView.getVisibility() == View.VISIBLE) {
                floatingLayerFlag = false;
                PreferenceUtils.setFlag(getActivity(), "show_floating_layer_new_msg", false);
                if (newMsgNumberView != null) {
                    newMsgNumberView.setNumber(0);
                }
            }

            if (groupNumber != null) {
                // Group type "22" opens a category list instead of marking messages read.
                if ("22".equals(groupType)) {
                    startActivity(NormalActivity.createCategoryIntent(getActivity(),
                            groupNumber, null, "78", ""));
                    return;
                }

                if (publishFooter != null) {
                    publishFooter.hidePanel();
                }
                // Marks the group read only once per selected group; setGroup resets
                // unreadCleared.
                if (!unreadCleared) {
                    showProgress();
                    sendMessageToGroup(getUserId(), groupNumber);
                }
            }

        } else if (id == R.id.notify_entry) {
            onNotifyEntryClick(view);
        } else if (id == R.id.search_entry_wrapper) {
            PreferenceUtils.setFlag(getActivity(), "show_floating_layer_search",
                    false);
            if (searchNumberView != null) {
                searchNumberView.setNumber(0);
            }
            if (groupNumber != null) {
                startActivity(SearchInGroupNewStyleFragment.createActivityIntent(getActivity(),
                        new ParameterEntity.Builder()
                                .groupNumber(groupNumber)
                                .groupId(groupId)
                                .groupName(groupName)
                                .groupType(groupType)
                                .admin(Boolean.valueOf(isAdmin))
                                .build()));
            }
        } else if (id == R.id.img_btn_2_wrapper) {
            // Only these group types have the notify list behind this button, opened with show-all
            // set.
            if ("2".equals(groupType)
                    || "1".equals(groupType)
                    || "12".equals(groupType)
                    || "13".equals(groupType)
                    || "14".equals(groupType)
                    || "16".equals(groupType)
                    || "8".equals(groupType)
                    || "9".equals(groupType)) {
                if (groupNumber != null) {
                    Intent intent = NotifyList.createIntent(getActivity(), groupId, groupNumber, groupName,
                            groupType);
                    NotifyList.setShowAll(intent, true);
                    startActivity(intent);
                }
            }
        } else if (id == R.id.img_btn_encourage_wrapper) {
            // For group type "5", opens the statistics report page for the parent group with
            // sharing on; for type "2", opens the encourage screen that matches the member type,
            // with member types "4" and "3" sharing one screen.
            if ("5".equals(groupType)) {
                ChatContentStore.GroupEntity ge = ChatContentStore.GroupEntity.findByNumber(getActivity(),
                        getGroupUri(), groupNumber, getUserId());
                if (ge == null) {
                    return;
                }
                String gid = ge.getParentGroupId();
                if (StringUtils.isEmpty(gid)) {
                    return;
                }
                String url = ServerUrls.formatUrl("/rest/statistics/report/%1$s", new Object[]{gid});
                Intent intent = ViewWebPage.createIntent(getActivity(), null, url);
                ViewWebPage.enableShare(intent);
                startActivity(intent);
            } else if ("2".equals(groupType)) {
                ChatContentStore.GroupMemberEntity mge = ChatContentStore.GroupMemberEntity.query(
                        getActivity(), groupNumber, getUserId(), getUserId());
                if (mge == null) {
                    return;
                }
                String type = mge.getType();
                if ("4".equals(type) || "3".equals(type)) {
                    startActivity(NormalActivity.createTeacherEncourageIntent(getActivity(), getUserId(),
                            mge.getRelationId(), groupId, groupNumber, groupName));
                } else if ("2".equals(type)) {
                    startActivity(NormalActivity.createParentEncourageIntent(getActivity(), getUserId(),
                            mge.getRelationId(), groupId, groupNumber, groupName));
                }
            }
        } else if (id == R.id.appbar_layout || id == R.id.holderView) {
            if (ViewUtil.isNotNull(loadImage)) {
                loadImage.onHeaderClick();
            }
        } else if (id == R.id.item_app) {
            ChatContentStore.GroupEntity ge = ChatContentStore.GroupEntity.findByNumber(getActivity(), getGroupUri(),
                    groupNumber, getUserId());
            if (ge == null) {
                return;
            }
            // Permission 1 limits the app list to admins; other users get a toast.
            if (1 == ge.getAppPermission() && !isAdmin) {
                toast(R.string.not_permission_check);
                return;
            }
            startActivity(AppFragment.createIntent(getActivity()));
        } else if (id == R.id.item_mem) {
            ChatContentStore.GroupEntity ge = ChatContentStore.GroupEntity.findByNumber(getActivity(), getGroupUri(),
                    groupNumber, getUserId());
            if (ge == null) {
                return;
            }
            if (1 == ge.getMemberPermission() && !isAdmin) {
                toast(R.string.not_permission_check);
                return;
            }
            Intent intent = NormalActivity.createMembersIntent(getActivity(), groupId,
                    groupNumber, groupName, groupType, isVisitor);
            intent.putExtra("parent_id", parentId);
            // Only non-school groups ask the members screen to check permissions.
            if (!CommConfig.isSchool(groupType)) {
                intent.putExtra("check_permission", true);
            }
            startActivity(intent);
        } else if (id == R.id.item_column) {
            if (!CommConfig.isSchool(groupType)) {
                startActivity(ViewColumnFragment.createIntent(getActivity(), groupNumber, groupId, groupName,
                        groupType));
            } else {
                startActivity(ViewSchoolColumnFragment.createIntent(getActivity(), groupNumber, groupId, groupName,
                        groupType));
            }
        } else if (id == R.id.item_notify) {
            Intent intent = NotifyList.createIntent(getActivity(), groupId, groupNumber, groupName, groupType);
            NotifyList.setShowAll(intent, true);
            startActivity(intent);
        } else if (id == R.id.item_search) {
            BaseSearchFragment.SearchArguments arguments = new BaseSearchFragment.SearchArguments(groupId,
                    groupNumber, groupType, groupName);
            startActivity(SearchAllRelationInfoFragment.createIntent(getActivity(), arguments));
        } else {
            super.onClick(view);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Id 1 returns the stored groupLoader when set. Otherwise it builds a loader whose include
        // flags, exclude and tab types and filter come from the current group type and subclass
        // hooks, so these settings change only when a new loader is created.
        switch (id) {
            case 1: {
                if (groupLoader != null) {
                    return groupLoader;
                }
                String groupIdArg = args.getString("group_id");
                String groupNumberArg = args.getString("group_number");
                GroupMessageLoader loader = new GroupMessageLoader(getActivity(), groupIdArg, groupNumberArg,
                        getUserId(), includeReplies(), includeMembers(), includeSysMessages(),
                        includePraises(), includeApps());
                loader.setLocalLoad(useLocalCache());
                loader.setOnMessagesListener(this);
                loader.setOnMemberListener(this);
                loader.setOnGroupListener(this);
                loader.setExcludeTypes(getExcludeTypes());
                loader.setTabTypes(getTabTypes());
                loader.setFilter(messageFilter);
                return loader;
            }
            case 1112:
                // Id 1112 reuses one notify-data loader, pointing it at the current group number
                // and marking its content changed.
                if (courseLoader == null) {
                    courseLoader = new NotifyDataLoader(getActivity(), getUserId(),
                            groupNumber);
                } else {
                    courseLoader.setGroupNumber(groupNumber);
                    courseLoader.onContentChanged();
                }
                return courseLoader;
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Tears down receivers, the pending list request and cached lists built for the current
        // view.
        super.onDestroyView();

        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }

        if (networkReceiver != null) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (messageCall != null) {
            messageCall.cancel();
        }
        if (loadImage != null) {
            loadImage.release();
        }

        if (messages != null) {
            messages.clear();
            if (loadedGroups != null) {
                loadedGroups.clear();
            }
        }
        if (appMap != null) {
            appMap.clear();
        }
        if (messageList != null) {
            messageList.clear();
        }

        if (sideMenu != null) {
            sideMenu.release();
            throw null;
        }
        if (publishFooter != null) {
            publishFooter.release();
        }

        // Clearing groupId makes the next setGroup with the same id treated as a new group rather
        // than a refresh.
        groupId = null;
        unregisterReceivers();
        if (contactListView != null) {
            contactListView.release();
            contactListView = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows map to negative positions and are ignored.
        if (parent instanceof ListView) {
            int top = position - ((ListView) parent).getHeaderViewsCount();
            if (top < 0) {
                return;
            }
        }

        if (isCourseReadOnly()) {
            return;
        }
        super.onItemClick(parent, view, position, id);
    }

    /**
     * True for group type "23" when the course type is "3" or "5"; item clicks and the new-message
     * view are suppressed then.
     */
    protected boolean isCourseReadOnly() {
        return StringUtils.nullSafeEquals(groupType, "23") && !StringUtils.isEmpty(courseType)
                && (StringUtils.nullSafeEquals(courseType, "3") || StringUtils.nullSafeEquals(courseType, "5"));
    }

    @Override
    public void onLoadFinished(Loader loader, final Object data) {
        // Id 1 delivers local message rows. An empty result returns early, so the previous list
        // stays on screen.
        switch (loader.getId()) {
            case 1: {
                synchronized (dataLock) {
                    ArrayList<ScanPayload> loadedList = (ArrayList<ScanPayload>) data;
                    if (Utility.isEmpty((Collection) loadedList)) {
                        return;
                    }
                    onBindAdapter(adapter);
                    // Latest-only filtering runs on a computation thread, and the adapter swap
                    // runs afterwards on the main thread, outside the dataLock block. The iterator
                    // removes entries from the loader's own list.
                    addDisposable(Observable
                            .fromArray((ArrayList<ScanPayload>[]) new ArrayList[]{loadedList})
                            .flatMap(new Function<ArrayList<ScanPayload>, ObservableSource<ArrayList<ScanPayload>>>() {
                                @Override
                                public ObservableSource<ArrayList<ScanPayload>> apply(
                                        ArrayList<ScanPayload> list) throws Exception {
                                    Iterator<ScanPayload> it = list.iterator();
                                    while (it.hasNext()) {
                                        ScanPayload message = it.next();
                                        String msgType = message.getMessageType();
                                        // Only messages marked latest-only are filtered; all
                                        // others pass through unchanged.
                                        if (!message.isLatestOnly()) {
                                            continue;
                                        }
                                        if (Utility.isBlank(msgType)) {
                                            // A blank type is keyed as "1135", so all untyped
                                            // latest-only messages share one entry.
                                            msgType = "1135";
                                        }
                                        // 同一类型只保留不早于已记录时间的消息
                                        String key = String.format("%s_%s", groupNumber, msgType);
                                        String timeString = lastTimeMap.get(key);
                                        long messageTime = message.getCreateTime();
                                        // Example: key "G1_1135" holds 1000. A message at 900 is
                                        // removed; one at 1200 is kept and the key becomes 1200. A
                                        // missing key just records the message time.
                                        if (StringUtils.isEmpty(timeString)) {
                                            lastTimeMap.put(key, String.valueOf(messageTime));
                                        } else {
                                            if (messageTime < Long.parseLong(timeString)) {
                                                it.remove();
                                            } else {
                                                lastTimeMap.put(key, String.valueOf(messageTime));
                                            }
                                        }
                                    }
                                    return Observable.just(list);
                                }
                            })
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<ArrayList<ScanPayload>>() {
                                @Override
                                public void accept(ArrayList<ScanPayload> payloads)
                                        throws Exception {
                                    // The old list goes to onMessagesChanged after the adapter has
                                    // the new one.
                                    ArrayList<ScanPayload> prevList = messages;
                                    messages = payloads;
                                    adapter.setMessages(payloads);
                                    adapter.setApps(appMap);
                                    adapter.setReplies(replyMap);
                                    adapter.notifyDataSetChanged();
                                    onMessagesChanged(prevList);
                                    broadcastLatestMessage(payloads);
                                    // Restores the scroll position against the new list, aiming at
                                    // highlightId.
                                    restoreScroll(messages, highlightId);
                                }
                            }));
                }
                break;
            }
            case 1112:
                // Notify data goes to this header and, inside Main, to the activity as well.
                NotifyLogic.NotifyData nd = (NotifyLogic.NotifyData) data;
                if (nd == null) {
                    return;
                }
                setNotifyData(nd);
                if (getActivity() instanceof Main) {
                    ((Main) getActivity()).setNotifyData(nd);
                }
                break;
        }
    }

    @Override
    protected void refresh() {
        // A pull refresh asks for newer messages ("down"). Notify data is reloaded too, except for
        // list type 3.
        GetMessageListOptions options = new GetMessageListOptions();
        options.setDirection("down");
        requestMessageList(options);

        if (groupNumber != null && getListType() != 3) {
            loadGroupPolicy(groupNumber);
        }
    }

    protected void requestMessageList(GetMessageListOptions options) {
        // Group number, query type and message type are set first. Pre-incrementing requestSerial
        // means any response to an earlier request is ignored in onResponse.
        prepareOptions(options);
        if (messageCall != null) {
            messageCall.cancel();
        }
        messageCall = getMessageManager().getMessageList(options, getUserId(), ++requestSerial, getListType(),
                getMessageUri(), null, new WeakRefResponseListener(this));
    }

    protected void requestMessageListWithCursor(GetMessageListOptions options) {
        // Same as requestMessageList, but sends pageCursor so the server continues from the last
        // page.
        prepareCursorOptions(options);
        if (messageCall != null) {
            messageCall.cancel();
        }
        messageCall = getMessageManager().getMessageList(options, getUserId(), ++requestSerial, getListType(),
                getMessageUri(), pageCursor, new WeakRefResponseListener(this));
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onPause() {
        super.onPause();
        updateOfflineView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The network receiver is needed only in single mode with a notice bar;
        // registerNetworkReceiver skips registration if already done.
        if (isSingleMode() && newNoticeBar != null) {
            registerNetworkReceiver();
        }

        updateOfflineView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Handles only the list being refreshed. Sitting exactly at the top (first child at offset
        // 0) brings the footer back when floating is on.
        if (refreshListView != null && refreshListView.getRefreshableView() == view) {
            if (firstVisibleItem == 0 && view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0
                    && floatingEnabled && footerView != null) {
                animateFooter(true);
            }
            if (ViewUtil.isVisible(refreshListView)) {
                if (refreshState != MGSwipeRefreshListView.State.PULL_TO_REFRESH
                        && refreshState != MGSwipeRefreshListView.State.RELEASE_TO_REFRESH
                        && refreshState != MGSwipeRefreshListView.State.MANUAL_REFRESHING) {
                    Math.abs(scrollDelta);
                }
            }
            // Updated on every scroll so the pull header follows the list position.
            updateRefreshHeader(refreshListView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        resetFooter();
    }

    public void resetFooter() {
        // On each start the publish panel is collapsed unless a subclass turns this off.
        if (shouldResetFooter()) {
            PublishMessageFooter pmf = publishFooter;
            if (pmf != null) {
                pmf.hidePanel();
            }
        }
    }

    protected boolean shouldResetFooter() {
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Apps opened from the entry layout dismiss it once the fragment stops, so it is closed
        // when the user comes back.
        if (appOpened) {
            appOpened = false;
            hideAppsEntry();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On touch down the keyboard is hidden and the y position saved. Returning false lets the
        // list handle the touch as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
            int x = (int) event.getX();
            lastTouchY = (int) event.getY();
            ListView lv = (ListView) refreshListView.getRefreshableView();
            int position = lv.pointToPosition(x, lastTouchY);
            // Only rows between the headers and footers are real messages; a sending message, or
            // one without an id, ends the touch handling early.
            if (position >= lv.getHeaderViewsCount() && position < lv.getCount() - lv.getFooterViewsCount()) {
                ScanPayload message = (ScanPayload) lv.getItemAtPosition(position);
                if (message == null || message.isSending() || StringUtils.isEmpty(message.getMessageId())) {
                    return false;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int currentY = (int) event.getY();
            int offset = lastTouchY;
            // Example: down at y=300, move to y=250 gives scrollDelta -50.
            scrollDelta = Math.abs(currentY) - Math.abs(offset);
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        newMsgView = view.findViewById(R.id.new_msg);
        if (newMsgView != null) {
            newMsgView.setOnClickListener(this);
            // The new-message view starts hidden; showNewMsg or animateNewMsg reveals it once
            // there is something to show.
            newMsgView.setVisibility(View.GONE);

            View nbar = createHeaderView();
            if (nbar == null) {
                return;
            }
            contentContainer.addView(nbar);
        }
        newMsgNumberView = (NotifyNumberView) view.findViewById(R.id.new_msg_notify_number);
        if (newMsgNumberView != null) {
            newMsgNumberView.setNumber(0);
        }
        footerView = view.findViewById(R.id.footer);

        titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        if (titleBar != null) {
            titleBar.getProgressBars();
        }
        NotifyNumberView tabNumberView = (NotifyNumberView) view.findViewById(R.id.tab_notify_number_view);
        final ViewStub listViewStub = (ViewStub) view.findViewById(R.id.list_stub);
        final ViewStub recycleViewStub = (ViewStub) view.findViewById(R.id.recycle_view_stub);
        ViewStub statusViewStub = (ViewStub) view.findViewById(R.id.members_stub);
        if (useLinkColorNotice()) {
            if (newNoticeBar != null) {
                newNoticeBar.setBackgroundColor(getResources().getColor(R.color.link_text));
            }
        }
        // In single mode the offline banner starts hidden and the network receiver is registered
        // to update it.
        if (isSingleMode()) {
            if (offlineView != null) {
                offlineView.setVisibility(View.GONE);
                offlineView.setOnClickListener(null);
                registerNetworkReceiver();
            }
        }
        loadImage = (LoadImage) view.findViewById(R.id.load_image);
        if (ViewUtil.isNotNull(loadImage)) {
            // Binds the header image to the avatar key and group type; setGroup rebinds it for
            // each group.
            loadImage.bind(avatarKey, groupType);
        }
    }

    protected void prepareOptions(GetMessageListOptions options) {
        // Sets the query type to "groupId" while passing the group number. applyMessageType adds a
        // message type only for group type "23".
        options.setGroupNumber(groupNumber);
        options.setQueryType("groupId");
        applyMessageType(options);
    }

    protected void loadPreviousPage() {
        String lastTime = null;
        // 跳过系统提示等本地条目，取最后一条真实消息的时间
        ArrayList<ScanPayload> array = messages;
        int size;
        // Example: [A t=500, B t=400, tip type -13] skips the tip and uses B's 400. If B had time
        // 0 the loop still stops at B, and the fallback below uses the last item's time.
        if (array != null && !array.isEmpty()) {
            size = array.size() - 1;
            for (int index = size; index >= 0; index--) {
                ScanPayload message = array.get(index);
                int type = message.getViewType();
                if (type == -13 || type == -12 || type == -14) {
                    continue;
                }
                long time = message.getCreateTime();
                if (time > 0) {
                    lastTime = DateUtils.formatTime(getActivity(), time);
                }
                break;
            }

            if (lastTime == null) {
                lastTime = DateUtils.formatTime(getActivity(), array.get(size)
                        .getCreateTime());
            }
        }
        // An empty list gives no time, so no older page is requested.
        if (lastTime == null) {
            return;
        }
        GetMessageListOptions options = new GetMessageListOptions();
        // "up" asks for messages older than lastTime and carries pageCursor.
        options.setDirection("up");
        options.setTime(lastTime);
        requestMessageListWithCursor(options);
    }

    @Override
    protected void onMessageInserted(ScanPayload message) {
    }

    protected boolean collapseFooter() {
        // Returns true only when an open panel was hidden, so back presses close the panel before
        // leaving.
        if (publishFooter != null && publishFooter.isPanelShowing()) {
            publishFooter.hidePanel();
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed by the base class first, then by an open publish panel, then by a
        // visible apps entry.
        if (super.onBackPressed()) {
            return true;
        }

        if (collapseFooter()) {
            return true;
        }

        return hideAppsEntry();
    }

    protected void showRefreshProgress() {
        // Inside Main the activity shows the progress; elsewhere the fragment's own title bar
        // does.
        if (getActivity() instanceof Main) {
            ((Main) getActivity()).setRefreshProgressVisible(true);
        } else
            setProgressVisible(true);
    }

    protected void hideRefreshProgress() {
        if (getActivity() instanceof Main) {
            ((Main) getActivity()).setRefreshProgressVisible(false);
        } else
            setProgressVisible(false);
    }

    protected void reloadCursorLoader() {
        // Marks loader 1 as changed so it requeries with its current anchor.
        Loader loader = getLoaderManager().getLoader(1);
        if (loader != null) {
            loader.onContentChanged();
        }
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView list) {
        // For list type 1, an older page is requested only while the server reports remaining
        // items and has-more YES; otherwise a running refresh indicator is completed. Other list
        // types always request the previous page.
        if (getListType() == 1) {
            if (pageCursor != null && pageCursor.intValue() > 0
                    && hasMoreState != null && hasMoreState.equals(Constants.FindInterfaceFlags.YES)) {
                loadPreviousPage();
                return;
            }
            if (getRefreshView().isRefreshing()) {
                getRefreshView().onRefreshComplete();
            }
        } else {
            loadPreviousPage();
        }
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView list) {
        // A manual pull resets retryCount before refreshing.
        retryCount = 0;
        refresh();
    }

    protected long queryPreviousTime(Date date, String number) {
        // Asks the local store for the message time before the given date in the current group,
        // using the loader's exclude and tab types. handleMessageList treats a negative result as
        // no older messages.
        return MessageCursorLoader.queryPreviousTime(getActivity(),
                getMessageUri(), groupNumber, null,
                date.getTime(), getUserId(),
                getExcludeTypes(), getTabTypes());
    }

    public void sendMessageToGroup(String userId, String number) {
        // Marks the group read up to now (null time) with this fragment as the response listener.
        showProgress();
        getMessageStore().markRead(userId, number, (Long) null, (Response.ResponseListener) this);
    }

    @NonNull
    private ClockRequestLogic getMessageStore() {
        if (messageStore == null) {
            messageStore = new ClockRequestLogic(getActivity().getApplicationContext());
        }
        return messageStore;
    }

    private UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager(getActivity().getApplicationContext());
        }
        return userManager;
    }

    /**
     * Returns true without work when there is no group, for group type "9", or for visitors, and
     * false when the group row is missing. Otherwise it applies review and status flags, and for
     * group types "1" and "2" refreshes the header when the group is closed. handleMessage returns
     * this value for what 4.
     */
    private boolean loadGroupState() {
        if (StringUtils.isEmpty(groupNumber)) {
            return true;
        }
        if ("9".equals(groupType)) {
            return true;
        }
        if (isVisitor) {
            return true;
        }
        ChatContentStore.GroupEntity ge = ChatContentStore.GroupEntity.findByNumber(getActivity(), getGroupUri(),
                groupNumber, getUserId());
        if (ge == null) {
            return false;
        }
        int status = ge.getStatus();
        reviewEnabled = ge.getReview() == 1;
        // Manageable means reviewer or admin; applyGroupStatus reads the same flag.
        ClientInfo.setManageable(reviewEnabled || isAdmin);
        applyGroupStatus(status);
        if (adapter != null) {
            adapter.setReviewable(reviewEnabled || isAdmin);
            adapter.notifyDataSetChanged();
        }
        if (!"1".equals(groupType) && !"2".equals(groupType)) {
            return true;
        }
        if (ge != null && ge.getClosed() != 0) {
            refreshGroupHeader();
        }
        return false;
    }

    @Override
    protected void setApps(ArrayList<ChatContentStore.SearchResultItem> array) {
        super.setApps(array);
        // The search button is shown only when the group has at least one app.
        if (searchButton != null) {
            if (array != null && !array.isEmpty()) {
                searchButton.setVisibility(View.VISIBLE);
            } else {
                searchButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onGroupClick(String number, String sender) {
        // Only group type "10" opens the info screen of the tapped group.
        if ("10".equals(groupType)) {
            ChatContentStore.GroupEntity ge = ChatContentStore.GroupEntity.findByNumber(getActivity(), getGroupUri(),
                    number, getUserId());
            if (ge == null) {
                return;
            }
            startActivity(NormalActivity.createGroupInfoIntent(getActivity(), ge.getGroupId(), ge.getGroupNumber(),
                    ge.getName(), ge.getType()));
        }
    }

    @Override
    public void onBannerClick(ChatContentStore.Banner banner) {
        if (banner == null) {
            return;
        }
        // Every banner tap is reported first. A URL opens as a web page; otherwise a parsed action
        // is run, and a missing or unparsable action does nothing.
        BannerStatistics.report(getActivity(), banner.getId(), banner.getPosition(), getUserId());
        String url = banner.getUrl();
        if (!StringUtils.isEmpty(url)) {
            startActivity(ViewWebPage.createIntent(getActivity(), null, url));
            return;
        }
        String action = banner.getAction();
        if (StringUtils.isEmpty(action)) {
            return;
        }
        ActionInfo actionInfo = Utility.parseAction(getActivity(), action);
        if (actionInfo == null) {
            return;
        }
        Utility.handleAction(actionInfo, this, groupId, groupNumber, groupName, groupType);
    }

    @Override
    public void onBannerShown(ChatContentStore.Banner banner) {
        if (banner == null) {
            return;
        }
        BannerStatistics.report(getActivity(), banner.getId(), banner.getPosition(), getUserId());
    }

    @Override
    public void onImagesPicked(int requestCode, List<String> list) {
        super.onImagesPicked(requestCode, list);
        // Request codes 111 and 112 are avatar picks, forwarded to the header's avatar changer
        // after the base class handles them.
        if (Utility.isNotEmpty((Collection) list) && (111 == requestCode || 112 == requestCode)) {
            if (loadImage != null) {
                loadImage.getChangeAvatarUtil().onAvatarPicked(requestCode, list);
            }
        }
    }

    @Override
    public void onLocationResult(int requestId, LocationInfo info) {
        // Progress is hidden and nothing is sent when the fragment is detached, the location
        // failed or there is no current message.
        if (!isAdded()) {
            hideProgress();
            return;
        }

        if (info == null) {
            hideProgress();
            toast(R.string.sign_out_location_fail_toast);
            return;
        }
        ScanPayload message = currentMessage;
        if (message == null) {
            hideProgress();
            return;
        }
        ScanPayload.Location payload = message.getLocation();
        if (payload == null) {
            return;
        }
        if (StringUtils.isEmpty(payload.getLatitude())
                || StringUtils.isEmpty(payload.getLongitude())) {
            return;
        }
        // Compares the distance between the message's stored coordinates and the current location
        // with the user's sign-out limit; beyond it a failure toast is shown.
        double distance = GeoDistance.haversineDistance(Double.parseDouble(payload.getLatitude()),
                Double.parseDouble(payload.getLongitude()), info.getLatitude(), info.getLongitude());
        if (distance > UserManager.getSignOutDistance(getActivity(), getUserId())) {
            hideProgress();
            toast(R.string.sign_out_fail_toast);
            return;
        }

        // Within range, a type "1033" message with the current message's id is sent to the group's
        // messages URI.
        Message m = new Message();
        m.setType("1033");
        m.setId(Long.valueOf(Long.parseLong(currentMessage.getMessageId())));
        m.setGroupNumber(groupNumber);
        MessageManager.getInstance(getAppContext())
                .sendMessage(m, getUserId(), getListType(),
                        new WeakRefResponseListener(this),
                        MessageManager.getMessagesUri(groupNumber));
    }

    @Override
    public void onStateChanged(MGSwipeRefreshListView ptrListView, boolean isStart, MGSwipeRefreshListView.State
            state) {
        // Stores the new state so onScroll can tell whether a pull is in progress.
        updateRefreshHeader(ptrListView);
        refreshState = state;
        switch (state) {
            // Starting a pull hides the keyboard and the refresh progress; reaching
            // release-to-refresh shows it; a reset hides it.
            case PULL_TO_REFRESH:
                hideKeyboard();
                if (isStart) {
                    hideRefreshProgress();
                }
                break;
            case RELEASE_TO_REFRESH:
                if (isStart) {
                    showRefreshProgress();
                }
                break;
            case RESET:
                hideRefreshProgress();
                break;
            default:
                break;
        }
    }

    /**
     * showAnimator and hideAnimator animate the footer only. The new-message view has its own
     * animators.
     */
    private void animateFooter(boolean show) {
        // cancel() also fires onAnimationEnd, so a running hide first finishes by setting the
        // footer GONE; the visibility check then lets the show restart from alpha 0.
        if (show) {
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
            if (footerView.getVisibility() == View.VISIBLE) {
                return;
            }
            showFooter();
            if (showAnimator == null) {
                showAnimator = ObjectAnimator.ofFloat(footerView, "alpha", new float[]{0.0F, 1.0F})
                        .setDuration(300L);
            }
            showAnimator.start();
        } else {
            if (footerView.getVisibility() == View.GONE) {
                return;
            }
            // A hide already in progress is left to finish instead of being restarted.
            if (hideAnimator != null && hideAnimator.isRunning()) {
                return;
            }
            if (hideAnimator == null) {
                // Built once; its end listener sets the footer GONE so it stops taking touches
                // after fading out.
                hideAnimator = ObjectAnimator.ofFloat(footerView, "alpha", new float[]{1.0F, 0.0F})
                        .setDuration(300L);
                hideAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideFooter();
                    }
                });
            }
            hideAnimator.start();
        }
    }

    private void animateNewMsg(boolean show) {
        // Same pattern as animateFooter: cancelling a hide runs its end listener and hides the
        // view before the show restarts.
        if (show) {
            if (newMsgHideAnimator != null) {
                newMsgHideAnimator.cancel();
            }
            if (newMsgView.getVisibility() == View.VISIBLE) {
                return;
            }
            showNewMsg();
            if (newMsgShowAnimator == null) {
                newMsgShowAnimator = ObjectAnimator.ofFloat(newMsgView, "alpha", new float[]{0.0F, 1.0F})
                        .setDuration(300L);
            }
            newMsgShowAnimator.start();
        } else {
            // A hide is neither started for a hidden view nor restarted while one is running.
            if (newMsgView.getVisibility() == View.GONE) {
                return;
            }
            if (newMsgHideAnimator != null && newMsgHideAnimator.isRunning()) {
                return;
            }
            if (newMsgHideAnimator == null) {
                newMsgHideAnimator = ObjectAnimator.ofFloat(newMsgView, "alpha", new float[]{1.0F, 0.0F})
                        .setDuration(300L);
                newMsgHideAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideNewMsg();
                    }
                });
            }
            newMsgHideAnimator.start();
        }
    }

    @Override
    public void onScrollDirectionChanged(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount, boolean toUp) {
        // Scrolling up (toUp true) fades both floating views out; scrolling down fades them in.
        // Nothing happens while floating is off.
        if (floatingEnabled) {
            if (footerView != null) {
                animateFooter(!toUp);
            }
            if (newMsgView != null) {
                animateNewMsg(!toUp);
            }
        }
    }

    @Override
    public void onAppClick(AppsEntryViewPager viewPager, GridView gridView, View item, int position,
                           Object object) {
        // Each tap records the app's use time and sets appOpened. Non-app items open the publish
        // screen for result code 0, which onActivityResult handles.
        ChatContentStore.SearchResultItem searchResultItem = (ChatContentStore.SearchResultItem) object;
        if (searchResultItem != null) {
            TimeLockStore.updateUseTime(getActivity(), getUserId(), groupNumber, searchResultItem.getAppType());
            appOpened = true;
            if (!searchResultItem.isApp()) {
                startActivityForResult(PublishMessage.buildIntentWithType(getActivity(), groupId, groupNumber,
                        groupName, groupType, searchResultItem.getAppType()), 0);
            } else {
                String name = searchResultItem.getAppType();
                if (StringUtils.isEmpty(name)) {
                    return;
                }
                int createMessage = searchResultItem.getCreateFlag();
                int nState = searchResultItem.getState();

                // Apps must be in state YES; others are ignored.
                if (Constants.FindInterfaceFlags.YES.intValue() != nState) {
                    return;
                }

                String mPublishUrl = searchResultItem.getPublishUrl();
                // A publish URL wins over every other route and opens with the group number
                // appended.
                if (!StringUtils.isEmpty(mPublishUrl)) {
                    String url = Utility.appendGroupIdToUrl(mPublishUrl, groupNumber);
                    startActivity(ViewWebPage.createIntent(getActivity(), "", url));
                    return;
                }

                // App type "5000" opens the cards screen and "5033" queries school subscribers,
                // bypassing the create flag.
                if ("5000".equals(name)) {
                    startActivity(NormalActivity.createCardsIntent(getActivity(), groupId, groupName));
                    return;
                } else if ("5033".equals(name)) {
                    requestSchoolSubscribers();
                    return;
                }
                // Apps with the create flag open the publish screen for their type; the rest open
                // their URL, or nothing when it is empty.
                if (createMessage == Constants.FindInterfaceFlags.YES.intValue()) {
                    startActivity(PublishMessage.buildIntentWithType(getActivity(), groupId, groupNumber, groupName,
                            groupType, name));
                } else {
                    String urlStr = searchResultItem.getUrl();
                    if (StringUtils.isEmpty(urlStr))
                        return;

                    startActivity(NormalActivity.createAppIntent(getActivity(), urlStr));
                }
            }
        }
    }

    protected void bindPublishFooter() {
        // Needs a selected group. It turns off the duty permission, sets the parent id, then binds
        // the footer to the current group and tab.
        if (publishFooter != null && groupNumber != null) {
            publishFooter.setDutyPerssion(false);
            publishFooter.setParentId(parentId);
            publishFooter.bind(this, "", groupId, groupNumber, groupName, groupType, getTab(), getUserId());
        }
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
        // The view is hidden immediately, cancelling any fade, and the flag remembers to restore
        // it.
        keyboardHidNewMsg = newMsgView != null && newMsgView.getVisibility() == View.VISIBLE;
        if (keyboardHidNewMsg) {
            if (newMsgHideAnimator != null) {
                newMsgHideAnimator.cancel();
            }
            hideNewMsg();
        }
    }

    @Override
    public boolean onKeyboardHidden(int tag) {
        boolean handled = super.onKeyboardHidden(tag);
        if (keyboardHidNewMsg) {
            // Waits 200 ms, then shows again through showNewMsg, which rechecks every condition; a
            // detached fragment skips it.
            newMsgView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    showNewMsg();
                }
            }, 200L);
        }
        return handled;
    }

    protected void hideNewMsg() {
        if (newMsgView != null) {
            // Clearing the animation keeps a running fade from drawing the view after it goes
            // GONE.
            newMsgView.clearAnimation();
            newMsgView.setVisibility(View.GONE);
        }
        if (newMsgNumberView != null) {
            newMsgNumberView.setNumber(0);
        }
    }

    private void onUnreadCountChanged(Integer unreadCount) {
        this.unreadCount = unreadCount;
        // Any positive count shows the view (subject to showNewMsg's checks); zero hides it.
        if (NumberUtils.unboxInteger(this.unreadCount).intValue() > 0) {
            showNewMsg();
        } else {
            hideNewMsg();
        }
    }

    protected void showNewMsg() {
        // The floating-layer switch wins over everything else.
        if (!showFloatingLayer) {
            hideNewMsg();
            return;
        }
        // Shown only when the course is not read-only, the chapter is not special, the user is not
        // a teacher unless teacherShowNewMsg is set, the session is not a proxy, and the count is
        // non-zero.
        if (!isCourseReadOnly()
                && !isSpecialChapter()
                && (!CommConfig.isTeacher(userType) || teacherShowNewMsg)
                && !UserInfo.getInstance().isProxy
                && NumberUtils.unboxInteger(unreadCount).intValue() != 0) {
            if (newMsgView != null) {
                newMsgView.clearAnimation();
                newMsgView.setAlpha(1f);
                newMsgView.setVisibility(View.VISIBLE);
            }
            if (newMsgNumberView != null) {
                if (floatingLayerFlag == null) {
                    // Read once from preferences and cached in floatingLayerFlag.
                    floatingLayerFlag = PreferenceUtils.getFlag(getActivity(), "show_floating_layer_new_msg");
                }
                if (floatingLayerFlag) {
                    newMsgNumberView.setNumber(0);
                } else {
                    newMsgNumberView.setNumber(0);
                }
            }
        } else {
            hideNewMsg();
        }
    }

    private void showNewNoticeCount(Integer count) {
        if (newNoticeBar == null) {
            return;
        }
        // A positive count fades the bar in over 400 ms and schedules what 3 one second after the
        // fade ends, which fades it out. Null or zero hides it at once.
        if (count != null && count.intValue() > 0) {
            noticeText.setText(getString(R.string.main_new_notify_count_fmt, count));
            newNoticeBar.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(newNoticeBar, "alpha", new float[]{0.0F, 1.0F});
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator);
            set.setDuration(400L);
            set.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    handler.sendEmptyMessageDelayed(3, 1000L);
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    newNoticeBar.setVisibility(View.VISIBLE);
                }
            });
            set.start();
            return;
        }
        newNoticeBar.setVisibility(View.GONE);
    }

    @Override
    public void onPraise(Object schoolNotifyData, Object homeRefreshenableSchoolData, boolean focus) {
        // Praise is turned off for group type "9".
        if ("9".equals(groupType)) {
            return;
        }
        super.onPraise(schoolNotifyData, homeRefreshenableSchoolData, focus);
    }

    @Override
    public void onDismiss(AppsEntryLayout v) {
        if (!isAdded()) {
            return;
        }
        // Removes the dismissed apps entry from its container so the next open adds a fresh one.
        if (appsContainer != null) {
            appsContainer.removeView(appsEntryLayout);
        }
    }

    @Override
    public void onPageSelected(int v) {
    }

    public void setNotifyData(NotifyLogic.NotifyData nd) {
        // Stores the data and redraws the header, which shows it.
        this.notifyData = nd;
        refreshGroupHeader();
    }

    @Override
    public void onItemAction(int v) {
        // Item actions are ignored for group types "9", "8" and "5".
        if (!"9".equals(groupType) && !"8".equals(groupType) && !"5".equals(groupType)) {
            super.onItemAction(v);
        }
    }

    protected void refreshGroupHeader() {
        throw null;
    }

    protected View createHeaderView() {
        throw null;
    }

    @Override
    public void onReply(String msgId, String sender) {
        // Replies are turned off for group type "9".
        if ("9".equals(groupType)) {
            return;
        }
        super.onReply(msgId, sender);
    }

    private void applyGroupStatus(int status) {
        // Example: status 2 for a non-manageable user turns floating off and hides the new-message
        // view; status 1, or any status for a manageable user, turns it on and tries to show the
        // view.
        if (status != 1 && !ClientInfo.isManageable()) {
            showFloatingLayer = false;
            floatingEnabled = false;
            hideNewMsg();
        } else {
            floatingEnabled = true;
            showFloatingLayer = true;
            showNewMsg();
        }
    }

    public void setGroup(String groupId, String groupNumber, String groupName, String groupType, String subType,
                         boolean forceRefresh, ArrayList<ChatContentStore.SearchResultItem> apps,
                         String avatarKey) {
        // Selecting the same group again only refreshes, and only when forceRefresh is set;
        // sourceUri is created first if it is still missing.
        if (groupId != null && groupId.equals(this.groupId)) {
            if (forceRefresh) {
                if (sourceUri == null) {
                    sourceUri = MessageManager.getMessagesUri(groupNumber);
                }
                refresh();
            }
            return;
        }
        this.groupName = groupName;
        this.groupId = groupId;
        this.groupNumber = groupNumber;
        // The cache is filled before anything else reads group info, so findGroup uses the new
        // group's row.
        cachedGroupInfo = bindGroupInfo();
        unreadCleared = false;
        sendMessageToGroup(getUserId(), groupNumber);
        // Bumping the serial and cancelling the call makes onResponse drop any page still coming
        // for the previous group.
        requestSerial++;
        if (messageCall != null) {
            messageCall.cancel();
        }
        retryCount = 0;
        // Resets the list views' scroll and internal state so the new group starts at the top.
        ViewResetUtils.reset(refreshListView);
        ViewResetUtils.reset(refreshListView.getRefreshableView());
        if (emotionPanel != null && emotionPanel.getVisibility() == View.VISIBLE) {
            emotionPanel.hide();
        }
        floatingEnabled = false;
        ViewUtil.setVisibleState(publishFooter, false);
        if (inputPanel != null && inputPanel.isShowing()) {
            inputPanel.dismiss();
        }
        // A search preference flag shows the search badge with -1.
        if (searchNumberView != null && PreferenceUtils.getFlag(getActivity(), "show_floating_layer_search")) {
            searchNumberView.setNumber(-1);
        }
        this.subType = subType;
        // onGroupTypeChanged runs only when a non-null type differs from the current one; the
        // assignment further down then stores the given type in every case.
        if (groupType != null && !groupType.equals(this.groupType)) {
            this.groupType = groupType;
            onGroupTypeChanged();
        }
        if (ViewUtil.isNotNull(columnEntryView)) {
            // The column entry appears only when the type and subtype allow a column and the group
            // is not a school.
            columnEntryView.setVisibility(CommConfig.showColumn(this.groupType, this.subType)
                    && !CommConfig.isSchool(groupType) ? View.VISIBLE : View.GONE);
        }
        if (ViewUtil.isNotNull(loadImage)) {
            loadImage.bind(avatarKey, this.groupType);
        }
        bindPublishFooter();
        SessionController.getInstance().setGroupNumber(groupNumber);
        SessionController.getInstance().addListener(this);
        // The user's type in this group is read again, "1" when there is no group number, and
        // passed to the adapter and updateParentEntry.
        String levelType;
        if (!StringUtils.isEmpty(this.groupNumber)) {
            levelType = ChatContentStore.GroupMemberEntity.queryUserType(getActivity(), this.groupNumber,
                    getUserId(), getUserId());
        } else {
            levelType = "1";
        }
        userType = levelType;
        if (adapter != null) {
            adapter.setUserType(userType);
        }
        this.groupType = groupType;
        refreshGroupHeader();
        // Load-more stays off until the first page response sets it from the server's has-more
        // flag.
        refreshListView.setCanLoadMore(false);
        refreshListView.reset();
        refreshListView.setVisibility(View.VISIBLE);
        ViewUtil.setVisibleState(listView, false);
        if (groupId != null) {
            // With apps provided, group type "23" hides the new-message view for read-only courses
            // or special chapters; other types show the footer and turn floating on when
            // isFooterEnabled allows. Without apps the default set is shown.
            if (apps != null && !apps.isEmpty()) {
                setApps(apps);
                if ("23".equals(this.groupType)) {
                    if (isCourseReadOnly() || isSpecialChapter()) {
                        hideNewMsg();
                    }
                } else if (isFooterEnabled(groupNumber, groupType)) {
                    if (footerView != null) {
                        showFooter();
                        floatingEnabled = true;
                    }
                } else {
                    hideFooter();
                    hideNewMsg();
                }
            } else {
                showDefaultApps();
            }
            refreshGroupByNumber(groupNumber);
            sourceUri = MessageManager.getMessagesUri(groupNumber);
            Bundle bundle = new Bundle(2);
            bundle.putString("group_id", groupId);
            bundle.putString("group_number", groupNumber);
            // Clearing groupLoader forces onCreateLoader to build a loader for the new group.
            // restartLoader then calls onCreateLoader(1) again, which returns that stored
            // instance.
            groupLoader = null;
            groupLoader = (GroupMessageLoader) onCreateLoader(1, bundle);
            LoaderManager loaderManager = getLoaderManager();
            loaderManager.restartLoader(1, bundle, this);
            refreshListView.getRefreshableView().setSelection(0);
            // The refresh progress shows only for groups with no successful "down" page yet.
            if (loadedGroups == null || !loadedGroups.contains(groupNumber)) {
                showRefreshProgress();
            }
            // When pull-to-refresh is allowed the list view drives the refresh; otherwise
            // refresh() starts the network request directly.
            refreshListView.setCanRefresh(canRefresh());
            if (canRefresh()) {
                refreshListView.setRefreshing(false);
            } else {
                refresh();
            }
            updateParentEntry(levelType);
            loadAdminState();
            loadAppCount();
            Handler hd = handler;
            if (hd != null) {
                // what 4 makes handleMessage run loadGroupState from the handler.
                hd.sendEmptyMessage(4);
            }
            // Only the OEM config loads notify data. initLoader makes sure loader 1112 exists, and
            // restartLoader makes it reload for this group.
            if (Env.appConfig instanceof OemAppConfig) {
                loaderManager.initLoader(1112, bundle, this);
                loaderManager.restartLoader(1112, bundle, this);
            }
            return;
        }
        // A null group id clears the screen and destroys loader 1 so no old messages stay bound.
        hideFooter();
        hideNewMsg();
        hideAppsEntry();
        refreshListView.setVisibility(View.GONE);
        getLoaderManager().destroyLoader(1);
    }

    protected void completeRefresh(boolean latest) {
        // The pull indicator always completes; the title progress is hidden only for "down"
        // refreshes.
        refreshListView.onRefreshComplete();
        if (latest) {
            hideRefreshProgress();
        }
    }

    public void setCardSource(String source) {
        cardSource = source;
    }

    public void setParentId(String id) {
        parentId = id;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    protected void onNotifyEntryClick(View view) {
        // Without a tag the notify list opens. With a tag the view holds a Message, which opens
        // directly once its parent id is known.
        Object tag = view.getTag(R.id.custom_id);
        if (tag == null) {
            if (groupNumber != null) {
                Intent intent = NotifyList.createIntent(getActivity(), groupId, groupNumber, groupName, groupType);
                NotifyList.setShowAll(intent, true);
                startActivity(intent);
            }
        } else {
            Message message = (Message) tag;
            String parentMsgId = message.getParentId();
            String msgType = message.getType();
            // An empty parent id is looked up locally. If that also fails, the message is
            // requested from the server and the tap ends here.
            if (StringUtils.isEmpty(parentMsgId)) {
                String msgId = String.valueOf(message.getId());
                parentMsgId = ChatContentStore.MessageTable.queryParentId(getActivity(), getMessageUri(), msgId,
                        getUserId());
                if (StringUtils.isEmpty(parentMsgId)) {
                    Message request = new Message();
                    request.setId(Long.valueOf(Long.parseLong(msgId)));
                    request.setGroupNumber(groupNumber);
                    request.setType(msgType);
                    Utility.fillMessageSender(request);
                    getMessageManager().requestMessage(request, getUserId(), getListType(), getMessageUri(),
                            new WeakRefResponseListener(this));
                    return;
                }
            }
            String relationId = message.getRelationId();
            // The target is the relation id, or the sender when that is empty; type "1255" always
            // uses the sender.
            String target = StringUtils.isEmpty(relationId) ? message.getUserId() : relationId;
            openMessage(msgType, "1255".equals(msgType) ? message.getUserId() : target, message.getContent(),
                    parentMsgId, null, null);
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean handleMessage(android.os.Message msg) {
        // Handles the codes posted by the observers, receivers and animations of this class; any
        // other code goes to the base class. Handled codes return false, except what 4, which
        // returns loadGroupState's result.
        switch (msg.what) {
            case 2:
                loadAdminState();
                break;
            case 3:
                hideNewNoticeBar();
                break;
            case 4: {
                return loadGroupState();
            }
            case 8: {
                Intent zIntent = (Intent) msg.obj;
                if (zIntent == null) {
                    break;
                }
                String status = zIntent.getAction();
                // A wifi state of CONNECTED hides the banner at once; every other broadcast
                // rechecks the network through updateOfflineView.
                if ("android.net.wifi.STATE_CHANGE".equals(status)) {
                    Parcelable parcelableExtra = zIntent
                            .getParcelableExtra("networkInfo");
                    if (null != parcelableExtra) {
                        NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                        NetworkInfo.State state = networkInfo.getState();
                        if (state == NetworkInfo.State.CONNECTED) {
                            if (offlineView != null) {
                                offlineView.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }
                }

                updateOfflineView();
                break;
            }

            case 9: {
                String currentUserType = UserInfo.getInstance().getUserType();
                // The admin observer's change applies teacher state only for a teacher,
                // non-visitor user with a selected group whose row exists.
                if (!CommConfig.isTeacher(currentUserType)) {
                    return false;
                }
                if (isVisitor) {
                    return false;
                }
                if (StringUtils.isEmpty(groupNumber)) {
                    return false;
                }
                ChatContentStore.GroupEntity ge = ChatContentStore.GroupEntity.findByNumber(getActivity(),
                        getGroupUri(), groupNumber, getUserId());
                if (ge == null) {
                    return false;
                }
                applyTeacherState(ge);
                break;
            }
            case 10: {
                // Cancels a running hide, shows the view and fades it in over 300 ms, reusing the
                // same animator animateNewMsg uses.
                if (newMsgHideAnimator != null) {
                    newMsgHideAnimator.cancel();
                }
                showNewMsg();
                if (newMsgShowAnimator == null) {
                    newMsgShowAnimator = ObjectAnimator.ofFloat(newMsgView, "alpha", new float[]{0.0F, 1.0F})
                            .setDuration(300L);
                }
                newMsgShowAnimator.start();
                break;
            }
            default:
                return super.handleMessage(msg);
        }

        return false;
    }

    private void applyTeacherState(ChatContentStore.GroupEntity ge) {
        // The new-message view is allowed only when the view exists, the group status is 1 and its
        // show flag is 1; otherwise teacherShowNewMsg is cleared and the view hidden.
        if (newMsgView != null && ge.getStatus() == 1) {
            if (ge.getShowNewMsg() == 1) {
                teacherShowNewMsg = true;
                showNewMsg();
            } else {
                teacherShowNewMsg = false;
                hideNewMsg();
            }
        } else {
            teacherShowNewMsg = false;
            hideNewMsg();
        }
    }

    @Override
    protected void onResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped.
        if (!isAdded())
            return;

        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            case 1024:
            case 1084:
            case 1085: {
                MessageManager.PageRequest pageInfo = (MessageManager.PageRequest) request.getData();
                // Only the response to the newest list request, tracked by requestSerial, changes
                // the list.
                if (pageInfo.getSerial() != requestSerial) {
                    break;
                }

                TemplateListResp resp = (TemplateListResp) response.getData();
                Message lastMessage = pageInfo.getMessage();
                String refreshType = lastMessage.getDirection();

                if (resp != null && resp.getCode() == 1) {
                    // A missing remain count becomes 0, which stops onLoadMore from paging for
                    // list type 1.
                    pageCursor = resp.getRemainCount() == null ? 0 : resp.getRemainCount().intValue();
                    hasMoreState = resp.getHasMore();
                    if ("down".equals(refreshType)) {
                        showNewNoticeCount(resp.getNewCount());
                        String number = lastMessage.getGroupNumber();
                        if (loadedGroups == null) {
                            loadedGroups = new ArrayList<String>();
                        }
                        if (!loadedGroups.contains(number)) {
                            loadedGroups.add(number);
                        }
                    }
                    // A false from handleMessageList means the refresh was already completed or a
                    // follow-up request took over, so only the load-more state is set here. Any
                    // other outcome falls through to completeRefresh below.
                    if (response.getBusinessCode() == 1 && !handleMessageList(pageInfo, resp)) {
                        if (hasMoreState != null && hasMoreState.equals(Constants.FindInterfaceFlags.NO)) {
                            refreshListView.setCanLoadMore(false);
                            if ("down".equals(refreshType)) {
                                List<Message> msgList = resp.getMessages();
                                // A "down" page with no messages and no more data returns before
                                // setNoMore, so no end-of-list marker is shown.
                                if (msgList == null || msgList.isEmpty()) {
                                    return;
                                }
                            }
                            refreshListView.setNoMore(null);
                            return;
                        }
                        refreshListView.setCanLoadMore(true);
                        return;
                    }
                }

                // Completes the refresh for every other outcome, including error responses, then
                // sets load-more from the has-more flag.
                completeRefresh("down".equals(refreshType));
                if (hasMoreState != null && hasMoreState.equals(Constants.FindInterfaceFlags.NO)) {
                    refreshListView.setCanLoadMore(false);
                    refreshListView.setNoMore(null);
                } else {
                    refreshListView.setCanLoadMore(true);
                }
                break;
            }
            case 309: {
                hideProgress();
                GroupResp resp = (GroupResp) response.getData();
                // Records whether the group has any apps; a runtime exception from storing it is
                // logged and ignored.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.handleError(this, getActivity(), response, 0);
                    return;
                }

                List<AppInfo> apps = resp.getApps();

                try {
                    ContentRepository.getInstance(getAppContext())
                            .updateHasApps(groupType, groupId, groupNumber, groupName, apps != null && !apps.isEmpty());
                } catch (AndroidRuntimeException e) {
                    FileLogger.logError("CardMessageListFragment", "fromJson error", e);
                }
                break;
            }
            case 1071:
                hideProgress();
                // This response only triggers a fresh refresh.
                refresh();
                return;
            case 5122: {
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    List<GroupInfo> groups = groupResp.getGroups();
                    if (groups == null || groups.isEmpty()) {
                        return;
                    }
                    // Opens the column of the first group returned; an empty list does nothing.
                    GroupBaseInfo info = groups.get(0);
                    startActivity(NormalActivity.createColumnIntent(getActivity(),
                            groupNumber, groupName, String.valueOf(info.getId())));
                    return;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }
            case 10506: {
                hideProgress();
                SubscriberResp subscriberResp = (SubscriberResp) response.getData();
                if (subscriberResp != null && subscriberResp.getCode() == 1) {
                    List<GroupRelationInfo> relations = subscriberResp.getRelations();
                    if (relations == null || relations.isEmpty()) {
                        return;
                    }
                    // Opens a history search (type 2, message type "1005") for the first
                    // subscriber returned.
                    GroupRelationInfo subscriberInfo = relations.get(0);
                    if (subscriberInfo == null) {
                        return;
                    }
                    BaseSearchFragment.SearchArguments arguments = new BaseSearchFragment.SearchArguments(groupId,
                            groupNumber, groupType, groupName);
                    arguments.setSearchType(2);
                    arguments.setFrom("history");
                    arguments.setMessageType("1005");
                    arguments.setUserId(subscriberInfo.getRelationUserId());
                    arguments.setUserName(subscriberInfo.getName());
                    startActivity(NormalActivity.createSearchResultIntent(getActivity(), arguments));
                    return;
                }
                UIAction.handleError(this, getActivity(), response, 0);
                return;
            }
            case 15: {
                CommonResp commonResp = (CommonResp) response.getData();
                if (commonResp == null) {
                    UIAction.handleError(this, getActivity(), response, 0);
                    return;
                }
                // Code 14 in this response shows the add-parent header.
                if (commonResp.getCode() == 14) {
                    showAddParentEntry();
                }
                break;
            }
            default:
                super.onResponse(response);
                break;
        }
    }

    private void loadGroupInfoFromTemplate() {
    }

    @Override
    public void onPanelStateChanged(int v) {
        // Floating animations run only while the panel is in state 0, and the flag is left
        // untouched for proxy sessions.
        if (newMsgView != null && !UserInfo.getInstance().isProxy) {
            floatingEnabled = v == 0;
        }
    }

    @Override
    protected String getAppUrl(String gid) {
        // Returns the URL of the app stored under that key, or null.
        if (appMap != null) {
            ChatContentStore.SearchResultItem item = appMap.get(gid);
            if (item != null) {
                return item.getUrl();
            }
        }
        return null;
    }

    protected boolean onNoMessages(String direction) {
        // A "down" page with nothing new completes and turns off load-more; an "up" page keeps
        // load-more on. Returning false tells onResponse the refresh is already completed.
        if ("down".equals(direction)) {
            completeRefresh(true);
            refreshListView.setCanLoadMore(false);
        } else {
            completeRefresh(false);
            refreshListView.setCanLoadMore(true);
        }
        return false;
    }

    protected boolean handleMessageList(MessageManager.PageRequest pageInfo, TemplateListResp resp) {
        List<Message> messageList = resp.getMessages();
        Message lastMessage = pageInfo.getMessage();
        String refreshType = lastMessage.getDirection();
        // A non-empty page ends by anchoring the cursor loader on the last usable message and
        // reloading; an empty page anchors from local data or goes to onNoMessages. A true result
        // lets onResponse complete the refresh.
        boolean isGettingNewMsgs = "down".equals(refreshType);
        if (messageList != null && !messageList.isEmpty()) {
            ArrayList<String> checkList = null;
            String createTime = null;
            Long lastMessageId = null;
            boolean hasDeleted = false;
            int count = 0;
            boolean allNew = true;
            // Entries without an id are skipped; "d" entries count as deletions; any other flag
            // than "n" clears allNew. createTime and lastMessageId end up from the last counted
            // entry.
            for (Message obj : messageList) {
                if (obj == null) {
                    continue;
                }
                Long id = obj.getId();
                if (id == null) {
                    continue;
                }
                String flag = obj.getFlag();
                if ("d".equals(flag)) {
                    hasDeleted = true;
                    allNew = false;
                    continue;
                }
                if (!"n".equals(flag)) {
                    allNew = false;
                }
                count++;
                createTime = obj.getCreateTime();
                // Ids are collected for the local check only on "up" pages.
                if (!isGettingNewMsgs) {
                    if (checkList == null) {
                        checkList = new ArrayList<String>();
                    }
                    checkList.add(String.valueOf(id));
                }
                lastMessageId = id;
            }

            // A page with only skipped entries returns true, reloading the cursor loader first
            // when retryCount is above 0.
            if (!hasDeleted && count < 1) {
                if (retryCount > 0) {
                    retryCount = 0;
                    reloadCursorLoader();
                }
                return true;
            }

            if (checkList != null && !checkList.isEmpty()) {
                ArrayList<String> messageIds = ChatContentStore.MessageIdTable.queryExisting(getActivity(),
                        checkList.toArray(new String[checkList.size()]), getUserId());
                boolean needGetFromNetwork = false;
                if (messageIds != null) {
                    // Example: 5 ids checked and 4 returned gives 5-4=1, at most 2, so an older
                    // page is fetched from the last message's time. 5 checked and 1 returned gives
                    // 4 and no fetch. Two or fewer ids never trigger a fetch.
                    needGetFromNetwork = checkList.size() > 2 && checkList.size() - messageIds.size() <= 2;
                    messageIds.clear();
                }
                checkList.clear();

                if (needGetFromNetwork) {
                    long lastTimestamp;
                    String lastTime;
                    // The page's last create time is used when present; otherwise the stored time
                    // of the last message id, if positive, is formatted.
                    if (StringUtils.isEmpty(createTime)
                            && (lastTimestamp = ChatContentStore.MessageTable.queryCreateTime(getActivity(),
                            getMessageUri(), String.valueOf(lastMessageId), getUserId())) > 0L) {
                        lastTime = DateUtils.formatTime(getActivity(), lastTimestamp);
                    } else {
                        lastTime = createTime;
                    }
                    if (!StringUtils.isEmpty(lastTime)) {
                        GetMessageListOptions options = new GetMessageListOptions();
                        options.setDirection("up");
                        options.setTime(lastTime);
                        requestMessageListWithCursor(options);
                        return false;
                    }
                }
            }

            // A page of only "n" messages on a "down" refresh skips anchoring and only checks
            // whether paging should stop.
            if (allNew && isGettingNewMsgs) {
                return !checkNoMore(refreshType, count, messageList);
            }

            long createTimestamp;
            // The anchor time comes from the stored row when the page has no create time; a
            // negative result reloads the loader as is.
            if (StringUtils.isEmpty(createTime)) {
                createTimestamp = ChatContentStore.MessageTable.queryCreateTime(getActivity(), getMessageUri(),
                        String.valueOf(lastMessageId), getUserId());
                if (createTimestamp < 0L) {
                    reloadCursorLoader();
                    return true;
                }
            } else {
                Date date = DateUtils.parse(getActivity(), createTime);
                if (date == null) {
                    return true;
                }
                createTimestamp = date.getTime();
            }

            Loader loader = getLoaderManager().getLoader(1);
            if (loader == null) {
                return true;
            }
            GroupMessageLoader messageLoader = (GroupMessageLoader) loader;
            // On a "down" page the anchor moves only if the last message is not older than the
            // newest one shown (messages.get(0)), or if nothing is shown yet. "Up" pages always
            // move it.
            if (isGettingNewMsgs) {
                synchronized (dataLock) {
                    if (messages != null && !messages.isEmpty()) {
                        if (createTimestamp >= messages.get(0).getCreateTime()) {
                            messageLoader.setAnchor(String.valueOf(lastMessageId), createTimestamp);
                        }
                    } else {
                        messageLoader.setAnchor(String.valueOf(lastMessageId), createTimestamp);
                    }
                }
            } else {
                messageLoader.setAnchor(String.valueOf(lastMessageId), createTimestamp);
            }

            messageLoader.onContentChanged();
            return !checkNoMore(refreshType, count, messageList);
        }
        // Without a local cache an empty page goes straight to onNoMessages.
        if (!useLocalCache()) {
            return onNoMessages(refreshType);
        }
        Loader loader = getLoaderManager().getLoader(1);
        if (loader == null) {
            return true;
        }
        GroupMessageLoader messageLoader = (GroupMessageLoader) loader;
        // An empty "down" page clears the anchor (null, -1). An empty "up" page anchors at the
        // local time before the requested message, or goes to onNoMessages when there is none.
        if (isGettingNewMsgs) {
            messageLoader.setAnchor(null, -1L);
        } else {
            Date date = DateUtils.parse(getActivity(), lastMessage.getCreateTime());
            if (date == null) {
                return true;
            }
            long createTimestamp = queryPreviousTime(date, groupNumber);
            if (createTimestamp < 0L) {
                return onNoMessages(refreshType);
            }
            messageLoader.setAnchor(null, createTimestamp);
        }
        messageLoader.onContentChanged();
        return true;
    }

    protected boolean checkNoMore(String refreshType, int size, List<Message> messageList) {
        // Ends paging only without a local cache, on a "down" page, when the server reports
        // has-more NO: the refresh is completed, load-more turned off and true returned.
        if (!useLocalCache() && "down".equals(refreshType)) {
            if (hasMoreState != null && hasMoreState.equals(Constants.FindInterfaceFlags.NO)) {
                if (getListType() != 3) {
                    if (hasMoreState == null || !hasMoreState.equals(Constants.FindInterfaceFlags.NO)) {
                        return false;
                    }
                }
                completeRefresh("down".equals(refreshType));
                refreshListView.setCanLoadMore(false);
                return true;
            }
        }
        return false;
    }

    protected void prepareCursorOptions(final GetMessageListOptions options) {
        options.setGroupNumber(groupNumber);
        options.setQueryType("groupId");
        applyMessageType(options);
    }

    protected void applyMessageType(final GetMessageListOptions options) {
        // Group type "23" lists only message type "1199", the same filter the category search in
        // the item click handler uses.
        if ("23".equals(groupType)) {
            options.setMessageType("1199");
        }
    }

    @Override
    public void onRecentAppsChanged(LinkedList<ChatContentStore.SearchResultItem> list) {
        if (!isAdded()) {
            return;
        }
        BaseQuickAdapter appAdapter = mAppMatrixViewAdapter;
        if (appAdapter != null) {
            List data = appAdapter.getData();
            List<ChatContentStore.SearchResultItem> recentApps = SessionController.getInstance()
                    .getRecentApps(groupNumber);
            // An empty app list is neither changed nor saved.
            if (Utility.isEmpty((Collection) data)) {
                return;
            }
            ChatContentStore.SearchResultItem first = (ChatContentStore.SearchResultItem) data.get(0);
            // When the first item is the recently-used hint and there are recent apps, the hint is
            // removed, and for each app in list the first equal item is removed from the data.
            if (getString(R.string.recently_use_hint).equals(first.getTitle())
                    && Utility.isNotEmpty((Collection) recentApps)
                    && Utility.isNotEmpty((Collection) data) && Utility.isNotEmpty((Collection) list)) {
                data.remove(0);
                for (ChatContentStore.SearchResultItem item : list) {
                    Iterator iterator = data.iterator();
                    while (iterator.hasNext()) {
                        if (((ChatContentStore.SearchResultItem) iterator.next()).equals(item)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
            // The result is saved for the group and the matrix redrawn.
            ContentRepository.getInstance(getAppContext()).saveApps(getActivity(), groupNumber, data);
            mAppMatrixViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The include flags are read by onCreateLoader, so changes take effect only when a new loader
     * is built.
     */
    protected boolean includeApps() {
        return true;
    }

    protected boolean includeSysMessages() {
        return !"5".equals(groupType);
    }

    protected boolean includeMembers() {
        return true;
    }

    protected boolean includeReplies() {
        return !"5".equals(groupType);
    }

    protected boolean includePraises() {
        return !"5".equals(groupType) && !"22".equals(groupType);
    }

    /**
     * Hook called before each loaded list is swapped into the adapter.
     */
    protected void onBindAdapter(MessageCardAdapter cardAdapter) {
    }

    /**
     * Lets subclasses hide the footer and the new-message view for a group when apps are provided.
     */
    protected boolean isFooterEnabled(String number, String type) {
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /**
     * Throws AbstractMethodError, so a subclass that calls it has to override it.
     */
    protected void initHeader() {
        throw new AbstractMethodError();
    }

    /**
     * Throws AbstractMethodError, so a subclass that needs a layout id has to override it.
     */
    protected int getLayoutResId() {
        throw new AbstractMethodError();
    }
}
