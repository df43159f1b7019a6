/*
 * Serializable set of live-room switches that is passed between screens as an Intent extra. The
 * constructor sets the seven main switches to a single initial value. Two update methods overwrite
 * six of them, the ones other than showRecording, from either a room state or signature data.
 * Neither update method touches showRecording, requiredPersonInfo, inviteCode or hd.
 */
package cn.soldalix.architecture.live.setting;

import cn.soldalix.groups.logic.transport.data.SignatureData;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.utils.Utility;

import java.io.Serializable;

public class LiveActionSettings implements Serializable {
    public boolean allowHand;
    public boolean allowBarrage;
    public boolean allowReply;
    public boolean allowSpeak;
    public boolean allowShare;
    public boolean showUserList;
    public boolean showRecording;
    public boolean requiredPersonInfo;
    public String inviteCode;

    /**
     * The constructor's initial value, kept as the fallback when room-state values cannot be
     * converted.
     */
    private boolean mInitSwitch;

    /**
     * Starts true regardless of the constructor argument.
     */
    public boolean hd = true;

    public LiveActionSettings(boolean init) {
        mInitSwitch = init;

        allowHand = init;
        allowBarrage = init;
        allowReply = init;
        allowSpeak = init;
        allowShare = init;
        showUserList = init;
        showRecording = init;
    }

    /**
     * A portrait tab layout is needed when at least one of replies, speaking or the member list is
     * enabled.
     */
    public boolean showPortraitTabLayout() {
        return (allowReply || allowSpeak || showUserList);
    }

    public void update(VideoMeetingInfo.RoomState info) {
        // A null room state leaves every switch as it is.
        if (info != null) {
            allowHand = Utility.toBoolean(info.allowHand, mInitSwitch);
            allowBarrage = Utility.toBoolean(info.allowBarrage, mInitSwitch);
            allowReply = Utility.toBoolean(info.allowReply, mInitSwitch);
            allowSpeak = Utility.toBoolean(info.allowSpeak, mInitSwitch);
            allowShare = Utility.toBoolean(info.allowShare, mInitSwitch);
            showUserList = Utility.toBoolean(info.showUserList, mInitSwitch);
        }
    }

    public void update(SignatureData info) {
        if (info != null) {
            // Boolean.parseBoolean returns true only for "true" in any letter case; null or any
            // other text gives false, unlike the room-state path, which falls back to mInitSwitch.
            allowHand = Boolean.parseBoolean(info.allowHand);
            allowBarrage = Boolean.parseBoolean(info.allowBarrage);
            allowReply = Boolean.parseBoolean(info.allowReply);
            allowSpeak = Boolean.parseBoolean(info.allowSpeak);
            allowShare = Boolean.parseBoolean(info.allowShare);
            showUserList = Boolean.parseBoolean(info.showUserList);
        }
    }
}
