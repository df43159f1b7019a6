/*
 * Stand-in for com.umeng.analytics.MobclickAgent, the Umeng analytics SDK (not served by any
 * registry). There is no analytics service here: events are dropped.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /** Drops the event: nothing is counted or sent. */
    public static void onEvent(Context context, String eventId) {
    }
}
