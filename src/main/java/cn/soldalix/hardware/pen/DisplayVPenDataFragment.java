/*
 * Lists handwritten pages from a smart pen, one row per page, each drawn by its own
 * PenStrokeRenderer. Pages come from three sources. loadNextPage reads cached pages one at a time
 * and delivers them to mHandler. Live dots arrive through mPenCallback. When connected, a sync
 * runs through SyncDataHelper, whose callbacks then run bindPenDevice. Both the cache and live
 * paths create a renderer on the first data for a page ID and add it to mPageViews and the sorted
 * mPageList. Tapping a row stores the renderer in MGApp and opens DisplaySinglePageFragment, and
 * the options dialog starts an unbind request to the server.
 */
package cn.soldalix.hardware.pen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.HardwareRequest;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseRecyclerViewFragment;
import cn.soldalix.groups.ui.view.DrawView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PenStrokeRenderer;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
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
import java.util.List;

@FragmentName("DisplayVPenDataFragment")
public class DisplayVPenDataFragment extends BaseRecyclerViewFragment implements OptionsDialog.OnItemSelectListener, SyncDataHelper.SyncCallback, VPenDataBridgeHelper.StatusListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    // 由外部传入的参数
    @SimpleAutowire("text")
    private String mCardId;
    @SimpleAutowire("address")
    private String mMac;
    @SimpleAutowire("userId")
    private String mUserId;
    @SimpleAutowire("flag")
    private Boolean mIsConnect;

    private SyncDataHelper mPenManager;

    /**
     * 按页 ID 存放的画板
     */
    private SparseArray<PenStrokeRenderer> mPageViews = new SparseArray<>();

    /**
     * Adapter data, re-sorted with Collections.sort after each insert so that rows follow the
     * renderers' natural order.
     */
    private List<PenStrokeRenderer> mPageList = new ArrayList<>();

    /**
     * 画笔数据的来源类型
     */
    private int mSourceType = 0;

    /**
     * 上一次刷新列表时的页 ID
     */
    private int mLastPageId = -1;

    public static Intent createIntent(Context context, String cardId, String mac, String userId, Boolean isConnect) {
        return IntentAutowire.injectIntent(createActivityIntent(context, DisplayVPenDataFragment.class),
                DisplayVPenDataFragment.class, cardId, mac, userId, isConnect);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without bleService, mPenManager stays null, and the connected path then skips syncing
        // and goes straight to bindPenDevice.
        if (MGApp.getInstance().bleService != null) {
            mPenManager = MGApp.getInstance().bleService.getPenConnector();
        }

        // 画板左边距额外偏移 2dp
        mLeft = getActivity().getWindow().findViewById(android.R.id.content).getLeft() + (int) (2 * getActivity().getResources().getDisplayMetrics().density);
        // mLeft adds (int)(2 × density) to the content view's left edge, e.g. (int)5.5 = 5 px at
        // density 2.75. mTop is the title bar height plus the status bar height in pixels, so
        // renderers map dots below both bars.
        mTop = (int) (AppResources.getResources().getDimension(R.dimen.title_bar_height) + KeyboardUtils.getStatusBarHeight(getActivity()));
        mWidth = KeyboardUtils.getScreenWidth(getActivity());
        mHeight = KeyboardUtils.getScreenHeight(getActivity());

        // Without a MAC, nothing is set up: no pen listener, no adapter on the list and no pages.
        if (!StringUtils.isEmpty(mMac)) {
            // mPenCallback stays registered until onDestroyView removes it.
            VPenHelper.getInstance().addListener(mPenCallback);
            recyclerView.setBackgroundResource(R.drawable.bg_vpen_book_min);
            // mIsConnect is a Boolean, so a missing extra throws on unboxing. When true and the
            // sync manager is available, pending data is synced from the device first and
            // bindPenDevice runs from the sync callbacks; otherwise cached pages are loaded directly.
            if (mIsConnect && mPenManager == null) {
                bindPenDevice();
            } else if (mIsConnect) {
                showProgress(R.string.vpen_pull_data_hint,true);
                mPenManager.setListener(this);
                mPenManager.bindDevice(mUserId, mMac);
            } else {
                bindPenDevice();
                startCollector();

            }

        }
    }

    /**
     * Created only on the unconnected path by startCollector; onReceiveDot forwards live dots to
     * it while mPenStatus is 1.
     */
    private VPenDataBridgeHelper mDotCollector;
    private int mPenStatus;

    /**
     * Starts a UDP receiver for the second user ID and registers this fragment for its status
     * changes, which land in onStatusChanged.
     */
    private void startCollector() {
        mDotCollector = new VPenDataBridgeHelper();
        mDotCollector.setUserId(getUserId2());
        mDotCollector.setStatusListener(this);
        mDotCollector.startUdpReceive();
    }

    /**
     * 加载离线数据并连接笔
     */
    private void bindPenDevice() {
        // 如果存在离线数据加载离线数据
        if (CachePenDataHelper.getInstance().hasPages(mUserId, mMac, mSourceType)) {
            // Reads only the first cached page here; later pages are read when the adapter asks
            // for more through onLoadMoreRequested.
            showProgressCancelable(R.string.vpan_obtain_off_line_hint);
            loadNextPage();
        }
        // When connected, the pen callback is only restarted. Otherwise communication is started,
        // the callback is reset and a device built from mMac and mUserId is connected, with a
        // toast when connect returns false.
        if (mIsConnect) {
            VPenHelper.getInstance().getPenCallback().start();
        } else {
            VPenHelper.getInstance().getPenComm().start();
            BleDevice vPenDevice = new BleDevice();
            vPenDevice.mac = mMac;
            vPenDevice.userId = mUserId;
            VPenHelper.getInstance().getPenCallback().reset();
            if (!VPenHelper.getInstance().connect(vPenDevice)) {
                ToastUtils.showShortRes(getActivity(), R.string.text_bind_vpen_fail);
            }
        }

        // The adapter is attached here rather than in onViewCreated, so the list only gets its
        // adapter once this has run.
        mAdapter.setNewData(mPageList);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onLeftButtonClick(View view, int id) {
        //解除绑定
        super.onLeftButtonClick(view, id);
        // The dialog is built on first use and reused. Its single item (id 1) is the unbind entry,
        // and onItemSelected reacts to any selection.
        if (mOptionDialog == null) {
            mOptionDialog = new OptionsDialog(getContext());
            mOptionDialog.setItemListener(this);
            mOptionDialog.addResItem(1, R.string.unbind_name);
        }
        mOptionDialog.show();
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment has left its activity are dropped.
        if (this.isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                // On the response with ID 12033, the stored device is cleared, a local
                // "base_info_chang" broadcast is sent, and the same intent is set as the activity
                // result before finishing.
                case 12033: {
                    //解除绑定
                    dismissProgress();
                    showLongToastRes(R.string.unbind_toast);
                    BleManager.getInstance().clearDevice();
                    Intent intent = new Intent("base_info_chang");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                    setResultAndFinish(intent);
                }
                break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Nothing is sent when the card ID is empty. Otherwise the card goes out with status "d", and
     * the reply returns through a weak listener to handleResponse.
     */
    private void requestUnbind() {
        String no = mCardId;
        if (!StringUtils.isEmpty(no)) {
            initHandler();
            BandRequest request = new BandRequest();
            BandRequest.CardInfo c = new BandRequest.CardInfo();
            c.id = no;
            c.status = "d";
            request.card = c;
            showProgress(R.string.submitting_data, false);
            new HardwareRequest(getActivity().getApplicationContext()).unbindBand(request,
                    new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        //解除绑定
        requestUnbind();
    }

    private OptionsDialog mOptionDialog;

    /**
     * Number of cached page IDs. It is shown as the total in every row label and passed as the
     * total to the single-page screen. Live dots only ever raise it, while loadNextPage resets it
     * from the cache.
     */
    private int mPageCount;

    private DisplayItemAdapter mAdapter;

    /**
     * Index into the cached page-ID list of the next page to read; it only increases.
     */
    private int mLoadIndex;

    private int mLeft;
    private int mTop;
    private int mWidth;
    private int mHeight;


    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    private final PenSignalCallBack mPenCallback = new PenSignalCallBack() {
        @Override
        protected void handleDot(Dot dot) {
            // The first dot for an unseen page ID builds a screen-sized renderer with the content
            // offsets and adds it to both collections, re-sorted. Every dot is then drawn into its
            // page's renderer.
            super.handleDot(dot);
            int pageId = dot.PageID;
            PenStrokeRenderer pageView = mPageViews.get(pageId);
            if (pageView == null) {
                pageView = new PenStrokeRenderer(new DrawView(getActivity()), mWidth, mHeight, mLeft, mTop);
                pageView.setPage(pageId);
                mPageViews.put(pageId, pageView);
                mPageList.add(pageView);
                Collections.sort(mPageList);
                mAdapter.notifyDataSetChanged();
                mAdapter.loadMoreEnd(true);
            }
            pageView.onDot(dot);

            // indexOf after the sort gives the row of the page just written, which is scrolled
            // into view. The refresh is posted so it runs after the scroll, and only when the page
            // differs from the last one refreshed.
            final int index = mPageList.indexOf(pageView);
            if (index != -1) {
                recyclerView.scrollToPosition(index);
                final int currentPageId = pageId;
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLastPageId != currentPageId) {
                            mAdapter.notifyDataSetChanged();
                            mLastPageId = currentPageId;
                        }
                    }
                });
            }
            // 实时刷新页面数量
            int size = CachePenDataHelper.getInstance().listPageIds(mUserId, mMac, mSourceType).size();
            if (size > mPageCount) {
                mPageCount = size;
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onConnectStateChanged(int data) {
            super.onConnectStateChanged(data);
            // Only state 0 dismisses the progress; other states go to the superclass alone.
            if (data == 0) {
                dismissProgress();
            }
        }

        @Override
        public void onReceiveDot(Dot dot) {
            super.onReceiveDot(dot);
            // A live dot is relayed only while a collector exists and its last reported status was
            // 1.
            if ((mPenStatus == 1) && (mDotCollector != null)) {
                mDotCollector.sendDot(dot);
            }
        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            dismissProgress();
            //笔连接断开
            showShortToastRes(R.string.vpen_disconnect);
        }

        @Override
        public void onConnected() {
            super.onConnected();
            //笔连接上
            showShortToastRes(R.string.vpen_connect_hint);
        }

    };

    /**
     * 页面跳转接口
     *
     * @param adapter 适配器
     * @param view    被点击的view
     * @param position 被点击的位置
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // SparseArray.valueAt orders by ascending page ID, so position picks the renderer with the
        // position-th smallest page ID. The position, not the page ID, is passed on and shown
        // there as position + 1.
        PenStrokeRenderer pageView = mPageViews.valueAt(position);
        if (pageView != null) {
            MGApp.getInstance().penStrokeRenderer = pageView;
            int pageId = position;
            startActivity(DisplaySinglePageFragment.createIntent(getActivity(), pageId, mPageCount));
        }
    }

    @Override
    public void onLoadMoreRequested() {
        loadNextPage();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.vpen_item_text);
        UIAction.setRightImageButton(view, R.drawable.ic_more, this);
        // The adapter is created here but gets its data and is attached to the list only in
        // bindPenDevice.
        mAdapter = new DisplayItemAdapter();
        setupLayoutManager();
        mAdapter.setHasStableIds(true);
        // 默认可以加载更多
        mAdapter.setEnableLoadMore(true);
        mAdapter.setOnLoadMoreListener(this, recyclerView);
        mAdapter.setOnItemClickListener(this);
    }

    private class DisplayItemAdapter extends BaseQuickAdapter {


        DisplayItemAdapter() {
            super(R.layout.display_item);
        }

        protected void drawItem(BaseViewHolder holder, PenStrokeRenderer pageView) {
            // The recycler view's tag records that a row has been drawn, so the book background is
            // swapped for the plain content colour only once.
            if (null == recyclerView.getTag()) {
                recyclerView.setTag(true);
                recyclerView.setBackgroundResource(R.color.bg_content);
            }

            final ViewGroup.LayoutParams params = ((ImageView) holder.getView(R.id.bookBgImageView)).getLayoutParams();
            params.width = (int) pageView.getViewWidth();
            params.height = (int) pageView.getViewHeight();

            // The label uses the adapter position plus one and mPageCount, e.g. row 2 with 4
            // cached pages reads 3 of 4.
            int position = holder.getAdapterPosition();
            holder.setText(R.id.page_indication_text_view, AppResources.getFormattedString(R.string.text_page_indication_string,
                    position + 1, mPageCount));


            RelativeLayout container = (RelativeLayout) holder.getView(R.id.displayContainer);

            // 移除容器中没有 id 的子视图（残留的画板）
            for (int i = 0; i < container.getChildCount(); ++i){
                View _child = container.getChildAt(i);
                if(_child.getId() == View.NO_ID){
                    container.removeView(_child);
                }
            }


            // A DrawView can have only one parent, so it is moved here from any other row and just
            // redrawn when already in this container.
            if (pageView.drawView.getParent() != container) {
                if (pageView.drawView.getParent() != null) {
                    ((ViewGroup) pageView.drawView.getParent()).removeView(pageView.drawView);
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                container.addView(pageView.drawView, layoutParams);
            } else {
                pageView.drawView.invalidate();
            }


        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            PenStrokeRenderer pageView = (PenStrokeRenderer) item;
            drawItem(helper, pageView);
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Messages after the fragment is detached are consumed and ignored.
            if (!isAdded()) {
                return true;
            }
            switch (msg.what) {
                // Case 3 carries one cached page, with its dots in obj and its page ID in arg2. A
                // new page ID gets a renderer exactly as in handleDot, all dots are replayed into
                // it, and loadMoreComplete lets the adapter ask for the next page.
                case 3:
                    List<Dot> dots = (List<Dot>) msg.obj;
                    if (dots == null) {
                        return true;
                    }
                    int index = msg.arg1;
                    int currentPageId = msg.arg2;
                    PenStrokeRenderer pageView = mPageViews.get(currentPageId);
                    if (pageView == null) {
                        pageView = new PenStrokeRenderer(new DrawView(getActivity()), mWidth, mHeight, mLeft, mTop);
                        pageView.setPage(currentPageId);
                        mPageViews.put(currentPageId, pageView);
                        mPageList.add(pageView);
                        Collections.sort(mPageList);
                        mAdapter.notifyDataSetChanged();
                        // 重新启用加载更多
                        mAdapter.setEnableLoadMore(true);
                    }
                    for (Dot dot : dots) {
                        pageView.onDot(dot);
                    }
                    mAdapter.loadMoreComplete();
                    dismissProgress();
            }
            return false;
        }
    });

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Calls downloadPenPages with the source type and "0", then drops this fragment as the
        // sync listener so no sync callback reaches the torn-down view.
        if (mPenManager != null) {
            mPenManager.downloadPenPages(mUserId, mMac, String.valueOf(mSourceType), "0");
            mPenManager.setListener(null);
        }

        if (mOptionDialog != null) {
            mOptionDialog.clear();
        }

        // Removing the pen callback first keeps handleDot from adding dots or rows to the
        // collections that are cleared and released below.
        VPenHelper.getInstance().removeListener(mPenCallback);

        mPageViews.clear();

        releasePages(mPageList);
        mPageList.clear();

        // The renderer handed to the single-page screen came from mPageList and has just been
        // released, so MGApp no longer keeps it.
        MGApp.getInstance().penStrokeRenderer = null;
        CachePenDataHelper.getInstance().cancelReads();
        VPenHelper.getInstance().disconnect();
        if (mDotCollector != null) {
            mDotCollector.disconnect().release();
            mDotCollector = null;
        }
    }

    private void releasePages(List<PenStrokeRenderer> pageList) {
        for (PenStrokeRenderer renderer : pageList) {
            renderer.release();
        }
    }

    /**
     * Both sync outcomes continue the same way. Posting to the list runs bindPenDevice on the UI
     * thread, where it touches the adapter and views.
     */
    @Override
    public void onSyncFailed() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // 数据同步失败
                dismissProgress();
                bindPenDevice();
            }
        });
    }

    @Override
    public void onSyncFinished() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // 同步完成
                dismissProgress();
                bindPenDevice();
            }
        });
    }


    /**
     * Page IDs are re-read from the cache on every call, and mPageCount is reset from them. With
     * IDs [4, 7, 9] and mLoadIndex 1, page 7 is read into mHandler asynchronously and the index
     * becomes 2. Once the index reaches 3, the progress is dismissed and load-more ends.
     */
    private void loadNextPage() {
        final CachePenDataHelper helper = CachePenDataHelper.getInstance();
        final List<Integer> pageList = helper.listPageIds(mUserId, mMac, mSourceType);
        mPageCount = pageList.size();
        if (mLoadIndex >= mPageCount) {
            dismissProgress();
            mAdapter.loadMoreEnd();
        } else {
            final int currentPageId = pageList.get(mLoadIndex);
            helper.readPage(mUserId, mMac, mSourceType, currentPageId, mHandler);
            mLoadIndex++;
        }
    }

    @Override
    public void onStatusChanged(int status) {
        // Only stored; onReceiveDot checks it before relaying dots to the collector.
        this.mPenStatus = status;
    }

}
