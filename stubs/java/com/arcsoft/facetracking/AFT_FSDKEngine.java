/*
 * Stand-in for com.arcsoft.facetracking.AFT_FSDKEngine, the ArcSoft face tracking engine (a native
 * device SDK not served by any registry). There is no engine here: starting it reports that no
 * engine is available and detection finds no faces.
 */
package com.arcsoft.facetracking;

import java.util.List;

public class AFT_FSDKEngine {

    public AFT_FSDKError AFT_FSDK_InitialFaceEngine(String appId, String sdkKey, int orientation, int scale, int maxFaces) {
        return new AFT_FSDKError(AFT_FSDKError.MERR_NO_ENGINE);
    }

    /** Finds no faces: the list is left as it is. */
    public AFT_FSDKError AFT_FSDK_FaceFeatureDetect(byte[] data, int width, int height, int format, List<AFT_FSDKFace> faces) {
        return new AFT_FSDKError(AFT_FSDKError.MERR_NO_ENGINE);
    }

    public AFT_FSDKError AFT_FSDK_UninitialFaceEngine() {
        return new AFT_FSDKError(AFT_FSDKError.MOK);
    }
}
