/*
 * Reads and writes speech evaluation results as JSON through the shared GsonHolder. parse wraps
 * fromJson so that a caller gets null instead of an exception.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.utils.GsonHolder;

/**
 * A speech evaluation result: its total score and the scored sentences. Field names keep the
 * underscored form so they match the payload keys.
 */
public class BaseResult {

    public float total_score;

    public ArrayList<SentenceScore> sentences;

    /**
     * Returns the same list object as the public field, so a change made through either one is
     * seen through both.
     */
    public List<SentenceScore> getSentences() {
        return sentences;
    }

    /**
     * Reads a result from its JSON form.
     */
    public static BaseResult fromJson(String json) {
        return GsonHolder.getGson().fromJson(json, BaseResult.class);
    }

    /** The same as {@link #fromJson(String)}, or null when the text is no result. */
    public static BaseResult parse(String json) {
        // Any Exception, malformed JSON included, becomes null, so callers must check for null
        // before reading the score.
        try {
            return fromJson(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** The total score. */
    public float getScore() {
        return total_score;
    }

    public String toJson() {
        return GsonHolder.getGson().toJson(this);
    }
}
