/*
 * Callbacks a video plugin uses to report status changes, initialisation, playback progress and
 * player errors.
 */
package com.player.panoplayer;

public interface PluginVideoListener {
	public void PluginVideoOnStatusChanged(PanoPlayer.PanoVideoPluginStatus state);

	public void PluginVideoOnInit();

	public void PluginVideoOnProgressChanged(int stateCur, int stateBegin, int stateEnd);

	public void PluginVideOnPlayerError(PanoPlayer.PanoPlayerErrorStatus stateErrorCode , String state);
}
