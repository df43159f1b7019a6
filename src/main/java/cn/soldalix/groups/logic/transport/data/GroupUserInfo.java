/*
 * Reuses every field and behaviour of GroupRelationInfo under another type name.
 */
package cn.soldalix.groups.logic.transport.data;

public class GroupUserInfo extends GroupRelationInfo{
}
