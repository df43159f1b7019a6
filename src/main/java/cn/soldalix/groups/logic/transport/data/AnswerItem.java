/*
 * Holds one answer or option of a question, with its content, selection state, correctness flag,
 * answerer details, media and statistics. Content is read through a lazily filled, trimmed cache,
 * and the content setter resets that cache so a read after a write sees the new text. Several
 * getters expose the same fields under a second name: the right flag reads the correctness field,
 * the percent reads the proportion and the title reads the serial number.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

public class AnswerItem {

    private Long id;
    private Long questionId;
    private String answerContent;
    private String content;
    /**
     * Memo of the trimmed content, where null means not computed yet; being transient, it is left
     * out when the object is serialized.
     */
    private transient String _ContentCache;
    private Boolean selected;
    private Integer sort;
    private String userName;
    private String userAvatar;
    private String userId;
    private String serialNumber;
    private Integer isCorrent;
    private List<Media> medias;
    private Float rightRate;
    private String isCorrecting;
    private String lastModifyTime;
    private String createTime;
    private String isCustomRate;
    private Integer joinCount;
    private Integer proportion;

    public void setProportion(Integer proportion) {
        this.proportion = proportion;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    /**
     * A missing value counts as not selected, so callers get a primitive boolean without a null
     * check.
     */
    public boolean isSelected() {
        return selected == null ? false : selected;
    }

    public boolean setSelected(Boolean selected) {
        this.selected = selected;
        return this.selected;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    /**
     * Clearing the cache first keeps getContent from returning the trimmed text of the previous
     * content.
     */
    public void setContent(String content) {
        this._ContentCache = null;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public Long getQuestionId() {
        return questionId;
    }

    public Integer getProportion() {
        return proportion;
    }

    /**
     * Returns the cache when filled. Otherwise a null content is returned as null without caching,
     * and a non-null content goes through Utility.trimTrailingEmptyParagraphs once, with the
     * result kept for later calls.
     */
    public String getContent() {
        if (_ContentCache != null) return _ContentCache;
        return this.content == null ? content : (_ContentCache = Utility.trimTrailingEmptyParagraphs(content));
    }

    public String getCreateTime() {
        return createTime;
    }

    public Integer getIsCorrent() {
        return isCorrent;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public String getIsCorrecting() {
        return isCorrecting;
    }

    public Float getRightRate() {
        return rightRate;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Unlike the other getters, which return fields as stored, this passes the answer text through
     * StringUtils.nullToEmpty.
     */
    public String getAnswerContent() {
        return StringUtils.nullToEmpty(answerContent);
    }
    public Integer getSort() {
        return sort;
    }

    /**
     * Of these four fields, parentId, type and value have setters, while matchIds can only be
     * read.
     */
    private String matchIds;
    private String parentId;
    private Integer type;
    private String value;

    public String getMatchIds() {
        return matchIds;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Integer getType() {
        return type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /** 1 (Constants.AnswerFlag.RIGHT) when this option is a right answer. */
    public Integer getRightFlag() {
        return isCorrent;
    }

    /** The share of answerers who chose this option, in percent. */
    public Integer getPercent() {
        return proportion;
    }

    /** The option's label (its serial number, e.g. "A"). */
    public String getTitle() {
        return serialNumber;
    }

    public String getValue() {
        return value;
    }

    // OTHER p [['', 'if (lhs.p() != null && rhs.p() != null) {']]
    // OTHER circleCrop [['', 'List<Media> medias = answer.circleCrop();']]
    // OTHER a [['List<Media>', 'answerItem.a(mediaList);']]
    // OTHER b [['String', 'optionSelectMap.get(key).get(0).b(value);']]
    // OTHER d [['', 'boolean hasRoles = Utility.a((Collection) answerItem.d());']]
    // OTHER f [['', 'if (!StringUtils.isEmpty(answerItem.f())) {']]
}
