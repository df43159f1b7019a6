/*
 * Shows the ranking of a reading task. onCreate reads "msg_id" and "group_number", and
 * onActivityCreated looks up group info to fill the title, subtitle and image fields. It then
 * shows any cached ranking from a "rank" JSON file before requesting fresh data from the server. A
 * reply with code 1 replaces the adapter's rows. Tapping a row opens that member's messages for
 * this task, using the stored group fields as search options.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookRequester;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.BookResponseData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("ReadTaskRankListFragment")
public class ReadTaskRankListFragment extends PrefListFragment {
    private String msgId;
    private String groupNumber;
    private String title;
    private String subtitle;
    private String imageUrl;
    /**
     * Created lazily by getRankAdapter so that onViewCreated and updateRank share one instance,
     * whichever of them runs first.
     */
    private RankAdapter adapter;

    private void updateRank(BookResponseData task) {
        RankAdapter adapter = getRankAdapter();
        adapter.setItems(task.getRankList());
        adapter.notifyDataSetChanged();
    }

    private RankAdapter getRankAdapter() {
        if (adapter == null) {
            adapter = new RankAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // A reply with code 1 replaces the ranking; otherwise the error is shown.
            case 7939: {
                BookResponseData task = (BookResponseData) response.getData();
                if (task != null && task.getCode() == 1) {
                    updateRank(task);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }

            break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.read_task_rank_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId();
        // If the query returns null, the title, image and subtitle stay null and are passed as
        // they are to SearchOptions on click.
        ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, userId);
        if (info != null) {
            title = info.getGId();
            imageUrl = info.getName();
            subtitle = info.getType();
        }

        // 读取缓存
        String entryId = userId;
        String fileName = BookRequester.buildBookFileName(userId, msgId, "rank");
        // Cached rankings are shown first; the server reply then overwrites them through
        // handleResponse.
        BookResponseData task = Utility.loadCacheJson(getActivity(), entryId, fileName, BookResponseData.class);
        if (task != null && task.getCode() == 1) {
            updateRank(task);
        }

        // The handler must exist before the request so the weak-reference listener can deliver the
        // reply.
        initHandler();
        BookRequester transport = new BookRequester(getActivity().getApplicationContext());
        // 从服务器读取
        transport.fetchReadRankList(userId, msgId, "rank", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        groupNumber = bundle.getString("group_number");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Header rows are skipped: with one header, position 0 gives -1 and the method returns.
        if (adapterView instanceof ListView) {
            // 忽略列表头部的点击
            if (position - ((ListView) adapterView).getHeaderViewsCount() < 0) {
                return;
            }
        }

        BookResponseData.RankItem item = (BookResponseData.RankItem) adapterView.getItemAtPosition(position);
        // Rows without a user id are ignored.
        if (item != null && item.getUserId() != null) {
            // The options narrow the search to category 7 and message type "1090" for this task
            // and the tapped user.
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(title, groupNumber, subtitle, imageUrl);
            options.setCategory(7);
            options.setMsgId(msgId);
            options.setMessageType("1090");
            options.setUserId(String.valueOf(item.getUserId()));
            Intent intent = NormalActivity.buildOptionsContactIntent(getActivity(), options, String.valueOf(item.getUserId()), item.getName());
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(getRankAdapter());
    }

    /**
     * Each row shows an avatar, a name and a value; views are reused through a ViewHolder stored
     * in the row's tag.
     */
    public class RankAdapter extends GenericListAdapter<BookResponseData.RankItem> {

        public RankAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.praxis_rank_item, parent, false);
                holder.container = convertView.findViewById(R.id.item);

                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.keyView = (TextView) convertView.findViewById(R.id.key);
                holder.valueView = (TextView) convertView.findViewById(R.id.value);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BookResponseData.RankItem item = getItem(position);
            ImageDisplayUtils.displayAvatar(holder.iconView, item.getAvatar());
            // A null name or value is shown as empty text.
            holder.keyView.setText(StringUtils.nullToEmpty(item.getName()));
            holder.valueView.setText(StringUtils.nullToEmpty(item.getValue()));

            UIAction.setBackgroundKeepPadding(holder.container, getDividerRes(position));
            return convertView;
        }

        @Override
        protected int getDividerRes(int position) {
            // The last row gets no divider: with 5 items, only position 4 uses the no-divider
            // background.
            if (position == getCount()-1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            return R.drawable.bg_notify_list_item;
        }

        class ViewHolder {
            View container;
            ImageView iconView;
            TextView keyView;
            TextView valueView;
        }

    }
}
