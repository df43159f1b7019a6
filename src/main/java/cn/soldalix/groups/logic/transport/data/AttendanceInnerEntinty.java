/*
 * Describes an attendance setup: a work attendance record with an id and a remark, and a list of
 * permitted Wi-Fi entries. Each Wi-Fi entry can travel in an Android Parcel.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AttendanceInnerEntinty extends BaseResp {

    public WorkAttendance workAttendance;

    public List<WorkAttendanceWifi> workAttendanceWifis;

    public static class WorkAttendance {
        public String id;
        public String remark;
    }

    public static class WorkAttendanceWifi implements Parcelable {
        public Long id;

        public String schoolId;

        public String groupId;

        public String wifiName;

        public String wifiAddr;

        public String createTime;

        public String method;

        public WorkAttendanceWifi() {

        }

        /**
         * Reads in exactly the order writeToParcel writes: the id first, then six strings.
         * Changing one side without the other misaligns every following field.
         */
        protected WorkAttendanceWifi(Parcel in) {
            this.id = (Long) in.readValue(Long.class.getClassLoader());
            this.schoolId = in.readString();
            this.groupId = in.readString();
            this.wifiName = in.readString();
            this.wifiAddr = in.readString();
            this.createTime = in.readString();
            this.method = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue records a type marker, so a null id survives the round trip and readValue
            // returns null.
            dest.writeValue(this.id);
            dest.writeString(this.schoolId);
            dest.writeString(this.groupId);
            dest.writeString(this.wifiName);
            dest.writeString(this.wifiAddr);
            dest.writeString(this.createTime);
            dest.writeString(this.method);
        }

        /**
         * Lets Android rebuild single entries and arrays of entries from a Parcel, as Parcelable
         * requires.
         */
        public static final Creator<WorkAttendanceWifi> CREATOR = new Creator<WorkAttendanceWifi>() {
            @Override
            public WorkAttendanceWifi createFromParcel(Parcel source) {
                return new WorkAttendanceWifi(source);
            }

            @Override
            public WorkAttendanceWifi[] newArray(int size) {
                return new WorkAttendanceWifi[size];
            }
        };
    }
}
