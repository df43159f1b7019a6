/*
 * Routes a tap on a message card to the screen that handles that message. dispatchAction reads the
 * tags stored on the tapped View. A ShortcutItem tag goes to Utility.openShortcut. A message with
 * a non-empty tag type opens a publish or search screen. Any other message is routed by its type
 * code through one long if-else chain, where each branch builds an Intent from the message and the
 * group, user and flag arguments and starts it. Branches that do not open a screen themselves pass
 * the message to the MessageActionListener set through setListener on the shared instance from
 * getInstance, so that listener must be set before such a message is dispatched.
 */
package cn.soldalix.architecture.comm.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.soldalix.architecture.aienglish.word.WordReviewFragment;
import cn.soldalix.architecture.appraisal.TeacherAppraisalChildSelectFragment;
import cn.soldalix.architecture.broadcast.IpBroadcastDetailsFragment;
import cn.soldalix.architecture.clock.ClockDetailFragment;
import cn.soldalix.architecture.cook_book.CookBookDetailFragment;
import cn.soldalix.architecture.cook_book.CookSelectChildFragment;
import cn.soldalix.architecture.crm.fragments.SearchRenewalFragment;
import cn.soldalix.architecture.crm.plan.CrmPlanDetailFragment;
import cn.soldalix.architecture.crm.plan.ProjectPlanDetailFragment;
import cn.soldalix.architecture.dictation.DictationDetailFragment;
import cn.soldalix.architecture.examreport.ExamResultDetailFragment;
import cn.soldalix.architecture.homevisit.HomeVisitDetailFragment;
import cn.soldalix.architecture.meeting.MeetingDetailFragment;
import cn.soldalix.architecture.patrol_class.PatrolClassResultFragment;
import cn.soldalix.architecture.payment.PaymentDetailFragment;
import cn.soldalix.architecture.payment.PaymentSituationFragment;
import cn.soldalix.architecture.publishentry.PublishEnterAuditStateListFragment;
import cn.soldalix.architecture.relay.CommitRelayFragment;
import cn.soldalix.architecture.relay.CommitRelayQuestionFragment;
import cn.soldalix.architecture.relay.RelayDetailFragment;
import cn.soldalix.architecture.reports.CommonReportsContainerFragment;
import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.architecture.sch_affairs_eval.SchoolAffairsEvaluationFragment;
import cn.soldalix.architecture.sport.EverydaySportDetailFragment;
import cn.soldalix.architecture.sport_measure.SportMeasureDetailsFragment;
import cn.soldalix.architecture.submit.SubmitDetailFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.model.ShortcutItem;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.ReportPage;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.CreateGroup;
import cn.soldalix.groups.ui.Example;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.AnswerResultFragment;
import cn.soldalix.groups.ui.fragment.CreateAnnouncementFragment;
import cn.soldalix.groups.ui.fragment.CreatePhoneCallNoticeFragment;
import cn.soldalix.groups.ui.fragment.MessageCardEventUtil;
import cn.soldalix.groups.ui.fragment.PublishBackPayFragment;
import cn.soldalix.groups.ui.fragment.PublishPatrolMessageFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.JsonHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.pen.AIPracticeFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps one listener and no other state. Every call to dispatchAction works only from its
 * arguments and the tags on the view, so one instance can serve every message list that shares it.
 */
public class MessageActionDispatcher {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object. The field is public, so code outside this class can also read it or
     * replace it directly.
     */
    public static volatile MessageActionDispatcher instance;

    /**
     * Starts as null and stays null until setListener runs. Every branch that calls
     * onMessageAction dereferences it without a check, so it must be set before a message that
     * reaches such a branch is dispatched.
     */
    private MessageActionListener listener;

    /**
     * Callback for messages the dispatcher does not open itself. Examples are types 1067, 1186,
     * 1187 and 122104, a 1040 view without the action2 tag, and unknown types that carry no link
     * info.
     */
    public interface MessageActionListener {
        void onMessageAction(Message2 message);
    }

    /**
     * Creates the single dispatcher lazily. The outer null check skips the lock once the instance
     * exists. The inner check, made while holding the class lock, stops two threads that both saw
     * null from each building their own instance.
     */
    public static MessageActionDispatcher getInstance() {
        if (instance == null) {
            synchronized (MessageActionDispatcher.class) {
                if (instance == null)
                    instance = new MessageActionDispatcher();
            }
        }
        return instance;
    }

    /**
     * Replaces any earlier listener, with no chaining. Because the instance is shared, the most
     * recent caller's listener receives every later callback, including callbacks for views that
     * belong to an earlier caller.
     */
    public void setListener(MessageActionListener listener) {
        this.listener = listener;
    }

    /**
     * mUserId is the current user and is compared with the sender of the message. mSubType is
     * compared with "2", "3" and "4". readOnly, fromUserLoop and isFromActivity switch individual
     * branches. msgUri and type are passed on to several screens, and type is also compared with 2
     * and 3. Each call starts at most one screen or makes one listener call. Some branches start
     * nothing when the data they need is missing.
     */
    public void dispatchAction(BaseResponseFragment baseResponseFragment,
                               Context context,
                               View view,
                               String mUserId,
                               String groupId,
                               String groupNumber,
                               String groupName,
                               String groupType,
                               String mSubType,
                               boolean readOnly,
                               boolean fromUserLoop,
                               boolean isFromActivity,
                               Uri msgUri,
                               int type){
        // The R.id.tag_obj tag is checked first. A view that carries a ShortcutItem therefore
        // never reaches message handling, even if it also carries a message tag.
        Object tagObj = view.getTag(R.id.tag_obj);
        if (tagObj instanceof ShortcutItem) {
            Utility.openShortcut((ShortcutItem) tagObj, baseResponseFragment, groupId, groupNumber, groupName, groupType);
        } else {
            // Both casts assume that the tag_type tag holds a String and the default tag holds a
            // Message2. Any other type stored there throws ClassCastException. When the default
            // tag is null, the method does nothing.
            String tagType = (String) view.getTag(R.id.tag_type);
            Message2 child = (Message2) view.getTag();
            // Only whether the action2 tag exists matters, not its value. It is read for every
            // message but only the 1040 branch uses it.
            boolean hasAction2 = view.getTag(R.id.action2) != null;
            if (child != null) {
                // A non-empty tag type takes precedence over the message's own type code. On this
                // path the code never consults child.getType().
                if (!StringUtils.isEmpty(tagType)) {
                    // The sender of a message whose readed flag is not ENABLED gets the publish
                    // screen for app type "1098", with the message id as parent_id, but only if
                    // checkAppAvailable passes; otherwise nothing opens. For example, the sender
                    // with readed 0 goes to publish, while the sender with readed equal to
                    // ENABLED, or any other user, goes to the search detail below.
                    if (StringUtils.isSameIgnoreCase(child.getFromUserId(), mUserId) && Constants.YesNoFlag.ENABLED.intValue() != child.getReaded()) {
                        if (Utility.checkAppAvailable(context, "1098", true, baseResponseFragment)) {
                            Intent intent = PublishMessage.buildIntentWithType(context,
                                    groupId, groupNumber, groupName, groupType, "1098");
                            intent.putExtra("parent_id", child.getMsgId());
                            context.startActivity(intent);
                        }
                    } else {
                        // Search type 7 is the value used on every search-detail path in this
                        // method. Here it is paired with the message id and with the tag type as
                        // the message type, so the search screen shows this one message under that
                        // type.
                        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                        searchParams.setSearchType(7);
                        searchParams.setMsgId(child.getMsgId());
                        searchParams.setMessageType(tagType);
                        Intent intent = SearchMessage.createIntentWithOptions(context, searchParams);
                        context.startActivity(intent);
                    }

                } else {
                    // From here the type code picks exactly one branch. The first condition that
                    // matches wins, so order matters where a condition also looks at getMsgType(),
                    // as in the web-page branch further down.
                    String messageType = child.getType();
                    if ("1018".equals(messageType)||"1013".equals(messageType)) {
                        // Codes 1018 and 1013 share one screen. The example id is the message id,
                        // and the common-example flag and the group type are added to the same
                        // Intent before it starts.
                        Intent intent = Example.createIntent(context,
                                child.getMsgId(), groupNumber, context.getString(R.string.example_detail_title));
                        Example.putCommonExample(intent);
                        Example.putGroupType(intent,groupType);
                        context.startActivity(intent);
                    } else if ("1062".equals(messageType)){
                        MessageCardEventUtil.openGroupInfo(baseResponseFragment, context, child, groupNumber);

                    }else if ("1032".equals(messageType)) {
                        // Only the first approval entry is used. With a null or empty list nothing
                        // opens. A null first entry still opens the screen, with the approver's
                        // name and id left as empty strings.
                        List<Message2.Approval> approvals = child.getApproval();
                        if (approvals != null && !approvals.isEmpty()) {
                            Message2.Approval approval = approvals.get(0);
                            String approvalPersonName = "";
                            String approvalPersonId = "";
                            if (approval != null) {
                                approvalPersonId = approval.getPersonId();
                                approvalPersonName = StringUtils.nullToEmpty(approval.getPersonName());
                            }
                            Intent intent = NormalActivity.newLeaveApprovalIntent(context, child.getTitle(), child.getMsgId(), approvalPersonName, groupNumber, approvalPersonId, msgUri);
                            context.startActivity(intent);
                        }
                    } else if ("1040".equals(messageType)) {
                        // The action2 tag decides the handler. Without the tag, the listener
                        // receives the message. With it, the meeting detail opens for type "1040"
                        // with the group fields and the message id.
                        if (!hasAction2) {
                            listener.onMessageAction(child);
                        } else {
                            Intent intent = MeetingDetailFragment.newIntent(context, "1040", groupNumber, groupName, groupType, groupId, child.getMsgId());
                            context.startActivity(intent);
                        }

                    } else if ("1047".equals(messageType) || "1069".equals(messageType)) {
                        // Four outcomes are tested in order. A recipient who is not in subtype
                        // "2", is not the sender, is not read-only and has not yet read the
                        // message (readed not ENABLED) gets the sign-in screen. The same recipient
                        // after reading gets the result screen. Anyone else sees the status screen
                        // when the status is "3", or the reply detail otherwise. For example, a
                        // sender with status "3" gets the status screen.
                        String fromUserId = child.getFromUserId();
                        int readed = child.getReaded();
                        if (!"2".equals(mSubType) && !StringUtils.isSameOrEqual(fromUserId, mUserId)
                                && Constants.YesNoFlag.ENABLED.intValue() != readed && !readOnly) {
                            Intent intent = NormalActivity.newSignInIntent(context, groupNumber, child.getMsgId(), messageType);
                            // Only type 1069 carries its type code as message_type. The sign-in
                            // screen therefore sees no message_type extra for 1047.
                            if ("1069".equals(child.getType())) {
                                intent.putExtra("message_type", child.getType());
                            }
                            // The extension type is added as "text" only when the caller's type
                            // argument is 2 or 3. For other values the sign-in screen gets no text
                            // extra.
                            if (type == 3 || type == 2) {
                                intent.putExtra("text", child.getExtensionType());
                            }
                            context.startActivity(intent);
                        } else if (!"2".equals(mSubType) && !StringUtils.isSameOrEqual(fromUserId, mUserId) && !readOnly) {
                            Intent intent = NormalActivity.newSignInResultIntent(context, child.getMsgId(), groupNumber);
                            if ("1069".equals(child.getType())) {
                                intent.putExtra("message_type", child.getType());
                            }
                            context.startActivity(intent);
                        } else if ("3".equals(child.getStatus())) {
                            context.startActivity(NormalActivity.newSignInStatusIntent(context, child.getExtensionType()));
                        } else {
                            Intent intent = NormalActivity.newReplyDetailIntent(context, child.getMsgId(), groupNumber);
                            // Signing controls are enabled only for the sender, and only when the
                            // sign state is non-empty and not "0". For example, the sender with
                            // state "1" gets signing enabled with state "1", and a recipient never
                            // does.
                            if (!StringUtils.isEmpty(child.getSignState()) && !"0".equals(child.getSignState())
                                    && StringUtils.isSameOrEqual(child.getFromUserId(), mUserId)) {
                                NormalActivity.setSignEnabled(intent, true);
                                NormalActivity.setSignState(intent, child.getSignState());
                            }
                            if ("1069".equals(child.getType())) {
                                intent.putExtra("text", child.getExtensionType());
                            }
                            context.startActivity(intent);
                        }
                    } else if ("1290".equals(messageType)) {
                        // Inside the user loop, the account-message view opens directly.
                        // Everywhere else, a search detail opens for message type "129001" with
                        // the current user id, and a search-changed notification is sent through
                        // the application context before that screen starts.
                        if (fromUserLoop) {
                            Intent intent = ViewOfficalAccountMessage.createIntent(context, groupId, groupNumber, groupType, groupName, child.getMsgId(), msgUri, readOnly);
                            context.startActivity(intent);
                        } else {
                            SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                            searchParams.setMsgId(child.getMsgId());
                            searchParams.setMessageType("129001");
                            searchParams.setUserId(mUserId);
                            searchParams.setSearchType(7);
                            Utility.notifySearchMessageChanged(context.getApplicationContext());
                            context.startActivity(SearchMessage.createIntentWithOptions(context, searchParams));
                        }
                    } else if ("1042".equals(messageType)) {
                        // A non-empty extension leads to the survey or result path below. An empty
                        // extension falls back to a web page built from the extension type or
                        // extension data, and to the listener when both are empty.
                        String extension = child.getExtension();
                        int readed = child.getReaded();
                        if (!StringUtils.isEmpty(extension)) {
                            // A writable message that the user has not read (readed not ENABLED)
                            // goes on to the end-time check. A read-only or already read message
                            // goes straight to the survey result.
                            if (!readOnly &&
                                    readed != Constants.YesNoFlag.ENABLED.intValue()) {

                                // If the extension is empty or does not parse as a QuestionType,
                                // the tapped view is hidden and the method returns without opening
                                // anything. Later taps on that card are then no longer possible.
                                String mExtension = child.getExtension();
                                if (StringUtils.isEmpty(mExtension)) {
                                    view.setVisibility(View.GONE);
                                    return;
                                }
                                QuestionInfo.QuestionType mExtensionQuestion = QuestionInfo.QuestionType.fromJson(mExtension);
                                if (mExtensionQuestion == null) {
                                    view.setVisibility(View.GONE);
                                    return;
                                }

                                String mExtensionText = mExtensionQuestion.getEndTime();
                                Date mExtensionDate = null;
                                if (!StringUtils.isEmpty(mExtensionText)) {
                                    mExtensionDate = DateTimeUtil.parseDate(context, mExtensionText);
                                }
                                // An end time already in the past shows the results even though
                                // the user has not answered. For example, an end time of yesterday
                                // gives the result screen. An end time in the future, no end time,
                                // or one that parseDate returns null for, opens the content screen
                                // with the caller's type.
                                if (mExtensionDate != null && mExtensionDate.before(new Date())) {
                                    Intent intent = NormalActivity.newSurveyResultIntent(context, groupNumber, groupName, child.getMsgId());
                                    context.startActivity(intent);
                                    return;
                                }

                                Intent intent = NormalActivity.openContent(context, groupId, groupNumber, groupName, msgUri, child.getMsgId(), type);
                                context.startActivity(intent);
                            } else {
                                Intent i = NormalActivity.newSurveyResultIntent(context, groupNumber, groupName, child.getMsgId());
                                context.startActivity(i);
                            }
                        } else {
                            // The extension type is preferred. The extension data is used only
                            // when the extension type is empty, and the value is opened as a web
                            // page without the flag that the link branch below sets to true.
                            String mCategoryName = child.getExtensionType();
                            if (StringUtils.isEmpty(mCategoryName)) {
                                mCategoryName = child.getExtensionData();
                            }
                            if (!StringUtils.isEmpty(mCategoryName)) {
                                UIAction.openWebPage(baseResponseFragment, context, mCategoryName, null, false);
                            } else {
                                listener.onMessageAction(child);
                            }
                        }
                    } else if ("1004".equals(messageType) || "1003".equals(messageType)
                            || "1128".equals(messageType)
                            || "url".equals(child.getMsgType())
                            || "1064".equals(child.getMsgType())
                            || "1143".equals(messageType)
                            || "114301".equals(messageType)
                            || "1153".equals(messageType)
                            || "1155".equals(messageType)
                            || "1198".equals(messageType)
                            || "123701".equals(messageType)
                            || "128401".equals(messageType)
                            || "121301".equals(messageType)
                    ) {
                        // This branch matches by type code, or by msgType "url" or "1064" for any
                        // type code not caught by an earlier branch. The redirect address comes
                        // from the extension type, falling back to the extension data when that is
                        // empty.
                        String redirectUrl = child.getExtensionType();
                        if (StringUtils.isEmpty(redirectUrl)) {
                            redirectUrl = child.getExtensionData();
                        }
                        // When both fields are empty, nothing opens and the tap has no effect.
                        if (!StringUtils.isEmpty(redirectUrl)) {
                            // 相对地址补全为服务器地址
                            if (!redirectUrl.startsWith("http") && !redirectUrl.startsWith("https")) {
                                // Any string that does not start with "http", a test that every
                                // "https" address also passes, is treated as a server-relative
                                // path and completed by ServerUrls.buildUrl. For example, a value
                                // such as "page/view" becomes a full address, while one starting
                                // with "https" is left as is.
                                redirectUrl = ServerUrls.buildUrl(redirectUrl);
                            }
                            // Codes 1003, 1004, 1128, 1198, 128401 and 123701 open the page with
                            // the last openWebPage flag set to true.
                            if ("1003".equals(messageType) || "1004".equals(messageType) || "1128".equals(messageType) ||
                                    "1198".equals(messageType) || "128401".equals(messageType) || "123701".equals(messageType)) {
                                UIAction.openWebPage(baseResponseFragment, context, redirectUrl, null, true);
                            } else if ("1068".equals(messageType) || "1127".equals(messageType)) {
                                UIAction.openWebPageFull(baseResponseFragment, context, redirectUrl, null, false, true, groupId, groupNumber, groupName, groupType, messageType);

                            } else {
                                // The remaining matches use false for the last openWebPage flag.
                                // These are 1143, 114301, 1153, 1155 and 121301, plus any message
                                // matched only through its msgType.
                                UIAction.openWebPage(baseResponseFragment, context, redirectUrl, null, false);
                            }
                        }

                    } else if ("1033".equals(messageType)) {
                        // The location search is started from the fragment, so the result comes
                        // back to that fragment under request code 32769. The fragment must be
                        // non-null and must handle that code for the result to be used.
                        Intent intent = BaseSearchLocation.newIntent(context);
                        intent.putExtra("title", context.getString(R.string.sign_out_address_title));
                        baseResponseFragment.startActivityForResult(intent, 32769);
                    } else if ("1059".equals(messageType)) {
                        // A writable recipient who is not the sender and not in subtype "2" gets
                        // the homework screen while the message is unread, and the search detail
                        // once it is read. Senders, read-only views and subtype "2" always get the
                        // search detail.
                        if (!readOnly && !"2".equals(mSubType) && !StringUtils.nullSafeEquals(mUserId, child.getFromUserId())) {
                            int isRead = child.getReaded();
                            if (isRead == Constants.YesNoFlag.ENABLED.intValue()) {
                                SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                                searchParams.setSearchType(7);
                                searchParams.setMsgId(child.getMsgId());
                                context.startActivity(NormalActivity.newSearchDetailIntent(context, searchParams));
                            } else {
                                Intent intent = NormalActivity.newHomeworkIntent(context, groupId, groupNumber, groupType, groupName, child.getMsgId());
                                context.startActivity(intent);
                            }
                        } else {
                            SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                            searchParams.setSearchType(7);
                            searchParams.setMsgId(child.getMsgId());
                            context.startActivity(NormalActivity.newSearchDetailIntent(context, searchParams));
                        }
                        // When the dispatch comes from an activity, the hosting fragment closes
                        // right after the new screen starts, so going back skips the list.
                        // Branches 1073, 1075 and 1129 do the same.
                        if (isFromActivity) {
                            baseResponseFragment.closeSelf();
                        }

                    } else if ("1002".equals(messageType)) {
                        // If either msgType or recommend is "1067" or "1002", the listener
                        // receives the message. Otherwise an empty extension type opens the
                        // question screen, or the question result in subtype "3". A non-empty
                        // extension type is opened as a web page with message_type "1002" and
                        // sharing disabled.
                        if ((!StringUtils.isEmpty(child.getMsgType()) && (
                                "1067".equals(child.getMsgType())
                                        || "1002".equals(child.getMsgType())
                        ))
                                || (!StringUtils.isEmpty(child.getRecommend())
                                && ("1067".equals(child.getRecommend())
                                || "1002".equals(child.getRecommend())))) {
                            listener.onMessageAction(child);
                        } else {
                            String mExtension = child.getExtensionType();
                            if (StringUtils.isEmpty(mExtension)) {
                                if ("3".equals(mSubType)) {
                                    Intent intent = NormalActivity.newQuestionResultIntent(context, child.getMsgId(), groupNumber);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = NormalActivity.newQuestionIntent(context, child.getMsgId(), groupNumber);
                                    context.startActivity(intent);
                                }
                            } else {
                                Intent intent = ViewWebPage.createIntent(context, null, mExtension);
                                intent.putExtra("message_type", messageType);
                                ViewWebPage.disableShare(intent);
                                context.startActivity(intent);
                            }
                        }
                    } else if ("1073".equals(messageType)) {
                        // Only caller type 3 sends the search-changed notification. The user
                        // message screen itself gets the type along with the reference id, avatar
                        // and category name, under the fixed code "1073".
                        if (type == 3) {
                            Utility.notifySearchMessageChanged(context.getApplicationContext());
                        }
                        Intent intent = NormalActivity.buildUserMessageIntent(context, groupNumber, child.getMsgId(), false, child.getRefId(), child.getFromUserAvatar(), child.getCategoryName(),
                                type, groupName, groupId, groupType, null, "1073");
                        context.startActivity(intent);
                        if (isFromActivity) {
                            baseResponseFragment.closeSelf();
                        }

                    } else if ("1260".equals(messageType)) {
                        // The readed value acts as three states. A value equal to
                        // YesNoFlag.DISABLED opens the content screen with the view-message title.
                        // ENABLED, or the value 2 in subtype "3", opens the wrong-question screen.
                        // Anything else opens the home-visit detail. For example, readed 2 in
                        // subtype "1" gives the home-visit detail.
                        int messageStatus = child.getReaded();
                        Intent intent;
                        if (Constants.YesNoFlag.DISABLED.equals(messageStatus)) {
                            intent = NormalActivity.openContent(context, groupId, groupNumber, groupName, msgUri, child.getMsgId(), type);
                            intent.putExtra("title", context.getString(R.string.view_message_title));
                            context.startActivity(intent);
                        } else if (Constants.YesNoFlag.ENABLED.equals(messageStatus)
                                || ("3".equals(mSubType) && messageStatus == 2)) {
                            intent = NormalActivity.newWrongQuestionIntent(context, groupNumber, groupName, child.getMsgId(), context.getString(R.string.view_message_title), mUserId);
                            context.startActivity(intent);
                        } else {
                            Intent i = HomeVisitDetailFragment.newIntent(context, child.getMsgId(), groupNumber, groupName);
                            context.startActivity(i);
                        }

                    } else if ("124401".equals(messageType)) {
                        Intent intent = EverydaySportDetailFragment.newIntent(context, child.getMsgId(), groupNumber, groupType, groupId, groupName);
                        context.startActivity(intent);
                    } else if ("124201".equals(messageType)) {
                        // AIPracticeFragment.open starts its own screen, so nothing is started
                        // here. It also receives the message's icon value.
                        AIPracticeFragment.open(context, child.getMsgId(), child.getVbandIconValue(), groupNumber, groupType, groupId, groupName);
                    } else if ("1075".equals(messageType)) {
                        // Mirrors 1059 but ignores readOnly and passes 1075 as the message type. A
                        // recipient who is not the sender and not in subtype "2" gets the message
                        // content while it is unread, and the search detail once it is read.
                        // Everyone else gets the search detail.
                        if (!"2".equals(mSubType) && !StringUtils.nullSafeEquals(mUserId, child.getFromUserId())) {
                            int readed = child.getReaded();
                            if (readed == Constants.YesNoFlag.ENABLED.intValue()) {
                                SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                                searchParams.setSearchType(7);
                                searchParams.setMessageType(messageType);
                                searchParams.setMsgId(child.getMsgId());
                                context.startActivity(NormalActivity.newSearchDetailIntent(context, searchParams));
                            } else {
                                context.startActivity(NormalActivity.openMsgContent(context, child.getMsgId(), groupId, groupNumber,
                                        groupName, groupType, msgUri));
                            }
                        } else {
                            SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                            searchParams.setSearchType(7);
                            searchParams.setMessageType(messageType);
                            searchParams.setMsgId(child.getMsgId());
                            context.startActivity(NormalActivity.newSearchDetailIntent(context, searchParams));
                        }
                        if (isFromActivity) {
                            baseResponseFragment.closeSelf();
                        }
                    } else if ("1077".equals(messageType)) {
                        // When the parsed data type is "2", the pass card opens only for status
                        // "6", status "3" or the sender; anyone else's tap does nothing. For any
                        // other parsed type, the pass card always opens.
                        if ("2".equals(child.getParsedData().getType())) {
                            String status = child.getStatus();
                            if ("6".equals(status)
                                    || "3".equals(status)
                                    || StringUtils.nullSafeEquals(child.getFromUserId(), mUserId)) {
                                context.startActivity(NormalActivity.newPassCardIntent(context, groupNumber, child.getMsgId(), msgUri));
                            }

                        } else {
                            context.startActivity(NormalActivity.newPassCardIntent(context, groupNumber, child.getMsgId(), msgUri));

                        }
                    } else if ("1080".equals(messageType)
                            || "1087".equals(messageType))    {
                        // Codes 1080 and 1087 share one statistics screen. It receives the sender,
                        // the extension, the reference id, the creation time converted to a
                        // string, and the code that matched.
                        Intent intent = NormalActivity.newAttendanceStatisticsIntent(context, groupNumber, groupName,
                                child.getFromUserId(), child.getExtension(),
                                child.getMsgId(), child.getRefId(), String.valueOf(child.getCreateTime()), messageType);
                        context.startActivity(intent);
                    } else if ("1079".equals(messageType)) {
                        Intent intent = NormalActivity.newYearStatisticsIntent(context, groupId, groupNumber, groupType, groupName, child.getMsgId());
                        context.startActivity(intent);
                    } else if ("106501".equals(messageType)) {
                        Intent intent = NormalActivity.newLeaveTypeIntent(context, groupNumber, groupName, child.getMsgId());
                        context.startActivity(intent);
                    } else if ("1089".equals(messageType)) {
                        // The search options name message type "1090" even though this branch
                        // handles 1089. The extension and the message id are passed alongside, and
                        // caller type 3 also sends the search-changed notification first.
                        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                        searchParams.setSearchType(7);
                        searchParams.setMsgId(child.getMsgId());
                        searchParams.setMessageType("1090");
                        if (type == 3) {
                            Utility.notifySearchMessageChanged(context.getApplicationContext());
                        }
                        Intent intent = NormalActivity.openOptionsMessage(context, searchParams, child.getExtension(), child.getMsgId());
                        context.startActivity(intent);
                    } else if ("1094".equals(messageType)) {
                        // The extension is used as the camera id. When it is empty, nothing opens.
                        String cameraId = child.getExtension();
                        if (!StringUtils.isEmpty(cameraId)) {
                            Intent intent = NormalActivity.newCameraVideoIntent(context, cameraId);
                            context.startActivity(intent);

                        }
                    } else if ("1095".equals(messageType)) {
                        // The extension is used as the token for the contact message screen. When
                        // it is empty, nothing opens.
                        String token = child.getExtension();
                        if (!StringUtils.isEmpty(token)) {
                            Intent intent = NormalActivity.openContactMessage(context, child.getMsgId(), groupNumber, groupName, child.getFromUserId(), msgUri, token);
                            context.startActivity(intent);
                        }
                    } else if ("1106".equals(messageType)) {
                        Intent intent = NormalActivity.newLostCardIntent(context, child.getMsgId(), groupId, groupNumber, groupName, groupType);
                        context.startActivity(intent);
                    } else if ("1125".equals(messageType)) {
                        Intent intent = NormalActivity.newWorkScheduleIntent(context, child.getMsgId(), groupId, groupNumber, groupName, groupType, child.getMsgId());
                        context.startActivity(intent);
                    } else if ("1083".equals(messageType)
                            || "1082".equals(messageType)
                            || "1119".equals(messageType)) {
                        // Codes 1083, 1082 and 1119 share one work detail screen, and the
                        // message's own type tells that screen which of them it is showing.
                        Intent intent = NormalActivity.newWorkDetailIntent(context, child.getMsgId(), groupId,
                                groupNumber, groupName, groupType, child.getType());
                        context.startActivity(intent);
                    } else if ("1126".equals(messageType)) {
                        // The extension must be non-empty and must parse to a DataRecord before
                        // the work schedule opens. Otherwise the tap does nothing. Here the code
                        // 1126 is passed as the last argument.
                        String extension = child.getExtension();
                        if (!StringUtils.isEmpty(extension)) {
                            DataRecord data = DataRecord.parse(extension);
                            if (data != null) {
                                Intent intent = NormalActivity.newWorkScheduleIntent(context, child.getMsgId(), groupId,
                                        groupNumber, groupName, groupType, messageType);
                                context.startActivity(intent);
                            }
                        }
                    } else if ("1120".equals(messageType)) {
                        // The extension must parse to a DataRecord before the commuter screen
                        // opens. A record type of "0", compared without regard to case, sets
                        // commuter_type to 1. Any other type sets it to 0.
                        String extension = child.getExtension();
                        if (!StringUtils.isEmpty(extension)) {
                            DataRecord data = DataRecord.parse(extension);
                            if (data != null) {
                                String dataType = data.getType();
                                Intent intent = NormalActivity.newCommuterIntent(context, groupId, groupNumber, groupName, groupType, messageType);
                                if (StringUtils.isSameIgnoreCase(String.valueOf(0), dataType)) {
                                    intent.putExtra("commuter_type", 1);
                                } else {
                                    intent.putExtra("commuter_type", 0);
                                }
                                context.startActivity(intent);
                            }
                        }
                    } else if ("1007".equals(messageType)) {
                        // The extension type must parse as a QuestionType, or nothing opens. The
                        // optional extension JSON may hold an integer includeSelf flag. The result
                        // screen opens when the view is read-only, the readed flag equals ENABLED,
                        // or the end time has passed. Otherwise the answer screen opens. For
                        // example, an unread message ending tomorrow in a writable view gives the
                        // answer screen.
                        String categoryName = child.getExtensionType();
                        if (!StringUtils.isEmpty(categoryName)) {
                            QuestionInfo.QuestionType questionType = QuestionInfo.QuestionType.fromJson(categoryName);
                            if (questionType != null) {
                                boolean includeSelf = false;
                                String extension = child.getExtension();
                                if(StringUtils.isNotBlank(extension)){
                                    JsonElement json = JsonHelper.parse2(extension);
                                    if(json != null) {
                                        // The extension must be a JSON object when it parses,
                                        // because getAsJsonObject throws for arrays and
                                        // primitives. includeSelf counts only when its integer
                                        // value equals ENABLED.
                                        JsonObject jsonObj = json.getAsJsonObject();
                                        if(JsonHelper.hasKey(jsonObj,"includeSelf")){
                                            int includeSelfStatus = jsonObj.get("includeSelf").getAsInt();
                                            includeSelf = includeSelfStatus == Constants.YesNoFlag.ENABLED.intValue();
                                        }
                                    }

                                }
                                String endTime = questionType.getEndTime();
                                Date date = null;
                                if (!StringUtils.isEmpty(endTime)) {
                                    date = DateTimeUtil.parseDate(context, endTime);
                                }
                                int state = child.getReaded();
                                if (readOnly || ((includeSelf && child.getFromUserId().equals(UserInfo.getInstance().getUserId()) && state == Constants.YesNoFlag.ENABLED.intValue()) ||
                                        state == Constants.YesNoFlag.ENABLED.intValue() || (date != null && date.before(new Date())))) {
                                    Intent intent = AnswerResultFragment.newIntent(context,groupNumber,groupName,child.getMsgId(),child.getType());
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = NormalActivity.newAnswerQuestionIntent(context,groupNumber,groupName,child.getMsgId(),child.getType());
                                    context.startActivity(intent);
                                }

                            }
                        }
                    } else if ("1129".equals(messageType)) {
                        // Inside the user loop, for the sender, or once the message is read, the
                        // search detail opens for 1129. Otherwise the attendance report opens with
                        // message_type set, and an activity caller's fragment then closes.
                        if (fromUserLoop || StringUtils.nullSafeEquals(mUserId, child.getFromUserId())
                                || child.getReaded() == Constants.YesNoFlag.ENABLED.intValue()) {
                            SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                            searchParams.setSearchType(7);
                            searchParams.setMsgId(child.getMsgId());
                            searchParams.setMessageType(messageType);
                            context.startActivity(NormalActivity.newSearchDetailIntent(context, searchParams));
                        } else {
                            Intent temp = NormalActivity.newAttendanceReportIntent(context, groupId, groupNumber, groupType, groupName, child.getMsgId());
                            temp.putExtra("message_type", messageType);
                            context.startActivity(temp);
                        }
                        if (isFromActivity) {
                            baseResponseFragment.closeSelf();
                        }
                    } else if ("1005".equals(messageType) || "126401".equals(messageType)) {
                        // 仅发送方可以查看明细
                        if (StringUtils.nullSafeEquals(mUserId, child.getFromUserId())) {
                            Intent intent = NormalActivity.newFormDetailIntent(context, groupId, groupNumber, groupName, child.getMsgId(), type, msgUri);
                            context.startActivity(intent);
                        }
                    } else if ("1136".equals(messageType)) {
                        Intent intent = NormalActivity.newOrderIntent(context, child.getMsgId());
                        context.startActivity(intent);
                    } else if ("1122".equals(messageType)) {
                        String msgId = child.getMsgId();
                        // The notice screen gets only the group number, the message type and the
                        // message id. The other arguments are null and the last one is fixed at 2.
                        Intent intent = NormalActivity.newGroupNoticeIntent(context, groupNumber, null, null, child.getType(), null, null, msgId, 2);
                        context.startActivity(intent);
                    } else if ("1152".equals(messageType)) {
                        String extension = child.getExtensionData();
                        // The dormitory screen gets the extension data and the fixed value 3 along
                        // with the message id and the group number.
                        Intent intent = NormalActivity.newDormitoryIntent(context, child.getMsgId(), 3, groupNumber, extension);
                        context.startActivity(intent);
                    } else if ("116401".equals(messageType)) {
                        String msgId = child.getMsgId();
                        String msgType = child.getMsgType();
                        // A msgType of "1" opens the phone-call notice fragment. "2" opens the
                        // announcement fragment with the title and with the extension as text. Any
                        // other value, empty included, opens the voice call screen with the title
                        // as an extra.
                        if (!StringUtils.isEmpty(msgType) && "1".equals(msgType)) {
                            Intent intent = NormalActivity.newFragmentIntent(context, msgId, groupNumber, (String)null, (HashMap)null, CreatePhoneCallNoticeFragment.class);
                            context.startActivity(intent);
                        } else if (!StringUtils.isEmpty(msgType) && "2".equals(msgType)) {
                            Intent intent = NormalActivity.newFragmentIntent(context, msgId, groupNumber, child.getTitle(), (HashMap)null, CreateAnnouncementFragment.class);
                            intent.putExtra("text", child.getExtension());
                            context.startActivity(intent);
                        } else {
                            Intent intent = NormalActivity.newVoiceCallIntent(context, msgId, groupNumber);
                            intent.putExtra("title", child.getTitle());
                            context.startActivity(intent);
                        }
                    } else if ("104901".equals(messageType)) {
                        // A non-empty remark is saved to AppPreferences before the screen starts,
                        // so the value persists beyond this call. The extension data goes in as
                        // "time", with "data" fixed at 1.
                        String time = child.getExtensionData();
                        String remark = child.getRemark();
                        if (!StringUtils.isEmpty(remark)) {
                            AppPreferences.setTimeText(context, remark);
                        }
                        Intent intent = NormalActivity.newHousekeepingIntent(context, groupId, groupNumber);
                        intent.putExtra("time", time);
                        intent.putExtra("data", 1);
                        context.startActivity(intent);
                    } else if ("121601".equals(messageType)) {
                        Intent intent = PublishPatrolMessageFragment.newIntent(context, child.getCategoryId(), child.getMsgId(), groupNumber, groupId, groupName, false);
                        context.startActivity(intent);
                    } else if ("1123".equals(messageType)) {
                        String associatonMsgId = child.getMsgId();
                        if (!StringUtils.isEmpty(associatonMsgId)) {
                            // The exam detail builder may return null, and in that case nothing
                            // opens. Otherwise the screen is told it has history. An empty message
                            // id also opens nothing.
                            Intent intent = ExamResultDetailFragment.newExamDetailIntent(context, associatonMsgId, groupNumber, messageType);
                            if (intent != null) {
                                intent.putExtra("has_history", true);
                                context.startActivity(intent);
                            }
                        }

                    } else if ("1170".equals(messageType)) {
                        String extension = child.getExtensionData();
                        // The extension data is JSON for ReportItemParams. The message id is
                        // written into the parsed object, which is then serialized again as the
                        // table's item parameters, so the id always reaches CommonTableFragment
                        // inside that JSON.
                        ReportPage.ReportTable.ReportItem.ReportItemParams reportItemParams = GsonUtil.getGson().fromJson(extension, ReportPage.ReportTable.ReportItem.ReportItemParams.class);
                        reportItemParams.setMsgId(child.getMsgId());
                        String itemParams = reportItemParams.toJson();

                        Intent intent = CommonTableFragment.buildIntent(context, messageType, groupNumber, itemParams, Boolean.valueOf(true), null, groupType, groupId, child.getLevel(), groupName);
                        intent.putExtra("school_has_bind_course", true);
                        context.startActivity(intent);
                    } else if ("1178".equals(messageType)) {
                        String msgId = child.getMsgId();
                        String desc = child.getRemark();
                        // User role "3" gets the appraisal child selection. Other roles get the
                        // quiz when the remark equals the string form of YesNoFlag.ENABLED, and
                        // the quiz result otherwise. Both receive the current user id.
                        if ("3".equals(UserInfo.getInstance().getRole())) {
                            Intent intent = TeacherAppraisalChildSelectFragment.newIntent(context, msgId, desc, child.getExtensionData(), groupNumber);
                            context.startActivity(intent);
                        } else {
                            if (String.valueOf(Constants.YesNoFlag.ENABLED).equals(desc)) {
                                Intent intent = NormalActivity.newOnlineQuizIntent(context, msgId, mUserId, child.getExtensionData(), groupNumber);
                                context.startActivity(intent);
                            } else {
                                Intent intent = NormalActivity.newOnlineQuizResultIntent(context, msgId, mUserId);
                                context.startActivity(intent);
                            }

                        }
                    } else if ("1181".equals(messageType)) {
                        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                        searchParams.setSearchType(7);
                        searchParams.setMessageType(messageType);
                        // An empty title falls back to the default essay title string. The sender
                        // id is added only when it is non-empty, under the key spelled exactly
                        // "messaeg_from_user_id", which the reading screen must use unchanged.
                        if (!StringUtils.isEmpty(child.getTitle())) {
                            searchParams.setTitle(child.getTitle());
                        } else {
                            searchParams.setTitle(context.getString(R.string.default_model_essay_detial_tittle));
                        }
                        searchParams.setMsgId(child.getMsgId());
                        Intent intent = NormalActivity.newModelEssayIntent(context, searchParams);
                        if (!StringUtils.isEmpty(child.getFromUserId())) {
                            intent.putExtra("messaeg_from_user_id", child.getFromUserId());
                        }
                        context.startActivity(intent);
                    }else if ("1196".equals(messageType)) {
                        // Only group type "5" opens the submit detail, using the app name that
                        // ContentQueries finds for this type and user. Other group types pass the
                        // message to the listener.
                        if("5".equals(groupType)){
                            String mPentName = ContentQueries.AppRecord.queryNameByType(context, messageType, mUserId);
                            Intent intent = SubmitDetailFragment.newIntent(context, child.getMsgId(), groupNumber, messageType, mPentName, groupType);
                            context.startActivity(intent);
                        }else {
                            listener.onMessageAction(child);
                        }
                    } else if ("120602".equals(messageType)) {
                        // When the extension data is empty, the extension must be a JSON object
                        // holding a string "winBidCompany". A missing key makes getAsString run on
                        // null and throw. That value becomes "text" and the message id becomes
                        // "grade_id". Otherwise the extension data is used as the id for the year
                        // statistics screen.
                        String extension = child.getExtensionData();
                        if(StringUtils.isEmpty(extension)){
                            String extensionType = child.getExtension();
                            JsonObject jsonObject = new JsonParser().parse(extensionType).getAsJsonObject();
                            String  identifier =jsonObject.get("winBidCompany").getAsString();
                            Intent intent = NormalActivity.newCompanyIntent(context, groupId, groupNumber, groupName, groupType);
                            intent.putExtra("text",identifier);
                            intent.putExtra("grade_id",child.getMsgId());
                            context.startActivity(intent);
                        }else {
                            Intent intent = NormalActivity.newYearStatisticsIntent(context, groupId, groupNumber, groupType, groupName, extension);
                            context.startActivity(intent);
                        }
                    } else if ("120601".equals(messageType)) {
                        // Opens only when the extension data is empty. The extension must be a
                        // JSON object with a "company" key. groupId must be a decimal number,
                        // because Long.parseLong throws NumberFormatException for anything else.
                        if(StringUtils.isEmpty(child.getExtensionData())) {
                            String extensionType = child.getExtension();
                            JsonObject jsonObject = new JsonParser().parse(extensionType).getAsJsonObject();
                            String identifier = jsonObject.get("company").getAsString();
                            Intent intent = CreateGroup.newIntent(context);
                            intent.putExtra("text", identifier);
                            intent.putExtra("grade_id", child.getMsgId());
                            CreateGroup.putParentInfo(intent, Long.parseLong(groupId), groupName);
                            CreateGroup.putParentGroupNumber(intent, groupNumber);
                            context.startActivity(intent);
                        }
                    } else if ("1093".equals(messageType)) {
                        // Outside the user loop, mUserId must be non-null here, because equals is
                        // called on it. The sender gets the plan detail with the extension. Others
                        // get the approval screen with the reference id and the sender id.
                        if (fromUserLoop || mUserId.equals(child.getFromUserId())) {
                            Intent intent = NormalActivity.newPlanDetailIntent(context, groupNumber, groupId,"1093",
                                    groupName, mUserId, child.getMsgId(), child.getExtension(), CrmPlanDetailFragment.class);
                            context.startActivity(intent);
                        } else {
                            Intent intent = NormalActivity.newPlanApproveIntent(context, child.getMsgId(), child.getExtension(), child.getTitle(), child.getRefId(), child.getFromUserId(), groupName, groupNumber, ProjectPlanDetailFragment.class, groupType);
                            context.startActivity(intent);
                        }
                    } else if ("122104".equals(messageType)) {
                        listener.onMessageAction(child);
                    } else if ("1187".equals(messageType) ||
                            "1067".equals(messageType)) {
                        listener.onMessageAction(child);
                    } else if ("108501".equals(messageType)) {
                        // Editing is allowed inside the user loop or for the sender. Everyone else
                        // sees the same detail screen with can_modify set to false.
                        Intent intent = NormalActivity.newEditableDetailIntent(context, groupName, groupNumber, child.getMsgId(), child.getFromUserId(), groupType);
                        intent.putExtra("can_modify", fromUserLoop || StringUtils.isSameOrEqual(mUserId, child.getFromUserId()));
                        context.startActivity(intent);
                    } else if ("1186".equals(messageType)) {
                        listener.onMessageAction(child);
                    } else if ("1208".equals(messageType)) {
                        // The extension must parse to a DataRecord whose type is "2" or "1". Other
                        // types open nothing. For type "2", an unread recipient not in subtype "2"
                        // gets the extension screen, and everyone else gets the dictation detail
                        // filtered to the sender, or unfiltered when the sender id is empty.
                        String extension = child.getExtension();
                        if (!StringUtils.isEmpty(extension)) {
                            DataRecord data = DataRecord.parse(extension);
                            if (data != null) {
                                String dataType = data.getType();
                                if (!StringUtils.isEmpty(dataType)) {
                                    if ("2".equals(data.getType())) {
                                        Intent temp = null;
                                        if (!"2".equals(mSubType) && !StringUtils.nullSafeEquals(mUserId, child.getFromUserId())
                                                && child.getReaded() != Constants.YesNoFlag.ENABLED.intValue()) {
                                            temp = NormalActivity.createExtensionIntent(context, groupId, groupNumber, groupName, groupType, messageType,
                                                    data.getType(), child.getExtensionType(), child.getMsgId());
                                        } else {
                                            String userId = null;
                                            if (!StringUtils.isEmpty(child.getFromUserId())) {
                                                userId = child.getFromUserId();
                                            }
                                            SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName, userId);
                                            searchParams.setSearchType(7);
                                            searchParams.setMsgId(child.getMsgId());
                                            searchParams.setMessageType(messageType);
                                            temp = DictationDetailFragment.newIntent(context, searchParams);
                                        }
                                        if (temp != null) {
                                            context.startActivity(temp);
                                        }
                                    } else if ("1".equals(data.getType())) {
                                        // For type "1", subtype "2" or the sender gets the reply
                                        // detail tagged with 1208. Other users get the dictation
                                        // answer result once they have read it, and the extension
                                        // screen before that. For example, an unread recipient
                                        // opens the extension screen.
                                        String fromUserId = child.getFromUserId();
                                        int readed = child.getReaded();
                                        Intent temp = null;
                                        if ("2".equals(mSubType) || StringUtils.isSameOrEqual(fromUserId, mUserId)) {
                                            temp = NormalActivity.newReplyDetailIntent(context, child.getMsgId(), groupNumber);
                                            temp.putExtra("message_type", messageType);
                                        } else {
                                            if (Constants.YesNoFlag.ENABLED.intValue() == readed) {
                                                temp = NormalActivity.buildDictationAnswerResultIntent(context, child.getMsgId(), groupNumber, groupName, messageType);
                                            } else {
                                                temp = NormalActivity.createExtensionIntent(context, groupId, groupNumber, groupName, groupType, messageType,
                                                        data.getType(), child.getExtensionType(), child.getMsgId());
                                            }
                                        }
                                        if (temp != null) {
                                            context.startActivity(temp);
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("1192".equals(messageType)) {
                        // An empty extension, or one that does not parse to a DataRecord, ends the
                        // call with nothing opened. The message's remark is used as the public
                        // marker, separately from the record's own public flag.
                        String extension = child.getExtension();
                        if (StringUtils.isEmpty(extension)) {
                            return;
                        }
                        DataRecord dataRecord = DataRecord.parse(extension);
                        if (dataRecord == null) {
                            return;
                        }
                        String templateId = dataRecord.getTemplateId();
                        String isAnonymous = dataRecord.getIsAnonymous();
                        String isPublic = child.getRemark();
                        // The owner is either the sender or the user named in the record. With a
                        // blank remark and a template id, the owner gets the template screen.
                        // Otherwise the owner gets the submission list, which receives both the
                        // sender id and the record's user id.
                        if (StringUtils.nullSafeEquals(mUserId, child.getFromUserId()) || StringUtils.nullSafeEquals(mUserId, dataRecord.userId)) {
                            if (!StringUtils.isNotBlank(isPublic) && !StringUtils.isEmpty(templateId)) {
                                Intent intent = NormalActivity.buildTemplateIntent(context, templateId, child.getMsgId(), groupNumber, groupName, messageType, true, type, groupId, groupType);
                                context.startActivity(intent);
                            } else {
                                Intent intent = NormalActivity.openTemplateSubmission(context, groupId, groupNumber, groupType, groupName, type, templateId, isAnonymous,
                                        isPublic, child.getFromUserId(), child.getMsgId(), child.getType(), dataRecord.userId);
                                context.startActivity(intent);
                            }
                        } else {
                            // Other users of a record whose public flag is not "1" get the
                            // greeting screen built from a non-empty remark. With an empty remark,
                            // they get the template screen when a template id and a message id
                            // exist, and the listener otherwise.
                            if (!StringUtils.isSameIgnoreCase(dataRecord.getIsPublic(), "1")) {
                                if (!StringUtils.isEmpty(isPublic)) {
                                    Intent intent;
                                    if (!StringUtils.isEmpty(child.getRemark())) {
                                        intent = NormalActivity.newGreetingIntent(context, child.getRemark(), groupNumber, groupName, "", messageType);
                                        context.startActivity(intent);
                                    }
                                } else {
                                    if (!StringUtils.isEmpty(templateId) && child.getMsgId() != null) {
                                        Intent intent = NormalActivity.buildTemplateIntent(context, templateId, child.getMsgId(), groupNumber, groupName, messageType, true, type, groupId, groupType);
                                        context.startActivity(intent);
                                    } else {
                                        listener.onMessageAction(child);
                                    }
                                }
                            } else {
                                // For a public record, a non-blank remark opens the submission
                                // list. Otherwise the template screen opens, even when the
                                // template id is empty.
                                if (StringUtils.isNotBlank(isPublic)) {
                                    Intent intent = NormalActivity.openTemplateSubmission(context, groupId, groupNumber, groupType, groupName, type, templateId, isAnonymous,
                                            isPublic, child.getFromUserId(), child.getMsgId(), child.getType(), dataRecord.userId);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = NormalActivity.buildTemplateIntent(context, templateId, child.getMsgId(), groupNumber, groupName, messageType, true, type, groupId, groupType);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    } else if ("1058".equals(messageType)) {
                        // The remark is parsed as appraise JSON. With more than one user, a
                        // Message built from the remark, the title and the id opens the child
                        // selection, and the call returns. Long.valueOf throws for a message id
                        // that is not numeric. With one user or none, the cookbook detail opens.
                        if (StringUtils.isNotBlank(child.getRemark())){
                            List<Praise> praises = Message.AppraiseInfo.fromJsonString(child.getRemark()).getUsers();
                            if (praises != null && praises.size() > 1) {
                                Message message = new Message();
                                message.setRemark(child.getRemark());
                                message.setId(Long.valueOf(child.getMsgId()));
                                message.setTitle(child.getTitle());
                                Intent intent = CookSelectChildFragment.newIntent(context, message, groupId, groupNumber, groupName, groupType);
                                context.startActivity(intent);
                                return;
                            }
                        }
                        Intent intent = CookBookDetailFragment.newIntent(context, mUserId, child.getMsgId(), groupNumber);
                        context.startActivity(intent);

                    } else if ("1055".equals(messageType)) {
                        String extension = child.getExtension();
                        int enrollAuditor = 0;
                        // A non-blank extension may parse to a record with an auditor flag. A
                        // missing record or flag counts as not an auditor. Auditors and the sender
                        // see the audit list, and others see the web page.
                        if (StringUtils.isNotBlank(extension)) {
                            DataRecord dataRecord = DataRecord.parse(extension);
                            if (dataRecord != null && dataRecord.getIsAuditor() != null) {
                                enrollAuditor = dataRecord.getIsAuditor().intValue();
                            }
                        }


                        // The auditor flag is compared as text, so the value 1 becomes "1" and
                        // matches. For example, isAuditor 1 opens the audit list, while 0 or a
                        // missing flag opens the web page unless the user is the sender. The web
                        // page gets the type code and the group number and has sharing disabled.
                        if (StringUtils.nullSafeEquals(mUserId, child.getFromUserId()) || StringUtils.nullSafeEquals(String.valueOf(enrollAuditor), "1")) {
                            Intent intent = PublishEnterAuditStateListFragment.buildIntent(context, child.getMsgId());
                            context.startActivity(intent);
                        } else {
                            Intent intent = ViewWebPage.createIntent(context, null, child.getExtensionType());
                            intent.putExtra("message_type", child.getType());
                            intent.putExtra("group_number", groupNumber);
                            ViewWebPage.disableShare(intent);
                            context.startActivity(intent);
                        }
                    } else if ("122001".equals(messageType)) {
                        // The extension is passed unchanged as the back-pay data, along with the
                        // group fields and the type code.
                        Intent intent = PublishBackPayFragment.newIntent(context, groupId, groupNumber, groupType, groupName, messageType, child.getExtension());
                        context.startActivity(intent);
                    } else if ("121901".equals(messageType)) {
                        Intent intent = NormalActivity.newScopeIntent(context, groupId, groupNumber, groupType, groupName);
                        // The extension is passed as the "address" extra to the scope screen.
                        intent.putExtra("address", child.getExtension());
                        context.startActivity(intent);
                    } else if ("1228".equals(messageType)) {
                        // IpBroadcastDetailsFragment.launch starts its own screen from the group
                        // id, the group number and the message id.
                        IpBroadcastDetailsFragment.launch(context, groupId, groupNumber, child.getMsgId());
                    } else if ("1248".equals(messageType) || "1177".equals(messageType)) {
                        context.startActivity(ViewOfficalAccountMessage.createIntent(context, groupId, groupNumber, groupType, groupName, child.getMsgId(), msgUri, readOnly));
                    } else if ("1161".equals(messageType) || "1163".equals(messageType)) {
                        // Codes 1161 and 1163 open the group content screen with its boolean fixed
                        // to true. The caller's readOnly flag and the message URI are passed
                        // through.
                        context.startActivity(NormalActivity.buildGroupContentIntent(context, groupId, groupNumber, groupType, groupName, child.getMsgId(), true, msgUri, readOnly));
                    } else if ("125201".equals(messageType)) {
                        // The sport measurement screen starts itself and receives only the
                        // extension data.
                        SportMeasureDetailsFragment.start(context, child.getExtensionData());
                    } else if ("1265".equals(messageType)) {
                        // A msgType of "1" opens the payment situation screen with 0 as its
                        // numeric argument. "2" and every other string open the payment detail
                        // screen. The switch dereferences the msgType string, so a null value
                        // throws NullPointerException.
                        switch (child.getMsgType()) {
                            case "1":
                                context.startActivity(PaymentSituationFragment.newIntent(context, groupNumber, child.getMsgId(), 0, groupName));
                                break;
                            case "2":
                            default:
                                String extension = child.getExtension();
                                double parentLeaveAmount = 0;
                                try{
                                    // Any parse failure leaves the amount at 0 and prints the
                                    // stack trace. For example, "12.5" passes 12.5, while "" or
                                    // "abc" passes 0.
                                    parentLeaveAmount = Double.valueOf(extension);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                context.startActivity(PaymentDetailFragment.newIntent(context, child.getMsgId(), parentLeaveAmount, groupNumber));
                                break;
                        }
                    }else if("1255".equals(messageType)){
                        // The clock detail gets the group fields and the message id bundled into
                        // one ParameterEntity.
                        Intent intent = ClockDetailFragment.createIntent(context, ParameterEntity.builder().setGroupId(groupId).setGroupName(groupName).setGroupNumber(groupNumber).setGroupType(groupType).setMessageId(child.getMsgId()).build());
                        context.startActivity(intent);
                    }else if("1169".equals(messageType)){
                        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                        searchParams.setMsgId(child.getMsgId());
                        searchParams.setMessageType(messageType);
                        searchParams.setSearchType(7);
                        // The search-changed notification is always sent before the paper detail
                        // opens. This happens whatever the caller's type.
                        Utility.notifySearchMessageChanged(context.getApplicationContext());
                        Intent intent = NormalActivity.newPaperDetailIntent(context, searchParams);
                        context.startActivity(intent);
                    }else if("1257".equals(messageType)){
                        int status = child.getReaded();
                        // The entity also carries the msgType and the icon value, which the three
                        // relay screens read. A readed value equal to DISABLED opens a commit
                        // screen: the plain one for msgType "1", the question one otherwise. Any
                        // other value opens the relay detail.
                        ParameterEntity parameterEntity = ParameterEntity.builder().setGroupId(groupId).setGroupName(groupName).setGroupNumber(groupNumber).setGroupType(groupType).setMessageId(child.getMsgId()).setType(child.getMsgType()).setIconValue(child.getVbandIconValue()).build();
                        if(Constants.YesNoFlag.DISABLED.equals(status)){
                            String msgType = child.getMsgType();
                            if(String.valueOf(1).equals(msgType)){
                                context.startActivity(CommitRelayFragment.createIntent(context, parameterEntity));

                            }else{
                                context.startActivity(CommitRelayQuestionFragment.createIntent(context, parameterEntity));

                            }
                        }else{
                            context.startActivity(RelayDetailFragment.createIntent(context, parameterEntity));
                        }
                    }else if("1016".equals(messageType)||"1006".equals(messageType)
                              || "1051".equals(messageType) || "1292".equals(messageType)||"1011".equals(messageType)){
                        // These five codes open the same official-account message view as 1248 and
                        // 1177. The caller's readOnly flag is passed through.
                        context.startActivity(ViewOfficalAccountMessage.createIntent(context, groupId, groupNumber, groupType, groupName, child.getMsgId(), msgUri, readOnly));
                    } else if ("1096".equals(messageType) || "1138".equals(messageType)) {
                        // The extension type is preferred, with the extension data as fallback.
                        // When both are empty, the tap does nothing.
                        String extension = child.getExtensionType();
                        if (StringUtils.isEmpty(extension)) {
                            extension = child.getExtensionData();
                        }
                        if (!StringUtils.isEmpty(extension)) {
                            UIAction.openWebPage(baseResponseFragment, context, extension, null, false);
                        }
                    } else if ("1233".equals(messageType)) {
                        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                        searchParams.setSearchType(2);
                        searchParams.setSearchType(7);
                        searchParams.setMsgId(child.getMsgId());
                        searchParams.setMessageType("1233");
                        searchParams.setGroupNumber(groupNumber);
                        searchParams.setTitle(context.getString(R.string.ai_english_word_title));
                        Intent intent = null;
                        // Subtypes "3" and "4" get the renewal search. All others get the plain
                        // message search, both showing the word title for 1233.
                        if("4".equals(mSubType) || "3".equals(mSubType)) {
                            intent = SearchRenewalFragment.newIntent(context, searchParams);
                        } else {
                            intent = SearchMessage.createIntentWithOptions(context, searchParams);
                        }
                        context.startActivity(intent);
                    } else if ("1232".equals(messageType)) {
                        SearchMessageFragment.SearchOptions searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                        searchParams.setSearchType(7);
                        searchParams.setMsgId(child.getMsgId());
                        searchParams.setMessageType("1232");
                        searchParams.setTitle(context.getString(R.string.ai_english_article_title));
                        searchParams.setGroupNumber(groupNumber);
                        Intent intent = null;
                        // Same choice as 1233, made for 1232 with the article title.
                        if("4".equals(mSubType) || "3".equals(mSubType)) {
                            intent = SearchRenewalFragment.newIntent(context, searchParams);
                        } else {
                            intent = SearchMessage.createIntentWithOptions(context, searchParams);
                        }
                        context.startActivity(intent);
                    } else if ("123301".equals(messageType)) {
                        // The extension is parsed into a DataRecord, whose user id and hard words
                        // go to the word review. The starting value is fixed at 0.
                        DataRecord dataRecord = DataRecord.parse(child.getExtension());
                        Intent intent = WordReviewFragment.newIntent(context, dataRecord.userId, dataRecord.getHardWords(), 0, child.getMsgId(), groupNumber);
                        context.startActivity(intent);
                    } else if ("1286".equals(messageType)) {
                        Intent intent = PatrolClassResultFragment.createIntent(context, child.getMsgId());
                        context.startActivity(intent);
                    } else if("128302".equals(messageType)) {

                        // A remark of "1" passes false. Any other value, including null, passes
                        // true.
                        Intent intent = SchoolAffairsEvaluationFragment.newIntent(context, !"1".equals(child.getRemark()));
                        context.startActivity(intent);
                    } else if("128801".equals(messageType)) {
                        ReportPage.ReportTable.ReportItem.ReportItemParams reportItem = new ReportPage.ReportTable.ReportItem.ReportItemParams();
                        // The extension data is used as both the start date and the end date, so
                        // the report covers one day. The report opens under app type "1288", with
                        // the name from the user's app record for that type, or null when none is
                        // found. The same value is also converted from its compact date form to
                        // the display form for the title.
                        String statisticsData = child.getExtensionData();
                        reportItem.setStartDate(statisticsData);
                        reportItem.setEndDate(statisticsData);
                        reportItem.setType(String.valueOf(1));
                        String itemParams = reportItem.toJson();
                        ContentQueries.AppRecord record = ContentQueries.AppRecord.findByUserAndType(context, mUserId, "1288");
                        Intent intent = CommonReportsContainerFragment.buildIntent(context,
                                "1288", groupNumber, itemParams, record != null ? record.getName() : null, groupType, groupName, groupId, DateTimeUtil.formatDate(DateTimeUtil.parseCompactDate(statisticsData)));
                        context.startActivity(intent);
                    } else {
                        // 带链接的消息打开网页，其余类型交给监听器处理
                        if (child.getLinkInfo() != null) {
                            // The link is parsed from the link JSON, although the check above was
                            // on getLinkInfo(). A null parse result opens nothing, and a parsed
                            // link opens its url with an empty title.
                            Message2.Link link = Message2.Link.parse(child.getLinkJson());
                            if (link != null) {
                                context.startActivity(ViewWebPage.createIntent(context, "", link.url));
                            }
                        } else if ("1020".equals(messageType)) {
                            listener.onMessageAction(child);
                        } else {
                            listener.onMessageAction(child);
                        }
                    }
                }
            }
        }
    }

}
