/*
 * Declares one Retrofit GET that fetches sign-in records for a message id and parses them as a
 * SignRecordList.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.SignRecordList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SignInServer {

    @GET("/business/sign/currentday/{msgId}.json")
    Call<SignRecordList> getSignInHistory(@Path("msgId") String msgId);

}
