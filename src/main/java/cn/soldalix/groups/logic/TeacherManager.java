package cn.soldalix.groups.logic;

import android.content.Context;

/**
 * The teacher the signed-in account acts as, as kept in the app preferences.
 */
public class TeacherManager {

    /** A teacher's name, id and user type. */
    public static class TeacherInfo {
        public String teacherName;
        public String teacherId;
        public String userType;
    }

    /** The stored teacher of this device's account. */
    public static TeacherInfo getTeacherInfo(Context context) {
        TeacherInfo info = new TeacherInfo();
        AppPreferences.fillTeacherInfo(context, info);
        return info;
    }
}
