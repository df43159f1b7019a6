package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AttendanceResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 考勤打卡的接口
 */
public interface ClockServer {

    /**
     * 获取榜单
     */
    @GET("/business/punchcard/query/chart")
    Call<AttendanceResp> getChartData(@Query("msgId") String msgId, @Query("sdate") String sdate);

}
