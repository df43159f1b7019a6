/*
 * Keeps two parallel sets of hotspot views, one per stereo eye, inside a container the player
 * supplies. loadScene fetches that container and builds a hidden left and right view for each
 * hotspot. switchEye then lets each view place itself for the current eye mode, and clear releases
 * every view and empties the container. The maps store each view's hotspot angles, but only their
 * key sets are read here.
 */
package com.player.panoplayer.hotspotview;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.player.config.scene.Hotspot;
import com.player.config.scene.Scene;
import com.player.control.PanoRenderer.EyeType;
import com.player.panoplayer.PanoPlayer;

import java.util.concurrent.ConcurrentHashMap;

public class HotspotLayer {

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the layer, and that thread must have one.
     */
    Handler handler = new Handler();
    /**
     * Views are the keys; each PointF value holds the hotspot's horizontal and vertical angles,
     * not a screen position.
     */
    ConcurrentHashMap<HotspotView, PointF> leftEyeViews;
    ConcurrentHashMap<HotspotView, PointF> rightEyeViews;
    RelativeLayout hotspotContainer;

    Context context;
    PanoPlayer player;
    Scene scene;
    String sceneId;

    public HotspotLayer(Context context, PanoPlayer player){
        this.context = context;
        this.player = player;
        leftEyeViews = new ConcurrentHashMap<HotspotView, PointF>();
        rightEyeViews = new ConcurrentHashMap<HotspotView, PointF>();
    }

    /**
     * Both eye views share one PointF instance and start GONE; a view becomes visible only when a
     * positioning task finds a usable point for it.
     */
    private void addHotspot(Hotspot hotspot){
        HotspotView leftEyeView;
        leftEyeView = createHotspotView(hotspot);
        PointF point = new PointF(hotspot.horizontalAngle, hotspot.verticalAngle);
        leftEyeView.setVisibility(View.GONE);
        hotspotContainer.addView(leftEyeView);
        leftEyeViews.put(leftEyeView, point);

        HotspotView rightEyeView = createHotspotView(hotspot);
        rightEyeView.setVisibility(View.GONE);
        hotspotContainer.addView(rightEyeView);
        rightEyeViews.put(rightEyeView, point);
    }

    /**
     * Chooses the subclass from the style string: "graphic" and "linkpoint" get their own classes,
     * and any other style falls back to ImageTextHotspotView. A null style throws a
     * NullPointerException from equals.
     */
    private HotspotView createHotspotView(Hotspot hotspot) {
        HotspotView view;
        if(hotspot.style.equals("graphic")) {
            view = new GlImageHotspotView(context, player, hotspot, sceneId);
        } else if (hotspot.style.equals("linkpoint")) {
            view = new LinkHotspotView(context, player, hotspot, sceneId);
        } else {
            view = new ImageTextHotspotView(context, player, hotspot, sceneId);
        }
        return view;
    }

    /**
     * Does nothing until loadScene has set a container. After that it empties both maps, calling
     * release on each view, forgets the scene, and removes every child from the container.
     */
    public void clear() {
        if (leftEyeViews == null
                || hotspotContainer == null) {
            return;
        }

        if (rightEyeViews != null && (rightEyeViews.size() != 0)) {
            for(HotspotView view : rightEyeViews.keySet()) {
                rightEyeViews.remove(view);
                view.release();
            }
        }
        // Removing from a ConcurrentHashMap while iterating its key set is allowed; the views of
        // both eyes get release().
        for(HotspotView view : leftEyeViews.keySet()) {
            leftEyeViews.remove(view);
            view.release();
        }
        scene = null;

        if(hotspotContainer.getChildCount() != 0)
            hotspotContainer.removeAllViews();
    }

    /**
     * Returns at once when there are no left views. In default mode the right views are hidden
     * through posted tasks and the left views reposition; in left or right mode only that eye's
     * views reposition, and the other eye's views keep their current state. Repositioning is
     * itself posted, so it happens after this returns.
     */
    public void switchEye(EyeType type) {
        if (leftEyeViews == null
                || (leftEyeViews.size() == 0))
            return;

        if (type == EyeType.GLPLAYERRENDERMODELTYPE_DEFAULTEYE) {
            if (rightEyeViews != null && (rightEyeViews.size() != 0)) {
                for(HotspotView view : rightEyeViews.keySet())
                    handler.post(new HideHotspotTask(this, view));
            }

            for(HotspotView view : leftEyeViews.keySet())
                view.onEyeModeChanged(type);

        } else {
            if(type == EyeType.GLPLAYERRENDERMODELTYPE_LEFTEYE) {
                for(HotspotView view : leftEyeViews.keySet())
                    view.onEyeModeChanged(type);
            }
            if (type == EyeType.GLPLAYERRENDERMODELTYPE_RIGHTEYE) {
                if (rightEyeViews != null && (rightEyeViews.size() != 0)){
                    for(HotspotView view : rightEyeViews.keySet())
                        view.onEyeModeChanged(type);
                }
            }
        }
    }

    public void loadScene(Scene scene1){
        this.scene = scene1;
        // The container comes from updateScene; when that returns null, the new scene is stored
        // but no views are built.
        if(player.updateScene() != null) {
            hotspotContainer = player.updateScene();
        } else {
            return;
        }
        // Hotspots whose name is the literal string "null" are skipped. Existing views are not
        // cleared here, so a second loadScene without clear adds new views next to the old ones.
        for (int i = 0; i < this.scene.hotspots.size(); i++) {
            if (!this.scene.hotspots.get(i).name.equals("null")) {
                addHotspot(this.scene.hotspots.get(i));
            }
        }
    }

    /**
     * Only views created after this call receive the new id; views that already exist keep the
     * value they were given.
     */
    public void setSceneId(String sceneId){
        this.sceneId = sceneId;
    }
}
