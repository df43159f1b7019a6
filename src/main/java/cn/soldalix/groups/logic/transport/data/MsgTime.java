/*
 * Holds one time entry of a message: the message id, a type, a title and several time strings,
 * with plain getters and setters.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 消息时间
 */
public class MsgTime extends BaseData {

    /**
     * ID
     */
    private Long id;

    /**
     * 类型
     */
    private String type;

    /**
     * 消息的关联ID
     */
    private Long msgId;

    /**
     * 设置时间
     */
    private String setTime;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 修改时间
     */
    private String modifyTime;

    /**
     * 标题
     */
    private String title;

    private String startTime;

    private String endTime;

    public MsgTime() {

    }

    /**
     * Stores the time in setTime rather than in time, so getSetTime returns it while getTime stays
     * null.
     */
    public MsgTime(String type, String time) {
        this.type = type;
        this.setTime = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public String getType() {
        return type;
    }

    public void setSetTime(String setTime) {
        this.setTime = setTime;
    }

    public String getSetTime() {
        return setTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    /**
     * Separate from setTime, startTime and endTime; setTime(String) writes it and getTime reads
     * it.
     */
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
