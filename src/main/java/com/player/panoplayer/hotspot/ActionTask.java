/*
 * Runnable that, when run, calls onClick on the view held by the HotspotState it was built with.
 */
package com.player.panoplayer.hotspot;

/**
 * Triggers the hotspot's click action
 * 
 *
 */
class ActionTask implements Runnable{  
	final HotspotState owner;

	ActionTask(HotspotState owner){
		this.owner = owner;
	}
	
    @Override
    public void run() {
    	owner.hotspot.onClick();
    }  
}
