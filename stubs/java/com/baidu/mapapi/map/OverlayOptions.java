// Stand-in for Baidu Map SDK's OverlayOptions: describes an overlay to add to a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay getOverlay();
}
