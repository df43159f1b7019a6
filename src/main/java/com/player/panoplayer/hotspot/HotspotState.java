/*
 * Holds one hotspot view's gaze-dwell bookkeeping (screen position, accumulated dwellMs, last
 * frame time) and posts ProgressTask, ActionTask or ResetTask to a Handler, so the view calls run
 * on the thread whose looper the handler was created on.
 */
package com.player.panoplayer.hotspot;

import android.os.Handler;

import com.player.panoplayer.hotspotview.HotspotView;

/** Gaze dwell state of one hotspot
 * 
 *
 */
public class HotspotState { 

	public HotspotView hotspot;

	public float screenX = 0;
	public float screenY = 0;
	public float dwellMs = 0;
	public long lastTime = 0;
	public boolean autoHide = false;
	protected Handler handler = new Handler();
	
	public HotspotState(HotspotView hotspot)
	{ 
		this.hotspot = hotspot;
		autoHide = hotspot.getHotspot().checkRange;
	}
	
	public void getSurfaceView(){
		handler.post(new ProgressTask(this));
	}
	
	public void getContext(){
		handler.post(new ActionTask(this));
	}
	
	public void drawScene(){
		handler.post(new ResetTask(this));
	}
}
