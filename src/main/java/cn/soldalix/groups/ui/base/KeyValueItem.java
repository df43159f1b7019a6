/*
 * Contract for an item shown as a key text and a value text.
 */
package cn.soldalix.groups.ui.base;

/**
 * An item shown as a key and a value.
 */
public interface KeyValueItem {
    String getKey();

    String getValue();
}
