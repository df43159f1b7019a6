package cn.soldalix.groups.logic.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * @desc: vr接口
 **/
public interface VVRServer {

    /**
     * 获取VR全景fileId
     *
     * @return
     */
    @GET("/business/vr/get/vrFileId/{groupId}")
    Call<Object> getPanoramaMomentFileId(@Path("groupId") String groupId);
}
