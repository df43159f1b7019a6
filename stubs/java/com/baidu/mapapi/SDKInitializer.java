// Stand-in for Baidu Map SDK's SDKInitializer: there is no map engine to start; initializing does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
