/*
 * Holds one message's answer statistics: an overall rate, an answer total, a spend time, per-team
 * scores, per-option rates and a list of per-person answers. Each person is an AnswerItem, which
 * can also stand for a team and then collects its members' answers in children. AnswerItem
 * equality and hashing follow userId, so two items for the same user match even when their other
 * fields differ. Several AnswerItem getters turn a null boxed value into a fixed default, so
 * callers of those getters never receive null.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.logic.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnswerStat extends BaseResp {
    /**
     * id
     */
    private Long msgId;

    /**
     * 回答的结果
     */
    private String correntRate;
    /**
     * 总记录数
     */
    private int answerTotal;
    private String spendTime;

    /**
     * 团队成绩
     */
    private Map<Integer, Integer> teamScore;

    public Map<Integer, Integer> getTeamScore() {
        return teamScore;
    }

    /**
     * One person's answer row, or a team row when built with the two-argument constructor.
     */
    public static class AnswerItem {
        /**
         * 用户名
         */
        public String userName;

        /**
         * 用户头像（缩略图）
         */
        public String userAvatar;

        /**
         * 用户id
         */
        public Long userId;
        /**
         * 是否可以显示
         */
        public String isOpen;
        /**
         * 是否可以显示所有回答内容
         */
        public String isOpenAll;
        /**
         * 用时
         */
        public String spendTime;
        /**
         * 正确率
         */
        public String rightRate;
        /**
         * 是否是正确答案
         */
        public int isCorrent;

        /**
         * 用户类型
         */
        private String userType;
        /**
         * 回答选项
         */
        public List<cn.soldalix.groups.logic.transport.data.AnswerItem> options;
        /**
         * 回答是否是组队
         */
        public Boolean isTeam;
        /**
         * 组队编号
         */
        public Integer challengerTeam;
        /**
         * 组队成员的回答
         */
        public List<AnswerItem> children;

        /**
         * Boxed so it can be absent; getCorrentRatio turns null into 0.
         */
        private Integer correntRatio;

        /**
         * Silently drops the item when children is null. That is the state left by the no-argument
         * constructor; only the two-argument constructor creates the list.
         */
        public void addChild(AnswerItem item) {
            if (children != null) {
                children.add(item);
            }
        }


        /**
         * Leaves children null, so addChild has no effect on items built this way.
         */
        public AnswerItem() {

        }

        /**
         * Builds a team row: stores the flag and team number and starts an empty, growable
         * children list for member answers.
         */
        public AnswerItem(Boolean isTeam, Integer challengerTeam) {
            this.isTeam = isTeam;
            this.challengerTeam = challengerTeam;
            this.children = new ArrayList<>();
        }

        /**
         * 问题的类型
         */
        public String questionType;

        public void setCorrentRatio(Integer correntRatio) {
            this.correntRatio = correntRatio;
        }

        public void setQuestionType(String questionType) {
            this.questionType = questionType;
        }


        /**
         * Two items are equal when the argument's userId is non-null and equals this item's
         * userId. For example, items with userId 7 and 7 are equal whatever their names or rates.
         * If the argument is not an AnswerItem, or its userId is null, Object identity decides.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof AnswerItem) {
                AnswerItem m = (AnswerItem) o;
                if (m.getUserId() != null) {
                    return m.getUserId().equals(getUserId());
                }
            }
            return super.equals(o);
        }

        /**
         * A null flag reads as false, so rows with no isTeam value count as non-team rows.
         */
        public boolean isTeam() {
            return isTeam == null ? false : isTeam;
        }

        public int getIsCorrent() {
            return isCorrent;
        }

        public String getSpendTime() {
            return spendTime;
        }

        public Long getUserId() {
            return userId;
        }

        /**
         * Returns the package-level AnswerItem type, not this nested one. Inside this class the
         * simple name AnswerItem means the nested class, so the full name is needed to reach the
         * other.
         */
        public List<cn.soldalix.groups.logic.transport.data.AnswerItem> getOptions() {
            return options;
        }

        public void setIsOpen(String isOpen) {
            this.isOpen = isOpen;
        }

        public String getIsOpen() {
            return isOpen;
        }

        public int getCorrentRatio() {
            return correntRatio == null ? 0 : correntRatio;
        }

        public String getQuestionType() {
            return questionType;
        }

        public String getUserType() {
            return userType;
        }

        public void setIsOpenAll(String isOpenAll) {
            this.isOpenAll = isOpenAll;
        }

        public String getIsOpenAll() {
            return isOpenAll;
        }

        /**
         * Agrees with equals: equal userIds give equal hashes. Items with a null userId fall back
         * to identity hashing, matching the identity check equals uses in that case.
         */
        @Override
        public int hashCode() {
            return getUserId() != null ? getUserId().hashCode() : super.hashCode();
        }

        public void setChallengerTeam(Integer challengerTeam) {
            this.challengerTeam = challengerTeam;
        }

        /**
         * Never returns null. A missing team number is reported as Constants.SyncState.IDLE, so
         * callers cannot tell an unset team from one equal to that constant.
         */
        public Integer getChallengerTeam() {
            return challengerTeam == null ? Constants.SyncState.IDLE : challengerTeam;
        }

        public String getUserName() {
            return userName;
        }

        public List<AnswerItem> getChildren() {
            return children;
        }
    }


    /**
     * 每个人的回答
     */
    private List<AnswerItem> answers;

    public String getSpendTime() {
        return spendTime;
    }

    private String url;

    public Map<String, String> getOptionRate() {
        return optionRate;
    }

    private Map<String, String> optionRate;

    public int getAnswerTotal() {
        return answerTotal;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setAnswers(List<AnswerItem> answers) {
        this.answers = answers;
    }

    public String getCorrentRate() {
        return correntRate;
    }

    public List<AnswerItem> getAnswers() {
        return answers;
    }


}
