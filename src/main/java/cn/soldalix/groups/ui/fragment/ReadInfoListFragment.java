/*
 * Shows the articles of one reading category for a group: a header row with the category's name
 * and value, then a section divider, then one row per article title. When the activity is created
 * it first draws any cached response for the same user, group and category, then always asks for
 * fresh data. A reply with request id 7685 refreshes both the header and the list. A local
 * ACTION_READ_SETTING_SUCCESS broadcast reaches handleMessage as message 2 and reloads the list.
 * The arguments category_id, category_name and group_number are read in onCreate, so every later
 * step depends on them.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ReadCourseManager;
import cn.soldalix.groups.logic.transport.data.CourseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("ReadInfoListFragment")
public class ReadInfoListFragment extends ListPickerFragment2<CourseResp.ArticleRef> implements Handler.Callback{

    /**
     * 分类id
     */
    private String categoryId;

    /**
     * 分类名
     */
    private String categoryName;

    /**
     * 群号
     */
    private String groupNumber;

    /**
     * 刷新接收器
     */
    private UIAction.CommonReceiver receiver;

    /**
     * Header views created in addHeaderViews; showCourseInfo writes into them, so it can only run
     * after onViewCreated has built the header.
     */
    private TextView keyView;
    private TextView valueView;

    @Override
    protected CharSequence getItemLabel(CourseResp.ArticleRef item) {
        return item.getTitle();
    }

    /**
     * 处理请求返回的结果
     *
     * @param response 返回的结果
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached, when getActivity() would be null, so
        // such replies are dropped.
        if (isAdded()) {

            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 7685: {
                    CourseResp cs = (CourseResp) response.getData();
                    // Only code 1 counts as success; a null body or any other code shows an error
                    // and leaves the current header and list as they are.
                    if (cs != null && cs.getCode() == 1) {
                        showCourseInfo(cs);

                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * 刷新
     * @param cs 数据
     */
    private void showCourseInfo(CourseResp cs){
        // nullToEmpty keeps the header from showing null when the response lacks a name or value.
        keyView.setText(StringUtils.nullToEmpty(cs.getName()));
        valueView.setText(StringUtils.nullToEmpty(cs.getValue()));
        // The article list is replaced as a whole rather than merged, so a reload drops articles
        // the server no longer returns.
        KeyValueAdapter<CourseResp.ArticleRef> adapter = getOrCreateAdapter();
        adapter.setItems(cs.getArticles());
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取要显示的项的布局
     */
    @Override
    protected int getItemLayoutResId() {
        return R.layout.pref_item_a;
    }

    /**
     * 添加头布局
     */
    protected void addHeaderViews() {
        // The header reuses the article row layout so it matches the rows below it; it is inflated
        // against listView without attaching, so the list's layout params apply.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_a, listView, false);
        View item = view.findViewById(R.id.item);
        // A tap on the inner item view reaches onClick with id R.id.item, which opens the category
        // screen.
        item.setOnClickListener(this);

        keyView = (TextView) view.findViewById(R.id.key);
        valueView = (TextView) view.findViewById(R.id.value);
        UIAction.setBackgroundKeepPadding(view, R.drawable.bg_pref_item_divider_none);
        // Passing false for isSelectable keeps the header out of item selection; this header and
        // the divider below make getHeaderViewsCount return 2, which onItemClick subtracts.
        listView.addHeaderView(view, listView, false);

        View sectionView = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, listView, false);
        listView.addHeaderView(sectionView, listView, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The message can be delivered after the fragment is detached, so it is ignored then.
        if (isAdded()) {
            switch (msg.what) {
                // 2 is the message code handed to CommonReceiver in onViewCreated, so a settings
                // broadcast ends up here.
                case 2:
                    loadData(getUserId2()) ;
                    break;
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    }

    /**
     * 当activity创建时
     * @param savedInstanceState 回退参数
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId2();
        // The key is built from the same user, group, category and "read_course_list" tag that
        // loadData passes to getReadCourseList.
        String fileKey =  ReadCourseManager.buildReadCourseFileKey(userId, "read_course_list", null, groupNumber, categoryId);

        CourseResp cs = Utility.loadCacheJson(getActivity(), userId, fileKey, CourseResp.class);
        if (cs != null && cs.getCode() == 1) {
            showCourseInfo(cs);
        }
        // The network request runs even after a cache hit, so the cached data only fills the
        // screen until the reply arrives.
        loadData(userId);
    }

    /**
     * 处理返回结果
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data  数据
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            // A cancelled result or one without data is passed to the superclass without
            // reloading.
            if (resultCode == Activity.RESULT_OK && data != null) {
                switch (requestCode) {
                    case 0:
                        loadData(getUserId2());
                        break;
                    case 1:
                        // Request code 1 is the article screen started in onItemClick; its result
                        // is handed on to this fragment's own caller.
                        setResultAndFinish(data);
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 点击事件
     * @param v 点击的对象
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.item:{
                Intent intent = NormalActivity.createReadCategoryIntent(getActivity(), categoryId, categoryName, groupNumber );
                startActivity(intent);
                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * fragment创建
     * @param savedInstanceState 回退参数
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here, or reading the three keys throws.
        Bundle bundle = getArguments();
        categoryId = bundle.getString("category_id");
        categoryName = bundle.getString("category_name");
        groupNumber = bundle.getString("group_number");
    }

    /**
     * view被销毁时
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is registered in onViewCreated, so it is unregistered when the view goes
        // away.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    /**
     * 每一项点击事件
     * @param parent 被点击项的父容器对象
     * @param view 被点击的对象
     * @param position  点击的索引
     * @param id ID
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions inside the two header rows are ignored; for example, position 1 gives 1 - 2 =
        // -1 and is skipped, while position 2 is the first article. A parent that is not a
        // ListView skips this check.
        if (!(parent instanceof ListView) || (position - ((ListView) parent).getHeaderViewsCount()) >= 0) {
            CourseResp.ArticleRef info = (CourseResp.ArticleRef) parent.getItemAtPosition(position);
            // Articles without an id are not opened, since the article screen is given the id as a
            // string.
            if (info != null && info.getId() != null) {
                Intent intent = NormalActivity.createArticleIntent(getActivity(), String.valueOf(info.getId()), groupNumber ,info.getTitle());
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * 当view被创建时
     * @param view 被创建的view对象
     * @param savedInstanceState  回退参数
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(categoryName));

        addHeaderViews();
        if (receiver == null) {
            receiver = new UIAction.CommonReceiver(this, new Handler(this), 2, ReadCourseManager.ACTION_READ_SETTING_SUCCESS);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ReadCourseManager.ACTION_READ_SETTING_SUCCESS);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    /**
     * Each call sends a new request; the listener wraps this fragment, and the reply is handled in
     * handleResponse.
     */
    private void loadData(String userId){
        initHandler();
        ReadCourseManager c = new ReadCourseManager(getActivity().getApplicationContext());
        c.getReadCourseList(userId, groupNumber, categoryId, "read_course_list", true, new WeakRefResponseListener(this));
    }

}
