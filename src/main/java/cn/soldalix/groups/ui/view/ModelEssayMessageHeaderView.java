/*
 * Shows the header of one model-essay message in a group, read from the local message content
 * provider and fetched from the server when the row is missing. bindData stores the ids, registers
 * a content observer once and queries the row through queryMessage. If the row is missing it hides
 * the view and sends request 1034; otherwise it fills the title, the author line, an HTML or plain
 * body and the section label. A successful 1034 response that leaves the row queryable posts
 * message 0 to the handler, and handleMessage then reruns bindData with the stored arguments.
 * onFinishInflate must have bound the child views before bindData fills them, and release detaches
 * the observer and the handler.
 */
package cn.soldalix.groups.ui.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import okhttp3.RequestBody;

/**
 * 范文消息头部view
 */
public class ModelEssayMessageHeaderView extends LinearLayout implements Handler.Callback, Response.ResponseListener {

    /**
     * Fragment passed to bindData; it supplies the string resources, and its isAdded state decides
     * whether onResponse acts.
     */
    protected BaseResponseFragment host;
    protected String groupNo;
    protected String groupId;
    protected String messageId;
    protected Uri contentUri;
    protected boolean manager;
    protected String userType;
    protected String extraOne;
    protected String extraTwo;
    private ContentChangeObserver observer;
    protected String userId;
    /**
     * Uses this view as its callback, so any message it delivers runs handleMessage and rebinds;
     * release sets it to null.
     */
    private Handler handler = new Handler(this);
    private TextView titleText;
    private TextView authorInfoText;
    private ExpandTextView contentText;
    private MGWebView webView;
    private View sectionView;
    private TextView sectionTitleText;
    /**
     * When true, bindData reveals the section row; onFinishInflate starts that row hidden.
     */
    private boolean showSection;
    /**
     * Last row found by bindData; it stays null while the message is only being fetched, and the
     * getters return null in that state.
     */
    protected Message2 simpleMessage;
    /**
     * Only the values "1181" and "1186" change what bindData shows; with any other value bindData
     * sets neither the title nor a body.
     */
    private String messageType;

    /**
     * Column order here fixes the cursor indices read in queryMessage; adding, removing or moving
     * a column means renumbering every cursor read there.
     */
    private final String[] projection = new String[]{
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
            "iss",
            "hC",
            "re",
    };

    public ModelEssayMessageHeaderView(Context context) {
        super(context);
    }

    public ModelEssayMessageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModelEssayMessageHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ModelEssayMessageHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Registers at most once per view, so later bindData calls, including the rebind from
     * handleMessage, skip registration. The URI is built from groupNo, which bindData assigns
     * before calling this. Descendant URIs are watched too, because notifyForDescendants is true.
     */
    private void registerObserver(String msgId) {
        Context context = getContext();
        ContentResolver r = context.getContentResolver();
        if (observer == null) {
            observer = new ContentChangeObserver(handler, 0x1001);
            r.registerContentObserver(MessageManager.getMessageUri(groupNo, msgId), true, observer);
        }
    }

    /**
     * Does nothing when bindData never registered an observer.
     */
    private void unregisterObserver() {
        if (observer != null) {
            Context context = getContext();
            ContentResolver r = context.getContentResolver();
            r.unregisterContentObserver(observer);
        }
    }

    /**
     * Returns the first row matching the stored messageId, groupNo and userId whose status is not
     * 'd', mapped into a Message2. Returns null when nothing matches or the provider gives no
     * cursor. contentUri and the three ids must be set first, which bindData does. The cursor is
     * closed on every path, including exceptions thrown while mapping.
     */
    protected Message2 queryMessage() {
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(contentUri, projection,
                    "msgId=? AND gNo=? AND status NOT IN ('d') AND userId=?",
                    new String[]{messageId, groupNo, userId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                Message2 message = new Message2();
                // Indices follow projection: 0 is msgId, 5 is cTime read as a long, 28 is iss read
                // as an int, and 30 is re.
                message.setMsgId(cursor.getString(0));
                message.setFromUserId(cursor.getString(1));
                message.setFromUserName(cursor.getString(2));
                message.setFromUserAvatar(cursor.getString(3));
                message.setContent(cursor.getString(4));
                message.setCreateTime(cursor.getLong(5));
                message.setLocalStatus(cursor.getInt(6));
                message.setType(cursor.getString(7));
                message.setTitle(cursor.getString(8));
                message.setExtensionType(cursor.getString(9));
                message.setExtension(cursor.getString(10));
                message.setBusinessName(cursor.getString(11));
                message.setReaded(cursor.getInt(12));
                message.setReadCount(cursor.getInt(13));
                message.setLikeCount(cursor.getInt(14));
                message.setGroupName(cursor.getString(15));
                message.setGroupNumber(cursor.getString(16));
                message.setCategoryId(cursor.getString(17));
                message.setCategoryName(cursor.getString(18));
                message.setReviewCount(cursor.getInt(19));
                message.setScore(cursor.getString(20));
                message.setBehavior(cursor.getString(21));
                message.setFromClientId(cursor.getString(22));
                message.setSourceMsgId(cursor.getString(23));
                message.setMsgType(cursor.getString(24));
                message.setMsgJson(cursor.getString(25));
                message.setStatus(cursor.getString(26));
                message.setIsPrivate(cursor.getString(27));
                message.setIsScore(cursor.getInt(28));
                message.setHtmlContent(cursor.getString(29));
                message.setRemark(cursor.getString(30));
                return message;
            } else {
                return null;
            }
        } finally {
            ContentQueries.closeQuietly(cursor);
        }
    }

    /**
     * Can be called again with the same arguments; handleMessage does so after a fetch. A
     * contentUri given through setContentUri before the first call is kept; otherwise it is
     * derived from groupNo once and reused.
     */
    public void bindData(BaseResponseFragment host, String userId, String msgId, String groupId, String groupNo, String extraTwo, String extraOne) {
        this.messageId = msgId;
        this.groupId = groupId;
        this.groupNo = groupNo;
        this.extraTwo = extraTwo;
        this.extraOne = extraOne;
        this.host = host;
        this.userId = userId;
        registerObserver(msgId);
        if (contentUri == null) {
            contentUri = MessageManager.getMessagesUri(this.groupNo);
        }
        Message2 message2 = queryMessage();

        // No local row: the header stays hidden until the server answer lets queryMessage find it.
        if (message2 == null) {
            setVisibility(GONE);
            MessageRequest messageRequest = new MessageRequest();
            // An empty msgId leaves the request without an id; a non-numeric one makes
            // Long.valueOf throw NumberFormatException.
            if (!StringUtils.isEmpty(msgId)) {
                messageRequest.setMsgId(Long.valueOf(msgId));
            }
            UserInfo userInfo = UserInfo.getInstance();
            // The request's user is the logged-in UserInfo user, while queryModel below receives
            // the userId argument.
            messageRequest.setUserId(Long.valueOf(userInfo.getUserId()));
            messageRequest.setDepartment(userInfo.getDepartment());
            messageRequest.setGroupNumber(groupNo);
            messageRequest.setUuid(MessageManager.newUuid());
            String ruestJson = GsonUtil.getGson().toJson(messageRequest);
            RequestBody body = null;
            // A blank JSON string leaves body null, and that null is passed on to queryModel.
            if (!StringUtils.isEmpty(ruestJson)) {
                body = Utility.buildJsonRequestBody(ruestJson);
            }
            // Request id 1034 must match the case in onResponse that triggers the rebind.
            MessageManager.getInstance(MGApp.getInstance().getApplicationContext()).queryModel(userId, 1034,
                    messageId, groupNo, body, new WeakRefResponseListener(this));
        } else {
            simpleMessage = message2;
            setVisibility(VISIBLE);
            // The title source depends on the type: "1181" takes it from the row's title column,
            // and "1186" takes it from the msgJson record parsed below.
            if ("1181".equals(messageType) && !StringUtils.isEmpty(message2.getTitle())) {
                titleText.setVisibility(VISIBLE);
                titleText.setText(StringUtils.nullToEmpty(message2.getTitle()));
            }
            // str stays null only when msgJson is empty or does not parse; once a record parses,
            // either the author or the default creator string is appended.
            StringBuilder str = null;
            if (!StringUtils.isEmpty(message2.getMsgJson())) {
                DataRecord dataRecord = DataRecord.parse(message2.getMsgJson());
                if (dataRecord != null) {
                    if ("1186".equals(messageType) && !StringUtils.isEmpty(dataRecord.getTitle())) {
                        titleText.setVisibility(VISIBLE);
                        titleText.setText(StringUtils.nullToEmpty(dataRecord.getTitle()));
                    }
                    if (!StringUtils.isEmpty(dataRecord.getAuthor())) {
                        if (str == null) {
                            str = new StringBuilder();
                        }
                        str.append(dataRecord.getAuthor());
                    } else {
                        if (str == null) {
                            str = new StringBuilder();
                        }
                        str.append(host.getString(R.string.model_essay_default_creater));
                    }
                    if (!StringUtils.isEmpty(dataRecord.getSchoolClass())) {
                        if (str == null) {
                            str = new StringBuilder();
                        }
                        // Two spaces separate author and class: author A with class 2B gives "A
                        // 2B", which is then formatted into model_essay_creater.
                        str.append("  ").append(dataRecord.getSchoolClass());
                    }
                }
            }
            if (!(str == null || StringUtils.isEmpty(str.toString()))) {
                authorInfoText.setVisibility(VISIBLE);
                authorInfoText.setText(host.getString(R.string.model_essay_creater, str.toString()));
            }
            // Only "1181" renders HTML. Both newline kinds become <br>, so "a\r\nb" becomes
            // "a<br><br>b".
            if ("1181".equals(messageType) && !StringUtils.isEmpty(message2.getHtmlContent())) {
                String content = message2.getHtmlContent();
                if (content.contains("\n")) {
                    content = content.replaceAll("\\n", "<br>");
                }
                if (content.contains("\r")) {
                    content = content.replaceAll("\\r", "<br>");
                }

                // The web view settings are applied on every bind that reaches this point, before
                // the content is loaded.
                if (webView != null) {
                    webView.setVisibility(VISIBLE);
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setSupportZoom(false);
                    settings.setDomStorageEnabled(true);
                    webView.setWebViewClient(new MGWebView.PageWebViewClient());
                }
                Utility.loadHtmlContent(webView, content);
            } else if ("1186".equals(messageType)) {
                contentText.setVisibility(VISIBLE);
                contentText.setText(StringUtils.nullToEmpty(message2.getContent()));
            }
            // The label is the read-model-essay string for "1181" and empty for every other type.
            if (showSection) {
                sectionView.setVisibility(VISIBLE);
                sectionTitleText.setText("1181".equals(messageType) ?
                        host.getString(R.string.read_model_essay) : "");
            }
        }
    }

    /**
     * Call when the view is discarded. Afterwards handler is null, so onResponse no longer
     * triggers a rebind. Only queued messages with code 0 are removed.
     */
    public void release() {
        unregisterObserver();
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
    }

    /**
     * Null until bindData has found a local row.
     */
    public String getFromUserId() {
        return simpleMessage == null ? null : simpleMessage.getFromUserId();
    }

    public String getMsgType() {
        if (simpleMessage != null) {
            return simpleMessage.getMsgType();
        }
        return null;
    }

    public TextView getSectionText() {
        return sectionTitleText;
    }

    public Message2 getSimpleMessage() {
        return simpleMessage;
    }

    /**
     * Ignores the message contents and rebinds with the stored arguments; it does nothing while
     * host is null, that is, before the first bindData. Returning false lets the Handler's own
     * handleMessage run as well, which does nothing for a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (host != null) {
            bindData(host, userId, messageId, groupId, groupNo, extraTwo, extraOne);
        }
        return false;
    }

    /**
     * Looks up the children by id, so the inflated layout must contain all six ids with these view
     * types. The section row stays hidden until bindData runs with showSection set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = (TextView) findViewById(R.id.title);
        authorInfoText = (TextView) findViewById(R.id.author_info);
        contentText = (ExpandTextView) findViewById(R.id.content_text);
        webView = (MGWebView) findViewById(R.id.webview);
        sectionView = findViewById(R.id.section);
        sectionTitleText = (TextView) findViewById(R.id.section_title);
        sectionView.setVisibility(View.GONE);
    }

    /**
     * Rebinds only when all of these hold: the host fragment is still added, the server code is 1,
     * the message list is present, release has not run, and the row is now in the local provider.
     * The rebind is posted through the handler rather than made by calling bindData here.
     */
    @Override
    public void onResponse(Response response) {
        if (host.isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 1034: {
                    MessageListResp resp = (MessageListResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        if (resp.getMessages() != null && handler != null && queryMessage() != null) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Overrides the groupNo-based default when set before bindData; a later call changes the URI
     * used by later queries.
     */
    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    /**
     * Set this before bindData, which reads it to choose the title and the body.
     */
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * Read only in bindData, so set it before binding.
     */
    public void setShowSection(boolean showSection) {
        this.showSection = showSection;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
