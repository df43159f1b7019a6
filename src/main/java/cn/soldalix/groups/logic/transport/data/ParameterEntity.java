/*
 * Carries a set of group, message, user and app-item parameters between Android components as a
 * Parcelable. An instance is filled through the Builder, whose setters write into one lazily
 * created entity and whose static shortcuts of and ofWithMessageId preset the group fields, or is
 * rebuilt from a Parcel through CREATOR. All fields are also public, so the no-arg constructor
 * plus direct writes works too. writeToParcel and the Parcel constructor handle the eighteen
 * fields in one fixed sequence, so a field added or moved must change in both places at the same
 * position.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ParameterEntity implements Parcelable {


    /**
     * Every field starts null; the Builder relies on this constructor.
     */
    public ParameterEntity() {}

    /**
     * Reads in exactly the order writeToParcel writes, so a mismatch shifts values into the wrong
     * fields. The two Boolean fields go through readValue, so a null written by writeValue comes
     * back as null instead of false.
     */
    protected ParameterEntity(Parcel in) {
        groupNumber = in.readString();
        groupId = in.readString();
        groupName = in.readString();
        messageType = in.readString();
        groupType = in.readString();
        isManager = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mTitle = in.readString();
        messageId = in.readString();
        userType = in.readString();
        type = in.readString();
        text = in.readString();
        schoolId = in.readString();
        userId = in.readString();
        userRole = in.readString();
        flag = (Boolean) in.readValue(Boolean.class.getClassLoader());
        itemTitle = in.readString();
        itemCode = in.readString();
        iconValue = in.readString();
    }

    /**
     * The platform calls this to recreate single instances and arrays when unparcelling.
     */
    public static final Creator<ParameterEntity> CREATOR = new Creator<ParameterEntity>() {
        @Override
        public ParameterEntity createFromParcel(Parcel in) {
            return new ParameterEntity(in);
        }

        @Override
        public ParameterEntity[] newArray(int size) {
            return new ParameterEntity[size];
        }
    };

    /**
     * Each call returns a fresh Builder, so entities from separate builders never share state.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Presets the four group fields and returns the Builder, so more setters can follow before
     * build().
     */
    public static Builder of(String groupId, String groupNumber, String groupType, String groupName) {
        return builder().setGroupId(groupId).setGroupNumber(groupNumber).setGroupType(groupType).setGroupName(groupName);
    }

    /**
     * Same chain as of, with messageId added on top.
     */
    public static Builder ofWithMessageId(String groupId, String groupNumber, String groupType, String groupName,String messageId) {
        return of(groupId, groupNumber, groupType, groupName).setMessageId(messageId);
    }

    public String groupNumber;//群编号
    public String groupId;//群id
    public String groupName;//群组名称
    public String messageType;
    public String groupType;
    /**
     * Boxed so that "not known" can stay null, apart from true and false; flag below is boxed for
     * the same reason.
     */
    public Boolean isManager;//是否为管理员
    public String mTitle;//标题
    public String messageId;//消息id
    public String userType;
    public String type;
    public String text;
    public String schoolId;
    public String userId;
    public String userRole;
    public Boolean flag;
    public String itemTitle;//应用名称
    public String itemCode;//应用编码
    public String iconValue;//图标值

    public static class Builder {
        /**
         * Created on the first setter call, not when the Builder is made; until a setter runs,
         * build() returns null.
         */
        ParameterEntity mEntity = null;

        /**
         * Every setter calls this first, so any setter can start the chain.
         */
        private void ensureEntity() {
            if (mEntity == null) {
                mEntity = new ParameterEntity();
            }
        }

        public Builder setGroupNumber(String groupNumber) {
            ensureEntity();
            mEntity.groupNumber = groupNumber;
            return this;
        }

        public Builder setGroupId(String groupId) {
            ensureEntity();
            mEntity.groupId = groupId;
            return this;
        }

        public Builder setGroupName(String groupName) {
            ensureEntity();
            mEntity.groupName = groupName;
            return this;
        }

        public Builder setMessageType(String messageType) {
            ensureEntity();
            mEntity.messageType = messageType;
            return this;
        }

        public Builder setGroupType(String groupType) {
            ensureEntity();
            mEntity.groupType = groupType;
            return this;
        }

        public Builder setManager(Boolean isManager) {
            ensureEntity();
            mEntity.isManager = isManager;
            return this;
        }

        public Builder setTitle(String title) {
            ensureEntity();
            mEntity.mTitle = title;
            return this;
        }

        public Builder setMessageId(String messageId) {
            ensureEntity();
            mEntity.messageId = messageId;
            return this;
        }

        public Builder setType(String type) {
            ensureEntity();
            mEntity.type = type;
            return this;
        }

        public Builder setText(String text) {
            ensureEntity();
            mEntity.text = text;
            return this;
        }

        public Builder setIconValue(String iconValue) {
            ensureEntity();
            mEntity.iconValue = iconValue;
            return this;
        }

        public Builder setSchoolId(String schoolId) {
            ensureEntity();
            mEntity.schoolId = schoolId;
            return this;
        }

        public Builder setUserId(String userId) {
            ensureEntity();
            mEntity.userId = userId;
            return this;
        }

        public Builder setUserRole(String userRole) {
            ensureEntity();
            mEntity.userRole = userRole;
            return this;
        }

        public Builder setFlag(Boolean flag) {
            ensureEntity();
            mEntity.flag = flag;
            return this;
        }

        public Builder setItemTitle(String itemTitle) {
            ensureEntity();
            mEntity.itemTitle = itemTitle;
            return this;
        }

        public Builder setItemCode(String itemCode) {
            ensureEntity();
            mEntity.itemCode = itemCode;
            return this;
        }

        /**
         * Hands back the very object the setters filled, not a copy. builder().build() with no
         * setter returns null, setters called after build() change the entity already returned,
         * and two build() calls yield the same instance.
         */
        public ParameterEntity build() {
            return mEntity;
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings go through writeString, which accepts null, and the Booleans through writeValue, so
     * null is kept for them. This sequence is the contract the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupNumber);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(messageType);
        dest.writeString(groupType);
        dest.writeValue(isManager);
        dest.writeString(mTitle);
        dest.writeString(messageId);
        dest.writeString(userType);
        dest.writeString(type);
        dest.writeString(text);
        dest.writeString(schoolId);
        dest.writeString(userId);
        dest.writeString(userRole);
        dest.writeValue(flag);
        dest.writeString(itemTitle);
        dest.writeString(itemCode);
        dest.writeString(iconValue);
    }


}
