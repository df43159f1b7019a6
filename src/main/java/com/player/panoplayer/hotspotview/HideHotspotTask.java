/*
 * Sets one hotspot view to GONE when run; switchEye posts it through the layer's Handler for each
 * right-eye view in default eye mode.
 */
package com.player.panoplayer.hotspotview;

import android.view.View;

class HideHotspotTask implements Runnable {
    private final HotspotView view;
    final HotspotLayer owner;

    HideHotspotTask(HotspotLayer owner, HotspotView view) {
        this.owner = owner;
        this.view = view;
    }

    public void run() {
        view.setVisibility(View.GONE);
    }
}
