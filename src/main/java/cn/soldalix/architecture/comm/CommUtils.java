/*
 * Checks string and integer flags and group type codes by comparing them with fixed values; each
 * check returns false for null.
 */
package cn.soldalix.architecture.comm;

/**
 * Small shared checks on flag values and group types.
 */
public class CommUtils {

    /** A permission or role flag is on when it is "1". */
    public static boolean isEnabled(String flag) {
        return "1".equals(flag);
    }

    public static boolean isEnabled(Integer flag) {
        // The null test runs before unboxing, so a null flag gives false.
        return flag != null && flag == 1;
    }

    /** Official accounts (subscriptions) are the organisation group types 8, 9 and 10. */
    public static boolean isOfficialAccountType(String groupType) {
        return "8".equals(groupType) || "9".equals(groupType) || "10".equals(groupType);
    }
}
