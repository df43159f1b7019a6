package com.player.panoplayer.hotspot;

/** Shows the current dwell progress on the hotspot
 * 
 *
 */
class ProgressTask implements Runnable{  
	final HotspotState owner;

	ProgressTask(HotspotState owner){
		this.owner = owner;
	}
	
    @Override
    public void run() {
    	// Reads dwellMs when the task runs, which may be later than when it was posted.
    	owner.hotspot.onHide((int) owner.dwellMs);
    }  
}
