/*
 * Shows one group message as a card header inside a host fragment and turns taps on its parts into
 * screens opened through that fragment. The message is either handed in by the caller
 * (setupHeader) or read from the group's message content provider (setupHeaderFromDb), and both
 * paths bind it into a MessageCardViewHolder with this view as the listener for every clickable
 * part. When the row is not stored locally, the view hides itself and asks MessageManager to fetch
 * it; a successful response posts to the handler, whose handleMessage re-runs setupHeaderFromDb.
 * Audio playback state is shared by the audio click handler, the bubble binder and the player
 * callbacks. clearMessage releases the player, the observer and the handler.
 */
package cn.soldalix.groups.ui.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageQueries;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.MessageCardEventUtil;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.AttachmentOpener;
import cn.soldalix.groups.utils.ClickableTextSpan;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息卡片头部
 */
public class MessageHeaderView extends LinearLayout implements
        View.OnClickListener,
        Response.ResponseListener,
        AttachmentsView.OnAttachmentClickListener,
        AttachmentsView.AttachmentValueGetter,
        ImagesView.OnImageClickListener,
        MessageAudiosView.OnAudioClickListener,
        MessageAudiosView.OnAudioValueBinder,
        MessageAudiosView.AudioValueGetter<ContentQueries.AttachmentRecord>,
        AudioBubbleView.AudioPlayCtrl.PlayCallback,
        ShowCardGridTwo.OnItemClickListener,
        VideoView.OnVideoClickListener,
        AtMentionSpans.AtClickableSpan.AtClickListener,
        TopicSpanHelper.TopicSpan.OnTopicClickListener,
        ImageLoadingListener,
        Handler.Callback
{
    /**
     * Column order is tied to the fixed indexes 0 to 28 that queryMessage reads, so adding,
     * removing or reordering a column means renumbering every cursor getter there.
     */
    private final String[] projection = {
            "msgId",
            "fuId",
            "fun",
            "fua",
            "content",
            "cTime",
            "ls",
            "type",
            "title",
            "et",
            "ex",
            "tName",
            "readed",
            "rc",
            "lc",
            "gName",
            "gNo",
            "cId",
            "cName",
            "revC",
            "nScore",
            "bh",
            "fcId",
            "smName",
            "mType",
            "mJson",
            "status",
            "isP",
            "iss"
    };

    /**
     * Set by both setup methods and used to start every activity; most handlers check it for null
     * first.
     */
    protected BaseResponseFragment hostFragment;

    /**
     * Built in onFinishInflate from the card_item child. Both setup methods and setHeaderVisible
     * dereference it, so they need a view that has finished inflating.
     */
    protected MessageCardViewHolder holder;

    /**
     * App display name, avatar and alias come from the group app record and are cached for the
     * view's life. A null displayName means "not queried yet"; once it is set, even to "", the
     * setup paths do not query again.
     */
    private String displayName;
    private String avatarUrl;
    private String alias;
    protected String msgId;
    /**
     * Provider URI for queryMessage. setupHeaderFromDb fills it from groupNo only while it is
     * null, so a value set earlier, or through setContentUri, is kept.
     */
    protected Uri contentUri;
    protected String userId;
    protected Message2 message;
    protected String sourceType;
    protected boolean manager;
    /** 是否显示头部 */
    private boolean headerVisible;
    /**
     * Refreshed from SpanFactory on every bind and passed to the body binder.
     */
    private int screenWidth;

    /**
     * Recreated on each setup and passed to the image binders. onLoadingFailed adds URLs whose
     * load failed because the file was not found.
     */
    protected ArrayList<String> failedImageUrls;
    /**
     * Handed to bindAttachments to collect views, and cleared by clearMessage.
     */
    protected ArrayList<View> views;
    protected View.OnClickListener headerClickListener;
    protected ApprovalView.ApprovalCallback approvalListener;
    protected ClickableTextSpan.OnSpanClickListener spanClickListener;
    /** 记录展开图片的消息Id */
    private ArrayList<String> expandedMsgIds;

    /**
     * Created lazily by startAudioPlayback unless injected by setAudioPlayCtrl; released in
     * clearMessage.
     */
    private AudioBubbleView.AudioPlayCtrl audioPlayer;
    protected String groupId;
    protected String groupNo;
    protected String schoolId;
    protected String userType;
    private boolean fromEvaluate;
    /**
     * Identity of the clip now playing: attachment id, local path and remote file id. All three
     * are null when nothing plays. playAudio, updateAudioBubble and the player callbacks compare
     * against them.
     */
    private String audioKey;
    private String audioPath;
    private String audioUrl;
    /**
     * Bubble that currently shows the playing state, reset whenever another clip starts or
     * playback stops.
     */
    private View playingView;
    /**
     * True when playback was started from a remote file id. The bubble is then shown paused until
     * onAudioDownloaded restarts it from the downloaded path.
     */
    private boolean audioRemote;
    /**
     * 监听数据库变化
     */
    private ContentChangeObserver contentObserver;
    /** 事件处理 */
    private Handler handler = new Handler(this);

    public MessageHeaderView(Context context) {
        super(context);
    }

    public MessageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API level 21.
     */
    public MessageHeaderView(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Chooses the source in this order: an existing non-empty local file, then a copy the player
     * has already downloaded (looked up by fUrl), then a remote start from the file id. For
     * example, a missing local path with file id "abc" and no downloaded copy ends in
     * startAudioPlayback(null, "abc", playKey, id, true, rootView), so the bubble waits paused.
     */
    private synchronized void playAudio(View view, View rootView, ContentQueries.AttachmentRecord rec, String fUrl, String aKey) {
        String mId = rec.getAttachmentId();
        String fPath = rec.getLocalPath();
        String fUri = rec.getFileId();

        // A new clip starts only when the record matches none of the non-null fields of the clip
        // now playing; clicking the bubble that is already playing therefore stops it instead of
        // restarting it, and with nothing playing every tap starts.
        if (!(audioKey != null && StringUtils.nullSafeEquals(mId, audioKey)) &&
                !(audioPath != null && StringUtils.nullSafeEquals(fPath, audioPath)) &&
                !(audioUrl != null && StringUtils.nullSafeEquals(fUri, audioUrl))) {
            // A record with neither a path nor a file id cannot be played, so any current playback
            // is stopped instead.
            if (StringUtils.isEmpty(fPath) && StringUtils.isEmpty(fUri)) {
                stopAudio();
                return;
            }

            // The player key prefers aKey and falls back to fUrl; onAudioClick passes null for
            // aKey, so the key becomes the parent's tag value.
            String playKey = aKey != null ? aKey : fUrl;

            if (!StringUtils.isEmpty(fPath)) {
                File file = new File(fPath);
                // A zero-length file counts as absent, so an empty local copy falls through to the
                // download path.
                if (file.exists() && file.length() > 0) {
                    startAudioPlayback(fPath, null, playKey, mId, false, rootView);
                    return;
                }
            }

            if (!StringUtils.isEmpty(fUri)) {
                String path = null;

                // With no player yet there is no downloaded-path lookup, and playback goes
                // straight to the remote start.
                if (audioPlayer != null) {
                    path = audioPlayer.getDownloadedPath(fUrl);
                }

                if (!StringUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && file.length() > 0) {
                        startAudioPlayback(path, null, playKey, mId, false, rootView);
                        return;
                    }
                }

                startAudioPlayback(null, fUri, playKey, mId, true, rootView);
                return;
            }

            // Reached only when a local path was given but its file is missing or empty and there
            // is no file id.
            stopAudio();
        } else {
            // The tapped record matches the current clip, so the tap acts as stop.
            stopAudio();
        }
    }

    /**
     * Restores a bubble's look when the audio list rebinds it. If the record matches any non-null
     * field of the current clip, the bubble shows paused (remote) or playing (local), and
     * playingView moves to this child so later resets reach the visible bubble. Otherwise the
     * bubble is reset. The child must be an AudioBubbleView.
     */
    private void updateAudioBubble(View child, Object parameter) {
        if (child != null) {
            AudioBubbleView abv = (AudioBubbleView) child;
            ContentQueries.AttachmentRecord rec = (ContentQueries.AttachmentRecord) parameter;
            boolean playing = rec != null &&
                    ((audioKey != null && StringUtils.nullSafeEquals(rec.getId(), audioKey)) ||
                            (audioPath != null && StringUtils.nullSafeEquals(rec.getLocalPath(), audioPath)) ||
                            (audioUrl != null && StringUtils.nullSafeEquals(rec.getFileId(), audioUrl)));
            if (playing) {
                if (audioRemote) {
                    abv.pause();
                } else {
                    abv.start();
                }
                playingView = child;
            } else {
                abv.reset();
            }
        }
    }

    private void startAudioPlayback(String path, String url, String key, String msgId, boolean remote, View view) {
        // Resetting the previous bubble first keeps at most one bubble looking active.
        if (playingView != null) {
            AudioBubbleView abv = (AudioBubbleView) playingView;
            abv.reset();
        }

        // State is recorded before play() so that callbacks arriving from the player can already
        // be matched against audioKey.
        audioKey = msgId;
        audioPath = path;
        audioUrl = url;
        playingView = view;
        audioRemote = remote;

        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayCtrl(getContext(), this);
        }

        audioPlayer.play(audioPath, audioUrl, key, msgId);

        if (view != null) {
            AudioBubbleView abv = (AudioBubbleView) view;
            // A remote start has no local file yet, so the bubble is shown paused until the
            // download callback restarts playback.
            if (remote) {
                abv.pause();
            } else {
                abv.start();
            }
        }
    }

    /**
     * 点击消息发送者头像
     */
    private void onAvatarClick(View v) {
        // The tag is the Message2 stored by the setup methods. Nothing happens before a bind or
        // without a group number.
        Message2 simpleMsg = (Message2) v.getTag();
        if (simpleMsg == null) {
            return;
        }

        String gNo = groupNo;
        if (gNo == null) {
            return;
        }

        String type = simpleMsg.getAppType();
        // Non-empty app types outside this list open a message search, while empty or listed types
        // open the sender's profile. The list here is not the one used for the avatar choice in
        // the setup methods: there 1068 and 1159 use the sender avatar, but here they lead to
        // search.
        if (!StringUtils.isEmpty(type)
                && !"1035".equals(type)
                && !"1023".equals(type)
                && !"1024".equals(type)
                && !"1025".equals(type)
                && !"1026".equals(type)
                && !"1027".equals(type)
                && !"1028".equals(type)
                && !"1041".equals(type)
                && !"8000".equals(type)
                ) {
            // Special service codes search with type 12 and carry the message's class id and name.
            // Other app types search with type 2, and fillSearchParams may add a recipient name.
            if (Utility.isSpecialServiceCode(type)) {
                if (hostFragment != null) {
                    String clazzId = simpleMsg.getClazzId();
                    String clazzName = simpleMsg.getClazzName();
                    SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(groupId, gNo,
                            sourceType, schoolId, clazzId, clazzName);
                    params.setSearchType(12);
                    params.setAppType(type);
                    final Intent intent = SearchMessage.createIntentWithOptions(getContext(), params);
                    hostFragment.startActivity(intent);
                }
            } else {
                if (hostFragment != null) {
                    SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(groupId, gNo,
                            sourceType, schoolId);
                    params.setSearchType(2);
                    params.setAppType(type);

                    fillSearchParams(type, simpleMsg.getMsgId(), gNo, params);

                    final Intent intent = SearchMessage.createIntentWithOptions(getContext(), params);
                    hostFragment.startActivity(intent);
                }
            }
        } else {
            // The values passed as busId and busName are the message's sender name and avatar
            // fields.
            String userId = simpleMsg.getFromUserId();
            String busId = simpleMsg.getFromUserName();
            String busName = simpleMsg.getFromUserAvatar();
            openGroupDetail(userId, gNo, groupId, schoolId, busId, busName, sourceType);
        }
    }

    /**
     * 格式化听写消息内容，每题一行
     */
    private String buildDictationContent(Context context, Message2 message) {
        if (!StringUtils.isEmpty(message.getJsonContent())) {
            Praxis praxis = Praxis.fromJson(message.getJsonContent());
            if (praxis != null) {
                List<Question> list = praxis.getQuestions();
                if (list != null && !list.isEmpty()) {
                    StringBuilder sBuilder = null;
                    // The counter advances for every non-null question, including ones with empty
                    // content, so numbering follows position in the list.
                    int i = 1; // 序号从1开始
                    for (Question question : list) {
                        if (question != null) {
                            String content = question.getContent();
                            if (!StringUtils.isEmpty(content)) {
                                if (sBuilder == null) {
                                    sBuilder = new StringBuilder();
                                }
                                sBuilder.append(context.getString(R.string.dictation_content_count, i, content));
                                if (i != list.size()) {
                                    sBuilder.append("\n");
                                }
                            }
                            i++;
                        }
                    }
                    if (sBuilder != null) {
                        return sBuilder.toString();
                    }
                }
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * Parses the record's size string as a number and returns 0 when it is empty or not numeric.
     * For example, "2048" gives 2048 and "12kb" gives 0. It serves getFileSize.
     */
    public long getMsgTimeValue(ContentQueries.AttachmentRecord rec) {
        String timeString = rec.getSize();
        long time = 0;
        if (!StringUtils.isEmpty(timeString)) {
            try {
                time = Long.parseLong(timeString);
            } catch (Exception e) {
                // ignore
            }
        }
        return time;
    }

    /**
     * Always false; isDone reports this for every audio record.
     */
    public boolean isMsgEditable(ContentQueries.AttachmentRecord rec) {
        return false;
    }

    /**
     * These accessors map record fields onto the attachment and audio getter interfaces below: the
     * title is the name, the URL is the LUri field, progress is the row id, status is the state,
     * and the file name is the name without its extension.
     */
    public String getMsgBody(ContentQueries.AttachmentRecord rec) {
        return rec.getName();
    }

    public String getMsgSender(ContentQueries.AttachmentRecord rec) {
        return rec.getLUri();
    }

    public long getMsgLongId(ContentQueries.AttachmentRecord rec) {
        return rec.getRowId();
    }

    public int getMsgLevel(ContentQueries.AttachmentRecord rec) {
        return rec.getState();
    }

    public String getMsgContentText(ContentQueries.AttachmentRecord rec) {
        return Utility.stripFileExtension(rec.getName());
    }

    /**
     * Uses the record's length as the id. Only when that is below 1 does it try to parse the size
     * string, and a parse failure keeps the length. For example, length 0 with size "77" gives 77.
     */
    public long parseMessageId(ContentQueries.AttachmentRecord rec) {
        long id = rec.getLength();
        if (id < 1 && !StringUtils.isEmpty(rec.getSize())) {
            try {
                id = Long.parseLong(rec.getSize());
            } catch (Exception e) {
                // ignore
            }
        }
        return id;
    }

    /**
     * 查询消息
     */
    protected Message2 queryMessage() {
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(contentUri, projection,
                    "msgId=? AND gNo=? AND status NOT IN ('d') AND userId=?",
                    new String[]{msgId, groupNo, userId}, null);

            if (cursor != null && cursor.moveToFirst()) {
                Message2 simpleMsg = new Message2();

                simpleMsg.setMsgId(cursor.getString(0));
                simpleMsg.setFromUserId(cursor.getString(1));
                simpleMsg.setFromUserName(cursor.getString(2));
                simpleMsg.setFromUserAvatar(cursor.getString(3));
                simpleMsg.setContent(cursor.getString(4));
                simpleMsg.setCreateTime(cursor.getLong(5));
                simpleMsg.setLs(cursor.getInt(6));
                simpleMsg.setType(cursor.getString(7));
                simpleMsg.setTitle(cursor.getString(8));
                simpleMsg.setEndTime(cursor.getString(9));
                simpleMsg.setExtra(cursor.getString(10));
                simpleMsg.setToName(cursor.getString(11));
                simpleMsg.setReaded(cursor.getInt(12));
                simpleMsg.setReplyCount(cursor.getInt(13));
                simpleMsg.setLikeCount(cursor.getInt(14));
                simpleMsg.setGroupName(cursor.getString(15));
                simpleMsg.setGroupNumber(cursor.getString(16));
                simpleMsg.setCategoryId(cursor.getString(17));
                simpleMsg.setCategoryName(cursor.getString(18));
                simpleMsg.setReviewCount(cursor.getInt(19));
                simpleMsg.setScore(cursor.getString(20));
                simpleMsg.setBh(cursor.getString(21));
                simpleMsg.setFcId(cursor.getString(22));
                simpleMsg.setSmName(cursor.getString(23));
                simpleMsg.setMType(cursor.getString(24));
                simpleMsg.setMessageJson(cursor.getString(25));
                simpleMsg.setStatus(cursor.getString(26));
                simpleMsg.setIsP(cursor.getString(27));
                simpleMsg.setIss(cursor.getInt(28));

                return simpleMsg;
            }

            return null;
        } finally {
            ContentQueries.closeQuietly(cursor);
        }
    }

    protected void openSender(View v) {
        // Opens the sender's profile through onAtClick, using the Message2 tag set during setup.
        Message2 message = (Message2) v.getTag();
        if (message != null) {
            onAtClick(message.getFromUserId(), message.getFromUserName());
        }
    }

    /**
     * Builds a contact-profile intent from senderId, gNumber and busId, and starts it only while a
     * host fragment is set.
     */
    protected void openGroupDetail(String senderId, String gNumber, String gId, String sId, String busId,
                                   String busName, String sType) {
        if (hostFragment != null) {
            Context context = getContext();
            final Intent intent = NormalActivity
                    .buildContactProfileIntent(context, senderId, gNumber, busId, false);
            hostFragment.startActivity(intent);
        }
    }

    /**
     * Loads and caches the group app record while no alias is known. When the alias is still empty
     * afterwards, the recipient name is looked up from contentUri by businessId and put into the
     * search options. A successful lookup overwrites the cached displayName and avatarUrl.
     */
    protected void fillSearchParams(String type, String businessId, String gNo,
                                    SearchMessageFragment.SearchOptions params) {
        Context context = getContext();

        if (StringUtils.isEmpty(alias)) {
            ContentQueries.GroupAppRecord record = GroupManager.queryGroupAppInfo(context, gNo, type, userId);
            if (record != null) {
                displayName = record.getName();
                avatarUrl = record.getAvatarUrl();
                alias = record.getAlias();
            }
        }

        if (StringUtils.isEmpty(alias)) {
            params.setToName(ContentQueries.BaseRecord.findToName(context, contentUri, businessId, userId));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the avatar, the name and the business name views are handled; these are the views
        // given this listener and the message tag during setup.
        switch (view.getId()) {
            case R.id.avatar:
                onAvatarClick(view);
                break;

            case R.id.name:
                openSender(view);
                break;

            case R.id.business_name:
                if (hostFragment != null) {
                    Message2 m = (Message2) view.getTag();
                    if (m != null) {
                        String type = m.getAppType();
                        // A business-name tap opens a class-scoped search (type 12) only for
                        // special service codes; other app types ignore the tap.
                        if (Utility.isSpecialServiceCode(type)) {
                            String clazzName = m.getClazzName();
                            SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(groupId,
                                    groupNo, sourceType, schoolId, m.getClazzId(), clazzName);
                            params.setClazzId(m.getClazzId());
                            params.setSearchType(12);
                            params.setAppType(type);
                            final Intent intent = SearchMessage.createIntentWithOptions(getContext(), params);
                            hostFragment.startActivity(intent);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final View view = findViewById(R.id.card_item);

        holder = new MessageCardViewHolder(view);
    }

    /**
     * Runs last in each setup. It can only hide the header, and does so while headerVisible is
     * false, which is the default; showing it is done by setHeaderVisible.
     */
    protected void updateHeader(Message2 msg, MessageCardViewHolder holder2) {
        // 是否显示头部
        if (holder.headerView != null && !headerVisible) {
            holder.headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a message supplied by the caller, with no database read and none of the extra
     * attachment, location, reply or recipient loading that setupHeaderFromDb performs. It stores
     * the ids used by later clicks and registers the change observer.
     */
    public void setupHeader(BaseResponseFragment target, Message2 msg, String userId, String msgId,
                            String groupId, String groupNo, String schoolId, String sourceType) {
        this.msgId = msgId;
        this.groupId = groupId;
        this.groupNo = groupNo;
        this.schoolId = schoolId;
        this.sourceType = sourceType;
        this.hostFragment = target;
        this.userId = userId;

        registerContentObserver(msgId);

        Context context = getContext();
        this.message = msg;
        setVisibility(View.VISIBLE);
        screenWidth = SpanFactory.getScreenWidth(getContext());
        // Fresh lists each bind, so failures and views from a previous message do not carry over.
        failedImageUrls = new ArrayList<String>();
        views = new ArrayList<View>();
        String type = msg.getAppType();
        boolean reservedNo = MessageManager.isReservedNo(type);

        // Empty, listed and special service types show the sender's own avatar. Other types show
        // the group app's name and avatar, queried once and cached.
        if (holder.avatarView != null) {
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
                    || Utility.isSpecialServiceCode(type)
                    ) {

                ImageDisplayUtils.displayAvatar(holder.avatarView, msg.getFromUserAvatar());
            } else {
                if (displayName == null) {
                    ContentQueries.GroupAppRecord record = GroupManager.queryGroupAppInfo(context, this.groupNo, type, userId);
                    if (record != null) {
                        displayName = record.getName();
                        avatarUrl = record.getAvatarUrl();
                        alias = record.getAlias();
                    }

                    // Empty strings replace missing values so the cache counts as filled and the
                    // record is not queried on every bind.
                    if (displayName == null) {
                        displayName = "";
                    }

                    if (avatarUrl == null) {
                        avatarUrl = "";
                    }
                }
                ImageLoadHelper.getInstance(context).displayImage(holder.avatarView, displayName, avatarUrl);
            }
            holder.avatarView.setTag(msg);
            holder.avatarView.setOnClickListener(this);
        }

        holder.flagView.setVisibility(View.GONE);
        holder.bindSender(context, msg, alias, this.sourceType, this);
        holder.nameView.setTag(msg);
        holder.timeView.setText(DateTimeUtil.formatTime(context, msg.getCreateTime()));
        screenWidth = SpanFactory.getScreenWidth(getContext());

        boolean special = false;
        // The body binder gets this view as its listener for spans, topics and mentions.
        holder.bindMessageBodyDefault(target, msg, getContext(), screenWidth, this, this, null,
                null, null, special, null, 7, null, this.userId);

        // The footer flag is the inverse of MessageManager.isReservedNo for the app type.
        holder.bindFooter(msg, !reservedNo, this, null,
                this, this);

        holder.bindSummary(getContext(), msg, true, null, this);

        if (holder.businessName != null) {
            holder.businessName.setTag(msg);
        }

        // Special service messages show the card grid, whose taps arrive in onItemClick2; other
        // messages show the image strip, which remembers expanded message ids.
        if (Utility.isSpecialServiceCode(msg.getAppType())) {
            holder.bindShowCards(msg, this, this, failedImageUrls);
        } else {
            holder.bindImages(msg, this, this, failedImageUrls, reservedNo, expandedMsgIds);
        }
        holder.bindAttachments(msg, this, views, this, false, this, this.userId
        );

        holder.updateSelectedState(msg, this.userId);
        // Always hidden here; queryMessage already excludes rows with status 'd'.
        holder.deletedView.setVisibility(View.GONE);

        updateHeader(msg, holder);
    }


    /**
     * Shows the stored message msgId of the group (groupId, groupNumber); as setupHeaderFromDb,
     * with no school or source type.
     */
    public void loadMessage(BaseResponseFragment target, String userId, String msgId, String groupId,
                            String groupNumber, String groupName, String groupType) {
        setupHeaderFromDb(target, userId, msgId, groupId, groupNumber, null, null);
    }

    /**
     * Stores the ids, registers the observer and reads the message from the provider. With no
     * stored row, the view hides and requests the message from the server through a
     * WeakRefResponseListener; onResponse then posts to the handler, which calls this method
     * again. With a row, extras are attached and the card is bound as in setupHeader.
     */
    public void setupHeaderFromDb(BaseResponseFragment target, String userId, String msgId, String groupId,
                                  String groupNo, String schoolId, String sourceType) {
        this.msgId = msgId;
        this.groupId = groupId;
        this.groupNo = groupNo;
        this.schoolId = schoolId;
        this.sourceType = sourceType;
        this.hostFragment = target;
        this.userId = userId;

        registerContentObserver(msgId);

        // The URI is derived from groupNo only while none is set, so setContentUri must be called
        // before this method to take effect.
        if (contentUri == null) {
            contentUri = MessageManager.getMessagesUri(this.groupNo);
        }

        Message2 msg = queryMessage();
        if (msg == null) {
            setVisibility(View.GONE);
            MessageManager.getInstance(MGApp.getInstance().getApplicationContext()).getMessageByMid(msgId, this.groupNo, userId,
                    new WeakRefResponseListener(this));
        } else {

            Context context = getContext();
            this.message = msg;
            setVisibility(View.VISIBLE);

            // The MessageQueries helpers work on lists, so the single message is wrapped in a
            // one-element list and filled in place before binding.
            ArrayList<Message2> messages = new ArrayList<Message2>();
            messages.add(msg);
            final String[] msgIds = new String[]{msg.getMsgId()};
            // Attachments, locations, private replies and recipients are attached before any
            // binder runs, because the binders read them from the message.
            MessageQueries.attachMessageExtras(context, ProviderUris.Attachment.uri, msgIds, userId, messages, (MessageQueries.MessageItemProvider) null);
            //附加位置信息
            MessageQueries.attachLocations(context, ProviderUris.MessagePoll.uri, msgIds, userId, messages);
            MessageQueries.attachPrivateReplies(context, MessageManager.getPraiseUri(this.groupNo), msgIds,
                    this.userId, true, messages, null);
            MessageQueries.attachRecipients(context, MessageManager.getMemberUri(groupNo), msgIds, this.userId, messages,
                    (MessageQueries.CheckInfoProvider) null);

            screenWidth = SpanFactory.getScreenWidth(getContext());
            failedImageUrls = new ArrayList<String>();
            views = new ArrayList<View>();
            String type = msg.getAppType();
            boolean reservedNo = MessageManager.isReservedNo(type);

            if (holder.avatarView != null) {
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
                        || Utility.isSpecialServiceCode(type)
                        ) {
                    ImageDisplayUtils.displayAvatar(holder.avatarView, msg.getFromUserAvatar());
                } else {
                    if (displayName == null) {
                        ContentQueries.GroupAppRecord record = GroupManager.queryGroupAppInfo(context, this.groupNo, type, userId);
                        if (record != null) {
                            displayName = record.getName();
                            avatarUrl = record.getAvatarUrl();
                            alias = record.getAlias();
                        }

                        if (displayName == null) {
                            displayName = "";
                        }

                        if (avatarUrl == null) {
                            avatarUrl = "";
                        }
                    }
                    ImageLoadHelper.getInstance(context).displayImage(holder.avatarView, displayName, avatarUrl);
                }
                holder.avatarView.setTag(msg);
                holder.avatarView.setOnClickListener(this);
            }

            holder.flagView.setVisibility(View.GONE);
            holder.bindSender(context, msg, alias, this.sourceType, this);
            holder.nameView.setTag(msg);
            holder.timeView.setText(DateTimeUtil.formatTime(context, msg.getCreateTime()));
            screenWidth = SpanFactory.getScreenWidth(getContext());
            boolean special = false;
            // For app type 1208 the stored content is replaced by the numbered question list, but
            // only when that list is non-empty.
            if ("1208".equals(msg.getAppType())) {
                String content = buildDictationContent(context, msg);
                if (!StringUtils.isEmpty(content)) {
                    msg.setContent(content);
                }
            }

            holder.bindMessageBodyDefault(target, msg, getContext(), screenWidth, this, this, null,
                    null, null, special, null, 7, null, this.userId);

            holder.bindFooter(msg, !reservedNo, this, null,
                    this, this);

            holder.bindSummary(getContext(), msg, true, null, this);

            if (holder.businessName != null) {
                holder.businessName.setTag(msg);
            }

            if (Utility.isSpecialServiceCode(msg.getAppType())) {
                holder.bindShowCards(msg, this, this, failedImageUrls);
            } else {
                holder.bindImages(msg, this, this, failedImageUrls, reservedNo, expandedMsgIds);
            }

            holder.bindAttachments(msg, this, views, this, false, this, this.userId);

            holder.updateSelectedState(msg, this.userId);
            holder.deletedView.setVisibility(View.GONE);

            updateHeader(msg, holder);
        }
    }

    /**
     * The getters below pass the record to AttachmentsView: the file name without its extension,
     * the name as the title, the LUri field as the URL, and the parsed size string as the file
     * size.
     */
    @Override
    public String getFileName(Object parameter) {
        return getMsgContentText((ContentQueries.AttachmentRecord) parameter);
    }

    @Override
    public String getTitle(Object parameter) {
        return getMsgBody((ContentQueries.AttachmentRecord) parameter);
    }

    @Override
    public String getUrl(Object parameter) {
        return getMsgSender((ContentQueries.AttachmentRecord) parameter);
    }

    @Override
    public long getFileSize(Object parameter) {
        return getMsgTimeValue((ContentQueries.AttachmentRecord) parameter);
    }

    @Override
    public void onAttachmentClick(AttachmentsView parent, View child, Object parameter, Object parameter2) {
        if (parameter2 != null) {
            ContentQueries.AttachmentRecord clickRec = (ContentQueries.AttachmentRecord) parameter2;
            String fType = clickRec.getLUri();
            if ("url".equals(fType)) {
                // 外部地址
            } else if ("video".equals(fType)) {
                if (hostFragment != null) {
                    clickRec.getState();
                    String fPath = clickRec.getLocalPath();
                    // A local copy is preferred when its file exists; otherwise the server URL for
                    // the file id is used.
                    if (StringUtils.isEmpty(fPath) || !new File(fPath).exists()) {
                        fPath = ServerUrls.resolveFileUrl(clickRec.getFileId());
                    }
                    final Intent intent = VideoPlayer.createIntent(getContext(), ProviderUris.Attachment.uri,
                            null, fPath, clickRec.getName(), String.valueOf(clickRec.getId()), true);
                    final Message2 parentMsg = (Message2) parameter;

                    String busType = parentMsg.getAppType();
                    // App type 1074 turns off synced play time and forces landscape. For other
                    // types, only source types 12, 13 and 14 add the watch-time endpoint.
                    if ("1074".equals(busType)) {
                        VideoPlayer.putSyncPlayTime(intent, false);
                        VideoPlayer.putLandscape(intent, true);
                    } else {
                        if ("12".equals(sourceType) || "13".equals(sourceType) ||
                                "14".equals(sourceType)) {
                            VideoPlayer.putUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
                        }
                    }
                    hostFragment.startActivity(intent);
                }
            } else {
                // 文件点击事件
                String fId = clickRec.getFileId();
                // This variable holds the record's name, which decides whether a web document
                // viewer is used.
                String msgId = clickRec.getName();

                if (Utility.isDocumentFile(msgId)) {
                    Intent intent = ViewWebPage.createIntent(hostFragment.getActivity(), msgId,
                            ServerUrls.formatUrl("/commons/file/view/%1$s", new Object[]{fId}));
                    ViewWebPage.putAttachmentId(intent, clickRec.getAttachmentId());
                    ViewWebPage.putAttachmentUri(intent, ProviderUris.Attachment.uri);
                    hostFragment.startActivity(intent);
                } else {
                    if (!StringUtils.isEmpty(fId)) {
                        fId = ServerUrls.resolveFileUrl(fId);
                    }
                    // An empty or non-numeric size becomes 0 before the file is opened.
                    String fSize = clickRec.getSize();
                    long size = 0L;
                    if (!StringUtils.isEmpty(fSize)) {
                        try {
                            size = Long.parseLong(fSize);
                        } catch (Exception e) {
                            // ignore
                        }
                    }

                    AttachmentOpener.openFileForResult(hostFragment, ProviderUris.Attachment.uri, String.valueOf(clickRec.getId()),
                            fId, clickRec.getLocalPath(), clickRec.getName(), size, true, 0);
                }
            }
        }
    }

    @Override
    public void onBindValue(MessageAudiosView parent, View child, View v, Object parameter) {
        updateAudioBubble(v, parameter);
    }

    @Override
    public void onAudioClick(MessageAudiosView parent, View child, View v, Object parameter) {
        // A null record stops playback instead of starting any.
        ContentQueries.AttachmentRecord rec = (ContentQueries.AttachmentRecord) parameter;
        if (rec == null) {
            stopAudio();
            return;
        }

        // The parent's tag is passed as fUrl, so it is used both as the player key and for the
        // downloaded-path lookup.
        String aKey = (String) parent.getTag(R.id.tag_obj);
        playAudio(child, v, rec, aKey, null);
    }

    @Override
    public void onTopicClick(String name, View v) {
        if (groupNo != null) {
            if (hostFragment != null) {
                final SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(groupId,
                        groupNo, sourceType, schoolId);
                params.setSearchType(1);
                params.setKeyword(name);
                Intent intent = SearchMessage.createIntentWithOptions(getContext(), params);
                hostFragment.startActivity(intent);
            }
        }
    }

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl playCtrl, String key) {
        if (key.equals(audioKey)) {
            stopAudio();
        }
    }

    @Override
    public void onAudioDownloaded(AudioBubbleView.AudioPlayCtrl playCtrl, String key, String code, String path) {
        if (key.equals(audioKey)) {
            startAudioPlayback(path, null, code, key, false, playingView);
        }
    }

    @Override
    public void onPlayStopped(AudioBubbleView.AudioPlayCtrl playCtrl, String key) {
        stopAudio();
    }

    @Override
    public long getProgress(Object parameter) {
        return getMsgLongId((ContentQueries.AttachmentRecord) parameter);
    }

    @Override
    public int getStatus(Object parameter) {
        return getMsgLevel((ContentQueries.AttachmentRecord) parameter);
    }

    @Override
    public boolean isDone(Object parameter) {
        return isMsgEditable((ContentQueries.AttachmentRecord) parameter);
    }

    /**
     * True for the fourteen listed app type codes and false for anything else, including null.
     */
    protected boolean isSpecialType(String type) {
        return "1031".equals(type)
                || "1029".equals(type)
                || "1030".equals(type)
                || "1012".equals(type)
                || "1043".equals(type)
                || "1052".equals(type)
                || "1053".equals(type)
                || "1054".equals(type)
                || "1060".equals(type)
                || "1067".equals(type)
                || "1073".equals(type)
                || "1269".equals(type)
                || "1072".equals(type)
                || "1074".equals(type);
    }

    @Override
    public void onItemClick2(Message2 item, int position) {
        if (hostFragment != null) {
            if (item != null) {
                Intent intent = ViewImages.createImageByMsgIntent(getContext(), item.getMsgId(), position);
                ViewImages.putSaveEnabled(intent, true);
                ViewImages.putShowIndexBar(intent, true);
                hostFragment.startActivity(intent);
            }
        }
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    @Override
    public void onImageClick(ImagesView parent, View child) {
        if (hostFragment != null) {
            if (fromEvaluate) {
                if (message != null) {
                    ArrayList<ViewImage> items = new ArrayList<ViewImage>();
                    for (ContentQueries.AttachmentRecord rec : message.getAttachments()) {
                        ViewImage item = new ViewImage();
                        item.setUrl(rec.getFileId());
                        items.add(item);
                    }

                    Intent intent = ViewImages.createImageListIntent(hostFragment.getActivity(), items, 0);
                    ViewImages.putSaveEnabled(intent, true);
                    hostFragment.getActivity().startActivity(intent);
                }
            } else {
                MessageCardEventUtil.openImages(hostFragment, getContext(), message, parent, child);
            }
        }
    }

    @Override
    public void onImageItemClick(ImagesView parent, AdapterView<?> adapterView, View child, int position) {
        if (hostFragment != null) {
            if (fromEvaluate) {
                if (message != null) {
                    ArrayList<ViewImage> items = new ArrayList<ViewImage>();
                    for (ContentQueries.AttachmentRecord rec : message.getAttachments()) {
                        ViewImage item = new ViewImage();
                        item.setUrl(rec.getFileId());
                        items.add(item);
                    }

                    Intent intent = ViewImages.createImageListIntent(hostFragment.getActivity(), items, position);
                    ViewImages.putSaveEnabled(intent, true);
                    ViewImages.putShowIndexBar(intent, true);
                    hostFragment.getActivity().startActivity(intent);
                }
            } else {
                MessageCardEventUtil.openImageAt(hostFragment, getContext(), message, parent, adapterView, child, position);
            }
        }
    }

    @Override
    public void onVideoClick(ContentQueries.AttachmentRecord rec, String requestType) {
        if (hostFragment != null && rec != null) {
            String fPath = rec.getLocalPath();

            if (StringUtils.isEmpty(fPath) || !new File(fPath).exists()) {
                fPath = ServerUrls.resolveFileUrl(rec.getFileId());
            }

            final Intent intent = VideoPlayer.createIntent(getContext(), ProviderUris.Attachment.uri, requestType,
                    fPath, rec.getName(), String.valueOf(rec.getId()), true);

            VideoPlayer.putUrl(intent, "/rest/subjectmerge/modify/watchtime.json");

            hostFragment.startActivity(intent);

        }
    }

    @Override
    public void onAtClick(String userId, String name) {
        if (groupNo != null && hostFragment != null) {
            final Intent intent = NormalActivity.buildContactProfileIntent(getContext(),
                    userId, groupNo, name, false);
            hostFragment.startActivity(intent);
        }
    }

    @Override
    public void onAtReplyClick(String userId, String name, ReplyListView parent) {
        onAtClick(userId, name);
    }

    @Override
    public void onAtReplyWithTagClick(String userId, String name, String tag) {
    }

    public Message2 getSimpleMessage() {
        return message;
    }

    public String getFromUserId() {
        return message == null ? null : message.getFromUserId();
    }

    public String getMsgType() {
        return message == null ? null : message.getMsgType();
    }

    /**
     * Replaces the player that startAudioPlayback would otherwise create lazily; it is used from
     * the next playback on.
     */
    public void setAudioPlayCtrl(AudioBubbleView.AudioPlayCtrl playCtrl) {
        audioPlayer = playCtrl;
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayCtrl playCtrl, String key) {
        stopAudio();
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    /**
     * A null listener is ignored, so an existing one cannot be cleared through this setter.
     */
    public void setMsgHeaderViewOnClicKListener(View.OnClickListener l) {
        if (l != null) {
            headerClickListener = l;
        }
    }

    public void setFromEvaluate(boolean fromEvaluate) {
        this.fromEvaluate = fromEvaluate;
    }

    public void setApprovalListener(ApprovalView.ApprovalCallback approvalListener) {
        this.approvalListener = approvalListener;
    }

    public void setSpanClickListener(ClickableTextSpan.OnSpanClickListener spanClickListener) {
        this.spanClickListener = spanClickListener;
    }

    /**
     * The list is kept by reference and handed to bindImages, so expansions are remembered in the
     * caller's list.
     */
    public void setRememberExpandImagesMsgIds(ArrayList<String> l) {
        expandedMsgIds = l;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * 设置是否显示头部
     */
    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
        if (holder.headerView != null) {
            holder.headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Registers only on the first call, covering the message URI and its descendants. Later calls
     * for another msgId keep watching the first URI. The observer is built with this view's
     * handler, whose handleMessage reloads for any message.
     */
    private void registerContentObserver(String msgId) {
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        if (contentObserver == null) {
            contentObserver = new ContentChangeObserver(handler, 4097);
            resolver.registerContentObserver(
                    MessageManager.getMessageUri(groupNo, msgId), true,
                    contentObserver);
        }
    }

    /**
     * Unregisters the observer if one was ever created; the field itself is kept.
     */
    private void unregisterContentObserver2() {
        if (contentObserver != null) {
            ContentResolver resolver = getContext().getContentResolver();
            resolver.unregisterContentObserver(contentObserver);
        }
    }

    /**
     * Stops the player, clears the clip identity and resets the active bubble. With nothing
     * playing, only the null checks run.
     */
    private void stopAudio() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        audioKey = null;
        audioPath = null;
        audioUrl = null;
        if (playingView != null) {
            AudioBubbleView abv = (AudioBubbleView) playingView;
            abv.reset();
            playingView = null;
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Records each image URL at most once, and only for an IO error whose cause is
        // FileNotFoundException while the fragment is attached. For example, a missing cached file
        // adds its URI, while a network timeout adds nothing.
        if (hostFragment.isAdded()) {
            if (failReason != null) {
                if (failedImageUrls != null && failReason.getType() == FailReason.FailType.IO_ERROR && failReason.getCause() instanceof FileNotFoundException && !failedImageUrls.contains(imageUri)) {
                    failedImageUrls.add(imageUri);
                }
            }
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onResponse(Response response) {
        if (hostFragment.isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 1034://获取一条或多条消息
                    MessageListResp resp = (MessageListResp) response.getData();
                    if (resp != null && resp.getCode() == 1 && handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (hostFragment != null) {
            setupHeaderFromDb(hostFragment, userId, msgId, groupId, groupNo, schoolId, sourceType);
        }
        return false;
    }

    /**
     * Releases the player, empties the lists, unregisters the observer and drops any pending
     * reload. Nulling the handler stops onResponse from posting further reloads.
     */
    public void clearMessage() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        if (views != null) {
            views.clear();
        }
        if (failedImageUrls != null) {
            failedImageUrls.clear();
        }
        unregisterContentObserver2();
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
    }

    /** Gives a message's app logo and content ({logo, content}) for its header, or null. */
    public interface AppInfoProvider {
        String[] getAppInfo(Message2 record, String type);
    }
}
