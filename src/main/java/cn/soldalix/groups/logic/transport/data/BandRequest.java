/*
 * Groups device-binding data: a group id, card state, per-user sport readings, client version
 * details and a bound device. BindResult describes one binding and also serves as a list item
 * through the adapter library's MultiItemEntity.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class BandRequest extends BaseResp {

    public String groupId;

    public CardInfo card;

    public List<SportData> details;

    public ClientVersion version;

    public BindResult vdevice;


    public static class BindResult implements MultiItemEntity, Serializable {

        public String macAddress;
        public String name;
        public String status;
        public String descrition;
        public String type;
        public String version;
        public String isUpdate;
        public Long userId;
        public Long schoolId;
        public String schoolName;
        public String userBindId;
        public String cardId;
        public String userType;
        public String studentNumber;
        public List<VPenBookListResp.VPenBook> vPenBooks;

        public Integer count;

        public StudentInfo info;
        public String cardType;
        public String avatar;

        public Long id;

        public Integer itemType;


        @Override
        public int getItemType() {
            // A missing itemType maps to 0, so the adapter always receives an int view type.
            return itemType == null ? 0 : itemType.intValue();
        }
    }

    public static class SportData {
        public Long userId;
        public String heartRate;
        public Integer step;
        public Double calorie;
        public Double kilometre;

    }

    public static class CardInfo {
        public String id;
        public String status;
    }


    public static class StudentInfo {
        public String id;
        public String name;
        /**
         * age is a primitive int and reads 0 when absent, while sex, height and weight are Integer
         * and stay null.
         */
        public int age;
        public Integer sex;
        public String birthDay;
        public List<GroupRelationInfo.School> schools;
        public Integer height;
        public Integer weight;

    }


    public static class ClientVersion {
        public String clientType;
        public String buildCount;
        public String fileSize;
        /**
         * Boolean wrapper: null when not supplied, which is distinct from false.
         */
        public Boolean appStoreVersion;
        public String downLoadUrl;
        public String clientOSVersion;
        public Long id;
        public String projectName;
        public String currentVersion;
    }
}
