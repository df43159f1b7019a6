/*
 * Shows the detail of one exam arrangement message, identified by the "msg_id" and "group_number"
 * arguments. Two header rows show the exam name and its date range. Below them, categories are
 * flattened so that each top-level category becomes a name-only heading row followed by its
 * children. onActivityCreated first renders any cached copy of the response and then requests a
 * fresh one. The reply comes back through handleResponse under request id 1300 and goes through
 * the same renderResult. Tapping a child either opens its image or opens
 * TestingArrangeTableFragment for it.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.adapter.PreferenceAdapter;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 考试安排---明细
 */
@FragmentName(value = "TestingArrangeFragment")
public class TestingArrangeFragment2 extends PrefListFragment implements
        PreferenceAdapter.ViewTypeProvider,
        PreferenceAdapter.TitleProvider,
        PreferenceAdapter.SubtitleProvider {

    /**
     * Message id from the arguments; part of both the cache key and the detail request.
     */
    private String msgId;
    /**
     * Value views of the two header rows, captured in addHeaders during onViewCreated and filled
     * by renderResult.
     */
    private TextView headerValueView;
    private TextView footerValueView;
    private PreferenceAdapter adapter;
    private String groupNumber;
    /**
     * Created on first use by getCategoryLogic and reused for later requests.
     */
    private CategoryLogic service;

    /**
     * 渲染结果
     *
     * @param response 响应消息
     */
    private void renderResult(CategoryResp response) {
        // Called for both the cached and the network copy; a null response or any code other than
        // 1 leaves the current content as it is.
        if (response == null || response.getCode() != 1) {
            return;
        }
        headerValueView.setText(StringUtils.nullToEmpty(response.getTitle()));

        String startDate = StringUtils.nullToEmpty(response.getStartDate());
        // When parseDate returns null the raw text is shown as is; otherwise it is reformatted as
        // a short month-day string. The end date below is handled the same way.
        Date tempDate = DateTimeUtil.parseDate(getActivity(), startDate);
        if (tempDate != null) {
            startDate = DateTimeUtil.formatMonthDayShort(getActivity(), tempDate);
        }

        String endDate = StringUtils.nullToEmpty(response.getEndDate());
        tempDate = DateTimeUtil.parseDate(getActivity(), endDate);
        if (tempDate != null) {
            endDate = DateTimeUtil.formatMonthDayShort(getActivity(), tempDate);
        }

        footerValueView.setText(getString(R.string.testing_arrage_test_time_extent, startDate, endDate));
        List<CategoryResp.Category> items = response.getDatas2();
        // With no categories the header texts are still updated, but the list keeps what it had.
        if (items == null || items.isEmpty()) {
            return;
        }
        List<CategoryResp.Category> list = new ArrayList<CategoryResp.Category>();
        for (CategoryResp.Category root : items) {
            // The heading row copies only name and id from the root, and the root's children
            // follow it in order. Example: roots [R1 with children a, b; R2 with c] give [R1, a,
            // b, R2, c].
            CategoryResp.Category c = new CategoryResp.Category();
            c.setName(root.getName());
            c.setId(root.getId());
            list.add(c);
            list.addAll(root.getDatas());
        }
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取网络
     */
    private CategoryLogic getCategoryLogic() {
        if (service == null) {
            // Built on the application context rather than on the activity itself.
            service = new CategoryLogic(getActivity().getApplicationContext());
        }
        return service;
    }

    private void addHeaders() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // First header: the exam name, with the arrow hidden.
        View header = inflater.inflate(R.layout.pref_item_a, listView, false);
        header.findViewById(R.id.arrow).setVisibility(View.GONE);
        TextView keyView = (TextView) header.findViewById(R.id.key);
        headerValueView = (TextView) header.findViewById(R.id.value);
        keyView.setText(getString(R.string.testing_arrage_test_name));

        listView.addHeaderView(header);

        // The second row is also added as a header, directly under the exam name, and carries the
        // date range; its background drops the divider.
        View footer = inflater.inflate(R.layout.pref_item_a, listView, false);
        footer.findViewById(R.id.arrow).setVisibility(View.GONE);
        keyView = (TextView) footer.findViewById(R.id.key);
        keyView.setText(R.string.testing_arrage_test_time);
        footerValueView = (TextView) footer.findViewById(R.id.value);
        footer.setBackgroundResource(R.drawable.bg_pref_item_divider_none);

        listView.addHeaderView(footer);
    }

    @Override
    protected int getTitleRes() {
        return R.string.testing_arrage_title;
    }

    @Override
    public int getViewType(int position) {
        CategoryResp.Category item = (CategoryResp.Category) adapter.getItem(position);
        // Rows whose extension is set get view type 1, all others 0.
        return item.getExtension() != null ? 1 : 0;
    }

    @Override
    public String getTitle(int position) {
        CategoryResp.Category item = (CategoryResp.Category) adapter.getItem(position);
        return StringUtils.nullToEmpty(item.getName());
    }

    @Override
    public String getSubtitle(int position) {
        CategoryResp.Category item = (CategoryResp.Category) adapter.getItem(position);
        String subtitle = "";

        // An image value takes priority over table data when choosing the subtitle; rows with
        // neither get an empty one.
        if (!StringUtils.isEmpty(item.getValue())) {
            subtitle = getString(R.string.select_images_title);
        } else if (!StringUtils.isEmpty(item.getData())) {
            subtitle = getString(R.string.testing_arrange_table);
        }
        return subtitle;
    }

    @Override
    protected void handleResponse(Response response) {
        // The reply can arrive after the fragment is detached, and renderResult's getString and
        // getActivity calls need an attached fragment.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Only request 1300, the arrangement detail, is handled here; other replies go to the base
        // class.
        switch (requestId) {
            case 1300:
                CategoryResp t = (CategoryResp) response.getData();
                renderResult(t);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new PreferenceAdapter(getActivity());
        adapter.setViewTypeProvider(this);
        adapter.setItemLayout(R.layout.pref_item_a);
        adapter.setTitleProvider(this);
        adapter.setSubtitleProvider(this);
        listView.setAdapter(adapter);

        // Creates the service before the cache lookup and the request below.
        getCategoryLogic();

        // The cache key is built from user, group and message id. A cached copy is rendered right
        // away so the list is filled while the request is in flight.
        String key = CategoryLogic.buildCategoryFileName(getUserId2(), groupNumber, null,
                null, null, msgId, null, null);
        CategoryResp c = Utility.loadCacheJson(getActivity(), getUserId2(), key, CategoryResp.class);
        if (c != null) {
            renderResult(c);
        }

        showLoading();

        // The listener wraps this fragment so the reply reaches handleResponse.
        WeakRefResponseListener listener = new WeakRefResponseListener(this);
        getCategoryLogic().requestTestingArrangeDetail(getUserId2(), groupNumber, msgId, 0L, listener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            msgId = args.getString("msg_id");
            groupNumber = args.getString("group_number");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // A negative index means a header row was tapped, and those carry no category.
            int index = position - listView.getHeaderViewsCount();
            if (index < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        String value = category.getValue();
        String tmp = category.getData();
        // A row with an image URL in value opens the image viewer on a one-image list at index 0;
        // otherwise a row with data opens the table fragment.
        if (value != null) {
            ViewImage image = new ViewImage();
            ArrayList<ViewImage> images = new ArrayList<ViewImage>();
            image.setUrl(value);
            images.add(image);
            Intent intent = ViewImages.createImageListIntent(getActivity(), images, 0);
            startActivity(intent);
        } else if (tmp != null) {
            Intent intent = NormalActivity.newFragmentIntent((Context) getActivity(), String.valueOf(category.getId()),
                    groupNumber, category.getName(), (HashMap) null, TestingArrangeTableFragment.class);
            // The category id is also put under "exam_roow_id", the key
            // TestingArrangeTableFragment reads as its exam room id.
            intent.putExtra("exam_roow_id", String.valueOf(category.getId()));
            startActivity(intent);
        }
    }

    /**
     * 初始化
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The headers must exist before onActivityCreated sets the adapter and renderResult fills
        // their value views.
        addHeaders();
    }
}
