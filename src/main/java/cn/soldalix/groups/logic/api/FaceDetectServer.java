/*
 * Declares Retrofit endpoints that list users' face records, modify one, and find a user from face
 * data. The first two exchange FaceResp.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.FaceResp;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface FaceDetectServer {

    /**
     * Without a leading slash, both of these paths resolve against the base URL's own path, not
     * the host root.
     */
    @GET("business/facedetect/users")
    Call<FaceResp> listUserFaces();

    @POST("business/facedetect/modify")
    Call<FaceResp> modifyFace(@Body FaceResp faceResp);

    @POST("/business/facedetect/search/user")
    Call<UserBaseInfoResp> searchUserByFaceData(@Body FaceResp faceText);
}
