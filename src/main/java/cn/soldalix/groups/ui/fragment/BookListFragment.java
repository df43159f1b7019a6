/*
 * Shows a paged list of books filtered by a grade selector (category type "5") and a category
 * selector (type "56"). Each selector list is read from a cached CategoryResp, refreshed through
 * requestCategoryList, and has an "all" entry with id -1 at the front. Chosen filters are stored
 * in UserSettings per user, group number and type, and are restored on start. Books come from
 * BookRequester 20 per page, using the last loaded book's id as the cursor. Responses arrive in
 * handleResponse: 7936 for books, 1280 for categories. Lifecycle order matters: onCreate reads the
 * arguments, onViewCreated binds the views, and onActivityCreated restores state and starts the
 * requests.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookRequester;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("BookListFragment")
public class BookListFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener, OptionsDialog.OnItemSelectListener {
    private String groupId;
    private String groupName;
    private String groupType;
    private String groupNumber;
    private String messageType;

    /**
     * Placeholder "all" entries with id -1; loadBooks turns -1 into a null filter.
     */
    private CategoryResp.Category allGradeCategory;
    private CategoryResp.Category allCategory;

    private TextView gradeText;
    private TextView categoryText;
    /**
     * Current filter ids, -1 meaning no filter. They start at -1 and are then overwritten by any
     * saved selection.
     */
    private Long gradeId;
    private Long categoryId;
    private MGSwipeRefreshListView listView;
    /**
     * All pages loaded so far. firstPage tells the next book response to clear the list before
     * adding, so a filter change replaces the results instead of appending to them.
     */
    private List<BookResp.BookInfo> books;
    private boolean firstPage = true;
    private OptionsDialog gradePopup;
    private OptionsDialog categoryPopup;
    private List<CategoryResp.Category> gradeList;
    private List<CategoryResp.Category> categoryList;
    private CategoryLogic requester;
    private BookListAdapter adapter;
    private BookRequester service;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.book_list, container, false);
    }

    /**
     * Created lazily with the application context and reused for both category requests.
     */
    private CategoryLogic getRequester() {
        if (requester == null) {
            requester = new CategoryLogic(getActivity().getApplicationContext());
        }
        return requester;
    }

    private BookRequester getBookRequester() {
        if (service == null) {
            service = new BookRequester(getActivity().getApplicationContext());
        }
        return service;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
            // A page under 20 books is taken as the last one: 20 keeps load-more on, 13 turns it
            // off. An empty page clears the list only when it is a first page (a filter with no
            // matches), then stops load-more. finishRefresh runs on both success and error.
            case 7936:
                BookResp resp = (BookResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<BookResp.BookInfo> tempList = resp.getBooks();
                    if (tempList != null && !tempList.isEmpty()) {
                        if (tempList.size() < 20) {
                            listView.setCanLoadMore(false);
                        } else {
                            listView.setCanLoadMore(true);
                        }
                        if (books == null) {
                            books = new ArrayList<>();
                        }
                        if (firstPage) {
                            books.clear();
                            firstPage = false;
                        }
                        books.addAll(tempList);
                        BookListAdapter adapter = getAdapter();
                        adapter.setItems(books);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (firstPage && books != null) {
                            books.clear();
                            getAdapter().setItems(books);
                            getAdapter().notifyDataSetChanged();
                        }
                        listView.setCanLoadMore(false);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                listView.finishRefresh();
                break;
            // The request's own params say which list this answer is for. A non-empty answer
            // replaces the list and puts the "all" entry first. An empty answer keeps the cached
            // list, or creates one holding only "all". Failures change nothing and show no
            // message.
            case 1280:
                CategoryResp data = (CategoryResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    String type = ((CategoryLogic.CategoryParams) r.getData()).getType();
                    if ("5".equals(type)) {
                        List<CategoryResp.Category> categories = data.getCategorys();
                        if (categories != null && !categories.isEmpty()) {
                            gradeList = categories;
                            gradeList.add(0, allGradeCategory);
                        } else {
                            if (gradeList == null) {
                                gradeList = new ArrayList<>();
                                gradeList.add(0, allGradeCategory);
                            }
                        }
                    }else if("56".equals(type)){
                        List<CategoryResp.Category> categories = data.getCategorys();
                        if (categories != null && !categories.isEmpty()) {
                            categoryList = categories;
                            categoryList.add(0, allCategory);
                        } else {
                            if (categoryList == null) {
                                categoryList = new ArrayList<>();
                                categoryList.add(0, allCategory);
                            }
                        }
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * initHandler is called before every request, as in the other request paths here.
     */
    private void requestBooks(String lastXid, String updown, String stageId, String type) {
        initHandler();
        getBookRequester().fetchBookList(getUserId2(), lastXid, stageId, type, updown, new WeakRefResponseListener(this));
    }

    private BookListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new BookListAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Pull-to-refresh is turned off in onViewCreated, so this has nothing to do.
     */
    @Override
    public void onRefresh(MGSwipeRefreshListView view) {

    }

    @Override
    public void onItemSelected(OptionsDialog d, OptionsDialog.OptionItem optionItem) {
        if (d == gradePopup) {
            CategoryResp.Category category = (CategoryResp.Category) optionItem.getData();
            if (category != null) {
                gradeId = category.getId();
                gradeText.setText(category.getName());
                UserSettings.setCategory(getActivity(), getUserId2(), groupNumber, "5", category);
                loadBooks(null);
                firstPage = true;
            }
        }else if (d == categoryPopup) {
            CategoryResp.Category  category = (CategoryResp.Category ) optionItem.getData();
            if (category != null) {
                categoryId = category.getId();
                categoryText.setText(category.getName());
                UserSettings.setCategory(getActivity(), getUserId2(), groupNumber, "56", category);
                loadBooks(null);
                firstPage = true;
            }
        }
    }

    /**
     * A null updown asks for a first page with no cursor. "up" sends the last book's id: if the
     * list ends with id 42, xid is "42".
     */
    protected void loadBooks(String updown) {
        String xid = null;
        if (updown != null && books != null && !books.isEmpty()){
            // Only load-more pages from the last loaded book; a null updown asks for the first page.
            BookResp.BookInfo task = books.get(books.size() - 1);
            xid = task.getId() == null ? null : String.valueOf(task.getId());
        }
        // -1 表示“全部”，不作为筛选条件
        requestBooks(xid, updown, gradeId == -1 ? null : String.valueOf(gradeId), categoryId == -1 ? null : String.valueOf(categoryId));
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        loadBooks("up");
    }

    /**
     * Runs after onViewCreated, so gradeText and categoryText exist. Each selector restores its
     * saved choice, then loads the cached list for its type and puts "all" first, so the popup
     * works before the network answers. The cached ts, or 0 without a usable cache, is passed to
     * requestCategoryList.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        allGradeCategory = new CategoryResp.Category();
        allGradeCategory.setId(-1L);
        allGradeCategory.setName(getString(R.string.book_task_all_grade));

        allCategory = new CategoryResp.Category();
        allCategory.setId(-1L);
        allCategory.setName(getString(R.string.book_task_all_category));

        gradeId = -1L;
        categoryId = -1L;

        final String userId = getUserId2();
        CategoryResp.Category identityCategory = UserSettings.getCategory(getActivity(), userId, groupNumber, "5");
        if (identityCategory != null) {
            gradeId = identityCategory.getId();
            gradeText.setText(identityCategory.getName());
        }
        // The cache file name for each type is built the same way, with only the type differing.
        String categoryFileName = CategoryLogic.buildCategoryFileName(userId, null, null,
                "5", null, null, null, null);
        CategoryResp cachedCategory = Utility.loadCacheJson(getActivity(), userId, categoryFileName, CategoryResp.class);
        Long identityTs = 0L;
        if (cachedCategory != null && cachedCategory.getCode() == 1) {
            if (cachedCategory.getTs() != null) {
                identityTs = cachedCategory.getTs();
            }
            List<CategoryResp.Category> categories = cachedCategory.getCategorys();
            gradeList = categories;
            if (gradeList == null) {
                gradeList = new ArrayList<>();
            }
            gradeList.add(0, allGradeCategory);
        }
        initHandler();
        getRequester().requestCategoryList(userId, identityTs, "5", new WeakRefResponseListener(this));


        CategoryResp.Category cate = UserSettings.getCategory(getActivity(), userId, groupNumber, "56");
        if (cate != null) {
            categoryId = cate.getId();
            categoryText.setText(cate.getName());
        }
        categoryFileName = CategoryLogic.buildCategoryFileName(userId, null, null,
                "56", null, null, null, null);
        cachedCategory = Utility.loadCacheJson(getActivity(), userId, categoryFileName, CategoryResp.class);
        identityTs = 0L;
        if (cachedCategory != null && cachedCategory.getCode() == 1) {
            if (cachedCategory.getTs() != null) {
                identityTs = cachedCategory.getTs();
            }
            List<CategoryResp.Category> categories = cachedCategory.getCategorys();
            categoryList = categories;
            if (categoryList == null) {
                categoryList = new ArrayList<>();
            }
            categoryList.add(0, allCategory);
        }
        getRequester().requestCategoryList(userId, identityTs, "56", new WeakRefResponseListener(this));

        // The first page uses whatever filter ids were restored above.
        loadBooks(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving after detach are dropped.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A RESULT_OK from the book screen is passed on unchanged and closes this list
                // too. OK results for other codes are ignored, and other results go to the base
                // class.
                case 49152:
                    setResultAndFinish(data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The row, value text and arrow of each selector all open the same popup.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.category_type_view || id == R.id.category_type_value || id == R.id.category_type_arrow) {
            showCategoryPopup();
        } else if (id == R.id.grade_type_view || id == R.id.grade_type_value || id == R.id.grade_type_arrow) {
            showGradePopup();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here, before the view exists; groupNumber is part of the UserSettings key used for
        // the saved selections.
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupType = args.getString("group_type");
        groupName = args.getString("group_name");
        messageType = args.getString("message_type");
    }

    @Override
    public void onDestroyView() {
        // The dialogs are cleared and dropped so a new view builds fresh ones against the current
        // activity.
        super.onDestroyView();

        if (gradePopup != null) {
            gradePopup.clear();
            gradePopup = null;
        }
        if (categoryPopup != null) {
            categoryPopup.clear();
            categoryPopup = null;
        }

    }

    /**
     * Does nothing until a category list exists. The dialog is reused, and its items are rebuilt
     * from categoryList in order each time it opens. Nothing happens while it is already showing.
     */
    private void showCategoryPopup() {
        if (categoryList == null || categoryList.isEmpty()) {
            return;
        }

        if (categoryPopup == null || !categoryPopup.isShowing()) {
            if (categoryPopup == null) {
                categoryPopup = new OptionsDialog(getActivity());
                categoryPopup.setItemListener(this);
            }

            categoryPopup.recycleItems();

            int index = 0;
            for (CategoryResp.Category t : categoryList) {
                categoryPopup.addItemWithData(index, t.getName(), t);
                index++;
            }
            categoryPopup.show();
        }
    }

    /**
     * Unlike the category popup, this one leaves out the current grade and any entry with a null
     * id. index grows only for added entries, so positions stay contiguous: [All(-1), G1(3),
     * G2(7)] with gradeId 3 gives All at 0 and G2 at 1.
     */
    private void showGradePopup() {
        if (gradeList == null || gradeList.isEmpty()) {
            return;
        }

        if (gradePopup == null || !gradePopup.isShowing()) {
            if (gradePopup == null) {
                gradePopup = new OptionsDialog(getActivity());
                gradePopup.setItemListener(this);
            }

            gradePopup.recycleItems();

            int index = 0;
            for (CategoryResp.Category t : gradeList) {
                if (t.getId() != null && !t.getId().equals(gradeId)) {
                    gradePopup.addItemWithData(index, t.getName(), t);
                    index++;
                }
            }
            gradePopup.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows are ignored. Books with no id are skipped; any other book is sent as
        // JSON to the detail screen under request 49152.
        if (!(parent instanceof ListView)
                || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            BookResp.BookInfo item = ((BookResp.BookInfo) parent.getItemAtPosition(position));
            if (item == null || item.getId() == null) {
                return;
            }

            String itemContent = item.toJson();
            startActivityForResult(NormalActivity.bookItemIntent(getActivity(), groupId, groupNumber, groupName
                    , groupType, itemContent, "1089"), 49152);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.choose_book_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        view.findViewById(R.id.grade_type_view).setOnClickListener(this);
        gradeText = (TextView) view.findViewById(R.id.grade_type_value);
        gradeText.setOnClickListener(this);
        view.findViewById(R.id.grade_type_arrow).setOnClickListener(this);

        view.findViewById(R.id.category_type_view).setOnClickListener(this);
        view.findViewById(R.id.category_type_arrow).setOnClickListener(this);
        categoryText = (TextView) view.findViewById(R.id.category_type_value);
        categoryText.setOnClickListener(this);

        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        listView.setOnItemClickListener(this);
        // Both gestures start off. The books handler turns load-more on after a full page.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setCallPullUpWhileScrollTo(10);
        listView.setEmptyHeaderLayout(true);
        listView.setOnRefreshListener(this);
        listView.setAdapter(getAdapter());
    }

    /**
     * Reuses rows through a ViewHolder stored in the view's tag, and shows each book's cover, name
     * and content.
     */
    private class BookListAdapter extends GenericListAdapter<BookResp.BookInfo> {


        public BookListAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.book_list_item, parent, false);
                holder.itemView = convertView.findViewById(R.id.item);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon_wrapper);
                holder.keyView = (TextView) convertView.findViewById(R.id.key);
                holder.valueView = (TextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BookResp.BookInfo data = this.getItem(position);

            ImageDisplayUtils.displayReadCover(holder.iconView, data.getLogo());
            holder.keyView.setText(StringUtils.nullToEmpty(data.getBookName()));
            holder.valueView.setText(StringUtils.nullToEmpty(data.getContent()));
            UIAction.setBackgroundKeepPadding(holder.itemView, getDividerRes(position));
            return convertView;
        }

        @Override
        protected int getDividerRes(int position) {
            // Only the last row has no divider: with 5 books, position 4 gets divider_none.
            if (position == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            return R.drawable.bg_pref_item_divider_full;
        }

        class ViewHolder {
            View itemView;
            ImageView iconView;
            TextView keyView;
            TextView valueView;
        }
    }
}
