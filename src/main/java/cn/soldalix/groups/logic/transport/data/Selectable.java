/*
 * Declares what a tickable row must supply: a label, a description, an icon address, a code and a
 * checked state that the list toggles through setChecked.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * An item a user can tick in a list of people or cards (UserItemView): its texts, its picture
 * and its checked state.
 */
public interface Selectable {

    String getLabel();

    String getDescription();

    String getIconUrl();

    String getCode();

    boolean isChecked();

    void setChecked(boolean checked);
}
