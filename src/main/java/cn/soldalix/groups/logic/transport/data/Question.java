/*
 * Models a question that may hold options, media, key/value data, answers and nested questions,
 * and converts itself to and from JSON. There are two JSON paths. parse and toJson use GsonUtil's
 * Gson and turn every exception into null. fromJson, toJson41 and toJsonString use a new default
 * Gson with narrower exception handling or none. getTitle caches a trimmed title in a transient
 * field, and several getters replace null boxed values with defaults.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 试题/题目
 */
@SuppressWarnings("unused")
public class Question {

    /**
     * Transient, so Gson and Java serialization skip it. It is filled on the first getTitle call
     * that finds a non-null title.
     */
    private transient String _TitleCache;

    /**
     * 问题id
     */
    private Long id;

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Writes the Boolean isAnswer field that getIsAnswer reads. isAnswer() reads the separate
     * answer field, so this setter does not affect it.
     */
    public void setIsAnswer(boolean isAnswer) {
        this.isAnswer = isAnswer;
    }

    public void setSpendTime(String spendTime) {
        this.spendTime = spendTime;
    }

    /**
     * 答案解析
     */
    private String explain;

    private String status;
    /**
     * 答题id
     */
    private String parentId;

    private String fromUserId;

    /**
     * 问题标题（题目）
     */
    private String title;

    private String describe;

    /**
     * 问题难度
     */
    private String difficulty;

    /**
     * 问题类型(题目的类型)
     */
    private String type;

    /**
     * 正确答案
     */
    private String rightAnswer;

    /**
     * 正确率
     */
    private Float rightRate;

    private Integer score;

    /**
     * 使用个数
     */
    private Integer useCount;

    /**
     * 选项
     */
    private List<AnswerItem> options;

    /**
     * 类型名
     */
    private String categoryName;

    /**
     * 题目分类id
     */
    private Integer categoryId;

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }
    private String mediaType;

    /**
     * 题目描述
     */
    public String content;
    private String mergeLogo;
    /**
     * 补空题目的空间个数
     */
    private Integer spaceCount;

    private Integer isCorrent;

    /**
     * 问题使用参与人
     */
    private List<StudentStat> students;
    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 最后修改时间
     */
    private String lastModifyTime;

    /**
     * Boxed; getIsAnswer reports null as false.
     */
    private Boolean isAnswer;
    private String direction;
    private String spendTime;
    /**
     * 题目答题时间
     */
    public String countdownTime;

    public String points;

    private List<Media> medias;
    private List<KeyValue> datas;
    /**
     * 问卷问题列表
     */
    private List<Question> questions;

    /**
     * 问卷问题的hot
     */
    private Integer hot;

    private Integer joinCount;


    public Integer getJoinCount() {
        return joinCount;
    }

    /**
     * Per-student rate entry. It is write-only here: it has setters and no getters.
     */
    public static class StudentStat {
        private String userId;
        /**
         * 正确率
         */
        private Integer rightRate;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setRightRate(Integer rightRate) {
            this.rightRate = rightRate;
        }
    }

    /**
     * Links a user to an optionId, a msgId and a questionId, all as public boxed fields that may
     * be null.
     */
    public static class AnswerRecord {
        public Long userId;
        public Long optionId;
        public Long msgId;
        public Long questionId;
        public String userName;
    }

    /**
     * Wraps AnswerRecord entries under the single field answers.
     */
    public static class AnswerList {
        public List<AnswerRecord> answers;
    }

    /**
     * Non-static inner class, so each instance carries a reference to an enclosing Question. It
     * exposes key, value and type read-only.
     */
    public class KeyValue {
        private String value;
        private String key;
        private String type;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Any exception, including malformed JSON, is dropped silently and null is returned, with
     * nothing logged.
     */
    public static Question parse(String json) {
        try {
            return GsonUtil.getGson().fromJson(json, Question.class);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns null, with nothing logged, if serialization throws. _TitleCache is left out of the
     * output because it is transient.
     */
    public String toJson() {
        try {
            return GsonUtil.getGson().toJson(this);
        } catch (Exception e) {
        }
        return null;
    }

    public Long getId() {
        return id;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    /**
     * The first call that finds a non-null title runs Utility.trimTrailingEmptyParagraphs once and
     * keeps the result. Later calls return the cached text without running it again. A null title
     * is never cached, so the check repeats on each call and null is returned.
     */
    public String getTitle() {
        if(_TitleCache!=null) {
            return _TitleCache;
        }
        if (title != null) {
            _TitleCache = Utility.trimTrailingEmptyParagraphs(title);
            return _TitleCache;
        }
        return title;
    }

    public String getType() {
        return type;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public List<AnswerItem> getOptions() {
        return options;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * Returns 0.0f when unset, so an unknown rate reads the same as a real zero rate.
     */
    public float getRightRate() {
        return rightRate == null ? 0.0f : rightRate;
    }


    /**
     * Returns 0 when unset.
     */
    public int getUseCount() {
        return useCount == null ? 0 : useCount;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getStatus() {
        return status;
    }

    public String getSpendTime() {
        return spendTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public void setOptions(List<AnswerItem> options) {
        this.options = options;
    }
    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setMergeLogo(String mergeLogo) {
        this.mergeLogo = mergeLogo;
    }
    public String getMergeLogo() {
        return mergeLogo;
    }

    public void setStudents(List<StudentStat> students) {
        this.students = students;
    }

    public List<KeyValue> getDatas() {
        return datas;
    }

    public List<Media> getMedias() {
        return medias;
    }

    /**
     * Returned boxed and as is, so it can be null; callers that unbox it must check for null
     * first.
     */
    public Integer getSpaceCount() {
        return spaceCount;
    }
    public String getThumbLogo() {
        return thumbLogo;
    }

    private String thumbLogo;

    /**
     * A null value reads as false.
     */
    public Boolean getIsAnswer() {
        return isAnswer == null ? false : isAnswer;
    }

    public String getDirection() {
        return direction;
    }
    public String getMediaType() {
        return mediaType;
    }

    public String getNormalLogo() {
        return normalLogo;
    }

    private String normalLogo;

    /**
     * Returned boxed and may be null, unlike the primitive getIsCorrent in AnswerStat.AnswerItem.
     */
    public Integer getIsCorrent() {
        return isCorrent;
    }

    private String answerJson;
    private String extraText;
    private String imageUrl;
    private String mode;
    private Integer position;
    /**
     * Separate from questions. The two nested lists have their own accessors, and nothing here
     * keeps them in step.
     */
    private java.util.List<Question> subQuestions;
    private String typeText;
    private String answer;

    public String getAnswerJson() {
        return answerJson;
    }

    private List<AnswerItem> answers;

    public List<AnswerItem> getAnswers() {
        return answers;
    }

    public void setAnswers(List<AnswerItem> answers) {
        this.answers = answers;
    }

    /**
     * Sets the answers from their JSON array text.
     */
    public void setAnswers(String answersJson) {
        // A TypeToken is needed because the generic List type is erased at runtime. Null text sets
        // answers to null, and malformed JSON throws from Gson rather than returning null.
        this.answers = answersJson == null ? null : new com.google.gson.Gson().<List<AnswerItem>>fromJson(answersJson,
                new com.google.gson.reflect.TypeToken<List<AnswerItem>>() {
                }.getType());
    }

    public String getContent() {
        return content;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMode() {
        return mode;
    }

    public Integer getPosition() {
        return position;
    }

    public java.util.List<Question> getSubQuestions() {
        return subQuestions;
    }

    public void setSubQuestions(java.util.List<Question> subQuestions) {
        this.subQuestions = subQuestions;
    }

    public String getTypeText() {
        return typeText;
    }

    /**
     * True whenever the answer string field is non-null. It does not depend on the Boolean
     * isAnswer field behind setIsAnswer and getIsAnswer.
     */
    public boolean isAnswer() {
        return answer != null;
    }
    /**
     * Null or whitespace-only text returns null before parsing. It uses a new default Gson and
     * catches only JsonParseException, so other exceptions propagate.
     */
    public static Question fromJson(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, Question.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }
    /**
     * Produces the same output as toJsonString. Both use a new default Gson and, unlike toJson,
     * let exceptions propagate.
     */
    public String toJson41() {
        return new com.google.gson.Gson().toJson(this);
    }
    public String toJsonString() {
        return new com.google.gson.Gson().toJson(this);
    }

    public void setContent(String content) {
        this.content = content;
    }
    // OTHER l [['', 'String type = currentPraxis.l();']]
    // OTHER m [['', 'if (StringUtils.isEmpty(currentPraxis.m()) && !"16".contains(type) && !"17".contains(type)) {']]
    // OTHER h [['', 'if (StringUtils.isEmpty(currentPraxis.h())) {']]
    // OTHER g [['', 'matchView.setData(currentPraxis, String.valueOf(currentPraxis.g()));']]
    // OTHER q [['', 'List<AnswerItem> answerItemList = currentPraxis.q();']]
    // OTHER c [['', 'timer.setText(currentPraxis.c());']]
    // OTHER e [['', 'List<Question> subQuestionList = question.e();']]
    // OTHER d [['', 'String qType = q.d();']]
    // OTHER a [['Long', 'myQuestion1.a(Long.valueOf(idKey));']]
    // OTHER b [['List<AnswerItem>', 'myQuestion1.b(answer);']]
}
