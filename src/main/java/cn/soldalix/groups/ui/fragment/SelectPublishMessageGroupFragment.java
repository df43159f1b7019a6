/*
 * Lists the user's groups from local storage and returns the tapped group's number under
 * group_number. When a message_type argument is given, the group is returned only if it has that
 * app in relation for the user; otherwise a toast explains the refusal for types 1072 and 1047. A
 * PublishGroupLoader is built in onActivityCreated and seeded with the groups from loadGroups. It
 * is then handed to the LoaderManager, and onLoadFinished binds its results to the list.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.groups.ui.adapter.SelectableListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * 选择分组
 */
@FragmentName(value = "SelectPublishMessageGroupFragment")
public class SelectPublishMessageGroupFragment extends PlainListFragment implements LoaderManager.LoaderCallbacks, SelectableListAdapter.ItemFormatter {

    /**
     * Set in onViewCreated with no adapter; onLoadFinished attaches one when data arrives.
     */
    private ListView groupListView;
    /**
     * Group numbers shown as checked; while this is null no row is checked.
     */
    private ArrayList<String> groupNumbers;
    private SelectableListAdapter<GroupListLoader.GroupInfo2> adapter;
    /**
     * onCreateLoader returns this same instance, so the data seeded before initLoader belongs to
     * the loader the manager runs.
     */
    private PublishGroupLoader loader;
    private String messageType;

    /**
     * 返回值
     *
     * @param number 分组号
     */
    private void returnGroupNumber(String number) {
        Intent i = new Intent();
        i.putExtra("group_number", number);
        setResultAndFinish(i);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader must exist before initLoader, because onCreateLoader only returns this field.
        loader = new PublishGroupLoader(getActivity(), getUserId());
        ArrayList<GroupListLoader.GroupInfo2> cacheList = loader.loadGroups();
        loader.setData(cacheList);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.publish_message_select_group_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("message_type")) {
                messageType = bundle.getString("message_type");
            }
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        // Skips positions that fall on list header views.
        if (!(parent instanceof ListView) || (position - ((ListView) parent).getHeaderViewsCount() >= 0)) {
            GroupListLoader.GroupInfo2 item = (GroupListLoader.GroupInfo2) parent.getItemAtPosition(position);
            if (item == null) {
                return;
            }
            String number = item.getNumber();
            if (StringUtils.isEmpty(number)) {
                return;
            }
            // Without a message type, any group with a number is returned; with one, the group
            // must pass the relation check below.
            if (StringUtils.isEmpty(messageType)) {
                returnGroupNumber(number);
            } else {
                String type = item.getType();
                // 是否有权限发布消息
                if (ContentQueries.GroupAppRecord.hasAppInRelation(getActivity(), number, new String[]{messageType}, getUserId(), "1")) {
                    returnGroupNumber(number);
                } else {
                    // Only 1072 and 1047 get a toast; for any other type a refused tap does
                    // nothing. Group type "2" picks the class_ message, and any other type picks
                    // the group_ message.
                    if ("1072".equals(messageType)) {
                        if ("2".equals(type)) {
                            showLongToastRes(R.string.class_un_open_resource);
                        } else {
                            showLongToastRes(R.string.group_un_open_resource);
                        }
                    } else if ("1047".equals(messageType)) {
                        if ("2".equals(type)) {
                            showLongToastRes(R.string.class_un_open_web_praxis);
                        } else {
                            showLongToastRes(R.string.group_un_open_web_praxis);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupListView = getListView();
        // No adapter is attached until the first load finishes.
        groupListView.setAdapter(null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        ArrayList<GroupListLoader.GroupInfo2> groups = (ArrayList<GroupListLoader.GroupInfo2>) data;
        // The first result creates and attaches the check-style adapter; later results only swap
        // the items.
        if (adapter == null) {
            adapter = new SelectableListAdapter<GroupListLoader.GroupInfo2>(getActivity(), R.layout.select_list_item, false);
            adapter.setBinder(this);
            adapter.setCheckable(true);
            adapter.setItems(groups);
            groupListView.setAdapter(adapter);
        } else {
            adapter.setItems(groups);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return loader;
    }

    @Override
    public CharSequence formatText(Object object) {
        return getGroupName((GroupListLoader.GroupInfo2) object);
    }

    @Override
    public boolean isChecked(Object object) {
        return isGroupSelected((GroupListLoader.GroupInfo2) object);
    }

    /**
     * Returns false for a null group or while groupNumbers is null.
     */
    public boolean isGroupSelected(GroupListLoader.GroupInfo2 group) {
        return group != null && groupNumbers != null && groupNumbers.contains(group.getNumber());
    }

    public CharSequence getGroupName(GroupListLoader.GroupInfo2 data) {
        return StringUtils.nullToEmpty(data.getName());
    }

    static class PublishGroupLoader extends GroupListLoader {

        public PublishGroupLoader(Context context, String userId) {
            // Group types 1 and 2 for this user; buildSelection repeats them in its own arguments.
            super(context, userId, new String[]{"1", "2"}, null);
        }

        @Override
        protected void buildSelection() {
            // Keeps types 1 and 2, excludes status d, and limits rows to this user.
            selection = "MGroup.type IN (?,?) AND MGroup.status NOT IN ('d') AND MGroup.userId=?";
            selectionArgs = new String[]{"1", "2", userId};
        }

        @Override
        protected boolean isLoadNeeded() {
            // Reloads only when the content-changed flag is set; takeContentChanged also clears
            // the flag, so each change triggers one load.
            return takeContentChanged();
        }
    }
}
