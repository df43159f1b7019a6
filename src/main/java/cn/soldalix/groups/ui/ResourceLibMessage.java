/*
 * Hosts CourseResourceLibMessageFragment, built from the launching intent. buildIntent sets
 * "chapter_id", "chapter_name" and "type", and the static setters add further extras to that
 * intent before it is started. The static createFragment lets other code build the same fragment
 * from such an intent.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseResourceLibMessageFragment;

/**
 * 资源库课程信息
 */
public class ResourceLibMessage extends MGBaseFragmentActivity {

    public static Intent buildIntent(Context context,String chapterId,String chapterName,String type) {
        Intent intent = new Intent(context, ResourceLibMessage.class);
        intent.putExtra("chapter_id",chapterId);
        intent.putExtra("chapter_name",chapterName);
        intent.putExtra("type",type);
        return intent;
    }

    public static CourseResourceLibMessageFragment createFragment(Intent intent) {
        return createFragment(CourseResourceLibMessageFragment.class, intent);
    }

    public static void setGroupNumber(Intent intent, String groupNumber){
        intent.putExtra("group_number",groupNumber);
    }


    /**
     * Parent id and parent type are written in one call, so the two stay paired.
     */
    public static void setParent(Intent intent, String parentId, String parentType){
        intent.putExtra("parent_id",parentId);
        intent.putExtra("parent_type",parentType);
    }

    public static void setSelected(Intent intent, boolean isSelected){
        intent.putExtra("is_selected",isSelected);
    }

    public static void  setCourseNumber(Intent intent, String courseNumber){
        intent.putExtra("course_number",courseNumber);
    }

    /**
     * The argument is named roleTye but is stored under "group_type".
     */
    public static void setGroupType(Intent intent,String roleTye){
        intent.putExtra("group_type",roleTye);
    }

    public static void setVcType(Intent intent, String vcType){
        intent.putExtra("vc_type",vcType);
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }
}
