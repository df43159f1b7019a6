/*
 * AppConfig.VERSION picks one; any value but DEFAULT counts as a custom build.
 */
package cn.soldalix.groups;

/**
 * The product editions the app can be built as: the default school edition and the
 * business (to-B) edition.
 */
public enum Versions {
    DEFAULT,
    TO_B
}
