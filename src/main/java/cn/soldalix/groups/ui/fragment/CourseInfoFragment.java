/*
 * Shows one course record from the local content store: a list header with its first attachment
 * and, for evaluation courses, rating and counts, above a paged list of replies with a footer for
 * writing new ones. onCreate reads the ids from the arguments. onViewCreated builds the list,
 * header and footer and starts the reply loader, and onActivityCreated binds the course, registers
 * a content observer and asks CourseManager for the newest replies. Query responses move the
 * loader's sinceTime and reload it, while observer changes come back through the Handler as
 * REQUEST_COURSE_REFRESH and rebind the header. Taps and long presses store the chosen reply, its
 * target user and a per-target draft in fields that the option dialogs and sendTextReply read
 * later, and protected hooks let a subclass change the URIs, header layout, prefix and whether
 * evaluation features appear.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.content.ContentQueries.Archive;
import cn.soldalix.groups.logic.content.ContentQueries.AttachmentRecord;
import cn.soldalix.groups.logic.content.ContentQueries.ChatInfo;
import cn.soldalix.groups.logic.content.ContentQueries.NoticeRecord;
import cn.soldalix.groups.logic.loader.ResourceListLoader;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReplyListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PopupHelper;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.ui.view.SelectionListener;
import cn.soldalix.groups.ui.view.SpanFactory;
import cn.soldalix.groups.ui.view.holder.NewsViewHolder;
import cn.soldalix.groups.utils.AttachmentOpener;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.HandlerContentObserver;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.ui.view.ReplyFooterPanel;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 课程内容
 */
@FragmentName("CourseInfoFragment")
public class CourseInfoFragment extends BaseResponseFragment implements Handler.Callback,
        LoaderManager.LoaderCallbacks, View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        MGSwipeRefreshListView.OnRefreshListener, OptionsDialog.OnItemSelectListener, SelectionListener.Callback,
        DialogInterface.OnDismissListener {

    /**
     * 刷新
     */
    private static final int REQUEST_COURSE_REFRESH = 1;
    /**
     * 加载回复
     */
    private static final int REQUEST_COURSE_REPLY_LOAD = 2;

    /**
     * Passed to the edit text's setMaxLength in onViewCreated; sendTextReply itself only trims and
     * rejects empty text and checks no length.
     */
    private static final int MAX_TEXT_LENGTH = 1000;
    /**
     * 回复列表适配器
     */
    private ReplyAdapter adapter;
    // 回复列表加载器
    private ResourceListLoader replyLoader;

    // 回复菜单
    private OptionsDialog replyMenu;
    // 回复Id
    private String selectedReplyId;
    // 选择的回复内容
    private String selectedReplyContent;
    // 选择的回复
    private NoticeRecord selectedReply;
    // 回复的目标Id
    private String replyToUserId;
    // 回复的目标名称
    private String replyToUserName;
    // 草稿
    private HashMap<String, String> drafts;
    // 当前草稿的键
    private String draftKey;

    /**
     * Built at construction with this fragment as its callback, on the constructing thread's
     * looper; the content observer posts REQUEST_COURSE_REFRESH through it so that handleMessage
     * rebinds the header.
     */
    private Handler handler = new Handler(this);

    /**
     * Whether the last reply query returned a full page. handleResponse sets it and onLoadFinished
     * copies it into the adapter, which drops the last row's divider when it is false; it starts
     * true, so every row has a divider until a response says otherwise.
     */
    private boolean hasMore = true;

    /**
     * Lazily creates the one adapter that onViewCreated, onLoadMore and onLoadFinished all share;
     * the first call needs an attached activity.
     */
    private ReplyAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ReplyAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Dispatches picks from the two option dialogs by comparing the dialog object. Reply menu ids
     * 0 to 2 come from onItemLongClick and act on the selected* fields it stored. Course menu ids
     * 1 to 5 come from showCourseMenu and are ignored while courseInfo is null.
     */
    @Override
    public void onItemSelected(final OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == replyMenu) {
            switch (item.getId()) {
                case 0:// 重发
                    if (selectedReply != null) {
                        sendReply(selectedReply);
                    }
                    break;

                case 1: //复制
                    if (selectedReplyContent != null) {
                        Utility.copyToClipboard(getActivity(), selectedReplyContent);
                    }
                    break;

                case 2:// 删除
                    // Both ids must be set; selectedReplyId holds the id of the last long-pressed
                    // reply.
                    if (selectedReplyId != null && msgId != null) {
                        deleteReply(selectedReplyId, msgId);
                    }
                    break;

                default:
                    break;
            }
        } else if (dialog == courseMenu) {
            if (courseInfo == null) {
                return;
            }
            switch (item.getId()) {
                case 1: //收藏
                    // Collect and uncollect differ only in the flag passed, ENABLED versus
                    // DISABLED; the listener wraps this fragment, whose handleResponse hands
                    // request ids it does not match to the base class.
                    CourseManager manager = getMessageSender();
                    manager.collectCourse(getUserId(), categoryId, type, msgId,
                            Constants.EnableFlag.ENABLED.intValue(), new WeakRefResponseListener(this));
                    break;

                case 2: //取消收藏
                    manager = getMessageSender();
                    manager.collectCourse(getUserId(), categoryId, type, msgId,
                            Constants.EnableFlag.DISABLED.intValue(), new WeakRefResponseListener(this));
                    break;

                // Download and open share one path: openCourseFile(true) asks for auto-download,
                // but it drops that request when the attachment's getLs is already 100, so item 4
                // only opens the file.
                case 3: //下载到本地
                case 4: //打开
                    openCourseFile(true);
                    break;

                case 5: { //举报
                    // The report screen gets the course msgId and the fixed type argument "2",
                    // passed unchanged.
                    startActivity(NormalActivity.createReportIntent(getActivity(), msgId, "2"));
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * 重发回复
     *
     * @param n 回复
     */
    private void sendReply(NoticeRecord n) {
        // The current user id serves as the group id for replyCourse; the same id also selects the
        // ChatInfo row below.
        String groupId = getUserId();
        Reply reply = new Reply();
        // The reply text is read back from getContent, the same field the list shows as content.
        reply.setContent(n.getContent());
        Utility.fillReplySender(reply);

        // When a ChatInfo row exists, its name and avatar fill the reply's group id and group
        // number; without one those fields stay unset.
        ChatInfo chatInfo = ChatInfo.queryByUserId(getActivity(), getUserId());
        if (chatInfo != null) {
            reply.setGroupId(chatInfo.getName());
            reply.setGroupNumber(chatInfo.getAvatar());
        }

        // msgId must be a decimal long, or parseLong throws NumberFormatException and nothing is
        // sent.
        reply.setMsgId(Long.valueOf(Long.parseLong(msgId)));
        // Carries over the stored record's reply id and, when present, its target user id and
        // name; a non-empty getTuId must also parse as a long.
        reply.setReplyMsgId(n.getRId());
        if (!StringUtils.isEmpty(n.getTuId())) {
            reply.setToUserId(Long.valueOf(Long.parseLong(n.getTuId())));
        }
        if (!StringUtils.isEmpty(n.getTuName())) {
            reply.setToUserName(n.getTuName());
        }
        if (!StringUtils.isEmpty(getReplyPrefix())) {
            reply.setPrefix(getReplyPrefix());
        }
        // A null listener is passed here, unlike the collect and query calls; selectedReply is
        // cleared afterwards so a later menu pick cannot send the same record again.
        getMessageSender().replyCourse(reply, groupId, getReplyUri(), null);
        selectedReply = null;
    }

    /**
     * Same course actions as the OptionsDialog path, reached through the SelectionListener popup.
     * Any showing popupMenu is dismissed and dropped first, even when courseInfo is null and
     * nothing else happens.
     */
    @Override
    public void onItemSelected(SelectionListener dialog, SelectionListener.Item item, Object object) {
        int id = item.getIndex();
        if (popupMenu != null && popupMenu.isPopupShowing()) {
            popupMenu.dismissPopup();
            popupMenu = null;
        }
        if (courseInfo == null) {
            return;
        }
        switch (id) {
            case 1: //收藏
                CourseManager manager = getMessageSender();
                manager.collectCourse(getUserId(), categoryId, type, msgId,
                        Constants.EnableFlag.ENABLED.intValue(), new WeakRefResponseListener(this));
                break;

            case 2: //取消收藏
                manager = getMessageSender();
                manager.collectCourse(getUserId(), categoryId, type, msgId,
                        Constants.EnableFlag.DISABLED.intValue(), new WeakRefResponseListener(this));
                break;

            case 3: //下载到本地
            case 4: //打开
                openCourseFile(true);
                break;

            case 5: { //举报
                startActivity(NormalActivity.createReportIntent(getActivity(), msgId, "2"));
            }
            break;
            default:
                break;
        }
    }

    /**
     * 获取回复前缀
     *
     * @return 回复前缀
     */
    protected String getReplyPrefix() {
        // Hook for subclasses. An empty result, the default, makes sendReply, deleteReply and
        // sendTextReply skip setPrefix.
        return "";
    }

    /**
     * 加载更多
     *
     * @param refreshView 用户触发加载的视图
     */
    @Override
    public void onLoadMore(MGSwipeRefreshListView refreshView) {
        // Pages by time: sinceTime is the getCTime of the last row shown, or 0 when the list is
        // empty, the same value onActivityCreated uses for its first query. Example: rows ending
        // at time 1700 send 1700.
        long sinceTime = 0;
        List<NoticeRecord> list = getAdapter().getItems();
        if (list != null && !list.isEmpty()) {
            NoticeRecord noticeRecord = list.get(list.size() - 1);
            if (noticeRecord != null) {
                sinceTime = noticeRecord.getCTime();// 时间为回复的最后一条的时间
            }
        }
        showLoading();
        getMessageSender().queryCourseReply(msgId, sinceTime, getUserId(), getReplyUri(), new WeakRefResponseListener(this));
    }

    /**
     * NoticeRecord.exists returns a state code for the reply. For -10, -11 or -15 the local
     * content is set to "d" and a request goes out through replyCourseAndMark with only the id,
     * sender and prefix filled. For any other code the local row is removed and nothing is sent;
     * the groupId argument is not read.
     */
    protected void deleteReply(String rId, String groupId) {
        Uri uri = getReplyUri();
        String uId = getUserId();

        int cannotDeleteReason = NoticeRecord.exists(getActivity(),
                uri, rId, uId);// 查询这条回复的状态
        boolean cannotDelete = cannotDeleteReason == -10 ||
                cannotDeleteReason == -11 || cannotDeleteReason == -15;
        if (!cannotDelete) {
            NoticeRecord.deleteLocal(getActivity(), uri, rId, uId);
            // 本地删除
        } else {
            Reply reply = new Reply();
            // rId must be a decimal long here, or parseLong throws before anything is marked.
            reply.setId(Long.valueOf(Long.parseLong(rId)));
            Utility.fillReplySender(reply);
            if (!StringUtils.isEmpty(getReplyPrefix())) {
                reply.setPrefix(getReplyPrefix());
            }
            // The local content becomes "d" before the request is issued, whatever the request's
            // outcome.
            NoticeRecord.updateContent(getActivity(), getReplyUri(), rId, getUserId(), "d");
            getMessageSender().replyCourseAndMark(reply, uId, getReplyUri(), new WeakRefResponseListener(this));
        }
    }

    /**
     * 是否为评课
     *
     * @return true : 评课 ; false: 课程
     */
    protected boolean isEvaluateCourse() {
        // Hook defaulting to true. Returning false makes initHeader skip the rating and count
        // views, bindCourseInfo skip filling them, onActivityCreated skip the view report and
        // showCourseMenu leave out the collect and report items.
        return true;
    }

    /**
     * 头部布局
     */
    protected int getHeaderLayoutId() {
        // Layout inflated as the list header. It must always contain icon_wrapper, icon, file_type
        // and section_title, and with isEvaluateCourse true also from_user_name, school_name,
        // rating_bar, review_count, look_count, collect_count and evaluate.
        return R.layout.course_info_header_view;
    }

    /**
     * Content URI of the reply records, used for the loader, local inserts, deletes, resends and
     * server queries alike, so an override changes all of them at once.
     */
    protected Uri getReplyUri() {
        return ProviderUris.Record.classRecordUri;
    }

    protected Uri getUriForGroup(String groupId) {
        // The course row is read from, and observed under, the URI built here from the category
        // id.
        return CourseManager.buildCourseUri(groupId);
    }

    protected String getMessageType() {
        // Type string handed to AttachmentOpener when the course file is opened.
        return "1014";
    }

    /**
     * Runs the observer's refresh on the handler's thread. When the fragment is no longer added it
     * returns false and skips touching views. Each change under either observed URI triggers a
     * full bindCourseInfo, which finishes the activity if the course row is gone.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case REQUEST_COURSE_REFRESH:
                bindCourseInfo();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 数据观察者
     */
    private HandlerContentObserver contentObserver;

    /**
     * 分类Id
     */
    private String categoryId;

    /**
     * 课程类型
     */
    private int type;

    /**
     * 课程Id
     */
    private String msgId;

    // 标题
    private String title;

    /**
     * 获取消息发送管理器
     *
     * @return 消息发送管理器
     */
    private CourseManager getMessageSender() {
        // Builds the CourseManager once on first use and reuses it; it is given the application
        // context rather than the activity, and the first call needs an attached activity.
        if (messageSender == null) {
            messageSender = new CourseManager(getActivity().getApplicationContext());
        }
        return messageSender;
    }

    /**
     * 初始化头部
     */
    private void initHeader() {
        // Inflated against the list's inner view without attaching it, so the list's layout params
        // apply. addHeaderView then adds it as a non-selectable header, which is why the click
        // handlers subtract getHeaderViewsCount.
        View headerView = LayoutInflater.from(getActivity()).inflate(getHeaderLayoutId(), listView.getRefreshableView(), false);
        iconWrapper = (ScaleFixedImageView) headerView.findViewById(R.id.icon_wrapper);
        icon = (ImageView) headerView.findViewById(R.id.icon);
        icon.setOnClickListener(this);
        fileTypeView = (TextView) headerView.findViewById(R.id.file_type);
        // Evaluation views are looked up only in this case; otherwise they stay null, and every
        // later use sits behind the same check.
        if (isEvaluateCourse()) {
            fromUserNameView = (TextView) headerView.findViewById(R.id.from_user_name);
            schoolNameView = (TextView) headerView.findViewById(R.id.school_name);
            headerRatingBar = (RatingBar) headerView.findViewById(R.id.rating_bar);
            reviewCountView = (TextView) headerView.findViewById(R.id.review_count);
            lookCountView = (TextView) headerView.findViewById(R.id.look_count);
            collectCountView = (TextView) headerView.findViewById(R.id.collect_count);
            evaluateButton = (TextView) headerView.findViewById(R.id.evaluate);
            evaluateButton.setOnClickListener(this);
        }
        sectionTitle = (TextView) headerView.findViewById(R.id.section_title);
        listView.getRefreshableView().addHeaderView(headerView, null, false);
    }

    /**
     * 设置回复数量
     *
     * @param count 数量
     */
    protected void setReplyCount(int count) {
        // Example: a count of 12 is formatted through course_reply_count_fmt; the title becomes
        // visible only once the first bind has run.
        sectionTitle.setText(getString(R.string.course_reply_count_fmt, count));
        sectionTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Present in every header variant; written only by setReplyCount.
     */
    private TextView sectionTitle;

    @Override
    protected void handleResponse(Response response) {
        // Responses arriving after the fragment has detached are dropped, so no view is touched.
        if (!isAdded()) {
            return;
        }
        // Only request 2823 is handled here; every other request id goes to the base class.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 2823: {
                // Ends the load-more state whatever the result code.
                listView.onRefreshComplete();
                ReplyListResp resp = (ReplyListResp) response.getData();
                if (resp != null) {
                    // Only code 1 counts as success; any other code leaves hasMore, the list and
                    // the loader unchanged.
                    if (resp.getCode() == 1) {
                        List<Reply> replies = resp.getReplies();
                        // 如果有数据才取最后一条评论的时间
                        if (replies != null && !replies.isEmpty()) {
                            Reply reply = replies.get(replies.size() - 1);
                            // The last reply's create time becomes the loader's sinceTime and
                            // forces a reload from the store. A createTime that fails to parse
                            // gives 0, and then no reload happens.
                            Date date = DateTimeUtil.parseDate(getActivity(), reply.getCreateTime());
                            long time = 0;
                            if (date != null) {
                                time = date.getTime();
                            }
                            if (replyLoader != null && time > 0) {
                                replyLoader.setSinceTime(time);
                                replyLoader.onContentChanged();
                            }
                        }
                        // A page of fewer than 20 replies turns load-more off: 20 replies keep it
                        // on, while 7 or none switch it off. The adapter sees the new hasMore only
                        // on the next onLoadFinished.
                        if (replies == null || replies.size() < 20) {
                            hasMore = false;
                            listView.setCanLoadMore(false);
                        } else {
                            hasMore = true;
                            listView.setCanLoadMore(true);
                        }

                    }
                }
                break;
            }

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView refreshView) {

    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root layout must hold pull_list, window and footer_panel_stub, which onViewCreated
        // looks up.
        return inflater.inflate(R.layout.course_info, container, false);
    }

    protected Archive loadCourse(String msgId, String groupId) {
        // Reads the course by msgId under the category's URI, filtered by the current type and
        // user; null leads bindCourseInfo to onContentDeleted.
        return Archive.findMessage(getActivity(), getUriForGroup(groupId), msgId,
                type, getUserId());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * 课程信息
     */
    private Archive courseInfo;


    /**
     * 评价课程的对话框
     */
    private Dialog evaluateDialog;
    private TextView evaluateButton;
    private RatingBar headerRatingBar;
    private ImageView icon;
    private TextView fileTypeView;
    private MGSwipeRefreshListView listView;
    private TextView fromUserNameView;
    private TextView schoolNameView;
    private TextView reviewCountView;
    private TextView lookCountView;
    private TextView collectCountView;
    private ScaleFixedImageView iconWrapper;

    /**
     * The course is gone from the local store: tells the user and closes the screen.
     */
    protected void onContentDeleted() {
        showLongToastRes(R.string.course_info_deleted);
        // getActivity is null once the fragment has detached, and finish is skipped then.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected void bindCourseInfo() {
        // Reloads the course row and refreshes every header view; it runs once from
        // onActivityCreated and again on each observer refresh. Only the first attachment is
        // shown, and it is kept in courseFile for the menu and for opening.
        courseInfo = loadCourse(msgId, categoryId);
        if (courseInfo == null) {
            // 课程已删除
            onContentDeleted();
            return;
        }

        setReplyCount(courseInfo.getRepCount());
        iconWrapper.setHeightScale(0.625f);
        if (isEvaluateCourse()) {
            fromUserNameView.setText(StringUtils.nullToEmpty(courseInfo.getFun()));
            schoolNameView.setText(StringUtils.nullToEmpty(courseInfo.getSenderName()));//所属学校

            // getScore goes straight to the rating bar; its star count and step come from the
            // header layout.
            headerRatingBar.setRating(courseInfo.getScore());

            // Counts pass through formatCount, so 1500 reviews are shown through the k format with
            // 1.
            reviewCountView.setText(getString(R.string.review_count_fmt, formatCount(courseInfo.getRevCount())));

            lookCountView.setText(getString(R.string.look_count_fmt, formatCount(courseInfo.getLikeCount())));

            collectCountView.setText(getString(R.string.collect_count_fmt, formatCount(courseInfo.getCommentCount())));

            // The evaluate button shows unless getIsSent equals ENABLED, and hides once it does.
            if (Constants.EnableFlag.ENABLED.intValue() != courseInfo.getIsSent() ) {
                evaluateButton.setVisibility(View.VISIBLE);
            } else {
                evaluateButton.setVisibility(View.GONE);
            }

        }

        ArrayList<AttachmentRecord> attachmentList = courseInfo.getAttachments();
        if (attachmentList != null && !attachmentList.isEmpty()) {
            courseFile = attachmentList.get(0);
            if (courseFile != null) {
                // Later extension checks compare case-sensitively against lower-case literals,
                // while the label shows the extension upper-cased. An empty extension leaves the
                // label blank and falls through to the default colour.
                String fileType = Utility.getFileExtension(courseFile.getName());
                if (StringUtils.isEmpty(fileType)) {
                    fileTypeView.setText("");
                } else {
                    fileTypeView.setText(fileType.toUpperCase());
                }

                // Video is chosen when getRUri is "video" or the extension is 3gp or mp4; those
                // get the play overlay and a thumbnail. Every other file gets a coloured
                // background and a download-state icon instead.
                if ("video".equals(courseFile.getRUri()) || "3gp".equals(fileType) || "mp4".equals(fileType)) {
                    icon.setBackgroundResource(R.drawable.bg_play);
                    ImageDisplayUtils.displayImage(iconWrapper, courseFile.getThumbUrl());
                } else {
                    //课程的后缀类型
                    int iconWrapperResId = R.color.bg_course_other;
                    // The default colour holds for any extension not matched below; for example
                    // "docx" gives bg_course_doc, while "mp3" keeps bg_course_other.
                    if ("doc".equals(fileType) || "docx".equals(fileType)) {
                        //doc类型
                        iconWrapperResId = R.color.bg_course_doc;
                    } else if ("pdf".equals(fileType) || "avi".equals(fileType) || "ppt".equals(fileType)) {
                        //ppt类型
                        iconWrapperResId = R.color.bg_course_ppt;
                    } else if ("xlsx".equals(fileType) || "amr".equals(fileType) || "aac".equals(fileType)) {
                        //aac类型
                        iconWrapperResId = R.color.bg_course_aac;
                    } else if ("jpeg".equals(fileType) || "jpg".equals(fileType) || "txt".equals(fileType) || "png".equals(fileType) || "gif".equals(fileType)) {
                        //jpg类型
                        iconWrapperResId = R.color.bg_course_jpg;
                    } else if ("zip".equals(fileType) || "apk".equals(fileType) || "rar".equals(fileType) || "zip".equals(fileType)) {
                        //zip类型
                        iconWrapperResId = R.color.bg_course_zip;
                    }

                    iconWrapper.setBackgroundResource(iconWrapperResId);
                    // A getLs of exactly 100 selects bg_down_ok and any other value bg_down;
                    // showCourseMenu and openCourseFile test the same value.
                    if (courseFile.getLs() == 100) {
                        icon.setBackgroundResource(R.drawable.bg_down_ok);
                    } else {
                        icon.setBackgroundResource(R.drawable.bg_down);
                    }

                }
            }
        }
    }

    /**
     * 格式化计数
     *
     * @param count 值
     * @return 格式化后的字符串
     */
    protected String formatCount(int count) {
        String result;
        // Values from 1000 to 9999 use the k format with count / 1000, and 10000 or more use the w
        // format with count / 10000. Integer division truncates, so 1999 passes 1 and 25000 passes
        // 2. Anything at or below 999, negatives included, prints as it is.
        if (count > 999 && count < 10000) {
            result = getString(R.string.count_k_fmt, count / 1000);
        } else if (count >= 10000) {
            result = getString(R.string.count_w_fmt, count / 10000);
        } else {
            result = String.valueOf(count);
        }
        return result;
    }

    /**
     * Read only through getMessageSender, which creates it on demand.
     */
    private CourseManager messageSender;
    /**
     * Built once in showCourseMenu, then cleared and refilled on each later show; onDestroyView
     * clears and drops it.
     */
    private OptionsDialog courseMenu;
    private FaceEditText editText;
    private DetectKeyboardRelativeLayout keyboardLayout;
    /**
     * Reply input panel. Its edit text is kept in editText, and its OK button sends clicks to
     * onClick as btn_ok.
     */
    private ReplyFooterPanel footerPanel;
    // 课程附件
    private AttachmentRecord courseFile;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The course is bound before anything else. If it is missing, bindCourseInfo finishes the
        // activity and no observer or query is set up.
        bindCourseInfo();
        // The null check stops a second call from registering a duplicate. One observer watches
        // both the course URI and the attachment URI, descendants included.
        if (courseInfo != null && contentObserver == null) {
            contentObserver = new HandlerContentObserver(handler, REQUEST_COURSE_REFRESH);
            Uri uri = getUriForGroup(categoryId);
            getActivity().getContentResolver().registerContentObserver(uri, true, contentObserver);

            uri = getCourseUri();
            getActivity().getContentResolver().registerContentObserver(uri, true, contentObserver);
            // 收看次数
            if (isEvaluateCourse()) {
                // 未查看过时上报查看
                if (Constants.EnableFlag.DISABLED.intValue() == courseInfo.getIsLiked() ) {
                    // The view is reported only while getIsLiked equals DISABLED.
                    getMessageSender().lookCourse(getUserId(), categoryId, type, msgId,  Constants.EnableFlag.ENABLED.intValue(), new WeakRefResponseListener(this));
                }
            }
            // 获取回复的最新的数据
            showLoading();
            // sinceTime 0 asks for the newest replies; the response arrives in handleResponse.
            getMessageSender().queryCourseReply(msgId, 0, getUserId(), getReplyUri(), new WeakRefResponseListener(this));
        }
    }

    /**
     * 课程附件的数据地址
     *
     * @return URI
     */
    protected Uri getCourseUri() {
        // Attachment URI, both observed for changes in onActivityCreated and handed to
        // AttachmentOpener.
        return ProviderUris.Attachment.chatUri;
    }

    private PopupHelper popupMenu;
    private SelectionListener dialogHelper;

    @Override
    public void onClick(View v) {
        // One click handler serves the title buttons, the header icon, the evaluate button, the
        // evaluate dialog's cancel and ok buttons, and the footer's send button.
        int id = v.getId();
        if (R.id.title_left_img_btn == id) {
            getActivity().onBackPressed();
        } else if (R.id.title_right_img_btn == id) { //更多
            showCourseMenu();
        } else if (R.id.evaluate == id) {  //评价
            showEvaluateDialog();
        } else if (R.id.cancel == id) {
            if (evaluateDialog != null && evaluateDialog.isShowing()) {
                evaluateDialog.dismiss();
            }
        } else if (R.id.ok == id) {
            if (evaluateRatingBar != null) {
                float score = evaluateRatingBar.getRating();
                // A rating of 0 means no star was picked; the toast shows and the dialog stays
                // open.
                if (score == 0) {
                    showLongToastRes(R.string.evaluate_score_empty_toast);
                    return;
                }
                CourseManager manager = getMessageSender();
                // The dialog closes right after the request is issued, before any response.
                manager.scoreCourse(getUserId(), categoryId, type, msgId, score, new WeakRefResponseListener(this));
                if (evaluateDialog != null && evaluateDialog.isShowing()) {
                    evaluateDialog.dismiss();
                }
            }
        } else if (id == R.id.btn_ok) {
            sendTextReply();
        } else if (id == R.id.icon) {
            openCourseFile(false);
        }
    }

    /**
     * 课程对应的文件(课程文件)
     *
     * @param autoDown 自动下载
     */
    private void openCourseFile(boolean autoDown) {
        // Does nothing until bindCourseInfo has set courseFile.
        if (courseFile != null) {
            String ownerId = courseInfo.getFuId();
            String uri = courseFile.getLUri();
            String infoId = courseFile.getAId();
            String contentUrl = courseFile.getLocalPath();
            int progress = courseFile.getLs();
            // A stored local path replaces getLUri only when that file exists on disk; contentUrl
            // is also passed separately through resolveFileUrl.
            if (!StringUtils.isEmpty(contentUrl)) {
                File file = new File(contentUrl);
                if (file.exists()) {
                    uri = contentUrl;
                }
            }

            String suffix = courseFile.getName();
            String sizeS = courseFile.getSize();
            long size = 0;
            // A missing or non-numeric size becomes 0 rather than stopping the open.
            if (!StringUtils.isEmpty(sizeS)) {
                try {
                    size = Long.parseLong(sizeS);
                } catch (NumberFormatException e) {
                    //ignore
                }
            }
            // The boolean after size is true when the course belongs to someone else.
            // Auto-download is requested only when asked for and getLs is not 100: menu item 3
            // with getLs 40 downloads, while item 4 with getLs 100 just opens.
            AttachmentOpener.openMediaOrFile(this,
                    getCourseUri(),
                    infoId,
                    ServerUrls.resolveFileUrl(contentUrl),
                    uri,
                    suffix,
                    size,
                    !StringUtils.nullSafeEquals(ownerId, getUserId()),
                    getMessageType(),
                    true,
                    autoDown && ((100 != progress)),
                    0);
        }
    }

    /**
     * Sends the footer text as a reply. It is stored locally through insertReply first, and only
     * when that returns a record is the box cleared and the request sent; text that is only
     * whitespace is dropped by trim.
     */
    private void sendTextReply() {
        if (editText == null) {
            return;
        }
        String body = editText.getText().toString().trim();
        if (body.length() < 1) {
            return;
        }

        String groupId = getUserId();
        Reply reply = new Reply();
        reply.setContent(body);
        Utility.fillReplySender(reply);

        ChatInfo chatInfo = ChatInfo.queryByUserId(getActivity(), getUserId());
        if (chatInfo != null) {
            reply.setGroupId(chatInfo.getName());
            reply.setGroupNumber(chatInfo.getAvatar());
        }

        // msgId must be a decimal long, or parseLong throws before anything is stored.
        reply.setMsgId(Long.valueOf(Long.parseLong(msgId)));
        if (!StringUtils.isEmpty(getReplyPrefix())) {
            reply.setPrefix(getReplyPrefix());
        }
        NoticeRecord n = MessageManager.insertReply(getActivity(), reply, groupId, getReplyUri());
        // The target comes from the last onItemClick on another user's reply. Both fields stay set
        // after sending, so later replies keep that target until the user taps one of their own
        // replies.
        if (replyToUserId != null) {
            reply.setToUserId(Long.valueOf(Long.parseLong(replyToUserId)));
            if (replyToUserName != null) {
                reply.setToUserName(replyToUserName);
            }
        }
        if (n != null) {
            editText.setText("");
            footerPanel.hidePanels();
            getMessageSender().replyCourse(reply, groupId, getReplyUri(), null);
        }

        // The hint returns to the generic text after every non-empty attempt.
        if (editText != null) {
            editText.setHint(R.string.reply_footer_panel_hint_text);
        }
    }

    /**
     * 显示课程选项菜单
     */
    private void showCourseMenu() {
        // Rebuilds the options from the current courseInfo on each show; the ids must match the
        // course branch of onItemSelected. Collect, uncollect and report appear only for
        // evaluation courses whose getFuId differs from the current user.
        if (courseInfo != null) {
            if (courseMenu == null) {
                courseMenu = new OptionsDialog(getActivity());
                courseMenu.setItemListener(this);
            } else {
                courseMenu.clear();
            }

            String userId = courseInfo.getFuId();
            //课程
            if (isEvaluateCourse()) {
                //非自己的课程显示收藏或取消收藏选项
                if (!StringUtils.nullSafeEquals(userId, getUserId())) {
                    if (Constants.EnableFlag.ENABLED.intValue() == courseInfo.getIsCollected() ) { //已收藏
                        courseMenu.addResItem(2, R.string.un_collect_course);
                    } else {
                        // 收藏
                        courseMenu.addResItem(1, R.string.collect_course);
                    }
                }
            }
            //下载/打开课程
            if (courseFile != null) {
                // A getLs of 100 offers id 4 and any other value id 3; both lead to
                // openCourseFile(true).
                if (100 == courseFile.getLs()) {
                    courseMenu.addResItem(4, R.string.open_course);
                } else {
                    courseMenu.addResItem(3, R.string.down_course);
                }
            }
            //非登录用户ID，显示举报选项
            if (isEvaluateCourse()) {
                if (!StringUtils.nullSafeEquals(userId, getUserId())){
                    courseMenu.addResItem(5, R.string.report);

                }
            }
            courseMenu.show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be non-null. An empty category_id finishes the activity and returns
        // early, leaving type, msgId and title unset.
        Bundle arguments = getArguments();
        categoryId = arguments.getString("category_id");
        if (StringUtils.isEmpty(categoryId)) {
            getActivity().finish();
            return;
        }
        // type defaults to 0 and is passed to loadCourse and to every course request.
        type = arguments.getInt("type", 0);
        msgId = arguments.getString("msg_id");
        title = arguments.getString("title");
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only REQUEST_COURSE_REPLY_LOAD is handled; any other id returns null. An existing loader
        // object is reused and told its content changed, so it keeps its sinceTime.
        Loader loader = null;
        switch (id) {
            case REQUEST_COURSE_REPLY_LOAD:
                if (replyLoader == null) {
                    replyLoader = new ResourceListLoader(getActivity(), msgId,
                            getUserId(), getReplyUri());
                } else {
                    replyLoader.onContentChanged();
                }
                loader = replyLoader;
                break;
        }
        return loader;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases what is tied to the view: the popup, observer, evaluate dialog, menus and reply
        // loader. The dialogs and menus are therefore rebuilt after a new view is created.
        if (popupMenu != null) {
            if (popupMenu.isPopupShowing()) {
                popupMenu.dismissPopup();
            }
            popupMenu = null;
        }
        // Matches the registration in onActivityCreated; setting the field to null lets a later
        // onActivityCreated register again.
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        if (evaluateDialog != null) {
            if (evaluateDialog.isShowing()) {
                evaluateDialog.dismiss();
            }
            evaluateDialog = null;
        }
        if (replyMenu != null) {
            replyMenu.clear();
            replyMenu = null;
        }
        getLoaderManager().destroyLoader(REQUEST_COURSE_REPLY_LOAD);
        if (dialogHelper != null) {
            dialogHelper.release();
        }
        if (courseMenu != null) {
            courseMenu.clear();
            courseMenu = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent 可能是ListView或GridView
        if (parent instanceof ListView) { // 跳过Header
            // Header rows give a negative adjusted position and are ignored.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        NoticeRecord n = (NoticeRecord) parent.getItemAtPosition(position);
        if (n != null) {
            String userId = n.getFuId();
            // 回复自己的重发或者删除
            if (StringUtils.nullSafeEquals(userId, getUserId())) {
                replyToUserId = null;
                replyToUserName = null;
                if (editText != null) {
                    editText.setHint(R.string.reply_footer_panel_hint_text);
                }
                onItemLongClick(parent, view, position, id);
            } else {
                String userName = n.getFun();
                replyToUserId = userId;
                replyToUserName = userName;
                setReplyTarget(String.format("%s:%s", n.getRId(), userId));
                if (editText != null) {
                    editText.setHint(getString(R.string.reply_footer_panel_hint_reply_to, userName));
                }
            }
        }
    }

    /**
     * 设置回复的目标，并切换对应的草稿
     *
     * @param key the key
     */
    private void setReplyTarget(String key) {
        // Does nothing without the footer panel, or when the panel is already visible on the same
        // key.
        if (footerPanel != null) {
            if (footerPanel.getVisibility() != View.VISIBLE || !StringUtils.nullSafeEquals(key, draftKey)) {
                footerPanel.setVisibility(View.VISIBLE);
                footerPanel.expand();
                footerPanel.showSoftInput();

                // Before switching, the current text is saved under the old key, or that key's
                // draft removed when the box is empty. The new key's draft is then restored with
                // face spans and the cursor at its end, or the box is cleared. Example: typing
                // "hi" for 12:34 and then tapping 15:56 stores "hi" and shows the draft for 15:56.
                if (!key.equals(draftKey)) {
                    if (draftKey != null) {
                        if (editText.length() > 0) {
                            if (drafts == null) {
                                drafts = new HashMap<String, String>();
                            }
                            drafts.put(draftKey, editText.getText().toString());
                        } else {
                            if (drafts != null) {
                                drafts.remove(draftKey);
                            }
                        }
                    }
                    String draft = null;
                    if (drafts != null) {
                        draft = drafts.get(key);
                    }
                    if (draft != null && draft.length() > 0) {
                        editText.setText(SpanFactory.getInstance(getActivity()).
                                parse(draft, 0, SpanFactory.getFaceSize(getActivity())));
                        editText.setSelection(draft.length());
                    } else {
                        editText.setText("");
                    }
                    draftKey = key;
                }
            }
        }
    }

    /**
     * Builds the reply menu for a row and stores the reply, its id and its content for
     * onItemSelected. It returns false every time, leaving the long press unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // parent 可能是ListView或GridView
        if (parent instanceof ListView) { // 跳过Header
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return false;
            }
        }
        //建立菜单
        NoticeRecord n = (NoticeRecord) parent.getItemAtPosition(position);

        // selectedReply is set before the null and showing checks, so it changes even when no menu
        // opens.
        selectedReply = n;
        if (n != null) {
            // A second long press while the menu is showing is ignored.
            if (replyMenu != null && replyMenu.isShowing()) {
                return false;
            }
            selectedReplyId = n.getRId();
            if (replyMenu == null) {
                replyMenu = new OptionsDialog(getActivity());
                replyMenu.setItemListener(this);
            } else {
                replyMenu.clear();
            }
            selectedReplyContent = n.getContent();
            String userId = n.getFuId();
            // 回复自己的信息可以删除、重发、复制
            if (StringUtils.nullSafeEquals(userId, getUserId())) {
                // Resend is offered only on one's own replies whose getLs is -14, the value the
                // adapter shows as send failed.
                if (n.getLs() == -14) {
                    replyMenu.addResItem(0, R.string.resend);
                }
                replyMenu.addResItem(1, R.string.copy);
                replyMenu.addResItem(2, R.string.delete);
            } else {// 否则只能复制
                replyMenu.addResItem(1, R.string.copy);
            }
            replyMenu.show();
        }

        return false;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        switch (loader.getId()) {
            case REQUEST_COURSE_REPLY_LOAD:
                ReplyAdapter adapter = getAdapter();
                // hasMore is copied in first so the last row's divider matches the latest
                // response; then the list is swapped in, and null data empties it.
                adapter.setHasMore(hasMore);
                if (data == null) {
                    adapter.releaseData(null);
                    adapter.notifyDataSetChanged();
                    break;
                }
                ArrayList<NoticeRecord> list = (ArrayList<NoticeRecord>) data;
                adapter.releaseData(list);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state other than idle, which is 0, hides the footer panels.
        if (scrollState != 0) {
            if (footerPanel != null) {
                footerPanel.hidePanels();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Wires the list, header, title bar and reply footer, and starts the reply loader last,
        // once the adapter is attached.
        super.onViewCreated(view, savedInstanceState);

        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        listView.setOnItemClickListener(this);
        listView.getRefreshableView().setOnItemLongClickListener(this);
        listView.setCanLoadMore(true);
        listView.setCanRefresh(false);
        listView.setOnRefreshListener(this);
        listView.setCallPullUpWhileScrollTo(4);
        listView.setOnScrollListener(this);

        // The header goes in before setAdapter, since older platform versions reject addHeaderView
        // after an adapter is set.
        initHeader();

        listView.setAdapter(getAdapter());

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
        moreButton = UIAction.setRightImageButton(view, R.drawable.ic_more, this);

        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        footerPanel = (ReplyFooterPanel) view.findViewById(R.id.footer_panel_stub);
        footerPanel.init();
        footerPanel.setDetectKeyboardRelativeLayout(keyboardLayout);
        editText = footerPanel.getEditText();
        editText.addFaceWatcher();
        editText.setMaxLength(MAX_TEXT_LENGTH);
        footerPanel.getOkBtn().setOnClickListener(this);

        footerPanel.hidePanelIfShown();

        //加载回复数据
        getLoaderManager().initLoader(REQUEST_COURSE_REPLY_LOAD, null, this);
    }

    /**
     * 更多
     */
    private ImageButton moreButton;

    /**
     * 评价对话框中的评分
     */
    private RatingBar evaluateRatingBar;

    /**
     * 回复数据的适配器
     */
    public class ReplyAdapter extends GenericListAdapter<NoticeRecord> {

        /** Replaces the replies shown (null clears them); same as setItems. */
        public void releaseData(List<NoticeRecord> records) {
            setItems(records);
        }

        /** The context the adapter was made with. */
        public Context getAdapterContext() {
            return context;
        }

        private LayoutInflater inflater;

        private Resources resources;

        /**
         * Holds SpanFactory.getFaceSize(context) and is passed as the last parse argument, the
         * same value setReplyTarget passes.
         */
        private int color;

        /**
         * 是否有更多
         */
        private boolean hasMore;

        /**
         * Caches the inflater, resources and face size from the given context; getAdapter passes
         * the activity.
         */
        public ReplyAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
            resources = context.getResources();
            color = SpanFactory.getFaceSize(context);
        }

        /**
         * Every row gets the list-item background except the last row when no more pages exist:
         * with 5 rows and hasMore false, position 4 gets the no-divider background.
         */
        protected int getDividerResId(int position) {
            int resId = R.drawable.bg_notify_list_item;
            if (!hasMore && getCount() == position + 1) {
                resId = R.drawable.bg_pref_item_divider_none;
            }
            return resId;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled through the ViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.notify_list_item, parent, false);
                holder.bindViews(convertView, context);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final NoticeRecord n = getItem(position);
            UIAction.setBackgroundKeepPadding(holder.itemView, getDividerResId(position));

            //头像
            String avatarUrl = n.getFua();
            ImageDisplayUtils.displayAvatar(holder.iconView, avatarUrl);

            //用户名称
            holder.titleText.setText(StringUtils.nullToEmpty(n.getFun()));
            // A getLs of -14 shows the send-failed text in the fail colour instead of the time;
            // other rows show getCTime formatted.
            if (-14 == n.getLs()) {
                holder.timeText.setText(R.string.send_failed);
                holder.timeText.setTextColor(resources.getColor(R.color.send_fail_color));
            } else {
                long time = n.getCTime();
                holder.timeText.setText(DateTimeUtil.formatTime(context, time));
                holder.timeText.setTextColor(resources.getColor(R.color.second_text_color));
            }

            String content = n.getContent();
            if (StringUtils.isEmpty(content)) {
                holder.contentText.setText("");
            } else {
                // Replies with a getTuName get the reply_list_reply_who prefix, the name in the
                // link colour and a full-width colon before the content; other replies show the
                // content alone. Both pass through AtMentionSpans and then face parsing.
                String replyTo = n.getTuName();
                if (StringUtils.isEmpty(replyTo)) {
                    content = AtMentionSpans.toDisplayText(content);
                    CharSequence message = SpanFactory.getInstance(context).parse(content, 0, color);
                    holder.contentText.setText(message);
                } else {
                    int linkTextColor = resources.getColor(R.color.link_text);
                    // The user's own link colour replaces the resource colour whenever a UserInfo
                    // instance exists.
                    UserInfo userInfo = UserInfo.getInstance();
                    if (userInfo != null) {
                        linkTextColor = userInfo.getLinkTextColor(getAdapterContext());
                    }
                    content = AtMentionSpans.toDisplayText(content);
                    String reply = getString(R.string.reply_list_reply_who);
                    String replyContent = reply + replyTo + "：" + content;
                    SpannableStringBuilder builder = new SpannableStringBuilder(replyContent);

                    // The coloured span covers only the name: with a 2-character prefix and a
                    // 3-character name it spans characters 2 to 5, end exclusive.
                    int replyLength = reply.length();
                    int replyToLength = replyTo.length();
                    int start = replyLength;
                    int end = start + replyToLength;
                    builder.setSpan(new ForegroundColorSpan(linkTextColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    CharSequence message = SpanFactory.getInstance(context).parse(builder, 0, color);
                    holder.contentText.setText(message);
                }
            }

            return convertView;
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        class ViewHolder extends NewsViewHolder {

            View itemView;

            public void bindViews(View view, Context context) {
                super.bindViews(view);
                itemView = view.findViewById(R.id.item);
                // item gets match-parent width and wrap-content height, set as
                // AbsListView.LayoutParams.
                ViewGroup.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(lp);

                // Bottom padding comes from reply_content_bottom; the left, top and right padding
                // are zeroed.
                contentText.setPadding(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.reply_content_bottom));
            }
        }
    }


    /**
     * 评价课程
     */
    private void showEvaluateDialog() {
        // Built once and reused. The rating is reset to 0 only at creation, so a reopened dialog
        // keeps the last stars chosen until onDestroyView drops it.
        if (evaluateDialog == null) {
            evaluateDialog = new Dialog(getActivity(), R.style.dialog);
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_course, null);
            evaluateRatingBar = (RatingBar) root.findViewById(R.id.rating_bar);
            evaluateRatingBar.setNumStars(5);
            evaluateRatingBar.setRating(0);
            // Whole stars only, from 1 to 5; a rating of 0 is rejected in onClick.
            evaluateRatingBar.setStepSize(1.0f);
            root.findViewById(R.id.cancel).setOnClickListener(this);
            root.findViewById(R.id.ok).setOnClickListener(this);
            evaluateDialog.setContentView(root);
            evaluateDialog.setOnDismissListener(this);
        }
        evaluateDialog.show();
    }

}
