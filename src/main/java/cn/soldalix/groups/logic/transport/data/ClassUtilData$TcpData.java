/*
 * A TCP answer payload that can be turned into JSON through the shared Gson instance and passed
 * between components as a Parcelable. writeToParcel and the Parcel constructor handle the same
 * seven fields in the same order, including groupId and type, which are inherited from
 * BaseTransportData. Any field added to one must be added to the other at the same position.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.groups.utils.GsonHolder;

/**
 * tcp data
 */
public class ClassUtilData$TcpData extends BaseTransportData implements Parcelable {

    public Long userId;
    /**
     * msgId : 消息Id
     * answer : 我的答案
     * status : 回答是否正确
     * type : 发放的类型（空：群组，讨论组，班级类型 任务：TASK 纠错：CORRECT 成绩：GRADE 直播：LIVE）
     */

    public Long msgId;
    public String answer;
    public String status;
    public Integer praxisType; // 1:平板接收 2：手机接收

    public ClassUtilData$TcpData() {
    }

    @Override
    public String toJson() {
        return GsonHolder.getGson().toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null Long and Integer values are written as 0, so after a parcel round trip a missing
        // msgId, userId or praxisType reads back as 0, not null.
        dest.writeLong(msgId == null ? 0 : msgId);
        dest.writeLong(userId == null ? 0 : userId);
        dest.writeInt(praxisType == null ? 0 : praxisType);
        dest.writeString(answer);
        dest.writeString(status);
        dest.writeString(groupId);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ClassUtilData$TcpData> CREATOR = new Parcelable.Creator<ClassUtilData$TcpData>() {
        @Override
        public ClassUtilData$TcpData createFromParcel(Parcel source) {
            return new ClassUtilData$TcpData(source);
        }

        @Override
        public ClassUtilData$TcpData[] newArray(int size) {
            return new ClassUtilData$TcpData[size];
        }
    };

    /**
     * Reads in the exact order writeToParcel wrote: msgId, userId, praxisType, answer, status,
     * groupId, type.
     */
    public ClassUtilData$TcpData(Parcel in) {
        msgId = in.readLong();
        userId = in.readLong();
        praxisType = in.readInt();
        answer = in.readString();
        status = in.readString();
        groupId = in.readString();
        type = in.readString();
    }
}
