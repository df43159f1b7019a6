/*
 * Data types for a video meeting, read from and written to JSON through GsonHolder's shared Gson.
 * VideoMeetingInfo is the response body: reply data, a signature block and the participant list.
 * Each Participant keeps its server fields apart from a transient MateUiStatus. That status starts
 * as the shared NULL_HOLDER sentinel and is swapped for a private instance the first time a UI
 * setter runs. RoomState, RoomMessage and UserControlInfo carry room-control messages, and
 * DrawStroke with PaintStyle carries whiteboard strokes. MateUiStatus can also travel through an
 * Android Parcel, in a fixed field order.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.architecture.cloud_classroom.CcrDoodleViewBlock;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Response body for a meeting query; fields not declared here come from CommonResp.
 */
public class VideoMeetingInfo extends CommonResp {

    public Integer replyCount;

    public long ts;

    public List<Reply> replies;

    public SignatureInfo userSig;

    /**
     * Log tags passed to FileLogger, so changes to online state, mic and camera can be filtered
     * apart in the debug log.
     */
    public static final String TAG_MLIVE_USER = "MLIVE_USER";

    public static final String TAG_MLIVE_USER_MIC = "MLIVE_USER_MIC";

    public static final String TAG_MLIVE_USER_CAMERA = "MLIVE_USER_CAMERA";

    private String checkOpen;

    private Integer distanceLiveStart;

    private Integer liveTimeLimit;


    /**
     * One person in the meeting. Identity for equals and hashCode is userId alone, so two records
     * with the same userId match in sets and maps whatever their other fields hold.
     */
    public static class Participant {
        public String userId;

        public String clientId;

        public String clientType;

        /**
         * The transient fields below are skipped by Java serialization and, by default, by Gson,
         * so they hold only local state that a JSON round trip does not carry.
         */
        public transient int speakBtnStatus;

        public transient List<Participant> innerData;

        public String userName;

        public String avatar;

        public String userType;

        public String isAdmin;

        public String status;

        public Boolean micStatus;

        public Boolean isAnchorOpenMic;

        /**
         * Private so that changes go through setOnline or updateOnline; only updateOnline logs
         * them.
         */
        private Boolean isOnline; // =true 在线

        /**
         * Starts as the shared sentinel rather than null, so the readers below never hit a null
         * reference; the sentinel is swapped out only through ensureUiStatus or createUiStatus.
         */
        public transient MateUiStatus mMateUiStatus = MateUiStatus.NULL_HOLDER;

        /**
         * UI status kept from an earlier pass; isSameParticipant compares it with the other
         * record's current status.
         */
        public transient MateUiStatus mOldMateUiStatus;

        public Boolean declareStatus;

        public void setMicStatus(Boolean mic) {
            micStatus = mic;
        }

        public void setOnline(Boolean online) {
            isOnline = online;
        }

        /**
         * Unlike setOnline, this guards the local user and logs real changes. Example: if the
         * logged-in user's id equals userId and online is false, the method returns before
         * anything is assigned.
         */
        public void updateOnline(Boolean online) {
            // the current user is never marked offline
            if (StringUtils.nullSafeEquals(online, false)
                    && StringUtils.nullSafeEquals(UserInfo.getInstance().getUserId(), userId)) {
                return;
            }
            Boolean old = isOnline;
            isOnline = online;
            // Logs only on an actual transition, so repeated updates with the same value add
            // nothing to the log.
            if (!StringUtils.nullSafeEquals(old, isOnline)) {
                FileLogger.logDebug(TAG_MLIVE_USER, (userName + userId + ": " + old + "=>" + isOnline));
            }
        }

        public Boolean getOnline() {
            return isOnline;
        }

        /**
         * Reports whether p2 can stand in for p1 without a visible change. The checks run cheapest
         * first: default-trick flag, clientId, avatar, then the class-aware equals, and last the
         * UI status. Example: two plain Participants with userId "42" and the same clientId and
         * avatar pass every check when p1 has no old status recorded.
         */
        public static boolean isSameParticipant(Participant p1, Participant p2) {
            if (!StringUtils.nullSafeEquals(
                    Boolean.valueOf(p1.isTrickDefault()),
                    Boolean.valueOf(p2.isTrickDefault()))) {
                return false;
            }

            if (!StringUtils.nullSafeEquals(p1.clientId, p2.clientId)) {
                return false;
            }
            if (!StringUtils.nullSafeEquals(p1.avatar, p2.avatar)) {
                return false;
            }
            // Because equals compares classes, a TrickParticipant never matches a plain
            // Participant with the same userId.
            if (!p1.equals(p2)) {
                return false;
            }
            // The status check is skipped when p1 has no recorded old status. After
            // resetOldUiStatus, p1 matches only if p2's status equals the sentinel's values field
            // by field.
            if (p1.mOldMateUiStatus != null && !p1.mOldMateUiStatus.equals(p2.mMateUiStatus)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Participant that = (Participant) o;

            return userId != null ? userId.equals(that.userId) : that.userId == null;
        }

        @Override
        public int hashCode() {
            return userId != null ? userId.hashCode() : 0;
        }

        /**
         * Lazily replaces the shared sentinel with this participant's own status, mic and camera
         * off. Without this, a setter would write into NULL_HOLDER and change the status seen by
         * every participant that still uses it.
         */
        private void ensureUiStatus() {
            if (isUiStatusNull()) {
                createUiStatus(false, false);
            }
        }

        public boolean isUiStatusNull() {
            return mMateUiStatus == MateUiStatus.NULL_HOLDER;
        }

        /**
         * Afterwards isSameParticipant compares against the sentinel's values instead of skipping
         * the status check.
         */
        public void resetOldUiStatus() {
            mOldMateUiStatus = MateUiStatus.NULL_HOLDER;
        }

        /**
         * Stage state codes used across these methods: 0 is idle, 1 is waiting, 2 is active,
         * matching the setters below. Before any setter runs, the read comes from the sentinel.
         */
        public boolean isStageWaiting() {
            return mMateUiStatus.mConnStageStatus == 1;
        }

        public boolean isStageActive() {
            return mMateUiStatus.mConnStageStatus == 2;
        }

        public boolean isStageIdle() {
            return mMateUiStatus.mConnStageStatus == 0;
        }

        public void enterStageWaiting() {
            setConnStageStatus(1);
        }

        public void setStageConnected() {
            setConnStageStatus(2);
        }

        public void setStageIdle() {
            setConnStageStatus(0);
        }

        /**
         * Any int is stored unchecked; only 0, 1 and 2 are recognised by the is-methods above.
         */
        public void setConnStageStatus(int connStageStatus) {
            ensureUiStatus();
            mMateUiStatus.mConnStageStatus = connStageStatus;
        }

        /**
         * Unlike isMicOn and isCameraOn, this getter first gives the participant its own status
         * object.
         */
        public boolean isTempAnchor() {
            ensureUiStatus();
            return mMateUiStatus.tempAnchor;
        }

        // mic open?
        public boolean isMicOn() {
            // Reads without ensureUiStatus, so before any setter this returns the value held by
            // the shared NULL_HOLDER.
            return mMateUiStatus.mic;
        }

        // camera open?
        public boolean isCameraOn() {
            return mMateUiStatus.camera;
        }

        /**
         * A null status from the server is reported as false.
         */
        public Boolean getMicStatus() {
            return micStatus == null ? false : micStatus;
        }

        /**
         * True only for a TrickParticipant whose trickType is exactly "0"; a null trickType gives
         * false.
         */
        public boolean isTrickDefault() {
            return isTrickParticipant()
                    && "0".equals(((TrickParticipant)this).trickType);
        }

        public boolean isTrickParticipant() {
            return this instanceof TrickParticipant;
        }

        public void setAllowSpeak(boolean allow) {
            ensureUiStatus();
            mMateUiStatus.allowSpeak = allow;
        }

        /**
         * Same pattern as setMic: create the status if needed, store the value, and log only when
         * it changed.
         */
        public void setCamera(boolean camera) {
            ensureUiStatus();
            boolean old = mMateUiStatus.camera;
            mMateUiStatus.camera = camera;
            if (!StringUtils.nullSafeEquals(Boolean.valueOf(old), Boolean.valueOf(camera))) {
                FileLogger.logDebug(TAG_MLIVE_USER_CAMERA, (userName + userId + ": " + old + "=>" + camera));
            }
        }

        public void setMic(boolean mic) {
            ensureUiStatus();
            boolean old = mMateUiStatus.mic;
            mMateUiStatus.mic = mic;
            if (!StringUtils.nullSafeEquals(Boolean.valueOf(old), Boolean.valueOf(mic))) {
                FileLogger.logDebug(TAG_MLIVE_USER_MIC, (userName + userId + ": " + old + "=>" + mic));
            }
        }

        /**
         * Replaces any existing status outright, so earlier stage, speak and anchor flags are
         * lost. available and tempAnchor start false and isSelectedFront starts true.
         */
        public MateUiStatus createUiStatus(boolean mic, boolean camera) {
            mMateUiStatus = new MateUiStatus(mic, camera);
            return mMateUiStatus;
        }

        public void setTempAnchor(boolean tempAnchor) {
            ensureUiStatus();
            mMateUiStatus.tempAnchor = tempAnchor;
        }

        public void setDeclareStatus(Boolean declareStatus) {
            this.declareStatus =declareStatus ;
        }
    }

    public String getCheckOpen() {
        return checkOpen;
    }

    public Integer getDistanceLiveStart() {
        return distanceLiveStart;
    }

    public Integer getLiveTimeLimit() {
        return liveTimeLimit;
    }

    public List<Reply> getReplies() {
        return replies;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public List<Participant> participants;

    /**
     * A Participant variant tagged with trickType; its equals and hashCode also take trickType
     * into account.
     */
    public static class TrickParticipant extends Participant {
        public String trickType;
        /**
         * Held weakly, so the cached doodle block can be garbage collected; readers must allow
         * get() to return null.
         */
        public WeakReference<CcrDoodleViewBlock> mCcrDoodleViewBlock; // 绘制view 的缓存
        public TrickParticipant(String trickType) {
            this.trickType = trickType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Requires the exact TrickParticipant class before deferring to the userId comparison
            // in super.equals.
            if (o == null || TrickParticipant.class != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            TrickParticipant that = (TrickParticipant) o;

            return trickType != null ? trickType.equals(that.trickType) : that.trickType == null;
        }

        @Override
        public int hashCode() {
            // Starts from the userId hash and folds in trickType, which keeps it consistent with
            // equals.
            int result = super.hashCode();
            result = 31 * result + (trickType != null ? trickType.hashCode() : 0);
            return result;
        }
    }

    /**
     * Room-control message. One object is sent with toJson5 or rebuilt with parseJson, and most
     * fields are boxed, so any left null can be told apart from false or zero.
     */
    public static class RoomState {
        /**
         * These initializers run on construction, so a new message is stamped with the local
         * client and user. Long.valueOf throws NumberFormatException if the stored user id is not
         * numeric.
         */
        public String fromClientId = MGApp.getClientId(MGApp.getInstance());
        public Long fromUserId = Long.valueOf(UserInfo.getInstance().getUserId());
        public String fromUserName;
        public String fromUserAvatar;
        public String toClientId;
        public List<String> speakClientIds; // 发言的clientId

        public String status; // 会议状态

        public String adminUrl;
        public Boolean allowHand;
        public Boolean confirm;
        public Boolean showUserList;
        public String userType;

        public String desktopType; // 屏幕共享类型
        public Boolean isDesktop; // 是否共享屏幕
        public Boolean speak;
        public Boolean allowSpeak;
        public Boolean stage;
        public Boolean mute; //开关麦克风
        public Boolean camera; //开关摄像头
        public String watchUrl;

        public Long joinCount;             //参与总人数
        public Long dueCount;              //应到总人数

        public String liveRoomType; // 参会样式
        public String backgroundColor;  // 背景颜色
        public List<StageInfo> stages;
        public Boolean allowOpenMic; // 允许参会者打开麦克风
        public Boolean allowOpenCamera;     // 是否允许参会者打开摄像头
        public Participant user;


        public List<String> gloryList;
        public PaintStyle paint;

        public Boolean allowShare;          // 是否允许参会者查看屏幕共享相关内容
        public Boolean allowBarrage;        // 是否允许发送弹幕
        public Boolean allowReply;

        public String screenUserId; // 当前屏幕共享人员userId
        public String screenUserName; // 屏幕共享人员姓名
        public String screenUserAvatar; // 屏幕共享人员头像
        public String screenClientId; // 当前屏幕共享人员id

        public long startTime;

        public Integer screenW;
        public Integer screenH;


        public Integer action;              // 操作类型
        private List<WhiteboardMessage.Point> points;
        private List<DrawStroke> pointsHistory;

        public Boolean isAdmin;             // 是否是管理员

        public Long msgId;

        /**
         * msgId must be a decimal string; null or non-numeric text makes Long.valueOf throw
         * NumberFormatException.
         */
        public RoomState(int action, String msgId) {
            this.action = action;
            this.msgId = Long.valueOf(msgId);
        }

        public List<WhiteboardMessage.Point> getPoints() {
            return points;
        }

        public void setPoints(List<WhiteboardMessage.Point> points) {
            this.points = points;
        }

        public List<DrawStroke> getPointsHistory() {
            return pointsHistory;
        }

        /**
         * Serializes every non-transient field, including the private points and pointsHistory
         * lists.
         */
        public String toJson5() {
            return GsonHolder.getGson().toJson(this);
        }

        public static RoomState parseJson(String json) {
            return GsonHolder.getGson().fromJson(json, RoomState.class);
        }
    }

    public static class SignatureInfo {
        public Integer appId;
        public String userSig;
        public String userId;
    }

    /**
     * Older message envelope. The action payload travels as a JSON string inside msgJson, not as a
     * nested object. msgType defaults to "2" and fromUserId to the local user.
     */
    @Deprecated
    public static class RoomMessage {
        public String msgType = "2"; //消息类型

        public Long roomId;
        public Long fromUserId = Long.valueOf(UserInfo.getInstance().getUserId()); // 用户id
        public Integer action;

        public String msgJson;

        /**
         * roomId must parse as a long; otherwise Long.valueOf throws NumberFormatException.
         */
        public RoomMessage(String roomId, Integer action) {
            this.roomId = Long.valueOf(roomId);
            this.action = action;
        }

        public RoomMessage(String roomId, Integer action, String userId) {
            this.roomId = Long.valueOf(roomId);
            this.action = action;
            // Builds a payload holding only the target user's id, so mute, status and enable stay
            // null in it.
            VideoMeetingInfo.UserControlInfo info = new VideoMeetingInfo.UserControlInfo();
            info.userId = Long.valueOf(userId);
            this.msgJson = info.toJson4();

        }

        public RoomMessage(String roomId, Integer action, VideoMeetingInfo.UserControlInfo msgJson) {
            this.roomId = Long.valueOf(roomId);
            this.action = action;
            // A null payload leaves msgJson null, so the message carries only roomId and action.
            if (msgJson != null) {
                this.msgJson = msgJson.toJson4();
            }
        }

        public RoomMessage() {
        }

        public static RoomMessage parseJson(String json) {
            FileLogger.logDebug("hhh", "Json:" + json);
            return GsonHolder.getGson().fromJson(json, RoomMessage.class);
        }

        public String toJson6() {
            return GsonHolder.getGson().toJson(this);
        }

    }

    public static class UserControlInfo {
        public Long userId;
        public Boolean mute;
        public String status;
        public Boolean enable;

        /**
         * Empty input returns null without calling Gson, so callers must handle a null result.
         */
        public static UserControlInfo parseJson(String json) {
            if (StringUtils.isEmpty(json)) {
                return null;
            }
            return GsonHolder.getGson().fromJson(json, UserControlInfo.class);
        }

        public String toJson4() {
            return GsonHolder.getGson().toJson(this);
        }

        /**
         * A null userId gives the text "null", because String.valueOf on an object reference
         * yields that string.
         */
        public String getUserIdText() {
            return String.valueOf(userId);
        }
    }

    /**
     * Brush settings for whiteboard strokes, adding a type to the inherited Paint fields.
     */
    public static class PaintStyle extends WhiteboardMessage.Paint implements Cloneable {
        public String type;

        @Override
        public PaintStyle clone() {
            PaintStyle paintOptionsState = null;
            try {
                // Copies through super.clone; the object fields inherited from Paint are not
                // deep-copied here.
                paintOptionsState = (PaintStyle) super.clone();
            } catch (CloneNotSupportedException e) {
                // On failure the stack trace is printed and the method returns null, so callers
                // must check the result.
                e.printStackTrace();
            }
            return paintOptionsState;
        }
    }

    /**
     * One finished whiteboard stroke with the canvas size it was drawn on. That size lets a
     * receiver scale the points to its own canvas.
     */
    public static class DrawStroke {

        private List<WhiteboardMessage.Point> points; //每一笔画的路径点

        public PaintStyle paint; //用的画笔状态与参数

        public int screenW; //画布寬

        public int screenH; //画布高

        public String fromUserId;

        public String fromClientId;

        public DrawStroke(List<WhiteboardMessage.Point> points, PaintStyle paintOptionsState, int screenW, int screenH) {
            super();
            // Keeps the caller's list reference, so later changes to that list show up in the
            // stroke.
            this.points = points;
            this.paint = paintOptionsState;
            this.screenW = screenW;
            this.screenH = screenH;
        }

        public DrawStroke() {
        }

        public PaintStyle getPaint() {
            return paint;
        }

        public List<WhiteboardMessage.Point> getPoints() {
            return points;
        }

        public int getScreenH() {
            return screenH;
        }

        public int getScreenW() {
            return screenW;
        }
    }

    public static class StageInfo {
        public boolean camera;
        public boolean speak;

        public boolean stage;
        public String clientId;
        public String watchUrl;
    }

    /**
     * Local display state for one participant. equals, hashCode and parceling cover the same ten
     * fields; mViewWeakReference is left out of all three.
     */
    public static class MateUiStatus implements Parcelable, Serializable {
        /**
         * Shared default meaning "no status yet"; Participant compares against it by reference in
         * isUiStatusNull.
         */
        public static MateUiStatus NULL_HOLDER = new MateUiStatus();

        public boolean self;
        public boolean master;
        public boolean allowSpeak;
        public int mConnStageStatus;
        public boolean mic;
        public boolean camera;
        public boolean isSelectedFront;
        public int role;
        public boolean available;
        public boolean tempAnchor;
        /**
         * Weak handle to the view showing this participant, so the view can be collected.
         */
        public WeakReference<Object> mViewWeakReference; // view


        public MateUiStatus() {
            mConnStageStatus = 0;
        }

        /**
         * Must read fields in exactly the order writeToParcel writes them: allowSpeak, stage
         * status, mic, camera, isSelectedFront, self, master, role, available, tempAnchor.
         * Booleans go as bytes, 1 for true and 0 for false.
         */
        protected MateUiStatus(Parcel in) {
            allowSpeak = in.readByte() != 0;
            mConnStageStatus = in.readInt();
            mic = in.readByte() != 0;
            camera = in.readByte() != 0;
            isSelectedFront = in.readByte() != 0;
            self = in.readByte() != 0;
            master = in.readByte() != 0;
            role = in.readInt();
            available = in.readByte() != 0;
            tempAnchor = in.readByte() != 0;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || MateUiStatus.class != o.getClass()) {
                return false;
            }

            MateUiStatus that = (MateUiStatus) o;

            if (allowSpeak != that.allowSpeak) {
                return false;
            }
            if (mConnStageStatus != that.mConnStageStatus) {
                return false;
            }
            if (mic != that.mic) {
                return false;
            }
            if (camera != that.camera) {
                return false;
            }
            if (isSelectedFront != that.isSelectedFront) {
                return false;
            }
            if (self != that.self) {
                return false;
            }
            if (master != that.master) {
                return false;
            }
            if (role != that.role) {
                return false;
            }
            if (available != that.available) {
                return false;
            }
            return tempAnchor == that.tempAnchor;
        }

        @Override
        public int hashCode() {
            int result = 0;
            result = 31 * result + (allowSpeak ? 1 : 0);
            result = 31 * result + mConnStageStatus;
            result = 31 * result + (mic ? 1 : 0);
            result = 31 * result + (camera ? 1 : 0);
            result = 31 * result + (isSelectedFront ? 1 : 0);
            result = 31 * result + (self ? 1 : 0);
            result = 31 * result + (master ? 1 : 0);
            result = 31 * result + role;
            result = 31 * result + (available ? 1 : 0);
            result = 31 * result + (tempAnchor ? 1 : 0);
            return result;
        }

        /**
         * Clears media, availability, stage and anchor state. isSelectedFront goes back to true,
         * while allowSpeak, self, master and role are kept.
         */
        public void reset() {
            mic = false;
            camera = false;
            available = false;
            mConnStageStatus = 0;
            isSelectedFront = true;
            tempAnchor = false;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Any field added here must also be read in the Parcel constructor at the same position,
         * or later fields will be read out of step.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (allowSpeak ? 1 : 0));
            dest.writeInt(mConnStageStatus);
            dest.writeByte((byte) (mic ? 1 : 0));
            dest.writeByte((byte) (camera ? 1 : 0));
            dest.writeByte((byte) (isSelectedFront ? 1 : 0));
            dest.writeByte((byte) (self ? 1 : 0));
            dest.writeByte((byte) (master ? 1 : 0));
            dest.writeInt(role);
            dest.writeByte((byte) (available ? 1 : 0));
            dest.writeByte((byte) (tempAnchor ? 1 : 0));
        }

        /**
         * mConnStageStatus keeps Java's default of 0, so a new status starts idle.
         */
        public MateUiStatus(boolean mic, boolean camera) {
            this.mic = mic;
            this.camera = camera;
            this.available = false;
            isSelectedFront = true;
            tempAnchor = false;
        }

        // Creator
        public static final Creator<MateUiStatus> CREATOR = new Creator<MateUiStatus>() {
            @Override
            public MateUiStatus createFromParcel(Parcel source) {
                // Rebuilds through the Parcel constructor, which expects the field order used by
                // writeToParcel.
                return new MateUiStatus(source);
            }

            @Override
            public MateUiStatus[] newArray(int size) {
                return new MateUiStatus[size];
            }
        };
    }

}
