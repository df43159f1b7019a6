/*
 * Base screen for a landscape video meeting driven by a TRTC live manager. onCreate reads the
 * room, host and meeting ids that createIntent puts into the extras. onViewCreated binds the main
 * view, the self view and a list that switches between a member-video adapter and a reply adapter.
 * onActivityCreated creates and starts the live manager, and onDestroy destroys it. Live events
 * arrive through the LiveEventListener callbacks, mostly left empty here for subclasses to fill.
 * The user whose id equals hostUserId acts as host: the host can remove members and broadcasts,
 * with command 2, which user holds the main view.
 */
package cn.soldalix.architecture.video_meeting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest.BodyInfo;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.UserSigResp.ImMessage;
import cn.soldalix.groups.logic.transport.data.UserSigResp.UserIdPayload;
import cn.soldalix.groups.trtc_live.TrtcLiveManager;
import cn.soldalix.groups.trtc_live.TrtcLiveManagerImpl;
import cn.soldalix.groups.trtc_live.listener.LiveEventListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.SpacingItemDecoration;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.KeyboardUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

@FragmentName("BaseVideoMeetingFragment")
public abstract class BaseVideoMeetingFragment extends TitleBarFragment implements RadioGroup.OnCheckedChangeListener, LiveEventListener {

    /**
     * Created in initLive, so it is null before onActivityCreated; onDestroy calls destroy on it.
     */
    protected TrtcLiveManager liveController;
    protected String groupNumber;
    protected String meetingId;
    protected TXCloudVideoView mainVideoView;
    protected TXCloudVideoView selfVideoView;
    protected RecyclerView recyclerView;
    VideoListAdapter videoAdapter;
    ReplyListAdapter replyAdapter;
    protected RadioGroup modeGroup;
    protected TextView roomNameView;
    protected String roomName;
    /**
     * Sender id from the messaeg_from_user_id extra; isHost compares the current user against it.
     */
    protected String hostUserId;

    private View replyRoot;
    private EditText replyEdit;
    /**
     * Shown while the local camera preview is in the main view instead of the self view.
     */
    private View playingMask;

    /**
     * The keys written here must match those read in onCreate, including the spelling of
     * messaeg_from_user_id; roomId is stored under group_number.
     */
    public static Intent createIntent(Context context, String roomName, String messageFromUserId,
                                      String roomId, String id, Class<? extends android.support.v4.app.Fragment> clazz) {
        Intent intent = createActivityIntent(context, clazz);
        NormalActivity.applyDefaultFlags(intent);
        intent.putExtra("name", roomName);
        intent.putExtra("id", id);
        intent.putExtra("messaeg_from_user_id", messageFromUserId);
        intent.putExtra("group_number", roomId);
        return intent;
    }

    /**
     * Created on first use and loaded once with the stored replies for this meeting and the
     * current user; later replies come in through onReply.
     */
    private BaseQuickAdapter getReplyAdapter() {
        if (replyAdapter == null) {
            replyAdapter = new ReplyListAdapter();
            ArrayList<Reply> replies = MessageQueries
                    .queryReplies(getActivity(), ProviderUris.Record.videoMeetingRecordUri, String.valueOf(meetingId), getCurrentUserId());
            replyAdapter.setNewData(replies);
        }
        return replyAdapter;
    }

    @Override
    public void onStateChanged(int state, UserIdPayload payload) {
    }

    public void sendCommand(int action, String payload) {
        liveController.sendCustomCmd(action, payload);
    }

    @Override
    public void onReply(Reply reply) {
        // New replies go in at index 0, so the list shows the newest first.
        getReplyAdapter().addData(0, reply);
    }

    @Override
    public void onResult(BodyInfo data) {

    }

    @Override
    public void onMessage(String result) {

    }

    @Override
    public void onClose() {
        hideProgress();
    }

    @Override
    public void onError(String d) {

    }

    /**
     * Searches the video adapter's user ids in order and returns -1 when the id is absent; userId
     * must not be null, because equals is called on it.
     */
    public int indexOfUser(String userId) {
        List<String> data = getVideoAdapter().getData();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                String item = data.get(i);
                if (userId.equals(item)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.video_meeting_fragment;
    }

    /**
     * Moves userId into the main view. The local user swaps the camera preview between the self
     * view and the main view; a remote user gets a remote stream. A main view without a user id
     * is treated as holding the empty id.
     */
    protected void switchMainVideo(String userId) {
        final String currentUserId = StringUtils.nullToEmpty(mainVideoView.getUserId());
        if (getCurrentUserId().equals(userId)) {
            // The main view already shows the local preview, so nothing changes.
            if (currentUserId.equals(userId)) {
                return;
            }
            // The preview leaves the self view and the mask covers that spot before the preview
            // starts in the main view.
            liveController.stopLocalView(selfVideoView);
            playingMask.setVisibility(View.VISIBLE);
            // The host refreshes the row of the user leaving the main view after 200 ms, so that
            // row is bound again.
            if (isHost()) {
                int i = indexOfUser(currentUserId);
                if (i >= 0) {
                    mainVideoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getVideoAdapter().notifyItemChanged(i);
                        }
                    }, 200);
                }
            }
            liveController.startLocalView(mainVideoView, 1);
        } else {
            // If the main view held the local preview, the preview goes back to the self view and
            // the mask is hidden.
            if (currentUserId.equals(getCurrentUserId())) {
                liveController.stopLocalView(mainVideoView);
                playingMask.setVisibility(View.GONE);
                liveController.startLocalView(selfVideoView, 1);
            }
            // The host sets the main view's user first, then refreshes the old and new rows so
            // bindVideo sees the new main user. Example: main shows B and C is chosen; B's row and
            // C's row are refreshed, and the main view gets C's stream.
            if (isHost()) {
                int i = indexOfUser(currentUserId);
                mainVideoView.setUserId(userId);
                if (i >= 0) {
                    getVideoAdapter().notifyItemChanged(i);
                }
                i = indexOfUser(userId);
                if (i >= 0) {
                    getVideoAdapter().notifyItemChanged(i);
                }
            }
            // A remote stream is started only when the main user really changes.
            if (!currentUserId.equals(userId)) {
                liveController.startRemoteView(mainVideoView, userId);
            }
        }
        // Every host switch that reaches this point is broadcast to the members.
        if (isHost()) {
            notifyUserStatus();
        }
    }

    protected void initLive() {
        showProgress(R.string.loading_data);
        liveController = new TrtcLiveManagerImpl(this, groupNumber);
        // meetingId must parse as an int, or parseInt throws NumberFormatException; the progress
        // shown here is hidden in onClose.
        liveController.init(Integer.parseInt(meetingId), 0);
    }

    public boolean hasRadioSwitch() {
        return false;
    }

    // 1: 默认显示成员列表，其他: 默认显示评论
    public int getDefaultMode() {
        return 2;
    }

    /**
     * False when hostUserId is null, because equals returns false for a null argument.
     */
    public boolean isHost() {
        return getCurrentUserId().equals(hostUserId);
    }

    /**
     * Rows hold user id strings, and the one adapter is created once and reused.
     */
    protected BaseQuickAdapter getVideoAdapter() {
        if (videoAdapter == null) {
            videoAdapter = new VideoListAdapter();
            videoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Removes the member's row locally and sends command 2 with code 1 and that
                    // member's id. AttendantVideoMeetingFragment closes its page on state 1 when
                    // the id is its own.
                    if (view.getId() == R.id.kick) {
                        String item = (String) videoAdapter.getItem(position);
                        ImMessage message = new ImMessage(1, item);
                        getVideoAdapter().remove(position);
                        sendCommand(2, message.toJson());
                    }
                }
            });
            videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    String userId = (String) videoAdapter.getItem(position);
                    // Tapping the user already in the main view does nothing. Otherwise the
                    // current main user's row is refreshed at once; 200 ms later the switch runs
                    // and the tapped row, found before the delay, is refreshed.
                    if (userId.equals(mainVideoView.getUserId())) {
                        return;
                    }
                    int i = indexOfUser(StringUtils.nullToEmpty(mainVideoView.getUserId()));
                    if (i >= 0) {
                        getVideoAdapter().notifyItemChanged(i);
                    }
                    int target = indexOfUser(userId);
                    mainVideoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switchMainVideo(userId);
                            if (target >= 0) {
                                getVideoAdapter().notifyItemChanged(target);
                            }
                        }
                    }, 200);
                }
            });
        }
        return videoAdapter;
    }

    protected void notifyUserStatus() {
        // Code 0 carries the main view's user id; AttendantVideoMeetingFragment moves that user
        // into its main view on state 0.
        ImMessage message = new ImMessage(0, mainVideoView.getUserId());
        sendCommand(2, message.toJson());
    }

    public class VideoListAdapter extends BaseQuickAdapter {

        public VideoListAdapter() {
            super(R.layout.video_meeting_item);
        }

        protected void bindVideo(BaseRVHolderWrapper holder, String userId) {
            TXCloudVideoView videoView = (TXCloudVideoView) holder.getView(R.id.video_view);
            // A row starts the stream only if its view is not already bound to that user and the
            // user is not in the main view, so one stream is not played in two views.
            if (!userId.equals(videoView.getUserId()) && !userId.equals(mainVideoView.getUserId())) {
                liveController.startRemoteView(videoView, userId);
            }
            final BodyInfo content = liveController.getRoomInfo(userId);
            // Shows the name from the room info, or the user id when no info is known.
            holder.setText(R.id.user_name, StringUtils.nullToEmpty(content != null ? content.getName() : userId));

            // The remove button shows only for the host and never on the host's own row; its
            // clicks go to the item child listener.
            holder.setVisible(R.id.kick, BaseVideoMeetingFragment.this.isHost() && !BaseVideoMeetingFragment.this.getCurrentUserId().equals(userId));
            holder.addOnClickListener(R.id.kick);
        }

        /** Rows are held by BaseRVHolderWrapper, which convert casts the holders to. */
        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            return new BaseRVHolderWrapper(view);
        }

        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            String userId = (String) item;
            BaseRVHolderWrapper helper = (BaseRVHolderWrapper) holder;
            bindVideo(helper, userId);
        }
    }

    public class ReplyListAdapter extends BaseQuickAdapter {

        public ReplyListAdapter() {
            super(R.layout.video_meeting_reply_item);
        }

        protected void bindReply(BaseRVHolderWrapper holder, Reply reply) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The colour span covers only the name and colon. It is set before the content is
            // appended, and its exclusive flags keep the later text outside it.
            builder.append(reply.getUserName() + "：");
            builder.setSpan(new ForegroundColorSpan(BaseVideoMeetingFragment.this.getContext().getResources().getColor(R.color.model_essay_tag_select_color)), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(reply.getContent());
            holder.setText(R.id.reply_content, builder);
        }

        /** Rows are held by BaseRVHolderWrapper, which convert casts the holders to. */
        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            return new BaseRVHolderWrapper(view);
        }

        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            Reply reply = (Reply) item;
            BaseRVHolderWrapper helper = (BaseRVHolderWrapper) holder;
            bindReply(helper, reply);
        }
    }

    @Override
    public Context getContext() {
        // Returns the host activity as the context.
        return super.getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLive();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        BaseQuickAdapter adapter;
        // The member list hides the reply input; any other button shows the replies together with
        // the input.
        if (checkedId == R.id.user_btn) {
            adapter = getVideoAdapter();
            replyRoot.setVisibility(View.GONE);
        } else {
            adapter = getReplyAdapter();
            replyRoot.setVisibility(View.VISIBLE);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ic_back) {
            closePage();
        } else if (id == R.id.reply_send) {
            String content = replyEdit.getText().toString();
            // Empty text only shows a hint. Otherwise the text is sent for this meeting, then the
            // field is cleared and the keyboard hidden.
            if (StringUtils.isEmpty(content)) {
                showLongToastRes(R.string.reply_footer_panel_hint_text);
            } else {
                liveController.sendMessage(content, String.valueOf(meetingId));
                replyEdit.setText("");
                KeyboardUtils.hideSoftInput(getActivity(), replyEdit);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle param) {
        super.onCreate(param);
        Bundle arguments = getArguments();
        // Locks the page to landscape before the rest of setup.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Arguments are read without a null check, so they must be set.
        groupNumber = arguments.getString("group_number");
        hostUserId = (arguments.getString("messaeg_from_user_id"));
        roomName = (arguments.getString("name"));
        meetingId = (arguments.getString("id"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        liveController.destroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selfVideoView = (TXCloudVideoView) findContentView(R.id.self_video_view);
        mainVideoView = (TXCloudVideoView) findContentView(R.id.main_video_view);
        recyclerView = (RecyclerView) findContentView(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows of view type 0 are never kept in the recycled pool, so a discarded row's video view
        // is not bound again to a different item.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        recyclerView.addItemDecoration(new SpacingItemDecoration(KeyboardUtils.dpToPx(getActivity(), 5.0F)));
        modeGroup = (RadioGroup) findContentView(R.id.rg);
        // The mode switch is visible only when hasRadioSwitch is true; getDefaultMode still
        // decides which adapter comes first.
        modeGroup.setVisibility(hasRadioSwitch() ? View.VISIBLE : View.GONE);
        roomNameView = (TextView) findContentView(R.id.room_name);
        playingMask = findContentView(R.id.playing_mask);
        findContentView(R.id.ic_back).setOnClickListener(this);
        roomNameView.setText(StringUtils.nullToEmpty(roomName));
        replyRoot = findContentView(R.id.reply_root);
        replyEdit = (EditText) findContentView(R.id.reply_edit);
        findContentView(R.id.reply_send).setOnClickListener(this);

        // The listener is attached before check, so a change made by check reaches
        // onCheckedChanged and installs the matching adapter. Mode 1 selects the member list; any
        // other value selects the replies.
        modeGroup.setOnCheckedChangeListener(this);
        modeGroup.check(getDefaultMode() == 1 ? R.id.user_btn : R.id.evaluation_btn);
    }
}
