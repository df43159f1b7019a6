/*
 * Keeps one process-wide iFlytek speech evaluator and one speech recognizer, both set up for
 * Mandarin Chinese and both saving audio as wav to voice_listener/input.wav in the current user's
 * directory. Each engine is created and configured by its getter, and startEvaluating and
 * startListening use the fields directly, so the getter must run first. appendResult joins partial
 * recognition results, keyed by their "sn" field, into one string; that map is cleared on each
 * startListening and on releaseRecognizer. The release methods destroy and null an engine so that
 * the next getter builds a fresh one.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.os.Bundle;

import cn.soldalix.groups.logic.UserInfo;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 语音评测和语音听写管理类
 */
public class SpeechManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile SpeechManager instance;

    private SpeechManager() {
    }

    public static SpeechManager getInstance() {
        if(instance == null) {
            synchronized(SpeechManager.class) {
                if(instance == null) {
                    instance = new SpeechManager();
                }
            }
        }
        return instance;
    }

    public int startListening(RecognizerListener listener) {
        // Clears text from the previous session. Both resultMap and recognizer exist only after
        // getRecognizer has run.
        resultMap.clear();
        return recognizer.startListening(listener);
    }

    public int startEvaluating(String text, EvaluatorListener listener) {
        // The evaluator field is set only by getEvaluator, so it must be called first.
        return evaluator.startEvaluating(text, null, listener);
    }

    private SpeechEvaluator evaluator;

    /**
     * Parameters are set only when the evaluator is created. A later call with another context, or
     * after the user changes, returns the same configured instance.
     */
    public SpeechEvaluator getEvaluator(Context context) {
        if (evaluator == null) {
            evaluator = SpeechEvaluator.createEvaluator(context, null);
            evaluator.setParameter("language", "zh_cn");
            evaluator.setParameter("category", "read_sentence");
            evaluator.setParameter("text_encoding", "utf-8");
            evaluator.setParameter("vad_bos", "5000");
            evaluator.setParameter("vad_eos", "1000");
            evaluator.setParameter("speech_timeout", "-1");
            evaluator.setParameter("result_level", "complete");
            evaluator.setParameter("audio_format", "wav");
            evaluator.setParameter("ise_audio_path", Utility.getUserDirPath(context, UserInfo.getInstance().getUserId()) + "/voice_listener/input.wav");
        }
        return evaluator;
    }

    private SpeechRecognizer recognizer;

    public SpeechRecognizer getRecognizer(Context context, InitListener listener) {
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createRecognizer(context, listener);
            recognizer.setParameter("params", null);
            recognizer.setParameter("engine_type", "cloud");
            recognizer.setParameter("result_type", "json");
            recognizer.setParameter("language", "zh_cn");
            recognizer.setParameter("accent", "mandarin");
            recognizer.setParameter("vad_bos", "4000");
            recognizer.setParameter("vad_eos", "1000");
            recognizer.setParameter("asr_ptt", "1");
            recognizer.setParameter("audio_format", "wav");
            recognizer.setParameter("asr_audio_path", Utility.getUserDirPath(context, UserInfo.getInstance().getUserId()) + "/voice_listener/input.wav");
            // The map is created only here. LinkedHashMap keeps insertion order, so results are
            // joined in the order their sn values first arrived.
            resultMap = new LinkedHashMap<String, String>();
        }
        return recognizer;
    }

    private Map<String, String> resultMap;

    /**
     * For example, partial results with sn 1 "你好" and sn 2 "世界" return "你好" and then "你好世界". If
     * parsing throws, key and value stay null and are stored as such.
     */
    public String appendResult(RecognizerResult results) {
        String key = null;
        String value = null;
        try {
            String json = results.getResultString();
            value = JsonHelper.extractWords(json);
            JSONObject object = new JSONObject(json);
            key = object.optString("sn");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A repeated sn replaces its earlier text but keeps its original position.
        resultMap.put(key, value);

        StringBuffer resultBuffer = new StringBuffer();
        Set<String> keys = resultMap.keySet();
        for (String k : keys) {
            resultBuffer.append(resultMap.get(k));
        }
        return resultBuffer.toString();
    }

    public void releaseRecognizer() {
        if (recognizer != null) {
            // Clearing the map keeps a later session from returning old text.
            resultMap.clear();
            recognizer.cancel();
            recognizer.destroy();
            // Once the field is null, getRecognizer builds a new recognizer and stopListening does
            // nothing.
            recognizer = null;
        }
    }

    public void releaseEvaluator() {
        if (evaluator != null) {
            evaluator.cancel();
            evaluator.destroy();
            // Once the field is null, getEvaluator builds a new evaluator and stopEvaluating does
            // nothing.
            evaluator = null;
        }
    }

    public void stopEvaluating() {
        if (evaluator != null) {
            evaluator.stopEvaluating();
        }
    }

    public void stopListening() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }

    /**
     * Callers can extend this no-op listener and override only the callbacks they need.
     */
    public static class EmptyRecognizerListener implements RecognizerListener {

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {

        }

        @Override
        public void onError(SpeechError speechError) {

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

    }

    /**
     * The evaluator counterpart of EmptyRecognizerListener, with every callback a no-op.
     */
    public static class EmptyEvaluatorListener implements EvaluatorListener {

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean b) {
        }

        @Override
        public void onError(SpeechError speechError) {
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    }
}
