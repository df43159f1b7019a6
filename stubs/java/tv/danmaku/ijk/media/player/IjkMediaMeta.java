// Stand-in for ijkplayer's IjkMediaMeta: the stream facts of an opened media file, read from a
// Bundle.
package tv.danmaku.ijk.media.player;

import android.os.Bundle;

import java.util.ArrayList;

public class IjkMediaMeta {
    public Bundle mMediaMeta;
    public ArrayList<Bundle> mStreams = new ArrayList<>();

    public static IjkMediaMeta parse(Bundle mediaMeta) {
        if (mediaMeta == null) {
            return null;
        }
        IjkMediaMeta meta = new IjkMediaMeta();
        meta.mMediaMeta = mediaMeta;
        // Streams stay raw Bundles; ijkplayer parses each into an IjkStreamMeta.
        ArrayList<Bundle> streams = mediaMeta.getParcelableArrayList("streams");
        if (streams != null) {
            meta.mStreams = streams;
        }
        return meta;
    }

    public String getString(String key) {
        return mMediaMeta == null ? null : mMediaMeta.getString(key);
    }
}
