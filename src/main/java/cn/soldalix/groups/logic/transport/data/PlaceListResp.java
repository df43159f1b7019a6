/*
 * A response holding a list of entries, each with start and end text, a count and a list of
 * places. The server list is kept in datas and exposed as getPlaceList. PlaceData and Places are
 * inner classes, so each of their instances is tied to an enclosing PlaceListResp. Places defines
 * value equality on id and name, which lets equal places match in sets and list lookups.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaceListResp extends BaseResp implements Serializable {
    /**
     * Exposed as getPlaceList and setPlaceList, although the field itself is named datas.
     */
    private ArrayList<PlaceData> datas;

    public ArrayList<PlaceData> getPlaceList() {
        return datas;
    }

    public void setPlaceList(ArrayList<PlaceData> PlaceList) {
        this.datas = PlaceList;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("PlaceListResp{");
        builder.append("PlaceList=").append(this.datas.toString());
        builder.append('}');

        return builder.toString();
    }

    public class PlaceData {

        /**
         * getCapacity, getStartTime and getEndTime read the same fields as getCount, getStart and
         * getEnd.
         */
        public int getCapacity() {
            return count;
        }

        public String getStartTime() {
            return start;
        }

        public String getEndTime() {
            return end;
        }

        private String start;
        private String end;
        private int count;
        private ArrayList<Places> places;

        /**
         * Public and mutable and false by default; it is left out of toString.
         */
        public boolean hasChecked;

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }

        public int getCount() {
            return count;
        }

        public ArrayList<Places> getPlaces() {
            return places;
        }

        public String toString() {
            return "PlaceData:{" +
                    "start='" + start + '\'' +
                    ", end='" + end + '\'' +
                    ", count=" + count +
                    ", places=" + places +
                    '}';
        }


}
    /**
     * Inner, not static: making one needs an enclosing PlaceListResp instance.
     */
    public class Places implements Serializable {

        private long placeId;
        private String placeName;

        public long getPlaceId() {
            return placeId;
        }

        public String getPlaceName() {
            return placeName;
        }

        /**
         * Two places are equal when their ids match and their names are both null or equal; for
         * example {1, "A"} equals {1, "A"} but not {1, null}.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Places)) return false;

            Places places = (Places) o;

            if (placeId != places.placeId) return false;
            return !(placeName != null ? !placeName.equals(places.placeName) : places.placeName != null);

        }

        /**
         * Folds the 64-bit id into 32 bits by XOR of its two halves, then mixes in the name. For
         * id 1 and a null name: (int)(1 ^ 0) = 1, then 31 * 1 + 0 = 31. It uses the same two
         * fields as equals, so equal places hash alike.
         */
        @Override
        public int hashCode() {
            int result = (int) (placeId ^ (placeId >>> 32));
            result = 31 * result + (placeName != null ? placeName.hashCode() : 0);
            return result;
        }

        public void setPlaceId(long placeId) {
            this.placeId = placeId;
        }

        public void setPlaceName(String placeName) {
            this.placeName = placeName;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Places{");
            sb.append("placeId=").append(placeId);
            sb.append(", placeName='").append(placeName).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
