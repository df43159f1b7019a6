/*
 * Holds the settings passed to the user-select screens and makes them Parcelable so they can
 * travel as the "option" extra. Instances come only from the private constructor through Builder
 * or from a Parcel. Builder sets fields on a single option that build() hands out. writeToParcel
 * and the Parcel constructor must visit the fields in the same order. getMembers parses the stored
 * members JSON back into GroupRelationInfo objects.
 */
package cn.soldalix.groups.ui.userselect.util;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class UserSelectOption implements Parcelable {

    public String groupNumber;
    public String groupName;
    public String userType;
    public String subTitle;
    public String userId;
    public String title;
    public String groupType;
    public String schoolId;
    public boolean titleEnabled;
    public boolean multiSelect;
    public boolean showSearch;
    /**
     * These three default to true, so a builder that never calls their setters leaves them on.
     */
    public boolean showUser = true;
    public boolean showGroup = true;
    public boolean showOwner = true;
    /**
     * The role codes come from the Builder's addRole methods, which add "2", "3", "4" or "18". A
     * code added twice appears twice.
     */
    public ArrayList<String> roleCodes = new ArrayList<>(4);
    public String membersJson;
    public boolean showEmpty;
    /**
     * Defaults to -1; readOnly() sets it to 0.
     */
    public int limit = -1;
    /** Ids of the users shown as already selected. */
    public ArrayList<String> selectedIds;

    private UserSelectOption() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Booleans travel as bytes, where
     * 1 is true and any non-zero byte reads as true. The two string lists come last, and a list
     * written as null comes back as null.
     */
    protected UserSelectOption(Parcel in) {
        groupNumber = in.readString();
        groupName = in.readString();
        userType = in.readString();
        subTitle = in.readString();
        userId = in.readString();
        title = in.readString();
        groupType = in.readString();
        schoolId = in.readString();
        titleEnabled = in.readByte() != 0;
        multiSelect = in.readByte() != 0;
        showSearch = in.readByte() != 0;
        showUser = in.readByte() != 0;
        showGroup = in.readByte() != 0;
        showOwner = in.readByte() != 0;
        membersJson = in.readString();
        showEmpty = in.readByte() != 0;
        limit = in.readInt();
        roleCodes = in.createStringArrayList();
        selectedIds = in.createStringArrayList();
    }

    /**
     * Stores the option under the "option" extra of an intent that opens the given fragment class.
     */
    public static Intent newIntent(Context context, UserSelectOption option, Class clazz) {
        Intent intent = NormalActivity.createFragmentIntent(context, clazz);
        intent.putExtra("option", option);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupNumber);
        dest.writeString(groupName);
        dest.writeString(userType);
        dest.writeString(subTitle);
        dest.writeString(userId);
        dest.writeString(title);
        dest.writeString(groupType);
        dest.writeString(schoolId);
        dest.writeByte((byte) (titleEnabled ? 1 : 0));
        dest.writeByte((byte) (multiSelect ? 1 : 0));
        dest.writeByte((byte) (showSearch ? 1 : 0));
        dest.writeByte((byte) (showUser ? 1 : 0));
        dest.writeByte((byte) (showGroup ? 1 : 0));
        dest.writeByte((byte) (showOwner ? 1 : 0));
        dest.writeString(membersJson);
        dest.writeByte((byte) (showEmpty ? 1 : 0));
        dest.writeInt(limit);
        // roleCodes and selectedIds must stay last and in this order to match the Parcel
        // constructor.
        dest.writeStringList(roleCodes);
        dest.writeStringList(selectedIds);
    }

    public static final Creator<UserSelectOption> CREATOR = new Creator<UserSelectOption>() {
        @Override
        public UserSelectOption createFromParcel(Parcel in) {
            return new UserSelectOption(in);
        }

        @Override
        public UserSelectOption[] newArray(int size) {
            return new UserSelectOption[size];
        }
    };

    /**
     * Parses membersJson again on every call, so each call returns a new list. A null or blank
     * string returns null rather than an empty list.
     */
    public List<GroupRelationInfo> getMembers() {
        if (StringUtils.isNotBlank(membersJson)) {
            return Utility.parseJsonList(membersJson, GroupRelationInfo.class);
        }

        return null;
    }

    /**
     * Every setter changes the one option created in the constructor and returns this for
     * chaining. Builder is Parcelable by wrapping that option.
     */
    public static class Builder implements Parcelable {
        UserSelectOption option;

        private Builder() {
            option = new UserSelectOption();
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder setTitle(String title) {
            option.title = title;
            return this;
        }

        public Builder setGroupInfo(String groupNumber, String groupName, String userType, String subTitle, String groupType, String schoolId) {
            option.groupNumber = groupNumber;
            option.groupName = groupName;
            option.userType = userType;
            option.subTitle = subTitle;
            option.groupType = groupType;
            option.schoolId = schoolId;
            return this;
        }

        public Builder setShowUser(boolean showUser) {
            option.showUser = showUser;
            return this;
        }

        /**
         * Sets the flag and also overwrites the title through setTitle.
         */
        public Builder setTitleEnabled(boolean f, String title) {
            option.titleEnabled = f;
            setTitle(title);
            return this;
        }

        public Builder setShowGroup(boolean showGroup) {
            option.showGroup = showGroup;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so builder calls made after
         * build() still change the returned option.
         */
        public UserSelectOption build() {
            return option;
        }

        public Builder addRole18() {
            option.roleCodes.add("18");
            return this;
        }

        public Builder setShowOwner(boolean showOwner) {
            option.showOwner = showOwner;
            return this;
        }

        public Builder addRole2() {
            option.roleCodes.add("2");
            return this;
        }

        public Builder setMultiSelect(boolean multiSelect) {
            option.multiSelect = multiSelect;
            return this;
        }

        /**
         * Restores the wrapped option that writeToParcel wrote with writeParcelable.
         */
        protected Builder(Parcel in) {
            option = in.readParcelable(UserSelectOption.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Builder addRole4() {
            option.roleCodes.add("4");
            return this;
        }

        public Builder addRole3() {
            option.roleCodes.add("3");
            return this;
        }

        /** Students (role 4) only: any role added before is dropped. */
        public Builder onlyStudents() {
            // Clearing first means roles added earlier are gone, leaving only "4". For example,
            // addRole2().onlyStudents() ends with ["4"].
            option.roleCodes.clear();
            return addRole4();
        }

        /** A list to look at: nothing can be picked. */
        public Builder readOnly() {
            // Turns multi-select off and sets limit to 0. Calling setMultiSelect(true) afterwards
            // turns multi-select back on.
            option.multiSelect = false;
            option.limit = 0;
            return this;
        }

        /** The users shown as selected; showEmpty keeps the list shown when nobody is. */
        public Builder setSelected(boolean showEmpty, ArrayList<String> ids) {
            // Stores the given list as passed; changes the caller makes to it later show up in the
            // option.
            option.showEmpty = showEmpty;
            option.selectedIds = ids;
            return this;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(option, flags);
        }

        public static final Creator<Builder> CREATOR = new Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel in) {
                return new Builder(in);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };
    }
}
