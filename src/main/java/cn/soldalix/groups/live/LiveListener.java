/*
 * Callbacks through which the live engine pushes channel state to its screen: ready after joining,
 * then page, visibility, stream and size changes while live, then stopped, with onLiveRelease as
 * the last call. The two onLiveMessage overloads share a name. The two-argument one reports a
 * remote stream ending, and the four-argument one a stream that can be attached.
 */
package cn.soldalix.groups.live;

/**
 * Events of a live channel, as the live engine (CallEngine) reports them to its screen. The engine
 * keeps the listener through a weak reference, so the screen keeps its own strong one.
 */
public interface LiveListener {

    /** The page (panel) of the live screen changed. */
    void onPageChanged(int index);

    /** The channel is joined and the stream can be played or pushed. */
    void onLiveReady(String domainName, int ip, int port);

    /** true: the placeholder is to be shown instead of the video; false: the video is shown. */
    void setLiveVisible(boolean visible);

    /** The engine left the channel. */
    void onLiveStopped();

    /** A remote user's stream ended (method: the engine's reason code). */
    void onLiveMessage(int userId, int method);

    /** A remote user's stream is available and can be attached to a view. */
    void onLiveMessage(int userId, int method, int streamId, int seekPos);

    /**
     * Playback progress as the engine reports it, in the engine's own units.
     */
    void onLiveProgress(int position, int duration, int buffered);

    /**
     * A failure the engine reports for a domain; errorCode and dataType are passed on as the
     * engine gives them.
     */
    void onLiveError(String domainName, int errorCode, int dataType);

    /** A connection event (CallEngine.EVENT_*), with the time spent buffering in ms. */
    void onLiveEvent(int method, int bufferedTime);

    /** The size of a video changed: user id (0 for the local one), width, height, elapsed ms. */
    void onLiveLayout(int userId, int width, int height, int elapsed);

    /** The engine was released; the listener gets no further events. */
    void onLiveRelease();
}
