/*
 * Shows the pen-written notebook pages for one practice message as a scrolling list, one row per
 * page. Each page is a PenStrokeRenderer, which is kept in two places: pageViews, keyed by page
 * id, and pageViewList, which is sorted and is the adapter data. onActivityCreated starts the
 * server requests, registers penCallback and this class with VPenHelper, and starts a UDP bridge.
 * handleResponse picks the bound pen card, connects it and collects page ids. showPages and
 * loadMorePages read cached pages one at a time, and the results arrive in messageHandler. Live
 * dots arrive in penCallback.handleDot, which fills the same two collections.
 */
package cn.soldalix.hardware.pen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.HardwareRequest;
import cn.soldalix.groups.logic.VPenService;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.data.VPenBookListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseRecyclerViewFragment;
import cn.soldalix.groups.ui.view.DrawView;
import cn.soldalix.groups.ui.view.PenStrokeRenderer;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hardware.pen.cache.CachePenDataHelper;
import cn.soldalix.hardware.pen.cache.SyncDataHelper;
import cn.soldalix.hardware.pen.cache.VPenDataBridgeHelper;
import cn.soldalix.hardware.pen.cache.VPenHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldalix.SimpleAutowire;
import com.midera.tqlpencomm.Dot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

@FragmentName(value = "AIPracticeFragment")
public class AIPracticeFragment extends BaseRecyclerViewFragment implements PenStrokeRenderer.OnCellTouchListener, SyncDataHelper.SyncCallback, VPenDataBridgeHelper.StatusListener, VPenHelper.ConnectListener, BaseQuickAdapter.RequestLoadMoreListener {

    /** 关联的消息ID */
    @SimpleAutowire(value = "msg_id")
    private String mMsgId;

    @SimpleAutowire(value = "content_text")
    private String mWordContent;

    /**
     * Screen size and content offsets passed to every PenStrokeRenderer. They are filled in
     * onActivityCreated before penCallback is registered, so renderers built from dots already
     * have them.
     */
    private int screenWidth;
    private int screenHeight;
    private int contentLeft;
    private int contentTop;
    /**
     * The first card of the single bound user for which AppConfig.isVPenCardType is true. It stays
     * null when the user has several bindings or no such card, and onLeftButtonClick then does
     * nothing for it.
     */
    private BandRequest.BindResult boundCard;
    private VPenService penService;
    private SyncDataHelper penConnector;
    /**
     * 是否绑定了不同的人
     */
    private boolean multiUserBinding;
    /**
     * 绑定的云笔是否有蓝牙地址
     */
    private boolean bleDevice;
    private TextView hintTextView;
    private HardwareRequest bandService;
    private TextView contentTextView;
    /**
     * User id and MAC address of the pen, set from the card, from onConnectResult or from a
     * reconnect. They key every CachePenDataHelper lookup and the page download in onDestroyView.
     */
    private String penUserId;
    private String penMacAddress;
    /**
     * hasDeviceInfo and pagesLoaded decide which response triggers showPages. If the card reply
     * comes first, it shows pages and the page-id reply shows them again and sets pagesLoaded. If
     * the page-id reply comes first, hasDeviceInfo is still false, so only the card reply shows
     * them.
     */
    private boolean hasDeviceInfo;
    private boolean pagesLoaded;
    private VPenDataBridgeHelper penDataManager;
    /**
     * Last status reported by the UDP bridge. Live dots are forwarded through sendDot only while
     * it is 1.
     */
    private int practiceMode;
    /**
     * Page id to renderer, used to find the renderer for an incoming dot or cached page so that no
     * page gets a second row.
     */
    private SparseArray<PenStrokeRenderer> pageViews = new SparseArray<>();
    /**
     * The same renderers, sorted after each insert. This list is the adapter data, the source of
     * row positions for scrolling, and the list released in onDestroyView.
     */
    private List<PenStrokeRenderer> pageViewList = new ArrayList<>();
    private PageAdapter pageAdapter;
    /**
     * Book id passed with every cache lookup, cache read and page download.
     */
    private int bookId = 0;
    /**
     * Page ids already seen from the live pen, stored as strings. add returning true marks the
     * first dot of a page, which then adds the id to pageIds.
     */
    private Set<String> seenPageIds = new CopyOnWriteArraySet<>();
    private List<Integer> pageIds = new ArrayList<>();
    /**
     * Page of the last live dot whose row was refreshed. A starting value of -1 makes the first
     * dot refresh.
     */
    private int currentPageId = -1;
    /**
     * Index of the next entry to read from the list that listPageIds returns. It only grows, one
     * per readPage call.
     */
    private int loadedPageCount;
    private int totalPageCount;
    /**
     * Page ids read one per forwarded packet in messageHandler case 5. Nothing is done with them
     * while the list is null.
     */
    private List<Integer> pendingPageIds;

    public static void open(Context context, String msgId, String wordContent, String groupNumber, String groupType, String groupId, String groupName) {
        Intent i = createActivityIntent(context, AIPracticeFragment.class);
        i.putExtra("msg_id", msgId);
        i.putExtra("content_text", wordContent);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_name", groupName);
        i.putExtra("group_id", groupId);
        i.putExtra("group_type", groupType);
        context.startActivity(i);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // bandService must exist before requestData, which calls getCards on it.
        bandService = new HardwareRequest(getActivity().getApplicationContext());
        // Shows a cancelable progress dialog and sends two requests whose replies come back
        // through handleResponse.
        requestData();
        // bleService may be absent here. penConnector then stays null until onConnectResult
        // fetches it.
        if (MGApp.getInstance().bleService != null) {
            penConnector = MGApp.getInstance().bleService.getPenConnector();
        }
        // Runs before the pen listener is added, so renderers created for the first dots get real
        // metrics.
        initScreenMetrics();
        VPenHelper.getInstance().getPenCallback();
        VPenHelper.getInstance().addListener(penCallback);
        VPenHelper.getInstance().setConnectListener(this);
        initPen();
    }

    private void initScreenMetrics() {
        contentLeft = getActivity().getWindow().findViewById(android.R.id.content).getLeft();
        // Adds 2dp, converted to pixels, to the content view's left edge. For example, with
        // density 3 it adds 6 px.
        contentLeft += 2 * getActivity().getResources().getDisplayMetrics().density;
        contentTop = getActivity().getWindow().findViewById(android.R.id.content).getTop();
        // The top offset ends up as the title bar height plus the status bar height, in pixels.
        contentTop = (int) (AppResources.getResources().getDimension(R.dimen.title_bar_height) + KeyboardUtils.getStatusBarHeight(getActivity()));
        screenWidth = KeyboardUtils.getScreenWidth(getActivity());
        screenHeight = KeyboardUtils.getScreenHeight(getActivity());
    }

    private void requestData() {
        showProgressCancelable(R.string.loading_data);
        bandService.getCards(getUserId2(), new WeakRefResponseListener(this));
        getPenService().getMessage(mMsgId, new WeakRefResponseListener(this));
    }

    private void initPen() {
        penDataManager = new VPenDataBridgeHelper();
        penDataManager.setUserId(getUserId2());
        penDataManager.setStatusListener(this);
        // Starts receiving on UDP. Status changes come back through onStatusChanged, and dots go
        // out through sendDot.
        penDataManager.startUdpReceive();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_ai_practice;
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Before the pen listeners are detached, asks the sync helper to download the pages of
        // bookId for the current pen. The message id is passed first so the download is tied to
        // this message.
        if (penConnector != null) {
            penConnector.setMsgId(mMsgId);
            penConnector.downloadPenPages(penUserId, penMacAddress, String.valueOf(bookId), "1");
            penConnector.setListener(null);
        }
        VPenHelper.getInstance().removeListener(penCallback);
        VPenHelper.getInstance().setConnectListener(null);
        VPenHelper.getInstance().disconnect();
        pageViews.clear();
        // Each renderer is released before the lists are cleared. Once cleared, no reference to
        // them is left here.
        for (PenStrokeRenderer pr : pageViewList) {
            pr.release();
        }
        pageViewList.clear();
        MGApp.getInstance().penStrokeRenderer = null;
        CachePenDataHelper.getInstance().cancelReads();
        VPenHelper.getInstance().disconnect();
        if (penDataManager != null) {
            // disconnect() returns the helper so release can be chained. The field is then set to
            // null, so later handler messages skip forwarding.
            penDataManager.disconnect().release();
            penDataManager = null;
        }
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached. This guard stops them from touching
        // views or starting activities.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // Opens the pairing screen for the first card of the returned user, without opening
            // the display screen afterwards.
            case 12039: {
                dismissProgress();
                UserBaseInfoResp resp = (UserBaseInfoResp) response.getData();
                UserBaseInfoResp.UserBaseData vUser = resp.getUser();
                if (Utility.isNotEmpty(vUser.cards)) {
                    BandRequest.BindResult card = vUser.cards.get(0);
                    startActivity(ConnectVPENFragment.newIntent(getActivity(), card.schoolId, String.valueOf(card.userId), false));
                }
                return;
            }
            case 12038: {
                // Both flags are reset first so a later reply can't keep stale values from an
                // earlier one.
                bleDevice = false;
                multiUserBinding = false;
                dismissProgress();
                UserBaseInfoResp resp = (UserBaseInfoResp) response.getData();
                List<GroupRelationInfo> userInfos = resp.users;
                if (!Utility.isEmpty(userInfos)) {
                    // Anything other than exactly one bound user counts as multiple bindings,
                    // shows the bind hint and stops. The left button then opens user selection.
                    if (userInfos.size() != 1) {
                        multiUserBinding = true;
                        showBindHint();
                        return;
                    }
                    GroupRelationInfo info = userInfos.get(0);
                    List<BandRequest.BindResult> bindResults = info.cards;
                    if (Utility.isEmpty(bindResults)) {
                        return;
                    }
                    BandRequest.BindResult vPenCard = null;
                    // Takes the first card whose type counts as a pen card. Other cards are
                    // ignored, and with none the method returns with no hint shown.
                    for (BandRequest.BindResult br : bindResults) {
                        if (AppConfig.isVPenCardType(br.cardType)) {
                            vPenCard = br;
                            break;
                        }
                    }
                    if (vPenCard == null) {
                        return;
                    }
                    boundCard = vPenCard;

                    // A card with a non-blank MAC can connect over Bluetooth. Without one, only
                    // the bind hint is shown.
                    bleDevice = StringUtils.isNotBlank(boundCard.macAddress);
                    if (bleDevice) {
                        final BleDevice bleDevice = new BleDevice();
                        bleDevice.mac = this.boundCard.macAddress;
                        bleDevice.userId = String.valueOf(boundCard.userId);
                        penUserId = bleDevice.userId;
                        penMacAddress = bleDevice.mac;
                        hasDeviceInfo = true;
                        if (!pagesLoaded) {
                            // 绑定的有X笔，就调出来
                            showPages();
                        }
                        // If connect returns true, the hint is hidden. Otherwise the connect hint
                        // tells the user to connect.
                        if (VPenHelper.getInstance().connect(bleDevice)) {
                            hideHint();
                        } else {
                            showConnectHint();
                        }

                    } else {
                        showBindHint();
                    }
                }
                return;
            }
            case 17924: {
                // pageIds is rebuilt from scratch with every page of every book on every card of
                // every relation. Duplicates are kept.
                pageIds.clear();
                UserBaseInfoResp resp = (UserBaseInfoResp) response.getData();
                if (resp.user != null) {
                    List<GroupRelationInfo> infos = resp.user.getRelations();
                    if (Utility.isNotEmpty(infos)) {
                        for (GroupRelationInfo info : infos) {
                            if (Utility.isNotEmpty(info.cards)) {
                                for (BandRequest.BindResult bind : info.cards) {
                                    if (Utility.isNotEmpty(bind.vPenBooks)) {
                                        for (VPenBookListResp.VPenBook book : bind.vPenBooks) {
                                            if (Utility.isNotEmpty(book.pages)) {
                                                for (VPenBookListResp.VPenBookPage page : book.pages) {
                                                    pageIds.add(page.vpenPageId);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                dismissProgress();
                // Pages are shown here only once the pen identity is known, because the cache
                // lookups need penUserId and penMacAddress.
                if (hasDeviceInfo) {
                    showPages();
                    pagesLoaded = true;
                }
                return;
            }
        }
    }

    @Override
    public void onConnectResult(boolean isSuccess, boolean isBind, String userId, String mac) {
        // The identity reported by the pen helper replaces any identity taken from the card. A
        // bind request goes out only when isBind is true.
        this.penUserId = userId;
        this.penMacAddress = mac;
        hasDeviceInfo = true;
        //判断是否需要绑定
        if (isBind) {
            // penConnector is assigned in onActivityCreated when bleService exists, or fetched
            // here if the service has appeared since. Without it the bind request is skipped.
            if (penConnector == null && MGApp.getInstance().bleService != null) {
                penConnector = MGApp.getInstance().bleService.getPenConnector();
            }
            if (penConnector != null) {
                penConnector.bindDevice(penUserId, penMacAddress);
            }
        }
    }

    public void showBindHint() {
        hintTextView.setVisibility(View.VISIBLE);
        hintTextView.setText(R.string.vpen_bind_hint);
    }

    public void showConnectHint() {
        hintTextView.setVisibility(View.VISIBLE);
        hintTextView.setText(R.string.vpen_connect_hint);
    }

    public void hideHint() {
        ViewUtil.hide(hintTextView);
    }

    @Override
    protected void onLeftButtonClick(View v, int id) {
        super.onLeftButtonClick(v, id);
        // With several bound users, the button opens the selection screen. With one card, it
        // reconnects the pen or sends the user to pairing.
        if (multiUserBinding) {
            // 绑定了多个孩子的
            SelectUserBindVPenFragment.start(getActivity());

        } else if (boundCard != null) {
            // Reconnects with the card's MAC. The progress dialog appears even when connect
            // returns true, and penCallback dismisses it on connect or on state 0.
            if (bleDevice) {
                BleDevice bleDevice = new BleDevice();
                bleDevice.mac = boundCard.macAddress;
                bleDevice.userId = String.valueOf(boundCard.userId);
                this.penUserId = bleDevice.userId;
                this.penMacAddress = bleDevice.mac;
                hasDeviceInfo = true;
                if (VPenHelper.getInstance().connect(bleDevice)) {
                    hideHint();
                }
                showProgressCancelable(R.string.ble_conning_dis);
            } else {
                // A card without a school id needs its details first, and the reply comes back
                // through handleResponse. With a school id, pairing opens directly.
                if (boundCard.schoolId == null) {
                    showProgress(R.string.please_wait, false);
                    bandService.getCardDetail(boundCard.userId, boundCard.cardType, new WeakRefResponseListener(this));
                } else {
                    startActivity(ConnectVPENFragment.newIntent(getActivity(), boundCard.schoolId, String.valueOf(boundCard.userId), false));
                }
            }
        }
    }

    /**
     * 记录笔的工作模式，为 1 时转发笔迹点
     */
    @Override
    public void onStatusChanged(int status) {
        practiceMode = status;
    }

    @Override
    public void onSyncFinished() {
        // Sync callbacks may come from another thread, so the UI work is posted to recyclerView.
        // Success and failure both refresh the list the same way.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                showPages();
            }
        });
    }

    @Override
    public void onSyncFailed() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                showPages();
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // Each load-more event reads at most one more cached page.
        loadMorePages();
    }

    /**
     * Row adapter that puts each renderer's DrawView into the row container and sizes the
     * background image to match.
     */
    private class PageAdapter extends BaseQuickAdapter<PenStrokeRenderer, BaseViewHolder> {

        PageAdapter() {
            super(R.layout.display_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, PenStrokeRenderer item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder holder, PenStrokeRenderer penStrokeRenderer) {
            // The recycler's tag marks the first bind, so the background is set only once.
            if (recyclerView.getTag() == null) {
                recyclerView.setTag(true);
                recyclerView.setBackgroundResource(R.color.bg_content);
            }
            ImageView imageView = holder.getView(R.id.bookBgImageView);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // The page image takes the renderer's computed view size, so the strokes and the page
            // line up.
            layoutParams.width = (int) penStrokeRenderer.getViewWidth();
            layoutParams.height = (int) penStrokeRenderer.getViewHeight();
            // Shows the row position out of totalPageCount. For example, row 0 with 5 pages reads
            // as page 1 of 5.
            holder.setText(R.id.page_indication_text_view, AppResources.getFormattedString(R.string.text_page_indication_string,
                    holder.getAdapterPosition() + 1, totalPageCount));
            RelativeLayout container = holder.getView(R.id.displayContainer);
            int childCount = container.getChildCount();
            // Views without an id (View.NO_ID is -1) are removed. These are views added at run
            // time, such as a DrawView left from an earlier binding of this row, while the
            // layout's own views keep their ids.
            for (int i = 0; i < childCount; i++) {
                View child = container.getChildAt(i);
                int childId = child.getId();
                if (childId == -1) {
                    container.removeView(child);
                }
            }
            // A DrawView can have only one parent, so it is moved here from any other row and just
            // redrawn when already in this container.
            if (penStrokeRenderer.drawView.getParent() != container) {
                if (penStrokeRenderer.drawView.getParent() != null) {
                    ((ViewGroup) penStrokeRenderer.drawView.getParent()).removeView(penStrokeRenderer.drawView);
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                container.addView(penStrokeRenderer.drawView, params);
            } else {
                penStrokeRenderer.drawView.invalidate();
            }
        }
    }

    /**
     * Starts a cached read only when the cache holds any of pageIds for this pen and book. The
     * adapter is attached in either case, and pages from the cache or the pen appear as their
     * renderers are added.
     */
    private void showPages() {
        CachePenDataHelper penDataHelper = CachePenDataHelper.getInstance();
        boolean isOnThere = penDataHelper.hasPages(penUserId, penMacAddress, bookId, pageIds);
        if (isOnThere) {
            showProgressCancelable(R.string.vpan_obtain_off_line_hint);
            // 有离线数据就先读取离线数据
            loadMorePages();
        }
        pageAdapter.setNewData(pageViewList);
        recyclerView.setAdapter(pageAdapter);
    }

    private void loadMorePages() {
        CachePenDataHelper penDataHelper = CachePenDataHelper.getInstance();
        // Lists the ids to read from the cache. totalPageCount follows its size, so the page
        // counter in each row matches the rows that can be loaded.
        List<Integer> unloadedPages = penDataHelper.listPageIds(penUserId, penMacAddress, bookId, pageIds);
        totalPageCount = unloadedPages.size();
        // For example, with 3 cached pages and loadedPageCount at 3, loading is marked finished
        // and nothing is read.
        if (loadedPageCount >= totalPageCount) {
            pageAdapter.loadMoreEnd();
            return;
        }
        // The read result comes back to messageHandler with what 3, the page id in arg2 and the
        // dots in obj.
        penDataHelper.readPage(penUserId, penMacAddress, bookId, unloadedPages.get(loadedPageCount), messageHandler);
        loadedPageCount ++;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.vpen_item_text);
        UIAction.setRightImageButton(view, R.drawable.icon_vpen_connect, this);
        hintTextView = view.findViewById(R.id.hintContentTextView);
        contentTextView = view.findViewById(R.id.textContentTextView);
        contentTextView.setText(StringUtils.nullToEmpty(mWordContent));
        // The adapter is created here but attached only in showPages. The load-more listener binds
        // to recyclerView now so later scroll events reach onLoadMoreRequested.
        pageAdapter = new PageAdapter();
        setupLayoutManager();
        pageAdapter.setHasStableIds(true);
        pageAdapter.setEnableLoadMore(true);
        pageAdapter.setOnLoadMoreListener(this, recyclerView);
    }

    /**
     * Receives cached page data (what 3) and packets to forward (what 5). After detach, messages
     * are consumed and ignored.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isAdded()) {
                return true;
            }
            switch (msg.what) {
                case 3://页数据
                    // A null dot list is consumed with no change. Otherwise the dots are drawn on
                    // the renderer for arg2, which is created if missing.
                    List<Dot> dots = (List<Dot>) msg.obj;
                    if (dots != null) {
                        int x = msg.arg1;
                        int pageId = msg.arg2;
                        PenStrokeRenderer penStrokeRenderer = pageViews.get(pageId);
                        if (penStrokeRenderer == null) {
                            DrawView drawView = new DrawView(getActivity());
                            penStrokeRenderer = new PenStrokeRenderer(drawView, screenWidth, screenHeight, contentLeft, contentTop);
                            penStrokeRenderer.initialize().setOnCellTouchListener(AIPracticeFragment.this);
                            penStrokeRenderer.setPage(pageId);
                            pageViews.put(pageId, penStrokeRenderer);
                            pageViewList.add(penStrokeRenderer);
                            // Sorting after each insert keeps rows in renderer order however pages
                            // arrive, from the cache or from the live pen.
                            Collections.sort(pageViewList);
                            pageAdapter.notifyDataSetChanged();
                            pageAdapter.setEnableLoadMore(true);
                        }
                        for (Dot dot : dots) {
                            penStrokeRenderer.onDot(dot);
                        }
                        // Ends this load-more round and closes the offline progress dialog opened
                        // in showPages.
                        pageAdapter.loadMoreComplete();
                        dismissProgress();
                    } else {
                        return true;
                    }
                    break;
                // Sends the packet over the UDP bridge. When pending ids remain, the first one is
                // posted as a cache read and removed, so each packet starts at most one more read.
                case 5: //转发数据
                    int offset = msg.arg1;
                    int length = msg.arg2;
                    if (penDataManager != null) {
                        penDataManager.sendBytes((byte[]) msg.obj);
                        if (pendingPageIds != null && pendingPageIds.iterator().hasNext()) {
                            Iterator<Integer> iterator1 = pendingPageIds.iterator();
                            int pageId = iterator1.next();
                            CachePenDataHelper.getInstance().postReadRequest(penUserId, penMacAddress, bookId, pageId, messageHandler, true);
                            iterator1.remove();
                        }
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Handles live pen events: connection state drives the hints and the progress dialog, and dots
     * drive the page rows.
     */
    private PenSignalCallBack penCallback = new PenSignalCallBack() {
        @Override
        public void onConnected() {
            super.onConnected();
            dismissProgress();
            hideHint();
            // Clearing the seen set on each connect makes the first dot of every page after a
            // reconnect add its id to pageIds again.
            seenPageIds.clear();
        }

        @Override
        public void onConnectStateChanged(int state) {
            super.onConnectStateChanged(state);
            // State 0 closes any connecting progress dialog left open by onLeftButtonClick.
            if (state == 0) {
                dismissProgress();
            }
        }

        @Override
        public void handleDot(final Dot dot) {
            super.handleDot(dot);
            final int pageId = dot.PageID;
            if (seenPageIds.add(String.valueOf(pageId))) {
                // 新页数据，加到下载列表中
                pageIds.add(pageId);
            }
            PenStrokeRenderer item = pageViews.get(pageId);
            // The first dot of an unknown page creates its renderer, adds it to both collections,
            // resorts the list and refreshes the adapter, the same way messageHandler case 3 does
            // for cached pages.
            if (item == null) {
                DrawView drawView = new DrawView(getActivity());
                item = new PenStrokeRenderer(drawView, screenWidth, screenHeight, contentLeft, contentTop);
                item.initialize().setOnCellTouchListener(AIPracticeFragment.this);
                item.setPage(pageId);
                pageViews.put(pageId, item);
                pageViewList.add(item);
                Collections.sort(pageViewList);
                pageAdapter.notifyDataSetChanged();
                pageAdapter.loadMoreEnd(true);
            }
            item.onDot(dot);
            // Scrolls to the page being written. The full refresh is posted and runs only when the
            // page changes, so consecutive dots on one page don't rebind every row.
            int i = pageViewList.indexOf(item);
            if (i != -1) {
                recyclerView.scrollToPosition(i);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentPageId != pageId) {
                            pageAdapter.notifyDataSetChanged();
                            currentPageId = pageId;
                        }
                    }
                });
            }
            // The page total only grows here. For example, if the cache lists 4 pages while
            // totalPageCount is 3, it becomes 4 and the row counters are redrawn.
            int pageSize = CachePenDataHelper.getInstance().listPageIds(penUserId, penMacAddress, bookId, pageIds)
                    .size();
            if (pageSize > totalPageCount) {
                totalPageCount = pageSize;
                pageAdapter.notifyDataSetChanged();
            }

            // Dots go to the UDP bridge only in mode 1 and while the bridge still exists.
            if (practiceMode == 1 && penDataManager != null) {
                penDataManager.sendDot(dot);
            }
        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            dismissProgress();
            showShortToastRes(R.string.vpen_disconnect);
            showConnectHint();
        }

        @Override
        public void onConnectFailed() {
            super.onConnectFailed();
            showShortToastRes(R.string.vpen_connect_hint);
        }
    };

    /**
     * Created on first use, so requestData builds it the first time it runs.
     */
    private VPenService getPenService() {
        if (penService == null) {
            penService = new VPenService(getAppContext());
        }
        return penService;
    }

    @Override
    public void onCellTouch(View view, List<Dot> justDone, Point cellPoint, PointF outputSize, RectF cellRect) {
        // Opens the word detail screen with the dots just written in the touched cell, the output
        // size and the cell bounds.
        PracticeWordDetailFragment.start(getActivity(), justDone, outputSize, cellRect);
    }
}
