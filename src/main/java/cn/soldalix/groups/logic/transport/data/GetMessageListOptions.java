/*
 * Query parameters for fetching a message list, built through setters and extending Message.
 * Fields cover a group type, modified-record markers, a contact, a cursor time, a filter, a
 * keyword, a sort field and a search type.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 查询的参数
 */
public class GetMessageListOptions extends Message {

    private String groupType;
    private ModifyRecord[] datas;

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * An id paired with a modify time; it has no accessors, so values reach it only through its
     * fields.
     */
    public static class ModifyRecord {
        private String modifyTime;
        private Long id;

    }

    /**
     * A primitive long, so an unset contact id reads 0, not null.
     */
    private long contactId;
    private String cursorTime;
    private String filterType;
    private String keyword;
    private String queryType;
    private String sortField;
    private Integer searchType;

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setCursorTime(String cursorTime) {
        this.cursorTime = cursorTime;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    /**
     * Takes an int, so once this is called searchType can no longer be null; it stays null only if
     * never set.
     */
    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }
}
