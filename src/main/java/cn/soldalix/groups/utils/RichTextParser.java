/*
 * Splits a name into sort segments in one pass. ASCII letters and digits gather in a buffer that
 * is flushed as a single segment, whitespace only flushes, and every other character becomes its
 * own segment. A Han character goes through the shared transliterator and becomes a pinyin segment
 * only if that yields text different from the character; otherwise it becomes an unknown segment.
 * The parser is a lazily created singleton, so the transliterator is built once and reused by
 * every parse.
 */
package cn.soldalix.groups.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a name into segments for sorting: runs of Latin letters and digits (type 1, the text
 * itself), single Chinese characters (type 2, with their pinyin in upper case as the value) and
 * any other character (type 3, the text itself). Spaces only separate segments. The pinyin comes
 * from the platform's ICU Han-to-Latin transliteration.
 */
public class RichTextParser {

    public static final int LATIN = 1;
    public static final int PINYIN = 2;
    public static final int UNKNOWN = 3;

    /** One segment: its type, its source text and, for Chinese characters, the pinyin. */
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

    private static RichTextParser instance;

    private final Transliterator transliterator;

    private RichTextParser() {
        // The chain converts Han to Latin using name readings, strips accents down to ASCII, and
        // upper-cases the result.
        transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
    }

    public static synchronized RichTextParser getInstance() {
        if (instance == null) {
            instance = new RichTextParser();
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
            // The c < 128 bound keeps accented Latin letters out of runs; they fall through and
            // become unknown segments.
            if (c < 128 && Character.isLetterOrDigit(c)) {
                latin.append(c);
                continue;
            }
            // Flushing before the current character keeps segments in source order: "ab王" gives
            // "ab" and then "王".
            flushLatin(latin, segments);
            if (Character.isWhitespace(c)) {
                continue;
            }
            String text = String.valueOf(c);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                String pinyin = transliterator.transliterate(text).trim();
                // An empty result, or one equal to the character, counts as no reading, and the
                // character becomes an unknown segment instead.
                if (pinyin.length() > 0 && !pinyin.equals(text)) {
                    segments.add(new Segment(PINYIN, text, pinyin));
                    continue;
                }
            }
            segments.add(new Segment(UNKNOWN, text, text));
        }
        // The final flush captures a run that ends the string.
        flushLatin(latin, segments);
        return segments;
    }

    private static void flushLatin(StringBuilder latin, ArrayList<Segment> segments) {
        if (latin.length() > 0) {
            String text = latin.toString();
            segments.add(new Segment(LATIN, text, text));
            latin.setLength(0);
        }
    }
}
