/*
 * One page of questions with currentPage, hasNextPage and a count. All three are boxed Integers
 * returned as is, so each may be null.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 题目分页
 */
public class QuestionPage extends BaseResp{

    private Integer currentPage;
    private Integer hasNextPage;
    private Integer count;

    private List<Question> questions;

    public List<Question> getQuestions() {
        return questions;
    }

    public Integer getHasNextPage() {
        return hasNextPage;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getCount() {
        return count;
    }
}
