/*
 * Stand-in for the pano player view library's play helper (not served by any registry): plays a
 * panoramic video URL on a project PanoPlayer.
 */
package com.pano.player;

import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoXmlConfig;

public class PanoPlayerUtils {

    /** Opens a one-scene panorama whose image is the video at url (no preview image). */
    public static void playVideo(PanoPlayer player, String url) {
        PanoXmlConfig config = new PanoXmlConfig();
        config.setVideoSource(url, "");
        player.openPano(config);
    }
}
