/*
 * Holds one on-screen comment with its sender, avatar, text, style values, nickname and
 * rich-message parts, and lets it be passed between components as a Parcelable. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order, or every
 * later field is read from the wrong position. CREATOR builds instances through that Parcel
 * constructor.
 */
package cn.soldalix.groups.utils.danmu.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DanmakuEntity implements Parcelable {

    private String sender;
    private String avatar;
    private String content;
    private int fontSize;
    private int color;
    /**
     * Defaults to 1 for instances built with the empty constructor; a copy read from a Parcel
     * takes whatever value was written.
     */
    private int mode = 1;
    private String nickname;
    private ArrayList<RichMessage> richMessages;

    public DanmakuEntity() {

    }

    protected DanmakuEntity(Parcel in) {
        sender = in.readString();
        avatar = in.readString();
        content = in.readString();
        fontSize = in.readInt();
        color = in.readInt();
        mode = in.readInt();
        nickname = in.readString();
        // Rebuilds the list element by element with RichMessage.CREATOR, matching the
        // writeTypedList call on the write side.
        richMessages = in.createTypedArrayList(RichMessage.CREATOR);
    }

    public static final Creator<DanmakuEntity> CREATOR = new Creator<DanmakuEntity>() {
        @Override
        public DanmakuEntity createFromParcel(Parcel in) {
            return new DanmakuEntity(in);
        }

        @Override
        public DanmakuEntity[] newArray(int size) {
            return new DanmakuEntity[size];
        }
    };

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sender);
        dest.writeString(avatar);
        dest.writeString(content);
        dest.writeInt(fontSize);
        dest.writeInt(color);
        dest.writeInt(mode);
        dest.writeString(nickname);
        dest.writeTypedList(richMessages);
    }
}
