package cn.soldalix.groups.logic.transport.data;

/**
 * 科目实体
 * 
 *
 */
public class AnswerScore extends CourseDetailResp.CourseSubject {
	
	private Integer isAnswer;
	
	private Integer totalScore;

	public Integer getIsAnswer() {
		return isAnswer;
	}

	public Integer getTotalScore() {
		return totalScore;
	}

    private String action;
    private String cCount;
    private String cTime;
    private String cardType;
    private String ex;
    private String fcId;
    private String fuId;
    private String fua;
    private String fun;
    private int isLiked;
    private String isTop;
    private String iss;
    private String mTime;
    private Long msgId;
    private String pMsgId;
    private String rank;
    private String rc;
    private String readed;
    private String revC;
    private String shc;
    private String smId;

    public String getAction() {
        return action;
    }

    public String getCCount() {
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

    public int getIsLiked() {
        return isLiked;
    }

    public String getIsTop() {
        return isTop;
    }

    public String getIss() {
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

    public String getRc() {
        return rc;
    }

    public String getReaded() {
        return readed;
    }

    public String getRevC() {
        return revC;
    }

    public String getShc() {
        return shc;
    }

    public String getSmId() {
        return smId;
    }
}
