/*
 * Wraps the physical-test server calls. Each method builds one call and hands it to the inherited
 * enqueueCall with its own request id and null data. Unlike the other managers shown, it defines
 * no response handling of its own, so nothing is cached or post-processed here.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.SportMeasureServer;
import cn.soldalix.groups.logic.transport.data.SportDetermination;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * 体测服务类
 */
public class SportMeasureManager extends ServiceRequestBase {

    /**
     * Created once in the constructor from the SportMeasureServer interface and used by all five
     * methods.
     */
    private SportMeasureServer sportMeasureServer;

    public SportMeasureManager(Context context) {
        super(context);
        sportMeasureServer = createServer(SportMeasureServer.class);
    }

    /**
     * 修改状态
     * @param sportDetermination data
     * @param listener listener
     */
    public void updateStatus(SportDetermination sportDetermination,Response.ResponseListener listener) {
        // The third argument is null in every method here, so no request context is attached for
        // later handling.
        enqueueCall(sportMeasureServer.modifyStatus(sportDetermination),
                20483,
                null,
                listener);
    }

    /**
     * 请求详情
     * @param id id
     * @param listener listener
     */
    public void requestDetail(Long id,Response.ResponseListener listener) {
        enqueueCall(sportMeasureServer.getDetail(id),
                20482,
                null,
                listener);
    }

    /**
     * 初始化体测
     * @param id id
     * @param name name
     * @param listener listener
     */
    public void initSportMeasure(Long id, String name,Response.ResponseListener listener) {
        enqueueCall(sportMeasureServer.init(id, name),
                20481,
                null,
                listener);
    }

    public void requestCardList(String schoolId,Response.ResponseListener listener) {
        // The card list request uses 20737, apart from the 20481 to 20484 range taken by the other
        // four methods.
        enqueueCall(sportMeasureServer.getCardList(schoolId),
                20737,
                null,
                listener);
    }

    public void deleteSportMeasure(SportDetermination determination,Response.ResponseListener listener) {
        enqueueCall(sportMeasureServer.deleteSportMeasure(determination),
                20484,
                null,
                listener);
    }
}
