// Stand-in for Baidu Map SDK's PoiIndoorResult.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
