/*
 * Thin wrappers over Resources.getIdentifier. Each fixes the resource type and searches the app's
 * own package, so names resolve without compiled R constants.
 */
package com.player.util;

import android.content.Context;

/**
 * Looks up the app's resources by name (the player ships its shaders and hotspot layouts as app
 * resources); 0 when there is none of that name.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static int getRawId(Context context, String name) {
        return getId(context, name, "raw");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    private static int getId(Context context, String name, String type) {
        // A name absent for that type yields 0, which callers must check before using the id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
