/*
 * Callback interface that receives the new PanoRenderer.EyeType when the eye type changes.
 */
package com.player.control;

public interface EyeTypeListener {
	public void onEyeTypeChanged(PanoRenderer.EyeType eyeType);
}
