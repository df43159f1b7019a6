package com.player.panoplayer;

/**
 * Reports whether data for a hotspot loaded or failed.
 */
public interface PanoDataListener {

	public void onDataReady( com.player.config.scene.Hotspot hotspot);
	
	public void onDataFailed( com.player.config.scene.Hotspot hotspot, String reason);
	
}
