/*
 * Binds Message2 cards into resourse_card_item rows through
 * MessageListAdapter.CardMessageViewHolder, choosing title, icon, buttons, status text and an
 * action entry from the message type, status, sender and the screen's flags. The adapter is also
 * the value source that the card's child views read from: attachment, audio, praise and reply
 * views call back through the interface methods, which cast the passed object to an
 * AttachmentRecord, Reply2 or Praise. Flags and listeners come in through setters and are read on
 * each bind; only setSelected refreshes the list itself. App names and icons come from
 * resourceInfos keyed by type, with icons cached in displayCache, and image loads that fail with a
 * missing file are recorded in the caller's failedUrls list.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImageLoadHelper;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * 资源卡片列表适配器
 * </p>
 */
public class ResourceCardAdapter extends GenericListAdapter<Message2>
        implements AttachmentsView.AttachmentValueGetter, MessageAudiosView.AudioValueGetter,
        PraiseShowView.PraiseDataSource, ReplyListView.AttachmentValueGetter,
        ReplyListView.ValueGetter, MessageHeaderView.AppInfoProvider,
        ImageLoadingListener {

    /**
     * Shared by the comment, reply, more and action-entry views, each of which gets the Message2
     * as its tag, so one listener can tell the item from the view.
     */
    private final View.OnClickListener clickListener;
    private ImagesView.OnImageClickListener imageCallback;
    private int marginTop;
    private HashMap<String, ArrayList<View>> viewCache;
    private ArrayList<View> extraViews;
    private ArrayList<View> itemViews;
    private ReplyListView.OnReplyClickListener replyClickListener;
    private ReplyListView.OnExpandClickListener expandClickListener;
    private ReplyListView.OnItemLongClickListener itemLongClickListener;
    private AtMentionSpans.AtClickableSpan.AtClickListener atClickListener;
    private ReplyListView.OnAudioClickListener audioClickListener;
    private ReplyListView.ValueBinder valueBinder;
    /**
     * List owned by the caller; onLoadingFailed appends to it, and binds pass it on to the image
     * and reply views.
     */
    private ArrayList<String> failedUrls;
    private ImageLoadHelper imageLoadHelper;
    private boolean ignoreFailures;
    private boolean showCount;
    private AttachmentsView.OnAttachmentClickListener attachmentListener;
    private ExpandTextLayout.ExpandListener expandListener;
    private MessageAudiosView.OnAudioClickListener audioCallback;
    private MessageAudiosView.OnAudioValueBinder audioValueBinder;
    private PraiseShowView.PraiseSpan.PraiseClickListener praiseCallback;
    /**
     * Matched against the message id as a string, so msgId 42 matches the entry "42".
     */
    private ArrayList<String> selectedIds;
    /**
     * Passed to the status-text and keyword binds.
     */
    private String defaultText;
    /**
     * Maps a message type to its group app record, which supplies app names and icons.
     */
    private HashMap<String, ContentQueries.GroupAppRecord> resourceInfos;
    /**
     * Maps a type to a two-entry array of logo and pressed icon; getAppInfo fills it lazily, and
     * setResourceInfos empties it whenever the map changes.
     */
    private HashMap<String, String[]> displayCache;
    private boolean highlightSelected;
    /**
     * Compared with the sender id to pick own-message labels, and passed to the body and
     * attachment binds.
     */
    private String userId;
    private Fragment fragment;
    private boolean compactPadding;
    /**
     * On by default, so the time line is filled unless a screen turns it off.
     */
    private boolean showStatus = true;
    private boolean selectable;

    public ResourceCardAdapter(Fragment fragment, Context context,
                               View.OnClickListener clickListener,
                               ImagesView.OnImageClickListener imageClickListener,
                               String userId,
                               ArrayList<View> extraViews) {
        super(context);

        this.fragment = fragment;
        this.clickListener = clickListener;
        this.imageCallback = imageClickListener;
        this.itemViews = extraViews;
        this.userId = userId;
        // Top margin for the reply list, read once from resources and handed to bindReplies.
        marginTop = context.getResources().getDimensionPixelOffset(R.dimen.card_message_list_item_replies_view_margin_top);

        itemViews = new ArrayList<View>();
    }

    /**
     * On by default: the more button shows and the sender name is not appended to the title.
     */
    private boolean showActions = true;
    private boolean showFooter;
    private boolean readOnly;
    /**
     * Role codes compared as strings; "2" and "3" change the action labels below.
     */
    private String userRole;
    private boolean tradPublishEnabled;
    /**
     * Gates the action entry below the card; on by default.
     */
    private boolean allowActions = true;
    /** Whether the user is a member of the group; only members comment and reply. */
    private boolean hasGroupMember = true;
    /** Ids of the messages whose text the user expanded; they open expanded again. */
    private ArrayList<String> expandedIds;

    /**
     * Progress here is the record's sort time, with the size string as a fallback; see sortTimeOf.
     */
    @Override
    public long getProgress(Object o) {
        return sortTimeOf((ContentQueries.AttachmentRecord) o);
    }

    /**
     * Both url getters return the record's type string.
     */
    @Override
    public String getUrl(Object o) {
        return getGNoOf((ContentQueries.AttachmentRecord) o);
    }

    @Override
    public long getAttachmentId(Object o) {
        return idOf((ContentQueries.AttachmentRecord) o);
    }

    @Override
    public int getStatus(Object o) {
        return statusOf((ContentQueries.AttachmentRecord) o);
    }

    @Override
    public String getAttachmentUrl(Object o) {
        return gNoOf((ContentQueries.AttachmentRecord) o);
    }

    /**
     * Returns false for every record, since isSelectable returns a constant.
     */
    @Override
    public boolean isDone(Object o) {
        return isSelectable((ContentQueries.AttachmentRecord) o);
    }

    /**
     * The file size comes from parseRefId, which parses the size string and yields 0 when it is
     * empty or not a number.
     */
    @Override
    public long getFileSize(Object o) {
        return parseRefId((ContentQueries.AttachmentRecord) o);
    }

    @Override
    public String getTitle(Object o) {
        return fileNameOf((ContentQueries.AttachmentRecord) o);
    }

    /**
     * Returns the extension taken from the file name, not the full name; getTitle returns the name
     * itself.
     */
    @Override
    public String getFileName(Object o) {
        return extensionOf((ContentQueries.AttachmentRecord) o);
    }

    /**
     * The reply getters expect a Message2.Reply2; any other object throws ClassCastException at
     * the cast.
     */
    @Override
    public List getReplies(Object o) {
        return getAttachmentsOf((Message2.Reply2) o);
    }

    /**
     * Null unless the reply targets a different, real user; see getReplyToNameOf.
     */
    @Override
    public String getReplyToName(Object o) {
        return getReplyToNameOf((Message2.Reply2) o);
    }

    @Override
    public String getSenderName(Object o) {
        return getSenderNameOf((Message2.Reply2) o);
    }

    @Override
    public String getContent(Object o) {
        return getContentOf((Message2.Reply2) o);
    }

    /**
     * The praise getters expect Message2.Praise items.
     */
    @Override
    public String getUserId(Object o) {
        return praiseUserIdOf((Message2.Praise) o);
    }

    @Override
    public String getUserName(Object o) {
        return praiseUserNameOf((Message2.Praise) o);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        MessageListAdapter.CardMessageViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.resourse_card_item, parent, false);
            // Compact padding zeroes the bottom padding, and it is applied only when a view is
            // inflated.
            if (compactPadding) {
                convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
                        convertView.getPaddingRight(), 0);
            }
            holder = new MessageListAdapter.CardMessageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageListAdapter.CardMessageViewHolder) convertView.getTag();
        }

        cn.soldalix.groups.logic.model.Message2 message2 = getItem(position);

        String type = message2.getType();
        String title = null;
        // The first row gets top and bottom padding when the count is shown without a footer, or
        // when selection is highlighted; its left and right padding become 0.
        if (position == 0) {
            if ((!showFooter && showCount) || highlightSelected) {
                convertView.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_top),
                        0, context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_top));
            }
        }
        // With a footer, each row of a non-empty list keeps only bottom padding, which replaces
        // the first-row padding set just above.
        if (showFooter) {
           if (getItems() != null && getItems().size() > 1) {
               convertView.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_bottom));
           } else if (getItems() != null && getItems().size() == 1){
               convertView.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.list_item_padding_bottom));
           }
        }

        // Uses the already-parsed record when there is one and otherwise parses the raw JSON; with
        // no JSON the record stays null and the app info path below is used.
        DataRecord dataRecord = message2.getMsgJsonObject();
        if (dataRecord == null) {
            if (!StringUtils.isEmpty(message2.getMsgJson())) {
                dataRecord = DataRecord.parse(message2.getMsgJson());
            }
        }
        if (dataRecord != null) {
            // These four types take their name and icon from the app info for their type, ignoring
            // any category in the record; other types use the record's category and fall back to
            // app info when it has none.
            if (!StringUtils.isEmpty(type)
                    && ("1072".equals(type) || "1156".equals(type) || "1043".equals(type)
                    || "1151".equals(type))) {
                title = appNameOf(message2.getType());
                String[] array = getAppInfo(message2, message2.getType());
                // The icon url is taken only from a two-entry array; getAppInfo returns null for
                // an unknown type, so the icon is then displayed with a null url.
                String url = array != null && array.length == 2 ? array[0] : null;
                ImageDisplayUtils.displayPlain(holder.avatarView, url);
            } else {
                CategoryResp.Category category = dataRecord.getCategory();
                if (category != null) {
                    String src = category.getLogo();
                    title = category.getName();
                    ImageDisplayUtils.displayPlain(holder.avatarView, src);
                } else {
                    title = appNameOf(message2.getType());
                    String[] array = getAppInfo(message2, message2.getType());
                    String url = array != null && array.length == 2 ? array[0] : null;
                    ImageDisplayUtils.displayPlain(holder.avatarView, url);
                }
            }
        } else {
            title = appNameOf(message2.getType());
            String[] array = getAppInfo(message2, message2.getType());
            String url = array != null && array.length == 2 ? array[0] : null;
            ImageDisplayUtils.displayPlain(holder.avatarView, url);
        }

        // For these types the row's selected state follows selectedIds, and the title may gain the
        // message title and the sender name.
        if ("1047".equals(type) || "1069".equals(type) || "1002".equals(type) || "1072".equals(type)
                || "1074".equals(type) || "1156".equals(type) || "1043".equals(type)
                || "1151".equals(type)) {
            holder.rootView.setSelected(true);
            if (selectedIds != null && selectedIds.contains(String.valueOf(message2.getMsgId()))) {
                holder.rootView.setSelected(true);
            } else {
                holder.rootView.setSelected(false);
            }
            if ("1002".equals(type)) {
                // The message title is prefixed with no separator: title "Unit 3" and app name
                // "Tasks" give "Unit 3Tasks", and a null app name gives just "Unit 3".
                title = String.format("%s%s", StringUtils.nullToEmpty(message2.getTitle()), title != null ? title : "");
            }
            // Without actions, the sender is appended after a middle dot: "Tasks" and sender "S"
            // give "Tasks·S"; an empty title gives "S" with no dot, and a null title gives just
            // the sender.
            if (!showActions && !StringUtils.isEmpty(message2.getFromUserName())) {
                if (title != null) {
                    if (title.length() > 0) {
                        title = String.format("%s·", title);
                    }
                    title += message2.getFromUserName();
                } else {
                    title = message2.getFromUserName();
                }
            }
        }
        holder.businessName.setText(StringUtils.nullToEmpty(title));
        // The comment and reply controls need a footer, a writable list and group membership; when
        // any of these is missing they are hidden, and praise and replies are not bound.
        if (!showFooter || readOnly || !hasGroupMember) {
            holder.commentButton.setVisibility(View.GONE);
            holder.replyButton.setVisibility(View.GONE);
        } else {
            holder.updateSelectedState(message2, userId);
            holder.commentButton.setTag(message2);
            holder.commentButton.setOnClickListener(clickListener);
            holder.bindPraise(message2, this, praiseCallback);
            holder.replyButton.setTag(message2);
            holder.replyButton.setOnClickListener(clickListener);

            // The adapter passes itself twice, as the attachment getter and as the value getter
            // for reply rows.
            holder.bindReplies(message2, true, this, this, viewCache,
                    replyClickListener, expandClickListener, itemLongClickListener,
                    marginTop, atClickListener, audioClickListener, failedUrls, imageLoadHelper,
                    valueBinder);
        }

        if (showActions) {
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setOnClickListener(clickListener);
            holder.moreButton.setTag(message2);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }

        // Body, images, audios and attachments are bound for every row, whatever the flags;
        // expandedIds lets the body reopen expanded for ids the screen kept.
        holder.bindMessageBodyDefault(fragment, message2, context, 0, null, null, expandListener, expandedIds, null, false, null, 7, null, userId);
        holder.bindImages(message2, imageCallback, imageLoadHelper, failedUrls, false, null);
        holder.bindAudios(message2, true, audioCallback, extraViews, this, audioValueBinder);
        holder.bindAttachments(message2, this, itemViews, attachmentListener, false, null, userId);
        // With the count shown, footer screens show the status text and other screens show the
        // collect count formatted into the recommend string.
        if (holder.infoView != null) {
            if (showCount) {
                holder.infoView.setVisibility(View.VISIBLE);
                if (showFooter) {
                    holder.bindStatusText(message2, true, context, clickListener, defaultText);
                } else {
                    holder.infoView.setText(context.getString(R.string.recommend_resource_count_fmt, message2.getCollectCount()));
                }
            } else {
                holder.infoView.setVisibility(View.GONE);
            }
        }

        // Type 1002 already has its message title in the header title, so only other types show it
        // in the content text.
        if (!"1002".equals(type)) {
            TextView contentText = null;
            // Type 1181 swaps the header top for the model title and keyword view; other types
            // show the header top and hide the model title, so a recycled row is reset either way.
            if ("1181".equals(type)) {
                holder.bindKeyWordView(context, message2, defaultText, null);
                contentText = holder.inflateAtView(true, (AtMentionSpans.AtClickableSpan.AtClickListener) null);
                if (holder.headerTopView != null) {
                    holder.headerTopView.setVisibility(View.GONE);
                }
                if (holder.modelTitleView != null) {
                    holder.modelTitleView.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.headerTopView != null) {
                    holder.headerTopView.setVisibility(View.VISIBLE);
                }
                if (holder.modelTitleView != null) {
                    holder.modelTitleView.setVisibility(View.GONE);
                }
                contentText = holder.inflateAtView(true, (AtMentionSpans.AtClickableSpan.AtClickListener) null);
            }

            if (contentText != null) {
                // An empty message title hides the text view instead of leaving a blank line.
                if (StringUtils.isEmpty(message2.getTitle())) {
                    contentText.setVisibility(View.GONE);
                } else {
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText(message2.getTitle());
                }
            }
        }

        String status = message2.getStatus();
        // Status "3" is checked before the publish flag; status "1" shows the trad-publish text
        // only when that flag is on; anything else shows the relative day, or nothing when the
        // create time equals -888.
        if (showStatus) {
            if (holder.timeText != null) {
                if ("3".equals(status)) {
                    holder.timeText.setText(R.string.vc_message_wait_publish);
                } else if (tradPublishEnabled && "1".equals(status)) {
                    holder.timeText.setText(R.string.vc_message_trad_publish);
                } else {
                    if (message2.getCreateTime() != -888L) {
                        holder.timeText.setText(DateTimeUtil.formatRelativeDay(context, message2.getCreateTime()));
                    } else {
                        holder.timeText.setText("");
                    }
                }
            }
        }

        // The action entry below the card is shown for the four action types when actions are
        // allowed, or for type 1002 on writable footer screens; otherwise it is hidden.
        View contentView = holder.getPlanEntryView(true);
        if (contentView != null) {
            boolean visibility = false;
            if ("1047".equals(type)
                    || "1069".equals(type)
                    || "1073".equals(type)
                    || "1208".equals(type)) {
                if (allowActions) {
                    visibility = true;
                }
            }

            if (visibility) {
                contentView.setTag(message2);
                contentView.setOnClickListener(clickListener);
                TextView operationText = holder.getPrimaryKeyView(true);
                contentView.setVisibility(View.VISIBLE);

                if (operationText != null) {
                    // Types 1073 and 1208 always read as detail. For 1047 and 1069 with a role
                    // set, the label is detail when the role is "2", the user sent the message or
                    // it is marked read, and the start-question label otherwise; with no role the
                    // label is detail.
                    if ("1073".equals(type)
                            || "1208".equals(type)) {
                        operationText.setText(R.string.vc_lib_message_action_detail);
                    } else {
                        if (!StringUtils.isEmpty(userRole)) {
                            if ("1047".equals(type) || "1069".equals(type)) {
                                String fromUserId = message2.getFromUserId();
                                if ("2".equals(userRole)
                                        || StringUtils.nullSafeEquals(fromUserId, userId)
                                        || Constants.EnableFlag.ENABLED.intValue() == message2.getReaded()) {
                                    operationText.setText(R.string.praxis_action_detail);
                                } else {
                                    operationText.setText(R.string.praxis_start_question);
                                }
                            } else {
                                operationText.setText(R.string.praxis_action_detail);
                            }
                        } else {
                            operationText.setText(R.string.praxis_action_detail);
                        }
                    }
                }
            } else if ("1002".equals(type) && allowActions && showFooter && !readOnly) {
                contentView.setTag(message2);
                contentView.setOnClickListener(clickListener);
                TextView operationText = holder.getPrimaryKeyView(true);
                contentView.setVisibility(View.VISIBLE);
                String fromUserId = message2.getFromUserId();
                boolean readed = Constants.EnableFlag.ENABLED.intValue() == message2.getReaded();
                // Because && binds tighter than ||, this is true when either the message type or
                // the recommend field is non-empty and equals 1067 or 1002.
                if (!StringUtils.isEmpty(message2.getMsgType()) &&
                        ("1067".equals(message2.getMsgType())
                                || "1002".equals(message2.getMsgType()))
                        || !StringUtils.isEmpty(message2.getRecommend())
                                && ("1067".equals(message2.getRecommend())
                                || "1002".equals(message2.getRecommend()))) {
                    // Role "2", own messages and read messages get the recite action; otherwise a
                    // recommend of 1067 picks the image-text label and any other value the online
                    // recite label.
                    if ("2".equals(userRole) || StringUtils.nullSafeEquals(fromUserId, userId) || readed) {
                        operationText.setText(R.string.recite_action);
                    } else {
                        if ("1067".equals(message2.getRecommend())) {
                            operationText.setText(R.string.home_work_online_img_text);
                        } else {
                            operationText.setText(R.string.home_work_online_recite);
                        }
                    }
                } else {
                    // Other 1002 messages hide the info line. The sender, or role "3", gets the
                    // publish-grade label when there is no extension type; any extension type gets
                    // the grade label; otherwise the entry is hidden.
                    holder.infoView.setVisibility(View.GONE);
                    if ((StringUtils.nullSafeEquals(fromUserId, userId) || "3".equals(userRole))
                            && StringUtils.isEmpty(message2.getExtensionType())) {
                        operationText.setText(R.string.publish_home_work_grade);
                    } else {
                        if (!StringUtils.isEmpty(message2.getExtensionType())) {
                            operationText.setText(R.string.home_work_grade);
                        } else {
                            contentView.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                contentView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public String gNoOf(ContentQueries.AttachmentRecord attachmentRecord) {
        return attachmentRecord.getType();
    }

    public long idOf(ContentQueries.AttachmentRecord attachmentRecord) {
        return attachmentRecord.getId();
    }

    public int statusOf(ContentQueries.AttachmentRecord attachmentRecord) {
        return attachmentRecord.getState();
    }

    public String getGNoOf(ContentQueries.AttachmentRecord attachmentRecord) {
        return attachmentRecord.getType();
    }

    /**
     * Falls back to the size string when the sort time is below 1: sortTime 0 with size "2048"
     * gives 2048, while a size such as "abc" fails to parse and 0 is kept.
     */
    public long sortTimeOf(ContentQueries.AttachmentRecord attachmentRecord) {
        long sortTime = attachmentRecord.getSortTime();
        if (sortTime < 1L && !StringUtils.isEmpty(attachmentRecord.getSize())) {
            try {
                sortTime = Long.parseLong(attachmentRecord.getSize());
            } catch (Exception e) {
                // ignore
            }
        }
        return sortTime;
    }

    public String extensionOf(ContentQueries.AttachmentRecord attachmentRecord) {
        return Utility.getFileExtension(attachmentRecord.getFileName());
    }

    /**
     * Parses the size string as a long: "12" gives 12, while empty or non-numeric text gives 0.
     */
    public long parseRefId(ContentQueries.AttachmentRecord attachmentRecord) {
        String refIdStr = attachmentRecord.getSize();
        if (!StringUtils.isEmpty(refIdStr)) {
            try {
                return Long.parseLong(refIdStr);
            } catch (Exception e) {
                // ignore
            }
        }
        return 0L;
    }

    public String fileNameOf(ContentQueries.AttachmentRecord attachmentRecord) {
        return attachmentRecord.getFileName();
    }

    public boolean isSelectable(ContentQueries.AttachmentRecord attachmentRecord) {
        return false;
    }

    public String praiseUserNameOf(Message2.Praise praise) {
        return praise.getUserName();
    }

    public String praiseUserIdOf(Message2.Praise praise) {
        return praise.getUserId();
    }

    public String getSenderNameOf(Message2.Reply2 r) {
        return r.getFromUserName();
    }

    /**
     * Returns the target name only for a real, different user: an empty id, "0" or the sender's
     * own id gives null, so a toUserId of "0" adds no reply-to prefix.
     */
    public String getReplyToNameOf(Message2.Reply2 r) {
        String replyToId = r.getToUserId();
        return !StringUtils.isEmpty(replyToId) && !"0".equals(replyToId) && !replyToId.equals(r.getFromUserId())
                ? r.getToUserName() : null;
    }

    public String getContentOf(Message2.Reply2 r) {
        return r.getContent();
    }

    public List getAttachmentsOf(Message2.Reply2 r) {
        return r.getAttachments();
    }

    public void setShowStatus(boolean b) {
        showStatus = b;
    }

    public void setReplyClickListener(ReplyListView.OnReplyClickListener replyClickListener) {
        this.replyClickListener = replyClickListener;
    }

    public void setExpandClickListener(ReplyListView.OnExpandClickListener expandClickListener) {
        this.expandClickListener = expandClickListener;
    }

    public void setItemLongClickListener(ReplyListView.OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setAtClickListener(AtMentionSpans.AtClickableSpan.AtClickListener atClickListener) {
        this.atClickListener = atClickListener;
    }

    public void setAudioClickListener(ReplyListView.OnAudioClickListener audioClickListener) {
        this.audioClickListener = audioClickListener;
    }

    public void setAttachmentListener(AttachmentsView.OnAttachmentClickListener attachmentListener) {
        this.attachmentListener = attachmentListener;
    }

    public void setExpandListener(ExpandTextLayout.ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public void setAudioCallback(MessageAudiosView.OnAudioClickListener audioCallback) {
        this.audioCallback = audioCallback;
    }

    public void setAudioValueBinder(MessageAudiosView.OnAudioValueBinder audioValueBinder) {
        this.audioValueBinder = audioValueBinder;
    }

    public void setValueBinder(ReplyListView.ValueBinder valueBinder) {
        this.valueBinder = valueBinder;
    }

    /**
     * When false, the next bind hides the comment and reply controls.
     */
    public void setHasGroupMember(boolean hasGroupMember) {
        this.hasGroupMember = hasGroupMember;
    }

    /** The list of expanded message ids, kept by the screen across rebinds. */
    public void setExpandedIds(ArrayList<String> expandedIds) {
        this.expandedIds = expandedIds;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setPraiseCallback(PraiseShowView.PraiseSpan.PraiseClickListener praiseCallback) {
        this.praiseCallback = praiseCallback;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    /**
     * Unlike the other setters, this one refreshes the list at once, because selection changes the
     * row state; the list is held by reference.
     */
    public void setSelected(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    public void setRole(String role) {
        this.userRole = role;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    public void setTradPublishEnabled(boolean tradPublishEnabled) {
        this.tradPublishEnabled = tradPublishEnabled;
    }

    public void setExtraViews(ArrayList<View> extraViews) {
        this.extraViews = extraViews;
    }

    public void setCompactPadding(boolean compactPadding) {
        this.compactPadding = compactPadding;
    }

    /**
     * An image load helper that reports back through this adapter is created once, the first time
     * a non-null list arrives; passing null later keeps the helper but stops failures from being
     * recorded.
     */
    public void setFailedUrls(ArrayList<String> urls) {
        this.failedUrls = urls;

        if (urls != null && imageLoadHelper == null) {
            imageLoadHelper = new ImageLoadHelper(this);
        }
    }

    /**
     * Returns null when no map is set, when the type is absent, or when the type maps to null.
     */
    protected String appNameOf(String type) {
        if (resourceInfos != null && resourceInfos.containsKey(type)) {
            ContentQueries.GroupAppRecord record = resourceInfos.get(type);
            if (record != null) {
                return record.getName();
            }
        }
        return null;
    }

    /**
     * Clears the icon cache so icons from the previous map are not served for the new one.
     */
    public void setResourceInfos(HashMap<String, ContentQueries.GroupAppRecord> resourceInfos) {
        this.resourceInfos = resourceInfos;
        if (displayCache != null) {
            displayCache.clear();
        }
    }

    /**
     * 按消息类型取应用图标等信息，结果会被缓存
     */
    @Override
    public String[] getAppInfo(cn.soldalix.groups.logic.model.Message2 record, String type) {
        // The first call creates the cache without a lookup; later hits return the shared array.
        // Misses are not cached, so a type absent from resourceInfos is checked again on each call
        // and returns null, while a known type yields [logo, pressed icon].
        if (displayCache == null) {
            displayCache = new HashMap<String, String[]>();
        } else if (displayCache.containsKey(type)) {
            return displayCache.get(type);
        }

        if (resourceInfos != null && resourceInfos.containsKey(type)) {
            ContentQueries.GroupAppRecord r = resourceInfos.get(type);
            if (r != null) {
                String[] array = new String[2];
                array[0] = r.getLogo();
                array[1] = r.getMsgIconPressed();
                displayCache.put(type, array);
                return array;
            }
        }

        return null;
    }

    public void setHighlightSelected(boolean highlightSelected) {
        this.highlightSelected = highlightSelected;
    }

    @Override
    public void onLoadingStarted(String s, View view) {
    }

    /**
     * Records a url only for IO errors caused by FileNotFoundException, and only once per url;
     * other failures, a null reason or a missing list are ignored, as is every failure while
     * ignoreFailures is set.
     */
    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        if (ignoreFailures) {
            return;
        }
        if (failReason == null || failedUrls == null) {
            return;
        }
        if (failReason.getType() == FailReason.FailType.IO_ERROR && failReason.getCause() instanceof FileNotFoundException) {
            if (!failedUrls.contains(s)) {
                failedUrls.add(s);
            }
        }
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
    }

    public void setShowFooter(boolean show) {
        this.showFooter = show;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

}
