/*
 * Shows one group message as a full card and lets the user reply to it, like it, open its people,
 * links and searches, play its voices, pick @-mentions, sign out from a sign-in and run approval
 * steps. onActivityCreated reads the message row from the content provider, has the MessageQueries
 * attach calls fill in replies, praises and extras, and binds it through MessageCardViewHolder.
 * Content observers on the message, the members table and the groups table post handler messages
 * that rebind the card or recompute the reply permission and the admin flag. Replies are typed in
 * a FooterPanel, with unsent text kept per reply key in draftMap, then stored through
 * MessageManager.insertReply before they are sent. Voice playback state lives in the playing
 * fields that playAudioMessage, startAudioPlayback, toggleAudioBubble and stopAudio share.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.Gravity;
import android.content.DialogInterface;
import cn.soldalix.groups.ui.view.LikeAnimationPopup;
import cn.soldalix.groups.ui.view.AppAlertDialog;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.ReadMember;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.ScrollView;

import cn.soldalix.architecture.approval.ApprovalCommendFragment;
import cn.soldalix.architecture.approval.ApprovalSignFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.location.LocationCallbacks;
import cn.soldalix.groups.logic.MessageQueries;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord;
import cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ContentQueries.GroupMember;
import cn.soldalix.groups.logic.content.MGContract;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.CategoryData;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRef;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.LabelInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.ui.view.ImageLoadHelper;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.CardLinkView;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ExpandTextView;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.SpanFactory;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MediaPanel;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageCardCallback;
import cn.soldalix.groups.ui.view.MessageCardViewHolder;
import cn.soldalix.groups.ui.view.PlanLogView;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.QuestionView;
import cn.soldalix.groups.ui.view.RecordPanel;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.ReturnView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.GeoDistance;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.BadgeUtils;
import cn.soldalix.groups.utils.FooterPanel;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.HandlerContentObserver;
import cn.soldalix.groups.utils.KeyboardStateListener;
import cn.soldalix.groups.utils.LogUtil;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.RecordView;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import cn.soldalix.groups.ui.view.TopicSpanHelper;
import cn.soldalix.groups.ui.view.AtMentionSpans;

/**
 * 查看消息和回复消息
 */
@FragmentName("ViewMessageFragment")
public class ViewMessageFragment extends BaseMessageFragment implements Handler.Callback,
        GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, LocationCallbacks.LocationListener,
        ApprovalView.OnApprovalListener, AttachmentsView.Callback, AudioBubbleView.AudioPlayCtrl.PlayCallback,
        ExpandTextLayout.ExpandListener, FaceEditText.FaceInputListener, ImagesView.OnImageClickListener,
        MediaPanel.OnPanelItemClickListener, MessageAudiosView.OnAudioClickListener,
        MessageAudiosView.OnAudioValueBinder, MessageAudiosView.AudioAdapter, PlanLogView.Callback,
        PraiseShowView.PraiseSpan.PraiseClickListener, PraiseShowView.PraiseDataSource, ReplyListView.Callback,
        ReplyListView.OnAudioClickListener, ReplyListView.UserCallback, ReplyListView.ValueBinder,
        ReplyListView.OnReplyClickListener, TopicSpanHelper.TopicSpan.OnTopicClickListener, MessageCardCallback,
        MessageCardViewHolder.TextFormatter, MessageCardViewHolder.ActionLabelResolver, CardLinkView.Binder.Callback,
        FooterPanel.MediaPanelCallback, KeyboardStateListener, RecordView.Callback, ImageLoadingListener,
        ReturnView.Callback, QuestionView.Callback, ApprovalView.ApprovalCustomCallback {

    /**
     * Log tag for the errors sendReply and handleAtResult write through LogUtil.
     */
    private static final String TAG = "ViewMessageFragment";

    /**
     * What-codes for the handler. The three observers post MSG_RELOAD_MESSAGE, MSG_REFRESH_ADMIN
     * and MSG_REFRESH_GROUP when their tables change, and scheduleRefresh posts MSG_RESET_CLICK.
     * handleMessage treats any other code as not handled.
     */
    private static final int MSG_RELOAD_MESSAGE = 4098;
    private static final int MSG_RESET_CLICK = 4100;
    private static final int MSG_REFRESH_ADMIN = 4101;
    private static final int MSG_REFRESH_GROUP = 4102;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, and a code it
     * does not list goes on to the superclass.
     */
    private static final int REQUEST_SELECT_USER_ID = 1;
    private static final int REQUEST_SELECT_IMAGE = 2;
    private static final int REQUEST_SELECT_AT_USER = 3;
    private static final int REQUEST_LOCATION = 32769;

    /**
     * Id of the one entry showCopyMenu puts in actionPopup. onItemClick checks which popup fired
     * before it reads the id, so MENU_DELETE sharing this value in the message menu reaches only
     * its own case.
     */
    private static final int ACTION_COPY = 3;

    /**
     * Built with this fragment as its callback, so every message posted here ends in
     * handleMessage, on the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler(this);

    /**
     * The card's child views. It is created in onViewCreated, and bindMessageCard reads it on
     * every bind, so no bind may run before the view exists.
     */
    private MessageCardViewHolder cardHolder;

    /**
     * Created on first use by getMessageManager; read it through that method, never directly.
     */
    private MessageManager messageService;
    /**
     * The text the copy popup was opened for; ACTION_COPY copies this value, not the current
     * input.
     */
    private String copiedText;
    /**
     * The copy popup. It is created once, cleared and refilled on each showCopyMenu, and released
     * and nulled in onDestroyView.
     */
    private ActionMenu actionPopup;

    /**
     * Unsent input per reply key. switchReplyTarget saves the text here when the user moves to
     * another key with text typed, and removes the entry when the input was empty.
     */
    private HashMap<String, String> draftMap;

    /**
     * Index of the '@' typed that opened the member picker, or -1 when none is pending.
     * handleAtResult deletes the character at this index after the mention is inserted.
     */
    private int atPosition = -1;

    /**
     * Set when a name or text inside a reply row is tapped, so the row click from the same tap is
     * swallowed by onItemClick3. It is cleared by that click or by MSG_RESET_CLICK 200 ms later.
     */
    private boolean suppressClick = false;

    /**
     * Whether the reply and like buttons show: always true for an admin, otherwise true only when
     * the group row reports allowReply equal to 1.
     */
    private boolean showIndicator = true;

    /**
     * Fed by the scroll view's touches; its only effect is that a scroll hides the footer panel.
     */
    private GestureDetectorCompat gestureDetector;

    /**
     * The message bound last. Every reload replaces it, and the click handlers that have no tag
     * fall back to it.
     */
    private Message2 currentMessage;

    /**
     * Whether the group has app "1046" for this user; read once in onActivityCreated and passed to
     * bindComment.
     */
    private boolean commentEnabled;

    /**
     * The last mark-read task started by refreshNotifyList; onDestroyView cancels it if it is
     * still running.
     */
    private AsyncTask refreshTask;

    /**
     * Message types from AppRecord.queryTypes, read once on the first tap on "more" and then
     * reused as the forwardable types of the message menu.
     */
    private ArrayList<String> replyGroupCache;

    /**
     * The approval id and slot given to onApprovalTransfer. They are held until the member picker
     * returns with REQUEST_SELECT_USER_ID, where both go to assignMember.
     */
    private String approvalData;
    private String startSlotSelect;

    /**
     * The rating dialog. showRatingDialog replaces it on each call, the ok and cancel buttons
     * dismiss it, and onDestroyView dismisses and drops it.
     */
    private Dialog evaluateDialog;

    /**
     * The bar inside the rating dialog. The ok button reads its rating as a whole number of stars,
     * since the step size is 1.
     */
    private RatingBar ratingBar;

    /**
     * Media panel entries, built once with a single image entry in onMediaPanelCreated and dropped
     * in onDestroyView.
     */
    private ArrayList<MediaPanel.PanelItem> panelItems;

    /**
     * The player, created on first play. The playing fields below name the attachment it is on (by
     * attachment id, local path or remote url) and the bubble animating for it. playingSend is
     * true when playback began from a url that must be downloaded first, so the bubble is shown
     * paused.
     */
    private AudioBubbleView.AudioPlayCtrl audioPlayCtrl;
    private String playingId;
    private String playingPath;
    private String playingUrl;
    private View playingBubble;
    private boolean playingSend;

    /**
     * Image uris whose load failed with FileNotFoundException; passed to the image and reply binds
     * so those uris are known on the next bind.
     */
    private ArrayList<String> failedImageUris;

    // 长文回复处点击“全文”,记录对应的msgId
    private ArrayList<String> expandedMessageIds;

    // 回复列表缓存。Key/value组成：msgId/replyList(ArrayList<View>)
    private HashMap<String, ArrayList<View>> replyViewsCache;

    /**
     * View pool handed to bindPraises; cleared in onDestroyView.
     */
    private ArrayList<View> cachedViews;

    /**
     * Top margin of the reply list in pixels, read from resources once in onActivityCreated.
     */
    private int replyViewMarginTop;

    /**
     * Screen width from SpanFactory, used as the width for text expansion and web content on the
     * card.
     */
    private int itemWidth;

    /**
     * Icon, icon url and name of the group app matching the message type. bindMessageCard looks
     * them up once and turns a missing icon into "" so the lookup is not repeated;
     * fillSearchParams looks again while the name stays empty.
     */
    private String appIcon;
    private String appIconUrl;
    private String appName;

    /**
     * Message Id
     */
    private String msgId;

    /**
     * 查询的content Uri
     */
    private Uri contentUri;

    // 需要定位的回复id
    private String messageId;

    /**
     * Projection for loadMessageFromDb, which reads the cursor by index 0 to 31 in exactly this
     * order. Inserting, removing or moving a column shifts every later setter onto the wrong
     * value.
     */
    private final String[] messageColumns = {"msgId", "fuId", "fun", "fua", "content", "cTime", "ls", "type",
            "title", "et", "ex", "tName", "readed", "rc", "lc", "gName", "gNo", "cId", "cName", "revC", "nScore",
            "bh", "fcId", "smName", "mType", "mJson", "status", "isP", "iss", "rcm", "isTop", "re"};

    /**
     * Registered in onActivityCreated only while null, so a second call does not register twice;
     * onDestroyView unregisters and nulls each one.
     */
    private HandlerContentObserver replyObserver;
    private HandlerContentObserver noticeObserver;
    private HandlerContentObserver taskObserver;

    /**
     * The reply input area and its text field. Both stay null when the fragment is invalid, which
     * is why several methods check them for null.
     */
    private FooterPanel footerPanel;
    private FaceEditText inputEditText;

    /**
     * Reports keyboard events to this fragment, which passes them on to footerPanel.
     */
    private DetectKeyboardRelativeLayout keyboardLayout;

    /**
     * Provider uris for the current group, filled once in onActivityCreated and reused by
     * bindMessage for the same attach queries.
     */
    private Uri notifyUri;
    private Uri groupUri;
    private Uri userUri;

    /**
     * False while the @-member picker is open, so onSoftKeyEvent leaves the footer alone.
     * onActivityResult sets it back to true for REQUEST_SELECT_AT_USER whatever the result.
     */
    private boolean footerEnabled = true;

    /**
     * Set after an observer-driven reload; onBackPressed then runs refreshNotifyList again so the
     * reloaded message is marked read too.
     */
    private boolean needsRefresh;

    /**
     * Set in onCreate when the arguments carry neither a group number nor a message id;
     * onViewCreated and onActivityCreated then skip all setup.
     */
    private boolean invalid;

    /** Whether the user manages the group (may reply and like whatever the group allows). */
    private boolean admin;

    /** The user's role in the group, as the card's live and statistics parts read it. */
    private String userRole;

    /** Whether the group is open to online (live) classes; read from the launch arguments. */
    private boolean groupOnline;

    /**
     * The key of the reply under way: a message id, or "msgId:userId" when replying to one person.
     * Drafts are kept per key.
     */
    private String replyTarget;

    /** The message a reply to one person goes under, with that person. */
    private String replyMsgId;
    private String replyToUserId;
    private String replyToUserName;

    /** The message whose reply button was tapped last. */
    private Message2 replyMessage;

    /** The sign-in message a sign-out is under way for. */
    private Message2 signMessage;

    /** The menus this screen shows; onItemClick tells them apart. */
    private ActionMenu menu;
    private ActionMenu optionsPopup;
    private ActionMenu choicePopup;

    /**
     * Item ids of the message menu, matched in onMenuItemClick; the options menu is routed to the
     * same handler and uses the same ids.
     */
    private static final int MENU_COPY = 1;
    private static final int MENU_FORWARD = 2;
    private static final int MENU_DELETE = 3;
    private static final int MENU_REPORT = 4;

    /**
     * Inflates without attaching to the parent. The layout comes from getLayoutId, so a subclass
     * that swaps the layout must keep every id onViewCreated looks up.
     */
    @Override
    @Nullable
    protected View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), parent, false);
    }

    protected int getLayoutId() {
        return R.layout.view_message;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the group, the message id, an optional provider uri and the reply to scroll to;
        // without arguments every one of them stays unset.
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            groupNumber = bundle.getString("group_number");
            groupType = bundle.getString("group_type");
            groupName = bundle.getString("group_name");
            msgId = bundle.getString("msg_id");
            contentUri = (Uri) bundle.getParcelable("content_uri");
            messageId = bundle.getString("position_to_reply_id");
            groupOnline = bundle.getBoolean("group_online", false);
        }
        // Either a group number or a message id alone passes this check. Finishing the activity
        // does not stop the remaining lifecycle calls, so invalid guards onViewCreated and
        // onActivityCreated.
        if (StringUtils.isEmpty(groupNumber) && StringUtils.isEmpty(msgId)) {
            invalid = true;
            getActivity().finish();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!invalid) {
            UIAction.setFragmentTitleRes(this, R.string.view_message_title);
            UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
            if (groupName != null) {
                UIAction.setSubTitleText(this, groupName);
            }
            // The keyboard layout calls back into this fragment (KeyboardStateListener), and those
            // calls are forwarded to footerPanel so panels and keyboard swap places.
            keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
            keyboardLayout.setCallback(this);

            View cardItem = view.findViewById(R.id.card_item);
            final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
            // Every gesture callback below returns false, so the detector reports the touch as
            // unhandled and the scroll view still scrolls; only onScroll adds a side effect,
            // hiding the footer.
            scrollView.setOnTouchListener(this);
            gestureDetector = new GestureDetectorCompat(getActivity(), this);
            // Card item
            cardHolder = new MessageCardViewHolder(cardItem);
            // These card views all route to onClick, which tells them apart by view id and reads
            // the message back from each view's tag, set in bindMessageCard.
            cardHolder.avatarView.setOnClickListener(this);
            cardHolder.nameView.setOnClickListener(this);
            cardHolder.businessName.setOnClickListener(this);
            cardHolder.moreView.setOnClickListener(this);
            cardHolder.replyView.setOnClickListener(this);
            cardHolder.likeView.setOnClickListener(this);

            // init must run before the setup calls that follow. The footer starts hidden and is
            // shown only by switchReplyTarget.
            footerPanel = (FooterPanel) view.findViewById(R.id.footer_panel_stub);
            footerPanel.init();
            footerPanel.setVisibility(View.GONE);
            footerPanel.setDetectKeyboardRelativeLayout(keyboardLayout);
            footerPanel.setMediaPanelCallback(this);
            footerPanel.setupFacePanel();
            footerPanel.setupMediaPanel();
            footerPanel.setRecordCallback(this);
            footerPanel.setRecordViewCallback(new RecordViewCallback());
            inputEditText = footerPanel.getEditText();
            inputEditText.addFaceWatcher();
            // For group types 5, 8 and 9 neither the @ listener nor the mention watcher is
            // attached, so typing '@' there does not open the member picker.
            if (!"5".equals(groupType) && !"8".equals(groupType) && !"9".equals(groupType)) {
                inputEditText.setInputListener(this);
                inputEditText.addTextChangedListener(new AtMentionSpans.AtTextWatcher(getActivity()));
            }
            inputEditText.setMaxLength(1000);

            // The send button routes through onClick to sendReply; refreshOkButton sets its first
            // state for the empty input.
            footerPanel.getOkBtn().setOnClickListener(this);
            footerPanel.refreshOkButton();
        }

    }

    /**
     * Stops any playing voice at the moment recording starts, so playback and recording never
     * overlap; the value it returns is handed back to RecordPanel.
     */
    private class RecordViewCallback extends RecordPanel.Callback {

        @Override
        public boolean onStartRecord(RecordPanel panel) {
            // 如果正在播放语音，停止播放语音。
            stopAudio();
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (invalid) {
            return;
        }
        // Starts with the keyboard down; the footer stays hidden until a reply button is tapped.
        hideSoftInput();

        // Without a uri in the arguments, the group's own message list uri is queried.
        if (contentUri == null) {
            contentUri = MessageManager.getMessagesUri(groupNumber);
        }
        // 是否允许评论
        commentEnabled = GroupAppRecord.hasAppForGroup(getActivity(), groupNumber, "1046", getUserId());

        // A message that is no longer in the provider, or is stored with status 'd', closes the
        // screen before anything is bound.
        Message2 message = loadMessageFromDb();
        if (message == null) {
            closeSelf();
            return;
        }

        // admin has to be known before showIndicator is chosen and before bindMessageCard, which
        // hands admin to the vote, approval, live and statistics binds.
        refreshAdminState();

        if (admin) {
            showIndicator = true;
        } else {
            // A missing group row counts as no permission: showIndicator becomes false, and
            // updateCardVisibility then hides reply and like.
            GroupInfo2 group = GroupInfo2.updateLsToCanceled(getActivity(),
                    MGContract.Groups.CONTENT_URI, groupNumber, getUserId());
            showIndicator = (group != null && 1 == group.getAllowReply());
        }

        if (groupUri == null) {
            groupUri = MessageManager.getPraiseUri(groupNumber);
        }
        if (userUri == null) {
            userUri = MessageManager.getMemberUri(groupNumber);
        }
        // the replies loaders below read the group's reply table, where a sent reply is stored
        if (notifyUri == null) {
            notifyUri = MessageManager.getReplyUri(groupNumber);
        }

        FragmentActivity activity = getActivity();
        String userId = getUserId();

        userRole = GroupMember.queryType(getActivity(), groupNumber, userId, userId);
        // The attach helpers work on lists; a one-element list lets them fill replies, praises,
        // recipients, files, extras and locations into this message. The list is cleared because
        // only the message object is kept. bindMessage repeats the same calls and must stay in
        // step with these.
        ArrayList<Message2> msgs = new ArrayList<Message2>();
        msgs.add(message);

        String[] args = {message.getMsgId()};
        MessageQueries.attachSystemReplies((Context) activity, notifyUri, args, userId, msgs,
                (MessageQueries.GroupItemProvider) null);
        MessageQueries.attachPrivateReplies(activity, groupUri, args, userId, false, msgs, (MessageQueries.ReplyProvider) null);
        MessageQueries.attachReplyPreviews(activity, notifyUri, args, userId, msgs, true, null, true, null);
        MessageQueries.attachRecipients((Context) activity, userUri, args, userId, msgs,
                (MessageQueries.CheckInfoProvider) null);
        MessageQueries.attachFileRecords(activity, ProviderUris.Advert.uri, args, userId, msgs);
        MessageQueries.attachMessageExtras((Context) activity, ProviderUris.Attachment.uri, args, userId, msgs,
                (MessageQueries.MessageItemProvider) null);
        MessageQueries.attachLocations(activity, ProviderUris.MessagePoll.uri, args, userId, msgs);
        msgs.clear();

        currentMessage = message;

        // By operator precedence, type 125501 enters even with an empty extra, while every other
        // listed type needs a non-empty extra. For example type 1060 with extra "3" enters and
        // sets the title to "3"; type 1060 with an empty extra does not enter.
        String msgType = currentMessage.getType();
        if (!StringUtils.isEmpty(currentMessage.getExtra())
                && ("1035".equals(msgType) || "1060".equals(msgType) || "1182".equals(msgType)
                || "1187".equals(msgType) || "120801".equals(msgType) || "1193".equals(msgType)
                || "1076".equals(msgType) || "1067".equals(msgType) || "1023".equals(msgType)
                || "1024".equals(msgType) || "1025".equals(msgType) || "1026".equals(msgType)
                || "1027".equals(msgType) || "1028".equals(msgType) || "1041".equals(msgType)
                || "8000".equals(msgType))
                || "125501".equals(msgType)) {
            if (StringUtils.isInteger(currentMessage.getExtra())) {
                UIAction.setFragmentTitle(this, currentMessage.getExtra());
            }

            // Fresh detail and replies are asked from the server; their responses go to
            // onResponse, and a database change they cause reaches the card through replyObserver.
            getMessageManager().loadMessageDetail(msgId, groupNumber, getUserId(), new WeakRefResponseListener(this));
            getMessageManager().loadReplies(msgId, getUserId(), (Integer) null,
                    (Response.ResponseListener) new WeakRefResponseListener(this));
        }

        // These caches have to exist before bindMessageCard, which passes them to the reply,
        // praise and image binds.
        replyViewsCache = new HashMap<String, ArrayList<View>>();
        replyViewMarginTop = getResources().getDimensionPixelOffset(R.dimen.card_message_list_item_replies_view_margin_top);
        itemWidth = SpanFactory.getScreenWidth(getActivity());
        failedImageUris = new ArrayList<String>();
        cachedViews = new ArrayList<View>();
        bindMessageCard(message);

        String pid = messageId;
        if (!StringUtils.isEmpty(pid)) {
            ArrayList<Message2.Reply2> replys = message.getReplies();
            if (replys != null && !replys.isEmpty()) {
                Iterator<Message2.Reply2> iterator = replys.iterator();
                int replyPosition = 0;
                while (iterator.hasNext() && !pid.equals(iterator.next().getId())) {
                    replyPosition++;
                }
            }
        }

        // Message changes (with descendants) reload and rebind the card; member changes recompute
        // admin; group changes recompute the reply permission. Each arrives as a handler message,
        // so the work runs in handleMessage.
        ContentResolver cr = getActivity().getContentResolver();
        if (replyObserver == null) {
            replyObserver = new HandlerContentObserver(handler, MSG_RELOAD_MESSAGE);
            cr.registerContentObserver(MessageManager.getMessageUri(groupNumber, msgId), true,
                    replyObserver);
        }

        if (noticeObserver == null) {
            noticeObserver = new HandlerContentObserver(handler, MSG_REFRESH_ADMIN);
            cr.registerContentObserver(MGContract.Members.CONTENT_URI, true,
                    noticeObserver);
        }
        if (taskObserver == null) {
            taskObserver = new HandlerContentObserver(handler, MSG_REFRESH_GROUP);
            cr.registerContentObserver(MGContract.Groups.CONTENT_URI, true,
                    taskObserver);
        }
        // Marks the message read in the background; it runs again from onBackPressed when a reload
        // happened.
        refreshNotifyList();

        // The hook runs once here, after the first bind; reloads through bindMessage do not call
        // it.
        onMessageLoaded(message);
    }

    /**
     * Stops a recording in progress so it does not go on while the screen is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (footerPanel != null) {
            footerPanel.stopRecording();
        }
    }

    /**
     * Playback is stopped whenever the screen is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopAudio();
    }

    /**
     * Empties the view caches, unregisters the observers, releases the popups, dismisses the
     * rating dialog, releases the player and cancels the mark-read task. This runs even for an
     * invalid fragment, where most fields are still null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (replyViewsCache != null) {
            Collection<ArrayList<View>> vc = replyViewsCache.values();
            if (vc != null && !vc.isEmpty()) {
                for (ArrayList<View> vi : vc) {
                    if (vi != null) {
                        vi.clear();
                    }
                }
            }
            replyViewsCache.clear();
        }
        if (cachedViews != null) {
            cachedViews.clear();
        }

        if (expandedMessageIds != null) {
            expandedMessageIds.clear();
        }

        if (failedImageUris != null) {
            failedImageUris.clear();
        }

        ContentResolver cr = getActivity().getContentResolver();
        if (replyObserver != null) {
            cr.unregisterContentObserver(replyObserver);
            replyObserver = null;
        }
        if (noticeObserver != null) {
            cr.unregisterContentObserver(noticeObserver);
            noticeObserver = null;
        }
        if (taskObserver != null) {
            cr.unregisterContentObserver(taskObserver);
            taskObserver = null;
        }

        if (actionPopup != null) {
            actionPopup.release();
            actionPopup = null;
        }

        if (draftMap != null) {
            draftMap.clear();
        }

        if (optionsPopup != null) {
            optionsPopup.release();
            optionsPopup = null;
        }

        if (evaluateDialog != null) {
            if (evaluateDialog.isShowing()) {
                evaluateDialog.dismiss();
            }
            evaluateDialog = null;
        }

        if (panelItems != null) {
            panelItems.clear();
            panelItems = null;
        }

        if (audioPlayCtrl != null) {
            audioPlayCtrl.release();
        }
        Utility.cancelIfRunning(refreshTask);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Any scroll of the card hides the footer panel; returning false leaves the scroll itself to
     * the scroll view.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        hideFooterPanel();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Does nothing when the footer is already hidden; the typed text stays in the input field.
     */
    protected void hideFooterPanel() {
        if (footerPanel != null && footerPanel.getVisibility() == View.VISIBLE) {
            footerPanel.hidePanels();
            footerPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on view id. Like, reply and send need a group number; the rest read the message
     * from the view's tag or from currentMessage.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            closeSelf();
        } else if (id == R.id.more) {
            onMoreClick(v);
        } else if (id == R.id.like) {
            if (groupNumber != null) {
                onLikeClick(v, currentMessage);
            }
        } else if (id == R.id.avatar) {
            onAvatarClick(v);
        } else if (id == R.id.name) {
            onNameClick(v);
        } else if (id == R.id.reply) {
            if (groupNumber != null) {
                onReplyButtonClick(v);
            }
        } else if (id == R.id.btn_ok) {
            if (groupNumber != null) {
                sendReply();
            }
        } else if (id == R.id.card_link_item) {
            onCardLinkClick(v);
        } else if (id == R.id.business_name) {
            // The label opens a search chosen by type: 1072 searches its category with the message
            // JSON, the listed app types search by sub-app id, 1001, 1039 and 1235 by business id,
            // and 1106 opens statistics. For example type 1001 with an empty business id returns
            // and opens nothing.
            Message2 message = currentMessage;
            final String type = message.getType();
            if ("1072".equals(type)) {
                CategoryData data = message.getCategoryData();
                if (data == null) {
                    return;
                }
                CategoryResp.Category category = data.getCategory();
                if (category == null || category.getId() == null) {
                    return;
                }
                String catId = String.valueOf(category.getId());
                SearchMessageFragment.SearchOptions req = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType,
                        groupName, currentMessage.getExtra(), catId);
                req.setMode(5);
                req.setMessageType(type);
                req.setMsgJson(currentMessage.getMessageJson());
                startActivity(SearchMessage.createIntentWithOptions(getActivity(), req));
            } else if ("1033".equals(type) || "1002".equals(type) || "1079".equals(type) || "1094".equals(type)
                    || "1102".equals(type) || "1111".equals(type) || "1117".equals(type)
                    || Utility.isSpecialServiceCode(type)) {
                String subApp = message.getSubAppId();
                if (!StringUtils.isEmpty(subApp)) {
                    SearchMessageFragment.SearchOptions req = new SearchMessageFragment.SearchOptions(groupId, groupNumber,
                            groupType, groupName, currentMessage.getExtra(), subApp);
                    req.setMode(5);
                    req.setMessageType(type);
                    startActivity(SearchMessage.createIntentWithOptions(getActivity(), req));
                }
                return;
            } else if ("1001".equals(type) || "1039".equals(type) || "1235".equals(type)) {
                String businessId = message.getBusinessId();
                if (!StringUtils.isEmpty(businessId)) {
                    SearchMessageFragment.SearchOptions req = new SearchMessageFragment.SearchOptions(groupId, groupNumber,
                            groupType, groupName, currentMessage.getExtra(), businessId);
                    req.setMode(5);
                    req.setMessageType(type);
                    startActivity(SearchMessage.createIntentWithOptions(getActivity(), req));
                }
                return;
            } else if ("1106".equals(type)) {
                startActivity(NormalActivity.createStatisticsIntent(getActivity(), groupId, groupNumber, groupName,
                        groupType, type, currentMessage.getStatisticsId()));
                return;
            }

            // The plain search: mode 2 over messages of this type in the group.
            SearchMessageFragment.SearchOptions req = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType,
                    groupName);
            req.setMode(2);
            req.setMessageType(message.getType());
            startActivity(SearchMessage.createIntentWithOptions(getActivity(), req));
        } else if (id == R.id.action_item) {
            onActionItemClick(v, false);
        } else if (id == R.id.vote_title) {
            onVoteTitleClick(v);
        } else if (id == R.id.rating_count) {
            Message2 message = (Message2) v.getTag();
            if (message != null) {
                showRatingDialog(message);
            }
        } else if (id == R.id.ok) {
            // A score of 0 keeps the dialog open with a toast. Otherwise types 1060, 1067 and
            // 120801 post to the homework score path and every other type to the subject score
            // path; for example type 1067 rated 4 stars sends 4 to
            // "/business/homework/score.json".
            Message2 message = (Message2) v.getTag();
            if (message != null && ratingBar != null) {
                int score = (int) ratingBar.getRating();
                if (score == 0) {
                    showShortToastRes(R.string.evaluate_score_empty_toast);
                } else {
                    if (evaluateDialog != null && evaluateDialog.isShowing()) {
                        evaluateDialog.dismiss();
                    }
                    showProgress(R.string.submitting_data, true);
                    String msgType = message.getType();
                    String path;
                    if ("1060".equals(msgType) || "1067".equals(msgType) || "120801".equals(msgType)) {
                        path = "/business/homework/score.json";
                    } else {
                        path = "/rest/subjectmerge/score.json";
                    }
                    getMessageManager().submitScore(message.getMsgId(), groupNumber, score, null, getUserId(),
                            path, new WeakRefResponseListener(this));
                }
            }
        } else if (id == R.id.cancel) {
            if (evaluateDialog != null && evaluateDialog.isShowing()) {
                evaluateDialog.dismiss();
            }
        } else if (id == R.id.category_name) {
            // For the listed types the label opens the group the message refers to; for all other
            // types it searches messages through MessageCardEventUtil.
            final Message2 message = (Message2) v.getTag();
            final String msgType = message.getType();
            if ("106501".equals(msgType) || "1081".equals(msgType) || "1084".equals(msgType)
                    || "1083".equals(msgType) || "1098".equals(msgType) || "108501".equals(msgType)
                    || "1095".equals(msgType) || "1119".equals(msgType) || "1126".equals(msgType)) {
                // The class id is the fallback; a group id in the message JSON wins over it.
                String targetGroupId = message.getClassId();
                String gsonString = message.getMessageJson();
                if (!StringUtils.isEmpty(gsonString)) {
                    GroupRef response = GroupRef.fromJson(gsonString);
                    if (response != null && response.getGroupId() != null) {
                        targetGroupId = String.valueOf(response.getGroupId());
                    }
                }

                // An empty or "0" id opens nothing. A group known locally opens at once; otherwise
                // its info is requested with a progress shown, and the response goes to
                // onResponse.
                if (!StringUtils.isEmpty(targetGroupId) && !"0".equals(targetGroupId)) {
                    GroupInfo2 group = GroupInfo2.exists(getActivity(),
                            MGContract.Groups.CONTENT_URI, targetGroupId, getUserId());
                    if (group != null) {
                        startActivity(NormalActivity.createGroupIntent(getActivity(), targetGroupId, group.getNumber(),
                                group.getName(), groupNumber));
                    } else {
                        showProgress(R.string.loading_data, false);
                        hideSoftInput();
                        new GroupManager(getActivity().getApplication()).requestGroupInfo(targetGroupId, getUserId(),
                                0L, new WeakRefResponseListener(this));
                    }
                }
            } else {
                MessageCardEventUtil.searchMessages(this, getActivity(), message, groupId, groupNumber, groupName, groupType);
            }
        } else if (id == R.id.live_icon || id == R.id.live_small_icon) {
            onLiveClick(v);
        } else if (id == R.id.client) {
            Message2 message = (Message2) v.getTag();
            MessageCardEventUtil.openGroupInfo(this, getActivity(), message, groupNumber);
        } else if (id == R.id.give_greeting_card_as_present) {
            Message2 message = (Message2) v.getTag();
            MessageCardEventUtil.openMessageDetail(this, getActivity(), message, groupNumber);
        } else if (id == R.id.book_item) {
            onBookClick(v);
        }
    }

    /**
     * Empty type and the listed person-style types open the sender's profile, 1106 opens
     * statistics, and every other type opens a mode 2 search of that type.
     */
    private void onAvatarClick(View v) {
        Message2 msg = (Message2) v.getTag();
        if (msg != null && groupNumber != null) {
            String type = msg.getType();
            if (StringUtils.isEmpty(type) || "1068".equals(type) || "1035".equals(type) || "1023".equals(type)
                    || "1024".equals(type) || "1025".equals(type) || "1026".equals(type)
                    || "1027".equals(type) || "1028".equals(type) || "1041".equals(type)
                    || "8000".equals(type)) {
                openUserInfo(msg.getFromUserId(), groupNumber, groupId, groupName, msg.getFromUserName(),
                        msg.getFromUserAvatar(), groupType);
            } else if ("1106".equals(type)) {
                startActivity(NormalActivity.createStatisticsIntent(getActivity(), groupId, groupNumber, groupName,
                        groupType, type, msg.getStatisticsId()));
            } else {
                SearchMessageFragment.SearchOptions req = new SearchMessageFragment.SearchOptions(groupId, groupNumber,
                        groupType, groupName);
                req.setMode(2);
                req.setMessageType(type);
                fillSearchParams(type, msg.getMsgId(), groupNumber, req);
                startActivity(SearchMessage.createIntentWithOptions(getActivity(), req));
            }
        }
    }

    /**
     * Looks up the app for this type while no app name is cached. If there is still no name, the
     * search is narrowed to the sender, whose id is read from the message's fuId column in
     * contentUri.
     */
    protected void fillSearchParams(String type, String messageId, String groupNumber,
                                    SearchMessageFragment.SearchOptions req) {
        if (StringUtils.isEmpty(appName)) {
            GroupAppRecord function = GroupAppRecord.findByGIdTypeUser(getActivity(),
                    groupNumber, type, getUserId());
            if (function != null) {
                appIcon = function.getIcon();
                appIconUrl = function.getIconUrl();
                appName = function.getName();
            }
        }
        if (StringUtils.isEmpty(appName)) {
            req.setUserId(ContentQueries.BaseRecord.queryColumn(getActivity(), contentUri, "fuId", messageId,
                    getUserId()));
        }
    }

    /**
     * Replies to the message itself: the person fields are cleared so sendReply uses the message
     * key, and the key is the message id alone. Messages in the send states -12, -13 and -14 are
     * ignored, as for likes.
     */
    private void onReplyButtonClick(View v) {
        Message2 reply = (Message2) v.getTag();
        if (reply == null) return;
        String replyMsgId = reply.getMsgId();
        if (StringUtils.isEmpty(replyMsgId)) {
            return;
        }
        int replyCode = reply.getSendState();
        if (-13 == replyCode || -12 == replyCode || -14 == replyCode) {
            return;
        }
        this.replyMsgId = null;
        replyToUserId = null;
        replyToUserName = null;
        switchReplyTarget(replyMsgId);
        replyMessage = reply;
        if (inputEditText != null) {
            inputEditText.setHint(R.string.reply_footer_panel_hint_text);
        }
    }

    /**
     * Returns true when it showed the footer or the keyboard. The target must not be null. With a
     * new key, the current text is saved under the old key, or its draft removed when the input is
     * empty, and the new key's draft is loaded. For example "hi" typed for key "42", then a reply
     * to user 7 under it: draftMap holds "42" to "hi", the input empties, the key becomes "42:7",
     * and replying to 42 again restores "hi".
     */
    private boolean switchReplyTarget(String target) {
        if (footerPanel == null) {
            return false;
        }
        if (footerPanel.getVisibility() != View.VISIBLE || !StringUtils.nullSafeEquals(target, replyTarget)) {
            footerPanel.setVisibility(View.VISIBLE);
            footerPanel.resetPanels();
            footerPanel.showKeyboard();
            if (!target.equals(replyTarget)) {
                if (replyTarget != null) {
                    if (inputEditText.length() > 0) {
                        if (draftMap == null) {
                            draftMap = new HashMap<String, String>();
                        }
                        Editable editable = inputEditText.getText();
                        // Mention markup is turned back into its stored plain form; when that
                        // gives null, the trimmed raw text is saved instead.
                        String xin = AtMentionSpans.toPlainText(editable, new ArrayList<String>());
                        String draft = editable.toString().trim();
                        if (xin != null) {
                            draft = xin.trim();
                        }
                        draftMap.put(replyTarget, draft);
                    } else {
                        if (draftMap != null) {
                            draftMap.remove(replyTarget);
                        }
                    }
                }

                String draft = null;
                if (draftMap != null) {
                    draft = draftMap.get(target);
                }
                if (draft != null && draft.length() > 0) {
                    // The draft is parsed again so emoji codes show as face images, and the cursor
                    // goes to the end.
                    inputEditText.setText(SpanFactory.getInstance(getActivity()).parse(draft, 0,
                            SpanFactory.getFaceSize(getActivity())));
                    inputEditText.setSelection(draft.length());
                } else {
                    inputEditText.setText("");
                }
                replyTarget = target;
            }
            return true;
        }
        // Same key and footer already open: the keyboard is shown only when neither it nor a panel
        // is up; otherwise nothing changes and false is returned.
        if (!footerPanel.isKeyboardShowing() && !footerPanel.isPanelShowing()) {
            footerPanel.showKeyboard();
            return true;
        }
        return false;
    }

    /**
     * Does nothing while the popup is open. The text is kept in copiedText, and the popup is
     * reused with its items cleared and refilled.
     */
    protected void showCopyMenu(ExpandTextLayout layout, String text) {
        if (actionPopup != null && actionPopup.isShowing()) {
            return;
        }
        if (layout != null) {
            ViewUtil.hapticFeedback(layout);
        }
        copiedText = text;

        if (actionPopup == null) {
            actionPopup = new ActionMenu(getActivity());
            actionPopup.setOnItemClickListener(this);
        } else {
            actionPopup.clear();
        }
        actionPopup.addItem(ACTION_COPY, R.string.copy);
        actionPopup.show();
    }

    // 操作菜单
    private void onMoreClick(View v) {
        // Opens the menu only when it is not showing; the forwardable types are read from the
        // provider on the first tap and cached.
        synchronized (this) {
            if (menu == null || !menu.isShowing()) {
                if (replyGroupCache == null) {
                    replyGroupCache = ContentQueries.AppRecord.queryTypes(getActivity(), getUserId());
                }
                showMoreMenu(currentMessage, replyGroupCache);
            }
        }
    }

    protected void onNameClick(View v) {
        Message2 msg = (Message2) v.getTag();
        if (msg != null) {
            showUserInfo(msg.getFromUserId(), msg.getFromUserName());
        }
    }

    /**
     * Reply and like are hidden, and the footer closed, when replies are not allowed, no message
     * is bound or the type is not replyable; otherwise they and the action row are shown.
     * bindMessageCard may still hide the action row afterwards for labelled messages.
     */
    private void updateCardVisibility() {
        if (cardHolder == null) {
            return;
        }
        if (!showIndicator || currentMessage == null
                || !MessageManager.isReplyable(currentMessage.getType())) {
            cardHolder.replyView.setVisibility(View.GONE);
            cardHolder.likeView.setVisibility(View.GONE);
            hideFooterPanel();
        } else {
            cardHolder.replyView.setVisibility(View.VISIBLE);
            cardHolder.likeView.setVisibility(View.VISIBLE);
            cardHolder.actionsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a group number; without one nothing opens.
     */
    @Override
    public void showUserInfo(final String senderId, final String senderName) {
        if (groupNumber != null) {
            startActivity(NormalActivity.buildContactProfileIntent(getActivity(), senderId, groupNumber, senderName, false));
        }
    }

    @Override
    public void onPraiseClick(String senderId, String senderName) {
        showUserInfo(senderId, senderName);
    }

    /**
     * Opens the profile from the user id, group number and user name.
     */
    protected void openUserInfo(String userId, String groupNumber, String groupId, String groupName, String userName,
                                String avatar, String groupType) {
        startActivity(NormalActivity.buildContactProfileIntent(getActivity(), userId, groupNumber, userName, false));
    }

    /**
     * Hook for subclasses, called once at the end of onActivityCreated with the first loaded
     * message.
     */
    protected void onMessageLoaded(Message2 message) {
    }

    /**
     * 构造MessageCard，并绑定到 {@link #cardHolder}
     *
     * @param message 消息
     */
    protected void bindMessageCard(Message2 message) {
        FragmentActivity activity = getActivity();
        final String type = message.getType();
        String userId = getUserId();
        // Empty type and the listed person-style types show the sender's avatar; 1072 shows its
        // category logo; every other type shows the icon of the group app for that type.
        if (cardHolder.avatarView != null) {
            if (StringUtils.isEmpty(type) || "1068".equals(type) || "1035".equals(type) || "1023".equals(type)
                    || "1024".equals(type) || "1025".equals(type) || "1026".equals(type)
                    || "1027".equals(type) || "1028".equals(type) || "1060".equals(type)
                    || "1090".equals(type) || "1041".equals(type) || "8000".equals(type)) {
                ImageDisplayUtils.displayAvatar(cardHolder.avatarView, message.getFromUserAvatar());
            } else {
                boolean isSetted = false;
                if ("1072".equals(type)) {
                    CategoryData data = message.getCategoryData();
                    if (data != null && data.getCategory() != null) {
                        ImageDisplayUtils.displayAvatar(cardHolder.avatarView, data.getCategory().getLogo());
                        isSetted = true;
                    }
                }

                // The app lookup runs only while appIcon is null, and blanks are stored as ""
                // right after, so it runs at most once per fragment.
                if (!isSetted && appIcon == null) {
                    GroupAppRecord function = GroupAppRecord.findByGIdTypeUser(activity, groupNumber, type,
                            userId);
                    if (function != null) {
                        appIcon = function.getIcon();
                        appIconUrl = function.getIconUrl();
                        appName = function.getName();
                    }
                    if (appIcon == null) {
                        appIcon = "";
                    }
                    if (appIconUrl == null) {
                        appIconUrl = "";
                    }
                }
                ImageLoadHelper.getInstance(getActivity()).displayImage(cardHolder.avatarView, appIcon, appIconUrl);
            }
            cardHolder.avatarView.setTag(message);
        }

        // A pinned message (top state YES) shows the pinned badge in place of the "more" icon.
        if (Constants.Flag.YES.intValue() == message.getTopState()) {
            cardHolder.moreView.setImageResource(R.drawable.bg_top);
        } else {
            cardHolder.moreView.setImageResource(R.drawable.ic_card_message_list_item_more);
        }

        // appName may still be null here when the avatar path did not need the app lookup.
        cardHolder.bindHeader(getActivity(), message, appName, groupType, this);

        // The click handlers read the message back from these tags, so each bind must set them
        // again.
        cardHolder.nameView.setTag(message);
        cardHolder.timeView.setText(DateUtils.formatTime(getActivity(), message.getCreateTime()));

        cardHolder.businessName.setTag(message);
        cardHolder.moreView.setTag(message);
        cardHolder.replyView.setTag(message);
        cardHolder.likeView.setTag(message);

        cardHolder.bindTitle(message);
        cardHolder.bindReadState(message, userId);
        cardHolder.bindContent(getActivity(), groupType, message, this);
        cardHolder.bindLink(getActivity(), message);
        cardHolder.bindTags(getActivity(), message);
        cardHolder.bindVote(message, groupType, this, admin);
        cardHolder.bindEndTime(message);
        // expandedMessageIds is passed so a text the user expanded stays expanded after an
        // observer rebind.
        cardHolder.bindExpandText(this, message, activity, itemWidth, this, this, this, expandedMessageIds, appName,
                false, this, 7, this, getUserId());
        cardHolder.bindApproval(message, userId, admin, this);
        cardHolder.bindPlanLog(message, this);
        cardHolder.bindReturn(message, userId, (ReturnView.Callback) this);
        cardHolder.bindScore(message);
        cardHolder.bindQuestion(message, (QuestionView.Callback) this);
        cardHolder.bindAttachments(getActivity(), message, this);

        cardHolder.bindAudios(message, true, this, null, this, this);
        cardHolder.bindImages(message, this, this, failedImageUris, false, null);
        cardHolder.bindPraises(message, this, cachedViews, this, false, this, getUserId());
        cardHolder.bindCardLink(message, getActivity(), this);
        cardHolder.bindLocation(message, this, this);
        // The reply list reuses views from replyViewsCache and receives the uris of images that
        // failed before.
        cardHolder.bindReplies(message, true, this, this, replyViewsCache,
                this, null, this, replyViewMarginTop, this, this, failedImageUris, this, this);
        cardHolder.bindBookItem(message, this);
        cardHolder.bindClient(message, this);
        cardHolder.bindUrl(activity, message, this, "1048".equals(type));

        // The business label is bound only for group types 1 and 2, with its flag set for a
        // non-empty type other than 1068.
        if ("2".equals(groupType) || "1".equals(groupType)) {
            cardHolder.bindBusiness(getActivity(), message, !StringUtils.isEmpty(message.getType())
                    && !"1068".equals(message.getType()), appName, this);
        }

        cardHolder.bindLive(getActivity(), message, this, userId, userRole, admin, groupOnline);

        // Type 1142 gets no confirm section.
        if (!"1142".equals(type)) {
            cardHolder.bindConfirm(message, false, getUserId(), this);
        }

        cardHolder.bindComment(getActivity(), message, getUserId(), this, commentEnabled);

        // The action row is bound only for these types. By precedence a special service code
        // counts unless the group type is 22: for example a special code in group type 3 binds
        // actions, the same code in group type 22 does not.
        if ("1006".equals(type) || "1020".equals(type) || "1002".equals(type) || "1059".equals(type)
                || "1032".equals(type) || "1040".equals(type) || "url".equals(message.getContentType())
                || "1004".equals(type) || "1005".equals(type) || "1048".equals(type) || "1235".equals(type)
                || "1050".equals(type) || "1021".equals(type) || "1051".equals(type) || "1292".equals(type)
                || "1001".equals(type) || "1039".equals(type) || "1003".equals(type) || "1042".equals(type)
                || "1047".equals(type) || StringUtils.isEmpty(type) || "0".equals(type) || "1068".equals(type)
                || "1069".equals(type) || "1075".equals(type) || "1076".equals(type) || "1072".equals(type)
                || "1129".equals(type)
                || !"22".equals(groupType) && Utility.isSpecialServiceCode(type)
                || "1074".equals(type) || "1148".equals(type) || "1143".equals(type) || "1151".equals(type)
                || "1156".equals(type) || "1043".equals(type) || "1153".equals(type) || "1155".equals(type)
                || "1157".equals(type) || "1159".equals(type) || "1161".equals(type) || "1163".equals(type)
                || "1171".equals(type)) {
            cardHolder.bindActions(message, true, getActivity(), this, groupType);
        }

        cardHolder.bindStatistics(userRole, message, isStatisticsType(type), getActivity(), this, admin);

        cardHolder.bindGreetingCard(message, (ArrayList) null, (View.OnClickListener) this);
        cardHolder.bindFooter(activity, message);
        cardHolder.bindCategory((Context) activity, message, (View.OnClickListener) this);
        cardHolder.bindWebContent(message, this, this, this, itemWidth, false);

        // Visibility is applied after all binds; a label of type 1 or 3 then hides the action row
        // even when replies are allowed.
        updateCardVisibility();

        String label = message.getLabelJson();
        if (!StringUtils.isEmpty(label)) {
            LabelInfo fqLabel = LabelInfo.fromJson(label);
            if (fqLabel != null) {
                String labelType = fqLabel.getType();
                if ("1".equals(labelType) || "3".equals(labelType)) {
                    cardHolder.actionsView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * @param type 消息类型
     * @return 是否为统计类消息
     */
    protected boolean isStatisticsType(String type) {
        return "1031".equals(type) || "1029".equals(type) || "1030".equals(type) || "1012".equals(type)
                || "1043".equals(type) || "1052".equals(type) || "1053".equals(type) || "1054".equals(type)
                || "1060".equals(type) || "1067".equals(type) || "120801".equals(type);
    }

    /**
     * 从数据库加载消息
     *
     * @return 加载的消息
     */
    private Message2 loadMessageFromDb() {
        Cursor cursor = null;
        try {
            ContentResolver cr = getActivity().getContentResolver();
            // Only the first matching row is read, and rows whose status is 'd' are skipped, so
            // such a message closes the screen on the next load. The cursor is closed in finally
            // on every path, including exceptions.
            cursor = cr.query(contentUri, messageColumns, "msgId=? AND gNo=? AND status NOT IN ('d') AND userId=?",
                    new String[]{msgId, groupNumber, getUserId()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                Message2 msg = new Message2();
                msg.setMsgId(cursor.getString(0));
                msg.setFromUserId(cursor.getString(1));
                msg.setFromUserName(cursor.getString(2));
                msg.setFromUserAvatar(cursor.getString(3));
                msg.setContent(cursor.getString(4));
                msg.setCreateTime(cursor.getLong(5));
                msg.setLikeState(cursor.getInt(6));
                msg.setType(cursor.getString(7));
                msg.setTitle(cursor.getString(8));
                msg.setEndTime(cursor.getString(9));
                msg.setExtra(cursor.getString(10));
                msg.setTargetName(cursor.getString(11));
                msg.setReaded(cursor.getInt(12));
                msg.setReplyCount(cursor.getInt(13));
                msg.setLikeCount(cursor.getInt(14));
                msg.setGroupName(cursor.getString(15));
                msg.setGroupNumber(cursor.getString(16));
                msg.setCategoryId(cursor.getString(17));
                msg.setCategoryName(cursor.getString(18));
                msg.setReviewCount(cursor.getInt(19));
                msg.setScore(cursor.getString(20));
                msg.setBh(cursor.getString(21));
                msg.setFcId(cursor.getString(22));
                msg.setSmName(cursor.getString(23));
                msg.setMType(cursor.getString(24));
                msg.setMJson(cursor.getString(25));
                msg.setStatus(cursor.getString(26));
                msg.setIsP(cursor.getString(27));
                msg.setIss(cursor.getInt(28));
                msg.setRcm(cursor.getString(29));
                msg.setIsTop(cursor.getInt(30));
                msg.setRe(cursor.getString(31));
                return msg;
            }
            return null;
        } finally {
            ContentQueries.closeQuietly(cursor);
        }
    }

    /**
     * 提交回复
     */
    private void sendReply() {
        if (inputEditText == null) {
            return;
        }
        Editable editable = inputEditText.getText();
        // Blank or whitespace-only input sends nothing and leaves the footer as it is.
        String body = editable.toString().trim();
        if (body.length() < 1) {
            return;
        }

        // A reply to one person goes under replyMsgId; otherwise the message key in replyTarget is
        // used.
        String receiverId = replyMsgId;
        if (StringUtils.isEmpty(receiverId)) {
            receiverId = replyTarget;

            if (StringUtils.isEmpty(receiverId)) {
                return;
            }

            // A replyTarget holding ':' is the "msgId:userId" key set by onItemClick3. Such a
            // key cannot be parsed as a message id, so without replyMsgId the send is dropped.
            if (receiverId.contains(":")) {
                return;
            }
        }

        String userId = getUserId();
        String atValue;
        Reply reply = new Reply();
        ArrayList<String> atList = new ArrayList<String>();
        // Mentions are turned into their plain form and the mentioned user ids are collected into
        // atList; a null result keeps the trimmed text.
        atValue = AtMentionSpans.toPlainText(editable, atList);
        if (atValue != null) {
            body = atValue.trim();
        }

        if (!atList.isEmpty()) {
            reply.setAtUsers(atList);
        }
        try {
            // Both ids must be numeric; otherwise the error is logged, nothing is stored and the
            // input keeps its text. For example key "42" with no person gives message id 42 and no
            // receiver.
            reply.setMsgId(Long.valueOf(Long.parseLong(receiverId)));
            if (!StringUtils.isEmpty(replyToUserId)) {
                reply.setToUserId(Long.valueOf(Long.parseLong(replyToUserId)));
            }
        } catch (NumberFormatException nfe) {
            LogUtil.error(TAG, "onReplyAction error", nfe);
            return;
        }

        // The receiver's name is set only together with a receiver id.
        if (reply.getToUserId() != null) {
            reply.setToUserName(replyToUserName);
        }

        reply.setGroupNumber(groupNumber);
        reply.setContent(body);

        Utility.fillReplySender(reply);

        // The sender name and avatar shown on the reply come from the user's member row in this
        // group, when there is one.
        GroupMember userSetting = GroupMember.queryMember(getActivity(), groupNumber, getUserId(),
                getUserId());
        if (userSetting != null) {
            reply.setUserName(userSetting.getName());
            reply.setAvatar(userSetting.getAvatar());
        }

        // The reply is saved locally first. The input is cleared and the network send is started
        // only if that save returned the stored reply, so on a failed save the typed text is kept.
        ContentQueries.NoticeRecord saved = MessageManager.insertReply(getActivity(), reply, userId, null);
        if (saved == null) {
            return;
        }
        inputEditText.setText("");
        footerPanel.hidePanels();
        footerPanel.setVisibility(View.GONE);
        getMessageManager().sendReply(reply, userId, null);
    }

    @Override
    public boolean handleMessage(android.os.Message message) {
        // Once the fragment is detached, every message is reported as not handled and nothing is
        // touched.
        if (!isAdded()) {
            return false;
        }
        switch (message.what) {
            case MSG_RELOAD_MESSAGE:
                // Rebinds from the provider and remembers that the message changed, so leaving the
                // screen marks it read again.
                bindMessage();
                needsRefresh = true;
                break;

            case MSG_RESET_CLICK:
                suppressClick = false;
                break;

            case MSG_REFRESH_ADMIN:
                refreshAdminState();
                break;

            case MSG_REFRESH_GROUP: {
                // Same rule as in onActivityCreated, applied again because the group row changed.
                if (!admin) {
                    GroupInfo2 group = GroupInfo2.updateLsToCanceled(getActivity(),
                            MGContract.Groups.CONTENT_URI, groupNumber, getUserId());
                    showIndicator = (group != null && 1 == group.getAllowReply());
                } else {
                    showIndicator = true;
                }
                updateCardVisibility();
            }
            break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Reloads the row and its attached data and rebinds the card, closing the screen when the row
     * is gone. It relies on the uris set in onActivityCreated, which runs before any observer is
     * registered.
     */
    private void bindMessage() {
        Message2 message;
        message = loadMessageFromDb();
        if (message == null) {
            closeSelf();
            return;
        }

        FragmentActivity activity = getActivity();
        String userId = getUserId();
        ArrayList<Message2> msgs = new ArrayList<Message2>();
        msgs.add(message);

        String[] args = {message.getMsgId()};
        MessageQueries.attachSystemReplies((Context) activity, notifyUri, args, userId, msgs,
                (MessageQueries.GroupItemProvider) null);
        MessageQueries.attachPrivateReplies(activity, groupUri, args, userId, false, msgs, (MessageQueries.ReplyProvider) null);
        MessageQueries.attachReplyPreviews(activity, notifyUri, args, userId, msgs, true, null, true, null);
        MessageQueries.attachRecipients((Context) activity, userUri, args, userId, msgs,
                (MessageQueries.CheckInfoProvider) null);
        MessageQueries.attachFileRecords(activity, ProviderUris.Advert.uri, args, userId, msgs);
        MessageQueries.attachMessageExtras((Context) activity, ProviderUris.Attachment.uri, args, userId, msgs,
                (MessageQueries.MessageItemProvider) null);
        MessageQueries.attachLocations(activity, ProviderUris.MessagePoll.uri, args, userId, msgs);
        msgs.clear();

        currentMessage = message;
        bindMessageCard(currentMessage);
    }

    private void showRatingDialog(Message2 message) {
        // A new dialog is built on every call: 5 stars, starting at 0, whole steps only. The ok
        // button carries the message in its tag so onClick knows which message is scored.
        evaluateDialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_course, null);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        ratingBar.setNumStars(5);
        ratingBar.setRating(0.0f);
        ratingBar.setStepSize(1.0f);

        view.findViewById(R.id.cancel).setOnClickListener(this);
        View okButton = view.findViewById(R.id.ok);
        okButton.setTag(message);
        okButton.setOnClickListener(this);

        evaluateDialog.setContentView(view);
        evaluateDialog.show();
    }

    protected void refreshAdminState() {
        // Without a group number the user is never admin; otherwise admin is what
        // GroupMember.isNormalType returns for the current user in this group.
        if (StringUtils.isEmpty(groupNumber)) {
            admin = false;
        } else {
            getUserId();
            admin = GroupMember.isNormalType(getActivity(), groupNumber, getUserId(), getUserId());
        }
    }

    @Override
    public void onLocationResult(int code, LocationCallbacks.LocationResult result) {
        // Handles the location result of a sign-out: no result, no sign-in message or a distance
        // beyond the user's sign area ends with a toast or hidden progress; otherwise a type 1033
        // message goes out under the sign-in message.
        if (!isAdded()) {
            hideProgress();
            return;
        }
        if (result == null) {
            hideProgress();
            showShortToastRes(R.string.sign_out_location_fail_toast);
            return;
        }
        if (signMessage == null) {
            hideProgress();
            return;
        }
        Message2.Position2 location = getSignPosition(signMessage);
        if (location == null || StringUtils.isEmpty(location.getLatitude())
                || StringUtils.isEmpty(location.getLongitude())) {
            return;
        }
        // The distance runs from the sign-in's first stored position to the new coordinates and is
        // compared with UserManager.getSignMapArea. For example an area of 500 with a distance of
        // 620 refuses the sign-out, while 300 sends it.
        double distance = GeoDistance.haversineDistance(Double.parseDouble(location.getLatitude()),
                Double.parseDouble(location.getLongitude()), result.getLatitude(), result.getLongitude());

        if (distance > UserManager.getSignMapArea(getActivity(), getUserId())) {
            hideProgress();
            showShortToastRes(R.string.sign_out_fail_toast);
            return;
        }

        Message sendMessage = new Message();
        sendMessage.setType("1033");
        sendMessage.setGroupNumber(groupNumber);
        // The sign-out is tied to the sign-in through its parent id, parsed from the sign-in
        // message id.
        sendMessage.setParentId(Long.valueOf(Long.parseLong(signMessage.getMsgId())));
        MessageManager.getInstance(getActivity()
                .getApplicationContext())
                .sendMessage(sendMessage, getUserId(), getMode(),
                        new WeakRefResponseListener(this), MessageManager.getMessagesUri(groupNumber));
    }

    @Override
    public void onAtTyped(int index) {
        // Needs a group id. The footer is switched off until the picker returns, and the '@' index
        // is kept only once the picker has started.
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        footerEnabled = false;
        Intent intent;
        // When the reply's message has scope YES, the member screen is opened for that message;
        // otherwise the whole group's member list is opened with select type 10.
        if (replyMessage != null && String.valueOf(Constants.Flag.YES).equals(replyMessage.getScope())) {
            intent = NormalActivity.createAtMemberIntent(getActivity(), groupId, groupName, groupNumber, groupType,
                    replyMessage.getMsgId());
        } else {
            intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true, null, null);
            GroupMembers.putSelectType(intent, 10);
        }

        if (intent != null) {
            startActivityForResult(intent, REQUEST_SELECT_AT_USER);
            atPosition = index;
        }
    }

    @Override
    public void onHashTyped(int index) {
    }

    @Override
    public void onResponse(Response response) {
        // For requests 1027, 1037 and 1043 this screen only hides the progress; every other
        // response is handled by the base class.
        switch (response.getRequestInfo().getRequestId()) {
            case 1027:
                hideProgress();
                break;
            case 1037:
            case 1043:
                hideProgress();
                break;
            default:
                super.onResponse(response);
                break;
        }
    }

    @Override
    protected void onDeleted(String msgId, String groupNumber) {
        // After the base class handles a delete, this screen closes.
        super.onDeleted(msgId, groupNumber);
        closeSelf();
    }

    @Override
    public boolean onSoftKeyEvent(int position) {
        // Returns false while the member picker is open, leaving the footer as it is.
        if (!footerEnabled) {
            return false;
        }

        if (footerPanel != null) {
            boolean result = footerPanel.onKeyboardChanged(position);
            // With no panel shown and the keyboard gone, the footer is hidden 100 ms later, unless
            // by then the fragment is detached or paused.
            if ((footerPanel.getPanelsView().getShowViewIndex() < 0) && !footerPanel.isKeyboardShowing()) {
                inputEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || !isResumed()) {
                            return;
                        }
                        footerPanel.setVisibility(View.GONE);
                    }
                }, 100L);
            }
            return result;
        }
        return true;
    }

    @Override
    public void onKeyboardHeightChanged(int height) {
        if (footerPanel != null) {
            footerPanel.onKeyboardHeightChanged(height);
        }
    }

    @Override
    public void onKeyboardStateChanged(boolean shown, int left, int top, int right, int bottom) {
        if (footerPanel != null) {
            footerPanel.onKeyboardStateChanged(shown, left, top, right, bottom);
        }
    }

    @Override
    protected int getMode() {
        return 4;
    }

    @Override
    protected Uri getListUri() {
        return contentUri;
    }

    @Override
    protected MessageManager getMessageManager() {
        // Uses the application context so the shared manager does not hold this activity.
        if (messageService == null) {
            messageService = MessageManager.getInstance(getActivity().getApplicationContext());
        }
        return messageService;
    }

    private void handleCaptureResult(Intent data) {
        // Null data returns before the footer is hidden.
        if (data == null) {
            return;
        }
        // A capture returns one path, and a missing or empty one shows a toast. A gallery pick
        // returns an array, where files that do not exist are skipped without notice.
        if (data.hasExtra("capture_path")) {
            String path = data.getStringExtra("capture_path");
            if (StringUtils.isEmpty(path)) {
                showShortToastRes(R.string.action_failed);
                return;
            }
            File file = new File(path);
            if (!file.exists()) {
                showShortToastRes(R.string.action_failed);
                return;
            }
            sendMediaReply(file, null, "photo");
        } else {
            String[] paths = data.getStringArrayExtra("selected_paths");
            if (paths != null && paths.length > 0) {
                for (String path : paths) {
                    File file = new File(path);
                    if (file.exists()) {
                        sendMediaReply(file, null, "photo");
                    }
                }
            }
        }

        footerPanel.hidePanels();
        footerPanel.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Only load failures caused by FileNotFoundException are recorded, each uri once, and only
        // while attached.
        if (isAdded() && failReason != null && failedImageUris != null
                && failReason.getType() == FailReason.FailType.IO_ERROR
                && failReason.getCause() instanceof FileNotFoundException
                && !failedImageUris.contains(imageUri)) {
            failedImageUris.add(imageUri);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onReplyNameClick(String userId, String userName, ReplyListView replyList) {
        // Opens the profile, swallows the row click the same tap produces, and clears that flag
        // 200 ms later.
        suppressClick = true;
        showUserInfo(userId, userName);
        scheduleRefresh();
    }

    @Override
    public void onTopicClick(String topic, View view) {
        if (groupNumber != null) {
            SearchMessageFragment.SearchOptions req = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType,
                    groupName);
            // Mode 1 searches the group's messages for the topic as a keyword.
            req.setMode(1);
            req.setKeyword(topic);
            startActivity(SearchMessage.createIntentWithOptions(getActivity(), req));
        }
    }

    /**
     * 调度更新数据
     */
    private void scheduleRefresh() {
        if (handler != null) {
            // Only clears suppressClick after 200 ms; no data is reloaded here.
            handler.sendEmptyMessageDelayed(MSG_RESET_CLICK, 200L);
        }
    }

    @Override
    public void onImageItemClick(ImagesView imagesView, AdapterView<?> parent, View view, int position) {
        // Both image clicks open the viewer for the current message's images.
        MessageCardEventUtil.openImageAt(this, getActivity(), currentMessage, imagesView, parent, view, position);
    }

    @Override
    public void onImageClick(ImagesView imagesView, View view) {
        MessageCardEventUtil.openImages(this, getActivity(), currentMessage, imagesView, view);
    }

    @Override
    public void onExpandToggling(ExpandTextLayout layout, ExpandTextView expand, View v, boolean animated) {
    }

    @Override
    public void onExpandToggled(ExpandTextLayout layout, ExpandTextView expand, View v, boolean animated) {
        if (currentMessage == null) {
            return;
        }
        // A true flag records the current message as expanded; false removes it. The list survives
        // rebinds until onDestroyView.
        if (animated) {
            if (expandedMessageIds == null) {
                expandedMessageIds = new ArrayList<String>();
            }
            String msgId = currentMessage.getMsgId();
            if (!expandedMessageIds.contains(msgId)) {
                expandedMessageIds.add(msgId);
            }
        } else {
            if (expandedMessageIds != null) {
                expandedMessageIds.remove(currentMessage.getMsgId());
            }
        }
    }

    @Override
    public void onCopyRequested(ExpandTextLayout layout, ExpandTextView expand, String text) {
        showCopyMenu(layout, text);
    }

    @Override
    public void bindValue(MessageAudiosView parent, View view, View bubble, Object attachment) {
        // Brings a rebound voice bubble in line with what is playing.
        toggleAudioBubble(bubble, attachment);
    }

    @Override
    public void onItemClick3(ReplyListView replyList, View bubble, Object extra, Object attachment) {
        // The row click that follows a name or text tap is swallowed once.
        if (suppressClick) {
            suppressClick = false;
            return;
        }

        Message2.Reply2 reply = (Message2.Reply2) attachment;
        if (reply == null) {
            return;
        }
        String replyUserId = reply.getUserId();
        // A tap on the user's own reply goes to the long-click handling.
        if (StringUtils.nullSafeEquals(getUserId(), replyUserId)) {
            onReplyLongClick(replyList, bubble, extra, attachment);
            return;
        }
        String replyName = reply.getName();
        if (StringUtils.isEmpty(replyName)) {
            return;
        }
        // A reply to another person uses the key "msgId:userId"; for example a reply under message
        // 42 from user 7 gives "42:7", and the hint names that user.
        replyMsgId = reply.getMsgId();
        replyToUserId = replyUserId;
        replyToUserName = replyName;
        switchReplyTarget(String.format("%s:%s", replyMsgId, replyUserId));

        if (inputEditText != null) {
            inputEditText.setHint(getString(R.string.reply_footer_panel_hint_reply_to, replyName));
        }
    }

    @Override
    public void onAudioClick(ReplyListView replyList, View iconView, View bubbleView, Object extra,
                                       Object attachment) {
        // Only the reply's first attachment counts: a voice is played with the reply id, a photo
        // opens the viewer in reply mode, and other kinds do nothing. A missing reply or
        // attachment stops playback.
        Message2.Reply2 reply = (Message2.Reply2) attachment;
        if (reply == null) {
            stopAudio();
            return;
        }
        ArrayList<AttachmentRecord> list = reply.getAttachments();
        if (list == null || list.isEmpty()) {
            stopAudio();
            return;
        }
        AttachmentRecord attach = list.get(0);
        if (attach == null) {
            stopAudio();
            return;
        }
        Message2 message = (Message2) extra;
        String type = attach.getLUri();
        if ("audio".equals(type)) {
            playAudioMessage(iconView, bubbleView, attach, message.getMsgId(), reply.getId());
        } else if ("photo".equals(type)) {
            Intent intent = ViewImages.createImageByMsgIntent(getActivity(), reply.getId(), 0);
            ViewImages.setReplyMode(intent, true);
            startActivity(intent);
        }
    }

    @Override
    public void bindValue(ReplyListView replyList, View view, String type, Object extra,
                                      Object attachment) {
        // Only voice rows are synced; the reply is expected to hold at least one attachment.
        if ("audio".equals(type)) {
            Message2.Reply2 reply = (Message2.Reply2) attachment;
            toggleAudioBubble(view.findViewById(R.id.bubble), reply.getAttachments().get(0));
        }
    }

    @Override
    public void onItemClick(ActionMenu popup, ActionMenu.Item item) {
        // Each popup is recognised by identity, so item ids may repeat between popups; an unknown
        // popup goes to the base class.
        if (popup == optionsPopup) {
            onOptionsItemClick(item);
        } else if (popup == actionPopup) {
            switch (item.getId()) {
                case ACTION_COPY:
                    if (copiedText != null) {
                        Utility.copyToClipboard((Context) getActivity(),
                                (CharSequence) AtMentionSpans.toDisplayText(copiedText));
                    }
                    break;
                default:
                    break;
            }
        } else if (popup == choicePopup) {
            onChoiceItemClick(item);
        } else if (popup == menu) {
            onMenuItemClick(item, currentMessage);
        } else {
            super.onItemClick(popup, item);
        }
    }

    @Override
    public boolean isFooterShowing() {
        return footerPanel != null && footerPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onReplyTextClick(Object avatarObj, Object obj, boolean toUser) {
        // The tap also reaches the row, so the row click is swallowed. toUser picks the receiver
        // of the reply instead of its writer; an empty id opens nothing.
        suppressClick = true;
        Message2.Reply2 reply = (Message2.Reply2) obj;
        String userId;
        String userName;
        if (toUser) {
            userId = reply.getToUserId();
            userName = reply.getToUserName();
        } else {
            userId = reply.getUserId();
            userName = reply.getName();
        }
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        showUserInfo(userId, userName);
        scheduleRefresh();
    }

    @Override
    public void onReturnClick(String userId, String userName, String returnData) {
        // Without return data the sender's profile opens. When the group named by the return data
        // has SN "18", the return screen opens, using a local group whose id is the clicked user
        // id when there is one; any other case opens the profile.
        if (StringUtils.isEmpty(returnData)) {
            showUserInfo(userId, userName);
            return;
        }
        GroupInfo2 returnInfo = GroupInfo2.updateLsToCanceled(getActivity(),
                MGContract.Groups.CONTENT_URI, returnData, getUserId());
        if (returnInfo != null && "18".equals(returnInfo.getSN())) {
            if (!StringUtils.isEmpty(groupNumber)) {
                GroupInfo2 group = GroupInfo2.exists(getActivity(),
                        MGContract.Groups.CONTENT_URI, userId, getUserId());
                if (group == null) {
                    startActivity(NormalActivity.createReturnIntent(getActivity(), userId, "", "", groupNumber,
                            groupName));
                } else {
                    startActivity(NormalActivity.createReturnIntent(getActivity(), String.valueOf(group.getId()),
                            group.getName(), group.getNumber(), groupNumber, groupName));
                }
            }
        } else {
            showUserInfo(userId, userName);
        }
    }

    @Override
    public void onApprovalCommentClick(ApprovalView view, String approvalId, String approvalType) {
        // The list is whatever the view's tag holds. Approval type 1248 opens the sign fragment,
        // every other type the commend fragment.
        ArrayList list = view != null ? (ArrayList) view.getTag() : null;
        Class fragmentClass = "1248".equals(approvalType) ? ApprovalSignFragment.class
                : ApprovalCommendFragment.class;
        startActivity(ApprovalCommendFragment.createIntent(getActivity(), groupNumber, approvalId, approvalType,
                groupId, groupName, list, fragmentClass));
    }

    @Override
    public void onChoiceClick(MessageModel.Choice choice, String value) {
    }

    @Override
    public void onUrlClick(String text) {
    }

    @Override
    public void onPhoneClick(String text) {
    }

    // The card's approval actions (the base's): the next approvers are picked as in a transfer; a
    // leave's agree opens the approval screen.

    @Override
    public void onCustomAction(ApprovalView view, String approvalId, String typeCode) {
        onApprovalCommentClick(view, approvalId, typeCode);
    }

    @Override
    public void onSelectNextUsers(String approvalId, String typeCode, ArrayList<String> userIds) {
        // Picking next approvers reuses the transfer flow with no slot; the type code is not
        // passed on.
        onApprovalTransfer(approvalId, null, userIds);
    }

    @Override
    public void onApprovalTransfer(String approvalId, String slotId, ArrayList<String> userIds) {
        // The ids are kept until the picker returns; the list handed to the picker holds the
        // current user id.
        approvalData = approvalId;
        startSlotSelect = slotId;
        ArrayList<String> items = new ArrayList<String>();
        items.add(getUserId());

        Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName,
                false, null, items);
        startActivityForResult(intent, REQUEST_SELECT_USER_ID);
    }

    /**
     * Turns the picked members into mention markup and puts it at the cursor, replacing a
     * selection, then deletes the '@' that opened the picker. For example "hi @" with the '@' at 3
     * and the cursor at 4: the markup goes in at 4, then index 3 is deleted, leaving "hi "
     * followed by the markup. Each exit shows the keyboard again.
     */
    protected void handleAtResult(Intent data) {
        if (data == null) {
            atPosition = -1;
            showKeyboardDelayed();
            return;
        }

        String atText = data.getStringExtra("text");
        if (StringUtils.isEmpty(atText)) {
            atPosition = -1;
            showKeyboardDelayed();
            return;
        }

        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
        }.getType();

        ArrayList<GroupRelationInfo> atUsers = null;
        try {
            // Bad JSON is logged and handled like an empty pick.
            atUsers = GsonUtil.getGson().fromJson(atText, type);
        } catch (Exception e) {
            LogUtil.error(TAG, "at fromJson error", e);
        }

        if (atUsers == null || atUsers.isEmpty()) {
            showKeyboardDelayed();
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (GroupRelationInfo relationInfo : atUsers) {
            if (relationInfo == null) {
                continue;
            }
            String id = relationInfo.getUserId();
            String name = relationInfo.getName();
            // Members without both an id and a name are left out; if none remain, nothing is
            // inserted.
            if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(name)) {
                sb.append(AtMentionSpans.buildMentionMarkup(name, id, true));
            }
        }

        if (sb.length() < 1) {
            showKeyboardDelayed();
            return;
        }

        boolean hasAtText = atPosition >= 0;
        int start = inputEditText.getSelectionStart();
        int end = inputEditText.getSelectionEnd();
        if (start == end) {
            inputEditText.getText().insert(start, sb.toString());
            if (hasAtText) {
                inputEditText.getText().delete(atPosition, atPosition + 1);
            }
        } else {
            inputEditText.getText().replace(start, end, sb.toString());
            if (hasAtText) {
                inputEditText.getText().delete(atPosition, atPosition + 1);
            }
        }

        showKeyboardDelayed();
        atPosition = -1;
    }

    private void showKeyboardDelayed() {
        // Waits 50 ms so the keyboard opens after the returning screen is gone.
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtil.showKeyboard(getActivity(), inputEditText);
            }
        }, 50L);
    }

    @Override
    public void onMediaPanelCreated(FooterPanel panel, MediaPanel mediaPanel) {
        // Items are built once; the click listener is set again for every new panel.
        if (panelItems == null) {
            panelItems = new ArrayList<MediaPanel.PanelItem>();
            panelItems.add(mediaPanel.createImageItem());
            mediaPanel.setItems(panelItems);
        }
        mediaPanel.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick4(MediaPanel mediaPanel, AdapterView<?> parent, View view, int position,
                                 long id, MediaPanel.PanelItem item) {
        // Key "1" is the image entry: one image, from the gallery or the camera.
        if ("1".equals(item.getKey())) {
            Intent intent = SelectImages.createIntent(getActivity());
            SelectImages.putCaptureEnabled(intent, true);
            SelectImages.putMaxCount(intent, 1);
            startActivityForResult(intent, REQUEST_SELECT_IMAGE);
        }
    }

    @Override
    public void onRecordFinished(RecordView recordView, String audioPath, long duration, boolean playing) {
        File file = new File(audioPath);
        // A missing or empty recording shows a toast and sends nothing; a good one is sent as a
        // voice reply with its duration, and the footer closes.
        if (!file.exists() || file.length() < 1L) {
            showShortToastRes(R.string.chat_record_file_incorrect);
            return;
        }
        sendMediaReply(file, Long.valueOf(duration), "audio");
        footerPanel.hidePanels();
        footerPanel.setVisibility(View.GONE);
    }

    @Override
    public void onAudioClick(MessageAudiosView audiosView, View iconView, View bubbleView, Object attachment) {
        AttachmentRecord attach = (AttachmentRecord) attachment;
        if (attach == null) {
            stopAudio();
            return;
        }
        // A voice of the message itself: the message id comes from the view's tag_obj tag and no
        // reply id is passed.
        playAudioMessage(iconView, bubbleView, attach, (String) audiosView.getTag(R.id.tag_obj),
                null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after detach are dropped.
        if (!isAdded()) {
            return;
        }
        // The footer comes back after the @ picker whatever its result, and a cancelled pick shows
        // the keyboard again.
        if (requestCode == REQUEST_SELECT_AT_USER) {
            footerEnabled = true;
        }
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_AT_USER) {
                showKeyboardDelayed();
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case REQUEST_SELECT_USER_ID: {
                // The picked member goes to assignMember together with the approval id and slot
                // kept by onApprovalTransfer.
                String userJson = data.getStringExtra("text");
                if (!StringUtils.isEmpty(userJson)) {
                    GroupRelationInfo info = GroupRelationInfo.fromJson(userJson);
                    if (info != null) {
                        hideSoftInput();
                        showProgress(R.string.submitting_data, true);
                        getMessageManager().assignMember(groupNumber, approvalData, getUserId(), info,
                                this.startSlotSelect, getMode(), new WeakRefResponseListener(this), null);
                    }
                }
                break;
            }
            case REQUEST_SELECT_IMAGE:
                handleCaptureResult(data);
                break;
            case REQUEST_SELECT_AT_USER:
                handleAtResult(data);
                break;
            case REQUEST_LOCATION:
                if (data != null) {
                    // 地理位置
                    double longitude = data.getDoubleExtra("longitude", 0.0);
                    double latitude = data.getDoubleExtra("latitude", 0.0);
                    String address = data.getStringExtra("address");
                    Position position = new Position();
                    position.setLongitude(String.valueOf(longitude));
                    position.setLatitude(String.valueOf(latitude));
                    position.setAddress(address);
                    if (signMessage == null) {
                        hideProgress();
                        break;
                    }
                    Message2.Position2 location = getSignPosition(signMessage);
                    if (location != null && !StringUtils.isEmpty(location.getLatitude())
                            && !StringUtils.isEmpty(location.getLongitude())) {
                        double distance = GeoDistance.haversineDistance(Double.parseDouble(location.getLatitude()),
                                Double.parseDouble(location.getLongitude()), latitude, longitude);
                        if (distance > UserManager.getSignMapArea(getActivity(), getUserId())) {
                            confirmSignOutOutOfRange(position);
                            break;
                        }
                        signOut(position);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl playCtrl, String id) {
        stopAudio();
    }

    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayCtrl playCtrl, String id, String reason) {
        // A failed download stops playback only when it belongs to what is playing now.
        if (id.equals(playingId)) {
            stopAudio();
        }
    }

    @Override
    public void onDownloadSuccess(AudioBubbleView.AudioPlayCtrl playCtrl, String id, String msgId, String path) {
        if (id.equals(playingId)) {
            // Once downloaded, the file is played with send false, so the bubble animates instead
            // of showing paused.
            startAudioPlayback(path, null, msgId, id, false, playingBubble);
        }
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayCtrl playCtrl, String id) {
        stopAudio();
    }

    /**
     * A bubble belonging to the playing attachment (same id, local path or url) animates, or shows
     * paused while downloading, and becomes playingBubble so a later reset hits the view on
     * screen; any other bubble is reset.
     */
    private void toggleAudioBubble(View bubble, Object extra) {
        if (bubble == null) {
            return;
        }
        AudioBubbleView bubbleView = (AudioBubbleView) bubble;
        AttachmentRecord attach = (AttachmentRecord) extra;
        if (attach == null || !((playingId != null && StringUtils.nullSafeEquals(attach.getId(), playingId))
                || (playingPath != null && StringUtils.nullSafeEquals(attach.getLocalPath(), playingPath))
                || (playingUrl != null && StringUtils.nullSafeEquals(attach.getRemoteUrl(), playingUrl)))) {
            bubbleView.reset();
            return;
        }
        if (playingSend) {
            bubbleView.pause();
        } else {
            bubbleView.start();
        }
        playingBubble = bubble;
    }

    /**
     * 播放语音消息
     *
     * @param iconView   语音播放动画
     * @param bubbleView 气泡view
     * @param attach     语音消息
     * @param msgId      语音消息对应的 msgId
     * @param replyId    语音所在回复的id，为空时使用 msgId
     */
    private synchronized void playAudioMessage(View iconView, View bubbleView, AttachmentRecord attach, String msgId,
                                               String replyId) {
        String id = String.valueOf(attach.getId());
        String path = attach.getLocalPath();
        String url = attach.getRemoteUrl();

        // A tap on what is playing works as a toggle and stops it.
        if ((playingId != null && StringUtils.nullSafeEquals(id, playingId))
                || (playingPath != null && StringUtils.nullSafeEquals(path, playingPath))
                || (playingUrl != null && StringUtils.nullSafeEquals(url, playingUrl))) {
            stopAudio();
            return;
        }

        if (StringUtils.isEmpty(path) && StringUtils.isEmpty(url)) {
            stopAudio();
            return;
        }

        // Playback is keyed by the reply id when there is one, otherwise by the message id.
        String s = (replyId != null) ? replyId : msgId;

        // Order: a non-empty local file, then a file the player downloaded earlier for this
        // message id, then the url, which is downloaded first (send true). For example an empty
        // local path with a url and nothing downloaded starts with send true.
        if (!StringUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.length() > 0L) {
                startAudioPlayback(path, null, s, id, false, bubbleView);
                return;
            }
        }

        if (!StringUtils.isEmpty(url)) {
            String audioPath = null;
            if (audioPlayCtrl != null) {
                audioPath = audioPlayCtrl.getDownloadedPath(msgId);
            }
            if (!StringUtils.isEmpty(audioPath)) {
                File file = new File(audioPath);
                if (file.exists() && file.length() > 0L) {
                    startAudioPlayback(audioPath, null, s, id, false, bubbleView);
                    return;
                }
            }
            startAudioPlayback(null, url, s, id, true, bubbleView);
            return;
        }
        stopAudio();
    }

    /**
     * 开始播放语音消息
     *
     * @param path       语音文件的path
     * @param url        语音文件的url
     * @param msgId      语音消息对应的 msgId
     * @param id         语音消息对应的 {@link AttachmentRecord#getId()}
     * @param send       是否需要先下载
     * @param bubbleView 播放该语音消息动画对应的view
     */
    private void startAudioPlayback(String path, String url, String msgId, String id, boolean send, View bubbleView) {
        // The previous bubble is reset before the new attachment's state is recorded, so only one
        // bubble animates at a time.
        if (playingBubble != null) {
            ((AudioBubbleView) playingBubble).reset();
        }
        playingId = id;
        playingPath = path;
        playingUrl = url;
        playingBubble = bubbleView;
        playingSend = send;

        if (audioPlayCtrl == null) {
            audioPlayCtrl = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
        }
        audioPlayCtrl.play(path, url, msgId, id);

        if (bubbleView != null) {
            if (send) {
                ((AudioBubbleView) bubbleView).pause();
            } else {
                ((AudioBubbleView) bubbleView).start();
            }
        }
    }

    /**
     * Stops the player and clears the identifiers and bubble, leaving playingSend as it was;
     * calling it when nothing plays only resets fields.
     */
    void stopAudio() {
        // 停止播放
        if (audioPlayCtrl != null) {
            audioPlayCtrl.stop();
        }
        playingId = null;
        playingPath = null;
        playingUrl = null;
        if (playingBubble != null) {
            ((AudioBubbleView) playingBubble).reset();
            playingBubble = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false so normal back handling goes on; when the message was reloaded, it is
        // marked read once more.
        if (needsRefresh) {
            refreshNotifyList();
        }
        return false;
    }

    private void refreshNotifyList() {
        // In the background, marks the message read and updates the badge, then broadcasts
        // REFRESH_NOTIFY_LIST with the group number only when markRead returns true. The
        // application context, group number and user id come in as the arguments.
        refreshTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] args) {
                Context context = (Context) args[0];
                String groupNumber = (String) args[1];
                String userId = (String) args[2];

                boolean updateNotifyCount = MessageManager.markRead(context, groupNumber, msgId, userId);
                BadgeUtils.update(userId);

                if (updateNotifyCount) {
                    MGReceiver.send("cn.soldalix.yjl.ly.action.REFRESH_NOTIFY_LIST",
                            new MGReceiver.IntentFiller() {
                                @Override
                                public void fill(Intent intent) {
                                    intent.putExtra("group_number", ViewMessageFragment.this.groupNumber);
                                }
                            });
                }
                return null;
            }
        };
        AsyncTaskCompat.executeParallel(refreshTask, getActivity().getApplicationContext(), groupNumber, getUserId());
    }

    @Override
    public CharSequence formatContent(Message2 message, CharSequence text) {
        return text;
    }

    @Override
    public String[] splitNames(Message2 message, String prefix) {
        return new String[0];
    }

    /**
     * These adapter methods cast the Object they get: attachments must be AttachmentRecord,
     * replies Message2.Reply2 and praises Message2.Praise, or a ClassCastException is thrown.
     */
    @Override
    public long getAttachmentDuration(Object obj) {
        return getDuration((AttachmentRecord) obj);
    }

    @Override
    public String getAttachmentFileType(Object obj) {
        return getFileType((AttachmentRecord) obj);
    }

    @Override
    public List getReplyAttachmentList(Object obj) {
        return getAttachments((Message2.Reply2) obj);
    }

    @Override
    public String getReplyToUserName(Object obj) {
        return getToUserName((Message2.Reply2) obj);
    }

    @Override
    public String getReplyContent(Object obj) {
        return getContent((Message2.Reply2) obj);
    }

    @Override
    public String getReplyUserName(Object obj) {
        return getReplierName((Message2.Reply2) obj);
    }

    @Override
    public long getAttachmentSize(Object obj) {
        return getSize((AttachmentRecord) obj);
    }

    @Override
    public int getAttachmentState(Object obj) {
        return getState((AttachmentRecord) obj);
    }

    @Override
    public String getAttachmentMediaType(Object obj) {
        return getMediaType((AttachmentRecord) obj);
    }

    @Override
    public boolean isAttachmentLocked(Object obj) {
        return isLocked((AttachmentRecord) obj);
    }

    @Override
    public long getAttachmentLength(Object obj) {
        return parseLength((AttachmentRecord) obj);
    }

    @Override
    public String getAttachmentName(Object obj) {
        return getName((AttachmentRecord) obj);
    }

    @Override
    public String getAttachmentDisplayName(Object obj) {
        return getDisplayName((AttachmentRecord) obj);
    }

    @Override
    public String getUserId(Object obj) {
        return getPraiserId((Message2.Praise) obj);
    }

    @Override
    public String getUserName(Object obj) {
        return getPraiserName((Message2.Praise) obj);
    }

    public String getDisplayName(AttachmentRecord attach) {
        // The attachment name with its file extension stripped.
        return Utility.stripFileExtension(attach.getName());
    }

    public String getPraiserName(Message2.Praise praise) {
        return praise.getUserName();
    }

    public String getReplierName(Message2.Reply2 reply) {
        return reply.getName();
    }

    public String getName(AttachmentRecord attach) {
        return attach.getName();
    }

    public String getPraiserId(Message2.Praise praise) {
        return praise.getUserId();
    }

    public String getContent(Message2.Reply2 reply) {
        return reply.getContent();
    }

    /**
     * Any parse failure, like an empty size, gives 0.
     */
    public long parseLength(AttachmentRecord attach) {
        String length = attach.getSize();
        if (!StringUtils.isEmpty(length)) {
            try {
                return Long.parseLong(length);
            } catch (Exception e) {
            }
        }
        return 0L;
    }

    public String getToUserName(Message2.Reply2 reply) {
        String s = reply.getToUserId();
        // The receiver's name is shown only when the receiver id is set, is not "0" and differs
        // from the writer; for example user 7 replying to user 7 gives null.
        return !StringUtils.isEmpty(s) && !"0".equals(s) && !s.equals(reply.getUserId()) ? reply.getToUserName() : null;
    }

    public String getMediaType(AttachmentRecord attach) {
        return attach.getLUri();
    }

    public List getAttachments(Message2.Reply2 reply) {
        return reply.getAttachments();
    }

    public int getState(AttachmentRecord attach) {
        return attach.getState();
    }

    /**
     * The size as stored (bytes; seconds for audio); an empty or non-numeric size yields 0.
     */
    public long getSize(AttachmentRecord attach) {
        String size = attach.getSize();
        if (!StringUtils.isEmpty(size)) {
            try {
                return Long.parseLong(size);
            } catch (NumberFormatException e) {
            }
        }
        return 0L;
    }

    public boolean isLocked(AttachmentRecord attach) {
        return false;
    }

    /**
     * Falls back to the size field when the stored duration is below 1. For example duration 0
     * with size "12" gives 12, and size "abc" gives 0.
     */
    public long getDuration(AttachmentRecord attach) {
        long duration = attach.getDuration();
        if (duration < 1L && !StringUtils.isEmpty(attach.getSize())) {
            try {
                duration = Long.parseLong(attach.getSize());
            } catch (Exception e) {
            }
        }
        return duration;
    }

    public String getFileType(AttachmentRecord attach) {
        return attach.getLUri();
    }

    /**
     * The card's action row: a sign-in message (1033) is kept as the message a sign-out (from the
     * location picker, REQUEST_LOCATION) refers to, then the action opens as on any message.
     */
    private void onActionItemClick(View view, boolean createByMsg) {
        Object tag = view.getTag();
        // The sign-in is remembered only from a tag that is a Message2 of type 1033; other tags
        // leave signMessage unchanged.
        if (tag instanceof Message2 && "1033".equals(((Message2) tag).getType())) {
            signMessage = (Message2) tag;
        }
        onMoreActionClick(view, createByMsg);
    }

    /**
     * Likes or unlikes the message; the view shows the new state at once and the like animation
     * plays when the message became liked.
     */
    private void onLikeClick(View view, Message2 message) {
        if (message == null || StringUtils.isEmpty(message.getMsgId())) {
            return;
        }
        int sendState = message.getSendState();
        // Messages still being sent or refused (-12, -13, -14) cannot be liked.
        if (-13 == sendState || -12 == sendState || -14 == sendState) {
            return;
        }
        // A null result leaves the view as it was; otherwise its selected state follows the new
        // state, and the animation popup is created on first use.
        MessageManager.FavoriteResult result = getMessageManager().toggleFavorite(message.getMsgId(), groupNumber,
                getUserId(), getMode(), getListUri(), new WeakRefResponseListener(this));
        if (result != null) {
            if (result.isFavorited()) {
                view.setSelected(true);
                if (favoritePopup == null) {
                    favoritePopup = new LikeAnimationPopup(getActivity());
                }
                favoritePopup.show(getView(), view);
            } else {
                view.setSelected(false);
            }
        }
    }

    /**
     * Opens the page the message's link card points to.
     */
    @Override
    public void onCardLinkClick(View view) {
        // Falls back to the current message when the view has no tag; a link without a url opens
        // nothing, and a missing name becomes "".
        Message2 message = (Message2) view.getTag();
        if (message == null) {
            message = currentMessage;
        }
        Message2.Link link = message != null ? message.getLinkInfo() : null;
        if (link != null && !StringUtils.isEmpty(link.url)) {
            startActivity(ViewWebPage.createIntent(getActivity(), StringUtils.nullToEmpty(link.name), link.url));
        }
    }

    /**
     * The "joined" count of a vote or answer message: lists who took part.
     */
    private void onVoteTitleClick(View view) {
        // Needs a message id; the member list is opened for that message and its type.
        Message2 message = (Message2) view.getTag();
        if (message == null || StringUtils.isEmpty(message.getMsgId())) {
            return;
        }
        startActivity(ReadMember.buildIntent(getActivity(), message.getMsgId(), groupNumber, message.getType()));
    }

    /**
     * Opens the group's live classes from a live card.
     */
    private void onLiveClick(View view) {
        // A view without a message in its tag opens nothing.
        Message2 message = (Message2) view.getTag();
        if (message == null) {
            return;
        }
        startActivity(NormalActivity.createLiveCourseIntent(getActivity(), groupId, groupNumber, groupName, groupType,
                message.getType()));
    }

    /**
     * Opens the book a reading card names.
     */
    private void onBookClick(View view) {
        Object tag = view.getTag();
        // The tag wins when it is a Message2; otherwise the current message is used.
        Message2 message = tag instanceof Message2 ? (Message2) tag : currentMessage;
        if (message == null) {
            return;
        }
        startActivity(NormalActivity.buildBookDetailIntent(getActivity(), groupId, groupNumber, groupName, groupType,
                message.getTitle(), message.getType()));
    }

    /**
     * The message's own menu: copy its text, forward it (types the user may forward, from
     * {@code forwardTypes}), report it, and delete it for its sender or a manager.
     */
    private void showMoreMenu(Message2 message, ArrayList<String> forwardTypes) {
        // For example the sender gets copy (when there is content), forward (when the type is in
        // forwardTypes) and delete; another user gets report, plus delete when admin. The menu
        // shows only with at least one item.
        if (message == null || StringUtils.isEmpty(message.getMsgId())) {
            return;
        }
        if (menu == null) {
            menu = new ActionMenu(getActivity());
            menu.setOnItemClickListener(this);
        } else {
            menu.clear();
        }
        if (!StringUtils.isEmpty(message.getContent())) {
            menu.addItem(MENU_COPY, R.string.copy);
        }
        String type = message.getType();
        if (forwardTypes != null && forwardTypes.contains(type)) {
            menu.addItem(MENU_FORWARD, R.string.forward);
        }
        boolean sender = StringUtils.nullSafeEquals(getUserId(), message.getFromUserId());
        if (!sender) {
            menu.addItem(MENU_REPORT, R.string.report);
        }
        if (sender || admin) {
            menu.addItem(MENU_DELETE, R.string.delete);
        }
        if (menu.getItemCount() > 0) {
            menu.show();
        }
    }

    private void onMenuItemClick(ActionMenu.Item item, Message2 message) {
        if (message == null) {
            return;
        }
        // Copy uses the display form of the content; delete passes the message id and its category
        // id.
        switch (item.getId()) {
            case MENU_COPY:
                Utility.copyToClipboard(getActivity(), AtMentionSpans.toDisplayText(message.getContent()));
                break;
            case MENU_FORWARD:
                startActivity(NormalActivity.getForwardIntent(getActivity(), message.getMsgId(), groupNumber, getListUri()));
                break;
            case MENU_REPORT:
                startActivity(NormalActivity.getReportIntent(getActivity(), message.getMsgId(), "1"));
                break;
            case MENU_DELETE:
                deleteMessage(message.getMsgId(), message.getCategoryId());
                break;
            default:
                break;
        }
    }

    /** The options menu offers the same actions as the message menu. */
    private void onOptionsItemClick(ActionMenu.Item item) {
        // Acts on the current message.
        onMenuItemClick(item, currentMessage);
    }

    /** A choice picked from the choice menu: the item carries the choice, its text the value. */
    private void onChoiceItemClick(ActionMenu.Item item) {
        // Only items whose data is a MessageModel.Choice are handled; the value is the item text,
        // or null.
        Object data = item.getData();
        if (data instanceof MessageModel.Choice) {
            onChoiceClick((MessageModel.Choice) data, item.getText() != null ? item.getText().toString() : null);
        }
    }

    /**
     * The fix is farther from the sign-in place than the sign range: the user confirms before the
     * sign-out goes out with that position.
     */
    private void confirmSignOutOutOfRange(final Position position) {
        // The progress is hidden before asking. Cancel does nothing; OK sends the sign-out with
        // the position chosen.
        hideProgress();
        AppAlertDialog dialog = new AppAlertDialog(getActivity());
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setMessageRes(R.string.sign_out_out_of_range_confirm);
        dialog.setDialogButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
        dialog.setDialogButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                signOut(position);
            }
        });
        dialog.show();
    }

    /**
     * Where the sign-in message was signed: its first position, or null when it has none.
     */
    private static Message2.Position2 getSignPosition(Message2 message) {
        // The first stored position, or null when the list is missing or empty.
        ArrayList<Message2.Position2> positions = message.getPositions();
        return positions != null && !positions.isEmpty() ? positions.get(0) : null;
    }
}
