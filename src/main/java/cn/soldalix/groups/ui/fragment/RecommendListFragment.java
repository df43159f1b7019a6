/*
 * Reads the group from the arguments. Once a group number is known, it loads the recommended rows
 * through a CursorLoader on that group's message table and shows each row's title and sender name.
 * A tap opens the message viewer. A long tap converts the row into a MessageItem and hands it to
 * showMessageMenu. When the base class reports changed data, onDataChanged restarts the same
 * loader so the list reflects the new statuses.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.MessageItem;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The messages recommended to the group (those whose "rcm" column holds a recommendation), newest
 * first. A tap opens a message; a long tap opens its menu, where a pending recommendation (status
 * "1") can be passed or denied (BaseMessageFragment items 8 and 9).
 */
@FragmentName("RecommendListFragment")
public class RecommendListFragment extends BaseMessageFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * The same id is used by initLoader and restartLoader, so a restart replaces the running query
     * instead of adding a second one.
     */
    private static final int LOADER_RECOMMENDS = 1;

    /**
     * The "_id" column is required by the cursor adapter. The other columns are read by name in
     * readItem, so renaming any of them breaks that method.
     */
    private static final String[] COLUMNS = {"_id", "msgId", "type", "title", "content", "fuId", "fun", "ls", "rcm"};

    private SimpleCursorAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, the inherited group fields keep whatever the base class set.
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupType = args.getString("group_type");
            groupName = args.getString("group_name");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recommend_message_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.recommend_list);
        listView.setEmptyView(view.findViewById(R.id.recommend_empty));
        // The adapter starts with no cursor and flag 0, so it never re-queries by itself. Rows
        // come only from the loader through swapCursor.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{"title", "fun"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a group number there is no table to query. No loader starts, and the empty view
        // remains.
        if (!StringUtils.isEmpty(groupNumber)) {
            getLoaderManager().initLoader(LOADER_RECOMMENDS, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query selects the current user's rows whose rcm column is neither null nor empty,
        // newest cTime first.
        return new CursorLoader(getActivity(), getListUri(), COLUMNS,
                "userId=? AND rcm IS NOT NULL AND rcm<>''", new String[]{getUserId()}, "cTime DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; the loader owns and closes the cursors it
        // delivers.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor when the loader resets, so it no longer reads a cursor the
        // loader may close.
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageItem item = readItem(position);
        // Rows without a message id do not open anything.
        if (item != null && !StringUtils.isEmpty(item.getMsgId())) {
            startActivity(ViewMessage.createIntent(getActivity(), groupId, groupNumber, groupType, groupName,
                    item.getMsgId()));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MessageItem item = readItem(position);
        // The menu's result tells the list whether the long tap was handled. A missing row returns
        // false.
        return item != null && showMessageMenu(item, null);
    }

    /**
     * The row as the message menu reads it; the recommendation ("rcm") is its source type.
     */
    private MessageItem readItem(int position) {
        // A cursor adapter's getItem returns its cursor moved to the position, or null while no
        // cursor is set.
        Cursor cursor = (Cursor) adapter.getItem(position);
        if (cursor == null) {
            return null;
        }
        MessageItem item = new MessageItem();
        item.setMsgId(cursor.getString(cursor.getColumnIndexOrThrow("msgId")));
        String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        // The type text is parsed to a number. For example, "1034" gives 1034, while empty text or
        // "abc" gives null instead of throwing.
        try {
            item.type = StringUtils.isEmpty(type) ? null : Integer.valueOf(type);
        } catch (NumberFormatException e) {
            item.type = null;
        }
        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        item.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
        item.userId = cursor.getString(cursor.getColumnIndexOrThrow("fuId"));
        item.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("fun")));
        // The ls column is read as an integer and stored as text, so 1 becomes "1", the pending
        // status the menu looks for.
        item.status = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("ls")));
        item.setSourceType(cursor.getString(cursor.getColumnIndexOrThrow("rcm")));
        // The group id comes from the fragment, not from the row; every row belongs to this
        // group's table.
        item.groupId = groupId;
        return item;
    }

    @Override
    protected void onDataChanged() {
        // Nothing is restarted while the fragment is not attached.
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_RECOMMENDS, null, this);
        }
    }

    @Override
    protected int getMode() {
        // Requests from this list go out with from type 1, as from a group's message list.
        return 1;
    }

    @Override
    protected Uri getListUri() {
        // The list URI depends on groupNumber, which is why onActivityCreated starts the loader
        // only when a group number is present.
        return MessageManager.getMessagesUri(groupNumber);
    }

    @Override
    protected MessageManager getMessageManager() {
        return MessageManager.getInstance(getActivity());
    }
}
