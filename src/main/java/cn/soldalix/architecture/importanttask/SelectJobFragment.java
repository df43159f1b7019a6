/*
 * Reuses the category picker but loads its choices from the job list. newIntent packs the category
 * code, title, selection type, group number and any earlier selection. The earlier selection goes
 * under "json_string", the key PublishImportantTaskFragment reads back from the result.
 * requestCategories is the base class's load step, redirected to CategoryLogic.requestJobList,
 * with replies going to this fragment through the listener.
 */
package cn.soldalix.architecture.importanttask;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp.Category;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SelectCategoryFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("SelectJobFragment")
public class SelectJobFragment extends SelectCategoryFragment {

    public static Intent newIntent(Context context, String categoryCode, String number, int selectType, String title,List<Category> categoryList) {
        Intent intent = NormalActivity.createFragmentIntent(context, SelectJobFragment.class);
        intent.putExtra("category_id", categoryCode);
        intent.putExtra("title", title);
        intent.putExtra("select_type", selectType);
        intent.putExtra("group_number", number);
        // A null or empty selection adds no "json_string" extra at all.
        if(Utility.isNotEmpty(categoryList)){
            intent.putExtra("json_string", GsonUtil.getGson().toJson(categoryList));
        }
        return intent;
    }

    @Override
    public void requestCategories() {
        CategoryLogic logic = new CategoryLogic(getActivity());
        // categoryId and groupNumber are fields of the base class, taken from the extras packed by
        // newIntent.
        logic.requestJobList(categoryId, getUserId2(), 0L, groupNumber, true,
                new WeakRefResponseListener(this));
    }
}
