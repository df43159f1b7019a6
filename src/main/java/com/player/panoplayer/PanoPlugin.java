/*
 * Base for the texture plugins PanoPlayer switches between; it holds the player, its context, the
 * current scene and an active flag, and its start and stop hooks do nothing.
 */
package com.player.panoplayer;

import android.content.Context;

public class PanoPlugin {

	public boolean active = false;
	public com.player.config.scene.Scene entry;
	public Context context;
	public com.player.panoplayer.PanoPlayer player;

	public PanoPlugin(com.player.panoplayer.PanoPlayer ct) {
		player = ct;
		context = ct.getContext();
	}

	public void start() {

	}
	
	public void setEntry(com.player.config.scene.Scene c) {
		this.entry = c;
	}

	public void setActive(boolean d) {
		this.active = d;
	}

	public void stop() {

	}

}
