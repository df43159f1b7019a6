/*
 * Builds a homework submission: a message id, a category id, lists of answer rows and rating rows,
 * and further message, parent and score-type ids. It can nest, because homeworks holds more
 * HomeworkSubmit objects, so one object can carry several submissions. Each row is a
 * HomeworkAnswer that can hold an option choice, a free value, a scored item, text content and the
 * user it belongs to. The top-level class exposes only setters, so nothing set on it can be read
 * back through its own methods.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class HomeworkSubmit {
    private Long msgId;
    /**
     * A list of this same type, so submissions nest; the nesting must not loop back on itself or
     * serializing it would never end.
     */
    private List<HomeworkSubmit> homeworks;
    private Long categoryId;
    /**
     * datas and ratings share the HomeworkAnswer row type, so one row class serves both lists.
     */
    private List<HomeworkAnswer> datas;
    private List<HomeworkAnswer> ratings;

    /**
     * One answer or rating row; every field is boxed or a String, so any field left unset stays
     * null.
     */
    public static class HomeworkAnswer {
        private Long optionId;
        private String optionValue;
        private String value;

        /**
         * The user the row belongs to, by name and id, each set separately.
         */
        private String userName;
        private Long userId;

        /**
         * score is a String, not a number, so it is passed through as given with no range or
         * format check here.
         */
        private Long answerMsgId;
        private String score;
        private String extension;

        /** The answer's text, and the category, message and answered message it belongs to. */
        private String content;
        private Long categoryId;
        private Long id;
        private Long messageId;

        public void setContent(String content) {
            this.content = content;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setMessageId(Long messageId) {
            this.messageId = messageId;
        }

        public Long getUserId() {
            return userId;
        }

        public void setAnswerMsgId(Long answerMsgId) {
            this.answerMsgId = answerMsgId;
        }

        public void setScore(String score) {
            this.score = score;
        }

        /** The scored item (a one-key score row) and the evaluation category its score is under. */
        private String itemId;
        private Long evaluateId;

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getItemId() {
            return itemId;
        }

        public void setEvaluateId(Long evaluateId) {
            this.evaluateId = evaluateId;
        }

        public Long getEvaluateId() {
            return evaluateId;
        }

        public Long getOptionId() {
            return optionId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getScore() {
            return score;
        }

        public void setOptionId(Long optionId) {
            this.optionId = optionId;
        }

        public void setOptionValue(String optionValue) {
            this.optionValue = optionValue;
        }

        public String getUserName() {
            return userName;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public String getOptionValue() {
            return optionValue;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getExtension() {
            return extension;
        }

        public String getValue() {
            return value;
        }
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setHomeworks(List<HomeworkSubmit> homeworks) {
        this.homeworks = homeworks;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setDatas(List<HomeworkAnswer> datas) {
        this.datas = datas;
    }

    public void setRatings(List<HomeworkAnswer> ratings) {
        this.ratings = ratings;
    }

    /**
     * A third list of HomeworkAnswer rows beside datas and ratings, each set by its own setter.
     */
    private java.util.List<cn.soldalix.groups.logic.transport.data.HomeworkSubmit.HomeworkAnswer> answers;
    /**
     * Separate from msgId: setting one leaves the other untouched.
     */
    private Long messageId;
    private Long parentId;
    private Long scoreTypeId;

    public void setAnswers(java.util.List<cn.soldalix.groups.logic.transport.data.HomeworkSubmit.HomeworkAnswer> answers) {
        this.answers = answers;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setScoreTypeId(Long scoreTypeId) {
        this.scoreTypeId = scoreTypeId;
    }
}
