package cn.soldalix.groups;

/**
 * Look settings of this build's screens.
 */
public class GroupsConfig {

    /** The main screens draw their title bar under a translucent status bar where the system allows it. */
    public static boolean immersiveTitle = true;
}
