/*
 * Declares endpoints for school cards and wearable devices: listing users and cards, reading
 * consumption records, binding and unbinding devices, checking and reporting firmware versions,
 * and uploading sport data. Every bind, unbind, update and upload call posts a BandRequest and
 * decodes a BandRequest back.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.TradeDetailPage;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HardwareService {
    /**
     * A format pattern, not a Retrofit endpoint. String.format fills the positional slots, so
     * format(SPORT_DATA_URL, "a", "b", "c", "d") yields
     * .../vbracelet/a?schoolId=b&point=c&isArrow=d, with no URL encoding of the values.
     */
    String SPORT_DATA_URL = "/html5/pages/1218/vbracelet/%1$s?schoolId=%2$s&point=%3$s&isArrow=%4$s";
    @GET("/base/user/app/users")
    Call<UserBaseInfoResp> getUsersByType(@Query("appType") String appType);

    @GET("/base/user/entrance/cards")
    Call<UserBaseInfoResp> getCards();

    /**
     * userId is a boxed Long, so passing null leaves that query parameter out of the request.
     */
    @GET("/base/user/card/detail")
    Call<UserBaseInfoResp> getCardDetail(@Query("userId") Long userId ,@Query("cardType") String cardType);

    /**
     * The id fills the path. The primitive pageNum is always sent, even when it is 0.
     */
    @GET("/business/vcard/detail/user/{userId}")
    Call<TradeDetailPage> getConsumeRecordsByUserId(@Path("userId") Long id, @Query("pageNum") int pageNum);

    @POST("/business/vcard/delCard")
    Call<BandRequest> unbindBand(@Body BandRequest bind);

    @POST("/terminal/vbracelet/bind/device")
    Call<BandRequest> bindBand(@Body BandRequest bind);

    @POST("/terminal/vpen/bind/device")
    Call<BandRequest> bindVPEN(@Body BandRequest bind);

    @POST("/terminal/schoolbadge/bind/device")
    Call<BandRequest> bindVBadge(@Body BandRequest bind);

    @GET("/base/version/check/vbracelet")
    Call<BandRequest> checkBandVersion(@Query("version") String version, @Query("macAddress") String macAddress);

    @GET("/base/version/check/vschoolBadge")
    Call<BandRequest> checkSchoolBadgeVersion(@Query("version") String version, @Query("macAddress") String macAddress);

    @POST("/terminal/vdevice/update/version")
    Call<BandRequest> updateVersion(@Body BandRequest bind);

    @POST("/business/sport/upload/data")
    Call<BandRequest> uploadsSportData(@Body BandRequest bind);
}
