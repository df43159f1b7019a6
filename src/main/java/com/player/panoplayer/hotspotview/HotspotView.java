/*
 * Base view for one hotspot drawn over the panorama. Positioning is deferred: onEyeModeChanged
 * posts a task for the eye mode, the task projects the hotspot's angles through the player, and
 * updatePosition hides the view or centres it on the result. A click on the clickable view reaches
 * onClick, which notifies the player's data listener and then runs the link or image action chosen
 * by the hotspot's event type. The edge tasks read width, height and scrollView, which this class
 * never assigns.
 */
package com.player.panoplayer.hotspotview;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.player.config.scene.Hotspot;
import com.player.control.PanoRenderer.EyeType;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.hotspot.HotspotState;
import com.player.render.ProjectionRenderer;
import com.player.util.ViewMode;

import org.json.JSONException;
import org.json.JSONObject;

public class HotspotView extends RelativeLayout
{
	protected Context context;
	protected PanoPlayer player;
	protected Hotspot hotspot;

	public HorizontalScrollView scrollView;
	protected View hotClickedView;
	protected View imageView;
	View contentView;
	public final int hideDelayMs = 3000;
	int tapCount = 0;
	protected Handler handler = new Handler();;

	int lastTouchX = 0;
	int lastTouchY = 0;
	/**
	 * The left and right eye tasks add this to the projection height and to the projected y; the
	 * default-eye task ignores it.
	 */
	public float verticalOffset = 0;
	protected int width;
	protected int height;
	String sceneTarget;

	// link hotspot state
	protected ViewMode viewMode;
	/**
	 * Records isAnimating before a link switch and is passed to setInertiaEnabled afterwards.
	 */
	boolean wasPlaying;

	public HotspotView(Context context) {
		super(context);
		this.context = context;
	}

	public HotspotView(Context context, PanoPlayer player, Hotspot hotspot, String sceneTarget) {
		super(context);
		this.context = context;
		this.player = player;
		this.hotspot = hotspot;
		this.sceneTarget = sceneTarget;
	}

	/**
	 * Hidden in flat, fisheye and little-planet modes, when flagged hidden, outside VR if
	 * isVrTiles, or when both coordinates equal Integer.MIN_VALUE; otherwise centred on the
	 * point, e.g. point (400,300) with a 100x60 view gives X 350, Y 270.
	 */
	void updatePosition(PointF point) {
		if (player.getViewMode() == ViewMode.VIEWMODE_PLANE
		        || player.getViewMode() == ViewMode.VIEWMODEL_LINEFLAT
                || player.getViewMode() == ViewMode.VIEWMODE_FISHEYE
                || player.getViewMode() == ViewMode.VIEWMODE_LITTLEPLANET) {
			setVisibility(View.GONE);
		} else if (hotspot.hidden) {
			setVisibility(View.GONE);
		} else if (hotspot.isVrTiles && player.getViewMode() != ViewMode.VIEWMODE_VR) {
			setVisibility(View.GONE);
		} else if (point.x == Integer.MIN_VALUE && point.y == Integer.MIN_VALUE) {
			setVisibility(View.GONE);
		} else {
			setY(point.y - height / 2);
			setX(point.x - width / 2);
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Acts only for event type "link". eventArg is parsed as JSON, and its "target" string, if
	 * present and non-empty, is selected as the new entry. Invalid JSON is printed and leaves no
	 * target. The view mode read before selectEntry is set again afterwards, so a viewer in VR
	 * mode stays in VR after the switch.
	 */
	private void openLinkTarget() {
		if (hotspot.eventType.equals("link")) {
			String target = null;

			try {
				JSONObject obj = new JSONObject(hotspot.eventArg);
				if (obj.has("target"))
					target = obj.getString("target");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (target != null && !target.equals("")) {

				// remember state
				viewMode = player.getViewMode();
				wasPlaying = player.isAnimating();

				// switch to target
				player.selectEntry(target);
				if (player.getDataListener() != null)
					player.getDataListener().onHotspotClicked(hotspot, target);
				player.setViewMode(viewMode);
				player.setInertiaEnabled(wasPlaying);
			}
		}
	}

	/**
	 * Acts only for event type "img". It marks this hotspot hidden, notifies the listener with a
	 * null target, then walks the current entry's hotspots, hiding those with this hotspot's name
	 * and showing the one named by the JSON "target". Hotspots named "null" never change. With no
	 * parsable target, nothing is shown but this hotspot still hides.
	 */
	private void showImageTarget() {
		if (hotspot.eventType.equals("img")) {
			hotspot.hidden = true;
			String target = null;

			try {
				JSONObject obj = new JSONObject(hotspot.eventArg);
				if (obj.has("target"))
					target = obj.getString("target");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (player.getDataListener() != null)
				player.getDataListener().onHotspotClicked(hotspot, null);

			for(int i = 0; i < player.getCurrentEntry().hotspots.size(); i++) {
			    if (!player.getCurrentEntry().hotspots.get(i).name.equals("null")
                        && player.getCurrentEntry().hotspots.get(i).name.equals(hotspot.name)) {
                    player.getCurrentEntry().hotspots.get(i).hidden = true;
                }

                // The show check runs after the hide check, so a hotspot whose name matches both
                // this hotspot and the target ends up visible.
                if(!player.getCurrentEntry().hotspots.get(i).name.equals("null")
                        && player.getCurrentEntry().hotspots.get(i).name.equals(target)) {
                    player.getCurrentEntry().hotspots.get(i).hidden = false;
                }
            }
		}
	}

	protected void onShow() {
	}

	public void onHide(int hideDelayMs) {
	}

	public void onEyeModeChanged(EyeType type) {
		if (type == EyeType.GLPLAYERRENDERMODELTYPE_DEFAULTEYE) {
			showDefaultEye();
		} else if(type == EyeType.GLPLAYERRENDERMODELTYPE_LEFTEYE) {
			showLeftEye();
		} else if (type == EyeType.GLPLAYERRENDERMODELTYPE_RIGHTEYE) {
			showRightEye();
		}
	}

	public void release() {
	}

	/**
	 * The one-argument listener callback fires on every click. The two actions that follow each
	 * check a different eventType, so at most one of them does anything.
	 */
	public void onClick() {
		if(player.getDataListener() != null)
			player.getDataListener().onHotspotClicked(hotspot);
		openLinkTarget();
		showImageTarget();
	}

	/**
	 * Attaches the click listener when a clickable view exists. For a non-empty eventType it
	 * registers a HotspotState with the player's tweener, holding the angles in radians. The
	 * horizontal angle gets 90 degrees, plus 90 more for a ProjectionRenderer, and then goes
	 * through (x + 360) % 360. For example, 300 becomes 480 and then 840 % 360 = 120 degrees,
	 * about 2.094 radians.
	 */
	public void setupHotspot() {
		View view = getHotClickedView();
		if (view != null)
			view.setOnClickListener(new HotspotClickListener(this));

		if (!hotspot.eventType.equals("")) {
			float x = hotspot.horizontalAngle + 90;
			if (player.scene instanceof ProjectionRenderer)
				x += 90;
			x = (x + 360) % 360;
			x = (float) Math.toRadians(x);

			float y = hotspot.verticalAngle;
			y = (float) Math.toRadians(y);

			HotspotState state = new HotspotState(this);
			state.screenX = x;
			state.screenY = y;
			player.getTweener().add(state);
		}
	}

	/**
	 * Each of the three show methods only posts a task to the view's Handler, so the position
	 * changes on a later pass of that thread's looper and not during the call.
	 */
	public void showDefaultEye() {
		handler.post(new CenterHotspotTask(this));
	}

	public void showLeftEye() {
		handler.post(new LeftEdgeHotspotTask(this));
	}

	public void showRightEye() {
		handler.post(new RightEdgeHotspotTask(this));
	}

	/**
	 * Returns null until a subclass assigns hotClickedView; in that case setupHotspot attaches no
	 * click listener.
	 */
	protected View getHotClickedView() {
		return hotClickedView == null ? null : hotClickedView;
	}

	public Hotspot getHotspot() {
		return hotspot;
	}
}
