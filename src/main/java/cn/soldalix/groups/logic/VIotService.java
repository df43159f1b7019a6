/*
 * Sends device, place and style requests for a school through VIotServer. Each one goes through
 * ServiceRequestBase.enqueueCall with a fixed request id and the caller's listener. Most lookups
 * first read the current user id from UserInfo and do nothing when it is empty, so no request is
 * sent and the listener is never called. When it is present, they pass a key from buildCacheKey
 * built from the user id, the request id as text and the lookup arguments. Calls that add or
 * change devices and styles pass null in that position.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VIotServer;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

public class VIotService extends ServiceRequestBase {

    private VIotServer vIotServer;

    public VIotService(Context context) {
        super(context);
        vIotServer = createServer(VIotServer.class);
    }

    public void addDevice(VIotRequestBody body, Response.ResponseListener listener) {
        // This passes null where the guarded lookups pass a cache key, and it is sent without a
        // user-id check.
        enqueueCall(vIotServer.addVIotDevice(body), 17668, null, listener);
    }

    public void selectStyle(Long placeId, Long styleId, Response.ResponseListener listener) {
        enqueueCall(vIotServer.selectStyle(placeId, styleId), 17671, null, listener);
    }

    public void getPlaces(String schoolId, Response.ResponseListener listener) {
        String userId = UserInfo.getInstance().getUserId();
        if (!StringUtils.isEmpty(userId)) {
            // For example user "u1" and school "s7" give buildCacheKey("u1", "17665", "s7").
            // Including the request id keeps the keys of different lookups for the same school
            // apart.
            enqueueCall(vIotServer.getPlaces(schoolId), 17665, buildCacheKey(userId, Integer.toString(17665), schoolId), listener);
        }
    }

    public void getDeviceStatus(String schoolId, String deviceId,Response.ResponseListener listener) {
        String userId = UserInfo.getInstance().getUserId();
        if (!StringUtils.isEmpty(userId)) {
            // The device id is part of the key, so the status of each device in a school is kept
            // under its own key.
            enqueueCall(vIotServer.getVIotsStatus(deviceId, schoolId), 17669, buildCacheKey(userId, Integer.toString(17669), schoolId, deviceId), listener);
        }
    }

    public void modifyStatus(VIotRequestBody body, Response.ResponseListener listener) {
        enqueueCall(vIotServer.modifyStatus(body), 17670, null, listener);
    }

    public void closeStyle(Long placeId, Long styleId, Response.ResponseListener listener) {
        enqueueCall(vIotServer.closeStyle(placeId, styleId), 17672, null, listener);
    }

    public void getBindPlaces(String schoolId, Response.ResponseListener listener) {
        String userId = UserInfo.getInstance().getUserId();
        if (!StringUtils.isEmpty(userId)) {
            enqueueCall(vIotServer.getBindPlaces(schoolId), 17666, buildCacheKey(userId, Integer.toString(17666), schoolId), listener);
        }
    }

    public void addStyle(VIotRequestBody body, Response.ResponseListener listener) {
        enqueueCall(vIotServer.addVIotStyle(body), 17675, null, listener);
    }

    public void getPlaceId(String schoolId, Response.ResponseListener listener) {
        // Unlike the other school lookups, this one has no user-id guard and passes null as the
        // key, so it is sent even when no user id is set.
        enqueueCall(vIotServer.getPlaceId(schoolId), 17676, null, listener);
    }

    public void getDevices(String schoolId, Response.ResponseListener listener) {
        String userId = UserInfo.getInstance().getUserId();
        if (!StringUtils.isEmpty(userId)) {
            enqueueCall(vIotServer.getVIotDevcies(schoolId), 17667, buildCacheKey(userId, Integer.toString(17667), schoolId), listener);
        }
    }

    public void getStyles(String schoolId, Response.ResponseListener listener) {
        String userId = UserInfo.getInstance().getUserId();
        if (!StringUtils.isEmpty(userId)) {
            enqueueCall(vIotServer.getStyles(schoolId), 17673, buildCacheKey(userId, Integer.toString(17673), schoolId), listener);
        }
    }

    public void getStyleById(String styleId, Response.ResponseListener listener) {
        String userId = UserInfo.getInstance().getUserId();
        if (!StringUtils.isEmpty(userId)) {
            // This key uses the style id, not a school id, alongside the user id and request id.
            enqueueCall(vIotServer.getStyleById(styleId), 17674, buildCacheKey(userId, Integer.toString(17674), styleId), listener);
        }
    }

}
