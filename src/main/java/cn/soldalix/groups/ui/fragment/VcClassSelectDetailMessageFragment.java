/*
 * Shows the resources attached under one message. When the activity is created, it requests the
 * messages whose parent is msgId. The response handler sorts them into before-class, after-class
 * and class-design groups. The first two groups fill two list views, and class design fills a
 * two-column grid that also carries the moved header and footer views. Scrolling the grid fades
 * the title bar in over the height of the header view. One shared audio player and the playing*
 * fields are read by every audio click, bind and player callback, so at most one bubble shows as
 * playing. Arguments are read in onCreate and views are found in onViewCreated, both before
 * onActivityCreated uses them.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.VcGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.MessageAdapter;
import cn.soldalix.groups.ui.adapter.ResourceCardAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ExpandTextView;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.AttachmentOpener;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.ExtendListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is itself the listener for clicks, attachment and image taps, audio play and bind
 * callbacks, text expand toggles and the copy menu. Both resource adapters and the grid adapter
 * therefore call back into the methods below.
 */
@FragmentName("VcClassSelectDetailMessageFragment")
public class VcClassSelectDetailMessageFragment extends BaseResponseFragment implements View.OnClickListener,
        AttachmentsView.OnAttachmentClickListener, AudioBubbleView.AudioPlayCtrl.PlayCallback,
        ExpandTextLayout.ExpandListener, ImagesView.OnImageClickListener,
        MessageAudiosView.OnAudioClickListener, MessageAudiosView.OnAudioValueBinder,
        OptionsDialog.OnItemSelectListener {

    /**
     * Read from the "group_number" argument. It is used for the member role query, for every
     * message intent and as the group of the publish request.
     */
    private String groupNumber;
    /**
     * Used as the group id of the load request sent in onActivityCreated.
     */
    private String courseNumber;
    /**
     * Passed to Long.valueOf in onActivityCreated and submitReply, so it must hold a decimal long.
     * onActivityCreated parses it without an emptiness check.
     */
    private String msgId;
    /**
     * Defaults to -1 when the argument is absent. Only -1 adds the right title button that calls
     * submitReply.
     */
    private int fromWhere;
    private String parentId;
    /**
     * Passed to both resource adapters as their read-only flag.
     */
    private boolean fromVcList;
    private String personName;
    private String avatarUrl;
    private String chapterName;
    /**
     * Role returned by the group member query, or "1" when there is no group number. It is handed
     * to both adapters as their role. A value of "2" sends openMessage straight to its
     * status-based branches.
     */
    private String sendMode;
    private ExtendListView beforeList;
    private ExtendListView afterList;
    private ImageView avatarView;
    private TextView nameView;
    private TextView vcNameView;
    private RecyclerView recyclerView;

    /**
     * Identity of the clip now playing: attachment id, local path and remote url. A match on any
     * one of them counts as the same clip in playAudio and updateAudioBubble. All three are null
     * while nothing plays.
     */
    private String playingMsgId;
    private String playingPath;
    private String playingUrl;
    /**
     * Bubble of the current clip. It is reset when another clip starts or playback stops.
     */
    private View playingView;
    /**
     * True when the current clip streams from a url. Matching bubbles are then put into pause()
     * rather than start().
     */
    private boolean playingIsRemote;
    /**
     * Created lazily by startPlay and reused for every clip. stopPlaying releases it but keeps the
     * reference.
     */
    private AudioBubbleView.AudioPlayCtrl audioPlayer;

    private View beforeClassHeader;
    private View afterClassHeader;
    private View footerSpace;

    /**
     * Grid adapter holding the class-design messages together with the header and footer views
     * taken out of the layout. Its view types 1 and 2 span both grid columns.
     */
    private MessageAdapter headerFooterAdapter;

    /**
     * Text captured when the copy menu opens. onItemSelected copies it.
     */
    private String copyText;
    private OptionsDialog popupMenu;

    /**
     * Id and measured height of the last item whose text was toggled with collapsed true.
     * onExpandToggling uses them to shift beforeList when that same item is toggled again.
     */
    private String expandedMsgId;
    private int expandedHeight;
    /**
     * Item, list position and top recorded when an expand starts. onExpandToggled restores the
     * position once the toggle finishes.
     */
    private String focusedMsgId;
    private int focusedPosition;
    private int focusedTop;


    /**
     * Message list from the last successful load. refreshLists rebuilds every section from it.
     */
    private List<Message> messages;
    private ResourceCardAdapter beforeAdapter;
    private ResourceCardAdapter afterAdapter;
    private View classDesignView;
    /**
     * These three lists are handed by reference to both resource adapters. They must exist before
     * either adapter is built, and onDestroyView clears them.
     */
    private ArrayList<View> bubbleViews;
    private ArrayList<String> expandedKeys;
    private ArrayList<View> attachmentViews;
    /**
     * Its height is the scroll distance over which the title bar fades from transparent to opaque.
     */
    private View headerView;
    private View titleBar;
    private TextView titleText;
    private TextView subTitleText;

    /**
     * While true, refreshLists keeps the class-design messages. When false it empties them, which
     * hides the grid section and the footer space.
     */
    private boolean retainFiltered = true;

    /**
     * 随列表滚动调整标题栏透明度
     */
    private class ScrollAlphaListener extends RecyclerView.OnScrollListener {

        /**
         * Sum of every dy since the listener was attached, so it measures the scroll offset from
         * the position the grid had at that time.
         */
        private int scrollY;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollY += dy;
            View v = headerView;
            // Before layout the header height is 0. Skipping avoids a division by zero.
            if (v == null || v.getHeight() < 1) {
                return;
            }
            float px = v.getHeight();

            // Example: a header 400 px tall and scrollY 100 give alpha 0.25. The texts get 0.25
            // and the background gets (int)(0.25 * 255) = 63.
            if (scrollY < px) {
                float alpha = scrollY / px;
                // scrollY can go below zero when overscrolling upward, so alpha is clamped at 0.
                if (alpha < 0) {
                    alpha = 0;
                }
                ViewCompat.setAlpha(titleText, alpha);
                ViewCompat.setAlpha(subTitleText, alpha);
                titleBar.getBackground().setAlpha((int) (alpha * 255));
            } else {
                // Past the header everything is fully opaque. The checks skip setAlpha when the
                // text is already at 1.
                if (ViewCompat.getAlpha(titleText) < 1.0f) {
                    ViewCompat.setAlpha(titleText, 1.0f);
                }
                if (ViewCompat.getAlpha(subTitleText) < 1.0f) {
                    ViewCompat.setAlpha(subTitleText, 1.0f);
                }
                titleBar.getBackground().setAlpha(255);
            }
        }
    }

    /**
     * Lets the 2-span grid lay out view types 1 and 2 across the full width, while every other
     * item takes one column. Class-design items therefore sit two per row. Before the adapter
     * exists every item gets one span.
     */
    private class ClassDesignSpanLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            if (headerFooterAdapter != null) {
                int type = headerFooterAdapter.getItemViewType(position);
                return (1 == type || 2 == type) ? 2 : 1;
            }
            return 1;
        }
    }

    /**
     * 按消息Id排序
     */
    private class MessageIdComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareIds((Message) o1, (Message) o2);
        }

        public int compareIds(Message e1, Message e2) {
            return e1.getId().compareTo(e2.getId());
        }
    }

    /**
     * Uses the user's theme color for the status bar padding. A fixed fallback color applies when
     * there is no user or the color is empty. Returns whatever UIAction.applyStatusBarPadding
     * reports.
     */
    @Override
    protected boolean applyTitleColor(View view, int titleColor) {
        UserInfo user = UserInfo.getInstance();
        String themeColor = "";

        if (user != null && !StringUtils.isEmpty(user.getThemeColor())) {
            themeColor = user.getThemeColor();
        } else {
            themeColor = "#2DBE60";
        }

        boolean isSucceed = UIAction.applyStatusBarPadding(view, titleColor, R.id.status, themeColor);
        return isSucceed;
    }

    /**
     * Keeps the input order. Null or empty input yields null rather than an empty list, and the
     * adapters receive that null.
     */
    private List<Message2> convertMessages(List<Message> messages) {
        List<Message2> messages2 = null;
        if (messages != null && !messages.isEmpty()) {
            messages2 = new ArrayList<Message2>();
            for (Message message : messages) {
                Message2 message2 = new Message2();
                // The new item is added before it is filled. Because it is the same object,
                // bindMessage's writes appear in the list.
                messages2.add(message2);
                bindMessage(message2, message);
            }
        }
        return messages2;
    }

    /**
     * 绑定单条消息数据
     */
    private void bindMessage(Message2 message2, Message message) {
        // Ids go through String.valueOf, so the adapters and click handlers see string ids.
        message2.setMsgId(String.valueOf(message.getId()));
        message2.setContent(message.getContent());
        message2.setMsgJson(message.getMsgJson());
        message2.setType(message.getType());
        message2.setBusinessName(message.getBusinessName());
        message2.setTitle(message.getTitle());
        message2.setStatus(message.getStatus());
        message2.setExtensionType(message.getExtensionType());
        message2.setFromUserId(String.valueOf(message.getFromUserId()));
        message2.setRecommend(StringUtils.nullToEmpty(message.getRecommend()));
        message2.setMsgType(StringUtils.nullToEmpty(message.getMsgType()));

        // When the server sends no read flag, the Message2 default stays in place.
        if (message.getReaded() != null) {
            message2.setReaded(message.getReaded());
        }

        // The create time is written as -888 when it is missing and also when parseGmtTime cannot
        // parse it.
        String ct = message.getCreateTime();
        if (ct != null) {
            Date createTime = DateTimeUtil.parseGmtTime(getActivity(), ct);
            if (createTime != null) {
                message2.setCreateTime(createTime.getTime());
            } else {
                message2.setCreateTime(-888);
            }
        } else {
            message2.setCreateTime(-888);
        }

        // A null collect count becomes 0.
        Integer collectCount = message.getCollectCount();
        if (collectCount != null) {
            message2.setCollectCount(collectCount);
        } else {
            message2.setCollectCount(0);
        }

        List<Media> medias = message.getMedias();
        if (medias != null && !medias.isEmpty()) {
            ArrayList<ContentQueries.AttachmentRecord> images = null;
            ArrayList<ContentQueries.AttachmentRecord> audios = null;
            ArrayList<ContentQueries.AttachmentRecord> attachments = null;
            // Media of type "audio" go to audios and "photo" to images. Any other type, including
            // null, goes to attachments. Each group list is created only when first needed, so the
            // setters below are skipped for kinds the message lacks.
            for (Media media : medias) {
                String mediaType = media.getType();
                ContentQueries.AttachmentRecord bindData = new ContentQueries.AttachmentRecord();
                if ("audio".equals(mediaType)) {
                    if (audios == null) {
                        audios = new ArrayList<ContentQueries.AttachmentRecord>();
                    }
                    audios.add(bindData);
                } else if ("photo".equals(mediaType)) {
                    if (images == null) {
                        images = new ArrayList<ContentQueries.AttachmentRecord>();
                    }
                    images.add(bindData);
                } else {
                    if (attachments == null) {
                        attachments = new ArrayList<ContentQueries.AttachmentRecord>();
                    }
                    attachments.add(bindData);
                }

                fillMediaInfo(getActivity(), media, bindData);
            }

            if (images != null && !images.isEmpty()) {
                message2.setImages(images);
            }

            if (audios != null && !audios.isEmpty()) {
                message2.setAudios(audios);
            }

            if (attachments != null && !attachments.isEmpty()) {
                message2.setAttachments(attachments);
            }
        }
    }

    /**
     * 填充附件记录
     *
     * @param context  环境
     * @param source   源数据
     * @param fillable 将填充数据对象
     */
    private void fillMediaInfo(Context context, Media source, ContentQueries.AttachmentRecord fillable) {
        // Copies server media fields into the record. The media content becomes the record status,
        // and the file id becomes the remote uri that viewers and players resolve later.
        fillable.setAId(String.valueOf(source.getId()));
        fillable.setType(source.getType());
        fillable.setRUri(source.getFileId());
        fillable.setName(source.getFileName());
        fillable.setSize(source.getSize());
        fillable.setStatus(source.getContent());
        fillable.setRm(source.getRemark());
        fillable.setEx(source.getExtension());

        // The create time is left unset when missing or unparsable, unlike in bindMessage.
        String ct = source.getCreateTime();
        if (ct != null) {
            Date createTime = DateTimeUtil.parseGmtTime(context, ct);
            if (createTime != null) {
                fillable.setCTime(createTime.getTime());
            }
        }

        // A missing duration or watch time is written as -888.
        Long duration = source.getDuration();
        if (duration != null) {
            fillable.setDr(duration);
        } else {
            fillable.setDr(-888);
        }

        Long wTime = source.getWatchTime();
        if (wTime != null) {
            fillable.setWTime(wTime);
        } else {
            fillable.setWTime(-888);
        }
    }

    /**
     * A tap on the clip already playing stops it. Otherwise the clip plays from the record's local
     * file if that file exists and is non-empty. Failing that, it plays from the player's
     * downloaded copy for localMsgId, and last it streams from the remote url. Example: path
     * "/a.amr" is missing, a url is set and there is no downloaded copy, so startPlay(null, url,
     * ..., true) runs. Synchronized so two taps cannot interleave updates to the playing* fields.
     */
    private synchronized void playAudio(View action, View bubble,
                                        ContentQueries.AttachmentRecord bindData, String localMsgId, String remoteMsgId) {
        String msgId = bindData.getAId();
        String path = bindData.getLUri();
        String url = bindData.getRUri();
        if ((playingMsgId != null && StringUtils.nullSafeEquals(msgId, playingMsgId))
                || (playingPath != null && StringUtils.nullSafeEquals(path, playingPath))
                || (playingUrl != null && StringUtils.nullSafeEquals(url, playingUrl))) {
            stopPlaying();
            return;
        }

        // A record with neither a local path nor a url cannot play. Any current clip is stopped
        // instead.
        if (StringUtils.isEmpty(path) && StringUtils.isEmpty(url)) {
            stopPlaying();
            return;
        }

        // onAudioClick passes null for remoteMsgId, so the index is the tag of the audios view.
        String index = (remoteMsgId != null ? remoteMsgId : localMsgId);
        if (!StringUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.length() > 0) {
                startPlay(path, null, index, msgId, false, bubble);
                return;
            }
        }

        if (!StringUtils.isEmpty(url)) {
            String path1 = null;
            if (audioPlayer != null) {
                path1 = audioPlayer.getDownloadedPath(localMsgId);
            }

            if (!StringUtils.isEmpty(path1)) {
                File file = new File(path1);
                if (file.exists() && file.length() > 0) {
                    startPlay(path1, null, index, msgId, false, bubble);
                    return;
                }
            }

            startPlay(null, url, index, msgId, true, bubble);
        } else {
            stopPlaying();
        }
    }

    /**
     * 开始播放
     *
     * @param path       本地路径
     * @param url        远程地址
     * @param localId    索引id
     * @param msgId      消息id
     * @param isRemote   是否是远程路径
     * @param bubbleView 语音气泡
     */
    private void startPlay(String path, String url, String localId, String msgId, boolean isRemote, View bubbleView) {
        // Resets the previous bubble before the fields are overwritten; otherwise it would be left
        // in its playing state.
        if (playingView != null) {
            ((AudioBubbleView) playingView).reset();
        }
        playingMsgId = msgId;
        playingPath = path;
        playingUrl = url;
        playingView = bubbleView;
        playingIsRemote = isRemote;
        // Created with this fragment as callback, so completion, error and send events arrive at
        // the on* methods below.
        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
        }
        audioPlayer.play(path, url, localId, msgId);
        // bubbleView is null when onSendSuccessWithText restarts playback. The adapter refresh
        // that follows then redraws the bubbles.
        if (bubbleView != null) {
            if (isRemote) {
                ((AudioBubbleView) bubbleView).pause();
            } else {
                ((AudioBubbleView) bubbleView).start();
            }
        }
    }

    /**
     * 停止播放
     */
    private void stopPlaying() {
        // Clears the clip identity, so every bubble bound afterwards is reset. playingIsRemote is
        // kept, but it is only read once an id, path or url matches.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        playingMsgId = null;
        playingPath = null;
        playingUrl = null;
        if (playingView != null) {
            ((AudioBubbleView) playingView).reset();
            playingView = null;
        }
    }

    /**
     * 更新语音显示状态
     */
    private void updateAudioBubble(View bubble, Object bindData) {
        // Runs on every adapter bind via bindValue. Recycled bubbles therefore take the playing
        // state only when their record matches the current clip, using the same id/path/url rule
        // as playAudio.
        if(bubble == null) {
            return;
        }

        AudioBubbleView abv = (AudioBubbleView) bubble;
        ContentQueries.AttachmentRecord record = (ContentQueries.AttachmentRecord) bindData;
        if (record != null
                && ((playingMsgId != null && StringUtils.nullSafeEquals(record.getAId(), playingMsgId))
                || (playingPath != null && StringUtils.nullSafeEquals(record.getLUri(), playingPath))
                || (playingUrl != null && StringUtils.nullSafeEquals(record.getRUri(), playingUrl)))) {
            if (playingIsRemote) {
                abv.pause();
            } else {
                abv.start();
            }
        } else {
            abv.reset();
        }
    }

    /**
     * 打开Message消息
     */
    private void openMessage(Message2 item) {
        // Only types "1047" and "1069" open anything. When the mode is not "2" and the sender is
        // someone else, an unread item opens the message-type screen and a read one opens the
        // contact screen. Otherwise status "3" opens the text screen and anything else opens the
        // group message screen.
        String messageType = item.getType();
        String fromUserId = item.getFromUserId();
        String userId = getUserId2();
        int readed = item.getReaded();
        if ("1047".equals(messageType) || "1069".equals(messageType) ) {
            if (!"2".equals(sendMode) && !StringUtils.isSameOrEqual(fromUserId, userId)
                    && Constants.YesNoFlag.ENABLED.intValue() != readed) {
                Intent intent = NormalActivity.createMessageTypeIntent(getActivity(), groupNumber, item.getMsgId(), messageType);
                intent.putExtra("text", item.getExtensionType());
                startActivity(intent);
            } else if (!"2".equals(sendMode) && !StringUtils.isSameOrEqual(fromUserId, userId)) {
                startActivity(NormalActivity.createContactIntent(getActivity(), item.getMsgId(), groupNumber));
            } else if ("3".equals(item.getStatus())) {
                startActivity(NormalActivity.createTextIntent(getActivity(), item.getExtensionType()));
            } else {
                Intent intent = NormalActivity.createMessageGroupIntent(getActivity(), item.getMsgId(), groupNumber);
                // The parent id and the vc flag are added only for the user's own items whose
                // parent id is non-empty and not "0".
                if (!StringUtils.isEmpty(item.getParentId()) && !"0".equals(item.getParentId()) && StringUtils.isSameOrEqual(item.getFromUserId(), getUserId2())) {
                    NormalActivity.putFromVc(intent, true);
                    NormalActivity.putParentId(intent, item.getParentId());
                }

                if("1069".equals(item.getType())) {
                    intent.putExtra("text", item.getExtensionType());
                }

                startActivity(intent);
            }
        }
    }

    // 发布资源
    private void submitReply() {
        // Publishes a message whose id is msgId, together with a fresh ref id, the current user's
        // id and department, and the group. Long.parseLong needs a signed-in user with a numeric
        // id. The progress shown here is dismissed in the 7426 branch of handleResponse.
        if (!StringUtils.isEmpty(msgId)) {
            Message message = new Message();
            message.setRefId(MessageManager.newUuid());
            UserInfo userInfo = UserInfo.getInstance();
            message.setFromUserId(Long.parseLong(userInfo.getUserId()));
            message.setFromClientId(userInfo.getDepartment());
            message.setGroupId(groupNumber);
            message.setId(Long.valueOf(msgId));
            // The handler is set up before the request so that the response can be delivered
            // through the weak listener to handleResponse.
            initHandler();
            showProgress(R.string.submitting_data, false);
            MessageManager.getInstance(getActivity().getApplicationContext())
                    .publishVcMessage2(getUserId2(), groupNumber, message, new WeakRefResponseListener(this));
        }
    }

    /**
     * Built once and configured exactly like the after-class adapter. It shares the bubble,
     * expanded-key and attachment lists, which must already exist. It calls back into this
     * fragment for expand, audio and attachment events.
     */
    private ResourceCardAdapter getResourceCardAdapter() {
        if (beforeAdapter == null) {
            beforeAdapter = new ResourceCardAdapter(this, getActivity(), this, this, getUserId2(), bubbleViews);
            beforeAdapter.setCompactPadding(true);
            beforeAdapter.setExpandedIds(expandedKeys);
            beforeAdapter.setExpandListener(this);
            beforeAdapter.setAudioValueBinder(this);
            beforeAdapter.setAudioCallback(this);
            beforeAdapter.setExtraViews(attachmentViews);
            beforeAdapter.setAttachmentListener(this);
            beforeAdapter.setTradPublishEnabled(false);
            beforeAdapter.setShowActions(false);
            beforeAdapter.setShowFooter(true);
            beforeAdapter.setReadOnly(fromVcList);
        }
        return beforeAdapter;
    }

    /**
     * Same configuration as the before-class adapter, also sharing the three view and key lists,
     * but it fills afterList.
     */
    private ResourceCardAdapter getAfterAdapter() {
        if (afterAdapter == null) {
            afterAdapter = new ResourceCardAdapter(this, getActivity(), this, this, getUserId2(), bubbleViews);
            afterAdapter.setCompactPadding(true);
            afterAdapter.setExpandedIds(expandedKeys);
            afterAdapter.setExpandListener(this);
            afterAdapter.setAudioValueBinder(this);
            afterAdapter.setAudioCallback(this);
            afterAdapter.setExtraViews(attachmentViews);
            afterAdapter.setAttachmentListener(this);
            afterAdapter.setTradPublishEnabled(false);
            afterAdapter.setShowActions(false);
            afterAdapter.setShowFooter(true);
            afterAdapter.setReadOnly(fromVcList);
        }
        return afterAdapter;
    }

    /**
     * Regroups messages into sections and updates the adapters and section visibility. The
     * adapters must already exist, because they are used without a null check.
     */
    private void refreshLists() {
        List<Message> beforeClassMessages = null;
        List<Message> afterClassMessages = null;
        List<Message> classDesignMessages = null;
        // 分类消息：课前、课后、课堂设计
        if (messages != null && !messages.isEmpty()) {
            for (Message message : messages) {
                // Messages that are null, have no id or have status "d" are skipped entirely.
                if (message == null || message.getId() == null || "d".equals(message.getStatus())) {
                    continue;
                }

                String msgType = message.getMsgType();
                // msgType "1" is before class, "3" is after class and "2" is class design.
                // Messages of any other msgType are dropped.
                if ("1".equals(msgType)) {// 课前
                    if (beforeClassMessages == null) {
                        beforeClassMessages = new ArrayList<>();
                    }
                    beforeClassMessages.add(message);
                } else if ("3".equals(msgType)) {// 课后
                    if (afterClassMessages == null) {
                        afterClassMessages = new ArrayList<>();
                    }
                    afterClassMessages.add(message);
                } else if ("2".equals(msgType)) {// 课堂设计
                    String type = message.getType();
                    // Class design keeps only types "1047", "1100" and "1101". The last two also
                    // need a first media item of an allowed kind.
                    if ("1047".equals(type) || "1100".equals(type) || "1101".equals(type)) {
                        if ("1100".equals(type) || "1101".equals(type)) {
                            List<Media> medias = message.getMedias();
                            if (medias == null || medias.isEmpty()) {
                                continue;
                            }
                            Media media = medias.get(0);
                            if (null == media) {
                                continue;
                            }

                            String mediaType = media.getType();
                            // 只展示图片、网页、视频、音频和文件
                            if (!"photo".equals(mediaType)
                                    && !"url".equals(mediaType)
                                    && !"video".equals(mediaType)
                                    && !"audio".equals(mediaType)
                                    && !"file".equals(mediaType)) {
                                continue;
                            }

                            //无法展示的文件类型
                            if ("file".equals(mediaType)) {
                                String fileName = media.getFileName();
                                if (!Utility.isDocumentFile(fileName) && !Utility.isAudioFile(fileName) && !Utility.isVideoFile(fileName)) {
                                    continue;
                                }
                            }
                        }
                        if (classDesignMessages == null) {
                            classDesignMessages = new ArrayList<>();
                        }
                        classDesignMessages.add(message);
                    } else {
                        continue;
                    }
                }
            }

            // The two resource adapters are updated only when the message list is non-empty. For
            // an empty list they keep their old items, but the sections are hidden below because
            // the grouped lists stay null.
            if (beforeClassMessages != null && !beforeClassMessages.isEmpty()) {
                // Sorting by ascending id fixes the on-screen order regardless of the server
                // order.
                Collections.sort(beforeClassMessages, new MessageIdComparator());
                List<Message2> messages2 = convertMessages(beforeClassMessages);
                beforeAdapter.setItems(messages2);
                beforeAdapter.notifyDataSetChanged();
            } else {
                beforeAdapter.setItems((List<Message2>) null);
                beforeAdapter.notifyDataSetChanged();
            }

            if (afterClassMessages != null && !afterClassMessages.isEmpty()) {
                Collections.sort(afterClassMessages, new MessageIdComparator());
                List<Message2> messages2 = convertMessages(afterClassMessages);
                afterAdapter.setItems(messages2);
                afterAdapter.notifyDataSetChanged();
            } else {
                afterAdapter.setItems((List<Message2>) null);
                afterAdapter.notifyDataSetChanged();
            }
        }

        if (!retainFiltered) {
            if (null != classDesignMessages && !classDesignMessages.isEmpty()) {
                classDesignMessages.clear();
            }
        }

        if (beforeClassMessages != null && !beforeClassMessages.isEmpty()) {
            beforeClassHeader.setVisibility(View.VISIBLE);
            beforeList.setVisibility(View.VISIBLE);
            ((ViewGroup.MarginLayoutParams) classDesignView.getLayoutParams()).topMargin = getResources()
                    .getDimensionPixelOffset(R.dimen.list_item_padding_top);
        } else {
            beforeClassHeader.setVisibility(View.GONE);
            beforeList.setVisibility(View.GONE);
        }

        if (afterClassMessages != null && !afterClassMessages.isEmpty()) {
            afterClassHeader.setVisibility(View.VISIBLE);
            afterList.setVisibility(View.VISIBLE);
        } else {
            afterClassHeader.setVisibility(View.GONE);
            afterList.setVisibility(View.GONE);
        }

        if (classDesignMessages != null && !classDesignMessages.isEmpty()) {
            classDesignView.setVisibility(View.VISIBLE);
        } else {
            classDesignView.setVisibility(View.GONE);
        }

        // The footer space follows the visibility of the class-design section.
        if (classDesignMessages == null || classDesignMessages.isEmpty()) {
            footerSpace.setVisibility(View.GONE);
        } else {
            footerSpace.setVisibility(View.VISIBLE);
        }

        // May pass null, which empties the grid apart from its header and footer.
        headerFooterAdapter.setMessages(classDesignMessages);
        headerFooterAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.vc_message_detail, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // The weak listener can deliver after the fragment has left its activity. Work that needs
        // getActivity is skipped then.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // A code of 1 counts as success. Anything else, including missing data, goes to the
            // shared error display.
            case 1024:{
                MessageListResp messageListResp = (MessageListResp) response.getData();
                if(messageListResp != null && messageListResp.getCode() ==1) {
                    messages = messageListResp.getMessages();
                    refreshLists();
                }else {
                    UIAction.showResponseError(VcClassSelectDetailMessageFragment.this, getActivity(), response, 0);
                }
                break;
            }
            // A success here shows the publish toast and finishes with an empty result intent. The
            // progress from submitReply is dismissed in both outcomes.
            case 7426:
                dismissProgress();
                MessageListResp messageListResp = (MessageListResp) response.getData();
                if(messageListResp!= null && messageListResp.getCode() == 1) {
                    showLongToastRes(R.string.publish_resource_success);
                    setResultAndFinish(new Intent());
                }else {
                    UIAction.showResponseError(VcClassSelectDetailMessageFragment.this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onAttachmentClick(AttachmentsView view, View action, Object anchor, Object bindData) {
        // Links open in the web viewer and videos in the player. Office files open through the
        // server's file view page, and anything else is resolved to a file url and handed to
        // AttachmentOpener.
        if (bindData != null) {
            ContentQueries.AttachmentRecord record = (ContentQueries.AttachmentRecord) bindData;
            String fun = record.getType();
            if ("url".equals(fun)) {
                String url = record.getRUri();
                if (!StringUtils.isEmpty(url)) {
                    String subject = StringUtils.nullToEmpty(record.getName());
                    startActivity(ViewWebPage.createIntent(getActivity(), subject, url));
                }
            } else if ("video".equals(fun)) {
                int compressStatus = record.getLs();
                String path = record.getLUri();
                String url;

                // The local file is used only when getLs() returns 100 and the file still exists.
                // Otherwise the remote uri is resolved into a url.
                if (100 == compressStatus && !StringUtils.isEmpty(path) && new File(path).exists()) {
                    url = path;
                } else {
                    url = ServerUrls.resolveFileUrl(record.getRUri());
                }

                startActivity(VideoPlayer.createIntent(getActivity(), ProviderUris.Attachment.uri, null, url,
                        record.getName(), record.getAId(), true));
            } else {
                String url = record.getRUri();
                String subject = record.getName();

                if (Utility.isOfficeFile(subject)) {
                    url = ServerUrls.formatUrl("/commons/file/view/%1$s", url);
                    Intent intent = ViewWebPage.createIntent(getActivity(), subject, url);
                    ViewWebPage.putAttachmentId(intent, record.getAId());
                    ViewWebPage.putAttachmentUri(intent, ProviderUris.Attachment.uri);
                    startActivity(intent);
                } else {
                    if (!StringUtils.isEmpty(url)) {
                        url = ServerUrls.resolveFileUrl(url);
                    }
                    // The size string is parsed when possible. An empty or non-numeric size leaves
                    // 0.
                    String refId = record.getSize();
                    long size = 0;
                    if (!StringUtils.isEmpty(refId)) {
                        try {
                            size = Long.parseLong(refId);
                        } catch (Exception e) {
                        }
                    }

                    AttachmentOpener.openFileForResult(this, ProviderUris.Attachment.uri, null,
                            url, null, record.getName(), size, true, 0);
                }
            }
        }
    }

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl ctrl, String id) {
        // Clears the playing state, then rebinds the before-class list so its bubbles reset.
        stopPlaying();
        if (beforeAdapter != null) {
            beforeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSendSuccess(AudioBubbleView.AudioPlayCtrl ctrl, String msgId, String path) {
        // 停止播放并刷新
        if (msgId.equals(playingMsgId)) {
            stopPlaying();
            if (beforeAdapter != null) {
                beforeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSendSuccessWithText(AudioBubbleView.AudioPlayCtrl ctrl, String msgId, String localId, String text) {
        if (msgId.equals(playingMsgId)) {
            // Playback restarts with the text passed as the local path argument and no bubble. The
            // adapter refresh then redraws the bubbles.
            startPlay(text, null, localId, msgId, false, null);
            if (beforeAdapter != null) {
                beforeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onExpandToggling(ExpandTextLayout action, ExpandTextView view, View anchor, boolean collapsed) {
        // The action's tag is the list item view, and that view's tag_obj is the Message2. Events
        // without either are ignored. Only beforeList is adjusted.
        View v;
        Message2 bindData;
        ListView list;
        // 记住当前聚焦的项及其位置
        if (!collapsed) {
            v = (View) action.getTag();
            if (v != null) {
                bindData = (Message2) v.getTag(R.id.tag_obj);
                if (bindData == null) {
                    return;
                }
            } else {
                return;
            }
            // 获取聚焦项及其top值
            focusedMsgId = bindData.getMsgId();
            focusedTop = v.getTop();
            list = beforeList;
            // 聚焦项即之前记录的项时，保持在当前top值
            if (StringUtils.nullSafeEquals(focusedMsgId, expandedMsgId) && expandedHeight > 0 && focusedTop < 0) {
                list.setSelectionFromTop(list.getFirstVisiblePosition(),
                        focusedTop + (view.getMeasuredHeight() - expandedHeight));
                focusedTop = 0;
            } else {
                // Otherwise the position is kept so that onExpandToggled can restore it.
                focusedPosition = list.getPositionForView(v);
            }
        } else {
            // Records which item collapsed and its measured height, for the offset case above.
            v = (View) action.getTag();
            if (v != null) {
                bindData = (Message2) v.getTag(R.id.tag_obj);
                if (bindData != null) {
                    expandedMsgId = bindData.getMsgId();
                    expandedHeight = view.getMeasuredHeight();
                }
            }
        }
    }

    @Override
    public void onCopyRequested(ExpandTextLayout groupMemberList, ExpandTextView view, String text) {
        showCopyMenu(groupMemberList, text);
    }

    /**
     * 显示复制菜单
     *
     * @param anchor 锚点
     * @param text   文本
     */
    protected void showCopyMenu(ExpandTextLayout anchor, String text) {
        // Does nothing while the menu is already showing. The dialog is built once; later calls
        // recycle its items before re-adding the single copy entry with id 1.
        if (popupMenu == null || !popupMenu.isShowing()) {
            if (anchor != null) {
                KeyboardUtils.hideSoftInput(anchor);
            }

            copyText = text;
            if (popupMenu == null) {
                popupMenu = new OptionsDialog(getActivity());
                popupMenu.setItemListener(this);
            } else {
                popupMenu.recycleItems();
            }
            popupMenu.addResItem(1, R.string.copy);
            popupMenu.show();
        }
    }

    @Override
    public void onImageClick(ImagesView groupMemberList, View view) {
        // The images view's tag is the Message2. All of its image remote uris are shown, starting
        // at the first.
        Message2 messageInfo = (Message2) groupMemberList.getTag();
        if (messageInfo != null) {
            ArrayList<ViewImage> temp = new ArrayList<ViewImage>();
            List<ContentQueries.AttachmentRecord> info = messageInfo.getImages();
            for (ContentQueries.AttachmentRecord record : info) {

                ViewImage imageInfo = new ViewImage();
                imageInfo.setRemoteUri(record.getRUri());
                temp.add(imageInfo);
            }

            Intent intent = ViewImages.createImageListIntent(getActivity(), temp, 0);
            ViewImages.putSaveEnabled(intent, true);
            startActivity(intent);
        }
    }

    @Override
    public void onImageItemClick(ImagesView imagesView, AdapterView<?> parent, View view, int position) {
        // Same image list as onImageClick, but it opens at the tapped position and shows the index
        // bar.
        Message2 messageInfo = (Message2) imagesView.getTag();
        if (messageInfo != null) {
            ArrayList<ViewImage> temp = new ArrayList<ViewImage>();
            List<ContentQueries.AttachmentRecord> info = messageInfo.getImages();
            for (ContentQueries.AttachmentRecord record : info) {
                ViewImage imageInfo = new ViewImage();
                imageInfo.setRemoteUri(record.getRUri());
                temp.add(imageInfo);
            }

            Intent intent = ViewImages.createImageListIntent(getActivity(), temp, position);
            ViewImages.putSaveEnabled(intent, true);
            ViewImages.putShowIndexBar(intent, true);
            startActivity(intent);
        }
    }

    @Override
    public void onAudioClick(MessageAudiosView audiosView, View action, View bubble, Object bindData) {
        // A null record stops playback. Otherwise the audios view's tag_obj serves as the local
        // message id for the download lookup and the play index.
        ContentQueries.AttachmentRecord record = (ContentQueries.AttachmentRecord) bindData;
        if (record == null) {
            stopPlaying();
        } else {
            playAudio(action, bubble, record, (String) audiosView.getTag(R.id.tag_obj), null);
        }
    }

    @Override
    public void bindValue(MessageAudiosView audiosView, View action, View bubble, Object bindData) {
        // Called while the adapter binds each bubble, so the bubble shows the current playing
        // state.
        updateAudioBubble(bubble, bindData);
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayCtrl ctrl, String dataId) {
        // Only rebinds the before-class list. The playing fields are left as they are.
        if (beforeAdapter != null) {
            beforeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only this fragment's own copy menu is handled. Item 1 copies the captured text after
        // removing emotion tags and converting mentions to display text.
        if (dialog == popupMenu) {
            int resId = item.getId();
            switch (resId) {
                case 1:
                    if (copyText != null) {
                        Utility.copyToClipboard((Context) getActivity(),
                                (CharSequence) AtMentionSpans.toDisplayText(Utility.removeEmotionTags(copyText)));
                    }
                    break;
            }
        }
    }

    /**
     * 伸缩完成后，重置为刚才聚焦的项
     */
    @Override
    public void onExpandToggled(ExpandTextLayout v, ExpandTextView view, View anchor, boolean collapsed) {
        // Restores the position recorded when an expand started above the list top. The offset
        // path in onExpandToggling sets focusedTop to 0 to skip this.
        if (!collapsed) {
            if (focusedTop < 0 && focusedMsgId != null) {
                beforeList.setSelection(focusedPosition);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler must exist before the load request, whose result returns through the weak
        // listener to handleResponse.
        initHandler();
        String senderId = getUserId2();
        if (!StringUtils.isEmpty(groupNumber)) {
            // With no group there is nothing to look up, and the mode defaults to "1".
            sendMode = ContentQueries.GroupMember.queryUserType(getActivity(), groupNumber, senderId, senderId);
        } else {
            sendMode = "1";
        }

        // Asks for messages of type "1073" whose parent is msgId within courseNumber. The
        // "parentId" extension and the "down" extension type are sent as given.
        Message message = new Message();
        message.setExtension("parentId");
        message.setExtensionType("down");
        Utility.fillMessageSender(message);
        message.setGroupId(courseNumber);
        message.setParentId(Long.valueOf(msgId));
        message.setType("1073");
        MessageManager.getInstance(getActivity().getApplicationContext()).loadMessages(message, getUserId2(), 0, 8, null, new WeakRefResponseListener(this));

        // The shared lists are created before the adapters are built, because the adapter getters
        // hand these references in.
        bubbleViews = new ArrayList<>();
        expandedKeys = new ArrayList<>();
        attachmentViews = new ArrayList<>();
        beforeList.setAdapter(getResourceCardAdapter());
        afterList.setAdapter(getAfterAdapter());

        nameView.setText(StringUtils.nullToEmpty(personName));
        ImageDisplayUtils.displayAvatar(avatarView, avatarUrl);
        vcNameView.setText(StringUtils.nullToEmpty(chapterName));
        titleText.setText(StringUtils.nullToEmpty(personName));
        subTitleText.setText(StringUtils.nullToEmpty(chapterName));

        ResourceCardAdapter adapter1 = getResourceCardAdapter();
        ResourceCardAdapter adapter2 = getAfterAdapter();
        ArrayList<ContentQueries.GroupAppRecord> ref = GroupManager.queryAppInfos(getActivity(), getUserId2());
        if (ref != null && !ref.isEmpty()) {
            // Keeps the first app record for each type. Later records with the same type are
            // ignored.
            HashMap<String, ContentQueries.GroupAppRecord> resourceInfoMaps = new HashMap<String, ContentQueries.GroupAppRecord>();
            for (ContentQueries.GroupAppRecord info : ref) {
                String str = info.getType();
                if (!resourceInfoMaps.containsKey(str)) {
                    resourceInfoMaps.put(str, info);
                }
            }

            adapter1.setResourceInfos(resourceInfoMaps);
            adapter2.setResourceInfos(resourceInfoMaps);
        }

        adapter1.setRole(sendMode);
        adapter2.setRole(sendMode);
    }

    @Override
    public void onClick(View v) {

        // Dispatches on view id: back, publish, opening a Message2 item, or an icon tap whose
        // tag_obj is the server Message.
        int resId = v.getId();
        if (resId == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (resId == R.id.title_right_btn) {
            submitReply();
        } else if (resId == R.id.action_item) {
            Message2 item = (Message2) v.getTag();
            if (item != null) {
                openMessage(item);
            }
        } else if (resId == R.id.icon) {
            Message info = (Message) v.getTag(R.id.tag_obj);

            if (info == null) {
                return;
            }

            // A "1047" icon, matched ignoring case, parses its extension type as a Praxis. It
            // opens the first question, passing the question's JSON as "text". Any missing JSON,
            // list, question or id stops silently.
            if (!StringUtils.isEmpty(info.getType()) && StringUtils.isSameIgnoreCase(info.getType(), "1047")) {
                String json = info.getExtensionType();
                if (StringUtils.isEmpty(json)) {
                    return;
                }

                Praxis praxis = Praxis.fromJson(json);
                if (praxis != null) {
                    if(praxis.getQuestions() == null || praxis.getQuestions().isEmpty() || praxis.getQuestions().get(0) == null) {
                       return;
                    }
                    Question question = praxis.getQuestions().get(0);
                    if (question != null && question.getId() != null) {
                        String id = String.valueOf(question.getId());
                        if (!StringUtils.isEmpty(id)) {
                            Intent intent = NormalActivity.buildQuestionIntent(getActivity(), id, false, -1);
                            intent.putExtra("text", question.toJson());
                            startActivity(intent);
                        }
                    }
                }

            } else {
                // Other icons act on the first media item only. A missing file id or type stops
                // silently.
                if (info.getMedias() == null || info.getMedias().isEmpty()) {
                    return;
                }
                Media media = info.getMedias().get(0);
                if (media == null) {
                    return;
                }

                String path = media.getFileId();
                String type = media.getType();
                if (StringUtils.isEmpty(path) || StringUtils.isEmpty(type)) {
                    return;
                }

                if ("photo".equals(type)) {
                    ViewImage imageInfo = new ViewImage();
                    imageInfo.setRemoteUri(path);
                    ArrayList<ViewImage> temp = new ArrayList<>();
                    temp.add(imageInfo);
                    Intent intent = ViewImages.createImageListIntent(getActivity(), temp, 0);
                    ViewImages.putSaveEnabled(intent, true);
                    startActivity(intent);
                } else if ("url".equals(type)) {
                    String url = media.getFileId();
                    if (!StringUtils.isEmpty(url)) {
                        startActivity(ViewWebPage.createIntent(getActivity(), "", url));
                    }
                } else if ("video".equals(type) || "audio".equals(type)) {

                    // Audio also opens in the video player, with the file id resolved into a url.
                    String url = ServerUrls.resolveFileUrl(media.getFileId());
                    startActivity(VideoPlayer.createIntent(getActivity(), ProviderUris.Attachment.uri,
                            null, url, media.getFileName(), String.valueOf(media.getId()), true));
                } else if ("file".equals(type)) {
                    String url = media.getFileId();
                    String subject = media.getFileName();
                    // Documents open through the server view page carrying the attachment id.
                    // Other files are resolved to a url and downloaded through AttachmentOpener,
                    // with the size left at 0 when unparsable.
                    if (Utility.isDocumentFile(subject)) {
                        url = ServerUrls.formatUrl("/commons/file/view/%1$s", url);
                        Intent intent = ViewWebPage.createIntent(getActivity(), subject, url);
                        ViewWebPage.putAttachmentId(intent, String.valueOf(media.getId()));
                        ViewWebPage.putAttachmentUri(intent, ProviderUris.Attachment.uri);
                        startActivity(intent);
                    } else {
                        if (!StringUtils.isEmpty(url)) {
                            url = ServerUrls.resolveFileUrl(url);
                        }
                        String refId = media.getSize();
                        long size = 0;
                        if (!StringUtils.isEmpty(refId)) {
                            try {
                                size = Long.parseLong(refId);
                            } catch (Exception e) {
                            }
                        }

                        AttachmentOpener.openFileForResult(this, ProviderUris.Attachment.uri, null,
                                url, null, media.getFileName(), size, true, 0);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, and fromWhere stays 0 rather than -1.
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            courseNumber = args.getString("course_number");
            msgId = args.getString("msg_id");
            parentId = args.getString("parent_id");
            fromVcList = args.getBoolean("from_vc_list", false);
            personName = args.getString("extra_person_name");
            avatarUrl = args.getString("contact_avatar");
            chapterName = args.getString("chapter_name");
            fromWhere = args.getInt("from_where", -1);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the shared lists empties them for both adapters, which hold the same
        // references. The popup is dropped so a new one is built on the next use, and playback
        // stops.
        super.onDestroyView();
        if (bubbleViews != null) {
            bubbleViews.clear();
        }

        if (expandedKeys != null) {
            expandedKeys.clear();
        }

        if (attachmentViews != null) {
            attachmentViews.clear();
        }

        if (popupMenu != null) {
            if (popupMenu.isShowing()) {
                popupMenu.hide();
            }
            popupMenu = null;
        }

        stopPlaying();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title bar background starts fully transparent to match scrollY 0 in
        // ScrollAlphaListener.
        titleBar = view.findViewById(R.id.title_bar);
        titleBar.getBackground().setAlpha(0);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The publish button appears only when no from_where argument was given.
        if(fromWhere == -1) {
            UIAction.setRightButton(view, R.string.practice_push_title, this);
        }
        titleText = (TextView) view.findViewById(R.id.title_text);
        subTitleText = (TextView) view.findViewById(R.id.sub_title_text);
        view.findViewById(R.id.start).setVisibility(View.GONE);

        headerView = view.findViewById(R.id.message_header_view);
        nameView = (TextView) headerView.findViewById(R.id.name);
        avatarView = (ImageView) headerView.findViewById(R.id.icon);
        vcNameView = (TextView) headerView.findViewById(R.id.vc_name);

        // All three sections start hidden, and refreshLists reveals those that have messages.
        beforeClassHeader = view.findViewById(R.id.before_class);
        beforeClassHeader.setVisibility(View.GONE);
        ((TextView) beforeClassHeader.findViewById(R.id.title)).setText(R.string.before_class_resource);
        beforeClassHeader.findViewById(R.id.tip).setVisibility(View.GONE);
        beforeClassHeader.findViewById(R.id.add_content).setVisibility(View.GONE);
        beforeList = (ExtendListView) view.findViewById(R.id.before_list);
        beforeList.setInScrollContainer(true);
        beforeList.setVisibility(View.GONE);

        afterClassHeader = view.findViewById(R.id.after_class);
        afterClassHeader.setVisibility(View.GONE);
        footerSpace = view.findViewById(R.id.footer_space);
        ((ViewGroup.MarginLayoutParams) afterClassHeader.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);
        ((TextView) afterClassHeader.findViewById(R.id.title)).setText(R.string.after_class_resource);
        afterClassHeader.findViewById(R.id.tip).setVisibility(View.GONE);
        afterClassHeader.findViewById(R.id.add_content).setVisibility(View.GONE);
        afterList = (ExtendListView) view.findViewById(R.id.after_list);
        afterList.setInScrollContainer(true);
        afterList.setVisibility(View.GONE);

        classDesignView = view.findViewById(R.id.class_design);
        classDesignView.setVisibility(View.GONE);
        ((TextView) classDesignView.findViewById(R.id.title)).setText(R.string.classroom_design);
        classDesignView.findViewById(R.id.tip).setVisibility(View.GONE);
        classDesignView.findViewById(R.id.add_content).setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // Below API 9 the grid gets no scroll listener, layout manager or adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            recyclerView.addOnScrollListener(new ScrollAlphaListener());
            recyclerView.setHasFixedSize(true);
            // Two spans, so ClassDesignSpanLookup can give full-width rows a span of 2.
            VcGridLayoutManager layoutManager = new VcGridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
            layoutManager.setSpanSizeLookup(new ClassDesignSpanLookup());
            recyclerView.setLayoutManager(layoutManager);
        }

        View listHeader = view.findViewById(R.id.header);
        View listFooter = view.findViewById(R.id.footer);
        // The header and footer are detached from their layout parent and given RecyclerView
        // layout params. Android refuses to add a view that already has a parent, so this must
        // happen before the adapter adds them as grid items.
        ViewGroup parent = (ViewGroup) listHeader.getParent();
        parent.removeView(listHeader);
        listHeader.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        parent = (ViewGroup) listFooter.getParent();
        parent.removeView(listFooter);
        listFooter.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        // The grid adapter reports item and icon clicks to onClick.
        headerFooterAdapter = new MessageAdapter(getActivity(), getUserId2(), true);
        headerFooterAdapter.setItemClickListener(this);
        headerFooterAdapter.setIconClickable(true);
        headerFooterAdapter.setHeaderView(listHeader);
        headerFooterAdapter.setFooterView(listFooter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            recyclerView.setAdapter(headerFooterAdapter);
        }

    }
}
