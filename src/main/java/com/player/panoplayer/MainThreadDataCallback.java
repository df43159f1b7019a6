/*
 * Forwards each loaded configuration to the player's handler, so applyConfig runs on the thread
 * that built the player.
 */
package com.player.panoplayer;

import com.player.config2.DetuVrConfig;

class MainThreadDataCallback extends PanoXmlConfig.LoadCallback {

    final PanoPlayer player;

    MainThreadDataCallback(PanoPlayer player) {
        this.player = player;
    }

    @Override
    public void onLoaded(DetuVrConfig config) {
        player.handler.post(new DataPostTask(this, config));
    }
}
