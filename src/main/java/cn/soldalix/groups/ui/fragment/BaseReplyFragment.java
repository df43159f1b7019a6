/*
 * Shows a message's replies in a pull-to-refresh list and keeps them in step with paged answers
 * from the server. Arguments read in onCreate name the message and group. onViewCreated wires the
 * list, its bottom padding and the lazily built adapter, and onActivityCreated starts the first
 * load. Loads and likes go through MessageManager with a weak-reference listener, and the answers
 * come back through handleResponse. That method resets or extends the shared replies list and
 * stores the cursor that onLoadMore asks for next. Subclasses supply the layout and may turn on
 * footer room or turn off copying.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReplyResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.NotifyListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

/**
 * The replies of one message (arguments "msg_id" and "group_number"), a page at a time (request
 * 1046): pulling down reloads the first page, reaching the end loads the next one. Each reply
 * shows its likes; a tap on a reply's like toggles it (request 1028).
 */
public abstract class BaseReplyFragment extends BaseResponseFragment
        implements View.OnClickListener, MGSwipeRefreshListView.OnRefreshListener, AdapterView.OnItemLongClickListener {

    /**
     * Request ids compared in handleResponse: only answers with the first id are read here, and
     * every other answer goes to the base class.
     */
    protected static final int REQUEST_REPLIES = 1046;
    protected static final int REQUEST_PRAISE = 1028;

    protected MGSwipeRefreshListView listView;
    /**
     * Grows by one page per answer, is rebuilt when a first page arrives, and is passed to the
     * adapter after every successful reply answer.
     */
    protected List<Reply> replies;
    protected String msgId;
    protected String groupNumber;
    private NotifyListAdapter replyAdapter;
    /** The page the next load asks for; null when there is no further page. */
    private Integer nextCursor;

    /** The layout holding the list (id list, an MGSwipeRefreshListView). */
    protected abstract int getLayoutId();

    /**
     * Whether the screen sits above the host's reply footer: the list then keeps room below its
     * last row, so the footer does not cover it.
     */
    protected boolean isReplyFooterShown() {
        return false;
    }

    /** Whether a long press on a reply copies its text. */
    protected boolean copiesReplyOnLongPress() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments msgId stays null, so loadReplies never sends a request and the list
        // stays empty.
        Bundle args = getArguments();
        if (args != null) {
            msgId = args.getString("msg_id");
            groupNumber = args.getString("group_number");
        }
    }

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.list);
        listView.setOnRefreshListener(this);
        ListView list = listView.getRefreshableView();
        if (isReplyFooterShown()) {
            // Because rows may draw into the padding, the extra bottom space only shows once the
            // end is reached, where it lets the last row scroll up above the footer.
            list.setClipToPadding(false);
            list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(),
                    getResources().getDimensionPixelSize(R.dimen.reply_footer_height));
        }
        list.setOnItemLongClickListener(this);
        list.setAdapter(getReplyAdapter());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadReplies();
    }

    /** The adapter of the reply rows (created once, with like views). */
    protected NotifyListAdapter getReplyAdapter() {
        // Before the fragment is attached there is no activity, so this returns null; callers such
        // as handleResponse check for that.
        if (replyAdapter == null && getActivity() != null) {
            replyAdapter = new NotifyListAdapter(getActivity(), true);
            replyAdapter.setClickListener(this);
        }
        return replyAdapter;
    }

    /** Loads the first page of replies again (after a reply was sent, for example). */
    public void reloadReplies() {
        loadReplies(null);
    }

    private void loadReplies(Integer page) {
        // This guard covers both the first load and later pages, so a detached fragment sends
        // nothing.
        if (msgId == null || getActivity() == null) {
            return;
        }
        MessageManager.getInstance(getAppContext()).loadReplies(msgId, groupNumber, page,
                new WeakRefResponseListener(this));
    }

    /**
     * Toggles the user's like of a reply; the view is the like icon, whose selected state shows
     * the like until the answer (request 1028) updates the reply.
     */
    protected void sendPraise(String replyId, View v) {
        // The icon flips at once, before any answer arrives, so the like shows without waiting on
        // the network.
        v.setSelected(!v.isSelected());
        MessageManager.getInstance(getAppContext()).praiseMessage(replyId, groupNumber, getUserId(), 0, null,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        reloadReplies();
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        // A null cursor means the last answer offered no further page, so the load-more indicator
        // is simply stopped.
        if (nextCursor != null) {
            loadReplies(nextCursor);
        } else {
            view.finishRefresh();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Returning false leaves the press unhandled, for rows that are not replies or have no
        // text; true consumes it.
        if (!copiesReplyOnLongPress() || !(item instanceof Reply) || ((Reply) item).getContent() == null) {
            return false;
        }
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, ((Reply) item).getContent()));
        showShortToastRes(R.string.reply_copied);
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != REQUEST_REPLIES) {
            super.handleResponse(response);
            return;
        }
        // The indicator is ended before the answer is checked, so a failed load also stops it.
        listView.finishRefresh();
        listView.finishRefresh();
        ReplyResp resp = (ReplyResp) response.getData();
        // With no data or a code other than 1, the base class handles the answer and the shown
        // replies stay as they were.
        if (resp == null || resp.getCode() != 1) {
            super.handleResponse(response);
            return;
        }
        // A load without a page is the first page: it replaces what is shown.
        Object data = response.getRequestInfo().getData();
        // Request data that is not a ReplyRequest also counts as a first page. For example,
        // reloadReplies sends a null page and the list is replaced, while onLoadMore sends the
        // stored cursor and the new replies are appended.
        boolean firstPage = !(data instanceof MessageManager.ReplyRequest)
                || ((MessageManager.ReplyRequest) data).getCursor() == null;
        if (replies == null || firstPage) {
            replies = new ArrayList<Reply>();
        }
        if (resp.getReplies() != null) {
            replies.addAll(resp.getReplies());
        }
        // When this is null, load-more is turned off, so reaching the end no longer triggers
        // onLoadMore until a refresh brings a cursor back.
        nextCursor = resp.getNextCursor();
        listView.setCanLoadMore(nextCursor != null);
        NotifyListAdapter adapter = getReplyAdapter();
        if (adapter != null) {
            adapter.setItems(replies);
            adapter.notifyDataSetChanged();
        }
    }
}
