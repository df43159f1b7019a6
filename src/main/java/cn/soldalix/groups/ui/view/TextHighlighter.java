/*
 * Wraps the shared SpanFactory singleton. Every from() call returns a new highlighter over that
 * same factory, and both highlight and replaceEmoji end in SpanFactory.parse, so they return what
 * parse returns. RenderOptions carries only the pixel size passed on as parse's size.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;

/**
 * Draws the faces (emoji) written in a text, through the project's face catalogue
 * ({@link SpanFactory}), at a size given by {@link RenderOptions}.
 */
public class TextHighlighter {

    private final SpanFactory spanFactory;

    private TextHighlighter(Context context) {
        // getInstance returns the process-wide factory, so all highlighters share one face
        // pattern.
        spanFactory = SpanFactory.getInstance(context);
    }

    public static TextHighlighter from(Context context) {
        return new TextHighlighter(context);
    }

    /** The text with its faces from {@code start} on drawn at {@code size} pixels. */
    public CharSequence replaceEmoji(CharSequence text, int start, int size) {
        return spanFactory.parse(text, start, size);
    }

    /** The text with its faces from {@code start} on drawn as the options say. */
    public CharSequence highlight(CharSequence text, int start, RenderOptions options) {
        // options must be non-null because its emojiSize is read directly.
        return replaceEmoji(text, start, options.emojiSize);
    }

    /** How faces are drawn: their size in pixels. */
    public static class RenderOptions {
        private final int emojiSize;

        private RenderOptions(int emojiSize) {
            this.emojiSize = emojiSize;
        }

        /** Faces at the size texts draw them at. */
        public static RenderOptions defaults(Context context) {
            // The only way to build options from outside, so every RenderOptions carries the 20sp
            // face size in pixels.
            return new RenderOptions(getEmojiSize(context));
        }

        /** The size, in pixels, faces are drawn at in texts. */
        public static int getEmojiSize(Context context) {
            return SpanFactory.getFaceSize(context);
        }
    }
}
