package com.player.panoplayer;

/**
 * Told when a hotspot is clicked, with the scene it leads to where it has one.
 */
public interface PanoDataListener {

	public void onHotspotClicked( com.player.config.scene.Hotspot hotspot);
	
	public void onHotspotClicked( com.player.config.scene.Hotspot hotspot, String target);
	
}
