/*
 * Answers whether an organisation type code is the special group kind by asking AppConfig.
 */
package cn.soldalix.architecture.comm;

/**
 * Checks on organisation type codes.
 */
public class GroupTypes {

    /** "100000" is the education bureau's organisation type. */
    public static boolean isEducation(String orgType) {
        return AppConfig.isSpecialGroup(orgType);
    }
}
