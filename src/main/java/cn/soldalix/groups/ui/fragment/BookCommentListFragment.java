/*
 * Shows the comment list for one book, filtered by a grade and a category that the user picks from
 * two option dialogs in the list header. On activity creation it reads cached categories, asks the
 * server for fresh ones, and sends the first comment query. Replies come through handleResponse:
 * request 1280 fills the two picker lists, and request 1024 records the paging cursor and whether
 * more pages exist. Picking an option stores its id, updates the header text and calls refresh,
 * which starts again at page one, while loadMore asks for the next page using the saved cursor
 * values. Rows are read back through a LastContactLoader kept in commentLoader.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.loader.MessageListLoader3.LastContactLoader;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.OptionsDialog.OptionItem;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 书评列表
 */
@FragmentName("BookCommentListFragment")
public class BookCommentListFragment extends SearchMessageFragment {

    private String bookId;
    
    /**
     * Praise count of the last message in the latest page, or null when that count is null;
     * loadMore sends it with the next query.
     */
    private Integer lastMessageType;
    /**
     * Server ts from the latest successful page; loadMore passes it on, while refresh sends null
     * in its place.
     */
    private Long nextCursor;
    /**
     * Set in onCreateLoader; handleResponse and onItemSelected check it for null because a reply
     * or a pick can arrive before the loader exists.
     */
    private LastContactLoader commentLoader;
    
    private String bookName;

    private OptionsDialog gradePopup;
    private OptionsDialog categoryPopup;
    private TextView gradeValueView;
    private TextView categoryValueView;
    
    /**
     * A value of -1 means the "all" item. Queries send -1 as an empty string and any other id as
     * its digits, so 7 is sent as "7". Each picker also leaves out the entry whose id matches.
     */
    private long gradeId;
    private long categoryId;
    private List<Category> gradeList;  // 年级列表
    private List<Category> categoryList; // 分类列表
    /**
     * Local "all" entries with id -1, built in onActivityCreated; bindCourseData puts each one
     * first in its list.
     */
    private Category gradeAllItem;
    private Category categoryAllItem;

    private Category selectedGrade;
    private Category selectedCategory;
    
    private MessageManager transportService;
    
    /**
     * Holds groupId when the chosen category's value is "2" and null otherwise; both queries send
     * it.
     */
    private String filterGroupNumber;  // 过滤条件的班群号
    
    /**
     * 绑定分类列表数据
     */
    private void bindCourseData(CategoryResp response) {
        List<Category> categories = response.getCategorys();
        // Both lists are rebuilt on each call, so a server reply replaces the cached lists instead
        // of merging with them.
        gradeList = new ArrayList<Category>();
        categoryList = new ArrayList<Category>();

        // With no categories at all, each list still gets its "all" entry.
        if (categories == null || categories.isEmpty()){
            gradeList.add(gradeAllItem);
            categoryList.add(categoryAllItem);
            return;
        }
            
        // Types other than "57" and "58" are dropped.
        for (Category category : categories) {
            String type = category.getType();
            if ("57".equals(type)) {
                gradeList.add(category);
            } else if ("58".equals(type)) {
                categoryList.add(category);
            }
        }
        
        // The "all" entry goes in at index 0 so it heads each picker.
        gradeList.add(0,gradeAllItem);
        categoryList.add(0,categoryAllItem);
    }
    
    /**
     * Opens the grade picker. It does nothing until gradeList holds entries.
     */
    private void inflateRecycleView(){
        if (gradeList == null || gradeList.isEmpty()){
            return;
        }
        
        // A dialog that is already showing is left alone. Otherwise the dialog is created once and
        // reused until onDestroyView clears it.
        if (gradePopup == null || !gradePopup.isShowing()){
            if (gradePopup == null){
                gradePopup = new OptionsDialog(getActivity());
                gradePopup.setItemListener(this);
            }
        } else {
            return;
        }
        // Old items are cleared first so the dialog reflects the current gradeList and selection.
        gradePopup.recycleItems();
        // 跳过当前选中的年级
        int i = 0;
        // i counts only the items that are added, so positions stay contiguous: with ids -1, 3 and
        // 5 and gradeId 3, -1 sits at 0 and 5 at 1.
        for (Category category : gradeList) {
            long id = category.getId();
            if (id != gradeId) {
                gradePopup.addItemWithData(i++,category.getName(), category);
            }
        }
        gradePopup.show();
    }
    
    /**
     * Same flow as the grade picker, using categoryList and categoryId.
     */
    private void showCategoryPicker(){
        if (categoryList == null || categoryList.isEmpty()){
            return;
        }
        
        if (categoryPopup == null || !categoryPopup.isShowing()) {
            if (categoryPopup == null) {
                categoryPopup = new OptionsDialog(getActivity());
                categoryPopup.setItemListener(this);
            }
        } else {
            return;
        }

        categoryPopup.recycleItems();
        // 跳过当前选中的分类
        int i = 0;
        for (Category category : categoryList) {
            long id = category.getId();
            if (id != categoryId) {
                categoryPopup.addItemWithData(i++,category.getName(), category);
            }
        }
        categoryPopup.show();
    }
    
    /**
     * Gets the MessageManager instance from the application context on first use and caches it in
     * transportService. loadMore and refresh both go through it.
     */
    private MessageManager addNotifyEntryHeader() {
        if (transportService == null) {
            transportService = MessageManager.getInstance(getActivity().getApplicationContext());
        }
        return transportService;
    }

    protected void prepare() {
        // 什么都不做
    }
    
    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment has left its activity are dropped.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
        // Comment page: the parent handles it first. Then the loader cursor is reset and the
        // loader is told its content changed, so the list reloads.
        case 1024:
            super.handleResponse(response);
            if (commentLoader != null) {
                commentLoader.setCursor(null, -1L);
                commentLoader.onContentChanged();
            }
            MessageListResp messageListResp = (MessageListResp) response.getData();
            // Only code 1 counts as success. A null body or any other code stops further paging.
            if (messageListResp != null && messageListResp.getCode() == 1) {
                nextCursor = messageListResp.getTs() == null ? null : messageListResp.getTs();
                
                List<Message> messages = messageListResp.getMessages();
                // An empty page marks the end of the list.
                if (messages == null || messages.isEmpty()) {
                    canLoadMore = false;
                } else {
                    Message lastMessage = messages.get(messages.size() - 1);
                    lastMessageType = lastMessage.getPraiseCount() == null ? null : lastMessage.getPraiseCount();
                }
            } else {
                canLoadMore = false;
            }
            break;

        case 1280:
            CategoryResp categoryResp = (CategoryResp) response.getData();
            // Categories are bound only from a successful, non-empty reply, so an empty reply
            // keeps the cached lists loaded in onActivityCreated.
            if (categoryResp != null && categoryResp.getCode() == 1
                    && categoryResp.getCategorys() != null && !categoryResp.getCategorys().isEmpty()) {
                bindCourseData(categoryResp);
            }
            break;
            
        default:
            super.handleResponse(response);
            break;
        }
    }

    public void showMoreMenu(Object object, Object anchor, boolean below) {
    }

    @Override
    public void onItemSelected(OptionsDialog optionsDialog, OptionItem item) {
        // The two pickers are told apart by object identity. Picks from any other dialog go to the
        // parent.
        if (optionsDialog == gradePopup){
            Category category = (Category) item.getData();
            if (category != null){
                selectedGrade = category;
                gradeId = category.getId();
                gradeValueView.setText(category.getName());
                if (commentLoader != null) {
                    String value = category.getValue();
                    // Grade value "2" turns on last-contact mode in the loader, and any other
                    // value turns it off. This happens before refresh sends the new query.
                    if ("2".equals(value)) {
                        commentLoader.setLastContactMode(true);
                    } else {
                        commentLoader.setLastContactMode(false);
                    }
                }
                refresh();
            }
        }else if (optionsDialog == categoryPopup){
            Category category = (Category) item.getData();

            if (category != null){
                selectedCategory = category;
                categoryId = category.getId();
                categoryValueView.setText(category.getName());
                String value = category.getValue();
                // Category value "2" limits the query to this fragment's groupId.
                if ("2".equals(value)) {
                   filterGroupNumber = groupId;
                } else {
                   filterGroupNumber = null;
                }
                refresh();
            }
        } else {
            super.onItemSelected(optionsDialog, item);
        }
    }

    /**
     * Builds the filter header. The view, the value text and the arrow of each filter all send
     * clicks to onClick, which opens the matching picker.
     */
    @Override
    protected void setupListHeader() {
        ListView listView = getListView();
        
        View headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.category_select_header, listView, false);
        // 年级类
        headerView.findViewById(R.id.grade_type_view).setOnClickListener(this);
        gradeValueView = (TextView) headerView.findViewById(R.id.grade_type_value);
        gradeValueView.setOnClickListener(this);
        gradeValueView.setText(R.string.all);
        headerView.findViewById(R.id.grade_type_arrow).setOnClickListener(this);
        
        // 分类类
        headerView.findViewById(R.id.category_type_view).setOnClickListener(this);
        headerView.findViewById(R.id.category_type_arrow).setOnClickListener(this);
        categoryValueView = (TextView) headerView.findViewById(R.id.category_type_value);
        categoryValueView.setOnClickListener(this);
        categoryValueView.setText(R.string.all);
        
        // Added as non-selectable, so taps on the header are not handled as list item clicks.
        listView.addHeaderView(headerView, listView, false);
    }
    
    /**
     * The list reached its end: asks the server for the next page, one request at a time.
     */
    @Override
    protected void loadMore() {
        // pageIndex is incremented before it is sent, so after refresh has used page 1, the first
        // loadMore asks for page 2. "up" goes along with the saved nextCursor and lastMessageType.
        String gradeIds = gradeId == -1 ? "" : String.valueOf(gradeId);
        String categoryIds = categoryId == -1 ? "" : String.valueOf(categoryId);
        
        addNotifyEntryHeader().queryBookComments(getUserId(), ++pageIndex, getRole(),
                getContentUri(), bookId, gradeIds, categoryIds,"up", null, filterGroupNumber, 
                nextCursor, lastMessageType, new WeakRefResponseListener(this));
    }
    
    protected void onMessageAction(String messageId, String messageType, String content,
                     String mediaId, String mediaName, String fileSize, String extras) {
        // 什么都不做
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The "all" items must exist before bindCourseData runs below, because it inserts them
        // into the lists.
        gradeAllItem = new Category();
        gradeAllItem.setId(Long.valueOf(-1));
        gradeAllItem.setName(getString(R.string.all));
        
        categoryAllItem = new Category();
        categoryAllItem.setId(Long.valueOf(-1));
        categoryAllItem.setName(getString(R.string.all));
        
        String userId = getUserId();
        // Start with no filter on either list.
        gradeId = -1;
        categoryId = -1;
        selectedGrade = gradeAllItem;
        selectedCategory = categoryAllItem;
        
        // Cached categories for "57_58" are read first so the pickers have data before the server
        // answers. The cached ts, or 0 when there is no cache, is sent with the request below.
        String fileName = CategoryLogic.buildCategoryFileName(userId, null, null, "57_58", null, null, null, null);
        CategoryResp response = Utility.loadCacheJson(getActivity(), userId,fileName , CategoryResp.class);
        long ts = 0;
        if (response != null && response.getCode() == 1) {
            if (response.getTs() != null) {
                ts = response.getTs();
            }
            bindCourseData(response);
        }
        
        initHandler();
        
        // Shows the pull-to-refresh indicator while the first query runs.
        if (refreshListView != null) {
            refreshListView.setRefreshing(true);
        }

        // 请求服务器最新的分类列表
        CategoryLogic categoryLogic = new CategoryLogic(getActivity().getApplicationContext());
        categoryLogic.requestCategoryList(userId, ts,"57_58",new WeakRefResponseListener(this));
        
        refresh();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title's right image button opens the publish screen for this book, passing the group
        // values taken from the arguments.
        if (id == R.id.category_type_view
                || id == R.id.category_type_value
                || id == R.id.category_type_arrow) {
            showCategoryPicker();
            
        } else if (id == R.id.grade_type_view
                || id == R.id.grade_type_value
                || id == R.id.grade_type_arrow) {
            inflateRecycleView();
            
        } else if (id == R.id.title_right_img_btn) {
            // 新建
            startActivity(NormalActivity.buildPublishBookCommentIntent(getActivity(),bookId,bookName,
                    schoolId, groupId, classId, groupType));
            
        }else {
            super.onClick(v);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // getArguments must be non-null here. Note the key mapping: "group_id" goes to schoolId,
        // "group_number" to groupId and "group_name" to classId.
        bookId = arguments.getString("book_id");
        bookName = arguments.getString("book_name");
        schoolId = arguments.getString("group_id");
        groupId = arguments.getString("group_number");
        classId = arguments.getString("group_name");
        groupType = arguments.getString("group_type");
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader is kept in commentLoader so that filter picks and replies can steer it.
        LastContactLoader loader = new LastContactLoader(getActivity(),schoolId, groupId, getUserId(),
                false, true, false, false, getContentUri());
        loader.setExcludeSubMessages(supportsRefresh());
        loader.setResultListener(this);
        loader.setStateListener(this);
        loader.setProgressListener(this);
        loader.setExtraIds(getExtraIds());
        commentLoader = loader;
        return loader;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialogs are released along with the view, so the next picker call builds new ones
        // for the current activity.
        if (gradePopup != null){
            gradePopup.clear();
            gradePopup = null;
        }
        if (categoryPopup != null) {
            categoryPopup.clear();
            categoryPopup = null;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Asks again for page one each time the fragment returns to the foreground, for example
        // after a comment has been published.
        refresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.book_comment_title);
        UIAction.setRightImageButton(view, R.drawable.ic_add, this);
    }
    
    protected void refresh() {
        // 刷新
        pageIndex = 0;
        String gradeIds = gradeId == -1 ? "" : String.valueOf(gradeId);
        String categoryIds = categoryId == -1 ? "" : String.valueOf(categoryId);
        addNotifyEntryHeader().queryBookComments(getUserId(), ++pageIndex, getRole(),
                getContentUri(), bookId, gradeIds, categoryIds, null, null, filterGroupNumber, null, null,
                new WeakRefResponseListener(this));
        
        // Deletes the stored rows under the content URI so the list is rebuilt from this query's
        // results.
        getActivity().getContentResolver().delete(getContentUri(), null, null);
    }
}
