/*
 * Shows a group's messages of one type as a list split into monthly sections, each under a month
 * or year-and-month header row. On start it fills the list from a cached response file and then
 * asks the server for the newest page. Pull-down and pull-up send queryMessageList with direction
 * "down" or "up", and the answers return through handleResponse. Each list request cancels the
 * pending one and carries a new requestSequence, so only the latest answer is applied. Tapping a
 * row opens the message, fetching it by id first when it is not stored locally.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

/**
 * Reads its arguments in onCreate and handles its own back button, row taps and the list's refresh
 * and load-more events.
 */
@FragmentName("EventMessageListFragment")
public class EventMessageListFragment extends BaseResponseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener {
    // 消息管理
    protected MessageManager messageService;
    // 消息列表请求
    protected Call<MessageListResp> messageCall;
    // 消息列表请求的标识
    protected int requestSequence;

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    /**
     * Selects both the server query and the cache file name read in onActivityCreated.
     */
    private String messageType;
    private MGSwipeRefreshListView listView;
    // 消息列表
    private List<Message> messages;
    // 按月分组的消息列表
    private LinkedHashMap<String, List<Message>> messagesByDate;
    // 活动列表适配器
    private MessageListAdapter adapter;
    /**
     * Sent with every list request and reset from each successful answer's current page, or to -1
     * when that is absent.
     */
    private Integer totalCount;
    /**
     * When non-empty, onViewCreated hides the title bar.
     */
    private String appTitle;

    /**
     * 把消息添加到列表中
     *
     * @param messages 消息列表
     */
    private void appendMessages(List<Message> messages) {
        // Null or empty input returns before the adapter is rebuilt.
        if (messages == null || messages.isEmpty()) {
            return;
        }

        if (this.messages == null) {
            this.messages = new ArrayList<Message>();
        }

        // The raw list keeps growing across calls. handleResponse clears it, together with
        // messagesByDate, before it applies an answer that replaces the list.
        this.messages.addAll(messages);

        if (messagesByDate == null) {
            messagesByDate = new LinkedHashMap<String, List<Message>>();
        }

        // A message whose create time is empty or fails to parse stays in the raw list but joins
        // no section, so it is never shown.
        for (Message message : messages) {

            String date = message.getCreateTime();

            if (StringUtils.isEmpty(date)) continue;

            Date time = DateTimeUtil.parseGmtTime(getActivity(), date);

            if (time == null) continue;

            // 以月为单位分段
            Date startTime;
            // Each message is keyed by the start of its month, formatted back to a GMT string. The
            // LinkedHashMap keeps first-insertion order, so sections appear in the order their
            // months were first met, across all calls.
            startTime = DateTimeUtil.startOfMonth(time);

            String theDay = DateTimeUtil.formatGmtDate(getActivity(), startTime);
            if (!messagesByDate.containsKey(theDay)) {

                messagesByDate.put(theDay, new ArrayList<Message>());
            }

            messagesByDate.get(theDay).add(message);
        }

        // The flat list puts one header before each month's messages. Example: March messages m1
        // and m2 and then February message m3 arriving in that order give [March header, m1, m2,
        // February header, m3].
        List<Message> mergedMessages = new ArrayList<Message>();
        if (messagesByDate != null && !messagesByDate.isEmpty()) {
            Set<Map.Entry<String, List<Message>>> entries = messagesByDate
                    .entrySet();
            for (Map.Entry<String, List<Message>> entry : entries) {

                String sectionDate = entry.getKey();
                List<Message> sectionMessages = entry.getValue();
                if (!StringUtils.isEmpty(sectionDate)
                        && sectionMessages != null
                        && !sectionMessages.isEmpty()) {
                    // The header is a bare Message whose content is the month key and whose id is
                    // never set here. The adapter's getItemViewType draws an item with a null or
                    // zero id as a section row.
                    Message m = new Message();
                    m.setContent(sectionDate);
                    mergedMessages.add(m);
                    mergedMessages.addAll(sectionMessages);
                }

            }
        }

        // The adapter's whole list is replaced on each call rather than appended to.
        MessageListAdapter adapter = getAdapter();
        adapter.setMessages(mergedMessages);
        adapter.notifyDataSetChanged();
    }

    private MessageListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new MessageListAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * 刷新消息
     */
    private void refreshMessages() {
        GetMessageListOptions options = new GetMessageListOptions();
        options.setDirection("down");
        options.setMessageType(messageType);
        options.setGroupNumber(groupNumber);
        options.setSortField("type");
        Utility.fillMessageSender(options);

        initHandler();

        // Cancelling the pending call and pre-incrementing requestSequence makes a late answer to
        // an older request fail the sequence check in handleResponse.
        if (messageCall != null) {
            messageCall.cancel();
        }
        messageCall = getMessageService().queryMessageList(options, getUserId(), ++requestSequence, getContentType(), getMessageUri(), totalCount, new WeakRefResponseListener(this));
    }

    /**
     * 加载更多消息
     */
    private void loadMoreMessages() {
        // Builds the same query as refreshMessages except for direction "up", whose answer is
        // appended to what is already shown.
        GetMessageListOptions options = new GetMessageListOptions();
        options.setDirection("up");
        options.setMessageType(messageType);
        options.setGroupNumber(groupNumber);
        Utility.fillMessageSender(options);
        options.setSortField("type");

        if (messageCall != null) {
            messageCall.cancel();
        }

        initHandler();
        messageCall = getMessageService().queryMessageList(options, getUserId(), ++requestSequence, getContentType(), getMessageUri(), totalCount, new WeakRefResponseListener(this));
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_pull_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // An answer that arrives after the fragment is detached is dropped, because the branches
        // below touch views and the activity.
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        Object data = response.getData();
        switch (requestId) {
            // List answers: the request's position field holds the sequence number it was sent
            // with, and only the newest one is applied.
            case 1024:
                MessageManager.CommentRequest reqData = (MessageManager.CommentRequest) request.getData();
                // 判断是不是最近请求的
                if (requestSequence == reqData.getPosition()) {
                    listView.finishRefresh();
                    MessageListResp resp = (MessageListResp) data;
                    if (resp != null && resp.getCode() == 1) {
                        // Kept for the next request; a missing current page becomes -1.
                        totalCount = (resp.getCurrentPage() == null) ? -1 : resp.getCurrentPage();

                        boolean hasData;
                        // When the answered request reports "down", both lists are cleared first
                        // so the new page replaces the old one; any other value appends.
                        hasData = "down".equals(reqData.getMessage().getExtensionType());
                        if (hasData) {
                            if (messagesByDate != null) {
                                messagesByDate.clear();
                            }
                            if (messages != null) {
                                messages.clear();
                            }
                        }
                        appendMessages(resp.getMessages());
                        List<Message> respMessages = resp.getMessages();
                        // Load-more stays enabled only when this page had messages and the server
                        // flags a next page as enabled; otherwise the list is switched to its
                        // no-more state.
                        boolean canLoadMore = true;
                        if (respMessages == null || respMessages.isEmpty()) {
                            canLoadMore = false;
                        } else if(resp.getHasNextPage() == null || !resp.getHasNextPage().equals(Constants.YesNoFlag.ENABLED)){
                            canLoadMore = false;
                        }
                        listView.setCanLoadMore(canLoadMore);
                        if (!canLoadMore) {
                            listView.setNoMore(null);
                        }
                    }
                }
                break;
            // Answer to the by-id fetch started in onItemClick. The message opens unless it is
            // missing, has status "d" or has no id, in which case a deleted-message toast appears.
            // A failed answer shows nothing.
            case 1034:
                MessageListResp rg = (MessageListResp) data;
                if (rg != null && rg.getCode() == 1) {
                    Message m = rg.getCurrentMessage();
                    if (m != null) {

                        String status = m.getStatus();
                        Long topicId = m.getId();
                        // 如果消息存在
                        if ((!"d".equals(status)) && topicId != null) {
                            startActivity(NormalActivity.buildGroupContentIntent(getActivity(), groupId,
                                    groupNumber, groupType, groupName, String.valueOf(topicId), false, getMessageUri(), false));
                            // Leaving the switch here skips the deleted-message toast below.
                            break;
                        }
                    }
                    showShortToastRes(R.string.notify_list_parent_msg_deleted);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        loadMoreMessages();
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        refreshMessages();
    }

    /**
     * 获得消息管理
     *
     * @return 消息管理
     */
    protected MessageManager getMessageService() {
        if (messageService == null) {
            messageService = MessageManager.getInstance(getActivity().getApplicationContext());
        }
        return messageService;
    }

    /**
     * 获取消息内容的 content 类型
     *
     * @return 消息内容的 content 类型值
     */
    protected int getContentType() {
        // Fixed content type passed with every list request; because the method is protected, a
        // subclass can return another value.
        return 7;
    }

    /**
     * 获取消息的 Uri
     *
     * @return 消息 Uri
     */
    protected Uri getMessageUri() {
        // Built from the group number; the same Uri is used for list queries, local lookups and
        // the content screen.
        return MessageManager.getMessagesUri(groupNumber);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cached page is shown at once, and the refresh that follows fetches the newest page
        // from the server.
        String fileName = MessageManager.getMessageListFileName(getActivity(), getUserId(), messageType);
        MessageListResp resp = Utility.loadCacheJson(
                getActivity(), getUserId(), fileName, MessageListResp.class);
        if (resp != null && resp.getCode() == 1) {
            appendMessages(resp.getMessages());
        }
        refreshMessages();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; without them getString is called on null.
        Bundle data = getArguments();
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        groupName = data.getString("group_name");
        groupType = data.getString("group_type");
        messageType = data.getString("message_type");
        appTitle = data.getString("app_title");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message message = (Message) parent.getItemAtPosition(position);
        if (message == null) {
            return;
        }
        String deep = String.valueOf(message.getId());
        if (!StringUtils.isEmpty(deep)) {
            // A message already in the local store opens at once. Otherwise it is fetched by id,
            // and handleResponse decides from the answer whether to open it.
            if (ContentQueries.BaseRecord.findEntity(getActivity(), getMessageUri(), deep, getUserId()) != null) {
                startActivity(NormalActivity.buildGroupContentIntent(getActivity(), groupId, groupNumber, groupType,
                        groupName, deep, false, getMessageUri(), false));
            } else {
                initHandler();
                messageCall = getMessageService().queryMessageById(deep, groupNumber, getUserId(), new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.event_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        // Load-more starts disabled and is turned on only by a list answer that reports a next
        // page.
        listView.setCanLoadMore(false);
        listView.setOnRefreshListener(this);
        listView.setCallPullUpWhileScrollTo(10);
        listView.setOnItemClickListener(this);
        UIAction.setEmptyListViewDefault(listView.getRefreshableView(), getActivity(), null);
        // This is the same lazily built adapter that appendMessages fills, so the cached page
        // loaded in onActivityCreated shows in this list.
        listView.setAdapter(getAdapter());
        if (!StringUtils.isEmpty(appTitle)) {
            Utility.hideTitleBar(view, getActivity());
        }
    }

    /**
     * Adapts the flat list of headers and messages built by appendMessages, choosing each row's
     * layout from the item's id.
     */
    private class MessageListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Message> messages;
        // 日历item
        private final int viewTypeTip = 0;
        // 正常item
        private final int viewTypeContent = 1;

        public MessageListAdapter(Context cxt) {
            // The inflater is taken from the fragment's activity.
            this.inflater = LayoutInflater.from(getActivity());
        }

        public void setMessages(List<Message> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages == null ? null : messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the list recycle header rows and message rows separately, so a
            // convertView passed to getView always carries the holder type its tag is cast to.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // A null item, or one with a non-zero id, is drawn as a message; an id that is null or
            // 0 marks a header row.
            Message item = (Message) getItem(position);
            if (item == null) {
                return viewTypeContent;
            }

            if (item.getId() == null || item.getId() == 0) {
                return viewTypeTip;
            }

            return viewTypeContent;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view = convertView;
            SectionViewHolder holder;
            ContentViewHolder contentHolder;
            Message message = (Message) getItem(position);
            switch (type) {
                case viewTypeTip:
                    if (view == null) {
                        view = inflater.inflate(R.layout.event_tip_list, parent, false);
                        holder = new SectionViewHolder(view);
                        view.setTag(holder);
                    } else {
                        holder = (SectionViewHolder) view.getTag();
                    }

                    String sectionTime = message.getContent();

                    if (StringUtils.isEmpty(sectionTime)) {
                        holder.sectionTitleView.setText("");
                        break;
                    }

                    // The header text comes from the month key built in appendMessages, parsed
                    // back to a date; an empty or unparseable key gives a blank title.
                    Date importantSectionTime =  DateTimeUtil.parseGmtTime
                            (getActivity(), sectionTime);
                    if (importantSectionTime == null) {
                        holder.sectionTitleView.setText("");
                        break;
                    }

                    Calendar messageCal = Calendar.getInstance();
                    messageCal.setTime(importantSectionTime);

                    Calendar nowCal = Calendar.getInstance();
                    Date now = new Date();
                    nowCal.setTime(now);

                    int messageYear = messageCal.get(Calendar.YEAR);
                    int nowYear = nowCal.get(Calendar.YEAR);
                    // A month of the current year shows the month alone, and any other year shows
                    // year and month. For example, March of last year shows year and month, while
                    // March of this year shows just the month.
                    if (nowYear != messageYear) {
                        String yearMonthText = DateTimeUtil.formatChineseYearMonthOrEmpty(getActivity(), messageCal.getTime());
                        holder.sectionTitleView.setText(yearMonthText);

                    } else {
                        String monthText = DateTimeUtil.formatChineseMonthOnly(getActivity(), messageCal.getTime());
                        holder.sectionTitleView.setText(monthText);
                    }
                    break;
                case viewTypeContent:
                    if (view == null) {
                        view = inflater.inflate(R.layout.event_content_list, parent, false);
                        contentHolder = new ContentViewHolder(view);
                        view.setTag(contentHolder);
                    } else {
                        contentHolder = (ContentViewHolder) view.getTag();
                    }
                    bindContentHolder(contentHolder, message);
                    break;
            }
            return view;
        }

        public class ContentViewHolder {
            public View itemView;
            public ImageView iconView;
            public TextView titleView;
            public TextView contentView;

            public ContentViewHolder(View view) {
                this.itemView = view.findViewById(R.id.item);
                this.iconView = (ImageView) view.findViewById(R.id.icon);
                this.titleView = (TextView) view.findViewById(R.id.title);
                this.contentView = (TextView) view.findViewById(R.id.content);
            }
        }

        private class SectionViewHolder {
            private TextView sectionTitleView;

            public SectionViewHolder(View view) {
                sectionTitleView = (TextView) view.findViewById(R.id.section_title);
            }
        }

        /**
         * The title falls back to the name. The icon uses the thumbnail of the first photo-type
         * media, and when there is none displayImage receives a null URL.
         */
        private void bindContentHolder(ContentViewHolder holder, Message message) {
            String title = message.getTitle();
            // 如果标题为空, 使用名称
            if (StringUtils.isEmpty(title)) {
                title = message.getName();
            }
            holder.titleView.setText(StringUtils.nullToEmpty(title));
            holder.contentView.setText(StringUtils.nullToEmpty(message.getContent()));

            List<Media> medias = message.getMedias();
            Media media = null;
            String imageUrl = null;
            // 取照片中的一个用于显示缩略预览图
            if (medias != null && !medias.isEmpty()) {
                for (Media m : medias) {
                    if ("photo".equals(m.getType())) {
                        media = m;
                        break;
                    }
                }

                if (media != null) {
                    imageUrl = media.getUrl();
                    if (!StringUtils.isEmpty(imageUrl)) {
                        imageUrl = ServerUrls.toThumbUrl(imageUrl);
                    }
                }
            }
            ImageDisplayUtils.displayImage(holder.iconView, imageUrl);
        }
    }

}
