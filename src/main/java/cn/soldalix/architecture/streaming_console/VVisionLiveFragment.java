/*
 * Plays a live video stream under a cover image and shows a reply list where the viewer can post
 * comments. onCreate reads the stream path, group number, cover path and message id.
 * onActivityCreated starts playback and loads the first reply page; with no cover path it also
 * asks for the console settings to find one. loadReplies fetches replies in three modes: backward
 * pages older replies after the last one, while forward and now fetch replies relative to the
 * first one and insert them at the top. The shared loading flag keeps backward and forward queries
 * from overlapping. refreshHandler polls for newer replies every 5 seconds while the fragment is
 * added, and rotation switches between a full-screen and a normal layout.
 */
package cn.soldalix.architecture.streaming_console;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.VisionManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReplyListResp;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.fragment.OnlineUsersFragment;
import cn.soldalix.groups.ui.view.SpanFactory;
import cn.soldalix.groups.ui.view.video.LiveVideoView;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.DrawableBuilderFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.util.DensityUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频活动信息
 */
@FragmentName(value = "VVisionLiveFragment")
public class VVisionLiveFragment extends TitleBarFragment implements SwipeRefreshLayout.OnRefreshListener, LiveVideoView.VideoListener, BaseQuickAdapter.RequestLoadMoreListener {


    private ImageView coverView;

    /**
     * Stream address read from the "path" argument and passed to startPlay.
     */
    public String videoPath;

    /**
     * Set by loadReplies when it sends a query and cleared only by the reply-list response. While
     * it is set, backward and forward queries are skipped.
     */
    private boolean loading;
    private RecyclerView replyList;
    private View bottomRoot;
    private View bottomReplyRoot;
    private EditText replyEdit;

    private LinearLayoutManager layoutManager;

    private ReplyAdapter replyAdapter;
    private TextView countView;

    private SwipeRefreshLayout refreshLayout;
    private View titleBar;

    private LiveVideoView videoView;

    private String coverPath;

    private String groupNumber;

    private View fullScreenView;
    private View backFullScreenView;

    /**
     * VisionManager used for reply queries, reply submission and the console setting request.
     */
    private VisionManager messageService;

    private View videoRoot;

    private String msgId;
    /**
     * Portrait video height in pixels. The first layout pass sets it to 9/16 of the width, and it
     * is reused when returning to portrait.
     */
    private int videoHeight;


    @Override
    protected int getLayoutRes() {
        return R.layout.vvision_live_framgent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        messageService = new VisionManager(getAppContext());
        //设置默认封面图
        if (StringUtils.isEmpty(coverPath)) {
            videoView.getCover().setImageResource(R.drawable.ic_vvision_hight_live_bg);
            messageService.getConsoleSetting(groupNumber, new WeakRefResponseListener(this));
        } else {
            ImageLoader.loadImage(getContext(), videoView.getCover(), coverPath);
        }
        videoView.startPlay(videoPath);
        // A null id asks for the first backward page.
        loadBackward();

        // Schedules the first poll 5 seconds out; after that, handleMessage schedules each next
        // poll itself.
        refreshHandler.sendEmptyMessageDelayed(0, 5_000L);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_reply) {
            sendReplyFromInput();
        } else if (id == R.id.person_count_item) {
            startActivity(createActivityIntent(getActivity(), OnlineUsersFragment.class).putExtra("msg_id", msgId));
        } else if (id == R.id.full_screen || id == R.id.back_full_screen) {//横竖屏切换
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            super.onClick(v);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This cast requires videoRoot's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoRoot.getLayoutParams();
        // Landscape hides the title bar, bottom panel and reply input and lets the video fill its
        // parent.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomRoot.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            backFullScreenView.setVisibility(View.VISIBLE);
            fullScreenView.setVisibility(View.GONE);
            bottomReplyRoot.setVisibility(View.GONE);
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            bottomReplyRoot.setVisibility(View.VISIBLE);
            bottomRoot.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            backFullScreenView.setVisibility(View.GONE);
            fullScreenView.setVisibility(View.VISIBLE);
            // If the first layout pass has not yet measured videoHeight, it falls back to 220 dp
            // converted to pixels.
            if (this.videoHeight == 0) {
                videoHeight = DensityUtils.dip2px(
                        getActivity(), 220.0F);
            }
            params.height = videoHeight;
        }
        videoRoot.setLayoutParams(params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        videoPath = bundle.getString("path");
        groupNumber = bundle.getString("group_number");
        coverPath = bundle.getString("cover_path");
        msgId = bundle.getString("msg_id");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released and pending poll messages are removed, so no refresh runs against
        // a destroyed view.
        videoView.releasePlayer();
        refreshHandler.removeMessages(0);
    }

    @Override
    public void onLoadMoreRequested() {
        // Load more asks for replies after the last item's id; with an empty list it restarts from
        // the first page.
        List<Reply> replyList = replyAdapter.getData();
        if (Utility.isNotEmpty(replyList)) {
            loadReplies(ReplyAdapter.BACKWARD, replyList.get(replyList.size() - 1).getId());
        } else {
            loadBackward();
        }
    }

    @Override
    public void onRefresh() {
        // Both pull-to-refresh and each poll ask for replies relative to the first item's id
        // (forward); with an empty list the first backward page is loaded.
        List<Reply> replyList = replyAdapter.getData();
        if (Utility.isNotEmpty(replyList)) {
            loadReplies(ReplyAdapter.FORWARD, replyList.get(0).getId());
        } else {
            loadBackward();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus so its key listener sees back presses. In landscape, back
        // rotates to portrait and consumes the event instead of leaving.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    //监听到返回按钮点击事件
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after detachment, when views and resources are no longer usable.
        if (!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            // Reply-list response: loading, the progress dialog and the refresh spinner are
            // cleared whatever the outcome. The request's data is read back as the load type
            // string that loadReplies sent.
            case 65552: {
                dismissProgress();
                loading = false;
                refreshLayout.setRefreshing(false);
                ReplyListResp resp = (ReplyListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    String loadType = (String) request.getData();
                    List<Reply> replies = resp.replies;
                    // A now result follows a submit, which had stopped polling, so the 5-second
                    // timer is started again here.
                    if (loadType == ReplyAdapter.NOW) {
                        refreshHandler.removeMessages(0);
                        refreshHandler.sendEmptyMessageDelayed(0, 5_000L);
                    }
                    // Newer replies go to the top and the list scrolls there; older ones are
                    // appended at the end.
                    if (Utility.isNotEmpty(replies)) {
                        switch (loadType) {
                            case ReplyAdapter.NOW:
                            case ReplyAdapter.FORWARD:
                                replyAdapter.addData(0, replies);
                                layoutManager.scrollToPosition(0);
                                break;
                            case ReplyAdapter.BACKWARD: {
                                replyAdapter.addData(replies);
                                break;
                            }
                        }
                    }
                    Integer count = resp.count;
                    // A null count is shown as 0.
                    countView.setText(getString(R.string.group_info_count_fmt, count == null ? 0 : count));
                    // For a backward page, a non-empty page of fewer than 20 marks the end of the
                    // list. For example, 12 replies calls loadMoreEnd, while 20 replies, or an
                    // empty page, calls loadMoreComplete.
                    if (loadType == ReplyAdapter.BACKWARD) {
                        if (Utility.isNotEmpty(replies) && replies.size() < 20) {
                            replyAdapter.loadMoreEnd();
                        } else {
                            replyAdapter.loadMoreComplete();
                        }

                    } else {
                        replyAdapter.loadMoreComplete();
                    }
                } else {
                    // A null response or a code other than 1 marks load more as failed.
                    replyAdapter.loadMoreFail();
                }
                break;
            }
            // Submit response. On success the input is cleared; with replies present, a now query
            // fetches those relative to the top item, and its response restarts polling and
            // dismisses the progress dialog. With no replies, the first page is reloaded and
            // polling restarts here. On failure the dialog is dismissed and polling restarts.
            case 65556: {
                ReplyListResp replyListResp = (ReplyListResp) response.getData();
                if (replyListResp != null && replyListResp.getCode() == 1) {
                    replyEdit.setText("");
                    List<Reply> replyList = replyAdapter.getData();
                    if (Utility.isNotEmpty(replyList)) {
                        Reply reply = replyList.get(0);
                        loadReplies(ReplyAdapter.NOW, reply.getId());

                    } else {
                        loadBackward();
                        refreshHandler.removeMessages(0);
                        refreshHandler.sendEmptyMessageDelayed(0, 5_000L);
                    }
                } else {
                    dismissProgress();
                    refreshHandler.removeMessages(0);
                    refreshHandler.sendEmptyMessageDelayed(0, 5_000L);
                }
                break;
            }
            // Console settings response: the first metadata entry of type m_streaming_live_cover
            // supplies the cover path, and the loop stops at that entry. A blank value leaves the
            // default image in place.
            case 65547: {
                VVisionResp resp = (VVisionResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<MetaData> metaDataList = resp.metaDatas;
                    if (Utility.isNotEmpty(metaDataList)) {
                        for (MetaData metaData : metaDataList) {
                            if ("m_streaming_live_cover".equals(metaData.getMetaType())) {
                                coverPath = metaData.getObj();
                                if (StringUtils.isNotBlank(coverPath)) {
                                    ImageLoader.loadImage(getContext(), videoView.getCover(), coverPath);
                                }
                                break;
                            }
                        }
                    }
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }

    }

    private void loadBackward() {
        loadReplies(ReplyAdapter.BACKWARD, null);
    }

    private void sendReplyFromInput() {
        String content = replyEdit.getText().toString();
        // Empty input shows a hint toast and sends nothing.
        if (StringUtils.isEmpty(content)) {
            showLongToastRes(R.string.reply_footer_panel_hint_text);
            return;
        }
        // Polling pauses during submission and restarts once the submit response is handled.
        refreshHandler.removeMessages(0);
        showProgressCancelable(R.string.submitting_data);
        // getUserId2 and msgId both go through Long.parseLong, so both must be numeric strings or
        // a NumberFormatException is thrown.
        String userId2 = getUserId2();
        String senderName = ContentQueries.GroupMember.queryName(getActivity(), groupNumber, userId2, userId2);
        Reply reply = new Reply();
        reply.setUserId(Long.parseLong(userId2));
        reply.setContent(content);
        reply.setTitle(UserInfo.getInstance().getTitle());
        reply.setMsgId(Long.parseLong(msgId));
        reply.setUserName(senderName);
        reply.setClientId(MGApp.getClientId((Context) getActivity()));
        // Each submit gets a fresh uuid.
        reply.setUuid(MessageManager.newUuid());
        messageService.submitReply(reply, new WeakRefResponseListener(VVisionLiveFragment.this));

    }


    /**
     * Each message 0 triggers onRefresh and schedules the next one 5 seconds later, but only while
     * the fragment is added. Other code removes message 0 and sends it again to reset the timer or
     * stop polling.
     */
    @SuppressLint("HandlerLeak")
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isAdded()) {
                onRefresh();
                sendEmptyMessageDelayed(0, 5_000L);
            }
        }
    };


    /**
     * Backward and forward queries are dropped while another query is loading, and now queries are
     * always sent. For example, a poll that fires while a load-more is pending sends nothing.
     */
    public void loadReplies(String loadType, @Nullable Long id) {
        if (!loading || loadType == ReplyAdapter.NOW) {
            loading = true;
            messageService.queryReplys(msgId, id, loadType, new WeakRefResponseListener(VVisionLiveFragment.this));
        }
    }

    /**
     * The FORWARD, BACKWARD and NOW strings are passed as the load type to queryReplys and
     * compared again in handleResponse.
     */
    public class ReplyAdapter extends BaseQuickAdapter {

        final static String FORWARD = "forward";
        final static String BACKWARD = "backward";
        final static String NOW = "now";

        public ReplyAdapter() {
            super(R.layout.vvision_live_reply_item);
        }

        /**
         * Binds the avatar and name, the content parsed for face images at SpanFactory's size, and
         * the creation time, parsed as GMT and shown as a relative day.
         */
        protected void bindReply(BaseRVHolderWrapper holder, Reply item) {
            ImageLoader.loadAvatar(getActivity(), StringUtils.nullToEmpty(item.getAvatar()), (ImageView) holder.getView(R.id.avatar));
            holder.setText(R.id.name, item.getUserName());
            String content = StringUtils.nullToEmpty(item.getContent());
            int expressSize = SpanFactory.getFaceSize(getContext());
            SpannableStringBuilder sb = new SpannableStringBuilder(content);
            int firstOffset = sb.length() - (content != null ? content.length() : 0);
            holder.setText(R.id.content, SpanFactory.getInstance(getActivity())
                    .parse(sb, firstOffset - 1, expressSize));
            long time = DateTimeUtil.parseGmtTime(getActivity(), item.getCreateTime()).getTime();
            String dateStr = DateTimeUtil.formatRelativeDay(getActivity(), time);
            holder.setText(R.id.date, dateStr);
        }

        /** Rows are held by BaseRVHolderWrapper, which convert casts the holders to. */
        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            return new BaseRVHolderWrapper(view);
        }

        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            bindReply((BaseRVHolderWrapper) holder, (Reply) item);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = (LiveVideoView) view.findViewById(R.id.video_view);
        videoView.setVideoListener(this);
        coverView = videoView.getCover();
        coverView.setVisibility(View.VISIBLE);
        bottomRoot = view.findViewById(R.id.bottom_root);
        bottomReplyRoot = view.findViewById(R.id.bottom_reply_root);
        titleBar = view.findViewById(R.id.title_bar);
        setTitleRes(R.string.live_detail);
        UIAction.setItemSectionTitleRes(view, R.id.section, R.string.evalution_commend);


        // The spectator-count row starts at 0 and is updated by each reply-list response. onClick
        // handles its id by opening OnlineUsersFragment with msgId.
        countView = UIAction.initOptionalItem(view, R.id.person_count_item, R.string.current_spectator_count, this, false);
        countView.setText(getString(R.string.group_info_count_fmt, 0));

        replyList = (RecyclerView) view.findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(getActivity());
        replyList.setLayoutManager(layoutManager);
        replyAdapter = new ReplyAdapter();
        // Scrolling to the end of replyList calls onLoadMoreRequested.
        replyAdapter.setOnLoadMoreListener(this, replyList);
        replyList.setAdapter(replyAdapter);


        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        // Pull-to-refresh calls onRefresh, the same method the poll uses.
        refreshLayout.setOnRefreshListener(this);
        view.findViewById(R.id.send_reply).setOnClickListener(this);
        replyEdit = (EditText) view.findViewById(R.id.reply_edit);
        fullScreenView = view.findViewById(R.id.full_screen);
        backFullScreenView = view.findViewById(R.id.back_full_screen);
        videoRoot = view.findViewById(R.id.video_root);
        fullScreenView.setOnClickListener(this);
        backFullScreenView.setOnClickListener(this);
        DrawableBuilderFactory.newBuilder().attachTo(fullScreenView)
                .gradient().cornerRadius(R.dimen.oval_corner).color(R.color.full_screen_bg_color).apply();
        DrawableBuilderFactory.newBuilder().attachTo(backFullScreenView)
                .gradient().cornerRadius(R.dimen.oval_corner).color(R.color.full_screen_bg_color).apply();
        // One-shot listener: it removes itself first, so later layouts do not recompute the
        // height. It then sets the video height to 16:9 of the width using integer division; for
        // example, a width of 1080 gives 1080 / 16 = 67, times 9 = 603.
        videoRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                videoRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                videoHeight = videoRoot.getWidth() / 16 * 9;
                ViewGroup.LayoutParams params = videoRoot.getLayoutParams();
                params.height = videoHeight;
                videoRoot.setLayoutParams(params);
            }
        });
        UIAction.setBackgroundKeepPadding(view.findViewById(R.id.person_count_item), R.drawable.bg_pref_item_divider_none);
    }


    @Override
    public void onVideoPrepared(IMediaPlayer iMediaPlayer) {
        // Once the stream is ready, the cover is hidden.
        coverView.setVisibility(View.GONE);
    }

    @Override
    public void onVideoCompletion(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public boolean onVideoError(IMediaPlayer iMediaPlayer, int i, int i1) {
        // On a playback error the cover is shown again over the video.
        coverView.setVisibility(View.VISIBLE);
        return false;
    }
}
