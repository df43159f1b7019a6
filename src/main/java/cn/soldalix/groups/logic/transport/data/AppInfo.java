/*
 * Holds one application entry: its identity and parent, display texts, link and query addresses,
 * logo variants for the normal, pressed, centre and card states, ordering values and timestamps.
 * It extends BaseData for the shared status field. Most fields expose only a getter; name is the
 * only field with a setter here.
 */
package cn.soldalix.groups.logic.transport.data;

public class AppInfo extends BaseData {

    /** id */
    private Long id;

    /** 父应用ID */
    private Long parentId;

    /** 应用名称 */
    private String name;

    /** 学校ID */
    private String schoolId;

    /** 应用URL */
    private String url;

    /** 应用描述 */
    private String description;

    /** 应用备注信息 */
    public String remark;

    /** 应用类型 */
    private String type;

    /** 应用排序 */
    private Integer sort;

    /** 应用分类名称 */
    private String appCategoryName;

    /** logo */
    private String logo;

    /** 按下的log */
    private String pressLogo;

    /** 按下的中间内容的log */
    private String centerLogo;

    /** 中间内容底部的log */
    private String centerBottomLogo;

    /** cardShow 用的logo */
    private String cardShowLogo;

    /** cardShow 用的按下的logo */
    private String cardShowPressLogo;

    /** 拼接UserId */
    private String userId;

    /** 是否需要在拼接参数 */
    private Integer isForward;

    /** 分类排序 */
    private Integer appcategorysort;

    /** 用户定义的json数据 */
    private String appJson;

    /** 查询地址 */
    private String queryUrl;

    /** 上报地址 */
    private String reportUrl;

    /** 创建时间 */
    private String createTime;

    /** 更新时间 */
    private String modifyTime;
    /**
     * 应用展示
     */
    private String title;
    /**
     * 应用展示图片
     */
    private String info;
    /**
     * 是否显示
     */
    private Integer isOpen;

    /** avatar app头像 */
    private String avatar;

    /**
     * Reads the lower-case field appcategorysort. Under field-based JSON binding the key is the
     * field name, not this getter's camel-case name. The Integer may be null when the value was
     * absent.
     */
    public Integer getAppCategorySort() {
        return appcategorysort;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppCategoryName() {
        return appCategoryName;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * The Long id is null when absent, so compare ids with equals rather than ==.
     */
    public Long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    /**
     * Returns null when no sort value was supplied; unboxing it to int would then throw
     * NullPointerException.
     */
    public Integer getSort() {
        return sort;
    }

    public String getLogo() {
        return logo;
    }

    public String getPressLogo() {
        return pressLogo;
    }

	public String getCardShowLogo() {
		return cardShowLogo;
	}

	public String getCardShowPressLogo() {
		return cardShowPressLogo;
	}

	public String getUrl() {
        return url;
    }

    /**
     * Wrapper Integer flag: check for null or compare with equals before treating it as a number.
     */
    public Integer getIsForward() {
        return isForward;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getAppJson() {
        return appJson;
    }

    public String getDescription() {
        return description;
    }

    public String getInfo() {
        return info;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Like the other Integer getters, this may return null.
     */
    public Integer getIsOpen() {
        return isOpen;
    }

    public String getQueryUrl() {
        return queryUrl;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    /**
     * Further attributes, each readable through a getter below, with no setter in this class.
     */
    private String appType;
    private String content;
    private String et;
    private String fuId;
    private String icon;
    private String iconUrl;
    private String refId;
    private String signName;
    private String tags;

    public String getAppType() {
        return appType;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEt() {
        return et;
    }

    public String getFuId() {
        return fuId;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getRefId() {
        return refId;
    }

    public String getSignName() {
        return signName;
    }

    public String getTags() {
        return tags;
    }
    /**
     * Public field with no accessor, read and written directly; it is null until assigned.
     */
    public Integer localFileId;
}
