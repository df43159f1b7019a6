/*
 * Shows one message as a card on the review page and handles the taps on it. onFinishInflate wraps
 * the card_item child in a MessageCardViewHolder. bindMessage then stores the routing values
 * (school, group, parent, class, message type and fragment) and passes this view as the listener
 * for the title, body, audios, images, show cards and attachments. Taps on avatars, names, topics,
 * mentions, images, videos and attachments use those stored values to build intents and start them
 * through the fragment. Audio playback is tracked in the playing* fields, which
 * playOrDownloadAudio, startAudio, stopPlayback, updatePlayingState and the AudioPlayCtrl
 * callbacks read and reset together.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.MessageCardEventUtil;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.AttachmentOpener;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 批阅页 消息类型都转为普通的消息样式
 */

public class AnswerCardView extends LinearLayout implements View.OnClickListener, AttachmentsView.AttachmentValueGetter, AttachmentsView.OnAttachmentClickListener, AudioBubbleView.AudioPlayCtrl.PlayCallback, ImagesView.OnImageClickListener, MessageAudiosView.OnAudioClickListener, MessageAudiosView.OnAudioValueBinder, MessageAudiosView.AudioValueGetter<ContentQueries.AttachmentRecord>, ShowCardGridTwo.OnItemClickListener, VideoView.OnVideoClickListener, AtMentionSpans.AtClickableSpan.AtClickListener, TopicSpanHelper.TopicSpan.OnTopicClickListener, ImageLoadingListener {
    /**
     * Created in onFinishInflate; bindMessage dereferences it, so inflation must complete before
     * binding.
     */
    private MessageCardViewHolder viewHolder;
    /**
     * Replaced with a new list on every bindMessage and shared with the image binders;
     * onLoadingFailed fills it with image URIs whose files were not found.
     */
    private ArrayList<String> missingImages;
    private int imageWidth;
    private ArrayList<View> childViews;
    /**
     * Supplied from outside through setRememberExpandImagesMsgIds and passed as-is to bindImages;
     * it stays null unless set.
     */
    private ArrayList<String> expandedImageMsgIds; // 记录展开了全部图片的消息

    private Message2 message;

    private BaseResponseFragment fragment;

    private String schoolId;
    private String groupNumber;
    private String parentId;
    private String classId;
    private String messageType;

    /**
     * Icon values taken from the group app record. Once appId is non-null the lookup is skipped,
     * so the first values looked up are reused for every later bind of this view.
     */
    private String appId;
    private String appContent;
    private String appType;
    //录音播放相关
    private AudioBubbleView.AudioPlayCtrl audioPlayCtrl;
    /**
     * True when the current attachment was started in download-only mode, in which case
     * updatePlayingState shows the bubble paused rather than playing.
     */
    private boolean paused;
    /**
     * playingMsgId, playingPath and playingUrl together identify the attachment now playing, and a
     * match on any one of them counts as the same attachment.
     */
    private String playingMsgId;
    private String playingPath;
    private String playingUrl;
    /**
     * The AudioBubbleView showing the current playback; it is reset and cleared when playback
     * stops or moves to another attachment.
     */
    private View playingView;
    private boolean fromEvaluate;//是否是 批阅页进入

    public AnswerCardView(Context context) {
        super(context);
    }

    public AnswerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnswerCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Releases the controller but keeps the reference so that startAudio reuses it, then clears
     * the playing identity and returns the active bubble to its idle look.
     */
    private void stopPlayback() {
        if (audioPlayCtrl != null) {
            audioPlayCtrl.release();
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
     * Tapping the attachment that is already playing stops it instead of restarting it. Otherwise
     * the source is picked in this order: an existing non-empty local file, then a non-empty file
     * the controller already downloaded under the caption, then the remote URL in download-only
     * mode. With neither a path nor a URL, or with an unusable path and no URL, playback stops.
     */
    private synchronized void playOrDownloadAudio(View priView, View iconView, final ContentQueries.AttachmentRecord attachment, String caption, String defaultPlayPath) {
        String msgId = attachment.getAId();
        String path = attachment.getLUri();
        String url = attachment.getRUri();
        if ((playingMsgId != null && StringUtils.nullSafeEquals(msgId, playingMsgId))
                || (playingPath != null && StringUtils.nullSafeEquals(path, playingPath))
                || (playingUrl != null && StringUtils.nullSafeEquals(url, playingUrl))) {
            stopPlayback();
            return;
        }

        if (StringUtils.isEmpty(path) && StringUtils.isEmpty(url)) {
            stopPlayback();
            return;
        }

        // set default play path
        String playCaption = caption;
        // When a default path is given, it replaces the caption handed to the player, while the
        // downloaded-file lookup below still uses the original caption.
        if (defaultPlayPath != null) {
            playCaption = defaultPlayPath;
        }

        // play local path
        if (!StringUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.length() > 0) {
                startAudio(path, null, playCaption, msgId, false, iconView);
                return;
            }
        }

        // play or  download remote url
        if (!StringUtils.isEmpty(url)) {
            String t = null;
            if (audioPlayCtrl != null) {
                t = audioPlayCtrl.getDownloadedPath(caption);
            }
            if (!StringUtils.isEmpty(t)) {
                File file = new File(t);
                if (file.exists() && file.length() > 0) {
                    startAudio(t, null, playCaption, msgId, false, iconView);
                    return;
                }
            }
            startAudio(null, url, playCaption, msgId, true, iconView);
        } else {
            stopPlayback();
        }
    }

    /**
     * Called whenever an audio view is bound, so a reused bubble shows playing or paused only if
     * its attachment matches the current playing identity and is reset otherwise; a match also
     * records the bubble as playingView.
     */
    private void updatePlayingState(View v, Object d) {
        if (v != null) {
            AudioBubbleView audioBubbleView = (AudioBubbleView) v;
            ContentQueries.AttachmentRecord attachment = (ContentQueries.AttachmentRecord) d;
            // 这个view是正在播放的view
            if (attachment != null && ((playingMsgId != null && StringUtils.nullSafeEquals(attachment.getAId(), playingMsgId))
                    || (playingPath != null && StringUtils.nullSafeEquals(attachment.getLUri(), playingPath))
                    || (playingUrl != null && StringUtils.nullSafeEquals(attachment.getRUri(), playingUrl)))) {
                if (paused) {
                    audioBubbleView.pause();
                } else {
                    audioBubbleView.start();
                }
                playingView = v;
            } else {
                audioBubbleView.reset();
            }
        }
    }

    /**
     * Resets the previous bubble first so that only one bubble shows activity, then records the
     * new identity before starting the controller. The controller is created lazily with this view
     * as its callback, unless one was injected through setAudioPlayCtrl.
     */
    private void startAudio(String path, String url, String caption, String msgId, boolean downloadOnly, View iconView) {
        if (playingView != null) {
            ((AudioBubbleView) playingView).reset();
        }
        playingMsgId = msgId;
        playingPath = path;
        playingUrl = url;
        playingView = iconView;
        // In download-only mode the bubble shows paused while the file arrives.
        paused = downloadOnly;
        if (audioPlayCtrl == null) {
            audioPlayCtrl = new AudioBubbleView.AudioPlayCtrl(getContext(), this);
        }
        audioPlayCtrl.play(path, url, caption, msgId);
        if (iconView != null) {
            if (downloadOnly) {
                ((AudioBubbleView) iconView).pause();
            } else {
                ((AudioBubbleView) iconView).start();
            }
        }
    }

    public long getRecordId(ContentQueries.AttachmentRecord a) {
        // Falls back to refId parsed as a number when getDr is below 1. A refId that cannot be
        // parsed leaves the original value.
        long id = a.getDr();
        if (id < 1) {
            String refId = a.getSize();
            if (!StringUtils.isEmpty(refId)) {
                try {
                    id = Long.parseLong(refId);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return id;
    }

    /**
     * Does nothing until bindMessage has set groupNumber. An empty type or one of the listed codes
     * opens the sender's user page. Special service codes open a message search of type 12
     * filtered by the message's category, and every other type opens a search of type 2 filtered
     * by the message type.
     */
    private void onAvatarClick(View v) {
        Message2 message = (Message2) v.getTag();
        if (message == null || groupNumber == null) {
            return;
        }

        String type = message.getType();
        if (StringUtils.isEmpty(type)
                || "1035".equals(type)
                || "1023".equals(type)
                || "1024".equals(type)
                || "1025".equals(type)
                || "1026".equals(type)
                || "1027".equals(type)
                || "1028".equals(type)
                || "1041".equals(type)
                || "8000".equals(type)) {
            String fromUserId = message.getFromUserId();
            openNormalPage(fromUserId, groupNumber, schoolId, parentId,
                    message.getFromUserName(), message.getFromUserAvatar(), messageType);
        } else {
            if (Utility.isSpecialServiceCode(type)) {
                if (fragment != null) {
                    String cId = message.getCategoryId();
                    SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(schoolId, groupNumber, messageType, parentId, message.getCategoryName(), cId);
                    options.setSearchType(12);
                    options.setType(type);
                    Intent intent = SearchMessage.createIntentWithOptions(getContext(), options);
                    fragment.startActivity(intent);
                }
            } else {
                if (fragment != null) {
                    SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(schoolId, groupNumber, messageType, parentId);
                    options.setSearchType(2);
                    options.setType(type);
                    Intent intent = SearchMessage.createIntentWithOptions(getContext(), options);
                    fragment.startActivity(intent);
                }
            }
        }
    }

    protected void onNameClick(View v) {
        Message2 message = (Message2) v.getTag();
        if (message != null) {
            onAtClick(message.getFromUserId(), message.getFromUserName());
        }
    }

    /**
     * Hides only the header view; the message argument is not read.
     */
    protected void hideHeader(Message2 message, MessageCardViewHolder viewHolder) {
        if (viewHolder.headerView != null) {
            viewHolder.headerView.setVisibility(GONE);
        }
    }

    /**
     * Replaces missingImages and childViews with new lists on every call, so state from an earlier
     * message does not carry over.
     */
    public void bindMessage(BaseResponseFragment f, Message2 message, String classId, String role, String schoolId, String groupNumber, String parentId, String messageType) {
        this.schoolId = schoolId;
        this.groupNumber = groupNumber;
        this.parentId = parentId;
        this.messageType = messageType;
        fragment = f;
        this.classId = classId;
        Context context = getContext();
        this.message = message;
        this.setVisibility(VISIBLE);
        imageWidth = SpanFactory.getScreenWidth(getContext());
        missingImages = new ArrayList<>();
        childViews = new ArrayList<>();

        String type = message.getType();
        boolean p2p = MessageManager.isReservedNo(type);

        // An empty type, one of the listed codes or a special service code shows the sender's
        // avatar. Any other type shows the group app icon, which is queried only on the first
        // bind.
        if (viewHolder.avatarView != null) {
            if (StringUtils.isEmpty(type)
                    || "1035".equals(type)
                    || "1023".equals(type)
                    || "1024".equals(type)
                    || "1025".equals(type)
                    || "1026".equals(type)
                    || "1027".equals(type)
                    || "1028".equals(type)
                    || "1041".equals(type)
                    || "1068".equals(type)
                    || "8000".equals(type)
                    || "1159".equals(type)
                    || Utility.isSpecialServiceCode(type)) {
                ImageDisplayUtils.displayAvatar(viewHolder.avatarView, message.getFromUserAvatar());
            } else {
                if (appId == null) {
                    ContentQueries.GroupAppRecord appRecord = GroupManager.queryGroupAppInfo(context,
                            groupNumber, type, classId);
                    if (appRecord != null) {
                        appId = appRecord.getMsgIconNormal();
                        appContent = appRecord.getMsgIconPressed();
                        appType = appRecord.getName();
                    }
                    // Empty strings mark the lookup as done, so a missing record does not trigger
                    // a new query on the next bind.
                    if (appId == null) {
                        appId = "";
                    }
                    if (appContent == null) {
                        appContent = "";
                    }
                }
                ImageLoadHelper.getInstance(context).displayImage(viewHolder.avatarView, appId, appContent);
            }
            viewHolder.avatarView.setTag(message);
            viewHolder.avatarView.setOnClickListener(this);
        }
        viewHolder.moreButton.setVisibility(GONE);
        viewHolder.bindTitle(context, message, appType, messageType, this);
        viewHolder.summaryView.setTag(message);
        // The content text line shows the message's creation time, formatted by DateTimeUtil,
        // rather than body text.
        viewHolder.contentText.setText(DateTimeUtil.formatSmartDateTime(context, message.getCreateTime()));

        imageWidth = SpanFactory.getScreenWidth(getContext());
        viewHolder.bindMessageBodyDefault(f, message, context, imageWidth, this, this, null, null, null, false, null,
                7, null, classId);
        viewHolder.bindAudios(message, !p2p, this, null, this, this);
        viewHolder.bindSummary(context, message, true, null, this);

        if (viewHolder.businessName != null) {
            viewHolder.businessName.setTag(message);
        }

        // Special service messages show their images as a card grid; other messages use the
        // regular image grid, which also honours the list of expanded-image ids.
        if (Utility.isSpecialServiceCode(message.getType())) {
            viewHolder.bindShowCards(message, this, this, missingImages);
        } else {
            viewHolder.bindImages(message, this, this, missingImages, p2p, expandedImageMsgIds);
        }
        //绑定附件
        viewHolder.bindAttachments(message, this, childViews, this,false, this, classId);
        viewHolder.updateSelectedState(message, classId);
        // The answer container and the header are always hidden on this card, whatever the
        // holder's binders drew into them before.
        viewHolder.answerContainer.setVisibility(GONE);
        hideHeader(message, viewHolder);
    }

    @Override
    public void onAttachmentClick(AttachmentsView attachmentView, View attachmentIconView, Object data, Object userData) {
        // userData carries the AttachmentRecord and data carries the Message2 it belongs to;
        // records of type "url" are ignored.
        if (userData == null) {
            return;
        }

        ContentQueries.AttachmentRecord attachment = (ContentQueries.AttachmentRecord) userData;
        String gNo = attachment.getType();
        if ("url".equals(gNo)) {
            return;
        }
        if ("video".equals(gNo)) {
            //播放视频
            if (fragment != null) {
                // A local file is used only when its path is set and the file exists; otherwise
                // the remote URI is resolved against the server.
                String url = attachment.getLUri();
                if (StringUtils.isEmpty(url) || !new File(url).exists()) {
                    url = ServerUrls.resolveFileUrl(attachment.getRUri());
                }
                Intent intent = VideoPlayer.createIntent(getContext(),
                        ProviderUris.Attachment.uri,
                        null, url, attachment.getName(),
                        attachment.getAId(), true);
                // Type "1074" turns off play-time syncing and forces landscape; failing that,
                // message types "12", "13" and "14" get the watch-time endpoint attached.
                if ("1074".equals(((Message2) data).getType())) {
                    VideoPlayer.putSyncPlayTime(intent, false); // 不同步播放时长
                    VideoPlayer.putLandscape(intent, true); // 横屏播放
                }else if ("12".equals(messageType) || "13".equals(messageType) || "14".equals(messageType)){
                    VideoPlayer.putUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
                }
                fragment.startActivity(intent);
            }
        } else {
            String caption = attachment.getRUri();
            String viewLink = attachment.getName();
            // The office check uses the attachment's name. Office files open in a web viewer whose
            // URL embeds the remote URI. Other files open through AttachmentOpener, with a size of
            // 0 when the size text is empty or not a number.
            if (Utility.isOfficeFile(viewLink)) {
                Intent intent = ViewWebPage.createIntent(fragment.getActivity(), viewLink, ServerUrls.formatUrl("/commons/file/view/%1$s", caption));
                ViewWebPage.putAttachmentId(intent, attachment.getAId());
                ViewWebPage.putAttachmentUri(intent, ProviderUris.Attachment.uri);
                fragment.startActivity(intent);
            } else {
                if (!StringUtils.isEmpty(caption)) {
                    caption = ServerUrls.resolveFileUrl(caption);
                }
                long size = 0;
                String sizeText = attachment.getSize();
                if (!StringUtils.isEmpty(sizeText)) {
                    try {
                        size = Long.parseLong(sizeText);
                    } catch (Exception e) {
                        // ignore
                    }
                }
                AttachmentOpener.openFileForResult(fragment, ProviderUris.Attachment.uri,
                        attachment.getAId(), caption, attachment.getLUri(),
                        viewLink, size, true, 0);
            }
        }
    }

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl audioPlayCtrl, String msgId) {
        stopPlayback();
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayCtrl audioPlayCtrl, String msgId) {
        stopPlayback();
    }

    @Override
    public void onSendSuccess(AudioBubbleView.AudioPlayCtrl audioPlayCtrl, String oldMsgId, String newMsgId) {
        // Stops only when the message being replaced is the one now playing.
        if (oldMsgId.equals(playingMsgId)) {
            stopPlayback();
        }
    }

    @Override
    public void onSendSuccessWithText(AudioBubbleView.AudioPlayCtrl audioPlayCtrl, String oldMsgId, String newMsgId, String text) {
        if (oldMsgId.equals(playingMsgId)) {
            // Restarts on the same bubble, passing text as the local path and the new id as the
            // caption, while keeping the old id as the playing id.
            startAudio(text, null, newMsgId, oldMsgId, false, playingView);
        }
    }

    @Override
    public void onImageClick(ImagesView iv, View view) {
        if (fragment != null) {
            // On the review page, every image of the message is listed by remote URI and the
            // viewer opens at the first one with saving enabled; elsewhere MessageCardEventUtil
            // handles the tap.
            if (fromEvaluate) {
                //学生作业页 查看原图
                Message2 message = this.message;
                if (message == null) {
                    return;
                }
                //所有图片
                ArrayList<ViewImage> viewImages = new ArrayList<>();
                for (ContentQueries.AttachmentRecord a : message.getImages()) {
                    ViewImage i = new ViewImage();
                    i.setRemoteUri(a.getRUri());
                    viewImages.add(i);
                }
                Intent i = ViewImages.createImageListIntent(fragment.getActivity(),
                        viewImages, 0);
                ViewImages.putSaveEnabled(i, true);
                fragment.getActivity().startActivity(i);
            } else {
                MessageCardEventUtil.openImages(fragment, getContext(), message, iv, view);
            }
        }
    }

    @Override
    public void onImageItemClick(ImagesView iv, AdapterView<?> parent, View view, int position) {
        if (fragment != null) {
            // Builds the same list as onImageClick, but the viewer opens at the tapped position
            // and also shows the index bar.
            if (fromEvaluate) {
                //学生作业页面，查看原图
                Message2 message = this.message;
                if (message == null) {
                    return;
                }
                //所有图片
                ArrayList<ViewImage> viewImages = new ArrayList<>();
                for (ContentQueries.AttachmentRecord a : message.getImages()) {
                    ViewImage i = new ViewImage();
                    i.setRemoteUri(a.getRUri());
                    viewImages.add(i);
                }
                Intent i = ViewImages.createImageListIntent(fragment.getActivity(),
                        viewImages, position);
                ViewImages.putSaveEnabled(i, true);
                ViewImages.putShowIndexBar(i, true);
                fragment.getActivity().startActivity(i);
            } else {
                MessageCardEventUtil.openImageAt(fragment, getContext(), message, iv, parent, view, position);
            }
        }
    }

    @Override
    public void onAudioClick(MessageAudiosView audios, View view, View iconView, Object data) {
        // A null attachment stops playback; otherwise the caption comes from the tag_obj tag on
        // the audios view.
        ContentQueries.AttachmentRecord attachment = (ContentQueries.AttachmentRecord) data;
        if (attachment == null) {
            stopPlayback();
        } else {
            playOrDownloadAudio(view, iconView, attachment, (String) audios.getTag(R.id.tag_obj), null);
        }
    }

    public String getKind(ContentQueries.AttachmentRecord a) {
        return a.getType();
    }

    @Override
    public String getUrl(Object o) {
        return getKind((ContentQueries.AttachmentRecord) o);
    }

    public int getStatusValue(ContentQueries.AttachmentRecord a) {
        return a.getLs();
    }

    @Override
    public int getStatus(Object o) {
        return getStatusValue((ContentQueries.AttachmentRecord) o);
    }

    /**
     * Parses the size text as a long and falls back to 0 when it is empty or not a number, so
     * "2048" gives 2048 and "abc" gives 0.
     */
    public long getSize(ContentQueries.AttachmentRecord a) {
        long red = 0;
        String refId = a.getSize();
        if (!StringUtils.isEmpty(refId)) {
            try {
                red = Long.parseLong(refId);
            } catch (Exception e) {
                // ignore
            }
        }
        return red;
    }

    @Override
    public long getProgress(Object o) {
        return getId((ContentQueries.AttachmentRecord) o);
    }

    public long getId(ContentQueries.AttachmentRecord a) {
        return a.getId();
    }

    @Override
    public void onTopicClick(String tag, View tagView) {
        if (groupNumber != null && fragment != null) {
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(schoolId, groupNumber, messageType, parentId);
            options.setSearchType(1);
            options.setTopic(tag);
            Intent intent = SearchMessage.createIntentWithOptions(getContext(), options);
            fragment.startActivity(intent);
        }
    }

    @Override
    public void bindValue(MessageAudiosView audiosView, View iconView, View descView, Object data) {
        // The descView, not the iconView, is the bubble whose state is refreshed.
        updatePlayingState(descView, data);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Needs bindMessage to have set fragment. Only I/O failures caused by
        // FileNotFoundException are recorded, and each URI only once.
        if (fragment.isAdded() && failReason != null) {
            if (missingImages != null) {
                if (failReason.getType() == FailReason.FailType.IO_ERROR) {
                    if (failReason.getCause() instanceof FileNotFoundException) {
                        if (!missingImages.contains(imageUri)) {
                            missingImages.add(imageUri);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    /**
     * Of the parameters, only fromUserId, groupNumber and fromUserName reach the intent.
     */
    protected void openNormalPage(String fromUserId, String groupNumber, String schoolId, String parentId, String fromUserName, String fromUserAvatar, String messageType) {
        if (fragment != null) {
            Context context = getContext();
            fragment.startActivity(NormalActivity.createUserIntent(context, fromUserId, groupNumber, fromUserName, false));
        }
    }

    @Override
    public void onAtReplyClick(String userId, String userName, ReplyListView replyListView) {
        onAtClick(userId, userName);
    }

    @Override
    public void onAtReplyWithTagClick(String s, String userId, String userName) {

    }

    @Override
    public void onAtClick(String s, String s1) {
        // Both groupNumber and fragment come from bindMessage, so mentions tapped before binding
        // are ignored.
        if (groupNumber != null && fragment != null) {
            Intent intent = NormalActivity.createUserIntent(getContext(), s, groupNumber, s1, false);
            fragment.startActivity(intent);
        }
    }

    /**
     * Always returns false, so isDone reports every attachment as not done.
     */
    public boolean isSpecial(ContentQueries.AttachmentRecord a) {
        return false;
    }

    public String getDisplayName(ContentQueries.AttachmentRecord a) {
        return Utility.getFileExtension(a.getName());
    }

    public String getCaption(ContentQueries.AttachmentRecord a) {
        return a.getName();
    }


    @Override
    public boolean isDone(Object o) {
        return isSpecial((ContentQueries.AttachmentRecord) o);
    }

    @Override
    public long getFileSize(Object o) {
        return getSize((ContentQueries.AttachmentRecord) o);
    }

    @Override
    public String getTitle(Object o) {
        return getCaption((ContentQueries.AttachmentRecord) o);
    }

    @Override
    public String getFileName(Object o) {
        return getDisplayName((ContentQueries.AttachmentRecord) o);
    }

    @Override
    public void onItemClick2(Message2 message, int position) {
        //点击条目
        if (fragment != null && message != null) {
            String msgId = message.getMsgId();
            // Opens the image viewer by message id at the tapped position, with saving and the
            // index bar enabled.
            Intent intent = ViewImages.createImageByMsgIntent(getContext(), msgId,
                    position);
            ViewImages.putSaveEnabled(intent, true);
            ViewImages.putShowIndexBar(intent, true);
            fragment.startActivity(intent);
        }
    }

    @Override
    public void onVideoClick(ContentQueries.AttachmentRecord attachment, String caption) {
        if (fragment != null && attachment != null) {
            String url = attachment.getLUri();
            // Prefers an existing local file over the resolved remote URI and always attaches the
            // watch-time endpoint, whereas onAttachmentClick attaches it only for some message
            // types.
            if (StringUtils.isEmpty(url) || !new File(url).exists()) {
                url = ServerUrls.resolveFileUrl(attachment.getRUri());
            }
            Intent intent = VideoPlayer.createIntent(getContext(),
                    ProviderUris.Attachment.uri,
                    caption, url, attachment.getName(),
                    attachment.getAId(), true);
            VideoPlayer.putUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
            fragment.startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.avatar) {
            onAvatarClick(view);
        } else if (id == R.id.name) {
            onNameClick(view);
        } else if (id == R.id.business_name) {
            if (fragment != null) {
                Message2 message = (Message2) view.getTag();
                if (message != null) {
                    String type = message.getType();
                    if (Utility.isSpecialServiceCode(type)) {
                        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(schoolId, groupNumber, messageType, parentId, message.getCategoryName(), message.getCategoryId());
                        options.setCategoryName(message.getCategoryName());
                        options.setSearchType(12);
                        options.setType(type);
                        Intent intent = SearchMessage.createIntentWithOptions(getContext(), options);
                        fragment.startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Builds the holder from the card_item child, which must be present in the inflated
        // layout.
        View contentView = findViewById(R.id.card_item);
        viewHolder = new MessageCardViewHolder(contentView);
    }
    /**
     * Lets a caller share one controller between cards; when it is set before playback, startAudio
     * uses it instead of creating its own.
     */
    public void setAudioPlayCtrl(AudioBubbleView.AudioPlayCtrl a) {
        audioPlayCtrl = a;
    }

    /**
     * 设置是否是 学生批阅页面
     */
    public void setFromEvaluate(boolean fromEvaluate) {
        // Switches image taps between the review-page viewer built here and the default
        // MessageCardEventUtil handling.
        this.fromEvaluate = fromEvaluate;
    }

    /**
     * 记录展开了全部图片的消息
     *
     * @param msgIds 消息id
     */
    public void setRememberExpandImagesMsgIds(ArrayList<String> msgIds) {
        this.expandedImageMsgIds = msgIds;
    }
}
