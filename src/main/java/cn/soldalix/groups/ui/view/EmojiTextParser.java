/*
 * Scans a text's string copy for decimal or hex character references. It replaces each reference
 * that names a valid code point with that character, working on a SpannableStringBuilder so the
 * spans already on the text stay in place. The builder is made only at the first replacement, so a
 * text without references comes back as the same object.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoji that a text carries as numeric character references ("&#128512;", "&#x1F600;"),
 * as texts stored without 4-byte characters do, back into the characters, keeping the spans
 * the text already has.
 */
public class EmojiTextParser {

    /**
     * Group 1 takes 1 to 6 hex digits after "x" or "X", and group 2 takes 1 to 7 decimal digits.
     * The trailing ";" is required.
     */
    private static final Pattern REFERENCE = Pattern.compile("&#(?:[xX]([0-9a-fA-F]{1,6})|([0-9]{1,7}));");

    private EmojiTextParser() {
    }

    public static CharSequence parse(Context context, CharSequence text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        // The matcher runs over an unchanging String copy, so its offsets always refer to the
        // original text and must be shifted to index the builder.
        Matcher matcher = REFERENCE.matcher(text.toString());
        SpannableStringBuilder builder = null;
        int shift = 0;
        while (matcher.find()) {
            int codePoint;
            try {
                codePoint = matcher.group(1) != null ? Integer.parseInt(matcher.group(1), 16)
                        : Integer.parseInt(matcher.group(2));
            } catch (NumberFormatException e) {
                continue;
            }
            if (!Character.isValidCodePoint(codePoint)) {
                continue;
            }
            if (builder == null) {
                // A SpannableStringBuilder passed in is edited in place, so the caller's own
                // object changes.
                builder = text instanceof SpannableStringBuilder ? (SpannableStringBuilder) text
                        : new SpannableStringBuilder(text);
            }
            String chars = new String(Character.toChars(codePoint));
            builder.replace(matcher.start() - shift, matcher.end() - shift, chars);
            // shift adds up how much shorter the builder has become. For example, "&#128512;" has
            // 9 characters and is replaced by a 2-char surrogate pair, so the next match's offsets
            // move back by 7.
            shift += (matcher.end() - matcher.start()) - chars.length();
        }
        return builder != null ? builder : text;
    }
}
