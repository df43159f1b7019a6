/*
 * Chapter tab for resource browsing that picks its data source from the "resource_model" and
 * "group_type" arguments. For resource model "1", or for group type "20" with a version set, it
 * shows cached categories first and then requests fresh ones; otherwise loading falls back to
 * ChapterTabFragment. A host ResourceMainTabFragment set through setHostFragment receives item
 * clicks and adds filter extras to outgoing intents. updateCourse reloads only when the version
 * changes.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("ResourceChapterFragment")
public class ResourceChapterFragment extends ChapterTabFragment {

    /**
     * May stay null; dispatchIntent and onItemClick then do nothing.
     */
    private ResourceMainTabFragment listener;

    protected String resourceModel;
    private String groupType;

    /**
     * Three cases in order: resource model "1" loads parent categories by subject with type "28";
     * group type "20" loads chapters by version; anything else uses the superclass loader.
     */
    @Override
    protected void loadCategories(final String versionId, String subjectId) {
        String userId = getUserId2();
        if ("1".equals(resourceModel)) {
            String k = CategoryLogic.buildCategoryFileName(userId, null, subjectId, "28", type, null, null, null);
            CategoryResp c = Utility.loadCacheJson(getActivity().getApplicationContext(), userId, k, CategoryResp.class);
            // A cached response with an empty or null list leaves the current display untouched;
            // only a missing cache clears it by showing null.
            if (c != null) {
                List<CategoryResp.Category> categories = c.getCategorys();
                if (categories != null && !categories.isEmpty()) {
                    showCategories(categories);
                }
            } else {
                showCategories((List<CategoryResp.Category>) null);
            }

            initHandler();
            new CategoryLogic(getActivity()).
                    requestParentCategoryList(userId, 0L, "28", subjectId, type, true, true, new WeakRefResponseListener(this));
        } else if ("20".equals(groupType)) {
            // Checks the field this.versionId while the request uses the parameter; updateCourse
            // passes the field itself, so there both are the same.
            if (!StringUtils.isEmpty(this.versionId)) {
                String publicKey = CategoryLogic.buildCategoryFileName(userId, null, null, null, type, null, null, null);
                CategoryResp c = Utility.loadCacheJson(getActivity(), getUserId2(), publicKey, CategoryResp.class);
                // Here the cache is shown only when its code is 1; any other cached result clears
                // the list before the request.
                if (c != null && c.getCode() == 1) {
                    List<CategoryResp.Category> categories = c.getCategorys();
                    showCategories(categories);
                } else {
                    showCategories((List<CategoryResp.Category>) null);
                }
                initHandler();
                new CategoryLogic(getActivity()).
                        requestChapterList(getUserId2(), versionId, 0L, versionId, true, type, true, "", false, new WeakRefResponseListener(this));
            }
        } else {
            super.loadCategories(versionId, subjectId);
        }
    }

    public void setHostFragment(ResourceMainTabFragment listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchIntent(Intent intent) {
        if (listener != null) {
            listener.putFilterExtras(intent);
        }
    }

    public void setTabType(String messageType) {
        type = messageType;
    }

    /**
     * Nothing changes when the version is the same, including the resource model and subject; when
     * the fragment is not yet added the new values are only stored.
     */
    public void updateCourse(String versionId, String subjectId, String resourceModel) {
        if (!StringUtils.nullSafeEquals(versionId, this.versionId)) {
            this.resourceModel = resourceModel;
            this.versionId = versionId;
            this.subjectId = subjectId;
            if (isAdded()) {
                loadCategories(this.versionId, this.subjectId);
            }
        }
    }

    /**
     * Arguments are read before super.onCreate so these fields are set before the superclass runs;
     * getArguments() must not return null here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        resourceModel = bundle.getString("resource_model");
        groupType = bundle.getString("group_type");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions inside the ListView header rows give a negative index and are ignored, as are
        // items without an id.
        if ((parent instanceof ListView) && (position - ((ListView) parent).getHeaderViewsCount()) < 0) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category == null || category.getId() == null) {
            return;
        }
        if (listener != null) {
            listener.openCategory(category, type, isSelected, parentId, parentType);
        }
    }
}
