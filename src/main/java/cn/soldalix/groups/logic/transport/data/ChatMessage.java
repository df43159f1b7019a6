/*
 * Holds one chat message (sender id, text and a date string) that is filled through setters and
 * written out as JSON; the class has no getters and no way to parse JSON back.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import com.google.gson.Gson;

public class ChatMessage {

    private Long userId;

    private String content;

    private String sdate;

    public String toJson() {
        // Stays null if serialising throws, so callers receive null instead of an exception.
        String result = null;
        try {
            Gson gson = GsonUtil.getGson();
            result = gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }
}
