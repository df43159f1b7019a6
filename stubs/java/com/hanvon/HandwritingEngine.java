// Stand-in for the Hanvon handwriting recognition client: there is no recognition service here,
// so recognizing strokes gives no characters (null).
package com.hanvon;

import android.content.Context;

public class HandwritingEngine {
    private final String appKey;

    public HandwritingEngine(Context context, String appKey) {
        this.appKey = appKey;
    }

    public String recognize(String type, String language, String strokes) {
        return null;
    }
}
