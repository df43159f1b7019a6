/*
 * Base of a live room's message channel. Replies with data from requests it listens to go to
 * dataListener. IM messages are parsed into a room state and passed to the callback as action 0,
 * while subclasses decode other arriving commands, send messages and report connection state.
 * setCallback and setRoomManager attach the receivers, and release detaches them.
 */
package cn.soldalix.groups.live;

import android.content.Context;

import cn.soldalix.groups.live.listener.OnDataLoadedListener;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.repository.LiveMemberRepository;

/**
 * The message channel of a live room: commands that arrive on it go to the room's callback,
 * joins and leaves to its member list (roomManager), and loaded room data to the data listener.
 * A subclass carries the channel itself (connect, send, release).
 */
public abstract class BaseMsgHandler implements Response.ResponseListener {

    /** Told of each room command (action, its room state, the client that sent it). */
    public interface CommandCallback {
        void onCommand(int action, VideoMeetingInfo.RoomState info, String fromClientId);
    }

    private final Context context;
    /**
     * Set once in the constructor; it may be null, which onResponse allows.
     */
    protected final OnDataLoadedListener dataListener;
    protected CommandCallback callback;
    /**
     * Null until setRoomManager and again after release, so subclasses must check it before use.
     */
    protected LiveMemberRepository roomManager;

    protected BaseMsgHandler(Context context, OnDataLoadedListener dataListener) {
        this.context = context;
        this.dataListener = dataListener;
    }

    protected Context getContext() {
        return context;
    }

    public void setCallback(CommandCallback callback) {
        this.callback = callback;
    }

    public void setRoomManager(LiveMemberRepository roomManager) {
        this.roomManager = roomManager;
    }

    /** A reply with room data goes to the data listener. */
    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(Response response) {
        // Replies without data, such as failures, are dropped without notice.
        if (dataListener != null && response != null && response.getData() != null) {
            dataListener.onDataRefreshed(response.getData());
        }
    }

    public abstract boolean isConnected();

    /** A message (its action, JSON text and sender) arrived on the channel. */
    public abstract void onCommandReceived(int code, String msg, String fromClientId);

    public abstract void sendMessage(int messageType, String message);

    /** An IM message of the room (action 0) goes to the callback like a command. */
    protected void onImMessage(String msg) {
        if (callback == null) {
            return;
        }
        // A null parse result is ignored, and the sender is passed on as null.
        VideoMeetingInfo.RoomState state = VideoMeetingInfo.RoomState.parseJson(msg);
        if (state != null) {
            callback.onCommand(0, state, null);
        }
    }

    /** Stops delivering: the callback and the member list are let go. */
    public void release() {
        // After this, IM messages are dropped because callback is null; the channel itself is left
        // to the subclass.
        callback = null;
        roomManager = null;
    }
}
