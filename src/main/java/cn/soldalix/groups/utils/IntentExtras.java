/*
 * Forwards to IntentAutowire.injectIntent and returns what it returns.
 */
package cn.soldalix.groups.utils;

import android.content.Intent;

/**
 * Puts a screen's arguments into its intent under the keys the screen's generated Autowire
 * class lists, in order (see IntentAutowire).
 */
public class IntentExtras {

    /**
     * args are matched to the keys by position, so their order must follow the Autowire class.
     */
    public static Intent put(Intent intent, Class clazz, Object... args) {
        return IntentAutowire.injectIntent(intent, clazz, args);
    }
}
