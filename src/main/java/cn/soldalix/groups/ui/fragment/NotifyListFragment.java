/*
 * Shows a group's notifications as a sectioned list and opens the screen behind each tapped row.
 * LoadTask reads rows from the notify content URI in the background into a NotifyListResult.
 * bindList, reload and onDataLoaded then turn that result into one flat items list of String
 * section headers and ChatMessage2 rows for NotifyListAdapter. The fields lastTime, loading,
 * unreadGroupIds and waitToDo are shared by these paths, so paging, reloads and the
 * close-after-open rule all read the same state. Responses arrive in handleResponse. Read marks
 * are broadcast as REFRESH_NOTIFY_LIST, and this fragment's own receiver turns that broadcast into
 * a refresh.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.architecture.clock.ClockDetailFragment;
import cn.soldalix.architecture.reports.CommRankFragment;
import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ChatMessage2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.ReportRequest;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.SpanFactory;
import cn.soldalix.groups.ui.view.holder.NewsViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.ProgressUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.AsyncTaskManager;
import cn.soldalix.groups.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import io.reactivex.schedulers.Schedulers;

/**
 * 消息提醒。
 */
@FragmentName("NotifyListFragment")
public class NotifyListFragment extends BaseResponseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, BackPressHandler {
    /**
     * Group identity read from the fragment arguments in onCreate; these values are passed on to
     * the intents that the tap and response handlers build.
     */
    private String groupName;
    private String groupNumber;
    private String groupId;
    private String groupType;

    private boolean dataReady;

    /**
     * Notify URI for groupNumber, set in onActivityCreated; every LoadTask is started with it, and
     * queryMessages also reads this field directly for its hasMore checks.
     */
    private Uri messageUri;

    private TextView footerText;
    private ProgressBar progressBar;

    private ListView listView;
    /**
     * Flat adapter contents: String entries are section headers and ChatMessage2 entries are rows;
     * NotifyListAdapter and onItemClick tell them apart by type.
     */
    private ArrayList items;
    /**
     * Created only in bindList; onDataLoaded hands new items to this same adapter through
     * setItems.
     */
    private NotifyListAdapter adapter;

    private View footerView;
    /**
     * Holds only the most recently started LoadTask, so onDestroyView cancels just that one.
     */
    private LoadTask loadTask;
    /**
     * cTime of the oldest row in the loaded ls=-11 section, or 0 when that section is empty;
     * loadMore pages below it and reload keeps every row at or above it.
     */
    private long lastTime;
    private Button markAllButton;

    /**
     * True while onDataLoaded should accept a result; loadMore and reload set it and onDataLoaded
     * clears it, so a result arriving while it is false is dropped.
     */
    private boolean loading;
    /**
     * Distinct parent ids of the rows in the notify_list_section_unread section; when it holds
     * exactly one id, opening that group can also close this screen.
     */
    private ArrayList<String> unreadGroupIds;

    /**
     * 互动详情的URI
     */
    private Uri contentUri;

    /**
     * Fetched on first use in onItemClick.
     */
    private MessageManager messageService;
    /**
     * Pending parent-message query started from onItemClick; a new tap cancels the previous one,
     * and onDestroyView cancels the last one.
     */
    private Call<MessageListResp> request;

    /**
     * 只显示新消息
     */
    private boolean showOnlyNew;

    // 已读分区添加了没有
    private boolean readedSectionAdded;

    /**
     * Taken from getIsOver of the group record in onActivityCreated; any value other than
     * zeroCount (0) sends parent-message opens to the group content view with its flag true,
     * skipping the choice of screen by type.
     */
    private int initialCount;
    private int zeroCount = 0;

    private boolean fromGroupMode;

    /**
     * Listens for REFRESH_NOTIFY_LIST broadcasts; unregistered in onDestroyView.
     */
    private MGReceiver refreshReceiver;

    /**
     * Rows split off by splitWaitToDo (msgType "27" with a status other than "4") and shown under
     * wait_to_do; while it is non-empty, handleSingleUnread never closes this screen.
     */
    private List<ChatMessage2> waitToDo;
    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Returns early once the fragment is detached, because both handled cases use
        // getActivity() and start activities.
        if (!isAdded()) {
            return;
        }

        Request requestInfo  = response.getRequestInfo();
        final int requestId = requestInfo.getRequestId();
        switch (requestId) {
            // Stores the received messages through MessageManager, then rebuilds the whole list
            // with bindList, which runs even when the response carries no data.
            case 1082:
                ChatMessage2 data = (ChatMessage2) response.getData();
                if (data != null) {
                    dataReady = false;
                    List<ChatMessage2> messages = data.messages;
                    if (Utility.isNotEmpty(messages)) {
                        List<Message> list = CollectionFactory.<Message>newArrayList(messages.size());
                        for (ChatMessage2 msg : messages) {
                            // Rows with status "d" are not saved; markDeletedRead flags their
                            // local notify row instead, and every LoadTask query excludes status
                            // "d".
                            if ("d".equals(msg.status)) {
                                markDeletedRead(msg);
                                continue;
                            }

                            Message message = new Message();
                            message.setTitle(msg.getTitle());
                            message.setGroupId(msg.groupId);
                            message.setContent(msg.getContent());
                            message.setFromUserName(msg.getFromUserName());
                            // Long.parseLong throws NumberFormatException for a non-numeric sender
                            // id; a null id is left unset.
                            if (msg.getFromUserId() != null) {
                                message.setFromUserId(Long.parseLong(msg.getFromUserId()));
                            }
                            message.setFromUserAvatar(msg.getFromUserAvatar());
                            if (StringUtils.isNotBlank(msg.createTime)) {
                                message.setCreateTime(msg.createTime);
                            }
                            if (msg.id != null) {
                                message.setId(msg.id);
                                // A status "4" message also gets its MessageState set to 1 before
                                // it is saved.
                                if ("4".equals(msg.status)) {
                                    ContentQueries.MessageState.updateState(getActivity(), getUserId2(), String.valueOf(msg.id), 1);
                                }
                            }
                            if (msg.getParentId() != null) {
                                message.setParentId(Long.parseLong(msg.getParentId()));
                            }
                            message.setExtension(msg.getExtension());
                            message.setExtensionType(msg.getExtensionType());
                            message.setMsgType(msg.msgType);
                            // The list keeps the reference, so the status and type set on the next
                            // lines are still part of the saved message.
                            list.add(message);
                            message.setStatus(msg.status);
                            message.setType(msg.type);
                        }
                        // Saved in one batch after the loop; this step is skipped when messages is
                        // empty.
                        MessageManager.getInstance(getActivity().getApplicationContext()).saveMessages(
                                list, getUserId2(), messageUri, null, null, null, null, false, false, false, true, null);
                    }
                    dataReady = true;
                }

                bindList();
                break;

            // Result of a parent-message query. When the message exists, is not deleted and has an
            // id, a screen is opened and the case breaks out early; any other outcome with code 1
            // falls through to the deletion handling below.
            case 1034:
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    Message msg = resp.getCurrentMessage();
                    if (msg != null) {
                        // 当前消息状态
                        String status = msg.getStatus();
                        Long gid = msg.getId();
                        if (!"d".equals(status) && gid != null) {
                            String type = msg.getType();
                            if (initialCount != zeroCount) {
                                startActivity(NormalActivity.buildGroupContentIntent(getActivity(),
                                        groupId, groupNumber, groupType, groupName, String.valueOf(gid),
                                        true, MessageManager.getMessagesUri(groupNumber),fromGroupMode));
                                break;
                            }else {
                                Intent intent;
                                // 状态未删除
                                if (MessageManager.isReservedNo(type)) {
                                    intent = ViewOfficalAccountMessage.createIntent(getActivity(), groupId, groupNumber,
                                            groupType, groupName, String.valueOf(gid), contentUri, fromGroupMode);
                                } else if (Utility.isSpecialServiceCode(type) ||
                                        "1157".equals(type) ||
                                        "1161".equals(type) ||
                                        "1159".equals(type) ||
                                        "1163".equals(type)) {
                                    intent = NormalActivity.buildGroupContentIntent(getActivity(),
                                            groupId, groupNumber, groupType, groupName, String.valueOf(gid),
                                            false, MessageManager.getMessagesUri(groupNumber), fromGroupMode);
                                } else if ("1173".equals(type)) {
                                    intent = NormalActivity.buildGroupTypeIntent
                                            (getActivity(), groupId, groupNumber, groupName, groupType, "1132");
                                } else {
                                    intent = ViewMessage.createIntent(getActivity(),
                                            groupId, groupNumber, groupType, groupName, String.valueOf(gid));
                                    ViewMessage.putForceReload(intent, false);
                                    ViewMessage.putGroupOnline(intent, fromGroupMode);
                                }

                                startActivity(intent);
                                // After opening, this screen closes only when the opened message
                                // is the single group in the unread section. Example:
                                // unreadGroupIds ["42"] and gid 42 compare equal as strings.
                                if (unreadGroupIds != null && !unreadGroupIds.isEmpty() &&
                                        unreadGroupIds.size() == 1 &&
                                        StringUtils.nullSafeEquals(unreadGroupIds.get(0), String.valueOf(gid))) {
                                    closeSelf();
                                }
                                break;
                            }
                        }
                    }

                    // Reached when the parent message is missing, deleted or has no id: the user
                    // is told, its notifications are removed locally by the requested message id,
                    // and the list reloads.
                    showShortToastRes(R.string.notify_list_parent_msg_deleted);

                    // requestInfo.getData() must hold the MessageManager.CommentRequest that
                    // started the query, or this cast throws.
                    MessageManager.CommentRequest commentRequest = (MessageManager.CommentRequest) requestInfo.getData();
                    // 消息被删除了
                    String msgId = String.valueOf(commentRequest.getMessage().getId());
                    MessageManager.deleteNotifyByMsgId(getActivity(), groupNumber, msgId, commentRequest.getUserId());
                    reload();
                } else {
                    // Failed or null response: the message opens with a forced reload only when a
                    // local copy exists under contentUri; otherwise nothing happens.
                    MessageManager.CommentRequest cr = (MessageManager.CommentRequest) requestInfo.getData();
                    String msgId = String.valueOf(cr.getMessage().getId());
                    if (ContentQueries.BaseRecord.exists(getActivity(), contentUri, msgId, cr.getUserId())) {
                        Intent intent = ViewMessage.createIntent(getActivity(), groupId, groupNumber, groupType, groupName, msgId);
                        ViewMessage.putForceReload(intent, true);
                        ViewMessage.putGroupOnline(intent, fromGroupMode);
                        startActivity(intent);
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Group table URI used in onActivityCreated; fromGroupMode picks the official-account table.
     */
    protected Uri getMessageUri() {
        return fromGroupMode ? ProviderUris.Group2.officialUri : ProviderUris.Group2.uri;
    }

    /**
     * Sets status "d" on the local notify row for the current user and message id, and sets the
     * message state to 1; it does nothing unless sender, id and status "d" are all present.
     */
    private void markDeletedRead(ChatMessage2 msg) {
        if (msg.getFromUserId() != null && msg.id != null && "d".equals(msg.status)) {
            String id = String.valueOf(msg.id);
            ContentValues values = new ContentValues();
            values.put("status", "d");
            ContentQueries.updateRows(getActivity(), MessageManager.getNotifyUri(groupNumber), values,
                    "userId=? AND msgId=?",
                    new String[]{getUserId2(), id});
            ContentQueries.MessageState.updateState(getActivity(), getUserId2(), id, 1);
        }
    }

    @Override
    public boolean handleBack() {
        clearNotifications();
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: onCreate has already filled groupNumber, messageUri is derived from it,
        // and only then is the first LoadTask started with that URI.
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (!StringUtils.isEmpty(groupNumber)) {
            // A null result leaves initialCount at its default of 0.
            ContentQueries.GroupInfo2 data = ContentQueries.GroupInfo2.updateLsToCanceled(activity, getMessageUri(), groupNumber, getUserId2());
            if (data != null) {
                initialCount = data.getIsOver();
            }
        }

        messageUri = MessageManager.getNotifyUri(groupNumber);

        // This first LoadTask runs while loading is still false, so onDataLoaded ignores its
        // result; the visible list comes from bindList.
        loadTask = new LoadTask();
        AsyncTaskCompat.executeParallel(loadTask, getActivity(),
                messageUri, groupNumber, getUserId2(), 0L, false);

        refreshReceiver = new MGReceiver(this,
                new MGReceiver.ReceiverCallback() {
                    @Override
                    public void onReceive(Intent intent, int resultCode) {
                        String gn = intent.getStringExtra("group_number");
                        // The broadcast is matched by group number, so refreshes for other groups
                        // are ignored.
                        if (StringUtils.nullSafeEquals(gn, groupNumber)) {
                            // Outside dual-pane mode the refresh waits for onResume through
                            // needRefresh; in dual-pane mode the list reloads at once.
                            if (!isInDualPanel()) {
                                needRefresh = true;
                            } else {
                                reload();
                            }
                            // The to-do list is requested again on every matching refresh.
                            loadTodoList();
                        }
                    }
                },
                "cn.soldalix.yjl.ly.action.REFRESH_NOTIFY_LIST");

        // Requests the to-do list once at start; its response comes back through the listener from
        // createResponseListener.
        loadTodoList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;

            case R.id.footer_loading_view:
                // A footer tap pages in older rows; loadMore ignores it while a load is running.
                loadMore();
                break;

            // Marks every notification of the group read, updates progress for the user and closes
            // the screen.
            case R.id.title_right_btn:
                String userId = getUserId2();
                MessageManager.markNotifyRead(getActivity(), groupNumber, userId);
                ProgressUtils.update(userId);
                closeSelf();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments all group fields stay null, and onActivityCreated then skips the group
        // lookup.
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
            showOnlyNew = args.getBoolean("show_only_new");
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver, cancels the latest LoadTask and any pending request, and drops
        // the list state.
        super.onDestroyView();
        if (refreshReceiver != null) {
            refreshReceiver.unregister();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (items != null) {
            items.clear();
            items = null;
        }
        if (unreadGroupIds != null) {
            unreadGroupIds.clear();
            unreadGroupIds = null;
        }
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        // Section headers are Strings and are ignored; any other entry is cast to ChatMessage2.
        if ((object instanceof String)) {
            return;
        }

        ChatMessage2 msg = (ChatMessage2) object;
        if (msg == null) {
            return;
        }

        String parentId = msg.getParentId();
        String extension = msg.getExtension();
        // 审核
        if ("audit".equals(extension)) {
            Intent intent = NormalActivity.buildAuditIntent(getActivity(), groupNumber, msg.getFromUserId());
            markGroupRead(msg.getMsgId());
            // The screen is opened through handleSingleUnread, which may start it and finish this
            // screen in one step.
            if (!handleSingleUnread(parentId, intent)) {
                startActivity(intent);
            }
            // 课程审核
        } else if ("approveCourse".equals(extension)) {
            // The course branches need a non-empty extension type; without one, the tap does
            // nothing.
            if (!StringUtils.isEmpty(msg.getExtensionType())) {
                Intent intent = NormalActivity.buildCourseCreateApplyIntent(getActivity(), msg.getExtensionType(), msg.getFromUserId());
                markGroupRead(msg.getMsgId());
                if (!handleSingleUnread(parentId, intent)) {
                    startActivity(intent);
                }
            }
            // 课程审核结果
        } else if ("approveCourseResponse".equals(extension)) {
            if (!StringUtils.isEmpty(msg.getExtensionType())) {
                Intent intent = NormalActivity.buildCourseCreateApplyIntent(getActivity(), msg.getExtensionType(), msg.getFromUserId());
                intent.putExtra("view_course_detial_info_before_apply_success", true);
                markGroupRead(msg.getMsgId());
                if (!handleSingleUnread(parentId, intent)) {
                    startActivity(intent);
                }
            }
            // 班级申请/ 群组申请
        } else if ("approveGroup".equals(extension)) {
            String extType = msg.getExtensionType();
            if (!StringUtils.isEmpty(extType)) {
                String content = msg.getContent();
                String title = msg.getTitle();
                // Keeps only the text after the first full-width colon. Example: "A：B" becomes
                // "B"; without the colon the title is used as it is.
                int idx = title.indexOf("：");
                if (idx > -1) {
                    title = title.substring(idx + 1);
                }
                startActivity(ClassAndGroupApplyDetailFragment.newIntent
                        (getActivity(), extType, title, content));
                markGroupRead(msg.getMsgId());
            }
            // 班级申请结果/ 群组申请结果
        } else if ("approveGroupResponse".equals(extension)) {
            // Title and content joined by a blank line; a null content adds nothing after it.
            String result = msg.getTitle() + "\n\n" + StringUtils.nullToEmpty(msg.getContent());
            startActivity(GroupAndClassApplyAuditResultFragment.newIntent(getActivity(),
                    groupNumber, groupName, result));
            markGroupRead(msg.getMsgId());
        } else if ("approve_group_response_success".equals(extension) ||
                "semiOpenApplyWaitApprove".equals(extension) ||
                "semiOpenApplyUnapprove".equals(extension)) {
            // These extensions only mark the group read; no screen is opened.
            markGroupRead(msg.getMsgId());
            // 半开放申请
        } else if ("semiOpenApply".equals(extension)) {
            String fromUserId = msg.getFromUserId();
            startActivity(NormalActivity.buildSemiOpenIntent(getActivity(), groupNumber, fromUserId, true));
            markGroupRead(msg.getMsgId());
            // 表格与报表
        } else if ("report".equals(extension)) {
            // extensionType carries the report request as JSON; it is parsed with Gson and also
            // passed unchanged to the report screen.
            String requestContent = msg.getExtensionType();
            ReportRequest request = GsonUtil.getGson().fromJson(requestContent, ReportRequest.class);
            if (request != null) {
                Intent intent = null;
                // reportType "1" opens the rank view; any other value opens the table view.
                if ("1".equals(request.reportType)) {
                    intent = CommRankFragment.buildIntent(getActivity(), request.type, groupNumber,
                            requestContent, true, request.templetId, msg.getTitle());
                    intent.putExtra("title", msg.getTitle());
                } else {
                    intent = CommonTableFragment.buildIntent(getActivity(), request.type, groupNumber,
                            requestContent, true, request.templetId, groupType, groupId, msg.getTitle(), groupName);
                    intent.putExtra("school_has_bind_course", true);
                }
                startActivity(intent);
                markGroupRead(msg.getMsgId());
            }
        } else {
            // Set on first use; handleResponse also reads it when a parent query fails.
            if (contentUri == null) {
                contentUri = MessageManager.getMessagesUri(groupNumber);
            }
            // Rows without a parentId open nothing.
            if (!StringUtils.isEmpty(parentId)) {
                ContentQueries.BaseRecord record
                        = ContentQueries.BaseRecord.findTimeAndType(getActivity(), contentUri, parentId, getUserId2());
                // vtime is the local mTime of the parent message, or -1 when there is no local
                // copy, so a missing record always triggers a fetch. Example: mTime 1000 and
                // createTime 1500 give 1000 < 1500, so the parent is queried again.
                long vtime = record != null ? record.getMTime() : -1;
                if (vtime < msg.getCreateTimeLong()) {
                    // Only one parent query is kept: the previous one is cancelled before the new
                    // one is sent.
                    if (request != null) {
                        request.cancel();
                    }
                    if (messageService == null) {
                        messageService = MessageManager.getInstance(getActivity().getApplicationContext());
                    }
                    // initHandler runs before the query is sent, as it does in loadTodoList.
                    initHandler();
                    request = messageService.queryMessageById(parentId, groupNumber, getUserId2(),
                            new WeakRefResponseListener(this));
                } else {

                    // The local copy is current, so the screen is chosen from the stored type
                    // using the 1034 rules plus "1255", which opens the clock detail view.
                    String type = record != null ? record.getType() : null;
                    if (initialCount != zeroCount) {
                        startActivity(NormalActivity.buildGroupContentIntent(getActivity(),
                                groupId, groupNumber, groupType, groupName, parentId,
                                true, MessageManager.getMessagesUri(groupNumber), fromGroupMode));
                    }else {
                        Intent intent;
                        if (MessageManager.isReservedNo(type)) {
                            intent = ViewOfficalAccountMessage.createIntent(getActivity(), groupId, groupNumber,
                                    groupType, groupName, parentId, contentUri, fromGroupMode);
                        } else if (Utility.isSpecialServiceCode(type) ||
                                "1157".equals(type) ||
                                "1161".equals(type) ||
                                "1159".equals(type) ||
                                "1163".equals(type)) {
                            intent = NormalActivity.buildGroupContentIntent(getActivity(),
                                    groupId, groupNumber, groupType, groupName, parentId,
                                    false, MessageManager.getMessagesUri(groupNumber), fromGroupMode);
                        } else if ("1173".equals(type)) {
                            intent = NormalActivity.buildGroupTypeIntent
                                    (getActivity(), groupId, groupNumber, groupName, groupType, "1132");
                        } else if("1255".equals(type)){
                            ParameterEntity entity1 = ParameterEntity.of(groupId, groupNumber, groupType, groupName)
                                    .setMessageId(parentId).build();
                            intent = ClockDetailFragment.createIntent(getActivity(), entity1);
                        }else {
                            intent = ViewMessage.createIntent(getActivity(),
                                    groupId, groupNumber, groupType, groupName, parentId);
                            ViewMessage.putForceReload(intent, false);
                            ViewMessage.putGroupOnline(intent, fromGroupMode);
                        }
                        // handleSingleUnread may start the intent and finish this screen;
                        // otherwise the intent is started here.
                        if (!handleSingleUnread(parentId, intent)) {
                            startActivity(intent);
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a refresh that the receiver deferred through needRefresh.
        if (needRefresh) {
            needRefresh = false;
            reload();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.notify_list_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The footer is added as a non-selectable footer; its click listener drives loadMore, and
        // its text and progress bar show the paging state.
        View footer = inflater.inflate(R.layout.footer_loading_view, listView, false);
        footerView = footer.findViewById(R.id.footer_loading_view);
        footerView.setOnClickListener(this);

        footerText = (TextView) footer.findViewById(R.id.text);
        progressBar = (ProgressBar) footer.findViewById(R.id.progress);
        listView.addFooterView(footer, null, false);

        // The mark-all button stays hidden until a load finds rows for the
        // notify_list_section_unread section.
        markAllButton = UIAction.setRightButton(view, R.string.notify_list_act_mark_all_readed, this);
        markAllButton.setVisibility(View.GONE);
    }

    /**
     * 标记群已读
     *
     * @param msgId 消息ID
     */
    private void markGroupRead(final String msgId) {
        // Runs off the main thread; a successful markRead broadcasts REFRESH_NOTIFY_LIST for this
        // group, and this fragment's own receiver turns that into a refresh.
        AsyncTaskManager.getInstance().execute(new BackgroundTask() {
            @Override
            protected void doInBackground() {
                boolean ret = MessageManager.markRead(getActivity().getApplicationContext(), groupNumber, msgId, getUserId2());
                ProgressUtils.update(getUserId2());
                if (ret) {
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.REFRESH_NOTIFY_LIST");
                    intent.putExtra("group_number", groupNumber);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * 需要刷新
     */
    private boolean needRefresh;

    /**
     * 只显示默认的一定数量的数据
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Shares its lock with onDataLoaded, and the loading flag blocks a second page request while
     * one is running. The task runs with first=true from lastTime, so it fetches the next 20
     * ls=-11 rows older than the boundary.
     */
    private synchronized void loadMore() {
        if (!loading) {
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            footerText.setText(R.string.notify_list_loading);
            loadTask = new LoadTask();
            AsyncTaskCompat.executeParallel(loadTask, getActivity().getApplicationContext(),
                    messageUri, groupNumber, getUserId2(), lastTime, true);
        }
    }

    /**
     * Applies a LoadTask result only while loading is set, and clears the flag first so a second
     * delivery of the same result is ignored. A non-first result rebuilds the sections in the
     * order notify_list_section_unread, notify_list_section_readed, wait_to_do.
     */
    private synchronized void onDataLoaded(NotifyListResult result) {
        boolean hasMore = false;
        if (loading) {
            loading = false;
            if (result != null) {
                boolean firstPage = result.isFirstPage();
                // items is replaced only when all sections are rebuilt. On a first page, the new
                // rows and possibly a header are appended to it, and it is handed to the adapter.
                items = firstPage && items != null ? items : new ArrayList();
                if (firstPage) {
                    List<ChatMessage2> unread = result.getUnread();
                    if (Utility.isNotEmpty(unread)) {
                        // The notify_list_section_readed header is added once; later pages append
                        // their rows below it.
                        addReadedSection(items);
                        items.addAll(unread);
                        // Rows arrive in cTime DESC order, so the last one is the oldest and
                        // becomes the next paging boundary.
                        lastTime = unread.get(unread.size() - 1).getCreateTimeLong();
                        // The adapter is updated only when the page has rows; an empty page
                        // changes only the footer.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    final List<ChatMessage2> readed = result.getReaded();
                    if (Utility.isNotEmpty(readed)) {
                        // splitWaitToDo removes the msgType "27" rows from readed, so the
                        // emptiness check is repeated after it.
                        splitWaitToDo(readed, result);
                    }
                    if (Utility.isNotEmpty(readed)) {
                        items.add(getString(R.string.notify_list_section_unread));
                        items.addAll(readed);
                        markAllButton.setVisibility(View.VISIBLE);
                        // Rebuilt from distinct parent ids, so a repeated parentId is stored once.
                        // Example: parents 5, 5, 7 give [5, 7].
                        unreadGroupIds = new ArrayList<String>();
                        for (ChatMessage2 msg : readed) {
                            String parentId = msg.getParentId();
                            if (!unreadGroupIds.contains(parentId)) {
                                unreadGroupIds.add(parentId);
                            }
                        }
                    } else {
                        markAllButton.setVisibility(View.GONE);
                        if (unreadGroupIds != null) {
                            unreadGroupIds.clear();
                        }
                    }
                    // 已读
                    List<ChatMessage2> unread = result.getUnread();
                    if (Utility.isNotEmpty(unread)) {
                        if (items == null) {
                            items = new ArrayList();
                        }
                        readedSectionAdded = true;
                        items.add(getString(R.string.notify_list_section_readed));
                        items.addAll(unread);
                        long newTime = unread.get(unread.size() - 1).getCreateTimeLong();
                        lastTime = newTime;
                    }else {
                        readedSectionAdded = false;
                        // With no rows in this section, lastTime goes back to 0, so the next
                        // reload or page has no cTime bound.
                        lastTime = 0;
                    }
                    // result.unread is the list built by splitWaitToDo, not getUnread; clearLists
                    // does not clear it, so waitToDo keeps its rows.
                    waitToDo = result.unread;
                    if (Utility.isNotEmpty(waitToDo)) {
                        items.add(getString(R.string.wait_to_do));
                        items.addAll(waitToDo);
                    }
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
                // hasMore is read before the result's lists are cleared; clearing them leaves
                // items intact, because addAll already copied the references.
                hasMore = result.isHasMore();

                // 释放列表
                result.clearLists();
            }

            // With no further rows, the footer stops reacting to taps and says there is nothing
            // more.
            if (!hasMore) {
                footerView.setClickable(false);
                footerText.setText(R.string.notify_list_no_more);
            } else {
                footerView.setClickable(true);
                footerText.setText(R.string.notify_list_load_more);
            }

            // The progress bar is hidden for every applied result, empty or not.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the notify_list_section_readed header unless readedSectionAdded says one is already
     * present; bindList and onDataLoaded set that flag when they add the header themselves.
     */
    private void addReadedSection(ArrayList list) {
        if (!readedSectionAdded) {
            readedSectionAdded = true;
            list.add(getString(R.string.notify_list_section_readed));
        }
    }

    /**
     * Blocks the calling thread on loadTask.get() and applies the result directly while loading is
     * set; the task's own onPostExecute later finds loading false and is ignored. It uses
     * first=false with the current lastTime, so the rebuilt list keeps every ls=-11 row already
     * paged in.
     */
    private void reload() {
        loading = true;

        loadTask = new LoadTask();
        AsyncTaskCompat.executeParallel(loadTask, getActivity().getApplicationContext(), messageUri, groupNumber, getUserId2(), lastTime, false);
        try {
            onDataLoaded((NotifyListResult) loadTask.get());
        } catch (Exception ignored) {
        }
    }


    /**
     * Moves msgType "27" rows out of readed: rows whose status is not "4" go into a new
     * result.unread list, and status "4" rows are dropped. Example: [A(27,"1"), B(27,"4"), C]
     * leaves readed [C] and result.unread [A]. readed must be modifiable, because rows are removed
     * through its iterator.
     */
    private void splitWaitToDo(List<ChatMessage2> readed, NotifyListResult result) {
        List<ChatMessage2> undone = result.unread = new ArrayList<ChatMessage2>();
        Iterator<ChatMessage2> iterator = readed.iterator();
        while (iterator.hasNext()) {
            ChatMessage2 msg = iterator.next();
            if ("27".equals(msg.msgType)) {
                if (!"4".equals(msg.status)) {
                    undone.add(msg);
                }
                iterator.remove();
            }
        }
    }

    /**
     * Called from the 1082 response once its rows are stored. It starts a LoadTask over them,
     * blocks until it finishes and builds the adapter from that result. loading is not set for
     * that task, so onDataLoaded ignores its later onPostExecute delivery.
     */
    private void bindList() {
        NotifyListResult result = null;
        loadTask = new LoadTask();
        AsyncTaskCompat.executeParallel(loadTask, getActivity().getApplicationContext(), messageUri, groupNumber, getUserId2(), 0L, false);
        try {
            result = (NotifyListResult) loadTask.get();
        } catch (Exception ignored) {
        }
        boolean hasMore = false;
        if (result != null) {
            List<ChatMessage2> list = result.getReaded();
            // items is always replaced here, unlike the first-page path of onDataLoaded.
            items = new ArrayList();
            if (Utility.isNotEmpty(list)) {
                splitWaitToDo(list, result);
            }
            if (Utility.isNotEmpty(list)) {
                items.add(getString(R.string.notify_list_section_unread));
                items.addAll(list);
                markAllButton.setVisibility(View.VISIBLE);
                // unreadGroupIds is recreated only when the section has rows; otherwise the
                // existing list is cleared below.
                unreadGroupIds = new ArrayList<String>();
            }
            if (Utility.isNotEmpty(list)) {
                for (ChatMessage2 msg : list) {
                    String parentId = msg.getParentId();
                    if (!unreadGroupIds.contains(parentId)) {
                        unreadGroupIds.add(parentId);
                    }
                }
            } else {
                if (unreadGroupIds != null) {
                    unreadGroupIds.clear();
                }
            }

            list = result.getUnread();
            if (Utility.isNotEmpty(list)) {
                items.add(getString(R.string.notify_list_section_readed));
                items.addAll(list);
                readedSectionAdded = true;
                // lastTime changes only when this section has rows; otherwise the previous value
                // stays.
                lastTime = list.get(list.size() - 1).getCreateTimeLong();
            }

            waitToDo = result.unread;
            if (Utility.isNotEmpty(waitToDo)) {
                items.add(getString(R.string.wait_to_do));
                items.addAll(waitToDo);
            }

            hasMore = result.isHasMore();

            // 释放列表
            result.clearLists();
        }

        // A new adapter replaces any earlier one each time bindList runs.
        adapter = new NotifyListAdapter(getActivity());
        adapter.setItems(items);
        listView.setAdapter(adapter);

        if (!hasMore) {
            footerView.setClickable(false);
            // An empty items list shows notify_list_empty instead of notify_list_no_more.
            footerText.setText(Utility.isEmpty(items) ? R.string.notify_list_empty :
                    R.string.notify_list_no_more);
        } else {
            footerView.setClickable(true);
            footerText.setText(R.string.notify_list_load_more);
        }
    }

    /**
     * Runs queryMessages off the main thread with six positional parameters: Context, Uri, group
     * number, user id, lastTime (Long) and first (Boolean). Results reach onDataLoaded through
     * onPostExecute only while the fragment is added; cancelled results only have their lists
     * cleared.
     */
    private class LoadTask extends AsyncTask {
        /**
         * Column order is fixed because fillMessage reads columns by index; a new column must go
         * at the end, or the indexes there must move with it.
         */
        private final String[] projection = {
                "title",
                "content",
                "fun",
                "fua",
                "cTime",
                "msgId",
                "pMsgId",
                "ex",
                "fuId",
                "et",
                "mType",
                "status",
        };

        private void fillMessage(Context context, Cursor cursor, ChatMessage2 msg) {
            msg.setTitle(cursor.getString(0));

            // Content is passed through filterText, and when it is not null, emotion tags are
            // replaced with the media_image string.
            String content = cursor.getString(1);
            content = Utility.filterText(content);
            if (content != null) {
                content = Utility.replaceEmotionTags(content, context.getString(R.string.media_image));
            }
            msg.setContent(content);
            msg.setFromUserName(cursor.getString(2));
            msg.setFromUserAvatar(cursor.getString(3));
            msg.createTimeLong = cursor.getLong(4);
            msg.setMsgId(cursor.getString(5));
            msg.setParentId(cursor.getString(6));
            msg.setExtension(cursor.getString(7));
            msg.setFromUserId(cursor.getString(8));
            msg.setExtensionType(cursor.getString(9));
            msg.msgType = cursor.getString(10);
            msg.status = cursor.getString(11);
        }

        /**
         * With first=true it fetches one page of ls=-11 rows into unread: rows below lastTime, or
         * from the newest when lastTime is 0. With first=false it rebuilds everything: all ls=-10
         * rows with a status other than "4" (at most 200) go into readed, and the ls=-11 rows are
         * then chosen by lastTime and by whether readed is empty.
         */
        protected NotifyListResult queryMessages(final Object... params) {
            final Context context = (Context) params[0];
            final Uri uri = (Uri) params[1];
            final String groupNumber = (String) params[2];
            final String userId = (String) params[3];
            final long lastTime = (Long) params[4];
            final Boolean first = (Boolean) params[5];

            ContentResolver resolver = context.getContentResolver();
            ArrayList<ChatMessage2> unread = null;
            ArrayList<ChatMessage2> readed = null;

            Cursor cursor = null;
            Boolean hasMore = null;

            // A null first takes the else branch, like false.
            if (first != null && first) {
                StringBuilder where;
                String[] whereArgs;
                if (lastTime > 0) {
                    where = new StringBuilder();
                    where.append("gNo=?")
                            .append(" AND status NOT IN ('d')")
                            .append(" AND userId=?")
                            .append(" AND cTime<?");
                    whereArgs = new String[]{groupNumber, userId, String.valueOf(lastTime)};
                } else {
                    where = new StringBuilder();
                    where.append("gNo=?")
                            .append(" AND status NOT IN ('d')")
                            .append(" AND userId=?")
                            .append(" AND ls=?");
                    whereArgs = new String[]{groupNumber, userId, String.valueOf(-11)};
                }

                try {
                    // Asks for PAGE_SIZE + 1 rows: the 21st row is not kept but shows that more
                    // exist. Example: 25 matching rows give 20 messages and hasMore true; exactly
                    // 20 rows give 20 messages and leave hasMore null.
                    String sort = "cTime DESC LIMIT " + (PAGE_SIZE + 1);
                    cursor = resolver.query(uri, projection, where.toString(), whereArgs, sort);
                    if (cursor != null && cursor.getCount() > 0) {
                        unread = new ArrayList<ChatMessage2>();
                        int count = -1;
                        while (cursor.moveToNext()) {
                            if (++count == PAGE_SIZE) {
                                hasMore = true;
                                break;
                            }
                            ChatMessage2 msg = new ChatMessage2();
                            fillMessage(context, cursor, msg);
                            unread.add(msg);
                        }
                    }
                } finally {
                    ContentQueries.closeQuietly(cursor);
                }
            } else {
                /*@groupNumber and status not 'd' and userId=@userId and (ls=-10 and status!='4')*/
                String[] whereArgs = { groupNumber, userId, String.valueOf(-10), "4"};
                try {
                    // Rows of this section are not paged; up to 200 are returned, newest first.
                    String sort = "cTime DESC LIMIT 200";
                    cursor = resolver.query(uri, projection,
                            "gNo=? AND status NOT IN ('d') AND userId=? AND ls=? AND status!=? ",
                            whereArgs, sort);
                    if (cursor != null && cursor.getCount() > 0) {
                        readed = new ArrayList<ChatMessage2>();
                        while (cursor.moveToNext()) {
                            ChatMessage2 msg = new ChatMessage2();
                            fillMessage(context, cursor, msg);
                            readed.add(msg);
                        }
                    }
                } finally {
                    ContentQueries.closeQuietly(cursor);
                }

                // With a paging boundary, every ls=-11 row from the newest down to lastTime is
                // reloaded, so rows already paged in stay in the list.
                if (lastTime > 0) {
                    /*@groupNumber and status not 'd' and userId=@userId and ls=-11 and cTime>=@lastTime*/
                    whereArgs = new String[]{groupNumber, userId,
                            String.valueOf(-11), String.valueOf(lastTime)};
                    try {
                        cursor = resolver.query(uri, projection,
                                "gNo=? AND status NOT IN ('d') AND userId=? AND ls=? AND cTime>=?",
                                whereArgs, "cTime DESC");

                        if (cursor != null && cursor.getCount() > 0) {
                            unread = new ArrayList<ChatMessage2>();
                            while (cursor.moveToNext()) {
                                ChatMessage2 msg = new ChatMessage2();
                                fillMessage(context, cursor, msg);
                                unread.add(msg);
                            }
                        } else {
                            unread = null;
                        }
                    } finally {
                        ContentQueries.closeQuietly(cursor);
                    }

                    // hasMore then depends on any non-deleted row older than the oldest reloaded
                    // one, checked against the fragment's messageUri, which is the uri every
                    // caller passes.
                    if (unread != null && !unread.isEmpty()) {
                        try {
                            /*@groupNumber and status not 'd' and userId=@userId and cTime<@lastItemTime*/
                            cursor = resolver.query(messageUri, new String[]{"_id"},
                                    "gNo=? AND status NOT IN ('d') AND userId=? AND cTime<?",
                                    new String[]{groupNumber, userId, String.valueOf(unread.get(unread.size() - 1).getCreateTimeLong())},
                                    "_id" + " ASC LIMIT 1");
                            hasMore = ContentQueries.moveToFirstSafely(cursor);
                        } finally {
                            ContentQueries.closeQuietly(cursor);
                        }
                    }
                } else if (Utility.isEmpty(readed)) {
                    whereArgs = new String[]{groupNumber, userId,
                            String.valueOf(-11), "4"};
                    try {
                            /*@groupNumber and status not 'd' and userId=@userId and ((ls=-11) or (status='4'))*/
                        cursor = resolver.query(uri, projection,
                                "gNo=? AND status NOT IN ('d') AND userId=? AND (ls =? OR status=?) ",
                                whereArgs,
                                "cTime DESC LIMIT " + (PAGE_SIZE + 1));

                        if (cursor != null && cursor.getCount() > 0) {
                            unread = new ArrayList<ChatMessage2>();
                            int count = -1;
                            while (cursor.moveToNext()) {
                                if (++count == PAGE_SIZE) {
                                    hasMore = true;
                                    break;
                                }
                                ChatMessage2 msg = new ChatMessage2();
                                fillMessage(context, cursor, msg);
                                unread.add(msg);
                            }
                        }
                    } finally {
                        ContentQueries.closeQuietly(cursor);
                    }
                } else {
                    String[] args = {groupNumber, userId, String.valueOf(-11)};
                    try {
                        /*@groupNumber and status not 'd' and userId=@userId and ls=-11*/
                        cursor = resolver.query(messageUri, new String[]{"_id"},
                                "gNo=? AND status NOT IN ('d') AND userId=? AND ls=?", args, "_id ASC LIMIT 1");
                        hasMore = ContentQueries.moveToFirstSafely(cursor);
                    } finally {
                        ContentQueries.closeQuietly(cursor);
                    }
                }
            }

            NotifyListResult result = new NotifyListResult();
            // hasMore stays null when no check ran; both Boolean values go through
            // NumberUtils.unboxBoolean before they are stored.
            result.setHasMore(NumberUtils.unboxBoolean(hasMore));
            result.setFirstPage(NumberUtils.unboxBoolean(first));
            result.setReaded(readed);
            result.setUnread(unread);
            return result;
        }

        protected void deliverResult(NotifyListResult data) {
            // A detached fragment only has the lists cleared; otherwise the result goes to
            // onDataLoaded, which ignores it unless loading is set.
            if (!isAdded()) {
                if (data != null) {
                    data.clearLists();
                }
            } else {
                onDataLoaded(data);
            }
        }

        protected void releaseResult(NotifyListResult data) {
            if (data != null) {
                data.clearLists();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return queryMessages(params);
        }

        @Override
        protected void onCancelled(Object data) {
            // A cancelled task only releases its lists.
            releaseResult((NotifyListResult) data);
        }

        @Override
        protected void onPostExecute(Object data) {
            deliverResult((NotifyListResult) data);
        }
    }

    /**
     * Starts the intent and finishes this screen when the unread section holds exactly one group,
     * there are no wait-to-do rows and parentId is that group. It returns whether it did so, so
     * the caller knows whether to start the intent itself.
     */
    private boolean handleSingleUnread(String parentId, Intent intent) {
        // 只有一组未读且没有待办时，打开后关闭本页面
        boolean ret = false;
        if (unreadGroupIds != null && !unreadGroupIds.isEmpty() && unreadGroupIds.size() == 1
                && Utility.isEmpty(waitToDo) && StringUtils.nullSafeEquals(parentId, unreadGroupIds.get(0))) {
            startActivityAndFinish(intent);
            ret = true;
        }

        return ret;
    }

    private void clearNotifications() {
        // The write runs on the RxJava io scheduler, off the main thread.
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                MessageManager.markNotifyRead(getActivity().getApplicationContext(), groupNumber, getUserId2());
            }
        });
    }

    /**
     * Queries the to-do list for this user and group starting from 0; initHandler is called before
     * the listener is created.
     */
    private void loadTodoList(){
        initHandler();
        MessageManager.getInstance(getActivity()).queryAppTodoList(getUserId2(),groupNumber,0l,
                createResponseListener());
    }

    /**
     * Carries one LoadTask outcome. getReaded returns the ls=-10 rows and getUnread the ls=-11 or
     * status "4" rows. The public unread field holds the wait-to-do rows filled by splitWaitToDo;
     * it is separate from unreadList and survives clearLists.
     */
    public class NotifyListResult {

        private boolean hasMore;
        private boolean firstPage;
        private List<ChatMessage2> readedList;
        private List<ChatMessage2> unreadList;
        public List<ChatMessage2> unread;

        public List<ChatMessage2> getUnread() {
            return unreadList;
        }

        public void setUnread(List<ChatMessage2> unread) {
            unreadList = unread;
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        public void setReaded(List<ChatMessage2> readed) {
            readedList = readed;
        }

        public void setFirstPage(boolean firstPage) {
            this.firstPage = firstPage;
        }

        public boolean isHasMore() {
            return hasMore;
        }

        public List<ChatMessage2> getReaded() {
            return readedList;
        }

        public boolean isFirstPage() {
            return firstPage;
        }

        public void clearLists() {
            if (readedList != null) {
                readedList.clear();
            }
            if (unreadList != null) {
                unreadList.clear();
            }
        }
    }

    /**
     * Renders the mixed items list: ChatMessage2 entries become view type 1 rows, and every other
     * entry becomes a type 0 section header, which isEnabled reports as disabled.
     */
    public static class NotifyListAdapter extends SectionedListAdapter {
        private Context context;
        private LayoutInflater inflater;
        private int textWidth;

        public NotifyListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            textWidth = SpanFactory.getScreenWidth(context);
        }

        @Override
        protected int getDividerRes(int position, boolean header) {
            // For a header position, the last item gets the full-width divider and the others get
            // the notify list background; non-header positions get no divider.
            return header ? (position == (getCount() - 1) ? R.drawable.bg_pref_item_divider_full
                    : R.drawable.bg_notify_list_item) : R.drawable.bg_pref_item_divider_none;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, final int itemType) {
            SectionHeaderHolder sectionHeaderHolder;
            NewsViewHolder newsViewHolder;
            // Holders are stored in the view tag and read back when convertView is recycled, one
            // holder class for each view type.
            if (itemType == 1) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.notify_list_item, parent, false);
                    newsViewHolder = new NewsViewHolder();
                    convertView.setTag(newsViewHolder);

                    newsViewHolder.bindViews(convertView);
                } else {
                    newsViewHolder = (NewsViewHolder) convertView.getTag();
                }

                ChatMessage2 message = (ChatMessage2) getItem(position);
                // 头像
                ImageDisplayUtils.displayAvatar(newsViewHolder.iconView, message.getFromUserAvatar());
                String fromUserName = message.getFromUserName();

                // 标题
                CharSequence mTitle = message.getTitle();
                mTitle = mTitle == null ? "" : mTitle;
                // With a sender name, the title becomes the name followed by the display text of
                // the title, and the name is colored. Example: name "Ann" and title " replied"
                // give "Ann replied", with the color on characters 0 to 3.
                if (fromUserName != null && fromUserName.length() > 0)
                {
                    String tile = AtMentionSpans.toDisplayText(mTitle.toString());
                    int linkcolor = context.getResources().getColor(R.color.link_text);
                    UserInfo userInfo = UserInfo.getInstance();
                    // The user's link color replaces the resource color when a UserInfo instance
                    // exists.
                    if(userInfo != null){
                        linkcolor = userInfo.getLinkTextColor(context);
                    }
                    CharSequence aa = String.format("%1$s%2$s",fromUserName,tile);
                    SpannableString spannableString = new SpannableString(aa);
                    spannableString.setSpan(new ForegroundColorSpan(linkcolor),0,fromUserName.length(),
                            spannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // parse is given the name length as its start offset.
                    SpanFactory.getInstance(context).parse(spannableString, fromUserName.length(), textWidth);
                    AtMentionSpans.applyMentionSpans(context,
                            spannableString);
                    mTitle = spannableString;
                }
                newsViewHolder.titleText.setText(mTitle);

                // 日期
                newsViewHolder.timeText.setText(DateTimeUtil.formatRelativeDay(context, message.getCreateTimeLong()));

                // 内容
                String content = message.getContent();
                // Content is shown when it is non-empty, or when an extension other than
                // approve_group_response_success is set; otherwise the text is cleared, so a
                // recycled view does not keep old content.
                if (!StringUtils.isEmpty(content)
                        || (!StringUtils.isEmpty(message.getExtension()) &&
                        !message.getExtension().equals("approve_group_response_success"))) {
                            content = AtMentionSpans.toDisplayText(content);
                            CharSequence displayContent = SpanFactory.getInstance(context).parse(content, 0, textWidth);
                    newsViewHolder.contentText.setText( displayContent );
                } else {
                    newsViewHolder.contentText.setText("");
                }
            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                    sectionHeaderHolder = new SectionHeaderHolder();
                    convertView.setTag(sectionHeaderHolder);

                    sectionHeaderHolder.bindViews(convertView);
                } else {
                    sectionHeaderHolder = (SectionHeaderHolder) convertView.getTag();
                }

                // Headers are Strings; String.valueOf prints whatever object sits at that
                // position.
                sectionHeaderHolder.sectionTitleText.setText(String.valueOf(getItem(position)));
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            Object o = getItem(position);
            // Only ChatMessage2 entries count as rows; isEnabled relies on this too.
            return (o instanceof ChatMessage2) ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) != 0;
        }

    }

}
