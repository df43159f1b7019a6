/*
 * Stand-in for com.alipay.euler.andfix.patch.PatchManager of Alipay's AndFix hot-patch library
 * (not served by any registry). No patch is ever installed here, so there is none to remove.
 */
package com.alipay.euler.andfix.patch;

import android.content.Context;

public class PatchManager {

    public PatchManager(Context context) {
    }

    /** Nothing is installed, so nothing is removed. */
    public void removeAllPatch() {
    }
}
