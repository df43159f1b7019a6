/*
 * Holds a member's rating record, parsed from JSON and written back with the shared Gson. It nests
 * further RatingItem values as rule and dormitoryRating, so one object can carry a rule beside the
 * record. It refers to categories both for its own category and for its child list. Scores come
 * boxed, and getScoreValue gives a primitive fallback.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

/**
 * 成员积分记录
 */
public class RatingItem extends BaseResp {
    public Long id;
    public Long parentId;
    public String parentName;
    private String groupId;
    private String createTime;
    public String userId;
    private String userName;
    private String type;
    private Long typeId;
    private String name;
    private Float maxValue;
    private Float score;

    public Integer maxScore;

    public Integer minPoint;
    public Integer maxPoint;

    public String flag;
    public String ratingMethod;
    public String ratingTime;
    public String isDelete;
    public String method;
    public GroupInfo group;
    public String placeId;
    public CategoryResp.Category category;
    public RatingItem rule;
    public RatingItem dormitoryRating;
    public String ratingJson;
    private String sdate;
    private String description;

    private List<CategoryResp.Category> childs;

    private String extension;

    /**
     * Does not catch parse errors, so malformed JSON throws to the caller instead of returning
     * null.
     */
    public static RatingItem parseRating(String json) {
        return GsonUtil.getGson().fromJson(json, RatingItem.class);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Unboxes score, using 0 for null. For example, a null score gives 0.0f and 7.5 gives 7.5f,
     * while getScore still returns the null.
     */
    public float getScoreValue() {
        return score != null ?  score : 0f;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getScore() {
        return score;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<CategoryResp.Category> getChilds() {
        return childs;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getDescription() {
        return description;
    }

    public String toJsonString() {
        return GsonUtil.getGson().toJson(this);
    }

    /**
     * Kept separate from score; it has a getter but no setter here.
     */
    private Float ratingValue;

    public Float getRatingValue() {
        return ratingValue;
    }
}
