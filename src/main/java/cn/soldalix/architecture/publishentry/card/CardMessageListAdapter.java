/*
 * Extends the message adapter so that a second list of Message2 cards follows the superclass's
 * header, message rows and footer, and draws those cards with MessageCardViewHolder under view
 * type 5. onCreateViewHolder and onBindViewHolder both branch on that type and hand every other
 * type to the superclass. While a card is bound, the adapter passes itself to the holder's
 * attachment, audio, praise and reply views, which read record fields back through Object-typed
 * getters that cast and forward to typed helpers. Listeners and the failed-URI list come in
 * through setters and are read on each bind, so rows bound before a setter runs keep the earlier
 * value until they are bound again.
 */
package cn.soldalix.architecture.publishentry.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.adapter.MessageAdapter;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageCardViewHolder;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.ImageLoadHelper;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class CardMessageListAdapter extends MessageAdapter
        implements AttachmentsView.AttachmentValueGetter, MessageAudiosView.AudioValueGetter,
        PraiseShowView.PraiseDataSource, ReplyListView.AttachmentValueGetter,
        ReplyListView.ValueGetter, ImageLoadingListener {
    /**
     * When true, onLoadingFailed records nothing.
     */
    private boolean imagesPaused;
    /**
     * Resolved once in the constructor and passed to every bindReplies call as the replies' top
     * margin in pixels.
     */
    private final int repliesMarginTop;
    /**
     * Supplied by the caller through setFailedUris, filled by onLoadingFailed and handed to the
     * image and reply binders; while it is null, no failure is recorded.
     */
    private ArrayList<String> failedUris;
    private boolean showTimestamp;
    /**
     * Stays null until setFailedUris receives a non-null list, and is then created only once;
     * until then, binders receive null.
     */
    private ImageLoadHelper imageLoadHelper;
    private ReplyListView.OnExpandClickListener replyClickListener;
    private ReplyListView.OnItemLongClickListener replyLongClickListener;
    private PraiseShowView.PraiseSpan.PraiseClickListener praiseListener;
    private MessageAudiosView.OnAudioClickListener audioListener;
    private MessageAudiosView.OnAudioValueBinder audioPlayListener;
    private ExpandTextLayout.ExpandListener expandListener;
    private AtMentionSpans.AtClickableSpan.AtClickListener headerListener;
    private AttachmentsView.OnAttachmentClickListener attachmentsListener;
    private ReplyListView.OnReplyClickListener replyItemListener;
    private ReplyListView.ValueBinder replyHeaderListener;
    private ReplyListView.OnAudioClickListener replyPraiseListener;
    private String ownerId;
    private final Fragment fragment;
    /**
     * Cards shown after the superclass rows; the list is kept by reference, so changes made
     * elsewhere need a notify call before the RecyclerView sees them.
     */
    public List<Message2> items;
    private final ImagesView.OnImageClickListener imageClickListener;
    /**
     * Passed to bindAudios for every card.
     */
    private ArrayList<View> imageViews;
    /**
     * Passed to bindAttachments for every card.
     */
    private ArrayList<View> itemViews;
    private String parentId;

    /**
     * 构造函数
     *
     * @param context       场景
     * @param source        资源
     * @param fragment      {@link Fragment}
     * @param clickListener 点击事件
     * @param listener      图片点击事件
     */
    public CardMessageListAdapter(Context context, String source, boolean parentAllow,
                                  Fragment fragment, View.OnClickListener clickListener, ImagesView.OnImageClickListener listener, ArrayList<View> itemViews) {
        super(context, source, parentAllow);
        this.fragment = fragment;
        itemClickListener = clickListener;
        imageClickListener = listener;
        this.itemViews = itemViews;
        this.source=source;
        this.repliesMarginTop = context.getResources().getDimensionPixelOffset(R.dimen.card_message_list_item_replies_view_margin_top);
        this.itemViews = new ArrayList<>();
    }


    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

    }

    @Override
    public void onLoadingFailed(String uri, View view, FailReason failReason) {
        // A failure is recorded only when loading is not paused, a reason exists, a list was
        // supplied, the type is IO_ERROR and the cause is a FileNotFoundException; an IO_ERROR
        // with any other cause is ignored.
        if (!imagesPaused && (failReason != null)) {
            if (failedUris != null && (failReason.getType() == FailReason.FailType.IO_ERROR)) {
                Throwable throwable = failReason.getCause();
                if (throwable instanceof FileNotFoundException) {
                    // The contains check keeps each URI in the list once, however many views fail
                    // on it.
                    if (!failedUris.contains(uri)) {
                        failedUris.add(uri);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }

    /**
     * Returns the extension that Utility derives from the record's name; getFileName exposes it to
     * attachment views.
     */
    public String getAvatarUrl(ContentQueries.AttachmentRecord item) {

        return Utility.getFileExtension(item.getName());
    }

    /**
     * Uses getDr() when it is at least 1; otherwise falls back to refId parsed as a long, and
     * keeps the original value if refId is empty or not numeric.
     */
    public long getNumericId(ContentQueries.AttachmentRecord item) {
        long id = item.getDr();
        // For example, getDr() 0 with getSize() "42" gives 42, getDr() 0 with "abc" gives 0, and
        // getDr() 5 gives 5 without reading getSize().
        if (id < 1) {
            String refId = item.getSize();
            if (!StringUtils.isEmpty(refId)) {
                try {
                    id = Long.parseLong(refId);
                } catch (Exception ignored) {
                }
            }
        }
        return id;
    }

    /**
     * Parses getSize() as a long; empty or non-numeric text yields 0 rather than an exception, and
     * getFileSize reports that value.
     */
    public long parseId(ContentQueries.AttachmentRecord item) {
        String refId = item.getSize();
        if (!StringUtils.isEmpty(refId)) {
            try {
                return Long.parseLong(refId);
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    /**
     * Always false, so isDone reports every attachment as not done.
     */
    public boolean isHighlighted(ContentQueries.AttachmentRecord item) {
        return false;
    }

    public String getTitle(ContentQueries.AttachmentRecord item) {
        return item.getType();
    }

    public String getSubtitle(ContentQueries.AttachmentRecord item) {
        return item.getName();
    }

    public String getCommentTitle(Message2.Reply2 item) {
        return item.getFromUserName();
    }

    public String getLabel(ContentQueries.AttachmentRecord item) {
        return item.getType();
    }

    public String getAttachmentSummary(Message2.Praise item) {
        return item.getPersonId();
    }

    public String getSummary(Message2.Praise item) {
        return item.getPersonName();
    }

    public long getCreateTime(ContentQueries.AttachmentRecord item) {
        return item.getCreateTime();
    }

    public int getTypeCode(ContentQueries.AttachmentRecord item) {
        return item.getLs();
    }

    public String getReplyUrl(Message2.Reply2 item) {
        String toUserId = item.getToUserId();
        // The reply-to name is returned only for a non-empty target id that is not "0" and differs
        // from the sender; a target of "0", or a reply to oneself, gives null, which
        // getReplyToName passes on.
        if (!StringUtils.isEmpty(toUserId)
                && !("0".equals(toUserId))
                && !(toUserId.equals(item.getFromUserId()))) {
            return item.getToUserName();
        }
        return null;
    }

    public List getChildItems(Message2.Reply2 item) {
        return item.getAttachments();
    }

    public void setItems(List<Message2> items) {
        // Replaces the list by reference and refreshes every row; getItemCount and
        // onBindViewHolder read this field directly.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setAttachmentsListener(AttachmentsView.OnAttachmentClickListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    public void setExpandListener(ExpandTextLayout.ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public void setAudioListener(MessageAudiosView.OnAudioClickListener listener) {
        this.audioListener = listener;
    }

    public void setAudioPlayListener(MessageAudiosView.OnAudioValueBinder listener) {
        this.audioPlayListener = listener;
    }

    public void setPraiseListener(PraiseShowView.PraiseSpan.PraiseClickListener listener) {
        this.praiseListener = listener;
    }

    public void setReplyPraiseListener(ReplyListView.OnAudioClickListener listener) {
        this.replyPraiseListener = listener;
    }

    public void setReplyHeaderListener(ReplyListView.ValueBinder valueBinder) {
        this.replyHeaderListener = valueBinder;
    }

    public void setReplyItemListener(ReplyListView.OnReplyClickListener listener) {
        this.replyItemListener = listener;
    }

    public void setReplyClickListener(ReplyListView.OnExpandClickListener listener) {
        this.replyClickListener = listener;
    }

    public void setReplyLongClickListener(ReplyListView.OnItemLongClickListener listener) {
        this.replyLongClickListener = listener;
    }

    public void setHeaderListener(AtMentionSpans.AtClickableSpan.AtClickListener listener) {
        this.headerListener = listener;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setFailedUris(ArrayList<String> failedUris) {
        this.failedUris = failedUris;
        // The helper is built around this adapter the first time a non-null list arrives; later
        // calls swap only the list.
        if (failedUris != null && imageLoadHelper == null) {
            imageLoadHelper = new ImageLoadHelper(this);
        }
    }

    public void setImageViews(ArrayList<View> views) {
        this.imageViews = views;
    }

    @Override
    public void setMessages(List<Message> list) {
        super.setMessages(list);
    }

    @Override
    public int getItemCount() {
        // Total rows are the superclass count plus the cards; for example, 5 superclass rows and 3
        // items give 8, and empty items add nothing.
        int msgCount=super.getItemCount();
        if (Utility.isEmpty(items)){
            return msgCount;
        }
        msgCount+=items.size();
        return msgCount;

    }

    @Override
    public int getItemViewType(int position) {

        // Example with a header, a footer and getDataCount() 3: position 0 is type 1, positions 1
        // to 3 are type 0, position 4 is type 2, and 5 onward fall through to card type 5.
        if (position == 0 && headerView != null) {
            return 1;
        } else if (position == getDataCount() + 1 && footerView != null) {
            return 2;
        } else if (position > 0 && hasMessages() && position <= getDataCount()) {
            return 0;
        }
        return 5;
    }

    /**
     * The Object-typed getters below cast to AttachmentRecord, Praise or Reply2 and forward to a
     * helper; an element of another type throws ClassCastException.
     */
    @Override
    public long getAttachmentId(Object item) {
        // The attachment id reported to the view is the record's creation time.
        return getCreateTime((ContentQueries.AttachmentRecord) item);
    }

    @Override
    public int getStatus(Object item) {
        return getTypeCode((ContentQueries.AttachmentRecord) item);
    }

    @Override
    public String getUrl(Object item) {
        return getLabel((ContentQueries.AttachmentRecord) item);
    }

    @Override
    public long getFileSize(Object item) {
        // The size reported comes from parseId, so unparsable size text shows as 0.
        return parseId((ContentQueries.AttachmentRecord) item);
    }

    @Override
    public String getTitle(Object item) {
        // Returns the record's name, through getSubtitle.
        return getSubtitle((ContentQueries.AttachmentRecord) item);

    }


    @Override
    public long getProgress(Object item) {
        // Progress comes from getNumericId: getDr() when it is at least 1, otherwise the parsed
        // size.
        return getNumericId((ContentQueries.AttachmentRecord) item);
    }

    @Override
    public String getFileName(Object item) {
        return getAvatarUrl((ContentQueries.AttachmentRecord) item);

    }


    @Override
    public String getUserId(Object item) {
        return getAttachmentSummary((Message2.Praise) item);

    }

    @Override
    public String getUserName(Object item) {
        return getSummary((Message2.Praise) item);

    }

    @Override
    public String getAttachmentUrl(Object item) {
        // After the cast this resolves to the AttachmentRecord overload, so it returns getType(),
        // not the name that getTitle(Object) returns.
        return getTitle((ContentQueries.AttachmentRecord) item);

    }

    @Override
    public boolean isDone(Object item) {
        return isHighlighted((ContentQueries.AttachmentRecord) item);

    }


    public String getCommentSubtitle(Message2.Reply2 item) {
        // The reply's text body, read by the reply list through getContent.
        return item.getContent();

    }


    @Override
    public String getContent(Object item) {
        return getCommentSubtitle((Message2.Reply2) item);

    }

    @Override
    public String getSenderName(Object item) {
        return getCommentTitle((Message2.Reply2) item);

    }

    @Override
    public String getReplyToName(Object item) {
        return getReplyUrl((Message2.Reply2) item);
    }

    @Override
    public List getReplies(Object item) {
        return getChildItems((Message2.Reply2) item);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int itemViewType = getItemViewType(position);
        // Only type 5 positions are cards; header, footer and message rows, and any position the
        // superclass owns, go to super.
        if (itemViewType == 5) {
            if (holder instanceof MessageCardViewHolder) {
                int headOffset = (headerView == null) ? 0 : 1;
                // Maps the adapter position into items; for example, with a header, a footer and
                // getDataCount() 3, position 5 gives 5 - 2 - 3 = 0, the first card.
                int offset = position - ((footerView == null) ? headOffset : headOffset + 1) - getDataCount();
                Message2 item = items.get(offset);
                String type = item.getType();
                MessageCardViewHolder h = (MessageCardViewHolder) holder;
                // bindActions runs first and sets click listeners on the comment and reply
                // buttons; later steps re-tag those buttons and bind praise and replies again with
                // the same arguments.
                bindActions(item, h);
                bindTopIcon(h.getContentView(), item, h);
                String url = item.getFromUserAvatar();
                // The avatar loads only when a URL exists; otherwise the icon view is left as it
                // is.
                if (url != null) {
                    ImageLoader.loadAvatar(context, url, h.getIconView());
                }
                h.bindTitle(context,item, "", ownerId, null);
                h.summaryView.setTag(item);
                h.bindClassName(context,item, ownerId, itemClickListener);
                h.bindPositionItem(item, itemClickListener);
                h.bindTitleView(item, ownerId);
                h.bindStartTime(context,item);
                h.bindContentText(context,item);
                h.bindEndText(context,item);
                h.bindContentInfo(item, ownerId, null, null);
                bindTitleText(item, h, type);
                // The message is stored as a tag on each clickable view so that the single shared
                // itemClickListener can tell which card was tapped.
                h.resendText.setTag(item);
                h.moreButton.setTag(item);
                h.commentButton.setTag(item);
                h.replyButton.setTag(item);
                // The adapter position is kept under its own tag key beside the message object.
                h.replyButton.setTag(R.id.tag_position,position);
                h.bindRecallState(item);
                h.updateSelectedState(item, source);
                h.bindActionText(item, ownerId, itemClickListener, showTimestamp);
                bindFooter( item, h);
                h.bindDetailClick(item, itemClickListener);
                h.bindCategory(item);
                h.bindDesign(context,item, itemClickListener);
                h.bindAudios(item, false, audioListener,
                        imageViews, this, audioPlayListener);
                // Images are bound with imageLoadHelper and failedUris, which are both null until
                // setFailedUris has been called with a list.
                bindCard(item, h);
                h.bindAttachments(item, this,
                        itemViews, attachmentsListener, false, null, source);
                h.bindPraise(item, this, praiseListener);
                // The adapter is passed twice, once as each reply getter interface it implements.
                h.bindReplies(item, true, this, this, null,
                        replyItemListener, replyClickListener, replyLongClickListener, repliesMarginTop, headerListener, replyPraiseListener, failedUris, imageLoadHelper, replyHeaderListener);
                h.bindActionItem(context,item, itemClickListener, source, parentId, showTimestamp, false);
                h.bindStatusText(item, true, context, itemClickListener, ownerId);
                h.bindSource(context,item);
                // Span clicks are forwarded to itemClickListener with the clicked view; the span
                // data and the span itself are dropped.
                h.bindCommendCard(context,item, (cn.soldalix.groups.utils.ClickableTextSpan.OnSpanClickListener) (data, view, span) -> itemClickListener.onClick(view));

            }
        } else {
            super.onBindViewHolder(holder, position);
        }

    }


    /**
     * 绑定置顶图标
     */
    private void bindTopIcon(View contentView, Message2 item, MessageCardViewHolder h) {
        h.moreButton.setVisibility(View.VISIBLE);
        contentView.setTag(R.id.tag_obj, item);
        if (h.moreButton != null) {
            // The more button shows the top drawable when getIsTop() equals the ENABLED flag
            // value, and the usual more icon otherwise.
            if (Constants.YesNoFlag.ENABLED.intValue() == item.getIsTop()) {
                h.moreButton.setImageResource(R.drawable.bg_top);
            } else {
                h.moreButton.setImageResource(R.drawable.ic_card_message_list_item_more);
            }
        }
    }

    private void bindCard(Message2 item, MessageCardViewHolder h) {
        h.bindImages(item, imageClickListener, imageLoadHelper, failedUris, false, null);
    }
    /**
     * 绑定标题
     */
    private void bindTitleText(Message2 item, MessageCardViewHolder h, String type) {
        int status = item.getLocalStatus();
        // A local status of -13 or -12 takes priority over every type check and shows the sending
        // text.
        if (-13 == status || -12 == status) {
            h.contentText.setText(R.string.send_loading);
        } else if (("1047".equals(item.getType()) || "1072".equals(item.getType()))
                && "3".equals(item.getStatus())) {
            h.contentText.setText(R.string.vc_message_wait_publish);
        } else if ("1161".equals(type) || "1163".equals(type)) {
            String s = item.getMsgJson();
            String msg = "";
            if (StringUtils.isEmpty(s)) {
                msg = StringUtils.nullToEmpty(item.getTitle());
            } else {
                CategoryResp jsonObject = CategoryResp.fromJson3(s);
                if (null == jsonObject) {
                    msg = StringUtils.nullToEmpty(item.getTitle());
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    List<CategoryResp.Category> categories = jsonObject.getCategorys();
                    if (categories != null && !categories.isEmpty()) {
                        // For example, categories "A", "" and "B" with title "T" build "A、B、",
                        // then "A、B", then "A、B  \nT"; empty names are skipped.
                        for (CategoryResp.Category category : categories) {
                            if (!StringUtils.isEmpty(category.getName())) {
                                stringBuilder.append(category.getName());
                                stringBuilder.append("、");
                            }
                        }
                        // Removes the trailing separator; when no name was appended, the builder
                        // is empty and nothing is removed.
                        if (stringBuilder.length() > 1) {
                            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                        }
                        stringBuilder.append("  ");
                    }

                    // The title goes on its own line only when it is non-empty, so an empty title
                    // leaves just the category line.
                    if (!StringUtils.isEmpty(StringUtils.nullToEmpty(item.getTitle()))) {
                        stringBuilder.append("\n");
                        stringBuilder.append(StringUtils.nullToEmpty(item.getTitle()));
                    }

                    msg = stringBuilder.toString();

                    // Multi-line mode is switched on only in this parsed branch; the title-only
                    // fallbacks leave the view's current mode.
                    h.contentText.setSingleLine(false);
                }

            }
            h.contentText.setText(msg);
        } else {
            // Any other message shows its creation time as a Chinese year-month string on a single
            // line.
            h.contentText.setText(DateTimeUtil.formatYearMonthChinese(context, new java.util.Date(item.getCreateTime())));
            h.contentText.setSingleLine(true);
        }

    }


    private void bindFooter(Message2 item, MessageCardViewHolder h) {
        // The superclass body binder receives the fragment, the header and expand listeners and
        // the source; the remaining arguments are passed as literals.
        h.bindMessageBodyDefault(fragment, item,context, 0, null, headerListener, expandListener, null, null, false, null, 7, null,source);
    }
    /**
     * 绑定点击事件
     *
     * @param item 数据
     * @param h    {@link MessageCardViewHolder}
     */
    private void bindActions(Message2 item, MessageCardViewHolder h) {
        // The selected state is refreshed here and again later in onBindViewHolder with the same
        // source.
        h.updateSelectedState(item, source);
        h.commentButton.setTag(item);
        h.commentButton.setOnClickListener(itemClickListener);
        h.bindPraise(item, this, praiseListener);
        h.replyButton.setTag(item);
        h.replyButton.setOnClickListener(itemClickListener);
        h.bindReplies(item, true, this, this, null,
                replyItemListener, replyClickListener, replyLongClickListener, repliesMarginTop, headerListener, replyPraiseListener, failedUris, imageLoadHelper, replyHeaderListener);
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 5 inflates the card layout, matching onBindViewHolder's expectation of a
        // MessageCardViewHolder for that type.
        if (viewType == 5) {
            View view = LayoutInflater.from(context).inflate(R.layout.card_message_list_item, parent, false);
            holder = new MessageCardViewHolder(view);
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

}
