package cn.soldalix.groups.utils;

/**
 * 地理信息类
 */
public class GeoDistance {

    // 地球半径
    private static final double EARTH_RADIUS = 6378137;

    /**
     * Degrees to radians; 180 gives π.
     */
    private static double toRadians(double deg) {
        return Math.PI * deg / 180.0;
    }

    /**
     * 获取距离方法
     *
     * @param lat1 起点纬度
     * @param lng1 起点经度
     * @param lat2 目的地纬度
     * @param lng2 目的地经度
     * @return 按半正矢公式计算的距离（米）
     */
    public static double haversineDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lng1) - toRadians(lng2);
        // Haversine central angle in radians; a and b are the differences in latitude and
        // longitude.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        // Radius in metres times angle gives the arc length. An angle of 0.001 gives 6378.137.
        s = s * EARTH_RADIUS;
        return s;
    }
}
