/*
 * Places a hotspot view for the right half of a side-by-side stereo screen, then hides it or trims
 * it at the middle of the viewport. Like the left-eye task, it adds verticalOffset to the
 * projected height and to y.
 */
package com.player.panoplayer.hotspotview;

import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import com.player.render.ProjectionRenderer;

class RightEdgeHotspotTask implements Runnable {
    final HotspotView owner;

    RightEdgeHotspotTask(HotspotView view) {
        owner = view;
    }

    public void run() {
        if (owner.player == null)
            return;
        PointF point;
        if (owner.player.scene instanceof ProjectionRenderer) {
            point = owner.player.projectRightEyeWithMargin(owner.hotspot.horizontalAngle + 90, owner.hotspot.verticalAngle, owner.width, owner.height + (int) owner.verticalOffset);
        } else {
            point = owner.player.projectRightEyeWithMargin(owner.hotspot.horizontalAngle, owner.hotspot.verticalAngle, owner.width, owner.height + (int) owner.verticalOffset);
        }
        point.y += owner.verticalOffset;
        owner.updatePosition(point);

        RelativeLayout.LayoutParams params;
        // When the view's centre is at or right of the midline, the visible width is the centre's
        // distance past the midline. A view left of the midline, or an off-screen point, is
        // hidden. With viewport 1000, a view 100 wide and x 530, the width is 530 + 50 - 500 = 80,
        // so the scroll view is 80 wide, scrolled and shifted by 20 to show only the view's right
        // part. At 100 or more the whole view shows unscrolled.
        if ((point.x != Integer.MIN_VALUE) && ((point.x + owner.width / 2) >= owner.player.scene.viewportWidth / 2)) {
            int visibility = (int) (point.x + owner.width / 2 - owner.player.scene.viewportWidth / 2);
            if(visibility >= owner.width) {
                params = new RelativeLayout.LayoutParams(owner.width, owner.height);
                owner.scrollView.setLayoutParams(params);

                owner.scrollView.scrollTo(0, 0);
                owner.scrollView.setX(0);
            } else {
                params = new RelativeLayout.LayoutParams(visibility, owner.height);
                owner.scrollView.setLayoutParams(params);

                owner.scrollView.scrollTo(owner.width - visibility, 0);
                owner.scrollView.setX(owner.width - visibility);
            }
        } else {
            owner.setVisibility(View.GONE);
        }
    }
}
