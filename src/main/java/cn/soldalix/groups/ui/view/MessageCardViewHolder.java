/*
 * Binds one message card in a RecyclerView list. The constructor looks up the fixed child views
 * and the ViewStubs once. Many bind methods, each keyed mostly on the message's type string and
 * local status, then show, hide or fill one section of the card. Optional sections sit behind
 * stubs: the get, ensure, obtain and inflate methods inflate a stub only when asked with a true
 * flag and cache the result in a field, and with a false flag they return null for a section never
 * inflated. Listeners reach spans and click handlers through view tags. Several binders cache
 * computed text or parsed data back onto the Message2, so the first bind of a message fixes it for
 * later binds. setHighlighted, setPendingTag and setValueListener set holder state that later
 * binds read, so they must be called before binding.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.MultipleEncourageView;
import cn.soldalix.groups.ui.view.keywordview.FlowLayout;
import cn.soldalix.groups.utils.ClickableTextSpan;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.DeliveryResp;
import cn.soldalix.groups.logic.transport.data.NamedTimeRange;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.WorkOrder;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.TextBuilders;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import android.content.res.Resources;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.UIAction;
import java.util.Calendar;
import android.support.v4.app.Fragment;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.utils.ViewUtil;
import java.lang.ref.WeakReference;
import android.text.method.MovementMethod;
import cn.soldalix.groups.logic.model.ShortcutItem;
import cn.soldalix.groups.logic.transport.data.BaseResult;
import cn.soldalix.groups.logic.transport.data.ClientDeliverResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.architecture.comm.AppConfig;
import com.google.gson.reflect.TypeToken;
import java.text.DecimalFormat;
import cn.soldalix.architecture.report.RecitationLauncher;
import cn.soldalix.architecture.score.recite.RecitationScoreHelper;
import cn.soldalix.groups.logic.AppPreferences;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import cn.soldalix.groups.utils.JsonHelper;
import cn.soldalix.groups.utils.RoleUtils;
import com.google.gson.JsonElement;
import android.view.LayoutInflater;

/**
 * Card view holder for a message list. Each bind method only touches a view that is non-null;
 * optional parts such as the return view, task time view and action items are inflated only when
 * shown.
 
 * Holds the child views of one message card; most optional sections start as ViewStubs and are
 * inflated on first use, so their fields stay null until then and every binder must tolerate that.
 
 * View holder for a message card; bindActionItem decides whether the card's action button is shown
 * and, if so, which label it carries, from the message type, its action state and the viewer's
 * relation to the sender.
 */
public class MessageCardViewHolder extends RecyclerView.ViewHolder {

    /**
     * Callback bindAvatar uses to split a message for a given type string. bindAvatar uses the
     * result only when it has exactly two elements, and then takes the first element as the image
     * to show. With any other length, type "1072" passes null to displayImage, and the fallback
     * types show the sender avatar instead.
     */
    public interface ActionLabelResolver {
        String[] splitNames(Message2 msg, String value);
    }

    /**
     * Sections that sit behind ViewStubs. Each stays null until its getter is called with a true
     * flag; the getter then caches the inflated view here, so a stub is inflated at most once per
     * holder and later binds reuse the same view.
     */
    public ReplyListView replyListView;
    public EncourageView encourageView;
    public ApprovalView approvalView;
    public ReturnView returnView;
    public QuestionView questionView;
    public View linkItem;
    public TextView linkTitle;
    public AttachmentsView attachments;
    public View actionView;
    public TextView actionText;
    private MeetingTimeView meetingTime;
    private MeetingNoteView meetingNoteView;
    private MessageAudiosView messageAudiosView;
    private View liveContent;
    private ScaleFixedImageView itemImageLive;
    private ImageView liveIconView;
    private TextView liveTextView;
    private PositionsLayout positionsLayout;
    private View giveGreetingView;
    private TextView extraText;
    private View bookItemView;
    private ImageView bookIconView;
    private TextView bookNameView;
    private TextView bookContentView;
    private View actionSignView;
    private TextView actionSignTextView;
    public View actionView2;
    public TextView actionText2;
    public TextView categoryName;
    public VideoView videoView;
    public CardActionItemsView actionItemsView;
    public TextView atView;
    public FlowLayout keyWordLayout;
    public VVisionCardVideoView vvisionVideoView;
    /**
     * Gson type of List<ShortcutItem>. bindActionItems builds it on first need and reuses it for
     * every later behavior parse in this holder.
     */
    private Type contentType;
    private PlanLogView planLogView;
    private TeacherDesignView teacherDesign;
    private CompactInfoView compactInfoView;
    private View auditResultView;
    private TextView auditResultText;
    private MultipleEncourageView multipleEncourageView;
    /**
     * Set through setHighlighted. When true, bindAvatar loads avatars for reserved-number types,
     * bindDesign binds positions for every type, bindStatusText keeps the count line for a blank
     * type, and bindActionItem shows a button labelled from the message link when no other action
     * applies.
     */
    private boolean designMode;
    private VShowTitleView vShowTitleView;
    private View vShowPositionView;
    private ShowCardGridLayout gridLayout;
    private View commendView;
    private ScaleFixedImageView commendBackground;
    private TextView commendContent;
    private TextView commendTitle;
    private TextView commendTime;
    private TaskTimeView taskTimeView;
    /**
     * Copy of the value given to setPendingTag. bindActionItem reads it: for type "1228" it goes
     * to RoleUtils.isLimitedRole, and for type "1196" a value of "5" shows the detail label.
     */
    private String cachedText;
    private TextView screenRangeText;
    /**
     * Listener set by setValueListener. appendLinkSpan stores it on the body text view for client,
     * channel and contract spans, and the type "1266" body attaches it to its price span. It must
     * be set before binding, because spans built earlier keep the value they saw.
     */
    private ClickableTextSpan.OnSpanClickListener spanClickListener;
    public TextView titleView;
    public ExpandTextLayout expandTextLayout;
    public SingleImageView singleImageView;
    public ImagesView imagesView;
    public PraiseShowView praiseView;
    public View contentView;
    public View bottomView2;
    public LinearLayout rootView;
    public View headerView;
    public ImageView avatarView;
    public TextView summaryView;
    public TextView contentText;
    public TextView failedText;
    public TextView resendText;
    public ViewStub expandTextStub;
    public ViewStub singleImageStub;
    public ViewStub imagesStub;
    public View answerContainer;
    public RatingBar ratingBar;
    public TextView evaluateView;
    public ImageView joinIcon;
    public TextView infoView;
    public ImageButton commentButton;
    public TextView contentTextView2;
    public ImageButton replyButton;
    public TextView nameText;
    public TextView extraText2;
    public ImageButton moreButton;
    public ViewStub praiseStub;
    public ViewStub repliesStub;
    public ViewStub detailStub;
    public ViewStub encourageStub;
    public ViewStub approvalStub;
    public ViewStub returnStub;
    public ViewStub questionStub;
    public ViewStub messageDetailStub;
    public ViewStub linkStub;
    public ViewStub attachmentsStub;
    public ViewStub columnStub;
    public TextView business_name;
    public ViewStub actionStub;
    public ViewStub actionStub2;
    public ViewStub actionsStub;
    public ViewStub categoryStub;
    public ViewStub videoStub;
    public TextView sourceView;
    public TextView columnName;
    private ViewStub positionStub;
    private ViewStub planLogStub;
    private ViewStub teacherDesignStub;
    private ViewStub compactInfoStub;
    private ViewStub meetingTimeStub;
    private ViewStub meetingNoteStub;
    private ViewStub audiosStub;
    private ViewStub cardLiveStub;
    private ViewStub clientStub;
    private ViewStub positionsStub;
    private ViewStub giveGreetingStub;
    private ViewStub extraTextStub;
    private ViewStub bookStub;
    private ViewStub actionSignStub;
    private TextView classNameText;
    private ViewStub vShowTitleStub;
    private ViewStub vShowPositionStub;
    private TextView viewCountTextView;
    private TextView reviewCountTextView;
    private ViewStub gridLayoutStub;
    private View dividerView;
    private ViewStub commendTemplateStub;
    private ViewStub taskTimeStub;
    private ImageView bookCoverView;
    private TextView bodyText;
    private TextView multiText;
    private TextView almsStatusView;
    public View headerTopView;
    public View modelTitleView;
    public ViewStub atStub;
    public ViewStub keyWordStub;
    private ViewStub screenRangeStub;
    private ViewStub auditResultStub;
    private ViewStub showEncourageMultiStub;
    private View moreFoldLayout;
    private final ViewStub vvisionStub;

    /**
     * Finds every fixed child and stub once by id. A missing id leaves its field null, which is
     * why the binders check their fields before use. contentView keeps the row root;
     * obtainExpandTextLayout and obtainReplyListView tag their views with it, so handlers can
     * reach the row.
     */
    public MessageCardViewHolder(View view) {
        super(view);
        contentView = view;
        bottomView2 = view.findViewById(R.id.card_item);
        rootView = (LinearLayout) view.findViewById(R.id.card_root_view);
        headerView = view.findViewById(R.id.header_view);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        summaryView = (TextView) view.findViewById(R.id.name);
        contentText = (TextView) view.findViewById(R.id.time);
        failedText = (TextView) view.findViewById(R.id.failed);
        resendText = (TextView) view.findViewById(R.id.resend);
        expandTextStub = (ViewStub) view.findViewById(R.id.text_stub);
        singleImageStub = (ViewStub) view.findViewById(R.id.single_image_stub);
        imagesStub = (ViewStub) view.findViewById(R.id.images_stub);
        answerContainer = view.findViewById(R.id.options_view);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        evaluateView = (TextView) view.findViewById(R.id.rating_count);
        joinIcon = (ImageView) view.findViewById(R.id.vote_icon);
        infoView = (TextView) view.findViewById(R.id.vote_title);
        commentButton = (ImageButton) view.findViewById(R.id.like);
        contentTextView2 = (TextView) view.findViewById(R.id.like_count);
        replyButton = (ImageButton) view.findViewById(R.id.reply);
        nameText = (TextView) view.findViewById(R.id.msg_reply_count);
        extraText2 = (TextView) view.findViewById(R.id.msg_like_count);
        moreButton = (ImageButton) view.findViewById(R.id.more);
        praiseStub = (ViewStub) view.findViewById(R.id.praise_stub);
        repliesStub = (ViewStub) view.findViewById(R.id.replies_stub);
        detailStub = (ViewStub) view.findViewById(R.id.title_stub);
        encourageStub = (ViewStub) view.findViewById(R.id.encourage_stub);
        approvalStub = (ViewStub) view.findViewById(R.id.approval_stub);
        returnStub = (ViewStub) view.findViewById(R.id.return_stub);
        questionStub = (ViewStub) view.findViewById(R.id.question_stub);
        messageDetailStub = (ViewStub) view.findViewById(R.id.view_message_detail_stub);
        linkStub = (ViewStub) view.findViewById(R.id.link_stub);
        attachmentsStub = (ViewStub) view.findViewById(R.id.attachments_stub);
        columnStub = (ViewStub) view.findViewById(R.id.column_stub);
        business_name = (TextView) view.findViewById(R.id.business_name);
        actionStub = (ViewStub) view.findViewById(R.id.action_stub);
        actionStub2 = (ViewStub) view.findViewById(R.id.action_stub2);
        actionsStub = (ViewStub) view.findViewById(R.id.actions_stub);
        categoryStub = (ViewStub) view.findViewById(R.id.category_stub);
        videoStub = (ViewStub) view.findViewById(R.id.video_stub);
        sourceView = (TextView) view.findViewById(R.id.source);
        if(business_name != null){
            // Lets a click handler on the business name reach the whole row view through
            // tag_convert_view.
            business_name.setTag(R.id.tag_convert_view, view);
        }
        columnName = (TextView) view.findViewById(R.id.column_name);
        positionStub = (ViewStub) view.findViewById(R.id.position_stub);
        planLogStub = (ViewStub) view.findViewById(R.id.plan_view_stub);
        teacherDesignStub = (ViewStub) view.findViewById(R.id.teacher_design_view_stub);
        compactInfoStub = (ViewStub) view.findViewById(R.id.compact_view_stub);
        meetingTimeStub = (ViewStub) view.findViewById(R.id.meeting_time_stub);
        meetingNoteStub = (ViewStub) view.findViewById(R.id.meeting_note_stub);
        audiosStub = (ViewStub) view.findViewById(R.id.audios_stub);
        cardLiveStub = (ViewStub) view.findViewById(R.id.card_live_stub);
        clientStub = (ViewStub) view.findViewById(R.id.client_stub);
        positionsStub = (ViewStub) view.findViewById(R.id.positions_stub);
        giveGreetingStub = (ViewStub) view.findViewById(R.id.give_greeting_card_as_present_stub);
        extraTextStub = (ViewStub) view.findViewById(R.id.prev_content_stub);
        bookStub = (ViewStub) view.findViewById(R.id.book_stub);
        actionSignStub = (ViewStub) view.findViewById(R.id.action_sign_stub);
        classNameText = (TextView) view.findViewById(R.id.show_class_name);

        vShowTitleStub = (ViewStub) view.findViewById(R.id.v_show_title_stub);
        vShowPositionStub = (ViewStub) view.findViewById(R.id.v_show_position_stub);

        viewCountTextView = (TextView) view.findViewById(R.id.view_count);
        reviewCountTextView = (TextView) view.findViewById(R.id.review_count);

        gridLayoutStub = (ViewStub) view.findViewById(R.id.grid_layout_stub);
        dividerView = view.findViewById(R.id.praises_and_replies);

        commendTemplateStub = (ViewStub) view.findViewById(R.id.commend_template_stub);

        taskTimeStub = (ViewStub) view.findViewById(R.id.task_time_stub);

        bookCoverView = (ImageView) view.findViewById(R.id.style_icon);
        bodyText = (TextView) view.findViewById(R.id.style_content);
        multiText = (TextView) view.findViewById(R.id.multi_text);
        almsStatusView = (TextView) view.findViewById(R.id.style_status);
        headerTopView = view.findViewById(R.id.header_top_view);
        modelTitleView = view.findViewById(R.id.model_titile_view);
        atStub = (ViewStub) view.findViewById(R.id.model_titile_stub);
        keyWordStub = (ViewStub) view.findViewById(R.id.key_word_stub);
        screenRangeStub = (ViewStub)view.findViewById(R.id.v_screen_rang_stub);
        auditResultStub = (ViewStub)view.findViewById(R.id.audit_result);
        showEncourageMultiStub = (ViewStub)view.findViewById(R.id.show_encourage_mutli_stub);
        moreFoldLayout =view.findViewById(R.id.more_fold_layout);

        vvisionStub = (ViewStub) view.findViewById(R.id.vvision_video_stub);

        // The header's name and time rows, and the footer's more, reply and like buttons.
        nameView = summaryView;
        timeView = contentText;
        timeText = contentText;
        moreView = moreButton;
        replyView = replyButton;
        likeView = commentButton;
        businessName = business_name;
        // These four views are looked up only here, and findViewById gives null when the layout
        // lacks an id. bindFooter and bindScore check for that null before using actionsView and
        // footerText.
        actionsView = view.findViewById(R.id.actions);
        flagView = view.findViewById(R.id.flag);
        deletedView = view.findViewById(R.id.deleted);
        footerText = (TextView) view.findViewById(R.id.footer_text);
    }

    /** The time row (R.id.time). */
    public TextView timeText;
    /** The footer's more, reply and like buttons. */
    public ImageView moreView;
    public ImageView replyView;
    public ImageView likeView;
    /** The footer row holding the reply and like buttons. */
    public View actionsView;
    /** The mark shown on flagged (top/important) messages. */
    public View flagView;
    /** The note shown on a deleted message. */
    public View deletedView;
    /** A line of text under the card body (e.g. a score). */
    public TextView footerText;

    // ---- The card's parts as the message detail screen binds them (ViewMessageFragment). ----
    // Each one fills its part from the message, mostly through the binders above; a listener the
    // screen does not implement is passed on as null.

    /** The header: the app name (or the sender), tagged with the message. */
    public void bindHeader(Context context, Message2 msg, String appName, String groupType, View.OnClickListener listener) {
        // Passes appName as the alias and no source type, so the row shows the app name when it is
        // non-empty and otherwise the sender name. groupType is not read.
        bindSender(context, msg, appName, null, listener);
        if (headerView != null) {
            headerView.setTag(msg);
        }
    }

    /** The title row of the message. */
    public void bindTitle(Message2 msg) {
        // Passes a null chat type, so for special service codes VShowTitleView.setTitleInfo gets
        // null as its chat type.
        bindTitleView(msg, null);
    }

    /** The like and read counts. */
    public void bindReadState(Message2 msg, String userId) {
        // userId is not read. Both counts are shown whenever both count views exist.
        bindCounts(msg, true);
    }

    /** The content text with its group and category links. */
    public void bindContent(Context context, String groupType, Message2 msg, Object listener) {
        // Narrows the untyped listener with instanceof. An object implementing both interfaces
        // serves both spans, and one implementing neither leaves the column name without listener
        // tags from this call. The message's own type is passed as the screen type, so the "10"
        // branch of bindContentText applies only to a message of type "10".
        bindContentText(msg, msg.getType(),
                listener instanceof GroupNameSpan.GroupClickListener ? (GroupNameSpan.GroupClickListener) listener : null,
                listener instanceof CategoryNameSpan.CategoryClickListener ? (CategoryNameSpan.CategoryClickListener) listener : null);
    }

    /** The description line (the message's content), hidden when empty. */
    public void bindDescriptionText(Context context, Message2 msg) {
        if (descView == null) {
            return;
        }
        String content = msg.getContent();
        // Visibility and text are set together, so a recycled row does not keep the previous
        // message's text; null content becomes an empty string.
        descView.setVisibility(StringUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        descView.setText(StringUtils.nullToEmpty(content));
    }

    /** The link row: the linked page's name (or address), hidden when the message has no link. */
    public void bindLink(Context context, Message2 msg) {
        // This method never inflates the link stub. It only works after ensureLinkItem has created
        // linkItem, and before that it returns with no effect.
        if (linkItem == null) {
            return;
        }
        Message2.Link link = msg.getLinkInfo();
        // A missing link, or a link whose url is empty, hides the row.
        if (link == null || StringUtils.isEmpty(link.url)) {
            linkItem.setVisibility(View.GONE);
            return;
        }
        linkItem.setVisibility(View.VISIBLE);
        linkItem.setTag(msg);
        if (linkTitle != null) {
            // When the link has an empty name, the url itself is shown as the title.
            linkTitle.setText(StringUtils.isEmpty(link.name) ? link.url : link.name);
        }
    }

    /** The message's tags. */
    public void bindTags(Context context, Message2 msg) {
        // With a null listener, a greeting entry inflated here for the first time gets a null
        // click listener on its inner button, and the listener cannot be replaced later through
        // getGiveGreetingView.
        bindTagView(msg, null);
    }

    /** The vote / join button. */
    public void bindVote(Message2 msg, String groupType, View.OnClickListener listener, boolean admin) {
        // groupType and admin are not read. The context comes from itemView, and the join line
        // depends only on the type and the joiner count.
        bindJoinButton(msg, itemView.getContext(), listener);
    }

    /** The end time line. */
    public void bindEndTime(Message2 msg) {
        // Writes the formatted comment count into endTimeView when that view is set; the message's
        // end time is not read.
        bindEndText(itemView.getContext(), msg);
    }

    /** The expandable body text; same as bindMessageBodyDefault. */
    public void bindExpandText(Fragment fragment, Message2 msg, Context context, int textStyle,
                               TopicSpanHelper.TopicSpan.OnTopicClickListener topicListener, Object atListener,
                               ExpandTextLayout.ExpandListener expandListener, ArrayList<String> expandKeys,
                               String cardType, boolean atMeExpanded, View.OnClickListener textClickListener,
                               int maxLines, TextFormatter textFormatter, String logTag) {
        // An atListener that is not an AtClickListener becomes null, so a body layout inflated by
        // this call gets no at-mention listener tag.
        bindMessageBodyDefault(fragment, msg, context, textStyle, topicListener,
                atListener instanceof AtMentionSpans.AtClickableSpan.AtClickListener
                        ? (AtMentionSpans.AtClickableSpan.AtClickListener) atListener : null,
                expandListener, expandKeys, cardType, atMeExpanded, textClickListener, maxLines, textFormatter, logTag);
    }

    /** The approval part; a manager may revise. */
    public void bindApproval(Message2 msg, String userId, boolean admin, Object listener) {
        // Resolves to the four-argument overload taking (message, boolean, String, callback).
        // admin becomes its clearContent flag, which turns on revising for type "1111", and userId
        // fills the String slot that overload passes on as its type.
        bindApproval(msg, admin, userId,
                listener instanceof ApprovalView.ApprovalCallback ? (ApprovalView.ApprovalCallback) listener : null);
    }

    /** The plan log of a plan message (type 1034). */
    public void bindPlanLog(Message2 msg, Object listener) {
        // Calls the seven-argument bindPlanLog with no topic or mention listener, a cell width of
        // 0, not the plan owner and no card type. For type "1034" that inflates the plan log stub
        // on first use.
        bindPlanLog(msg, null, null,
                listener instanceof PlanLogView.PlanLogListener ? (PlanLogView.PlanLogListener) listener : null,
                0, false, null);
    }

    /** The return card (type 1105) for the user. */
    public void bindReturn(Message2 msg, String userId, Object callback) {
        // Inflates the return stub only for type "1105", so for other types a stub never inflated
        // stays that way and the method returns early.
        ReturnView view = getReturnView("1105".equals(msg.getType()));
        if (view == null) {
            return;
        }
        if ("1105".equals(msg.getType())) {
            view.setVisibility(View.VISIBLE);
            view.bind(msg, userId, callback instanceof ReturnView.ReturnActionListener
                    ? (ReturnView.ReturnActionListener) callback : null);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /** The score line under the body: "score" when the message has one, hidden otherwise. */
    public void bindScore(Message2 msg) {
        if (footerText == null) {
            return;
        }
        String score = msg.getScore();
        // StringUtils.isEmpty decides; the raw score string is shown as it is, with no number
        // formatting.
        if (StringUtils.isEmpty(score)) {
            footerText.setVisibility(View.GONE);
        } else {
            footerText.setVisibility(View.VISIBLE);
            footerText.setText(score);
        }
    }

    /** The question part; the detail screen's choice callback is not a submit listener. */
    public void bindQuestion(Message2 msg, QuestionView.Callback callback) {
        bindQuestion(msg, callback instanceof QuestionView.QuestionSubmitListener
                ? (QuestionView.QuestionSubmitListener) callback : null);
    }

    /** The attachments, read through the screen's getter when it is one. */
    public void bindAttachments(Context context, Message2 msg, Object listener) {
        // Calls the full overload with no view cache, no video split and no card type. Every
        // attachment then goes to AttachmentsView, except that type "1278" keeps only photo
        // records.
        bindAttachments(msg,
                listener instanceof AttachmentsView.AttachmentValueGetter ? (AttachmentsView.AttachmentValueGetter) listener : null,
                null,
                listener instanceof AttachmentsView.OnAttachmentClickListener ? (AttachmentsView.OnAttachmentClickListener) listener : null,
                false, null, null);
    }

    /** The praises (likes). */
    public void bindPraises(Message2 msg, PraiseShowView.PraiseDataSource dataSource, ArrayList<View> viewCache,
                            PraiseShowView.PraiseSpan.PraiseClickListener listener, boolean clear, Object other, String userId) {
        // Shows the praises, then marks the like button selected when userId is among the
        // praisers. viewCache, clear and other are not read.
        bindPraise(msg, dataSource, listener);
        updateSelectedState(msg, userId);
    }

    /** The link card (a CardLinkView with id card_link), filled by CardLinkView.Binder. */
    public void bindCardLink(Message2 msg, Context context, CardLinkView.Binder.Callback callback) {
        // Looks the link card up by id on each call instead of caching it. If the id is missing or
        // holds another view class, the card is left untouched.
        View view = itemView.findViewById(R.id.card_link);
        if (view instanceof CardLinkView) {
            new CardLinkView.Binder(callback).bind((CardLinkView) view, msg);
        }
    }

    /** The position (sign-in place) row. */
    public void bindLocation(Message2 msg, Object listener, Object other) {
        // Only a View.OnClickListener is kept. bindPositionItem fills the extra view only for
        // special service codes and hides it for every other type.
        bindPositionItem(msg, listener instanceof View.OnClickListener ? (View.OnClickListener) listener : null);
    }

    /** The client (CRM) row: the client's name from the message, tapping opens it. */
    public void bindClient(Message2 msg, View.OnClickListener listener) {
        // A false flag never inflates the extra stub, so an empty client id hides only an extra
        // view that already exists.
        View view = getExtraView(false);
        if (StringUtils.isEmpty(msg.getClientId())) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return;
        }
        // With a client id present, the listener is not used; bindSource then decides whether the
        // source label shows.
        bindSource(itemView.getContext(), msg);
    }

    /** The web address of a link message (type 1048): the body shows the url. */
    public void bindUrl(Context context, Message2 msg, Object listener, boolean isLink) {
        if (isLink) {
            bindLink(context, msg);
        } else if (linkItem != null) {
            linkItem.setVisibility(View.GONE);
        }
    }

    /** The business (app) name line. */
    public void bindBusiness(Context context, Message2 msg, boolean show, String appName, View.OnClickListener listener) {
        // Both fields hold the same view after the constructor; if businessName is null the method
        // falls back to business_name.
        TextView view = businessName != null ? businessName : business_name;
        if (view == null) {
            return;
        }
        if (!show) {
            view.setVisibility(View.GONE);
            return;
        }
        // The message's own business name wins over appName. For example, an empty business name
        // and appName "X" show "X"; both empty hide the line.
        String name = !StringUtils.isEmpty(msg.getBusinessName()) ? msg.getBusinessName() : appName;
        view.setVisibility(StringUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        view.setText(StringUtils.nullToEmpty(name));
        view.setTag(msg);
        view.setOnClickListener(listener);
    }

    /** The live (video) part. */
    public void bindLive(Context context, Message2 msg, Object listener, String userId, String userRole,
                         boolean admin, boolean online) {
        // Only the video section for types "128002", "128001" and "1293" is bound. listener,
        // userId, userRole, admin and online are not read.
        bindVideoView(msg);
    }

    /** The confirm (sign) action of the message. */
    public void bindConfirm(Message2 msg, boolean clearContent, String userId, View.OnClickListener listener) {
        // self is true when userId equals the sender id from getFromUserId. groupType is null and
        // manager is false, so every check on those takes its false path inside bindActionItem.
        bindActionItem(itemView.getContext(), msg, listener, userId, null, false,
                userId != null && userId.equals(msg.getFromUserId()));
    }

    /** The comment (reply) button, shown only when comments are on. */
    public void bindComment(Context context, Message2 msg, String userId, View.OnClickListener listener, boolean enabled) {
        if (replyView != null) {
            // The reply button is tagged with the message on every call, so its click handler
            // always sees the message bound last.
            replyView.setVisibility(enabled ? View.VISIBLE : View.GONE);
            replyView.setTag(msg);
            replyView.setOnClickListener(listener);
        }
    }

    /** The action button of the message. */
    public void bindActions(Message2 msg, boolean clearContent, Context context, View.OnClickListener listener, String groupType) {
        // groupType is the screen type that bindActionText compares with "5". yueDuSupport is
        // false, so type "1193" shows its extension type only for the sender's own messages.
        bindActionText(msg, groupType, listener, false);
    }

    /** The statistics (status) line, clickable for managers. */
    public void bindStatistics(String userRole, Message2 msg, boolean show, Context context, View.OnClickListener listener, boolean admin) {
        if (show) {
            // admin becomes bindStatusText's isClickable flag, and the message type fills its
            // screen-type argument, which is compared with "5" and "9".
            bindStatusText(msg, admin, context, listener, msg.getType());
        } else if (infoView != null) {
            infoView.setVisibility(View.GONE);
        }
    }

    /** The "give a greeting card" entry. */
    public void bindGreetingCard(Message2 msg, ArrayList views, View.OnClickListener listener) {
        // Inflates the greeting entry only when a listener is given, and that listener is attached
        // only on first inflation. views is not read.
        View view = getGiveGreetingView(listener != null, listener);
        if (view != null) {
            view.setTag(msg);
        }
    }

    /** The footer counts (likes and reads). */
    public void bindFooter(Context context, Message2 msg) {
        bindCounts(msg, true);
    }

    /** The category line; tapping it goes to listener. */
    public void bindCategory(Context context, Message2 msg, View.OnClickListener listener) {
        // Fills or hides the encourage sections first, then wires the category name view, but only
        // if bindActionText has already inflated it.
        bindCategory(msg);
        if (categoryName != null) {
            categoryName.setTag(msg);
            categoryName.setOnClickListener(listener);
        }
    }

    /** The content (description) line of a card in a list. */
    public void bindContentInfo(Message2 msg, String ownerId, Object listener, Object other) {
        // Shows only the message content line; ownerId, listener and other are not read.
        bindDescriptionText(itemView.getContext(), msg);
    }

    /** The web (html) content of the message: shown as its description text. */
    public void bindWebContent(Message2 msg, Object listener1, Object listener2, Object listener3, int width, boolean expand) {
        // The web content is not rendered. The plain content string goes to the description line,
        // and the listeners, width and expand flag are ignored.
        bindDescriptionText(itemView.getContext(), msg);
    }

    /** True when the user has answered the praxis (its action state is set). */
    public boolean isPraxisAnswered(Message2 msg) {
        return Constants.EnableFlag.ENABLED.intValue() == msg.getActionState();
    }

    /** The status line (R.id.status), looked up on first need. */
    public TextView getRawStatusView(boolean create) {
        // Finds the status view by id, not through a stub. A false flag returns whatever an
        // earlier call found, which is null if none asked yet.
        if (create && statusView == null) {
            statusView = (TextView) itemView.findViewById(R.id.status);
        }
        return statusView;
    }

    /**
     * Shows the sender: the alias when there is one, else the sender's name. A sourceType names
     * where the message came from and follows the name. The name row is tagged with the message
     * and sends its taps to listener.
     */
    public void bindSender(Context context, Message2 msg, String alias, String sourceType, View.OnClickListener listener) {
        if (nameView == null) {
            return;
        }
        // An empty alias falls back to the sender name, and a null sender name becomes empty.
        String name = !StringUtils.isEmpty(alias) ? alias : StringUtils.nullToEmpty(msg.getFromUserName());
        if (!StringUtils.isEmpty(sourceType)) {
            // For example, no alias, sender name "A" and sourceType "B" give "A B". An empty
            // sourceType leaves the name unchanged.
            name = String.format("%s %s", name, sourceType);
        }
        nameView.setText(name);
        nameView.setTag(msg);
        nameView.setOnClickListener(listener);
    }

    /**
     * Binds the footer: with actions on, the reply, like and more buttons (tagged with the
     * message) and the like and read counts show; otherwise they are hidden.
     */
    public void bindFooter(Message2 msg, boolean actionsEnabled, View.OnClickListener moreListener,
                           View.OnLongClickListener longClickListener, View.OnClickListener replyListener,
                           View.OnClickListener likeListener) {
        int visibility = actionsEnabled ? View.VISIBLE : View.GONE;
        bindFooterButton(moreView, msg, visibility, moreListener, longClickListener);
        bindFooterButton(replyView, msg, visibility, replyListener, longClickListener);
        bindFooterButton(likeView, msg, visibility, likeListener, longClickListener);
        if (actionsView != null) {
            actionsView.setVisibility(visibility);
        }
        // The counts follow the same flag, so turning actions off also hides the like and read
        // counts.
        bindCounts(msg, actionsEnabled);
    }

    private static void bindFooterButton(View button, Message2 msg, int visibility,
                                         View.OnClickListener listener, View.OnLongClickListener longClickListener) {
        // A button missing from the layout is skipped, so footers without a more, reply or like
        // view still bind.
        if (button == null) {
            return;
        }
        button.setVisibility(visibility);
        button.setTag(msg);
        button.setOnClickListener(listener);
        // Only a non-null long-click listener is set; with null, whatever long-click listener the
        // button already had stays.
        if (longClickListener != null) {
            button.setOnLongClickListener(longClickListener);
        }
    }

    private PositionsLayout getPositionsLayout(boolean create) {
        // Inflates on the first request with create true. Returns null when the stub is missing,
        // or with create false when nothing was inflated yet.
        if (create && positionsLayout == null) {
            if (positionsStub != null) {
                positionsLayout = (PositionsLayout) positionsStub.inflate();
            }
        }
        return positionsLayout;
    }

    /**
     * Same lazy pattern as the other getters; bindTitleView calls it with true only for special
     * service codes.
     */
    private VShowTitleView getVShowTitleView(boolean create) {
        if (create && vShowTitleView == null) {
            if (vShowTitleStub != null) {
                vShowTitleView = (VShowTitleView) vShowTitleStub.inflate();
            }
        }
        return vShowTitleView;
    }

    /**
     * Puts up to three labelled, clickable lines (client, channel, contract) before the content,
     * each only when its name is non-empty. expandTextLayout must already exist, because each id
     * is stored as a tag on its text view. For example, client "C", an empty channel and project
     * "P" give the client label, "：C", a newline, the contract label, "：P", a newline, and then
     * the content.
     */
    private CharSequence buildSignatureText(Context context,ExpandTextLayout expandTextLayout ,CharSequence content, String clientName, String channelName, Long clientId, Long channelId, String projectName, Long projectId) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(!StringUtils.isEmpty(clientName)){
            builder.append(context.getString(R.string.publish_sign_client));
            builder.append("：");
            appendLinkSpan(context, clientName, builder, spanClickListener,expandTextLayout.getTextView(),R.string.publish_sign_client);
            // The client id is stored under the same resource id the span carries, so the span
            // click listener can look it up from the span's own key.
            expandTextLayout.getTextView().setTag(R.string.publish_sign_client, clientId);
        }
        if(!StringUtils.isEmpty(channelName)){
            builder.append(context.getString(R.string.crm_client_info_v1p1_channel));
            builder.append("：");
            appendLinkSpan(context, channelName, builder, spanClickListener,expandTextLayout.getTextView(),R.string.crm_client_info_v1p1_channel);
            expandTextLayout.getTextView().setTag(R.string.crm_client_info_v1p1_channel, channelId);
        }
        if(!StringUtils.isEmpty(projectName)){
            builder.append(context.getString(R.string.crm_contract_title));
            builder.append("：");
            // The contract line's span and id tag use crm_project_state as their key, although its
            // label text comes from crm_contract_title.
            appendLinkSpan(context, projectName, builder, spanClickListener,expandTextLayout.getTextView(),R.string.crm_project_state);
            expandTextLayout.getTextView().setTag(R.string.crm_project_state, projectId);
        }
        builder.append(content);
        return builder;
    }
    /**
     * Returns null for a null message. The type decides what comes before the client and channel
     * lines: type "108501" moves the content's first line up, and type "106501" adds a
     * contract-name line built from projectName.
     */
    private CharSequence buildCardText(Context context ,ExpandTextLayout expandTextLayout, CharSequence content ,String clientName, String channelName, Long clientId, Long channelId, String projectName, Long projectId,Message2 msg) {
        if(msg == null)
            return null;
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if("108501".equals(msg.getType())){
            // 首行移到客户信息之前
            if(content instanceof SpannableStringBuilder) {
                SpannableStringBuilder contentBuilder = new SpannableStringBuilder(content);
                String text = contentBuilder.toString();
                // With no newline in the text, next is -1, so substring(0, 0) and replace(0, 0)
                // move nothing and the content stays whole.
                int next = text.indexOf("\n");
                // The moved line is appended as plain text, so spans on it are lost, while the
                // rest of the content keeps its spans. For example, "head\nbody" yields "head\n",
                // then the client lines, then the extension and a newline, then "body".
                builder.append(text.substring(0, next + 1));
                // Removes the moved line from a copy, so the passed-in content object is only
                // read and binding it again gives the same text.
                contentBuilder.replace(0,next + 1,"");
                content = contentBuilder;
            }
        } else if("106501".equals(msg.getType())){
            // projectName here is the value of the "name" key that decorateContent read from the
            // message JSON.
            builder.append(context.getString(R.string.compact_name_hint));
            builder.append("：");
            builder.append(projectName);
            builder.append("\n");
        }

        if(!StringUtils.isEmpty(clientName)){
            builder.append(context.getString(R.string.publish_sign_client));
            builder.append("：");
            appendLinkSpan(context, clientName, builder, spanClickListener,expandTextLayout.getTextView(),R.string.publish_sign_client);
            expandTextLayout.getTextView().setTag(R.string.publish_sign_client, clientId);
        }
        if(!StringUtils.isEmpty(channelName)){
            builder.append(context.getString(R.string.crm_client_info_v1p1_channel));
            builder.append("：");
            appendLinkSpan(context, channelName, builder, spanClickListener,expandTextLayout.getTextView(),R.string.crm_client_info_v1p1_channel);
            expandTextLayout.getTextView().setTag(R.string.crm_client_info_v1p1_channel, channelId);
        }

        // The extension goes after the client and channel lines, and a null extension becomes an
        // empty line.
        if("108501".equals(msg.getType())){
            builder.append(StringUtils.nullToEmpty(msg.getExtension()));
            builder.append("\n");
        }

        builder.append(content);
        return builder;
    }

    /**
     * Appends the name as one link-coloured clickable span followed by a newline. The span carries
     * resourceId so the click handler can tell client, channel and contract apart.
     */
    private void appendLinkSpan(Context context,String name,SpannableStringBuilder builder,ClickableTextSpan.OnSpanClickListener clickListener,ExpandTextView textView,int resourceId){
        SpannableString sb = new SpannableString(name);
        ClickableTextSpan span = new ClickableTextSpan(resourceId);
        // The shared span listener is stored on the text view again for each appended line; it is
        // the same value each time, and null when setValueListener was not called.
        textView.setTag(R.id.tag_on_span_click_listener, clickListener);
        span.setTextColor(context.getResources().getColor(R.color.link_text));

            sb.setSpan(span, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(sb);
            builder.append("\n");
    }

    /**
     * 批复区域的显示
     */
    private void bindApproval(Message2 message, String categoryId, ApprovalView.ApprovalCallback listener) {
        int localStatus = message.getLocalStatus();
        String type =  message.getType();
        String msgId = message.getStatus();
        // Only these type codes get the approval section here.
        boolean needShow = "1039".equals(type) || "1235".equals(type) || "1081".equals(type)
                || "1104".equals(type) || "1105".equals(type) || "1102".equals(type)
                || "1142".equals(type) || "1109".equals(type) || "1111".equals(type)
                || "1050".equals(type) || "1185".equals(type) || "1203".equals(type);
        // The approval section also stays hidden while the local status is -14, -12 or -13. In
        // that case the view is hidden without being inflated.
        if (needShow && localStatus != -14
                && localStatus != -12
                && localStatus != -13) {
            // The message's status string goes to setApprovalData as its msgId argument.
            ApprovalView approvalView = getApprovalView(true);
            if(approvalView != null)
            approvalView.setApprovalData(message, type, categoryId, listener, msgId);
        } else {
            ApprovalView approvalView = getApprovalView(false);
            if(approvalView != null)
            approvalView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only for a non-empty list in which no praise has extension "0"; a null or empty
     * list gives false. For example, extensions "1" and "2" give true, and "1" and "0" give false.
     */
    private boolean isAllZeroStatus(List<Praise> list){
        if(Utility.isNotEmpty(list)){
            for(Praise praise: list){
                if("0".equals(praise.getExtension())){
                    return  false;
                }
            }
            return  true;
        }
        return false;
    }

    /**
     * 批复详情区域的显示
     */
    private void bindApprovalDetail(Message2 message, String categoryId, ApprovalView.ApprovalCallback listener) {
        int localStatus = message.getLocalStatus();
        String type =  message.getType();

        String msgId = message.getStatus();
        // Unlike bindApproval there is no type check. Any message reaching here shows approval
        // content unless its local status is -14, -12 or -13.
        if (localStatus != -14
               && localStatus != -12
                && localStatus != -13 ) {
            ApprovalView approvalView = getApprovalView(true);
            // Passes the approvals, the message id, the system replies and the status string, plus
            // the message itself, so the view can build its own detail list.
            if(approvalView != null)
            approvalView.bindApprovalContent(message.getApproval(), type, message.getMsgId(), categoryId,  message.getSysReplys(),listener,msgId,message);

        } else {
            ApprovalView approvalView = getApprovalView(false);
            if(approvalView != null)
            approvalView.setVisibility(View.GONE);
        }
    }

    /**
     * bindApproval passes the message type here as categoryId. A match routes to
     * bindApprovalDetail. "1001" matches only when msgType is "1", and a null msgType does not
     * match.
     */
    private boolean isSpecialCategory(Message2 message2,String categoryId){
        return "106501".equals(categoryId) || "121201".equals(categoryId) || "1235".equals(categoryId)
                || "1211".equals(categoryId) || "1224".equals(categoryId) || "1225".equals(categoryId)
                || "1236".equals(categoryId) || "1238".equals(categoryId) || "1266".equals(categoryId)
                || "1287".equals(categoryId) || "1063".equals(categoryId) || "1248".equals(categoryId)
                || ("1001".equals(categoryId) && message2.getMsgType() != null && message2.getMsgType().equals("1"))
                || "1234".equals(categoryId) || "128901".equals(categoryId) || "1203".equals(categoryId);
    }

    private void hideEncourageViews(){
        // Hides both the single and the multiple encourage views with false flags, so neither stub
        // is inflated.
        View view = getEncourageView(false);
        if(view != null){
            view.setVisibility(View.GONE);
        }
        MultipleEncourageView mView =  ensureMultipleEncourage(false);
        if(mView != null){
            mView.setVisibility(View.GONE);
        }
    }
    private boolean isEncourageEligible(Message2 item){
        // Messages carrying images never get the encourage section; an empty or null image list
        // qualifies.
        return item.getImages() == null || item.getImages().isEmpty();
    }
    private void bindPositions(Message2 message){
        ArrayList<Message2.Position2> positions = message.getPositions();
        // With no positions, the method returns and leaves the layout's current visibility as it
        // is.
        if (positions == null || positions.isEmpty()) {
            return;
        }
        PositionsLayout positionsLayout = getPositionsLayout(true);
        if(positionsLayout != null) {
            positionsLayout.setSignInfo(positions, message.getMsgType(), message);
            positionsLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stores the flag in designMode, which several binders read, so call it before binding.
     */
    public void setHighlighted(boolean v){
        designMode = v;
    }

    /**
     * 处理卡片链接内容
     */
    public View ensureLinkItem(boolean create, View.OnClickListener listener) {
        // The click listener is attached only when the stub is first inflated, so a listener
        // passed on a later call is ignored.
        if (create && linkItem == null) {
            if (linkStub != null) {
                View view = linkStub.inflate();
                linkItem = view.findViewById(R.id.card_link_item);
                linkItem.setOnClickListener(listener);
                linkTitle = (TextView) view.findViewById(R.id.title);
            }
        }
        return linkItem;
    }

    /**
     * The height scale and movement method are set only on first inflation, and a listener passed
     * on a later call is ignored.
     */
    public View ensureCommendView(boolean create, ClickableTextSpan.OnSpanClickListener listener) {
        if (create && commendView == null) {
            if (commendTemplateStub != null) {
                commendView = commendTemplateStub.inflate();
                if (commendView != null) {
                    commendBackground = (ScaleFixedImageView) commendView.findViewById(R.id.background);
                    // The background keeps a height of 0.6 times its width.
                    commendBackground.setHeightScale(0.6F);
                    commendTime = (TextView) commendView.findViewById(R.id.time);
                    commendTitle = (TextView) commendView.findViewById(R.id.title);
                    commendContent = (TextView) commendView.findViewById(R.id.content);
                    commendContent.setMovementMethod(ScrollingMovementMethod.getInstance());
                    if (listener != null) {
                        // 有点击监听时改用可点击链接的滚动方式
                        commendContent.setTag(R.id.tag_on_span_click_listener, listener);
                        commendContent.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }
        }
        return commendView;
    }

    public TextView getSummaryView() {
        return summaryView;
    }

    public TextView ensureTitleView(boolean create, AtMentionSpans.AtClickableSpan.AtClickListener listener) {
        // The at-mention listener is stored as a tag only on first inflation.
        if (create && titleView == null) {
            if (detailStub != null) {
                titleView = (TextView) detailStub.inflate();
                titleView.setTag(R.id.tag_on_at_click_listener, listener);
            }
        }
        return titleView;
    }

    public MultipleEncourageView ensureMultipleEncourage(boolean create) {
        // Inflated only for four or more categories in bindCategory; hideEncourageViews passes
        // false and never creates it.
        if (create && multipleEncourageView == null) {
            if (showEncourageMultiStub != null) {
                multipleEncourageView = (MultipleEncourageView) showEncourageMultiStub.inflate();
            }
        }
        return multipleEncourageView;
    }

    public CardActionItemsView ensureActionItemsView(boolean create, ArrayList<View> viewCaches) {
        // The view cache is handed over only on first inflation, and later calls keep the first
        // cache.
        if (create && actionItemsView == null) {
            if (actionsStub != null) {
                actionItemsView = (CardActionItemsView) actionsStub.inflate();
                actionItemsView.setViewCaches(viewCaches);
            }
        }
        return actionItemsView;
    }


  /**
   * Live-section children, filled only by getLiveView when the live stub inflates. bindLiveStatus
   * uses them only after getLiveView(true) returned a view.
   */
  private ScaleFixedImageView liveCoverImage;

  private ImageView cardImage;

  private TextView cardText;

  /**
   * Filled lazily by getRawStatusView from R.id.status, not through a stub.
   */
  public TextView statusView;

  public ImageButton actionButton;

  public TextView countView;

  /**
   * Listeners and the log source are applied only on first inflation, and the movement method is
   * built with the application context. The collapse state below is reset on every call.
   */
  public ExpandTextLayout obtainExpandTextLayout(boolean create, TopicSpanHelper.TopicSpan.OnTopicClickListener topicClickListener,
      AtMentionSpans.AtClickableSpan.AtClickListener atClickListener, ExpandTextLayout.ExpandListener expandListener, boolean expand, int collapsedLines,
      Context context, String source) {
    if (create && expandTextLayout == null) {
      if (expandTextStub != null) {
        expandTextLayout = (ExpandTextLayout) expandTextStub.inflate();
        expandTextLayout.setCallback(expandListener);
        expandTextLayout.getTextView().setMovementMethod(LinkMovementMethod.getInstance(MGApp.getInstance().getApplicationContext(), source));
        expandTextLayout.getTextView().setTag(R.id.tag_on_topic_click_listener, topicClickListener);
        expandTextLayout.getTextView().setTag(R.id.tag_on_at_click_listener, atClickListener);

        expandTextLayout.setTag(contentView);
      }
    }

    // Runs on every call once the layout exists, even with create false. expand false sets the
    // collapsed line count, and true marks the layout expanded with that same count.
    if (expandTextLayout != null) {
      if (!expand) {
        expandTextLayout.setCollapseLines(collapsedLines);
      } else {
        expandTextLayout.setExpanded(true, collapsedLines);
      }
    }
    return expandTextLayout;
  }

  /**
   *
   * @param create 是否自动创建
   * @param topicClickListener 话题点击监听器
   * @param atClickListener @人员监听器
   * @param listener 会议详细操作监听器
   * @return 会议控件
   */
  public MeetingNoteView obtainMeetingNoteView(boolean create, TopicSpanHelper.TopicSpan.OnTopicClickListener topicClickListener,
      AtMentionSpans.AtClickableSpan.AtClickListener atClickListener, MeetingNoteView.OnMeetingNoteActionListener listener) {
    // The three listeners are applied only when the stub first inflates, and later calls keep
    // them.
    if (create && meetingNoteView == null) {
      if (meetingNoteStub != null) {
        meetingNoteView = (MeetingNoteView) meetingNoteStub.inflate();
        meetingNoteView.setListeners(topicClickListener, atClickListener, listener);
      }
    }
    return meetingNoteView;
  }

  /**
   * @param create 是否自动创建
   * @param clickListener 点击多个音频任意一个的监听器
   * @param returnViewCaches 视图缓存
   * @param audioValue 音频数据获取器
   * @return 音频控件
   */
  public MessageAudiosView obtainMessageAudiosView(boolean create, MessageAudiosView.OnAudioClickListener clickListener,
        ArrayList<View> returnViewCaches, MessageAudiosView.AudioValueGetter audioValue) {
    // The view caches, value getter and click listener are set only on first inflation. bindAudios
    // sets the value binder separately on each bind.
    if (create && messageAudiosView == null) {
      if (audiosStub != null) {
        messageAudiosView = (MessageAudiosView) audiosStub.inflate();
        messageAudiosView.setViewCaches(returnViewCaches);
        messageAudiosView.setValueGetter(audioValue);
        messageAudiosView.setClickListener(clickListener);
      }
    }
    return messageAudiosView;
  }

  public PlanLogView obtainPlanLogView(boolean create, TopicSpanHelper.TopicSpan.OnTopicClickListener topicClickListener,
      AtMentionSpans.AtClickableSpan.AtClickListener atClickListener, PlanLogView.PlanLogListener listener) {
    // Listeners are set only on first inflation; bindPlanLog uses the returned view directly for
    // type "1034".
    if (create && planLogView == null) {
      if (planLogStub != null) {
        planLogView = (PlanLogView) planLogStub.inflate();
        planLogView.setListeners(topicClickListener, atClickListener, listener);
      }
    }
    return planLogView;
  }

  /**
   * The caches and the row tag are set once. bindReplies sets its other listeners and getters on
   * every bind.
   */
  public ReplyListView obtainReplyListView(boolean create, HashMap<String, ArrayList<View>> viewCaches) {
    if (create && replyListView == null) {
      if (repliesStub != null) {
        replyListView = (ReplyListView) repliesStub.inflate();
        replyListView.setViewCaches(viewCaches);
        replyListView.setTag(contentView);
      }
    }
    return replyListView;
  }

  /**
   * 装饰签名、合同的消息内容
   * @param context 上下文
   * @param to 消息类型
   * @param contentText 消息内容
   * @param msg 消息
   * @return 装饰后的消息内容
   */
  public CharSequence decorateContent(Context context, CharSequence contentText, String to, Message2 msg) {
    // An empty msgJson returns the content unchanged. Otherwise the JSON must parse to an object;
    // Gson throws for malformed text or for JSON that is not an object.
    String msgJson = msg.getMsgJson();
    if (!StringUtils.isEmpty(msgJson)) {
      Long contractId = null;
      String contractName = null;

      Long clientId = null;
      String clientName = null;

      Long agentId = null;
      String agentName = null;

      String name = null;

      JsonObject json = new JsonParser().parse(msgJson).getAsJsonObject();
      // Type "1104" reads the fields from a parsed DeliveryResp; its agent id is a string and
      // stays null when it is blank or not a number. Other types read optional keys straight from
      // the JSON.
      if ("1104".equals(to)) {
        DeliveryResp deliveryResp = DeliveryResp.parse(msgJson);
        if (deliveryResp != null) {
          DeliveryResp.Delivery delivery = deliveryResp.getDelivery();
          if (delivery != null) {
            clientId = delivery.getClientId();
            clientName = delivery.getClientName();

            try {
              String agentIdStr = delivery.getAgentId();
              if (StringUtils.isNotBlank(agentIdStr)) {
                agentId = Long.valueOf(agentIdStr);
              }
            } catch (NumberFormatException ignored) {
            }
            agentName = delivery.getAgentName();

            contractId = delivery.getContractId();
            contractName = delivery.getContractName();
          }
        }
      } else {
        if (Utility.hasJsonKey(json, "clientId")) {
          // Keys that hasJsonKey does not report leave the field null. getAsLong throws when the
          // value is not numeric.
          clientId = json.get("clientId").getAsLong();
        }

        if (Utility.hasJsonKey(json, "clientName")) {
          clientName = json.get("clientName").getAsString();
        }


        if (Utility.hasJsonKey(json, "agentId")) {
          agentId = json.get("agentId").getAsLong();
        }

        if (Utility.hasJsonKey(json, "agentName")) {
          agentName = json.get("agentName").getAsString();
        }

        if (Utility.hasJsonKey(json, "contractMsgId")) {
          contractId = json.get("contractMsgId").getAsLong();
        }

        if (Utility.hasJsonKey(json, "contractName")) {
          contractName = json.get("contractName").getAsString();
        }

        if (Utility.hasJsonKey(json, "name")) {
          name = json.get("name").getAsString();
        }
      }

      // Null names become empty, so the builders' isEmpty checks skip their lines instead of
      // appending "null".
      if (name == null) {
        name = "";
      }
      if (clientName == null) {
        clientName = "";
      }
      if (agentName == null) {
        agentName = "";
      }
      if (contractName == null) {
        contractName = "";
      }

      // Types "1104" and "1287" use the signature layout, with the contract name as the project
      // line. The other callers, types "108501" and "106501", use the card layout with the "name"
      // value as the project name.
      if ("1104".equals(to) || "1287".equals(to)) {
        contentText = buildSignatureText(context, expandTextLayout, contentText,
            clientName, agentName, clientId, agentId,
            contractName, contractId);

      } else {
        contentText = buildCardText(context, expandTextLayout, contentText,
            clientName, agentName, clientId, agentId,
            name, contractId, msg);
      }
    }
    return contentText;
  }

  /**
   * Lets a screen replace the body text. With a formatter, buildDisplayText only trims instead of
   * collapsing whitespace, and bindMessageBody calls formatContent instead of stripping emotion
   * tags.
   */
  public static interface TextFormatter {
    CharSequence formatContent(Message2 message, CharSequence originContent);
  }

  /**
   * 格式化数量
   */
  protected String formatCount(Context context, int count) {
    // For example, 1500 gives count_k_fmt with 1, 25000 gives count_w_fmt with 2, and 999 gives
    // "999". Integer division drops the remainder, and zero or negative counts print as they are.
    if (count > 999 && count < 10000) {
      return context.getString(R.string.count_k_fmt, count / 1000);
    } else if (count >= 10000) {
      return context.getString(R.string.count_w_fmt, count / 10000);
    } else {
      return String.valueOf(count);
    }
  }

  /**
   * Builds the card summary once per message and caches it as synthetized content. A non-null
   * cached value returns at once, so later edits to the message or a new formatter do not show
   * until the cache is cleared. mTo is not read.
   */
  protected String buildDisplayText(Context context, Message2 message, String mTo, TextFormatter textFormatter) {
    String summary = message.getSynthetizedContent();
    if (summary == null) {
      String type = message.getType();
      // Type "1032" takes its end date from the question type in the extension type. If no date
      // parses, it uses the shorter format without a date, and the result is trimmed.
      if ("1032".equals(type)) {
        String extType = message.getExtensionType();
        String date = "";
        if (!StringUtils.isEmpty(extType)) {
          QuestionInfo.QuestionType t = QuestionInfo.QuestionType.fromJson(extType);
          if (t != null) {
            Date d = DateTimeUtil.parseDate(context, t.getEndTime());
            if (d != null) {
              date = DateTimeUtil.formatDate(context, d);
            }
          }
        }
        String content = message.getContent();
        summary = (StringUtils.isEmpty(date) ? context.getString(R.string.encourage_person_fmt, content) :
            context.getString(R.string.encourage_person_date_fmt, content, date)).trim();
        message.setSynthetizedContent(summary);
      } else if ("1037".equals(type)) {
        summary = message.getContent();
        if (!StringUtils.isEmpty(summary)) {
          summary = context.getString(R.string.compact_content_fmt, summary);
        }
        message.setSynthetizedContent(summary);
      } else if ("1126".equals(type)) {
        summary = message.getContent();
        if (!StringUtils.isEmpty(summary)) {
          summary = context.getString(R.string.demand_history_fmt, summary);
        }
        message.setSynthetizedContent(summary);
      } else if ("1018".equals(type) || "1013".equals(type)) {
        // Types "1018" and "1013" use the title alone as the summary.
        summary = message.getTitle();
        message.setSynthetizedContent(summary);
      } else if ("1051".equals(type) || "1292".equals(type)) {
        // Types "1051" and "1292" start with the record's name and description lines from msgJson,
        // when non-blank.
        String mt = message.getMsgType();
        summary = message.getContent();
        DataRecord data = message.getMsgJsonObject();
        TextBuilders.Builder builder = TextBuilders.newBuilder();
        if (data != null) {
          String name = data.getName();
          builder.appendIfNotBlank(name, name, "\n");
          builder.appendIfNotBlank(data.getDescription(), data.getDescription(), "\n");
        }
        // msgType "4" adds a "title：content" line only when the record has a title; other msgTypes
        // add the plain content.
        if ("4".equals(mt)) {
          if (data != null) {
            String t2 = data.getTitle();
            if (!StringUtils.isEmpty(t2)) {
              builder.append(String.format("%s：%s", t2, StringUtils.nullToEmpty(summary)));
            }
          }
        } else {
          builder.appendIfNotBlank(summary, summary);
        }

        summary = builder.build();
        message.setSynthetizedContent(summary);
      } else if ("1185".equals(type)) {
        // The first 10 characters of the extension are taken as the date, so a non-empty extension
        // must be at least 10 characters long or substring throws. Only this branch caches; an
        // empty extension recomputes on each bind.
        String ex = message.getExtension();
        if (!StringUtils.isEmpty(ex)) {
          summary = context.getString(R.string.publish_task_time_fmt, ex.substring(0, 10)) + "\n" + message.getContent();
          message.setSynthetizedContent(summary);
        } else {
          summary = message.getContent();
        }
      } else if ("1203".equals(type)) {
        // Type "1203" puts the work order's content above the message content and returns after
        // caching. Without work order content, the plain content is returned uncached.
        String json = message.getMsgJson();
        if (!StringUtils.isEmpty(json)) {
          WorkOrder w = WorkOrder.parse(json);
          if (w != null) {
            String content = w.getContent();
            if (!StringUtils.isEmpty(content)) {
              summary = content + "\n" + message.getContent();
              message.setSynthetizedContent(summary);
              return summary;
            }
          }
        }
        summary = message.getContent();
      } else if ("1248".equals(type)) {
        // Type "1248" uses the numbered format when an extension type is present; every missing
        // part becomes an empty string.
        String message_type = message.getExtensionType();
        if (StringUtils.isEmpty(message_type)) {
          summary = context.getString(R.string.document_fmt, StringUtils.nullToEmpty(message.getTitle()),
              StringUtils.nullToEmpty(message.getCategoryName()),
              StringUtils.nullToEmpty(message.getContent()));
        } else {
          summary = context.getString(R.string.document_num_fmt, StringUtils.nullToEmpty(message.getTitle()),
              StringUtils.nullToEmpty( message_type), StringUtils.nullToEmpty(message.getCategoryName()),
              StringUtils.nullToEmpty(message.getContent()));
        }
        message.setSynthetizedContent(summary);
      } else if ("1016".equals(type)) { // 签名
        summary = message.getContent();
        DataRecord data = message.getMsgJsonObject();
        if (data != null && data.signature != null) {
          String gn = StringUtils.nullToEmpty(data.signature.groupName);
          summary = StringUtils.concat(context.getString(R.string.signature_fmt), gn, "\n", summary);
          message.setSynthetizedContent(summary);
        }
      } else if ("1011".equals(type)) { // 老师评分
        // Type "1011" builds lines for the title, category name and remark, each only when
        // non-blank, then appends the content.
        String categoryName = message.getCategoryName();
        String appraisalUserName = message.getRemark();
        StringBuilder sb = new StringBuilder();
        String title = message.getTitle();
        if (StringUtils.isNotBlank(title)) {
          sb.append(context.getString(R.string.teacher_appraisal_wait_appraisal_title, title));
          sb.append("\n");
        }
        if (StringUtils.isNotBlank(categoryName)) {
          sb.append(context.getString(R.string.column_fmt));
          sb.append(categoryName);
          sb.append("\n");
        }
        if (StringUtils.isNotBlank(appraisalUserName)) {
          sb.append(appraisalUserName);
          sb.append("\n");
        }
        summary = message.getContent();
        if (StringUtils.isNotBlank(summary)) {
          sb.append(summary);
        }
        summary = sb.toString();
        message.setSynthetizedContent(summary);
      } else if ("1169".equals(type)) {
        // Type "1169" starts with a theme line when there is a title, then adds the deadline from
        // the first time record when its timestamp is non-zero.
        TextBuilders.Builder tb = TextBuilders.newBuilder()
            .appendIfNotBlank(message.getTitle(), context.getString(R.string.act_theme_fmt), message.getTitle(), "\n");
        ArrayList<ContentQueries.TimeRecord> times = message.getTimes();
        if (Utility.isNotEmpty((Collection<?>) times)) {
          long ct = times.get(0).getTimestamp();
          if (ct != 0) {
            String t2 = DateTimeUtil.formatTime(ct);
            tb.append(context.getString(R.string.deadline_fmt)).append(t2);
          }
        }
        summary = tb.build();
        message.setSynthetizedContent(summary);
      } else {
        // Types "1161" and "1163" build role, category and honor lines and return early only when
        // msgJson gives a record. A null record falls through to the plain content handling below.
        if ("1161".equals(type) || "1163".equals(type)) { // 荣誉
          int nameId = "1161".equals(type) ? R.string.group_members_teacher : R.string.user_base_info_student;
          TextBuilders.Builder tb = TextBuilders.newBuilder()
              .appendIfNotBlank(message.getExtensionType(), context.getString(nameId), "：", message.getExtensionType(), "\n");
          DataRecord data = message.getMsgJsonObject();
          if (data != null) {
            List<CategoryResp.Category> categories = data.categorys;
            if (Utility.isNotEmpty((Collection<?>) categories)) {
              tb.appendPair(context.getString(R.string.teacher_style_role_title), "：");
              for (CategoryResp.Category c : categories) {
                tb.append(c.getName());
                tb.append("、");
              }
              tb.removeLast();
              tb.append("\n");
            }
            // 荣誉名称
            tb.append(context.getString(R.string.honor_fmt)).append(message.getTitle());
            summary = tb.build();
            message.setSynthetizedContent(summary);
            return summary;
          }
        }
        // Without a formatter, whitespace runs are collapsed and the text trimmed; with one, it is
        // only trimmed, so the formatter still sees the line breaks. Null content stays null and
        // is not cached.
        summary = message.getContent();
        if (summary != null) {
          if (textFormatter == null) {
            summary = Utility.collapseWhitespace(summary).trim();
          } else {
            summary = summary.trim();
          }

          // Type "1002" with a homework type puts that type's format string before the content.
          if (message.getHomeWorkType() != null && !StringUtils.isEmpty(message.getHomeWorkType()) && "1002".equals(type)) {
            summary = context.getString(R.string.home_work_type_name, message.getHomeWorkType()) + summary;
          }
          message.setSynthetizedContent(summary);
        }
      }
    }
    return summary;
  }

  /**
   * Only type "1040" with at least one address date shows the section, and only the first address
   * date is used.
   */
  public void bindMeetingTime(Context context, Message2 message) {
    // 时间，1040
    boolean hasMeetingTime = "1040".equals(message.getType()) &&
        (message.getAddressDates() != null && !message.getAddressDates().isEmpty());
    if (hasMeetingTime) {
      MeetingTimeView view = inflateMeetingTime(true);
      if (view != null) {
        view.setAddressDate(message.getAddressDates().get(0));
      }
    } else {
      MeetingTimeView view = inflateMeetingTime(false);
      if (view != null) {
        view.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Type "1021" parses its extension as a named time range. An empty extension, a failed parse or
   * an unparseable start or end hides the live view.
   */
  public void bindLiveStatus(Context context , Message2 message, View.OnClickListener listener) {
    if ("1021".equals(message.getType())) {
      View liveView = getLiveView(true);
      if (liveView != null) {
        String ex = message.getExtension();
        if (StringUtils.isEmpty(ex)) {
          liveView.setVisibility(View.GONE);
        } else {
          NamedTimeRange namedTimeRange = NamedTimeRange.fromJson10(ex);
          if (namedTimeRange == null) {
            liveView.setVisibility(View.GONE);
          } else {
            Date begin = DateTimeUtil.parseDate(context, namedTimeRange.getStartTime());
            Date end = DateTimeUtil.parseDate(context, namedTimeRange.getEndTime());
            if (begin == null || end == null) {
              liveView.setVisibility(View.GONE);
            } else {
              Date now = new Date();

              String when = DateTimeUtil.formatDateTime(context, begin);
              // For example, with start 10:00 and end 11:00: at 09:00 the wait icon and start time
              // show; at 12:00 the play icon and the ended text show; at 10:30 the play icon and
              // the live title show.
              if (now.before(begin)) {
                // 没开始
                cardImage.setImageResource(R.drawable.ico_wait);
                cardText.setText(StringUtils.nullToEmpty(when));
              } else if (end.before(now)) {
                // 结束
                cardImage.setImageResource(R.drawable.ico_play);
                cardText.setText(context.getString(R.string.live_end_fmt ,when));
              } else {
               // 进行中
                cardImage.setImageResource(R.drawable.ico_play);
                cardText.setText(R.string.liveing_title);
              }
              // The cover and the small icon both get the listener and the message tag, so either
              // tap opens the same message.
              liveCoverImage.setOnClickListener(listener);
              cardImage.setOnClickListener(listener);
              liveCoverImage.setTag(message);
              cardImage.setTag(message);
              liveView.setVisibility(View.VISIBLE);
              liveCoverImage.setHeightScale(0.4F);
              liveCoverImage.setBackgroundResource(R.drawable.bg_video_item);
            }
          }
        }
      }
    } else {
      View liveView = getLiveView(false);
      if (liveView != null) {
        liveView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Uses the second action stub. fromUserId and isGroupAdmin are not read, and the sender is taken
   * from message.getUserId() instead.
   */
  public void bindSignInView(Context context, Message2 message, View.OnClickListener listener, String userId, String fromUserId,
      boolean isGroupOwner, boolean isGroupAdmin) {
    // These local statuses hide the primary action view; the secondary sign-in view is left as it
    // is.
    int localStatus = message.getLocalStatus();
    // 这些本地状态下隐藏入口视图
    if (localStatus == -14 ||
        localStatus == -12 ||
        localStatus == -13) {
      View view = getPlanEntryView(false);
      if (view != null) {
        view.setVisibility(View.GONE);
      }
    } else {
      // sign in view
      String to = message.getType();
      String senderId = message.getUserId();
      boolean isSignIn= "1040".equals(to);
      if (isSignIn) {
        View view = getSecondaryActionView(true);
        if (view != null) {
          view.setVisibility(View.VISIBLE);
          view.setTag(message);
          view.setTag(R.id.action2, true);
          view.setOnClickListener(listener);

          TextView textView = getSecondaryKeyView(true);
          if (textView != null && "1040".equals(to)) { // sign in
            // userId must be non-null for type "1040". Only the sender or the group owner sees the
            // sign-in detail label, and anyone else gets the view hidden.
            if (userId.equals(senderId) || isGroupOwner) {
              textView.setText(R.string.meeting_sign_in_detail);
            } else {
              view.setVisibility(View.GONE);
            }
          }
        }
      } else {
        View view = getSecondaryActionView(false);
        if (view != null) {
          view.setVisibility(View.GONE);
        }
      }
    }
  }

    public TextView contentTextView;

    // 业务名称
    public TextView businessName;
    private ScaleFixedImageView avatarImage;

    /**
     * Not set in the constructor. getExtraView returns null until this field holds a stub.
     */
    public ViewStub extraStub;

    private View actionItemView;

    /**
     * Source label used by bindSource; it does nothing while this field is null.
     */
    public TextView emptyText;


    /**
     * 绑定点赞 UI。
     * @param context 上下文
     * @param item 消息实体
     */
    public void bindCommendCard(Context context, Message2 item, ClickableTextSpan.OnSpanClickListener onClickListener) {
        // Inflates the commend template, attaching the span listener only on its first inflation,
        // and returns early when the stub is missing.
        View view = ensureCommendView(true,onClickListener);
        if(view != null){
            view.setVisibility(View.VISIBLE);
        }else{
            return;
        }

        // time
        Calendar cal = Calendar.getInstance();
        // The card date comes from the message's create time in milliseconds.
        cal.setTimeInMillis(item.getCreateTime());
        commendTime.setText(DateTimeUtil.formatDayDate(context, cal.getTime()));
        String groupName = null;
        String groupLogo = null;
        // The group name and logo come from msgJson first; an empty name falls back to the
        // message's own group name.
        DataRecord obj = item.getMsgJsonObject();
        if(obj != null){
            groupName = obj.getGroupName();
            groupLogo = obj.getLogo();
        }
        // title
        if(StringUtils.isEmpty(groupName)){
            groupName = item.getGroupName();
        }
        commendTitle.setText(StringUtils.nullToEmpty(groupName));
        // logo
        ImageDisplayUtils.displayWithOptions(commendBackground, ServerUrls.resolveFileUrl(groupLogo), ImageDisplayUtils.commendOptions, null,
                R.drawable.bg_card_message_list_item_commend);

        // content
        CharSequence parsed = item.getParsedContent();
        // The parsed-content field is also filled by bindMessageBody. Once either method caches
        // it, this returns before touching commendContent, so the text view keeps what it showed
        // before.
        if(parsed != null){
            return;
        }
        // Only approvals of type "to" (the recipients) go into the name list.
        List<Message2.Approval> approvals = item.getApproval();
        List<Message2.Approval> to = null;
        if(Utility.isNotEmpty(approvals)){
            to = new ArrayList<>();
            for(Message2.Approval a : approvals){
                if("to".equals(a.getType())) {
                    to.add(a);
                }
            }
        }
        StringBuilder content = new StringBuilder();
        final String etc;
        int etcStart = 0;
        // The recipient names are joined with the symbol_stop separator, up to 20 characters, and
        // the counts feed the "and N more" text.
        if(to != null && !to.isEmpty()){
            int totalCount = to.size();
            boolean showEtc = false;
            String symbolStop = context.getString(R.string.symbol_stop);
            final int maxName = 20;
            int extraCount = 0;
            int classCount = 0;
            boolean isClass = true;
            for(Message2.Approval a : to){
                // isClass stays true only when every recipient is a class or a group; a single
                // other person type makes it false.
                if("class".equals(a.getPersonType()) || "group".equals(a.getPersonType())){
                    classCount++;
                } else {
                    isClass = false;
                }
            }
            for(Message2.Approval a : to){
                // For each recipient whose person type is "2", that same string is parsed, so each
                // such recipient adds 2 to extraCount.
                if("2".equals(a.getPersonType())){
                    try {
                        extraCount += Integer.parseInt(a.getPersonType());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();

                    }
                }
                // A name that would push the text past 20 characters is skipped and sets showEtc,
                // but a later shorter name can still fit. For example, with a separator of length
                // 1 and names of 8, 8 and 8 characters, the text reaches 9, then 18, and the third
                // name (27 > 20) is dropped.
                if(content.length() + a.getPersonName().length() + symbolStop.length() > maxName)
                {
                    showEtc = true;
                }else {
                    content.append(symbolStop);
                    content.append(a.getPersonName());
                }
            }
            // Removes the separator placed before the first name. If no name fit,
            // StringBuilder.delete clamps its end to the empty length and removes nothing.
            content.delete(0, symbolStop.length());
            String extensionType = item.getExtensionType();

            // When names were dropped, the extension type becomes the recipient count if it was
            // empty or "0", or if every recipient is a class or group. Class recipients are left
            // out unless all are classes: 5 recipients, 2 of them classes, none of type "2", give
            // 5 + 0 - 2 = 3.
            if(showEtc) {
                content.append("...");
                etcStart = content.length();
                if(StringUtils.isEmpty(extensionType) || extensionType.equals("0") || totalCount == classCount) {
                    if(totalCount == classCount){
                        item.setExtensionType(String.valueOf(totalCount+extraCount));
                    }else {
                        item.setExtensionType(String.valueOf(totalCount+extraCount-classCount));
                    }
                }

                // The class variant of the "more" text is used only when every recipient is a
                // class or a group.
                if(isClass){
                   etc = context.getString(R.string.card_message_list_commend_etc_fmt_class,item.getExtensionType());
                }else {
                    etc = context.getString(R.string.card_message_list_commend_etc_fmt,item.getExtensionType());
                }
                content.append(etc);
            }else {
                etc = null;
            }
        }else {
            etc = null;
        }
        // The message text follows the recipients after one space, or stands alone when there are
        // none.
        String text = item.getContent();
        if(!StringUtils.isEmpty(text)){
            if(content.length() > 0) {
                content.append(' ');
            }
            content.append(text);
        }
        String c = content.toString();
        CharSequence parsedContent = c;
        if(etc != null){
            // The clickable span covers only the "more" text. ssb starts with the indent prefix,
            // and the code offsets both ends by 2 to skip it: from etcStart + 2 to etcStart +
            // etc.length() + 2.
            int etcLength = etc.length()+2;
            // 添加点击
            SpannableStringBuilder ssb = new SpannableStringBuilder(context.getString(R.string.two_chinese_space, "")+c);
            ClickableTextSpan clickableTextSpan = new ClickableTextSpan(item);
            int color = context.getResources().getColor(R.color.link_text);
            // The theme colour from UserInfo overrides the default link colour when one is set.
            UserInfo ui = UserInfo.getInstance();
            if(ui != null && !StringUtils.isEmpty(ui.getThemeColor()))
            {
                color = ui.getLinkTextColor(context);
            }
            clickableTextSpan.setTextColor(color);
            ssb.setSpan(clickableTextSpan, etcStart+2, etcStart + etcLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            parsedContent = ssb ;
        }
        // 表情
        final CharSequence text1 = SpanFactory.getInstance(context).parse(parsedContent, 0, 0);
        item.setParsedContent(text1);

        // Line fitting waits for layout, because the measured height and line count are known only
        // after a layout pass.
        commendContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Shows as many whole lines as fit in the measured height, e.g. a 100px view with
                // 30px lines allows 3. The listener removes itself, because setText below triggers
                // a new layout.
                commendContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int lines = (int) Math.floor((commendContent.getMeasuredHeight()) / commendContent.getLineHeight());
                commendContent.setMaxLines(lines);
                int lineCount = commendContent.getLineCount();
                // A single line is centred. Several lines are left-aligned, and the indent prefix
                // is added only when there is no "more" span, because that version already starts
                // with the prefix.
                if(lineCount == 1){
                    commendContent.setText(text1);
                    commendContent.setGravity(Gravity.CENTER);
                }else {
                    if(StringUtils.isNotBlank(etc)){
                        commendContent.setText(text1);
                    }else {
                        commendContent.setText(context.getString(R.string.two_chinese_space, text1));
                    }
                    // 如果内容过长，需要一个缩进
                    commendContent.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
            }
        });
    }

    /**
     * With toBind false, the commend view is hidden only if it was inflated before; the stub is
     * not inflated.
     */
    public void bindCommendCardIf(Context context, Message2 item, ClickableTextSpan.OnSpanClickListener onClickListener, boolean toBind){
        if(toBind){
            bindCommendCard(context, item,onClickListener);
        }else {
            View view = ensureCommendView(false,null);
            if(view != null){
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The class-name row exists in the fixed layout; without it the method does nothing.
     */
    public void bindClassName(Context context, Message2 item, String name, View.OnClickListener listener) {
        if(classNameText == null){
            return;
        }

        String msg = item.getMsgJson();
        // Only special service codes with a non-empty msgJson show the row, and a JSON that gives
        // no record hides it again.
        boolean toBind = Utility.isSpecialServiceCode(item.getType()) && !StringUtils.isEmpty(msg);

        if (toBind) {
            DataRecord obj = item.getMsgJsonObject();
            classNameText.setOnClickListener(listener);
            classNameText.setTag(item);
            if (obj == null ) {
                classNameText.setVisibility(View.GONE);
            } else {
                classNameText.setVisibility(View.VISIBLE);
                classNameText.setText(context.getString(R.string.v_show_class_name_fmt, StringUtils.nullToEmpty(obj.getSchoolName()),
                            StringUtils.nullToEmpty(obj.getClassName())));
            }
        } else {
            classNameText.setVisibility(View.GONE);
        }
    }

    /**
     * The action sign item shows only for local statuses other than -14, -12 and -13, when toBind
     * is true and the type rule below holds; every other path hides it without inflating.
     */
    public void bindVisitContent(Context context, Message2 item, String index, View.OnClickListener onClickListener, boolean toBind) {
        int mCachedIndex = item.getLocalStatus();
        boolean toBind1 = false;
        if(mCachedIndex != -14 && mCachedIndex != -12 && mCachedIndex != -13){
            if(toBind){
                String type = item.getType();
                String msgType = item.getMsgType();
                String itemFromUserId = item.getFromUserId();
                int readed = item.getReaded();
                // Type "1033" with msgType "2" qualifies when index matches the sender id,
                // ignoring case, or when the message is marked read with EnableFlag.ENABLED.
                toBind1 = "1033".equals(type) && "2".equals(msgType)
                        && (StringUtils.isSameIgnoreCase(itemFromUserId, index)
                        || readed == Constants.EnableFlag.ENABLED.intValue());

                if (toBind1) {
                    View view = getActionItemView(true);
                    if(view != null){
                        TextView keyText = getKeyText(true);
                        if(keyText != null){
                        view.setVisibility(View.VISIBLE);
                        view.setTag(item);
                        view.setTag(R.id.tag_type,type);
                        view.setOnClickListener(onClickListener);
                        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // When index matches the sender, read messages get the view label and
                        // unread ones the visit label; everyone else always gets the view label.
                        if(StringUtils.isSameIgnoreCase(itemFromUserId, index)){
                            if(Constants.EnableFlag.ENABLED.intValue() == readed)
                            {
                                keyText.setText(R.string.view_visit_content);
                            }else {
                                keyText.setText(R.string.visit_content);
                            }
                            // No extension gives the sign-action background with no top margin;
                            // with an extension, the item gets the card background and a top
                            // margin from card_multi_full_width_images_item_margin_top.
                            if(StringUtils.isEmpty(item.getExtension())){
                                ps.setMargins(0,0,0,0);
                                UIAction.setBackgroundKeepPadding(actionItemView, R.drawable.bg_sign_action_item);
                            }else {
                                int margin = context.getResources().getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top);
                                ps.setMargins(0,margin,0,0);
                                UIAction.setBackgroundKeepPadding(actionItemView, R.drawable.bg_card_action_item);
                            }
                        }else {
                            int margin = context.getResources().getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top);
                            ps.setMargins(0,margin,0,0);
                            UIAction.setBackgroundKeepPadding(actionItemView, R.drawable.bg_card_action_item);
                            keyText.setText(R.string.view_visit_content);
                        }
                        // New layout params are built on every bind, so the margin from a previous
                        // message never carries over.
                        actionItemView.setLayoutParams(ps);
                        }
                    }
                } else {
                    // 隐藏 actionItem
                    View view = getActionItemView(false);
                    if(view != null)
                    {
                        view.setVisibility(View.GONE);
                    }
                }
            }else {
                View view = getActionItemView(false);
                if (view != null)
                {
                    view.setVisibility(View.GONE);
                }
            }
        }else {
            View view = getActionItemView(false);
            if (view != null)
            {
                view.setVisibility(View.GONE);
            }
        }
    }

    // 标题
    public void bindTitle(Context context, Message2 item, String name, String index, View.OnClickListener listener) {
        // summaryView must be non-null; unlike most binders, this one does not check it.
        String type = item.getType();
        summaryView.setVisibility(View.VISIBLE);
        String tag = (String) summaryView.getTag(R.id.tag_item_view_type);
        String newTag;
        if (MessageManager.isReservedNo(type)) {
            newTag = "title";
        } else {
            newTag = "fromUserName";
        }
        Resources res = context.getResources();
        // The colour and size are reapplied only when the required style differs from the one
        // recorded in tag_item_view_type, so rebinding the same kind of row skips them.
        if (!newTag.equals(tag)) {
            if ("title".equals(newTag) || "appName".equals(newTag)) {
                summaryView.setTextColor(res.getColor(R.color.first_text_color));
                summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.ts_36));
            } else {
                int color = res.getColor(R.color.link_text);
                UserInfo ui = UserInfo.getInstance();
                if(ui != null && !StringUtils.isEmpty(ui.getThemeColor()))
                {
                    color = ui.getLinkTextColor(context);
                }
                summaryView.setTextColor(color);
                summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.ts_30));
            }
            summaryView.setTag(R.id.tag_item_view_type, newTag);
        }

        int maxLine = 1;
        // These types get a title of up to two lines that cannot be clicked; "1161", "1163" and
        // "1177" qualify only when getIsInterface is false.
        if(MessageManager.isReservedNo(type)
                || ("1161".equals(type) && !item.getIsInterface())
                || ("1163".equals(type) && !item.getIsInterface())
                || "1170".equals(type)
                || ("1177".equals(type) && !item.getIsInterface())
                || ("1048".equals(type))){
            // The text source depends on the type: the extension type for "1161" and "1163", the
            // business name for "1177", the sender name for "1048", and the title otherwise. Type
            // "1170" keeps its space but hides the text.
            if ("1161".equals(type) || "1163".equals(type)) {
                String extensionType = item.getExtensionType();
                summaryView.setText(StringUtils.nullToEmpty(extensionType));
            } else if("1170".equals(type)) {
                summaryView.setVisibility(View.INVISIBLE);
            }else if (("1177").equals(type) || ("1194").equals(type)) {
                summaryView.setText(StringUtils.nullToEmpty(item.getBusinessName()));
            }else if(("1048").equals(type)){
                summaryView.setText(StringUtils.nullToEmpty(item.getFromUserName()));
            } else {
                summaryView.setText(StringUtils.nullToEmpty(item.getTitle()));
            }
            summaryView.setClickable(false);
            maxLine = 2;
        }else {
            if ("appName".equals(newTag)) {
                summaryView.setText(StringUtils.nullToEmpty(name));
            } else {
                String fromUserName = item.getFromUserName();
                // Type "1193" whose msgJson has isAnonymous "1", in any case, shows the evaluate
                // string instead of the sender name.
                if (("1193").equals(type)) {
                    String msg = item.getMsgJson();
                    if (!StringUtils.isEmpty(msg)) {
                        DataRecord dataRecord = DataRecord.parse(msg);
                        if (dataRecord != null && StringUtils.isSameIgnoreCase(dataRecord.getIsAnonymous(), "1")) {
                            fromUserName = context.getString(R.string.evaluate);
                        }
                    }
                }

                StringBuilder sb = null;
                // Type "1171" appends the class and campus names from msgJson after the sender
                // name.
                if ("1171".equals(type)){
                    // 追加班级和校区名称
                    String msg = item.getMsgJson();
                    if (!StringUtils.isEmpty(msg)) {
                        DataRecord dataRecord = DataRecord.parse(msg);
                        if (dataRecord != null){
                            sb = new StringBuilder();
                            if (!StringUtils.isEmpty(dataRecord.getClassName())){
                                sb.append(" ").append(dataRecord.getClassName());
                            }
                            if (!StringUtils.isEmpty(dataRecord.getCampusName())){
                                sb.append(" ").append(dataRecord.getCampusName());
                            }

                        }
                    }
                }
                if (sb != null && sb.length() > 0){
                    String nullToEmpty = StringUtils.nullToEmpty(fromUserName);
                    final String sbStr = sb.toString();
                    // Only the appended part is greyed. For example, sender "A", class "C1" and
                    // campus "K" give "A C1 K", with the span starting after "A" and covering " C1
                    // K".
                    SpannableStringBuilder s = new SpannableStringBuilder(nullToEmpty + sbStr);
                    int length = StringUtils.isEmpty(fromUserName) ? 0 : fromUserName.length();
                    s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.second_text_color)), length, nullToEmpty.length()+ sbStr.length(), Spanned.SPAN_COMPOSING);
                    summaryView.setText(s);
                }else {
                    summaryView.setText(StringUtils.nullToEmpty(fromUserName));
                }
                summaryView.setClickable(true);
                summaryView.setOnClickListener(listener);
            }
        }

        // A signature in msgJson replaces whatever title was set above, whatever the type.
        DataRecord data = item.getMsgJsonObject();
        if(data != null){
            DataRecord.Signature sign = data.signature;
            if(sign != null){
                summaryView.setText(sign.groupName);
            }
        }

        // Two-line titles turn off single-line mode, and every other row goes back to a single
        // line, so a recycled view does not keep the previous setting.
        if(maxLine>1) {
            summaryView.setSingleLine(false);
            summaryView.setMaxLines(maxLine);
        }else {
            summaryView.setSingleLine(true);
        }
    }

    // 摘要
    public void bindSummary(Context context, Message2 item, boolean hide, String name, View.OnClickListener listener) {
        // Returns at once when the row has no business-name view.
        if (businessName == null) {
            return;
        }

        String type = item.getType();

        // The line shows only when hide is true and the type is not a reserved number; hide false
        // always hides it.
        if(!hide || MessageManager.isReservedNo(type)) {
            businessName.setVisibility(View.GONE);
            return;
        }

        // The computed text is cached on the message; later binds reuse it whatever name is
        // passed.
        String convertBusinessName = item.getConvertBusinessName();
        if (convertBusinessName == null) {
            final String fromName = item.getBusinessName();
            if (name == null) {
                name = fromName;
            }

            // Type "1002" joins the title and the name with no separator, so title "T" and name
            // "N" give "TN".
            if ("1002".equals(type)) {
                convertBusinessName = String.format("%s%s", StringUtils.nullToEmpty(item.getTitle()), name != null ? name : "");

            } else if ("1039".equals(type) || "1033".equals(type) || "1235".equals(type)) {
                String title = item.getTitle();
                // A blank title becomes null, so it falls back to the name below.
                convertBusinessName = title == null ? null
                        : (title.trim().length() > 0 ? title : null);
            } else if ("1079".equals(type) || "1094".equals(type) || "1102".equals(type) || "1111".equals(type)
                    || "1117".equals(type) || "1185".equals(type) || "121201".equals(type) || Utility.isSpecialServiceCode(type)) {
                // These types, and special service codes, use the category name.
                convertBusinessName = item.getCategoryName();
            } else if("1234".equals(type)||"1142".equals(type)||"1016".equals(type) || "1170".equals(type)){
                convertBusinessName = item.getBusinessName();
            }

            if (convertBusinessName == null) {
                convertBusinessName = name;
            }

            // The text is trimmed and wrapped in title_fmt_str only when the message has a sender
            // name and the text is non-empty.
            if (convertBusinessName != null) {
                convertBusinessName = convertBusinessName.trim();
                if (!StringUtils.isEmpty(item.getFromUserName()) && convertBusinessName.length() > 0) {
                    convertBusinessName = context.getString(R.string.title_fmt_str, convertBusinessName);
                }
            }

            // Null is cached as an empty string, so the next bind does not recompute it.
            if (convertBusinessName == null) {
                convertBusinessName = "";
            }
            item.setConvertBusinessName(convertBusinessName);
        }

        businessName.setVisibility(View.VISIBLE);
        businessName.setText(convertBusinessName);
        businessName.setOnClickListener(listener);
    }

    /**
     * bodyText and multiText must be non-null here; bindContentWithDelay checks bodyText before
     * calling.
     */
    public void bindBody(final Context context, final String categoryName, final Message2 item, final int maxLines, final boolean needUseDelay) {
        String type = item.getType();

        // Types "1163" and "1161" use a stored per-category count of bytes per line. The limit is
        // that count times maxLines, rounded up; for example 20.5 per line and 3 lines give 62.
        if ("1163".equals(type) || "1161".equals(type)) {
            final float singleLineFloatCount = UserSettings.getStyleCharSingleLineFloatCount(context, categoryName);
            int maxByteLen = (int) Math.ceil(singleLineFloatCount * maxLines);
            if (maxByteLen > 0) {
                final String s = StringUtils.nullToEmpty(item.getContent());

                // Empty content clears the body text and hides the overflow, leaving the body's
                // visibility unchanged.
                if (StringUtils.isEmpty(s)) {
                    bodyText.setText("");
                    multiText.setVisibility(View.GONE);
                    return;
                }

                // Content shorter than the byte limit shows whole, with no overflow line.
                if (Utility.getByteLength(s) < maxByteLen) {
                    bodyText.setVisibility(View.VISIBLE);
                    bodyText.setText(s);
                    multiText.setVisibility(View.GONE);
                } else {
                    bodyText.setVisibility(View.VISIBLE);
                    // truncateByWidth cuts the content at the byte limit, and the body is capped
                    // at maxLines lines.
                    final String body = Utility.truncateByWidth(s, 0, maxByteLen);
                    bodyText.setText(body);
                    bodyText.setMaxLines(maxLines);
                    if (maxByteLen < Utility.getByteLength(s)) {
                        // The remainder is everything after the body's part.
                        final String s1 = s.substring(body.length());
                        if (!StringUtils.isEmpty(s1)) {
                            multiText.setText(s1);
                            multiText.setVisibility(View.VISIBLE);
                        } else {
                            multiText.setVisibility(View.GONE);
                        }
                    } else {
                        multiText.setVisibility(View.GONE);
                    }
                }
            } else {
                // With no stored count yet (or maxLines of 0 or less), the full text shows first,
                // and the count is learned after layout when maxLines is positive.
                bodyText.setVisibility(View.VISIBLE);
                bodyText.setText(StringUtils.nullToEmpty(item.getContent()));
                if (maxLines > 0) {
                    // 布局完成后截断到 maxLines 行，并记录每行字节数，余下部分显示在 multiText
                    if (needUseDelay) {
                        bodyText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bodyText.getLineCount() > maxLines) {
                                    Layout l = bodyText.getLayout();
                                    int start = l.getLineStart(maxLines);

                                    String all = bodyText.getText().toString();
                                    bodyText.setText(all.substring(0, start));
                                    // The bytes-per-line figure is stored only when none is stored
                                    // or it is larger, so the stored count only grows. Later binds
                                    // of this category then take the byte-limit path above.
                                    float c = (float) Utility.getByteLength(bodyText.getText()) / maxLines;
                                    float currentFloatCount = UserSettings.getStyleCharSingleLineFloatCount(context, categoryName);
                                    if (currentFloatCount == 0 || currentFloatCount < c) {
                                        UserSettings.setStyleCharSingleLineFloatCount(context, categoryName, c);
                                    }

                                    if (start < all.length()) {
                                        // The overflow runs to the end of the text.
                                        String s1 = all.substring(start, all.length());
                                        if (!StringUtils.isEmpty(s1)) {
                                            multiText.setText(s1);
                                            multiText.setVisibility(View.VISIBLE);
                                        } else {
                                            multiText.setVisibility(View.GONE);
                                        }
                                    } else {
                                        multiText.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (multiText != null) {
                                        multiText.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }, 200);
                    } else {
                        // Without needUseDelay, the same trimming runs on the first global layout
                        // instead of after a 200 ms delay.
                        bodyText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (bodyText.getLineCount() > maxLines) {
                                    Layout l = bodyText.getLayout();
                                    int start = l.getLineStart(maxLines);

                                    String all = bodyText.getText().toString();
                                    bodyText.setText(all.substring(0, start));
                                    float c = (float) Utility.getByteLength(bodyText.getText()) / maxLines;
                                    float currentFloatCount = UserSettings.getStyleCharSingleLineFloatCount(context, categoryName);
                                    if (currentFloatCount == 0 || currentFloatCount < c) {
                                        UserSettings.setStyleCharSingleLineFloatCount(context, categoryName, c);
                                    }

                                    if (start < all.length()) {
                                        String s1 = all.substring(start, all.length());
                                        if (!StringUtils.isEmpty(s1)) {
                                            multiText.setText(s1);
                                            multiText.setVisibility(View.VISIBLE);
                                        } else {
                                            multiText.setVisibility(View.GONE);
                                        }
                                    } else {
                                        multiText.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (multiText != null) {
                                        multiText.setVisibility(View.GONE);
                                    }
                                }
                                // The listener removes itself after its first run, because the
                                // setText calls above trigger more layout passes.
                                bodyText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                    }
                }
            }

        } else {

            // Type "115002" shows the book name, author and publisher from msgJson, and hides the
            // body when the JSON is empty or does not parse.
            if ("115002".equals(type)) {
                String msg = item.getMsgJson();
                if (StringUtils.isEmpty(msg)){
                    bodyText.setVisibility(View.GONE);
                    return;
                } else {
                    BookResp.BookInfo info = BookResp.BookInfo.parse(msg);
                    if (info == null){
                        bodyText.setVisibility(View.GONE);
                        return;
                    }
                    bodyText.setVisibility(View.VISIBLE);
                    bodyText.setText(context.getString(R.string.v_book_alms_fmt, info.getName(), info.getAuthor(), info.getBookConcern()));
                }
            }else {
                // Every other type hides both the body and the overflow line.
                bodyText.setVisibility(View.GONE);
                if (multiText != null) {
                    multiText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clickable span for a category name. It finds its listener in the widget's tag instead of
     * holding one, so a recycled text view reaches whichever listener was tagged last.
     */
    public static class  CategoryNameSpan extends ClickableSpan{
        private Message2 item;
        public interface CategoryClickListener {
            void onCategoryClick(Message2 item);
        }

        public CategoryNameSpan(Message2 item) {
            this.item = item;
        }

        @Override
        public void onClick(View widget) {
            // A widget without the tag, or a span with a null message, does nothing on click.
            CategoryClickListener  listener = (CategoryClickListener) widget.getTag(R.id.tag_on_category_name_listener);
            if(listener != null && item != null){
                listener.onCategoryClick(item);
            }
        }

        /**
         * Left empty, so the span is drawn with no link colour or underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }
    }
    /**
     * Container used by bindFavorite, which checks it with ViewUtil.isNotNull before setting a
     * listener.
     */
    private View clickableContainer;

    /**
     * Clickable span carrying two group ids. It reads its listener from the widget tag at click
     * time and draws with no link styling.
     */
    public static class GroupNameSpan extends ClickableSpan {

        private String groupId;
        private String groupId2;

        public GroupNameSpan(String groupId, String groupId2) {
            this.groupId = groupId;
            this.groupId2 = groupId2;
        }

        @Override
        public void onClick(View widget) {
            // The listener comes from tag_on_group_name_listener; bindContentText sets that tag
            // only when it is given a listener.
            GroupClickListener listener = (GroupClickListener) widget.getTag(R.id.tag_on_group_name_listener);
            if (listener != null) {
                listener.onGroupNameClick(groupId, groupId2);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }

        public interface GroupClickListener {
            void onGroupNameClick(String groupId, String groupId2);
        }
    }

    /**
     * Shows the activity subtitle in the at view for a fixed set of types, or hides that view
     * without inflating it.
     */
    public void bindSubtitle(Context context, String cardType, Message2 item, AtMentionSpans.AtClickableSpan.AtClickListener listener) {
        String type = item.getType();
        // isNotActivity is true when the type is none of these: "1269", the inner group (which
        // counts only when cardType is not "5", and includes msgType "url"), or the types listed
        // after it. True hides the at view.
        boolean isNotActivity = !("1269".equals(type) ||
                (!"5".equals(cardType) && ("1006".equals(type) || "1020".equals(type)
                        || "1040".equals(type) || "url".equals(item.getMsgType())
                        || "1047".equals(type) || "1021".equals(type)
                        || "1075".equals(type) || "1077".equals(type) || "1062".equals(type)))
                        || "1080".equals(type)
                        || "1087".equals(type)
                        || "1088".equals(type)
                        || "1082".equals(type)
                        || "1093".equals(type)
                        || "1094".equals(type)
                        || "1111".equals(type)
                        || "1126".equals(type)
                        || "1069".equals(type)
                        || "1186".equals(type)
                        || "1157".equals(type)
                        || "10029".equals(type)
                        || "1158".equals(type)
                        || "1159".equals(type)
                        || "1055".equals(type)
        );
        if (isNotActivity) {
            TextView atTextView = inflateAtView(false, listener);
            if (atTextView != null) {
                atTextView.setVisibility(View.GONE);
            }
        } else {
            String msg;
            // Type "1021" takes the subtitle from the name of the time range in its extension; an
            // empty or unparseable extension gives an empty subtitle.
            if ("1021".equals(type)) {
                String jsonTime = item.getExtension();
                if (StringUtils.isEmpty(jsonTime)) {
                    msg = "";
                } else {
                    NamedTimeRange timeRange = NamedTimeRange.fromJson10(jsonTime);
                    if (timeRange != null) {
                        msg = timeRange.getName();
                    } else {
                        msg = "";
                    }
                }
            } else {
                msg = item.getTitle();
                // Types "1077" and "1079" put the category name before the title; for example,
                // category "C" and title "T" give "C：T".
                if ("1077".equals(type) ||
                        "1079".equals(type)) {
                    String categoryName = item.getCategoryName();
                    if (!StringUtils.isEmpty(categoryName)) {
                        msg = String.format("%1$s：%2$s", categoryName, StringUtils.nullToEmpty(msg));
                    }
                }
            }
            TextView atTextView = inflateAtView(true, listener);
            if (ViewUtil.isNotNull(atTextView)) {
                // A blank subtitle hides the view; otherwise the text gets at-mention spans.
                atTextView.setVisibility(StringUtils.isNotBlank(msg) ? View.VISIBLE : View.GONE);
                if (StringUtils.isNotBlank(msg)) {
                    atTextView.setText(AtMentionSpans.applyMentionSpans(context, msg));
                }
            }
        }
    }

    /**
     * Nothing happens when the row has no body text view.
     */
    public void bindContentWithDelay(final Context context, final String cardType, final Message2 message, final boolean isTeacherApp) {
        if (bodyText == null) {
            return;
        }
        if (contentText != null) {
            contentText.post(new Runnable() {
                @Override
                public void run() {
                    // Waits for the time row to lay out, then gives the body what is left of 7
                    // lines; for example, 2 lines leave 5. At 7 or more lines maxLines is 0 or
                    // less, and bindBody shows the body untruncated.
                    int lineCount = contentText.getLineCount();
                    int applyLineCount = 7 - lineCount;
                    bindBody(context, cardType, message, applyLineCount, isTeacherApp);
                }
            });
        } else {
            // Without the time row, the body gets all 7 lines. cardType goes to bindBody as its
            // category name, and isTeacherApp as needUseDelay.
            bindBody(context, cardType, message, 7, isTeacherApp);
        }
    }

    public void bindMessageBody(Fragment fragment, Message2 message, Context context,
                                int textStyle, TopicSpanHelper.TopicSpan.OnTopicClickListener topicClickListener,
                                AtMentionSpans.AtClickableSpan.AtClickListener atListener,
                                ExpandTextLayout.ExpandListener expandListener,
                                ArrayList<String> expandKeys,
                                String cardType,
                                boolean isAtMeContentExpand,
                                View.OnClickListener textClickListener,
                                int maxLines,
                                TextFormatter textFormatter,
                                int textColorId,
                                String logTag
    ) {

        String type = message.getType();
        // Type "1048" never shows a body here; it falls to the hiding code at the end.
        if (!"1048".equals(type)) {
            String showText = buildDisplayText(context, message, cardType, textFormatter);
            if (showText != null && showText.length() > 0) {
                // The layout is inflated only when there is text to show; the at-me expand flag
                // and maxLines decide its collapse state.
                ExpandTextLayout expandTextLayout = obtainExpandTextLayout(true, topicClickListener, atListener, expandListener, isAtMeContentExpand, maxLines, context, logTag);
                if (expandTextLayout == null) {
                    return;
                }
                // The raw content, not the decorated text, is what the layout copies.
                expandTextLayout.setCopyContent(message.getContent());
                expandTextLayout.setOnClickListener(textClickListener);
                expandTextLayout.getTextView().setOnClickListener(textClickListener);
                // The fragment is held weakly, so the text view tag does not keep a closed
                // fragment alive.
                expandTextLayout.getTextView().setTag(R.id.tag_fragment, fragment != null ? new WeakReference<>(fragment) : null);

                // The expand state is remembered by message id through the shared key list, so a
                // re-bound row opens as it was left.
                expandTextLayout.setRememberExpandMsgIds(expandKeys);
                // The parsed text is cached on the message, so emoji and mention spans are built
                // only once. bindCommendCard reads the same cache.
                CharSequence text = message.getParsedContent();
                if (text == null) {
                    // Without a formatter, emotion tags are stripped; reserved-number types also
                    // merge runs of newlines, so "a\n\n\nb" becomes "a\nb".
                    text = textFormatter != null ? textFormatter.formatContent(message, showText) : MessageManager.isReservedNo(type) ? Utility.removeEmotionTags(showText).replaceAll("\n+", "\n").trim() : Utility.removeEmotionTags(showText).trim();
                    CharSequence emojiText = SpanFactory.getInstance(context).parse(text, 0, 0);
                    // Types "1005", "126401" and "114401" get mention spans keyed to the message
                    // id; the rest get the limited spannable.
                    if ("1005".equals(type) || "126401".equals(type) || "114401".equals(type)) {
                        text = Utility.buildMentionSpannable(context, emojiText, message.getMsgId(), textStyle);
                    } else {
                        text = Utility.buildLimitedSpannable(context, emojiText, textStyle);
                    }
                    message.setParsedContent(text);
                }

                // Type "1181" turns each carriage return into a newline, so "a\r\nb" becomes
                // "a\n\nb". The result is a plain String, so any spans are dropped.
                if ("1181".equals(type) && !StringUtils.isEmpty(text.toString()) && text.toString().contains("\r")) {
                    text = text.toString().replaceAll("\\r", "\n");
                } else {
                    // Decoration runs on every bind, on top of the cached text, and its result is
                    // not cached.
                    if ("108501".equals(type) ||
                            "106501".equals(type) ||
                            "1104".equals(type) ||
                            "1287".equals(type)) {
                        text = decorateContent(context, text, type, message);
                    } else if ("120903".equals(type)
                            && StringUtils.isNotBlank(message.getTitle())) {
                        text = context.getString(R.string.panorama_moment_content_fmt, message.getTitle(), text);
                    } else if ("120901".equals(type)
                            && StringUtils.isNotBlank(message.getTitle())) {
                        text = context.getString(R.string.panorama_moment_content_fmt, message.getTitle(), text);
                    } else if ("1265".equals(type)
                            && StringUtils.isNotBlank(message.getTitle())) {
                        text = message.getTitle() + "\n" + text;
                    } else if ("1266".equals(type)) {
                        // Type "1266" replaces the text with agent, client and project lines, a
                        // clickable price line and the special clause. A detail that fails to
                        // parse keeps the cached text.
                        ContractDetail detail = ContractDetail.parse(message.getMsgJson());
                        if (detail != null) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        if (StringUtils.isNotBlank(detail.getAgentName())) {
                            builder.append(context.getString(R.string.agent_name_fmt, detail.getAgentName()));
                            builder.append("\n");
                        }
                        if (StringUtils.isNotBlank(detail.getClientName())) {
                            builder.append(context.getString(R.string.client_name_fmt, detail.getClientName()));
                            builder.append("\n");
                        }
                        if (StringUtils.isNotBlank(detail.getProjectName())) {
                            builder.append(context.getString(R.string.project_name_fmt, detail.getProjectName()));
                            builder.append("\n");
                        }
                        // The whole price and discount line becomes one span, using the holder's
                        // span listener at the time of this bind.
                        SpannableString spannableString = new SpannableString(context.getString(R.string.yuan_and_discount_fmt, detail.requestPrice, detail.discount));
                        spannableString.setSpan(new ClickableTextSpan(detail, spanClickListener), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(spannableString);
                        builder.append("\n");
                        builder.append(context.getString(R.string.special_clause_name_fmt, message.getContent()));
                        text = builder;
                        }
                    }
                }
                // The content is keyed by message id, which the layout uses with the remembered
                // expand keys.
                expandTextLayout.setContent(message.getMsgId(), text);

                // Integer.MAX_VALUE means keep the current colour; bindMessageBodyDefault always
                // passes it.
                if (textColorId != Integer.MAX_VALUE) {
                    expandTextLayout.setTextColor(context.getResources().getColor(textColorId));
                }

                // Only type "1016" hides the layout when the final text is empty.
                if ("1016".equals(type)) {
                    expandTextLayout.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
                } else {
                    expandTextLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
        // Runs when there is nothing to show. An existing layout is reset to 7 collapsed lines and
        // hidden, and no stub is inflated.
        ExpandTextLayout expandTextLayout = obtainExpandTextLayout(false, null, null, null, false, 7, context, logTag);
        if (expandTextLayout != null) {
            expandTextLayout.setVisibility(View.GONE);
        }

    }

    public void bindMessageBodyDefault(Fragment fragment, Message2 message, Context context,
                                       int textStyle, TopicSpanHelper.TopicSpan.OnTopicClickListener topicClickListener,
                                       AtMentionSpans.AtClickableSpan.AtClickListener atListener,
                                       ExpandTextLayout.ExpandListener expandListener,
                                       ArrayList<String> expandKeys,
                                       String cardType,
                                       boolean isAtMeContentExpand,
                                       View.OnClickListener textClickListener,
                                       int maxLines,
                                       TextFormatter textFormatter,
                                       String logTag) {

        // Passes Integer.MAX_VALUE as the colour id, so the body's text colour is never changed on
        // this path.
        bindMessageBody(fragment, message, context, textStyle, topicClickListener, atListener, expandListener, expandKeys, cardType,
                isAtMeContentExpand, textClickListener, maxLines, textFormatter, Integer.MAX_VALUE, logTag);
    }

    /**
     * failedText, resendText and contentText must be non-null. Status -14 shows the failed text
     * and hides the time row; the resend text is hidden in both branches.
     */
    public void bindRecallState(Message2 message) {
        if (message.getLocalStatus() == -14) {
            failedText.setVisibility(View.VISIBLE);
            resendText.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
        } else {
            failedText.setVisibility(View.GONE);
            resendText.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * answerContainer, joinIcon, infoView and commentButton must be non-null.
     */
    public void bindJoinButton(Message2 message, Context context, View.OnClickListener listener) {
        String type = message.getType();
        boolean needShowAnswerJoin = "1007".equals(type) || "1018".equals(type) || "1013".equals(type);
        if (needShowAnswerJoin) {
            // The count comes from the question JSON, for example 4 joiners of type "1007" show
            // the answer-join format with 4; a count of 0 hides the line.
            int number = countJoiners(message);
            if (number > 0) {
                answerContainer.setVisibility(View.VISIBLE);
                joinIcon.setVisibility(View.VISIBLE);
                infoView.setVisibility(View.VISIBLE);
                if ("1007".equals(type)) {
                    infoView.setText(context.getString(R.string.answer_join_title_fmt, number));
                } else {
                    infoView.setText(context.getString(R.string.join_title_fmt, number));
                }
                infoView.setOnClickListener(listener);
                infoView.setTag(message);
            } else {
                // The container holds the like button too, so it is hidden only when the like
                // button is already gone.
                if (commentButton.getVisibility() == View.GONE) {
                    answerContainer.setVisibility(View.GONE);
                }
                joinIcon.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);
                infoView.setClickable(false);
            }
        } else {
            if (commentButton.getVisibility() == View.GONE) {
                answerContainer.setVisibility(View.GONE);
            }
            joinIcon.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
        }
    }

    /**
     * getIsInterface decides: true hides the more button and shows the container with the listener
     * and the message tag; false shows the more button and clears the container's listener.
     */
    public void bindFavorite(Message2 message, View.OnClickListener listener) {
        boolean isFavorite = message.getIsInterface();
        ViewUtil.setVisibleState(moreButton, !isFavorite);
        ViewUtil.setVisibleState(clickableContainer, isFavorite);
        if (ViewUtil.isNotNull(clickableContainer)) {
            clickableContainer.setOnClickListener(isFavorite ? listener : null);
            if (isFavorite) {
                clickableContainer.setTag(message);
            }
        }
    }

    /**
     * The split is chosen first, then each list either fills and shows its view or hides a view
     * that already exists.
     */
    public void bindAttachments(Message2 message, AttachmentsView.AttachmentValueGetter getter,
                                ArrayList<View> viewHolderList, AttachmentsView.OnAttachmentClickListener listener, boolean splitVideo,
                                VideoView.OnVideoClickListener videoListener, String cardType) {
        ArrayList<ContentQueries.AttachmentRecord> datas = message.getAttachments();

        ArrayList<ContentQueries.AttachmentRecord> attachmentDatas = null;
        ArrayList<ContentQueries.AttachmentRecord> videoDatas = null;

        // 视频交给 VideoView，其余附件交给 AttachmentsView
        if (splitVideo) {
            if (datas != null && !datas.isEmpty()) {
                for (ContentQueries.AttachmentRecord r : datas) {
                    if ("video".equals(r.getType())) {
                        if (videoDatas == null) {
                            videoDatas = new ArrayList<>();
                        }
                        videoDatas.add(r);
                    } else {
                        if (attachmentDatas == null) {
                            attachmentDatas = new ArrayList<>();
                        }
                        attachmentDatas.add(r);
                    }
                }
            }
        } else if ("1278".equals(message.getType())) {
            // 只保留照片
            if (datas != null && !datas.isEmpty()) {
                for (ContentQueries.AttachmentRecord r : datas) {
                    if ("photo".equals(r.getType())) {
                        if (attachmentDatas == null) {
                            attachmentDatas = new ArrayList<>();
                        }
                        attachmentDatas.add(r);
                    }
                }
            }
        } else {
            // Without a split or type "1278", the message's own list is passed on as is.
            attachmentDatas = datas;
        }

        if (attachmentDatas != null && !attachmentDatas.isEmpty()) {
            AttachmentsView attachmentsView = attachmentsView(true, viewHolderList);
            attachmentsView.setValueGetter(getter);
            attachmentsView.setOnClickListener(listener);
            int status = message.getLocalStatus();
            // Local status -13 or -12 passes true as setItems' third argument.
            attachmentsView.setItems(message, attachmentDatas, status == -13 || status == -12);
            attachmentsView.setVisibility(View.VISIBLE);
        } else {
            AttachmentsView view = attachmentsView(false, (ArrayList<View>) null);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        // Videos show only when splitVideo pulled some out; otherwise an existing video view is
        // hidden.
        if (videoDatas != null && !videoDatas.isEmpty()) {
            VideoView videoView = getVideoView(true);
            if (videoView != null) {
                videoView.bindVideos(videoDatas, videoListener, message.getType());
                videoView.setVisibility(View.VISIBLE);
            }
        } else {
            VideoView videoView = getVideoView(false);
            if (videoView != null) {
                videoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * No current user id and no forced QR code, so type "1040" images keep their own type.
     */
    public void bindImages(Message2 message, ImagesView.OnImageClickListener listener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener optionsTag,
                           ArrayList<String> expandKeys, boolean isSingleLine, ArrayList<String> imageList) {
        bindImagesWithKeys(message, listener, optionsTag, expandKeys, isSingleLine, imageList, null, false);
    }

    /**
     * Decides between the image grid and the single-image view, after adding category or position
     * records to the message's image list.
     */
    public void bindImagesWithKeys(Message2 message, ImagesView.OnImageClickListener listener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener optionsTag,
                                   ArrayList<String> expandKeys, boolean isSingleLine, ArrayList<String> imageList,
                                   String currentUserId, boolean forceShowQrCode) {
        String type = message.getType();
        ArrayList<ContentQueries.AttachmentRecord> attachmentRecords = message.getImages();
        String msgType = message.getMsgType();
        // For type "1040" whose msgType equals String.valueOf(EnableFlag.ENABLED), the sender, or
        // any viewer when forced, sees the first image changed into a QR record with a drawable id
        // payload. This changes the message's own record, so the change stays for later binds.
        if ("1040".equals(type) && String.valueOf(Constants.EnableFlag.ENABLED).equals(msgType) && (message.getFromUserId().equals(currentUserId) || forceShowQrCode)) {
            if (Utility.isNotEmpty(attachmentRecords)) {
                ContentQueries.AttachmentRecord attachmentRecord = attachmentRecords.get(0);
                attachmentRecord.setType("qrCode");
                attachmentRecord.setPayload(Integer.valueOf(R.drawable.ic_qr_code));
            }
        }
        // The grid path. It may add category and position records, then shows the grid and hides
        // the single image.
        if (!isSingleLine) {
            CategoryResp.Category category = findCategory(message);
            // Types "1005", "114401" and "126401" with images and a category get one "category"
            // record per category appended to the message's image list. The guard checks only
            // whether the first record already has that type.
            if (("1005".equals(message.getType()) ||
                    "114401".equals(message.getType()) ||
                    "126401".equals(message.getType())) &&
                    attachmentRecords != null && !attachmentRecords.isEmpty()
                    && category != null) {
                List<CategoryResp.Category> categoryList = category.getDatas();
                if (categoryList == null || categoryList.isEmpty()) {
                    categoryList = new ArrayList<>();
                    categoryList.add(category);
                }
                if (!categoryList.isEmpty()) {
                    if (attachmentRecords == null) {
                        attachmentRecords = new ArrayList<>();
                    }
                    // attachmentRecords is known to be non-empty here, so the first record always
                    // exists.
                    ContentQueries.AttachmentRecord firstRecord = attachmentRecords.size() > 0 ? attachmentRecords.get(0) : null;
                    if (firstRecord == null || !("category".equals(firstRecord.getType()))) {
                        for (CategoryResp.Category categoryM : categoryList) {
                            ContentQueries.AttachmentRecord attachmentRecord = new ContentQueries.AttachmentRecord();
                            attachmentRecord.setType("category");
                            attachmentRecord.setPayload(categoryM);
                            attachmentRecords.add(attachmentRecord);
                        }
                    }
                }
            }


            // These types get a map record of their positions placed first in the image list.
            if ("1033".equals(type) ||
                    "1083".equals(message.getType()) ||
                    "1098".equals(message.getType()) ||
                    "1082".equals(message.getType()) ||
                    "1119".equals(message.getType()) ||
                    "1120".equals(message.getType()) ||
                    "1198".equals(message.getType()) ||
                    "123701".equals(message.getType())
            ) {


                ArrayList<Message2.Position2> position2List = message.getPositions();
                if (position2List != null && !position2List.isEmpty()) {
                    if (attachmentRecords == null) {
                        attachmentRecords = new ArrayList<>();
                    }
                    ContentQueries.AttachmentRecord firstRecord = null;
                    if (attachmentRecords.size() > 0) {
                        firstRecord = attachmentRecords.get(0);
                    }
                    if (firstRecord == null || !("position".equals(firstRecord.getType()))) {
                        // At most two positions are used; for example, three positions give a
                        // two-entry array of longitude and latitude pairs.
                        double[][] positions = new double[Math.min(2, position2List.size())][];
                        for (int index = 0, len = positions.length; index < len; index++) {
                            Message2.Position2 position2 = position2List.get(index);
                            // A position with both coordinates empty makes the whole method
                            // return, leaving the image views as they were.
                            if (StringUtils.isEmpty(position2.getLongitude()) && StringUtils.isEmpty(position2.getLatitude())) {
                                return;
                            }
                            positions[index] = new double[2];
                            try {
                                // A coordinate that does not parse stays 0.0.
                                positions[index][0] = Double.parseDouble(position2.getLongitude());
                            } catch (Exception ignored) {
                            }
                            try {
                                positions[index][1] = Double.parseDouble(position2.getLatitude());
                            } catch (Exception ignored) {
                            }

                        }
                        ContentQueries.AttachmentRecord attachmentRecord = new ContentQueries.AttachmentRecord();
                        attachmentRecord.setType("position");
                        attachmentRecord.setPayload(positions);
                        // The record is inserted at index 0 and saved on the message, so the
                        // first-record check above stops it being added again on the next bind.
                        attachmentRecords.add(0, attachmentRecord);
                        message.setImages(attachmentRecords);
                    }
                }
            }
            // The grid shows only when records exist; the expand keys are replaced only when a
            // list is given.
            if (attachmentRecords != null && !attachmentRecords.isEmpty()) {
                ImagesView imagesView = getImagesView(true);
                if (null == imagesView) {
                    return;
                }
                if (expandKeys != null) {
                    imagesView.setExpandKeys(expandKeys);
                }
                imagesView.setOnClickListener(listener);
                imagesView.setImageData(attachmentRecords, optionsTag, imageList, message.getMsgId(), message);
                imagesView.setTag(message);
                imagesView.setVisibility(View.VISIBLE);
            } else {
                ImagesView view = getImagesView(false);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            // The grid path always hides the single-image view if it exists.
            SingleImageView view = getSingleImageView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        } else {
            // The single-line path hides the grid and shows the records in the single-image view
            // instead.
            ImagesView view = getImagesView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            if (attachmentRecords != null && !attachmentRecords.isEmpty()) {
                SingleImageView singleImageView = getSingleImageView(true);
                if (singleImageView != null) {
                    singleImageView.setVisibility(View.VISIBLE);
                    singleImageView.bindImages(attachmentRecords, optionsTag, imageList);
                }
            } else {
                SingleImageView singleImageView = getSingleImageView(false);
                if (singleImageView != null) {
                    singleImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the praise list and the divider for messages with praises, except reserved numbers and
     * type "124401".
     */
    public void bindPraise(Message2 message, PraiseShowView.PraiseDataSource dataSource, PraiseShowView.PraiseSpan.PraiseClickListener listener) {
        ArrayList<Message2.Praise> praises = message.getPraises();
        if (praises != null && !praises.isEmpty() && !MessageManager.isReservedNo(message.getType())
                && !"124401".equals(message.getType())) {
            PraiseShowView praiseView = getPraiseShowView(true);
            if (praiseView != null) {
                praiseView.showPraises(praises, dataSource, listener);
                praiseView.setVisibility(View.VISIBLE);
                // The divider shows with the praises; bindReplies hides it only when the praises
                // are not visible.
                if (dividerView != null) {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            PraiseShowView priseView = getPraiseShowView(false);
            if (null != priseView) {
                priseView.setVisibility(View.GONE);
            }
            if (null != dividerView) {
                dividerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the question stub and hides it; message and listener are not read.
     */
    public void bindQuestion(Message2 message, QuestionView.QuestionSubmitListener listener) {
        QuestionView questionView = getQuestionView(true);
        if (questionView != null) {
            questionView.setVisibility(View.GONE);
        }
    }

    /**
     * The show-card grid appears only when the message has images; otherwise an existing grid is
     * hidden.
     */
    public void bindShowCards(Message2 message, ShowCardGridTwo.OnItemClickListener listener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener optionsTag, ArrayList<String> imageList) {
        ArrayList<ContentQueries.AttachmentRecord> images = message.getImages();
        if (images != null && !images.isEmpty()) {
            ShowCardGridLayout gridLayout = getGridLayout(true);
            if (gridLayout != null) {
                gridLayout.setVisibility(View.VISIBLE);
                gridLayout.showCards(message, images, listener, imageList, optionsTag);
            }
        } else {
            ShowCardGridLayout gridLayout = getGridLayout(false);
            if (gridLayout != null) {
                gridLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only type "1040" shows the meeting note; listeners reach the view only when it first
     * inflates.
     */
    public void bindMeetingNote(Message2 message,
                                TopicSpanHelper.TopicSpan.OnTopicClickListener topicClickListener,
                                AtMentionSpans.AtClickableSpan.AtClickListener atListener,
                                MeetingNoteView.OnMeetingNoteActionListener listener,
                                int cellWidth, String cardType) {
        if (message != null && "1040".equals(message.getType())) {
            MeetingNoteView view = obtainMeetingNoteView(true, topicClickListener, atListener, listener);
            if (view != null) {
                view.bind(message, cardType, cellWidth);
            }
        } else {
            MeetingNoteView view = obtainMeetingNoteView(false, topicClickListener, atListener, listener);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The teacher design appears only for type "1031" and only for the plan owner.
     */
    public void bindTeacherDesign(Message2 message,
                                  TopicSpanHelper.TopicSpan.OnTopicClickListener topicClickListener,
                                  AtMentionSpans.AtClickableSpan.AtClickListener atListener,
                                  PlanLogView.PlanLogListener listener,
                                  int cellWidth,
                                  boolean isPlanOwner) {
        if (message != null && isPlanOwner && "1031".equals(message.getType())) {
            TeacherDesignView view = inflateTeacherDesign(true, topicClickListener, atListener, listener);
            if (view != null) {
                view.bindDesigns(message, cellWidth);
            }
        } else {
            TeacherDesignView view = inflateTeacherDesign(false, topicClickListener, atListener, listener);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only type "1034" shows the plan log.
     */
    public void bindPlanLog(Message2 message,
                            TopicSpanHelper.TopicSpan.OnTopicClickListener topicClickListener,
                            AtMentionSpans.AtClickableSpan.AtClickListener atListener,
                            PlanLogView.PlanLogListener listener,
                            int cellWidth,
                            boolean isPlanOwner,
                            String cardType) {
        if (message != null && "1034".equals(message.getType())) {
            // The result is used without a null check, so the plan log stub must exist in the
            // layout for type "1034".
            obtainPlanLogView(true, topicClickListener, atListener, listener).setPlan(message, cellWidth, isPlanOwner, cardType);
        } else {
            PlanLogView view = obtainPlanLogView(false, topicClickListener, atListener, listener);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * msgId is compared with each praiser's person id; bindPraises passes the user id here.
     */
    public void updateSelectedState(Message2 message, String msgId) {
        if (commentButton != null) {
            boolean select = false;
            ArrayList<Message2.Praise> praises = message.getPraises();
            if (praises != null && !praises.isEmpty()) {
                for (Message2.Praise praise : praises) {
                    // Stops at the first match; a null id matches only a praise whose person id is
                    // also null, as nullSafeEquals decides.
                    if (StringUtils.nullSafeEquals(praise.getPersonId(), msgId)) {
                        select = true;
                        break;
                    }
                }
            }
            commentButton.setSelected(select);
        }
    }

    /**
     * 设置分类名称
     *
     * @param message      消息
     * @param type         界面类型
     * @param onClick      点击监听
     * @param yueDuSupport 为 true 时 1193 类型总是显示扩展类型
     */
    public void bindActionText(Message2 message, String type, View.OnClickListener onClick, boolean yueDuSupport) {
        // Shows the category name view, when inflated, for types not in the list below.
        boolean show = true;
        String msgType = message.getType();
        // Screen type "5", built-in app types and these message types never show the category
        // label.
        if ("5".equals(type) ||
                "1001".equals(msgType) ||
                "1039".equals(msgType) ||
                "1235".equals(msgType) ||
                AppConfig.isBuiltInApp(msgType) ||
                "1075".equals(msgType) ||
                "1077".equals(msgType) ||
                "1079".equals(msgType) ||
                "1094".equals(msgType) ||
                "1111".equals(msgType) ||
                "1109".equals(msgType) ||
                "1117".equals(msgType) ||
                "1112".equals(msgType) ||
                "1113".equals(msgType) ||
                "1114".equals(msgType) ||
                "1115".equals(msgType) ||
                "1116".equals(msgType) ||
                "1121".equals(msgType) ||
                "1107".equals(msgType) ||
                "1149".equals(msgType) ||
                "1170".equals(msgType) ||
                "1185".equals(msgType) ||
                "1048".equals(msgType) ||
                "121201".equals(msgType) ||
                "1142".equals(msgType) ||
                "1198".equals(msgType) ||
                "1248".equals(msgType) ||
                "123701".equals(msgType) ||
                "129001".equals(msgType)
                ) {
            show = false;
        }
        // Inflates the label only when it is to be shown; the listener is attached only on first
        // inflation.
        TextView anchor = inflateCategoryName(show, onClick);
        if (show) {
            if (anchor != null) {
                // A category id, or one of these types, is needed; any other message hides the
                // label.
                if (!StringUtils.isEmpty(message.getCategoryId()) || "1065".equals(msgType) || "1081".equals(msgType) || "1084".equals(msgType) || "1083".equals(msgType) || "1098".equals(msgType) || "1095".equals(msgType) || "1102".equals(msgType) || "1119".equals(msgType) || "1126".equals(msgType)) {
                    String name = message.getCategoryName();
                    // Type "1033" reads the first client's name from msgJson; a missing JSON,
                    // record, list or client hides the label and returns.
                    if ("1033".equals(msgType)) {
                        String json = message.getMsgJson();
                        if (StringUtils.isEmpty(json)) {
                            anchor.setVisibility(View.GONE);
                            return;
                        }
                        DataRecord data = DataRecord.parse(json);
                        if (data == null) {
                            anchor.setVisibility(View.GONE);
                            return;
                        }
                        List<GroupInfo> groupInfos = data.getClients();
                        if (groupInfos == null || groupInfos.isEmpty()) {
                            anchor.setVisibility(View.GONE);
                            return;
                        }
                        GroupInfo groupInfo = groupInfos.get(0);
                        if (groupInfo == null) {
                            anchor.setVisibility(View.GONE);
                            return;
                        }
                        name = groupInfo.getName();
                    } else if ("1065".equals(msgType) || "1081".equals(msgType) || "1084".equals(msgType) || "1083".equals(msgType) || "1098".equals(msgType) || "1095".equals(msgType) || "1102".equals(msgType) || "1119".equals(msgType)) {
                        // These types show the title in place of the category name.
                        name = message.getTitle();
                    } else if ("1126".equals(msgType)) {
                        String json = message.getMsgJson();
                        if (!StringUtils.isEmpty(json)) {
                            ClientDeliverResp resp = ClientDeliverResp.parse(json);
                            if (resp != null) {
                                name = resp.getClientName();
                            }
                        }
                    } else if ("1002".equals(msgType)) {
                        // Type "1002" shows the category name from the appraise info in its
                        // remark, or nothing.
                        name = null;
                        String remark = message.getRemark();
                        if (!StringUtils.isEmpty(remark)) {
                            Message.AppraiseInfo appraiseInfo = Message.AppraiseInfo.fromJsonString(remark);
                            if (appraiseInfo != null) {
                                name = appraiseInfo.getCategoryName();
                            }
                        }
                    } else if (("1193".equals(msgType) && (yueDuSupport || message.getFromUserId().equals(UserInfo.getInstance().getUserId()))) || "107301".equals(msgType)) {
                        // A non-empty extension type replaces the name for "107301", and for
                        // "1193" when yueDuSupport is set or the viewer sent it.
                        String extensionType = message.getExtensionType();
                        if (!StringUtils.isEmpty(extensionType)) {
                            name = extensionType;
                        }
                    }
                    // An empty final name hides the label; otherwise it is tagged with the message
                    // for the click listener.
                    if (StringUtils.isEmpty(name)) {
                        anchor.setVisibility(View.GONE);
                    } else {
                        anchor.setVisibility(View.VISIBLE);
                        anchor.setText(StringUtils.nullToEmpty(name));
                        anchor.setTag(message);
                    }
                } else {
                    anchor.setVisibility(View.GONE);
                }
            }
        } else {
            if (anchor != null) {
                anchor.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置退回视图
     *
     * @param message  消息
     * @param type     界面类型
     * @param callback 回调
     */
    public void bindApproval(Message2 message, String type, ReturnView.ReturnActionListener callback) {
        // Only type "1105" shows the return view, and not while the local status is -14, -12 or
        // -13.
        int status = message.getLocalStatus();
        boolean show = ("1105".equals(message.getType()) &&
                status != -14 &&
                status != -12 &&
                status != -13);
        if (show) {
            ReturnView view = getReturnView(true);
            if (view != null) {
                view.bind(message, type, callback);
            }
        } else {
            ReturnView view = getReturnView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置显示发布群组和发布分类的span
     *
     * @param message       消息
     * @param type          界面类型
     * @param listener      群组名称点击监听
     * @param cateListener  分类点击监听
     */
    public void bindContentText(Message2 message, String type, GroupNameSpan.GroupClickListener listener, CategoryNameSpan.CategoryClickListener cateListener) {
        // Does nothing when the row has no column-name view.
        if (columnName != null) {
            // Screen type "10" can show the group name, and reserved-number types can show the
            // category name; every other case hides the line.
            boolean isOldVersion = "10".equals(type);
            boolean isReservedNo = MessageManager.isReservedNo(message.getType());//是否是保留号
            if (isOldVersion || isReservedNo) {
                //群组名
                String groupName = message.getGroupName();
                boolean isHideGroupName = !isOldVersion || StringUtils.isEmpty(groupName);
                //分类名
                String name = message.getCategoryName();
                // Types "1051" and "1292", and an empty category name, use the business name.
                if (StringUtils.isEmpty(name) || "1051".equals(message.getType()) || "1292".equals(message.getType())) {
                    name = message.getBusinessName();
                }
                boolean isHideCategoryName = !isReservedNo || StringUtils.isEmpty(name);
                if (isHideGroupName && isHideCategoryName) {
                    columnName.setVisibility(View.GONE);
                } else {
                    // Each shown part is followed by one space, and the last space is removed, so
                    // group "G" and category "C" give "G C".
                    StringBuilder sb = new StringBuilder();
                    if (!isHideGroupName) {
                        sb.append(groupName);
                        sb.append(" ");
                    }
                    if (!isHideCategoryName) {
                        sb.append(name);
                        sb.append(" ");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(sb.toString());
                    if (!isHideGroupName) {
                        // The group span covers 0 to the group name's length, so group "G" covers
                        // only index 0.
                        stringBuilder.setSpan(new GroupNameSpan(message.getGroupNumber(), groupName), 0, groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (!isHideCategoryName) {
                        // When the group name is shown as well, this span starts after the group
                        // name and its space, so it covers only the category text.
                        int nameStart = isHideGroupName ? 0 : groupName.length() + 1;
                        stringBuilder.setSpan(new CategoryNameSpan(message), nameStart, nameStart + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    columnName.setVisibility(View.VISIBLE);
                    columnName.setText(stringBuilder);
                    // A listener tag is set only when given, so an older tag stays on the view
                    // when null is passed.
                    if (listener != null) {
                        columnName.setTag(R.id.tag_on_group_name_listener, listener);
                    }
                    if (cateListener != null) {
                        columnName.setTag(R.id.tag_on_category_name_listener, cateListener);
                    }
                    // The movement method is installed once, because spans cannot be clicked
                    // without one.
                    MovementMethod movementMethod = columnName.getMovementMethod();
                    if (movementMethod == null) {
                        columnName.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            } else {
                columnName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置头像
     *
     * @param message            消息
     * @param type               界面类型
     * @param actionLabelResolver 根据类型解析字段拿头像的辅助回调
     */
    public void bindAvatar(Message2 message, String type, ActionLabelResolver actionLabelResolver) {
        // Does nothing when the row has no avatar view.
        if (avatarView != null) {
            String userId = null;
            String msgType = message.getType();
            if (MessageManager.isReservedNo(msgType)) {
                // Reserved numbers show an avatar only in design mode, and only when the URL is
                // non-null; otherwise the view is hidden.
                if (designMode) {
                    String avatarUrl = message.getFromUserAvatar();
                    if (avatarUrl != null) {
                        ImageLoader.loadAvatar(avatarView.getContext(), avatarUrl, avatarView);
                    }
                } else {
                    avatarView.setVisibility(View.GONE);
                }
            } else {
                // These types, and special service codes, show the sender avatar through
                // displayAvatar.
                if (StringUtils.isEmpty(msgType) ||
                        "0".equals(msgType) ||
                        "1068".equals(msgType) ||
                        "1019".equals(msgType) ||
                        "1060".equals(msgType) ||
                        "1182".equals(msgType) ||
                        "1187".equals(msgType) ||
                        "120801".equals(msgType) ||
                        "1193".equals(msgType) ||
                        "1090".equals(msgType) ||
                        "1076".equals(msgType) ||
                        "1067".equals(msgType) ||
                        "1071".equals(msgType) ||
                        "1091".equals(msgType) ||
                        "1107".equals(msgType) ||
                        "1130".equals(msgType) ||
                        "115001".equals(msgType) ||
                        "122101".equals(msgType) ||
                        "122104".equals(msgType)||
                        "121602".equals(msgType)||
                        "122102".equals(msgType)||
                        "122103".equals(msgType)||
                        "125501".equals(msgType)||
                        "125701".equals(msgType)||
                        Utility.isSpecialServiceCode(msgType)) {
                    String avatarUrl = message.getFromUserAvatar();
                    if ("1193".equals(msgType)) {
                        String json = message.getMsgJson();
                        if (!StringUtils.isEmpty(json)) {
                            DataRecord data = DataRecord.parse(json);
                            // JSON that does not parse counts as not anonymous. An anonymous flag
                            // of "1", in any case, clears the URL so that no sender avatar shows.
                            String isAnonymous = data != null ? data.getIsAnonymous() : null;
                            if (StringUtils.isSameIgnoreCase(isAnonymous, "1")) {
                                avatarUrl = "";
                            }
                        }
                    }
                    ImageDisplayUtils.displayAvatar(avatarView, avatarUrl);
                } else if ("1072".equals(msgType)) {
                    // Type "1072" gets its image from the resolver's first part; any other result
                    // length passes null.
                    String[] labels = actionLabelResolver.splitNames(message, msgType);
                    String avatarUrl = labels != null && labels.length == 2 ? labels[0] : null;
                    ImageDisplayUtils.displayImage(avatarView, avatarUrl);
                } else if ("10029".equals(msgType)) {
                    String avatarUrl = message.getFromUserAvatar();
                    if (avatarUrl != null) {
                        ImageDisplayUtils.displayImage(avatarView, avatarUrl);
                    }
                } else if ("1159".equals(msgType)) {
                    String avatarUrl = message.getFromUserAvatar();
                    if (avatarUrl != null) {
                        ImageDisplayUtils.displayAvatar(avatarView, avatarUrl);
                    }
                } else {
                    // Remaining types take an image address from the resolver's first part; with
                    // none, the sender avatar is shown.
                    String[] labels = actionLabelResolver.splitNames(message, msgType);
                    if (labels != null && labels.length == 2) {
                        userId = labels[0];
                    }
                    if (StringUtils.isEmpty(userId)) {
                        String avatarUrl = message.getFromUserAvatar();
                        ImageDisplayUtils.displayAvatar(avatarView, avatarUrl);
                    } else {
                        ImageDisplayUtils.displayImage(avatarView, userId);
                    }
                }
                avatarView.setTag(message);
                avatarView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 显示任务时间
     *
     * @param msg         消息
     * @param type        界面类型
     * @param isClickable 传给任务时间视图的开关
     * @param callback    任务时间视图回调
     */
    public void bindTaskTime(Message2 msg, String type, boolean isClickable, TaskTimeView.OnTaskActionListener callback) {
        // Only type "1039" shows the task time, and not while the local status is -14, -12 or -13.
        int status = msg.getLocalStatus();
        String msgType = msg.getType();
        String taskStatus = msg.getStatus();
        boolean show = ("1039".equals(msgType) &&
                status != -14 &&
                status != -12 &&
                status != -13);

        if (show) {
            TaskTimeView view = getTaskTimeView(true);
            if (view != null) {
                // The status string goes to the view as taskStatus, together with the approvals
                // that bindTimeItems uses.
                view.bindTimeItems(msg.getApproval(), msgType, msg.getMsgId(), type, taskStatus, isClickable, callback);
            }
        } else {
            TaskTimeView view = getTaskTimeView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置行为列表
     *
     * @param message       消息
     * @param anchors       视图列表
     * @param onClickListener 监听
     */
    public void bindActionItems(Message2 message, ArrayList<View> anchors, View.OnClickListener onClickListener) {
        // Takes the action list from the message's cache first, and parses the behavior JSON only
        // when nothing is cached.
        List<ShortcutItem> shortcutItems = message.getBehaviorList();
        if (shortcutItems == null) {
            String json = message.getBehavior();
            if (json != null && json.length() > 0) {
                try {
                    // A parse failure is swallowed, so the list stays null and the JSON is parsed
                    // again on the next bind.
                    if (contentType == null) {
                        contentType = new TypeToken<List<ShortcutItem>>() {
                        }.getType();
                    }
                    shortcutItems = GsonUtil.getGson().fromJson(json, contentType);
                    message.setBehaviorList(shortcutItems);
                } catch (Exception e) {
                    // No behavior
                }
            }
        }

        // An empty or null list hides an existing action-items view without inflating it.
        if (shortcutItems == null || shortcutItems.isEmpty()) {
            CardActionItemsView itemsView = ensureActionItemsView(false, (ArrayList<View>) null);
            if (itemsView != null) {
                itemsView.setVisibility(View.GONE);
            }
        } else {
            CardActionItemsView itemsView = ensureActionItemsView(true, anchors);
            if (itemsView != null) {
                // Children are recycled before items are added, so rebinding does not stack old
                // buttons.
                itemsView.recycleChildren();
                for (ShortcutItem item : shortcutItems) {
                    if (item == null) {
                        continue;
                    }
                    // Null items are skipped, and each button is tagged with its item under
                    // tag_obj.
                    itemsView.addItem(item.getName(), onClickListener).setTag(R.id.tag_obj, item);
                }
                // A list holding only null items leaves no children and hides the view.
                if (itemsView.getChildCount() > 0) {
                    itemsView.setVisibility(View.VISIBLE);
                } else {
                    itemsView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 显示点赞数和阅读数
     *
     * @param msg  消息
     * @param show 是否显示
     */
    public void bindCounts(Message2 msg, boolean show) {
        // Nothing changes unless both count views exist. The raw counts are shown, for example 12,
        // without formatCount's rounding.
        if (extraText2 != null && nameText != null) {
            extraText2.setVisibility(show ? View.VISIBLE : View.GONE);
            nameText.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                extraText2.setText(String.valueOf(msg.getLikeCount()));
                nameText.setText(String.valueOf(msg.getReadCount()));
            }
        }
    }

    /**
     * 绑定状态
     *
     * @param message     消息
     * @param isClickable 是否显示状态
     * @param context     context
     * @param listener    监听
     * @param type        界面类型
     */
    public void bindStatusText(Message2 message, boolean isClickable, Context context, View.OnClickListener listener, String type) {
        // isClickable decides whether the status line shows at all; false hides the icon and the
        // text.
        if (isClickable) {
            String msgType = message.getType();
            // The container also holds the like button, so it first follows that button's
            // visibility.
            boolean showPraise = commentButton.getVisibility() == View.VISIBLE;
            if (showPraise) {
                answerContainer.setVisibility(View.VISIBLE);
            } else {
                answerContainer.setVisibility(View.GONE);
            }
            // Type "1032" shows only the already-encouraged text, and only when the question type
            // in the extension says so.
            if ("1032".equals(msgType)) {
                String questionType = message.getExtensionType();
                joinIcon.setVisibility(View.GONE);
                if (StringUtils.isEmpty(questionType)) {
                    infoView.setVisibility(View.GONE);
                } else {
                    QuestionInfo.QuestionType qtype = QuestionInfo.QuestionType.fromJson(questionType);
                    if (qtype == null) {
                        infoView.setVisibility(View.GONE);
                    } else if (qtype.isEncouraged()) {
                        answerContainer.setVisibility(View.VISIBLE);
                        infoView.setVisibility(View.VISIBLE);
                        infoView.setText(R.string.already_encourage);
                        infoView.setClickable(false);
                    } else {
                        infoView.setVisibility(View.GONE);
                    }
                }
            } else {
                // On screen "5", type "1185" with an extension keeps its own enroll listener.
                View.OnClickListener enrollListener = null;
                if ("5".equals(type)) {
                   if ("1185".equals(message.getType())) {
                       if (!StringUtils.isEmpty(message.getExtension())) {
                           enrollListener = listener;
                       }
                   }
                }
                // On screens "5" and "9" the general listener is dropped, except for these types.
                if("5".equals(type) || "9".equals(type) ) {
                    if(!"1161".equals(message.getType()) &&
                            !"1157".equals(message.getType()) &&
                            !"1163".equals(message.getType()) &&
                            !"1058".equals(message.getType()) &&
                            !"121201".equals(message.getType()) &&
                            !"1159".equals(message.getType())){
                        listener = null;
                        infoView.setClickable(false);
                    }
                }

                // The read count is used. Listed types keep the line even with a count of 0 or
                // less; the others hide it then.
                int count = getRawCount(message);
                boolean persent =  "1002".equals(msgType) ||
                        "1047".equals(msgType) ||
                        "1069".equals(msgType) ||
                        "1075".equals(msgType) ||
                        "1076".equals(msgType) ||
                        "1040".equals(msgType) ||
                        "106501".equals(msgType) ||
                        "1102".equals(msgType)||
                        "1081".equals(msgType)||
                        "108501".equals(msgType)||
                        "1071".equals(msgType)||
                        "1208".equals(msgType)||
                        "124401".equals(msgType);
                if(count <= 0 && !persent){
                    joinIcon.setVisibility(View.GONE);
                    infoView.setVisibility(View.GONE);
                }else {
                    // A private message gets the private icon, except on screen "5".
                    if ("1".equals(message.getIsPrivate()) && !"5".equals(type)) {
                        joinIcon.setImageResource(R.drawable.bg_small_private);
                        joinIcon.setVisibility(View.VISIBLE);
                    } else {
                        joinIcon.setVisibility(View.GONE);
                    }
                    answerContainer.setVisibility(View.VISIBLE);
                    infoView.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        infoView.setTag(message);
                        infoView.setClickable(true);
                        infoView.setOnClickListener(listener);
                    }
                    // msgType "url" uses the join format for type "1042", and the title format
                    // from msgJson for the rest; a missing record hides the line.
                    if ("url".equals(message.getMsgType())) {
                        if ("1042".equals(msgType)) {
                            infoView.setText(context.getString(R.string.join_title_fmt, count));
                        } else {
                            DataRecord data = message.getMsgJsonObject();
                            if (data == null) {
                                infoView.setVisibility(View.GONE);
                            } else {
                                joinIcon.setVisibility(View.GONE);
                                if (!StringUtils.isEmpty(data.getTitle())) {
                                    infoView.setText(context.getString(R.string.url_count_fmt, count, data.getTitle()));
                                } else {
                                    infoView.setText(String.valueOf(count));
                                }
                            }
                        }
                    } else if ("1076".equals(msgType)) {
                        // Type "1076" shows the score from msgJson and hides the line and icon
                        // when the JSON is empty or does not parse.
                        String json = message.getMsgJson();
                        if (StringUtils.isEmpty(json)) {
                            infoView.setVisibility(View.GONE);
                            joinIcon.setVisibility(View.GONE);
                        } else {
                            BaseResult result = BaseResult.parse(json);
                            if (result == null) {
                                infoView.setVisibility(View.GONE);
                                joinIcon.setVisibility(View.GONE);
                            } else {
                                //获取得分
                                float score = result.getScore();
                                // "#.##" keeps at most two decimals and drops trailing zeros, so
                                // 87.5 shows "87.5" and 90.0 shows "90".
                                DecimalFormat format = new DecimalFormat("#.##");
                                String scoreTxt = format.format(score);
                                infoView.setVisibility(View.VISIBLE);
                                infoView.setText(context.getString(R.string.voice_score_fmt, String.valueOf(scoreTxt)));
                                joinIcon.setVisibility(View.GONE);
                            }
                        }
                    } else if ("1020".equals(msgType)) {
                        infoView.setText(context.getString(R.string.enroll_count_fmt, count));
                    } else if ("1040".equals(msgType)) {
                        infoView.setText(context.getString(R.string.meeting_join_fmt, count));
                    } else if ("1059".equals(msgType) || "1129".equals(msgType)) {
                        infoView.setText(context.getString(R.string.submit_home_work_fmt, count));
                    } else if ("1002".equals(msgType)) {
                        // Type "1002" with no msgType and no recommendation shows the read count,
                        // or an empty text for 0; otherwise it shows the homework-submit format.
                        if (StringUtils.isEmpty(message.getMsgType()) && StringUtils.isEmpty(message.getRecommend())) {
                            infoView.setText(count == 0 ? "" : context.getString(R.string.read_msg_count_fmt, count));
                        } else {
                            infoView.setText(context.getString(R.string.submit_home_work_fmt, count));
                        }
                    } else if ("1047".equals(msgType) || "1069".equals(msgType) || "1075".equals(msgType)) {
                        infoView.setText(count == 0 ? "" : context.getString(R.string.join_title_fmt, count));
                    } else if ("1042".equals(msgType) || "1208".equals(msgType)) {
                        infoView.setText(context.getString(R.string.join_title_fmt, count));
                    } else if ("1186".equals(msgType)) {
                        // Types "1186" and "124401" show empty text for a count of 0.
                        infoView.setText(count == 0 ? "" : context.getString(R.string.recitation_submit_count, String.valueOf(count)));
                    } else if ("124401".equals(msgType)) {
                        infoView.setText(count == 0 ? "" : context.getString(R.string.sport_submit_count, String.valueOf(count)));
                    } else if ("1185".equals(msgType)) {
                        // Type "1185" with an extension shows the enroll count and attaches the
                        // enroll listener kept above.
                        if (!StringUtils.isEmpty(message.getExtension())) {
                            infoView.setText(context.getString(R.string.enroll_count_fmt, count));
                            if (enrollListener != null) {
                                infoView.setTag(message);
                                infoView.setClickable(true);
                                infoView.setOnClickListener(enrollListener);
                            }
                        } else {
                            infoView.setText(context.getString(R.string.read_msg_count_fmt, count));
                        }
                    }else if("1080".equals(msgType) || "1102".equals(msgType) || AppConfig.isBuiltInApp(msgType) || "1228".equals(msgType) || "1081".equals(msgType) || "1195".equals(msgType)||"108501".equals(msgType)){
                        infoView.setText(context.getString(R.string.read_msg_count_fmt, count));
                        if (listener != null) {
                            infoView.setTag(message);
                            infoView.setClickable(true);
                            infoView.setOnClickListener(listener);
                        }
                    } else if ("121201".equals(msgType)) {
                        infoView.setText(context.getString(R.string.read_msg_count_fmt, count));
                        if (listener != null) {
                            infoView.setTag(message);
                            infoView.setClickable(true);
                            infoView.setOnClickListener(listener);
                        }
                    } else if(!StringUtils.isNotBlank(msgType) && !designMode){
                        infoView.setVisibility(View.GONE);
                    }else {
                        infoView.setText(context.getString(R.string.read_msg_count_fmt, count));
                    }
                }
            }
        } else {
            joinIcon.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
        }
    }
    private String pendingTag;
    public View bottomView;




    /**
     * Stores the span listener used by later body binds; spans built before this call keep the old
     * one.
     */
    public void setValueListener(ClickableTextSpan.OnSpanClickListener listener) {
        spanClickListener = listener;
    }


    /**
     * Sets both pendingTag and cachedText; bindActionItem reads cachedText.
     */
    public void setPendingTag(String aTag) {
        pendingTag = aTag;
        cachedText = aTag;
    }

    /**
     * Shows the reply list with all its listeners and getters, or clears and hides it.
     */
    public void bindReplies(Message2 data, boolean clearContent,
                            ReplyListView.ValueGetter valueGetter, ReplyListView.AttachmentValueGetter av,
                            HashMap<String, ArrayList <View>> viewCaches, ReplyListView.OnReplyClickListener listener, ReplyListView.OnExpandClickListener expandListener,
                            ReplyListView.OnItemLongClickListener itemLongClickListener, int praiseTopMargin, AtMentionSpans.AtClickableSpan.AtClickListener atClickListener,
                            ReplyListView.OnAudioClickListener onAudioClickListener, ArrayList <String> dontLoadImageUris, ImageLoadingListener imageLoadingListener,
                            ReplyListView.ValueBinder replyBinder) {
        ArrayList<Message2.Reply2> replies = data.getReplies();
        // clearContent must be true and the message must have replies; otherwise the list is
        // emptied and hidden.
        if (clearContent && replies != null && !replies.isEmpty()) {
            ReplyListView view = obtainReplyListView(true, viewCaches);
            view.setTag(R.id.tag_convert_view, contentView);
            view.setValueGetter(valueGetter);
            view.setValueBinder(replyBinder);
            view.setClickAudioListener(onAudioClickListener);
            view.setAttachmentValueGetter(av);
            view.setExpandVisible(true);
            view.setOnClickListener(listener);
            view.setAtClickListener(atClickListener);
            view.setOnItemLongClickListener(itemLongClickListener);
            view.setOnExpandClickListener(expandListener);
            view.setDontLoadImageUris(dontLoadImageUris);
            view.setImageLoadingListener(imageLoadingListener);
            // expandVisible stays false without an expand listener. For example, flag 3 shows the
            // collapse text with 200 rows, flag 1 shows the expand text with 7 rows, and flags 0
            // and 2 hide the button.
            boolean expandVisible = false;
            if (expandListener != null) {
                int repliesFlag = data.getRepliesFlag();
                // bit 1: more replies exist, bit 2: list is expanded
                if ((repliesFlag & 1) != 0) {
                    expandVisible = true;
                    if ((repliesFlag & 2) != 0) {
                        view.setExpandText(R.string.reply_list_collapse);
                        view.setMaxRows(200);
                    } else {
                        view.setExpandText(R.string.reply_list_expand);
                        view.setMaxRows(7);
                    }
                }
            }
            // The items are set after the expand state, so the row limit applies when they are
            // laid out.
            view.setItems(data, replies);
            if (expandListener != null) {
                view.setExpandVisible(expandVisible);
            }
            view.setVisibility(View.VISIBLE);

            if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
            }

            // The top margin is dropped when the praise list is not showing, so the replies sit
            // directly below the body.
            if (praiseView == null || praiseView.getVisibility() != View.VISIBLE) {
                praiseTopMargin = 0;
            }

            // The layout params are reassigned only when the margin changes, because
            // setLayoutParams requests a new layout.
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (param.topMargin != praiseTopMargin) {
                param.topMargin = praiseTopMargin;
                view.setLayoutParams(param);
            }
        } else {
            ReplyListView view = obtainReplyListView(false, (HashMap <String, ArrayList <View>>) null);
            if (view != null) {
                // Clearing the items lets the list release its row views before hiding.
                view.setItems(null, null);
                view.setVisibility(View.GONE);
            }
            if (dividerView != null) {
                // The divider stays when the praise list is still visible.
                if (praiseView == null || praiseView.getVisibility() != View.VISIBLE) {
                    dividerView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void bindApproval(Message2 data, boolean clearContent,
                             String type, ApprovalView.ApprovalCallback cb) {
        // Type "1111" always inflates the approval view and sets revising from clearContent before
        // binding.
        if ("1111".equals(data.getType())) {
            ApprovalView aView = getApprovalView(true);
            if (aView != null) {
                aView.setIsShowRevise(clearContent);
                aView.setTag(data);
            }
        }
        // The type decides between detail binding and plain approval binding.
        if (isSpecialCategory(data, data.getType())) {
            bindApprovalDetail(data, type, cb);
        } else {
            bindApproval(data, type, cb);
        }
    }

    /**
     * ratingBar and evaluateView must be non-null.
     */
    public void bindEvaluate(final String evaluateType, final Message2 data, boolean clearContent, final Context context, View.OnClickListener clickListener,
                             boolean isLeaderBash) {
        // Without clearContent, or with an empty type, both views are hidden.
        if(!clearContent || StringUtils.isEmpty(data.getType())) {
            ratingBar.setVisibility(View.GONE);
            evaluateView.setVisibility(View.GONE);
            return;
        }
        // The rating is hidden while the local status is -13, -12 or -14.
        int status = data.getLocalStatus();
        if(-13 == status ||-12 == status ||-14 == status) {
            ratingBar.setVisibility(View.GONE);
            evaluateView.setVisibility(View.GONE);
            return;
        }
        String messageType = data.getType();
        UserInfo.getInstance().getUserId();
        float score = 0;
        boolean showEvaluate = false;
        boolean showEvaluateButton = true;
        boolean showStarScore = true;
        // Float.parseFloat throws for a score that is not a number.
        if (!StringUtils.isEmpty(data.getScore())) {
            score = Float.parseFloat(data.getScore());
        }
        // Every type except "1060", "1067", "120801" and "1187" takes this first branch.
        if(!"1060".equals(messageType) &&!"1067".equals(messageType) && !"120801".equals(messageType) && !"1187".equals(messageType)) {
            if("1039".equals(messageType)) {
                ratingBar.setRating(score);
                ratingBar.setVisibility(View.VISIBLE);
                String apprStu = data.getStatus();
                String senderId = data.getFromUserId();
                String currentId = UserInfo.getInstance().getUserId();
                // isCallMe means the viewer is not the sender of this type "1039" task.
                boolean isCallMe = "1039".equals(messageType) && !StringUtils.nullSafeEquals(senderId, currentId);
                if (isCallMe){
                    if ("3".equals(apprStu)) {
                        ratingBar.setVisibility(View.GONE);
                        evaluateView.setVisibility(View.GONE);
                    } else {
                        evaluateView.setVisibility(View.GONE);
                    }
                } else {
                    // For the sender, status "4" shows the evaluate button until the message is
                    // scored; status "3" hides both views.
                    if ("4".equals(apprStu)) {
                        if(data.getIsScore() == Constants.EnableFlag.ENABLED.intValue()) {
                            evaluateView.setVisibility(View.GONE);
                        } else {
                            evaluateView.setVisibility(View.VISIBLE);
                            evaluateView.setText(R.string.evaluate);
                            int color = context.getResources().getColor(R.color.link_text);
                            UserInfo userInfo = UserInfo.getInstance();
                            if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) {
                                color = userInfo.getLinkTextColor(context);
                            }
                            evaluateView.setTextColor(color);
                            if (clickListener != null) {
                                evaluateView.setOnClickListener(clickListener);
                            }
                            evaluateView.setTag(data);
                        }
                    } else if ("3".equals(apprStu)) {
                        ratingBar.setVisibility(View.GONE);
                        evaluateView.setVisibility(View.GONE);
                    }
                }
            }
            else {
                // Other types always show the rating and the evaluate view: a link-coloured
                // evaluate prompt when unscored, or a grey review count when scored.
                ratingBar.setRating(score);
                ratingBar.setVisibility(View.VISIBLE);
                evaluateView.setVisibility(View.VISIBLE);
                if (answerContainer != null) {
                    if (answerContainer.getVisibility() == View.GONE) {
                        answerContainer.setVisibility(View.VISIBLE);
                    }
                }
                if(data.getIsScore() != Constants.EnableFlag.ENABLED.intValue()) {
                    evaluateView.setText(R.string.evaluate);
                    int color = context.getResources().getColor(R.color.link_text);
                    UserInfo userInfo = UserInfo.getInstance();
                    if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) {
                        color = userInfo.getLinkTextColor(context);
                    }
                    evaluateView.setTextColor(color);
                    if (clickListener != null) {
                        evaluateView.setOnClickListener(clickListener);
                    }
                    evaluateView.setTag(data);
                } else {
                    evaluateView.setText(context.getString(R.string.review_count_fmt, String.valueOf(data.getReviewCount())));
                    evaluateView.setTextColor(context.getResources().getColor(R.color.second_text_color));
                    evaluateView.setClickable(false);
                }
            }
        } else {
            // Type "120801" shows the evaluation to its sender when msgJson is empty, or when
            // msgJson marks it appraiseable with 1.
            if("120801".equals(messageType)) {
                if(StringUtils.isEmpty(data.getMsgJson())) {
                    if (StringUtils.nullSafeEquals(data.getFromUserId(), UserInfo.getInstance().getUserId())) {
                        showEvaluate = true;
                    }
                } else {
                    if (!StringUtils.isEmpty(data.getMsgJson())) {
                        DataRecord cha = DataRecord.parse(data.getMsgJson());
                        if (cha != null && cha.getIsAppraiseable() != null && cha.getIsAppraiseable().intValue() == 1) {
                            showEvaluate = true;
                        }
                    }
                }
            }
            else if ("1187".equals(messageType)) {
                // Type "1187" with last score type "2" in preferences and a non-empty extension
                // shows the extension as the score.
                String messageStatus = AppPreferences.getReciteLastScoreType(context);
                String extension = data.getExtensionType();
                boolean isNotEmpty = RecitationScoreHelper.isNotEmpty(extension);
                if ("2".equals(messageStatus) && isNotEmpty) {
                    // Integer.valueOf throws for an extension that is not an integer.
                    score = Integer.valueOf(extension);
                    if (!RecitationLauncher.isFlagOn(data.getRemark())) {
                        showEvaluate = true;
                        showStarScore = true;
                        showEvaluateButton = false;
                    } else {
                        showStarScore = true;
                        showEvaluateButton = true;
                        showEvaluate = true;
                    }
                } else {
                    showStarScore = false;
                    showEvaluate = false;
                    showEvaluateButton = true;
                }
            } else if("1067".equals(messageType)) {
                // Type "1067" works the same way, but the evaluate button hides unless the remark
                // marks the score.
                String messageStatus = AppPreferences.getHomeWorkLastScoreType(context);
                String extension = data.getExtensionType();
                boolean isNotEmpty = RecitationScoreHelper.isNotEmpty(extension);
                if ("2".equals(messageStatus) && isNotEmpty) {
                    score = Integer.valueOf(extension);
                    showEvaluate = true;
                    if (!RecitationScoreHelper.isScoreMarked(data.getRemark())) {
                        showEvaluateButton = false;
                    }
                } else {
                    showEvaluate = false;
                    showStarScore = false;
                }
            } else {
                // The remaining type, "1060", evaluates from its remark: the sender sees it when
                // the remark is empty, and anyone sees it when the remark is appraiseable.
                if (StringUtils.isEmpty(data.getRemark())) {
                    if (StringUtils.nullSafeEquals(data.getFromUserId(), UserInfo.getInstance().getUserId())) {
                        showEvaluate = true;
                    }
                } else {
                    if (!StringUtils.isEmpty(data.getRemark())) {
                        Message.AppraiseInfo appraiseInfo = Message.AppraiseInfo.fromJsonString(data.getRemark());
                        if (appraiseInfo != null && appraiseInfo.getIsAppraiseable() != null && appraiseInfo.getIsAppraiseable().intValue() == 1) {
                            showEvaluate = true;
                        }
                    }
                }
            }
            // When shown, the rating gets the score and the container is made visible; the
            // evaluate button follows showEvaluateButton.
            if (showEvaluate) {
                ratingBar.setRating(score);
                ratingBar.setVisibility(View.VISIBLE);
                evaluateView.setVisibility(showEvaluateButton ? View.VISIBLE : View.GONE);
                if (answerContainer != null) {
                    if (answerContainer.getVisibility() == View.GONE) {
                        answerContainer.setVisibility(View.VISIBLE);
                    }
                }
                if("120801".equals(messageType)) {
                    if (data.getIsScore() != Constants.EnableFlag.ENABLED.intValue()) {
                        evaluateView.setText(R.string.evaluate);
                    } else {
                        evaluateView.setText("");
                    }
                } else {
                    evaluateView.setText(R.string.evaluate);
                }
                int color = context.getResources().getColor(R.color.link_text);
                UserInfo userInfo = UserInfo.getInstance();
                if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) {
                    color = userInfo.getLinkTextColor(context);
                }
                evaluateView.setTextColor(color);
                if (clickListener != null) {
                    evaluateView.setOnClickListener(clickListener);
                }
                evaluateView.setTag(data);
            } else {
                evaluateView.setVisibility(View.GONE);
                // Without an evaluation, the stars still show for a non-empty, non-"0" score when
                // showStarScore allows.
                if (!StringUtils.isEmpty(data.getScore()) && !"0".equals(data.getScore()) && showStarScore) {
                    ratingBar.setRating(score);
                    ratingBar.setVisibility(View.VISIBLE);
                } else {
                    ratingBar.setVisibility(View.GONE);
                }
            }
        }
    }



    /**
     * Returns the column-name view, despite the method's name.
     */
    public TextView getSourceLabel() {
        return columnName;
    }



    /**
     * The listener is attached only when the stub first inflates.
     */
    public TextView inflateCategoryName(boolean clearContent, View.OnClickListener listener) {
        if (clearContent && categoryName == null) {
            if (categoryStub != null) {
                View parent = categoryStub.inflate();
                categoryName = (TextView) parent.findViewById(R.id.category_name);
                categoryName.setOnClickListener(listener);
            }
        }
        return categoryName;
    }

    /**
     * The at view is shared with bindSubtitle and bindEssayTitle, so the last of them to bind
     * decides its text.
     */
    public TextView inflateAtView(boolean clearContent, AtMentionSpans.AtClickableSpan.AtClickListener listener) {
        if (clearContent && atView == null) {
            if (atStub != null) {
                atView = (TextView) atStub.inflate();
                atView.setTag(R.id.tag_on_at_click_listener, listener);
            }
        }
        return atView;
    }

    /**
     * The view caches are set only on first inflation.
     */
    public AttachmentsView attachmentsView(boolean addContent, ArrayList <View> viewCaches) {
        if (addContent && attachments == null) {
            if (attachmentsStub != null) {
                attachments = (AttachmentsView) attachmentsStub.inflate();
                attachments.setViewCaches(viewCaches);
            }
        }
        return attachments;
    }
    /**
     * The meeting time view needs no listeners, so inflation is all it does.
     */
    public MeetingTimeView inflateMeetingTime(boolean clearContent) {
        if (clearContent && meetingTime == null) {
            if (meetingTimeStub != null) {
                meetingTime = (MeetingTimeView) meetingTimeStub.inflate();
            }
        }
        return meetingTime;
    }

    /**
     * Listeners reach the view only on first inflation.
     */
    public TeacherDesignView inflateTeacherDesign(boolean newGot, TopicSpanHelper.TopicSpan.OnTopicClickListener topicClickListener, AtMentionSpans.AtClickableSpan.AtClickListener atClickListener, PlanLogView.PlanLogListener planLogListener) {
        if (newGot && teacherDesign == null) {
            if (teacherDesignStub != null) {
                teacherDesign = (TeacherDesignView) teacherDesignStub.inflate();
                teacherDesign.setListeners(topicClickListener, atClickListener,planLogListener);
            }
        }
        return teacherDesign;
    }
    /**
     * Does nothing unless emptyText has been set.
     */
    public void bindSource(Context context, Message2 data) {
        if (emptyText != null) {
            String srcMsgId = data.getSourceMsgId();
            // An empty source id, or "0", hides the source label.
            if (StringUtils.isEmpty(srcMsgId) || "0".equals(srcMsgId)) {
                emptyText.setVisibility(View.GONE);
            } else {
                // These types never show the source label, even when they have a source id.
                if (!StringUtils.isEmpty(data.getType()) && ("1123".equals(data.getType())|| "1073".equals(data.getType()) || "1269".equals(data.getType())
                        || "1151".equals(data.getType()) || "1043".equals(data.getType()) || "1156".equals(data.getType()) || "1072".equals(data.getType())
                        || "1069".equals(data.getType())|| "1047".equals(data.getType())|| "1002".equals(data.getType())|| "1031".equals(data.getType())
                        || "1074".equals(data.getType()))) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setText(context.getString(R.string.card_message_list_source_fmt));
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Position display depends on the type and on designMode.
     */
    public void bindDesign(Context context, Message2 data, View.OnClickListener listener) {
        String type = data.getType();
        // These five types always bind positions; the rest do so only in designMode, and otherwise
        // an existing layout is hidden.
        if(!"1033".equals(type) && !"1083".equals(type)&& !"1098".equals(type) && !"1119".equals(type) && !"1082".equals(type)) {
            if (designMode) {
                bindPositions(data);
            } else {
                PositionsLayout positionsLayout = getPositionsLayout(false);
                if(positionsLayout != null) {
                    positionsLayout.setVisibility(View.GONE);
                }
            }
        } else {
            bindPositions(data);
        }
    }

    /**
     * Shows the message's audio items, or hides an existing audio view.
     */
    public void bindAudios(Message2 data, boolean clearContent, MessageAudiosView.OnAudioClickListener onAudioClickListener,
                           ArrayList<View> viewCaches, MessageAudiosView.AudioValueGetter getter,
                           MessageAudiosView.OnAudioValueBinder valueBinder) {
        ArrayList<ContentQueries.AttachmentRecord> audios = data.getAudios();
        String type = StringUtils.nullToEmpty(data.getType());
        boolean isReadMsg = "1187".equals(type);

        // With clearContent false, or no audios, the view is hidden without being inflated.
        if (!clearContent || audios == null || audios.isEmpty()) {
            MessageAudiosView mValues = obtainMessageAudiosView(false, onAudioClickListener, viewCaches, getter);
            if (mValues != null) {
                mValues.setVisibility(View.GONE);
            }
            return;
        }

        MessageAudiosView mValues = obtainMessageAudiosView(true, onAudioClickListener, viewCaches, getter);
        if (mValues != null) {
            mValues.setValueBinder(valueBinder);
            mValues.setTag(R.id.tag_obj, data.getMsgId());
            // Type "1187" passes true as the read-message flag.
            mValues.bindItems(audios, false, isReadMsg);
            mValues.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Decides whether the primary action button shows and which label it gets. The type, the
     * action state, the viewer's relation to the sender, groupType and manager all feed in.
     */
    public void bindActionItem(Context context, Message2 message, View.OnClickListener clickListener, String userId, String groupType, boolean manager, boolean self) {
        // This uses getState, not getLocalStatus. States -14, -12 and -13 hide the button.
        int state = message.getState();
        if (-14 == state || -12 == state || -13 == state) {
            View popupWindow = getPlanEntryView(false);
            if (popupWindow != null) {
                popupWindow.setVisibility(View.GONE);
            }
            return;
        }
        boolean showAction = false;
        String type = message.getType();
        // The sender here is message.getUserId(); bindConfirm computes self from getFromUserId.
        String fromUserId = message.getUserId();
        if ("1107".equals(type)) {
            // Type "1107" needs non-null content. The button hides when the content already
            // contains the action text.
            String key = message.getContent();
            showAction = !key.contains(context.getString(R.string.action_message_relative));
        } else if ("1020".equals(type)) {
            int isApp = message.getActionState();
            // For type "1020" the button shows exactly when the viewer is not the sender, whatever
            // the action state.
            if (isApp == 0 || "1020".equals(type)) {
                showAction = !StringUtils.nullSafeEquals(userId, fromUserId);
            }
        } else if ("1032".equals(type) || "126401".equals(type) ||
                "1047".equals(type) || "1004".equals(type) ||
                "1003".equals(type) || "1042".equals(type) ||
                "1013".equals(type) || "1059".equals(type) ||
                "1018".equals(type) || "1064".equals(type) || "1073".equals(type) || "1269".equals(type) ||
                "1069".equals(type) || "1075".equals(type) ||
                "1062".equals(type) || "1080".equals(type) ||
                "1079".equals(type) || "106501".equals(type) || "1087".equals(type) || "108501".equals(type) || "1089".equals(type) || "1093".equals(type) ||
                "1094".equals(type) || "1095".equals(type) ||
                "1106".equals(type) || "1126".equals(type) || "1119".equals(type) || "1128".equals(type) ||
                "1109".equals(type) || "1007".equals(type) ||"1129".equals(type) || "1136".equals(type) ||
                "114301".equals(type) || "1122".equals(type) || "1152".equals(type) ||"1153".equals(type) ||"1155".equals(type) || "116401".equals(type) ||
                "1123".equals(type) || "1181".equals(type) || "1192".equals(type) || "1186".equals(type) ||  "1208".equals(type) || "1170".equals(type) ||
                "1178".equals(type) || "1185".equals(type) || "1196".equals(type) || "104901".equals(type) ||
                "120601".equals(type) || "1187".equals(type) || "120602".equals(type) || "1265".equals(type) ||
                "1058".equals(type) || "1055".equals(type) || "1290".equals(type) || "122001".equals(type) || "1040".equals(type) || "121901".equals(type) ||
                "121301".equals(type) || "1067".equals(type) || "124401".equals(type) || "124201".equals(type) || "url".equals(message.getSubType())
                || "121601".equals(type) || "1248".equals(type) || "1255".equals(type) || "1260".equals(type) || "1257".equals(type) || "1169".equals(type)
                || "1096".equals(type) || "1138".equals(type) || "1233".equals(type) || "1232".equals(type) || "128401".equals(type) || "1286".equals(type)
                || "128302".equals(type) || "128801".equals(type) || AppConfig.isSchoolAppType(type) || AppConfig.isFeatureEnabled(type, message)
                || ("1198".equals(type) && !"1".equals(message.getSubType())) || ("123701".equals(type) && !"1".equals(message.getSubType()))
                || (("1228".equals(type)) && (RoleUtils.isLimitedRole(cachedText))) || "125201".equals(type)) {
            // Every type in this list, and msgType "url", shows the button; its label is decided
            // below.
            showAction = true;
        } else if ("1033".equals(type)) {
            // Type "1033" shows the button only to its sender, when there is no end time or the
            // create time has expired.
            if (StringUtils.nullSafeEquals(userId, fromUserId)) {
                showAction = StringUtils.isEmpty(message.getEndTime()) || DateTimeUtil.isExpired(context, message.getCreateTime());
            }
        } else if ("1002".equals(type)) {
            // Type "1002" shows the button for self, for the sender, for a result, for an enabled
            // ext flag in group type "3", or for any sub type.
            if ((self) || StringUtils.nullSafeEquals(userId, fromUserId) || !StringUtils.isEmpty(message.getResultData()) ||
                    (StringUtils.nullSafeEquals(String.valueOf(Constants.EnableFlag.ENABLED), message.getExtData()) && "3".equals(groupType))
                    || !StringUtils.isEmpty(message.getSubType())) {
                showAction = true;
            } else {
                showAction = false;
            }
        } else if ("1077".equals(type)) {
            // Type "1077" shows the button only for model type "1" or "2"; a null record hides it.
            DataRecord dataRecord = message.getDataRecord();
            if (dataRecord != null) {
                String modelType = dataRecord.getModelType();
                if ("1".equals(modelType) || "2".equals(modelType)) {
                    showAction = true;
                } else {
                    showAction = false;
                }
            }
        } else if ("1083".equals(type) || "1098".equals(type) || "1119".equals(type) || "1082".equals(type)) {
            // These visit types show the button only to the sender or to self.
            showAction = StringUtils.nullSafeEquals(userId, message.getUserId()) || self;
        } else if ("1120".equals(type)) {
            if (self || StringUtils.nullSafeEquals(message.getUserId(), userId)) {
                // Type "1120" shows the button for self or the sender while not expired and when
                // there is ext data.
                showAction = !DateTimeUtil.isExpired(context, message.getCreateTime()) && !StringUtils.isEmpty(message.getExtData());
            }
        } else if ("1005".equals(type) || "126401".equals(type)) {
            // Only "1005" reaches here, since "126401" already matched the list above.
            if (StringUtils.nullSafeEquals(userId, message.getUserId())) {
                String value = message.getContent();
                ArrayList<ContentQueries.AttachmentRecord> attachments = message.getAttachments();
                ArrayList<ContentQueries.AttachmentRecord> images = message.getImages();
                // The sender sees the button only for plain one-line text. For example, "hi" shows
                // it and "hi\nthere" hides it; a newline at index 0 does not count.
                if ((value != null && value.indexOf('\n') >= 1) ||
                        (attachments != null && !attachments.isEmpty()) ||
                        (images != null && !images.isEmpty())) {
                    showAction = false;
                } else {
                    showAction = true;
                }
            }
        } else if ("122104".equals(type)) {
            // Type "122104" shows the button only to a manager when the ext state is "1".
            showAction = manager && "1".equals(message.getExtState());
        }

        // The button is inflated when needed and tagged with the message; the branches below may
        // still hide it.
        if (showAction) {
            View popupWindow = getPlanEntryView(true);
            if (popupWindow != null) {
                popupWindow.setVisibility(View.VISIBLE);
                popupWindow.setTag(message);
                popupWindow.setOnClickListener(clickListener);
                TextView primaryKey = getPrimaryKeyView(true);
                if (primaryKey != null) {
                    // The card-action background is reset on each bind, because type "1033" may
                    // have switched it to the normal background.
                    UIAction.setBackgroundKeepPadding(popupWindow, R.drawable.bg_card_action_item);
                    if ("1006".equals(type)) {
                        primaryKey.setText(R.string.mark_read_msg);
                    } else if ("1107".equals(type)) {
                        primaryKey.setText(R.string.action_message_relative);
                    } else if ("1032".equals(type)) {
                        // Type "1032" shows "encourage now" only for an open question whose end
                        // time is still ahead and whose first approval is not from the viewer; any
                        // failed check hides the button.
                        String jsonStr = message.getResultData();
                        if (StringUtils.isEmpty(jsonStr)) {
                            popupWindow.setVisibility(View.GONE);
                        }
                        QuestionInfo.Question question = QuestionInfo.Question.parse(jsonStr);
                        if (question == null) {
                            popupWindow.setVisibility(View.GONE);
                        } else {
                            if (question.isClosed()) {
                                popupWindow.setVisibility(View.GONE);
                            } else {
                                String strDate = question.getEndTime();
                                if (StringUtils.isEmpty(strDate)) {
                                    popupWindow.setVisibility(View.GONE);
                                } else {
                                    Date d = new Date();
                                    Date date = DateTimeUtil.parseDateTime(context, strDate);
                                    if (date == null || date.before(d)) {
                                        popupWindow.setVisibility(View.GONE);
                                    } else {
                                        // A missing approval list hides the button.
                                        List<Message2.Approval> approvalList = message.getApprovals();
                                        if (approvalList != null && !approvalList.isEmpty()) {
                                            Message2.Approval approval = approvalList.get(0);
                                            String sendUserId = null;
                                            if (approval != null) {
                                                sendUserId = approval.getUserId();
                                            }
                                            if (approval != null && StringUtils.nullSafeEquals(sendUserId, userId)) {
                                                popupWindow.setVisibility(View.GONE);
                                            } else {
                                                primaryKey.setText(R.string.instant_encourage);
                                            }
                                        } else {
                                            popupWindow.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("1040".equals(type)) {
                        // Type "1040" shows the join label only to non-senders, before the first
                        // address date starts, when marked read and with action state neither 4
                        // nor 5.
                        List<Message2.AddressDate> objs = message.getAddressDates();
                        Message2.AddressDate m = null;
                        if (objs == null || objs.isEmpty()) {
                            popupWindow.setVisibility(View.GONE);
                        } else {
                            // The sender gets m left as null, which hides the button below.
                            if (!StringUtils.nullSafeEquals(message.getUserId(), userId)) {
                                m = objs.get(0);
                            }
                            if (m == null) {
                                popupWindow.setVisibility(View.GONE);
                            } else {
                                Date d = new Date();
                                String startTime = m.getStartTime();
                                Date date = DateTimeUtil.parseDateTime(context, startTime);
                                if (date == null || date.before(d)) {
                                    popupWindow.setVisibility(View.GONE);
                                } else {
                                    // isRead holds only when the statistics equal the enabled flag
                                    // and the viewer is not the sender.
                                    int isApp = message.getActionState();
                                    String read = message.getStatistics();
                                    boolean isRead = StringUtils.isNotEmpty(read) && String.valueOf(Constants.EnableFlag.ENABLED).equals(read);
                                    if (!fromUserId.equals(userId) && isRead) {
                                        isRead = true;
                                    } else {
                                        isRead = false;
                                    }
                                    if (Integer.valueOf("4").intValue() == isApp || Integer.valueOf("5").intValue() == isApp || !isRead) {
                                        popupWindow.setVisibility(View.GONE);
                                    } else {
                                        primaryKey.setText(R.string.meeting_join_title);
                                    }
                                }

                            }
                        }
                    } else if ("1047".equals(type) || "1069".equals(type)) {
                        // Types "1047" and "1069" show the detail label for self, group type "2",
                        // the sender or an enabled action state; everyone else gets the start
                        // label.
                        if (self || "2".equals(groupType) || StringUtils.nullSafeEquals(fromUserId, userId)
                                || Constants.EnableFlag.ENABLED.intValue() == message.getActionState()) {
                            primaryKey.setText(R.string.praxis_action_detail);
                        } else {
                            primaryKey.setText(R.string.praxis_start_question);
                        }
                    } else if ("1042".equals(type)) {
                        // Type "1042" hides the button when its ext data is missing or does not
                        // parse.
                        String jsonStr = message.getExtData();
                        if (StringUtils.isEmpty(jsonStr)) {
                            popupWindow.setVisibility(View.GONE);
                        } else {
                            QuestionInfo.Question question = QuestionInfo.Question.parse(jsonStr);
                            if (question == null) {
                                popupWindow.setVisibility(View.GONE);
                            } else {
                                String strDate = question.getEndTime();
                                Date date = null;
                                if (!StringUtils.isEmpty(strDate)) {
                                    date = DateTimeUtil.parseDateTime(context, strDate);
                                }
                                // Past the end time, a viewer who has not acted gets the detail
                                // label instead of the start label.
                                boolean isApp = Constants.EnableFlag.ENABLED.intValue() == message.getActionState();
                                if (self || isApp) {
                                    primaryKey.setText(R.string.praxis_action_detail);
                                } else {
                                    if (date != null && date.before(new Date())) {
                                        primaryKey.setText(R.string.action_message_detail);
                                    } else {
                                        primaryKey.setText(R.string.praxis_start_question);
                                    }
                                }
                            }
                        }
                    } else if ("1007".equals(type)) {
                        boolean isIncludeSelf = false;
                        // The includeSelf flag comes from the vote ext data; a missing key leaves
                        // it false.
                        String voteInfo = message.getExtData();
                        if (StringUtils.isNotEmpty(voteInfo)) {
                            JsonElement element = JsonHelper.parse2(voteInfo);
                            if (element != null) {
                                JsonObject jsonObject = element.getAsJsonObject();
                                if (JsonHelper.hasKey(jsonObject, "includeSelf")) {
                                    isIncludeSelf = jsonObject.get("includeSelf").getAsInt() == Constants.EnableFlag.ENABLED.intValue();
                                }
                            }
                        }
                        String jsonStr = message.getResultData();
                        if (StringUtils.isEmpty(jsonStr)) {
                            popupWindow.setVisibility(View.GONE);
                        } else {
                            QuestionInfo.Question question = QuestionInfo.Question.parse(jsonStr);
                            if (question == null) {
                                popupWindow.setVisibility(View.GONE);
                            } else {
                                String strDate = question.getEndTime();
                                Date date = null;
                                if (!StringUtils.isEmpty(strDate)) {
                                    date = DateTimeUtil.parseDateTime(context, strDate);
                                }
                                // Self, an acted-on vote or a passed end time shows the result
                                // label; otherwise the join label shows.
                                int isApp = message.getActionState();
                                if (self || (isIncludeSelf && message.getUserId().equals(UserInfo.getInstance().getUserId()) && isApp == Constants.EnableFlag.ENABLED.intValue())
                                        || isApp == Constants.EnableFlag.ENABLED.intValue() || (date != null && date.before(new Date()))) {
                                    primaryKey.setText(R.string.view_answer_question_result_title);
                                } else {
                                    primaryKey.setText(R.string.jon_answer_question_title);
                                }
                            }
                        }
                    } else if ("1018".equals(type) || "1013".equals(type)) {
                        // isPraxisAnswered checks the action state against EnableFlag.ENABLED.
                        boolean viewParse = isPraxisAnswered(message) || self;
                        if (viewParse) {
                            primaryKey.setText(R.string.praxis_action_detail);
                        } else {
                            primaryKey.setText(R.string.praxis_start_question);
                        }
                    } else if ("1290".equals(type)) {
                        // A manager gets the detail label; otherwise only an approver sees the
                        // fallback label.
                        if (manager) {
                            primaryKey.setText(R.string.action_message_detail);
                        } else {
                            List<Message2.Approval> approvalList = message.getApprovals();
                            if (!Utility.isNotEmpty(approvalList)) {
                                popupWindow.setVisibility(View.GONE);
                                return;
                            }
                            for (Message2.Approval approval : approvalList) {
                                String sendUserId = approval.getUserId();
                                // If no approver matches, the button is hidden after the loop.
                                if (sendUserId.equals(userId)) {
                                    primaryKey.setText(R.string.immediately_fellback);
                                    return;
                                }
                            }
                            popupWindow.setVisibility(View.GONE);
                        }
                    } else if("1044".equals(type)) {
                        boolean isApp = self || StringUtils.nullSafeEquals(fromUserId, userId);
                        int isRead = message.getActionState();
                        if (isApp || Constants.EnableFlag.ENABLED.intValue() == isRead) {
                            primaryKey.setText(R.string.already_encourage);
                        } else {
                            DataRecord dataRecord = message.getDataRecord();
                            if (dataRecord != null) {
                                String strDate = dataRecord.getEndTime();
                                if (StringUtils.isEmpty(strDate)) {
                                    popupWindow.setVisibility(View.GONE);
                                } else {
                                    Date d = new Date();
                                    Date date = DateTimeUtil.parseDateTime(context, strDate);
                                    if (date == null || date.before(d)) {
                                        popupWindow.setVisibility(View.GONE);
                                    } else {
                                        primaryKey.setText(R.string.instant_encourage);
                                    }
                                }
                            } else {
                                primaryKey.setText(R.string.instant_encourage);
                            }

                        }
                    } else if ("1004".equals(type) ||
                            "1003".equals(type) ||
                            "1064".equals(type) || "1062".equals(type)
                            || "1080".equals(type) || "1079".equals(type)
                            || "106501".equals(type) || "1087".equals(type)
                            || "1095".equals(type) || "1106".equals(type) || "1126".equals(type) || "1128".equals(type) || "1109".equals(type)
                            || "116401".equals(type) || "104901".equals(type) || "1123".equals(type)
                            || "1058".equals(type) || "url".equals(message.getSubType()) || "1198".equals(type) || "123701".equals(type) || "121601".equals(type)
                            || "1228".equals(type) || "1248".equals(type) || "124401".equals(type) || "1169".equals(type) || AppConfig.isSchoolAppType(type) || AppConfig.isFeatureEnabled(type, message) || "124201".equals(type)
                            || "1096".equals(type) || "1138".equals(type) || "128302".equals(type) || "1233".equals(type) || "1232".equals(type) || "128401".equals(type) || "125201".equals(type)
                            || "128801".equals(type) || "1286".equals(type)) {
                        // All these types get the plain detail label.
                        primaryKey.setText(R.string.action_message_detail);
                    } else if ("1181".equals(type)) {
                        // Type "1181" gets the read-model-essay label.
                        primaryKey.setText(R.string.read_model_essay_now);
                    } else if ("1186".equals(type)) {
                        // Type "1186" needs its ext data to parse into a record; an empty ext data
                        // leaves the previous label as it is.
                        String content = message.getExtData();
                        String statistics = message.getStatistics();
                        if (StringUtils.isNotEmpty(content)) {
                            DataRecord dataRecord = GsonUtil.getGson().fromJson(content, DataRecord.class);
                            Message.AppraiseInfo appraiseInfo = null;
                            if (StringUtils.isNotEmpty(statistics)) {
                                appraiseInfo = Message.AppraiseInfo.fromJsonString(statistics);
                            }
                            // checkType "1" uses the check-answer or submit labels; any other
                            // value uses the score labels.
                            boolean is1 = "1".equals(dataRecord.getCheckType());
                            boolean is = Constants.EnableFlag.ENABLED.intValue() == message.getActionState();
                            boolean check = is1;
                            int state_string;
                            // Students in group type "3" with appraise info get "check answer"
                            // when they acted with no users, or when no user has extension "0".
                            if (check) {
                                if (!"2".equals(groupType) && !manager && !StringUtils.nullSafeEquals(fromUserId, userId)) {
                                    if ("3".equals(groupType) && appraiseInfo != null) {
                                        List<Praise> data = appraiseInfo.getUsers();
                                        if ((Utility.isEmpty(data) && is) || isAllZeroStatus(data)) {
                                            state_string = R.string.recitation_action_check_answer;
                                        } else {
                                            state_string = R.string.recitation_submit_title;
                                        }
                                    } else {
                                        state_string = is ? R.string.recitation_action_check_answer : R.string.recitation_submit_title;
                                    }
                                } else {
                                    state_string = R.string.recitation_action_check_answer;
                                }
                            } else {
                                // Teachers, managers and the sender may publish a score while
                                // there is no result. Others see the check-score label only once a
                                // result exists.
                                String cc = message.getResultData();
                                if (("2".equals(groupType) || manager || StringUtils.nullSafeEquals(fromUserId, userId)) && StringUtils.isEmpty(cc)) {
                                    state_string = R.string.recitation_publish_recite_score;
                                } else {
                                    if (StringUtils.isNotEmpty(cc)) {
                                        state_string = R.string.recitation_check_recite_score;
                                    } else {
                                        // bottomView is the button itself, so this hides it and
                                        // returns before any label is set.
                                        bottomView.setVisibility(View.GONE);
                                        return;
                                    }
                                }
                            }

                            primaryKey.setText(state_string);
                        }
                    } else if ("1255".equals(type) || "1257".equals(type)) {
                        int isRead = message.getActionState();
                        if (Constants.EnableFlag.DISABLED.equals(isRead)) {
                            if ("1255".equals(type)) {
                                primaryKey.setText(context.getString(R.string.immediately_clock));
                            } else {
                                primaryKey.setText(context.getString(R.string.immediately_relay));
                            }
                        } else if (Constants.EnableFlag.ENABLED.equals(isRead)) {
                            primaryKey.setText(context.getString(R.string.action_message_detail));
                        } else {
                            primaryKey.setText(StringUtils.nullToEmpty(message.getStatistics()));
                        }
                    } else if ("1260".equals(type)) {
                        int isApp = message.getActionState();
                        if (Constants.EnableFlag.DISABLED.equals(isApp)) {
                            primaryKey.setText(context.getString(R.string.immediately_fellback));
                        } else if (Constants.EnableFlag.ENABLED.equals(isApp)
                                || ("3".equals(groupType) && isApp == 2)
                                ) {
                            primaryKey.setText(context.getString(R.string.action_message_detail));
                        } else {
                            primaryKey.setText(context.getString(R.string.feedback_count_fmt, StringUtils.nullToEmpty(message.getStatistics())));
                        }
                    }
                    else if ("1187".equals(type)) {
                        // Type "1187" hands the button and its label to
                        // RecitationLauncher.launchReport along with this holder.
                        RecitationLauncher.launchReport(context, this, message, groupType, manager);
                    }
                    else if ("1067".equals(type)) {
                        // Type "1067" hands labelling to RecitationScoreHelper.showScore.
                        RecitationScoreHelper.showScore(context, this, message, groupType, manager);
                    } else if ("1208".equals(type)) {
                        // Type "1208" shows the detail label for self, an acted-on message, group
                        // type "2" or the sender; everyone else gets the dictate label.
                        boolean isApp = Constants.EnableFlag.ENABLED.intValue() == message.getActionState();
                        if (self || isApp || "2".equals(groupType) || StringUtils.nullSafeEquals(fromUserId, userId)) {
                            primaryKey.setText(R.string.action_message_detail);
                        } else {
                            primaryKey.setText(R.string.dictate_immediately);
                        }
                    } else if ("1192".equals(type)) {
                        primaryKey.setText(R.string.summary_evaluation_action);
                    } else if ("1094".equals(type)) {
                        // Type "1094" shows the quoted price from ext data; a missing or
                        // unparseable detail, or a null price, hides the button.
                        String content = message.getExtData();
                        if (StringUtils.isEmpty(content)) {
                            bottomView.setVisibility(View.GONE);
                        } else {
                            ContractDetail detail = ContractDetail.parse(content);
                            if (detail == null) {
                                bottomView.setVisibility(View.GONE);
                            } else if (detail.getPrice() == null) {
                                bottomView.setVisibility(View.GONE);
                            } else {
                                primaryKey.setText(context.getString(R.string.quoted_price_scheme_fmt, String.valueOf(detail.getPrice())));
                            }
                        }
                    }
                    else if ("1033".equals(type)) {

                        // Type "1033": the sender, before expiry, gets the come-off-work label for
                        // sub type "1" and the sign-out label otherwise.
                        if (StringUtils.nullSafeEquals(message.getUserId(), userId) && !DateTimeUtil.isExpired(context, message.getCreateTime())) {
                            String active = message.getSubType();
                            if ("1".equals(active)) {
                                primaryKey.setText(R.string.come_off_work);
                            } else {
                                primaryKey.setText(R.string.sign_out);
                            }
                        } else if (StringUtils.isEmpty(message.getEndTime())) {
                            String active = message.getSubType();
                            if ("1".equals(active)) {
                                primaryKey.setText(R.string.un_come_off_work);
                            } else {
                                primaryKey.setText(R.string.un_sign_out);
                            }
                            // With no end time, the not-yet label is greyed and clicks are
                            // removed.
                            primaryKey.setTextColor(context.getResources().getColor(R.color.second_text_color));
                            UIAction.setBackgroundKeepPadding(popupWindow, R.drawable.bg_card_action_item_normal);
                            popupWindow.setOnClickListener(null);
                        } else {
                            popupWindow.setVisibility(View.GONE);
                        }
                    } else if ("1002".equals(type)) {
                        // A sub type or source type of "1067" or "1002" gives the recite labels;
                        // otherwise the grade labels depend on whether a result exists.
                        if ((!StringUtils.isEmpty(message.getSubType()) && ("1067".equals(message.getSubType())||"1002".equals(message.getSubType()))) || (!StringUtils.isEmpty(message.getSourceType()) && ("1067".equals(message.getSourceType())||"1002".equals(message.getSourceType())))) {
                            boolean isApp = Constants.EnableFlag.ENABLED.intValue() == message.getActionState();
                            if (self || isApp || "2".equals(groupType) || StringUtils.nullSafeEquals(fromUserId, userId)) {
                                primaryKey.setText(R.string.recite_action);
                            } else {
                                if ("1067".equals(message.getSubType())) {
                                    primaryKey.setText(R.string.home_work_online_img_text);
                                } else {
                                    primaryKey.setText(R.string.home_work_online_recite);
                                }
                            }
                        } else {
                            if (StringUtils.isEmpty(message.getResultData())) {
                                primaryKey.setText(R.string.publish_home_work_grade);
                            } else {
                                primaryKey.setText(R.string.home_work_grade);
                            }
                        }
                    } else if ("1059".equals(type)) {
                        // Type "1059" shows the recite detail label for self, an acted-on message,
                        // the sender or group type "2".
                        boolean isApp = Constants.EnableFlag.ENABLED.intValue() == message.getActionState();
                        if (self || isApp || StringUtils.nullSafeEquals(fromUserId, userId) || "2".equals(groupType)) {
                            primaryKey.setText(R.string.recite_detail);
                        } else {
                            primaryKey.setText(R.string.action_start_recite);
                        }
                    } else if ("1075".equals(type)) {
                        // Type "1075" uses the same rule, with the start-voice label for everyone
                        // else.
                        boolean isApp = Constants.EnableFlag.ENABLED.intValue() == message.getActionState();
                        if (self || isApp || StringUtils.nullSafeEquals(fromUserId, userId) || "2".equals(groupType)) {
                            primaryKey.setText(R.string.action_message_detail);
                        } else {
                            primaryKey.setText(R.string.action_start_voice);
                        }
                    } else if("1073".equals(type) || "1269".equals(type)) {
                        primaryKey.setText(R.string.vc_lib_message_action_join_title);
                    }
                    else if ("1077".equals(type)) {
                        // dataRecord is non-null here, because showAction for "1077" needed a
                        // record.
                        DataRecord dataRecord = message.getDataRecord();
                        String modelType = dataRecord.getModelType();
                        if ("2".equals(modelType)) {
                            String value = message.getExtState();
                            // Model type "2" reads its ext state: "6" gives the ended label, "3"
                            // the in-class label, and anything else the not-started label.
                            if ("6".equals(value)) {
                                primaryKey.setText(R.string.vr_class_ended); // 已终止
                            } else if ("3".equals(value)) {
                                primaryKey.setText(R.string.vr_class_living); // 上课中
                            } else {
                                primaryKey.setText(R.string.vr_class_not_start); // 未开始
                            }
                        } else {
                            primaryKey.setText(R.string.vr_class_view_video); // 观看视频
                        }

                    } else if("1089".equals(type) || "1093".equals(type)) {
                        primaryKey.setText(R.string.view_book_read_task_detail);
                    } else if("1083".equals(type) || "1082".equals(type) || "1098".equals(type)) {
                        primaryKey.setText(R.string.edit_visit_content);
                    } else if("1119".equals(type)) {
                        primaryKey.setText(R.string.edit_server_content);
                    }
                    else if ("1120".equals(type)) {
                        DataRecord.parse(message.getExtData());
                        primaryKey.setText(R.string.publish_add_commuter);
                    } else if("1129".equals(type)) {
                        // Type "1129" shows the detail label for self, a manager, the sender or an
                        // acted-on message; others get the submit label.
                        if (self || manager ||StringUtils.nullSafeEquals(message.getUserId(), userId) || message.getActionState() == Constants.EnableFlag.ENABLED.intValue()) {
                            primaryKey.setText(R.string.action_message_detail);
                        } else {
                            primaryKey.setText(R.string.submit_task_child_title);
                        }
                    } else if("1005".equals(type)|| "126401".equals(type)) {
                        primaryKey.setText(R.string.publish_evaluate_content_title);
                    } else if ("1136".equals(type)) {
                        primaryKey.setText(R.string.action_message_detail);
                    } else if ("114301".equals(type)) {
                        primaryKey.setText(R.string.action_message_detail);
                    } else if ("1122".equals(type)) {
                        primaryKey.setText(R.string.action_message_detail);
                    } else if ("1196".equals(type)) {
                        // Type "1196" shows the detail label for action state 1 or a cached text
                        // of "5". Otherwise action state 0 gets the assess label, and any other
                        // state hides the button.
                        int actionState = message.getActionState();
                        boolean isApp = Integer.valueOf("1").intValue() == actionState;
                        boolean isTeacher = "5".equals(cachedText);
                        if (isApp || (!StringUtils.isEmpty(cachedText) && isTeacher)) {
                            primaryKey.setText(R.string.action_message_detail);
                            return;
                        }
                        if (actionState == 0) {
                            primaryKey.setText(R.string.student_assess_action);
                        } else {
                            popupWindow.setVisibility(View.GONE);
                        }
                    } else if ("108501".equals(type)) {
                        primaryKey.setText(R.string.action_message_detail);
                    } else if ("1152".equals(type) || "1153".equals(type) || "1155".equals(type) || "1170".equals(type)) {
                        primaryKey.setText(R.string.action_message_detail);
                    } else if ("121301".equals(type)) {
                        primaryKey.setText(R.string.action_message_detail);
                    } else if ("1178".equals(type)) {
                        // For type "1178", statistics "2" hides only the label, not the button.
                        // "1" gives the detail label, and anything else the start-appraisal label.
                        String mpState = message.getStatistics();
                        if (mpState != null && mpState.equals("1")) {
                            primaryKey.setText(R.string.action_message_detail);
                            primaryKey.setVisibility(View.VISIBLE);
                        } else if (mpState != null && mpState.equals("2")) {
                            primaryKey.setVisibility(View.GONE);
                        } else {
                            primaryKey.setText(R.string.teacher_appraisal_start_appraisal);
                            primaryKey.setVisibility(View.VISIBLE);
                        }
                    } else if ("1185".equals(type)) {
                        // Type "1185" shows the sign or cancel label, by action state 1, only
                        // while its end date is still ahead.
                        String noticeTime = message.getEndTime();
                        if (!StringUtils.isEmpty(noticeTime)) {
                            Date requireTime = DateTimeUtil.parseDate(context, noticeTime);
                            Date now = new Date();
                            // An unparseable time is treated like a past one and hides the
                            // button.
                            if (requireTime == null || requireTime.before(now)) {
                                popupWindow.setVisibility(View.GONE);
                            } else {
                                primaryKey.setText(message.getActionState() == Integer.valueOf("1").intValue() ? R.string.notice_board_cancel : R.string.notice_board_sign);
                            }
                        } else {
                            popupWindow.setVisibility(View.GONE);
                        }
                    } else if ("120601".equals(type)) {
                        // An empty end time gives the "new" label; an end time gives the detail
                        // label.
                        primaryKey.setText(StringUtils.isEmpty(message.getEndTime()) ? R.string.bid_new_client : R.string.bid_client_detail);
                    } else if ("120602".equals(type)) {
                        primaryKey.setText(StringUtils.isEmpty(message.getEndTime()) ? R.string.bid_new_agent : R.string.bid_agent_detail);
                    } else if ("122104".equals(type)) {
                        primaryKey.setText(R.string.back_room_action_text);
                    } else if ("122001".equals(type) || "121901".equals(type)) {
                        // Types "122001" and "121901" check the approvers against the UserInfo
                        // user id, not the userId argument.
                        List<Message2.Approval> approvalList = message.getApprovals();
                        if (Utility.isNotEmpty(approvalList)) {
                            String userId1 = UserInfo.getInstance().getUserId();
                            // The label shows if any approver is the current user; otherwise the
                            // button is hidden.
                            boolean isApprover = false;
                            for (Message2.Approval approval : approvalList) {
                                String sendUserId = approval.getUserId();
                                if (!StringUtils.isEmpty(userId1) && userId1.equals(sendUserId)) {
                                    isApprover = true;
                                    break;
                                }
                            }
                            if (isApprover) {
                                primaryKey.setText(R.string.back_room_action_text);
                            } else {
                                popupWindow.setVisibility(View.GONE);
                            }
                        }
                    } else if ("1265".equals(type)) {
                        primaryKey.setText(R.string.action_message_detail);
                    } else if ("1055".equals(type)) {
                        // The ext data's status defaults to "0" when missing or null.
                        String confirmInfo = message.getExtData();
                        String status = "0";
                        if (StringUtils.isNotEmpty(confirmInfo)) {
                            DataRecord d = DataRecord.parse(confirmInfo);
                            if (d != null) {
                                status = d.getStatus() == null ? "0" : d.getStatus();
                            }
                        }
                        // The sender, or a status of "1", gets the check-result label; others see
                        // enrolled or not by their action state.
                        if (StringUtils.nullSafeEquals(userId, fromUserId) || StringUtils.nullSafeEquals(String.valueOf(status), "1")) {
                            primaryKey.setText(R.string.publish_enter_action_check_result);
                        } else {
                            int isApps = message.getActionState();
                            if (Constants.EnableFlag.ENABLED.intValue() == isApps) {
                                primaryKey.setText(R.string.publish_enter_action_has_enroll);
                            } else {
                                primaryKey.setText(R.string.publish_enter_action_un_enroll);
                            }

                        }
                    } else {
                        // Remaining types, such as "1020", get the enroll label for DISABLED and
                        // the cancel label for ENABLED; other states keep the previous text.
                        int isApp = message.getActionState();
                        if (Constants.EnableFlag.DISABLED.intValue() == isApp) {
                            primaryKey.setText(R.string.my_enroll_title);
                        } else if (Constants.EnableFlag.ENABLED.intValue() == isApp) {
                            primaryKey.setText(R.string.cancel_enroll_title);
                        }
                    }
                }
            }
        } else {
            // In design mode a message with no action still gets a button named after its link, if
            // its link JSON parses.
            if (designMode) {
                View popupWindow = getPlanEntryView(true);
                if (popupWindow != null) {
                    String planId = message.getLinkJson();
                    if (StringUtils.isEmpty(planId)) {
                        popupWindow.setVisibility(View.GONE);
                    } else {
                        // The link name is shown; an empty or unparseable link JSON hides the
                        // button.
                        Message2.Link link = Message2.Link.parse(planId);
                        if (link == null) {
                            popupWindow.setVisibility(View.GONE);
                        } else {
                            popupWindow.setVisibility(View.VISIBLE);
                            popupWindow.setTag(message);
                            popupWindow.setOnClickListener(clickListener);
                            TextView primaryKey = (TextView) popupWindow.findViewById(R.id.key);
                            primaryKey.setText(StringUtils.nullToEmpty(link.name));
                        }
                    }
                }
            } else {
                View popupWindow = getPlanEntryView(false);
                if (popupWindow != null) {
                    popupWindow.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * keyView, secondaryActionItem and secondaryKeyView are filled when their action stubs
     * inflate; nameView and timeView are set in the constructor.
     */
    public TextView keyView;
    public View secondaryActionItem;
    public TextView secondaryKeyView;
    public TextView nameView;
    public TextView timeView;
    public ImageView typeIconView;
    public TextView subTitleView;
    public TextView descView;
    private TextView startTimeView;
    private TextView endTimeView;

    /**
     * Shows one chip per non-empty keyword for type "1181", except on screen "5".
     */
    public void bindKeyWordView(Context context, Message2 msg, String currentType, View.OnClickListener clickListener) {
        String type = msg.getType();
        // Any other case hides an existing keyword layout without inflating it.
        final boolean needKeyWord = !"5".equals(currentType) && "1181".equals(type);
        if (needKeyWord) {
            FlowLayout layout = getKeyWordLayout(true);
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
            // Old chips are removed first, so rebinding does not add them twice.
            layout.removeAllViews();

            for (String key : keyWords) {
                if (StringUtils.isEmpty(key)) {
                    continue;
                }
                // Each chip is inflated with the layout as its parent but not attached, then
                // tagged with its keyword and the message before being added.
                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.card_key_word_item_view, layout, false);
                textView.setText(key);
                textView.setOnClickListener(clickListener);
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

    /**
     * Shares the at view with bindSubtitle, so whichever runs later for a row decides what it
     * shows.
     */
    public void bindEssayTitle(Context context, String currentType, Message2 msg, AtMentionSpans.AtClickableSpan.AtClickListener atClickListener) {
        String type = msg.getType();
        final boolean show = !"5".equals(currentType) && "1181".equals(type);
        if (show) {
            String title = msg.getTitle();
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
                tv.setText(context.getString(R.string.message_type_model_essay_tittle, StringUtils.nullToEmpty(msg.getBusinessName()), title));
            }
        } else {
            TextView tv = inflateAtView(false, atClickListener);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only type "1037" shows the contract info view.
     */
    public void bindCompactInfo(Message2 msg) {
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

    /**
     * Reads the type and has no other effect; the listener is not used.
     */
    public void bindDetailClick(Message2 msg, View.OnClickListener clickListener) {
        msg.getType();
    }

    /**
     * Special service codes show the title view, and other types hide an existing one.
     */
    public void bindTitleView(Message2 msg, String chatType) {
        String type = msg.getType();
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

    /**
     * The inner button's listener is set only when the stub first inflates.
     */
    public View getGiveGreetingView(boolean required, View.OnClickListener clickListener) {
        if (required && giveGreetingView == null && giveGreetingStub != null) {
            giveGreetingView = giveGreetingStub.inflate();
            giveGreetingView.findViewById(R.id.give_greeting_card_as_present).setOnClickListener(clickListener);
        }
        return giveGreetingView;
    }

    /**
     * getPlanEntryView inflates the same stub and fills the same two fields, so a call to either
     * prepares both.
     */
    public TextView getPrimaryKeyView(boolean required) {
        if (required && bottomView == null && actionStub != null) {
            final View inflate = actionStub.inflate();
            bottomView = inflate.findViewById(R.id.action_item);
            keyView = (TextView) inflate.findViewById(R.id.key);
        }
        return keyView;
    }

    /**
     * Returns null until getApprovalView(true) has inflated the approval view.
     */
    public ApprovalView getCurrentApprovalView() {
        return approvalView;
    }

    /**
     * Both paths hide the sign action view; context is not read.
     */
    public void hideActionView(Context context, Message2 msg) {
        int localStatus = msg.getLocalStatus();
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

    /**
     * Does nothing when the row has no cover view.
     */
    public void bindBookCover(Context context, final Message2 message, View.OnClickListener clickListener) {
        if (bookCoverView == null) {
            return;
        }

        if (message == null) {
            bookCoverView.setVisibility(View.GONE);
            return;
        }

        final String type = message.getType();
        // Types "1163" and "1161" show their last image as the cover; no images, or a null last
        // record, hide it.
        if ("1163".equals(type) || "1161".equals(type)) {
            final List<ContentQueries.AttachmentRecord> ars = message.getImages();
            if (ars == null || ars.isEmpty()) {
                bookCoverView.setVisibility(View.GONE);
                return;
            }

            // The last image attachment is used as the cover. Its getRUri value holds the file
            // path, which is turned into a full URL only when it is non-empty.
            ContentQueries.AttachmentRecord ar = ars.get(ars.size() - 1);
            // A null last record hides the cover rather than showing an empty image.
            if (ar == null) {
                bookCoverView.setVisibility(View.GONE);
                return;
            }

            String url = ar.getRUri();
            if (!StringUtils.isEmpty(url)) {
                url = ServerUrls.resolveFileUrl(url);
            }
            bookCoverView.setVisibility(View.VISIBLE);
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
            // Type "115002" shows the default book background unless msgJson gives a logo, which
            // is then loaded with that default as fallback.
            BookResp.BookInfo bookInfo = BookResp.BookInfo.parse(content);
            if (bookInfo == null || StringUtils.isEmpty(bookInfo.getLogo())) {
                bookCoverView.setBackgroundResource(R.drawable.bg_book_default);
                bookCoverView.setVisibility(View.VISIBLE);
                return;
            }

            bookCoverView.setVisibility(View.VISIBLE);
            ImageDisplayUtils.displayImageOrDefault(bookCoverView, bookInfo.getLogo(), null, R.drawable.bg_book_default);
        } else {
            bookCoverView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows one to three categories in the single encourage view and four or more in the multiple
     * view.
     */
    public void bindCategory(Message2  message) {
        String type = message.getType();
        // Only these types without images qualify; everything else hides both views.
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

        EncourageView ev = (EncourageView) getEncourageView(true);
        MultipleEncourageView mev = ensureMultipleEncourage(true);
        // A category with no sub-list counts as a list of just itself.
        List<CategoryResp.Category> cs = category.getDatas();
        if (cs == null || cs.isEmpty()) {
            cs = new ArrayList<CategoryResp.Category>();
            cs.add(category);
        }
        // For example, 3 categories use the single view and 5 use the multiple view with the whole
        // category.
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
            mev.setData(category);
        }
    }

    /**
     * Shows the book row only for type "1089" with a book in msgJson.
     */
    public void bindBookItem(Message2 msg, View.OnClickListener clickListener) {
        String type = msg.getType();
        // getBookItemView inflates on its first call whatever the type, so other types create the
        // row and then hide it.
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
        bookView.setTag(bookInfo);
        bookView.setOnClickListener(clickListener);
        ImageDisplayUtils.displaySortIcon(bookIconView, bookInfo.getLogo());
        bookNameView.setText(StringUtils.nullToEmpty(bookInfo.getBookName()));
        bookContentView.setText(StringUtils.nullToEmpty(bookInfo.getAuthor()));
    }

    public TextView getBusinessNameView() {
        return businessName;
    }

    /**
     * Shares its stub and fields with getSecondaryActionView.
     */
    public TextView getSecondaryKeyView(boolean required) {
        if (required && secondaryActionItem == null && actionStub2 != null) {
            final View inflate = actionStub2.inflate();
            secondaryActionItem = inflate.findViewById(R.id.action_item);
            secondaryKeyView = (TextView) inflate.findViewById(R.id.key);
        }
        return secondaryKeyView;
    }

    /**
     * A parsed category is cached on the message. A failed parse caches null, so the next call
     * tries again.
     */
    public CategoryResp.Category findCategory(Message2 msg) {
        CategoryResp.Category category = msg.getCategory();
        if (category == null) {
            String categoryJson = msg.getExtensionType();
            if (StringUtils.isEmpty(categoryJson)) {
                return null;
            }
            // The category JSON is read from the message's extension type.
            category = CategoryResp.Category.fromJson(categoryJson);
            msg.setCategory(category);
        }
        return category;
    }

    /**
     * Shows one time line for types "1077" and "1039", or hides an existing one.
     */
    public void bindTimeText(Context context, Message2 msg) {
        String type = msg.getType();
        String timeText = null;
        if("1077".equals(type)){
            DataRecord dataRecord = msg.getMsgJsonObject();;
            // Type "1077" uses the first "start" record when its record type is "2"; a zero
            // timestamp stops the search with no text.
            if(dataRecord != null && "2".equals(dataRecord.getType())) {    // 没解析出来就不显示
                ArrayList<ContentQueries.TimeRecord> times = msg.getTimes();
                if (times != null && !times.isEmpty()) {
                    for (ContentQueries.TimeRecord tr : times) {
                        if ("start".equals(tr.getType())) {
                            long ct = tr.getTimestamp();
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
            // Type "1039" shows the date of the first "end" record when its timestamp is positive.
            ArrayList<ContentQueries.TimeRecord> times = msg.getTimes();
            if (times != null && !times.isEmpty()) {
                for (ContentQueries.TimeRecord tr : times) {
                    if ("end".equals(tr.getType())) {
                        long ct = tr.getTimestamp();
                        if (ct > 0L) {
                            timeText = context.getString(R.string.publish_task_time_fmt,
                                    DateTimeUtil.formatDate(context, new Date(ct)));
                        }
                        break;
                    }
                }
            }
        }

        // The line is tagged with the message, so its click handler knows which message it belongs
        // to.
        if (timeText != null) {
            TextView tv = getExtraText(true);
            if (tv != null) {
                tv.setText(timeText);
                tv.setVisibility(View.VISIBLE);
                tv.setTag(msg);
            }
        } else {
            TextView tv = getExtraText(false);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only type "1071" shows the greeting entry; the listener is attached only on first inflation.
     */
    public void bindTagView(Message2 msg, View.OnClickListener clickListener) {
        String type = msg.getType();

        boolean givingGreetingViewEnable = "1071".equals(type);
        if (givingGreetingViewEnable) {
            View view = getGiveGreetingView(true, clickListener);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setTag(msg);
            }
        } else {
            View view = getGiveGreetingView(false, null);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the question JSON from the extension type, or from the content for type "1013". Empty
     * or unparseable JSON counts as 0.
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

    /**
     * Has no flag and always inflates on its first call. It returns null only when there is no
     * stub.
     */
    public View getBookItemView() {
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

    /**
     * Shares its stub with getPrimaryKeyView; both store bottomView and keyView.
     */
    public View getPlanEntryView(boolean required) {
        if (required && bottomView == null && actionStub != null) {
            final View inflate = actionStub.inflate();
            bottomView = inflate.findViewById(R.id.action_item);
            keyView = (TextView) inflate.findViewById(R.id.key);
        }
        return bottomView;
    }

    /**
     * Writes the formatted read count into startTimeView when that view is set.
     */
    public void bindStartTime(Context context, Message2 msg) {
        if (startTimeView != null) {
            startTimeView.setText(formatCount(context, msg.getReadCount()));
        }
    }

    /**
     * Special service codes show their first position's name in the extra view; no positions, or a
     * null first one, hide it.
     */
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
                Message2.Position2 position = ps.get(0);
                if (position == null) {
                    item.setVisibility(View.GONE);
                } else {
                    // The item is tagged with the position, so its click handler gets the position
                    // rather than the message.
                    View itemView = item.findViewById(R.id.show_position_item);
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

    /**
     * Shares its stub and fields with getSecondaryKeyView.
     */
    public View getSecondaryActionView(boolean required) {
        if (required && secondaryActionItem == null && actionStub2 != null) {
            final View inflate = actionStub2.inflate();
            secondaryActionItem = inflate.findViewById(R.id.action_item);
            secondaryKeyView = (TextView) inflate.findViewById(R.id.key);
        }
        return secondaryActionItem;
    }

    /**
     * Returns null unless contentTextView has been set.
     */
    public TextView getContentTextView() {
        return contentTextView;
    }

    /**
     * Writes the formatted like count; it does not touch the column name that the other
     * bindContentText overload fills.
     */
    public void bindContentText(Context context, Message2 msg) {
        if (contentTextView != null) {
            contentTextView.setText(formatCount(context, msg.getLikeCount()));
        }
    }

    /**
     * True only when the content parses as a question that reports itself special.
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

    /**
     * The status line's count is the read count.
     */
    public int getRawCount(Message2 msg) {
        return msg.getReadCount();
    }

    /**
     * Returns null unless endTimeView has been set.
     */
    public TextView getEndTimeView() {
        return endTimeView;
    }

    /**
     * The video view is found inside the inflated layout by its own id.
     */
    public VVisionCardVideoView getVvisionVideoView(boolean required) {
        if (required && vvisionVideoView == null && vvisionStub != null) {
            final View inflate = vvisionStub.inflate();
            vvisionVideoView = (VVisionCardVideoView) inflate.findViewById(R.id.vvision_video_view);
        }
        return vvisionVideoView;
    }

    /**
     * Writes the formatted comment count into endTimeView when that view is set.
     */
    public void bindEndText(Context context, Message2 msg) {
        if (endTimeView != null) {
            endTimeView.setText(formatCount(context, msg.getCommentCount()));
        }
    }

    /**
     * Returns the row root captured in the constructor.
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * Same lazy pattern; bindCompactInfo inflates it only for type "1037".
     */
    public CompactInfoView getCompactInfoView(boolean required) {
        if (required && compactInfoView == null && compactInfoStub != null) {
            compactInfoView = (CompactInfoView) compactInfoStub.inflate();
        }
        return compactInfoView;
    }

    /**
     * Type "115002" shows the waiting text for extension type "1" and the done text otherwise;
     * missing or unparseable JSON hides the view.
     */
    public void bindAlmsStatus(Context context, Message2 msg) {
        if (almsStatusView != null) {
            if ("115002".equals(msg.getType())) {
                almsStatusView.setVisibility(View.VISIBLE);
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
                // This reads the extension type, not the book JSON, to choose the text.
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

    /**
     * Local statuses -14, -12 and -13 hide the video; otherwise only types "128002", "128001" and
     * "1293" show it.
     */
    public void bindVideoView(Message2 msg) {
        int localStatus = msg.getLocalStatus();
        if (localStatus == -14 || localStatus == -12 || localStatus == -13) {
            final VVisionCardVideoView item = getVvisionVideoView(false);
            if (item != null) {
                item.setVisibility(View.GONE);
            }
        } else {
            final String type = msg.getType();
            // The media content goes to the view together with the message.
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

    /**
     * Returns the avatar view under another name.
     */
    public ImageView getIconView() {
        return avatarView;
    }

    /**
     * The images stub is inflated only by bindImagesWithKeys when there are records to show.
     */
    public ImagesView getImagesView(boolean required) {
        if (required && imagesView == null && imagesStub != null) {
            imagesView = (ImagesView) imagesStub.inflate();
        }
        return imagesView;
    }

    /**
     * Only types "1051" and "1292" look up the status view and show the status name from msgJson.
     */
    public void bindStatusText(Message2 msg) {
        final String type = msg.getType();
        boolean statusItemEnable = "1051".equals(type)
                || "1292".equals(type);
        // For other types the view is only hidden if an earlier call already found it.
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

    /**
     * The grid is found inside the inflated layout by its own id.
     */
    public ShowCardGridLayout getGridLayout(boolean required) {
        if (required && gridLayoutStub != null && gridLayout == null) {
            final View inflate = gridLayoutStub.inflate();
            gridLayout = (ShowCardGridLayout) inflate.findViewById(R.id.grid_layout);
        }
        return gridLayout;
    }

    /**
     * The single-image stub is inflated only on the single-line path of bindImagesWithKeys.
     */
    public SingleImageView getSingleImageView(boolean required) {
        if (required && singleImageView == null && singleImageStub != null) {
            singleImageView = (SingleImageView) singleImageStub.inflate();
        }
        return singleImageView;
    }

    /**
     * Returns the encourage view as a plain View; bindCategory casts it back.
     */
    public View getEncourageView(boolean required) {
        if (required && encourageView == null && encourageStub != null) {
            encourageView = (EncourageView) encourageStub.inflate();
        }
        return encourageView;
    }

    /**
     * Shared by both approval binders and by the type "1111" revise setup.
     */
    public ApprovalView getApprovalView(boolean required) {
        if (required && approvalView == null && approvalStub != null) {
            approvalView = (ApprovalView) approvalStub.inflate();
        }
        return approvalView;
    }

    /**
     * Inflated only for type "1039" by bindTaskTime.
     */
    public TaskTimeView getTaskTimeView(boolean required) {
        if (required && taskTimeView == null && taskTimeStub != null) {
            taskTimeView = (TaskTimeView) taskTimeStub.inflate();
        }
        return taskTimeView;
    }

    /**
     * Shared by bindReturn and the return-view overload of bindApproval.
     */
    public ReturnView getReturnView(boolean required) {
        if (required && returnView == null && returnStub != null) {
            returnView = (ReturnView) returnStub.inflate();
        }
        return returnView;
    }

    /**
     * bindQuestion inflates this on every bind and then hides it.
     */
    public QuestionView getQuestionView(boolean required) {
        if (required && questionView == null && questionStub != null) {
            questionView = (QuestionView) questionStub.inflate();
        }
        return questionView;
    }

    /**
     * Inflated only when bindPraise has praises to show.
     */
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
            keyWordLayout = (FlowLayout) inflate.findViewById(R.id.key_word_view);
        }
        return keyWordLayout;
    }

    /**
     * Inflated only when bindAttachments has split out video records.
     */
    public VideoView getVideoView(boolean required) {
        if (required && videoView == null && videoStub != null) {
            videoView = (VideoView) videoStub.inflate();
        }
        return videoView;
    }
    /**
     * Root of the live section, which getLiveView inflates.
     */
    private View contentView2;
    /**
     * Fills the cover, the small icon and the text fields used by bindLiveStatus; with a false
     * flag it returns null until then.
     */
    public View getLiveView(boolean init) {
        if (init && contentView2 == null) {
            if (cardLiveStub != null) {
                contentView2 = cardLiveStub.inflate();
                liveCoverImage = (ScaleFixedImageView) contentView2.findViewById(R.id.live_icon);
                cardImage = (ImageView) contentView2.findViewById(R.id.live_small_icon);
                cardText = (TextView) contentView2.findViewById(R.id.live_value);
            }
        }
        return contentView2;
    }

    /**
     * Used by bindTimeText; the stub's root is the text view itself.
     */
    public TextView getExtraText(boolean init) {
        if (init && extraText == null) {
            if (extraTextStub != null) {
                extraText = (TextView) extraTextStub.inflate();
            }
        }
        return extraText;
    }
    private TextView keyText;

    /**
     * Fills both the item and its label; bindVisitContent calls this with true before getKeyText.
     */
    public View getActionItemView(boolean init) {
        if (init && actionItemView == null) {
            if (actionSignStub != null) {
                View view = actionSignStub.inflate();
                actionItemView = view.findViewById(R.id.action_item);
                keyText = (TextView) view.findViewById(R.id.key);
            }
        }
        return actionItemView;
    }

    /**
     * Once getActionItemView has inflated the stub, this returns the stored label without
     * inflating.
     */
    public TextView getKeyText(boolean init) {
        if (init && actionItemView == null) {
            if (actionSignStub != null) {
                View view = actionSignStub.inflate();
                keyText = (TextView) view.findViewById(R.id.key);
            }
        }
        return keyText;
    }
    private View bottomLine;
    private TextView bottomText;

    /**
     * Inflates the audit result stub and keeps its action item and label.
     */
    public View getSecondActionItemView(boolean init) {
        if (init && bottomLine == null) {
            if (auditResultStub != null) {
                View view = auditResultStub.inflate();
                bottomLine = view.findViewById(R.id.action_item);
                bottomText = (TextView) view.findViewById(R.id.key);
            }
        }
        return bottomLine;
    }
    private View extraView;

    /**
     * extraStub is assigned outside the constructor, so with it null this always returns null.
     */
    public View getExtraView(boolean init) {
        if (init && extraView == null) {
            if (extraStub != null) {
                extraView = extraStub.inflate();
            }
        }
        return extraView;
    }

    /**
     * The range text view is found inside the inflated layout by its own id.
     */
    public TextView getScreenRangeText(boolean init) {
        if (init && screenRangeText == null) {
            if (screenRangeStub != null) {
                View view = screenRangeStub.inflate();
                screenRangeText = (TextView) view.findViewById(R.id.v_screen_rang_text);
            }
        }
        return screenRangeText;

    }
}
