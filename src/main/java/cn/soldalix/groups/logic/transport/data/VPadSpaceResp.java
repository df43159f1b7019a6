/*
 * Carries a school's bound pads, the desktop app setting items, and URL entries, along with counts
 * for apps and URLs. DesktopAppRelation plugs into CheckBoxListFragment through CheckItem: its
 * name serves as the key, and its isSelect flag decides whether it shows as checked. Vpad is an
 * Android Parcelable, so it can travel in Intents and Bundles. Its Parcel constructor reads fields
 * in exactly the order that writeToParcel writes them.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.ui.base.CheckBoxListFragment;

import java.util.List;

public class VPadSpaceResp extends BaseResp {

    /**
     * 学校已绑定的pad
     */
    public List<Vpad> vpads;

    /**
     * 应用设置项
     */
    public List<DesktopAppRelation> desktopAppRelations;

    /**
     * 应用设置项对象
     */
    public static class DesktopAppRelation implements CheckBoxListFragment.CheckItem {
        public String name;
        public Integer isSelect;
        public String status;
        public String schoolId;
        public String appType;

        @Override
        public String getValue() {
            return null;
        }

        @Override
        public String getKey() {
            return name;
        }

        @Override
        public boolean isChecked() {
            // A null isSelect counts as unchecked; otherwise the result is whatever ENABLED.equals
            // reports for the boxed value.
            return isSelect != null && Constants.EnableFlag.ENABLED.equals(isSelect);
        }
    }

    /**
     * 学校pad绑定对象
     */
    public static class Vpad implements Parcelable{

        private Long id;
        private String code;
        private String serialNumber;
        private Long schoolId;
        private String status;
        private String createTime;
        private String modifyTime;

        public String getCode() {
            return code;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Vpad() {
        }

        protected Vpad(Parcel in) {
            // Reads must keep the order id, code, serialNumber, schoolId, status, createTime,
            // modifyTime, matching writeToParcel; a field added to one method must go in the same
            // slot of the other, or every later value shifts.
            id = (Long) in.readValue(Long.class.getClassLoader());
            code = in.readString();
            serialNumber = in.readString();
            schoolId = (Long) in.readValue(Long.class.getClassLoader());
            status = in.readString();
            createTime = in.readString();
            modifyTime = in.readString();
        }

        @Override
        public int describeContents() {
            // Returns 0 because a Vpad holds no file descriptors or other special objects.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue is used instead of writeLong so that a null id or schoolId survives the
            // round trip; readValue restores it as null.
            dest.writeValue(id);
            dest.writeString(code);
            dest.writeString(serialNumber);
            dest.writeValue(schoolId);
            dest.writeString(status);
            dest.writeString(createTime);
            dest.writeString(modifyTime);
        }

        /**
         * Android looks this field up by name to rebuild Vpad objects and arrays from a Parcel.
         */
        public static final Parcelable.Creator<Vpad> CREATOR = new Parcelable.Creator<Vpad>() {
            @Override
            public Vpad createFromParcel(Parcel in) {
                return new Vpad(in);
            }

            @Override
            public Vpad[] newArray(int size) {
                return new Vpad[size];
            }
        };
    }

    /**
     * Sent alongside the lists; nothing here checks these counts against the list sizes.
     */
    public Integer appRelationCount;

    public Integer urlCount;
    public List<UrlEntry> urls;

    /**
     * Unlike Vpad, UrlEntry is neither Serializable nor Parcelable; of its fields, only url and
     * description can be read through getters.
     */
    public static class UrlEntry {
        private String url;
        private Long id;

        private Long schoolId;
        private String status;
        private String modifyTime;
        private String createTime;
        private String description;

        public String getUrl() {
            return url;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDescription() {
            return description;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
