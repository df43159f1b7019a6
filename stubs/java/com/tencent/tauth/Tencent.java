// Stand-in for Tencent QQ open SDK's Tencent: there is no QQ app to sign in with here, so a login
// reports an error to its listener and no sign-in result ever arrives.
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class Tencent {
    public static final int ERROR_NOT_SIGNED_IN = -1;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Fails at once in this stub, unlike the QQ SDK, whose login starts a QQ sign-in.
     */
    public int login(Fragment fragment, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_SIGNED_IN, "QQ sign-in is not available", null));
        }
        return ERROR_NOT_SIGNED_IN;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
