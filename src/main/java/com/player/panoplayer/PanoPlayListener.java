/*
 * Callbacks for scene entry, loading and open errors reported by PanoPlayer.
 */
package com.player.panoplayer;

import com.player.config.scene.Scene;

public interface PanoPlayListener {

	public void PanoPlayOnEnter( Scene current);

	public void PanoPlayOnLoading();

	public void PanoPlayOnLoaded();

	public void PanoPlayOnError(PanoPlayer.PanoPlayerErrorCode errorID);

}
