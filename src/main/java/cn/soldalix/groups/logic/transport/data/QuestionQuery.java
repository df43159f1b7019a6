/*
 * Filter values for a question search. Only type and fromUserId have setters; the other fields are
 * never assigned by this class's methods and stay null.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 试题／题目查询条件
 */
public class QuestionQuery {

    private Long id;

    private String fromUserId;

    private String diffcultys;
    private String extension;
    /**
     * 试题／题目类型（单选、多选、判断、论述、简答、补空）
     */
    private String questionTypes;

    /**
     * 题目分类ID
     */
    private Long categoryId;

    private Integer isFirst;
    private String type;
    private String range;

    public void setType(String type) {
        this.type = type;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

}
