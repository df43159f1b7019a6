/*
 * Places a hotspot view for the left half of a side-by-side stereo screen and then trims its
 * scroll view so the view stops at the middle of the viewport. verticalOffset is added to the
 * height passed to the projection and to the resulting y.
 */
package com.player.panoplayer.hotspotview;

import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import com.player.render.ProjectionRenderer;

class LeftEdgeHotspotTask implements Runnable {
    final HotspotView owner;

    LeftEdgeHotspotTask(HotspotView view) {
        owner = view;
    }

    public void run() {
        if (owner.player == null)
            return;
        PointF point;
        if (owner.player.scene instanceof ProjectionRenderer){
            point = owner.player.projectLeftEyeWithMargin(owner.hotspot.horizontalAngle + 90, owner.hotspot.verticalAngle, owner.width, owner.height + (int) owner.verticalOffset);
        } else {
            point = owner.player.projectLeftEyeWithMargin(owner.hotspot.horizontalAngle, owner.hotspot.verticalAngle, owner.width, owner.height + (int) owner.verticalOffset);
        }
        point.y += owner.verticalOffset;
        owner.updatePosition(point);

        RelativeLayout.LayoutParams params;
        // Trimming applies when the view's right edge reaches half the viewport. The kept width is
        // half the viewport plus half the view width minus x. With viewport 1000, a view 100 wide
        // and x 480, that is 500 + 50 - 480 = 70 pixels. A negative width hides the view;
        // otherwise the scroll view gets its full size.
        if ((point.x != Integer.MIN_VALUE) && ((point.x + owner.width) >= owner.player.scene.viewportWidth / 2)) {
            int visibility = owner.player.scene.viewportWidth / 2 + owner.width / 2 - (int) point.x;
            if(visibility < 0) {
                owner.setVisibility(View.GONE);
            } else {
                params = new RelativeLayout.LayoutParams(visibility, owner.height);
                owner.scrollView.setLayoutParams(params);
            }
        } else {
            params = new RelativeLayout.LayoutParams(owner.width, owner.height);
            owner.scrollView.setLayoutParams(params);
        }
    }
}
