/*
 * Opens a course picker shown by SelectCourseFragment, with the launch Intent carrying any course
 * ids already chosen, a heading and the group number. createIntent preselects at most one id,
 * while createListIntent passes a whole list and sets "select_mode" to 2.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectCourseFragment;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class SelectCourse extends MGBaseFragmentActivity {

    /**
     * A null or empty id, as judged by StringUtils.isEmpty, adds no "selected_ids_in". Otherwise
     * the id is wrapped in a one-element list, so the key holds an ArrayList just as in
     * createListIntent. The heading goes under "category_name" here, not "title".
     */
    public static Intent createIntent(Context context, String id, String groupNumber, String title) {
        Intent intent = new Intent(context, SelectCourse.class);
        if (!StringUtils.isEmpty(id)) {
            ArrayList<String> list = new ArrayList<>();
            list.add(id);
            intent.putExtra("selected_ids_in", list);
        }
        intent.putExtra("category_name", title);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * The list is added only when it holds at least one id; the heading goes under "title", and
     * select_mode is fixed at 2.
     */
    public static Intent createListIntent(Context context, ArrayList<String> selectedCourseIds,
                                          String groupNumber, String category) {
        Intent intent = new Intent(context, SelectCourse.class);
        if (selectedCourseIds != null && !selectedCourseIds.isEmpty()) {
            intent.putExtra("selected_ids_in", selectedCourseIds);
        }
        intent.putExtra("title", category);
        intent.putExtra("select_mode", 2);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static SelectCourseFragment getCourseFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(SelectCourseFragment.class, intent);
    }


    @Override
    protected Fragment createContentFragment() {
        return getCourseFragment(getIntent());
    }

    /**
     * Only ever writes true; a caller that wants no homework flag simply skips the call, leaving
     * the key absent.
     */
    public static void putHomeworkFlag(Intent intent) {
        intent.putExtra("pHomework", true);
    }
}
