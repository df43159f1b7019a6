/*
 * Response listing rooms and delivery entries. Gson fills rooms and addressDates from JSON.
 * RoomInfo carries a room's id, name and status and has its own fromJson and toJson; both print
 * the trace and return null on failure. AddressRequest pairs a group id with an AddressDate.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.logic.model.Message2.AddressDate;
import cn.soldalix.groups.utils.GsonUtil;

import java.util.List;

public class RoomListResp extends BaseResp {

    private List<RoomInfo> rooms;

    /**
     * Public, so callers may read it directly or through getAddressDates.
     */
    public List<DeliveryInfo> addressDates;

    public List<RoomInfo> getRooms() {
        return rooms;
    }

    public List<DeliveryInfo> getAddressDates() {return addressDates;}


    /**
     * Has no accessors, so its two fields are reached only by reflection, as Gson does when it
     * writes or reads the object.
     */
    public static class AddressRequest {
        private String groupId;
        private AddressDate addressDate;

    }

    public static class RoomInfo{
        /**
         * 教室ID
         */
        private Long id;

        /**
         * 教室名字
         */
        private String name;

        private String status;

        public static RoomInfo fromJson(String json) {
            RoomInfo data = null;
            try {
                data = GsonUtil.getGson().fromJson(json, RoomInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String toJson() {
            String data = null;
            try {
                data = GsonUtil.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }
    }
}
