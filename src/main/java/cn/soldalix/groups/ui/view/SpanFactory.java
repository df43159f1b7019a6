/*
 * Joins the face texts from R.array.face_texts_zh into one regular expression, held by a singleton
 * for the process. parse() always returns a SpannableStringBuilder without adding spans, and
 * format() truncates a copy and passes it to parse(). The class also converts the 20sp face size
 * to pixels and reports the screen width.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;

import cn.soldalix.groups.R;

import java.util.regex.Pattern;

/**
 * Face (emoji) spans of texts. A face is written in a text as one of the face texts
 * (R.array.face_texts_zh, index-for-index with {@link #FACE_RES_IDS}); the project holds no face
 * images, so the catalogue is empty and texts come back unchanged, as a SpannableStringBuilder.
 */
public class SpanFactory {

    /** The face images, in the order of the face texts. */
    public static final int[] FACE_RES_IDS = new int[0];

    /**
     * Created on the first getInstance call under the class lock; later calls ignore their
     * context, so the face texts are read once per process.
     */
    private static SpanFactory instance;

    private final Pattern facePattern;

    private SpanFactory(Context context) {
        String[] faces = context.getResources().getStringArray(R.array.face_texts_zh);
        StringBuilder sb = new StringBuilder();
        for (String face : faces) {
            // A '|' goes between entries but not before the first, so the pattern is a plain
            // alternation of the texts.
            if (sb.length() > 0) {
                sb.append('|');
            }
            // Quoting makes every character literal: texts "a.b" and "c" become \Qa.b\E|\Qc\E, so
            // the '.' matches only a dot.
            sb.append(Pattern.quote(face));
        }
        // with no face texts the pattern matches nothing
        facePattern = Pattern.compile(sb.length() > 0 ? sb.toString() : "(?!)");
    }

    public static synchronized SpanFactory getInstance(Context context) {
        if (instance == null) {
            instance = new SpanFactory(context.getApplicationContext());
        }
        return instance;
    }

    /** Matches one face text. */
    public Pattern getFacePattern() {
        return facePattern;
    }

    /**
     * The text with its faces from {@code start} on drawn at {@code size} pixels; a
     * SpannableStringBuilder is changed in place and returned.
     */
    public SpannableStringBuilder parse(CharSequence text, int start, int size) {
        // Neither start nor size changes the result. An existing builder is returned as the same
        // object, any other text is copied into a new one, and null becomes an empty builder.
        if (text instanceof SpannableStringBuilder) {
            return (SpannableStringBuilder) text;
        }
        return new SpannableStringBuilder(text != null ? text : "");
    }

    /**
     * The text cut to its first {@code limit} characters (not cut when limit is 0 or less), with
     * its faces from {@code start} on parsed; the given text is not changed.
     */
    public SpannableStringBuilder format(CharSequence text, int start, int limit) {
        CharSequence source = text != null ? text : "";
        // For example, limit 5 turns "abcdefgh" into "abcde"; text no longer than the limit is
        // kept whole.
        if (limit > 0 && source.length() > limit) {
            source = source.subSequence(0, limit);
        }
        // The new builder makes parse take its same-object branch, so anything it changes lands on
        // this copy and not on the caller's text; size 0 is passed.
        return parse(new SpannableStringBuilder(source), start, 0);
    }

    /** The size, in pixels, faces are drawn at in texts (20sp). */
    public static int getFaceSize(Context context) {
        // 20sp converted with the display metrics and rounded: a scaledDensity of 3 gives 60px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                context.getResources().getDisplayMetrics()));
    }

    /** The width of the screen in pixels, the width texts with faces are laid out in. */
    public static int getScreenWidth(Context context) {
        // Reads widthPixels of the current display metrics, so the value follows the context's
        // current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
