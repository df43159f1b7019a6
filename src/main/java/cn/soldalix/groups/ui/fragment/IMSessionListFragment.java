/*
 * Lists the user's IM sessions from the content provider and opens a chat on tap. onResume queries
 * the sessions again and swaps the new cursor into the SimpleCursorAdapter, closing the one it
 * replaces; onDestroyView swaps in null and closes the last cursor, so the adapter holds one open
 * cursor while the view exists. Names bind straight from the cursor, while the text view is filled
 * by a view binder that runs its own one-message query for each row. The static helpers expect a
 * cursor already positioned on a session row.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.IMManager;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * The user's IM conversations, newest first (the session rows joined with their last stored
 * message): each row shows the other side's name and the last text, and a tap opens the Chat.
 */
@FragmentName("IMSessionListFragment")
public class IMSessionListFragment extends BaseResponseFragment implements AdapterView.OnItemClickListener {

    /**
     * Other code reads this projection by index: 1 wuId, 2 wuName, 4 type, 5 wuAvatar, 6 gNo, 7
     * rsId. Reordering it breaks openSession and showNewestText.
     */
    private static final String[] PROJECTION = {"IMSession._id", "IMSession.wuId", "IMSession.wuName",
            "IMMsg.content", "IMSession.type", "IMSession.wuAvatar", "IMSession.gNo", "IMSession.rsId"};

    /** The user's sessions with their last message, newest first. */
    public static Cursor querySessions(Context context, String userId) {
        // the first argument is the user of the provider's last-message subquery
        return context.getContentResolver().query(ProviderUris.ImSession.joinLastMsgUri, PROJECTION,
                "IMSession.userId=?", new String[]{userId, userId}, "IMMsg.rTime DESC");
    }

    /** Opens the chat of the session row the cursor stands on. */
    public static void openSession(Fragment fragment, Cursor c) {
        // Column 4 is IMSession.type.
        String kind = c.getString(4);
        // Example: type 1008 gives chat type 2, 1038 gives 4 and 1022 gives 5; any other value,
        // null included, gives 1.
        String chatType = "1008".equals(kind) ? "2" : "1038".equals(kind) ? "4" : "1022".equals(kind) ? "5" : "1";
        // Arguments come from columns 1 (wuId), 2 (wuName), 5 (wuAvatar), 6 (gNo) and 7 (rsId);
        // the final true is passed to Chat as is.
        fragment.startActivity(Chat.newDetailIntent(fragment.getActivity(), c.getString(1), chatType, c.getString(2),
                c.getString(5), c.getString(6), c.getString(7), true));
    }

    /**
     * Shows in each row's text the newest message of its session, read as its chat reads them (a
     * group's messages sit in the group's own table, which the row's join does not reach).
     */
    public static void showNewestText(SimpleCursorAdapter adapter, final String userId) {
        // A binder that returns false hands that view back to SimpleCursorAdapter's default text
        // binding.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor c, int columnIndex) {
                // Only the content view is bound here; the name view falls through to the default
                // binding.
                if (view.getId() != R.id.content) {
                    return false;
                }
                // Queries messages for this row's rsId, wuId, type and gNo. The query runs every
                // time the row is bound, on the thread doing the binding.
                Cursor m = IMManager.IMMessageQuery.queryMessages(view.getContext(), null, c.getString(7), c.getString(1),
                        c.getString(4), 1, 0, userId, c.getString(6)).getCursor();
                // column 6 of the message query is IMMsg.content
                ((TextView) view).setText(m != null && m.moveToFirst() ? m.getString(6) : null);
                // This per-row cursor is closed here because no adapter owns it.
                if (m != null) {
                    m.close();
                }
                return true;
            }
        });
    }

    /**
     * Holds the sessions cursor from onResume until onDestroyView.
     */
    private SimpleCursorAdapter adapter;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_session_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, getString(R.string.im_session_list_title));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        // Starts with no cursor, and onResume supplies the first one; the "content" column is
        // mapped, but the binder overrides that view.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.chat_item, null,
                new String[]{"wuName", "content"}, new int[]{R.id.name, R.id.content}, 0);
        // The binder is installed before the adapter reaches the list, so no row is bound without
        // it.
        showNewestText(adapter, getUserId2());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queried again on every resume, so sessions that changed while the screen was away show
        // up.
        Cursor cursor = querySessions(getActivity(), getUserId2());
        // swapCursor returns the replaced cursor without closing it, so it is closed here.
        Cursor old = adapter.swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor c = adapter.getCursor();
        // If the cursor cannot reach the tapped position, the tap is ignored.
        if (c != null && c.moveToPosition(position)) {
            openSession(this, c);
        }
    }

    @Override
    public void onClick(View v) {
        // The title's back button was wired to this fragment in onViewCreated.
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // The cursor is detached from the adapter before it is closed, so the list never reads
            // a closed cursor.
            Cursor old = adapter.swapCursor(null);
            if (old != null) {
                old.close();
            }
        }
        super.onDestroyView();
    }
}
