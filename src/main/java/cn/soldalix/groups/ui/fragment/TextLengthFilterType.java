/*
 * Holds byte limits for single-line name editors, one constant per kind of name.
 */
package cn.soldalix.groups.ui.fragment;

/**
 * Longest texts the single-line editor accepts for a kind of name (counted in bytes, as
 * EditSingleText counts with isCalcByte).
 */
public final class TextLengthFilterType {

    /** A channel (category) name of a notice board. */
    public static final int UNIT_CHANNEL = 20;

    /**
     * Private, so the class holds only constants.
     */
    private TextLengthFilterType() {
    }
}
