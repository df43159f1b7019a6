/*
 * Compares server type codes as plain strings, either code to code or one code against a
 * comma-separated list, without parsing them into numbers.
 */
package cn.soldalix.groups.utils.common;

/**
 * Comparisons of type codes ("4", "5" ...) as the server sends them: a single code, or several
 * joined by commas.
 */
public final class CourseTypeUtils {

    private CourseTypeUtils() {
    }

    /** True when both codes are equal; two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True when the comma separated list of codes holds the given code. */
    public static boolean containsType(String types, String type) {
        if (types == null || type == null) {
            return false;
        }
        // Whole codes are compared after each list entry is trimmed: "4, 5" contains "5", but "45"
        // does not contain "4". The searched code itself is not trimmed.
        for (String t : types.split(",")) {
            if (type.equals(t.trim())) {
                return true;
            }
        }
        return false;
    }
}
