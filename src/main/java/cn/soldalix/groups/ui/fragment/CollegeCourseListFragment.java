/*
 * Shows the courses of one category as a pull-to-refresh list. Rows come from a MessageListLoader
 * (loader id 0) that feeds the adapter in onLoadFinished. Network page requests go through
 * CourseCollegeManager, and their answers arrive in handleResponse. A successful answer moves the
 * loader's since time to its last item's create time and forces a reload. It also stores the page
 * number used by the next request. The required order is: onCreate reads the arguments, then
 * onViewCreated wires the list, starts loader 0 and sends the first request.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseCollegeManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.MessageListLoader;
import cn.soldalix.groups.logic.transport.data.AnswerScore;
import cn.soldalix.groups.logic.transport.data.ResourceResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Example;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.holder.NewsViewHolder;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("CollegeCourseListFragment")
public class CollegeCourseListFragment extends BaseResponseFragment
        implements LoaderManager.LoaderCallbacks, View.OnClickListener,
        AdapterView.OnItemClickListener,
        MGSwipeRefreshListView.OnRefreshListener{

    private MGSwipeRefreshListView listView;
    private CourseAdapter2 adapter;
    /**
     * Whether another page can be requested; it is updated from each successful response and
     * copied to the adapter so the last row's background matches.
     */
    private boolean canLoadMore = true;

    /**
     * Kept across view destruction, so onCreateLoader can hand back the same instance with its
     * since time intact.
     */
    private MessageListLoader loader;
    private CourseCollegeManager requestService;
    private String categoryId;
    private String title;
    /**
     * Page sent with every request; it starts at 0 and is replaced by the page value of each
     * successful response.
     */
    private int nextPage;

    /**
     * Created lazily with the application context, so the manager does not hold the activity.
     */
    private CourseCollegeManager getRequestService() {
        if (requestService == null) {
            requestService = new CourseCollegeManager(getActivity().getApplicationContext());
        }
        return requestService;
    }

    private CourseAdapter2 getCourseAdapter() {
        if (adapter == null) {
            adapter = new CourseAdapter2(getActivity());
        }
        return adapter;
    }

    /**
     * Pull-to-refresh request; it differs from loadOlder only in the "down" direction argument,
     * and both send the current nextPage.
     */
    private void loadNewer() {
       initHandler();
        getRequestService().getCollegeCourseList(getUserId2(), categoryId,nextPage,
                "down", new WeakRefResponseListener(this));
    }

    private void loadOlder() {

        initHandler();
        getRequestService().getCollegeCourseList(getUserId2(), categoryId,nextPage,
                "up", new WeakRefResponseListener(this));

    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_pull_list_view, container, false);
    }

    /**
     * Handles request id 3075 and passes every other id to the superclass; the isAdded check stops
     * a late callback from touching views or getActivity() after the fragment is detached.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 3075: {
                // The refresh indicator is stopped before the result is checked, so a failed or
                // empty answer still ends the spinner.
                listView.onRefreshComplete();
                ResourceResp infoResp = (ResourceResp) response.getData();
                if (infoResp != null && infoResp.getCode() == 1) {
                    List<AnswerScore> items = infoResp.getResources();
                    if (items != null && !items.isEmpty()) {
                        // Rows are not taken from the response directly; the create time of its
                        // last item becomes the loader's lower time bound, and onContentChanged
                        // makes the loader query again.
                        AnswerScore lastItem = items.get(items.size() - 1);
                        Date date = DateTimeUtil.parseGmtTime(getActivity(), lastItem.getCreateTime());
                        if (date != null) {
                            long create = date.getTime();
                            if (loader != null && create > 0) {
                                loader.setSinceTime(create);
                                loader.onContentChanged();
                            }
                        }
                    }
                    // A missing page value means the server has no further page, so load-more is
                    // turned off; otherwise the returned page is kept for the next request.
                    if(infoResp.getPage() == null){
                        listView.setCanLoadMore(false);
                        canLoadMore = false;
                    }else {
                        canLoadMore = true;
                        nextPage = infoResp.getPage();
                    }
                    listView.setCanLoadMore(canLoadMore);

                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }


    @Override
    public void onRefresh(MGSwipeRefreshListView refreshView) {

        loadNewer();
    }


    @Override
    public void onLoadMore(MGSwipeRefreshListView refreshView) {

        loadOlder();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Needs an arguments bundle with "category_id"; an empty id finishes the host activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getArguments();
        categoryId = bd.getString("category_id");
        title = bd.getString("title");
        if (StringUtils.isEmpty(categoryId)) {
            getActivity().finish();
        }
    }

    /**
     * Only id 0 gets a loader and other ids yield null. An existing loader is reused and told its
     * content changed, instead of being replaced, so it keeps the since time set from responses.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {

        Loader loader = null;
        switch (id) {
            case 0: {
                if (this.loader == null) {
                    this.loader = new MessageListLoader(getActivity(), categoryId, getUserId2(), true);
                } else {
                    this.loader.onContentChanged();
                }
                loader = this.loader;
                break;
            }
        }
        return loader;
    }

    /**
     * Destroying loader 0 here lets the next onViewCreated call to initLoader build it again
     * through onCreateLoader, which then reuses the kept instance.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include list headers, so a click on a header row (position minus header count
        // below 0) is ignored.
        if (parent instanceof ListView) {
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        MessageListLoader.MessageItem item = (MessageListLoader.MessageItem) parent.getItemAtPosition(position);
        if (item != null) {
            // Items whose type prints as "1013" open the Example screen with a fixed title; any
            // other type opens the category message screen titled with the item's name.
            if ("1013".equals(String.valueOf(item.getType()))) {   // 进入评测
                Intent packageIntent = Example.createIntent(getActivity(), item.getMsgId(), categoryId, getString(R.string.example_detail_title));
                startActivity(packageIntent);
            } else {
                Intent msgIntent = NormalActivity.buildCategoryMsgIntent(getActivity(), item.getMsgId(), categoryId, item.getName());
                startActivity(msgIntent);
            }
        }

    }

    /**
     * A null result clears the adapter; a non-null one must be a List of MessageItem, since the
     * adapter casts each row to that type.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 0: {
                CourseAdapter2 adapter = getCourseAdapter();
                if (data == null) {
                    adapter.setItems(null);
                } else {
                    adapter.setItems((List) data);
                }
                adapter.notifyDataSetChanged();
                // Passes the current load-more state to the adapter, which uses it to choose the
                // last row's background.
                adapter.setLoadMoreEnabled(canLoadMore);
            }
            break;
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
        UIAction.setEmptyListViewDefault(listView.getRefreshableView(), getActivity(), null);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(getCourseAdapter());
        listView.setCanLoadMore(true);
        listView.setCanRefresh(true);

        // The adapter and listeners are attached before the loader starts, so loader results can
        // fill the list; the first request then asks for page nextPage (0 on first creation) with
        // "down".
        getLoaderManager().initLoader(0, null, this);
        // 取新数据
        initHandler();
        getRequestService().getCollegeCourseList(getUserId2(), categoryId,nextPage,
                "down", new WeakRefResponseListener(this));
    }

    private class CourseAdapter2 extends GenericListAdapter<MessageListLoader.MessageItem> {
        private boolean loadMoreEnabled;

        public CourseAdapter2(Context context) {
            super(context);
        }

        /**
         * The last row drops its divider only when no more pages can be loaded; for example, with
         * 5 rows and loading disabled, position 4 gets bg_pref_item_divider_none.
         */
        private int getItemBackground(int position) {
            int topBg = R.drawable.bg_notify_list_item;
            return (!loadMoreEnabled && getCount() == position + 1) ?
                    R.drawable.bg_pref_item_divider_none :
                    topBg;
        }

        /**
         * Turns milliseconds into whole seconds rounded up, then splits them into hours, minutes
         * and seconds. For example, 3,725,400 ms gives 3726 s, which prints as "1:02:06". A zero
         * duration is shown as "00:01" rather than "00:00".
         */
        private String formatDuration(long duration) {
            int seconds = (int) Math.ceil(duration / 1000f);
            int hour = seconds / 60 / 60;
            seconds -= hour * 60 * 60;
            int minute = seconds / 60;
            seconds -= minute * 60;
            if (hour == 0 && minute == 0 && seconds == 0) {
                seconds = 1;
            }
            if (hour > 0) {
                return String.format("%d:%02d:%02d", hour, minute, seconds);
            } else {
                return String.format("%02d:%02d", minute, seconds);
            }
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Reuse the view if view is not null
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.notify_list_item,
                        parent, false);
                holder.bindViews(convertView);
                convertView.setTag(holder);

            } else { // 重复利用view
                holder = (ViewHolder) convertView.getTag();
            }
            MessageListLoader.MessageItem messageItem = getItem(position);
            // Rows with attachments are drawn from the first attachment only; rows without
            // attachments fall through to the type-based branch further down.
            ArrayList<ContentQueries.AttachmentRecord> items = messageItem.getItems();
            if (items != null && !items.isEmpty()) {
                ContentQueries.AttachmentRecord info = items.get(0);
                if (info == null) {
                    holder.iconView.setImageResource(R.drawable.ic_other_square);
                    holder.timeText.setText("");
                } else {
                    String response = info.getName();
                    // The size arrives as a string and is parsed as a long only when not empty; a
                    // status value of 100 shows the download-complete text instead of the size.
                    String refId = info.getSize();
                    int sendStatus = info.getLs();
                    String res = Utility.getFileExtension(response);
                    holder.iconView.setImageResource(Utility.getFileIconResByExt(res));
                    if (StringUtils.isEmpty(refId)) {
                        holder.timeText.setText("");
                    } else {
                        if (100 == sendStatus) {
                            holder.timeText.setText(R.string.chat_file_status_download_ok);
                        } else {
                            holder.timeText.setText(Utility.formatFileSize(Long.parseLong(refId)));
                        }
                    }

                    // 视频课程显示已学习时间
                    if ("mp4".equals(res) || "3gp".equals(res)) {
                        long studyDuration = info.getWTime();
                        if (studyDuration == 0) {
                            holder.contentText.setText(R.string.un_look_video_fmt);
                        } else {
                            long duration = info.getDuration();
                            if (duration == 0) {
                                holder.contentText.setText("");
                            } else {
                                // The percentage is capped at 100; for example, 90,000 ms studied
                                // out of 60,000 ms gives 150, which is shown as 100%.
                                int percent = (int) (studyDuration * 100 / duration);
                                if (percent > 100) {
                                    percent = 100;
                                }
                                holder.contentText.setText(getString(R.string.video_percent_fmt, formatDuration(studyDuration), percent + "%"));
                            }
                        }
                    } else {
                        holder.contentText.setText("");
                    }
                }
            } else {
                String type = String.valueOf(messageItem.getType());
                if ("1013".equals(type) ) {   // 评测
                    holder.iconView.setImageResource(R.drawable.ic_example_square);
                    holder.timeText.setText("");
                    int isAnswer = messageItem.getIa();
                    int score = messageItem.getScore();
                    int tScore = messageItem.getTScore();

                    // A participated item shows score over total score; otherwise only the total
                    // score is shown.
                    if (Constants.EnableFlag.ENABLED.intValue() == isAnswer) {   // 已参与
                        holder.contentText.setText(getString(R.string.answer_example_fmt, score, tScore));
                    } else {
                        holder.contentText.setText(getString(R.string.un_answer_fmt, tScore));
                    }
                } else {
                    holder.iconView.setImageResource(R.drawable.ic_other_square);
                    holder.timeText.setText("");
                    holder.contentText.setText("");
                }
            }
            // Title and background are set after every branch, so a recycled view never keeps the
            // previous row's title or divider state.
            holder.titleText.setText(StringUtils.nullToEmpty(messageItem.getName()));
            UIAction.setBackgroundKeepPadding(holder.contentView, getItemBackground(position));
            return convertView;
        }
        public void setLoadMoreEnabled(boolean enabled) {
            this.loadMoreEnabled = enabled;
        }

        /**
         * Adds the item container, which is the view whose background getItemBackground replaces.
         */
        class ViewHolder extends NewsViewHolder {
            View contentView;

            @Override
            public void bindViews(View view) {
                super.bindViews(view);
                contentView = view.findViewById(R.id.item);
            }
        }
    }
}
