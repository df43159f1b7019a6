package cn.soldalix.groups.room;

import cn.soldalix.groups.trtc_live.util.TrtcHelper;

/**
 * Controller of a live class room: owns the room's TRTC helper (the video views by client id)
 * and its video settings. The room is ready once a helper is attached.
 */
public class RoomController {

    private TrtcHelper trtcHelper;
    private final VideoManager videoManager = new VideoManager();

    public RoomController() {
    }

    public RoomController(TrtcHelper trtcHelper) {
        this.trtcHelper = trtcHelper;
    }

    public void setTrtcHelper(TrtcHelper trtcHelper) {
        this.trtcHelper = trtcHelper;
    }

    /** Whether the room has its TRTC helper and can show video. */
    public boolean isReady() {
        return trtcHelper != null;
    }

    public TrtcHelper getTrtcHelper() {
        return trtcHelper;
    }

    public VideoManager getVideoManager() {
        return videoManager;
    }

    /** The local video settings: the render mode the local preview uses (0 fill, 1 fit). */
    public static class VideoManager {
        private int renderMode;

        public void setRenderMode(int renderMode) {
            this.renderMode = renderMode;
        }

        public int getRenderMode() {
            return renderMode;
        }
    }
}
