/*
 * Stand-in for com.arcsoft.facetracking.AFT_FSDKError of the ArcSoft face tracking SDK (not served
 * by any registry): the result code of an engine call.
 */
package com.arcsoft.facetracking;

public class AFT_FSDKError {

    public static final int MOK = 0;
    /** The engine is not available on this device. */
    public static final int MERR_NO_ENGINE = 1;

    private final int code;

    public AFT_FSDKError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
