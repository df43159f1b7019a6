/*
 * Models a rating reply read from JSON: whether the user is a rating admin, the rating itself, and
 * a record of rated items with a method, metadata and total score. All fields are public and there
 * are no methods, so callers read the fields directly and must check wrapper types for null.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RatingRecordResp extends BaseResp {

    /**
     * A Boolean, so it is null rather than false when the key is absent.
     */
    public Boolean isRatingAdmin;
    public Rating rating;
    public RatingRecord ratingRecord;

    public static class Rating {

        public String ratingJson;
        public Float score;
        public String name;
        public Integer typeId;
        public String method;
        public String type;
        public String createTime;
        public String isDelete;
        public Integer parentId;
        public String userId;
        public String groupId;

    }

    public static class RatingRecord {
        public List<RatingItem> ratingItems;
        public String ratingMethod;
        public RatingMetaData ratingMethodMetaData;
        public Float totalScore;
    }

    /**
     * One rated item, with its child categories, its user and its score rule.
     */
    public static class RatingItem extends MultiTypeItem {

        public List<CategoryResp.Category> childs;
        public Integer id;
        public Integer parentId;
        public String parentName;
        public String name;
        public String value;
        public String remark;
        public String groupId;
        /**
         * A primitive, so a missing sort reads 0.
         */
        public int sort;
        public Rating rating;
        public RatingUser user;
        public RatingRule rule;

        public static class RatingUser {

            /**
             * These primitive numbers read 0 when absent, while id stays null.
             */
            public int height;
            public int weight;
            public int isStay;
            public String sex;
            public String avatar;
            public String mobile;
            public int age;
            public String birthDay;
            public String name;
            public String qrcode;
            public String pinyin;
            public Integer id;
            public String status;
            public String type;
            public String createTime;
            public String modifyTime;
        }

        /**
         * Score limits held as primitives. All three read 0 when the rule omits them, so a zero
         * cannot show whether the value was missing or truly zero.
         */
        public static class RatingRule {
            public int maxScore;
            public int maxPoint;
            public int minPoint;
        }
    }

    public static class RatingMetaData {

        public String metaType;
        public String extension;
        public int userId;
        public String createTime;
        public String modifyTime;
        public String obj;
        public int id;
        public String status;

    }
}
