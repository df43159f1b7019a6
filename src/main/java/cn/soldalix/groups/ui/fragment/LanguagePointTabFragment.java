/*
 * Shows the category list for type "28" of the given subject, showing cached categories first and
 * then requesting the parent category list from the server. With a cache that has categories they
 * are shown; with no cache the list is shown empty; a cache with an empty list shows nothing. The
 * network request is sent in every case.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 语文基础知识点选择页面
 *
 */
@FragmentName("LanguagePointTabFragment")
public class LanguagePointTabFragment extends ChapterTabFragment {

    @Override
    protected void loadCategories(String bookVersion, String subjectCode) {
        String userId2 = getUserId2();
        CategoryResp resp = Utility.loadCacheJson(getActivity().getApplicationContext(),userId2,CategoryLogic.buildCategoryFileName(
                userId2, null, subjectCode, "28", type, null, null,null), CategoryResp.class);
        if (resp != null) {
            List categorys = resp.getCategorys();
            if (categorys != null && !categorys.isEmpty()) {
                showCategories(categorys);
            }
        }else {
            showCategories((List) null);
        }
        // Sent after the cached data has been shown, so the list appears before the reply arrives.
        initHandler();
        CategoryLogic category = new CategoryLogic(getActivity());
        category.requestParentCategoryList(userId2, 0L, "28", subjectCode, type,true, true,
                new WeakRefResponseListener(this));
    }
}
