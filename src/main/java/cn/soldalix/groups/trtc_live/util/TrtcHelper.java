package cn.soldalix.groups.trtc_live.util;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the live room's video views, one per client id (the local user's and each remote
 * user's), as the TRTC engine renders into them.
 */
public class TrtcHelper {

    private final Map<String, TXCloudVideoView> videoViews = new HashMap<>();

    /** The video views by client id; the map itself, so callers see views added later. */
    public Map<String, TXCloudVideoView> getVideoViews() {
        return videoViews;
    }

    /** Keeps view as the video view of clientId, replacing any earlier one. */
    public void putVideoView(String clientId, TXCloudVideoView view) {
        view.setUserId(clientId);
        videoViews.put(clientId, view);
    }

    /** Drops the video view of clientId and returns it; null if there was none. */
    public TXCloudVideoView removeVideoView(String clientId) {
        return videoViews.remove(clientId);
    }
}
