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
import cn.soldalix.groups.ui.view.mention.MentionSpan;
import cn.soldalix.groups.utils.ClickableTextSpan;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageCardViewHolder extends RecyclerView.ViewHolder {

    public interface ActionLabelResolver {
        String[] splitNames(Message2 msg, String value);
    }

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
    private Type contentType;
    private PlanLogView planLogView;
    private TeacherDesignView teacherDesign;
    private CompactInfoView compactInfoView;
    private View auditResultView;
    private TextView auditResultText;
    private MultipleEncourageView multipleEncourageView;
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
    private String cachedText;
    private TextView screenRangeText;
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
    /**
     * The only final stub, assigned once in the constructor.
     */
    private final ViewStub vvisionStub;

    /**
     * Every lookup may return null when the card layout lacks that id. Stubs stay uninflated until
     * an ensure or get method with create set to true runs.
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
        // The root view is tagged so a click on the business name can reach the card's own convert
        // view.
        if(business_name != null){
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
    }

    /**
     * Lazy inflation: a ViewStub can only be inflated once, so the inflated view is cached in the
     * field. Once it exists, later calls return it. Passing false only reads the cache and may
     * return null.
     */
    private PositionsLayout getPositionsLayout(boolean create) {
        if (create && positionsLayout == null) {
            if (positionsStub != null) {
                positionsLayout = (PositionsLayout) positionsStub.inflate();
            }
        }
        return positionsLayout;
    }

    private VShowTitleView getVShowTitleView(boolean create) {
        if (create && vShowTitleView == null) {
            if (vShowTitleStub != null) {
                vShowTitleView = (VShowTitleView) vShowTitleStub.inflate();
            }
        }
        return vShowTitleView;
    }

    /**
     * Builds one link line for each non-empty name (client, then channel, then project), and the
     * content goes last. Each name also sets a listener tag and an id tag on the expandable text
     * view, so expandTextLayout must not be null when any name is present.
     */
    private CharSequence buildSignatureText(Context context,ExpandTextLayout expandTextLayout ,CharSequence content, String clientName, String channelName, Long clientId, Long channelId, String projectName, Long projectId) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(!StringUtils.isEmpty(clientName)){
            builder.append(context.getString(R.string.publish_sign_client));
            builder.append("：");
            appendLinkSpan(context, clientName, builder, spanClickListener,expandTextLayout.getTextView(),R.string.publish_sign_client);
            // The id is stored under the same resource id given to the span. The span click can
            // then read the matching id back from the TextView's tags.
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
            // The span and the tag use the project-state string id while the label uses the
            // contract-title string. The click handler and the tag lookup must use this same id.
            appendLinkSpan(context, projectName, builder, spanClickListener,expandTextLayout.getTextView(),R.string.crm_project_state);
            expandTextLayout.getTextView().setTag(R.string.crm_project_state, projectId);
        }
        builder.append(content);
        return builder;
    }
    /**
     * Returns null when msg is null. Otherwise the order is: a type-specific head line, the client
     * and channel link lines, a type-specific extension line, then the content. The projectId
     * parameter is never read here.
     */
    private CharSequence buildCardText(Context context ,ExpandTextLayout expandTextLayout, CharSequence content ,String clientName, String channelName, Long clientId, Long channelId, String projectName, Long projectId,Message2 msg) {
        if(msg == null)
            return null;
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // The type is checked twice: here to lift the first line above the link lines, and again
        // below to put the extension text after them.
        if("108501".equals(msg.getType())){
            // 首行移到客户信息之前
            if(content instanceof SpannableStringBuilder) {
                SpannableStringBuilder contentBuilder = (SpannableStringBuilder) content;
                String text = contentBuilder.toString();
                int next = text.indexOf("\n");
                // Cuts the content up to and including its first newline, so that line ends up
                // above the client and channel lines. If there is no newline, indexOf gives -1 and
                // next + 1 is 0, so nothing moves. For "Title\nBody" next is 5, "Title\n" (6
                // chars) moves and "Body" stays.
                builder.append(text.substring(0, next + 1));
                // Removes the moved line from the caller's own builder, so the passed-in content
                // object is changed, not only read. Binding the same object twice strips another
                // line each time.
                contentBuilder.replace(0,next + 1,"");
            }
        } else if("106501".equals(msg.getType())){
            builder.append(context.getString(R.string.compact_name_hint));
            builder.append("：");
            // projectName is not checked for empty here; the label line is always written for this
            // type.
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

        if("108501".equals(msg.getType())){
            // A null extension becomes empty, so this message type always gets an extra newline
            // between the link lines and the content.
            builder.append(StringUtils.nullToEmpty(msg.getExtension()));
            builder.append("\n");
        }

        builder.append(content);
        return builder;
    }

    /**
     * Turns the whole name into one clickable span in the link colour, then adds a newline, so
     * every link takes its own line. The click listener is stored as a tag on the text view and is
     * replaced on each call. name must not be null.
     */
    private void appendLinkSpan(Context context,String name,SpannableStringBuilder builder,ClickableTextSpan.OnSpanClickListener clickListener,ExpandTextView textView,int resourceId){
        SpannableString sb = new SpannableString(name);
        ClickableTextSpan span = new ClickableTextSpan(resourceId);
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
        // The approval area is shown only for these message types. Any other type hides an
        // approval view that was already inflated, because a recycled holder may still show one
        // from an earlier card.
        boolean needShow = "1039".equals(type) || "1235".equals(type) || "1081".equals(type)
                || "1104".equals(type) || "1105".equals(type) || "1102".equals(type)
                || "1142".equals(type) || "1109".equals(type) || "1111".equals(type)
                || "1050".equals(type) || "1185".equals(type) || "1203".equals(type);
        // These three local statuses keep the area hidden even for matching types.
        if (needShow && localStatus != -14
                && localStatus != -12
                && localStatus != -13) {
            ApprovalView approvalView = getApprovalView(true);
            if(approvalView != null)
            approvalView.setApprovalData(message, type, categoryId, listener, msgId);
        } else {
            // Passing false never inflates, so a card without approval costs no layout. The null
            // check covers the stub never having been inflated.
            ApprovalView approvalView = getApprovalView(false);
            if(approvalView != null)
            approvalView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false for a null or empty list, and false as soon as any praise has extension "0".
     * It returns true only for a non-empty list where none has "0".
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
        // The same local-status exclusions as bindApproval, but with no type filter. Every other
        // status binds the approval details.
        if (localStatus != -14
               && localStatus != -12
                && localStatus != -13 ) {
            ApprovalView approvalView = getApprovalView(true);
            if(approvalView != null)
            approvalView.bindApprovalContent(message.getApproval(), type, message.getMsgId(), categoryId,  message.getSysReplys(),listener,msgId,message);

        } else {
            ApprovalView approvalView = getApprovalView(false);
            if(approvalView != null)
            approvalView.setVisibility(View.GONE);
        }
    }

    /**
     * True only for the listed category ids. The message is read only for the "1001" case.
     */
    private boolean isSpecialCategory(Message2 message2,String categoryId){
        return "106501".equals(categoryId) || "121201".equals(categoryId) || "1235".equals(categoryId)
                || "1211".equals(categoryId) || "1224".equals(categoryId) || "1225".equals(categoryId)
                || "1236".equals(categoryId) || "1238".equals(categoryId) || "1266".equals(categoryId)
                || "1287".equals(categoryId) || "1063".equals(categoryId) || "1248".equals(categoryId)
                || ("1001".equals(categoryId) && message2.getMsgType() != null && message2.getMsgType().equals("1"))
                || "1234".equals(categoryId) || "128901".equals(categoryId) || "1203".equals(categoryId);
    }

    /**
     * Both views are looked up without creating them, so hiding never inflates a stub.
     */
    private void hideEncourageViews(){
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
        // A null image list counts as empty, which makes the message eligible.
        return item.getImages() == null || item.getImages().isEmpty();
    }
    private void bindPositions(Message2 message){
        ArrayList<Message2.Position2> positions = message.getPositions();
        // With no positions the method returns before inflating. An already-inflated layout is not
        // hidden here.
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
     * Only records the flag; nothing shown here reads it.
     */
    public void setHighlighted(boolean v){
        designMode = v;
    }

    /**
     * 处理卡片链接内容
     */
    public View ensureLinkItem(boolean create, View.OnClickListener listener) {
        // Inflates only on the first request. The listener is attached once, so a later call with
        // a different listener does not replace it.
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

    public View ensureCommendView(boolean create, ClickableTextSpan.OnSpanClickListener listener) {
        if (create && commendView == null) {
            if (commendTemplateStub != null) {
                commendView = commendTemplateStub.inflate();
                if (commendView != null) {
                    commendBackground = (ScaleFixedImageView) commendView.findViewById(R.id.background);
                    // The background image's height is kept at 0.6 of its width.
                    commendBackground.setHeightScale(0.6F);
                    commendTime = (TextView) commendView.findViewById(R.id.time);
                    commendTitle = (TextView) commendView.findViewById(R.id.title);
                    commendContent = (TextView) commendView.findViewById(R.id.content);
                    // Plain scrolling is the default; a link movement method replaces it when a
                    // span listener is passed. Both are decided at first inflation only.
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

    public TextView ensureTitleView(boolean create, MentionSpan.OnAtClickListener listener) {
        if (create && titleView == null) {
            if (detailStub != null) {
                titleView = (TextView) detailStub.inflate();
                // The at-click listener is stored as a tag at first inflation only. Later calls
                // keep the first listener.
                titleView.setTag(R.id.tag_on_at_click_listener, listener);
            }
        }
        return titleView;
    }

    public MultipleEncourageView ensureMultipleEncourage(boolean create) {
        if (create && multipleEncourageView == null) {
            if (showEncourageMultiStub != null) {
                multipleEncourageView = (MultipleEncourageView) showEncourageMultiStub.inflate();
            }
        }
        return multipleEncourageView;
    }

    public CardActionItemsView ensureActionItemsView(boolean create, ArrayList<View> viewCaches) {
        if (create && actionItemsView == null) {
            if (actionsStub != null) {
                actionItemsView = (CardActionItemsView) actionsStub.inflate();
                // The view caches are handed over only when the view is first inflated.
                actionItemsView.setViewCaches(viewCaches);
            }
        }
        return actionItemsView;
    }
}
