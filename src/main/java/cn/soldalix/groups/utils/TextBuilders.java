/*
 * Collects text pieces in a list and joins them only at build time. Keeping the pieces separate is
 * what lets removeLast take back exactly the last append, however long it was.
 */
package cn.soldalix.groups.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds display text piece by piece (labels, values, separators). Each append is kept as one
 * piece so that the last one (usually a trailing separator) can be dropped again.
 */
public final class TextBuilders {

    private TextBuilders() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<CharSequence> pieces = new ArrayList<>();

        /**
         * Package-private, so code outside this package gets builders only through newBuilder.
         */
        Builder() {
        }

        public Builder append(CharSequence text) {
            // Null is skipped rather than stored, so removeLast after append(null) removes the
            // piece before it.
            if (text != null) {
                pieces.add(text);
            }
            return this;
        }

        /** Appends the label and the value as two pieces. */
        public Builder appendPair(CharSequence key, CharSequence value) {
            append(key);
            append(value);
            return this;
        }

        /** Appends all the parts, each as its own piece, only when the checked text is not blank. */
        public Builder appendIfNotBlank(CharSequence check, CharSequence... parts) {
            // The check text is only tested, never appended itself. For example,
            // appendIfNotBlank(phone, "Tel: ", phone, " | ") adds three pieces when phone is "123"
            // and none when it is "  ".
            if (check != null && StringUtils.isNotBlank(check.toString()) && parts != null) {
                for (CharSequence part : parts) {
                    append(part);
                }
            }
            return this;
        }

        /** Drops the piece appended last, if any. */
        public Builder removeLast() {
            if (!pieces.isEmpty()) {
                // Removes one piece only: after appendPair(label, value), removeLast drops the
                // value and keeps the label.
                pieces.remove(pieces.size() - 1);
            }
            return this;
        }

        public boolean isEmpty() {
            return pieces.isEmpty();
        }

        public String build() {
            // build leaves the pieces in place, so it can be called repeatedly and toString
            // returns the same text.
            StringBuilder sb = new StringBuilder();
            for (CharSequence piece : pieces) {
                sb.append(piece);
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return build();
        }
    }
}
