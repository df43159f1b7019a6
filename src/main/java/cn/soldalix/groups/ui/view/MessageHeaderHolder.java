/*
 * Holds the views of a message detail header, each looked up once from the inflated header, and
 * fills them from a MessageInfo through one bind method per part. The screen calls the binds it
 * needs each time it shows a message. Each bind shows its view with the message's value or hides
 * it, and stores the message as the view's tag so the screen's shared click listeners can tell
 * what was tapped. Several binds write the same view (status, extra, task, group, subtitle, more
 * and card link), so whichever runs later decides that view's text, visibility and listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.model.MessageInfo;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The header of a message's detail screen (an official account's message): the sender, the
 * title, the text, the images, attachments, audios and videos, the location and link, the praise
 * list and the like/reply footer. Each bind shows its part for the message, or hides it when the
 * message has none, and routes the taps to the screen through the callbacks below.
 */
public class MessageHeaderHolder {

    /** Values of an attachment row, asked of the screen (the attachment is passed as Object). */
    public interface AttachmentInfoProvider {
        long getLocalId(Object attachment);

        int getState(Object attachment);

        String getType(Object attachment);

        boolean isDeletable(Object attachment);

        long getSize(Object attachment);

        String getName(Object attachment);

        String getExtension(Object attachment);
    }

    /** A name in the praise list was tapped. */
    public interface OnPraiseClickListener {
        void onUserClick(String userId);
    }

    /** Values of a praise item, asked of the screen. */
    public interface PraiseInfoProvider {
        String getItemId(Object item);

        String getItemName(Object item);
    }

    /** An answer to the message's question was chosen. */
    public interface OnAnswerListener {
        void onAnswer(String messageId, QuestionInfo.Answer answer);
    }

    /** Values and taps of the reply rows. */
    public interface OnReplyActionListener {
        /**
         * Reply values are asked of the screen, with each reply passed as Object.
         */
        List getChildren(Object reply);

        String getToUserName(Object reply);

        String getContent(Object reply);

        String getUserName(Object reply);

        void onReplyUserClick(String userId, String name, ReplyListView view);

        void onReplyItemAction(String userId, String name, Object data);

        void onUserNameClick(String userId, String name);

        void onReplyNameClick(String userId, String name);

        void onReplyLongClick(String userId, String name);
    }

    /** The task's time was changed. */
    public interface OnTimeActionListener {
        void onTaskTimeChanged(String messageId, String type, String time);
    }

    /** A video of the message was tapped. */
    public interface OnPlayListener {
        void onPlayVideo(ContentQueries.AttachmentRecord video, String title);
    }

    /** The vote part: agreeing or disagreeing with an option. */
    public static class VoteBinder {
        /**
         * Both hooks get the message id and type with an Option.
         */
        public interface Callback {
            void onOptionAgree(String messageId, String type, MessageInfo.Option option);

            void onOptionDisagree(String messageId, String type, MessageInfo.Option option);
        }
    }

    /** The task part: its state changes, asked of the screen. */
    public static class TaskBinder {
        public interface Callback {
            void onTaskFinish(String messageId, String type, MessageInfo message);

            void onTaskStatusChange(String messageId, String type, String status, String extra);

            void onSelectMember(String messageId, String type, ArrayList<String> selected);

            void onAgree(String messageId, String type);

            void onDisagree(String messageId, String type);
        }
    }

    /**
     * These fields are public so the screen can read them and attach its own listeners. Like the
     * private ones below, they may be null when the layout lacks the id.
     */
    public final View rootView;
    public final ImageView avatarView;
    public final TextView nameView;
    public final TextView timeView;
    public final View moreView;
    public final View cardLinkView;
    public final TextView likeView;
    public final TextView replyView;
    public final View footerView;

    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView categoryIcon;
    private final ExpandTextLayout contentLayout;
    private final ApprovalView approvalView;
    private final TextView praiseMoreView;
    private final TextView praiseListView;
    private final ImagesView imagesView;
    private final AttachmentsView attachmentsView;
    private final MessageAudiosView audiosView;
    private final VideoView videoView;
    private final TextView locationView;
    private final TextView linkView;
    private final TextView tagsView;
    private final TextView statusView;
    private final TextView extraView;
    private final TextView taskView;
    private final TextView groupView;
    private final LinearLayout questionView;

    /**
     * findViewById gives null for an id the layout lacks, which is why most binds test their view
     * first. bindName and bindAvatar use nameView and avatarView without a test, so the layout
     * must hold R.id.name and R.id.avatar.
     */
    public MessageHeaderHolder(View headerView) {
        rootView = headerView;
        avatarView = (ImageView) headerView.findViewById(R.id.avatar);
        nameView = (TextView) headerView.findViewById(R.id.name);
        timeView = (TextView) headerView.findViewById(R.id.time);
        moreView = headerView.findViewById(R.id.more);
        cardLinkView = headerView.findViewById(R.id.card_link_item);
        likeView = (TextView) headerView.findViewById(R.id.like);
        replyView = (TextView) headerView.findViewById(R.id.reply);
        footerView = headerView.findViewById(R.id.footer);
        titleView = (TextView) headerView.findViewById(R.id.title);
        subtitleView = (TextView) headerView.findViewById(R.id.subtitle);
        categoryIcon = (ImageView) headerView.findViewById(R.id.category_icon);
        contentLayout = (ExpandTextLayout) headerView.findViewById(R.id.content_layout);
        approvalView = (ApprovalView) headerView.findViewById(R.id.approval_view);
        praiseMoreView = (TextView) headerView.findViewById(R.id.praise_more);
        praiseListView = (TextView) headerView.findViewById(R.id.praise_list);
        imagesView = (ImagesView) headerView.findViewById(R.id.images_view);
        attachmentsView = (AttachmentsView) headerView.findViewById(R.id.attachments_view);
        audiosView = (MessageAudiosView) headerView.findViewById(R.id.audios_view);
        videoView = (VideoView) headerView.findViewById(R.id.video_view);
        locationView = (TextView) headerView.findViewById(R.id.location);
        linkView = (TextView) headerView.findViewById(R.id.link);
        tagsView = (TextView) headerView.findViewById(R.id.tags);
        statusView = (TextView) headerView.findViewById(R.id.status);
        extraView = (TextView) headerView.findViewById(R.id.extra);
        taskView = (TextView) headerView.findViewById(R.id.task);
        groupView = (TextView) headerView.findViewById(R.id.group_name);
        questionView = (LinearLayout) headerView.findViewById(R.id.question_layout);
    }

    private static void show(View v, boolean visible) {
        if (v != null) {
            // GONE rather than INVISIBLE, so a hidden part takes no space in the header.
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows a text in a view, or hides the view when the text is empty. */
    private static void showText(TextView v, CharSequence text) {
        if (v == null) {
            return;
        }
        // An empty or null text hides the view without clearing it, so the previous message's text
        // stays in the view, unseen.
        if (TextUtils.isEmpty(text)) {
            v.setVisibility(View.GONE);
        } else {
            v.setText(text);
            v.setVisibility(View.VISIBLE);
        }
    }

    private static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    // ---- views the screen reads ----

    public ApprovalView getApprovalView() {
        return approvalView;
    }

    public ImageView getCategoryIcon() {
        return categoryIcon;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getPraiseMoreView() {
        return praiseMoreView;
    }

    /**
     * The text's layout, set up for this screen: folded after collapseLines lines, with the
     * expand listener, taps on the text and copy on long press when asked.
     */
    public ExpandTextLayout getContentLayout(boolean interactive, ExpandTextLayout.ExpandListener expandListener,
                                             final MessageViewCallback callback, View.OnClickListener clickListener,
                                             boolean copyable, int collapseLines, Context context, String userId) {
        // These are set on every call because the same layout serves message after message.
        contentLayout.setCollapseLines(collapseLines);
        contentLayout.setCallback(expandListener);
        ExpandTextView textView = contentLayout.getTextView();
        if (textView != null) {
            if (interactive) {
                // LinkMovementMethod lets clickable spans in the formatted text take taps. The
                // other branch removes the click listener but keeps any movement method set
                // earlier.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setOnClickListener(clickListener);
            } else {
                textView.setOnClickListener(null);
            }
            // Copy on long press is allowed exactly when copyable is true. bindContent always
            // passes true.
            textView.setLongClickable(copyable);
        }
        return contentLayout;
    }

    // ---- parts of the message ----

    /** The sender's name, the time and the tags the footer taps read. */
    public void bindBasic(MessageInfo message) {
        showText(titleView, message.getTitle());
        if (timeView != null) {
            // The create time goes through Long.valueOf and is formatted by DateUtils for this
            // context.
            timeView.setText(DateUtils.formatTime(rootView.getContext(), Long.valueOf(message.getCreateTime())));
        }
        if (likeView != null) {
            // A count of zero shows no text rather than "0". For example, 0 gives "" and 7 gives
            // "7".
            likeView.setText(message.getLikeCount() > 0 ? String.valueOf(message.getLikeCount()) : "");
            // The message is stored on the like and reply views so whatever listener the screen
            // attaches knows the message.
            likeView.setTag(message);
        }
        if (replyView != null) {
            replyView.setTag(message);
        }
    }

    /** The more button is offered on one's own messages only. */
    public void bindUser(MessageInfo message, String userId) {
        // The button is visible only when userId matches the sender as StringUtils.isSameOrEqual
        // judges. The tag is set even while the button is hidden.
        show(moreView, moreView != null && StringUtils.isSameOrEqual(userId, message.getFromUserId()));
        if (moreView != null) {
            moreView.setTag(message);
        }
    }

    public void bindName(MessageInfo message, String groupType, View.OnClickListener listener,
                         MessageViewCallback callback) {
        String name = message.getFromUserName();
        // With no sender name, the group's name stands in. If both are empty, the name shows as
        // "".
        if (StringUtils.isEmpty(name)) {
            name = message.getGroupName();
        }
        nameView.setText(StringUtils.nullToEmpty(name));
        nameView.setTag(message);
        nameView.setOnClickListener(listener);
    }

    public void bindAvatar(Context context, MessageInfo message, String sourceId, String groupType,
                           View.OnClickListener listener) {
        avatarView.setTag(message);
        avatarView.setOnClickListener(listener);
        String avatar = message.getFromUserAvatar();
        // A non-empty avatar address is loaded by Universal Image Loader into the view. Otherwise
        // the default drawable is set at once, which also replaces an image left from an earlier
        // message.
        if (!StringUtils.isEmpty(avatar)) {
            ImageLoader.getInstance().displayImage(avatar, avatarView);
        } else {
            avatarView.setImageResource(R.drawable.ic_avatar_def);
        }
    }

    public void bindCategory(MessageInfo message, String groupType, View.OnClickListener listener) {
        String category = message.getCategoryName();
        showText(subtitleView, category);
        // The icon shows only with a category. Both views get the tag and listener either way, and
        // a GONE view takes no taps.
        show(categoryIcon, !StringUtils.isEmpty(category));
        if (categoryIcon != null) {
            categoryIcon.setTag(message);
            categoryIcon.setOnClickListener(listener);
        }
        if (subtitleView != null) {
            subtitleView.setTag(message);
            subtitleView.setOnClickListener(listener);
        }
    }

    /**
     * The text of the message, formatted by the screen, with its images loaded through the
     * image listener.
     */
    public void bindContent(MessageViewCallback callback, MessageInfo message, Context context, int screenWidth,
                            ExpandTextLayout.ExpandListener expandListener, View.OnClickListener clickListener,
                            ImageLoadingListener imageListener, ArrayList<String> expandedIds, String sourceId,
                            boolean interactive, MultiFullWidthImageLayout.OnImageClickListener imageClickListener,
                            int collapseLines, ImagesView.OnImageClickListener imagesListener, String userId) {
        // Rich content wins; plain content is used only when rich content is empty.
        String body = message.getRichContent();
        if (StringUtils.isEmpty(body)) {
            body = message.getContent();
        }
        if (StringUtils.isEmpty(body)) {
            // With no text the layout is only hidden; its listeners and content from an earlier
            // message are not reset.
            show(contentLayout, false);
            return;
        }
        ExpandTextLayout layout = getContentLayout(interactive, expandListener, callback, clickListener, true,
                collapseLines, context, userId);
        if (expandedIds != null) {
            layout.setRememberExpandMsgIds(expandedIds);
        }
        // The copy text is the raw body, while the shown text is the callback's formatting of it,
        // or the raw body when there is no callback.
        layout.setCopyContent(body);
        CharSequence text = callback != null ? callback.formatContent(message, body) : body;
        layout.setContent(message.getMsgId(), text);
        layout.setTag(message);
        show(layout, true);
    }

    public void bindApproval(MessageInfo message, boolean editable, String userId,
                             ApprovalView.OnApprovalListener listener) {
        if (approvalView == null) {
            return;
        }
        List<Message2.Approval> approvals = message.getApproval();
        if (isEmpty(approvals)) {
            approvalView.setVisibility(View.GONE);
            return;
        }
        approvalView.setTag(message);
        // The listener is passed on only when it also implements ApprovalView.ApprovalCallback;
        // otherwise null goes in. The message's status is passed along too.
        approvalView.setApprovalData(message, message.getType(), userId,
                listener instanceof ApprovalView.ApprovalCallback ? (ApprovalView.ApprovalCallback) listener : null,
                message.getStatus());
        approvalView.setVisibility(View.VISIBLE);
    }

    /** The task line: its state, and taps on it to the task callback. */
    public void bindTask(Context context, final MessageInfo message, final TaskBinder.Callback callback,
                         String userId, String groupTag, boolean admin, boolean online) {
        if (taskView == null) {
            return;
        }
        String status = message.getStatus();
        // The task line shows the status string as it is and is hidden when the status is empty.
        if (StringUtils.isEmpty(status)) {
            taskView.setVisibility(View.GONE);
            return;
        }
        taskView.setText(status);
        taskView.setVisibility(View.VISIBLE);
        // A null callback clears the listener, so a reused line cannot finish the task of a
        // message shown earlier.
        taskView.setOnClickListener(callback == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onTaskFinish(message.getMsgId(), message.getType(), message);
            }
        });
    }

    /** The score given to the message. */
    public void bindRating(String groupTag, MessageInfo message, boolean show, Context context,
                           View.OnClickListener listener, boolean admin) {
        // When show is false, null is passed and showText hides the line.
        showText(extraView, show ? message.getScore() : null);
        if (extraView != null) {
            extraView.setTag(message);
            // Only admins get the listener. For others it is removed, so the score line takes no
            // taps.
            extraView.setOnClickListener(admin ? listener : null);
        }
    }

    public void bindStatus(MessageInfo message, boolean show, Context context, View.OnClickListener listener,
                           String groupType) {
        // The status line shows the message's type name. bindVote, bindSign and bindLive write
        // this same view later on.
        showText(statusView, show ? message.getTypeName() : null);
        if (statusView != null) {
            statusView.setTag(message);
            statusView.setOnClickListener(listener);
        }
    }

    /** The like count in the footer; a tap likes the message. */
    public void bindPraise(Context context, MessageInfo message, boolean showCount, String sourceId,
                           View.OnClickListener listener) {
        if (likeView == null) {
            return;
        }
        int count = message.getLikeCount();
        // The count shows only when showCount is true and the count is above zero.
        likeView.setText(showCount && count > 0 ? String.valueOf(count) : "");
        likeView.setTag(message);
        // The like view and the praise more view get the same listener and the same tag, so the
        // listener has to tell them apart by the view itself.
        likeView.setOnClickListener(listener);
        if (praiseMoreView != null) {
            praiseMoreView.setTag(message);
            praiseMoreView.setOnClickListener(listener);
        }
    }

    /** The group the message was sent in. */
    public void bindGroup(Context context, String groupType, MessageInfo message, View.OnClickListener listener) {
        // The group line is shared with bindClient and bindChannel, which may replace its listener
        // afterwards.
        showText(groupView, message.getGroupName());
        if (groupView != null) {
            groupView.setTag(message);
            groupView.setOnClickListener(listener);
        }
    }

    /** The message's link: its name, opened by the card link view. */
    public void bindLink(Context context, MessageInfo message) {
        Message2.Link link = message.getLinkInfo();
        // The link info is preferred. Without it, getLinkUrl gives the address and also the shown
        // name. For example, {name "", url "u"} shows "u".
        String url = link != null ? link.url : message.getLinkUrl();
        String name = link != null && !StringUtils.isEmpty(link.name) ? link.name : url;
        showText(linkView, name);
        if (linkView != null) {
            // Unlike the other views, the link view's tag is the address String, not the message.
            linkView.setTag(url);
        }
        if (cardLinkView != null) {
            cardLinkView.setTag(message);
        }
    }

    public void bindLocation(Context context, MessageInfo message) {
        MessageInfo.Location location = message.getLocation();
        // The address wins over the place name. A null location passes null, which hides the line.
        showText(locationView, location != null
                ? (StringUtils.isEmpty(location.getAddress()) ? location.getName() : location.getAddress()) : null);
    }

    /**
     * An option message (type 1234): the admin agrees with a tap on its state line and
     * disagrees with a long press; both go to the vote callback.
     */
    public void bindVote(final MessageInfo message, String groupType, final VoteBinder.Callback callback,
                         boolean admin) {
        // Unless all four conditions hold, the status line keeps whatever listeners earlier binds
        // gave it.
        if (statusView == null || callback == null || !admin || !"1234".equals(message.getType())) {
            return;
        }
        // This replaces the tap listener that bindStatus, bindSign or bindLive set on the same
        // view, so the order of the calls decides which one stays.
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap passes a newly made Option, not one taken from the message.
                callback.onOptionAgree(message.getMsgId(), message.getType(), new MessageInfo.Option());
            }
        });
        statusView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                callback.onOptionDisagree(message.getMsgId(), message.getType(), new MessageInfo.Option());
                return true;
            }
        });
    }

    /** The message's tags (its label text). */
    public void bindTags(MessageInfo message) {
        // The label JSON string is shown as text without being parsed.
        showText(tagsView, message.getLabelJson());
    }

    /** The task's times; a tap on the task line with times reports its time. */
    public void bindTaskTime(final MessageInfo message, String userId, boolean admin,
                             final OnTimeActionListener listener) {
        // Only a long press is hooked, and only for admins when the message has times and a
        // listener is given. A tap on the line stays with bindTask.
        if (taskView == null || message.getTimes() == null || listener == null || !admin) {
            return;
        }
        taskView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The reported time is the message's end time.
                listener.onTaskTimeChanged(message.getMsgId(), message.getType(), message.getEndTime());
                return true;
            }
        });
    }

    /** A sign-in message shows its sign state. */
    public void bindSign(MessageInfo message, View.OnClickListener listener) {
        // Types other than "1033" and "1032" leave the status line exactly as earlier binds left
        // it.
        if ("1033".equals(message.getType()) || "1032".equals(message.getType())) {
            showText(statusView, message.getSignState());
            if (statusView != null) {
                statusView.setTag(message);
                statusView.setOnClickListener(listener);
            }
        }
    }

    /** The extension text of the message. */
    public void bindExt(MessageInfo message) {
        if (!StringUtils.isEmpty(message.getExtJson())) {
            // extraView is shared with bindRating. With empty ext JSON the line keeps what
            // bindRating set, and otherwise the ext type replaces the score.
            showText(extraView, message.getExtType());
        }
    }

    /**
     * A question message carries its question (a questionnaire) in its JSON: each option of its
     * first question is listed, and a tap on one answers with that option.
     */
    public void bindQuestion(final MessageInfo message, final OnAnswerListener listener) {
        if (questionView == null) {
            return;
        }
        // Old rows are removed first, so binding again or binding a new message does not stack
        // rows.
        questionView.removeAllViews();
        // Parsing runs only when there is JSON to parse. A null result is treated like no
        // question.
        QuestionInfo.Question question = StringUtils.isEmpty(message.getMsgJson()) ? null
                : QuestionInfo.Question.parse(message.getMsgJson());
        List<QuestionInfo.QuestionItem> items = question != null ? question.getQuestions() : null;
        // The block is hidden when there is no question or the first question has no options.
        // Questions after the first are never shown.
        if (isEmpty(items) || isEmpty(items.get(0).getOptions())) {
            questionView.setVisibility(View.GONE);
            return;
        }
        final QuestionInfo.QuestionItem item = items.get(0);
        Context context = questionView.getContext();
        TextView titleText = new TextView(context);
        titleText.setText(StringUtils.nullToEmpty(item.getTitle()));
        questionView.addView(titleText);
        for (final QuestionInfo.QuestionOption option : item.getOptions()) {
            TextView optionText = new TextView(context);
            optionText.setText(StringUtils.nullToEmpty(option.getContent()));
            // Padding is 8 dp on every side. For example, a density of 2 gives 16 pixels.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            optionText.setPadding(pad, pad, pad, pad);
            optionText.setOnClickListener(listener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuestionInfo.Answer answer = new QuestionInfo.Answer();
                    // The answer carries the first question's id as a string, or null, and a list
                    // with this option's id, or an empty list when the option has no id. It also
                    // carries the option's text.
                    answer.setQuestionId(item.getId() != null ? String.valueOf(item.getId()) : null);
                    ArrayList<String> optionIds = new ArrayList<String>();
                    if (option.getId() != null) {
                        optionIds.add(String.valueOf(option.getId()));
                    }
                    answer.setOptionIds(optionIds);
                    answer.setContent(option.getContent());
                    listener.onAnswer(message.getMsgId(), answer);
                }
            });
            questionView.addView(optionText);
        }
        questionView.setVisibility(View.VISIBLE);
    }

    /** An article (a message with a web address) opens through the card link. */
    public void bindArticle(Context context, MessageInfo message, View.OnClickListener listener) {
        boolean article = !StringUtils.isEmpty(message.getUrl());
        // The card is shown exactly when the message has a URL.
        show(cardLinkView, article);
        if (cardLinkView != null) {
            cardLinkView.setTag(message);
            // Without a URL the listener is removed, though the tag is still set.
            cardLinkView.setOnClickListener(article ? listener : null);
        }
    }

    public void bindImages(MessageInfo message, boolean expandable, ImagesView.OnImageClickListener listener,
                           ArrayList<String> expandKeys, ImageLoadingListener imageListener,
                           MultiFullWidthImageLayout.OnImageClickListener fullWidthListener) {
        if (imagesView == null) {
            return;
        }
        ArrayList<ContentQueries.AttachmentRecord> images = message.getImages();
        if (isEmpty(images)) {
            imagesView.setVisibility(View.GONE);
            return;
        }
        imagesView.setOnClickListener(listener);
        // The message id is passed as the expand key only when expandable is true, and null
        // otherwise.
        imagesView.setImageData(images, imageListener, expandKeys, expandable ? message.getMsgId() : null, message);
        imagesView.setVisibility(View.VISIBLE);
    }

    public void bindAttachments(MessageInfo message, AttachmentsView.OnAttachmentClickListener listener,
                                ArrayList<View> viewCaches, final AttachmentInfoProvider provider, boolean showProgress,
                                MessageAudiosView.OnAudioClickListener audioListener, String userId) {
        if (attachmentsView == null) {
            return;
        }
        ArrayList<ContentQueries.AttachmentRecord> files = message.getFileAttachments();
        if (isEmpty(files)) {
            attachmentsView.setVisibility(View.GONE);
            return;
        }
        attachmentsView.setViewCaches(viewCaches);
        attachmentsView.setOnClickListener(listener);
        // The getters call provider without a null check, so a provider must be given whenever the
        // message has file attachments.
        attachmentsView.setValueGetter(new AttachmentsView.AttachmentValueGetter<ContentQueries.AttachmentRecord>() {
            @Override
            public String getUrl(ContentQueries.AttachmentRecord attachment) {
                return attachment.getRemoteUrl();
            }

            @Override
            public String getFileName(ContentQueries.AttachmentRecord attachment) {
                return provider.getName(attachment);
            }

            @Override
            public String getTitle(ContentQueries.AttachmentRecord attachment) {
                return provider.getName(attachment);
            }

            @Override
            public long getFileSize(ContentQueries.AttachmentRecord attachment) {
                return provider.getSize(attachment);
            }

            @Override
            public boolean isDone(ContentQueries.AttachmentRecord attachment) {
                // An attachment counts as done once it has a non-empty local path.
                return !StringUtils.isEmpty(attachment.getLocalPath());
            }

            @Override
            public int getStatus(ContentQueries.AttachmentRecord attachment) {
                return provider.getState(attachment);
            }

            @Override
            public long getProgress(ContentQueries.AttachmentRecord attachment) {
                return provider.getLocalId(attachment);
            }
        });
        attachmentsView.setItems(message, files, showProgress);
        attachmentsView.setVisibility(View.VISIBLE);
    }

    public void bindVideo(final MessageInfo message, Context context, final OnPlayListener listener) {
        if (videoView == null) {
            return;
        }
        // Other attachments are handed to the video view with the message id. The listener is
        // checked at tap time and receives the message's title as the video title.
        videoView.bindVideos(message.getOtherAttachments(), new VideoView.OnVideoClickListener() {
            @Override
            public void onVideoClick(ContentQueries.AttachmentRecord record, String sourceId) {
                if (listener != null) {
                    listener.onPlayVideo(record, message.getTitle());
                }
            }
        }, message.getMsgId());
    }

    /** The app the message came from, when the message carries one. */
    public void bindApp(Context context, MessageInfo message, String userId, View.OnClickListener listener,
                        boolean isMember) {
        String app = message.getAppType();
        // The listener is attached only when the message names an app and the user is a member.
        // Otherwise the card keeps what earlier binds set.
        if (!StringUtils.isEmpty(app) && cardLinkView != null && isMember) {
            cardLinkView.setTag(message);
            cardLinkView.setOnClickListener(listener);
        }
    }

    public void bindAudios(MessageInfo message, ArrayList<View> viewCaches,
                           MessageAudiosView.OnAudioClickListener listener) {
        if (audiosView == null) {
            return;
        }
        ArrayList<ContentQueries.AttachmentRecord> audios = message.getAudios();
        if (isEmpty(audios)) {
            audiosView.setVisibility(View.GONE);
            return;
        }
        // Null caches leave the view's current caches in place.
        if (viewCaches != null) {
            audiosView.setViewCaches(viewCaches);
        }
        audiosView.setClickListener(listener);
        audiosView.bindItems(audios, false, false);
        audiosView.setVisibility(View.VISIBLE);
    }

    /** The sender's signature line under the name. */
    public void bindSignature(Context context, MessageInfo message) {
        // The subtitle is shared with bindCategory, and the signature takes it only when the
        // message has no title.
        if (StringUtils.isEmpty(message.getTitle())) {
            showText(subtitleView, message.getSubtitle());
        }
    }

    /** A client (CRM) message: its client name opens the client. */
    public void bindClient(Context context, MessageInfo message, View.OnClickListener listener) {
        String client = message.getClientId();
        // Without a client id the group line keeps its earlier listener.
        if (!StringUtils.isEmpty(client) && groupView != null) {
            groupView.setTag(message);
            groupView.setOnClickListener(listener);
        }
    }

    /** The reply button shows only where replies are enabled and the message takes them. */
    public void bindReplyState(MessageInfo message, boolean replyEnabled) {
        // Only an exact "0" turns replies off for the message; a null or any other value allows
        // them.
        show(replyView, replyEnabled && !"0".equals(message.getCanReply()));
    }

    /**
     * The names of those who liked the message, each name clickable to the praise listener;
     * a width of 0 or less keeps the line unbounded.
     */
    public void bindPraiseList(MessageInfo message, final OnPraiseClickListener listener,
                               PraiseInfoProvider provider, ArrayList<View> viewCaches, int width, boolean expanded) {
        if (praiseListView == null) {
            return;
        }
        ArrayList<Message2.Praise> praises = message.getPraises();
        if (isEmpty(praises)) {
            praiseListView.setVisibility(View.GONE);
            show(praiseMoreView, false);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Message2.Praise p : praises) {
            MessageInfo.PraiseItem item = new MessageInfo.PraiseItem(p.getUserId(), p.getUserName());
            // Ids and names come from the provider when there is one, otherwise straight from the
            // praise item.
            final String id = provider != null ? provider.getItemId(item) : item.getUserId();
            String name = provider != null ? provider.getItemName(item) : item.getUserName();
            // A praise with an empty name is skipped and adds no separator. For example, names
            // "A", "", "B" give "A, B".
            if (StringUtils.isEmpty(name)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(", ");
            }
            int start = builder.length();
            builder.append(name);
            // Each span holds its own id, so a tap on a name reports that person.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onUserClick(id);
                    }
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        praiseListView.setText(builder);
        // Without LinkMovementMethod the clickable spans would not take taps.
        praiseListView.setMovementMethod(LinkMovementMethod.getInstance());
        // A width of zero or less leaves whatever max width the view already had.
        if (width > 0) {
            praiseListView.setMaxWidth(width);
        }
        // The list is folded at 3 lines unless it is expanded.
        praiseListView.setMaxLines(expanded ? Integer.MAX_VALUE : 3);
        praiseListView.setVisibility(View.VISIBLE);
        // The count includes praises skipped for empty names. For example, 25 praises that are not
        // expanded show the more view, while 20 do not.
        show(praiseMoreView, !expanded && praises.size() > 20);
    }

    /** A greeting card message (type 1201) offers giving a card through the more view. */
    public void bindGreetingCard(MessageInfo message, View.OnClickListener listener) {
        // This shows the more view even when bindUser hid it as someone else's message.
        if ("1201".equals(message.getType()) && moreView != null) {
            moreView.setTag(message);
            moreView.setOnClickListener(listener);
            moreView.setVisibility(View.VISIBLE);
        }
    }

    /** A channel's message shows its channel (the group) as a link. */
    public void bindChannel(MessageInfo message, View.OnClickListener listener) {
        // The group line becomes the channel link only when the message has a parent id.
        if (!StringUtils.isEmpty(message.getParentId()) && groupView != null) {
            groupView.setTag(message);
            groupView.setOnClickListener(listener);
        }
    }

    /** A live class message: its state line opens the live class. */
    public void bindLive(Context context, MessageInfo message, View.OnClickListener listener, boolean live) {
        // When live is false, the status line is left exactly as earlier binds set it.
        if (!live || statusView == null) {
            return;
        }
        // The fixed live class text replaces whatever status text was there.
        statusView.setText(R.string.live_class);
        statusView.setTag(message);
        statusView.setOnClickListener(listener);
        statusView.setVisibility(View.VISIBLE);
    }
}
