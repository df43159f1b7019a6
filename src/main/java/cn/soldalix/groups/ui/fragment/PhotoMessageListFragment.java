/*
 * Shows a group's photo messages one per page in a swipeable pager, with a "current / total"
 * counter, and lets the photo's sender, or a user for whom isAdmin is set, delete a photo. On
 * activity creation it fills the pager from a cached message list, then asks the server for a
 * fresh first page. Swiping near the end asks for older pages, using the last message's create
 * time as the cursor. Every list query bumps requestSeq, and handleResponse drops replies whose
 * sequence no longer matches, so only the newest query is applied. Results go through
 * appendMessages into the messages list, which the pager adapter reads directly, while deletion
 * runs from menu to confirm dialog to send, then removal on the matching reply.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

@FragmentName("PhotoMessageListFragment")
public class PhotoMessageListFragment extends BaseResponseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, OptionsDialog.OnItemSelectListener {

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String messageType;
    private ViewPager gallery;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Passed to the pager adapter by reference. appendMessages and the delete reply change it,
     * then notify the adapter.
     */
    private List<Message> messages;
    private TextView numberText;
    private TextView totalText;

    /**
     * Set when the delete menu opens. deleteSelectedMessage reads it, and the delete reply uses it
     * to find the entry to remove.
     */
    private Message selectedMessage;
    private OptionsDialog actionMenu;
    protected CustomDialog confirmDialog;

    private String contactId;
    /**
     * Page cursor taken from the last list reply's current page and sent back with the next query.
     * It is null until the first reply.
     */
    private Integer pageToken;
    /**
     * Cleared when a list reply reports no next page. onPageSelected only prefetches while it is
     * true.
     */
    private boolean hasMore = true;
    /**
     * Count shown in the counter. It comes from the server's count but is raised to
     * messages.size() whenever the list is longer.
     */
    private Integer totalCount = 0;
    /**
     * Index of the page on screen. onPageSelected keeps it current, and it is restored after each
     * adapter refresh.
     */
    private int currentIndex = 0;
    /**
     * Incremented for each list query and sent with it. A reply is applied only if its stored
     * position equals the current value.
     */
    protected int requestSeq;

    /**
     * The list query in flight, or null once its reply arrives. onPageSelected waits for null
     * before prefetching.
     */
    protected Call<MessageListResp> request;

    /**
     * Holds the result of ContentQueries.GroupMember.isNormalType for the current user. It is
     * passed to the adapter and checked for the more button.
     */
    private boolean isAdmin = false;
    protected MessageManager messageService;

    /**
     * Opens the delete/cancel menu for the tapped message. It does nothing if the menu is already
     * showing, so the selected message can't change under an open menu. The menu is built once
     * with item ids 1 and 2 and reused until onDestroyView clears it.
     */
    private void showDeleteMenu(Message message) {
        if (actionMenu != null && actionMenu.isShowing()) {
            return;
        }

        selectedMessage = message;

        if (actionMenu == null) {
            actionMenu = new OptionsDialog(getActivity());
            actionMenu.setItemListener(this);
            actionMenu.addResItem(1, R.string.delete);
            actionMenu.addResItem(2, R.string.cancel);
        }
        actionMenu.show();
    }

    /**
     * Appends a page of messages and refreshes the pager; null or empty input returns without
     * touching the view. The adapter's getItemPosition returns POSITION_NONE, so
     * notifyDataSetChanged rebuilds every page, and the current item is set again afterwards.
     * totalCount is kept at least as large as the list: with a reported count of 10 and 12 loaded
     * messages, the counter shows 12. It needs gallery, so it must run after onViewCreated.
     */
    private void appendMessages(List<Message> messageList) {
        if (messageList == null || messageList.isEmpty()) {
            return;
        }
        if (messages == null) {
            messages = new ArrayList<Message>();
        }
        messages.addAll(messageList);
        PhotoPagerAdapter adapter = getPagerAdapter();
        adapter.setMessages(messages);
        adapter.notifyDataSetChanged();
        gallery.setCurrentItem(currentIndex);

        if (totalCount < messages.size()) {
            totalCount = messages.size();
        }
        updateCounter();
    }

    /**
     * Requests the first page with direction "down" and the stored pageToken. Any query in flight
     * is cancelled and the sequence is bumped, so a late reply to the cancelled query is ignored.
     * A non-empty contactId must parse as a long, or Long.parseLong throws.
     */
    private void loadMessages() {

        GetMessageListOptions options = new GetMessageListOptions();
        options.setDirection("down");
        options.setMessageType(messageType);
        options.setGroupNumber(groupNumber);
        options.setType("type");
        Utility.fillMessageSender(options);
        if (!StringUtils.isEmpty(contactId)) {
            options.setContactId(Long.parseLong(contactId));
        }

        initHandler();
        if (request != null) {
            request.cancel();
        }
        request = getMessageService().queryMessageList(options, getUserId2(), ++requestSeq, getContentType(), getGroupUri(), pageToken, new WeakRefResponseListener(this));
    }

    /**
     * Shows the position counted from one (index 0 displays "1") and the total formatted by
     * photo_total_size_fmt.
     */
    private void updateCounter() {
        numberText.setText(String.valueOf(currentIndex + 1));
        totalText.setText(getString(R.string.photo_total_size_fmt, totalCount));
    }

    /**
     * Requests older messages with direction "up". The cursor is the create time of the last
     * message in the list that has one, scanning backwards past null messages and empty times. For
     * example, with three messages where only the first two have times, the second's time is used.
     * If no message has a time, the cursor is set to null.
     */
    private void loadMoreMessages() {
        GetMessageListOptions options = new GetMessageListOptions();
        options.setDirection("up");
        options.setMessageType(messageType);
        options.setGroupNumber(groupNumber);
        Utility.fillMessageSender(options);
        options.setType("type");
        if (!StringUtils.isEmpty(contactId)) {
            options.setContactId(Long.parseLong(contactId));
        }

        if (request != null) {
            request.cancel();
        }

        if (messages != null && !messages.isEmpty()) {
            String timeStr = null;
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message msg = messages.get(i);
                if (msg == null || StringUtils.isEmpty(msg.getCreateTime())) {
                    continue;
                }
                timeStr = msg.getCreateTime();
                break;
            }
            options.setCursorTime(timeStr);
        }
        initHandler();

        request = getMessageService().queryMessageList(options, getUserId2(), ++requestSeq, getContentType(), getGroupUri(), pageToken, new WeakRefResponseListener(this));

    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_message_list, container, false);
    }

    /**
     * Creates the adapter on first use with the current isAdmin value. onActivityCreated sets
     * isAdmin before the first call. The user id is passed as the adapter's groupNumber argument,
     * and the adapter compares it with each sender.
     */
    private PhotoPagerAdapter getPagerAdapter() {
        if (pagerAdapter == null) {
            pagerAdapter = new PhotoPagerAdapter(getActivity(), getUserId2(), this);
            pagerAdapter.setAdmin(isAdmin);
        }
        return pagerAdapter;
    }

    /**
     * Sends a new message carrying only the selected id, the group number, a fresh local id, the
     * sender fields and status "d", and shows a progress dialog. It returns quietly if nothing is
     * selected, the selection has no id, or groupNumber is null. The local list is left alone
     * here; removal happens in handleResponse when a reply with the same id arrives.
     */
    private void deleteSelectedMessage() {
        if (selectedMessage == null || selectedMessage.getId() == null) {
            return;
        }
        String groupNumber = this.groupNumber;
        if (groupNumber == null) {
            return;
        }
        String userId = getUserId2();
        Message message = new Message();
        message.setId(selectedMessage.getId());
        message.setGroupNumber(groupNumber);
        message.setLocalId(MessageManager.newLocalId());
        Utility.fillMessageSender(message);
        ((BaseData) message).setStatus("d");
        initHandler();
        showProgress(R.string.submitting_data, false);
        messageService.sendMessage(message, userId, 1, new WeakRefResponseListener(this), MessageManager.getMessagesUri(this.groupNumber));
    }

    /**
     * Replies are handled only while the fragment is attached; anything else goes to the
     * superclass.
     */
    @Override
    protected void handleResponse(Response r) {
        if (isAdded()) {
            Request request = r.getRequestInfo();
            int requestId = request.getRequestId();
            switch (requestId) {
                // A list reply is dropped unless its stored position equals requestSeq, meaning it
                // answers the latest query. The request field is then cleared even if the reply
                // carries an error code, which lets onPageSelected prefetch again.
                case 1024: {
                    MessageManager.CommentRequest dataRequest = (MessageManager.CommentRequest) request.getData();
                    if (requestSeq != dataRequest.getPosition()) {
                        return;
                    }

                    if (this.request != null) {
                        this.request.cancel();
                        this.request = null;
                    }
                    MessageListResp response = (MessageListResp) r.getData();
                    if (response == null || response.getCode() != 1) {
                        return;
                    }
                    // A "down" reply starts a fresh list, so earlier messages, cached ones
                    // included, are cleared before appending.
                    if ("down".equals(dataRequest.getMessage().getExtensionType())) {
                        if (messages != null) {
                            messages.clear();
                        }
                    }
                    // The server count replaces totalCount before appending; appendMessages may
                    // then raise it to the list size.
                    totalCount = response.getCount() == null ? 0 : response.getCount();
                    appendMessages(response.getMessages());

                    List<Message> messageList = response.getMessages();
                    pageToken = response.getCurrentPage();
                    // hasMore is true only when the next-page flag equals
                    // Constants.EnableFlag.ENABLED. A null flag ends paging.
                    if (response.getHasNextPage() != null && response.getHasNextPage().equals(Constants.EnableFlag.ENABLED)) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }

                    if (messageList != null && messageList.isEmpty()) {
                        return;
                    }

                }
                break;
                // Delete reply: dismisses the progress dialog, then removes the selected message
                // only if the reply's first message has the same id. An error code shows the
                // response error instead.
                case 1027: {
                    dismissProgress();
                    MessageListResp resp = (MessageListResp) r.getData();
                    if (resp != null && resp.getCode() == 1) {
                        List<Message> messages = resp.getMessages();
                        if (messages != null && !messages.isEmpty()) {
                            Message msg = messages.get(0);
                            if (msg != null && selectedMessage != null
                                    && msg.getId().equals(selectedMessage.getId())) {
                                if (this.messages != null && !this.messages.isEmpty()) {
                                    this.messages.remove(selectedMessage);
                                    totalCount = totalCount - 1;
                                    // Keeps the index in range after a removal. With 5 photos and
                                    // index 4 shown, totalCount becomes 4, which equals the index,
                                    // so the index moves to 3.
                                    if (currentIndex == totalCount) {
                                        currentIndex--;
                                    }
                                    PhotoPagerAdapter adapter = getPagerAdapter();
                                    adapter.setMessages(this.messages);
                                    adapter.notifyDataSetChanged();
                                    gallery.setCurrentItem(currentIndex);

                                    // Same floor as in appendMessages: the total never shows fewer
                                    // than the loaded messages.
                                    if (totalCount < this.messages.size()) {
                                        totalCount = this.messages.size();
                                    }
                                    updateCounter();
                                }
                            }
                        }

                    } else {
                        UIAction.showResponseError(PhotoMessageListFragment.this, getActivity(), r, 0);
                    }
                }
                break;
                default:
                    super.handleResponse(r);
                    break;
            }
        }
    }

    /**
     * Only actionMenu is handled. Item 1 opens a confirmation dialog whose positive button runs
     * deleteSelectedMessage, and its negative button has no listener. Item 2 and other ids fall to
     * the empty default.
     */
    @Override
    public void onItemSelected(OptionsDialog menu, OptionsDialog.OptionItem item) {
        if (menu == actionMenu) {
            switch (item.getId()) {
                case 1: {
                    confirmDialog = UIAction.createMgDialog(getActivity());
                    confirmDialog.setMessageStringRes(R.string.card_message_list_delete_confirm_msg);
                    confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                    confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelectedMessage();
                        }
                    });
                    confirmDialog.show();
                }
                break;
                default:
            }
        }
    }

    /**
     * Fetches the MessageManager instance from the application context on first use.
     */
    protected MessageManager getMessageService() {
        if (messageService == null) {
            messageService = MessageManager.getInstance(getActivity().getApplicationContext());
        }
        return messageService;
    }

    /**
     * Content type sent with every list query. The method is protected, so a subclass can return
     * another value.
     */
    protected int getContentType() {
        return 7;
    }

    /**
     * Content URI for this group's messages, passed with each list query and each delete.
     */
    protected Uri getGroupUri() {
        return MessageManager.getMessagesUri(groupNumber);
    }

    /**
     * Runs after onViewCreated, so gallery and the counter views exist. It reads the cached list
     * for this user and message type and shows it at once. If the cache's count is zero but it
     * holds messages, the total falls back to their number, so a count of 0 with 8 messages gives
     * 8. isAdmin is queried before the adapter is created so the adapter picks it up. Finally the
     * first page is requested, and its reply replaces the cached entries.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        String fileName = MessageManager.getMessageListFileName(getActivity(), userId, messageType);

        isAdmin = ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId);

        gallery.setAdapter(getPagerAdapter());

        MessageListResp response = Utility.loadCacheJson(getActivity(), getUserId2(), fileName, MessageListResp.class);
        if (response != null && response.getCode() == 1) {

            totalCount = response.getCount() == null ? 0 : response.getCount();
            if (totalCount == 0) {
                List<Message> messageList = response.getMessages();
                if (messageList != null && !messageList.isEmpty()) {
                    totalCount = messageList.size();
                }
            }

            appendMessages(response.getMessages());
        }
        initHandler();
        loadMessages();
    }

    /**
     * The back button goes through the activity. A photo tap opens the image viewer with every
     * media of that message, starting at the first. The more button opens the delete menu only
     * when isAdmin is set or the message's sender id, as a string, equals the current user id. The
     * message comes from the view tag set by the adapter.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.image) {
            Message msg = (Message) v.getTag();
            if (msg != null) {
                List<Media> medias = msg.getMedias();
                if (medias != null && !medias.isEmpty()) {
                    ArrayList<ViewImage> imageList = new ArrayList<>();
                    for (Media m : medias) {
                        ViewImage vi = new ViewImage();
                        imageList.add(vi);
                        vi.setRemoteUri(m.getFileId());
                        vi.setFileName(m.getFileName());
                        vi.setThumbLocalUri(ServerUrls.toThumbUrl(m.getFileId()));
                    }
                    startActivity(ViewImages.createImageListIntent(getActivity(), imageList, 0));
                }
            }

        } else if (id == R.id.more) {
            Message msg = (Message) v.getTag();
            if (msg != null) {
                if (isAdmin || StringUtils.nullSafeEquals(String.valueOf(msg.getFromUserId()), getUserId2())) {
                    showDeleteMenu(msg);
                }
            }
        }
    }


    /**
     * Reads the group and message-type arguments, so getArguments must be non-null. contact_id is
     * optional; when present, it is added to each list query.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        messageType = bundle.getString("message_type");
        if (bundle.containsKey("contact_id")) {
            contactId = bundle.getString("contact_id");
        }
    }

    /**
     * Drops both dialogs along with the view. showDeleteMenu rebuilds the menu when it is next
     * needed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionMenu != null) {
            actionMenu.clear();
            actionMenu = null;
        }
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Records the page shown and updates the counter, filling totalCount from the list size if it
     * is still zero. It prefetches only when no query is in flight; for example, with 20 messages
     * loaded, reaching index 15 calls loadMoreMessages.
     */
    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        if (messages != null && !messages.isEmpty()) {
            if (totalCount == 0) {
                totalCount = messages.size();
            }
            if (totalCount != 0) {
                updateCounter();
            }
            // 当滚动到倒数第5张时，加载下一页数据
            if (hasMore && position >= messages.size() - 5 && request == null) {
                loadMoreMessages();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Views are bound here because onActivityCreated uses gallery and the counter texts. An
     * offscreen limit of 1 keeps at most the current page and its two neighbours alive, which the
     * adapter's five reused views rely on.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, getString(R.string.photo_message_list_title_fmt, StringUtils.nullToEmpty(groupName)));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        gallery = (ViewPager) view.findViewById(R.id.gallery);
        gallery.addOnPageChangeListener(this);
        gallery.setOffscreenPageLimit(1);

        numberText = (TextView) view.findViewById(R.id.number);
        totalText = (TextView) view.findViewById(R.id.total);
    }

    /**
     * Pager adapter that reuses a fixed pool of item views instead of inflating one per message.
     * destroyItem does nothing, so views stay in the container, and instantiateItem adds a view
     * only when it has no parent. The message list is the fragment's own, passed by reference
     * through setMessages.
     */
    private static class PhotoPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private List<Message> messageList;
        private Context context;
        /**
         * Holds the value given to the constructor as groupNumber. The fragment passes the current
         * user id, and instantiateItem compares it with each sender id.
         */
        private String groupNumber;
        private boolean isAdmin;
        private ArrayList<View> itemViews;
        private View.OnClickListener clickListener;

        public PhotoPagerAdapter(Context context, String groupNumber, View.OnClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.clickListener = listener;
            this.groupNumber = groupNumber;
        }

        /**
         * Maps a position onto one of five pooled views, so positions 2 and 7 share slot 2. The
         * pool grows as needed, inflating every missing slot up to the one requested. Three
         * consecutive positions, the most the pager keeps alive, never land on the same slot.
         */
        private View getItemView(ViewGroup container, int position) {
            position = position % 5;
            if (itemViews == null) {
                itemViews = new ArrayList<>();
            }
            if (itemViews.size() > position) {
                return itemViews.get(position);
            }
            int count = itemViews.size();
            for (int i = count; i <= position; i++) {
                View view = inflater.inflate(R.layout.photo_message_list_item, container, false);
                itemViews.add(view);
            }

            return itemViews.get(position);
        }

        public void setMessages(List<Message> messages) {
            this.messageList = messages;
        }

        public void setAdmin(boolean isAdmin) {
            this.isAdmin = isAdmin;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getItemPosition(Object object) {
            // 强制刷新视图
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return messageList == null ? 0 : messageList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Binds the pooled view for the position. It sets the click listeners, the tags read by
         * the fragment's onClick, the sender name, the formatted create time (empty when it
         * doesn't parse) and the first media's resolved URL as the image. A null message returns
         * the view still showing its previous content. The more button is visible when isAdmin is
         * set or the sender id matches the stored user id.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            view = getItemView(container, position);
            if (view.getParent() == null) {
                container.addView(view);
            }
            TextView nameText = (TextView) view.findViewById(R.id.name);
            TextView timeText = (TextView) view.findViewById(R.id.time);
            ImageView thumbImage = (ImageView) view.findViewById(R.id.image);
            ImageButton moreButton = (ImageButton) view.findViewById(R.id.more);

            if (clickListener != null) {
                moreButton.setOnClickListener(clickListener);
                thumbImage.setOnClickListener(clickListener);
            }

            Message msg = messageList.get(position);
            if (msg == null) {
                return view;
            }

            if (isAdmin || StringUtils.nullSafeEquals(String.valueOf(msg.getFromUserId()), groupNumber)) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(View.GONE);
            }

            thumbImage.setTag(msg);
            moreButton.setTag(msg);

            nameText.setText(StringUtils.nullToEmpty(msg.getFromUserName()));
            String timeStr = msg.getCreateTime();

            Date timeValue = DateTimeUtil.parseGmtTime(context, timeStr);
            if (timeValue != null) {
                timeText.setText(DateTimeUtil.formatSmartDateTime(context, timeValue.getTime()));
            } else {
                timeText.setText("");
            }

            String path = null;
            List<Media> medias = msg.getMedias();
            if (medias != null && !medias.isEmpty()) {
                Media m = medias.get(0);
                if (m != null) {
                    path = ServerUrls.resolveFileUrl(m.getFileId());
                }
            }
            ImageDisplayUtils.displayImage(thumbImage, path);

            return view;
        }
    }

}
