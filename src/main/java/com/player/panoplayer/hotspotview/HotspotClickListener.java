/*
 * Passes a click on a hotspot's clickable child view on to the owning HotspotView's onClick.
 */
package com.player.panoplayer.hotspotview;

import android.view.View;

class HotspotClickListener implements View.OnClickListener {
    final HotspotView owner;

    HotspotClickListener(HotspotView view) {
        this.owner = view;
    }

    public void onClick(View view) {
        owner.onClick();
    }
}
