/*
 * Represents a contact linked to a client and an agent, with name, phone numbers, job, email,
 * address and status, and moves it to and from JSON. parse and toJson use the shared GsonUtil Gson
 * and catch every exception. fromJson and toJson14 use a new default Gson. On failure, parse and
 * fromJson return null and toJson returns an empty string, while toJson14 lets exceptions reach
 * the caller.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import com.google.gson.Gson;

public class Contact {

    private Long id;

    private Long clientId;

    private String avatar;

    private Long agentId;

    private String name;

    private String clientName;

    private String mobile;

    private String phone;

    private String job;

    /**
     * Public, unlike the other fields, so code reads and writes it directly; Gson maps it in the
     * same way as the rest.
     */
    public String weixin;

    private String email;

    private String address;

    private String description;

    private String agentName;

    private String status;

    /**
     * A null argument gives null, because Gson returns null for null input; malformed JSON or any
     * other exception is printed and also yields null.
     */
    public static Contact parse(String json) {
        Contact result = null;
        try {
            Gson gson = GsonUtil.getGson();
            result = gson.fromJson(json, Contact.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String toJson() {
        try {
            Gson gson = GsonUtil.getGson();
            return gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when serialising throws. Callers then get "" rather than null, which is
        // what ChatMessage.toJson would return.
        return "";
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public Long getClientId() {
        return clientId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getClientName() {
        return clientName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getPhone() {
        return phone;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public Long getAgentId() {
        return agentId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getJob() {
        return job;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Declared after the accessors but serialised and parsed like the other fields; jobTitle,
     * position and subjects can only be read, and action can only be written.
     */
    private String jobTitle;
    private String position;
    private String subjects;
    private String action;

    public String getJobTitle() {
        return jobTitle;
    }

    public String getPosition() {
        return position;
    }

    public String getSubjects() {
        return subjects;
    }

    public void setAction(String action) {
        this.action = action;
    }
    public String toJson14() {
        // Serialises with a fresh default Gson instead of GsonUtil's, so any settings GsonUtil
        // applies are not used; exceptions are not caught.
        return new com.google.gson.Gson().toJson(this);
    }
    public static Contact fromJson(String json) {
        // Null, empty or whitespace-only input returns null without being parsed; only
        // JsonParseException is caught after that.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, Contact.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
}
