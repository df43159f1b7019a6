/*
 * Wraps the Baidu location client to take one position fix, hand it to whichever result callback
 * was supplied, and optionally follow it with a nearby office-building search. Callers construct
 * it, call prepare() to register this object as a listener and apply the client options, then call
 * startLocation(), which starts the client and arms a 30-second timer. A GPS or network fix fills
 * the callbacks with code 1, then stops the client and cancels the timer. If the timer fires
 * first, its task posts message 0 to a handler that stops location and reports -1 with null to
 * every set callback. With POI search enabled, the fix's coordinates feed searchPoi, whose results
 * arrive in onGetPoiResult.
 */
package cn.soldalix.groups.logic.location;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.Utility;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定位助手
 */
public class LocationHelper implements BDLocationListener, OnGetPoiSearchResultListener {

    /**
     * Gets two listeners: an anonymous city recorder added in initClient, and this object once
     * prepare() is called.
     */
    private LocationClient locationClient;

    private LocationCallbacks.LocationListener locationCallback;

    /**
     * 地址解析回调
     */
    private LocationCallbacks.AddressCallback addressCallback;

    /**
     * Receives the place with its province, city and district.
     */
    private LocationCallback infoCallback;

    /**
     * True reports the full address string; false builds one from city, district, street and
     * street number.
     */
    private boolean useAddress = true;

    /**
     * Read by initClient to decide whether to create the PoiSearch, so it must be assigned before
     * initClient runs.
     */
    private boolean poiEnabled = false;

    private Context context;

    /**
     * Created on the first reported fix and reused afterwards; release() clears it so the next fix
     * makes a new one.
     */
    private LocationCallbacks.LocationResult locationResult;

    private Timer timer;

    private TimeoutTask timeoutTask;

    /**
     * Non-null only when POI search was enabled at construction; searchPoi and onReceiveLocation
     * use its presence as the switch.
     */
    private PoiSearch poiSearch;

    private LocationCallbacks.PoiSearchListener poiCallback;

    /**
     * Zero, the default, makes searchPoi use 1000 metres.
     */
    private int searchRadius = 0;

    /**
     * Updated by the anonymous listener on every non-null location, independently of the result
     * callbacks.
     */
    public String city;

    /**
     * Set true on any location callback, even one that delivers null.
     */
    public boolean located;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the helper, and timeout callbacks run on that thread rather than on the Timer
     * thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 is the timeout posted by TimeoutTask.
                case 0:
                    // 超时
                    stopLocation();
                    if (locationCallback != null) {
                        locationCallback.onLocationResult(-1, null);
                    }
                    if (addressCallback != null) {
                        addressCallback.onAddressResult(-1, null);
                    }
                    if (infoCallback != null) {
                        infoCallback.onLocationResult(-1, null);
                    }
                    break;
            }

        }

    };

    private LocationClientOption locationOptions;


    /**
     * 创建定位助手
     *
     */
    public LocationHelper(Context context, boolean useAddress, LocationCallbacks.LocationListener callback) {
        this.context = context;
        this.locationCallback = callback;
        this.useAddress = useAddress;
        initClient();
    }

    /**
     * 创建定位助手，结果带省、市、区
     *
     */
    public LocationHelper(Context context, boolean useAddress, LocationCallback callback) {
        this.context = context;
        this.infoCallback = callback;
        this.useAddress = useAddress;
        initClient();
    }

    /**
     * 创建定位助手，可同时检索附近地点
     *
     */
    public LocationHelper(Context context, boolean useAddress, boolean poiEnabled, LocationCallbacks.LocationListener callback,
                          LocationCallbacks.PoiSearchListener poiCallback) {
        this.context = context;
        this.locationCallback = callback;
        this.useAddress = useAddress;
        this.poiEnabled = poiEnabled;
        this.poiCallback = poiCallback;
        // poiEnabled and poiCallback are assigned before initClient so that the PoiSearch gets
        // created and wired.
        initClient();
    }

    private void initClient() {
        // 获取定位客户端
        locationClient = new LocationClient(context.getApplicationContext());
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // 记录定位所在城市
                located = true;
                if(bdLocation != null){
                    // The city comes from the address details, which the options request through
                    // setIsNeedAddress(true).
                    city = bdLocation.getAddress().city;

                }else {
                    ToastUtils.showShortRes(context, R.string.get_local_error);
                }
            }
        });
        // 定位参数
        locationOptions = new LocationClientOption();
        if (poiEnabled) {
            poiSearch = PoiSearch.newInstance();
            poiSearch.setOnGetPoiSearchResultListener(this);
        }
    }

    private void configureOptions() {
        // 定位参数
        locationOptions.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationOptions.setOpenGps(true);
        locationOptions.setIsNeedAddress(true);
        locationOptions.setCoorType("bd09ll");
        // On a wifi connection network positioning is preferred; on any other network type GPS is
        // preferred.
        if ("wifi".equals(Utility.getNetworkType(context))) {
            locationOptions.setPriority(LocationClientOption.NetWorkFirst);
        } else {
            locationOptions.setPriority(LocationClientOption.GpsFirst);
        }
        locationOptions.setProdName("sampleapp");
        // A 1000 ms scan span keeps fixes arriving every second until onReceiveLocation stops the
        // client after the first usable one.
        locationOptions.setScanSpan(1000);
        locationClient.setLocOption(locationOptions);
    }

    public void prepare() {
        locationClient.registerLocationListener(this);
        configureOptions();
    }

    public void setSearchRadius(int searchRadius) {
        this.searchRadius = searchRadius;
    }

    /**
     * 检索附近的写字楼，半径为0时按1000米检索
     *
     */
    public void searchPoi(int radius, double latitude, double longitude, int page) {
        // Without a PoiSearch this does nothing and the POI callback is never called.
        if (poiSearch != null) {
            PoiNearbySearchOption searchOption = new PoiNearbySearchOption();
            searchOption.keyword("写字楼");
            searchOption.sortType(PoiSortType.distance_from_near_to_far);
            searchOption.location(new LatLng(latitude, longitude));
            if (radius != 0) {
                searchOption.radius(radius);
            } else {
                searchOption.radius(1000);
            }
            // The page index is passed through unchanged; results come 20 per page, nearest first.
            searchOption.pageNum(page);
            searchOption.pageCapacity(20);
            poiSearch.searchNearby(searchOption);
        }
    }

    public synchronized void startLocation() {
        if (locationClient != null) {
            locationClient.start();
            locationClient.requestLocation();
        }
        // Runs even when there is no client, so the caller still gets a -1 report after 30
        // seconds.
        startTimeout();
    }

    /**
     * Also called by the timeout handler and after a successful fix; synchronized with the timer
     * methods so the timer fields are not replaced concurrently.
     */
    public synchronized void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
        }
        cancelTimeout();
    }

    /**
     * Callbacks are cleared after stopping, so a timeout message already queued finds them null
     * and reports nothing.
     */
    public void release() {
        stopLocation();
        locationCallback = null;
        addressCallback = null;
        infoCallback = null;
        locationResult = null;
    }

    public synchronized void startTimeout() {
        // Cancels any earlier timer first, so calling startLocation twice restarts the 30-second
        // wait instead of stacking two timeouts.
        cancelTimeout();
        timer = new Timer();
        timeoutTask = new TimeoutTask();
        timer.schedule(timeoutTask, 30 * 1000);
    }

    public synchronized void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timer != null) {
            timer.cancel();
            // purge drops the cancelled task from the timer's queue.
            timer.purge();
            timer = null;
        }
    }

    /**
     * Runs on the Timer's own thread, so it posts to the handler instead of calling the callbacks
     * directly.
     */
    private class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A failed search, including one that finds nothing, gives no list and is reported with
        // code -1.
        List<PoiInfo> mPoiAddress = poiResult.getAllPoi();
        if (poiCallback != null) {
            poiCallback.onPoiResult(mPoiAddress != null ? 1 : -1, mPoiAddress);
        }
    }

    /**
     * Detail and indoor results are not used.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            int locType = location.getLocType();
            // Every received location is logged, including ones whose type is then ignored.
            FileLogger.logInfo("MyLocationClient", String.format("onReceiveLocation locType: %d, latitude: %f, longitude: %f",
                    locType, location.getLatitude(), location.getLongitude()));
            // Any other location type is ignored without stopping, so the timer keeps running and
            // eventually reports -1.
            if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // The field is read once so the null check and the call use the same reference
                // even if release() clears the field meanwhile.
                LocationCallbacks.LocationListener callback = locationCallback;
                if (callback != null) {
                    if (locationResult == null) {
                        locationResult = new LocationCallbacks.LocationResult();
                    }
                    locationResult.setLongitude(longitude);
                    locationResult.setLatitude(latitude);
                    if (useAddress) {
                        locationResult.setAddress(location.getAddrStr());
                    } else {
                        // Parts are joined without separators and empty ones are skipped; for
                        // example city "A", district "B", empty street and number "3" give "AB3".
                        StringBuilder builder = new StringBuilder();
                        if (!StringUtils.isEmpty(location.getCity())) {
                            builder.append(location.getCity());
                        }
                        if (!StringUtils.isEmpty(location.getDistrict())) {
                            builder.append(location.getDistrict());
                        }
                        if (!StringUtils.isEmpty(location.getStreet())) {
                            builder.append(location.getStreet());
                        }
                        if (!StringUtils.isEmpty(location.getStreetNumber())) {
                            builder.append(location.getStreetNumber());
                        }
                        locationResult.setAddress(builder.toString());
                    }
                    // 1 marks a GPS fix and 0 a network fix, matching the coding documented on the
                    // result's type field.
                    locationResult.setType(locType == BDLocation.TypeGpsLocation ? 1 : 0);
                    callback.onLocationResult(1, locationResult);
                }
                LocationCallbacks.AddressCallback addressCallback = this.addressCallback;
                if (addressCallback != null) {
                    LocationCallbacks.AddressInfo addressInfo = new LocationCallbacks.AddressInfo();
                    if (useAddress) {
                        addressInfo.setAddress(location.getAddrStr());
                    } else {
                        StringBuilder builder = new StringBuilder();
                        if (!StringUtils.isEmpty(location.getCity())) {
                            builder.append(location.getCity());
                        }
                        if (!StringUtils.isEmpty(location.getDistrict())) {
                            builder.append(location.getDistrict());
                        }
                        if (!StringUtils.isEmpty(location.getStreet())) {
                            builder.append(location.getStreet());
                        }
                        if (!StringUtils.isEmpty(location.getStreetNumber())) {
                            builder.append(location.getStreetNumber());
                        }
                        addressInfo.setAddress(builder.toString());
                    }
                    addressCallback.onAddressResult(1, addressInfo);
                }
                LocationCallback infoCallback = this.infoCallback;
                if (infoCallback != null) {
                    // Always carries the province, city and district plus the full address,
                    // whatever useAddress says.
                    LocationInfo info = new LocationInfo();
                    info.setLatitude(latitude);
                    info.setLongitude(longitude);
                    info.setProvince(location.getProvince());
                    info.setCity(location.getCity());
                    info.setDistrict(location.getDistrict());
                    info.setAddress(location.getAddrStr());
                    infoCallback.onLocationResult(1, info);
                }
                // Stopping here also cancels the timeout, so one fix produces one report.
                stopLocation();
                if (poiSearch != null) {
                    // Searches around the fix using the configured radius, starting from page 0.
                    searchPoi(searchRadius, latitude, longitude, 0);
                }
            }
        }
    }
}
