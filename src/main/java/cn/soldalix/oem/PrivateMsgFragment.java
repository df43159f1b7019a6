package cn.soldalix.oem;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.fragment.BaseMsgFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * The main screen's message tab: the user's private conversations, newest first (the stored
 * instant messages grouped by conversation), read again each time the tab is shown; a tap opens
 * the chat.
 */
public class PrivateMsgFragment extends BaseMsgFragment implements AdapterView.OnItemClickListener {

    private static final String[] PROJECTION = {"_id", "cId", "fun", "content", "type"};

    private SimpleCursorAdapter adapter;

    public static PrivateMsgFragment newInstance() {
        PrivateMsgFragment fragment = new PrivateMsgFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_session_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.main_left_menu_act_private_msg);
        // a tab of the main screen has no back button
        view.findViewById(R.id.title_left_img_btn).setVisibility(View.GONE);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.chat_item, null,
                new String[]{"fun", "content"}, new int[]{R.id.name, R.id.content}, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void refresh() {
        if (adapter == null) {
            return;
        }
        Cursor cursor = getActivity().getContentResolver().query(Uri.withAppendedPath(ProviderUris.InstantMessage.gbUri, "cId"), PROJECTION,
                "userId=?", new String[]{getUserId2()}, "rTime DESC");
        Cursor old = adapter.swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor c = adapter.getCursor();
        if (c != null && c.moveToPosition(position)) {
            startActivity(Chat.newIntent(getActivity(), c.getString(1), c.getString(4), c.getString(2)));
        }
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            Cursor old = adapter.swapCursor(null);
            if (old != null) {
                old.close();
            }
        }
        super.onDestroyView();
    }
}
