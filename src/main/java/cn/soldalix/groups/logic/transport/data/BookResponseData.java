/*
 * Holds a completion-progress reply: an overall rate with its display texts, a completion flag and
 * a list of ranked members. There are no setters or constructor, so every value comes from
 * whatever fills the private fields by name, and any key missing from the input leaves its getter
 * returning null.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class BookResponseData extends BaseResp {
    private Float completionRate;
    private String completionRateText;
    private String processText;
    private Integer isCompletion;

    public Float getCompletionRate() {
        return completionRate;
    }

    public String getCompletionRateText() {
        return completionRateText;
    }

    public String getProcessText() {
        return processText;
    }

    public Integer getIsCompletion() {
        return isCompletion;
    }

    public List<RankItem> getDatas() {
        return datas;
    }

    private List<RankItem> datas;

    /**
     * One ranked member. Rank and isCompletion have no getter, so they are carried but never read
     * through this class.
     */
    public class RankItem {
        public String getAvatar() {
            return avatar;
        }

        public String getExtension() {
            return extension;
        }

        private String rank;
        private String avatar;
        private String extension;

        public Long getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        private Long userId;
        private String name;
        private Integer isCompletion;

    private String value;

    public String getValue() {
        return value;
    }
}

    /**
     * A second set of progress fields. Each getter returns only its own field, so progress is
     * never derived from completionRate and rankList never from datas.
     */
    private Integer applyFlag;
    private Float progress;
    private String progressTip;
    private java.util.List<RankItem> rankList;
    private String result;

    public Integer getApplyFlag() {
        return applyFlag;
    }

    public Float getProgress() {
        return progress;
    }

    public String getProgressTip() {
        return progressTip;
    }

    public java.util.List<RankItem> getRankList() {
        return rankList;
    }

    public String getResult() {
        return result;
    }
}
