/*
 * Carries a client's id and name with a list of category entries, and converts them to and from
 * JSON. There are two parsing routes. parse uses the shared Gson from GsonUtil, prints any
 * exception and returns null. fromJson builds a plain Gson, rejects blank input and catches only
 * JSON parse errors. Both can return null, so callers must null-check the result.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class ClientDeliverResp {

    private Long clientId;

    private String clientName;

    private List<CategoryResp.Category> delivers;

    public static ClientDeliverResp parse(String json) {
        ClientDeliverResp result = null;
        try {
            Gson gson = GsonUtil.getGson();
            result = gson.fromJson(json, ClientDeliverResp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Long getClientId() {
        return clientId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setDelivers(List<CategoryResp.Category> delivers) {
        this.delivers = delivers;
    }

    public String getClientName() {
        return clientName;
    }

    public List<CategoryResp.Category> getDelivers() {
        return delivers;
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


    public static ClientDeliverResp fromJson(String json) {
        // Null, empty or whitespace-only text returns null before any Gson is created; for example
        // "   " trims to length 0.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, ClientDeliverResp.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
}
