/*
 * Declares the Retrofit HTTP endpoints for admission notices: a notice's detail, a user's personal
 * view of a notice, the user's admission data for a school, a school's class groups, cover images
 * and the groups already sent to. Retrofit builds the implementation, and each method only returns
 * a Call, so no request goes out until the caller executes or enqueues it. A Call runs once, so a
 * retry needs a clone.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.vc.admission.AdmissionCoverResp;
import cn.soldalix.groups.logic.transport.data.vc.admission.AdmissionFilterGroupsResp;
import cn.soldalix.groups.logic.transport.data.vc.admission.AdmissionNoticeResp;
import cn.soldalix.groups.logic.transport.data.vc.admission.AdmissionUserInfoResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 预招服务器列表请求服务
 */
public interface AdmissionServer {

    /**
     * 预招服务器个人消息解析
     */
    @GET("/business/admissionnotice/receiver/personal")
    Call<AdmissionNoticeResp> getAdmissionNoticePerson(@Query("noticeId") String noticeId, @Query("userId") String userId);

    /**
     * 预招服务器消息分发接收组
     */
    @GET("/business/admissionnotice/detail/{noticeId}")
    Call<AdmissionNoticeResp> getAdmissionNoticeDetail(@Path("noticeId") String noticeId);

    /**
     * 预招生用户权限信息
     */
    @GET("/business/admissionnotice/base/data")
    Call<AdmissionUserInfoResp> getAdmissionUserInfo(@Query("schoolId") String schoolId, @Query("userId") String userId);

    /**
     * Fetches class groups for a school as a GroupResp. schoolId and flag are plain query strings,
     * and a null value for either is left out of the URL.
     */
    @GET("/base/group/list/administrativeClassess")
    Call<GroupResp> getAdmissionGroupList(@Query("schoolId") String schoolId, @Query("flag") String flag);

    /**
     * 广告栏列表
     */
    @GET("/business/admissionnotice/image/list")
    Call<AdmissionCoverResp> getAdmissionCoverList(@QueryMap Map<String, String> queryMap);

    /**
     * 过滤群
     */
    @GET("/business/admissionnotice/sended/groups")
    Call<AdmissionFilterGroupsResp> getFilterGroups(@Query("schoolId") String schoolId);
}
