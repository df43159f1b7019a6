/*
 * Reports nothing as available: checkAvailable always returns false, ignoring both arguments.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

public class DisabledChecker extends BaseChecker {
    @Override
    public boolean checkAvailable(Context context, Object data) {
        return false;
    }
}
