/*
 * Lists library books and opens a tapped one in the book detail screen. newIntent carries the user
 * name, which onCreate reads and onViewCreated shows as the subtitle. onActivityCreated then calls
 * loadBooks, and the reply to request 7936 either replaces the list or shows an error. Each row
 * binds a cover, a name and an author, and a tap hands the book's JSON to the detail screen.
 */
package cn.soldalix.architecture.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookRequester;
import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * The books of the library (GET /business/book/list), opened from the hardware user list for
 * message type "1150"; the chosen user's name is shown as the subtitle. A row opens the book
 * detail screen with the book's JSON.
 */
@FragmentName("BookCatalogFragment")
public class BookCatalogFragment extends SimpleListFragment<BookResp.BookInfo> {

    private String userName;
    private BookRequester bookRequester;

    public static Intent newIntent(Context context, String userName) {
        Intent intent = NormalActivity.createFragmentIntent(context, BookCatalogFragment.class);
        intent.putExtra("user_name", userName);
        return intent;
    }

    private void loadBooks() {
        // initHandler runs before every fetch. The requester is made once, on the application
        // context, and reused by later loads.
        initHandler();
        if (bookRequester == null) {
            bookRequester = new BookRequester(getActivity().getApplicationContext());
        }
        // The list is fetched for getUserId2(), not for the user named in the subtitle; that name
        // is only displayed.
        bookRequester.fetchBookList(getUserId2(), null, null, null, null, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // 7936 is the book list reply; every other request id goes to the base handler.
            case 7936:
                BookResp resp = (BookResp) response.getData();
                // Success requires a non-null body with code 1; a null body or any other code
                // shows the response's error instead.
                if (resp != null && resp.getCode() == 1) {
                    List<BookResp.BookInfo> books = resp.getBooks();
                    // Called before the new data is set, so a null or empty book list leaves the
                    // empty view showing.
                    showEmptyView();
                    adapter.setNewData(books);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, BookResp.BookInfo item) {
        super.bindItem(helper, item);
        ImageView cover = helper.getView(R.id.book_cover_h26);
        ImageDisplayUtils.displayReadCover(cover, item.getLogo());
        // A missing name or author shows as blank text.
        helper.setText(R.id.book_name_h26, StringUtils.nullToEmpty(item.getBookName()));
        helper.setText(R.id.book_author_h26, StringUtils.nullToEmpty(item.getAuthor()));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.book_catalog_item_h26;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        BookResp.BookInfo item = (BookResp.BookInfo) adapter.getItem(position);
        // Rows with no item or no id are ignored, so the detail screen always gets a book that has
        // an id.
        if (item == null || item.getId() == null) {
            return;
        }
        // The detail screen gets only the book's JSON; the other five arguments are null.
        startActivity(NormalActivity.bookItemIntent(getActivity(), null, null, null, null, item.toJson(), null));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            userName = args.getString("user_name");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.book_catalog_title_h26);
        // A missing user name becomes an empty subtitle.
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(userName));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here because loadBooks needs getActivity() for the requester's context.
        loadBooks();
    }
}
