package cn.soldalix.groups.logic.transport.data;

/**
 * 查询的参数
 */
public class GetMessageListOptions extends Message {

    /**
     * Only a setter exists; the value is read back only by serialization of this object.
     */
    private String groupType;
    private ModifyRecord[] datas;

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * No accessors, so the fields are filled and read only by reflection-based serialization.
     */
    public static class ModifyRecord {
        private String modifyTime;
        private Long id;

    }
}
