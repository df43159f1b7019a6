/*
 * Hosts the join-class screen and picks the fragment it shows from its launch intent. The static
 * factories fill that intent: createApplyIntent and createIntent leave join_type unset, while the
 * two new-class factories set it to 0. newFragment later reads join_type with a default of 1,
 * choosing BaseSchoolFragment for 1 and ApplyJoinNewClassFragment for any other value.
 */
package cn.soldalix.groups.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.extend.school.ui.province.BaseSchoolFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ApplyJoinNewClassFragment;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 申请加入班级 Activity
 */

public class ApplyJoinClass extends MGBaseFragmentActivity {

    public static Intent createApplyIntent(Context context, String groupNumber, String groupName, String groupType) {
        Intent intent = new Intent(context, ApplyJoinClass.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    public static Intent createSchoolNewClassIntent(Context context, String groupName,String schoolId,String campusId,String schoolType,String year,String avatar) {
        Intent intent = new Intent(context, ApplyJoinClass.class);
        intent.putExtra("group_name", groupName);
        intent.putExtra("school_id", schoolId);
        // Optional values are put only when they are non-empty. When one is not given, the
        // receiving fragment finds the extra missing, and getStringExtra returns null rather than
        // an empty string.
        if (!StringUtils.isEmpty(campusId))
        intent.putExtra("campusId", campusId);
        if (!StringUtils.isEmpty(schoolType))
        intent.putExtra("schoolType", schoolType);
        if (!StringUtils.isEmpty(year))
        intent.putExtra("year", year);
        if (!StringUtils.isEmpty(avatar))
            intent.putExtra("avatar", avatar);
        // join_type 0 sends newFragment to ApplyJoinNewClassFragment. group_type is fixed to the
        // string "2" here and in createNewClassIntent.
        intent.putExtra("join_type",0);
        intent.putExtra("group_type", "2");
        return intent;
    }

    public static Intent createNewClassIntent(Context context, String groupName, String avatar) {
        Intent intent = new Intent(context, ApplyJoinClass.class);
        intent.putExtra("group_name", groupName);
        intent.putExtra("join_type",0);
        intent.putExtra("group_type", "2");
        if (!StringUtils.isEmpty(avatar))
            intent.putExtra("avatar",avatar);
        return intent;
    }



    /**
     * {@link #createApplyIntent} for a class picked from a school's directory tree, also carrying
     * the school, its open type and whether the school was just created (the keys of the tree
     * screen, SelectTreeGroupSchoolIdFragment).
     */
    public static Intent createIntent(Context context, String groupNumber, String groupName, String groupType,
                                      String openType, Long schoolId, boolean isFromCreate) {
        // Starts from createApplyIntent, so join_type stays unset and newFragment shows
        // BaseSchoolFragment. school_id is put as a String, the same type
        // createSchoolNewClassIntent uses, so 1001L becomes "1001"; a null schoolId gives a null
        // extra.
        Intent intent = createApplyIntent(context, groupNumber, groupName, groupType);
        intent.putExtra("openType", openType);
        intent.putExtra("school_id", schoolId != null ? String.valueOf(schoolId) : null);
        intent.putExtra("from_create", isFromCreate);
        return intent;
    }

    public static BaseSchoolFragment newFragment(Intent intent) {

        // Any value other than 1, including the 0 set by the new-class factories, selects
        // ApplyJoinNewClassFragment.
        int type = intent.getIntExtra("join_type",1);

        if(type == 1){
            return createFragment(BaseSchoolFragment.class, intent);
        }else
        {
            return createFragment(ApplyJoinNewClassFragment.class, intent);
        }

    }

    @Override
    protected Fragment createContentFragment() {
        // Builds the content fragment from this activity's own launch intent, so the extras put by
        // the factories above decide which fragment appears.
        return newFragment(getIntent());
    }

}
