/*
 * Lists the categories for the schools named in the "schoolIds" argument, grouped under section
 * headers, and forwards a chosen category to the next screen. onCreate reads the arguments, and
 * onActivityCreated attaches the adapter and requests the list. handleResponse passes the
 * categories to showCategories, which flattens them into one list with a made-up header entry
 * before each group. The adapter treats any entry without both an id and a school id as a disabled
 * header. Tapping a real category opens NormalActivity's group screen with request code 1, and its
 * OK result is returned unchanged as this fragment's result.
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
import cn.soldalix.groups.logic.ScanManager;
import cn.soldalix.groups.logic.transport.data.ScanResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FragmentName("SelectVScreenCategoryFragment")
public class SelectVScreenCategoryFragment extends PlainListFragment implements View.OnClickListener {

    /**
     * Required: when it is missing or empty, onCreate calls closeSelf.
     */
    private String clientId;
    private String schoolIds;
    /**
     * Passed on to the group screen. It stays null when schoolIds is empty.
     */
    private String status;
    private CategoryListAdapter categoryAdapter;

    /**
     * 显示分类列表
     *
     * @param categories 分类列表
     */
    private void showCategories(List<CategoryResp.Category> categories) {
        // Starts empty, so a null or empty input clears the items the adapter showed before.
        List<CategoryResp.Category> datas = new ArrayList<>();

        CategoryListAdapter adapter = getCategoryAdapter();

        if (categories != null && !categories.isEmpty()) {
            // LinkedHashMap keeps the groups in order of first appearance. For example, A(X),
            // B(Y), C(X) becomes X, A, C, Y, B.
            LinkedHashMap<String, ArrayList<CategoryResp.Category>> map = new LinkedHashMap<>();
            for (CategoryResp.Category c : categories) {
                String extension = c.getExtension();
                if (!map.containsKey(extension)) {
                    ArrayList<CategoryResp.Category> tmp = new ArrayList<>();
                    map.put(extension, tmp);
                }

                // A null extension is a valid key here, and its header shows empty text.
                map.get(extension).add(c);
            }

            if (map.isEmpty()) {
                adapter.setItems(datas);
                adapter.notifyDataSetChanged();
                return;
            }
            Set<Map.Entry<String, ArrayList<CategoryResp.Category>>> set = map.entrySet();
            for (Map.Entry<String, ArrayList<CategoryResp.Category>> e : set) {
                // 扩展字段的小标题
                String extend = e.getKey();
                ArrayList<CategoryResp.Category> subCategories = e.getValue();
                if (subCategories == null || subCategories.isEmpty()) {
                    continue;
                }

                // This entry has only a name, with no id or school id, so the adapter types it as
                // a header.
                CategoryResp.Category category = new CategoryResp.Category();
                category.setName(extend);
                datas.add(category);

                datas.addAll(subCategories);
            }

            adapter.setItems(datas);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(datas);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Created lazily, so onActivityCreated and showCategories share one instance whatever order
     * they run in.
     */
    private CategoryListAdapter getCategoryAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryListAdapter(getActivity());
        }
        return categoryAdapter;
    }

    @Override
    protected int getTitleResId() {
        return R.string.scan_v_screen_category_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CategoryListAdapter adapter = getCategoryAdapter();

        listView.setAdapter(adapter);
        initHandler();
        ScanManager scanManager = new ScanManager(getActivity().getApplicationContext());
        // The reply arrives in handleResponse as request 10759.
        scanManager.requestCategoryList(schoolIds, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        int reqType = r.getRequestId();
        switch (reqType) {
            case 10759:
                ScanResp shoolNoticePublish = (ScanResp) response.getData();
                // A code of 1 counts as success. Anything else, including a null body, is reported
                // through showResponseError.
                if (shoolNoticePublish != null && shoolNoticePublish.getCode() == 1) {
                    showCategories(shoolNoticePublish.getCategories());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1:
                // The group screen's result intent is passed up unchanged.
                setResultAndFinish(data);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is used with no null check.
        clientId = bundle.getString("clientId");
        if (StringUtils.isEmpty(clientId)) {
            // After closeSelf it returns early, so schoolIds and status stay unread.
            closeSelf();
            return;
        }

        schoolIds = bundle.getString("schoolIds");
        if (StringUtils.isEmpty(schoolIds)) {
            // An empty schoolIds leaves status null, but onActivityCreated still sends the request
            // with it.
            return;
        }
        status = bundle.getString("status");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the ListView header views are handled here. Header positions go to the
        // base class.
        if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);

            if (category != null) {
                // Only entries with both ids open the group screen, and the ids are sent as
                // strings.
                if (category.getId() != null && category.getSchoolId() != null) {
                    String schoolIdStr = String.valueOf(category.getSchoolId());
                    String idstr = String.valueOf(category.getId());
                    startActivityForResult(NormalActivity.buildSrGroupIntent(getActivity(), clientId, schoolIdStr, idstr, status), 1);
                }
            }
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    /**
     * Shows two row types, section headers and categories, picked per position by getItemViewType.
     */
    public class CategoryListAdapter extends SectionedListAdapter {
        private final LayoutInflater inflater;

        public CategoryListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int type) {
            // A recycled convertView always has the same type as the position, because
            // getViewTypeCount and getItemViewType keep the types apart. That is why each holder
            // cast from the tag matches.
            CategoryResp.Category c = (CategoryResp.Category) getItem(position);
            switch (type) {
                case 0: {
                    SectionHeaderHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new SectionHeaderHolder();
                        holder.sectionTitleText = (TextView) convertView.findViewById(R.id.section_title);
                        convertView.setTag(holder);
                    } else {
                        holder = (SectionHeaderHolder) convertView.getTag();
                    }
                    holder.sectionTitleText.setText(StringUtils.nullToEmpty(c.getName()));
                }
                break;

                case 1: {
                    ItemViewHolder holder;

                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        holder = new ItemViewHolder();
                        holder.bindViews(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (ItemViewHolder) convertView.getTag();
                    }
                    holder.keyText.setText(StringUtils.nullToEmpty(c.getName()));
                }
                break;
            }
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headers are disabled, so they never register as clickable rows.
            return getItemViewType(position) != 0;
        }

        @Override
        public int getItemViewType(int position) {
            CategoryResp.Category c = (CategoryResp.Category) getItem(position);
            // Any entry lacking an id or a school id is typed as a header, including a real
            // category that has no school id.
            return (c.getId() != null && c.getSchoolId() != null) ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two cases, 0 and 1, handled in createItemView.
            return 2;
        }
    }
}
