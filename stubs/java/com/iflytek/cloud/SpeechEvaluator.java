// Stand-in for iFlytek speech SDK's SpeechEvaluator: there is no speech engine here, so evaluating
// reports an error to the listener and scores nothing.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechEvaluator {
    private final Map<String, String> parameters = new HashMap<>();

    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        return new SpeechEvaluator();
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startEvaluating(String text, String params, EvaluatorListener listener) {
        if (listener != null) {
            listener.onError(new SpeechError(SpeechError.ERROR_NO_ENGINE, "no speech engine"));
        }
        return SpeechError.ERROR_NO_ENGINE;
    }

    public void stopEvaluating() {
    }

    public void cancel() {
    }

    public boolean destroy() {
        return true;
    }
}
