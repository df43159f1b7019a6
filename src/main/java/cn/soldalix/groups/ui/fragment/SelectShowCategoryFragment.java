/*
 * Shows categories in sections and lets the user pick one to open a category screen. onCreate
 * reads the arguments, and onViewCreated sets the title and finds the empty view and root layout.
 * onActivityCreated then shows any cached CategoryResp and sends a fresh request; its response
 * arrives in handleResponse for request id 1280 or 1293. Both the cache and the response go
 * through showCategories, which rebuilds rootLayout through renderSections, so onViewCreated must
 * have run first. A tapped grid item is saved with UserSettings and opens an activity with request
 * code 1, and its RESULT_OK data is passed up through setResultAndFinish.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.CategoryGridView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@FragmentName("SelectShowCategoryFragment")
public class SelectShowCategoryFragment extends BaseResponseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Filled with pairs of a section header and a grid container; it is assigned in onViewCreated
     * and emptied on every non-empty render.
     */
    private LinearLayout rootLayout;

    private View emptyView;

    /**
     * When non-empty it picks the cache file name, is sent as the "extension" request parameter,
     * looks up the screen title, and replaces each category's own extension when an item is
     * tapped.
     */
    private String messageType;

    private String groupNumber;

    private String categoryType;

    private String groupId;

    private String groupName;

    private String groupType;

    private String groupTitle;

    /**
     * Maps each extension to the remark of the first category that carries it; renderSections
     * rebuilds it on each render and uses it for section header text.
     */
    private HashMap<String, String> extensionRemarks;

    /**
     * 展示列表
     */
    private void showCategories(CategoryResp resp) {
        // A null or empty list only shows emptyView and leaves earlier sections in rootLayout; a
        // non-empty list clears rootLayout first, so the cached render and the network render
        // don't stack.
        List<CategoryResp.Category> categories = resp.getCategorys();
        if (categories == null || categories.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            rootLayout.removeAllViews();
            renderSections(categories);
        }
    }

    /**
     * Builds an optional "common" section, then one section per extension, each as a header view
     * followed by a CategoryGridView.
     */
    private void renderSections(List<CategoryResp.Category> allCategories) {
        if (allCategories == null || allCategories.isEmpty()) {
            return;
        }
        List<CategoryResp.Category> commonCategories = new ArrayList<>();
        List<CategoryResp.Category> otherCategories = new ArrayList<>();
        if (extensionRemarks == null) {
            extensionRemarks = new HashMap<>();
        }
        // Cleared so remarks from an earlier render can't title sections of the current one.
        extensionRemarks.clear();
        for (CategoryResp.Category category : allCategories) {
            // A category is common only when the hook allows it and its description is exactly
            // "y"; for example, A(ext x, desc y), B(ext x) and C(ext z) give a common section [A]
            // and then sections x [A, B] and z [C].
            boolean isCommon = isCommonCategoryEnabled()
                    && "y".equals(category.getDescription());
            if (isCommon) {
                commonCategories.add(category);
            } else {
                otherCategories.add(category);
            }
            String extension = category.getExtension();
            String remark = category.getRemark();
            // Only the first remark seen for an extension is kept, so later categories with
            // another remark don't change the header.
            if (!extensionRemarks.containsKey(extension)) {
                extensionRemarks.put(extension, remark);
            }
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (!commonCategories.isEmpty()) {
            // 渲染"通用分类"标题
            View headerView = inflater.inflate(R.layout.list_section_item, rootLayout, false);
            TextView titleView = (TextView) headerView.findViewById(R.id.section_title);
            titleView.setText(R.string.v_show_common_category);
            rootLayout.addView(headerView);
            // 渲染通用分类的GridView
            View gridContainer = inflater.inflate(R.layout.category_grid_view, rootLayout, false);
            CategoryGridView gridView = (CategoryGridView) gridContainer.findViewById(R.id.grid_view);
            gridView.setInScrollContainer(true);
            bindGridView(gridView, commonCategories);
            rootLayout.addView(gridContainer);
        }
        // 按extension分组全部分类
        LinkedHashMap<String, List<CategoryResp.Category>> extensionsCategories = new LinkedHashMap<>();
        for (CategoryResp.Category category : allCategories) {
            String extension = category.getExtension();
            if (!extensionsCategories.containsKey(extension)) {
                extensionsCategories.put(extension, new ArrayList<CategoryResp.Category>());
            }
            extensionsCategories.get(extension).add(category);
        }
        // 按分组渲染每一组
        if (extensionsCategories.isEmpty()) {
            return;
        }
        for (Map.Entry<String, List<CategoryResp.Category>> entry : extensionsCategories.entrySet()) {
            String ext = entry.getKey();
            List<CategoryResp.Category> list = entry.getValue();
            if (list == null || list.isEmpty()) {
                continue;
            }

            // 渲染分组标题
            View headerView = inflater.inflate(R.layout.list_section_item, rootLayout, false);
            // Every extension was put into extensionRemarks in the first loop, so the header gets
            // the remark text, or an empty string when the remark is null.
            if (extensionRemarks != null && extensionRemarks.containsKey(ext)) {
                TextView titleView = (TextView) headerView.findViewById(R.id.section_title);
                titleView.setText(StringUtils.nullToEmpty(extensionRemarks.get(ext)));
            }
            rootLayout.addView(headerView);

            // 渲染分组对应的GridView
            View gridContainer = inflater.inflate(R.layout.category_grid_view, rootLayout, false);
            CategoryGridView gridView = (CategoryGridView) gridContainer.findViewById(R.id.grid_view);
            gridView.setInScrollContainer(true);
            bindGridView(gridView, list);
            rootLayout.addView(gridContainer);
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * 处理网络数据交换结果
     *
     * @param response 网络数据交换结果
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void handleResponse(Response response) {
        // Skips the response when the fragment is no longer attached, because rendering inflates
        // views through getActivity().
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 1280:
                // Both request ids share one branch; a missing body or a code other than 1 is
                // ignored, so anything already shown from the cache stays.
                case 1293: {
                    Object data = response.getData();
                    if (data != null) {
                        CategoryResp resp = (CategoryResp) data;
                        if (resp.getCode() == 1) {
                            showCategories(resp);
                        }
                    }
                }
                break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }


    /**
     * Gives every grid the column count from getGridColumns and this fragment as the item-click
     * listener, so taps from every section reach onItemClick.
     */
    protected void bindGridView(CategoryGridView gridView, List<CategoryResp.Category> categories) {
        gridView.setCategories(categories, getGridColumns(), this);
    }


    /**
     * Overridable layout, which must contain the views R.id.empty_view and R.id.root_view that
     * onViewCreated looks up.
     */
    protected int getLayoutId() {
        return R.layout.select_show_category;
    }

    /**
     * Overridable column count for every section grid, three here.
     */
    protected int getGridColumns() {
        return 3;
    }

    /**
     * When an override returns false, no common section is built and each category appears only
     * under its extension.
     */
    protected boolean isCommonCategoryEnabled() {
        return true;
    }


    /**
     * 当 Activity 的 onCreate() 操作结束返回时调用。
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 先获取缓存
        String userId = getUserId2();
        // The cache file name includes groupNumber and messageType only when messageType is set,
        // so with and without a message type the screen reads different cache files.
        String file;
        if (!StringUtils.isEmpty(messageType)) {
            file = CategoryLogic.buildCategoryFileName(userId, groupNumber, null, categoryType, null, null, null, messageType);
        } else {
            file = CategoryLogic.buildCategoryFileName(userId, null, null, categoryType, null, null, null, null);
        }
        // The cached copy is shown at once if its code is 1; the network response later replaces
        // it through handleResponse.
        CategoryResp sr = Utility.loadCacheJson(getActivity(), userId, file, CategoryResp.class);
        if (sr != null && sr.getCode() == 1) {
            showCategories(sr);
        }
        // 发出请求
        initHandler();
        // For example, groupNumber "g1", no "category_type" argument and no messageType give
        // {groupId: g1, ts: 0, type: 78}; the "ts" of 0 is always sent.
        Map<String, String> map = new HashMap<>();
        if (!StringUtils.isEmpty(groupNumber)) {
            map.put("groupId", groupNumber);
        }
        map.put("ts", String.valueOf(0L));
        if (!StringUtils.isEmpty(categoryType)) {
            map.put("type", categoryType);
        }
        if (!StringUtils.isEmpty(messageType)) {
            map.put("extension", messageType);
        }
        CategoryLogic cl = new CategoryLogic(getActivity().getApplicationContext());
        // The response comes back through handleResponse; the listener holds this fragment only
        // weakly.
        cl.requestNewCategoryListByMap(map, userId, 0L, categoryType,true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from onItemClick; on RESULT_OK its data is handed straight to
        // setResultAndFinish, and every other result goes to the superclass.
        if (isAdded()) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 1:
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
     * 当 Activity 被调用时调用的 onCreate(Bundle) 。
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() must not be null here, because it is read without a check.
        groupNumber = bundle.getString("group_number");
        if (bundle.containsKey("message_type")) {
            messageType = bundle.getString("message_type");
        }
        if (bundle.containsKey("category_type")) {
            categoryType = bundle.getString("category_type");
        } else {
            // Without a "category_type" argument the type defaults to "78", which is used both in
            // the cache file name and in the request.
            categoryType = "78";
        }
        groupId = bundle.getString("group_id");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        if (!StringUtils.isEmpty(messageType)) {
            // The app record found for this user and messageType gives its name as groupTitle,
            // which onViewCreated uses in the screen title.
            ContentQueries.AppRecord ar = ContentQueries.AppRecord.findByUserAndType(getActivity(), getUserId2(), messageType);
            if (ar != null) {
                groupTitle = ar.getName();
            }
        }
    }

    /**
     * 当有点击事件被发送到这个视图。这允许这个意见来响应点击。
     * <p/>
     * v 被点击的视图
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * 当 AdapterView 单击（触摸）的子视图中项目。
     * <p/>
     * 父 The AdapterView 中 itemClick 发生的地方。
     * 查看 The applicator(view) 项单击(在您的数据适配器中)。
     * 位置 The position of the applicator 在 AdapterView 中的数据。
     * id The row id of the applicator。
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items without an id are ignored; the extension passed on is messageType when it is set,
        // otherwise the category's own, and an empty result stops the tap.
        CategoryResp.Category cg = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (cg == null || cg.getId() == null) {
            return;
        }
        String ext ;
        if (StringUtils.isEmpty(messageType)) {
            ext = cg.getExtension();
        } else {
            ext = messageType;
        }
        if (StringUtils.isEmpty(ext)) {
            return;
        }
        Intent intent = NormalActivity.createCategoryIntent(getActivity(), groupId, groupNumber,
                groupName, groupType, ext, cg.toJson());
        // The choice is saved for this user, group and extension before the screen opens, with
        // request code 1 so onActivityResult can forward its result.
        UserSettings.setCategory(getActivity(), getUserId2(), groupNumber, ext, cg);
        startActivityForResult(intent, 1);
    }

    /**
     * 视图创建完成后调用。
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the generic title when no app record name was found, otherwise formats the name
        // into R.string.v_show_item_fmt.
        if (StringUtils.isEmpty(groupTitle)) {
            UIAction.setFragmentTitleRes(this, R.string.v_show_select_item_title);
        } else {
            UIAction.setFragmentTitle(this, getString(R.string.v_show_item_fmt, StringUtils.nullToEmpty(groupTitle)));
        }
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        emptyView = view.findViewById(R.id.empty_view);
        rootLayout = (LinearLayout) view.findViewById(R.id.root_view);
    }

}
