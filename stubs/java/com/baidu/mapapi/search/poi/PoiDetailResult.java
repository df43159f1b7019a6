// Stand-in for Baidu Map SDK's PoiDetailResult.
package com.baidu.mapapi.search.poi;

/**
 * Empty in this stub; the SDK's PoiDetailResult carries the details of one place.
 */
public class PoiDetailResult {
}
