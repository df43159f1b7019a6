/*
 * Lets the tween engine animate PanoRenderer state. The engine calls getValues to read a tween
 * type's start values, and setValues on each step to write the interpolated values back. Each
 * integer type stands for a fixed group of fields: fov, the touch controller's pitch or yaw, and
 * the scene's verticalOffset, nearPlane and wide-angle values.
 */
package com.player.control;

import aurelienribon.tweenengine.TweenAccessor;

public class TweenValueAccessor implements TweenAccessor {

    public TweenValueAccessor() {
    }

	/**
	 * Returns how many values it filled, for example 5 for type 6. A null renderer or an unhandled
	 * type such as 5 returns 0. Types 2 to 4, 6 and 7 read the scene, so one must be set.
	 */
	public int readValues(PanoRenderer gLView, int type, float[] floats) {

		if (gLView == null)
			return 0;

		switch (type) {
		case 1:
			floats[0] = gLView.touchHandler.getFov();
			return 1;
		case 2:
			floats[0] = gLView.touchHandler.getFov();
			floats[1] = gLView.scene.verticalOffset;
			return 2;
		case 3:
			floats[0] = gLView.touchHandler.getOrientation()[1];
			floats[1] = gLView.scene.verticalOffset;
			return 2;
		case 4:
			floats[0] = gLView.touchHandler.getFov();
			floats[1] = gLView.touchHandler.getOrientation()[1];
			floats[2] = gLView.touchHandler.getOrientation()[2];
			floats[3] = gLView.scene.verticalOffset;
			return 4;
		case 6:
			floats[0] = gLView.touchHandler.getFov();
			floats[1] = gLView.touchHandler.getOrientation()[1];
			floats[2] = gLView.touchHandler.getOrientation()[2];
			floats[3] = gLView.scene.verticalOffset;
			floats[4] = gLView.scene.nearPlane;
			return 5;
		case 7:
			floats[0] = gLView.scene.wideAngleX;
			floats[1] = gLView.scene.wideAngleY;
			return 2;
		case 8:
			floats[0] = gLView.touchHandler.pitch;
			return 1;
		case 9:
			floats[0] = gLView.touchHandler.yaw;
			return 1;
		}

		return 0;
	}

	/**
	 * Does nothing without a renderer or scene. Types 4 and 6 write pitch and yaw to both the
	 * touch controller and the scene, because updateScene stops copying angles into the scene
	 * while fovLocked is set. The array must hold as many values as readValues returns for that
	 * type.
	 */
	public void writeValues(PanoRenderer renderer, int type, float[] floats) {
		if (renderer == null || renderer.scene == null)
			return;
		switch (type) {
		case 1:
			renderer.touchHandler.setFov(floats[0]);
			break;
		case 2:
			renderer.touchHandler.setFov(floats[0]);
			renderer.scene.verticalOffset = floats[1];
			break;
		case 3:
			renderer.touchHandler.setPitch(floats[0]);
			renderer.scene.verticalOffset = floats[1];
			break;
		case 4:
			renderer.touchHandler.setFov(floats[0]);
			renderer.touchHandler.setPitch(floats[1]);
			renderer.scene.pitchAngle = floats[1];
			renderer.touchHandler.yaw = floats[2];
			renderer.scene.rollAngle = floats[2];
			renderer.scene.verticalOffset = floats[3];
			break;
		case 6:
			renderer.touchHandler.setFov(floats[0]);
			renderer.touchHandler.setPitch(floats[1]);
			renderer.scene.pitchAngle = floats[1];
			renderer.touchHandler.yaw = floats[2];
			renderer.scene.rollAngle = floats[2];
			renderer.scene.verticalOffset = floats[3];
			renderer.scene.nearPlane = floats[4];
			break;
		case 7:
			renderer.scene.wideAngleX = floats[0];
			renderer.scene.wideAngleY = floats[1];
			break;
		case 8:
			renderer.touchHandler.pitch = floats[0];
			break;
		case 9:
			renderer.touchHandler.yaw = floats[0];
			break;

		}
	}

	@Override
	public int getValues(Object target, int tweenType, float[] values) {
		// The target must be a PanoRenderer, or the cast throws.
		return readValues((PanoRenderer) target, tweenType, values);
	}

	@Override
	public void setValues(Object target, int tweenType,
			float[] values) {
		writeValues((PanoRenderer) target, tweenType, values);
	}

}
