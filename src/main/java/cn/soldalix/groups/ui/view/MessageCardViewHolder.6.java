package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RatingBar;
import android.widget.TextView;
import cn.soldalix.architecture.recitation.score.RecitationLauncher;
import cn.soldalix.architecture.score.recite.RecitationScoreHelper;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.ClickableTextSpan;
import cn.soldalix.groups.utils.StringUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the child views of one message card; most optional sections start as ViewStubs and are
 * inflated on first use, so their fields stay null until then and every binder must tolerate that.
 */
public class MessageCardViewHolder extends RecyclerView.ViewHolder {
    private ClickableTextSpan.OnSpanClickListener spanClickListener;
    private String pendingTag;

    public ViewStub imagesStub;
    public View contentView;
    public ViewStub singleImageStub;


    public AttachmentsView attachments;
    public ViewStub attachmentsStub;
    public TextView emptyText;

    public PraiseShowView praiseView;
    public View answerContainer;
    public View bottomView;
    public RatingBar ratingBar;
    public TextView evaluateView;
    public TextView extraText;
    public TextView extraText2;
    public ReplyListView replyListView;
    private View dividerView;

    public ViewStub atStub;
    public TextView atView;

    public ViewStub categoryStub;
    public TextView categoryName;
    public TextView columnName;




    public void setValueListener(ClickableTextSpan.OnSpanClickListener listener) {
        spanClickListener = listener;
    }


    public void setPendingTag(String aTag) {
        pendingTag = aTag;
    }

    public void bindReplies(Message2 data, boolean clearContent,
                            ReplyListView.ValueGetter valueGetter, ReplyListView.AttachmentValueGetter av,
                            HashMap<String, ArrayList <View>> viewCaches, ReplyListView.OnReplyClickListener listener, ReplyListView.OnExpandClickListener expandListener,
                            ReplyListView.OnItemLongClickListener itemLongClickListener, int praiseTopMargin, AtSpanHelper.AtClickableSpan.AtClickListener atClickListener,
                            ReplyListView.OnAudioClickListener onAudioClickListener, ArrayList <String> dontLoadImageUris, ImageLoadingListener imageLoadingListener,
                            ReplyListView.ValueBinder replyBinder) {
        ArrayList<Message2.Reply2> replies = data.getReplies();
        // The reply list is only shown when content is being rebound and there is at least one
        // reply; a null or empty list takes the else branch, which hides any list already inflated
        // by an earlier bind.
        if (clearContent && replies != null && !replies.isEmpty()) {
            // The first argument asks for the reply list to be created if absent; viewCaches
            // supplies reusable item views.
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
            // The expand control stays hidden unless an expand listener exists and the reply flags
            // say more replies exist.
            boolean expandVisible = false;
            if (expandListener != null) {
                int repliesFlag = data.getRepliesFlag();
                // bit 1: more replies exist, bit 2: list is expanded
                if ((repliesFlag & 1) != 0) {
                    expandVisible = true;
                    // Expanded lists allow up to 200 rows; collapsed ones show 7, e.g. flag 1
                    // gives 7 rows with the expand text, flag 3 gives 200 rows with the collapse
                    // text.
                    if ((repliesFlag & 2) != 0) {
                        view.setExpandText(R.string.reply_list_collapse);
                        view.setMaxRows(200);
                    } else {
                        view.setExpandText(R.string.reply_list_expand);
                        view.setMaxRows(7);
                    }
                }
            }
            // Items are set before the final expand visibility, since the explicit
            // setExpandVisible(true) earlier is overridden here only when a listener was given.
            view.setItems(data, replies);
            if (expandListener != null) {
                view.setExpandVisible(expandVisible);
            }
            view.setVisibility(View.VISIBLE);

            if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
            }

            // The top margin is only applied when the praise view is visible above the replies;
            // otherwise the list sits flush with zero margin.
            if (praiseView == null || praiseView.getVisibility() != View.VISIBLE) {
                praiseTopMargin = 0;
            }

            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Layout params are reassigned only on change, which avoids requesting a layout pass
            // on every bind.
            if (param.topMargin != praiseTopMargin) {
                param.topMargin = praiseTopMargin;
                view.setLayoutParams(param);
            }
        } else {
            // Passing false and null only fetches an already inflated list; it may return null
            // when none exists yet, hence the check.
            ReplyListView view = obtainReplyListView(false, (HashMap <String, ArrayList <View>>) null);
            if (view != null) {
                view.setItems(null, null);
                view.setVisibility(View.GONE);
            }
            if (dividerView != null) {
                // The divider is kept when the praise view is still showing, since it separates
                // that section too.
                if (praiseView == null || praiseView.getVisibility() != View.VISIBLE) {
                    dividerView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void bindApproval(Message2 data, boolean clearContent,
                             String type, ApprovalView.ApprovalCallback cb) {
        if ("1111".equals(data.getType())) {
            ApprovalView aView = getApprovalView(true);
            if (aView != null) {
                aView.setIsShowRevise(clearContent);
                aView.setTag(data);
            }
        }
        // The approval section is bound in one of two ways depending on the message category; type
        // 1111 additionally gets the revise option tied to clearContent.
        if (isSpecialCategory(data, data.getType())) {
            bindApprovalDetail(data, type, cb);
        } else {
            bindApprovalDefault(data, type, cb);
        }
    }

    public void bindEvaluate(final String evaluateType, final Message2 data, boolean clearContent, final Context context, View.OnClickListener clickListener,
                             boolean isLeaderBash) {
        // Without a rebind or without a message type there is nothing to rate, so both rating
        // widgets are hidden and the method returns early.
        if(!clearContent || StringUtils.isEmpty(data.getType())) {
            ratingBar.setVisibility(View.GONE);
            evaluateView.setVisibility(View.GONE);
            return;
        }
        int status = data.getLocalStatus();
        // Local statuses -12, -13 and -14 never show rating or evaluate controls.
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
        if (!StringUtils.isEmpty(data.getScore())) {
            // A non-numeric score string makes parseFloat throw NumberFormatException; an empty
            // one leaves the score at 0.
            score = Float.parseFloat(data.getScore());
        }
        // Types 1060, 1067, 120801 and 1187 use the flag-driven path in the else branch; all
        // others are handled here.
        if(!"1060".equals(messageType) &&!"1067".equals(messageType) && !"120801".equals(messageType) && !"1187".equals(messageType)) {
            if("1039".equals(messageType)) {
                ratingBar.setRating(score);
                ratingBar.setVisibility(View.VISIBLE);
                String apprStu = data.getStatus();
                String senderId = data.getFromUserId();
                String currentId = UserInfo.getInstance().getUserId();
                // For type 1039 this is true when someone other than the current user sent the
                // message; such a receiver never gets the evaluate button.
                boolean isCallMe = "1039".equals(messageType) && !StringUtils.nullSafeEquals(senderId, currentId);
                if (isCallMe){
                    if ("3".equals(apprStu)) {
                        ratingBar.setVisibility(View.GONE);
                        evaluateView.setVisibility(View.GONE);
                    } else {
                        evaluateView.setVisibility(View.GONE);
                    }
                } else {
                    // The sender sees the evaluate button only at approval status 4 and only while
                    // the message is not yet scored; status 3 hides rating entirely.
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
                ratingBar.setRating(score);
                ratingBar.setVisibility(View.VISIBLE);
                evaluateView.setVisibility(View.VISIBLE);
                if (answerContainer != null) {
                    if (answerContainer.getVisibility() == View.GONE) {
                        answerContainer.setVisibility(View.VISIBLE);
                    }
                }
                // Unscored messages get a clickable evaluate link in the theme link colour; scored
                // ones show a grey, non-clickable review count instead.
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
            if("120801".equals(messageType)) {
                // Without JSON only the sender may evaluate; with JSON the parsed record's
                // appraiseable flag must equal 1.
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
                String messageStatus = AppPreferences.getReciteLastScoreType(context);
                String extension = data.getExtensionType();
                boolean isNotEmpty = RecitationScoreHelper.isNotEmpty(extension);
                // The extension score replaces the parsed score only when the stored last score
                // type is 2 and the extension is non-empty; Integer.valueOf throws on a
                // non-numeric extension.
                if ("2".equals(messageStatus) && isNotEmpty) {
                    score = Integer.valueOf(extension);
                    // An unmarked remark shows stars without the evaluate button; a marked one
                    // shows both.
                    if (!RecitationLauncher.isScoreMarked(data.getRemark())) {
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
                // Type 1060 reuses the rule used for 120801, with the remark holding appraise info
                // as JSON instead of msgJson.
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
            if (showEvaluate) {
                ratingBar.setRating(score);
                ratingBar.setVisibility(View.VISIBLE);
                // showEvaluateButton can be false here only for 1187 or 1067, giving a star rating
                // with no button.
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
                        // For 120801 an already scored message keeps the view visible but with
                        // empty text.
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
                // With evaluation off, stars still show when a non-zero score string exists,
                // unless the score-type branch cleared showStarScore.
                if (!StringUtils.isEmpty(data.getScore()) && !"0".equals(data.getScore()) && showStarScore) {
                    ratingBar.setRating(score);
                    ratingBar.setVisibility(View.VISIBLE);
                } else {
                    ratingBar.setVisibility(View.GONE);
                }
            }
        }
    }



    public TextView getSourceLabel() {
        return columnName;
    }



    public TextView inflateCategoryName(boolean clearContent, View.OnClickListener listener) {
        // Inflation happens at most once; later calls return the cached view, and the click
        // listener given on the first successful call is kept.
        if (clearContent && categoryName == null) {
            if (categoryStub != null) {
                View parent = categoryStub.inflate();
                categoryName = (TextView) parent.findViewById(R.id.category_name);
                categoryName.setOnClickListener(listener);
            }
        }
        return categoryName;
    }

    public TextView inflateAtView(boolean clearContent, AtSpanHelper.AtClickableSpan.AtClickListener listener) {
        if (clearContent && atView == null) {
            if (atStub != null) {
                // The at-listener is stored as a tag so the spans in the view can look it up when
                // clicked.
                atView = (TextView) atStub.inflate();
                atView.setTag(R.id.tag_on_at_click_listener, listener);
            }
        }
        return atView;
    }

    public AttachmentsView attachmentsView(boolean addContent, ArrayList <View> viewCaches) {
        if (addContent && attachments == null) {
            if (attachmentsStub != null) {
                attachments = (AttachmentsView) attachmentsStub.inflate();
                // The caches are attached only at inflation time; later calls with different
                // caches have no effect.
                attachments.setViewCaches(viewCaches);
            }
        }
        return attachments;
    }

    private MeetingTimeView meetingTime;
    private ViewStub meetingTimeStub;
    public MeetingTimeView inflateMeetingTime(boolean clearContent) {
        if (clearContent && meetingTime == null) {
            if (meetingTimeStub != null) {
                meetingTime = (MeetingTimeView) meetingTimeStub.inflate();
            }
        }
        return meetingTime;
    }

    private TeacherDesignView teacherDesign;
    private ViewStub teacherDesignStub;

    public TeacherDesignView inflateTeacherDesign(boolean newGot, TopicSpanHelper.TopicSpan.TopicClickListener topicClickListener, AtSpanHelper.AtClickableSpan.AtClickListener atClickListener, PlanLogView.PlanLogListener planLogListener) {
        if (newGot && teacherDesign == null) {
            if (teacherDesignStub != null) {
                teacherDesign = (TeacherDesignView) teacherDesignStub.inflate();
                teacherDesign.setListeners(topicClickListener, atClickListener,planLogListener);
            }
        }
        return teacherDesign;
    }



    private boolean designMode;
    public void bindSource(Context context, Message2 data) {
        if (emptyText != null) {
            String srcMsgId = data.getSourceMsgId();
            // A missing source id or the value 0 means the message has no source, so the source
            // label is hidden.
            if (StringUtils.isEmpty(srcMsgId) || "0".equals(srcMsgId)) {
                emptyText.setVisibility(View.GONE);
            } else {
                // These message types never show the source label even when a source id is
                // present.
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

    public void bindDesign(Context context, Message2 data, View.OnClickListener listener) {
        String type = data.getType();
        // Types 1033, 1083, 1098, 1119 and 1082 always show positions; others only in design mode,
        // and otherwise an existing positions layout is hidden without inflating one.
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

    public interface ActionLabelResolver {
        String[] splitNames(Message2 data, String from);
    }

    public void bindAudios(Message2 data, boolean clearContent, MessageAudiosView.OnAudioClickListener onAudioClickListener,
                           ArrayList<View> viewCaches, MessageAudiosView.AudioValueGetter getter,
                           MessageAudiosView.OnAudioValueBinder valueBinder) {
        ArrayList<ContentQueries.AttachmentRecord> audios = data.getAudios();
        String type = StringUtils.nullToEmpty(data.getType());
        boolean isReadMsg = "1187".equals(type);

        // Audios are hidden when not rebinding or when the list is null or empty; false only
        // fetches an existing view, so nothing is inflated just to hide it.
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
            // The message id tag lets audio click handling identify which message the view belongs
            // to.
            mValues.setTag(R.id.tag_obj, data.getMsgId());
            // Type 1187 messages are rendered in read-message mode.
            mValues.setItems(audios, false, isReadMsg);
            mValues.setVisibility(View.VISIBLE);
        }

    }

}
