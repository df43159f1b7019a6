/*
 * Runnable that zeroes a HotspotState's lastTime and dwellMs, then calls the view's onHide with 0.
 */
package com.player.panoplayer.hotspot;

/**
 * Restore the original value
 * 
 *
 */
class ResetTask implements Runnable{  
	final HotspotState owner;

	ResetTask(HotspotState owner){
		this.owner = owner;
	}
	
    @Override
    public void run() {
    	owner.lastTime = 0;
    	owner.dwellMs = 0;
    	owner.hotspot.onHide((int) owner.dwellMs);
    }  
}
