/*
 * Shows one message card with a title and a footer that dismisses it, and answers every click
 * inside that card. onFinishInflate must run first to find the card holder and title, and
 * bindMessage must run before any click because it sets the host fragment that launches every
 * activity. bindMessage loads the message's extras, then hands this view to MessageCardViewHolder
 * as the listener and value source for the body, audios, images and attachments. Audio playback
 * shares one set of fields (audioKey, audioPath, audioUrl, playing, playingView). playAudio,
 * startAudio, stopAudio, updatePlayState and the player callbacks all read and reset these fields,
 * so at most one bubble shows as active.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageQueries;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.MessageCardEventUtil;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.AttachmentOpener;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PostilView extends RelativeLayout implements Handler.Callback,
        View.OnClickListener, Response.ResponseListener, AttachmentsView.AttachmentValueGetter,
        AttachmentsView.OnAttachmentClickListener,
        AudioBubbleView.AudioPlayCtrl.PlayCallback,
        ImagesView.OnImageClickListener, MessageAudiosView.OnAudioClickListener,
        MessageAudiosView.OnAudioValueBinder,
        MessageAudiosView.AudioValueGetter<ContentQueries.AttachmentRecord>,
        VideoView.OnVideoClickListener, AtMentionSpans.AtClickableSpan.AtClickListener,
        TopicSpanHelper.TopicSpan.OnTopicClickListener, ImageLoadingListener {

    /**
     * Messages sent through this handler reach handleMessage, which claims none of them.
     */
    private Handler handler = new Handler(this);

    /**
     * Set by bindMessage and used to start every activity, so clicks before a bind have no host.
     */
    private BaseResponseFragment host;

    /**
     * Built in onFinishInflate from the card_item child; bindMessage binds all message parts
     * through it.
     */
    private MessageCardViewHolder cardHolder;

    /**
     * audioKey, audioPath and audioUrl identify the clip now playing, and are all null while idle;
     * a match on any one of them marks a record as that clip.
     */
    private String audioKey;

    private String audioPath;

    private String audioUrl;

    /**
     * Copies the readNetWork flag of the last startAudio call; when true, updatePlayState draws
     * the matching bubble paused, as startAudio does for a streamed clip.
     */
    private boolean playing;

    /**
     * The bubble of the current clip; it is reset when another clip starts or playback stops.
     */
    private View playingView;

    /**
     * Created on the first startAudio with this view as its play callback, reused after release,
     * and destroyed in clearAll.
     */
    private AudioBubbleView.AudioPlayCtrl audioHelper;

    /**
     * Screen width from SpanFactory, passed to bindMessageBody.
     */
    private int screenType;

    /**
     * Image urls that failed with FileNotFoundException, collected by onLoadingFailed; a new list
     * is made on each bind and passed to bindImages.
     */
    private ArrayList<String> failedUrls;

    /**
     * A new list is made on each bind and passed to bindAttachments; clearAll empties it.
     */
    private ArrayList<View> imageViews;

    private String groupId;

    /**
     * When null, topic and mention clicks do nothing.
     */
    private String sourceId;

    /**
     * The bound message; the image click handlers read its image list.
     */
    private Message2 message;

    private TextView titleView;

    /**
     * All four constructors only call super; child views are found later, in onFinishInflate.
     */
    public PostilView(Context context) {
        super(context);
    }

    public PostilView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostilView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PostilView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public boolean handleMessage(Message msg) {

        return false;
    }

    /**
     * Tapping the clip that is already playing stops it; otherwise the source is chosen in order:
     * a non-empty local file at getLUri, then the player's downloaded copy, then streaming
     * getRUri. For example, a record with an empty getLUri and getRUri "r" with no downloaded copy
     * gives startAudio(null, "r", url, key, true, v).
     */
    private synchronized void playAudio(View view, View v, ContentQueries.AttachmentRecord record, String url, String localPath) {
        String audioKey = record.getAId();
        String audioPath = record.getLUri();
        String audioUrl = record.getRUri();
        // Any single non-null field of the current clip matching counts as the same clip, so two
        // records sharing only a path or url toggle each other; nothing matches while idle.
        if ((this.audioKey != null && StringUtils.nullSafeEquals(audioKey, this.audioKey))
                || (this.audioPath != null && StringUtils.nullSafeEquals(audioPath, this.audioPath))
                || (this.audioUrl != null && StringUtils.nullSafeEquals(audioUrl, this.audioUrl))) {
            stopAudio();
            return;
        }

        if (StringUtils.isEmpty(audioPath) && StringUtils.isEmpty(audioUrl)) {
            stopAudio();
            return;
        }

        // localPath is passed to the player as its tag, so the url argument fills in when no tag
        // is given.
        if (localPath == null) {
            localPath = url;
        }

        // The local file counts only if it exists and is non-empty.
        if (!StringUtils.isEmpty(audioPath)) {
            File file = new File(audioPath);
            if (file.exists() && file.length() > 0) {
                startAudio(audioPath, null, localPath, audioKey, false, v);
                return;
            }
        }

        if (!StringUtils.isEmpty(audioUrl)) {
            String substituteUrl = null;
            // The downloaded copy is looked up by the url argument (the view's tag_obj tag from
            // onAudioClick), not by getRUri.
            if (audioHelper != null) {
                substituteUrl = audioHelper.getDownloadedPath(url);
            }

            if (!StringUtils.isEmpty(substituteUrl)) {
                File file = new File(substituteUrl);
                if (file.exists() && file.length() > 0) {
                    startAudio(substituteUrl, null, localPath, audioKey, false, v);
                    return;
                }
            }

            // Streaming start: readNetWork is true, so playing becomes true and the bubble shows
            // paused.
            startAudio(null, audioUrl, localPath, audioKey, true, v);
        } else {
            // Reached when only a local path was given and that file is missing or empty.
            stopAudio();
        }
    }

    /**
     * Called through bindValue as each audio bubble is bound. It uses the same any-field match as
     * playAudio, so a bubble that is bound again still shows the current clip's state and becomes
     * playingView. Every other bubble is reset. v must be an AudioBubbleView and obj an
     * AttachmentRecord.
     */
    private void updatePlayState(View v, Object obj) {
        if (v == null) {
            return;
        }
        AudioBubbleView audioBubbleView = (AudioBubbleView) v;
        ContentQueries.AttachmentRecord attachmentRecord = (ContentQueries.AttachmentRecord) obj;
        if (attachmentRecord != null
                && ((audioKey != null && StringUtils.nullSafeEquals(attachmentRecord.getAId(), audioKey))
                || (audioPath != null && StringUtils.nullSafeEquals(attachmentRecord.getLUri(), audioPath))
                || (audioUrl != null && StringUtils.nullSafeEquals(attachmentRecord.getRUri(), audioUrl)))) {
            if (playing) {
                audioBubbleView.pause();
            } else {
                audioBubbleView.start();
            }
            playingView = v;
        } else {
            audioBubbleView.reset();
        }
    }

    /**
     * One of path and audioUrl is null: path plays a local file and audioUrl streams. The previous
     * bubble is reset first, so only one bubble shows as active.
     */
    private void startAudio(String path, String audioUrl, String tag, String key, boolean readNetWork, View audio) {
        if (playingView != null) {
            ((AudioBubbleView) playingView).reset();
        }
        this.audioKey = key;
        this.audioPath = path;
        this.audioUrl = audioUrl;
        this.playingView = audio;
        this.playing = readNetWork;
        if (audioHelper == null) {
            audioHelper = new AudioBubbleView.AudioPlayCtrl(getContext(), this);
        }
        audioHelper.play(path, audioUrl, tag, key);
        // audio can be null here, for example when onSendSuccessWithText runs after stopAudio has
        // cleared playingView.
        if (audio != null) {
            if (readNetWork) {
                ((AudioBubbleView) audio).pause();
            } else {
                ((AudioBubbleView) audio).start();
            }
        }
    }

    /**
     * Releases the player but keeps it for reuse, and clears the clip identity, so the next
     * playAudio cannot match and the next updatePlayState resets every bubble.
     */
    private void stopAudio() {
        if (audioHelper != null) {
            audioHelper.release();
        }
        audioKey = null;
        audioPath = null;
        audioUrl = null;
        if (playingView != null) {
            ((AudioBubbleView) playingView).reset();
            playingView = null;
        }
    }

    /**
     * getDr holds the duration; when it is below 1 the value is parsed from getSize, and text
     * that does not parse leaves the original value.
     */
    public long parseDuration(ContentQueries.AttachmentRecord attachmentRecord) {
        long duration = attachmentRecord.getDr();
        // For example, getDr 0 with getSize "12" gives 12, while getSize "abc" keeps 0.
        if (duration < 1 && !StringUtils.isEmpty(attachmentRecord.getSize())) {
            try {
                duration = Long.parseLong(attachmentRecord.getSize());
            } catch (Exception ex) {
                // ignore
            }
        }
        return duration;
    }

    /**
     * Destroys the player and empties both lists; bindMessage creates new lists on the next bind.
     */
    public void clearAll() {
        if (audioHelper != null) {
            audioHelper.destroy();
        }
        if (imageViews != null) {
            imageViews.clear();
        }
        if (failedUrls != null) {
            failedUrls.clear();
        }
    }

    @Override
    public void onVideoClick(ContentQueries.AttachmentRecord attachmentRecord, String tag) {
        if (attachmentRecord != null) {
            String url = attachmentRecord.getLUri();
            // A local path that is empty or no longer exists falls back to the server url built
            // from getRUri.
            if (StringUtils.isEmpty(url) || !new File(url).exists()) {
                url = ServerUrls.resolveFileUrl(attachmentRecord.getRUri());
            }
            Intent intent = VideoPlayer.createIntent(getContext(), ProviderUris.Attachment.uri,
                    tag, url, attachmentRecord.getName(), attachmentRecord.getAId(), true);
            // Adds the watchtime path to the intent through VideoPlayer.putUrl, along with the
            // attachment uri and id passed above.
            VideoPlayer.putUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
            host.startActivity(intent);
        }
    }

    /**
     * Requires onFinishInflate to have run, since it uses cardHolder and titleView. The message is
     * wrapped in a one-element list so that attachMessageExtras can fill in its attachments by
     * message id. Each part is then bound with this view as the listener, which makes the view
     * visible again after a footer dismissal.
     */
    public void bindMessage(BaseResponseFragment host, String groupId, String sourceId, Message2 message) {
        this.message = message;
        this.host = host;
        this.groupId = groupId;
        this.sourceId = sourceId;
        setVisibility(VISIBLE);

        ArrayList<Message2> list = new ArrayList<>();
        list.add(message);

        // Extras are loaded only when the message has an id; otherwise the message is bound as it
        // is.
        if (!StringUtils.isEmpty(message.getMsgId())) {
            String[] keyArray = new String[1];
            keyArray[0] = message.getMsgId();
            MessageQueries.attachMessageExtras(getContext(), ProviderUris.Attachment.uri, keyArray, groupId, list, null);
        }

        screenType = SpanFactory.getScreenWidth(getContext());
        failedUrls = new ArrayList<>();
        imageViews = new ArrayList<>();
        // Audios are bound with the negation of MessageManager.isReservedNo for this message type.
        boolean reserved = MessageManager.isReservedNo(message.getType());

        screenType = SpanFactory.getScreenWidth(getContext());
        cardHolder.bindMessageBody(host, message, getContext(), screenType, this, this,
                null, null, null, false,
                null, 7, null, R.color.white, groupId);
        cardHolder.bindAudios(message, !reserved, this, null,
                this, this);
        cardHolder.bindImages(message, this, this, failedUrls, false, null);
        cardHolder.bindAttachments(message, this, imageViews, this, false,
                this, groupId);
        // A null title shows as empty text.
        titleView.setText(StringUtils.nullToEmpty(message.getTitle()));

    }

    /**
     * 当附件被单击时调用
     *
     * @param attachmentsView 附件显示列表
     * @param view            显示附件的视图
     * @param obj             被绑定的对象
     * @param value           被绑定的值, 和 view 的tag一样的值
     */
    @Override
    public void onAttachmentClick(AttachmentsView attachmentsView, View view, Object obj, Object value) {
        // The attachment kind is held in getType: "url" opens a web page, "video" opens the player,
        // anything else is opened as a file.
        if (value != null) {
            // value must be an AttachmentRecord, and for videos obj must be the Message2.
            ContentQueries.AttachmentRecord attachment = (ContentQueries.AttachmentRecord) value;
            String type = attachment.getType();
            if ("url".equals(type)) {
                String url = attachment.getRUri();
                if (!StringUtils.isEmpty(url)) {
                    String title = StringUtils.nullToEmpty(attachment.getName());
                    Intent intent = ViewWebPage.createIntent(getContext(), title, url);
                    host.startActivity(intent);
                }
            } else if ("video".equals(type)) {
                attachment.getLs();
                String url = attachment.getLUri();
                // The same fallback as onVideoClick: a missing or empty local file plays from the
                // resolved server url.
                if (StringUtils.isEmpty(url) || !new File(url).exists()) {
                    url = ServerUrls.resolveFileUrl(attachment.getRUri());
                }
                Intent intent = VideoPlayer.createIntent(getContext(), ProviderUris.Attachment.uri,
                        null, url, attachment.getName(), attachment.getAId(), true);
                // For a message of type "1074", the player is told not to sync play time and to
                // open in landscape.
                if ("1074".equals(((Message2) obj).getType())) {
                    VideoPlayer.putSyncPlayTime(intent, false);
                    VideoPlayer.putLandscape(intent, true);
                }
                host.startActivity(intent);
            } else {
                String fileId = attachment.getRUri();
                String filename = attachment.getName();
                // Office files are viewed as a web page at /commons/file/view/ followed by
                // getRUri, with the attachment id and uri attached to the intent.
                if (Utility.isOfficeFile(filename)) {
                    String url = ServerUrls.formatUrl("/commons/file/view/%1$s", fileId);
                    Intent intent = ViewWebPage.createIntent(host.getActivity(), filename, url);
                    ViewWebPage.putAttachmentId(intent, attachment.getAId());
                    ViewWebPage.putAttachmentUri(intent, ProviderUris.Attachment.uri);
                    host.startActivity(intent);
                } else {
                    // Other files go to AttachmentOpener with a resolved server url, unless
                    // getRUri is empty, and a size parsed as in getSize, where empty or
                    // unparseable text gives 0.
                    String url = fileId;
                    if (!StringUtils.isEmpty(url)) {
                        url = ServerUrls.resolveFileUrl(url);
                    }
                    long fileSize = 0;
                    String size = attachment.getSize();
                    if (!StringUtils.isEmpty(size)) {
                        try {
                            fileSize = Long.parseLong(size);
                        } catch (Exception ex) {
                        }
                    }
                    AttachmentOpener.openFileForResult(host, ProviderUris.Attachment.uri, attachment.getAId(),
                            url, attachment.getLUri(), attachment.getName(), fileSize, true, 0);
                }
            }
        }
    }

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl ctrl, String audioKey) {
        stopAudio();
    }

    @Override
    public void onSendSuccess(AudioBubbleView.AudioPlayCtrl ctrl, String audioKey, String url) {
        // Callbacks for any key other than the current clip are ignored.
        if (audioKey.equals(this.audioKey)) {
            stopAudio();
        }
    }

    @Override
    public void onSendSuccessWithText(AudioBubbleView.AudioPlayCtrl ctrl, String audioKey, String url, String text) {
        if (audioKey.equals(this.audioKey)) {
            // Replays the same clip on the same bubble from the returned text as a local path,
            // with url as the tag and no streaming.
            startAudio(text, null, url, audioKey, false, playingView);
        }
    }

    @Override
    public void onPlayStopped(AudioBubbleView.AudioPlayCtrl ctrl, String audioKey) {
        stopAudio();
    }

    /**
     * Opens the message's images by their getRUri urls, starting at index 0, with saving enabled.
     * If the message has no image records, MessageCardEventUtil.openImages handles the click
     * instead.
     */
    @Override
    public void onImageClick(ImagesView imagesView, View v) {
        if (message == null) {
            return;
        }
        ArrayList<ViewImage> images = new ArrayList<ViewImage>();
        List<ContentQueries.AttachmentRecord> list = message.getImages();
        if (list != null && !list.isEmpty()) {
            for (ContentQueries.AttachmentRecord sr : list) {
                ViewImage image = new ViewImage();
                image.setUrl(sr.getRUri());
                images.add(image);
            }
            if (!images.isEmpty()) {
                Intent intent = ViewImages.createImageListIntent(host.getActivity(), images, 0);
                ViewImages.putSaveEnabled(intent, true);
                host.getActivity().startActivity(intent);
                return;
            }
        }

        MessageCardEventUtil.openImages(host, getContext(), message, imagesView, v);
    }

    /**
     * Same as onImageClick, but it starts at the tapped position and shows the index bar.
     */
    @Override
    public void onImageItemClick(ImagesView view, AdapterView<?> parent, View v, int position) {
        if (message == null) {
            return;
        }

        ArrayList<ViewImage> images = new ArrayList<ViewImage>();
        List<ContentQueries.AttachmentRecord> list = message.getImages();
        if (list != null && !list.isEmpty()) {
            for (ContentQueries.AttachmentRecord sr : list) {
                ViewImage image = new ViewImage();
                image.setUrl(sr.getRUri());
                images.add(image);
            }
            if (!images.isEmpty()) {
                Intent intent = ViewImages.createImageListIntent(host.getActivity(), images, position);
                ViewImages.putSaveEnabled(intent, true);
                ViewImages.putShowIndexBar(intent, true);
                host.getActivity().startActivity(intent);
                return;
            }
        }

        MessageCardEventUtil.openImageAt(host, getContext(), message, view, parent, v, position);
    }

    /**
     * 当语音被单击时调用
     *
     * @param view           语音子视图
     * @param child          语音子视图中的子视图
     * @param parent         语音子视图父视图
     * @param attachmentInfo 附件信息
     */
    @Override
    public void onAudioClick(MessageAudiosView view, View child, View parent, Object attachmentInfo) {
        // A null record stops playback; otherwise playAudio toggles or starts it, with the url
        // taken from the MessageAudiosView's tag_obj tag.
        ContentQueries.AttachmentRecord record = (ContentQueries.AttachmentRecord) attachmentInfo;
        if (record == null) {
            stopAudio();
        } else {
            playAudio(child, parent, record, (String) view.getTag(R.id.tag_obj), null);
        }
    }

    /**
     * Only when a sourceId is bound: the group is loaded through updateLsToCanceled, and if one is
     * found, a message search opens with search type 1 and the topic text as the keyword.
     */
    @Override
    public void onTopicClick(String tag, View view) {
        if (sourceId != null) {
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(getContext(),
                    ProviderUris.Group2.uri, sourceId, groupId);
            if (group != null) {
                SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(
                        group.getGroupId(), sourceId, group.getGroupName(), group.getGroupType());
                params.setSearchType(1);
                params.setKeyword(tag);
                host.startActivity(SearchMessage.createIntentWithOptions(getContext(), params));
            }
        }
    }

    /**
     * {@link cn.soldalix.groups.ui.view.MessageAudiosView} 回调方法调用
     *
     * @param view           语音子视图
     * @param parent         语音子视图中的子视图
     * @param child          语音子视图父视图
     * @param attachmentInfo 附件信息
     */
    @Override
    public void bindValue(MessageAudiosView view, View parent, View child, Object attachmentInfo) {
        // Keeps each audio bubble's drawn state in step with the current clip as it is bound.
        updatePlayState(child, attachmentInfo);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A url is recorded at most once per bind, only while the host is added and only for an
        // IO_ERROR caused by FileNotFoundException; other failures are ignored.
        if (host.isAdded() && failReason != null && failedUrls != null
                && failReason.getType() == FailReason.FailType.IO_ERROR
                && failReason.getCause() instanceof FileNotFoundException
                && !failedUrls.contains(imageUri)) {
            failedUrls.add(imageUri);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onAtReplyClick(String name, String id, ReplyListView listView) {
        // Both reply variants go to onAtClick, so the list view and tag arguments play no part.
        onAtClick(name, id);

    }

    @Override
    public void onAtReplyWithTagClick(String name, String id, String tag) {
        onAtClick(name, id);
    }

    public String getContentUrl(ContentQueries.AttachmentRecord attach) {
        return attach.getName();
    }

    public String getFileName(ContentQueries.AttachmentRecord attachmentRecord) {
        return Utility.getFileExtension(attachmentRecord.getName());
    }

    /**
     * Parses the size text; for example, "2048" gives 2048, while empty or unparseable text gives
     * 0.
     */
    public long getSize(ContentQueries.AttachmentRecord attachmentRecord) {
        String size = attachmentRecord.getSize();
        long l = 0;
        if (!StringUtils.isEmpty(size)) {
            try {
                l = Long.parseLong(size);
            } catch (Exception e) {
                // ignore
            }
        }
        return l;
    }

    public boolean isSelected(ContentQueries.AttachmentRecord attachmentRecord) {
        return false;
    }

    public String getType(ContentQueries.AttachmentRecord attachmentRecord) {
        return attachmentRecord.getType();
    }

    public long getId(ContentQueries.AttachmentRecord attachmentRecord) {
        return attachmentRecord.getRowId();
    }

    public int getViewType(ContentQueries.AttachmentRecord attachmentRecord) {
        return attachmentRecord.getLs();
    }

    /**
     * These getters map the attachment interface onto record fields: title reads getName, url
     * reads getType, status getLs, progress the row id, and isDone is always false.
     */
    @Override
    public String getTitle(Object attachment) {
        return getContentUrl((ContentQueries.AttachmentRecord) attachment);
    }

    @Override
    public String getFileName(Object attachment) {
        return getFileName((ContentQueries.AttachmentRecord) attachment);
    }

    @Override
    public String getUrl(Object attachment) {
        return getType((ContentQueries.AttachmentRecord) attachment);
    }

    @Override
    public boolean isDone(Object attachment) {
        return isSelected((ContentQueries.AttachmentRecord) attachment);
    }

    @Override
    public int getStatus(Object attachment) {
        return getViewType((ContentQueries.AttachmentRecord) attachment);
    }

    @Override
    public long getProgress(Object attachment) {
        return getId((ContentQueries.AttachmentRecord) attachment);
    }

    @Override
    public long getFileSize(Object attachment) {
        return getSize((ContentQueries.AttachmentRecord) attachment);
    }

    /**
     * Only when a sourceId is bound: opens the contact profile for the tapped name and id within
     * that source.
     */
    @Override
    public void onAtClick(String name, String id) {
        if (sourceId != null) {
            Intent intent;
            intent = NormalActivity.buildContactProfileIntent(getContext(), name, sourceId, id, false);
            host.startActivity(intent);

        }
    }

    @Override
    public void onResponse(Response response) {

    }

    /**
     * The footer hides the whole view; the next bindMessage shows it again.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.footer) {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // cardHolder and titleView must be set here before bindMessage can run.
        View view = findViewById(R.id.card_item);
        cardHolder = new MessageCardViewHolder(view);

        findViewById(R.id.footer).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
    }
}
