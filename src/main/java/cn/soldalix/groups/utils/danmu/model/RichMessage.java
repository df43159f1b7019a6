/*
 * Holds two strings, type and content, and is Parcelable so instances can travel in Intents and
 * Bundles. The Parcel constructor, reached through CREATOR, reads back what writeToParcel wrote.
 */
package cn.soldalix.groups.utils.danmu.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One piece of a danmaku's rich content: a text run and its kind (plain text, emoji ...).
 */
public class RichMessage implements Parcelable {

    private String type;
    private String content;

    public RichMessage() {
    }

    /**
     * Reads must follow writeToParcel's order, type then content. Changing the order on only one
     * side swaps the two fields.
     */
    protected RichMessage(Parcel in) {
        type = in.readString();
        content = in.readString();
    }

    /**
     * Android looks this field up by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<RichMessage> CREATOR = new Creator<RichMessage>() {
        @Override
        public RichMessage createFromParcel(Parcel in) {
            return new RichMessage(in);
        }

        @Override
        public RichMessage[] newArray(int size) {
            return new RichMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(content);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
