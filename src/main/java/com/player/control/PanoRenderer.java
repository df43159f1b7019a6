/*
 * Drives panorama drawing for a GLSurfaceView. Each frame it runs the queued GlTasks, advances the
 * tween manager, clamps the touch controller's pitch, yaw and fov to the ViewSettings limits,
 * copies them into the current AbstractRenderer scene, then clears the screen and lets the scene
 * draw. setConfig and setViewMode choose the ViewMode and which touch listener the surface view
 * gets: the zoom controller's listener for line-flat mode, the panorama controller otherwise. The
 * projection helpers convert between view angles and screen points using the scene's view, eye and
 * projection matrices. scrollBy either changes fov directly or starts a tween and sets
 * scene.fovLocked, which onEvent clears when the tween completes.
 */
package com.player.control;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import com.player.config.scene.ViewSettings;
import com.player.panoplayer.PanoTweener;
import com.player.render.AbstractRenderer;
import com.player.render.CubeMapRenderer;
import com.player.render.SphereRenderer;
import com.player.renderer.PanoPlayerSurfaceView;
import com.player.util.ViewMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PanoRenderer implements GLSurfaceView.Renderer, TweenCallback, EyeTypeListener {
	/**
	 * Selects which viewport projectEye samples: the full surface, the left half or the right
	 * half.
	 */
	public enum EyeType {
		GLPLAYERRENDERMODELTYPE_DEFAULTEYE, GLPLAYERRENDERMODELTYPE_LEFTEYE, GLPLAYERRENDERMODELTYPE_RIGHTEYE;
	}

	/**
	 * Used both as the ±90° pitch limit in updateScene and as the offset added to horizontal
	 * angles before projection.
	 */
	private static float halfPi = (float) (Math.PI / 2);

	protected PanoPlayerSurfaceView surfaceView;
	protected Context context;

	protected int width;
	protected int height;
	/**
	 * Set in onSurfaceChanged and null until then; projectWithMargin passes it straight to
	 * gluProject.
	 */
	public int[] viewport;
	protected ViewMode viewMode = ViewMode.VIEWMODE_DEF;

	/**
	 * Null until setScene; setConfig and unprojectPoint dereference it, and most other methods
	 * check it first.
	 */
	public AbstractRenderer scene;

	public PanoramaTouchController touchHandler;
	public TouchZoomController flatTouchHandler;
	/**
	 * Other threads may add tasks; onDrawFrame removes them while holding this list's lock.
	 */
	public List<GlTask> pendingTasks = Collections.synchronizedList(new ArrayList<GlTask>());

	public PanoTweener tweenController = null;

	final float sphereRadius = 3.0f;

	int[] handles = new int[1];

	/**
	 * Installs the panorama touch controller as the first listener and creates default
	 * ViewSettings, so updateScene has limits to clamp against before any setConfig call.
	 */
	public PanoRenderer(PanoPlayerSurfaceView surfaceView, Context context) {
		this.surfaceView = surfaceView;
		this.context = context;

		touchHandler = new PanoramaTouchController(surfaceView.getContext(), this);
		surfaceView.setOnTouchListener(touchHandler);

		flatTouchHandler = new TouchZoomController(context);

		tweenController = new PanoTweener(this);

		config = new ViewSettings();
	}

	public void setScene(AbstractRenderer scene) {
		this.scene = scene;
		// Registers this renderer with the scene as its listener.
		this.scene.setRenderModeListener(this);
	}

	protected ViewSettings config;

	/**
	 * Requires a scene, because the scene fields are written below. Yaw is inverted and reduced
	 * with Java's %, which keeps the sign: an inverted yaw of -7 rad becomes -7 % 6.283 = -0.717.
	 */
	public void setConfig(ViewSettings conf) {
		this.config = conf;

		touchHandler.setFov(this.config.fov);
		touchHandler.pitch = (float) Math.toRadians(this.config.vLookAt);
		touchHandler.yaw = (float) (MatrixUtils.invertYawRadians(this.config.hLookAt) % (2 * Math.PI));
		scene.maxFov = this.config.vrFov;
		scene.eyeSeparation = this.config.rightEye;
		scene.fovTrigger = this.config.fov;

		touchHandler.setGyroEnabled(this.config.gyroEnable);

		// viewModel must be non-null; an unrecognised string leaves the previous viewMode in
		// place.
		if (this.config.viewModel.equals("default"))
			viewMode = ViewMode.VIEWMODE_DEF;
		else if (this.config.viewModel.equals("fisheye"))
			viewMode = ViewMode.VIEWMODE_FISHEYE;
		else if (this.config.viewModel.equals("vr"))
			viewMode = ViewMode.VIEWMODE_VR;
		else if (this.config.viewModel.equals("flat"))
			viewMode = ViewMode.VIEWMODE_PLANE;
		else if (this.config.viewModel.equals("littleplanet"))
			viewMode = ViewMode.VIEWMODE_LITTLEPLANET;
		else if (this.config.viewModel.equals("sphere"))
			viewMode = ViewMode.VIEWMODEL_SPHERE;
		else if (this.config.viewModel.equals("lineflat"))
			viewMode = ViewMode.VIEWMODEL_LINEFLAT;
		else if (this.config.viewModel.equals("wideangle"))
			viewMode = ViewMode.VIEWMODEL_WIDE_ANGLE;

		// A sphere scene always ends in wide-angle mode, whatever the configured string says.
		if (scene != null && scene instanceof SphereRenderer) {
			viewMode = ViewMode.VIEWMODEL_WIDE_ANGLE;
		}

		// Line-flat mode hands touches to the zoom controller; every other mode uses the panorama
		// controller.
		if (viewMode == ViewMode.VIEWMODEL_LINEFLAT) {

			if (flatTouchHandler == null) {
				flatTouchHandler = new TouchZoomController(context);
			}
			surfaceView.setOnTouchListener(flatTouchHandler.getTouchListener());
		} else {
			surfaceView.setOnTouchListener(touchHandler);
		}

	}

	/**
	 * Ignored when the mode is null or no scene is set. scene.viewMode gets the requested mode
	 * before the coercions below, and updateScene copies the coerced value to the scene on the
	 * next frame. It also clears fovLocked, which releases a running scroll tween's hold on the
	 * angles.
	 */
	public void setViewMode(ViewMode mode) {

		if (mode == null)
			return;

		if (scene == null)
			return;

		viewMode = mode;
		if (scene != null) {
			scene.fovLocked = false;
			scene.viewMode = viewMode;
		}
		if (scene instanceof CubeMapRenderer && viewMode == ViewMode.VIEWMODEL_LINEFLAT) {
			viewMode = ViewMode.VIEWMODE_DEF;
		}
		if (scene instanceof SphereRenderer && viewMode != ViewMode.VIEWMODEL_WIDE_ANGLE) {
			viewMode = ViewMode.VIEWMODEL_WIDE_ANGLE;
		}

		if (viewMode == ViewMode.VIEWMODEL_LINEFLAT) {

			if (flatTouchHandler == null) {
				flatTouchHandler = new TouchZoomController(context);
			}
			surfaceView.setOnTouchListener(flatTouchHandler.getTouchListener());
		} else {
			surfaceView.setOnTouchListener(touchHandler);
		}

	}

	/**
	 * Stores the flag both in the config and in the touch controller as its gyro switch.
	 */
	public void setInertiaEnabled(boolean enabled) {
		if (this.config != null) {
			this.config.gyroEnable = enabled;
		}
		touchHandler.setGyroEnabled(enabled);
	}

	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		Log.e("onSurfaceCreated", "onSurfaceCreated");

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

	}

	/**
	 * Must run before the projection helpers, which use width, height and viewport.
	 */
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		this.width = width;
		this.height = height;
		viewport = new int[] { 0, 0, width, height };
	}

	/**
	 * Passed to scene.setWideAngleScale on every frame.
	 */
	float scale = 1;

	/**
	 * Clamps the touch state, then pushes it into the scene; onDrawFrame calls it after the tweens
	 * advance, so tweened values are drawn in the same frame.
	 */
	private void updateScene() {
		// Keeps sensor pitch plus touch pitch within ±π/2: with orientation[1] = 1.0 and pitch =
		// 0.8 the sum 1.8 exceeds 1.571, so pitch becomes 0.571.
		if (touchHandler.orientation[1] + touchHandler.pitch > halfPi) {
			touchHandler.pitch = halfPi - touchHandler.orientation[1];
		}
		if (touchHandler.orientation[1] + touchHandler.pitch < -halfPi) {
			touchHandler.pitch = -halfPi - touchHandler.orientation[1];
		}
		// The configured limits are in degrees and are applied after the ±π/2 clamp, so they win.
		if (touchHandler.pitch >= MatrixUtils.toRadians(config.maxVLookAt)) {
			touchHandler.pitch = MatrixUtils.toRadians(config.maxVLookAt);
		}
		if (touchHandler.pitch <= MatrixUtils.toRadians(config.minVLookAt)) {
			touchHandler.pitch = MatrixUtils.toRadians(config.minVLookAt);
		}
		// A bound of 180 for the minimum or -180 for the maximum switches off the yaw clamp on
		// that side.
		if (touchHandler.yaw <= MatrixUtils.invertYawRadians(config.minHLookAt) && config.minHLookAt != 180) {
			touchHandler.yaw = MatrixUtils.invertYawRadians(config.minHLookAt);
		}
		if (touchHandler.yaw >= MatrixUtils.invertYawRadians(config.maxHLookAt) && config.maxHLookAt != -180) {
			touchHandler.yaw = MatrixUtils.invertYawRadians(config.maxHLookAt);
		}

		touchHandler.yaw = (float) (touchHandler.yaw % (2 * Math.PI));

		touchHandler.setMaxFov(config.maxFov);
		touchHandler.setMinFov(config.minFov);

		float[] orientation = touchHandler.getOrientation();

		// Only default mode caps fov at fovLimit.
		if (viewMode == ViewMode.VIEWMODE_DEF) {
			if (touchHandler.getFov() > config.fovLimit)
				touchHandler.setFov(config.fovLimit);
		}

		float fov = touchHandler.getFov();

		if (scene != null) {
			// A cube map scene can't stay in plane or line-flat mode; the renderer's own viewMode
			// is switched to default, not just this frame's value.
			if (scene instanceof CubeMapRenderer
					&& (viewMode == ViewMode.VIEWMODE_PLANE || viewMode == ViewMode.VIEWMODEL_LINEFLAT)) {
				viewMode = ViewMode.VIEWMODE_DEF;
			}
			// Full 360° fisheye scenes with startAngle -90 or ±180 and an unchanged fov are pinned
			// every frame: pitch 0 or -π/2 and yaw from hLookAt, overriding touch input. Any other
			// fisheye scene follows the same path as the other modes.
			if (viewMode == ViewMode.VIEWMODE_FISHEYE) {
				if (scene.viewConfig.sweepAngle == 360
						&& scene.viewConfig != null
						&& (scene.viewConfig.startAngle == -90 || Math.abs(scene.viewConfig.startAngle) == 180)
						&& scene.fov == config.fov) {
					if (scene.viewConfig.startAngle == -90) {
						touchHandler.pitch = scene.pitchAngle = 0;
					} else if (Math.abs(scene.viewConfig.startAngle) == 180) {
						touchHandler.pitch = scene.pitchAngle = -halfPi;
					}
					touchHandler.yaw = scene.rollAngle = (float) (MatrixUtils.invertYawRadians(config.hLookAt) % (2 * Math.PI));
				} else {
					// While a tween holds fovLocked, the angles written by TweenValueAccessor are
					// left alone instead of being overwritten from the touch orientation.
					if (!scene.fovLocked) {
						scene.rollAngle = orientation[2];
						if (scene.rollAngle <= MatrixUtils.invertYawRadians(config.minHLookAt) && config.minHLookAt != 180) {
							scene.rollAngle = MatrixUtils.invertYawRadians(config.minHLookAt);
						}
						if (scene.rollAngle >= MatrixUtils.invertYawRadians(config.maxHLookAt) && config.maxHLookAt != -180) {
							scene.rollAngle = MatrixUtils.invertYawRadians(config.maxHLookAt);
						}

						scene.pitchAngle = orientation[1];
						if (scene.pitchAngle >= MatrixUtils.toRadians(config.maxVLookAt)) {
							scene.pitchAngle = MatrixUtils.toRadians(config.maxVLookAt);
						}
						if (scene.pitchAngle <= MatrixUtils.toRadians(config.minVLookAt)) {
							scene.pitchAngle = MatrixUtils.toRadians(config.minVLookAt);
						}

						// Pan and zoom scale come from the flat-mode zoom controller.
						if (flatTouchHandler != null) {
							scene.panX = flatTouchHandler.panX;
							scene.scaleFactor = flatTouchHandler.scale;
							scene.panY = flatTouchHandler.panY;
						}
					}
				}

			} else {

				if (!scene.fovLocked) {
					scene.rollAngle = orientation[2];
					if (scene.rollAngle <= MatrixUtils.invertYawRadians(config.minHLookAt) && config.minHLookAt != 180) {
						scene.rollAngle = MatrixUtils.invertYawRadians(config.minHLookAt);
					}
					if (scene.rollAngle >= MatrixUtils.invertYawRadians(config.maxHLookAt) && config.maxHLookAt != -180) {
						scene.rollAngle = MatrixUtils.invertYawRadians(config.maxHLookAt);
					}

					scene.pitchAngle = orientation[1];
					if (scene.pitchAngle >= MatrixUtils.toRadians(config.maxVLookAt)) {
						scene.pitchAngle = MatrixUtils.toRadians(config.maxVLookAt);
					}
					if (scene.pitchAngle <= MatrixUtils.toRadians(config.minVLookAt)) {
						scene.pitchAngle = MatrixUtils.toRadians(config.minVLookAt);
					}

					if (flatTouchHandler != null) {
						scene.panX = flatTouchHandler.panX;
						scene.scaleFactor = flatTouchHandler.scale;
						scene.panY = flatTouchHandler.panY;
					}

				}
			}

			// These are written every frame, even while fovLocked.
			scene.yawAngle = 0;
			scene.viewportWidth = width;
			scene.viewportHeight = height;
			scene.setWideAngleScale(scale);
			scene.fov = fov;
			scene.viewMode = viewMode;
		}
	}

	/**
	 * Tasks run first so GL work queued from other threads happens before this frame draws. Each
	 * task runs outside the lock, and the loop repeats until the list is empty, so tasks queued
	 * meanwhile also run this frame.
	 */
	public void onDrawFrame(GL10 gl) {

		while (true) {
			GlTask task;
			synchronized (pendingTasks) {
				if (pendingTasks.isEmpty())
					break;
				task = pendingTasks.remove(0);
			}
			task.execute();
		}

		// Advances tweens by a fixed 20 each frame, not by measured elapsed time.
		if (tweenController.tweenManager != null) {
			tweenController.tweenManager.update(20f);
		}

		updateScene();

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		drawScene();
	}

	/**
	 * Binds the scene's program and texture unit 0, then lets the scene draw for its current view
	 * mode.
	 */
	protected void drawScene() {
		if (scene != null) {
			GLES20.glUseProgram(scene.getProgram());

			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

			scene.applyViewMode();
		}
	}

	/**
	 * Converts a screen point to view angles over the whole surface; returns (0, 0) when no scene
	 * is set.
	 */
	public PointF projectFullScreen(float x, float y) {
		if (scene == null)
			return new PointF(0, 0);

		return unprojectPoint(x, y, new int[] { 0, 0, width, height }, scene.getViewMatrix());
	}

	/**
	 * Converts view angles in degrees to a screen point. It returns (Integer.MIN_VALUE,
	 * Integer.MIN_VALUE) when there is no scene, no matrices, or the point falls outside the
	 * viewport grown by the margins.
	 */
	public PointF projectWithMargin(float horizontalAngle, float verticalAngle, int horizontalMargin, int verticalMargin) {

		if (scene == null)
			return new PointF(Integer.MIN_VALUE, Integer.MIN_VALUE);

		float[] view = scene.getViewMatrix();
		float[] proj = scene.getProjectionMatrix();

		if (proj == null || view == null)
			return new PointF(Integer.MIN_VALUE, Integer.MIN_VALUE);

		return projectPoint(halfPi + (float) Math.toRadians(horizontalAngle), (float) Math.toRadians(verticalAngle),
				view, proj, viewport, horizontalMargin, verticalMargin);

	}

	/**
	 * Scales the direction to length 3, projects it, and accepts it only when its depth is in (0,
	 * 1] and x and y lie within the viewport plus margins. The y value is flipped to a top-left
	 * origin: with a height of 1080, window y 100 becomes 979.
	 */
	public PointF projectPoint(float horizontalAngle, float verticalAngle, float[] view, float[] proj, int[] viewport,
			int horizontalMargin, int verticalMargin) {

		// place the direction on a sphere of radius 3 before projecting it
		float[] a = MatrixUtils.anglesToVector(new float[] { horizontalAngle, verticalAngle });
		float sc = 3;
		float h = (float) Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
		sc = sc / h;
		a[0] *= sc;
		a[1] *= sc;
		a[2] *= sc;

		float[] result = new float[3];
		GLU.gluProject(a[0], a[1], a[2], view, 0, proj, 0, viewport, 0, result, 0);

		if (result[2] > 0 && result[2] <= 1 && result[0] >= -horizontalMargin
				&& result[0] < viewport[2] + horizontalMargin && result[1] >= -verticalMargin
				&& result[1] < (viewport[3] + verticalMargin)) {
			return new PointF(result[0], viewport[3] - 1 - result[1]);
		}
		return new PointF(Integer.MIN_VALUE, Integer.MIN_VALUE);

	}

	/**
	 * Flips y to GL's bottom-left origin, unprojects at window depth 0.7 and turns the resulting
	 * point into angles. It reads scene directly, so callers check for null first.
	 */
	public PointF unprojectPoint(float x, float y, int[] viewport, float[] modelview) {
		float[] proj = scene.getProjectionMatrix();

		if (proj == null || modelview == null)
			return new PointF(0, 0);

		float[] result = new float[4];

		GLU.gluUnProject(x, viewport[3] - 1 - y, 0.7f, modelview, 0, proj, 0, viewport, 0, result, 0);

		float[] orientations = MatrixUtils.vectorToAngles(result);

		return new PointF(orientations[0], orientations[1]);
	}

	/**
	 * Samples the horizontal centre of the chosen viewport: for a width of 1920 that is x = 960,
	 * 480 or 1440. A null eye returns (-1, -1).
	 */
	public PointF projectEye(EyeType eye, int y) {
		PointF point = new PointF(-1, -1);
		if (eye == EyeType.GLPLAYERRENDERMODELTYPE_DEFAULTEYE) {
			point = projectFullScreen(width / 2, y);
		} else if (eye == EyeType.GLPLAYERRENDERMODELTYPE_LEFTEYE) {
			point = projectLeftEye(width / 4, y);
		} else if (eye == EyeType.GLPLAYERRENDERMODELTYPE_RIGHTEYE) {
			point = projectRightEye((width * 3) / 4, y);
		}
		return point;
	}

	/**
	 * Uses the left half of the surface with the left-eye matrix.
	 */
	public PointF projectLeftEye(float x, float y) {
		if (scene == null)
			return new PointF(0, 0);

		return unprojectPoint(x, y, new int[] { 0, 0, width / 2, height }, scene.getLeftEyeMatrix());

	}

	/**
	 * The viewport size here comes from scene.viewportWidth and viewportHeight, which updateScene
	 * copies each frame.
	 */
	public PointF projectLeftEyeWithMargin(float horAngle, float verAngle, int horizontalMargin, int verticalMargin) {
		if (scene == null)
			return new PointF(Integer.MIN_VALUE, Integer.MIN_VALUE);

		float[] view = scene.getLeftEyeMatrix();
		float[] proj = scene.getProjectionMatrix();

		if (proj == null || view == null)
			return new PointF(Integer.MIN_VALUE, Integer.MIN_VALUE);

		int[] viewport = new int[4];
		viewport[2] = scene.viewportWidth / 2;
		viewport[3] = scene.viewportHeight;

		return projectPoint(halfPi + (float) Math.toRadians(horAngle), (float) Math.toRadians(verAngle), view, proj,
				viewport, horizontalMargin, verticalMargin);

	}

	/**
	 * Uses the right half of the surface, starting at width/2; x is in full-surface coordinates.
	 */
	public PointF projectRightEye(float x, float y) {
		if (scene == null)
			return new PointF(0, 0);

		return unprojectPoint(x, y, new int[] { width / 2, 0, width / 2, height }, scene.getRightEyeMatrix());

	}

	/**
	 * Projects like projectPoint, but accepts x in full-surface window coordinates over the right
	 * half: with viewportWidth 1920 and a margin of 100, x must lie in [910, 2020).
	 */
	public PointF projectRightEyeWithMargin(float horAngle, float verAngle, int horizontalMargin, int verticalMargin) {
		if (scene == null)
			return new PointF(Integer.MIN_VALUE, Integer.MIN_VALUE);

		float[] view = scene.getRightEyeMatrix();
		float[] proj = scene.getProjectionMatrix();

		if (proj == null || view == null)
			return new PointF(Integer.MIN_VALUE, Integer.MIN_VALUE);

		int[] viewport = new int[4];
		viewport[0] = scene.viewportWidth / 2;
		viewport[2] = scene.viewportWidth / 2;
		viewport[3] = scene.viewportHeight;

		float[] a = MatrixUtils.anglesToVector(new float[] { halfPi + (float) Math.toRadians(horAngle),
				(float) Math.toRadians(verAngle) });
		float sc = 3;
		float h = (float) Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
		sc = sc / h;
		a[0] *= sc;
		a[1] *= sc;
		a[2] *= sc;

		float[] result = new float[3];
		GLU.gluProject(a[0], a[1], a[2], view, 0, proj, 0, viewport, 0, result, 0);

		if (result[2] > 0 && result[2] <= 1 && result[0] >= (viewport[2] - horizontalMargin / 2)
				&& result[0] < (viewport[2] * 2 + horizontalMargin) && result[1] >= -verticalMargin
				&& result[1] < viewport[3] + verticalMargin) {
			return new PointF(result[0], viewport[3] - 1 - result[1]);
		}
		return new PointF(Integer.MIN_VALUE, Integer.MIN_VALUE);

	}

	/**
	 * Acts only when startAngle is -90 or -180. Up to a fov of 50 it adds 0.1 × value: fov 40 with
	 * value 20 becomes 42, and a negative value is floored at minFov. Above 50 it starts a tween
	 * and sets fovLocked, so updateScene stops overwriting the angles until onEvent clears the
	 * lock.
	 */
	public void scrollBy(float value) {
		if (scene != null) {
			if (scene.viewConfig.startAngle == -90) {
				if (value > 0) {
					if (touchHandler.getFov() <= 50) {
						touchHandler.setFov(touchHandler.getFov() + 0.1f * value);
					} else {
						tweenController.tweenView(config.fov, 0, -90, -1);
						scene.fovLocked = true;
					}
				} else if (value < 0) {
					if (touchHandler.getFov() <= 50) {
						touchHandler.setFov(touchHandler.getFov() + 0.1f * value);
						if (touchHandler.getFov() < config.minFov) {
							touchHandler.setFov(config.minFov);
						}
					} else {
						tweenController.tweenView(50, 0, -90, -0.2f);
						scene.fovLocked = true;
					}
				}
			} else if (scene.viewConfig.startAngle == -180) {

				if (value > 0) {
					if (touchHandler.getFov() <= 50) {
						touchHandler.setFov(touchHandler.getFov() + 0.1f * value);
					} else {
						tweenController.tweenView(config.fov, -90, 180, 0.9f);
						scene.fovLocked = true;
					}
				} else if (value < 0) {
					if (touchHandler.getFov() <= 50) {
						touchHandler.setFov(touchHandler.getFov() + 0.1f * value);
						if (touchHandler.getFov() < config.minFov) {
							touchHandler.setFov(config.minFov);
						}
					} else {
						tweenController.tweenView(50, -15, 180, 0.9f);
						scene.fovLocked = true;
					}
				}

			}
		}
	}

	/**
	 * Releases the lock set by scrollBy once a tween reports COMPLETE.
	 */
	@Override
	public void onEvent(int type, BaseTween<?> source) {
		if (scene != null) {
			if (type == TweenCallback.COMPLETE) {
				scene.fovLocked = false;
			}
		}
	}

	/**
	 * Can differ from getViewMode, because setViewMode writes the scene before coercing; returns
	 * null without a scene.
	 */
	public ViewMode getSceneViewMode() {

		if (scene != null)
			return scene.viewMode;

		return null;
	}

	public ViewMode getViewMode() {
		return viewMode;
	}

	@Override
	public void onEyeTypeChanged(EyeType currentEye) {

	}

	public Context getContext() {
		return context;
	}

	public int getHeight() {
		return height;
	}

	public PanoPlayerSurfaceView getSurfaceView() {
		return surfaceView;
	}

	/**
	 * Reports the touch controller's gyro flag.
	 */
	public boolean isAnimating() {
		return touchHandler.isGyroEnabled();
	}

}
