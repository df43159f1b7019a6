/*
 * Holds the page number, group id and topic for a paged group query; it exposes setters only, with
 * no getters.
 */
package cn.soldalix.groups.logic.transport.data;

public class GroupPageQuery {
    private Integer page;
    private String groupId;
    private String topic;

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
