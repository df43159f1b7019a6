/*
 * Builds a contact request body holding a range and one or two ContactObject values, each pairing
 * a contact id with an agent id. Callers fill it through setters and then serialize it with one of
 * two methods.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

/**
 *  客户处理的提交数据
 *
 */
@SuppressWarnings("unused")
public class AgentContact {

    private Integer range;

    private ContactObject object;

    /**
     * Serializes with the shared GsonUtil instance. If that throws, it prints the stack trace and
     * returns null, so callers must check for null.
     */
    public String toJson() {
        String json = null;
        try {
            json = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setObject(ContactObject object) {
        this.object = object;
    }

    public static class ContactObject {
        private Long contactId;

        private Long agentId;

        public void setContactId(Long contactId) {
            this.contactId = contactId;
        }

        public void setAgentId(Long agentId) {
            this.agentId = agentId;
        }
    }

    private cn.soldalix.groups.logic.transport.data.AgentContact.ContactObject contact;

    public void setContact(cn.soldalix.groups.logic.transport.data.AgentContact.ContactObject contact) {
        this.contact = contact;
    }
    /**
     * Uses a new default Gson, which leaves out null fields. Unlike toJson, it lets exceptions
     * reach the caller.
     */
    public String toJson23() {
        return new com.google.gson.Gson().toJson(this);
    }
}
