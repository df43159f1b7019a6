/*
 * A user's state, value, duration and begin time, made Parcelable so it can be passed between
 * Android components in Intents or Bundles.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserState implements Parcelable {

    private String state;

    private String value;

    private Integer duration;

    private String beginTime;

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getState() {
        return state;
    }

    public UserState() {
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly. Duration goes through writeValue
     * so a null Integer survives the round trip, which writeInt could not carry.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.state);
        dest.writeString(this.value);
        dest.writeValue(this.duration);
        dest.writeString(this.beginTime);
    }


    protected UserState(Parcel in) {
        this.state = in.readString();
        this.value = in.readString();
        this.duration = (Integer) in.readValue(Integer.class.getClassLoader());
        this.beginTime = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel; newArray lets it
     * allocate typed arrays.
     */
    public static final Creator<UserState> CREATOR = new Creator<UserState>() {
        @Override
        public UserState createFromParcel(Parcel source) {
            return new UserState(source);
        }

        @Override
        public UserState[] newArray(int size) {
            return new UserState[size];
        }
    };
}
