/*
 * A course picker screen built on a shared category-select fragment. createIntent packs a fixed
 * category id "1", a title, select type 0, the group number, an item id and a date range into
 * extras, and onCreate reads the item id and dates back from the arguments. Tapping a category
 * hands off to SelectSubstituteTeacherFragment.start with request code 1. When that screen returns
 * RESULT_OK, its data becomes this screen's own result and the screen finishes.
 */
package cn.soldalix.architecture.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseSelectFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 选择课程
 */
@FragmentName("SelectCourseFragment")
public class SelectCourseFragment extends BaseSelectFragment {

    public String startDate;

    public String endDate;

    public String itemId;

    public SelectCourseFragment() {
    }

    /**
     * The parameter order puts endDate before startDate, so callers must pass them in that order.
     * The keys "id", "startDate" and "endDate" must match the ones onCreate reads.
     */
    public static Intent createIntent(Context context,String groupNumber,String itemId,String endDate,String startDate) {
        Intent intent = NormalActivity.createFragmentIntent(context, SelectCourseFragment.class);
        intent.putExtra("category_id", "1");
        intent.putExtra("title", context.getString(R.string.select_course_title));
        intent.putExtra("select_type", 0);
        intent.putExtra("group_number",groupNumber);
        intent.putExtra("id",itemId);
        intent.putExtra("startDate",startDate);
        intent.putExtra("endDate",endDate);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Case 1 matches the request code sent at the category click; a result other than
        // RESULT_OK is dropped and this screen stays open.
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    setResultAndFinish(data);
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were supplied; a key that is absent reads back as null, and that null
        // is then passed on to the next screen.
        Bundle bundle = getArguments();
        startDate = bundle.getString("startDate");
        endDate = bundle.getString("endDate");
        itemId = bundle.getString("id");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The category id is converted to a string, while the item id and the two dates pass
        // through unchanged.
        CategoryResp.Category category = adapter.getItem(position);
        SelectSubstituteTeacherFragment.start(this,1,itemId,startDate,endDate,String.valueOf(category.getId()));
    }
}
