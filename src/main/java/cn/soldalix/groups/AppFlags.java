/*
 * Holds flags and a handler that Utility consults while the app runs; restrictImmersive is not
 * final, so it can be changed at run time.
 */
package cn.soldalix.groups;

import android.content.Context;

/**
 * Build flags Utility reads: whether immersive mode is limited to matching MIUI versions, and the
 * catalog ids that extra modules of this build handle themselves (none are registered here).
 */
public class AppFlags {

    /** Immersive mode on every KitKat+ device. */
    public static boolean restrictImmersive = false;

    /**
     * A single instance shared by all callers; its lookup answers false for every id.
     */
    public static final CatalogHandler catalogHandler = new CatalogHandler();

    /** Catalog ids handled outside the built-in list. */
    public static class CatalogHandler {
        /** This build has no extra catalog modules, so no id is handled outside the list. */
        public boolean isHandled(Context context, String catalogId) {
            return false;
        }
    }
}
