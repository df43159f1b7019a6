/*
 * Homework or exercise entity carrying content, questions, grade, subject and version data, join
 * and completion state, and detail and ranking display fields. JSON conversion comes in several
 * forms. fromJson and toJson use the shared Gson from GsonUtil and silently return null on any
 * exception. fromJson16 and parse behave the same: they use a fresh default Gson, return null for
 * null or blank input and catch only JsonParseException. toJson39 also uses a fresh Gson but
 * catches nothing. ScoreInfo and PraxisOption are small nested payloads for score results and for
 * answer and analysis visibility.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

/**
 * 作业对象
 */

public class Praxis {
    private Long id;
    private String content;
    private String describe;
    private String remark;
    private List<Message> messages;
    private Long fromUserId;
    private String title;
    private String gradeName;
    private String businessType;
    private String url;
    private List<Question> questions;
    private Boolean joinFlag;
    private Integer joinCount;
    private Long courseId;
    private Long msgId;
    private Long gradeId;
    private String versionName;
    private Long subjectId;
    private String subjectName;
    private Long versionId;
    private Integer isCompletion;

    public Praxis() {
    }

    /**
     * Any exception is swallowed without logging and null is returned, so a parse failure looks
     * the same to the caller as a null input.
     */
    public static Praxis fromJson(String json) {
        try {
            return GsonUtil.getGson().fromJson(json, Praxis.class);
        } catch (Exception e) {
        }
        return null;
    }

    public Long getId() {
        return id;
    }

    public void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public Long getSubjectId() {
        return subjectId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Long getVersionId() {
        return versionId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    /**
     * A missing joinFlag reads as false here, while getJoinFlag returns the raw Boolean, which may
     * be null.
     */
    public boolean isJoinFlag() {
        return joinFlag == null ? false : joinFlag;
    }

    public String getDescribe() {
        return describe;
    }

    public String getRemark() {
        return remark;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public Long getMsgId() {
        return msgId;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public String getUrl() {
        return url;
    }
    /**
     * Failures are swallowed and give null, as in fromJson.
     */
    public String toJson() {
        try {
            return GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
        }
        return null;
    }

    public Integer getIsCompletion() {
        return isCompletion;
    }

    /**
     * ScoreInfo converts with the shared Gson and has no catch, so malformed JSON makes its
     * fromJson throw instead of returning null.
     */
    public static class ScoreInfo {
        public int getScore;
        public int sumScore;//总积分
        public int defeatNumber;//击败人数
        public boolean isOpen;

        public static ScoreInfo fromJson(String json) {
            return GsonUtil.getGson().fromJson(json, ScoreInfo.class);

        }
        public String toJson() {
            return GsonUtil.getGson().toJson(this);
        }
    }
    public static class PraxisOption {
        public boolean openAnswer;
        public boolean openAnalysis;
    }

    /**
     * The comment, detail, header, rank and result fields have getters only and no setters.
     */
    private Integer commentFlag;
    private String detailContent;
    private String detailTitle;
    private String detailUrl;
    private String groupId;
    private String header;
    private String rankTitle;
    private String rankValue;
    private String resultId;

    public Integer getCommentFlag() {
        return commentFlag;
    }

    public String getDetailContent() {
        return detailContent;
    }

    public String getDetailTitle() {
        return detailTitle;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getHeader() {
        return header;
    }

    public Boolean getJoinFlag() {
        return joinFlag;
    }

    public String getRankTitle() {
        return rankTitle;
    }

    public String getRankValue() {
        return rankValue;
    }

    public String getResultId() {
        return resultId;
    }
    /**
     * Null or whitespace-only input such as "   " returns null before Gson runs. The remaining
     * text is parsed by a new Gson with default settings rather than GsonUtil's shared instance.
     * Only JsonParseException is caught, so any other runtime exception reaches the caller.
     */
    public static Praxis fromJson16(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, Praxis.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
    /**
     * Same steps as fromJson16: the blank check, a fresh Gson and null on JsonParseException.
     */
    public static Praxis parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, Praxis.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
    /**
     * Serializes with a fresh default Gson and, unlike toJson, catches nothing.
     */
    public String toJson39() {
        return new com.google.gson.Gson().toJson(this);
    }


    // OTHER h [['', 'if (praxis.h() != null && !praxis.h().isEmpty()) {']]
    // OTHER circleCrop [['', 'joinFlag = praxis.circleCrop();']]
    // OTHER a [['', 'praxis.c(praxisResult.a());']]
    // OTHER b [['long', 'praxis.b(Long.parseLong(msgId));']]
    // OTHER d [['String', 'praxis.d("1073");//提交答案类型']]
    // OTHER q [['', 'praxis.q(), getUserId2());']]
}
