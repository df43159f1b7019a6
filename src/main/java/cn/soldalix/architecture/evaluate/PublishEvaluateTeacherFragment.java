/*
 * Teacher variant of the evaluation screen: it skips the category cache, so the empty view shows
 * until the response arrives. It requests the teacher review list by group number; results return
 * through the inherited onResponse.
 */
package cn.soldalix.architecture.evaluate;

import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName(value = "PublishEvaluateTeacherFragment")
public class PublishEvaluateTeacherFragment extends PublishEvaluateTabFragment {

    @Override
    protected CategoryResp loadCachedCategories() {
        return null;
    }

    @Override
    protected void loadCategoriesRemote() {
        //请求教师评分项列表
        new CategoryLogic(getAppContext()).requestTeacherReviewList(groupNumber, new WeakRefResponseListener(this));
    }
}
