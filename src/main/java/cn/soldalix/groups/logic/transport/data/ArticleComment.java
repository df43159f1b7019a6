/*
 * Holds one comment with its author, like count and text, and turns the string like flag into a
 * boolean for callers.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.StringUtils;

/**
 *  评论
 */
public class ArticleComment {

    public Long id;

    public Long articleId;

    public String userId;

    public String avatar;

    public String userName;

    /**
     * Has a getter but no setter in this class, so within it the value comes only from JSON
     * parsing.
     */
    private String createTime;

    public int likeCount;

    public String like = "0"; // 0：未点赞 1：已点赞

    public String content;

    public String getCreateTime() {
        return createTime;
    }

    /**
     * True only when like is exactly "1"; null and "0" both give false.
     */
    public boolean isLiked() {
        return "1".equals(StringUtils.nullToEmpty(like));
    }
}
