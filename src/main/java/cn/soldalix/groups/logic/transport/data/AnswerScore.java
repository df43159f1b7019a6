/*
 * Course subject record extended with an answer flag, a total score and a block of extra fields,
 * all private and exposed through getters only. With no setters, values arrive only through
 * reflection-based JSON mapping such as Gson's, and under Gson's default naming each JSON key
 * matches the field name as written, so renaming a field changes the key it reads.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 科目实体
 * 
 *
 */
public class AnswerScore extends CourseDetailResp.CourseSubject {
	
	/**
	 * Kept as an Integer so that an absent value stays null and is not confused with 0.
	 */
	private Integer isAnswer;
	
	private Integer totalScore;

	public Integer getIsAnswer() {
		return isAnswer;
	}

	public Integer getTotalScore() {
		return totalScore;
	}

    private String action;
    private Integer cCount;
    private String cTime;
    private String cardType;
    private String ex;
    private String fcId;
    private String fuId;
    private String fua;
    private String fun;
    private Integer isLiked;
    private Integer isTop;
    private Integer iss;
    private String mTime;
    private Long msgId;
    private String pMsgId;
    private String rank;
    private Integer rc;
    private Integer readed;
    private Integer revC;
    private Integer shc;
    private String smId;

    public String getAction() {
        return action;
    }

    /**
     * Only the first letter is capitalised, which gives getCCount for cCount and likewise
     * getCTime, getMTime and getPMsgId.
     */
    public Integer getCCount() {
        return cCount;
    }

    public String getCTime() {
        return cTime;
    }

    public String getCardType() {
        return cardType;
    }

    public String getEx() {
        return ex;
    }

    public String getFcId() {
        return fcId;
    }

    public String getFuId() {
        return fuId;
    }

    public String getFua() {
        return fua;
    }

    public String getFun() {
        return fun;
    }

    public Integer getIsLiked() {
        return isLiked;
    }

    public Integer getIsTop() {
        return isTop;
    }

    public Integer getIss() {
        return iss;
    }

    public String getMTime() {
        return mTime;
    }

    public Long getMsgId() {
        return msgId;
    }

    public String getPMsgId() {
        return pMsgId;
    }

    public String getRank() {
        return rank;
    }

    public Integer getRc() {
        return rc;
    }

    public Integer getReaded() {
        return readed;
    }

    public Integer getRevC() {
        return revC;
    }

    public Integer getShc() {
        return shc;
    }

    public String getSmId() {
        return smId;
    }
}
