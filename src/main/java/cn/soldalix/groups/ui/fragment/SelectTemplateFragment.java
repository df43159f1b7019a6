/*
 * Shows a paged list of templates for one group and message type and returns the chosen template
 * as JSON to the calling activity. In onActivityCreated it first renders any cached page through
 * showTemplateList(true, ...) and then always sends a network request. The response with request
 * id 1305 goes through showTemplateList(false, ...), which merges the page into items, records
 * nextPage and status, and switches load-more on or off. onLoadMore repeats the same request with
 * the stored nextPage. Tapping a row returns that template's JSON at once, while its preview view
 * opens a template screen for result 100, whose returned "text" is passed back the same way.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.TemplatePage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import static cn.soldalix.groups.utils.StringUtils.isEmpty;
import static cn.soldalix.groups.utils.StringUtils.nullToEmpty;

/**
 * 选择模板列表页面
 */
@FragmentName("TemplateListFragment")
public class SelectTemplateFragment extends BaseResponseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener {
    /**
     * Holds the templates from every page loaded so far and is handed to the adapter. It is
     * created on the first non-empty page.
     */
    private List<TemplatePage.Template> items;
    private MGSwipeRefreshListView listView;
    private  SelectTemplateAdapter adapter;
    /**
     * Page number taken from the last server response, never from the cache. It is null until that
     * first response, so the initial request sends null.
     */
    private Integer nextPage;
    /**
     * Has-next-page flag from the last server response. A null value or
     * Constants.YesNoFlag.DISABLED turns load-more off.
     */
    private Integer status;
    private View emptyView;

    private CourseManager requestManager;

    private String groupNumber;
    private String messageType;

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_pull_list_view, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleResponse(Response response) {
        // Responses arrive through a WeakRefResponseListener and can land after the fragment has
        // been detached, when getActivity() and the views can no longer be used.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1305:
                TemplatePage detail = (TemplatePage) response.getData();
                // A code of 1 is the only success value. A null body or any other code shows an
                // error and leaves the current list and paging state unchanged.
                if (detail == null || detail.getCode() !=1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                showTemplateList(false, detail);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * 模板列表
     */
    private void showTemplateList(boolean fromCaceh, TemplatePage detail) {
        // An empty or null page adds nothing, but it still runs the empty-view, paging and adapter
        // updates below.
        final List<TemplatePage.Template> templates = detail.getTemplates();
        if (templates != null && !templates.isEmpty()) {
            if (items == null) {
                items = new ArrayList<TemplatePage.Template>();
            }
            //加载更多，无需清空列表
            if (!fromCaceh && detail.getCurrentPage() != null && detail.getCurrentPage() == 2) {
                // A server page reporting currentPage 2 replaces everything shown so far,
                // including rows drawn from the cache. A page reporting 3 is appended after the
                // existing rows.
                items.clear();
            }
            items.addAll(templates);
        }
        // Checks the accumulated list, not the new page, so an empty later page never shows the
        // empty view over rows already loaded.
        if (items == null || items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        listView.onRefreshComplete();

        // 不是缓存获取的时候，维护翻页参数
        if (!fromCaceh) {
            // A null current page becomes 0. Cached data skips this block, so a stale cached page
            // number never drives the next request.
            nextPage = detail.getCurrentPage() == null ? 0 : detail.getCurrentPage();
            status = detail.getHasNextPage();
        }
        // 判断是否加载更多
        if (status != null && status.equals(Constants.YesNoFlag.DISABLED) || status == null) {
            listView.setCanLoadMore(false);
            listView.setNoMore(null);
            listView.setLoadMoreVisible(false);
        } else {
            listView.setCanLoadMore(true);
        }

        // This local variable shadows the field, but getAdapter() returns that same lazily created
        // instance.
        SelectTemplateAdapter adapter = getAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRefresh(MGSwipeRefreshListView pullToRefreshListView) {

    }

    /**
     * The same key names both the request and the cache file built in onActivityCreated. If it
     * changed, the cached list saved under the old name would no longer be found.
     */
    public String getRequestType() {
        return "template_list";
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView pullToRefreshListView) {
        // No request is sent when nothing is loaded yet, or when the last template has a null or 0
        // id.
        if (items == null || items.isEmpty()) {
            return;
        }
        TemplatePage.Template last = items.get(items.size() - 1);
        if (last == null || last.getId() == null || last.getId() == 0l) {
            return;
        }
        initHandler();
        // Sends the page number recorded by the last server response, with the same arguments as
        // requestTemplates().
        getRequestManager().queryTemplateLists(getUserId2(), getRequestType(), groupNumber, messageType, nextPage, true, new WeakRefResponseListener(this));
    }

    public ListView getRefreshableListView() {
        return listView.getRefreshableView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        // 从缓存中获取数据显示
        String cacheName = CourseManager.buildCourseFileName(getUserId2(), getRequestType(), groupNumber, "");
        TemplatePage detail = Utility.loadCacheJson(activity, getUserId2(), cacheName, TemplatePage.class);
        if (detail != null) {
            // The cached page is drawn first so rows can appear before the network answers. The
            // true flag keeps it from touching nextPage and status.
            showTemplateList(true, detail);
        }
        // The request is sent even after a cache hit. On a fresh fragment nextPage is still null
        // here.
        requestTemplates();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Results that are not OK, including cancellations, go to the base class untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // Request code 100 comes only from the preview click in onClick. A non-empty "text"
            // result is forwarded unchanged, and the fragment then finishes.
            case 100:
                String json =  data.getStringExtra("text");
                if(!isEmpty(json)) {
                    Intent intent = new Intent();
                    intent.putExtra("text", json);
                    // 回传结果
                    setResultAndFinish(intent);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_img_btn:
            getActivity().onBackPressed();
            break;
            // R.id.value is each row's preview label. createItemView tags it with that row's
            // template.
            case R.id.value:
                TemplatePage.Template tag = (TemplatePage.Template)v.getTag();
                if (tag != null) {
                    Intent intent = NormalActivity.buildTemplateIntent(getActivity(), String.valueOf(tag.getId()), groupNumber, messageType);
                    intent.putExtra("text", tag.toJson());
                    // The template's JSON goes along under "text". The answer comes back through
                    // onActivityResult with request code 100.
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // These arguments must be read here, before onActivityCreated uses them for the cache
            // name and the request. Without arguments both stay null.
            groupNumber = bundle.getString("group_number");
            messageType = bundle.getString("message_type");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Templates with a null id are ignored. Any other template is returned as JSON, and the
        // activity finishes when that JSON is non-empty.
        TemplatePage.Template template = (TemplatePage.Template)parent.getItemAtPosition(position);
        if (template == null || template.getId() == null) {
            return;
        }
        String value = template.toJson();
        if(!isEmpty(value)) {
            Intent data = new Intent();
            data.putExtra("text", value);
            // 回传结果
            setResultAndFinish(data);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.select_eva_template);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        emptyView = view.findViewById(R.id.empty_view);
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // Pull-to-refresh is turned off, which is why onRefresh is empty. Only load-more fetches
        // more data.
        listView.setCanRefresh(false);
        // The adapter is attached while it is still empty. showTemplateList fills it later and
        // calls notifyDataSetChanged.
        listView.setAdapter(getAdapter());
    }

    /**
     * 请求模板列表
     */
    private void requestTemplates() {
        initHandler();
        getRequestManager().queryTemplateLists(getUserId2(), getRequestType(), groupNumber, messageType, nextPage, true, new WeakRefResponseListener(this));
    }

    private CourseManager getRequestManager() {
        // Built once from the application context and reused for the first request and every
        // load-more.
        if (requestManager == null) {
            requestManager = new CourseManager(getActivity().getApplicationContext());
        }
        return requestManager;
    }

    private SelectTemplateAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SelectTemplateAdapter(getActivity());
        }
        return adapter;
    }

    public class SelectTemplateAdapter extends GenericListAdapter<TemplatePage.Template> {

        public SelectTemplateAdapter(Context context) {
            super(context);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            SelectTemplateHolder holder;
            if (convertView == null) {
                holder = new SelectTemplateHolder();
                convertView = getInflater().inflate(R.layout.pref_template_item, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                holder.valueView = (TextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (SelectTemplateHolder) convertView.getTag();
            }
            // The last row (position getCount() - 1) gets the background without a divider.
            UIAction.setBackgroundKeepPadding(convertView, getDividerRes(position));
            TemplatePage.Template template = getItem(position);
            holder.titleView.setText(nullToEmpty(template.getTitle()));
            holder.contentView.setText(nullToEmpty(template.getContent()));
            holder.valueView.setText(R.string.template_preview);
            // Listener and tag are set on every bind because recycled views keep the template of
            // the row they showed before.
            holder.valueView.setOnClickListener(SelectTemplateFragment.this);
            holder.valueView.setTag(template);
            return convertView;
        }

        @Override
        protected int getDividerRes(int position) {
            return position == getCount() - 1 ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_pref_item_divider;
        }

        public class SelectTemplateHolder {
            TextView titleView;
            TextView contentView;
            TextView valueView;
        }
    }
}
