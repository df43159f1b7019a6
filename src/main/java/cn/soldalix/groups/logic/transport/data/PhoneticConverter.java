/*
 * Turns the ARPAbet phone codes of a speech evaluation into IPA symbols through a static lookup
 * table that is built once when the class loads and only read after that.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.HashMap;
import java.util.Map;

/**
 * A phone of a speech-evaluation result (SpeechContent.phones), and the conversion of the
 * result's ARPAbet phone codes ("hh", "ax" ...) into IPA symbols for display.
 */
public class PhoneticConverter {

    /**
     * Filled once in the static block and never changed, so lookups need no locking.
     */
    private static final Map<String, String> IPA = new HashMap<String, String>();

    static {
        // Keys are lowercase codes because convert lowercases its input before looking it up.
        String[][] table = {
                {"aa", "ɑː"}, {"ae", "æ"}, {"ah", "ʌ"}, {"ao", "ɔː"}, {"aw", "aʊ"}, {"ax", "ə"},
                {"ay", "aɪ"}, {"eh", "e"}, {"er", "ɜː"}, {"ey", "eɪ"}, {"ih", "ɪ"}, {"iy", "iː"},
                {"ow", "əʊ"}, {"oy", "ɔɪ"}, {"uh", "ʊ"}, {"uw", "uː"},
                {"b", "b"}, {"ch", "tʃ"}, {"d", "d"}, {"dh", "ð"}, {"f", "f"}, {"g", "g"},
                {"hh", "h"}, {"jh", "dʒ"}, {"k", "k"}, {"l", "l"}, {"m", "m"}, {"n", "n"},
                {"ng", "ŋ"}, {"p", "p"}, {"r", "r"}, {"s", "s"}, {"sh", "ʃ"}, {"t", "t"},
                {"th", "θ"}, {"v", "v"}, {"w", "w"}, {"y", "j"}, {"z", "z"}, {"zh", "ʒ"}
        };
        // A repeated key would overwrite the earlier pair, so each code is listed once.
        for (String[] pair : table) {
            IPA.put(pair[0], pair[1]);
        }
    }

    /** The IPA symbol of a phone code; a code it does not know comes back as it is. */
    public static String convert(String phone) {
        if (phone == null) {
            // A null phone gives an empty string, so callers can add the result to text without a
            // null check.
            return "";
        }
        // Trims and lowercases the code first, so " HH " finds "hh" and returns "h".
        String ipa = IPA.get(phone.trim().toLowerCase());
        // An unknown code comes back as passed in, untrimmed, so "xx " stays "xx ".
        return ipa != null ? ipa : phone;
    }
}
