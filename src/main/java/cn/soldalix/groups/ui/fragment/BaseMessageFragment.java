/*
 * Shared base for group message screens: it turns taps on message cards, attachments, replies,
 * topics and links into new screens, confirmation dialogs, action menus and server requests.
 * showMessageMenu decides which numbered entries a message's menu offers from its type, status and
 * the viewer's role, and onMessageMenuClick carries out the chosen entry by the same id. Requests
 * that pass a WeakRefResponseListener wrapping the fragment report back to onResponse, which
 * switches on the request id and falls back to the parent class. Several fields (signInMessage,
 * meetingMessage, topMessage, pendingCategoryId, pendingId, position) are stored before a dialog,
 * menu or request and read when the user confirms or the answer arrives, so they must be set
 * first. Subclasses supply the list mode, list URI and MessageManager, and may override hooks such
 * as canForward, canShare, canReport, isFromDetail, handleCardAction and onDataChanged.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import cn.soldalix.architecture.approval.ApprovalCommendFragment;
import cn.soldalix.architecture.approval.ApprovalReplyFragment;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.comm.action.MessageActionHelper;
import cn.soldalix.architecture.crm.approval.PublishWorkOrderFragment;
import cn.soldalix.architecture.crm.contract.EditApproveContractFragment;
import cn.soldalix.architecture.crm.open_an_account.OpenAnAccountExecuteFragment;
import cn.soldalix.architecture.crm.authorize.AuthorizeProductFragment;
import cn.soldalix.architecture.crm.purchase.PublishPurchaseFragment;
import cn.soldalix.architecture.form.FormDetailFragment;
import cn.soldalix.architecture.meeting.PublishMeetingFragment;
import cn.soldalix.architecture.recite.ReciteDetailFragment;
import cn.soldalix.architecture.recitation.ReciteSelectChildFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.config.FeatureConfig;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.EvaluationManager;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.LockManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ReplySender;
import cn.soldalix.groups.logic.SchoolManager;
import cn.soldalix.groups.logic.ShareHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.MGContract;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ContentQueries.GroupMember;
import cn.soldalix.groups.logic.content.ContentQueries.BaseRecord;
import cn.soldalix.groups.logic.content.ContentQueries.MarkNotifier;
import cn.soldalix.groups.logic.content.ContentQueries.NoticeRecord;
import cn.soldalix.groups.logic.content.ContentQueries.MsgExtRecord;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.MessageItem;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.ActionResp;
import cn.soldalix.groups.logic.transport.data.AddressInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DesignationMember;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.ItemInfo;
import cn.soldalix.groups.logic.transport.data.LockBindData;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageResp;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.data.PriceInfo;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.RecitationInfo;
import cn.soldalix.groups.logic.transport.data.RecommendContent;
import cn.soldalix.groups.logic.transport.data.RecommendInfo;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.RewardInfo;
import cn.soldalix.groups.logic.transport.data.TopicResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ChannelMain;
import cn.soldalix.groups.ui.Example;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ReadMember;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseRequestFragment;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.LikeAnimationPopup;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.ui.view.QuestionView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.ReturnView;
import cn.soldalix.groups.ui.view.TaskTimeView;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.VideoView;
import cn.soldalix.groups.ui.view.AppAlertDialog;
import cn.soldalix.groups.utils.AttachmentOpener;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.GeoDistance;
import cn.soldalix.groups.utils.ItemClickHelper;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LogUtil;
import cn.soldalix.groups.utils.FileOpenHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.baidu.location.BDLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The many listener interfaces let message views hand this fragment in as their listener; the
 * interface methods further down translate those callbacks into the same request and navigation
 * helpers used by the menus.
 */
public abstract class BaseMessageFragment extends BaseRequestFragment implements
        MessageActionHelper.Callback,
        ApprovalView.OnApprovalListener, ApprovalView.OnStatusListener, AttachmentsView.OnAttachmentClickListener,
        QuestionView.OnRuleChangeListener,
    ReplyListView.OnReplyLongClickListener, ReturnView.OnReturnListener, TaskTimeView.OnTaskTimeListener,
        VideoView.OnVideoClickListener, ActionMenu.OnItemClickListener, ItemClickHelper.Listener {

    /**
     * Menu of recommendation categories, built lazily by showCategoryMenu with this fragment as
     * listener, so its clicks arrive in onItemClick, where item id 1000 is the cancel entry and
     * every other item carries its CategoryResp.Category as data.
     */
    private ActionMenu categoryDialog;

    /**
     * Pin-duration menu built once in showTopMenu; each item's data is the Integer duration code
     * that onItemClick turns into the topType text for setTop.
     */
    protected ActionMenu topMenu;
    /**
     * Message a pin or unpin applies to; showTopMenu and message menu entry 14 set it before
     * setTop reads it, and setTop does nothing while it is null.
     */
    protected MessageItem topMessage;

    /**
     * Fallback message id for sendMediaReply when replyTargetMsgId is empty; an empty value or one
     * containing ":" makes sendMediaReply drop the reply.
     */
    protected String defaultReplyMsgId;

    /**
     * groupId, groupNumber, groupName and groupType identify the current group and are copied into
     * the intents built here; groupNumber is also the key passed to the message, category, lock
     * and file requests.
     */
    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    /**
     * Compared against fixed codes such as "23", "9", "5", "8", "10" and "12" to "14" to enable or
     * hide menu entries, read lists and video options.
     */
    protected String groupType;
    protected String extraParam;
    protected String extraValue;
    /**
     * Widens what the viewer may do: it adds pin, deadline, edit, delete and disclosure entries in
     * showMessageMenu, opens recitation details, and allows deleting other users' replies.
     */
    protected boolean isManager;
    /**
     * Per-message action menu; showMessageMenu reuses it after clearing old items, and
     * onDestroyView releases it and sets it back to null.
     */
    protected ActionMenu messageMenu;
    /**
     * Last confirmation dialog opened by message menu entry 3; a new dialog replaces it on every
     * such click, and onDestroyView dismisses it if it is still showing.
     */
    protected AppAlertDialog confirmDialog;
    /**
     * Passed to MessageActionHelper and the official account viewer; in openAnswerDetail a
     * publisher goes to the mode 7 search detail list rather than the single answer screen.
     */
    protected boolean isPublisher = false;

    /**
     * Created on the first share call and released in onDestroyView.
     */
    protected ShareHelper shareHelper;

    /**
     * Join menu for meetings, built once in showMeetingMenu: id 0 confirms joining, id 1 cancels
     * joining, id 2 closes the menu.
     */
    protected ActionMenu meetingMenu;

    /**
     * Meeting that replyMeeting answers; set by showMeetingMenu, or by onMoreActionClick for a
     * type "1040" message.
     */
    protected MessageItem meetingMessage;
    /**
     * Viewer role code; "2" and "3" are checked in this class to open fuller views, start the star
     * coin flow, or show the hide entry.
     */
    protected String userType;

    /**
     * Message a sign-out refers to; onMoreActionClick stores it for type "1033".
     * checkSignOutCategory and submitSignOut read it without a null check, so signOut must come
     * after that store.
     */
    protected MessageItem signInMessage;
    /**
     * The reply chosen by the last long press; onReplyLongClick sets both ids and reply menu entry
     * 2 passes them to deleteReply.
     */
    protected String selectedReplyId;
    protected String selectedReplyMsgId;

    /**
     * Target of the next media reply: the message id, and optionally the user being answered and
     * that user's display name.
     */
    protected String replyTargetMsgId;
    protected String replyTargetUserId;
    protected String replyTargetUserName;
    /**
     * Copy and delete menu for replies, reused and cleared on each long press.
     */
    protected ActionMenu replyMenu;
    /**
     * Text of the long-pressed reply, copied to the clipboard by reply menu entry 1.
     */
    private String copyText;
    protected MessageItem currentMessage;

    /**
     * Animation shown over the favorite button when a message becomes a favorite; created on first
     * use.
     */
    protected LikeAnimationPopup favoritePopup;

    /**
     * Category list last given to showCategoryMenu; once it holds items, showRecommendCategories
     * shows it directly and loads nothing.
     */
    private List<CategoryResp.Category> categories;

    /**
     * Message id a chosen category will be recommended for; set by showRecommendCategories and
     * read by recommendToCategory, which sends nothing while it is empty.
     */
    private String pendingCategoryId;

    /**
     * The completion dialog is built once; pendingId and pendingType are rewritten on each
     * showCompleteConfirm call, so the shared OK listener submits the latest card.
     */
    private AppAlertDialog completeConfirmDialog;
    private String pendingId;
    private String pendingType;

    /**
     * Close-notice dialog built once by message menu entry 19; its OK listener reads
     * closeNoticeMessage at click time, which that entry refreshes before showing.
     */
    private AppAlertDialog closeNoticeDialog;
    private MessageItem closeNoticeMessage;
    /**
     * Created on the first type "1196" card button press and reused afterwards.
     */
    private EvaluationManager evaluationManager;
    /**
     * Dismiss-forever dialog, built once; its OK listener reads dismissMsgId at click time.
     */
    private AppAlertDialog dismissConfirmDialog;
    private String dismissMsgId;
    /**
     * QR saved dialog, built once in showQrSavedDialog.
     */
    private MgAlertDialog qrSavedDialog;
    /**
     * Location from the last signOut call; checkSignOutDistance parses its latitude and longitude
     * strings as doubles.
     */
    private Position position;

    /**
     * Menu of evaluation relations from the 9996 response; each item carries a grade id.
     */
    private ActionMenu gradeMenu;
    /**
     * True while a reply deletion waits for the server; onResponse hides the progress for request
     * 1033 only while it is set, and onRefreshComplete resets it.
     */
    private boolean pendingRefresh;

    /**
     * Recommends a message to the screen. Type "1005" goes through sendMessage as an update with
     * action "1" against the list URI, and the item's recommend state is set to "1" locally before
     * any reply arrives; other types call recommendToScreen with the group number and state "1".
     * For type "1005" msgId must parse as a long, or Long.parseLong throws NumberFormatException.
     */
    private void recommendToScreen(MessageItem msg, String msgId, String type) {
        if ("1005".equals(type)) {
            Message message = new Message();
            message.setType(type);
            message.setId(Long.valueOf(Long.parseLong(msgId)));
            message.setAction("1");
            msg.setRecommendState("1");
            getMessageManager().sendMessage(message, getUserId(), getMode(), new WeakRefResponseListener(this), getListUri());
        } else {
            getMessageManager().recommendToScreen(groupNumber, msgId, "1", null, getUserId(), new WeakRefResponseListener(this));
        }
        showProgress(R.string.submitting_data, false);
    }

    /**
     * Second step of sign-out: finds the category of signInMessage in the type "14" category list,
     * and its extension decides where the allowed addresses come from. Extension "1" reads the
     * "m_school_address" records of this group's parent, "2" reads the "m_client_address" records
     * of the first group named in the sign-in content, and both hand the addresses to
     * checkSignOutDistance. A failed response, an empty list, an unknown category or extension, or
     * a missing record on the way ends with the sign_out_fail_toast.
     */
    private void checkSignOutCategory(CategoryResp resp) {
        if (resp != null && resp.getCode() == 1) {
            List<CategoryResp.Category> list = resp.getCategories();
            if (list != null && !list.isEmpty()) {
                String categoryId = signInMessage.getCategoryId();
                CategoryResp.Category category = null;
                for (CategoryResp.Category c : list) {
                    // Ids are matched as text: a category id of 12L matches a categoryId of "12";
                    // categories with a null id are skipped.
                    if (c.getId() != null && String.valueOf(c.getId()).equals(categoryId)) {
                        category = c;
                        break;
                    }
                }
                if (category == null) {
                    showShortToastRes(R.string.sign_out_fail_toast);
                    return;
                }
                String extension = category.getExtension();
                if ("1".equals(extension)) {
                    // The GroupInfo2 row returned for groupNumber supplies the parent id; without
                    // a parent id the school lookup cannot start and the fail toast is shown.
                    GroupInfo2 group = GroupInfo2.updateLsToCanceled(getActivity(), MGContract.Groups.CONTENT_URI, groupNumber, getUserId());
                    if (group != null && !StringUtils.isEmpty(group.getParentId())) {
                        // The parent row, fetched with "5", supplies the number whose extension
                        // records hold the school addresses.
                        GroupInfo2 school = GroupInfo2.updateContent(getActivity(), MGContract.Groups.CONTENT_URI,
                                group.getParentId(), getUserId(), "5");
                        if (school != null && !StringUtils.isEmpty(school.getNumber())) {
                            ArrayList<MsgExtRecord> attendances = MsgExtRecord.queryEntities(getActivity(), school.getNumber(),
                                    new String[]{"m_school_address"}, getUserId());
                            // Only null fails here; an empty list still reaches
                            // checkSignOutDistance, whose loop finds no match and shows the same
                            // fail toast.
                            if (attendances == null) {
                                showShortToastRes(R.string.sign_out_fail_toast);
                                return;
                            }

                            checkSignOutDistance(attendances);
                            return;
                        }
                    }
                    showShortToastRes(R.string.sign_out_fail_toast);
                    return;
                } else if ("2".equals(extension)) {
                    String content = signInMessage.getContent();
                    if (StringUtils.isEmpty(content)) {
                        showShortToastRes(R.string.sign_out_fail_toast);
                        return;
                    }
                    // The sign-in message content is parsed as a DesignationMember; only its first
                    // group is used, and that group must have a number.
                    DesignationMember member = DesignationMember.parse(content);
                    if (member == null) {
                        showShortToastRes(R.string.sign_out_fail_toast);
                        return;
                    }
                    List<GroupInfo> attendanceGroups = member.getGroups();
                    GroupInfo info;
                    if (attendanceGroups != null && !attendanceGroups.isEmpty() &&
                            (info = attendanceGroups.get(0)) != null && !StringUtils.isEmpty(info.getNumber())) {
                        List<MsgExtRecord> attendances = MsgExtRecord.queryEntities(getActivity(), info.getNumber(),
                                new String[]{"m_client_address"}, getUserId());
                        // Unlike the extension "1" path, an empty address list is rejected here
                        // before the distance check.
                        if (attendances == null || attendances.isEmpty()) {
                            showShortToastRes(R.string.sign_out_fail_toast);
                            return;
                        }
                        checkSignOutDistance(attendances);
                        return;
                    }
                    showShortToastRes(R.string.sign_out_fail_toast);
                    return;
                } else {
                    showShortToastRes(R.string.sign_out_fail_toast);
                    return;
                }
            } else {
                showShortToastRes(R.string.sign_out_fail_toast);
            }
        } else {
            showShortToastRes(R.string.sign_out_fail_toast);
        }
    }

    /**
     * Sends the viewer's meeting answer for meetingMessage: menu item id 1 sends status "5", any
     * other id sends "4". Nothing is sent when no meeting with an id was stored.
     */
    private void replyMeeting(ActionMenu.Item item, BDLocation location) {
        if (meetingMessage != null && !StringUtils.isEmpty(meetingMessage.getMsgId())) {
            String status = 1 == item.getId() ? "5" : "4";
            hideSoftInput();
            MessageManager.getInstance(getActivity().getApplicationContext())
                    .replyMeeting(groupNumber, new String[]{meetingMessage.getMsgId()}, getUserId(), getMode(),
                            getListUri(), status, new WeakRefResponseListener(this));
            showLoading(R.string.loading_data);
        }
    }

    /**
     * 永久隐藏确认框
     */
    private void showDismissForeverDialog(String msgId) {
        // Relies on messageMenu existing, as it does when reached from message menu entry 5; the
        // menu is closed so the dialog does not sit on top of it.
        if (messageMenu.isShowing()) {
            messageMenu.dismiss();
        }
        // The dialog and its OK listener are created once, so the id lives in a field read at
        // click time; reopening the dialog for another message only rewrites it.
        dismissMsgId = msgId;
        if (dismissConfirmDialog == null) {
            dismissConfirmDialog = UIAction.createAlertDialog(getActivity());
            dismissConfirmDialog.setMessageGravity(Gravity.CENTER);
            dismissConfirmDialog.setMessageText(getString(R.string.dismiss_forever_confirm));
            dismissConfirmDialog.setDialogButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            dismissConfirmDialog.setDialogButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String number = groupNumber;
                    // dismissForever works on local data; when it reports success, observers of
                    // the group's messages URI are notified so the list reloads.
                    if (number != null && MessageManager.dismissForever(getActivity(), number, dismissMsgId, getUserId())) {
                        getActivity().getContentResolver().notifyChange(MessageManager.getMessagesUri(number), null);
                    }
                }
            });
        }
        dismissConfirmDialog.show();
    }

    /**
     * Opens a recitation card. The recite type is the value of the first reciteTypes entry, or
     * info.getType() when that list is empty. Type "1" first tries the star coin flow, then sends
     * an unmarked viewer who is not manager, author or userType "2" to the recitation entry
     * screen, and everyone else to the mode 7 detail list with the media text and mark flag. Other
     * types open ReciteDetailFragment when there is no URL and the viewer is privileged, and a web
     * page for the URL with sharing off otherwise.
     */
    private void openRecitation(String type, MessageItem msg, boolean closeAfterOpen, boolean isManager) {
        RecitationInfo info = RecitationInfo.parse(msg.getContent());
        String reciteType;
        if (Utility.isNotEmpty(info.reciteTypes)) {
            CategoryResp.Category category = info.reciteTypes.get(0);
            reciteType = category != null ? category.getValue() : null;
        } else {
            reciteType = info.getType();
        }
        Intent intent;
        if ("1".equals(reciteType)) {
            // openStarCoinDetail returns true when it started its own screen, so nothing else is
            // opened.
            if (openStarCoinDetail(type, msg)) {
                return;
            }
            boolean marked = Constants.State.ON.intValue() == msg.getMarkState();
            Media media;
            // Media is read from the parsed info only when the raw content is non-empty.
            if (!StringUtils.isEmpty(msg.getContent())) {
                media = info.getMedia();
            } else {
                media = null;
            }
            if (!marked && !isManager && !msg.getUserId().equals(getUserId()) && !"2".equals(userType)) {
                intent = NormalActivity.getRecitationIntent(getActivity(), groupId, groupNumber, groupType, groupName,
                        msg.getMsgId(), msg.getType(), msg.getUserId(), media != null ? media.getText() : null, getUserId());
            } else {
                SearchMessageFragment.SearchOptions args = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                args.setMode(7);
                args.setMessageType(type);
                args.setMsgId(msg.getMsgId());
                args.setTitle(getString(R.string.recitation_detial_title));
                intent = NormalActivity.buildRecitationDetailIntent(getActivity(), args);
                if (!StringUtils.isEmpty(msg.getUserId())) {
                    intent.putExtra("messaeg_from_user_id", msg.getUserId());
                }
                if (media != null && !StringUtils.isEmpty(media.getText())) {
                    intent.putExtra("text", media.getText());
                }
                intent.putExtra("remark", Constants.State.ON.intValue() == msg.getMarkState());
            }
        } else {
            String url = msg.getUrl();
            // A non-empty URL opens the web page for every viewer; an empty one opens
            // ReciteDetailFragment only for a manager, the author or a userType "2" viewer.
            if (StringUtils.isEmpty(url) && (isManager || msg.getUserId().equals(getUserId()) || "2".equals(userType))) {
                intent = ReciteDetailFragment.getIntent(getActivity(), msg.getMsgId(), groupNumber, msg.getExtension());
            } else {
                intent = ViewWebPage.createIntent(getActivity(), null, url);
                ViewWebPage.disableShare(intent);
            }
        }
        startActivity(intent);
    }

    /**
     * Marks a card as complete. Type "1203" sends an updateMessage with subtype "close"; other
     * types set the card status to "4" and then update and notify the local mark rows under the
     * group's members URI. For type "1203" msgId must be numeric, since Long.valueOf parses it.
     */
    protected void submitComplete(String msgId, String type) {
        hideSoftInput();
        showProgress(R.string.submitting_data, true);
        if ("1203".equals(type)) {
            Message message = new Message();
            message.setSubType("close");
            message.setType(type);
            message.setId(Long.valueOf(msgId));
            message.setGroupNumber(groupNumber);
            MessageManager.getInstance(getActivity()).updateMessage(message, getUserId(), new WeakRefResponseListener(this));
        } else {
            getMessageManager().updateCardStatus(groupNumber, msgId, getUserId(), "4", type, getMode(),
                    new WeakRefResponseListener(this), getListUri());
            // The local mark update runs right after the request is queued, without waiting for
            // the server's answer.
            MarkNotifier.updateStatusAndNotify(getActivity(), MessageManager.getMemberUri(groupNumber), groupNumber, msgId, getUserId());
        }
    }

    /**
     * Shows the category chooser for pendingCategoryId. A null or empty list is ignored; otherwise
     * it becomes the stored categories even when the menu is already showing, in which case the
     * menu is left as it is. Each category is added with id 0 and itself as data, followed by a
     * cancel entry with id 1000 that onItemClick ignores.
     */
    private void showCategoryMenu(List<CategoryResp.Category> list) {
        if (list != null && !list.isEmpty()) {
            categories = list;
            if (categoryDialog == null || !categoryDialog.isShowing()) {
                if (categoryDialog == null) {
                    categoryDialog = new ActionMenu(getActivity());
                    categoryDialog.setOnItemClickListener(this);
                }
                categoryDialog.clear();
                for (CategoryResp.Category c : categories) {
                    categoryDialog.addItem(0, c.getName(), c);
                }
                categoryDialog.addItem(1000, R.string.cancel);
                categoryDialog.show();
            }
        }
    }

    /**
     * Lets the viewer pick the evaluation relation to open. Each item is labelled from the
     * relation name (type "3" uses the parent label) plus an appraised or waiting suffix from
     * state "1", and carries its grade id. Choosing one adds it as "grade_id" to the evaluation
     * intent and starts it for result 4108, the same code used when there is nothing to choose.
     * Nothing is rebuilt while the menu is showing.
     */
    private void showGradeMenu(List<GroupRelationInfo> list, final Intent intent) {
        if (gradeMenu == null) {
            gradeMenu = new ActionMenu(getActivity());
        }
        if (!gradeMenu.isShowing()) {
            gradeMenu.clear();
            for (GroupRelationInfo info : list) {
                String type = info.getType();
                String name = info.getName();
                if (type.equals("3")) {
                    name = getString(R.string.group_members_parent);
                }
                boolean approved = info.getState().equals("1");
                name = getString(R.string.assess_student_child_fmt, name, approved ? getString(R.string.teacher_appraisal_appraisaled) : getString(R.string.grow_evaluate_state_wait));
                gradeMenu.addItem(0, name, info.getGradeId());
                gradeMenu.setOnItemClickListener(new ActionMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(ActionMenu dialog, ActionMenu.Item item) {
                        intent.putExtra("grade_id", (String) item.getData());
                        startActivityForResult(intent, 4108);
                    }
                });
            }
            gradeMenu.show();
        }
    }

    /**
     * Only types "128002" and "128001" can allow sharing, and only when their content parses as a
     * DesignationMember whose allowShare is "1"; every other case returns false.
     */
    private boolean isShareAllowed(MessageItem msg) {
        String type = msg.getType();
        if ("128002".equals(type) || "128001".equals(type)) {
            String jsonContent = msg.getContent();
            if (StringUtils.isNotEmpty(jsonContent)) {
                DesignationMember designationMember = DesignationMember.parse(jsonContent);
                if (designationMember != null) {
                    return "1".equals(designationMember.allowShare);
                }
            }
        }
        return false;
    }

    /**
     * Star coin path for userType "3" viewers: when the message extension parses and lists
     * rewards, at least one with state "0", a Message is built from the extension, author id,
     * message id and source type, with the caller's type as subtype, and ReciteSelectChildFragment
     * is opened. Returns true only when that screen was started, so callers skip their normal
     * view.
     */
    private boolean openStarCoinDetail(String from, MessageItem msg) {
        String extension = msg.getExtension();
        if (!StringUtils.isEmpty(extension) && "3".equals(userType)) {
            Message.Extension ext = Message.Extension.parse(extension);
            if (ext != null) {
                List<RewardInfo> can = ext.getRewards();
                if (Utility.isNotEmpty(can)) {
                    boolean starCoin = false;
                    for (RewardInfo s : can) {
                        if (StringUtils.nullSafeEquals(s.getState(), "0")) {
                            starCoin = true;
                            break;
                        }
                    }
                    // Rewards exist but none has state "0", so the caller's normal view is used.
                    if (!starCoin) {
                        return false;
                    }
                    Message groupMessage = new Message();
                    groupMessage.setExtension(msg.getExtension());
                    if (!StringUtils.isEmpty(msg.getUserId())) {
                        // Non-empty user and message ids must be numeric, since Long.valueOf
                        // parses them.
                        groupMessage.setUserId(Long.valueOf(msg.getUserId()));
                    }
                    if (!StringUtils.isEmpty(msg.getMsgId())) {
                        groupMessage.setId(Long.valueOf(msg.getMsgId()));
                    }
                    groupMessage.setSubType(from);
                    groupMessage.setSourceType(msg.getSourceType());
                    Intent starIntent = ReciteSelectChildFragment.createIntent(getActivity(),
                            groupMessage, groupNumber, groupId, groupName, groupType, "");
                    starIntent.putExtra("message_type", from);
                    starIntent.putExtra("user_type", userType);
                    startActivity(starIntent);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Built once and reused; its single button only dismisses it.
     */
    private void showQrSavedDialog() {
        if (qrSavedDialog == null) {
            qrSavedDialog = new MgAlertDialog(getActivity());
            qrSavedDialog.setTitle(R.string.notify_list_title);
            qrSavedDialog.setMessageRes(R.string.qrcode_save_success);
            qrSavedDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    qrSavedDialog.dismiss();
                }
            });
            qrSavedDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setGravity(Gravity.CENTER);
        }
        qrSavedDialog.show();
    }

    /**
     * Final sign-out check: it succeeds at the first stored address lying strictly closer to the
     * stored position than the sign map radius, and submits the sign-out with that position.
     * Entries with empty or unparsable values are skipped. Example: with a radius of 200, an
     * address 150 away submits; one exactly 200 away does not, and with no closer address the fail
     * toast is shown.
     */
    private void checkSignOutDistance(List<MsgExtRecord> attendances) {
        int signOutRadius = UserManager.getSignMapArea(getActivity(), getUserId());
        // position must hold numeric latitude and longitude strings; Double.parseDouble throws on
        // anything else.
        double latitudeP = Double.parseDouble(position.getLatitude());
        double longitudeP = Double.parseDouble(position.getLongitude());

        for (MsgExtRecord attendance : attendances) {
            String addressContent = attendance.getValue();
            if (StringUtils.isEmpty(addressContent)) {
                continue;
            }
            AddressInfo address = AddressInfo.parse(addressContent);
            if (address != null && GeoDistance.haversineDistance(address.latitude, address.longtitude, latitudeP, longitudeP) < signOutRadius) {
                submitSignOut(position);
                return;
            }
        }
        showShortToastRes(R.string.sign_out_fail_toast);
    }

    /**
     * Asks for confirmation before submitComplete. The pending fields are rewritten even while the
     * dialog is already showing, so the OK button acts on the most recent request.
     */
    private void showCompleteConfirm(String messageId, String type) {
        pendingId = messageId;
        pendingType = type;
        if (completeConfirmDialog == null || !completeConfirmDialog.isShowing()) {
            if (completeConfirmDialog == null) {
                completeConfirmDialog = UIAction.createAlertDialog(getActivity());
                completeConfirmDialog.setMessageGravity(Gravity.CENTER);
                completeConfirmDialog.setMessageRes(R.string.work_completed_tip);
                completeConfirmDialog.setDialogButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                completeConfirmDialog.setDialogButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitComplete(pendingId, pendingType);
                    }
                });
            }
            completeConfirmDialog.show();
        }
    }

    /**
     * A new confirmation dialog is built on each call; only the positive button acts, unbinding
     * the message's lock.
     */
    private void showUnbindLockDialog(final MessageItem msg) {
        AppAlertDialog dialog = UIAction.createAlertDialog(getContext());
        dialog.setTitle(getContext().getString(R.string.lock_remove_bind));
        dialog.setDialogButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        dialog.setDialogButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.lock_remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                unbindLock(msg);
            }
        });
        dialog.show();
    }

    /**
     * Unbinds the lock tied to a message by sending one LockBindData item holding the message
     * content and id. A message with empty content sends nothing and shows no progress.
     */
    private void unbindLock(MessageItem msg) {
        String content = msg.getContent();
        if (!StringUtils.isEmpty(content)) {
            LockBindData data = new LockBindData();
            LockBindData.Item item = new LockBindData.Item();
            item.setContent(content);
            item.setMsgId(msg.getMsgId());
            data.addItem(item);
            hideSoftInput();
            showProgress(R.string.submitting_data, false);
            new LockManager(getActivity().getApplicationContext())
                    .unbind(data, new WeakRefResponseListener(this));
        }
    }

    /**
     * Tells whether the group sits under a parent of one particular subtype. Only groupType "23"
     * is checked: the group row is found by id when there is one and by number otherwise, its
     * parent row is fetched with "5", and the result is true when the parent's subtype equals the
     * text "200000000". A missing row or parent id gives false.
     */
    protected boolean isCampusCourseGroup() {
        boolean result = false;
        if (!StringUtils.isEmpty(groupType) && "23".equals(groupType)) {
            GroupInfo2 hd;
            if (!StringUtils.isEmpty(groupId)) {
                hd = GroupInfo2.exists(getActivity(), MGContract.Groups.CONTENT_URI, groupId, getUserId());
            } else {
                hd = GroupInfo2.updateLsToCanceled(getActivity(), MGContract.Groups.CONTENT_URI, groupNumber, getUserId());
            }
            if (hd != null && !StringUtils.isEmpty(hd.getParentId())) {
                GroupInfo2 sd = GroupInfo2.updateContent(getActivity(), MGContract.Groups.CONTENT_URI, hd.getParentId(), getUserId(), "5");
                if (sd != null && !StringUtils.isEmpty(sd.getSubType()) && String.valueOf(200000000).equals(sd.getSubType())) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    protected void onRefreshComplete() {
        // Clearing the flag here means a later request 1033 response no longer hides the progress.
        super.onRefreshComplete();
        if (pendingRefresh) {
            pendingRefresh = false;
        }
    }

    /**
     * Hook run on the video intent from onAttachmentClick just before it starts, so subclasses can
     * add extras; the base adds nothing.
     */
    protected void beforeStartVideo(Intent intent) {
    }

    /**
     * Toggles the favorite state of a message. Messages without an id or with status -12, -13 or
     * -14 are skipped. toggleFavorite returns the new state at once; the button's selected state
     * follows it and the animation shows only when the message became a favorite. A null result
     * leaves the button unchanged.
     */
    protected void onFavoriteClick(View view, MessageItem msg) {
        if (msg != null) {
            String msgId = msg.getMsgId();
            if (!StringUtils.isEmpty(msgId)) {
                int msgStatus = msg.getStatus();
                if (-13 != msgStatus && -12 != msgStatus && -14 != msgStatus) {
                    MessageManager.FavoriteResult result = getMessageManager().toggleFavorite(msgId, groupNumber, getUserId(),
                            getMode(), getListUri(), new WeakRefResponseListener(this));
                    if (result != null) {
                        if (result.isFavorited()) {
                            view.setSelected(true);
                            if (favoritePopup == null) {
                                favoritePopup = new LikeAnimationPopup(getActivity());
                            }
                            favoritePopup.show(getView(), view);
                        } else {
                            view.setSelected(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the shared action sheet for a message card. The card's tag is checked first so a later
     * sign-out (type "1033") or meeting reply (type "1040") knows its target. MessageActionHelper
     * is a singleton, so this fragment is set as its callback on every call to receive the actions
     * of the sheet it opens.
     */
    protected void onMoreActionClick(View view, boolean createByMsg) {
        Object o = view.getTag();
        if (o instanceof MessageItem) {
            MessageItem msg = (MessageItem) o;
            String type = msg.getType();
            if ("1033".equals(type)) {
                signInMessage = msg;
            } else if ("1040".equals(type)) {
                meetingMessage = msg;
            }
        }
        MessageActionHelper.getInstance().setCallback(this);
        MessageActionHelper.getInstance().showActions(
            this, getActivity(), view, getUserId(), groupId, groupNumber, groupName, groupType, userType, isPublisher,
                isManager, createByMsg, getListUri(), getMode());
    }

    @Override
    public void onVideoClick(AttachmentRecord attachment, String msgId) {
        if (attachment != null) {
            int status = attachment.getState();
            String localPath = attachment.getLocalPath();
            String uri = 100 != status || StringUtils.isEmpty(localPath) || !new File(localPath).exists()
                    ? UrlBuilder.getFileUrl(attachment.getFileId()) : localPath;
            Intent intent = VideoPlayer.createIntent(getActivity(), MGContract.Files.CONTENT_URI, msgId, uri,
                    attachment.getName(), String.valueOf(attachment.getId()), true);
            VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
            startActivity(intent);
        }
    }

    /**
     * Sends a type "1102" recommendation for pendingCategoryId: the message carries the sender and
     * member fields, a new create time, status "4", and JSON content whose target is the chosen
     * category id. Nothing is sent when no message id is pending; pendingCategoryId must be
     * numeric.
     */
    protected void recommendToCategory(CategoryResp.Category category) {
        if (!StringUtils.isEmpty(pendingCategoryId)) {
            Message message = new Message();
            message.setId(Long.valueOf(Long.parseLong(pendingCategoryId)));
            message.setType("1102");
            Utility.fillMessageSender(message);
            message.setCreateTime(MessageManager.newCreateTime());
            message.setGroupNumber(groupNumber);
            message.setStatus("4");
            Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId());
            RecommendContent.Target values = new RecommendContent.Target();
            values.setCategoryId(category.getId());
            RecommendContent content = new RecommendContent();
            content.setTarget(values);
            message.setContent(content.toJson());
            showProgress(R.string.submitting_data, false);
            hideSoftInput();
            MessageManager
                    .getInstance(getActivity().getApplicationContext())
                    .sendMessage(message, getUserId(), getMode(), new WeakRefResponseListener(this), MessageManager.getMessagesUri(groupNumber));
        }
    }

    /**
     * Starts sign-out at a position. The position is stored first because both paths read it
     * later. Cached type "14" categories with code 1 are checked at once; otherwise the list is
     * requested and onResponse hands it from request 1280 to checkSignOutCategory. Example: an
     * empty cache leads to request, category check, distance check, then submitSignOut.
     */
    protected void signOut(Position position) {
        this.position = position;
        String uid = getUserId();
        String requestId = CategoryLogic.buildCategoryFileName(uid, groupNumber, null, "14",
            null, null, null, null);
        CategoryResp resp = Utility.loadCacheJson(getActivity(), uid, requestId, CategoryResp.class);
        if (resp != null && resp.getCode() == 1) {
            checkSignOutCategory(resp);
        } else {
            hideSoftInput();
            new CategoryLogic(getActivity().getApplicationContext()).
                    requestCategoryListByGroup(uid, 0L, "14", groupNumber, true, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onResponse(Response response) {
        // Answers that arrive after the fragment was detached are dropped, since the handlers
        // below need the activity.
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            // Relation lookup result: opens the user message screen with type "1269" for the
            // returned person, adding the person's group id as "user_group_number"; in mode 3
            // search results are told to refresh first. The request data is the MessageItem the
            // lookup was made for.
            case 346: {
                hideProgress();
                GroupResp resp = (GroupResp) response.getData();
                MessageItem data = (MessageItem) request.getData();
                if (resp != null && resp.getCode() == 1) {
                    GroupRelationInfo groupRelationInfo = resp.person;
                    if (groupRelationInfo != null) {
                        String userId = groupRelationInfo.getUserId();
                        if (getMode() == 3) {
                            Utility.notifySearchMessageChanged(getActivity().getApplicationContext());
                        }
                        Intent intent = NormalActivity.buildUserMessageIntent(getActivity(), groupNumber,
                                data.getMsgId(), false, data.getUserName(),
                                data.getAvatar(), data.getCategoryName(), getMode(),
                                groupName, groupId, groupType, userId, "1269");
                        intent.putExtra("user_group_number", groupRelationInfo.groupId);
                        startActivity(intent);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            // File download result: code 2 counts as success, after which the saved file is passed
            // to the media scanner and the QR saved dialog is shown; any other code shows a
            // download failure toast.
            case 769: {
                FileManager.FileResponse downloadResult = (FileManager.FileResponse) response;
                FileManager.FileDownloadInfo fileInfo = (FileManager.FileDownloadInfo) response.getRequestInfo().getData();
                boolean success = downloadResult.getResultCode() == 2;
                if (success) {
                    FileUtils.scanFile(getActivity(), fileInfo.getFilePath());
                    showQrSavedDialog();
                } else {
                    ToastUtils.showShort(getActivity(), getString(R.string.version_update_download_failed));
                }
                break;
            }

            // These requests need no handling beyond hiding the progress.
            case 1026:
            case 1037: {
                hideProgress();
                break;
            }

            // Single message query. When the query's action is 10, the message's QR code is
            // downloaded instead of shared; message menu entry 20 passes 10 to queryMessage where
            // shareMessage passes getMode(). Otherwise a message with a URL is shared with its
            // title, summary and the path of a "photo" media.
            case 1032: {
                MessageResp response1 = (MessageResp) response.getData();
                if (response1 != null && response1.getCode() == 1) {
                    List<Message> list = response1.getMessages();
                    if (list != null && !list.isEmpty()) {
                        Message message = list.get(0);
                        if (message != null) {
                            MessageManager.QueryParams params = (MessageManager.QueryParams) request.getData();
                            if (params != null && params.getAction() == 10) {
                                ToastUtils.showShort(getActivity(), getString(R.string.qr_code_downing));
                                getMessageManager().downloadQrCode(String.valueOf(message.getId()), new WeakRefResponseListener(this));
                                break;
                            }
                            String url = message.getUrl();
                            if (!StringUtils.isEmpty(url)) {
                                String summary = message.getSummary();
                                String type = message.getType();
                                String title = message.getTitle();
                                if (StringUtils.isEmpty(title)) {
                                    title = message.getTitle();
                                }
                                List<Media> medias = message.getMedias();
                                String mediaUri = null;
                                if (medias != null && !medias.isEmpty()) {
                                    // Later photos overwrite earlier ones, so the last matching
                                    // media wins.
                                    for (Media media : medias) {
                                        if ("photo".equals(media.getType())) {
                                            mediaUri = media.getPath();
                                        }
                                    }
                                }
                                share(type, title, summary, url, mediaUri, null);
                            }
                        }
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            // Hides the progress only while a server reply deletion is pending (see deleteReply).
            case 1033: {
                if (pendingRefresh) {
                    hideProgress();
                }
                break;
            }

            // Opens the member list of the first group named in the returned message's
            // DesignationMember content; a missing group list opens nothing.
            case 1034: {
                hideProgress();
                MessageResp resp = (MessageResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    Message message = resp.getItem();
                    if (message != null) {
                        DesignationMember member = DesignationMember.parse(message.getContent());
                        if (member != null) {
                            List<GroupInfo> list = member.getGroups();
                            if (!Utility.isEmpty(list)) {
                                GroupInfo groupInfo = list.get(0);
                                startActivity(NormalActivity.getGroupMembersIntent(getActivity(), String.valueOf(groupInfo.getId()),
                                        groupInfo.getNumber(), groupInfo.getName(), groupNumber));
                            }
                        }
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            // Success shows the server's message, or a default text when it is empty.
            case 1041: {
                hideProgress();
                MessageResp response2 = (MessageResp) response.getData();
                if (response2 != null && response2.getCode() == 1) {
                    String message = response2.getMessage();
                    showShortToast(StringUtils.isEmpty(message) ? getString(R.string.action_successful) : message);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            // 1056 only reports success, while 1057 closes the screen with no result on success
            // and hides the progress only on failure.
            case 1056: {
                hideProgress();
                ActionResp resp = (ActionResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showShortToastRes(R.string.action_successful);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            case 1057: {
                ActionResp resp = (ActionResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showShortToastRes(R.string.action_successful);
                    setResultAndFinish((Intent) null);
                } else {
                    hideProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            // QR file info: when a file with that id is already stored locally, the saved dialog
            // is shown; otherwise it is downloaded to that path and the FileManager download
            // answer is handled in case 769. A failed response is ignored here.
            case 1078: {
                MessageResp response1 = (MessageResp) response.getData();
                if (response1 != null && response1.getCode() == 1) {
                    MessageResp.FileInfo file = response1.file;
                    if (file != null && StringUtils.isNotEmpty(file.id)) {
                        String path = FileUtils.getLocalPath(file.id, null);
                        if (new File(path).exists()) {
                            showQrSavedDialog();
                            break;
                        }
                        FileManager.FileDownloadInfo fileInfo = new FileManager.FileDownloadInfo();
                        fileInfo.setUrl(UrlBuilder.getFileUrl(file.id));
                        fileInfo.setFilePath(path);
                        FileManager.getInstance(getActivity()).downloadFile(fileInfo, null, null, new WeakRefResponseListener(this));
                    }
                }
                break;
            }

            // Success calls onDataChanged so subclasses can reload.
            case 1080: {
                hideProgress();
                MessageResp response1 = (MessageResp) response.getData();
                if (response1 != null && response1.getCode() == 1) {
                    onDataChanged();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            // Category lists are told apart by the type in the request: "14" is the sign-out
            // check, which also handles failures itself, and "69" is the recommendation chooser.
            case 1280: {
                CategoryLogic.CategoryParams data = (CategoryLogic.CategoryParams) request.getData();
                if ("14".equals(data.getType())) {
                    checkSignOutCategory((CategoryResp) response.getData());
                } else if ("69".equals(data.getType())) {
                    CategoryResp resp = (CategoryResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        showCategoryMenu(resp.getCategories());
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
            }

            // Like 1041, but also calls onDataChanged after success.
            case 7426: {
                hideProgress();
                MessageResp response2 = (MessageResp) response.getData();
                if (response2 != null && response2.getCode() == 1) {
                    String message = response2.getMessage();
                    showShortToast(StringUtils.isEmpty(message) ? getString(R.string.action_successful) : message);
                    onDataChanged();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            // Evaluation relations for a type "1196" card: with no relations the evaluation screen
            // starts at once for result 4108, otherwise the viewer first picks one in the grade
            // menu. The request type must parse as an int.
            case 9996: {
                hideProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    EvaluationManager.Params values = (EvaluationManager.Params) request.getData();
                    List<GroupRelationInfo> list = resp.getRelations();
                    Intent intent = NormalActivity.getEvaluateIntent(getActivity(), groupNumber,
                            values.getMsgId(), values.getTitle(), Integer.valueOf(Integer.parseInt(values.getType())));
                    if (Utility.isEmpty(list)) {
                        startActivityForResult(intent, 4108);
                    } else {
                        showGradeMenu(list, intent);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            // Lock unbind result; success shows nothing beyond hiding the progress.
            case 12290: {
                hideProgress();
                LockBindData resp = (LockBindData) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    break;
                }
                UIAction.showResponseError(this, getActivity(), response, 0);
                break;
            }

            default:
                super.onResponse(response);
                break;
        }
    }

    @Override
    public void onApprovalCommentClick(ApprovalView view, String msgId, String type) {
        ArrayList list = view != null ? (ArrayList) view.getTag(R.id.custom_id) : null;
        Class fragmentClass = "1248".equals(type) ? ApprovalReplyFragment.class : ApprovalCommendFragment.class;
        startActivity(ApprovalCommendFragment.createIntent(getActivity(), groupNumber, msgId, type, groupId, groupName, list, fragmentClass));
    }

    @Override
    public void onAttachmentClick(AttachmentsView adapterView, View view, Object o, Object v) {
        if (v != null) {
            AttachmentRecord content = (AttachmentRecord) v;
            String type = content.getLUri();
            if ("url".equals(type)) {
                String url = content.getFileId();
                if (!StringUtils.isEmpty(url)) {
                    startActivity(ViewWebPage.createIntent(getActivity(), StringUtils.nullToEmpty(content.getName()), url));
                }
            } else {
                if ("video".equals(type)) {
                    int status = content.getState();
                    String localUri = content.getLocalPath();
                    String remoteUri = content.getFileId();
                    String uri = null;
                    // The local copy is used when it exists and the state is 0 or 100, or when
                    // there is no remote id; otherwise the remote URL is used.
                    if (!StringUtils.isEmpty(localUri)) {
                        if (new File(localUri).exists() && (status == 0 || status == 100 || StringUtils.isEmpty(remoteUri))) {
                            uri = localUri;
                        } else {
                            uri = UrlBuilder.getFileUrl(remoteUri);
                        }
                    } else {
                        uri = UrlBuilder.getFileUrl(remoteUri);
                    }

                    if (StringUtils.isEmpty(uri)) {
                        return;
                    }

                    // A URI starting with "/" is a local file and plays in-app even in online
                    // video mode; a remote URI in that mode falls through to the generic file
                    // handling below.
                    if (!MGApp.getInstance().isOnlineVideoMode() || uri.startsWith("/")) {
                        Intent intent = VideoPlayer.createIntent(getActivity(), MGContract.Files.CONTENT_URI, null, uri,
                                content.getName(), String.valueOf(content.getId()), true);
                        MessageItem tag = (MessageItem) o;
                        // Type "1074" messages play in landscape without the more menu; in group
                        // types "12", "13" and "14" watch time is recorded instead.
                        if ("1074".equals(tag.getType())) {
                            VideoPlayer.setShowMoreMenu(intent, false);
                            VideoPlayer.putLandscape(intent, true);
                        } else if ("12".equals(groupType)
                                || "13".equals(groupType)
                                || "14".equals(groupType)) {
                            VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
                        }
                        beforeStartVideo(intent);
                        startActivity(intent);
                        return;
                    }
                }

                String url = content.getName();
                String fileId = content.getFileId();
                if (Utility.isDocumentFile(url)) {
                    String uri = UrlBuilder.buildUrl("/commons/file/view/%1$s", new Object[]{fileId});
                    Intent intent = ViewWebPage.createIntent(getActivity(), url, uri);
                    ViewWebPage.setFileId(intent, content.getId());
                    ViewWebPage.putAttachmentUri(intent, MGContract.Files.CONTENT_URI);
                    startDocumentPreview(intent);
                } else {
                    if (!StringUtils.isEmpty(fileId)) {
                        fileId = UrlBuilder.getFileUrl(fileId);
                    }

                    // An unparsable or empty size stays 0, which rules out the local playback
                    // shortcut below.
                    String instanceSize = content.getSize();
                    long size = 0;
                    if (!StringUtils.isEmpty(instanceSize)) {
                        try {
                            size = Long.parseLong(instanceSize);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    if (!StringUtils.isEmpty(url)) {
                        String mimeType = FileOpenHelper.getMimeType(url);
                        if (mimeType != null) {
                            if ((mimeType.startsWith("audio/") || mimeType.startsWith("video/"))) {
                                if (!StringUtils.isEmpty(content.getLocalPath())) {
                                    File file = new File(content.getLocalPath());
                                    // The local copy counts as complete only when its length
                                    // equals the declared size. Example: size "2048" with a
                                    // 2048-byte file plays locally; a 1024-byte partial file goes
                                    // to AttachmentOpener.
                                    if (file != null && file.exists() && file.isFile() && size > 0 && size == file.length()) {
                                        String path = content.getLocalPath();
                                        startActivity(VideoPlayer.createIntent(getActivity(), MGContract.Files.CONTENT_URI, null, path,
                                                content.getName(), String.valueOf(content.getId()), true));
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    AttachmentOpener.openFileForResult(this, MGContract.Files.CONTENT_URI, String.valueOf(content.getId()), fileId, content.getLocalPath(), content.getName(),
                            size, true, 0);
                }
            }
        }
    }

    /**
     * Meeting menu ids 0 and 1 both send a reply, and replyMeeting derives the status from the id;
     * id 2 (cancel) does nothing.
     */
    protected void onMeetingMenuClick(ActionMenu.Item item) {
        switch (item.getId()) {
            case 0:
                replyMeeting(item, (BDLocation) null);
                break;
            case 1:
                replyMeeting(item, (BDLocation) null);
                break;
            default:
                break;
        }
    }

    /**
     * Carries out the message menu entry chosen in showMessageMenu, keyed by the same item ids.
     * The message needs an id unless its type is "10029". Several entries, such as 10, 11, 17 and
     * 24, parse the message id as a long.
     */
    protected void onMessageMenuClick(ActionMenu.Item item, final MessageItem msg) {
        String content = null;
        if (msg != null) {
            final String msgId = msg.getMsgId();
            final String type = msg.getType();
            if (!StringUtils.isEmpty(msgId) || "10029".equals(type)) {
                int itemId = item.getId();
                switch (itemId) {
                    case 1:
                        shareMessage(msg, msgId);
                        break;
                    case 2:
                        startActivity(NormalActivity.getReportIntent(getActivity(), msgId, "1"));
                        break;
                    // Entry 3 on a "1130" message asks to redo the check work instead of deleting;
                    // both paths build a new dialog stored in confirmDialog so onDestroyView can
                    // dismiss it.
                    case 3:
                        if ("1130".equals(msg.getType())) {
                            confirmDialog = UIAction.createAlertDialog(getActivity());
                            confirmDialog.setMessageRes(R.string.again_user_confirm_title);
                            confirmDialog.setDialogButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                            confirmDialog.setDialogButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    redoCheckWork(msgId);
                                }
                            });
                            confirmDialog.show();
                            break;
                        }
                        confirmDialog = UIAction.createAlertDialog(getActivity());
                        confirmDialog.setMessageRes(R.string.card_message_list_delete_confirm_msg);
                        confirmDialog.setDialogButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                        confirmDialog.setDialogButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteMessage(msgId, type);
                            }
                        });
                        confirmDialog.show();
                        break;
                    // Forwarding keeps the list URI and passes the message and group types along.
                    case 4: {
                        Intent intent = NormalActivity.getForwardIntent(getActivity(), msgId, groupNumber, getListUri());
                        String msgType = msg.getType();
                        if (!StringUtils.isEmpty(msgType)) {
                            intent.putExtra("message_type", msgType);
                        }
                        intent.putExtra("group_type", groupType);
                        startActivity(intent);
                        break;
                    }
                    case 5:
                        showDismissForeverDialog(msgId);
                        break;
                    case 6:
                        recommendToScreen(msg, msgId, type);
                        break;
                    // Recommending to the school needs a school id for the group; without one
                    // nothing happens.
                    case 7: {
                        String schoolId = SchoolManager.getSchoolId(getActivity(), groupNumber, getUserId());
                        if (!StringUtils.isEmpty(schoolId)) {
                            startActivity(NormalActivity.getRecommendToSchoolIntent(getActivity(), msgId, schoolId));
                        }
                        break;
                    }
                    // Review of a pending recommendation: entry 9 sends status "3" and entry 8
                    // "2", with the recommendation id read from the "rcm" column of the message
                    // row. Without that value nothing is sent.
                    case 8:
                    case 9: {
                        String uid = getUserId();
                        String recommend = BaseRecord.queryColumn(getActivity(), getListUri(), "rcm", msgId, uid);
                        if (!StringUtils.isEmpty(recommend)) {
                            RecommendInfo info = RecommendInfo.parse(recommend);
                            if (info != null) {
                                String status = itemId == 9 ? "3" : "2";
                                showProgress(R.string.submitting_data, false);
                                getMessageManager().reviewRecommend(msgId, groupNumber, info.getId(), status, getMode(), uid,
                                        getListUri(), new WeakRefResponseListener(this));
                            }
                        }
                        break;
                    }
                    // Publishes the resource to the current group only; it needs a source message
                    // id and a group number.
                    case 10:
                        if (!StringUtils.isEmpty(msg.getSourceMsgId()) && !StringUtils.isEmpty(groupNumber)) {
                            List<String> list = new ArrayList<>();
                            list.add(groupNumber);
                            hideSoftInput();
                            getMessageManager().publishResource(getUserId(), Long.valueOf(Long.parseLong(msg.getMsgId())),
                                    msg.getType(), msg.getSourceMsgId(), "1", groupNumber, list,
                                    new WeakRefResponseListener(this));
                        }
                        break;
                    // Flips the content between the text forms of Constants.State.ON and OFF:
                    // content equal to ON sends OFF, anything else sends ON.
                    case 11: {
                        Message message = new Message();
                        message.setType(msg.getType());
                        message.setId(Long.valueOf(Long.parseLong(msg.getMsgId())));
                        message.setGroupNumber(groupNumber);
                        Utility.fillMessageSender(message);
                        message.setCreateTime(MessageManager.newCreateTime());
                        if (StringUtils.nullSafeEquals(String.valueOf(Constants.State.ON), msg.getContent())) {
                            message.setContent(String.valueOf(Constants.State.OFF));
                        } else {
                            message.setContent(String.valueOf(Constants.State.ON));
                        }
                        showProgress(R.string.submitting_data, false);
                        getMessageManager().sendMessage(message, getUserId(), getMode(), new WeakRefResponseListener(this), getListUri());
                        break;
                    }
                    case 12:
                        startActivity(NormalActivity.getAgainAnswerIntent(getActivity(), groupId, groupName, groupNumber,
                                groupType, msg.getMsgId(), msg.getType()));
                        break;
                    case 13:
                        showTopMenu(msg);
                        break;
                    // Unpin: setTop passes String.valueOf(topType), so this null topType is sent
                    // as the text "null" together with flag OFF.
                    case 14:
                        this.topMessage = msg;
                        setTop(null, Constants.State.OFF.intValue());
                        break;
                    // Opens the editor matching the message type; a type not listed here opens the
                    // work order editor.
                    case 15: {
                        String msgType = msg.getType();
                        if ("1185".equals(msgType)) {
                            CategoryResp.Category category = new CategoryResp.Category();
                            category.setId(Long.valueOf(msg.getCategoryId()));
                            category.setName(msg.getDescription());
                            category.setCategoryName(msg.getCategoryName());
                            category.setExtension(msg.getExtra());
                            startActivity(NormalActivity.getEditHomeworkIntent(getActivity(), category.toJson(), msg.getMsgId(),
                                    groupNumber, groupName));
                            break;
                        }
                        if ("1203".equals(msgType)) {
                            startActivity(NormalActivity.getEditCardIntent(getActivity(), msgId, "1203", groupId, groupNumber, groupName));
                            break;
                        }
                        if ("1192".equals(msgType)) {
                            startActivity(NormalActivity.getEditActivityIntent(getActivity(), groupId, groupNumber, groupName,
                                    groupType, msgType, msg.getRelatedId(), msg.getMsgId()));
                            break;
                        }
                        if ("121601".equals(msgType)) {
                            startActivity(PublishPatrolMessageFragment.newIntent(getActivity(), msg.getCategoryId(), msg.getMsgId(),
                                    groupNumber, groupId, groupName, true));
                            break;
                        }
                        if ("1236".equals(msgType)) {
                            startActivity(EditApproveContractFragment.createIntent(getActivity(), groupNumber, groupId, groupName,
                                    groupType, msgId));
                            break;
                        }
                        if ("1238".equals(msgType)) {
                            startActivity(PublishPurchaseFragment.newIntent(getActivity(), groupNumber, groupId, groupName,
                                    groupType, msgId));
                            break;
                        }
                        if ("1040".equals(msgType)) {
                            startActivity(PublishMeetingFragment.createIntent(getActivity(), groupNumber, groupId, groupName,
                                    groupType, msgId));
                            break;
                        }
                        startActivity(PublishWorkOrderFragment.createIntent(getActivity(), groupNumber, groupId, groupName, msgId));
                        break;
                    }
                    case 16: {
                        Intent intent = NormalActivity.getCourseMoveIntent(getActivity(), groupNumber, groupName, "",
                                msg.getType(), "", "");
                        intent.putExtra("group_type", groupType);
                        intent.putExtra("extra_course_card_move", true);
                        intent.putExtra("msg_id", msg.getMsgId());
                        startActivity(intent);
                        break;
                    }
                    // Type "1011" sends subtype "1" with the viewer id, category id and unchanged
                    // public state; type "1177" flips the public state between "0" and "1"; other
                    // types send only the id.
                    case 17: {
                        Message message = new Message();
                        String msgType = msg.getType();
                        message.setId(Long.valueOf(Long.parseLong(msg.getMsgId())));
                        if ("1011".equals(msgType)) {
                            message.setSubType("1");
                            message.setGroupNumber(groupNumber);
                            message.setUserId(Long.valueOf(Long.parseLong(getUserId())));
                            message.setPublicState(msg.getPublicState());
                            message.setCategoryId(Long.valueOf(Long.parseLong(msg.getCategoryId())));
                        } else if ("1177".equals(msgType)) {
                            message.setPublicState(msg.getPublicState().equals("0") ? "1" : "0");
                        }
                        getMessageManager().sendMessage(message, getUserId(), getMode(), new WeakRefResponseListener(this), getListUri());
                        break;
                    }
                    // The deadline screen gets the content for "1042", the URL for "1007", and
                    // null for other types.
                    case 18: {
                        String msgType = msg.getType();
                        if ("1042".equals(msgType)) {
                            content = msg.getContent();
                        } else if ("1007".equals(msgType)) {
                            content = msg.getUrl();
                        }
                        startActivity(ModifyDeadlineFragment.newIntent(getActivity(), msg.getMsgId(), msg.getType(),
                                groupNumber, content));
                        break;
                    }
                    // Closing a notice sends the stored message with status "6".
                    case 19:
                        closeNoticeMessage = msg;
                        if (closeNoticeDialog == null) {
                            closeNoticeDialog = UIAction.createAlertDialog(getActivity());
                            closeNoticeDialog.setMessageGravity(Gravity.CENTER);
                            closeNoticeDialog.setMessageRes(R.string.notice_board_close_comfirm);
                            closeNoticeDialog.setDialogButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                            closeNoticeDialog.setDialogButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Message message = new Message();
                                    message.setId(Long.valueOf(closeNoticeMessage.getMsgId()));
                                    message.setStatus("6");
                                    hideSoftInput();
                                    showProgress(R.string.submitting_data, false);
                                    getMessageManager().sendMessage(message, getUserId(), getMode(),
                                            new WeakRefResponseListener(BaseMessageFragment.this), getListUri());
                                }
                            });
                        }
                        closeNoticeDialog.show();
                        break;
                    // Without extra data the message is queried first with 10, and response 1032
                    // then starts the QR download; with extra data the download starts at once.
                    case 20: {
                        String extra = msg.getExtra();
                        String msgType = msg.getType();
                        if (StringUtils.isEmpty(extra)) {
                            Message message = new Message();
                            message.setId(Long.valueOf(Long.parseLong(msgId)));
                            message.setGroupNumber(groupNumber);
                            message.setType(msgType);
                            Utility.fillMessageSender(message);
                            getMessageManager().queryMessage(message, getUserId(), 10, getListUri(), new WeakRefResponseListener(this));
                            break;
                        }
                        ToastUtils.showShort(getActivity(), getString(R.string.qr_code_downing));
                        getMessageManager().downloadQrCode(msg.getMsgId(), new WeakRefResponseListener(this));
                        break;
                    }
                    case 21:
                        hideMessage(msgId, type);
                        break;
                    // Removes an item by sending its ItemInfo with status "d".
                    case 22: {
                        showLoading(R.string.submitting_data);
                        ItemInfo itemInfo = msg.getItemInfo();
                        if (itemInfo != null) {
                            itemInfo.status = "d";
                            MessageManager.getInstance(getActivity()).updateItem(itemInfo, new WeakRefResponseListener(this));
                        }
                        break;
                    }
                    // Both auto-send entries toggle from the message's current state: "1" sends
                    // "0", anything else sends "1".
                    case 23:
                    case 24: {
                        boolean enable = "1".equals(msg.getAutoSendState());
                        Message message = new Message();
                        message.setGroupNumber(groupNumber);
                        message.setId(Long.valueOf(Long.parseLong(msg.getMsgId())));
                        message.setAutoSendState(enable ? "0" : "1");
                        hideSoftInput();
                        showProgress(R.string.submitting_data, false);
                        getMessageManager().sendMessage(message, getUserId(), getMode(), new WeakRefResponseListener(this), getListUri());
                        break;
                    }
                    case 25:
                        startActivity(PublishMeetingFragment.createIntent(getActivity(), groupNumber, groupId, groupName,
                                groupType, msg.getMsgId()));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onItemClick(ActionMenu dialog, ActionMenu.Item item) {
        if (categoryDialog == dialog) {
            switch (item.getId()) {
                case 1000:
                    break;
                default:
                    CategoryResp.Category category = (CategoryResp.Category) item.getData();
                    if (category == null) {
                        break;
                    }
                    recommendToCategory(category);
                    break;
            }
        } else if (topMenu == dialog) {
            switch (item.getId()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    //置顶
                    setTop(String.valueOf((Integer) item.getData()), Constants.State.ON);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends an audio or other media reply. The target id, held in the local named userId, is
     * replyTargetMsgId, or defaultReplyMsgId when that is empty. The localFilePath argument is the
     * media type: for "audio" the size field holds the seconds, otherwise the file length in
     * bytes. The reply is stored locally first with the viewer's own group name and avatar, then
     * ReplySender sends it by its local id.
     */
    protected void sendMediaReply(File localUri, Long seconds, String localFilePath) {
        String userId = replyTargetMsgId;
        if (StringUtils.isEmpty(userId)) {
            userId = defaultReplyMsgId;
            if (StringUtils.isEmpty(userId) || userId.contains(":")) {
                return;
            }
        }

        Media media = new Media();
        media.setPath(localUri.getPath());
        media.setName(localUri.getName());
        if ("audio".equals(localFilePath)) {
            media.setSize(String.valueOf(seconds));
        } else {
            media.setSize(String.valueOf(localUri.length()));
        }
        media.setType(localFilePath);
        ArrayList<Media> medias = new ArrayList<Media>();
        medias.add(media);
        String uid = getUserId();
        Reply replyInfo = new Reply();
        // A target or reply-user id that is not a number is logged and the reply dropped.
        try {
            replyInfo.setMsgId(Long.valueOf(Long.parseLong(userId)));
            if (!StringUtils.isEmpty(replyTargetUserId)) {
                replyInfo.setReplyUserId(Long.valueOf(Long.parseLong(replyTargetUserId)));
            }
        } catch (NumberFormatException e) {
            LogUtil.e("BaseMessageFragment", "onReplyAction error", e);
            return;
        }
        // The reply user name is set only when a reply user id was parsed.
        if (replyInfo.getReplyUserId() != null) {
            replyInfo.setReplyUserName(replyTargetUserName);
        }
        replyInfo.setGroupNumber(groupNumber);
        replyInfo.setMedias(medias);
        Utility.fillReplySender(replyInfo);
        GroupMember pair = GroupMember.queryMember(getActivity(),
                groupNumber, getUserId(), getUserId());
        if (pair != null) {
            replyInfo.setUserName(pair.getName());
            replyInfo.setAvatar(pair.getAvatar());
        }
        NoticeRecord reply = MessageManager
                .insertReply(getActivity(), replyInfo, uid, null);
        if (reply != null) {
            ReplySender.getInstance(getActivity()).send(reply.getId(), groupNumber, uid);
        }

    }

    @Override
    public void onItemClicked(Object ext, View view, ItemClickHelper helper) {
        if (ext instanceof PriceInfo) {
            PriceInfo info = (PriceInfo) ext;
            info.setItems(info.children);
            Intent intent = AuthorizeProductFragment.newIntent(getActivity(), groupNumber,
                    info.getContent(), getString(R.string.authorize_price));
            intent.putExtra("can_edit", false);
            startActivity(intent);
        } else {
            MessageItem msg = (MessageItem) ext;
            MessageClickHandler.open(this, getActivity(), msg);
        }
    }

    /**
     * Pins or unpins topMessage; topType is the duration code from the pin menu and topFlag is ON
     * or OFF.
     */
    protected void setTop(String topType, int topFlag) {
        if (topMessage != null) {
            hideSoftInput();
            showProgress(R.string.submitting_data, false);
            getMessageManager().setTop(groupNumber, topMessage.getMsgId(), getUserId(), topFlag, topMessage.getType(),
                    String.valueOf(topType), getMode(), new WeakRefResponseListener(this), getListUri());
        }
    }

    /**
     * Opens the answers of a question card. A userType "3" viewer with a reward of state "0" in
     * the extension goes to the message speak screen instead. Otherwise a viewer who is not
     * publisher, not userType "2", not the author and has not marked it gets the single answer
     * detail, only for subtype or source type "1002" or "1067"; other viewers get the mode 7
     * search detail list with the extension as remark.
     */
    public void openAnswerDetail(String from, MessageItem msg, boolean closeAfterOpen) {
        String extension = msg.getExtension();
        if (!StringUtils.isEmpty(extension)) {
            Message.Extension ext = Message.Extension.parse(extension);
            if (ext != null) {
                List<RewardInfo> can = ext.getRewards();
                if (can != null && can.size() > 0 && "3".equals(userType)) {
                    boolean starCoin = false;
                    for (RewardInfo s : can) {
                        if (StringUtils.nullSafeEquals(s.getState(), "0")) {
                            starCoin = true;
                            break;
                        }
                    }
                    if (starCoin) {
                        Message groupMessage = new Message();
                        groupMessage.setExtension(msg.getExtension());
                        if (!StringUtils.isEmpty(msg.getUserId())) {
                            groupMessage.setUserId(Long.valueOf(msg.getUserId()));
                        }
                        if (!StringUtils.isEmpty(msg.getMsgId())) {
                            groupMessage.setId(Long.valueOf(msg.getMsgId()));
                        }
                        groupMessage.setSubType(msg.getSubType());
                        groupMessage.setSourceType(msg.getSourceType());
                        Intent starIntent = NormalActivity.openMessageSpeak(getActivity(),
                                groupMessage, groupId, groupNumber, groupName, groupType);
                        starIntent.putExtra("message_type", from);
                        starIntent.putExtra("user_type", userType);
                        startActivity(starIntent);
                        return;
                    }
                }
            }
        }

        if (!isPublisher && !"2".equals(userType) && !StringUtils.nullSafeEquals(getUserId(), msg.getUserId())
                && msg.getMarkState() != Constants.State.ON.intValue()) {
            String cid = msg.getSubType();
            String sourceType = msg.getSourceType();
            if (!"1002".equals(cid) && !"1067".equals(cid)
                    && !"1002".equals(sourceType) && !"1067".equals(sourceType)) {
                // This early return also skips closePage, so the calling page stays open.
                return;
            }
            Intent intent = NormalActivity.getAnswerDetailIntent(getActivity(), groupId, groupNumber, groupType,
                    groupName, msg.getMsgId());
            intent.putExtra("message_type", from);
            if (!StringUtils.isEmpty(extension)) {
                intent.putExtra("remark", extension);
            }
            startActivity(intent);
        } else {
            String userId = !StringUtils.isEmpty(msg.getUserId()) ? msg.getUserId() : null;
            SearchMessageFragment.SearchOptions args = new SearchMessageFragment.SearchOptions(groupId, groupNumber,
                    groupType, groupName);
            args.setUserId(userId);
            args.setMode(7);
            args.setMsgId(msg.getMsgId());
            args.setMessageType(from);
            if (!StringUtils.isEmpty(extension)) {
                args.setRemark(extension);
            }
            startActivity(SearchMessage.createIntentWithOptions(getActivity(), args));
        }

        // closeAfterOpen closes this page once the new screen has been started.
        if (closeAfterOpen) {
            closePage();
        }
    }

    @Override
    public void onRuleChanged(String messageId, QuestionInfo.Rule ruleInfo) {
        if (!StringUtils.isEmpty(messageId) && ruleInfo != null) {
            hideSoftInput();
            showProgress(R.string.submitting_data, true);
            getMessageManager().updateQuestionRule(groupNumber, messageId, getUserId(), ruleInfo, getMode(),
                    new WeakRefResponseListener(this), getListUri(), "1007");
        }
    }

    @Override
    public void onTaskTimeAgree(String messageId, String type, MessageItem.TaskTime reason) {
        if ("1234".equals(type)) {
            showProgress(R.string.submitting_data, true);
            hideSoftInput();
            getMessageManager().updateTaskTime(groupNumber, messageId, getUserId(), reason, "4", type, getMode(),
                    new WeakRefResponseListener(this), getListUri());
        }
    }

    @Override
    public void onCardActionClick(String messageId, String type, MessageItem msg) {
        if (!"1104".equals(type) && !"1105".equals(type)) {
            if ("1287".equals(type)) {
                startActivity(OpenAnAccountExecuteFragment.newIntent(getActivity(), messageId, groupNumber));
            } else if ("128901".equals(type)) {
                startActivity(FormDetailFragment.getIntent(getActivity(), messageId, groupNumber));
            } else if ("1203".equals(type)) {
                startActivity(NormalActivity.getEditCardIntent(getActivity(), messageId, "1203", groupId, groupNumber, groupName));
            } else {
                hideSoftInput();
                showProgress(R.string.submitting_data, true);
                getMessageManager().updateCardStatus(groupNumber, messageId, getUserId(), "8", type, getMode(),
                        new WeakRefResponseListener(this), getListUri());
            }
        } else {
            startActivity(NormalActivity.getApplyDetailIntent(getActivity(), groupNumber, messageId, type));
        }
    }

    @Override
    public void onExtraAction(String messageId, String receiver, Object ext) {
    }

    @Override
    public void onStatusChange(String messageId, String receiver, String type) {
        hideSoftInput();
        showProgress(R.string.submitting_data, true);
        getMessageManager().updateCardStatus(groupNumber, messageId, getUserId(), receiver, type, getMode(),
                new WeakRefResponseListener(this), getListUri());
    }

    @Override
    public void onStatusChangeWithRemark(String messageId, String remark, String status, String type) {
        hideSoftInput();
        showProgress(R.string.submitting_data, true);
        getMessageManager().updateCardStatusWithRemark(groupNumber, messageId, getUserId(), status, type, remark, getMode(),
                new WeakRefResponseListener(this), getListUri());
    }

    /**
     * Shares content through ShareHelper. Type "1003" links get the viewer's user parameter
     * appended. When a link is present, the image is the thumbnail from Utility.ensureFileThumb
     * for "url"; empty summary and title are left unset.
     */
    protected void share(String type, String title, String summary, String url, String imageUrl, String localImagePath) {
        ShareHelper.ShareInfo info = new ShareHelper.ShareInfo();
        if (!StringUtils.isEmpty(summary)) {
            info.setSummary(summary);
        }
        if (!StringUtils.isEmpty(url)) {
            if ("1003".equals(type)) {
                url = MessageManager.appendUserParam(url, getUserId());
            }
            info.setTargetUrl(url);
            info.setUrl(url);
            info.setImageUrl(Utility.ensureFileThumb(getActivity(), "url"));
        }
        if (!StringUtils.isEmpty(title)) {
            info.setTitle(title);
        }
        if (shareHelper == null) {
            shareHelper = new ShareHelper(getActivity());
        }
        shareHelper.share(getActivity(), info, null);
    }

    /**
     * Builds and shows the action menu for a long-pressed message and returns whether it was
     * shown; item ids match the cases in onMessageMenuClick. Messages with status -12 or -13, or
     * with no id and a type other than "10029", get no menu. Types "125501" and "125701" get a
     * short hide and delete menu; the rest go through the rule chain below, keyed on type, card
     * status, the viewer's role and the hooks canForward, canShare and canReport.
     */
    protected boolean showMessageMenu(MessageItem msg, List<String> senderMessageTypeList) {
        boolean handled;
        if (msg == null) {
            handled = false;
        } else {
            String msgId = msg.getMsgId();
            String type = msg.getType();
            if (StringUtils.isEmpty(msgId) && !"10029".equals(type)) {
                handled = false;
            } else {
                int msgStatus = msg.getStatus();
                if (-13 != msgStatus && -12 != msgStatus) {
                    String uid = getUserId();
                    String cid = null;
                    // On the recommendation list the source type holds a RecommendInfo: unparsable
                    // info or status "3" gives no menu, and status "1" gives only pass, deny and
                    // cancel.
                    if (this instanceof RecommendListFragment) {
                        String ms = msg.getSourceType();
                        if (!StringUtils.isEmpty(ms)) {
                            RecommendInfo tn = RecommendInfo.parse(ms);
                            if (tn == null) {
                                return false;
                            }
                            cid = tn.getStatus();
                            if ("3".equals(cid)) {
                                return false;
                            }
                        }
                    }
                    if (messageMenu == null) {
                        messageMenu = new ActionMenu(getActivity());
                        messageMenu.setOnItemClickListener(this);
                    } else {
                        messageMenu.clear();
                    }
                    if ("10029".equals(type)) {
                        messageMenu.addItem(22, R.string.delete);
                        messageMenu.addItem(0, R.string.cancel);
                        messageMenu.show();
                        handled = true;
                    } else {
                        // A type "106501" card with recommend status "4" gets an edit-meeting
                        // entry ahead of the others.
                        if ("106501".equals(type) && "4".equals(msg.getRecommendStatus())) {
                            messageMenu.addItem(25, R.string.meeting_edit);
                        }
                        if (!"125501".equals(type) && !"125701".equals(type)) {
                            if ("1".equals(cid)) {
                                messageMenu.addItem(8, R.string.card_message_list_recommend_pass);
                                messageMenu.addItem(9, R.string.card_message_list_recommend_deny);
                                messageMenu.addItem(0, R.string.cancel);
                                messageMenu.show();
                                handled = true;
                            } else {
                                // Only statuses -15, -10 and -11 count here; the same three make
                                // deleteMessage and hideMessage go to the server.
                                boolean isSender = -15 == msgStatus || -10 == msgStatus || -11 == msgStatus;

                                String fUserId = msg.getUserId();
                                String sender = msg.getUserType();
                                // True when the viewer wrote the message.
                                boolean isSenderSchoolMaster = StringUtils.nullSafeEquals(fUserId, uid);
                                // Senders whose user type starts with "sys" are treated as system
                                // accounts.
                                boolean isSenderSystem = sender != null && sender.startsWith("sys");
                                boolean isCommonTeacher = UserInfo.isCommonTeacher();
                                // Screen recommendation for type "1005" needs an extra other than
                                // "1" and an enabled member type for the viewer in this group.
                                if (isSender && "1005".equals(type) && !"1".equals(msg.getExtra())
                                        && CommUtils.isEnabled(GroupMember.queryType(getActivity(),
                                        groupNumber, getUserId(), getUserId()))) {
                                    messageMenu.addItem(6, R.string.card_message_list_recommend_to_vscreen);
                                }
                                // Pinning is for managers in modes 1 and 3, except types "1107"
                                // and "1169".
                                if (isManager && !"1107".equals(type) && !"1169".equals(type) && (getMode() == 1 || getMode() == 3)) {
                                    if (Constants.State.ON.intValue() == msg.getTopState()) {
                                        messageMenu.addItem(14, R.string.message_un_top);
                                    } else {
                                        messageMenu.addItem(13, R.string.message_top);
                                    }
                                }

                                if (isManager && ("1042".equals(type) || "1007".equals(type))) {
                                    // 修改截至日期
                                    messageMenu.addItem(18, R.string.question_modify_deadline);
                                }
                                // Auto-send entry for type "1163": shown when the group's
                                // "m_auto_sendmsg_vscreen" value is non-empty and not "1"; entry
                                // 23 is offered for a message already auto-sending, 24 otherwise.
                                if ("1163".equals(type) && (CommUtils.isEnabled(UserInfo.getInstance().getVScreenPermission()) || isManager)) {
                                    String autoSendMessage = MsgExtRecord.queryObjByMTEx(getActivity(), getUserId(),
                                            "m_auto_sendmsg_vscreen", groupNumber);
                                    if (StringUtils.isNotEmpty(autoSendMessage) && !"1".equals(autoSendMessage)) {
                                        boolean enable = "1".equals(msg.getAutoSendState());
                                        messageMenu.addItem(enable ? 23 : 24, enable ? R.string.auto_cancel_send_vsreen : R.string.auto_send_vsreen);
                                    }
                                }

                                if ("1002".equals(type) && isSender && StringUtils.nullSafeEquals(fUserId, getUserId())) {
                                    messageMenu.addItem(12, R.string.again_answer);
                                }
                                // Forward needs canForward, a sent status, a viewer who is not a
                                // common teacher, a non-system sender, a group type other than "9"
                                // and "5", a type not excluded, and either the type in
                                // senderMessageTypeList, a share-allowed designation, or no type
                                // and no source message; the author's own message also needs
                                // status -15.
                                if (canForward(msg) && isSender && !isCommonTeacher && !isSenderSystem
                                        && !"9".equals(groupType) && !"5".equals(groupType)
                                        && !"1033".equals(type) && !"1039".equals(type) && !"1001".equals(type)
                                        && !"1019".equals(type) && !"1060".equals(type) && !"1076".equals(type)
                                        && (senderMessageTypeList != null && senderMessageTypeList.contains(type) || isShareAllowed(msg)
                                        || StringUtils.isEmpty(type) && StringUtils.isEmpty(msg.getSourceMsgId()))
                                        && (!isSenderSchoolMaster || -15 == msgStatus)) {
                                    messageMenu.addItem(4, R.string.card_message_list_forward);
                                }

                                if ("1055".equals(type)) {
                                    messageMenu.addItem(20, R.string.create_qrcode);
                                }

                                // Share uses similar rules but checks canShare, has no group type
                                // or author check, and a common teacher passes the type condition.
                                if (canShare(msg) && isSender && !isSenderSystem && !"1019".equals(type)
                                        && !"1033".equals(type) && !"1039".equals(type) && !"1001".equals(type)
                                        && !"1019".equals(type) && !"1060".equals(type) && !"1076".equals(type)
                                        && (senderMessageTypeList != null && senderMessageTypeList.contains(type)
                                        || isShareAllowed(msg)
                                        || StringUtils.isEmpty(type) && StringUtils.isEmpty(msg.getSourceMsgId())
                                        || isCommonTeacher)) {
                                    messageMenu.addItem(1, R.string.card_message_list_share);
                                }

                                // 移动课件
                                if (!StringUtils.isEmpty(groupType) && "23".equals(groupType)
                                        && !StringUtils.isEmpty(msg.getCategoryId())
                                        && !StringUtils.nullSafeEquals(msg.getCategoryId(), "0") && isSender && !isCommonTeacher
                                        && !isSenderSystem && !StringUtils.isEmpty(type)
                                        && (isManager || StringUtils.nullSafeEquals(fUserId, getUserId()))) {
                                    messageMenu.addItem(16, R.string.course_card_move);
                                }
                                // 发布资源
                                String cardRecomendStatus = msg.getRecommendStatus();
                                // Publishing a resource needs recommend status "3", a non-zero
                                // source message and the viewer as author.
                                if ("3".equals(cardRecomendStatus) && !StringUtils.isEmpty(msg.getSourceMsgId())
                                        && !"0".equals(msg.getSourceMsgId()) && StringUtils.nullSafeEquals(fUserId, getUserId())) {
                                    messageMenu.addItem(10, R.string.publish_resource_menu);
                                }

                                // For sent messages without a source id, the "rcm" value for the
                                // type ("1068" when untyped) is a comma list: "1" adds screen
                                // recommendation when the message has attachments, "2" adds school
                                // recommendation. Example: "1,2" on a message with a photo adds
                                // both entries.
                                if (!isSenderSystem && isSender) {
                                    String sendMessage = null;
                                    String msgTypeForSetting = msg.getSourceMsgId();
                                    if (StringUtils.isEmpty(msgTypeForSetting) || "0".equals(msgTypeForSetting)) {
                                        sendMessage = MsgExtRecord.queryObjByCIdMTEx(getActivity(), uid, "rcm", groupNumber,
                                                StringUtils.isEmpty(type) ? "1068" : type);
                                    }
                                    if (!StringUtils.isEmpty(sendMessage)) {
                                        String[] values = sendMessage.split(",");
                                        boolean school = false;
                                        boolean vsreen = false;
                                        for (String value : values) {
                                            if ("1".equals(value)) {
                                                vsreen = true;
                                            } else if ("2".equals(value)) {
                                                school = true;
                                            }
                                        }
                                        if (vsreen) {
                                            ArrayList<AttachmentRecord> content = msg.getAttachments();
                                            if (content != null && !content.isEmpty()) {
                                                messageMenu.addItem(6, R.string.card_message_list_recommend_to_vscreen);
                                            }
                                        }
                                        if (school) {
                                            messageMenu.addItem(7, R.string.card_message_list_recommend_to_school);
                                        }
                                    }
                                }
                                // Dismiss forever is for sent messages and viewers who are not
                                // common teachers, except types "1060", "1076", "1177" and "1107".
                                if (isSender && !isCommonTeacher && !"1060".equals(type) && !"1076".equals(type)
                                        && !"1177".equals(type) && !"1107".equals(type)) {
                                    messageMenu.addItem(5, R.string.dismiss_forever);
                                }
                                // For type "1177" a manager gets the disclosure toggle and cancel
                                // and the menu is shown here, so the report, edit and delete
                                // entries below are not added.
                                if (isSender && "1177".equals(type) && isManager) {
                                    if ("0".equals(msg.getPublicState())) {
                                        messageMenu.addItem(17, R.string.principal_mail_box_external_disclosure_cancel);
                                    } else {
                                        messageMenu.addItem(17, R.string.principal_mail_box_external_disclosure);
                                    }
                                    messageMenu.addItem(0, R.string.cancel);
                                    messageMenu.show();
                                    handled = true;
                                } else {
                                    // For type "1011" cancel is added at this point, so later
                                    // entries such as report, edit or delete appear after it.
                                    if (isSender && "1011".equals(type) && isManager) {
                                        if ("0".equals(msg.getSubType())) {
                                            messageMenu.addItem(17, R.string.principal_mail_box_external_disclosure);
                                        }
                                        messageMenu.addItem(0, R.string.cancel);
                                    }
                                    if (canReport(msg) && !isCommonTeacher && !isSenderSystem && !isSenderSchoolMaster
                                            && !"1067".equals(type) && !"1060".equals(type) && !"1076".equals(type)
                                            && !"1019".equals(type) && !"1107".equals(type)
                                            && !"5".equals(groupType) && !"10".equals(groupType)
                                            && !"9".equals(groupType) && !"8".equals(groupType)
                                            && !"10029".equals(type)) {
                                        messageMenu.addItem(2, R.string.report);
                                    }
                                    // The recommendation toggle needs the viewer to be the
                                    // recommender named by getRecommenderId; its label follows
                                    // whether the content equals the text of Constants.State.ON.
                                    if (("1060".equals(type) || "1067".equals(type) || "1130".equals(type))
                                            && StringUtils.nullSafeEquals(uid, getRecommenderId())) {
                                        String recommend = msg.getContent();
                                        if (StringUtils.nullSafeEquals(String.valueOf(Constants.State.ON), recommend)) {
                                            messageMenu.addItem(11, R.string.un_home_work_recommend);
                                        } else {
                                            messageMenu.addItem(11, R.string.home_work_recommend);
                                        }
                                    }
                                    // Redo (id 3, which onMessageMenuClick treats as redo for
                                    // "1130") is offered when the checked source message was
                                    // written by someone else.
                                    if ("1130".equals(type)) {
                                        String sourceMsgId = msg.getSourceMsgId();
                                        if (!StringUtils.isEmpty(sourceMsgId)) {
                                            BaseRecord checkWork = BaseRecord.queryRecord(getActivity(),
                                                    MessageManager.getMessagesUri(groupNumber), sourceMsgId, getUserId());
                                            if (checkWork != null && StringUtils.isDifferent(checkWork.getUserId(), uid)) {
                                                messageMenu.addItem(3, R.string.again_answer);
                                            }
                                        }
                                    }
                                    // Edit entry for authors and managers of sent messages. Types
                                    // "1039" and "1185" with recommend status "1" or "3" get the
                                    // plain edit label. Otherwise "120901", "1192", "1203" not at
                                    // status "8", and "1236" or "1238" at status "3" get
                                    // edit_update, and of the rest only an own "121601" younger
                                    // than 86400000 ms (24 hours). Example: "1203" at status "2"
                                    // is editable, at "8" it is not.
                                    if (isSender && (isSenderSchoolMaster || isManager)) {
                                        if (!"1039".equals(type) && !"1185".equals(type)
                                                || !"1".equals(cardRecomendStatus) && !"3".equals(cardRecomendStatus)) {
                                            if (!"120901".equals(type) && !"1192".equals(type)
                                                    && (!"1203".equals(type) || "8".equals(cardRecomendStatus))
                                                    && (!"1236".equals(type) && !"1238".equals(type)
                                                    || !"3".equals(msg.getRecommendStatus()))) {
                                                if ("121601".equals(type) && isSenderSchoolMaster) {
                                                    long createTime = msg.getCreateTime();
                                                    if (System.currentTimeMillis() - createTime < 86400000L) {
                                                        messageMenu.addItem(15, R.string.edit_update);
                                                    }
                                                }
                                            } else {
                                                messageMenu.addItem(15, R.string.edit_update);
                                            }
                                        } else {
                                            messageMenu.addItem(15, R.string.edit);
                                        }
                                    }

                                    String send_time = msg.getExtra();
                                    // Disabling timed send is offered for own or managed "1185"
                                    // messages that have no send time in extra and a status other
                                    // than "6".
                                    if (isSender && (isSenderSchoolMaster || isManager) && "1185".equals(type)
                                            && StringUtils.isEmpty(send_time) && !"6".equals(cardRecomendStatus)) {
                                        messageMenu.addItem(19, R.string.publish_homework_send_time_disabled);
                                    }
                                    // Type "1203" can be deleted by its author or a manager unless
                                    // its status is "8".
                                    if ("1203".equals(type)) {
                                        if ((isSenderSchoolMaster || isManager) && !"8".equals(cardRecomendStatus)) {
                                            messageMenu.addItem(3, R.string.delete);
                                        }
                                    } else {
                                        // A sender role in the extension overrides authorship:
                                        // role equal to ON marks a teacher's message. Delete then
                                        // needs a viewer who is not a common teacher, a teacher
                                        // sender or a manager, a status other than "4" and "8"
                                        // (type "1236" skips that check), and a type other than
                                        // "1130".
                                        boolean isSenderTeacher = StringUtils.nullSafeEquals(fUserId, uid);
                                        String extension = msg.getExtension();
                                        if (!StringUtils.isEmpty(extension)) {
                                            Message.Extension ext = Message.Extension.parse(extension);
                                            if (ext != null) {
                                                Integer senderRole = ext.getSenderRole();
                                                if (senderRole != null) {
                                                    isSenderTeacher = senderRole.intValue() == Constants.State.ON.intValue();
                                                }
                                            }
                                        }
                                        if (!isCommonTeacher && (isSenderTeacher || isManager)
                                                && ("1236".equals(type) || !"4".equals(cardRecomendStatus) && !"8".equals(cardRecomendStatus))
                                                && !"1130".equals(type)) {
                                            messageMenu.addItem(3, R.string.delete);
                                        }
                                    }
                                    // An empty menu is closed and false returned so the caller can
                                    // handle the press another way.
                                    if (messageMenu.getItemCount() < 1) {
                                        if (messageMenu.isShowing()) {
                                            messageMenu.dismiss();
                                        }
                                        handled = false;
                                    } else {
                                        messageMenu.show();
                                        handled = true;
                                    }
                                }
                            }
                        } else {
                            // Types "125501" and "125701": hide for userType "2" viewers, delete
                            // for the author.
                            if ("2".equals(userType)) {
                                messageMenu.addItem(21, R.string.hide);
                            }
                            if (msg.getUserId().equals(getUserId())) {
                                messageMenu.addItem(3, R.string.delete);
                            }
                            messageMenu.addItem(0, R.string.cancel);
                            messageMenu.show();
                            handled = true;
                        }
                    }
                } else {
                    handled = false;
                }
            }
        }

        return handled;
    }

    @Override
    public boolean onReplyLongClick(ReplyListView adapterView, View v, Object object, Object msg) {
        boolean handled = false;
        if (replyMenu == null || !replyMenu.isShowing()) {
            if (adapterView != null) {
                KeyboardUtils.hideSoftInput(adapterView);
            }
            Message2.Reply2 replyInfo = (Message2.Reply2) msg;
            if (replyInfo != null) {
                selectedReplyId = replyInfo.getId();
                selectedReplyMsgId = replyInfo.getMsgId();
                if (replyMenu == null) {
                    replyMenu = new ActionMenu(getActivity());
                    replyMenu.setOnItemClickListener(this);
                } else {
                    replyMenu.clear();
                }
                ArrayList<AttachmentRecord> content = replyInfo.getAttachments();
                if (content == null || content.isEmpty()) {
                    replyMenu.addItem(1, R.string.copy);
                }
                copyText = replyInfo.getText();
                if (isManager || getUserId().equals(replyInfo.getUserId())) {
                    replyMenu.addItem(2, R.string.delete);
                }
                replyMenu.show();
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Opens the link of a card unless its status is -12, -13 or -14. Types "1018" and "1013" open
     * the read-only example view; others use the URL or, when it is empty, the extra, and types
     * "1003", "1004" and "1128" pass true to openWebPage.
     */
    protected void onUrlClick(View view) {
        MessageItem msg = (MessageItem) view.getTag();
        if (msg != null) {
            int messageStatus = msg.getStatus();
            if (-12 != messageStatus && -13 != messageStatus && -14 != messageStatus) {
                String type = msg.getType();
                if ("1018".equals(type) || "1013".equals(type)) {
                    Intent intent = Example.createIntent(getActivity(), msg.getMsgId(), groupNumber,
                            getString(R.string.example_detail_title));
                    Example.disableEdit(intent);
                    Example.putGroupType(intent, groupType);
                    startActivity(intent);
                } else {
                    String ausrl = msg.getUrl();
                    if (StringUtils.isEmpty(ausrl)) {
                        ausrl = msg.getExtra();
                    }
                    if (!StringUtils.isEmpty(ausrl)) {
                        if ("1003".equals(type) || "1004".equals(type) ||
                                "1128".equals(type)) {
                            UIAction.openWebPage(this, getActivity(), ausrl, null, true);
                        } else {
                            UIAction.openWebPage(this, getActivity(), ausrl, null, false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCardButtonClick(MessageItem msg) {
        String type = msg.getType();
        if ("1002".equals(type)) {
            if (!StringUtils.isEmpty(msg.getSubType()) && ("1067".equals(msg.getSubType()) || "1002".equals(msg.getSubType()))
                    || !StringUtils.isEmpty(msg.getSourceType())
                    && ("1067".equals(msg.getSourceType()) || "1002".equals(msg.getSourceType()))) {
                openAnswerDetail(type, msg, isFromDetail());
            }
        } else if ("1196".equals(type)) {
            if (evaluationManager == null) {
                evaluationManager = new EvaluationManager(getActivity());
            }
            showProgress(R.string.submitting_data, false);
            evaluationManager.queryRelations(msg.getMsgId(), msg, new WeakRefResponseListener(this));
        } else if ("122104".equals(type)) {
            showUnbindLockDialog(msg);
        } else if (!"1187".equals(type) && !"1067".equals(type)) {
            if ("1186".equals(type)) {
                openRecitation(type, msg, isFromDetail(), isManager);
            } else if ("1269".equals(type)) {
                new SchoolManager(getActivity().getApplicationContext())
                        .queryRelation(GroupInfo2.queryGroupId(getActivity(), groupNumber), msg.getMsgId(), msg,
                        new WeakRefResponseListener(this));
                showLoading(R.string.loading_data);
            } else if ("120601".equals(type)) {
                showProgress(R.string.submitting_data, true);
                String extra = msg.getExtra();
                getMessageManager().confirmMessage(extra, groupNumber, getUserId(), new WeakRefResponseListener(this));
            } else if ("1020".equals(type)) {
                showProgress(R.string.submitting_data, true);
                // The mark state toggles: ON sends OFF, anything else sends ON.
                int markState = msg.getMarkState() == Constants.State.ON.intValue() ? Constants.State.OFF : Constants.State.ON;
                getMessageManager().updateMarkState(groupNumber, msg.getMsgId(), getUserId(), markState, getMode(), getListUri(),
                        new WeakRefResponseListener(this));
            } else if ("1040".equals(type)) {
                showMeetingMenu(msg);
            } else {
                showProgress(R.string.submitting_data, true);
                getMessageManager().signMessages(groupNumber, new String[]{msg.getMsgId()}, getUserId(), getMode(), getListUri(),
                        new WeakRefResponseListener(this));
            }
        } else {
            handleCardAction(msg);
        }
    }

    /**
     * Shares a message. The link comes from extra, then from the stored ex column; with neither,
     * the message is queried and response 1032 shares it when it arrives. The title falls back to
     * the text, the summary is the description, and the first attachment supplies the image id and
     * local path.
     */
    protected void shareMessage(MessageItem msg, String msgId) {
        String localImagePath = null;
        String url = msg.getExtra();
        String type = msg.getType();
        if (StringUtils.isEmpty(url)) {
            url = BaseRecord.queryEx(getActivity(), getListUri(), msgId, getUserId());
            if (StringUtils.isEmpty(url)) {
                Message message = new Message();
                message.setId(Long.valueOf(Long.parseLong(msgId)));
                message.setGroupNumber(groupNumber);
                message.setType(type);
                Utility.fillMessageSender(message);
                getMessageManager().queryMessage(message, getUserId(), getMode(), getListUri(), new WeakRefResponseListener(this));
                return;
            }
        }
        String title = msg.getTitle();
        if (StringUtils.isEmpty(title)) {
            title = msg.getText();
        }
        String summary = msg.getDescription();
        List<AttachmentRecord> list = msg.getAttachments();
        String imageUrl;
        if (list != null && !list.isEmpty()) {
            imageUrl = list.get(0).getFileId();
            localImagePath = list.get(0).getLocalPath();
        } else {
            imageUrl = null;
        }
        share(type, title, summary, url, imageUrl, localImagePath);
    }

    /**
     * Last sign-out step: sends a type "1033" update for signInMessage carrying exactly one
     * position, against the group's messages URI.
     */
    protected void submitSignOut(Position position) {
        showProgress(R.string.sign_out_loading, false);
        Message message = new Message();
        message.setType("1033");
        message.setId(Long.valueOf(Long.parseLong(signInMessage.getMsgId())));
        message.setGroupNumber(groupNumber);
        ArrayList<Position> positions = new ArrayList<Position>(1);
        positions.add(position);
        message.setPositions(positions);
        MessageManager
                .getInstance(getActivity().getApplicationContext())
                .sendMessage(message, getUserId(), getMode(), new WeakRefResponseListener(this), MessageManager.getMessagesUri(groupNumber));
    }

    /**
     * Entry 1 copies the stored reply text and entry 2 deletes the stored reply; both rely on
     * onReplyLongClick having run first.
     */
    protected void onReplyMenuClick(ActionMenu.Item item) {
        switch (item.getId()) {
            case 1: {
                if (copyText != null) {
                    Utility.copyToClipboard((Context) getActivity(), (CharSequence) copyText);
                }
                break;
            }
            case 2: {
                if (selectedReplyId != null && selectedReplyMsgId != null) {
                    // The second argument is the reply's message id, which deleteReply passes on
                    // as its type parameter.
                    deleteReply(selectedReplyId, selectedReplyMsgId);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * An item of a subclass's options dialog that the subclass does not handle itself. The base
     * shows no options dialogs of its own, so there is nothing to do here.
     */
    public void onItemSelected(OptionsDialog source, OptionsDialog.OptionItem item) {
    }

    /**
     * Deletes a message by id (from) and type (category). Rows whose local status is -10, -11 or
     * -15 are deleted on the server; any other row is removed locally at once and onDeleted
     * informs the subclass. A null id or group number does nothing.
     */
    protected void deleteMessage(String from, String category) {
        if (from != null) {
            String number = groupNumber;
            if (number != null) {
                String userId = getUserId();
                Uri uri = getListUri();
                int status = BaseRecord.queryLs(getActivity(), uri, from, userId);
                if (status != -10 && status != -11 && status != -15) {
                    BaseRecord.deleteRecord(getActivity(), uri, from, userId);
                    onDeleted(from, number);
                } else {
                    getMessageManager().deleteMessage(uri, number, category, from, userId, getMode(), new WeakRefResponseListener(this));
                }
            }
        }
    }

    @Override
    public void onTaskTimeReject(String messageId, String type, MessageItem.TaskTime reason) {
        if ("1234".equals(type)) {
            showProgress(R.string.submitting_data, true);
            hideSoftInput();
            getMessageManager().updateTaskTime(groupNumber, messageId, getUserId(), reason, "5", type, getMode(),
                    new WeakRefResponseListener(this), getListUri());
        }
    }

    /**
     * Opens the channel view for a card unless its status is -12, -13 or -14.
     */
    protected void openChannel(View view) {
        MessageItem msg = (MessageItem) view.getTag();
        if (msg != null) {
            int messageStatus = msg.getStatus();
            if (-14 != messageStatus && -12 != messageStatus && -13 != messageStatus) {
                startActivity(ChannelMain.newIntent(
                        getActivity(), msg.getMsgId(), groupId, groupNumber));
            }
        }
    }

    /**
     * Hook for the card button of types "1187" and "1067"; the base does nothing.
     */
    protected void handleCardAction(MessageItem msg) {
    }

    /**
     * Same status split as deleteMessage, but the server path calls hideMessage and the local path
     * does not call onDeleted.
     */
    protected void hideMessage(String from, String category) {
        if (from != null) {
            String number = groupNumber;
            if (number != null) {
                String userId = getUserId();
                Uri uri = getListUri();
                int status = BaseRecord.queryLs(getActivity(), uri, from, userId);
                if (status != -10 && status != -11 && status != -15) {
                    BaseRecord.deleteRecord(getActivity(), uri, from, userId);
                } else {
                    getMessageManager().hideMessage(uri, number, category, from, userId, getMode(), new WeakRefResponseListener(this));
                }
            }
        }
    }

    /**
     * Hook for document previews from onAttachmentClick; the base simply starts the intent.
     */
    protected void startDocumentPreview(Intent intent) {
        startActivity(intent);
    }

    /**
     * Opens who read or answered a card; group types "9", "10" and "8" open nothing. "1047" opens
     * the read detail with the mark state, "1076" its parent message when it has a source id,
     * "1013" the questionnaire result page with sharing off, and other types ReadMember. There a
     * "1002" card shows answers when its subtype is set, subtype "url" rebuilds the intent with
     * "url" as type plus the designation URL, and a "1185" card with extra is flagged as timed.
     */
    protected void openReadMembers(View view) {
        if (!"9".equals(groupType) && !"10".equals(groupType) && !"8".equals(groupType)) {
            MessageItem msg = (MessageItem) view.getTag();
            if (msg != null) {
                String msgId = msg.getMsgId();
                String type = msg.getType();
                if ("1047".equals(type)) {
                    String userId = msg.getUserId();
                    Intent intent = NormalActivity
                            .getReadDetailIntent(getActivity(), groupNumber, msgId, userId);
                    intent.putExtra("is_readed", msg.getMarkState());
                    startActivity(intent);
                } else if ("1076".equals(type)) {
                    if (!StringUtils.isEmpty(msg.getSourceMsgId())) {
                        Uri uri = getListUri();
                        startActivity(
                                NormalActivity.openParentMessage(getActivity(), groupId, groupNumber, groupType, groupName,
                                        msg.getMsgId(), msg.getSourceMsgId(), uri));
                    }
                } else if (!"1013".equals(type)) {
                    String fromUserId = msg.getSubType();
                    Intent intent = ReadMember.buildIntent(getActivity(), msgId, groupNumber, type);
                    if ("1002".equals(type)) {
                        ReadMember.setShowAnswers(intent, !StringUtils.isEmpty(fromUserId));
                    }
                    if ("url".equals(fromUserId)) {
                        intent = ReadMember.buildIntent(getActivity(), msgId, groupNumber, fromUserId);
                        DesignationMember designationMember = msg.getDesignation();
                        if (designationMember != null && !StringUtils.isEmpty(designationMember.getUrl())) {
                            ReadMember.setUrl(intent, designationMember.getUrl());
                        }
                    }
                    if (!StringUtils.isEmpty(msg.getExtra()) && "1185".equals(type)) {
                        ReadMember.setTimedSend(intent, true);
                    }
                    startActivity(intent);
                } else {
                    Intent intent = ViewWebPage.createIntent(getActivity(), null,
                            UrlBuilder.buildUrl("/rest/questionnaire/query/result/%1$s", new Object[]{msgId}));
                    ViewWebPage.disableShare(intent);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Stores the message to pin and shows the duration menu, built once in the order 3 hours, 6
     * hours, 1 day, 3 days, 1 week, unlimited, whose ids and data are 4, 5, 1, 2, 3 and 6. If the
     * menu is already showing, only topMessage changes.
     */
    protected void showTopMenu(MessageItem msg) {
        this.topMessage = msg;
        if (topMenu == null || !topMenu.isShowing()) {
            if (topMenu == null) {
                topMenu = new ActionMenu(getActivity());
                topMenu.setOnItemClickListener(this);
                topMenu.addItem(4, R.string.message_top_3h, 4);
                topMenu.addItem(5, R.string.message_top_6h, 5);
                topMenu.addItem(1, R.string.message_top_1d, 1);
                topMenu.addItem(2, R.string.message_top_3d, 2);
                topMenu.addItem(3, R.string.message_top_1w, 3);
                topMenu.addItem(6, R.string.message_top_un_limit, 6);
            }
            topMenu.show();
        }

    }

    /**
     * Asks for a check work to be redone: a type "1130" update with status "d", action "redo" and
     * a new create time. The id must be numeric.
     */
    protected void redoCheckWork(String id) {
        Message message = new Message();
        message.setType("1130");
        message.setId(Long.valueOf(Long.parseLong(id)));
        message.setStatus("d");
        message.setCreateTime(MessageManager.newCreateTime());
        message.setGroupNumber(groupNumber);
        message.setAction("redo");
        hideSoftInput();
        showProgress(R.string.submitting_data, false);
        getMessageManager().sendMessage(message, getUserId(), getMode(), new WeakRefResponseListener(this), getListUri());
    }

    @Override
    public void onCardOperate(String message, String id) {
        if ("1081".equals(id)) {
            startActivity(NormalActivity.getCardAdjustIntent(getActivity(), message, groupNumber, id));
        } else if ("1102".equals(id)) {
            showRecommendCategories(message);
        } else if (!"1039".equals(id) && !"1203".equals(id)) {
            submitComplete(message, id);
        } else {
            showCompleteConfirm(message, id);
        }
    }

    /**
     * Stores the message id and shows the category chooser. With no categories yet, a cached type
     * "69" list is shown and a fresh list is still requested, which reaches showCategoryMenu
     * through request 1280. The final call does nothing while categories is empty and does not
     * reopen a menu already showing.
     */
    protected void showRecommendCategories(String messageId) {
        pendingCategoryId = messageId;
        if (categories == null || categories.isEmpty()) {
            String fid = getUserId();
            String requestId = CategoryLogic.buildCategoryFileName(fid, groupNumber, null, "69", null, null, null, null);
            CategoryResp resp = Utility.loadCacheJson(getActivity(), fid, requestId, CategoryResp.class);
            if (resp != null && resp.getCode() == 1) {
                showCategoryMenu(resp.getCategories());
            }
            hideSoftInput();
            new CategoryLogic(getActivity().getApplicationContext()).requestCategoryListByGroup(fid, 0L, "69", groupNumber,
                    true, new WeakRefResponseListener(this));
        }
        showCategoryMenu(categories);
    }

    @Override
    public void onStatusReject(String messageId, String type) {
        hideSoftInput();
        showProgress(R.string.submitting_data, true);
        getMessageManager().updateCardStatus(groupNumber, messageId, getUserId(), "5", type, getMode(),
                new WeakRefResponseListener(this), getListUri());
    }

    // Approval actions of a screen's approval view (ApprovalView.ApprovalCallback), done with the
    // card status updates: agree is status "8", reject "5", an assignment moves the card to the
    // given state.
    public void onApprove(String approvalId, String typeCode) {
        onStatusChange(approvalId, "8", typeCode);
    }

    public void onReject(String approvalId, String typeCode) {
        onStatusReject(approvalId, typeCode);
    }

    public void onMediationReject(String approvalId, String typeCode, Message2.Approval approverStep) {
        onStatusReject(approvalId, typeCode);
    }

    public void onMediationAgree(String approvalId, String typeCode, Message2.Approval approverStep) {
        onStatusChange(approvalId, "8", typeCode);
    }

    /**
     * Completes the card directly, without the confirmation that onCardOperate shows for "1039"
     * and "1203".
     */
    public void onComplete(String approvalId, String typeCode, Message2 approvalBean) {
        submitComplete(approvalId, typeCode);
    }

    public void onAssign(String approvalId, String typeCode, String fromType, String toType) {
        onStatusChange(approvalId, toType, typeCode);
    }

    /**
     * The detail action opens the message screen for the approval id.
     */
    public void onDetailAction(String approvalId, String typeCode, Object detail) {
        onMessageIdClick(approvalId);
    }

    /**
     * Hook letting subclasses refuse forwarding for a message; it is one condition among several
     * in showMessageMenu.
     */
    protected boolean canForward(MessageItem msg) {
        return true;
    }

    /**
     * Opens a topic screen; in mode 3 search results are told to refresh first. The view's tag
     * must be a TopicResp.Topic.
     */
    protected void onTopicClick(View view) {
        TopicResp.Topic tId = (TopicResp.Topic) view.getTag();
        if (tId != null) {
            if (getMode() == 3) {
                Utility.notifySearchMessageChanged(getActivity().getApplicationContext());
            }
            Intent intent = NormalActivity.getTopicIntent(getActivity(), groupId, groupNumber, groupName,
                    groupType, tId.getId(), "");
            startActivity(intent);
        }
    }

    @Override
    public void onMessageIdClick(String messageId) {
        if (!StringUtils.isEmpty(messageId)) {
            startActivity(NormalActivity.getMessageIntent(getActivity(), messageId, groupNumber));
        }
    }

    /**
     * Deletes a reply by id, passing the second argument to the server as type. Replies whose
     * local status is -10, -11 or -15 are deleted on the server, and pendingRefresh is set so case
     * 1033 of onResponse hides the progress; other replies are removed locally without progress.
     */
    protected void deleteReply(String guid, String type) {
        String userId = getUserId();
        Uri uri = MessageManager.getReplyUri(groupNumber);
        int rows = NoticeRecord.exists(getActivity(), uri, guid, userId);
        if (rows != -10 && rows != -11 && rows != -15) {
            NoticeRecord.deleteLocal(getActivity(), uri, guid, userId);
        } else {
            getMessageManager().deleteReply(uri, guid, groupNumber, type, userId, new WeakRefResponseListener(this));
            pendingRefresh = true;
            showProgress(R.string.card_message_list_deleting_reply, true);
        }
    }

    /**
     * Share entries follow the feature config unless a subclass narrows them per message.
     */
    protected boolean canShare(MessageItem msg) {
        return FeatureConfig.isShareEnabled();
    }

    @Override
    public void onCategoryClick(String categoryId, String type) {
        startActivity(NormalActivity.getCategoryIntent(getActivity(), groupNumber, categoryId, type));
    }

    /**
     * Hook allowing the report entry; showMessageMenu still applies its type, group and role
     * rules.
     */
    protected boolean canReport(MessageItem msg) {
        return true;
    }

    /**
     * Stores the meeting and shows the join menu, built once with ids 0, 1 and 2; if it is already
     * showing, only the stored meeting changes.
     */
    protected void showMeetingMenu(MessageItem msg) {
        this.meetingMessage = msg;
        if (meetingMenu == null || !meetingMenu.isShowing()) {
            if (meetingMenu == null) {
                meetingMenu = new ActionMenu(getActivity());
                meetingMenu.setOnItemClickListener(this);
                meetingMenu.addItem(0, R.string.confirm_meeting_join);
                meetingMenu.addItem(1, R.string.cancel_meeting_join);
                meetingMenu.addItem(2, R.string.cancel);
            }
            meetingMenu.show();
        }
    }

    /**
     * Hook passed as closeAfterOpen to openAnswerDetail and openRecitation; openAnswerDetail
     * closes this page after opening when it is true.
     */
    protected boolean isFromDetail() {
        return false;
    }

    /**
     * Official account groups open messages in their own viewer; for other group types it returns
     * false so the caller can open the message another way.
     */
    protected boolean openOfficialAccountMessage(MessageItem msg) {
        boolean handled = false;
        if (CommUtils.isOfficialAccountType(groupType)) {
            startActivity(ViewOfficalAccountMessage.createIntent(getActivity(), groupId, groupNumber, groupType,
                    groupName, msg.getMsgId(), getListUri(), isPublisher));
            handled = true;
        }
        return handled;
    }

    /**
     * Hook naming the user who may toggle the recommendation with entry 11; the base returns an
     * empty string.
     */
    protected String getRecommenderId() {
        return "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (messageMenu != null) {
            messageMenu.release();
            messageMenu = null;
        }
        if (meetingMenu != null) {
            meetingMenu.release();
            meetingMenu = null;
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        if (shareHelper != null) {
            shareHelper.release(getActivity());
            shareHelper = null;
        }
        if (favoritePopup != null) {
            favoritePopup.hide();
        }
        if (completeConfirmDialog != null) {
            if (completeConfirmDialog.isShowing()) {
                completeConfirmDialog.dismiss();
            }
            completeConfirmDialog = null;
        }

        if (gradeMenu != null) {
            if (gradeMenu.isShowing()) {
                gradeMenu.dismiss();
            }
            gradeMenu.release();
        }
    }

    /**
     * List mode of the screen; 1 and 3 allow pinning, and 3 also makes some handlers refresh
     * search results before navigating.
     */
    protected abstract int getMode();

    /**
     * Content URI of the shown list, used for local row lookups and passed to requests so the
     * right rows are updated.
     */
    protected abstract Uri getListUri();

    /**
     * MessageManager that card, menu and reply requests go through; a few calls here use
     * MessageManager.getInstance instead.
     */
    protected abstract MessageManager getMessageManager();

    /**
     * Hook called after successful requests 1080 and 7426 and after a local message delete.
     */
    protected void onDataChanged() {
    }

    /**
     * Hides the progress dialog, then tells {@link #onProgressHidden()}.
     */
    @Override
    public void hideProgress() {
        super.hideProgress();
        onProgressHidden();
    }

    /**
     * Called each time the progress dialog has been hidden; screens clear the state they kept for
     * the request that showed it.
     */
    protected void onProgressHidden() {
    }

    /**
     * The context that hosts this screen (its activity), for building intents.
     */
    protected Context getHostContext() {
        return getActivity();
    }

    /**
     * Whether the screen shows its own title bar; the message screens without one leave the
     * title to their host.
     */
    public boolean hasTitleBar() {
        return false;
    }

    /**
     * The message {@code msgId} of the group was deleted on this device; the list changed.
     */
    protected void onDeleted(String msgId, String groupNumber) {
        onDataChanged();
    }
}
