/*
 * Splits text into typed segments in a single left-to-right pass. ASCII letters and digits collect
 * in a buffer, which is flushed as one segment whenever another character or the end of the text
 * arrives. Each segment's text and value are the same string. A lazily created singleton serves
 * all callers, and the types and Segment mirror RichTextParser's, minus the pinyin type.
 */
package cn.soldalix.groups.utils;

import java.util.ArrayList;

/**
 * The segment splitter for platforms before Honeycomb, which have no ICU transliteration: runs of
 * Latin letters and digits are type 1 and every other character is its own type 3 segment, so the
 * joined result is the name as written. Spaces only separate segments.
 */
public class LegacyRichTextParser {

    public static final int LATIN = 1;
    public static final int UNKNOWN = 3;

    /** One segment: its type, its source text and its value (the text itself here). */
    public static class Segment {
        public int type;
        public String text;
        public String value;

        public Segment(int type, String text, String value) {
            this.type = type;
            this.text = text;
            this.value = value;
        }
    }

    private static LegacyRichTextParser instance;

    public static synchronized LegacyRichTextParser getInstance() {
        if (instance == null) {
            instance = new LegacyRichTextParser();
        }
        return instance;
    }

    /** The segments of source, in order; empty for a null or empty source. */
    public ArrayList<Segment> parse(String source) {
        ArrayList<Segment> segments = new ArrayList<Segment>();
        if (source == null || source.length() == 0) {
            return segments;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            // The c < 128 bound keeps accented letters out of runs: "Zoé" gives "Zo" and then "é"
            // as its own segment.
            if (c < 128 && Character.isLetterOrDigit(c)) {
                latin.append(c);
                continue;
            }
            // Flushing before adding the current character keeps segments in source order: "ab-c"
            // gives "ab", "-", "c".
            if (latin.length() > 0) {
                segments.add(new Segment(LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            if (!Character.isWhitespace(c)) {
                segments.add(new Segment(UNKNOWN, String.valueOf(c), String.valueOf(c)));
            }
        }
        // The final flush captures a run that ends the string, which the loop never flushes
        // itself.
        if (latin.length() > 0) {
            segments.add(new Segment(LATIN, latin.toString(), latin.toString()));
        }
        return segments;
    }
}
