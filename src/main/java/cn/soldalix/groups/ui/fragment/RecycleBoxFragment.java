/*
 * Lists the user's permanently hidden messages across all their groups. HiddenMessageLoader reads
 * the user's groups, collects each group's rows with status "d", and sorts them newest first.
 * onLoadFinished passes a copy of the result to SimpleListFragment through setData3. bindItem
 * shows each row's title or content together with its group name and time. A content observer on
 * the message URIs makes the loader reload whenever messages change.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.ListLoader;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The recycle box: the messages the user hid for good ("dismiss forever" marks their rows
 * deleted, status "d", in the group's local message table), newest first, over all the user's
 * groups.
 */
@FragmentName("RecycleBoxFragment")
public class RecycleBoxFragment extends SimpleListFragment<RecycleBoxFragment.HiddenMessage>
        implements LoaderManager.LoaderCallbacks<ArrayList<RecycleBoxFragment.HiddenMessage>> {

    /**
     * Opens this fragment in its own activity.
     */
    public static Intent newIntent(Context context) {
        return createActivityIntent(context, RecycleBoxFragment.class);
    }

    /** One hidden message row. */
    public static class HiddenMessage {
        /**
         * These fields are filled only by the loader and read only by bindItem.
         */
        String msgId;
        String groupName;
        String title;
        String content;
        long cTime;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.recycle_box);
        // The empty view is shown at first, before the loader has delivered anything.
        showEmptyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 0 is the only loader this fragment runs.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, HiddenMessage item) {
        // The title wins when present. Otherwise the content is shown, and null content becomes
        // empty text.
        String text = !StringUtils.isEmpty(item.title) ? item.title : StringUtils.nullToEmpty(item.content);
        holder.setText(R.id.key, text);
        // A cTime of 0 or less shows no time. With a group name, the line reads as the group name,
        // a space and the time. Without one, it shows the time alone.
        String time = item.cTime > 0 ? DateUtils.formatDateTime(new Date(item.cTime)) : "";
        holder.setText(R.id.value, StringUtils.isEmpty(item.groupName) ? time : item.groupName + " " + time);
    }

    @Override
    public Loader<ArrayList<HiddenMessage>> onCreateLoader(int id, Bundle args) {
        return new HiddenMessageLoader(getActivity(), getUserId2());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<HiddenMessage>> loader, ArrayList<HiddenMessage> data) {
        // Data that arrives after the fragment is detached is dropped.
        if (!isAdded()) {
            return;
        }
        // The list is copied, so the adapter's data is not the loader's own list. A null result is
        // passed on as null.
        setData3(data == null ? null : new ArrayList<HiddenMessage>(data));
    }

    /**
     * Nothing needs releasing, because only a copy of the loaded list is kept.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<HiddenMessage>> loader) {
    }

    /**
     * Loads the user's hidden messages from the message table of each of the user's groups, and
     * reloads when any group's messages change.
     */
    private static class HiddenMessageLoader extends ListLoader<HiddenMessage> {

        /**
         * The group number and group name are read by index 0 and 1 in loadInBackground, so this
         * order matters.
         */
        private static final String[] GROUP_PROJECTION = {"number", "name"};
        /**
         * addHidden reads these columns by index 0 to 3, so reordering them mixes up the fields.
         */
        private static final String[] PROJECTION = {"msgId", "title", "content", "cTime"};

        private final String userId;

        HiddenMessageLoader(Context context, String userId) {
            super(context);
            this.userId = userId;
        }

        @Override
        protected ForceLoadContentObserver createObserver() {
            // The observer is registered with notifyForDescendants set to true, so a change on
            // gnoUri or on any URI beneath it reloads the list.
            ForceLoadContentObserver observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(ProviderUris.Message2.gnoUri, true, observer);
            return observer;
        }

        @Override
        public Object loadInBackground() {
            ArrayList<HiddenMessage> list = new ArrayList<HiddenMessage>();
            // Only the current user's groups are read. Each group's name is kept so it can label
            // that group's hidden rows.
            Cursor groups = ContentQueries.queryRows(getContext(), ProviderUris.Group2.uri, GROUP_PROJECTION,
                    "userId=?", new String[]{userId});
            try {
                while (groups != null && groups.moveToNext()) {
                    String groupNumber = groups.getString(0);
                    // A group with an empty number is skipped, because the number is what builds
                    // the group's message table URI.
                    if (!StringUtils.isEmpty(groupNumber)) {
                        addHidden(list, groupNumber, groups.getString(1));
                    }
                }
            } finally {
                // The group cursor is closed even if reading a group's messages throws.
                ContentQueries.closeQuietly(groups);
            }
            Collections.sort(list, new Comparator<HiddenMessage>() {
                @Override
                public int compare(HiddenMessage a, HiddenMessage b) {
                    // Sorts by cTime in descending order using comparisons rather than a
                    // subtraction, so large long values cannot overflow. For example, cTime 200
                    // against 100 gives -1, so the 200 row comes first. Equal times give 0, and
                    // the stable sort keeps them in group order.
                    return a.cTime == b.cTime ? 0 : (a.cTime > b.cTime ? -1 : 1);
                }
            });
            return list;
        }

        /**
         * Queries one group's message table and appends each hidden row to the shared list,
         * labelled with that group's name.
         */
        private void addHidden(ArrayList<HiddenMessage> list, String groupNumber, String groupName) {
            Cursor cursor = ContentQueries.queryRows(getContext(), MessageManager.getMessagesUri(groupNumber), PROJECTION,
                    "status=? AND userId=?", new String[]{"d", userId});
            try {
                while (cursor != null && cursor.moveToNext()) {
                    HiddenMessage item = new HiddenMessage();
                    item.msgId = cursor.getString(0);
                    item.groupName = groupName;
                    item.title = cursor.getString(1);
                    item.content = cursor.getString(2);
                    item.cTime = cursor.getLong(3);
                    list.add(item);
                }
            } finally {
                ContentQueries.closeQuietly(cursor);
            }
        }
    }
}
