/*
 * Score report response with column titles, per-person score entries in two lists, and user lists
 * in which readers take precedence. ScoreEntry holds one row with its scores, option names and
 * category data. ScoreUser extends the read-member info with a mobile number and a score.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

@SuppressWarnings("unused")
public class ScoreReport extends BaseResp {

    private List<String> titles;

    private List<ScoreEntry> relations;

    private List<ScoreEntry> homeworkDatas;

    private List<ScoreUser> users;
    private List<ScoreUser> scores;
    private List<ScoreUser> readed;

    private String extension;

    public String getExtension() {
        return extension;
    }

    public List<String> getTitles() {
        return titles;
    }

    public List<ScoreEntry> getRelations() {
        return relations;
    }

    public List<ScoreEntry> getHomeworkDatas() {
        return homeworkDatas;
    }

    /**
     * Returns readed when it has at least one entry, else users, even if users is null. For
     * example, an empty readed list and 5 users give the 5 users. The scores list is never
     * returned here.
     */
    public List<ScoreUser> getUsers() {
        return (readed != null && !readed.isEmpty())? readed : users;
    }

    public class ScoreEntry {
        private String type;
        private String groupId;
        private Long userId;
        private Long id;
        private int msgId;
        private String mobile;
        private String name;
        private String avatar;
        private String setScore;
        private int parentScore;
        private int score;
        private int teacherScore;
        private String optionName;
        private String parentOptionName;
        private String scoreType;

        public String getAvatar() {
            return avatar;
        }

        public void setScoreType(String scoreType) {
            this.scoreType = scoreType;
        }

        public String getMobile() {
            return mobile;
        }

        public void setSetScore(String setScore) {
            this.setScore = setScore;
        }

        public String getSetScore() {
            return setScore;
        }

        public Long getUserId() {
            return userId;
        }

        public int getMsgId() {
            return msgId;
        }

        public String getName() {
            return name;
        }

        public int getParentScore() {
            return parentScore;
        }

        /**
         * These two pass the stored value through StringUtils.nullToEmpty, while the other getters
         * return fields as stored.
         */
        public String getOptionName() {
            return StringUtils.nullToEmpty(optionName);
        }

        public String getParentOptionName() {
            return StringUtils.nullToEmpty(parentOptionName);
        }

        public String getScoreType() {
            return scoreType;
        }

    /**
     * Despite the indentation, these fields and the getters after them sit inside ScoreEntry,
     * whose body closes after getScoreText; getScore returns ScoreEntry's int score.
     */
    private String categoryName;
    private String evaluateId;
    private String itemId;
    private String scoreText;

    public String getCategoryName() {
        return categoryName;
    }

    public String getEvaluateId() {
        return evaluateId;
    }

    public String getItemId() {
        return itemId;
    }

    public int getScore() {
        return score;
    }

    public String getScoreText() {
        return scoreText;
    }
}

    /**
     * Static nested class extending ReadMemberResp.MemberInfo. Its own userName, userAvatar and
     * score fields have no accessors here.
     */
    public static class ScoreUser extends ReadMemberResp.MemberInfo {
        private String userName;
        private String mobile;
        private String userAvatar;
        private Integer score;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
