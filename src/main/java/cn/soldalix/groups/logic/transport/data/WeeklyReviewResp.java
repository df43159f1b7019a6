/*
 * Maps the weekly review replies: one student's profile, a message's period, and the list of its
 * students' reviews, which share the Profile shape. Items form a tree: a section lists its child
 * items, and an assessment item carries its options, where two flags mark the teacher's and the
 * parent's picks. Item implements MultiItemEntity so that a list adapter can choose a layout from
 * itemType.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * A student's weekly review (request 1339): the assessment items, grouped under sections, each
 * with its options and which of them the teacher and the parent picked, and both comments.
 */
public class WeeklyReviewResp extends BaseResp {

    public Profile profile;

    /** The review message's period, in the list of a message's reviews. */
    public ReviewInfo content;

    /** The students' reviews of one message. */
    public List<Review> reviews;

    /** The review of one student for one period. */
    public static class Profile {
        public List<Item> items;
        public String teacherReview;
        public String parentReview;
    }

    /** A section (itemType 1, its items as children) or an assessment item with its options. */
    public static class Item implements MultiItemEntity {
        public Long id;
        public String name;
        public String logo;
        /**
         * getItemType returns this value as it is. Sections use 1, and any other value selects
         * whatever layout the adapter registers for it.
         */
        public int itemType;
        /**
         * Children of a section. It is null when the key is absent, so walk it with a null check.
         */
        public List<Item> children;
        public List<Option> options;

        @Override
        public int getItemType() {
            return itemType;
        }
    }

    /** One choice of an item, and whether the teacher or the parent picked it. */
    public static class Option {
        public Long id;
        public String name;
        /**
         * Primitive booleans read false when their key is missing, so an absent pick and an
         * unpicked option look the same.
         */
        public boolean teacherSelected;
        public boolean parentSelected;
    }

    /** One student's review in a message's list; profile is null until the review is filled. */
    public static class Review {
        public Long userId;
        public String userName;
        public Profile profile;
    }

    /** The period a review covers. */
    public static class ReviewInfo {
        public String startDate;
        public String endDate;
    }
}
