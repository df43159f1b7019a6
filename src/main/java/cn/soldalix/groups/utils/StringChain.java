/*
 * A fluent wrapper over StringBuilder: begin() hands out a new, empty Builder, its append calls
 * collect text, and build() returns the text.
 */
package cn.soldalix.groups.utils;

/**
 * Builds a string piece by piece in one chained expression:
 * {@code StringChain.begin().append(url).append("?").append("groupId").append("=").append(id).build()}.
 */
public class StringChain {

    public static Builder begin() {
        return new Builder();
    }

    public static class Builder {
        private final StringBuilder sb = new StringBuilder();

        /** A null piece is appended as "null", as StringBuilder does. */
        public Builder append(String s) {
            sb.append(s);
            return this;
        }

        /**
         * build does not reset the builder, so appending more and building again gives the longer
         * text: append "a", build, append "b", build gives "ab".
         */
        public String build() {
            return sb.toString();
        }
    }
}
