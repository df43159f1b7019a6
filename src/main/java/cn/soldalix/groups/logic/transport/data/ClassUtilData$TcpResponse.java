/*
 * A TCP response that is parsed from JSON by fromJson2 and passed between components as a
 * Parcelable. It wraps a nested ClassUtilData$TcpData in data. The parcel methods write and read
 * userId, cmd, praxisType, data, status, groupId and type in one shared order.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.groups.utils.GsonHolder;

/**
 * userId : 学生ID
 * cmd : 命令类型 CMD_SEND CMD_REPLY
 * praxisType : 练习类型 1:表示平板练习，2:表示手机练习
 * data : CMD_SEND：下发的数据类型 CMD_REPLY：回复的数据类型
 * status : 当前用户的回复状态
 *      WAIT（用户等待作答）
 *      ANSWER（用户已作答）
 *      VALIDATE（用户已被验证）
 *      UNVALIDATE（用户没有验证）
 *      TIMEOUT（没有收到用户的回复）
 */
public class ClassUtilData$TcpResponse extends BaseTransportData implements Parcelable {

    public Long userId;
    public Integer cmd;
    public Integer praxisType;
    public ClassUtilData$TcpData data;
    public String status;


    /**
     * Unlike TimeTable.fromJson3, this does not catch exceptions, so malformed JSON reaches the
     * caller as a Gson exception.
     */
    public static ClassUtilData$TcpResponse fromJson2(String data) {
        return GsonHolder.getGson().fromJson(data, ClassUtilData$TcpResponse.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null numbers become 0 on write, so cmd or praxisType missing before parceling reads back
        // as 0 afterwards.
        dest.writeLong(userId == null ? 0 : userId);
        dest.writeInt(cmd == null ? 0 : cmd);
        dest.writeInt(praxisType == null ? 0 : praxisType);
        // The nested data is written with writeParcelable and read back at the matching position
        // with TcpData's class loader; a null data stays null.
        dest.writeParcelable(data, flags);
        dest.writeString(status);
        dest.writeString(groupId);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ClassUtilData$TcpResponse createFromParcel(Parcel source) {
            return new ClassUtilData$TcpResponse(source);
        }

        @Override
        public ClassUtilData$TcpResponse[] newArray(int size) {
            return new ClassUtilData$TcpResponse[size];
        }
    };

    /**
     * Field order must match writeToParcel exactly, or every later field is read from the wrong
     * position.
     */
    public ClassUtilData$TcpResponse(Parcel in) {
        userId = in.readLong();
        cmd = in.readInt();
        praxisType = in.readInt();
        data = in.readParcelable(ClassUtilData$TcpData.class.getClassLoader());
        status = in.readString();
        groupId = in.readString();
        type = in.readString();
    }
}
