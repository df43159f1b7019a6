package cn.soldalix.oem;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.BaseMsgFragment;
import cn.soldalix.groups.ui.fragment.IMSessionListFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * The main screen's message tab: the user's conversations, newest first (as
 * IMSessionListFragment lists them), read again each time the tab is shown; a tap opens the chat.
 */
public class PrivateMsgFragment extends BaseMsgFragment implements AdapterView.OnItemClickListener {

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
                new String[]{"wuName", "content"}, new int[]{R.id.name, R.id.content}, 0);
        IMSessionListFragment.showNewestText(adapter, getUserId2());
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
        Cursor cursor = IMSessionListFragment.querySessions(getActivity(), getUserId2());
        Cursor old = adapter.swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor c = adapter.getCursor();
        if (c != null && c.moveToPosition(position)) {
            IMSessionListFragment.openSession(this, c);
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
