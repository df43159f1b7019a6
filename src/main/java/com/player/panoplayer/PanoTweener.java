/*
 * Animates the renderer's view toward a target over a duration of 2000 with a quadratic ease in
 * and out. Its constructor registers an accessor so the tween engine can drive PanoRenderer
 * values.
 */
package com.player.panoplayer;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import com.player.control.MatrixUtils;
import com.player.control.PanoRenderer;
import com.player.control.TweenValueAccessor;

public class PanoTweener {
	
	public TweenManager tweenManager = new TweenManager();
	public PanoRenderer owner;
   
    public PanoTweener(PanoRenderer mEngineRenderer){
    	 Tween.registerAccessor(PanoRenderer.class, new TweenValueAccessor());
    	 owner = mEngineRenderer;
	}
 
    public void tweenView(float colatitude, float longitude, float heading, float fov) {
		// Java's % keeps the sign, so an inverted heading of -7 rad becomes about -0.72, not 5.56.
		float destHeading = (float) (MatrixUtils.invertYawRadians(heading) % (2.0 * Math.PI));
		Tween t = Tween.to(owner, 4, 2000f)
				.target(colatitude, (float) Math.toRadians(longitude), destHeading, fov)
				.ease(Quad.INOUT).start(tweenManager);
		if (t != null) {
			t.setCallback(owner);
			t.setCallbackTriggers(8);
		}
	}
}
