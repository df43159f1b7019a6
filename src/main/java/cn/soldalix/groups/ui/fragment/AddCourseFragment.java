/*
 * Lists categories one level at a time so the user can drill down to create or join a course or
 * class. onActivityCreated first shows any cached category list, then asks CategoryLogic for a
 * fresh one, passing the cache timestamp as version. The reply comes back through handleResponse
 * and refills the same adapter. A row click opens either the next creation step or the join
 * screen, both with the same request code, and a successful result goes back through handleResult.
 * Subclasses change the flow through the protected hooks.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.AddCourse;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CategoryAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 创建课程/班级基类
 */
@FragmentName("AddCourseFragment")
public class AddCourseFragment extends PlainListFragment {

    /**
     * Category type from the arguments; onItemClick maps it to the type of the next step.
     */
    private String type;
    private String title;
    /**
     * Parent category id from the arguments; when empty, the top-level list is requested instead
     * of the children of a parent.
     */
    private String categoryId;
    /**
     * Row picked last in onItemClick, kept for subclasses once the next screen returns.
     */
    protected CategoryResp.Category selectedCategory;
    private CategoryLogic courseLogic;
    private CategoryAdapter2 categoryAdapter;

    /**
     * Read from the arguments with false as default; this class itself never reads it, so it is
     * there for subclasses.
     */
    protected boolean submitEnabled;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, since every value below is read
        // from it without a null check.
        Bundle bundle = getArguments();
        type = bundle.getString("type");
        categoryId = bundle.getString("category_id");
        title = bundle.getString("title");
        submitEnabled = bundle.getBoolean("submit_enable", false);
    }

    /**
     * Replaces the adapter's rows and redraws; callers skip null or empty lists, so a cached list
     * stays visible.
     */
    private void showCategories(List<CategoryResp.Category> children) {
        getCategoryAdapter().setItems(children);
        getCategoryAdapter().notifyDataSetChanged();
    }

    /**
     * Built lazily and given the application context rather than the activity.
     */
    private CategoryLogic getCourseLogic() {
        if (courseLogic == null) {
            courseLogic = new CategoryLogic(getActivity().getApplicationContext());
        }
        return courseLogic;
    }

    protected Intent createCourseIntent(Context context, String type) {
        return AddCourse.newIntent(getActivity(), type);
    }

    /**
     * The title combines this fragment's own title field with the category name, or an empty
     * string if the name is null. The category id goes to the next screen, started with the same
     * request code as the creation path so onActivityResult handles both.
     */
    protected void startJoinCourse(Intent joinCourseIntent, String title, CategoryResp.Category category) {
        String joinTitle = getString(R.string.join_course_title_fmt, this.title, StringUtils.nullToEmpty(category.getName()));
        startActivityForResult(NormalActivity.createCategoryTitleIntent2(getActivity(), String.valueOf(category.getId()), joinTitle), 24576);
    }

    /**
     * Empty hook called in onItemClick before the intent is filled, so subclasses can add extras
     * for the next step.
     */
    protected void onIntentPrepared(Intent intent, String type, String categoryId) {
    }

    /**
     * A course or class was created or joined further down the chain: hands the result back to
     * the screen that opened this one.
     */
    protected void handleResult(Intent data) {
        setResultAndFinish(data);
    }

    /**
     * Puts only the category name as title, with null becoming empty; subclasses may override to
     * add more.
     */
    protected void fillCourseIntent(Intent intent, String type, String title, String name) {
        AddCourse.putTitle(StringUtils.nullToEmpty(name), intent);
    }

    @Override
    protected void handleResponse(Response response) {
        // The listener holds the fragment weakly and the reply can arrive after it is detached, so
        // no views are touched then.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Both category list replies are handled alike and end the progress shown in
            // onActivityCreated.
            case 1280:
            case 1281:
                dismissProgress();
                CategoryResp cr = (CategoryResp) response.getData();
                // Code 1 counts as success. An empty list leaves the cached rows in place, and any
                // other code shows the response error.
                if (cr != null && cr.getCode() == 1) {
                    List<CategoryResp.Category> children = cr.getCategorys();
                    if (children != null && !children.isEmpty()) {
                        showCategories(children);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    protected String getType() {
        return type;
    }

    protected String getCategoryId() {
        return categoryId;
    }

    protected CategoryAdapter2 getCategoryAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter2(getActivity());
        }
        return categoryAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId();
        String id = getCategoryId();
        String type = getType();

        // Stays zero when no cache exists or the cache has no timestamp, so the first request asks
        // for the whole list.
        long version = 0;
        // The cache file name includes the parent id only when one was given, matching the choice
        // between the two requests below.
        CategoryResp cr = Utility.loadCacheJson(getActivity().getApplicationContext(), userId,
                StringUtils.isEmpty(id) ? CategoryLogic.buildCategoryFileName(userId, null, null, type, null, null, null, null) :
                        CategoryLogic.buildCategoryFileName(userId, null, id, type, null, null, null, null),
                CategoryResp.class);
        if (cr != null) {
            if (cr.getTs() != null) {
                version = cr.getTs();
            }
            List<CategoryResp.Category> children = cr.getCategorys();
            if (children != null && !children.isEmpty()) {
                showCategories(children);
            }
        }
        // Dismissed in handleResponse once the reply arrives.
        showProgress();
        if (StringUtils.isEmpty(id)) {
            getCourseLogic().requestCategoryList(userId, version, type,
                    new WeakRefResponseListener(this));
        } else {
            getCourseLogic().requestParentCategoryListByType(userId, version, type, id,
                    true /*包含父类*/, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled results, or results with no data, go to the superclass.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 24576:
                    handleResult(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Header rows come before adapter rows, so a click on a header gives a negative index
            // and is ignored; getItemAtPosition below still takes the raw position.
            int posKey = position - ((ListView) parent).getHeaderViewsCount();
            if (posKey < 0) {
                return;
            }
        }
        Object obj = parent.getItemAtPosition(position);
        if (obj != null) {
            CategoryResp.Category category = (CategoryResp.Category) obj;
            if (category.getId() == null) {
                return;
            }
            // Parent type maps to the next step's type: 5 or any unlisted type gives 7, 7 gives 8,
            // 8 gives 9, and 47 gives 48.
            String nextType = "7";
            String parentType = getType();
            if ("5".equals(parentType)) {
                nextType = "7";
            } else if ("7".equals(parentType)) {
                nextType = "8";
            } else if ("8".equals(parentType)) {
                nextType = "9";
            } else if ("47".equals(parentType)) {
                nextType = "48";
            }

            selectedCategory = category;
            // Example: parent type 8 gives next type 9, so the join screen opens. Parent type 48
            // also joins, even though its next type stays 7. Every other parent gets a creation
            // screen of the next type.
            if ("9".equals(nextType) || "48".equals(parentType)) { // 加入班级或加入亲子
                startJoinCourse(null, title, category);
            } else {
                Intent intent = createCourseIntent(getActivity(), nextType);
                onIntentPrepared(intent, nextType, String.valueOf(category.getId()));
                fillCourseIntent(intent, nextType, title, category.getName());
                // The chosen category becomes the parent id for the next screen.
                AddCourse.putCategoryId(String.valueOf(category.getId()), intent);

                // Nothing starts when createCourseIntent gave no intent.
                if (intent != null) {
                    startActivityForResult(intent, 24576);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
        // The adapter is attached here, before onActivityCreated fills it from cache, so cached
        // rows show at once.
        listView.setAdapter(getCategoryAdapter());
    }

}
