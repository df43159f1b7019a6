/*
 * Course catalog screen that lists a course version's categories and lets the user join or leave
 * the course. onActivityCreated shows the cached list for the category ID from the arguments, then
 * requests a fresh list, passing the cached timestamp. handleResponse applies reply 1282 to the
 * list and keeps the first group relation, which must be present before the exit option is
 * offered. Items are clickable only when the data marks the user as joined. A successful reply
 * 2816 or 2817 finishes the screen with an empty result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程目录
 */
@FragmentName(value = "CourseCatalogFragment")
public class CourseCatalogFragment extends PlainListFragment implements OptionsDialog.OnItemSelectListener {

    private CategoryAdapter categoryAdapter;
    private CategoryLogic requestHelper;
    private OptionsDialog actionDialog;
    private GroupRelationInfo relationInfo;
    private String title;
    private String categoryId;

    /**
     * 更新表
     *
     * @param isJoin 为1时显示箭头并可点击条目
     * @param ret    数据
     */
    private void updateList(int isJoin, List<Category> ret) {
        // isJoin 1 shows arrows and enables item clicks; any other value hides arrows and detaches
        // the click listener. A null or empty list keeps both the current items and the current
        // listener.
        CategoryAdapter adapter = getCategoryAdapter();
        boolean arrow = 1 == isJoin;
        adapter.setShowArrow(arrow);
        if (ret != null && !ret.isEmpty()) {
            adapter.setItems(ret);
            if (arrow) {
                listView.setOnItemClickListener(this);
            } else {
                listView.setOnItemClickListener(null);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * 显示“退出课程”菜单
     */
    private void showExitDialog() {
        // The dialog is built once with option 0 (exit) and option 1 (cancel), and is not shown
        // again while already visible.
        if (actionDialog == null || !actionDialog.isShowing()) {
            if (actionDialog == null) {
                actionDialog = new OptionsDialog(getActivity());
                actionDialog.setItemListener(this);
                actionDialog.addResItem(0, R.string.exit_course);
                actionDialog.addResItem(1, R.string.cancel);
            }
            actionDialog.show();
        }
    }

    @Override
    protected void handleResponse(Response r) {
        if (!isAdded()) {
            return;
        }
        switch (r.getRequestInfo().getRequestId()) {
            case 1282:
                CategoryResp resp = (CategoryResp) r.getData();
                if (resp != null && resp.getCode() == 1) {
                    // A missing isJoin counts as joined (1).
                    int isJoin = resp.getIsJoin() != null ? resp.getIsJoin() : 1;
                    List<Category> ret = resp.getCategorys();
                    // An empty category list leaves both the list and relationInfo unchanged.
                    if (ret != null && !ret.isEmpty()) {
                        List<GroupRelationInfo> groupRelationInfos = resp.getRelations();
                        if (groupRelationInfos != null && !groupRelationInfos.isEmpty()) {
                            relationInfo = groupRelationInfos.get(0);
                        }
                        updateList(isJoin, ret);
                    }
                } else {
                    UIAction.showResponseError(this,getActivity(),r,0);
                }
                break;
            case 2816:
            case 2817:
                // The progress shown while exiting is dismissed on either reply, whether it
                // succeeded or not.
                dismissProgress();
                GroupResp resp1 = (GroupResp) r.getData();
                if (resp1 != null && resp1.getCode() == 1) {
                    setResultAndFinish(new Intent());
                }else {
                    UIAction.showResponseError(this,getActivity(),r,0);
                }
                break;
            default:
                super.handleResponse(r);
                break;
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        switch (item.getId()) {
            // Exit needs the relation's ts; without relationInfo or its ts nothing is sent and no
            // progress appears.
            case 0:
                if (relationInfo != null) {
                    Long ts = relationInfo.getTs();
                    if (ts != null) {
                        initHandler();
                        new CourseManager(getActivity().getApplicationContext()).joinCourse(getUserId2(), ts, new WeakRefResponseListener(this));
                        showProgress(R.string.group_info_exiting, false);
                    }
                }
                break;
        }
    }

    /**
     * 懒加载分类请求对象
     */
    protected CategoryLogic getCategoryLogic() {
        if (requestHelper == null) {
            requestHelper = new CategoryLogic(getActivity().getApplicationContext());
        }
        return requestHelper;
    }

    protected CategoryAdapter getCategoryAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(getActivity());
        }

        return categoryAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String currentUserId = getUserId2();
        // The cache file name is built from the user ID, kind "9" and categoryId, and the same
        // kind and ID go into the request below.
        String fileName = CategoryLogic.buildCategoryFileName(currentUserId, null, null, "9", null, categoryId, null, null);
        CategoryResp resp = Utility.loadCacheJson(getActivity(), currentUserId,
                fileName, CategoryResp.class);
        // ts stays 0 without a cache. Unlike the reply path, cached data is applied without
        // checking its code.
        long ts = 0;
        if (resp != null) {
            if (resp.getTs() != null) {
                ts = resp.getTs();
            }
            int isJoin = resp.getIsJoin() != null ? resp.getIsJoin() : 1;
            ArrayList<Category> ret = resp.getCategorys();
            List<GroupRelationInfo> groupRelationInfos = resp.getRelations();
            if (groupRelationInfos != null && !groupRelationInfos.isEmpty()) {
                relationInfo = groupRelationInfos.get(0);
            }
            updateList(isJoin, ret);
        }
        initHandler();
        getCategoryLogic().requestCategoryListByVersionId(currentUserId, ts, "9", categoryId, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // Joining sends a single status entry with status "1" for this user and version.
            // getUserId2 must parse as a long, or parseLong throws NumberFormatException.
            CourseDetailResp.CourseStatus courseStatus = new CourseDetailResp.CourseStatus();
            courseStatus.setUserId(Long.parseLong(getUserId2()));
            courseStatus.setVersionId(categoryId);
            courseStatus.setStatus("1");
            ArrayList<CourseDetailResp.CourseStatus> list = new ArrayList<CourseDetailResp.CourseStatus>();
            list.add(courseStatus);
            new CourseManager(getActivity().getApplicationContext()).joinCourses(getUserId2(), list, new WeakRefResponseListener(this));
        }else if (id == R.id.title_right_img_btn) {
            // The exit menu is offered only after a relation has arrived, from the cache or from a
            // reply.
            if (relationInfo != null) {
                showExitDialog();
            }
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        categoryId = bundle.getString("category_id");
        title = bundle.getString("title");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is cleared in both onDestroyView and onDestroy; setting it to null makes the
        // second call a no-op.
        if (actionDialog != null) {
            actionDialog.clear();
            actionDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionDialog != null) {
            actionDialog.clear();
            actionDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Positions count header views first, so a click on a header is ignored. E.g. with one
            // header, position 0 is the header and position 1 is the first category.
            int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
            if (position - headerViewsCount < 0) {
                return;
            }
        }
        Category category = (Category) parent.getItemAtPosition(position);
        if (category != null && category.getId() != null) {
            // Opens the category by passing its ID as a string together with its name.
            startActivity(NormalActivity.createCategoryTitleIntent(getActivity(), String.valueOf(category.getId()), category.getName()));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));
        // The same lazily created adapter is filled later by updateList in onActivityCreated and
        // handleResponse.
        listView.setAdapter(getCategoryAdapter());
    }
}
