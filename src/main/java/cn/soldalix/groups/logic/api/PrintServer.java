package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.PrinterListResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * 调用打印的相关接口
 */

public interface PrintServer {

    /**
     * 获取可以使用的打印机
     */
    @GET("/terminal/cloudprint/list/ablePrinter/{schoolId}")
    Call<PrinterListResp> getAblePrinterList(@Path("schoolId")String schoolId);
}
