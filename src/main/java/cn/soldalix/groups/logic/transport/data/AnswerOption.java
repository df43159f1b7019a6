/*
 * Holds an answer's text and its attached media; there are getters only and no setters.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * An answer given to a question option.
 */
public class AnswerOption {

    private String content;
    private java.util.List<cn.soldalix.groups.logic.transport.data.Media> medias;

    public String getContent() {
        return content;
    }

    public java.util.List<cn.soldalix.groups.logic.transport.data.Media> getMedias() {
        return medias;
    }
}
