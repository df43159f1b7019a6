/*
 * Pairs a student id with one WordListResp.WordItem as the payload of a word-study submit.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The body of the word-study submit (AiEnglishRequest.studyWord): which student answered, and the
 * word with the answer flag and the seconds spent on it.
 */
public class WordAttempt {
    public String studentId;
    public WordListResp.WordItem word;
}
