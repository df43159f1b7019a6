/*
 * Decides from string type codes which route intent to open and which columns a user may see.
 * createRouteIntent branches on the studentId value "5" or "2", builds the intent through
 * NormalActivity and adds the title under the "app_name" extra. Of the column checks, only
 * isAllowedByCode looks at its arguments; isVisible, isAccessible and isPermitted return true for
 * any input.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;

/**
 * 角色类型工具类
 *
 */
public class RoleUtils {

    public static Intent createRouteIntent(Context context, String studentGroupId,
                                           String studentId, String parentId, String role,
                                           String roleName, String title) {
        // For any studentId other than "5" or "2", including null, the intent stays null and null
        // is returned.
        Intent intent = null;
        if ("5".equals(studentId)) {
            intent = NormalActivity.buildRouteIntent(context, role, studentGroupId, parentId, studentId, roleName);

        } else if ("2".equals(studentId)) {
            intent = NormalActivity.buildCourseCoverIntent(context,
                    role, studentGroupId, parentId,
                    studentId, roleName, true);
        }
        if (null != intent) {
            intent.putExtra("app_name", title);
        }
        return intent;
    }

    public static boolean isTypeFive(String role) {
        return "5".equals(role);
    }

    public static boolean isTypeTwo(String role) {
        return "2".equals(role);
    }

    /** The roles that the column checks below limit to: type 2 or type 5. */
    public static boolean isLimitedRole(String role) {
        return isTypeTwo(role) || isTypeFive(role);
    }

    /**
     * 判断是否可显示
     * @return 是否可显示
     */
    public static boolean isVisible(String userId, String studentId, String role, String openStatus, String columnCode) {
        return true;
    }

    /**
     * 是否可用  &&  可见
     * @return 是否可用
     */
    public static boolean isAccessible(String userId, String studentId, String role, String openStatus, String columnCode) {
        return true;
    }

    /**
     * 根据codeId是否可显示
     * @return 是否可显示
     */
    public static boolean isAllowedByCode(String userId, String studentId, String role, String openStatus, String columnCode) {

        // Codes 1186 and 1069 need studentId type 2, code 1181 accepts type 2 or 5, and any other
        // code gives false; "1181" with "5" is allowed, "1186" with "5" is not.
        return ("1186".equals(columnCode) && isTypeTwo(studentId))
                || ("1181".equals(columnCode) && (isTypeTwo(studentId) || isTypeFive(studentId)))
                || ("1069".equals(columnCode) && isTypeTwo(studentId));
    }

    public static boolean isPermitted(String userId, String studentId, String role, String openStatus, String columnCode) {
        return true;
    }
}
