/*
 * Two intent builders feed the inherited score editor. createAddIntent sets the add flag and the
 * group, and createEditIntent adds a title and the category as JSON. updateTitle prefers the
 * passed title over the inherited one.
 */
package cn.soldalix.architecture.recitation;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.architecture.homework.AddHomeWorkScoreManageFragment;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Adds or edits one recitation score type (its grade rows) from the recitation settings; the
 * score-grade editor of homework settings, titled with the score type's name when editing. It
 * returns "result_operate_type" and the category "json" as ReciteAppSettingFragment reads them.
 */
@FragmentName("ReciteCategoryEditFragment")
public class ReciteCategoryEditFragment extends AddHomeWorkScoreManageFragment {

    public static Intent createAddIntent(Context context, String groupNumber, boolean isAdd) {
        Intent intent = NormalActivity.createFragmentIntent(context, ReciteCategoryEditFragment.class);
        // The flag comes from the caller, so even this builder yields an edit intent when isAdd is
        // false.
        intent.putExtra("is_add_new_home_work_score", isAdd);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createEditIntent(Context context, String groupNumber, boolean isAdd, String title,
                                          CategoryResp.Category category) {
        // Built on the add intent, so the add flag and group number are stored the same way in
        // both cases.
        Intent intent = createAddIntent(context, groupNumber, isAdd);
        intent.putExtra("title", title);
        // toJson is called on category, so category must not be null.
        intent.putExtra("json", category.toJson());
        return intent;
    }

    @Override
    protected void updateTitle(boolean isAdd) {
        String title = getArguments() != null ? getArguments().getString("title") : null;
        // A missing or empty title falls back to the inherited add or edit title.
        if (StringUtils.isEmpty(title)) {
            super.updateTitle(isAdd);
        } else {
            UIAction.setFragmentTitle(this, title);
        }
    }
}
