/*
 * Query parameters for messages: id, type, group ids, parent id and status. All are set through
 * setters and none is read back within this class, so any field left unset stays null.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 信息查询
 *
 */
public class MessageQuery {
    /**
     * 消息id
     */
    private Long id;

    /**
     * 作业类型
     */
    private String type;

    private List<String> groupIds;

    private Long parentId;

    private String status;

    public void setId(Long id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
