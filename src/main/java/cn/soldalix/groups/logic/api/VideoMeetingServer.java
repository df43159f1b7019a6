package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.UserInfoResp;
import cn.soldalix.groups.logic.transport.data.UserSigResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * 在线课堂
 *
 */
public interface VideoMeetingServer {

    /**
     * 获取腾讯云TRTC的信息(利用群组Id获取拿到UserId和userSig)
     * @param groupId
     * @return
     */
    @GET("/business/videoconference/trtc/token/{groupId}")
    Call<UserSigResp> getTrtcToken(@Path("groupId") String groupId);


    /**
     * 获取个人信息
     */
    @GET("/base/user/{userId}.json")
    Call<UserInfoResp> getUserInfo(@Path("userId") String userId);


}
