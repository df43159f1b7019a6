/*
 * Subclasses supply the availability rule; isMultiLanguage asks that rule with no context and no
 * data.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

/**
 * Decides whether an optional feature (payment, shop, languages) is available.
 */
public abstract class BaseChecker {

    public abstract boolean checkAvailable(Context context, Object data);

    public boolean isMultiLanguage() {
        return checkAvailable(null, null);
    }
}
