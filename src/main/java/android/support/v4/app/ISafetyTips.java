/*
 * Declares a single boolean query, showFragmentCrashTips, for implementers to answer.
 */
package android.support.v4.app;

public interface ISafetyTips {
    boolean showFragmentCrashTips();
}
