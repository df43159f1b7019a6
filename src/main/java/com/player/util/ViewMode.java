/*
 * The constants carry no fields or methods; their ordinal() follows declaration order, so
 * inserting or reordering constants changes those values.
 */
package com.player.util;

/**
 * How the player projects a panorama onto the screen: the default sphere view, fisheye, VR (two
 * eyes), flat plane, little planet, front-and-back, and the flat line, sphere and wide-angle
 * layouts.
 */
public enum ViewMode {
    VIEWMODE_DEF,
    VIEWMODE_FISHEYE,
    VIEWMODE_VR,
    VIEWMODE_PLANE,
    VIEWMODE_LITTLEPLANET,
    VIEWMODE_FRONTBACK,
    VIEWMODEL_LINEFLAT,
    VIEWMODEL_SPHERE,
    VIEWMODEL_WIDE_ANGLE
}
