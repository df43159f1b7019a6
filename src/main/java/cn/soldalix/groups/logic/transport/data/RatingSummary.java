/*
 * Rating summary response. Its private lists and total have no accessors, while the group rating
 * and both record lists are public.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RatingSummary extends BaseResp {
    private List<CategoryResp.Category> parents;

    private List<RatingItem> ratings;

    private String total;

    public RatingItem groupRating;

    public List<RatingItem> groupRecords;

    public List<RatingItem> ratingRecords;
}
