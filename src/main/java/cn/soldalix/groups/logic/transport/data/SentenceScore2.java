/*
 * Holds one scored word of a spoken sentence with its position span, text, score and error code,
 * read through plain getters.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * One scored word of a sentence. Field names keep the underscored form so they match the payload
 * keys; dp_message is 0 for a word read as written and non-zero for a missed, added or wrong one.
 */
public class SentenceScore2 {
    /**
     * beg_pos and end_pos have no getters and are read as public fields.
     */
    public int beg_pos;
    public int end_pos;
    public String content;
    public float total_score;
    public int dp_message;

    public String getWord() {
        return content;
    }

    public float getScore() {
        return total_score;
    }

    public int getStatus() {
        return dp_message;
    }
}
