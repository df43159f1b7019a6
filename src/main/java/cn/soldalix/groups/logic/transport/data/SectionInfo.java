/*
 * Holds just the name of one section as a public string.
 */
package cn.soldalix.groups.logic.transport.data;

@SuppressWarnings("unused")
public class SectionInfo {
    public String section;
}
