/*
 * Pairs a section and a type with an int icon value.
 */
package cn.soldalix.groups.logic.transport.data;

@SuppressWarnings("unused")
public class SectionIconInfo {
    public String type;
    public String section;
    public int iconRes;
}
