/*
 * Places a hotspot view for the single, non-stereo eye mode. It projects the hotspot's angles to a
 * screen point through the player and hands that point to updatePosition. showDefaultEye posts it
 * to the view's Handler.
 */
package com.player.panoplayer.hotspotview;

import android.graphics.PointF;

import com.player.render.ProjectionRenderer;

class CenterHotspotTask implements Runnable {
    final HotspotView owner;


    CenterHotspotTask(HotspotView view) {
        owner = view;
    }

    public void run() {

        if (owner.player == null)
            return;

        PointF point;
        // For a ProjectionRenderer scene the horizontal angle is shifted by 90 degrees before
        // projecting, e.g. 30 is projected as 120.
        if (owner.player.scene instanceof ProjectionRenderer){
            point = owner.player.projectWithMargin(owner.hotspot.horizontalAngle + 90, owner.hotspot.verticalAngle, owner.width, owner.height);
        } else {
            point = owner.player.projectWithMargin(owner.hotspot.horizontalAngle, owner.hotspot.verticalAngle, owner.width, owner.height);
        }

        owner.updatePosition(point);
    }
}
