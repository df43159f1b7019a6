package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.MultipleEncourageView;
import cn.soldalix.groups.ui.view.keywordview.FlowLayout;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// This excerpt is one section of the MessageCardViewHolder class. It covers binding the keyword,
// book, category, title, time, position, status and content rows of a message card, plus the
// lazily inflated views behind them. Members used here but declared in other sections:
//   VShowTitleView getVShowTitleView(boolean visible)
//   CharSequence buildSignatureText(Context, ExpandTextLayout, CharSequence, String, String, Long, Long, String, Long)
//   CharSequence buildCardText(Context, ExpandTextLayout, CharSequence, String, String, Long, Long, String, Long, Message2)
//   void appendLinkSpan(Context, String, SpannableStringBuilder, link click listener, ExpandTextView, int)
//   void bindApprovalDetail(Message2 message, String type, ApprovalView.ApprovalCallback callback)
//   boolean isAllZeroStatus(List<SummaryFragment> statuses)
//   void bindApproval(Message2 message, String type, ApprovalView.ApprovalCallback callback)
//   boolean isSpecialCategory(Message2 message, String type)
//   void hideEncourageViews()
//   boolean isEncourageEligible(Message2 message)
//   View getActionView(boolean visible, View.OnClickListener listener)
//   View getLinkView(boolean visible, link click listener)
//   TextView getStatusView()
//   TextView inflateCategoryName(boolean visible, View.OnClickListener listener)
//   TextView inflateAtView(boolean visible, AtMentionSpans.AtClickableSpan.AtClickListener listener)
//   AttachmentsView getAttachmentsView(boolean visible, ArrayList<View> views)
//   MeetingTimeView getMeetingTimeView(boolean visible)
//   TeacherDesignView inflateTeacherDesign(boolean visible, design listener, AtMentionSpans.AtClickableSpan.AtClickListener atListener, PlanLogView.PlanLogListener planListener)
//   View getActionItemView(boolean visible)
//   View getExtraView(boolean visible)
//   TextView getExtraText(boolean visible)
//   TextView getRawStatusView(boolean visible)
//   MultipleEncourageView ensureMultipleEncourage(boolean visible)
//   CharSequence formatCount(Context context, int count)
public class MessageCardViewHolder extends RecyclerView.ViewHolder {
    public EncourageView encourageView;
    public ApprovalView approvalView;
    public ReturnView returnView;
    public QuestionView questionView;
    public View bottomView;
    public TextView keyView;
    private View giveGreetingView;
    private View bookItemView;
    private ImageView bookIconView;
    private TextView bookNameView;
    private TextView bookContentView;
    public View secondaryActionItem;
    public TextView secondaryKeyView;
    public VideoView videoView;
    public FlowLayout keyWordLayout;
    public VVisionCardVideoView vvisionVideoView;
    private CompactInfoView compactInfoView;
    private ShowCardGridLayout gridLayout;
    private TaskTimeView taskTimeView;
    public ExpandTextLayout expandTextLayout;
    public SingleImageView singleImageView;
    public ImagesView imagesView;
    public PraiseShowView praiseView;
    public View contentView;
    public View headerView;
    public ImageView avatarView;
    public TextView nameView;
    public TextView timeView;
    public TextView summaryView;
    public ViewStub detailStub;
    public ViewStub singleImageStub;
    public ViewStub imagesStub;
    public RatingBar ratingBar;
    public ImageView typeIconView;
    public TextView subTitleView;
    public TextView contentTextView;
    public TextView descView;
    public ImageButton moreButton;
    public ViewStub praiseStub;
    public ViewStub extraStub;
    public ViewStub encourageStub;
    public ViewStub approvalStub;
    public ViewStub returnStub;
    public ViewStub questionStub;
    public TextView businessName;
    public ViewStub actionStub;
    public ViewStub actionStub2;
    public ViewStub videoStub;
    private ViewStub compactInfoStub;
    private ViewStub giveGreetingStub;
    private ViewStub bookStub;
    private TextView startTimeView;
    private TextView endTimeView;
    private ViewStub gridLayoutStub;
    private ViewStub taskTimeStub;
    private ImageView bookCoverView;
    private TextView almsStatusView;
    public ViewStub keyWordStub;
    private final ViewStub vvisionStub;

    public interface TextFormatter {
        CharSequence formatContent(Message2 t, CharSequence content);
    }

    public interface ActionLabelResolver {
        String[] splitNames(Message2 message, String id);
    }

    public void bindKeyWordView(Context context, Message2 msg, String currentType, View.OnClickListener clickListener) {
        String type = msg.getType();
        // Keywords appear only for type 1181 and never when the current type is "5". The same rule
        // gates the essay title below.
        final boolean needKeyWord = !"5".equals(currentType) && "1181".equals(type);
        if (needKeyWord) {
            FlowLayout layout = getKeyWordLayout(true);
            // The stub may be absent in this card layout, so a null layout ends binding silently.
            if (layout == null) {
                return;
            }
            String content = msg.getMsgJson();
            if (StringUtils.isEmpty(content)) {
                layout.setVisibility(View.GONE);
                return;
            }
            DataRecord dataRecord = DataRecord.parse(content);
            if (dataRecord == null) {
                layout.setVisibility(View.GONE);
                return;
            }
            List<String> keyWords = dataRecord.getKeyWords();
            if (keyWords == null || keyWords.isEmpty()) {
                layout.setVisibility(View.GONE);
                return;
            }
            layout.setVisibility(View.VISIBLE);
            // The holder is reused for other messages, so keyword chips from the previous bind are
            // cleared before new ones are added.
            layout.removeAllViews();

            for (String key : keyWords) {
                // Empty keywords are skipped, so the layout can be visible yet hold no chips when
                // every entry is empty.
                if (StringUtils.isEmpty(key)) {
                    continue;
                }
                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.card_key_word_item_view, layout, false);
                textView.setText(key);
                textView.setOnClickListener(clickListener);
                // Each chip carries both the keyword and its message, so one shared listener can
                // tell which keyword of which card was tapped.
                textView.setTag(R.id.key_word_id, key);
                textView.setTag(R.id.tag_message_id, msg);
                layout.addView(textView);
            }
        } else {
            FlowLayout layout = getKeyWordLayout(false);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    public void bindEssayTitle(Context context, String currentType, Message2 msg, AtMentionSpans.AtClickableSpan.AtClickListener atClickListener) {
        String type = msg.getType();
        final boolean show = !"5".equals(currentType) && "1181".equals(type);
        if (show) {
            String title = msg.getTitle();
            // A missing title hides the at-view without inflating it.
            if (StringUtils.isEmpty(title)) {
                TextView tv = inflateAtView(false, atClickListener);
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
                return;
            }
            TextView tv = inflateAtView(true, atClickListener);
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
                // A null business name is shown as an empty string inside the formatted title.
                tv.setText(context.getString(R.string.message_type_model_essay_tittle, StringUtils.nullToEmpty(msg.getBusinessName()), title));
            }
        } else {
            TextView tv = inflateAtView(false, atClickListener);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }
    }

    public void bindCompactInfo(Message2 msg) {
        // A null message or any type other than 1037 hides the compact info view without inflating
        // it.
        if (msg == null || !"1037".equals(msg.getType())) {
            CompactInfoView compactInfoView = getCompactInfoView(false);
            if (compactInfoView != null) {
                compactInfoView.setVisibility(View.GONE);
            }
        } else {
            CompactInfoView compactInfoView = getCompactInfoView(true);
            if (compactInfoView != null) {
                compactInfoView.setCompactInfo(msg);
            }
        }
    }

    public void bindDetailClick(Message2 msg, View.OnClickListener clickListener) {
        msg.getType();
    }

    public void bindTitleView(Message2 msg, String chatType) {
        String type = msg.getType();
        // The title view is inflated only for special service codes. Other types hide it only if
        // it already exists.
        if (Utility.isSpecialServiceCode(type)) {
            VShowTitleView tv = getVShowTitleView(true);
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setTitleInfo(msg, chatType);
            }
        } else {
            VShowTitleView tv = getVShowTitleView(false);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }
    }

    public View getGiveGreetingView(boolean required, View.OnClickListener clickListener) {
        // The listener is attached only on the first inflation. Later calls with a different
        // listener leave the first one in place. Calls with required false never inflate, so they
        // return null until some call has needed the view.
        if (required && giveGreetingView == null && giveGreetingStub != null) {
            giveGreetingView = giveGreetingStub.inflate();
            giveGreetingView.findViewById(R.id.give_greeting_card_as_present).setOnClickListener(clickListener);
        }
        return giveGreetingView;
    }

    public TextView getPrimaryKeyView(boolean required) {
        // This shares actionStub with getPlanEntryView and fills both bottomView and keyView from
        // one inflation. Either getter can run first, and the other then returns its half without
        // inflating again. The guard tests bottomView, so the stub is inflated at most once. A
        // second inflate of a ViewStub fails because the stub has already replaced itself in its
        // parent.
        if (required && bottomView == null && actionStub != null) {
            final View inflate = actionStub.inflate();
            bottomView = inflate.findViewById(R.id.action_item);
            keyView = (TextView) inflate.findViewById(R.id.key);
        }
        return keyView;
    }

    public ApprovalView getCurrentApprovalView() {
        return approvalView;
    }

    public void hideActionView(Context context, Message2 msg) {
        int localStatus = msg.getLocalStatus();
        // Local statuses -14, -12 and -13 hide the action item. Every other status hides it as
        // well. getActionItemView(false) never inflates, so this only affects an item created
        // earlier.
        if (localStatus == -14 || localStatus == -12 || localStatus == -13) {
            final View actionItem = getActionItemView(false);
            if (actionItem != null) {
                actionItem.setVisibility(View.GONE);
            }
            return;
        }
        msg.getType();
        final View actionItem = getActionItemView(false);
        if (actionItem != null) {
            actionItem.setVisibility(View.GONE);
        }
    }

    public void bindBookCover(Context context, final Message2 message, View.OnClickListener clickListener) {
        // The cover view belongs to the card layout and is not created from a stub. Layouts
        // without it skip binding entirely.
        if (bookCoverView == null) {
            return;
        }

        if (message == null) {
            bookCoverView.setVisibility(View.GONE);
            return;
        }

        final String type = message.getType();
        if ("1163".equals(type) || "1161".equals(type)) {
            final List<ContentQueries.AttachmentRecord> ars = message.getImages();
            if (ars == null || ars.isEmpty()) {
                bookCoverView.setVisibility(View.GONE);
                return;
            }

            // The last image attachment is used as the cover. Its getCTime value holds the file
            // path, which is turned into a full URL only when it is non-empty.
            ContentQueries.AttachmentRecord ar = ars.get(ars.size() - 1);
            if (ar == null) {
                bookCoverView.setVisibility(View.GONE);
                return;
            }

            String url = ar.getCTime();
            if (!StringUtils.isEmpty(url)) {
                url = ServerUrls.resolveFileUrl(url);
            }
            bookCoverView.setVisibility(View.VISIBLE);
            // A null listener leaves any tag and listener from an earlier bind of this recycled
            // holder in place.
            if (clickListener != null) {
                bookCoverView.setTag(message);
                bookCoverView.setOnClickListener(clickListener);
            }
            ImageDisplayUtils.displayImage(bookCoverView, url);
        } else if ("115002".equals(type)) {
            bookCoverView.setVisibility(View.VISIBLE);

            final String content = message.getMsgJson();
            if (StringUtils.isEmpty(content)) {
                bookCoverView.setBackgroundResource(R.drawable.bg_book_default);
            }
            BookResp.BookInfo bookInfo = BookResp.BookInfo.parse(content);
            // A missing or unparsable book info, or one with an empty logo, shows the default
            // cover background instead of hiding the view.
            if (bookInfo == null || StringUtils.isEmpty(bookInfo.getLogo())) {
                bookCoverView.setBackgroundResource(R.drawable.bg_book_default);
                bookCoverView.setVisibility(View.VISIBLE);
                return;
            }

            bookCoverView.setVisibility(View.VISIBLE);
            // The default drawable is also used if loading the logo fails.
            ImageDisplayUtils.displayImageOrDefault(bookCoverView, bookInfo.getLogo(), null, R.drawable.bg_book_default);
        } else {
            bookCoverView.setVisibility(View.GONE);
        }
    }

    public void bindCategory(Message2  message) {
        String type = message.getType();
        final boolean eligible = ("1005".equals(type)
                || "126401".equals(type)
                || "114401".equals(type)
                || "1107".equals(type)
                || "1097".equals(type))
                && isEncourageEligible(message);
        if (!eligible) {
            hideEncourageViews();
            return;
        }
        final CategoryResp.Category category = findCategory(message);
        if (category == null) {
            hideEncourageViews();
            return;
        }

        // Both encourage views are inflated before the count is known, so the branch below only
        // has to switch which one is visible.
        EncourageView ev = (EncourageView) getEncourageView(true);
        MultipleEncourageView mev = ensureMultipleEncourage(true);
        // With no sub-categories, the category itself is the only entry shown.
        List<CategoryResp.Category> cs = category.getDatas();
        if (cs == null || cs.isEmpty()) {
            cs = new ArrayList<CategoryResp.Category>();
            cs.add(category);
        }
        // One to three categories go to the single EncourageView, and four or more go to
        // MultipleEncourageView. For example, a category with no datas becomes a one-item list, so
        // the EncourageView shows it.
        if (Utility.isNotEmpty(cs) && cs.size() < 4) {
            if (mev != null) {
                mev.setVisibility(View.GONE);
            }
            if (ViewUtil.isNotNull(ev)) {
                ev.setVisibility(View.VISIBLE);
                ev.setCategorys(cs);
            }
        } else {
            if (mev != null) {
                mev.setVisibility(View.VISIBLE);
            }
            ev.setVisibility(View.GONE);
            // The multiple view receives the parent category, not the list built above.
            mev.setData(category);
        }
    }

    public void bindBookItem(Message2 msg, View.OnClickListener clickListener) {
        String type = msg.getType();
        // This inflates the book stub on every call, for every message type, before the type
        // check. Once inflated, non-1089 cards simply hide it.
        View bookView = getBookItemView();
        if (bookView == null) {
            return;
        }
        if(!"1089".equals(type)){
            bookView.setVisibility(View.GONE);
            return;
        }

        String content = msg.getMsgJson();
        if (StringUtils.isEmpty(content)) {
            bookView.setVisibility(View.GONE);
            return;
        }
        BookResp bookResp = BookResp.parse(content);
        if (bookResp == null) {
            bookView.setVisibility(View.GONE);
            return;
        }
        BookResp.BookInfo bookInfo = bookResp.getBook();
        if (bookInfo == null) {
            bookView.setVisibility(View.GONE);
            return;
        }

        bookView.setVisibility(View.VISIBLE);
        // The book info is the tag, so the click listener receives the book rather than the
        // message.
        bookView.setTag(bookInfo);
        bookView.setOnClickListener(clickListener);
        ImageDisplayUtils.displaySortIcon(bookIconView, bookInfo.getLogo());
        bookNameView.setText(StringUtils.nullToEmpty(bookInfo.getBookName()));
        // The author fills the second line of the book row.
        bookContentView.setText(StringUtils.nullToEmpty(bookInfo.getAuthor()));
    }

    public TextView getDateView() {
        return businessName;
    }

    public TextView getSecondaryKeyView(boolean required) {
        // This shares actionStub2 with getSecondaryActionView and sets secondaryActionItem and
        // secondaryKeyView together. The guard on secondaryActionItem keeps the stub from being
        // inflated twice.
        if (required && secondaryActionItem == null && actionStub2 != null) {
            final View inflate = actionStub2.inflate();
            secondaryActionItem = inflate.findViewById(R.id.action_item);
            secondaryKeyView = (TextView) inflate.findViewById(R.id.key);
        }
        return secondaryKeyView;
    }

    /**
     * The category parsed from the extension JSON is stored back on the message, so later binds of
     * the same message skip parsing. An empty extension returns null and stores nothing.
     */
    public CategoryResp.Category findCategory(Message2 msg) {
        CategoryResp.Category category = msg.getCategory();
        if (category == null) {
            String categoryJson = msg.getExtensionType();
            if (StringUtils.isEmpty(categoryJson)) {
                return null;
            }
            category = CategoryResp.Category.fromJson(categoryJson);
            msg.setCategory(category);
        }
        return category;
    }

    public void bindTimeText(Context context, Message2 msg) {
        String type = msg.getType();
        String timeText = null;
        if("1077".equals(type)){
            DataRecord dataRecord = msg.getMsgJsonObject();;
            // Type 1077 shows a start time only when its record parses and has type "2". Otherwise
            // no time is shown.
            if(dataRecord != null && "2".equals(dataRecord.getType())) {    // 没解析出来就不显示
                ArrayList<ContentQueries.TimeRecord> times = msg.getTimes();
                if (times != null && !times.isEmpty()) {
                    for (ContentQueries.TimeRecord tr : times) {
                        // The scan stops at the first "start" record even if its time is not
                        // positive, so a later "start" record is never used.
                        if ("start".equals(tr.getPMsgId())) {
                            long ct = tr.getCTime();
                            if (ct > 0L) {
                                timeText = context.getString(R.string.vr_class_start_time,
                                        DateTimeUtil.formatDateTime(context, new Date(ct)));
                            }
                            break;
                        }
                    }
                }
            }
        } else if ("1039".equals(type)) {
            ArrayList<ContentQueries.TimeRecord> times = msg.getTimes();
            if (times != null && !times.isEmpty()) {
                for (ContentQueries.TimeRecord tr : times) {
                    // For 1039, the first "end" record decides the text, and a zero or negative
                    // time shows nothing. The date is formatted without the time of day, unlike
                    // the 1077 start time.
                    if ("end".equals(tr.getPMsgId())) {
                        long ct = tr.getCTime();
                        if (ct > 0L) {
                            timeText = context.getString(R.string.publish_task_time_fmt,
                                    DateTimeUtil.formatDate(context, new Date(ct)));
                        }
                        break;
                    }
                }
            }
        }

        // Only a non-null text inflates the extra text view. When hiding, required false avoids
        // inflating a view just to set it to GONE.
        if (timeText != null) {
            TextView tv = getExtraText(true);
            if (tv != null) {
                tv.setText(timeText);
                tv.setVisibility(View.VISIBLE);
                // The message is kept as the tag so a click handler can recover which card was
                // tapped.
                tv.setTag(msg);
            }
        } else {
            TextView tv = getExtraText(false);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }
    }

    public void bindTagView(Message2 msg, View.OnClickListener clickListener) {
        String type = msg.getType();

        // The greeting view is shown only for type 1071 and carries the message as its tag for the
        // click listener.
        boolean givingGreetingViewEnable = "1071".equals(type);
        if (givingGreetingViewEnable) {
            View view = getGiveGreetingView(true, clickListener);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setTag(msg);
            }
        } else {
            // Passing a null listener here is harmless because no inflation happens with required
            // false.
            View view = getGiveGreetingView(false, null);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Type 1013 keeps its question JSON in the content field, and other types keep it in the
     * extension type. An empty or unparsable value counts as zero joiners.
     */
    public int countJoiners(Message2 m) {
        String style = m.getExtensionType();
        if ("1013".equals(m.getType())) {
            style = m.getContent();
        }
        if (StringUtils.isEmpty(style)) {
            return 0;
        } else {
            QuestionInfo.Question q = QuestionInfo.Question.parse(style);
            return q == null ? 0 : q.getCount();
        }
    }

    public View getBookItemView() {
        // Unlike the other stub getters, this takes no required flag. It inflates on first call
        // and then returns the cached item, with the icon, name and content views found inside it.
        if (bookStub == null) {
            return null;
        }
        if (bookItemView != null) {
            return bookItemView;
        }
        final View inflate = bookStub.inflate();
        if (inflate == null) {
            return null;
        }
        bookItemView = inflate.findViewById(R.id.book_item);
        bookIconView = (ImageView) bookItemView.findViewById(R.id.icon);
        bookNameView = (TextView) bookItemView.findViewById(R.id.book_name);
        bookContentView = (TextView) bookItemView.findViewById(R.id.book_content);
        return bookItemView;
    }

    public View getPlanEntryView(boolean required) {
        // This is the same inflation as getPrimaryKeyView, kept in step through bottomView and
        // keyView. It returns the row itself rather than its key text.
        if (required && bottomView == null && actionStub != null) {
            final View inflate = actionStub.inflate();
            bottomView = inflate.findViewById(R.id.action_item);
            keyView = (TextView) inflate.findViewById(R.id.key);
        }
        return bottomView;
    }

    /**
     * The start-time view shows the formatted read count of the message.
     */
    public void bindStartTime(Context context, Message2 msg) {
        if (startTimeView != null) {
            startTimeView.setText(formatCount(context, msg.getReadCount()));
        }
    }

    public void bindPositionItem(Message2 msg, View.OnClickListener clickListener) {
        final String type = msg.getType();
        if(Utility.isSpecialServiceCode(type)) {
            View item = getExtraView(true);
            if (item != null) {
                List<Message2.Position2> ps = msg.getPositions();
                if (ps == null || ps.isEmpty()) {
                    item.setVisibility(View.GONE);
                    return;
                }
                // Only the first position is shown. A null first entry hides the item even when
                // later entries exist.
                Message2.Position2 position = ps.get(0);
                if (position == null) {
                    item.setVisibility(View.GONE);
                } else {
                    View itemView = item.findViewById(R.id.show_position_item);
                    // The position is the tag, so the click handler gets the position, not the
                    // message.
                    itemView.setTag(position);
                    itemView.setOnClickListener(clickListener);
                    TextView titleView = (TextView) item.findViewById(R.id.title);
                    item.setVisibility(View.VISIBLE);
                    titleView.setText(StringUtils.nullToEmpty(position.getName()));
                }
            }
        } else {
            View item = getExtraView(false);
            if (item != null) {
                item.setVisibility(View.GONE);
            }
        }
    }

    public View getSecondaryActionView(boolean required) {
        // This is the same inflation as getSecondaryKeyView. It returns the whole item instead of
        // its key text.
        if (required && secondaryActionItem == null && actionStub2 != null) {
            final View inflate = actionStub2.inflate();
            secondaryActionItem = inflate.findViewById(R.id.action_item);
            secondaryKeyView = (TextView) inflate.findViewById(R.id.key);
        }
        return secondaryActionItem;
    }

    public TextView getContentTextView() {
        return contentTextView;
    }

    public void bindContentText(Context context, Message2 msg) {
        if (contentTextView != null) {
            // The content text view shows the formatted like count.
            contentTextView.setText(formatCount(context, msg.getLikeCount()));
        }
    }

    /**
     * Only a non-empty content that parses to a question marked special returns true.
     */
    public boolean isSpecialQuestion(Message2 m) {
        final String content = m.getContent();
        if (!StringUtils.isEmpty(content)) {
            QuestionInfo.Question por = QuestionInfo.Question.parse(content);
            if (por != null && por.isSpecial()) {
                return true;
            }
        }
        return false;
    }

    public int getRawCount(Message2 msg) {
        return msg.getReadCount();
    }

    public TextView getEndTimeView() {
        return endTimeView;
    }

    public VVisionCardVideoView getVvisionVideoView(boolean required) {
        // The stub holds a wrapper layout, and the video view is looked up inside it rather than
        // being the inflated root.
        if (required && vvisionVideoView == null && vvisionStub != null) {
            final View inflate = vvisionStub.inflate();
            vvisionVideoView = (VVisionCardVideoView) inflate.findViewById(R.id.vvision_video_view);
        }
        return vvisionVideoView;
    }

    public void bindEndText(Context context, Message2 msg) {
        if (endTimeView != null) {
            // The end-time view shows the formatted comment count.
            endTimeView.setText(formatCount(context, msg.getCommentCount()));
        }
    }

    public View getContentView() {
        return contentView;
    }

    public CompactInfoView getCompactInfoView(boolean required) {
        if (required && compactInfoView == null && compactInfoStub != null) {
            compactInfoView = (CompactInfoView) compactInfoStub.inflate();
        }
        return compactInfoView;
    }

    public void bindAlmsStatus(Context context, Message2 msg) {
        if (almsStatusView != null) {
            if ("115002".equals(msg.getType())) {
                almsStatusView.setVisibility(View.VISIBLE);
                // An empty or unparsable book JSON hides the status even though it was just made
                // visible.
                final String content = msg.getMsgJson();

                if (StringUtils.isEmpty(content)) {
                    almsStatusView.setVisibility(View.GONE);
                    return;
                }

                BookResp.BookInfo bookInfo = BookResp.BookInfo.parse(content);
                if (bookInfo == null) {
                    almsStatusView.setVisibility(View.GONE);
                    return;
                }
                almsStatusView.setVisibility(View.VISIBLE);
                // An extension type of "1" shows the waiting text, and any other value shows the
                // completed text.
                if ("1".equals(msg.getExtensionType())) {
                    almsStatusView.setText(context.getString(R.string.v_book_alms_wait));
                } else {
                    almsStatusView.setText(context.getString(R.string.v_book_alms_ok));
                }
            } else {
                almsStatusView.setVisibility(View.GONE);
            }
        }
    }

    public void bindVideoView(Message2 msg) {
        int localStatus = msg.getLocalStatus();
        // Messages in local status -14, -12 or -13 never show the video view, whatever their type.
        if (localStatus == -14 || localStatus == -12 || localStatus == -13) {
            final VVisionCardVideoView item = getVvisionVideoView(false);
            if (item != null) {
                item.setVisibility(View.GONE);
            }
        } else {
            final String type = msg.getType();
            // Only these three types inflate and bind the video view. Other types hide it only if
            // it was inflated before.
            final boolean isVVision = "128002".equals(type) ||
                    "128001".equals(type) ||
                    "1293".equals(type);
            if (isVVision) {
                VVisionCardVideoView item = getVvisionVideoView(true);
                if (item != null) {
                    item.setVisibility(View.VISIBLE);
                    item.bindItem(msg, msg.getMediaContent());
                }
            } else {
                View item = getVvisionVideoView(false);
                if (item != null) {
                    item.setVisibility(View.GONE);
                }
            }
        }
    }

    public ImageView getIconView() {
        return avatarView;
    }

    public ImagesView getImagesView(boolean required) {
        if (required && imagesView == null && imagesStub != null) {
            imagesView = (ImagesView) imagesStub.inflate();
        }
        return imagesView;
    }

    public void bindStatusText(Message2 msg) {
        final String type = msg.getType();
        // The raw status view is inflated only for types 1051 and 1292. For other types it is
        // fetched without inflating and hidden if it exists.
        boolean statusItemEnable = "1051".equals(type)
                || "1292".equals(type);
        final TextView statusView = getRawStatusView(statusItemEnable);
        if (statusView != null) {
            if (statusItemEnable) {
                statusView.setVisibility(View.VISIBLE);
                final String content = msg.getMsgJson();
                if (StringUtils.isEmpty(content)) {
                    statusView.setVisibility(View.GONE);
                    return;
                }
                DataRecord record = DataRecord.parse(content);
                // A record without a status name hides the view rather than showing empty text.
                if (record == null || StringUtils.isEmpty(record.getStatusName())) {
                    statusView.setVisibility(View.GONE);
                } else {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(StringUtils.nullToEmpty(record.getStatusName()));
                }
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
    }

    public ShowCardGridLayout getGridLayout(boolean required) {
        if (required && gridLayoutStub != null && gridLayout == null) {
            // The grid is found inside the inflated layout. The stub is inflated at most once
            // because the cached grid is checked first.
            final View inflate = gridLayoutStub.inflate();
            gridLayout = (ShowCardGridLayout) inflate.findViewById(R.id.grid_layout);
        }
        return gridLayout;
    }

    public SingleImageView getSingleImageView(boolean required) {
        if (required && singleImageView == null && singleImageStub != null) {
            singleImageView = (SingleImageView) singleImageStub.inflate();
        }
        return singleImageView;
    }

    public View getEncourageView(boolean required) {
        if (required && encourageView == null && encourageStub != null) {
            // The stub inflates directly into the encourage view, so its root is cast to
            // EncourageView.
            encourageView = (EncourageView) encourageStub.inflate();
        }
        return encourageView;
    }

    public ApprovalView getApprovalView(boolean required) {
        if (required && approvalView == null && approvalStub != null) {
            approvalView = (ApprovalView) approvalStub.inflate();
        }
        return approvalView;
    }

    public TaskTimeView getTaskTimeView(boolean required) {
        if (required && taskTimeView == null && taskTimeStub != null) {
            taskTimeView = (TaskTimeView) taskTimeStub.inflate();
        }
        return taskTimeView;
    }

    public ReturnView getReturnView(boolean required) {
        if (required && returnView == null && returnStub != null) {
            returnView = (ReturnView) returnStub.inflate();
        }
        return returnView;
    }

    public QuestionView getQuestionView(boolean required) {
        if (required && questionView == null && questionStub != null) {
            questionView = (QuestionView) questionStub.inflate();
        }
        return questionView;
    }

    public PraiseShowView getPraiseShowView(boolean required) {
        if (required && praiseView == null && praiseStub != null) {
            praiseView = (PraiseShowView) praiseStub.inflate();
        }
        return praiseView;
    }

    /**
     * 返回的控件可能为null, 因此在使用的地方, 一定做非空检查.
     */
    public FlowLayout getKeyWordLayout(boolean required) {
        if (required && keyWordLayout == null && keyWordStub != null) {
            final View inflate = keyWordStub.inflate();
            // The flow layout sits inside the inflated root and is looked up by id.
            keyWordLayout = (FlowLayout) inflate.findViewById(R.id.key_word_view);
        }
        return keyWordLayout;
    }

    public VideoView getVideoView(boolean required) {
        if (required && videoView == null && videoStub != null) {
            videoView = (VideoView) videoStub.inflate();
        }
        return videoView;
    }
}
