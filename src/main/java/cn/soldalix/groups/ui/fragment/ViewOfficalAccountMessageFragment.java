/*
 * Shows one group message as a detail screen: a header bound through MessageHeaderHolder, a list
 * of replies under it, and a footer panel for writing text, photo and voice replies. onCreate
 * reads the group and message ids from the arguments, onViewCreated builds the header, list and
 * footer, and onActivityCreated loads the message row from the content provider, attaches its
 * related records, binds the header and starts network loads for the detail and the replies. Three
 * content observers post codes to mHandler, and handleMessage then reloads the message, refreshes
 * the admin flag or recomputes whether replies are allowed. Network results come back through
 * onResponse, keyed by request id, which edits mReplies and the adapter; audio playback state is
 * shared by playAudio, startAudio, stopAudio and the AudioPlayCtrl callbacks. onDestroyView
 * releases the observers, menus, dialogs, web view and the pending read task.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.content.ProviderUris;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.architecture.comm.MessageTypeUtils;
import cn.soldalix.architecture.comm.action.ActionHelper;
import cn.soldalix.architecture.comm.action.MessageActionHelper;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ShareHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.MessageQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.location.LocationHelper;
import cn.soldalix.groups.logic.location.LocationCallbacks;
import cn.soldalix.groups.logic.model.MessageInfo;
import cn.soldalix.groups.logic.transport.UrlHelper;
import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.groups.logic.transport.data.AppJson;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageJson;
import cn.soldalix.groups.logic.transport.data.MessageResp;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReplyResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ChannelMain;
import cn.soldalix.groups.ui.Example;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ReadMember;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.ReplyAdapter;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ExpandTextView;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.SpanFactory;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.LikeAnimationPopup;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.MediaPanel;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageHeaderHolder;
import cn.soldalix.groups.ui.view.MessageViewCallback;
import cn.soldalix.groups.ui.view.MultiFullWidthImageLayout;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.QuestionView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.TaskTimeView;
import cn.soldalix.groups.ui.view.TextLinkUtils;
import cn.soldalix.groups.ui.view.TopicSpanHelper;
import cn.soldalix.groups.ui.view.VideoView;
import cn.soldalix.groups.ui.view.ViewStateListener;
import cn.soldalix.groups.utils.ActionPopup;
import cn.soldalix.groups.utils.AudioRecorder;
import cn.soldalix.groups.utils.BadgeUtils;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.AttachmentOpener;
import cn.soldalix.groups.utils.FooterPanel;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GeoDistance;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.HandlerContentObserver;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.KeyboardUtils;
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
import java.util.ListIterator;

/**
 * The class implements the listener and provider interfaces of the header holder, footer panel,
 * menus, list and image loader, so every one of those components calls back into this one instance
 * and shares its fields. Most callbacks read mCurrentMessage, mGroupNumber or the MessageInfo
 * stored as a view tag, so those must be set before the views are clicked.
 */
@FragmentName("ViewOfficalAccountMessageFragment")
public class ViewOfficalAccountMessageFragment extends BaseMessageFragment
        implements DialogInterface.OnDismissListener,
        Handler.Callback, GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ActionHelper.Callback,
        LocationCallbacks.LocationListener, ApprovalView.OnApprovalListener, AttachmentsView.OnAttachmentClickListener,
        MessageHeaderHolder.AttachmentInfoProvider, AudioBubbleView.AudioPlayCtrl.PlayCallback, ExpandTextLayout.ExpandListener,
        FaceEditText.FaceInputListener, ImagesView.OnImageClickListener, MGSwipeRefreshListView.OnRefreshListener,
        MediaPanel.OnPanelItemClickListener, MessageAudiosView.OnAudioClickListener, MessageAudiosView.OnAudioValueBinder,
        MessageAudiosView.AudioValueGetter, MultiFullWidthImageLayout.OnImageClickListener,
        MessageHeaderHolder.OnPraiseClickListener, MessageHeaderHolder.PraiseInfoProvider,
        MessageHeaderHolder.OnAnswerListener, MessageHeaderHolder.OnReplyActionListener,
        MessageHeaderHolder.OnTimeActionListener, MessageHeaderHolder.OnPlayListener, TopicSpanHelper.TopicSpan.OnTopicClickListener,
        MessageViewCallback, MessageHeaderHolder.VoteBinder.Callback,
        MessageHeaderHolder.TaskBinder.Callback, ActionMenu.OnItemClickListener,
        FooterPanel.MediaPanelCallback, ActionPopup.OnActionListener,
        AudioRecorder.RecordFinishListener, ImageLoadingListener {

    // Handler code posted by mMsgObserver when the row of this message changes; handleMessage
    // answers it with reloadMessage, which re-queries and rebinds the whole header.
    private static final int MESSAGE_REFRESH_MESSAGE = 4098;

    // Handler code posted by mReplyObserver for changes under ProviderUris.GroupRecord;
    // handleMessage only re-runs refreshAdmin for it, so reply menus and task bindings see a fresh
    // admin flag.
    private static final int MESSAGE_REFRESH_REPLY_LIST = 4101;

    // Handler code posted by mNotifyObserver for changes under ProviderUris.Group2; handleMessage
    // recomputes mCanReply from the group's reply permission and shows or hides the footer panel
    // to match.
    private static final int MESSAGE_REFRESH_AUTHORITY = 4102;

    // The group fields are read from the fragment arguments in onCreate and are not changed
    // afterwards; mGroupNumber keys the content URIs, member queries and requests, and several
    // click handlers do nothing while it is null.
    private String mGroupId;

    private String mGroupNumber;

    private String mGroupType;

    private String mGroupName;

    // Id of the displayed message, used in the row selection of queryMessage, in the observer URI,
    // in reply loading and in the image viewer intents. onCreate marks the fragment invalid only
    // when both this and the group number are empty.
    private String mMsgId;

    // Set in onCreate when neither a group number nor a message id was passed; onViewCreated and
    // onActivityCreated then return at once, so no views, queries or observers are set up.
    private boolean mInvalid;

    // Saved by onSelectMember and read back when the member picker returns under request 4097,
    // where both go into assignMember; mPendingMemberName holds the type string passed to
    // onSelectMember.
    private String mPendingMemberId;

    private String mPendingMemberName;

    // Header view holder; it exists only when showHeader returned true during onViewCreated, and
    // every update* method binds one section of the header through it.
    private MessageHeaderHolder mHolder;

    // Created in initMessage and emptied list by list in onDestroyView.
    private HashMap<String, ArrayList<View>> mViewCache;

    private int mReplyMarginTop;

    // Image URLs whose load failed with a file-not-found IO error or a decoding error, collected
    // in onLoadingFailed; the list is handed to mImagesLayout.setImages so the layout can treat
    // those entries differently.
    private ArrayList<String> mFailedImages;

    // Screen width in pixels from SpanFactory, set in initMessage and used when building content
    // text and the praise list.
    private int mScreenWidth;

    // Source fields of the group app for the message type, filled lazily by fillSearchParams from
    // a GroupAppRecord; mSourceId is also passed to several header bind calls, and an empty
    // mSourceId makes fillSearchParams fall back to the message's cId column.
    private String mSourceType;

    private String mSourceName;

    private String mSourceId;

    // Like animation popup, created on the first like in toggleLike and hidden in onDestroyView.
    private LikeAnimationPopup mPopupMenu;

    // Delete confirmation dialog built by the message menu; onDestroyView dismisses it if still
    // showing.
    private CustomDialog mConfirmDialog;

    // The message on screen; set in onActivityCreated and replaced by reloadMessage, and read by
    // the menus, share, image clicks and content formatting. It is null when loading found no row.
    private MessageInfo mCurrentMessage;

    // Created lazily by getMessageManager from the application context.
    private MessageManager mRequestManager;

    private ShareHelper mShareHelper;

    protected MGSwipeRefreshListView mListView;

    // Rating dialog and its bar; a new pair is built on every showRatingDialog call, and the OK
    // click reads the rating from mRatingBar.
    private Dialog mRatingDialog;

    private RatingBar mRatingBar;

    // Adapter of the reply list; its data is the mReplies list, set again after each reply
    // response.
    private ReplyAdapter mReplyAdapter;

    private TextView mVoteTitle;

    // Header text view for the like count; updateMessage writes the count into it and it is hidden
    // for guests.
    private TextView mLikeCount;

    // Target list position and pixel offset read by mScrollRunnable; both are written by
    // scrollToItem just before the runnable is posted.
    private int mSelectionPosition;

    private int mSelectionOffset;

    // Paging state from the last reply list response: the cursor for the next page and the load
    // flag. onLoadMore requests another page only when the cursor is above zero and the flag
    // equals Constants.LoadFlag.MORE.
    private Integer mNextCursor;

    private Integer mLoadFlag;

    // Background task started by markNotifyRead; onDestroyView cancels it through
    // Utility.cancelIfRunning.
    private AsyncTask mNotifyTask;

    // App record found for the current user and message type in initMessage; getAppTitles returns
    // its title twice, or null when no record was found.
    private ContentQueries.AppRecord mContentInfo;

    // Rating area of the header; updateRating hides it for types that isScoreType rejects.
    private View mRatingLayout;

    // Extra scroll offsets in pixels for scrollToItem, 10 dp and 14 dp, computed in onViewCreated;
    // the larger one is used when replying to a user.
    private int mPaddingSmall;

    private int mPaddingLarge;

    // Stub and layout for the full-width image block; the stub is inflated on the first message
    // that has images, and the layout is reused and hidden afterwards.
    private ViewStub mImagesStub;

    private MultiFullWidthImageLayout mImagesLayout;

    // Id of the last reply in the most recent page of replies received.
    private Long mLastReplyId;

    // Image URLs that onLoadImage must not request again: those loaded with no target view and
    // those that failed with file-not-found or decoding errors.
    private ArrayList<String> mBrokenImages;

    // Media panel items, built once in onMediaPanelCreated with a single image item, and cleared
    // in onDestroyView.
    private ArrayList<MediaPanel.PanelItem> mMediaItems;

    // Audio player, created on the first startAudio call and released in onDestroyView; its
    // callbacks arrive at onPlayError, onPlayCompleted and the two download methods.
    private AudioBubbleView.AudioPlayCtrl mAudioHelper;

    // Playback state shared by playAudio, startAudio, stopAudio, bindAudioState and the player
    // callbacks: the id, local path or remote URL of the clip now playing, and the bubble view
    // that shows it.
    private String mPlayingId;

    // Reply id passed as the "position_to_reply_id" argument.
    private String mLocateReplyId;

    // List handed to bindAttachments and cleared in onDestroyView.
    private ArrayList<View> mReplyViews;

    // Provider URIs of the group, built lazily by initUris from MessageManager; they are the
    // sources for the attach helpers in initMessage and reloadMessage.
    private Uri mReplyUri;

    private Uri mMessageUri;

    private Uri mNotifyUri;

    // The footer panel holds the input, face panel, media panel and recorder; mKeyboardLayout
    // reports keyboard changes through KeyboardCallback, and mInputEdit is the footer's edit text.
    private FooterPanel mFooterPanel;

    private DetectKeyboardRelativeLayout mKeyboardLayout;

    private FaceEditText mInputEdit;

    // Observers registered once in registerObservers and unregistered in onDestroyView; each posts
    // its own code to mHandler.
    private HandlerContentObserver mMsgObserver;

    private HandlerContentObserver mReplyObserver;

    private HandlerContentObserver mNotifyObserver;

    // Action menus, each created on first use and then cleared and refilled on later calls.
    // onItemClick tells them apart by identity, because the same item ids mean different actions
    // in each menu.
    private ActionMenu mCopyMenu;

    private ActionMenu mReplyMenu;

    private ActionMenu mMessageMenu;

    // Text the copy menu copies, set by showCopyMenu.
    private String mCopyText;

    // Message id used as the reply target; onActivityCreated sets it to mMsgId, and sendReply and
    // sendMediaReply prefer it over mDraftTargetId.
    private String mReplyTargetId;

    // Author of the reply being answered, set by onItemClick and cleared by onReplyButtonClick;
    // when set, outgoing replies carry it as toUserId and toUserName.
    private String mReplyToId;

    private String mReplyToName;

    // Key of the draft now in the input: the message id when replying to the message, or
    // "msgId:userId" when replying to a user. openReplyPanel saves and restores drafts in
    // mDraftMap under these keys.
    private String mDraftTargetId;

    private HashMap<String, String> mDraftMap;

    // Reply id, message id and text captured by onItemLongClick for the reply menu's copy and
    // delete items.
    private String mCopyMsgReplyId;

    private String mCopyMsgId;

    private String mCopyContent;

    // True while a server-side reply delete is pending; the delete response hides the progress
    // only in that case, and onProgressHidden resets it.
    private boolean mDeleting;

    // Created only together with the header; onTouch passes events to it, and its scroll callback
    // closes the footer panel.
    private GestureDetectorCompat mGestureDetector;

    // Replies shown in the list, newest sent reply first; filled by the reply list response and
    // edited by the send and delete responses.
    protected ArrayList<Reply> mReplies;

    private String mPlayingFilePath;

    private String mPlayingUrl;

    private View mPlayingView;

    private boolean mPlaying;

    // Message whose stored location is compared with the device location in onLocationResult and
    // in the location picker result.
    private MessageInfo mPendingMessage;

    // Member tag of the current user in this group, refreshed on each updateMessage and passed to
    // bindTask and bindRating.
    private String mGroupTag;

    // True when the user was not a guest at onCreate; reply pages are only requested while it is
    // true.
    private boolean mLoggedIn;

    // Message types the user has app records for, queried once by showMessageMenu; forward and
    // share are only offered for these types or an empty type.
    private ArrayList<String> mAllowedTypes;

    // Stub, web view and last loaded HTML for rich content; updateHtmlContent inflates the view on
    // demand and skips reloading when the HTML did not change.
    private ViewStub mHtmlStub;

    private MGWebView mHtmlView;

    private String mHtmlContent;

    // Whether the group has the "1046" app for this user, set in loadMessage and passed to
    // bindApp.
    private boolean mIsMember;

    // Read from the "group_online" argument, false by default, and passed to bindTask.
    private boolean mGroupOnline;

    // Messages URI of the group: from the "content_uri" argument, or built by loadMessage when
    // absent. queryMessage, likes, forward and delete use it.
    private Uri mContentUri;

    // Column order matters: queryMessage reads these 32 columns by index 0 to 31, so adding,
    // removing or reordering a name here requires changing those reads.
    private final String[] mProjection = {"msgId", "fuId", "fun", "fua", "content", "cTime", "ls", "type", "title",
            "et", "ex", "tName", "readed", "rc", "lc", "gName", "gNo", "cId", "cName", "revC", "nScore", "bh", "fcId",
            "smName", "isc", "mType", "mJson", "status", "isP", "iss", "hC", "re"};

    // The fragment is the handler callback, so the observer codes and the delayed 4100 message all
    // arrive in handleMessage on the main thread.
    private Handler mHandler = new Handler(this);

    // Index of the "@" the user typed, saved by onAtTyped; insertAtMembers deletes that one
    // character after inserting the mention markup, and -1 means there is nothing to delete.
    private int mInsertPosition = -1;

    // Set by onReplyUserClick and cleared 200 ms later by the 4100 message.
    private boolean mIgnoreScroll = false;

    // Result of refreshAdmin; admins can always reply and may delete any message or reply.
    private boolean mAdmin = false;

    // Places the list so the bottom of the tapped item sits just above the input. With a list
    // height of 1200, an input height of 100 and an offset of 134, position mSelectionPosition is
    // set 966 pixels from the top.
    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int height = mListView.getHeight();
            int footHeight = mInputEdit.getHeight();
            mListView.getRefreshableView().setSelectionFromTop(mSelectionPosition,
                    height - footHeight - mSelectionOffset);
        }
    };

    // Cleared while the member picker for an @-mention is open, so keyboard changes then do not
    // hide the footer; onActivityResult sets it back for request 4099.
    private boolean mFooterAllowed = true;

    // Whether the user may reply: always true for admins, otherwise the group's reply permission
    // must equal 1. It decides footer visibility and whether tapping a reply opens the input.
    private boolean mCanReply = true;

    // Sends the text in the input as a reply to the current target. It returns without sending
    // when the input is missing or blank, when no numeric target exists, or when an id fails to
    // parse; the server answer comes back through onResponse.
    private void sendReply() {
        if (mInputEdit == null) {
            return;
        }

        Editable e = mInputEdit.getText();
        // Trimmed first, so input made only of spaces is not sent.
        String text = e.toString().trim();
        if (text.length() < 1) {
            return;
        }

        // The draft key is only a fallback; a key holding ":" has the "msgId:userId" form and is
        // not a plain message id, so it is rejected instead of being parsed.
        String sessionId = mReplyTargetId;
        if (StringUtils.isEmpty(sessionId)) {
            sessionId = mDraftTargetId;
            if (StringUtils.isEmpty(sessionId) || sessionId.contains(":")) {
                return;
            }
        }

        String userId = getUserId();

        Reply reply = new Reply();
        ArrayList<String> ids = new ArrayList<String>();
        // toPlainText turns mention spans into plain text and collects the mentioned user ids;
        // when it gives null, the trimmed raw text is sent without mention ids.
        String result = AtMentionSpans.toPlainText(e, ids);
        if (result != null) {
            text = result.trim();
        }

        if (!ids.isEmpty()) {
            reply.setAtUserIds(ids);
        }

        try {
            // Both ids must be numeric; a NumberFormatException is logged and nothing is sent, and
            // the input keeps its text because it is only cleared later.
            reply.setMessageId(Long.valueOf(Long.parseLong(sessionId)));
            if (!StringUtils.isEmpty(mReplyToId)) {
                reply.setToUserId(Long.valueOf(Long.parseLong(mReplyToId)));
            }
        } catch (NumberFormatException ex) {
            FileLogger.logError("ViewOfficalAccountMessageFragment", "onReplyAction error", ex);
            return;
        }
        if (reply.getToUserId() != null) {
            reply.setToUserName(mReplyToName);
        }
        reply.setGroupNumber(mGroupNumber);
        reply.setContent(text);
        Utility.fillReplySender(reply);
        reply.setClientInfo(MessageManager.getClientInfo());

        // When the sender is found as a member of the group, the member's name and avatar replace
        // what fillReplySender set.
        ContentQueries.GroupMember member = ContentQueries.GroupMember.queryMember(getActivity(), mGroupNumber, getUserId(),
                getUserId());
        if (member != null) {
            reply.setUserName(member.getName());
            reply.setAvatar(member.getAvatar());
        }

        // The input is cleared and the panels closed before the request starts, so the screen does
        // not wait on the network.
        mInputEdit.setText("");
        mFooterPanel.hidePanels();
        getMessageManager().sendReply(reply, userId, new WeakRefResponseListener(this));
    }

    // Posts code 4100 after 200 ms; handleMessage then clears mIgnoreScroll.
    private void scheduleClearReplyClick() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(4100, 200L);
        }
    }

    // Shown after a 50 ms delay through the input view, so the request runs after the current
    // event, for example after returning from the member picker.
    private void showKeyboard() {
        mInputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(getActivity(), mInputEdit);
            }
        }, 50L);
    }

    // Builds and shows the menu for the whole message. Nothing happens while the menu is already
    // showing, when there is no current message or id, or when the send status is -13 or -12.
    // Items are added only when their rules pass: 4 forward, 1 share, 5 dismiss forever, 2 report,
    // 3 delete.
    private synchronized void showMessageMenu() {
        if ((mMessageMenu == null || !mMessageMenu.isShowing())
                && mCurrentMessage != null
                && !StringUtils.isEmpty(mCurrentMessage.getMsgId())) {
            int mSendStatus = mCurrentMessage.getSendStatus();
            if (-13 == mSendStatus || -12 == mSendStatus) {
                return;
            }
            if (mMessageMenu == null) {
                mMessageMenu = new ActionMenu(getActivity());
                mMessageMenu.setOnItemClickListener(this);
            } else {
                mMessageMenu.clear();
            }

            String type = mCurrentMessage.getType();
            String userId = mCurrentMessage.getFromUserId();
            String groupNumber = mCurrentMessage.getGroupNumber();
            // True when the current user wrote the message.
            boolean isGroupZero = StringUtils.nullSafeEquals(userId, getUserId());
            // True for group numbers starting with "sys"; in those groups forward, share, report
            // and delete are all left out.
            boolean sys_not_system = groupNumber != null && groupNumber.startsWith("sys");

            // Holds UserInfo.isGuest(); guests never get forward, dismiss, report or delete.
            boolean isCorporate = UserInfo.isGuest();

            if (mAllowedTypes == null) {
                mAllowedTypes = ContentQueries.AppRecord.queryTypes(getActivity(), getUserId());
            }

            // 转发
            if (!sys_not_system && (!isCorporate) && !"9".equals(mGroupType)
                    && !("1033".equals(type))
                    && !("1001".equals(type))
                    && !("1019".equals(type))
                    && !("1051".equals(type))
                    && !("1292".equals(type))
                    && (mAllowedTypes != null && mAllowedTypes.contains(type)
                    || StringUtils.isEmpty(type))
                    && (!isGroupZero || (-15 == mSendStatus))) {
                mMessageMenu.addItem(4, R.string.card_message_list_forward);
            }

            // 分享
            if (!sys_not_system
                    && !"1019".equals(type)
                    && (-15 == mSendStatus || -10 == mSendStatus || -11 == mSendStatus)
                    && ("1033".equals(type) == false)
                    && ("1001".equals(type) == false)
                    && ("1019".equals(type) == false)
                    && ("1051".equals(type) == false)
                    && ("1292".equals(type) == false)
                    && (mAllowedTypes != null && mAllowedTypes.contains(type)
                    || StringUtils.isEmpty(type) || isCorporate)) {
                mMessageMenu.addItem(1, R.string.card_message_list_share);
            }
            // 永久删除消息
            if (!isCorporate) {
                mMessageMenu.addItem(5, R.string.dismiss_forever);
            }
            // 举报消息
            if (!sys_not_system
                    && !isCorporate
                    && ((!isGroupZero)
                    && !"1019".equals(type)
                    && !"5".equals(mGroupType)
                    && !"10".equals(mGroupType)
                    && !"9".equals(mGroupType)
                    && (!"8".equals(mGroupType)))) {
                mMessageMenu.addItem(2, R.string.report);
            }

            // 删除消息，管理员和消息本人可删除
            if (!sys_not_system
                    && !isCorporate
                    && (StringUtils.nullSafeEquals(userId, getUserId())
                    || mAdmin)) {
                mMessageMenu.addItem(3, R.string.delete);
            }

            mMessageMenu.show();
        }
    }

    // Marks the message's notifications read in the background, updates the badge for the user,
    // and when marking succeeded broadcasts a refresh of the notify list for the group. The
    // context, group number and user id are passed as task params, and the task runs on the
    // parallel executor.
    private void markNotifyRead() {
        mNotifyTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                if (!isCancelled()) {
                    Context context = (Context) params[0];
                    String groupNumber = (String) params[1];
                    String userId = (String) params[2];
                    boolean result = MessageManager.markNotifyRead(context, groupNumber, mMsgId, userId);
                    BadgeUtils.update(userId);
                    if (result) {
                        Intent intent = new Intent("cn.soldalix.yjl.ly.action.REFRESH_NOTIFY_LIST");
                        intent.putExtra("group_number", mGroupNumber);
                        LocalBroadcastManager m = LocalBroadcastManager.getInstance(context);
                        m.sendBroadcast(intent);
                    }
                }
                return null;
            }
        };

        // The application context goes to the task, so the background work does not hold this
        // fragment's activity.
        AsyncTaskCompat.executeParallel(mNotifyTask, getActivity().getApplicationContext(), mGroupNumber,
                getUserId());
    }

    // 计算目标视图在列表项中的底部位置，并滚动到输入框上方
    private void scrollToItem(View target, View container, int position, boolean replyToUser) {
        // Adds up the top of each parent from the target up to the container. Example: a target
        // with top 40 and height 60 inside a parent whose top is 20 gives 120; replying to a user
        // adds 14 dp. If the container is not an ancestor, the walk reaches null and the method
        // returns without scrolling.
        int top;
        if (container != target) {
            top = target.getTop() + target.getHeight();
            View parent = (View) target.getParent();
            while (parent != container) {
                if (parent == null) {
                    return;
                }
                top += parent.getTop();
                parent = (View) parent.getParent();
            }
        } else {
            top = target.getHeight();
        }

        // A pending scroll is removed first so only the newest request runs, 100 ms later, after
        // the footer has had a chance to resize.
        mListView.removeCallbacks(mScrollRunnable);
        mSelectionOffset = (replyToUser ? mPaddingLarge : mPaddingSmall) + top;
        mSelectionPosition = position;
        mListView.postDelayed(mScrollRunnable, 100L);
    }

    // Toggles a voice clip. Tapping the clip that is playing, matched by id, local path or URL,
    // stops it, and so does a clip with neither path nor URL. Otherwise a non-empty local file is
    // played first, then a downloaded copy found by text, and only then the remote URL.
    private synchronized void playAudio(View view, View container, ContentQueries.AttachmentRecord audioInfo,
                                        String text, String extraText) {
        String audioId = String.valueOf(audioInfo.getId());
        String path = audioInfo.getLocalPath();
        String remote = audioInfo.getRemoteUri();

        if (StringUtils.nullSafeEquals(audioId, mPlayingId)
                || (!StringUtils.isEmpty(path) && StringUtils.nullSafeEquals(path, mPlayingFilePath))
                || (!StringUtils.isEmpty(remote) && StringUtils.nullSafeEquals(remote, mPlayingUrl))) {
            stopAudio();
            return;
        }
        if (StringUtils.isEmpty(path) && StringUtils.isEmpty(remote)) {
            stopAudio();
            return;
        }

        // extraText, when given, replaces text as the text passed to the player; onAudioClick
        // passes null, so the tag text is used.
        String playText = extraText != null ? extraText : text;
        if (!StringUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.length() > 0L) {
                startAudio(path, null, playText, audioId, false, container);
                return;
            }
        }
        if (!StringUtils.isEmpty(remote)) {
            String cached = mAudioHelper != null ? mAudioHelper.getDownloadedPath(text) : null;
            if (!StringUtils.isEmpty(cached)) {
                File file = new File(cached);
                if (file.exists() && file.length() > 0L) {
                    startAudio(cached, null, playText, audioId, false, container);
                    return;
                }
            }
            // Remote playback starts with playing=true, which shows the bubble paused until
            // onDownloadSuccess restarts it from the downloaded path.
            startAudio(null, remote, playText, audioId, true, container);
        } else {
            stopAudio();
        }
    }

    // Called when an audio bubble is bound again, for example after list recycling, so the bubble
    // that matches the current clip gets back its started or paused look and becomes mPlayingView;
    // every other bubble is reset.
    private void bindAudioState(View container, Object data) {
        if (container != null) {
            AudioBubbleView view = (AudioBubbleView) container;
            ContentQueries.AttachmentRecord audioInfo = (ContentQueries.AttachmentRecord) data;
            if (audioInfo != null && (StringUtils.nullSafeEquals(audioInfo.getId(), mPlayingId)
                    || (!StringUtils.isEmpty(audioInfo.getLocalPath())
                    && StringUtils.nullSafeEquals(audioInfo.getLocalPath(), mPlayingFilePath))
                    || (!StringUtils.isEmpty(audioInfo.getRemoteUri())
                    && StringUtils.nullSafeEquals(audioInfo.getRemoteUri(), mPlayingUrl)))) {
                if (mPlaying) {
                    view.pause();
                } else {
                    view.start();
                }
                mPlayingView = container;
            } else {
                view.reset();
            }
        }
    }

    private void locateReply(MessageInfo message) {
        String replyId = mLocateReplyId;
        if (!StringUtils.isEmpty(replyId)) {
            ArrayList<MessageInfo.ReplyItem> items = message.getReplyItems();
            if (items != null && !items.isEmpty()) {
                Iterator<MessageInfo.ReplyItem> iterator = items.iterator();
                while (iterator.hasNext() && !replyId.equals(iterator.next().getId())) {
                }
            }
        }
    }

    // Shows rich HTML when the message has it and plain content otherwise. HTML equal to what is
    // already loaded is left alone, so reloadMessage does not reload the page on each provider
    // change. The web view is inflated from its stub on first use with JavaScript and DOM storage
    // on and zoom off.
    private void updateHtmlContent(MessageInfo message, Context context) {
        String html = message.getHtmlContent();
        if (!StringUtils.isEmpty(html)) {
            if (!html.equals(mHtmlContent)) {
                mHtmlContent = html;
                if (mHtmlView == null && mHtmlStub != null) {
                    mHtmlView = (MGWebView) mHtmlStub.inflate();
                    if (mHtmlView != null) {
                        WebSettings settings = mHtmlView.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setSupportZoom(false);
                        settings.setDomStorageEnabled(true);
                        mHtmlView.setWebViewClient(new MessageWebViewClient());
                    }
                }
                if (mHtmlView != null) {
                    Utility.loadHtmlContent(mHtmlView, html);
                    mHtmlView.setVisibility(View.VISIBLE);
                }
                // The plain content layout is hidden while HTML is shown, so the two never appear
                // together.
                ExpandTextLayout layout = mHolder.getContentLayout(false, null, null, null, false, 7, getActivity(),
                        getUserId());
                if (layout != null) {
                    layout.setVisibility(View.GONE);
                }
            }
        } else {
            updateContent(message, context);
            if (mHtmlView != null) {
                mHtmlView.setVisibility(View.GONE);
            }
        }
    }

    // Binds the approval section; for type "1248" it then hides the R.id.key view inside the last
    // child of the approval view, but only when there are at least two children and the last one
    // is a ViewGroup.
    private void updateApproval(MessageInfo message, String userId, String type) {
        mHolder.bindApproval(message, false, userId, this);
        if ("1248".equals(type)) {
            ApprovalView avi = mHolder.getApprovalView();
            if (avi != null) {
                int childCount = avi.getChildCount();
                if (childCount >= 2) {
                    View dummy = avi.getChildAt(childCount - 1);
                    if (dummy instanceof ViewGroup) {
                        View key = dummy.findViewById(R.id.key);
                        if (key != null) {
                            key.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    // Builds share data and opens the share helper. The URL sets target, web URL and image
    // together: a missing image URL uses a local thumbnail file, and type "1003" first passes the
    // URL through buildShareUrl with the user id. Without a URL, only text and title are shared.
    private void share(String type, String title, String description, String url, String imageUrl) {
        ShareHelper.ShareInfo requestInfo = new ShareHelper.ShareInfo();
        if (!StringUtils.isEmpty(description)) {
            requestInfo.setText(description);
        }
        if (!StringUtils.isEmpty(url)) {
            if ("1003".equals(type)) {
                url = MessageManager.buildShareUrl(url, getUserId());
            }
            requestInfo.setTargetUrl(url);
            requestInfo.setWebUrl(url);
            if (StringUtils.isEmpty(imageUrl)) {
                requestInfo.setImagePath(Utility.ensureFileThumb(getActivity(), "url"));
            } else {
                requestInfo.setImageUrl(UrlHelper.getUrl(imageUrl));
            }
        }
        if (!StringUtils.isEmpty(title)) {
            requestInfo.setTitle(title);
        }

        if (mShareHelper == null) {
            mShareHelper = new ShareHelper(getActivity());
        }

        mShareHelper.share(getActivity(), requestInfo, null);
    }

    // Resets the previous bubble, records the new playback state, and starts the player, creating
    // it on first use. The bubble is shown paused while playing is true, which is the
    // remote-download case, and started otherwise.
    private void startAudio(String path, String url, String text, String id, boolean playing, View view) {
        if (mPlayingView != null) {
            ((AudioBubbleView) mPlayingView).reset();
        }
        mPlayingId = id;
        mPlayingFilePath = path;
        mPlayingUrl = url;
        mPlayingView = view;
        mPlaying = playing;
        if (mAudioHelper == null) {
            mAudioHelper = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
        }
        mAudioHelper.play(path, url, text, id);

        if (view != null) {
            if (playing) {
                ((AudioBubbleView) view).pause();
            } else {
                ((AudioBubbleView) view).start();
            }
        }
    }

    // Drops replies of type "system" in place; the ListIterator's own remove keeps the loop going
    // without a ConcurrentModificationException.
    private void removeSystemReplies(List<Reply> replies) {
        ListIterator<Reply> iterable = replies.listIterator();
        while (iterable.hasNext()) {
            String type = iterable.next().getType();
            if (!StringUtils.isEmpty(type) && "system".equals(type)) {
                iterable.remove();
            }
        }
    }

    // The adapter gets this fragment as listener only for group type "5" or when isInteractive
    // returns true; other adapters have no listener.
    private void initAdapter() {
        mReplyAdapter = new ReplyAdapter(getActivity(), isInteractive());
        if ("5".equals(mGroupType) || isInteractive()) {
            mReplyAdapter.setListener(this);
        }
        mListView.setAdapter(mReplyAdapter);
    }

    // Type "1048" has no content block here, so its content is not bound.
    private void updateContent(MessageInfo message, Context context) {
        if (!"1048".equals(message.getType())) {
            mHolder.bindContent(this, message, context, mScreenWidth, this, this, this, null, mSourceId, true, this,
                    10000, this, getUserId());
        }
    }

    // Approval types and "1248" are bound by updateApproval instead, so no task section is bound
    // for them.
    private void updateTask(MessageInfo message, String userId, String type) {
        if (!"1248".equals(type) && !MessageTypeUtils.isApprovalType(type)) {
            mHolder.bindTask(getActivity(), message, this, userId, mGroupTag, mAdmin, mGroupOnline);
        }
    }

    // Loads the message's related records, prepares per-screen state and binds the header. It must
    // run after mCurrentMessage is set, because updateActionBarTitle reads it. Unlike
    // reloadMessage, it does not attach reply previews.
    private void initMessage(MessageInfo message, String type) {
        if (!showHeader()) {
            return;
        }
        FragmentActivity activity = getActivity();
        String userId = getUserId();

        // The attach helpers take a list of messages and an array of message ids, so the single
        // message goes in through a one-element list that is cleared afterwards.
        ArrayList<Message2> infos = new ArrayList<Message2>();
        infos.add(message);

        String[] inArgs = new String[]{message.getMsgId()};

        MessageQueries.attachSystemReplies(activity, mNotifyUri, inArgs, userId, infos, (MessageQueries.GroupItemProvider) null);
        MessageQueries.attachMessageExtras(activity, ProviderUris.Attachment.uri, inArgs, userId, infos, (MessageQueries.MessageItemProvider) null);
        MessageQueries.attachPrivateReplies(activity, mReplyUri, inArgs, userId, true, infos, (MessageQueries.ReplyProvider) null);
        MessageQueries.attachRecipients(activity, mMessageUri, inArgs, userId, infos, (MessageQueries.CheckInfoProvider) null);
        MessageQueries.attachLocations(activity, ProviderUris.MessagePoll.uri, inArgs, userId, infos);

        infos.clear();

        updateActionBarTitle(type);
        mViewCache = new HashMap<String, ArrayList<View>>();
        mReplyMarginTop = getResources().getDimensionPixelOffset(
                R.dimen.card_message_list_item_replies_view_margin_top);

        mScreenWidth = SpanFactory.getScreenWidth(getActivity());

        mFailedImages = new ArrayList<String>();
        mReplyViews = new ArrayList<View>();
        mContentInfo = ContentQueries.AppRecord.findByUserAndType(getActivity(), getUserId(), type);

        updateMessage(message);
    }

    // Replaces the group-name title set in onViewCreated with the message title, only for the
    // listed types and only when the title is not empty.
    private void updateActionBarTitle(String type) {
        if (!StringUtils.isEmpty(mCurrentMessage.getTitle())
                && ("1035".equals(type) || "1060".equals(type) || "1182".equals(type) || "1187".equals(type)
                || "120801".equals(type) || "1193".equals(type) || "1076".equals(type) || "1067".equals(type)
                || "1023".equals(type) || "1024".equals(type) || "1025".equals(type) || "1026".equals(type)
                || "1027".equals(type) || "1028".equals(type) || "1041".equals(type) || "8000".equals(type))) {
            UIAction.setFragmentTitle(this, mCurrentMessage.getTitle());
        }
    }

    // Types "1011" and "1016" have no category icon; all others show and bind it.
    private void updateCategory(MessageInfo message, String type) {
        ImageView icon = mHolder.getCategoryIcon();
        if (!"1011".equals(type) && !"1016".equals(type)) {
            ViewUtil.show(icon);
            mHolder.bindCategory(message, mGroupType, this);
        } else {
            ViewUtil.hide(icon);
        }
    }

    // For types "1011" and "1016" the subtitle line shows the message subtitle in link color, or
    // the type name when the subtitle is blank; other types bind the sender name instead.
    private void updateSubtitle(MessageInfo message, String type) {
        if ("1011".equals(type) || "1016".equals(type)) {
            TextView tv = mHolder.getSubtitleView();
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
                String text = message.getSubtitle();
                tv.setText(!StringUtils.isNotBlank(text) ? message.getTypeName() : text);
                tv.setTextColor(getResources().getColor(R.color.link_text));
            }
        } else {
            mHolder.bindName(message, mGroupType, this, this);
        }
    }

    // 加载选中的图片
    private void onImagesSelected(Intent data) {
        // A camera result carries "capture_path": a missing or empty path gives a failure toast
        // and returns before the panels close. A gallery result carries "selected_paths", and each
        // existing file is sent as its own photo reply while missing files are skipped.
        if (data != null) {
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
                String[] array = data.getStringArrayExtra("selected_paths");
                if (array != null && array.length > 0) {
                    for (String path : array) {
                        File file = new File(path);
                        if (file.exists()) {
                            sendMediaReply(file, null, "photo");
                        }
                    }
                }
            }

            mFooterPanel.hidePanels();
        }
    }

    // Types "1011" and "1016" turn the title view into a large title that falls back to the type
    // name; "1048" hides the avatar; every other type binds the avatar.
    private void updateTitle(MessageInfo message, String type) {
        if ("1011".equals(type) || "1016".equals(type)) {
            TextView nameView = mHolder.getTitleView();
            if (nameView != null) {
                nameView.setTextColor(getResources().getColor(R.color.first_text_color));
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ts_36));
                String text = message.getTitle();
                nameView.setText(!StringUtils.isNotBlank(text) ? message.getTypeName() : text);
            }
        } else if (!"1048".equals(type)) {
            mHolder.bindAvatar(getActivity(), message, mSourceId, mGroupType, this);
        } else {
            ViewUtil.setVisibleState(mHolder.avatarView, false);
        }
    }

    // The avatar's tag is the message. Empty types and the listed types open the sender's profile;
    // type "1106" opens the app messages screen; any other type opens a search in mode 2 for that
    // type.
    private void onAvatarClick(View v) {
        MessageInfo info = (MessageInfo) v.getTag();
        if (info == null || mGroupNumber == null) {
            return;
        }
        String type = info.getType();
        if (!StringUtils.isEmpty(type) && !"1068".equals(type) && !"1035".equals(type) && !"1023".equals(type)
                && !"1024".equals(type) && !"1025".equals(type) && !"1026".equals(type) && !"1027".equals(type)
                && !"1028".equals(type) && !"1041".equals(type) && !"8000".equals(type)) {
            if ("1106".equals(type)) {
                startActivity(NormalActivity.createAppMessagesIntent(getActivity(), mGroupId, mGroupNumber,
                        mGroupName, mGroupType, type, info.getTypeName()));
            } else {
                SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(mGroupId, mGroupNumber,
                        mGroupType, mGroupName);
                params.setMode(2);
                params.setType(type);
                fillSearchParams(type, info.getMsgId(), mGroupNumber, params);
                startActivity(SearchMessage.createIntentWithOptions(getActivity(), params));
            }
        } else {
            openUserMessages(info.getFromUserId(), mGroupNumber, mGroupId, mGroupName, info.getFromUserName(),
                    info.getFromUserAvatar(), mGroupType);
        }
    }

    // Score types bind the rating section; all other types hide the rating area and bind the
    // status line instead.
    private void updateRating(MessageInfo message, String type) {
        if (isScoreType(type)) {
            mHolder.bindRating(mGroupTag, message, true, getActivity(), this, mAdmin);
        } else {
            mRatingLayout.setVisibility(View.GONE);
            mHolder.bindStatus(message, true, getActivity(), this, mGroupType);
        }
    }

    // Shows the footer for a reply target and swaps drafts. It returns false when there is no
    // footer, or when the footer is open for this target and a panel or the keyboard is up; it
    // returns true after opening or refocusing. sessionId must not be null, because equals is
    // called on it.
    private boolean openReplyPanel(String sessionId) {
        if (mFooterPanel == null) {
            return false;
        }

        // Same target and footer already visible: only refocus the input when neither a panel nor
        // the keyboard is showing.
        if (mFooterPanel.getVisibility() == View.VISIBLE
                && StringUtils.nullSafeEquals(sessionId, mDraftTargetId)) {
            // 同一个回复对象且输入面板已打开
            if (!mFooterPanel.isPanelShowing() && !mFooterPanel.isKeyboardShowing()) {
                mFooterPanel.requestInputFocus();
                return true;
            }
            return false;
        }

        mFooterPanel.setVisibility(View.VISIBLE);
        mFooterPanel.resetPanels();
        mFooterPanel.requestInputFocus();

        // Switching targets saves the current text under the old key and loads the new key's
        // draft. Example: "hi" typed for message 55, then a tap on a reply by user 7: "hi" is
        // stored under "55", and the input shows the draft saved under "55:7", or is emptied.
        if (!sessionId.equals(mDraftTargetId)) {
            // 保存当前草稿，恢复目标的草稿
            if (mDraftTargetId != null) {
                if (mInputEdit.length() > 0) {
                    if (mDraftMap == null) {
                        mDraftMap = new HashMap<String, String>();
                    }
                    Editable e = mInputEdit.getText();
                    // The stored draft is the mention-to-text conversion when it exists, otherwise
                    // the trimmed raw text; an empty input removes the old key's draft.
                    String old = AtMentionSpans.toPlainText(e, new ArrayList<String>());
                    String plain = e.toString().trim();
                    mDraftMap.put(mDraftTargetId, old != null ? old.trim() : plain);
                } else if (mDraftMap != null) {
                    mDraftMap.remove(mDraftTargetId);
                }
            }

            String draft = null;
            if (mDraftMap != null) {
                draft = mDraftMap.get(sessionId);
            }
            if (draft != null && draft.length() > 0) {
                // SpanFactory rebuilds face images from the stored text, and the cursor goes to
                // the draft's length.
                mInputEdit.setText(SpanFactory.getInstance(getActivity())
                        .parse(draft, 0, SpanFactory.getFaceSize(getActivity())));
                mInputEdit.setSelection(draft.length());
            } else {
                mInputEdit.setText("");
            }

            mDraftTargetId = sessionId;
        }
        return true;
    }

    // Opens the input for a reply to the message itself, so any user set earlier as reply-to is
    // cleared first. Messages without an id or with send status -13, -12 or -14 are ignored.
    private void onReplyButtonClick(View v) {
        MessageInfo info = (MessageInfo) v.getTag();
        if (info != null) {
            String messageId = info.getMsgId();
            if (!StringUtils.isEmpty(messageId)) {
                int sendStatus = info.getSendStatus();
                if (-13 != sendStatus && -12 != sendStatus && -14 != sendStatus) {
                    mReplyToId = null;
                    mReplyToName = null;
                    openReplyPanel(messageId);
                    if (mInputEdit != null) {
                        mInputEdit.setHint(R.string.reply_footer_panel_hint_text);
                    }
                }
            }
        }
    }

    // Types "1011" and "1016" hide the "more praise" view and bind no praise section.
    private void updatePraise(MessageInfo message, String type) {
        TextView praiseMore = mHolder.getPraiseMoreView();
        if (!"1011".equals(type) && !"1016".equals(type)) {
            ViewUtil.show(praiseMore);
            mHolder.bindPraise(getActivity(), message, !StringUtils.isEmpty(type), mSourceId, this);
        } else {
            ViewUtil.hide(praiseMore);
        }
    }

    // Likes are blocked for statuses -13, -12 and -14. onReplyButtonClick uses the same guard.
    // The action item of a message (its sign, join or open button) runs the message's action.
    // Unsent messages (send status -12, -13, -14) have none. From the menu, the footer is closed
    // first.
    private void onActionItemClick(View v, boolean fromMenu) {
        MessageInfo info = (MessageInfo) v.getTag();
        if (info != null) {
            int sendStatus = info.getSendStatus();
            if (-13 != sendStatus && -12 != sendStatus && -14 != sendStatus) {
                if (fromMenu) {
                    hideFooterPanel();
                }
                MessageActionHelper.openAction(this, getActivity(), info);
            }
        }
    }

    // Toggles the like of the message in the tag; messages without an id are ignored.
    private void onLikeClick(View v) {
        MessageInfo info = (MessageInfo) v.getTag();
        if (info != null) {
            String messageId = info.getMsgId();
            if (!StringUtils.isEmpty(messageId)) {
                int sendStatus = info.getSendStatus();
                if (-13 != sendStatus && -12 != sendStatus && -14 != sendStatus) {
                    toggleLike(messageId, v);
                }
            }
        }
    }

    // Rebinds every header section from one message; it runs from initMessage and from
    // reloadMessage on each change of the stored row. The clickable header views receive the
    // message as their tag, which is how onClick, onAvatarClick and onNameClick find it.
    private void updateMessage(MessageInfo message) {
        if (!showHeader()) {
            return;
        }
        FragmentActivity activity = getActivity();
        String type = message.getType();
        String userId = getUserId();
        // The member tag is refreshed before updateTask and updateRating pass it to the holder.
        mGroupTag = ContentQueries.GroupMember.getTag(getActivity(), mGroupNumber, userId, userId);
        updateTitle(message, type);
        updateSubtitle(message, type);
        mHolder.avatarView.setTag(message);
        mHolder.timeView.setText(DateUtils.formatTime(getActivity(), message.getCreateTime()));
        mHolder.nameView.setTag(message);
        mHolder.cardLinkView.setTag(message);
        mHolder.likeView.setTag(message);
        mHolder.replyView.setTag(message);

        updateCategory(message, type);
        mHolder.bindBasic(message);
        mHolder.bindUser(message, userId);
        mHolder.bindGroup(getActivity(), mGroupType, message, this);
        mHolder.bindLink(getActivity(), message);
        mHolder.bindLocation(getActivity(), message);
        mHolder.bindVote(message, mGroupType, this, mAdmin);
        mHolder.bindTags(message);
        mHolder.bindTaskTime(message, userId, mAdmin, this);
        mHolder.bindSign(message, this);
        updateApproval(message, userId, type);
        mHolder.bindExt(message);
        mHolder.bindQuestion(message, this);
        mHolder.bindArticle(getActivity(), message, this);
        mHolder.bindImages(message, false, this, null, this, this);

        updateHtmlContent(message, activity);
        updateImages(message);
        mHolder.bindAttachments(message, this, mReplyViews, this, false, this, getUserId());
        mHolder.bindVideo(message, getActivity(), this);
        updatePraise(message, type);
        updateTask(message, userId, type);
        mHolder.bindApp(getActivity(), message, getUserId(), this, mIsMember);
        updateRating(message, type);
        mHolder.bindAudios(message, null, this);
        mHolder.bindSignature(activity, message);
        mHolder.bindClient(activity, message, this);
        mHolder.bindReplyState(message, AppConfig.getInstance().isReplyEnabled());

        int likeCount = message.getLikeCount();

        // The like count text comes straight from the stored message row.
        mLikeCount.setText(String.valueOf(likeCount));
        mHolder.footerView.setVisibility(View.VISIBLE);

        mHolder.bindPraiseList(message, this, this, null, mScreenWidth, false);
        mHolder.bindGreetingCard(message, this);
        mHolder.bindChannel(message, this);
        mHolder.bindLive(activity, message, this, "1048".equals(type));
    }

    // Shows the full-width image block when the message has images and its type is not "1011",
    // inflating the stub the first time; otherwise the block is hidden if it was ever inflated.
    private void updateImages(MessageInfo message) {
        ArrayList<ContentQueries.AttachmentRecord> images = message.getImages();
        boolean addImages = !"1011".equals(message.getType());
        if (images != null && !images.isEmpty() && addImages) {
            if (mImagesLayout == null) {
                mImagesLayout = (MultiFullWidthImageLayout) mImagesStub.inflate();
                mImagesLayout.setOnImageClickListener(this);
            }

            if (mImagesLayout != null) {
                mImagesLayout.setVisibility(View.VISIBLE);
                mImagesLayout.setImages(images, this, mFailedImages);
            }
        } else if (mImagesLayout != null) {
            mImagesLayout.setVisibility(View.GONE);
        }
    }

    // Builds a fresh five-star dialog, starting at 0 with steps of 1. The OK button carries the
    // message as its tag, and onClick under R.id.ok reads it together with mRatingBar.
    private void showRatingDialog(MessageInfo message) {
        mRatingDialog = new Dialog(getActivity(), R.style.dialog);

        View mainView = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_course, null);
        mRatingBar = (RatingBar) mainView.findViewById(R.id.rating_bar);
        mRatingBar.setNumStars(5);
        mRatingBar.setRating(0.0F);
        mRatingBar.setStepSize(1.0F);

        mainView.findViewById(R.id.cancel).setOnClickListener(this);
        mainView.findViewById(R.id.ok).setTag(message);
        mainView.findViewById(R.id.ok).setOnClickListener(this);

        mRatingDialog.setContentView(mainView);
        mRatingDialog.setOnDismissListener(this);
        mRatingDialog.show();
    }

    // Queries the message and, when found, refreshes mAdmin and mCanReply; when no row exists the
    // fragment closes itself and null is returned. mIsMember and mContentUri are set first because
    // the query and later bindings use them.
    @Nullable
    private MessageInfo loadMessage() {
        if (mContentUri == null) {
            mContentUri = MessageManager.getMessagesUri(mGroupNumber);
        }

        mIsMember = ContentQueries.GroupAppRecord.hasAppForGroup(getActivity(), mGroupNumber, "1046", getUserId());

        MessageInfo info = queryMessage();
        if (info == null) {
            closeSelf();
        } else {
            refreshAdmin();

            if (mAdmin) {
                mCanReply = true;
            } else {
                ContentQueries.GroupInfo2 authorityMapInfo = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                        ProviderUris.Group2.uri, mGroupNumber, getUserId());
                // Non-admins can reply only when the group record exists and its reply permission
                // equals 1; a missing record means no replying.
                mCanReply = authorityMapInfo != null && 1 == authorityMapInfo.getReplyPermission();
            }
        }

        return info;
    }

    // Each URI is built once from the group number; later calls keep the existing values.
    private void initUris() {
        if (mReplyUri == null) {
            mReplyUri = MessageManager.getPraiseUri(mGroupNumber);
        }

        if (mMessageUri == null) {
            mMessageUri = MessageManager.getMemberUri(mGroupNumber);
        }

        if (mNotifyUri == null) {
            mNotifyUri = MessageManager.getNotifyUri(mGroupNumber);
        }
    }

    // Each observer is registered once, watching descendant URIs too; the message observer watches
    // only this message's URI, while the other two watch whole tables.
    private void registerObservers() {
        ContentResolver cr = getActivity().getContentResolver();
        if (mMsgObserver == null) {
            mMsgObserver = new HandlerContentObserver(mHandler, MESSAGE_REFRESH_MESSAGE);
            cr.registerContentObserver(MessageManager.getMessageUri(mGroupNumber, mMsgId), true, mMsgObserver);
        }

        if (mReplyObserver == null) {
            mReplyObserver = new HandlerContentObserver(mHandler, MESSAGE_REFRESH_REPLY_LIST);
            cr.registerContentObserver(ProviderUris.GroupRecord.uri, true, mReplyObserver);
        }

        if (mNotifyObserver == null) {
            mNotifyObserver = new HandlerContentObserver(mHandler, MESSAGE_REFRESH_AUTHORITY);
            cr.registerContentObserver(ProviderUris.Group2.uri, true, mNotifyObserver);
        }
    }

    // Reads this message for the current user from mContentUri, leaving out rows with status 'd'.
    // Only the first matching row is used, and null means no such row. The cursor is closed in
    // finally, also when reading a column throws.
    private MessageInfo queryMessage() {
        Cursor c = null;
        try {
            c = getActivity().getContentResolver().query(mContentUri, mProjection,
                    "msgId=? AND gNo=? AND status NOT IN ('d') AND userId=?",
                    new String[]{mMsgId, mGroupNumber, getUserId()}, null);

            if (c != null && c.moveToFirst()) {
                MessageInfo info = new MessageInfo();
                info.setMsgId(c.getString(0));

                info.setFromUserId(c.getString(1));
                info.setFromUserName(c.getString(2));
                info.setFromUserAvatar(c.getString(3));

                info.setContent(c.getString(4));
                info.setCreateTime(c.getLong(5));
                info.setLocalStatus(c.getInt(6));

                info.setTypeValue(c.getString(7));
                info.setTitleValue(c.getString(8));
                info.setExtType(c.getString(9));

                info.setExt(c.getString(10));
                info.setTargetName(c.getString(11));

                info.setReaded(c.getInt(12));
                info.setReplyCount(c.getInt(13));
                info.setLikeCount(c.getInt(14));

                info.setGroupName(c.getString(15));
                info.setGroupNumber(c.getString(16));
                info.setCourseId(c.getString(17));

                info.setCourseName(c.getString(18));
                info.setReviewCount(c.getInt(19));
                info.setScore(c.getString(20));

                info.setKnowledgeId(c.getString(21));
                info.setFilterId(c.getString(22));
                info.setFilterName(c.getString(23));

                info.setCollected(c.getString(24));
                info.setMediaType(c.getString(25));
                info.setMediaJson(c.getString(26));

                info.setStatus(c.getString(27));
                info.setPraised(c.getString(28));
                info.setShared(c.getInt(29));

                info.setHiddenComment(c.getString(30));
                info.setReviewCommentIds(c.getString(31));

                return info;
            }
            return null;
        } finally {
            ContentQueries.closeQuietly(c);
        }
    }

    // Re-reads the message after a provider change, attaches its related records including reply
    // previews, and rebinds the header; when the row is gone, for example after deletion, the
    // fragment closes.
    private void reloadMessage() {
        MessageInfo info = queryMessage();

        if (info == null) {
            closeSelf();
        } else {
            FragmentActivity activity = getActivity();
            String userId = getUserId();

            ArrayList<Message2> infos = new ArrayList<Message2>();
            infos.add(info);

            String[] inArgs = new String[]{info.getMsgId()};

            MessageQueries.attachSystemReplies(activity, mNotifyUri, inArgs, userId, infos, (MessageQueries.GroupItemProvider) null);
            MessageQueries.attachPrivateReplies(activity, mReplyUri, inArgs, userId, true, infos, (MessageQueries.ReplyProvider) null);
            MessageQueries.attachReplyPreviews(activity, mNotifyUri, inArgs, userId, infos, true, null, true, null);
            MessageQueries.attachRecipients(activity, mMessageUri, inArgs, userId, infos, (MessageQueries.CheckInfoProvider) null);
            MessageQueries.attachLocations(activity, ProviderUris.MessagePoll.uri, inArgs, userId, infos);
            MessageQueries.attachMessageExtras(activity, ProviderUris.Attachment.uri, inArgs, userId,
                    infos, (MessageQueries.MessageItemProvider) null);

            infos.clear();

            mCurrentMessage = info;
            updateMessage(mCurrentMessage);
        }
    }

    // Opens a related list for the message's business name. Type "1072" searches by the category
    // in its JSON, several types search by category id, "1001", "1039" and "1235" search by link
    // id, "1106" opens app messages, and any other type searches in mode 2 by type. Missing ids
    // end the method without navigating.
    private void onBusinessNameClick() {
        String type = mCurrentMessage.getType();
        if ("1072".equals(type)) {
            MessageJson json = mCurrentMessage.getJson();
            if (json == null) {
                return;
            }
            CategoryResp.Category category = json.getCategory();
            if (category == null || category.getId() == null) {
                return;
            }
            String categoryId = String.valueOf(category.getId());
            SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(mGroupId, mGroupNumber,
                    mGroupType, mGroupName, mCurrentMessage.getTitle(), categoryId);
            params.setMode(5);
            params.setType(type);
            params.setExtJson(mCurrentMessage.getExtJson());
            startActivity(SearchMessage.createIntentWithOptions(getActivity(), params));
            return;
        }
        if ("1033".equals(type) || "1002".equals(type) || "1079".equals(type) || "1094".equals(type)
                || "1102".equals(type) || "1111".equals(type) || "1117".equals(type)
                || Utility.isSpecialServiceCode(type)) {
            String categoryId = mCurrentMessage.getCategoryId();
            if (!StringUtils.isEmpty(categoryId)) {
                SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(mGroupId, mGroupNumber,
                        mGroupType, mGroupName, mCurrentMessage.getTitle(), categoryId);
                params.setMode(5);
                params.setType(type);
                startActivity(SearchMessage.createIntentWithOptions(getActivity(), params));
            }
            return;
        }
        if ("1001".equals(type) || "1039".equals(type) || "1235".equals(type)) {
            String linkId = mCurrentMessage.getLinkUrl();
            if (!StringUtils.isEmpty(linkId)) {
                SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(mGroupId, mGroupNumber,
                        mGroupType, mGroupName, mCurrentMessage.getTitle(), linkId);
                params.setMode(5);
                params.setType(type);
                startActivity(SearchMessage.createIntentWithOptions(getActivity(), params));
            }
            return;
        }
        if ("1106".equals(type)) {
            startActivity(NormalActivity.createAppMessagesIntent(getActivity(), mGroupId, mGroupNumber, mGroupName,
                    mGroupType, type, mCurrentMessage.getTypeName()));
            return;
        }
        SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(mGroupId, mGroupNumber, mGroupType,
                mGroupName);
        params.setMode(2);
        params.setType(mCurrentMessage.getType());
        startActivity(SearchMessage.createIntentWithOptions(getActivity(), params));
    }

    // Clears mDeleting once progress is hidden, so a later delete response does not hide someone
    // else's progress.
    @Override
    protected void onProgressHidden() {
        super.onProgressHidden();
        if (mDeleting) {
            mDeleting = false;
        }
    }

    @Override
    public long getDuration2(Object o) {
        return getAttachmentDuration((ContentQueries.AttachmentRecord) o);
    }

    @Override
    @Nullable
    protected View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), parent, false);
    }

    // Turns topic markers into clickable spans; when linkifyTopics gives null, the text is
    // returned unchanged.
    @Override
    public CharSequence formatContent(MessageInfo message, CharSequence text) {
        CharSequence result = TopicSpanHelper.linkifyTopics(getActivity(), text);
        return result != null ? result : text;
    }

    public String getAttachmentExtension(ContentQueries.AttachmentRecord info) {
        return Utility.getFileExtension(info.getName());
    }

    public String getPraiseUserName(MessageInfo.PraiseItem info) {
        return info.getUserName();
    }

    public String getReplyUserName(MessageInfo.ReplyItem info) {
        return info.getUserName();
    }

    public void onKeyboardHeightChanged(int height) {
        if (mFooterPanel != null) {
            mFooterPanel.onKeyboardHeightChanged(height);
        }
    }

    // Checks a device fix against the message's stored location. A detached fragment, a missing
    // fix or no pending message only hides progress, with a toast for the missing fix. A distance
    // above the user's sign map area shows a failure toast; otherwise a type "1033" message with
    // the pending message id is sent for the group.
    @Override
    public void onLocationResult(int code, LocationCallbacks.LocationResult result) {
        if (!isAdded()) {
            hideProgress();
        } else if (result == null) {
            hideProgress();
            showShortToastRes(R.string.sign_out_location_fail_toast);
        } else if (mPendingMessage == null) {
            hideProgress();
        } else {
            MessageInfo.Location location = mPendingMessage.getLocation();
            if (location != null && !StringUtils.isEmpty(location.getLatitude())
                    && !StringUtils.isEmpty(location.getLongitude())) {
                if (GeoDistance.haversineDistance(Double.parseDouble(location.getLatitude()),
                        Double.parseDouble(location.getLongitude()), result.getLatitude(), result.getLongitude())
                        > UserManager.getSignMapArea(getActivity(), getUserId())) {
                    hideProgress();
                    showShortToastRes(R.string.sign_out_fail_toast);
                } else {
                    Message message = new Message();
                    message.setType("1033");
                    message.setId(Long.valueOf(Long.parseLong(mPendingMessage.getMsgId())));
                    message.setGroupNumber(mGroupNumber);
                    MessageManager.getInstance(getActivity().getApplicationContext())
                            .sendMessage(message, getUserId(), getMode(), new WeakRefResponseListener(this),
                                    MessageManager.getMessagesUri(mGroupNumber));
                }
            }
        }
    }

    // A message with a signature in its JSON opens the group of that signature: "5" a school, "1"
    // or "18" a class, "2" a group, and other types nothing. Without a signature the sender's
    // profile opens.
    protected void onNameClick(View v) {
        MessageInfo info = (MessageInfo) v.getTag();
        if (info == null) {
            return;
        }
        MessageJson json = info.getJson();
        if (json != null && json.signature != null) {
            MessageJson.Signature signature = json.signature;
            Intent intent = null;
            switch (signature.groupType) {
                case "5":
                    intent = NormalActivity.createSchoolIntent(getActivity(), String.valueOf(signature.parentId),
                            signature.groupName);
                    break;
                case "1":
                case "18":
                    intent = NormalActivity.createClassIntent(getActivity(), String.valueOf(signature.id),
                            signature.groupId, signature.groupName, String.valueOf(signature.parentId), "");
                    break;
                case "2":
                    intent = NormalActivity.createGroupIntent(getHostContext(), String.valueOf(signature.id),
                            signature.groupId);
                    break;
                default:
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        } else {
            onUserNameClick(info.getFromUserId(), info.getFromUserName());
        }
    }

    // Plays the local file when its path exists, otherwise the remote URL resolved through
    // UrlHelper; the player gets the watch-time endpoint.
    @Override
    public void onPlayVideo(ContentQueries.AttachmentRecord info, String title) {
        if (info != null) {
            String path = info.getLocalPath();
            String url = StringUtils.isEmpty(path) || !new File(path).exists()
                    ? UrlHelper.getUrl(info.getRemoteUri()) : path;
            Intent intent = VideoPlayer.createIntent(getActivity(), ProviderUris.Attachment.uri, title,
                    url, info.getName(), String.valueOf(info.getId()), true);
            VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
            startActivity(intent);
        }
    }

    // Dispatches network results by request id and ignores them once the fragment is detached;
    // unknown ids go to the base class.
    @Override
    public void onResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 1027:
            case 1037:
            case 1043:
                hideProgress();
                break;
            // A successfully sent reply is put at the head of the list, creating the list when
            // none exists yet.
            case 1029: {
                ReplyResp replyResp = (ReplyResp) response.getData();
                if (replyResp != null && replyResp.getCode() == 1) {
                    List<Reply> list = replyResp.getReplies();
                    if (list != null && !list.isEmpty()) {
                        Reply reply = list.get(0);
                        if (reply != null) {
                            if (mReplies == null) {
                                mReplies = new ArrayList<Reply>();
                            }
                            mReplies.add(0, reply);
                            mReplyAdapter.setData(mReplies);
                            mReplyAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 1032: {
                MessageResp data = (MessageResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    List<Message> list = data.getMessages();
                    if (list != null && !list.isEmpty()) {
                        Message top = list.get(0);
                        if (top != null && !StringUtils.isEmpty(top.getContent())) {
                            top.getCategoryName();
                            if (StringUtils.isEmpty(top.getFromUserName())) {
                                top.getFromUserId();
                            }
                            List<Media> medias = top.getMedias();
                            if (medias != null && !medias.isEmpty()) {
                                for (Media media : medias) {
                                    if ("photo".equals(media.getType())) {
                                        media.getUrl();
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Removes the deleted reply matched by id. The break right after the removal stops the
            // for-each before it steps over the changed list, which would throw.
            case 1033: {// 删除回复
                if (mDeleting) {
                    hideProgress();
                }
                ReplyResp resp_del = (ReplyResp) response.getData();
                if (resp_del != null && resp_del.getCode() == 1) {
                    List<Reply> replies = resp_del.getReplies();
                    if (replies != null && !replies.isEmpty()) {
                        Reply reply = replies.get(0);
                        if (reply != null) {
                            Long id = reply.getId();
                            if (id != null && mReplies != null && !mReplies.isEmpty()) {
                                for (Reply r : mReplies) {
                                    if (id.equals(r.getId())) {
                                        mReplies.remove(r);
                                        mReplyAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Success shows the server message, or a generic success text when it is empty;
            // failure shows the response error.
            case 1041: {
                hideProgress();
                MessageResp resp_n = (MessageResp) response.getData();
                if (resp_n != null && resp_n.getCode() == 1) {
                    String msg = resp_n.getMessage();
                    showShortToast(StringUtils.isEmpty(msg)
                            ? (CharSequence) getString(R.string.action_successful) : (CharSequence) msg);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // Reply page result. A request with no cursor or cursor 0 is the first page, so old
            // replies are cleared before adding. System replies are dropped and the last reply's
            // id is kept.
            case 1046: {// 回复列表
                ReplyResp replyResp = (ReplyResp) response.getData();
                if (replyResp != null && replyResp.getCode() == 1) {
                    MessageManager.ReplyRequest data = (MessageManager.ReplyRequest) request.getData();
                    // The request data is cast to MessageManager.ReplyRequest, which is what
                    // loadReplies sends with this id.
                    if ((data.getCursor() == null || data.getCursor().intValue() == 0)
                            && mReplies != null) {
                        mReplies.clear();
                    }
                    List<Reply> list = replyResp.getReplies();
                    if (list != null && !list.isEmpty()) {
                        removeSystemReplies(list);
                        if (mReplies == null) {
                            mReplies = new ArrayList<Reply>();
                        }
                        mReplies.addAll(list);

                        if (!list.isEmpty()) {
                            Reply last = list.get(list.size() - 1);
                            if (last != null) {
                                mLastReplyId = last.getId();
                            }
                        }
                    }
                    mReplyAdapter.setData(mReplies);
                    mReplyAdapter.notifyDataSetChanged();

                    mListView.onRefreshComplete();

                    // 设置能否加载更多
                    Integer loadFlag = replyResp.getLoadFlag();
                    mNextCursor = replyResp.getNextCursor();
                    if (loadFlag != null && loadFlag.equals(Constants.LoadFlag.MORE)) {
                        mListView.setCanLoadMore(true);
                    } else if (list == null || list.size() < 10) {
                        mListView.setCanLoadMore(false);
                    }
                    mLoadFlag = loadFlag;
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.onResponse(response);
                break;
        }
    }

    // Opens an attachment by its type. "url" does nothing; "video" opens the player with the local
    // file or the remote URL; document files open the server's file viewer page; anything else
    // goes to AttachmentOpener with the size parsed from text, or 0 when it is not a number.
    @Override
    public void onAttachmentClick(AttachmentsView view, View v, Object message, Object data) {
        if (data == null) {
            return;
        }
        ContentQueries.AttachmentRecord info = (ContentQueries.AttachmentRecord) data;
        String type = info.getLUri();
        if ("url".equals(type)) {
            return;
        }
        if ("video".equals(type)) {
            String path = info.getLocalPath();
            String url = StringUtils.isEmpty(path) || !new File(path).exists()
                    ? UrlHelper.getUrl(info.getRemoteUri()) : path;
            Intent intent = VideoPlayer.createIntent(getActivity(), ProviderUris.Attachment.uri, null,
                    url, info.getName(), String.valueOf(info.getId()), true);
            // Type "1074" videos play at once without a download button; in group types 12, 13 and
            // 14 the player reports watch time instead.
            if ("1074".equals(((MessageInfo) message).getType())) {
                VideoPlayer.setShowDownload(intent, false);
                VideoPlayer.setAutoPlay(intent, true);
            } else if ("12".equals(mGroupType) || "13".equals(mGroupType) || "14".equals(mGroupType)) {
                VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
            }
            startActivity(intent);
        } else {
            String remote = info.getRemoteUri();
            String name = info.getName();
            if (Utility.isDocumentFile(name)) {
                Intent intent = ViewWebPage.createIntent(getActivity(), name,
                        UrlHelper.getUrl("/commons/file/view/%1$s", new Object[]{remote}));
                ViewWebPage.setFileId(intent, info.getId());
                ViewWebPage.putAttachmentUri(intent, ProviderUris.Attachment.uri);
                startActivity(intent);
            } else {
                if (!StringUtils.isEmpty(remote)) {
                    remote = UrlHelper.getUrl(remote);
                }
                String sizeText = info.getSize();
                long size = 0L;
                if (!StringUtils.isEmpty(sizeText)) {
                    try {
                        size = Long.parseLong(sizeText);
                    } catch (Exception ignored) {
                    }
                }
                AttachmentOpener.openFileForResult(this, ProviderUris.Attachment.uri, String.valueOf(info.getId()), remote,
                        info.getLocalPath(), info.getName(), size, true, 0);
            }
        }
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayCtrl player, String id) {
        stopAudio();
    }

    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayCtrl player, String id, String path) {
        // Only a failure for the clip now playing stops playback; a late result from an earlier
        // clip is ignored.
        if (id.equals(mPlayingId)) {
            stopAudio();
        }
    }

    @Override
    public void onDownloadSuccess(AudioBubbleView.AudioPlayCtrl player, String id, String text, String path) {
        // The finished download of the current clip is played from its new local path;
        // playing=false switches the bubble to the started look.
        if (id.equals(mPlayingId)) {
            startAudio(path, null, text, id, false, mPlayingView);
        }
    }

    @Override
    public void onExpandToggling(ExpandTextLayout layout, ExpandTextView view, View v, boolean expanded) {
    }

    @Override
    public void onCopyRequested(ExpandTextLayout layout, ExpandTextView view, String text) {
        showCopyMenu(layout, text);
    }

    // Shows a one-item copy menu for content text; it does nothing while the menu is showing, and
    // the keyboard is hidden first.
    protected void showCopyMenu(ExpandTextLayout layout, String text) {
        if (mCopyMenu == null || !mCopyMenu.isShowing()) {
            if (layout != null) {
                KeyboardUtils.hideSoftInput(layout);
            }
            mCopyText = text;
            if (mCopyMenu == null) {
                mCopyMenu = new ActionMenu(getActivity());
                mCopyMenu.setOnItemClickListener(this);
            } else {
                mCopyMenu.clear();
            }
            mCopyMenu.addItem(3, R.string.copy);
            mCopyMenu.show();
        }
    }

    @Override
    public void onImageClick(ImagesView view, View v) {
        MessageActionHelper.openImagesMore(this, getActivity(), mCurrentMessage, view, v);
    }

    @Override
    public void onImageItemClick(ImagesView value, AdapterView<?> parent, View view, int position) {
        MessageActionHelper.openImage(this, getActivity(), mCurrentMessage, value, parent, view, position);
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView refreshView) {
    }

    // Only the panel item with key "1" is handled: it opens a single-choice image picker whose
    // result returns under request 4102.
    @Override
    public void onItemClick4(MediaPanel panel, AdapterView<?> parent, View view, int position, long id,
                                 MediaPanel.PanelItem item) {
        if ("1".equals(item.getKey())) {
            Intent intent = SelectImages.createIntent(getActivity());
            SelectImages.setSingleSelect(intent, true);
            SelectImages.putMaxCount(intent, 1);
            startActivityForResult(intent, 4102);
        }
    }

    // The audio view's tag_obj tag is passed as the text, which playAudio also uses to look up a
    // downloaded copy; a null clip stops playback.
    @Override
    public void onAudioClick(MessageAudiosView audiosView, View v, View container, Object data) {
        ContentQueries.AttachmentRecord audioInfo = (ContentQueries.AttachmentRecord) data;
        if (audioInfo == null) {
            stopAudio();
        } else {
            playAudio(v, container, audioInfo, (String) audiosView.getTag(R.id.tag_obj), null);
        }
    }

    // Opens the message's images at the tapped position; the index bar is shown only when there is
    // more than one image.
    @Override
    public void onImageClick(MultiFullWidthImageLayout v, ContentQueries.AttachmentRecord value, int position,
                                      int size) {
        Intent intent = ViewImages.createImageByMsgIntent(getActivity(), mMsgId, position);
        ViewImages.putSaveEnabled(intent, true);
        if (size > 1) {
            ViewImages.putShowIndexBar(intent, true);
        }
        startActivity(intent);
    }

    // Handles the three menus. Reply menu: 1 copies the reply text, 2 deletes the reply. Copy
    // menu: 3 copies the content as display text. Message menu: 1 forward or share, 2 report, 3
    // delete after confirmation, 4 forward to another chat.
    @Override
    public void onItemClick(ActionMenu menu, ActionMenu.Item item) {
        String imageUrl = null;
        if (menu == mReplyMenu) {
            switch (item.getId()) {
                case 1:
                    if (mCopyContent != null) {
                        Utility.copyToClipboard(getActivity(), mCopyContent);
                    }
                    break;
                case 2:
                    if (mCopyMsgReplyId != null && mCopyMsgId != null) {
                        deleteReply(mCopyMsgReplyId, mCopyMsgId);
                    }
                    break;
                default:
                    break;
            }
        } else if (menu == mCopyMenu) {
            switch (item.getId()) {
                case 3:
                    if (mCopyText != null) {
                        Utility.copyToClipboard(getActivity(), AtMentionSpans.toDisplayText(mCopyText));
                    }
                    break;
                default:
                    break;
            }
        } else if (menu == mMessageMenu && mCurrentMessage != null) {
            final String messageId = mCurrentMessage.getMsgId();
            final String type = mCurrentMessage.getType();
            if (StringUtils.isEmpty(messageId)) {
                return;
            }
            switch (item.getId()) {
                case 1: {// 转发或分享
                    // Without a URL the message is forwarded through the manager in mode 4. With a
                    // URL it is shared: the title falls back to the type name, and the image is
                    // the first attachment's remote URI, or null without attachments.
                    String url = mCurrentMessage.getUrl();
                    String msgType = mCurrentMessage.getType();
                    if (StringUtils.isEmpty(url)) {
                        Message message = new Message();
                        message.setId(Long.valueOf(Long.parseLong(messageId)));
                        message.setGroupNumber(mGroupNumber);
                        message.setType(msgType);
                        Utility.fillMessageSender(message);
                        getMessageManager().forwardMessage(message, getUserId(), 4, mContentUri,
                                new WeakRefResponseListener(this));
                        break;
                    }
                    String title = mCurrentMessage.getTitle();
                    if (StringUtils.isEmpty(title)) {
                        title = mCurrentMessage.getTypeName();
                    }
                    String description = mCurrentMessage.getContent();
                    List<ContentQueries.AttachmentRecord> attachments = mCurrentMessage.getAttachments();
                    share(msgType, title, description, url,
                            attachments != null && !attachments.isEmpty()
                                    ? attachments.get(0).getRemoteUri() : imageUrl);
                    break;
                }
                case 2:// 举报
                    startActivity(NormalActivity.createReportIntent(getActivity(), messageId, "1"));
                    break;
                case 3:// 删除
                    // The message id and type are final locals, so the dialog's click handler
                    // deletes the message that was current when the menu item was chosen.
                    mConfirmDialog = UIAction.createMgDialog(getActivity());
                    mConfirmDialog.setMessageRes(R.string.card_message_list_delete_confirm_msg);
                    mConfirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                    mConfirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteMessage(messageId, type);
                                }
                            });
                    mConfirmDialog.show();
                    break;
                case 4: {// 转发
                    Intent intent = NormalActivity.createForwardIntent(getActivity(), messageId, mGroupNumber,
                            mContentUri);
                    if (!StringUtils.isEmpty(type)) {
                        intent.putExtra("msg_type", type);
                    }
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    }

    // The item list is built and set only on the first call; later calls only attach the click
    // listener.
    @Override
    public void onMediaPanelCreated(FooterPanel footerPanel, MediaPanel panel) {
        if (mMediaItems == null) {
            mMediaItems = new ArrayList<MediaPanel.PanelItem>();
            mMediaItems.add(panel.createImageItem());
            panel.setItems(mMediaItems);
        }
        panel.setOnItemClickListener(this);
    }

    // A recording file shorter than one byte or missing gives an error toast; otherwise it is sent
    // as an audio reply and the panels close.
    @Override
    public void onRecordFinished(AudioRecorder recorder, String path, long duration, boolean cancelled) {
        File file = new File(path);
        if (file.exists() && file.length() >= 1L) {
            sendMediaReply(file, Long.valueOf(duration), "audio");
            mFooterPanel.hidePanels();
        } else {
            showShortToastRes(R.string.chat_record_file_incorrect);
        }
    }

    // Sends one file as a reply. The target rules are the same as in sendReply, and the sender's
    // member name and avatar are added when found.
    @Override
    protected void sendMediaReply(File file, Long duration, String type) {
        String sessionId = mReplyTargetId;
        if (StringUtils.isEmpty(sessionId)) {
            sessionId = mDraftTargetId;
            if (StringUtils.isEmpty(sessionId) || sessionId.contains(":")) {
                return;
            }
        }

        Media media = new Media();
        media.setLocalPath(file.getPath());
        media.setName(file.getName());
        if ("audio".equals(type)) {
            // For audio the size field carries the duration, so a 3200 duration is sent as "3200";
            // for photos it is the file length in bytes.
            media.setSize(String.valueOf(duration));
        } else {
            media.setSize(String.valueOf(file.length()));
        }
        media.setType(type);

        ArrayList<Media> medias = new ArrayList<Media>();
        medias.add(media);

        String userId = getUserId();

        Reply reply = new Reply();
        try {
            reply.setMessageId(Long.valueOf(Long.parseLong(sessionId)));
            if (!StringUtils.isEmpty(mReplyToId)) {
                reply.setToUserId(Long.valueOf(Long.parseLong(mReplyToId)));
            }
        } catch (NumberFormatException e) {
            FileLogger.logError("ViewOfficalAccountMessageFragment", "onReplyAction error", e);
            return;
        }

        if (reply.getToUserId() != null) {
            reply.setToUserName(mReplyToName);
        }
        reply.setGroupNumber(mGroupNumber);
        reply.setMedias(medias);
        Utility.fillReplySender(reply);
        reply.setClientInfo(MessageManager.getClientInfo());

        ContentQueries.GroupMember member = ContentQueries.GroupMember.queryMember(getActivity(), mGroupNumber, getUserId(),
                getUserId());
        if (member != null) {
            reply.setUserName(member.getName());
            reply.setAvatar(member.getAvatar());
        }

        mInputEdit.setText("");
        mFooterPanel.hidePanels();
        getMessageManager().sendReply(reply, userId, new WeakRefResponseListener(this));
    }

    @Override
    public void onActionClick(Object object, View v, ActionPopup popup) {
        MessageInfo message = (MessageInfo) object;
        MessageActionHelper.openAction(this, getActivity(), message);
    }

    @Override
    public void onTopicClick(String topic, View view) {
        onTagClick(topic, view);
    }

    // Opens a keyword search, mode 1, for the tag; nothing happens without a group number.
    @Override
    public void onTagClick(String tag, View v) {
        if (mGroupNumber != null) {
            SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(mGroupId, mGroupNumber,
                    mGroupType, mGroupName);
            params.setMode(1);
            params.setKeyword(tag);
            startActivity(SearchMessage.createIntentWithOptions(getActivity(), params));
        }
    }

    // A null view means the image came from onLoadImage, which loads images for the content text;
    // its URL is recorded so it is not requested again, and the content is then formatted again
    // and set on the content layout. Empty rich and plain content ends the method.
    @Override
    public void onLoadingComplete(String imageUrl, View v, Bitmap bitmap) {
        if (isAdded() && v == null) {
            if (mBrokenImages == null) {
                mBrokenImages = new ArrayList<String>();
            }
            if (!mBrokenImages.contains(imageUrl)) {
                mBrokenImages.add(imageUrl);
            }

            if (mCurrentMessage != null) {
                String body = mCurrentMessage.getRichContent();
                if (StringUtils.isEmpty(body)) {
                    body = mCurrentMessage.getContent();
                    if (StringUtils.isEmpty(body)) {
                        return;
                    }
                }

                FragmentActivity activity = getActivity();

                CharSequence occur = Utility.buildLimitedSpannable(activity,
                        TextLinkUtils.addLinks(activity, formatContent(mCurrentMessage, body)), mScreenWidth);

                // Type "1037" is bolded from the start through the first fullwidth colon; with no
                // colon, indexOf gives -1, start becomes 0, and nothing is bolded. Example: a
                // colon at index 2 bolds the first 3 characters.
                if ("1037".equals(mCurrentMessage.getType())) {
                    int start = body.indexOf("\uff1a") + 1;
                    SpannableStringBuilder builder = new SpannableStringBuilder(occur);
                    if (start > 0) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    occur = builder;
                }
                mCurrentMessage.setFormattedContent(occur);

                mHolder.getContentLayout(true, this, this, this, true, 10000, getActivity(), getUserId())
                        .setContent(mMsgId, occur);
            }
        }
    }

    // File-not-found IO errors and decoding errors are treated as permanent: for view-less loads
    // the URL joins mBrokenImages, and every such URL joins mFailedImages once.
    @Override
    public void onLoadingFailed(String imageUrl, View v, FailReason failReason) {
        if (isAdded()) {
            if (v == null) {
                FailReason.FailType failType = failReason.getType();
                if ((failType == FailReason.FailType.IO_ERROR && failReason.getCause() instanceof FileNotFoundException)
                        || failType == FailReason.FailType.DECODING_ERROR) {
                    if (mBrokenImages == null) {
                        mBrokenImages = new ArrayList<String>();
                    }
                    if (!mBrokenImages.contains(imageUrl)) {
                        mBrokenImages.add(imageUrl);
                    }
                }
            }

            if (failReason != null && mFailedImages != null) {
                FailReason.FailType failType = failReason.getType();
                if (((failType == FailReason.FailType.IO_ERROR
                        && failReason.getCause() instanceof FileNotFoundException)
                        || failType == FailReason.FailType.DECODING_ERROR) && !mFailedImages.contains(imageUrl)) {
                    mFailedImages.add(imageUrl);
                }
            }
        }
    }

    // Submits a question answer with type "1007"; an empty message id or a null answer is ignored.
    @Override
    public void onAnswer(String messageId, QuestionInfo.Answer answer) {
        if (!StringUtils.isEmpty(messageId) && answer != null) {
            hideSoftInput();
            showProgress(R.string.submitting_data, true);
            getMessageManager().submitAnswer(mGroupNumber, messageId, getUserId(), answer, getMode(),
                    new WeakRefResponseListener(this), null, "1007");
        }
    }

    // Loads an image for the content text only when it is not recorded as broken and the device is
    // online; the result comes back to onLoadingComplete with no view.
    @Override
    public void onLoadImage(String key, String imageUrl) {
        if ((mBrokenImages == null || !mBrokenImages.contains(imageUrl)) && Utility.isNetworkConnected(getActivity())) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(imageUrl, this);
        }
    }

    // Agreeing to an option is sent as status "4" and applies only to type "1234";
    // onOptionDisagree sends "5".
    @Override
    public void onOptionAgree(String messageId, String type, MessageInfo.Option option) {
        if ("1234".equals(type)) {
            showProgress(R.string.submitting_data, true);
            hideSoftInput();
            getMessageManager().submitOption(mGroupNumber, messageId, getUserId(), option, "4", type,
                    getMode(), new WeakRefResponseListener(this), null);
        }
    }

    // Types "1104" and "1105" open the task status screen; all other types mark the task finished
    // with status "8".
    @Override
    public void onTaskFinish(String messageId, String type, MessageInfo message) {
        if (!"1104".equals(type) && !"1105".equals(type)) {
            hideSoftInput();
            showProgress(R.string.submitting_data, true);
            getMessageManager().updateStatus(mGroupNumber, messageId, getUserId(), "8", type, getMode(),
                    new WeakRefResponseListener(this), null);
        } else {
            startActivity(NormalActivity.createTaskStatusIntent(getActivity(), mGroupNumber, messageId, type));
        }
    }

    // mIgnoreScroll stays set for 200 ms after opening the profile, until the 4100 message clears
    // it.
    @Override
    public void onReplyUserClick(String userId, String name, ReplyListView view) {
        mIgnoreScroll = true;
        onUserNameClick(userId, name);
        scheduleClearReplyClick();
    }

    @Override
    public void onReplyItemAction(String userId, String name, Object data) {
    }

    // Looks up the group app source on first use. When no source id is known, the search gets the
    // message's cId column as its category.
    protected void fillSearchParams(String type, String messageId, String groupNumber,
                                    SearchMessageFragment.SearchOptions params) {
        if (StringUtils.isEmpty(mSourceId)) {
            ContentQueries.GroupAppRecord source = ContentQueries.GroupAppRecord.findByGIdTypeUser(getActivity(), groupNumber, type, getUserId());
            if (source != null) {
                mSourceType = source.getSourceType();
                mSourceName = source.getSourceName();
                mSourceId = source.getSourceId();
            }
        }
        if (StringUtils.isEmpty(mSourceId)) {
            params.setCategoryId(ContentQueries.BaseRecord.queryColumn(getActivity(), mContentUri, "cId", messageId,
                    getUserId()));
        }
    }

    @Override
    public void onTaskStatusChange(String messageId, String type, String status, String extra) {
        hideSoftInput();
        showProgress(R.string.submitting_data, true);
        getMessageManager().updateTaskStatus(mGroupNumber, messageId, getUserId(), status, extra, type,
                getMode(), new WeakRefResponseListener(this), null);
    }

    // Only the user id, group number and user name go into the profile intent; the other
    // parameters are not used here.
    protected void openUserMessages(String userId, String groupNumber, String groupId, String groupName,
                                    String userName, String avatar, String groupType) {
        startActivity(NormalActivity.buildContactProfileIntent(getActivity(), userId, groupNumber, userName, false));
    }

    // Opens the member picker without the current user; the result comes back under request 4097
    // and is assigned to the message saved here.
    @Override
    public void onSelectMember(String messageId, String type, ArrayList<String> selected) {
        mPendingMemberId = messageId;
        mPendingMemberName = type;
        ArrayList<String> excluded = new ArrayList<String>();
        excluded.add(getUserId());
        startActivityForResult(GroupMembers.createIntent(getActivity(), mGroupId, mGroupNumber, mGroupName, false,
                null, excluded), 4097);
    }

    public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {
        if (mFooterPanel != null) {
            mFooterPanel.onLayoutChanged(changed, left, top, right, bottom);
        }
    }

    // Opens the image viewer at the index of the attachment whose remote URI equals the key. With
    // no current message it returns true, and with no match it returns false.
    @Override
    public boolean onImageTagClick(View parent, String key, ArrayList<String> values) {
        MessageInfo message = mCurrentMessage;
        if (message == null) {
            return true;
        }
        ArrayList<ContentQueries.AttachmentRecord> albums = message.getAttachments();
        if (albums != null && !albums.isEmpty()) {
            int position = 0;
            for (ContentQueries.AttachmentRecord album : albums) {
                if (StringUtils.nullSafeEquals(key, album.getRemoteUri())) {
                    Intent intent = ViewImages.createImageByMsgIntent(getActivity(), message.getMsgId(), position);
                    ViewImages.putSaveEnabled(intent, true);
                    ViewImages.putShowIndexBar(intent, true);
                    startActivity(intent);
                    return true;
                }
                position++;
            }
        }
        return false;
    }

    // Types with a rating section; updateRating binds ratings only for these.
    protected boolean isScoreType(String type) {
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
                || "120801".equals(type);
    }

    @Override
    public String[] getAppTitles(MessageInfo msg, String clickTitle) {
        return mContentInfo != null ? new String[]{mContentInfo.getTitle(), mContentInfo.getTitle()} : null;
    }

    @Override
    public void onLoadingStarted(String imageUrl, View v) {
    }

    // Finds the first attachment of the current message whose remote URI equals the key; null when
    // nothing matches or no message is loaded.
    @Override
    public ContentQueries.AttachmentRecord findAttachment(String key) {
        if (mCurrentMessage != null) {
            ArrayList<ContentQueries.AttachmentRecord> albums = mCurrentMessage.getAttachments();
            if (albums != null && !albums.isEmpty()) {
                for (ContentQueries.AttachmentRecord album : albums) {
                    if (StringUtils.nullSafeEquals(album.getRemoteUri(), key)) {
                        return album;
                    }
                }
            }
        }
        return null;
    }

    public String getAttachmentName(ContentQueries.AttachmentRecord info) {
        return info.getName();
    }

    public String getPraiseUserId(MessageInfo.PraiseItem info) {
        return info.getUserId();
    }

    public String getReplyContent(MessageInfo.ReplyItem info) {
        return info.getContent();
    }

    @Override
    public void onMessageUpdated(MessageInfo msg) {
    }

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl player, String id) {
        stopAudio();
    }

    @Override
    public void onExpandToggled(ExpandTextLayout layout, ExpandTextView view, View v, boolean collapsed) {
    }

    // Asks for the next page only for logged-in users and only when the cursor is above zero and
    // the last flag was MORE; otherwise a running load-more spinner is stopped.
    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        if (mLoggedIn) {
            if (mNextCursor != null && mNextCursor.intValue() > 0 && mLoadFlag != null
                    && mLoadFlag.equals(Constants.LoadFlag.MORE)) {
                getMessageManager().loadReplies(mMsgId, getUserId(), mNextCursor, new WeakRefResponseListener(this));
            } else if (mListView.isLoadingMore()) {
                mListView.onRefreshComplete();
            }
        }
    }

    @Override
    public void bindValue(MessageAudiosView av, View v, View container, Object data) {
        bindAudioState(container, data);
    }

    @Override
    public void onLoadingCancelled(String imageUrl, View v) {
    }

    // The local status decides how to delete: statuses -10, -11 and -15 send a server delete
    // request, while any other status deletes the local record only. The fragment closes in both
    // cases right away, without waiting for the server.
    @Override
    protected void deleteMessage(String messageId, String type) {
        if (messageId != null && mGroupNumber != null) {
            String groupNumber = mGroupNumber;
            String userId = getUserId();
            Uri accountUri = MessageManager.getMessagesUri(groupNumber);
            int status = ContentQueries.BaseRecord.queryLs(getActivity(), accountUri, messageId, userId);

            if (status != -10 && status != -11 && status != -15) {
                ContentQueries.BaseRecord.deleteRecord(getActivity(), accountUri, messageId, userId);
            } else {
                getMessageManager().requestDeleteMessage(accountUri, groupNumber, type, messageId, userId, 4,
                        new WeakRefResponseListener(this));
            }

            closeSelf();
        }
    }

    @Override
    public void onOptionDisagree(String messageId, String type, MessageInfo.Option option) {
        if ("1234".equals(type)) {
            showProgress(R.string.submitting_data, true);
            hideSoftInput();
            getMessageManager().submitOption(mGroupNumber, messageId, getUserId(), option, "5", type,
                    getMode(), new WeakRefResponseListener(this), null);
        }
    }

    @Override
    public void onTaskTimeChanged(String messageId, String type, String time) {
    }

    // Passes keyboard changes to the footer while it is allowed to react. When no panel is
    // showing, the footer is hidden 100 ms later, and only if the fragment is still added and
    // resumed.
    public boolean onKeyboardChanged(int state) {
        boolean show = false;
        if (mFooterAllowed && mFooterPanel != null) {
            show = mFooterPanel.onKeyboardChanged(state);
            if (mFooterPanel.getPanelsView().getShowViewIndex() < 0 && !mFooterPanel.isPanelShowing()) {
                mInputEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && isResumed()) {
                            mFooterPanel.setVisibility(View.GONE);
                        }
                    }
                }, 100L);
            }
        }
        return show;
    }

    // Size text parsed as a number; empty or non-numeric text gives 0.
    public long getAttachmentSize(ContentQueries.AttachmentRecord info) {
        String size = info.getSize();
        if (!StringUtils.isEmpty(size)) {
            try {
                return Long.parseLong(size);
            } catch (Exception ignored) {
            }
        }
        return 0L;
    }

    // Returns the target user's name only for a real target: an empty id, "0" or the reply
    // author's own id gives null.
    public String getReplyToUserName(MessageInfo.ReplyItem info) {
        String toUserId = info.getToUserId();
        return !StringUtils.isEmpty(toUserId) && !"0".equals(toUserId) && !toUserId.equals(info.getUserId())
                ? info.getToUserName() : null;
    }

    @Override
    public List getChildren(Object o) {
        return getReplyChildren((MessageInfo.ReplyItem) o);
    }

    // Toggles the like through the manager and updates the button: liked selects it and shows the
    // like animation over the keyboard layout, unliked clears it, and a null result changes
    // nothing.
    protected void toggleLike(String messageId, View v) {
        hideSoftInput();
        MessageManager.LikeResult result = getMessageManager().toggleLike(messageId, mGroupNumber, getUserId(),
                getMode(), mContentUri, this);
        if (result != null) {
            if (result.isLiked()) {
                v.setSelected(true);
                if (mPopupMenu == null) {
                    mPopupMenu = new LikeAnimationPopup(getActivity());
                }
                mPopupMenu.show(mKeyboardLayout, v);
            } else {
                v.setSelected(false);
            }
        }
    }

    public String getAttachmentType(ContentQueries.AttachmentRecord info) {
        return info.getLUri();
    }

    @Override
    public String getToUserName(Object o) {
        return getReplyToUserName((MessageInfo.ReplyItem) o);
    }

    public List getReplyChildren(MessageInfo.ReplyItem info) {
        return info.getChildren();
    }

    @Override
    public void onAgree(String messageId, String type) {
        hideSoftInput();
        showProgress(R.string.submitting_data, true);
        getMessageManager().updateStatus(mGroupNumber, messageId, getUserId(), "4", type, getMode(),
                new WeakRefResponseListener(this), null);
    }

    public int getAttachmentState(ContentQueries.AttachmentRecord info) {
        return info.getState();
    }

    @Override
    public String getContent(Object o) {
        return getReplyContent((MessageInfo.ReplyItem) o);
    }

    // Puts @-mention markup for the picked members into the input. The picker returns a JSON list
    // under "text"; empty data, bad JSON or members without id or name only bring back the
    // keyboard. The markup replaces the selection or is inserted at the cursor.
    protected void insertAtMembers(Intent data) {
        if (data == null) {
            mInsertPosition = -1;
            showKeyboard();
            return;
        }
        String jstr = data.getStringExtra("text");
        if (StringUtils.isEmpty(jstr)) {
            mInsertPosition = -1;
            showKeyboard();
            return;
        }

        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
        }.getType();
        ArrayList<GroupRelationInfo> selected;
        try {
            selected = GsonUtil.getGson().fromJson(jstr, type);
        } catch (Exception e) {
            FileLogger.logError("ViewOfficalAccountMessageFragment", "at fromJson error", e);
            selected = null;
        }

        if (selected != null && !selected.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (GroupRelationInfo info : selected) {
                if (info != null) {
                    String id = String.valueOf(info.getId());
                    String name = info.getName();
                    if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(name)) {
                        builder.append(AtMentionSpans.buildMentionMarkup(name, id, true));
                    }
                }
            }

            if (builder.length() < 1) {
                showKeyboard();
            } else {
                // After the markup is inserted, the "@" typed at mInsertPosition is deleted.
                // Example: "hi @" with the cursor at 4 gets the markup at 4, then the "@" at 3 is
                // removed; inserting first keeps index 3 pointing at the "@".
                boolean hasInsertPosition = mInsertPosition >= 0;

                int start = mInputEdit.getSelectionStart();
                int end = mInputEdit.getSelectionEnd();
                if (start == end) {
                    mInputEdit.getText().insert(start, builder.toString());
                    if (hasInsertPosition) {
                        mInputEdit.getText().delete(mInsertPosition, mInsertPosition + 1);
                    }
                } else {
                    mInputEdit.getText().replace(start, end, builder.toString());
                    if (hasInsertPosition) {
                        mInputEdit.getText().delete(mInsertPosition, mInsertPosition + 1);
                    }
                }
                showKeyboard();
                mInsertPosition = -1;
            }
        } else {
            showKeyboard();
        }
    }

    @Override
    public void onDisagree(String messageId, String type) {
        hideSoftInput();
        showProgress(R.string.submitting_data, true);
        getMessageManager().updateStatus(mGroupNumber, messageId, getUserId(), "5", type, getMode(),
                new WeakRefResponseListener(this), null);
    }

    // Hook for subclasses; when it returns false, no header, gesture detector or message binding
    // is set up.
    protected boolean showHeader() {
        return true;
    }

    public long getAttachmentLocalId(ContentQueries.AttachmentRecord info) {
        return info.getLocalId();
    }

    @Override
    public String getUserName(Object o) {
        return getReplyUserName((MessageInfo.ReplyItem) o);
    }

    @Override
    public void onUserClick(String userId) {
        if (!StringUtils.isEmpty(userId)) {
            startActivity(NormalActivity.createMemberIntent(getActivity(), userId, mGroupNumber));
        }
    }

    // The notice status of the reply decides how to delete. -888 asks the server to delete by id,
    // other statuses outside -10, -11 and -15 delete only locally, and those three ask the server
    // to delete through the notice URI. Server deletes set mDeleting and show progress until the
    // response.
    @Override
    protected void deleteReply(String replyId, String msgId) {
        String userId = getUserId();
        Uri uri = MessageManager.getNotifyUri(mGroupNumber);
        int status = ContentQueries.NoticeRecord.exists(getActivity(), uri, replyId, userId);

        if (status != -10 && status != -11 && status != -15) {
            if (status == -888) {
                getMessageManager().requestDeleteReply(replyId, mGroupNumber, msgId, userId,
                        new WeakRefResponseListener(this));
                mDeleting = true;
                showProgress(R.string.card_message_list_deleting_reply, true);
            } else {
                MessageManager.deleteLocalReply(getActivity(), uri, mGroupNumber, replyId, msgId, userId);
            }
        } else {
            getMessageManager().requestDeleteReplyByUri(uri, replyId, mGroupNumber, msgId, userId,
                    new WeakRefResponseListener(this));
            mDeleting = true;
            showProgress(R.string.card_message_list_deleting_reply, true);
        }
    }

    // Hook for subclasses; true makes the reply adapter interactive and gives it this fragment as
    // listener.
    protected boolean isInteractive() {
        return false;
    }

    protected int getLayoutId() {
        return R.layout.view_offical_account_message;
    }

    @Override
    public long getLocalId(Object o) {
        return getAttachmentLocalId((ContentQueries.AttachmentRecord) o);
    }

    // Opens the member picker for an @-mention when a group id is known. The footer stops reacting
    // to keyboard changes until the result returns under request 4099, and the "@" position is
    // kept for insertAtMembers.
    @Override
    public void onAtTyped(int position) {
        if (!StringUtils.isEmpty(mGroupId)) {
            mFooterAllowed = false;
            startActivityForResult(GroupMembers.createIntent(getActivity(), mGroupId, mGroupNumber, mGroupName, true,
                    null, null), 4099);
            mInsertPosition = position;
        }
    }

    public boolean isAttachmentDeletable(ContentQueries.AttachmentRecord info) {
        return false;
    }

    @Override
    public int getState(Object o) {
        return getAttachmentState((ContentQueries.AttachmentRecord) o);
    }

    // A duration below 1 falls back to the size text parsed as a number. Example: duration 0 with
    // size "45" gives 45; a non-numeric size keeps 0.
    public long getAttachmentDuration(ContentQueries.AttachmentRecord info) {
        long duration = info.getDuration();
        if (duration < 1L && !StringUtils.isEmpty(info.getSize())) {
            try {
                duration = Long.parseLong(info.getSize());
            } catch (Exception ignored) {
            }
        }
        return duration;
    }

    @Override
    public void onHashTyped(int position) {
    }

    public void onAtRemoved(int position) {
    }

    // Handles the observer codes and the delayed 4100 message; nothing is handled once the
    // fragment is detached, and unknown codes return false.
    @Override
    public boolean handleMessage(android.os.Message msg) {
        if (!isAdded()) {
            return false;
        }
        boolean result = true;
        switch (msg.what) {
            case MESSAGE_REFRESH_MESSAGE:
                reloadMessage();
                break;
            case 4100:
                mIgnoreScroll = false;
                break;
            case MESSAGE_REFRESH_REPLY_LIST:
                refreshAdmin();
                break;
            case MESSAGE_REFRESH_AUTHORITY:
                if (mAdmin) {
                    mCanReply = true;
                } else {
                    ContentQueries.GroupInfo2 authorityMapInfo = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                            ProviderUris.Group2.uri, mGroupNumber, getUserId());
                    mCanReply = authorityMapInfo != null && 1 == authorityMapInfo.getReplyPermission();
                }
                // The footer shows only when replies are allowed, the message does not forbid
                // replies with "0", and the user is not a guest; the same rule is used in
                // onActivityCreated.
                if (mCanReply && mCurrentMessage != null && !"0".equals(mCurrentMessage.getCanReply())
                        && !UserInfo.isGuest()) {
                    mFooterPanel.setVisibility(View.VISIBLE);
                } else {
                    mFooterPanel.setVisibility(View.GONE);
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    protected ReplyAdapter getReplyAdapter() {
        return mReplyAdapter;
    }

    @Override
    public String getType(Object o) {
        return getAttachmentType((ContentQueries.AttachmentRecord) o);
    }

    @Override
    public void onUserNameClick(String userId, String name) {
        if (mGroupNumber != null) {
            startActivity(NormalActivity.buildContactProfileIntent(getActivity(), userId, mGroupNumber, name, false));
        }
    }

    @Override
    public boolean isDeletable(Object o) {
        return isAttachmentDeletable((ContentQueries.AttachmentRecord) o);
    }

    @Override
    public long getSize(Object o) {
        return getAttachmentSize((ContentQueries.AttachmentRecord) o);
    }

    // Requests the message detail for non-guests and the first page of replies, with a null
    // cursor, for logged-in users; both answers arrive in onResponse.
    public void loadData() {
        if (!UserInfo.isGuest()) {
            getMessageManager().loadMessageDetail(mMsgId, mGroupNumber, getUserId(),
                    new WeakRefResponseListener(this));
        }
        if (mLoggedIn) {
            getMessageManager().loadReplies(mMsgId, getUserId(), null, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onReplyNameClick(String userId, String name) {
        onUserNameClick(userId, name);
    }

    @Override
    public String getName(Object o) {
        return getAttachmentName((ContentQueries.AttachmentRecord) o);
    }

    // Without a group number the user is never admin; otherwise the member record decides.
    protected void refreshAdmin() {
        if (StringUtils.isEmpty(mGroupNumber)) {
            mAdmin = false;
        } else {
            mAdmin = ContentQueries.GroupMember.isNormalType(getActivity(), mGroupNumber, getUserId(), getUserId());
        }
    }

    @Override
    public void onContentClick(MessageInfo message) {
    }

    @Override
    public void onReplyLongClick(String userId, String name) {
    }

    @Override
    public String getExtension(Object o) {
        return getAttachmentExtension((ContentQueries.AttachmentRecord) o);
    }

    @Override
    public String getItemId(Object o) {
        return getPraiseUserId((MessageInfo.PraiseItem) o);
    }

    /**
     * 关闭表情面板
     */
    protected void hideFooterPanel() {
        if (mFooterPanel != null && mFooterPanel.getVisibility() == View.VISIBLE) {
            mFooterPanel.hidePanels();
            mFooterPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public String getItemName(Object o) {
        return getPraiseUserName((MessageInfo.PraiseItem) o);
    }

    // Stops the player if one exists and clears all playback state, so the next tap on any clip
    // counts as a new clip; the shown bubble is reset.
    void stopAudio() {
        if (mAudioHelper != null) {
            mAudioHelper.stop();
        }
        mPlayingId = null;
        mPlayingFilePath = null;
        mPlayingUrl = null;
        if (mPlayingView != null) {
            ((AudioBubbleView) mPlayingView).reset();
            mPlayingView = null;
        }
    }

    // Loads and shows the message once the activity exists. The order matters: mCurrentMessage is
    // set before initMessage reads it, the adapter and URIs are ready before binding and observer
    // registration, and network loads start last. Nothing happens for an invalid fragment or when
    // no message row exists.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mInvalid) {
            return;
        }

        hideSoftInput();

        MessageInfo message = loadMessage();
        mCurrentMessage = message;
        if (message != null) {
            // Replies go to this message unless a draft key for another target takes over.
            mReplyTargetId = mMsgId;
            initAdapter();
            initUris();
            String type = mCurrentMessage.getType();
            initMessage(message, type);

            locateReply(message);
            registerObservers();
            loadData();

            // 阅读后标记为已读
            if (!UserInfo.isGuest() && ("1006".equals(type)
                    || ("1002".equals(type) && StringUtils.isEmpty(message.getExtType()))
                    || "0".equals(type) || StringUtils.isEmpty(type)
                    || "1068".equals(type) || MessageManager.isReadableType(type))) {
                message.markRead();
            }

            if (mCanReply && !"0".equals(message.getCanReply()) && !UserInfo.isGuest()) {
                mFooterPanel.setVisibility(View.VISIBLE);
            } else {
                mFooterPanel.setVisibility(View.GONE);
            }

            markNotifyRead();
        }
    }

    // Handles picker results. mFooterAllowed is restored for request 4099 whatever the result, and
    // a cancelled mention picker brings the keyboard back. Any result other than -1,
    // Activity.RESULT_OK, and any unknown request goes to the base class.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (requestCode == 4099) {
            mFooterAllowed = true;
        }
        if (resultCode != -1) {
            if (requestCode == 4099) {
                showKeyboard();
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 4097: {
                String text = data.getStringExtra("text");
                if (!StringUtils.isEmpty(text)) {
                    GroupRelationInfo info = GroupRelationInfo.fromJson(text);
                    if (info != null) {
                        hideSoftInput();
                        showProgress(R.string.submitting_data, true);
                        getMessageManager().assignMember(mGroupNumber, mPendingMemberId, getUserId(), info,
                                mPendingMemberName, getMode(), new WeakRefResponseListener(this), null);
                    }
                }
                break;
            }
            case 4099:
                insertAtMembers(data);
                break;
            case 4102:
                onImagesSelected(data);
                break;
            // A picked location: the chosen coordinates are compared with the pending message's
            // location, a distance above the user's sign map area fails with a toast, and a nearer
            // one sends a type "1033" message carrying the position.
            case 32769:
                if (data != null) {
                    double longitude = data.getDoubleExtra("longitude", 0.0);
                    double latitude = data.getDoubleExtra("latitude", 0.0);
                    String address = data.getStringExtra("address");
                    Position position = new Position();
                    position.setLongitude(String.valueOf(longitude));
                    position.setLatitude(String.valueOf(latitude));
                    position.setAddress(address);
                    if (mPendingMessage == null) {
                        hideProgress();
                        break;
                    }
                    MessageInfo.Location location = mPendingMessage.getLocation();
                    if (location != null && !StringUtils.isEmpty(location.getLatitude())
                            && !StringUtils.isEmpty(location.getLongitude())) {
                        if (GeoDistance.haversineDistance(Double.parseDouble(location.getLatitude()),
                                Double.parseDouble(location.getLongitude()), latitude, longitude)
                                > UserManager.getSignMapArea(getActivity(), getUserId())) {
                            showShortToastRes(R.string.sign_out_fail_toast);
                            break;
                        }
                        showProgress(R.string.sign_out_loading, false);
                        Message message = new Message();
                        message.setType("1033");
                        message.setId(Long.valueOf(Long.parseLong(mPendingMessage.getMsgId())));
                        message.setGroupNumber(mGroupNumber);
                        message.setPosition(position);
                        MessageManager.getInstance(getActivity().getApplicationContext())
                                .sendMessage(message, getUserId(), getMode(),
                                        new WeakRefResponseListener(this), MessageManager.getMessagesUri(mGroupNumber));
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    // Routes header, footer and dialog clicks by view id. Most handlers take the message from the
    // view's tag, so those views must have been tagged by updateMessage or showRatingDialog.
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            closeSelf();
        } else if (id == R.id.title_right_img_btn) {
            showMessageMenu();
        } else if (id == R.id.more) {
            showMessageMenu();
        } else if (id == R.id.like) {
            if (mGroupNumber != null) {
                onLikeClick(v);
            }
        } else if (id == R.id.avatar) {
            onAvatarClick(v);
        } else if (id == R.id.name) {
            onNameClick(v);
        } else if (id == R.id.reply) {
            if (mGroupNumber != null && AppConfig.getInstance().isReplyEnabled()) {
                onReplyButtonClick(v);
            }
        } else if (id == R.id.btn_ok) {
            if (mGroupNumber != null) {
                sendReply();
            }
        } else if (id == R.id.card_link_item) {
            MessageInfo info = (MessageInfo) v.getTag();
            if (info != null) {
                int sendStatus = info.getSendStatus();
                // Messages with send status -12, -13 or -14 open no link.
                if (-12 == sendStatus || -13 == sendStatus || -14 == sendStatus) {
                    return;
                }

                String type = info.getType();
                // Type "1018" opens the example screen; other types open their link URL, or the
                // plain URL when no link is set, and "1003" passes true to openWebPage.
                if ("1018".equals(type)) {
                    Intent intent = Example.createIntent(getActivity(), info.getMsgId(),
                            mGroupNumber, getString(R.string.example_detail_title));
                    Example.putCommonExample(intent);
                    startActivity(intent);
                } else {
                    String url = info.getLinkUrl();
                    if (StringUtils.isEmpty(url)) {
                        url = info.getUrl();
                    }
                    if (!StringUtils.isEmpty(url)) {
                        if ("1003".equals(type)) {
                            UIAction.openWebPage(this, getActivity(), url, null, true);
                        } else {
                            UIAction.openWebPage(this, getActivity(), url, null, false);
                        }
                    }
                }
            }
        } else if (id == R.id.business_name) {
            onBusinessNameClick();
        } else if (id == R.id.action_item) {
            onActionItemClick(v, false);
        } else if (id == R.id.vote_title) {
            // Group types 9, 10 and 8 and message type "1047" open nothing from the vote title;
            // "1013" opens the questionnaire result page, and other types open the read members
            // list, with the JSON URL when the ext type is "url".
            if ("9".equals(mGroupType) || "10".equals(mGroupType) || "8".equals(mGroupType)) {
                return;
            }

            MessageInfo info = (MessageInfo) v.getTag();
            if (info != null) {
                String messageId = info.getMsgId();
                String type = info.getType();
                String jsonType = info.getExtType();
                if ("1047".equals(type)) {
                    return;
                }

                if ("1013".equals(type)) {
                    Intent intent = ViewWebPage.createIntent(getActivity(), null,
                            UrlHelper.getUrl("/rest/questionnaire/query/result/%1$s", new Object[]{messageId}));
                    ViewWebPage.setHideMenu(intent);
                    startActivity(intent);
                } else {
                    Intent intent = ReadMember.buildIntent(getActivity(), messageId, mGroupNumber, info.getType());
                    if ("url".equals(jsonType)) {
                        MessageJson json = info.getJson();
                        if (json != null && !StringUtils.isEmpty(json.getUrl())) {
                            ReadMember.setUrl(intent, json.getUrl());
                        }
                    }
                    startActivity(intent);
                }
            }
        } else if (id == R.id.rating_count) {
            MessageInfo info = (MessageInfo) v.getTag();
            if (info != null) {
                showRatingDialog(info);
            }
        } else if (id == R.id.ok) {
            MessageInfo info = (MessageInfo) v.getTag();
            if (info != null && mRatingBar != null) {
                // The rating is cut to an int, and 0 means no star chosen, which only shows a
                // toast.
                int rating = (int) mRatingBar.getRating();
                if (rating == 0) {
                    showShortToastRes(R.string.evaluate_score_empty_toast);
                    return;
                }
                if (mRatingDialog != null && mRatingDialog.isShowing()) {
                    mRatingDialog.dismiss();
                }

                showProgress(R.string.submitting_data, true);

                String msgType = info.getType();
                String url = "/rest/subjectmerge/score.json";
                // Types "1060", "1067" and "120801" post their score to the homework endpoint; all
                // other types use the subject endpoint.
                if ("1060".equals(msgType) || "1067".equals(msgType) || "120801".equals(msgType)) {
                    url = "/business/homework/score.json";
                }
                getMessageManager().submitScore(info.getMsgId(), mGroupNumber, rating, null, getUserId(), url,
                        new WeakRefResponseListener(this));
            }
        } else if (id == R.id.cancel) {
            if (mRatingDialog != null && mRatingDialog.isShowing()) {
                mRatingDialog.dismiss();
            }
        } else if (id == R.id.category_name) {
            MessageInfo info = (MessageInfo) v.getTag();
            String type = info.getType();
            // For these types the parent id from the extension JSON, when present, replaces the
            // message's own. A channel known locally opens directly; otherwise the group is
            // fetched with request id 265 while progress shows. An empty or "0" parent id does
            // nothing.
            if ("106501".equals(type) || "1081".equals(type) || "1084".equals(type) || "1083".equals(type)
                    || "1098".equals(type) || "108501".equals(type) || "1095".equals(type)
                    || "1119".equals(type) || "1126".equals(type)) {
                String parentId = info.getParentId();
                String jsonStr = info.getExtJson();
                if (!StringUtils.isEmpty(jsonStr)) {
                    AppJson appJson = AppJson.fromJson(jsonStr);
                    if (appJson != null && appJson.getParentId() != null) {
                        parentId = String.valueOf(appJson.getParentId());
                    }
                }
                if (!StringUtils.isEmpty(parentId) && !"0".equals(parentId)) {
                    ContentQueries.GroupInfo2 channelInfo = ContentQueries.GroupInfo2.exists(getActivity(),
                            ProviderUris.Group2.uri, parentId, getUserId());
                    if (channelInfo != null) {
                        startActivity(NormalActivity.createChannelIntent(getActivity(),
                                parentId, channelInfo.getNumber(), channelInfo.getName(), mGroupNumber));
                    } else {
                        showProgress(R.string.loading_data, false);
                        hideSoftInput();
                        new GroupManager(getActivity().getApplicationContext()).getGroupInfoByGroupId(265, parentId, getUserId(),
                                new WeakRefResponseListener(this));
                    }
                }
            } else {
                MessageActionHelper.openCategory(this, getActivity(), info, mGroupId, mGroupNumber, mGroupName,
                        mGroupType);
            }
        } else if (id == R.id.live_icon || id == R.id.live_small_icon) {
            // Live views open the channel only for messages whose send status is not -14, -12 or
            // -13.
            MessageInfo message = (MessageInfo) v.getTag();
            if (message != null) {
                int sendStatus = message.getSendStatus();
                if (-14 != sendStatus && -12 != sendStatus && -13 != sendStatus) {
                    startActivity(ChannelMain.newIntent(getActivity(), message.getMsgId(), mGroupId,
                            mGroupNumber));
                }
            }
        } else if (id == R.id.icon) {
            Reply reply = (Reply) v.getTag();
            if (reply != null) {
                startActivity(NormalActivity.createUserProfileIntent(getActivity(), mGroupNumber, mGroupId,
                        String.valueOf(reply.getUserId()), reply.getAvatar(), reply.getUserName()));
            }
        } else if (id == R.id.client) {
            MessageInfo message = (MessageInfo) v.getTag();
            MessageActionHelper.openClient(this, getActivity(), message, mGroupNumber);
        } else if (id == R.id.give_greeting_card_as_present) {
            MessageInfo message = (MessageInfo) v.getTag();
            MessageActionHelper.giveGreetingCard(this, getActivity(), message, mGroupNumber);
        }
    }

    // Reads the screen's arguments. When both group number and message id are empty, the fragment
    // is marked invalid and the activity is finished. The guest check is taken once here for
    // mLoggedIn.
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mGroupId = arguments.getString("group_id");
            mGroupNumber = arguments.getString("group_number");
            mGroupType = arguments.getString("group_type");
            mGroupName = arguments.getString("group_name");
            mMsgId = arguments.getString("msg_id");
            mContentUri = (Uri) arguments.getParcelable("content_uri");
            mLocateReplyId = arguments.getString("position_to_reply_id");
            mGroupOnline = arguments.getBoolean("group_online", false);
        }
        if (StringUtils.isEmpty(mGroupNumber) && StringUtils.isEmpty(mMsgId)) {
            mInvalid = true;
            getActivity().finish();
        }
        mLoggedIn = !UserInfo.isGuest();
    }

    // Releases what the view created: caches, menus, dialogs, the share helper, observers, media
    // items, the audio player, the web view and the read task. Each observer is set to null after
    // unregistering, so registerObservers would register it again for a new view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mViewCache != null) {
            Collection<ArrayList<View>> values = mViewCache.values();
            if (values != null && !values.isEmpty()) {
                for (ArrayList<View> v : values) {
                    if (v != null) {
                        v.clear();
                    }
                }
            }
            mViewCache.clear();
        }

        if (mReplyViews != null) {
            mReplyViews.clear();
        }

        if (mFailedImages != null) {
            mFailedImages.clear();
        }

        if (mPopupMenu != null) {
            mPopupMenu.hide();
        }

        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }

        if (mShareHelper != null) {
            mShareHelper.release(getActivity());
            mShareHelper = null;
        }

        ContentResolver cr = getActivity().getContentResolver();

        if (mMsgObserver != null) {
            cr.unregisterContentObserver(mMsgObserver);
            mMsgObserver = null;
        }

        if (mReplyObserver != null) {
            cr.unregisterContentObserver(mReplyObserver);
            mReplyObserver = null;
        }

        if (mNotifyObserver != null) {
            cr.unregisterContentObserver(mNotifyObserver);
            mNotifyObserver = null;
        }

        if (mCopyMenu != null) {
            mCopyMenu.dismiss();
            mCopyMenu = null;
        }

        if (mDraftMap != null) {
            mDraftMap.clear();
        }

        if (mReplyMenu != null) {
            mReplyMenu.dismiss();
            mReplyMenu = null;
        }

        if (mMessageMenu != null) {
            mMessageMenu.dismiss();
            mMessageMenu = null;
        }

        if (mRatingDialog != null) {
            if (mRatingDialog.isShowing()) {
                mRatingDialog.dismiss();
            }
            mRatingDialog = null;
        }

        if (mMediaItems != null) {
            mMediaItems.clear();
            mMediaItems = null;
        }

        if (mAudioHelper != null) {
            mAudioHelper.release();
        }

        if (mHtmlView != null) {
            mHtmlView.setVisibility(View.GONE);
            mHtmlView.destroy();
        }

        Utility.cancelIfRunning(mNotifyTask);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    // Tapping one's own reply opens its long-press menu instead. Tapping another user's reply
    // opens the input under the key "msgId:userId", shows that user in the hint and scrolls the
    // reply above the input. Nothing happens when replying is not allowed or the reply has no
    // author or name.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!mCanReply) {
            return;
        }
        Reply reply = (Reply) parent.getItemAtPosition(position);
        if (reply == null) {
            return;
        }
        Long replyTo = reply.getUserId();
        if (replyTo == null) {
            return;
        }
        if (String.valueOf(replyTo).equals(getUserId())) {
            onItemLongClick(parent, view, position, id);
        } else {
            String target = reply.getUserName();
            if (!StringUtils.isEmpty(target)) {
                mReplyToId = String.valueOf(replyTo);
                mReplyToName = target;
                openReplyPanel(String.format("%s:%s", mMsgId, replyTo));

                if (mInputEdit != null) {
                    mInputEdit.setHint(getString(R.string.reply_footer_panel_hint_reply_to, target));
                }

                scrollToItem(view, view, position, true);
            }
        }
    }

    // Shows copy for any reply with an id, and delete only for admins and the reply's author. It
    // returns false without a menu when the reply or its id is missing or the menu is already
    // showing; the keyboard is hidden first.
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Reply reply = (Reply) parent.getItemAtPosition(position);
        if (reply == null) {
            return false;
        }
        Long replyId = reply.getId();
        if (replyId == null) {
            return false;
        }
        if (mReplyMenu != null && mReplyMenu.isShowing()) {
            return false;
        }

        if (mListView != null) {
            KeyboardUtils.hideSoftInput(mListView);
        }

        mCopyMsgReplyId = String.valueOf(replyId);
        mCopyMsgId = mMsgId;

        if (mReplyMenu == null) {
            mReplyMenu = new ActionMenu(getActivity());
            mReplyMenu.setOnItemClickListener(this);
        } else {
            mReplyMenu.clear();
        }
        mReplyMenu.addItem(1, R.string.copy);
        mCopyContent = reply.getContent();

        // 回复只允许管理员和发送回复的人员删除
        Long use = reply.getUserId();
        if (mAdmin || (use != null && String.valueOf(use).equals(getUserId()))) {
            mReplyMenu.addItem(2, R.string.delete);
        }

        mReplyMenu.show();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mFooterPanel != null) {
            mFooterPanel.pause();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    // A scroll gesture on the header closes the footer panel, and the gesture is not consumed.
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        hideFooterPanel();
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll of the reply list hides the input; only the idle state leaves it as it is.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mFooterPanel != null) {
            mFooterPanel.hideInput();
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onStop() {
        // Playback stops when the screen is no longer visible.
        super.onStop();

        stopAudio();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    // Builds the list, header and footer. The header holder and gesture detector exist only when
    // showHeader is true. The footer must be set up in this order: face panel, callbacks, keyboard
    // layout, init, then media panel and recorder, before its edit text is used. Invalid fragments
    // skip all of it.
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mInvalid) {
            return;
        }
        if (mGroupName != null) {
            UIAction.setFragmentTitle(this, mGroupName);
        }
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        mKeyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        mKeyboardLayout.setCallback(new KeyboardCallback());

        mListView = (MGSwipeRefreshListView) view.findViewById(R.id.list);
        mListView.getRefreshableView().setOnItemClickListener(this);
        mListView.getRefreshableView().setOnItemLongClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setOnRefreshListener(this);
        // Pull-to-refresh is off; more replies come only through load-more.
        mListView.setCanRefresh(false);
        mListView.setEmptyHeaderLayout(true);

        if (showHeader()) {
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_offical_account_message_header,
                    (ViewGroup) mListView.getRefreshableView(), false);
            mListView.getRefreshableView().addHeaderView(headerView, null, false);

            mGestureDetector = new GestureDetectorCompat(getActivity(), this);

            mHolder = new MessageHeaderHolder(headerView);
            if (mHolder.moreView != null) {
                mHolder.moreView.setOnClickListener(this);
            }
            mHolder.avatarView.setOnClickListener(this);
            mHolder.nameView.setOnClickListener(this);
            mHolder.cardLinkView.setVisibility(View.GONE);
            mHolder.likeView.setOnClickListener(this);
            mHolder.replyView.setOnClickListener(this);

            // The content text view is tagged with this fragment as its tag-click listener, so
            // topic spans can route clicks to onTopicClick (and on to onTagClick).
            mHolder.getContentLayout(true, this, this, this, true, 10000, getActivity(), getUserId())
                    .getTextView().setTag(R.id.tag_on_topic_click_listener, this);

            mVoteTitle = (TextView) headerView.findViewById(R.id.vote_title);
            mVoteTitle.setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.vote_icon).setVisibility(View.VISIBLE);

            mLikeCount = (TextView) headerView.findViewById(R.id.msg_like_count);
            mLikeCount.setVisibility(View.VISIBLE);

            mImagesStub = (ViewStub) headerView.findViewById(R.id.multi_images_stub);
            mHtmlStub = (ViewStub) headerView.findViewById(R.id.html_text_stub);

            mRatingLayout = headerView.findViewById(R.id.ratting_layout);
        }

        mFooterPanel = (FooterPanel) view.findViewById(R.id.footer_panel_stub);
        // 安装所有表情
        mFooterPanel.setupFacePanel();
        mFooterPanel.setMediaPanelCallback(this);
        mFooterPanel.setDetectKeyboardRelativeLayout(mKeyboardLayout);
        mFooterPanel.init();
        mFooterPanel.setupMediaPanel();
        mFooterPanel.setRecordCallback(this);
        mInputEdit = mFooterPanel.getEditText();
        mInputEdit.addFaceWatcher();
        // Group types 5, 8 and 9 get no @-mention typing; the others get the input listener and
        // the mention watcher.
        if (!"5".equals(mGroupType) && !"8".equals(mGroupType) && !"9".equals(mGroupType)) {
            mInputEdit.setInputListener(this);
            mInputEdit.addTextChangedListener(new AtMentionSpans.AtTextWatcher(getActivity()));
        }
        mInputEdit.setMaxLength(1000);
        mFooterPanel.getOkBtn().setOnClickListener(this);
        mFooterPanel.hideInput();

        // 内容和回复之间的分割线
        ImageView divider = new ImageView(getActivity());
        divider.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
        divider.setBackgroundColor(getResources().getColor(R.color.pref_item_divider));
        mListView.getRefreshableView().addHeaderView(divider, null, false);

        mPaddingSmall = KeyboardUtils.dpToPx(getActivity(), 10.0F);
        mPaddingLarge = KeyboardUtils.dpToPx(getActivity(), 14.0F);

        View footer = new View(getActivity());
        footer.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.notify_list_item_height));
        mListView.getRefreshableView().addFooterView(footer, null, false);

        // Guests get no like button or count; the vote title takes the like count's right margin
        // so the header stays aligned.
        if (UserInfo.isGuest()) {
            mHolder.likeView.setVisibility(View.GONE);
            mLikeCount.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) mVoteTitle.getLayoutParams()).rightMargin
                    = ((ViewGroup.MarginLayoutParams) mLikeCount.getLayoutParams()).rightMargin;
        }
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    // Mode 4 is passed with every like, status and send request made here.
    @Override
    protected int getMode() {
        return 4;
    }

    @Override
    protected Uri getListUri() {
        return MessageManager.getMessagesUri(mGroupNumber);
    }

    @Override
    protected MessageManager getMessageManager() {
        if (mRequestManager == null) {
            mRequestManager = MessageManager.getInstance(getActivity().getApplicationContext());
        }
        return mRequestManager;
    }

    /** Hands the keyboard layout's events (shown with its height, hidden, laid out) to the footer. */
    private class KeyboardCallback implements ViewStateListener {
        @Override
        public void onPageChanged(int keyboardHeight) {
            onKeyboardHeightChanged(keyboardHeight);
        }

        @Override
        public void onLayoutChanged(boolean changed, int l, int t, int r, int b) {
            ViewOfficalAccountMessageFragment.this.onLayoutChanged(changed, l, t, r, b);
        }

        /**
         * The value goes to onKeyboardChanged as its state argument, and that method's result is
         * returned.
         */
        @Override
        public boolean isSelectable(int keyboardHeight) {
            return onKeyboardChanged(keyboardHeight);
        }

        @Override
        public boolean isReady() {
            return isAdded();
        }
    }

    // Handles links in the HTML content. Links under the portal URL, or the base URL when no
    // portal is set, whose last segment equals the remote URI of one of this message's photos open
    // the image viewer at that photo's index. Every other link opens a web page screen, and the
    // method returns true in both cases.
    private class MessageWebViewClient extends MGWebView.PageWebViewClient {

        @Override
        public boolean shouldOverrideUrl(MGWebView view, String url) {
            String portalUrl = UserInfo.getInstance().getPortalUrl();
            if (url.startsWith(StringUtils.isEmpty(portalUrl) ? UrlHelper.BASE_URL : portalUrl)) {
                String queryPart = url.substring(url.lastIndexOf('/') + 1);
                if (!StringUtils.isEmpty(queryPart)) {
                    int position = -1;
                    int count = 0;
                    Cursor c = null;
                    try {
                        c = getActivity().getContentResolver().query(ProviderUris.Attachment.uri,
                                new String[]{"rUri"},
                                "msgId=? AND type=? AND userId=?",
                                new String[]{mMsgId, "photo", getUserId()}, "aId ASC");
                        if (c != null) {
                            count = c.getCount();
                            if (count > 0) {
                                int pos = 0;
                                while (c.moveToNext()) {
                                    if (queryPart.equals(c.getString(0))) {
                                        position = pos;
                                        break;
                                    }
                                    pos++;
                                }
                            }
                        }
                    } finally {
                        ContentQueries.closeQuietly(c);
                    }

                    // No matching photo leaves position at -1, and the link opens as a web page.
                    if (position > -1) {
                        Intent intent = ViewImages.createImageByMsgIntent(getActivity(), mMsgId, position);
                        ViewImages.putSaveEnabled(intent, true);
                        if (count > 1) {
                            ViewImages.putShowIndexBar(intent, true);
                        }
                        startActivity(intent);
                        return true;
                    }
                }
            }

            Intent intent = ViewWebPage.createIntent(getActivity(), "", url);
            startActivity(intent);
            return true;
        }
    }
}
