/*
 * Shows the detail screen for one group message: a header for the message, a two-tab pager of
 * replies and likes whose titles carry counts, and a footer input for writing replies. onCreate
 * reads the arguments, onViewCreated inflates one of three footer stubs based on the stored
 * message's type and the over-limit flag, builds the tabs and input panel and registers a content
 * observer, and onActivityCreated fills the header and decides footer visibility from the user's
 * permission. Changes under the message URI reach handleMessage through the observer and reload
 * the tab counts from the database. Replies are built in showNotifyDialog and sent through
 * MessageManager, and the response returns through handleResponse.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RatingBar;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.ClientDeliverResp;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.TabPagerAdapter;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.ImFooterPanel;
import cn.soldalix.groups.ui.view.MediaPanel;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.ui.view.ReplyFooterPanel;
import cn.soldalix.groups.ui.view.ScrollableHelper;
import cn.soldalix.groups.ui.view.ScrollableLayout;
import cn.soldalix.groups.ui.view.ShowMessageHeaderView;
import cn.soldalix.groups.ui.view.ViewStateListener;
import cn.soldalix.groups.utils.AudioRecorder;
import cn.soldalix.groups.utils.ClickableTextSpan;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MediaInputView;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞、评论详情界面
 */
@FragmentName("ShowMessageDetailFragment")
public class ShowMessageDetailFragment extends BaseMessageFragment implements Handler.Callback,
        View.OnClickListener, FaceEditText.FaceInputListener,
        ViewStateListener, MediaInputView.MediaPanelCallback,
        ClickableTextSpan.OnSpanClickListener , AudioRecorder.RecordFinishListener,
        OptionsDialog.OnItemSelectListener, ApprovalView.ApprovalCallback {

    /**
     * Hosts the reply list and the like list, in the order they are added in initPages.
     */
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Created in initPages; loadCounts only pushes new titles when this is non-null.
     */
    private TabPagerAdapter pagerAdapter;
    /**
     * Non-null only while registered, so registerObserver and unregisterObserver are each safe to
     * call twice.
     */
    private ContentChangeObserver contentObserver;

    /**
     * Set by onSelectNextUsers; when non-empty, showNotifyDialog parses it as a long reply target,
     * and a non-numeric value makes it send nothing.
     */
    private String ownerId2;//@人员id
    private String ownerName;//@人员名字

    /**
     * From the "msg_id" argument; the header is loaded only when it is non-null, and replies are
     * not sent when it is empty.
     */
    private String msgId;
    private String groupName;
    private String groupType5;
    /**
     * Index 0 is the comment title and index 1 the like title, matching the order of the fragments
     * list.
     */
    private String[] tabTitles;

    /**
     * Taken from the "content_uri" argument, or the group's default messages URI when that
     * argument is absent.
     */
    private Uri contentUri;
    private MessageManager messageManager;
    private ShowMessageHeaderView headerView;
    private ScrollableLayout scrollLayout;
    /** The group_id argument (the school of the message's group). */
    private String schoolId;
    /** An online (official) group: read from the official group table. */
    private boolean readOnly;
    /**
     * True for managers, or for other members when the group's review flag equals 1.
     */
    private boolean hasPermission;
    private boolean isOverGroupNum;//是否超过最大班群人数
    private boolean isManager;
    /**
     * Index 0 is the ReplyListFragment and index 1 the PraiseListFragment; the page listener
     * indexes it by pager position.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Captured from the header when the right title button is pressed; the popup menu's actions
     * run on it.
     */
    private Message2 simpleMessage;
    /**
     * Built once on first use, so its items are fixed by the state at that first showing.
     */
    private OptionsDialog popupMenu;

    private MediaInputView footerPanel;
    private FaceEditText editText;
    private ReplyListFragment detailFragment;
    /**
     * Static, so it is shared by every instance and outlives them; showDismissDialog must set it
     * before onViewCreated runs for it to affect the more button.
     */
    private static String sMessageType;//消息类型

    /**
     * 初始化ViewPage相关控件
     */
    private void initPages(Bundle savedInstanceState) {
        // Both list fragments get this fragment's arguments; the add order sets the tab order.
        ArrayList<Fragment> fragments = new ArrayList<>();
        detailFragment = FragmentFactory.newInstance(
                ReplyListFragment.class, getArguments());
        fragments.add(detailFragment);
        fragments.add(FragmentFactory.newInstance(
                PraiseListFragment.class, getArguments()));
        this.fragments = fragments;
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // Page 0 is the initial scroll provider; every page fragment must implement
        // MemberClickListener or this cast throws ClassCastException.
        scrollLayout.getHelper().setScrollableProvider(
                (ScrollableHelper.MemberClickListener) fragments.get(0));

        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swapping the provider on each page change keeps the ScrollableLayout tracking
                // the list that is currently visible.
                scrollLayout.getHelper().setScrollableProvider(
                        (ScrollableHelper.MemberClickListener) ShowMessageDetailFragment.this.fragments.get(position));
            }
        });
    }

    /**
     * 评分
     */
    private void showRatingDialog(final Message2 message) {
        // Builds a five-star rating dialog preset from the message's stored score.
        final Dialog courseDialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_course, null);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        ratingBar.setNumStars(5);
        String score = message.getScore();
        if (!StringUtils.isEmpty(score)){
            // The score string is parsed as a float, so "3" shows three stars; a non-numeric score
            // throws NumberFormatException.
            float scores = Float.parseFloat(score);
            ratingBar.setRating(scores);
        }else {
            ratingBar.setRating(0F);
        }
        // A step of 1 means the user can only pick whole stars.
        ratingBar.setStepSize(1);
        View cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        View ok = view.findViewById(R.id.ok);
        // The message rides on the OK button's tag, and both buttons report clicks to this
        // fragment's onClick.
        ok.setTag(message);
        ok.setOnClickListener(this);
        courseDialog.setContentView(view);
        courseDialog.show();
    }

    /**
     * 设置消息类型
     * @param type 消息类型
     */
    public static void showDismissDialog(String type) {
        // Only stores the type; onViewCreated reads it to decide whether the more button appears.
        sMessageType = type;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // updateManagerState runs after onViewCreated, so footerPanel is already set when it changes
        // footer visibility.
        initHandler();
        updateManagerState();
        // Obtained here, so getMessageManager returns null until onActivityCreated has run.
        messageManager = MessageManager.getInstance(getActivity().getApplicationContext());
        headerView.setMsgHeaderViewOnClicKListener(this);
        headerView.setApprovalListener(this);
        headerView.setSpanClickListener(this);
        headerView.setContentUri(contentUri);
        headerView.setIsOnlineGroup(readOnly);

        if (msgId != null) {
            headerView.setupHeaderFromDb(this, getUserId2(), msgId, schoolId, groupId, groupName, groupType5);
        }

        // Replaces the zero counts from onViewCreated with the counts stored for the message.
        loadCounts();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids not listed here are ignored.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();

        } else if (id == R.id.category_name) {
            // The category view's tag must hold a Message2, or this cast fails.
            Message2 message = (Message2) v.getTag();
            String type = message.getType();
            // For these message types the tap opens the group of the message's client id; every
            // other type goes to searchMessages.
            if ("106501".equals(type) || "1081".equals(type) || "1084".equals(type) || "1083".equals(type) || "1098".equals(type) || "108501".equals(type)
                     || "1095".equals(type) || "1119".equals(type) || "1126".equals(type)) {
                String id2 = message.getClientId();
                String msgJson = message.getMsgJson();
                // For type "1126" a client id parsed from the message JSON takes precedence over
                // getClientId when present.
                if ("1126".equals(type) && !StringUtils.isEmpty(msgJson)){
                    ClientDeliverResp clientDeliverResp = ClientDeliverResp.parse(msgJson);
                    if (clientDeliverResp != null && clientDeliverResp.getClientId() != null) {
                        id2 = String.valueOf(clientDeliverResp.getClientId());
                    }
                }
                // An empty or "0" client id leaves nothing to open, so the tap is dropped.
                if (StringUtils.isEmpty(id2) || "0".equals(id2)) {
                    return;
                }
                // A locally stored group opens directly; otherwise the client info is fetched from
                // the server behind a progress dialog, and the reply arrives through the weak
                // listener.
                final ContentQueries.GroupInfo2 result = ContentQueries.GroupInfo2.exists(getActivity(), getMessageUri(), id2, getUserId2());
                if (result != null) {
                    startActivity(NormalActivity.createGroupIntent(getActivity(), id2, result.getNumber(), result.getName(),
                            groupId));
                }else {
                    showProgress(R.string.loading_data, false);
                    initHandler();
                    new CRMManager(getActivity().getApplication()).getClientInfo(id2, getUserId2(), 0L, new WeakRefResponseListener(this));
                }
            } else {
                MessageCardEventUtil.searchMessages(this, getActivity(), message, schoolId, groupId, groupName, groupType5);
            }

        } else if (id == R.id.action_item) {
            // allowReport returns false here, so the more-action menu is built without reporting.
            onMoreActionClick(v, allowReport());
        }  else if (id == R.id.live_icon || id == R.id.live_small_icon) {
            openChannel(v);
        } else if (id == R.id.rating_count) {
            Message2 message2 = (Message2) v.getTag();
            if (message2 != null) {
                showRatingDialog(message2);
            }
        } else if (id == R.id.title_right_img_btn){
            // Takes a fresh snapshot from the header each time, so the popup always acts on the
            // currently shown message.
            if (headerView != null) {
                simpleMessage = headerView.getSimpleMessage();
                if (simpleMessage != null) {
                    showPopupMenu();
                }
            }
        } else if (id == R.id.btn_ok) {
            // btn_ok is the footer's send button, wired in onViewCreated.
            showNotifyDialog();
        }
    }

    @Override
    @Nullable
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.show_message_detail, container, false);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Messages are ignored once the fragment is detached; what 1 is the code passed to the
        // content observer in registerObserver.
        if (isAdded()) {
            switch (message.what) {
                case 1:
                    loadCounts();
                    break;
            }
        }
        return false;
    }

    @Override
    protected void handleResponse(Response response) {
        // Request id 1029 clears the input box and reloads the reply list when the reply fragment
        // exists; any other request id goes to the superclass.
        switch (response.getRequestInfo().getRequestId()) {
            case 1029: {
                if (detailFragment != null) {
                    editText.setText("");
                    detailFragment.reloadReplies();
                }
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    @Override
    public void onMediaPanelReady(MediaInputView mediaInputView, MediaPanel panel) {

    }

    @Override
    public void onSpanClick(Object obj, View view, ClickableTextSpan clickableTextSpan) {
        Message2 message2 = (Message2) obj;
        MessageCardEventUtil.openRecipients(this, getActivity(), message2);
    }

    @Override
    public void onItemSelected(OptionsDialog source, OptionsDialog.OptionItem item) {
        // Only selections from this screen's own popup are handled here; selections from other
        // dialogs go to the superclass.
        if (source == popupMenu) {
            if (simpleMessage != null) {
                handleMessageMenuItem(item, simpleMessage);
            }
        } else {
            super.onItemSelected(source, item);
        }
    }

    /** The detail's own menu (showPopupMenu): item 1 shares the message, item 3 deletes it. */
    private void handleMessageMenuItem(OptionsDialog.OptionItem item, Message2 message) {
        // Item 1 shares the message with its title, falling back to its content when the title is
        // empty, and a URL looked up from the stored record.
        switch (item.getId()) {
            case 1: {
                String title = StringUtils.isEmpty(message.getTitle()) ? message.getContent() : message.getTitle();
                String url = ContentQueries.BaseRecord.queryEx(getActivity(), getListUri(), message.getMsgId(), getUserId());
                share(message.getType(), title, message.getContent(), url, null, null);
                break;
            }
            case 3:
                deleteMessage(message.getMsgId(), message.getType());
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectNextUsers(String toUserId, String displayName, ArrayList<String> userIds) {
        // Keeps the chosen user as the reply target and opens the member picker with request code
        // 5, passing the current user's id in the list.
        ownerId2 = toUserId;
        ownerName = displayName;
        ArrayList<String> userId = new ArrayList<>();
        userId.add(getUserId2());
        startActivityForResult(GroupMembers.createIntent(getActivity(),
                schoolId, groupId, groupName, false, null, userId), 5);
    }

    @Override
    public void onRecordFinished(AudioRecorder recorder, String path, long duration, boolean cancelled) {

    }

    @Override
    public void onLayoutChanged(boolean softKeyboardShown, int keyboardHeight, int virtualKeyboardHeight, int softKeyboardVisibleHeight, int totalVisibleHeight) {
        // Forwards keyboard layout changes so the footer can resize its panels.
        if (footerPanel != null) {
            footerPanel.onLayoutChanged(softKeyboardShown, keyboardHeight, virtualKeyboardHeight, softKeyboardVisibleHeight, totalVisibleHeight);
        }
    }

    @Override
    public void onPageChanged(int oldPanelIndex) {
        if (footerPanel != null) {
            footerPanel.onPageChanged(oldPanelIndex);
        }
    }

    @Override
    public void onPermissionsResult(int panelResId, List<String> data) {
        // The footer view must be an ImFooterPanel for this cast to succeed.
        super.onPermissionsResult(panelResId, data);
        ((ImFooterPanel) footerPanel).toggleRecordMode(panelResId,data);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the observer that onViewCreated registered, so a later notification cannot
        // reach a dead view, and clears the header's message.
        super.onDestroyView();
        unregisterObserver();
        if (headerView != null) {
            headerView.clearMessage();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The "group_id" argument goes into schoolId, and "group_number" becomes groupId.
        schoolId = arguments.getString("group_id");
        groupId = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
        groupType5 = arguments.getString("group_type");
        msgId = arguments.getString("msg_id");
        isOverGroupNum = arguments.getBoolean("is_Over_Group_Num");

        contentUri = arguments.getParcelable("content_uri");
        readOnly = arguments.getBoolean("group_online", false);
        // Without a passed URI, the group's default messages URI is used.
        if (contentUri == null) {
            contentUri = MessageManager.getMessagesUri(groupId);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root layout reports keyboard changes to onLayoutChanged.
        DetectKeyboardRelativeLayout window = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        window.setCallback(this);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.view_message_title);
        // The more button is added for every message type except "1048".
        if (!"1048".equals(sMessageType)) {
            UIAction.setRightImageButton(view, R.drawable.ic_more, this);
        }

        ViewStub replySendStub = (ViewStub) view.findViewById(R.id.v_show_stub);
        ViewStub overNumStub = (ViewStub) view.findViewById(R.id.over_group_num_stub);
        ViewStub styleStub = (ViewStub) view.findViewById(R.id.style_stub);
        scrollLayout = (ScrollableLayout) view.findViewById(R.id.root_view);
        // Exactly one footer stub is inflated: types "1163" and "1161" get the style stub,
        // otherwise the over-limit stub or the reply-send stub, depending on isOverGroupNum.
        final ContentQueries.BaseRecord result = ContentQueries.BaseRecord.findEntity(getActivity(), contentUri, msgId, getUserId2());
        if (result != null && ("1163".equals(result.getType()) || "1161".equals(result.getType()))) {
            styleStub.inflate();
        } else {
            if (isOverGroupNum) {
                overNumStub.inflate();
            } else {
                replySendStub.inflate();
            }
        }
        headerView = (ShowMessageHeaderView) view.findViewById(R.id.message_header_view);
        headerView.setRootView((DetectKeyboardRelativeLayout) view.findViewById(R.id.window));
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // Tabs start at zero counts; loadCounts later fills in the real numbers.
        tabTitles = new String[]{
                getString(R.string.v_show_comment_count_fmt,formatCount(0)),
                getString(R.string.v_show_like_count_fmt, formatCount(0)),
        };
        // The strip is styled before initPages attaches the pager to it.
        setupTabStrip();

        initPages(getArguments());
        registerObserver();

        footerPanel = (ReplyFooterPanel) view.findViewById(R.id.footer_panel_stub);
        footerPanel = (MediaInputView) view.findViewById(R.id.footer_panel_stub);
        // The panel is set up and its listeners are attached, then hidePanels at the end leaves it
        // collapsed until the user opens it.
        footerPanel.showEmojiPanel();
        footerPanel.setMediaPanelCallback(this);
        footerPanel.setDetectKeyboardRelativeLayout(window);
        footerPanel.showKeyboard();
        footerPanel.showMediaPanel();
        footerPanel.setRecordCallback(this);
        editText = footerPanel.getEditText();
        editText.addFaceWatcher();
        editText.setInputListener(this);
        editText.addTextChangedListener(new AtMentionSpans.AtTextWatcher(getActivity()));
        // Replies are limited to 1000 characters.
        editText.setMaxLength(1000);
        footerPanel.getOkBtn().setOnClickListener(this);
        footerPanel.hidePanels();
        ((ReplyFooterPanel) footerPanel).setClosePanel(true);
    }

    @Override
    public boolean isReady() {
        // Always reports not ready.
        return false;
    }

    @Override
    protected int getMode() {
        // Fixed mode 1 for this detail screen.
        return 1;
    }

    @Override
    protected Uri getListUri() {
        // The same URI that onCreate resolved, used by the superclass and the share lookup.
        return contentUri;
    }

    @Override
    protected MessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * Reporting is not offered from this screen's action menu.
     */
    protected boolean allowReport() {
        return false;
    }

    @Override
    public boolean isSelectable(int id) {
        // With no footer every id is selectable; otherwise the footer decides.
        boolean r = footerPanel == null || footerPanel.isSelectable(id);
        // 没有显示其它面板，而且不在录音，就隐藏面板
        if (footerPanel != null
                && footerPanel.getPanelsView().getShowViewIndex() < 0
                && !footerPanel.isRecording()) {
            // When no panel is open and no recording is running, the footer is hidden after 100
            // ms; the isAdded check covers the fragment detaching before the delay ends.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        footerPanel.setVisibility(View.GONE);
                    }
                }
            }, 100);

        }
        return r;
    }

    @Override
    public void onAtTyped(int i) {

    }

    @Override
    public void onHashTyped(int i) {

    }

    /**
     * 格式化数量
     *
     * @param count 数量
     * @return 显示用的数量
     */
    protected String formatCount(int count) {
        // Counts from 1000 to 9999 use the thousands format and 10000 and up the ten-thousands
        // format, with integer division, so 1500 gives 1 and 25000 gives 2; 999 and below, and
        // negatives, are shown as plain numbers.
        String c;
        if (count > 999 && count < 10000) {
            c = getString(R.string.count_k_fmt, count / 1000);
        } else if (count >= 10000) {
            c = getString(R.string.count_w_fmt, count / 10000);
        } else {
            c = String.valueOf(count);
        }

        return c;
    }

    protected Uri getMessageUri() {
        // An online group reads from the official group table, every other group from the regular
        // one.
        return !readOnly ? ProviderUris.Group2.uri : ProviderUris.Group2.officialUri;
    }

    /**
     * Builds a reply from the input box and sends it; it returns without sending when the text is
     * blank after trimming, msgId is empty, or an id is not numeric.
     */
    protected void showNotifyDialog() {
        if (editText == null) {
            return;
        }

        Editable content = editText.getText();
        String s = content.toString().trim();
        if (s.length() < 1) {
            return;
        }

        final String msgId = this.msgId;
        if (StringUtils.isEmpty(msgId)) {
            return;
        }

        final String userId = getUserId2();
        Reply reply = new Reply();
        ArrayList<String> userIds = new ArrayList<>();
        // Turns @-mention spans into plain text and collects the mentioned user ids; the converted
        // text, trimmed, replaces the raw text when available.
        String su = AtMentionSpans.toPlainText(content, userIds);
        if (su != null) {
            s = su.trim();
        }
        if (!userIds.isEmpty()) {
            reply.setAtUserIds(userIds);
        }
        try {
            reply.setMsgId((Long.parseLong(msgId)));
            if (!StringUtils.isEmpty(ownerId2)) {
                reply.setReplyToUserId(Long.parseLong(ownerId2));
            }
        } catch (NumberFormatException e) {
            return;
        }
        // The @ target's name is only set when the reply is aimed at a user.
        if (reply.getReplyToUserId() != null) {
            reply.setReplyUserName(ownerName);
        }
        reply.setGroupId(groupId);
        reply.setContent(s);
        Utility.fillReplySender(reply);
        // When the current user's membership row exists, its name and avatar are copied onto the
        // reply.
        ContentQueries.GroupMember ownerMember = ContentQueries.GroupMember.queryMember(getActivity(), groupId, getUserId2(), getUserId2());
        if (ownerMember != null) {
            reply.setCTime(ownerMember.getName());
            reply.setMTime(ownerMember.getAvatar());
        }
        // The result comes back through handleResponse, which clears the input and reloads the
        // replies.
        messageManager.sendReply(reply, userId, new WeakRefResponseListener(this));
    }

    private void showPopupMenu() {
        // Does nothing while the menu is already showing. Share is always offered, and delete only
        // when the current user sent the message or isNormalType holds for them.
        if (simpleMessage != null && (popupMenu == null || !popupMenu.isShowing())) {
            if (popupMenu == null) {
                popupMenu = new OptionsDialog(getActivity());
                popupMenu.setItemListener(this);
                popupMenu.addResItem(1, R.string.card_message_list_share);
                String fromUserId = getUserId2();
                if (StringUtils.nullSafeEquals(simpleMessage.getFromUserId(), fromUserId)
                        || ContentQueries.GroupMember.isNormalType(getActivity(), groupId, fromUserId, fromUserId)) {
                    popupMenu.addResItem(3, R.string.delete);
                }
            }
            popupMenu.show();
        }
    }

    private void registerObserver() {
        if (contentObserver == null) {
            // Changes under the message URI, including its descendants, post what 1 to this
            // fragment's handleMessage.
            contentObserver = new ContentChangeObserver(new Handler(this), 1);
            ContentResolver contentResolver = getActivity().getContentResolver();
            contentResolver.registerContentObserver(MessageManager.getMessageUri(groupId, msgId), true, contentObserver);
        }
    }

    private void unregisterObserver() {
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    private void setupTabStrip() {
        // Fixed-width, non-expanding tabs with no underline, using the tab line color for the
        // indicator and the selected text.
        tabStrip.setAllCaps(false);
        tabStrip.setShouldExpand(false);
        tabStrip.setDrawLine(false);

        final Resources resources = getResources();
        tabStrip.setIndicatorColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(resources.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabStrip.setTabTextSelectColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(resources.getColor(R.color.second_text_color));
        tabStrip.setTextSize(resources.getDimensionPixelSize(R.dimen.ts_30));
        int width = resources.getDimensionPixelOffset(R.dimen.show_tab_width);
        tabStrip.setTabWidth(width);
    }

    private void loadCounts() {
        // Reads like and reply counts from the stored record; with no record the titles keep their
        // previous values. For example, 1200 replies show as the thousands format applied to 1.
        Uri messageUri = contentUri;
        if (messageUri == null) {
            messageUri = MessageManager.getMessagesUri(groupId);
        }
        final ContentQueries.BaseRecord record = ContentQueries.BaseRecord.findEntity(getActivity(), messageUri, msgId, getUserId2());
        if (record != null) {
            int likeCount = record.getLc();
            int replyCount = record.getRevC();
            tabTitles = new String[]{
                    getString(R.string.v_show_comment_count_fmt, formatCount(replyCount)),
                    getString(R.string.v_show_like_count_fmt, formatCount(likeCount)),
            };
            // The titles are pushed to the adapter and the strip is redrawn so the new counts
            // appear.
            if (pagerAdapter != null) {
                pagerAdapter.setTitles(tabTitles);
                pagerAdapter.notifyDataSetChanged();
                tabStrip.updateTabs();
            }
        }
    }

    /**
     * 判断当前用户在群里是否可以操作
     */
    protected void updateManagerState() {
        // With no group id the user is not a manager and footer visibility is left unchanged.
        if (StringUtils.isEmpty(groupId)) {
            isManager = false;
        } else {
            String myUserId = getUserId2();
            isManager = ContentQueries.GroupMember.isNormalType(getActivity(), groupId, myUserId, myUserId);
            if (headerView != null) {
                headerView.setManager(isManager);
            }
            if (isManager) {
                hasPermission = true;
            } else {
                ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), getMessageUri(), groupId, getUserId2());
                // Non-managers get permission only when the group row exists and its review flag
                // is 1; a missing row means no permission.
                hasPermission = !(group == null || 1 != group.getIsReview());
            }

            // The footer is shown only with permission and outside debug mode.
            if (hasPermission && !UserInfo.isDebugMode()) {
                footerPanel.setVisibility(View.VISIBLE);
            } else {
                footerPanel.setVisibility(View.GONE);
            }
        }
    }
}
