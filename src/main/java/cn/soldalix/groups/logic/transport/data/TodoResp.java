package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 待办响应
 */
public class TodoResp extends BaseResp {
    public List<TodoUser> todoListUsers;
    private List<TodoMessage> messages;
    /**
     * Server timestamp; may be null.
     */
    private Long ts;


    /**
     * Inner class filled by Gson; only the groupId is exposed.
     */
    public class TodoMessage {
        private String groupId;

        public String getGroupId() {
            return groupId;
        }
    }

    public List<TodoMessage> getMessages() {
        return messages;
    }

    public Long getTs() {
        return ts;
    }

    public static class TodoUser {
        public Long userId;
        public String groupId;
        public Integer count;
    }

}
