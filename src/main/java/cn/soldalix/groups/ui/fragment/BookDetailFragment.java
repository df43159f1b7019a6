/*
 * Shows one book's details in a list header, with the book's comments below and a footer entry
 * that leads either to publishing a comment or to viewing them all. The book arrives as JSON in
 * the "text" argument. onActivityCreated parses it, closes the fragment if the JSON is missing or
 * has no id, and fills the header views. Each onResume refresh clears the stored rows and asks
 * MessageManager for this book's comments. Both the reply and the loader's finish reset the footer
 * label depending on whether comments exist. A title button, shown only when a message type is
 * given, opens another book screen for a result and passes an OK result straight back.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.loader.MessageListLoader3.LastContactLoader;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.BookResp.BookInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍详情页面
 */
@FragmentName("BookDetailFragment")
public class BookDetailFragment extends SearchMessageFragment implements View.OnClickListener {

    private ScaleFixedImageView coverView;
    private TextView nameView; // 书籍名
    private TextView authorView; // 作者
    private TextView publishHouseView; // 出版社
    private TextView publishDateView; // 出版时间
    /*** 书的简介 */
    private TextView bookInfoView;
    
    private TextView pageCountView; // 总页码
    
    /**
     * Footer label: it shows the publish text when there are no comments and the view-more text
     * otherwise.
     */
    private TextView commentKeyView; // 书评的添加
    
    /**
     * Set in onCreateLoader and told to reload whenever a comment reply arrives.
     */
    private LastContactLoader commentLoader;
    
    /**
     * Set only after parsing gives a book with an id. onClick reads its name, so footer taps
     * depend on onActivityCreated having succeeded.
     */
    private BookInfo bookDetail;
    /*** book的json */
   private String bookJson;  // 书的信息
   /**
    * When non-empty, it shows the right title button and is passed to the book intent.
    */
   private String messageType;
   
    private MessageManager transportService;
    
    /**
     * The parsed book id, converted to a string for the queries and intents.
     */
    private String bookId;
    private void inflateRecycleView(){
        initHandler();
        // pageIndex is sent with its current value and incremented afterwards. Nothing in this
        // class resets it.
        addNotifyEntryHeader().queryBookDetailComments(groupId, getUserId(), pageIndex++, getRole(),
                getContentUri(),bookId, new WeakRefResponseListener(this));
    }
    
    /**
     * 添加书籍信息头部
     */
    private void addBookHeader(){
        // Inflated with the list as parent but not attached, so its layout params fit the list. It
        // is then added as a non-selectable header.
        View headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.book_detail_header, getListView(), false);
        coverView = (ScaleFixedImageView) headerView.findViewById(R.id.icon);
        coverView.setHeightScale(MGApp.getInstance().getImageScale());
        nameView = (TextView) headerView.findViewById(R.id.book_name);
        authorView = (TextView) headerView.findViewById(R.id.book_author);
        publishHouseView = (TextView) headerView.findViewById(R.id.book_publish_house);
        publishDateView = (TextView) headerView.findViewById(R.id.book_publish_date);
        pageCountView = (TextView) headerView.findViewById(R.id.book_page_count);
        bookInfoView = (TextView) headerView.findViewById(R.id.book_info);
        
        getListView().addHeaderView(headerView, getListView(), false);
    }

    private void initFooterPanel() {
        ListView listView = getListView();
        View itemView = LayoutInflater.from(getActivity()).inflate(
                R.layout.pref_item_key_a, listView, false);

        commentKeyView = (TextView) itemView.findViewById(R.id.key);
        commentKeyView.setText(R.string.publish_book_comment_title);
        // Taps on the row with id item reach onClick, which chooses between the publish screen and
        // the full list.
        itemView.findViewById(R.id.item).setOnClickListener(this);
        listView.addFooterView(itemView, listView, false);
    }

    /**
     * Gets the MessageManager instance on first use and caches it in transportService.
     */
    private MessageManager addNotifyEntryHeader() {
        if (transportService == null) {
            transportService = MessageManager.getInstance(getActivity().getApplicationContext());
        }
        return transportService;
    }
    
    @Override
    protected void bindFooterView(ArrayList<Message2> approveWrappers, View footerView) {
        if (footerView != null) {
            // The parent's footer view is hidden whenever one is passed in. The footer panel added
            // in initFooterPanel is the one shown.
            footerView.setVisibility(View.GONE);
        }
    }
    
    protected void prepare() {
        // 什么都不做
    }
    
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
        case 1024:
            // The loader is told to reload first. The footer label then follows whether the
            // reply's message list is empty, and the parent handles the reply last.
            if (commentLoader != null) {
                commentLoader.onContentChanged();
            }
            MessageListResp messageListResp = (MessageListResp) response.getData();
            if (messageListResp != null) {
                List<Message> messages = messageListResp.getMessages();
                commentKeyView.setText(Utility.isEmpty(messages) ?
                        R.string.publish_book_comment_title : R.string.view_more_book_comment);
            }
            super.handleResponse(response);
            break;
            
        default:
            super.handleResponse(response);
            break;
        }
    }

    protected void onMessageAction(String messageId, String messageType, String content,
            String mediaId, String mediaName, String fileSize, String extras) {
        // 什么都不做
    }

    @Override
    protected void setupListHeader() {
        addBookHeader();
        initFooterPanel();
    }
    
    /**
     * No further pages are fetched here; the footer entry opens the full comment list instead.
     */
    @Override
    protected void loadMore() {
        // 什么都不做
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing JSON, a failed parse or a null id closes the screen before any view is filled.
        // Code after this point can therefore rely on bookDetail and bookId.
        if (StringUtils.isEmpty(bookJson)) {
            closeSelf();
            return;
        } 
        
        BookInfo book = BookInfo.parse(bookJson);
        if (book == null || book.getId() == null) {
            closeSelf();
            return;
        }

        this.bookDetail = book;
        this.bookId = String.valueOf(book.getId());
        
        ImageDisplayUtils.displayReadCover(coverView, bookDetail.getLogo());
        if (!StringUtils.isEmpty(bookDetail.getBookName())) {
            nameView.setText(getString(R.string.book_name_fmt, bookDetail.getBookName()));
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
        }
        // A null author, publisher or year becomes an empty string, so the label still shows. A
        // null page count is shown as 0.
        authorView.setText(getString(R.string.book_author_fmt, StringUtils.nullToEmpty(bookDetail.getAuthor())));
        pageCountView.setText(getString(R.string.book_total_page_fmt,
                bookDetail.getPageCount() == null ? 0 : bookDetail.getPageCount()));
        
        publishHouseView.setText(getString(R.string.book_publish_house_fmt, StringUtils.nullToEmpty(bookDetail.getBookConcern())));
        publishDateView.setText(getString(R.string.book_publish_date_fmt, StringUtils.nullToEmpty(bookDetail.getPublishingYear())));
        
        // The description view is hidden when the description is empty.
        if (StringUtils.isEmpty(bookDetail.getDescription())) {
            bookInfoView.setVisibility(View.GONE);
        } else {
            bookInfoView.setText(StringUtils.nullToEmpty(bookDetail.getDescription()));
            bookInfoView.setVisibility(View.VISIBLE);
        }

        if (refreshListView != null) {
            refreshListView.setRefreshing(true);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // 只处理成功的
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {

        case 49152:
            setResultAndFinish(data);
            break;
            
         default:
              super.onActivityResult(requestCode, resultCode, data);
              break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }else if (id == R.id.title_right_btn) {
            Intent i = NormalActivity.buildBookIntent(getActivity(), schoolId, groupId, classId, groupType, bookId, messageType, bookJson);
            startActivityForResult(i, 49152);
        }else if (id == R.id.item) {
            // 书评
            if (adapter != null && adapter.getCount() > 0){
                // 有评论直接进入评论列表
                startActivity(NormalActivity.buildBookCommentListIntent(getActivity(),schoolId, groupId, classId, groupType, bookId, bookDetail.getBookName()));
            }else {
                startActivity(NormalActivity.buildPublishBookCommentIntent(getActivity(),bookId,bookDetail.getBookName(),
                        schoolId, groupId, classId, groupType));
            }
        } else {
            super.onClick(v);
        }
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must be non-null. The keys map the same way as in the comment list:
        // "group_id" goes to schoolId, "group_number" to groupId and "group_name" to classId.
        schoolId = args.getString("group_id");
        groupId = args.getString("group_number");
        classId = args.getString("group_name");
        groupType = args.getString("group_type");
        bookJson = args.getString("text");
        messageType = args.getString("message_type");
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        LastContactLoader loader = new LastContactLoader(getActivity(),schoolId, groupId, getUserId(),
                false, true, false, false, getContentUri());
        loader.setExcludeSubMessages(supportsRefresh());
        loader.setResultListener(this);
        loader.setStateListener(this);
        loader.setProgressListener(this);
        loader.setExtraIds(getExtraIds());
        // Here the loader is always in last-contact mode. The comment list screen switches this
        // mode by grade instead.
        loader.setLastContactMode(true);
        commentLoader = loader;
        return loader;
    }
    
    /**
     * Taps on comment rows do nothing on this screen.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {

    }
    
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
        // For loader 1, the parent binds the data first. The footer label then follows the adapter
        // count, with null counted as empty.
        case 1:
            super.onLoadFinished(loader, data);
            if (adapter == null || adapter.getCount() == 0){
                commentKeyView.setText(R.string.publish_book_comment_title);
            }else {
                commentKeyView.setText(R.string.view_more_book_comment);
            }
            break;
        default:
            super.onLoadFinished(loader, data);
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.book_detail_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // The right text button is added only when messageType is given. The image button is
        // hidden so only the text button shows.
        if (!StringUtils.isEmpty(messageType)) {
            UIAction.setRightButton(view, R.string.publish_read_task, this);
            ViewUtil.hide(rightImageButton);
        }
    }
    
    protected void refresh() {
        // 刷新
        getActivity().getContentResolver().delete(getContentUri(), null, null);
        inflateRecycleView();
    }
}
