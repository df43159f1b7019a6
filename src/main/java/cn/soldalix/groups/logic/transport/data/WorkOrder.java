/*
 * Holds one work order, with client, priority, app type and category, province and city, status,
 * workload, assignee, progress, content, sender, group and expiry fields, and converts it to and
 * from JSON with Gson. Most ids are boxed Longs paired with display names, so a missing id stays
 * null. Accessors cover only part of the fields; provinceId, cityId and the others without one
 * still travel in the JSON because Gson works on fields directly.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

/**
 * 工单
 */
public class WorkOrder {
    private Long id;                //工单ID

    private Long clientId;          //客户ID
    private String clientName;      //客户名称

    private String clientType;      //客户类型
    private String clientTypeName;  //客户类型名称

    private Long priorityId;         //优先级
    private String priorityName;    //优先级名称

    private String appType;         //应用类型

    private Long appCategoryId;     //应用品类
    private String appCategoryName; //应用品类名称

    private Long provinceId;        //省ID
    private String provinceName;    //省名称

    private Long cityId;            //市ID
    private String cityName;        //市名称

    private String status;          //状态

    /**
     * A primitive double, so a reply without it reads as 0.0 rather than null.
     */
    private double workload;        //预估时长

    /**
     * A String, unlike the Long ids, so it must be compared as text.
     */
    private String responsibleUserId;//运维专员ID

    public String commitTime;       //下单时间
    public String progress;         //进度
    public String progressDesc;     //进度描述
    private String content;         //工单内容

    private Long fromUserId;        //发单人ID
    /**
     * Also a String, like responsibleUserId, so it is compared as text too.
     */
    private String groupId;         //群组ID
    /**
     * Kept as the String the server sends; no date parsing happens here.
     */
    private String expirationTime;

    /**
     * 解析
     *
     * @param json 原始数据
     * @return 工单, 解析失败返回 null
     */
    public static WorkOrder parse(String json) {
        WorkOrder info = null;
        try {
            info = GsonUtil.getGson().fromJson(json, WorkOrder.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public Long getPriorityId() {
        return priorityId;
    }

    public void setWorkload(double workload) {
        this.workload = workload;
    }

    public void setPriorityId(Long priorityId) {
        this.priorityId = priorityId;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public Long getAppCategoryId() {
        return appCategoryId;
    }

    public void setAppCategoryId(Long appCategoryId) {
        this.appCategoryId = appCategoryId;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getPriorityName() {
        return priorityName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPriorityName(String priorityName) {
        this.priorityName = priorityName;
    }

    public String getAppCategoryName() {
        return appCategoryName;
    }

    public void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setAppCategoryName(String appCategoryName) {
        this.appCategoryName = appCategoryName;
    }

    public String getClientTypeName() {
        return clientTypeName;
    }

    public void setClientTypeName(String clientTypeName) {
        this.clientTypeName = clientTypeName;
    }

    public String getResponsibleUserId() {
        return responsibleUserId;
    }

    public void setResponsibleUserId(String responsibleUserId) {
        this.responsibleUserId = responsibleUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatus() {
        return status;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Unlike parse, this catches nothing, so a serialization failure throws to the caller.
     */
    public String toJson() {
        return GsonUtil.getGson().toJson(this);
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }
}
