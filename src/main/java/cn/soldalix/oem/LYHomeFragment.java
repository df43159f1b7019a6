/*
 * Drives a home screen built as a list fragment whose header rows hold a banner carousel, a
 * horizontally scrolling app row and a rotating notice strip. Each of these is filled from a
 * network response that handleResponse routes by request id. Home apps are first drawn from a
 * cache keyed by the user id and 368, then requested again, and both paths end in showAppList.
 * Taps on apps branch on each app's sign name into course, portal, attendance-group or generic app
 * requests. A local broadcast receiver, registered in onActivityCreated and released in onDestroy,
 * saves the current group's newest message text.
 */
package cn.soldalix.oem;

import cn.soldalix.groups.logic.content.ProviderUris;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.CourseLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.NotifyLogic;
import cn.soldalix.groups.logic.ShareDialogHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.home.HomeLogic;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.home.HomeItems;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContents;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.TemplateListResp;
import cn.soldalix.groups.logic.transport.data.UserFileResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.oem.base.OemBaseFragment;
import cn.soldalix.oem.view.BannerView;
import cn.soldalix.oem.view.IndexBannerView;
import cn.soldalix.oem.view.NoticeView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the banner's click listener and as the app row's long-click listener, besides handling
 * its own view clicks through onClick.
 */
@FragmentName("LYHomeFragment")
public class LYHomeFragment extends OemBaseFragment implements
        BannerView.BannerItemClickListener<cn.soldalix.groups.logic.transport.data.BannerResp.BannerItem>,
        BaseQuickAdapter.OnItemLongClickListener {

    /**
     * Created lazily on the first broadcast that carries new text, then reused.
     */
    private NotifyLogic messageSender;
    private TextView searchHint;
    private IndexBannerView<cn.soldalix.groups.logic.transport.data.BannerResp.BannerItem> bannerView;
    private NoticeView noticeView;

    private RecyclerView recyclerView;
    private IndexAppAdapter appAdapter;
    /**
     * Header row that wraps recyclerView; the two are always shown or hidden together.
     */
    private View appView;
    private UserManager userManager;
    /**
     * Built from the attendance-group response and reused on later taps until it reports itself
     * released.
     */
    private ActionMenu groupPicker;
    /**
     * Set in onActivityCreated; openAppPage relies on it, so app taps only work after that call.
     */
    private HomeLogic homeLogic;
    /**
     * Kept so onDestroy can unregister it and drop the reference.
     */
    private MGReceiver latestMessageReceiver;
    /** The latest message kept for each group, by group id. */
    private java.util.HashMap<String, NotifyLogic.LatestMessage> latestMessages = new java.util.HashMap<>();

    /**
     * Hiding the header as well as the list keeps an empty app row from leaving a blank band in
     * the list.
     */
    private void setAppViewVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
        appView.setVisibility(visibility);
    }

    private void openAppPage(String appId) {
        homeLogic.openApp(getUserId(), appId, getResponseListener());
    }

    /**
     * Sets an empty arguments bundle; no arguments are read by this fragment.
     */
    public static LYHomeFragment newInstance() {
        LYHomeFragment fragment = new LYHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before anything touches appAdapter or recyclerView, which is why onViewCreated
     * calls it before setting the long-click listener.
     */
    private void initAppList() {
        appView = addHeader(R.layout.ly_index_app_view);
        recyclerView = appView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        appAdapter = new IndexAppAdapter();
        recyclerView.setAdapter(appAdapter);
        // The value is used as the gap in front of each item, not as the item's own width.
        int itemWidth = computeItemWidth();
        final int leftMargin = getResources().getDimensionPixelOffset(R.dimen.global_margin_left);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                // First item gets the page margin on its left, each later item gets the computed
                // gap, and the last item also gets the margin on its right; with margin 30 and gap
                // 73, item 0 is offset 30 and item 1 is offset 73.
                outRect.set(pos == 0 ? leftMargin : itemWidth, 0, pos == appAdapter.getItemCount() - 1 ? leftMargin : 0, 0);
            }
        });
        appAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppInfo info = (AppInfo) adapter.getItem(position);
                String signName = info.getSignName();
                // Records an analytics event named by the sign name before the tap is dispatched.
                MobclickAgent.onEvent(getActivity(), signName);
                switch (signName) {
                    case "1237":
                        new CourseLogic(getAppContext()).requestDefaultCourse(getResponseListener());
                        break;
                    case "1302":
                        // UserManager is only built the first time the portal app is tapped.
                        if (userManager == null) {
                            userManager = new UserManager(getAppContext());
                        }
                        userManager.requestPortalUrl(getUserId(), getResponseListener());
                        break;
                    case "1325":
                        // With no usable picker, a progress dialog is shown while the groups load,
                        // and the 371 response builds and shows the picker; otherwise the stored
                        // picker is shown again without a request.
                        if (groupPicker == null || groupPicker.isReleased()) {
                            showProgress(R.string.please_wait);
                            new ClockRequestLogic(getAppContext()).requestAttendanceGroups(getResponseListener());
                        } else {
                            groupPicker.show();
                        }
                        break;
                    default:
                        openAppPage(info.getSignName());
                }
            }
        });
        // Starts hidden; showAppList reveals it only once a response holds at least one app.
        setAppViewVisibility(View.GONE);
    }

    private void initNoticeView() {
        View notify = addHeader(R.layout.notify_view);
        noticeView = notify.findViewById(R.id.flipper);
        // The icon opens a fixed web page whose title comes from a string resource.
        View icon = notify.findViewById(com.huawei.hms.R.id.icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ViewWebPage.createIntent(getActivity(), getString(R.string.cho_ya_edu), "https://www.edu-portal.example"));
            }
        });
    }

    /**
     * Measures one unconstrained item, then spreads the leftover width so four and a half items
     * fit. Example: screen 1080, item 160, margin 30 gives (1080 - 720 - 30) / 4.5 = 73 as the
     * gap.
     */
    private int computeItemWidth() {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.index_app_item, listView, false);
        itemView.measure(0, 0);
        int width = itemView.getMeasuredWidth();
        int itemCount = (int) (4.5f * width);
        return (int) ((KeyboardUtils.getScreenWidth(getActivity()) - itemCount - getResources().getDimensionPixelOffset(R.dimen.global_margin_left)) / 4.5f);
    }

    private void requestHomeData() {
        // Shows the cached copy first, so the row can appear before the request on the next line
        // returns.
        showAppList(loadCache(GroupResp.class, new String[]{getUserId(), String.valueOf(368)}));
        ClockRequestLogic.getInstance(getActivity()).requestHomeApps(getUserId(), new WeakRefResponseListener(this));
    }

    /** The title bar's add button. */
    @Override
    protected void onLeftButtonClick(View view, int position) {
        super.onLeftButtonClick(view, position);
        // Guests are sent to login instead of the add-group screen.
        if (UserInfo.getInstance().guest) {
            startActivity(Login.createIntent(getActivity()));
            return;
        }
        startActivity(NormalActivity.createAddGroupIntent(getActivity()));
    }

    /** The local broadcasts the home page listens to (receiver registered in onActivityCreated). */
    public void onLocalBroadcast(Intent intent) {
        String action = intent.getAction();
        // Without a current group there is no key for latestMessages, so every broadcast is
        // ignored.
        if (currentGroup == null) {
            return;
        }
        if ("action_lastest_message".equals(action)) {
            String text = intent.getStringExtra("text");
            NotifyLogic.LatestMessage latestMessage = latestMessages.get(currentGroup.getGroupId());
            // When the group has no stored entry, a new LatestMessage is used for the comparison.
            if (latestMessage == null) {
                latestMessage = new NotifyLogic.LatestMessage();
            }
            if (StringUtils.isNotEmpty(text)) {
                // Saves only when the text differs from the stored content, so repeated broadcasts
                // of the same text are skipped.
                if (!text.equals(latestMessage.content)) {
                    long createTime = intent.getLongExtra("create_course_by_apply ", 0L);
                    MessageContents.MessageContent msg = new MessageContents.MessageContent();
                    ArrayList<MessageContents.MessageContent> msgList = new ArrayList<>();
                    msgList.add(msg);
                    msg.content = text;
                    msg.groupId = currentGroup.getGroupId();
                    // A broadcast without the time extra falls back to 0 before formatting.
                    msg.createTime = DateUtils.formatTime(getActivity(), createTime);
                    if (messageSender == null) {
                        messageSender = new NotifyLogic(getActivity());
                    }
                    // The single message is wrapped in a list because saveLatestMessages takes a
                    // list.
                    messageSender.saveLatestMessages(msgList, getUserId(), 1);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inherited setup runs before any logic objects or requests are created here.
        initHomeData();
        homeLogic = new HomeLogic(getAppContext());
        // The receiver forwards only the one action named below to onLocalBroadcast.
        latestMessageReceiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int requestCode) {
                onLocalBroadcast(intent);
            }
        }, "action_lastest_message");
        // Replaces the empty map from the field initializer with the stored messages for this
        // user.
        latestMessages = new NotifyLogic(getAppContext()).loadLatestMessages(getUserId());
        // Guests get their data from homeLogic, while signed-in users request home apps below; the
        // message refresh runs for both.
        if (UserInfo.getInstance().guest) {
            homeLogic.loadForGuest(getUserId(), this);
        }
        MessageManager.getInstance(getAppContext()).refresh(getResponseListener());
        if (!UserInfo.getInstance().guest) {
            requestHomeData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The search bar container sends guests to login and everyone else to message search.
            case R.id.container:
                if (UserInfo.getInstance().guest) {
                    startActivity(Login.createIntent(getActivity()));
                    return;
                }
                startActivity(SearchMessage.createIntent(getActivity()));
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Headers are added here in the order banner, app row, notice.
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        UIAction.setRightImageButton(view, R.drawable.ic_home_page_add, this);
        View notify = view.findViewById(R.id.img_btn_container);
        notify.setVisibility(View.VISIBLE);
        final View bannerSource = addHeader(R.layout.banner_view);

        initAppList();

        initNoticeView();
        searchHint = view.findViewById(R.id.hint);
        // The search hint names either the home page or the app, depending on configuration.
        if (CommConfig.useHomePageTitle()) {
            searchHint.setText(getString(R.string.search_message_hint, getString(R.string.home_page)));
        } else {
            searchHint.setText(getString(R.string.search_message_hint, getString(R.string.app_name)));
        }
        view.findViewById(R.id.container).setOnClickListener(this);

        bannerView = bannerSource.findViewById(R.id.banner);
        // 为轮播添加点击
        bannerView.setItemClickListener(this);
        bannerView.setItemRes(R.layout.banner_item);
        // Each banner page shows the item's remark as its title and loads its picture by file id.
        bannerView.setCoverListener(new BannerView.BannerConverter<cn.soldalix.groups.logic.transport.data.BannerResp.BannerItem>() {
            @Override
            public void convert(BannerView banner, View itemView, cn.soldalix.groups.logic.transport.data.BannerResp.BannerItem item) {
                TextView t = itemView.findViewById(com.huawei.hms.R.id.title);
                t.setText(item.remark);
                ImageView url = itemView.findViewById(R.id.img);
                ImageLoader.loadAvatar(getActivity(), item.fileId, url);
            }
        });


        // Placed after initAppList because appAdapter is created there.
        appAdapter.setOnItemLongClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_search_layout;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.home_page_item;
    }


    /**
     * Any change to the list items also re-requests the home apps, except for guests.
     */
    @Override
    protected void onItemsChanged(ArrayList<HomeItems.ChangeInfo> refreshNeedItems) {
        super.onItemsChanged(refreshNeedItems);
        if (!UserInfo.getInstance().guest) {
            requestHomeData();
        }
    }


    @Override
    protected void handleResponse(Response response) {
        // Each case handles one request id; ids not listed fall through to the base class.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 368: {
                Object data = response.getData();
                showAppList((GroupResp) data);
            }
            break;
            case 369: {
                GroupResp resp = (GroupResp) response.getData();
                // The portal address is opened only when the response code is 1 and the address is
                // non-empty; isAuto=1 is appended and the intent is marked auto.
                if (resp == null || resp.getCode() != 1) {
                    return;
                }
                String url = resp.getUrl();
                if (StringUtils.isEmpty(url)) {
                    return;
                }
                url = cn.soldalix.groups.logic.transport.UrlUtils.appendParam(url, "isAuto", "1");
                Intent intent = ViewWebPage.createIntent(getActivity(), "", url);
                ViewWebPage.setAuto(intent, true);
                startActivity(intent);
            }
            break;
            case 360: {
                hideProgress();
                Object b = response.getData();
                cn.soldalix.groups.logic.transport.data.BannerResp data1 = (cn.soldalix.groups.logic.transport.data.BannerResp) b;
                // Banner data replaces the carousel only when it holds at least one media item.
                if (Utility.isNotEmpty(data1.medias)) {
                    bannerView.setNewData(data1.medias);
                    bannerView.refresh();
                    // Auto play starts 5000 ms later, and only if the fragment is still attached
                    // and the banner still exists.
                    bannerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded() || bannerView == null) {
                                return;
                            }
                            bannerView.startAutoPlay();
                        }
                    }, 5 * 1000);
                }
            }
            break;
            case 371: {
                hideProgress();
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp == null) {
                    return;
                }
                List<GroupInfo> groupList = groupResp.data;
                if (Utility.isEmpty(groupList)) {
                    return;
                }
                // Only a non-empty group list reaches the picker; otherwise the progress dialog is
                // simply closed.
                showGroupPicker(groupList);
            }
            break;
            case 46: {
                Object obj = response.getData();
                UserFileResp info = (UserFileResp) obj;
                if (info == null) {
                    return;
                }
                UserFileResp.FileData uploadInfo = info.data;
                final ShareDialogHelper shareDialog = ShareDialogHelper.getInstance(getAppContext());
                // Opens a mini program using the user name and path from the response's data.
                shareDialog.openMiniProgram(getAppContext(), uploadInfo.userName, uploadInfo.path);
            }
            break;

            case 8465: {
                Object obj = response.getData();
                GroupResp groupResp = (GroupResp) obj;
                if (groupResp == null) {
                    return;
                }
                List<GroupInfo> groupList = groupResp.data;
                if (Utility.isEmpty(groupList)) {
                    return;
                }
                //直接进入默认课程
                GroupInfo info = groupList.get(0);
                startActivity(NormalActivity.buildGroupMessageListIntent(getActivity(), info.getGroupId(), info.getGroupNumber(), info.getGroupType(), info.getName()));
            }
            break;
            case 1067: {
                Object obj = response.getData();
                TemplateListResp resp2 = (TemplateListResp) obj;
                List<Message> messageList = resp2.getMessages();
                // Pads an odd count to even; for 3 messages a fourth is added with empty content
                // and no title set.
                if (messageList.size() % 2 != 0) {
                    // 如果是奇数就添加一个空的数据
                    Message message = new Message();
                    message.setContent("");
                    messageList.add(message);
                }
                final List<Message> notices = messageList;
                // Rotates every 5000 ms, with one position for each message in the padded list.
                noticeView.setItems(this, messageList.size(), 5 * 1000, new NoticeView.NoticeItemSource() {
                    @Override
                    public String getItemText(View view, int position) {
                        Message message = notices.get(position);
                        // Ties each shown line to its message through the view's tag.
                        view.setTag(message);
                        return message.getTitle();
                    }

                    @Override
                    public boolean isNew(int position) {
                        Message message = notices.get(position);
                        String time = message.getCreateTime();
                        Date d = DateUtils.parseDate(getActivity(), time);
                        // A notice counts as new when its creation time falls on today's date.
                        return DateUtils.isSameDay(d, new Date());
                    }
                });
            }
            break;

            case 1086: {
                hideProgress();
                Object data2 = response.getData();
                TemplateListResp rsp = (TemplateListResp) data2;
                Message dailyMessage = rsp.getMessage2();
                if (dailyMessage != null) {
                    List<Media> list = dailyMessage.getMedias();
                    if (Utility.isNotEmpty(list)) {
                        int count = 0;
                        String url = null;
                        // Counts the url/link media; url keeps the last one found.
                        for (Media m : list) {
                            if ("url".equals(m.getMediaType()) && "link".equals(m.getSubType())) {
                                url = m.getUrl();
                                count++;
                            }
                        }
                        // Exactly one link opens it in a web page, and the break then leaves the
                        // whole switch; zero or several links fall through to the detail view.
                        if (StringUtils.isNotEmpty(url) && count == 1) {
                            startActivity(ViewWebPage.createIntent(getActivity(), null, url));
                            break;
                        }
                    }
                    //没有唯一链接时，跳到详情
                    String sponsor = dailyMessage.getSponsorId();
                    // Looks up the sponsor's group row for this user; when there is none, nothing
                    // is opened.
                    ChatContentStore.GroupEntity e = ChatContentStore.GroupEntity.query(getActivity(),
                            ProviderUris.Group2.uri,
                            sponsor,
                            getUserId());
                    if (e == null) {
                        break;
                    }
                    startActivity(ViewOfficalAccountMessage.createIntent(getActivity(), e.getId(),
                            e.getNumber(), e.getName(), e.getType(),
                            String.valueOf(dailyMessage.getId()),
                            MessageManager.getMessagesUri(e.getNumber()), false));
                }
            }
            break;
            case 1088: {
                Object messageData = response.getData();
                MessageListResp messResp = (MessageListResp) messageData;
                if (messResp == null || messResp.getCode() != 1) {
                    return;
                }
                // Saves the fetched messages only when the response code is 1.
                new NotifyLogic(getAppContext()).saveLatestMessages(messResp.getMessages(), getUserId(), 1);
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /** A tap on a banner picture opens its address. */
    @Override
    public void onItemClick(cn.soldalix.groups.logic.transport.data.BannerResp.BannerItem item) {
        // Items without an address do nothing.
        if (item == null || StringUtils.isEmpty(item.url)) {
            return;
        }
        startActivity(ViewWebPage.createIntent(getActivity(), item.remark, item.url));
    }

    /** The app row has no long-press action; the press is left to the tap. */
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base class tears down so no broadcast reaches a destroyed
        // fragment.
        if (latestMessageReceiver != null) {
            latestMessageReceiver.unregister();
            latestMessageReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Called both with cached data and with the server response; a null response, a code other
     * than 1 or an empty app list all hide the row.
     */
    private void showAppList(GroupResp resp) {
        if (resp == null || resp.getCode() != 1) {
            setAppViewVisibility(View.GONE);
            return;
        }
        List<AppInfo> applications = resp.getApps();
        if (Utility.isEmpty(applications)) {
            setAppViewVisibility(View.GONE);
            return;
        }
        List<AppInfo> dataList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            dataList.addAll(applications);
        }
        setAppViewVisibility(View.VISIBLE);
        // The adapter receives the response's own app list.
        appAdapter.setNewData(applications);
    }

    /**
     * 显示获取班级信息dlg
     */
    private void showGroupPicker(List<GroupInfo> groups) {
        // Each call builds a new menu and replaces the stored one.
        groupPicker = ActionMenu.create(getActivity());
        groupPicker.setListener(new ActionMenu.ActionMenuListener() {

            @Override
            public void onItemClick(ActionMenu menu, ActionMenu.ActionMenuItem item) {
                GroupInfo groupInfo = (GroupInfo) item.getData();
                if (groupInfo == null) {
                    return;
                }
                startActivity(NormalActivity.newAttendanceReportIntent(getActivity(), groupInfo.getGroupId(), groupInfo.getGroupNumber(), groupInfo.getGroupType(), groupInfo.getName(), null));
            }
        });
        for (GroupInfo gb : groups) {
            // Every group becomes an item carrying its GroupInfo, which the click handler reads
            // back.
            groupPicker.addItem(0, gb.getName(), gb);
        }
        groupPicker.show();
    }

    /**
     * Binds each AppInfo to the index_app_item layout: name text and icon image.
     */
    public class IndexAppAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

        public IndexAppAdapter() {
            super(R.layout.index_app_item);
        }

        @Override
        protected void convert(BaseViewHolder holder, AppInfo appInfo) {
            // A null name is shown as empty text.
            holder.setText(com.huawei.hms.R.id.text, StringUtils.nullToEmpty(appInfo.getName()));
            ImageView img = holder.getView(com.huawei.hms.R.id.icon);
            ImageDisplayUtils.displayImage(img, appInfo.getIcon());
        }
    }
}
