/*
 * Wraps one Message under a message key. toJson serialises it with the shared Gson and, if that
 * throws, prints the trace and returns null.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

public class MessageWrapper {
    
    private Message message;

    public String toJson() {
        String json = null;
        try {
            json = GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
    
    public void setMessage(Message message) {
        this.message = message;
    }
}
