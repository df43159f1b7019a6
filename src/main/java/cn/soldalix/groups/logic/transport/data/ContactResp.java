/*
 * Wraps a response that extends BaseResp and carries a list of contacts plus a single contact in
 * object. The shared Gson both parses and serialises it. parse prints any exception and returns
 * null, and toJson returns null if serialising fails.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class ContactResp extends BaseResp {

    private List<Contact> contacts;

    /**
     * The single-contact payload; it is the only field here with a setter, so it is the part
     * callers fill before calling toJson.
     */
    private Contact object;

    public static ContactResp parse(String json) {
        ContactResp result = null;
        try {
            Gson gson = GsonUtil.getGson();
            result = gson.fromJson(json, ContactResp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setObject(Contact object) {
        this.object = object;
    }

    public Contact getObject() {
        return object;
    }

    public String toJson() {
        String result = null;
        try {
            Gson gson = GsonUtil.getGson();
            result = gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
