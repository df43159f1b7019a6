/*
 * Describes one input option: its type, a required value and a list of choices. It is carried
 * between Android components as a Parcelable and to and from JSON through GsonUtil. getOptionLabel
 * maps a type string to a localized label resource.
 */
package cn.soldalix.groups.logic.transport.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.GsonUtil;

import java.util.ArrayList;

public class EnterOptionData implements Parcelable {

    public String type;

    /**
     * The required flag is kept as a String, not a boolean.
     */
    public String required;

    public ArrayList<String> options;

    public EnterOptionData() {
    }

    /**
     * Reads in the order writeToParcel writes. createStringArrayList pairs with writeStringList,
     * so a null options list comes back null.
     */
    protected EnterOptionData(Parcel in) {
        type = in.readString();
        required = in.readString();
        options = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(required);
        dest.writeStringList(options);
    }

    @SuppressWarnings("unused")
    public static final Creator<EnterOptionData> CREATOR = new Creator<EnterOptionData>() {
        @Override
        public EnterOptionData createFromParcel(Parcel in) {
            return new EnterOptionData(in);
        }

        @Override
        public EnterOptionData[] newArray(int size) {
            return new EnterOptionData[size];
        }
    };

    public String toJson() {
        return GsonUtil.getGson().toJson(this);
    }

    public static EnterOptionData fromJson(String json) {
        return GsonUtil.getGson().fromJson(json, EnterOptionData.class);
    }

    /**
     * type must not be null, since a switch on a null String throws NullPointerException. Matching
     * is exact and case-sensitive: "imageArea" gives the select-images title, while "Date" or any
     * unlisted type falls through to the text-area label.
     */
    public static String getOptionLabel(Context context, String type) {
        int r;
        switch (type) {
            case "date":
                r = R.string.enter_option_date_time;
                break;
            case "multi_select":
                r = R.string.enter_multi_select_btn;
                break;
            case "select":
                r = R.string.enter_select;
                break;
            case "imageArea":
                r = R.string.select_images_title;
                break;
            default:
                r = R.string.enter_text_area;
        }
        return context.getString(r);
    }
}
