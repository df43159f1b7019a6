/*
 * Wraps one LeaveMessageData under a message key.
 */
package cn.soldalix.groups.logic.transport.data;

public class LeaveMessageRequest {

    private LeaveMessageData message;

    public void setMessage(LeaveMessageData message) {
        this.message = message;
    }
}
