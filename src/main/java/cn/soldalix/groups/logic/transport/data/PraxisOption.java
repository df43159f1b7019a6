/*
 * Models one option of a praxis question with its text, media, answer share, correctness flag and
 * whether it was chosen.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * An option of a praxis question.
 */
public class PraxisOption {

    private String content;
    /**
     * A primitive long, so it reads 0 when the JSON omits it; setId is the only setter.
     */
    private long id;
    private java.util.List<cn.soldalix.groups.logic.transport.data.Media> medias;
    /**
     * A string as sent, so callers parse it before doing arithmetic.
     */
    private String percent;
    private String questionId;
    /**
     * A string flag read as received; the class does not interpret it.
     */
    private String rightFlag;
    private String title;
    private String value;
    /**
     * False unless the JSON sets it, as no setter exists.
     */
    private boolean chosen;

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.Media> getMedias() {
        return medias;
    }

    public String getPercent() {
        return percent;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getRightFlag() {
        return rightFlag;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public boolean isChosen() {
        return chosen;
    }
}
