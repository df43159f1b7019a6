/*
 * Lists road-gate devices grouped by category, together with an overall device count. Each gate
 * carries its bound sub-devices and an error count. getNormalCount derives the number of healthy
 * devices from these two values.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.List;

public class VRoadGateResp extends BaseResp {
    /**
     * 设备总数
     */
    public int count;
    public List<RoadGateCategory> vRoadGateCategoryList;

    public static class RoadGateCategory{
        public Long categoryId;
        public String categoryName;
        /** 分类下设备个数*/
        public int count;
        public List<VRoadGateEntry> vRoadGates;

    }

    public static class VRoadGateEntry implements Serializable{
        public Long id;
        public String name;
        public String type;
        public String attendanceTakePhoto;
        public String isFaceDetect;
        public Long schoolId;
        public Long categoryId;
        public String categoryName;
        public Long placeId;
        public String placeName;
        public int errCount;
        public List<VRoadGateBindEntry> vRoadGateBinds;

        /**
         * 正常设备个数(绑定数减去异常数)
         */
        public int getNormalCount(){
           // Example: 5 binds with errCount 2 gives 3. A null list gives 0 whatever errCount is.
           // An errCount larger than the list size gives a negative result.
           return vRoadGateBinds == null ? 0 : vRoadGateBinds.size() - errCount;
        }
    }


    public static class VRoadGateBindEntry implements Serializable{
        public Long id;
        public String uuid;
        public String roadGateId;
        public String outOrIn;
        public String code;
        public String macAddress;
        public String isOnline;
    }
}
