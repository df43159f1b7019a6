/*
 * Tracks gaze dwell on each registered HotspotState and turns it into progress, click or reset
 * tasks. update is meant to be called once per rendered eye: outside VR view mode it posts a reset
 * for every hotspot, and in VR it works only on the left-eye pass, checking whether the player's
 * projected eye point lies near each hotspot's screenX and screenY. Time spent near a hotspot is
 * added to its dwellMs from frame to frame, and once that reaches dwellTime the hotspot's action
 * is posted. The HotspotState fields are written both here and by ResetTask when its handler runs
 * it.
 */
package com.player.panoplayer.hotspot;

import android.graphics.PointF;

import com.player.control.PanoRenderer;
import com.player.panoplayer.PanoPlayer;
import com.player.util.ViewMode;

import java.util.ArrayList;
import java.util.List;

/** 热点管理类
 * 
 *
 */
public class HotspotManager {
	/**
	 * Milliseconds of gaze needed before the action fires; dwellMs is summed from
	 * System.currentTimeMillis differences and compared against it.
	 */
	public final int dwellTime = 3 * 1000;
	public List<HotspotState> hotspots = new ArrayList<HotspotState>();

	PanoPlayer player;
	public HotspotManager(PanoPlayer player) {
		this.player = player;
	}
	
	/**
	 * True only for the left eye with a scene loaded, when the point from projectEye lies within
	 * 0.1 of the target on both axes; e.g. (0.50, 0.30) against a target of (0.45, 0.35) is
	 * inside, and (0.61, 0.30) is not.
	 */
	private boolean isInside(float targetX, float targetY, PanoRenderer.EyeType eyeType, int yOffset) {

        if (player.scene != null && eyeType == PanoRenderer.EyeType.GLPLAYERRENDERMODELTYPE_LEFTEYE) {

        	PointF pp = player.projectEye(eyeType, yOffset);
   		 	float x = pp.x;
   		 	float y = pp.y;

            if (Math.abs(x - targetX) < 0.1f && Math.abs(y - targetY) < 0.1f) {
                return true;
            }
        }

        return false;
    }
	
	public void clear(){
		if(hotspots != null){
			if(hotspots.size() != 0){
				// Removing a list's own elements from itself empties it; the size check only skips
				// the call when the list is already empty.
				hotspots.removeAll(hotspots);
			}
		}
	}
	
	public void update(PanoRenderer.EyeType eyeType) {
		// In any mode other than VR, every hotspot gets a reset posted on each call and no dwell
		// is tracked; right-eye calls in VR do nothing.
		if(player.getSceneViewMode() != ViewMode.VIEWMODE_VR){
			for(int i = 0; i < hotspots.size(); i++)
			{
				HotspotState state = hotspots.get(i);
				state.drawScene();
			}
			return;
		}

		if (eyeType == PanoRenderer.EyeType.GLPLAYERRENDERMODELTYPE_LEFTEYE) {

			for (int i =0; i<hotspots.size(); i++)
			{
				HotspotState state = hotspots.get(i);

				if (state != null) { 

		             // Default vertical offset is half the player height; a nonzero hotspot
		             // verticalOffset is subtracted from it.
		             int yOffset = player.getHeight()/2;
		             if (state.hotspot.verticalOffset != 0){
		             yOffset = (int) (player.getHeight()/2 - state.hotspot.verticalOffset);}

		             // Accumulate the time the hotspot stays in sight; trigger it after dwellTime
		             if (isInside(state.screenX, state.screenY, eyeType,yOffset)) {


		                 // The first frame inside sets lastTime to now, so it adds 0 ms; later
		                 // frames add the time since the previous frame, e.g. frames 16 ms apart
		                 // need 188 increments (3008 ms) to pass dwellTime.
		                 if (state.lastTime == 0) {
		                     state.lastTime = System.currentTimeMillis();
		                 }

		                 long t = System.currentTimeMillis();
		                 long passedTime = t - state.lastTime;
		                 state.dwellMs += passedTime;
		                 // dwellMs can only grow when skipDwell and checkRange are both false;
		                 // either flag zeroes it on every frame, so the dwell never completes for
		                 // such hotspots.
		                 if (state.hotspot.getHotspot().skipDwell){
		                	 state.dwellMs = 0;
		                 }

		                 if (!state.hotspot.getHotspot().skipDwell && state.hotspot.getHotspot().checkRange){
		                	 state.dwellMs = 0;
		                }

		                 if (state.dwellMs >= dwellTime) {
		                     state.dwellMs = 0;

		                     state.getContext();
		                     // Returning after posting the action skips the remaining hotspots for
		                     // this frame and leaves this state's lastTime at its earlier value.
		                     return;
		                 } else {
		                	 state.getSurfaceView();
		                 }
		             } else {
		            	 state.drawScene();
		             }
					// Stamped on every frame, in range or not, so the next in-range frame measures
					// only the time since this one, unless a posted ResetTask later sets it back
					// to 0.
					state.lastTime = System.currentTimeMillis();
				}
			}

		}
	}
	
	public void add(HotspotState hotspotState)
	{
		hotspots.add(hotspotState);
	}
}
