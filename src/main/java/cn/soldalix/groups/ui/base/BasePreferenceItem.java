/*
 * A default KeyValueItem with a null key and a null value, a visible value and no arrow.
 * Subclasses override only the getters whose answers differ.
 */
package cn.soldalix.groups.ui.base;

/**
 * An item shown as a preference row: a key, a value (shown when {@link #isValueVisible()}), an
 * arrow when the row leads on, and a hint that searches match.
 */
public class BasePreferenceItem implements KeyValueItem {

    public String getKey() {
        return null;
    }

    public String getValue() {
        return null;
    }

    public boolean isValueVisible() {
        return true;
    }

    public boolean isArrowVisible() {
        return false;
    }
}
