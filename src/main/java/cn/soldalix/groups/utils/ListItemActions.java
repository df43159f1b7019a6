/*
 * A single no-argument callback; implementers decide what to refresh when it fires.
 */
package cn.soldalix.groups.utils;

/**
 * A screen that wants to hear when its host activity has finished resuming (NormalActivity calls
 * it from onPostResume, after the fragment's own onResume).
 */
public interface ListItemActions {

    void onActivityPostResume();
}
