/*
 * Base entity carrying a status string, the only state written to and read from a Parcel. Its
 * CREATOR always rebuilds a plain BaseData, never a subclass.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 基础数据实体
 */
public class BaseData implements Parcelable {

    protected String status;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public BaseData() {

    }

    /**
     * Reads status in the same single-string layout that writeToParcel writes; subclass parcel
     * constructors can call it to restore that field.
     */
    protected BaseData(Parcel in) {
        this.status = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
    }

    public static final Parcelable.Creator<BaseData> CREATOR = new Parcelable.Creator<BaseData>() {
        public BaseData parseBaseData(Parcel source) {
            return new BaseData(source);
        }

        public BaseData[] newBaseDataArray(int size) {
            return new BaseData[size];
        }

        @Override
        public BaseData createFromParcel(Parcel source) {
            return parseBaseData(source);
        }

        @Override
        public BaseData[] newArray(int size) {
            return newBaseDataArray(size);
        }
    };

    /**
     * transient keeps flag and queryType out of Java serialization and, through Gson's default
     * exclusion, out of JSON; they are not parceled either.
     */
    private transient String flag;
    private transient String queryType;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }
}
