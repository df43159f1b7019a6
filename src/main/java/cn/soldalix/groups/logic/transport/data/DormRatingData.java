/*
 * Response for dormitory rating records: several RatingItem lists, a single rating, a
 * RatingResult, the rating settings, an auth flag, places and a metadata entry, all as public
 * fields. RatingResult and RatingSets are plain holders. Place implements Android's Parcelable so
 * it can travel in an Intent or Bundle, writing its fields to the Parcel and reading them back in
 * one fixed order.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 宿舍量化记录
 */
public class DormRatingData extends BaseResp {

    public List<RatingItem> ratingRecords;
    public List<RatingItem> groupRecords;
    public RatingItem dormitoryRating;
    public RatingResult ratingRecord;
    public RatingSets sets;
    /**
     * Boxed, so an absent value is null rather than false; test it with Boolean.TRUE.equals.
     */
    public Boolean hasAuth;
    public List<Place> places;
    public MetaData methodMetaData;
    public List<RatingItem> dormitoryRatingStatistics;

    /*
    量化记录数据
    * */
    public static class RatingResult {
        public List<RatingItem> ratingItems;
        public String ratingMethod;
        /**
         * The total score is kept as a String, so arithmetic on it needs parsing first.
         */
        public String totalScore;
    }

    /**
     * Rating settings: system rating, level and method are Strings, alongside the rating items and
     * a metadata entry for the method.
     */
    public static class RatingSets {
        public String systemRating;
        public String ratingLevel;
        public List<RatingItem> ratingItems;
        public MetaData methodMeta;
        public String method;
    }

    public static class Place implements Parcelable {
        public String id;
        public String name;
        public String schoolId;
        public String status;
        public String createTime;
        public String modifyTime;
        public String floorName;
        public String cid;
        public String groupId;
        public String type;
        public String categoryId;
        public String canteenCategoryId;
        public String floorNum;
        public String description;
        public Boolean isSection;

        public Place() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. Adding, removing or
         * reordering a field in one method without the other shifts every later value.
         */
        protected Place(Parcel in) {
            id = in.readString();
            name = in.readString();
            schoolId = in.readString();
            status = in.readString();
            createTime = in.readString();
            modifyTime = in.readString();
            floorName = in.readString();
            cid = in.readString();
            groupId = in.readString();
            type = in.readString();
            categoryId = in.readString();
            canteenCategoryId = in.readString();
            floorNum = in.readString();
            description = in.readString();
            // readValue with the Boolean class loader pairs with writeValue, so a null isSection
            // comes back as null instead of false.
            isSection = (Boolean) in.readValue(Boolean.class.getClassLoader());
        }

        /**
         * Returns 0 because no file descriptors are written into the Parcel.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(schoolId);
            dest.writeString(status);
            dest.writeString(createTime);
            dest.writeString(modifyTime);
            dest.writeString(floorName);
            dest.writeString(cid);
            dest.writeString(groupId);
            dest.writeString(type);
            dest.writeString(categoryId);
            dest.writeString(canteenCategoryId);
            dest.writeString(floorNum);
            dest.writeString(description);
            dest.writeValue(isSection);
        }

        /**
         * Required by Parcelable; Android looks up this static field by name to rebuild single
         * Place objects and arrays of them.
         */
        @SuppressWarnings("unused")
        public static final Creator<Place> CREATOR = new Creator<Place>() {
            @Override
            public Place createFromParcel(Parcel in) {
                return new Place(in);
            }

            @Override
            public Place[] newArray(int size) {
                return new Place[size];
            }
        };
    }
}
