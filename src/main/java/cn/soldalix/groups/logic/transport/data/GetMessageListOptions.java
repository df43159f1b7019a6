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

    private long contactId;
    private String cursorTime;
    private String direction;
    private String filterType;
    private String groupNumber;
    private String idField;
    private String keyword;
    private String messageType;
    private String queryType;
    private String sortField;
    private String time;
    private Integer searchType;

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setCursorTime(String cursorTime) {
        this.cursorTime = cursorTime;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setIdField(String idField) {
        this.idField = idField;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }
}
