/*
 * Builds and fills the launch Intent for a screen that shows a CourseCategoryCountFragment, then
 * hands that Intent to the fragment. Callers start with one of the three factory methods, which
 * set the target class and a base set of string extras. They then add further options with the put
 * helpers, each writing into the Intent it is given, so a later call on a key replaces the earlier
 * value. When the activity builds its content, it passes its whole launch Intent to the fragment
 * factory, so the fragment can read every key set here.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseCategoryCountFragment;

import java.util.ArrayList;

public class ResourceMainTab extends MGBaseFragmentActivity {

    /**
     * The arguments are stored under keys that differ from their parameter names: userId goes in
     * as "message_type" and type as "group_type".
     */
    public static Intent createIntent(Context context, String resourceTitle,String userId,String type) {
        Intent intent = new Intent(context, ResourceMainTab.class);
        intent.putExtra("resource_model", resourceTitle);
        intent.putExtra("message_type", userId);
        intent.putExtra("group_type", type);
        intent.putExtra("group_type", type);
        return intent;
    }

    /**
     * The first three values use the same keys as createIntent; on top of those, parentId goes
     * under "course_type", pId under "course_number" and mGroupId under "course_name".
     */
    public static Intent createCourseIntent(Context context, String courseName,String source,String doodleid,String parentId,String pId,String mGroupId) {
        Intent intent = new Intent(context, ResourceMainTab.class);
        intent.putExtra("resource_model", courseName);
        intent.putExtra("message_type", source);
        intent.putExtra("group_type", doodleid);
        intent.putExtra("course_type",parentId);
        intent.putExtra("course_number",pId);
        intent.putExtra("course_name",mGroupId);
        return intent;
    }

    public static CourseCategoryCountFragment getResourceFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(CourseCategoryCountFragment.class, intent);
    }

    public static void putResourceModel(Intent intent, String resourceModel) {
        intent.putExtra("resource_model", resourceModel);
    }

    public static void putVersionInfo(Intent intent, String versionId, String subjectId, String subTitle) {
        intent.putExtra("version_id", versionId);
        intent.putExtra("subject_id", subjectId);
        intent.putExtra("sub_title", subTitle);
    }

    /**
     * Writes "group_type" and "message_type", the same keys the factory methods set, so calling
     * this after a factory replaces those values.
     */
    public static void putGroupInfo(Intent intent, String groupId, String groupNumber, String groupName,
                                    String groupType, String sender) {
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", sender);
    }

    /**
     * A null or empty list writes nothing, so any "selected_ids_in" already on the Intent stays in
     * place rather than being cleared.
     */
    public static void putSelectedIds(Intent intent, ArrayList<String> selectedIds) {
        if (selectedIds != null && !selectedIds.isEmpty()) {
            intent.putExtra("selected_ids_in", selectedIds);
        }
    }

    public static void putSelected(Intent intent, boolean single) {
        intent.putExtra("is_selected", single);
    }

    /**
     * Unlike createCourseIntent, the last two values go to "group_number" and "group_name", and no
     * "course_number" or "course_name" is set.
     */
    public static Intent createIntentWithGroup(Context context, String resourceModel, String messageType, String groupType,
                                               String courseType, String groupNumber, String groupName) {
        Intent intent = new Intent(context, ResourceMainTab.class);
        intent.putExtra("resource_model", resourceModel);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_type", groupType);
        intent.putExtra("course_type", courseType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    public static void putType(Intent intent, String type) {
        intent.putExtra("type", type);
    }

    /** The filter the list opens with: the picked teacher or course, and its text. */
    public static void putFilter(Intent intent, String teacherId, String schoolId, String filterText) {
        intent.putExtra("teacher_id", teacherId);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("filter_text", filterText);
    }

    public static void putGroupNumber(Intent intent, String groupNumber) {
        intent.putExtra("group_number", groupNumber);
    }

    public static void putSelectPpt(Intent intent, boolean viable) {
        intent.putExtra("is_selcet_ppt", viable);
    }

    public static void putVcType(Intent intent, String vcType) {
        intent.putExtra("vc_type", vcType);
    }
    public static void putMediaType(Intent intent, String specialType) {
        intent.putExtra("media_type", specialType);
    }

    /**
     * Uses the activity's own launch Intent, so everything the static helpers stored reaches the
     * fragment.
     */
    @Override
    protected Fragment createContentFragment() {
        return getResourceFragment(getIntent());
    }

    /**
     * Reports RESULT_OK (-1) with an empty Intent, so the caller gets a success code but no data,
     * then closes the screen before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        setResult(-1, new Intent());
        finish();
        super.onBackPressed();
    }
}
