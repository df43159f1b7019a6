/*
 * Holds the current user's id, name, avatar and type in one process-wide shared instance that can
 * also travel through a Parcel. getInstance lazily creates the shared object. Unparcelling through
 * CREATOR builds a new object and makes that the shared one, so after a Parcel is read,
 * getInstance returns the received values. Only the four user fields are parcelled, written and
 * read in the same order.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonGroupUserInfo implements Parcelable{

    private String userId;
    private String userName;
    private String userAvatar;
    private String userType;
    /**
     * The shared instance; it is replaced each time the Parcel constructor runs.
     */
    private static PersonGroupUserInfo mInstance = null;

    private PersonGroupUserInfo(){}

    /**
     * Assigning mInstance here makes every unparcelled copy the new shared instance, which later
     * getInstance calls return.
     */
    private PersonGroupUserInfo(Parcel in){
        readFromParcel(in);
        mInstance = this;
    }

    /**
     * Tests for null once without the lock and again inside it, so concurrent first calls create
     * the object only once.
     */
    public static PersonGroupUserInfo getInstance(){
        if (mInstance ==null){
            synchronized (PersonGroupUserInfo.class){
                if (mInstance == null){
                    mInstance = new PersonGroupUserInfo();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must read in the order writeToParcel writes: id, name, avatar, type.
     */
    protected void readFromParcel(Parcel in){
        userId = in.readString();
        userName = in.readString();
        userAvatar = in.readString();
        userType = in.readString();
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    public String getUserId(){
        return userId;
    }

    public void setUserAvatar(String userAvatar){
        this.userAvatar = userAvatar;
    }


    public String getUserAvatar() {
        return userAvatar;
    }

    public static final Creator<PersonGroupUserInfo> CREATOR = new Creator<PersonGroupUserInfo>() {
        @Override
        public PersonGroupUserInfo createFromParcel(Parcel in) {
            return new PersonGroupUserInfo(in);
        }

        @Override
        public PersonGroupUserInfo[] newArray(int size) {
            return new PersonGroupUserInfo[size];
        }
    };

    public void setUserType(String userType){
        this.userType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userAvatar);
        dest.writeString(userType);
    }

    /**
     * Neither avatar nor current goes into the Parcel, so both are null on an unparcelled copy.
     */
    private String avatar;
    private PersonGroupUserInfo current;

    public String getAvatar() {
        return avatar;
    }

    public PersonGroupUserInfo getCurrent() {
        return current;
    }
}
