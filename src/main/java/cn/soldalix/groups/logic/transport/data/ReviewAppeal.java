/*
 * A Serializable holder for one review or appeal message. Ids, status and type are all kept as
 * strings and never parsed here, and approvalPersonIds holds the approvers' ids. The class has
 * only plain getters and setters and a toString for logging, with no checks on any value. An unset
 * field reads back as null.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ReviewAppeal implements Serializable {

    /**
     * Every id field is a String, so numeric ids from the server are stored as text and compared
     * as text.
     */
    private String msgId; // 状态通知ID
    private String studentId; // 发送者ID
    private String name; // 发送者名称
    private String content; // 信息内容
    private String id; // 科目or标签ID
    private String replyId; // 回复ID
    private String approverId; // 审核人ID
    private String status; // 审批状态
    private String groupNumber; // 侣卡号
    private String msgType; // 消息类型
    private String groupId; // 群组ID
    private String groupName; // 群组名称
    private String appealContent; // 申诉信息内容
    private String approverContent;// 审批人内容
    /**
     * The setter stores the list it is given and the getter returns that same list, so changes
     * made by a caller are visible here.
     */
    private ArrayList<String> approvalPersonIds;//审批人

    public String getAppealContent() {
        return appealContent;
    }

    public ArrayList<String> getApprovalPersonIds() {
        return approvalPersonIds;
    }

    public String getApproverContent() {
        return approverContent;
    }

    public String getApproverId() {
        return approverId;
    }

    public String getContent() {
        return content;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public String getId() {
        return id;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getName() {
        return name;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getStatus() {
        return status;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setAppealContent(String appealContent) {
        this.appealContent = appealContent;
    }

    /**
     * Accepts null, which the getter then returns and toString prints as null.
     */
    public void setApprovalPersonIds(ArrayList<String> approvalPersonIds) {
        this.approvalPersonIds = approvalPersonIds;
    }

    public void setApproverContent(String approverContent) {
        this.approverContent = approverContent;
    }

    public void setApproverId(String approverId) {
        this.approverId = approverId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    @Override
    public String toString() {
        // appealContent and approverContent are left out of this text, and an unset
        // approvalPersonIds is printed as null.
        return "ReviewAppeal{" +
                "msgId='" + msgId + '\'' +
                ", studentId='" + studentId + '\'' +
                ", name='" + name + '\'' +
                ", content='" + content + '\'' +
                ", id='" + id + '\'' +
                ", replyId='" + replyId + '\'' +
                ", approverId='" + approverId + '\'' +
                ", status='" + status + '\'' +
                ", groupNumber='" + groupNumber + '\'' +
                ", msgType='" + msgType + '\'' +
                ", groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", approvalPersonIds=" + approvalPersonIds +
                '}';
    }
}
