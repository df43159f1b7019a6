/*
 * One speech-result segment with its text, timing positions and phone entries, plus a helper that
 * converts its text word by word.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

public class SpeechContent {

    public ArrayList<PhoneticConverter> phones;
    public int time_len;
    public String content;

    public String symbol;
    public int beg_pos;
    public int end_pos;
    public int dp_message;

    /**
     * Splits content on single spaces, runs each token through PhoneticConverter.convert and joins
     * the results with no separator; content must not be null. Example: "a b" gives convert("a") +
     * convert("b").
     */
    public String toPhonetic() {
        String result = "";
        String[] temp = content.split(" ");
        if (temp != null && temp.length >= 0) {
            for (String s : temp) {
                result += PhoneticConverter.convert(s);
            }
        }
        return result;
    }
}
