/*
 * Maps the daily-article replies and shapes a reservation sent back. The three lists hold the same
 * ArticleItem type under different keys, so a caller reads the one its request fills, and the
 * other two stay null. ArticleSubmitItem is filled through setters, and its userId setter accepts
 * either a Long or the session's numeric text.
 */
package cn.soldalix.groups.logic.transport.data.vc.dailyarticle;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.BaseResp;

/**
 * Daily articles a school offers for reservation. The school's list comes under "articleItems",
 * a notice's list under "items" and a student's reservable list under "list".
 */
public class ArticleListData extends BaseResp {

    private List<ArticleItem> articleItems;
    private List<ArticleItem> items;
    private List<ArticleItem> list;

    public List<ArticleItem> getArticleItems() {
        return articleItems;
    }

    public List<ArticleItem> getItems() {
        return items;
    }

    public List<ArticleItem> getList() {
        return list;
    }

    /**
     * One article: what it is, its picture and price, and its reservation status.
     */
    public static class ArticleItem {
        private Long id;
        private Long articleId;
        /**
         * name and title are both kept and nothing here picks between them, so the reader uses
         * whichever the reply fills.
         */
        private String name;
        private String title;
        private String image;
        private String imageUrl;
        /**
         * Float, null when absent, and unboxing null throws.
         */
        private Float price;
        private String status;

        public Long getId() {
            return id;
        }

        public Long getArticleId() {
            return articleId;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Float getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * An article a student reserves, for which notice and group.
     */
    public static class ArticleSubmitItem {
        private Long articleId;
        private Long userId;
        private Long publishId;
        private Long groupId;

        /**
         * articleId is the only field with a getter; the rest are sent but not read back here.
         */
        public Long getArticleId() {
            return articleId;
        }

        public void setArticleId(Long articleId) {
            this.articleId = articleId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setPublishId(Long publishId) {
            this.publishId = publishId;
        }

        public void setGroupId(Long groupId) {
            this.groupId = groupId;
        }

        /** The user's id as the session keeps it (numeric text). */
        public void setUserId(String userId) {
            // Null or empty text gives null. Otherwise Long.valueOf parses it, so "42" gives 42,
            // while " 42" or "abc" throws NumberFormatException.
            this.userId = userId == null || userId.isEmpty() ? null : Long.valueOf(userId);
        }

        /** The client (app) the confirmation is made from, and the reservation's new status. */
        private String clientId;
        private String status;

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
