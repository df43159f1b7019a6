/*
 * Category record as deserialized from JSON; only the name is readable through this class, since
 * the other fields have no accessors.
 */
package cn.soldalix.groups.logic.transport.data;

public class CategoryEntity {

    private String groupId;
    private String createTime;
    private Long id;
    private String modifyTime;
    private Long msgCount;
    private String name;
    private int parentId;
    private String pinyin;
    private String remark;
    private Long sort;
    private String status;
    private String type;
    private Long userId;

    public String getName() {
        return name;
    }
}
