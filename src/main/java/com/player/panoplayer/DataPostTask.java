/*
 * Runnable posted to the player's handler; it applies one parsed configuration to the player held
 * by its owning callback.
 */
package com.player.panoplayer;

import com.player.config2.DetuVrConfig;

class DataPostTask implements Runnable {
    private final DetuVrConfig data;

    final MainThreadDataCallback owner;

    DataPostTask(MainThreadDataCallback owner, DetuVrConfig data) {
        this.owner = owner;
          this.data = data;
    }

    @Override
    public void run() {
        owner.player.applyConfig(data);
    }


}
