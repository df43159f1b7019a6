/*
 * Receives config text loaded from a remote source, parses it with the owner's baseUrl as base
 * path, and passes the resulting DetuVrConfig to the wrapped callback.
 */
package com.player.panoplayer;

import com.player.config2.DetuVrConfig;
import com.player.control.TextLoader;
import com.player.config.ConfigParser;

class ConfigLoadCallback extends TextLoader.LoadCallback {
    /**
     * baseUrl is read from the owner only when the text arrives, so a change made after
     * construction is still used.
     */
    final  PanoXmlConfig owner;
    private final PanoXmlConfig.LoadCallback callback;

    ConfigLoadCallback(PanoXmlConfig owner, PanoXmlConfig.LoadCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onLoaded(String s) {
        ConfigParser cp = new ConfigParser();
        cp.setBasePath(owner.baseUrl);
        DetuVrConfig config = cp.parseConfig(s);
        callback.onLoaded(config);
    }
}
