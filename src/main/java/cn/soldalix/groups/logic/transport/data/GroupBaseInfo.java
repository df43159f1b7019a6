/*
 * Base record holding an id, a group id, a name and a group number, each with a getter and a
 * setter. GroupInfo builds on it.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.NumberUtils;

public class GroupBaseInfo extends BaseData {

    /**
     * 用户id
     */
    private Long id;

    /**
     * 群组id
     */
    private String groupId;

    /**
     * 用户名字
     */
    private String name;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Passes the id through NumberUtils.unboxLong before calling toString, so the result for a
     * null id depends on that helper.
     */
    public String getIdString() {
        return NumberUtils.unboxLong(id).toString();
    }

    /**
     * Writes the same groupId field as setGroupId.
     */
    public void setGroupIdAlt(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Declared after the accessors above, but it is an ordinary field like the rest.
     */
    private String groupNumber;

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }
}
