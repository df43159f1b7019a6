/*
 * Drives the wearable and card endpoints through HardwareService: band and badge binding,
 * unbinding, version checks and upgrades, sport-data upload, and card and consumption queries.
 * Device calls tag a bare Request with a numeric id and route it through the HTTP engine with this
 * object as the internal listener. Query calls go through enqueueCall, some with a CacheKey as
 * Request data. onResponse reacts only to the sport-data upload (12034). It sends the
 * UPLOAD_SPORT_DATA local broadcast when the server reports success and returns details.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.api.HardwareService;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.Utility;

public class HardwareRequest extends ServiceRequestBase implements Response.ResponseListener {

    private HardwareService hardwareService;

    public HardwareRequest(Context context) {
        super(context);
        hardwareService = createServer(HardwareService.class);
    }

    /**
     * 设备终端上传用户的健康详细信息
     */
    public void uploadSportData(BandRequest request, BleDevice b, WeakRefResponseListener listener) {
        Request may = new Request();
        // The BleDevice rides along as Request data; onResponse does not read it.
        may.setData(b);
        may.setRequestId(12034);
        httpEngine.enqueue(hardwareService.uploadsSportData(request), getContext(), may, this, listener);
    }

    /**
     * 手环绑定
     */
    public void bindBand(BandRequest request, WeakRefResponseListener listener) {
        Request may = new Request();
        may.setRequestId(12032);
        httpEngine.enqueue(hardwareService.bindBand(request), getContext(), may, this, listener);
    }

    /**
     * 手环解绑
     */
    public void unbindBand(BandRequest request, WeakRefResponseListener listener) {
        Request may = new Request();
        may.setRequestId(12033);
        httpEngine.enqueue(hardwareService.unbindBand(request), getContext(), may, this, listener);
    }

    /**
     * 手环升级
     */
    public void updateVersion(BandRequest request, WeakRefResponseListener listener) {
        Request may = new Request();
        may.setRequestId(12036);
        httpEngine.enqueue(hardwareService.updateVersion(request), getContext(), may, this, listener);
    }

    /**
     * 查询手环当前最新版本和当前的版本是否相同
     */
    public void checkBandVersion(String deviceType, String version, WeakRefResponseListener listener) {
        Request may = new Request();
        may.setRequestId(12035);
        httpEngine.enqueue(hardwareService.checkBandVersion(deviceType, version), getContext(), may, this, listener);
    }

    /**
     * 绑定校徽设备
     */
    public void bindVBadge(BandRequest request, WeakRefResponseListener listener) {
        Request may = new Request();
        may.setRequestId(12040);
        httpEngine.enqueue(hardwareService.bindVBadge(request), getContext(), may, this, listener);
    }

    /**
     * 查询校徽设备版本
     */
    public void checkSchoolBadgeVersion(String schoolId, String version, WeakRefResponseListener listener) {
        Request may = new Request();
        may.setRequestId(12035);
        httpEngine.enqueue(hardwareService.checkSchoolBadgeVersion(schoolId, version), getContext(), may, this, listener);
    }

    /**
     * 绑定VPEN设备
     */
    public void bindVPEN(BandRequest request, WeakRefResponseListener listener) {
        Request may = new Request();
        may.setRequestId(12032);
        httpEngine.enqueue(hardwareService.bindVPEN(request), getContext(), may, this, listener);
    }

    /**
     * 按类型查询用户
     */
    public void getUsersByType(String userId, String clazz, Response.ResponseListener listener) {
        // Key example: userId 42 gives a CacheKey with cache name 42 and key cache_12037 through
        // buildCacheKey.
        enqueueCall(hardwareService.getUsersByType(clazz), 12037, buildCacheKey(userId, String.valueOf(12037)), listener);
    }

    /**
     * 查询卡列表
     */
    public void getCards(String k, Response.ResponseListener listener) {
        enqueueCall(hardwareService.getCards(), 12038, buildCacheKey(k, String.valueOf(12038)), listener);
    }

    /**
     * 查询卡详情
     */
    public void getCardDetail(Long uid, String cardNO, Response.ResponseListener listener) {
        // A null cacheKey means the card-detail Request carries no data.
        enqueueCall(hardwareService.getCardDetail(uid, cardNO), 12039, null, listener);
    }

    /**
     * 根据用户id查询消费记录
     */
    public void getConsumeRecordsByUserId(Long userId, int count, Response.ResponseListener listener) {
        // The numeric user id becomes the cache name via String.valueOf, and the key itself is
        // cache_12038.
        enqueueCall(hardwareService.getConsumeRecordsByUserId(userId, count), 12038, buildCacheKey(String.valueOf(userId), String.valueOf(12038)), listener);
    }

    @Override
    public void onResponse(Response response) {
        Request req = response.getRequestInfo();
        BandRequest resp = null;
        int type = req.getRequestId();
        // Only id 12034 is handled; every other id passes through with no action here.
        switch (type) {
            case 12034:
                resp = (BandRequest) response.getData();
                // The broadcast needs a non-null body, code 1 and details that pass
                // Utility.isNotEmpty; otherwise receivers hear nothing.
                if (resp != null && resp.getCode() == 1 && Utility.isNotEmpty(resp.details)) {
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("cn.soldalix.yjl.ly.action.UPLOAD_SPORT_DATA"));
                }
                break;
        }
    }
}
