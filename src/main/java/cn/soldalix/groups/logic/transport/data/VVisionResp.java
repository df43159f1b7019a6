/*
 * Response that gathers pagination state, message lists, group, place and device choices,
 * templates, time slots, recordings, protocol accounts, bound users, quality metadata and live
 * stream details into one object with public fields. The nested types are the row shapes:
 * GroupInfo, Device and AddressItem act as BasePreferenceItem list items, GroupInfo and Device
 * also travel through Android Parcels, and Device and Recording implement
 * BaseMonitoringListFragment.Item by supplying a name and a cover URL.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.architecture.monitoring.BaseMonitoringListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BasePreferenceItem;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class VVisionResp extends BaseResp {

    /** 当前页 */
    public Integer currentPage;

    /** 是否有下一页（1 表示有） */
    public Integer hasNextPage;


    /** 微视频列表*/
    public List<Message> messages;

    /**下拉框第二级,选择班级（玲珑非活动号绑定班级,活动号绑定多个班级）*/
    public List<GroupInfo> groups;

    /**下拉框第三级,选择设备（玲珑非活动号绑定一台设备,活动号绑定多台设备）*/
    public List<VisionPlace> visionPlaces;

    public Integer getCurrentPage() {
        return currentPage;
    }

    /**
     * Only a value of exactly 1 means another page; null or any other number gives false, so a
     * missing value stops paging.
     */
    public boolean isHasNextPage() {
        return hasNextPage != null && hasNextPage == 1;
    }

    /**点击选择设备返回内容*/
    public List<Device> devices;

    /**网页代码*/
    public TemplatePage.Template template;

    /**网页集合*/
    public List<TemplatePage.Template> templates;

    /**科目 时间 title*/
    public List<TimeSlot> datas;

    /**录像信息*/
    public List<Recording> recordings;


    /**学码号信息*/
    public List<ProtocolAccount> visionCameraProtocolAccounts;

    /**跟摄像头绑定的讲师信息*/
    public List<UserInfo2> userInfos;

    /**画面质量（1、高品质，2、流畅）*/
    public List<MetaData> metaDatas;

    /**摄像头信息*/
    public LiveInfo live;

    /**
     * A place picked for a monitoring rule (its id and name), handed back by the place picker as a
     * Serializable list ("place_list").
     */
    public static class Place implements java.io.Serializable {
        /**
         * Long and String are both Serializable, so a Place passes through Java serialisation as
         * it is.
         */
        public Long placeId;
        public String name;

        public Place() {
        }

        public Place(Long placeId, String name) {
            this.placeId = placeId;
            this.name = name;
        }
    }

    /**
     * Group choice used as a preference item and passed along as a Parcelable. writeToParcel and
     * the Parcel constructor must keep the same order, name, groupId, cid, extension, userId and
     * then description, or values end up in the wrong fields.
     */
    public static class GroupInfo extends BasePreferenceItem implements Parcelable {

        /** 名称 */
        public String name;

        /** 班级Id */
        public String groupId;

        /** 课件id */
        public String cid;

        /** 科目 */
        public String extension;

        /** 学生Id */
        public String userId;

        /** 描述 */
        public String description;

        @Override
        public boolean isValueVisible() {
            return true;
        }

        @Override
        public String getKey() {
            return name;
        }

        @Override
        public String getValue() {
            // Puts description first and then extension in brackets, each added only when
            // StringUtils.isNotBlank passes it. For example, description "Class 3" and extension
            // "Math" give "Class 3(Math)", and extension "Math" alone gives "(Math)".
            StringBuilder sb = new StringBuilder();
            if (StringUtils.isNotBlank(description)) {
                sb.append(description);
            }
            if (StringUtils.isNotBlank(extension)) {
                sb.append("(").append(extension).append(")");
            }
            return sb.toString();
        }

        @Override
        public int describeContents() {
            // 0 tells Android that the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.groupId);
            dest.writeString(this.cid);
            dest.writeString(this.extension);
            dest.writeString(this.userId);
            dest.writeString(this.description);
        }

        public GroupInfo() {
        }

        protected GroupInfo(Parcel in) {
            this.name = in.readString();
            this.groupId = in.readString();
            this.cid = in.readString();
            this.extension = in.readString();
            this.userId = in.readString();
            this.description = in.readString();
        }

        /**
         * The Parcelable contract requires this creator; createFromParcel hands off to the
         * protected Parcel constructor.
         */
        public static final Parcelable.Creator<GroupInfo> CREATOR = new Parcelable.Creator<GroupInfo>() {
            @Override
            public GroupInfo createFromParcel(Parcel source) {
                return new GroupInfo(source);
            }

            @Override
            public GroupInfo[] newArray(int size) {
                return new GroupInfo[size];
            }
        };
    }

    /**
     * Place record with its server addresses, its quality setting and the devices that belong to
     * it; public fields only, with no behaviour.
     */
    public static class VisionPlace  {
        /**雨燕设备id*/
        public Long id;
        /**学校id*/
        public String schoolId;
        /**雨燕设备序列号*/
        public Long placeId;
        /**班级名称*/
        public String name;
        /**集控ipc地址*/
        public String centralControlAddress;
        /**云录课ipc地址*/
        public String recordingServerAddress;
        /**云流媒体ipc地址*/
        public String streamingServerAddress;
        /**画面投屏ipc地址*/
        public String screenAddress;
        /**文件服务器地址*/
        public String fileServerAddress;
        /**品质 高品质 流畅*/
        public String quality;

        public String status;

        public String createTime;

        public String modifyTile;

        public List<Device> devices;
    }

    /**
     * Device shown both as a preference item and as a monitoring list item and identified by
     * localAddress: equals, hashCode and getKey all use it, so two devices with the same local
     * address count as one in sets, maps and comparisons even when their ids differ.
     */
    public static class Device extends BasePreferenceItem implements Parcelable, BaseMonitoringListFragment.Item {

        public String type;

        public String createTime;

        public String modifyTile;

        public String status;

        public Long id;

        public String name;

        //萤石云信息
        public String protocolName;
        public String protocolId;
        public String channel;

        //有线设备 一条线传输网络和视频 （根据IP寻找的视频）  name录屏仪
        /**设备序列号*/
        public String serialNumber;
        /**ip地址*/
        public String localAddress;
        /**父级id*/
        public Long parentId;
        /**排序*/
        public int sort;

        //萤石云信息
        /**子设备序列号*/
        public String subSerial;


        /**
         * The type value given to every device built by the two-argument constructor.
         */
        public static String NORMAL_TYPE = "1";

        public Device() {
        }

        /**
         * Builds a device from a serial number and a local address, with type NORMAL_TYPE and its
         * name from the vvision_camera string resource; id and parentId stay null.
         */
        public Device(String serialNumber, String localAddress) {
            this.serialNumber = serialNumber;
            this.localAddress = localAddress;
            this.type = NORMAL_TYPE;
            this.name = AppResources.getString(R.string.vvision_camera);
        }

        @Override
        public String getCoverUrl() {
            // Devices have no cover image, so an empty string is returned rather than null.
            return "";
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean isValueVisible() {
            return true;
        }

        @Override
        public boolean equals(Object obj) {
            // Compares only localAddress, after StringUtils.nullToEmpty on both sides; an object
            // of any other type is equal only when it is this same instance.
            if (obj instanceof Device) {
                Device other = (Device) obj;
                return StringUtils.nullToEmpty(localAddress).equals(StringUtils.nullToEmpty(other.localAddress));
            }
            return this == obj;
        }

        @Override
        public int hashCode() {
            // Hashes the same normalised localAddress that equals compares, so equal devices share
            // a hash code, as HashMap and HashSet need.
            return StringUtils.nullToEmpty(localAddress).hashCode();
        }

        @Override
        public String getKey() {
            return localAddress;
        }

        @Override
        public String getValue() {
            return "";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields go out in exactly this order, and the Parcel constructor reads them back in
            // the same order; sort is not part of the parcel and comes back as 0. id and parentId
            // go through writeValue so that a null Long survives the trip.
            dest.writeString(this.type);
            dest.writeString(this.createTime);
            dest.writeString(this.modifyTile);
            dest.writeString(this.status);
            dest.writeValue(this.id);
            dest.writeString(this.name);
            dest.writeString(this.localAddress);
            dest.writeValue(this.parentId);
            dest.writeString(this.serialNumber);
            dest.writeString(this.subSerial);
            dest.writeString(this.protocolName);
            dest.writeString(this.protocolId);
            dest.writeString(this.channel);
        }

        protected Device(Parcel in) {
            this.type = in.readString();
            this.createTime = in.readString();
            this.modifyTile = in.readString();
            this.status = in.readString();
            // readValue returns Object, hence the cast; a null written by writeValue reads back as
            // null.
            this.id = (Long) in.readValue(Long.class.getClassLoader());
            this.name = in.readString();
            this.localAddress = in.readString();
            this.parentId = (Long) in.readValue(Long.class.getClassLoader());
            this.serialNumber = in.readString();
            this.subSerial = in.readString();
            this.protocolName = in.readString();
            this.protocolId = in.readString();
            this.channel = in.readString();
        }

        public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
            @Override
            public Device createFromParcel(Parcel source) {
                return new Device(source);
            }

            @Override
            public Device[] newArray(int size) {
                return new Device[size];
            }
        };
    }

    /**
     * 定时开关实体
     */
    public static class TimeSlot {
        /**
         * Start time, end time and title are all kept as plain strings, with no parsing here.
         */
        public String startTime;

        public String endTime;

        public String title;
    }

    /**
     * 带名称的地址选项
     */
    public static class AddressItem extends BasePreferenceItem {
        /**
         * Address option used as a preference item keyed by name; getValue returns null, so only
         * the key text is supplied.
         */
        public String address;

        public String name;

        public AddressItem(String address, String name) {
            this.address = address;
            this.name = name;
        }

        @Override
        public String getKey() {
            return name;
        }

        @Override
        public String getValue() {
            return null;
        }
    }


    /**
     * Plain record of public fields for an account tied to a group and a protocol type, holding
     * its number, account, name and password strings.
     */
    public static class ProtocolAccount {
        public Long id;

        public String groupId;

        public String protocolType;

        public String number;

        public String name;

        public String password;

        public String account;

        public String protocolName;
    }


    /**
     * Recording task row that, as a BaseMonitoringListFragment.Item, builds its name and cover URL
     * from its own fields.
     */
    public static class Recording implements BaseMonitoringListFragment.Item {

        /**录像任务id*/
        public Long id;
        /**萤石云设备id*/
        public Long placeId;

        /**萤石云设备名*/
        public String placeName;
        /**班级*/
        public String groupId;

        public Long userId;

        /**学校id*/
        public String schoolId;
        /**(0开启 1停止)*/
        public String status;
        /**文件路径*/
        public String path;
        /**封面地址*/
        public String cover;

        public String localFileId;
        /**直播录像地址*/
        public String pushUrl;
        /**课程名称*/
        public String title;
        /**视频大小*/
        public Long size;

        /**时长*/
        public Long duration;

        /**开始时间*/
        public String startTime;
        /**创建时间*/
        public String createTime;
        /**修改时间*/
        public String modifyTime;

        @Override
        public String getName() {
            // Joins placeName and title with no separator, so "Room 2" and "Math" give "Room
            // 2Math"; Java string concatenation turns a null part into the text "null".
            return placeName + title;
        }

        @Override
        public String getCoverUrl() {
            // Returns cover as it is, which may be null, unlike Device.getCoverUrl, which returns
            // an empty string.
            return cover;
        }

        public String appType;
    }

    /**
     * Live stream details that pair a push URL with a watch URL for one place and device;
     * expirationtime and startTime are kept as strings.
     */
    public static class LiveInfo {
        public Long id;
        public Long schoolId;
        public Long placeId;
        public Long deviceId;
        public String pushUrl;
        public String watchUrl;
        public String expirationtime;
        public String startTime;
    }

    /**
     * Minimal user entry with a String id, avatar and name.
     */
    public static class UserInfo2 {
        /**用户信息*/
        public String id;
        public String avatar;
        public String name;

    }

}
