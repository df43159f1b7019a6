/*
 * Carries the composer's arguments. The four group fields are fixed in the SearchParams
 * constructor. The message type, item id, message id, hint and mode are set afterwards through
 * setters. putExtras writes all nine as extras under fixed keys, so every setter call has to
 * happen before putExtras. The outer class only holds SearchParams.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;

/**
 * Arguments of the text composers that publish a text to a group: {@link SearchParams} names the
 * group, the message type and what the text belongs to, and writes them into the composer's
 * intent.
 */
public final class PublishTextFragment {

    /**
     * Never instantiated; it serves only as the enclosing class of SearchParams.
     */
    private PublishTextFragment() {
    }

    /**
     * The group (id, number, name, type), the message type, the item and message the text is
     * about, the input hint and the composer's mode.
     */
    public static class SearchParams {
        /**
         * The group fields are final and set once in the constructor, so the group cannot change
         * after construction.
         */
        private final String groupId;
        private final String groupNumber;
        private final String groupName;
        private final String groupType;
        /**
         * These fields are optional. Any that are never set stay null, or 0 for mode, and are
         * still written by putExtras.
         */
        private String messageType;
        private String itemId;
        private String msgId;
        private String hint;
        private int mode;

        public SearchParams(String groupId, String groupNumber, String groupName, String groupType) {
            this.groupId = groupId;
            this.groupNumber = groupNumber;
            this.groupName = groupName;
            this.groupType = groupType;
        }

        public void setMessageType(String messageType) {
            this.messageType = messageType;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        /**
         * If this is never called, mode stays 0 and 0 is what putExtras writes.
         */
        public void setMode(int mode) {
            this.mode = mode;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupNumber() {
            return groupNumber;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getGroupType() {
            return groupType;
        }

        public String getMessageType() {
            return messageType;
        }

        public String getItemId() {
            return itemId;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getHint() {
            return hint;
        }

        public int getMode() {
            return mode;
        }

        /** Writes the arguments as the composer's extras; returns the intent. */
        public Intent putExtras(Intent intent) {
            intent.putExtra("group_id", groupId);
            intent.putExtra("group_number", groupNumber);
            intent.putExtra("group_name", groupName);
            intent.putExtra("group_type", groupType);
            intent.putExtra("message_type", messageType);
            intent.putExtra("item_id", itemId);
            intent.putExtra("msg_id", msgId);
            intent.putExtra("hint", hint);
            intent.putExtra("mode", mode);
            return intent;
        }
    }
}
