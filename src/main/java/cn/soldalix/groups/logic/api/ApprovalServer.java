/*
 * Reads pass ids in the path or the query string; writes post an ApprovalList, ApprovalItem,
 * MetaDataResp or ApprovalResp as the body. Each method only builds a Retrofit Call, which is sent
 * when it is executed or enqueued.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ApprovalList;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.MetaDataResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Approval settings: document approvers and types, approvers and managers of a group, work order
 * auditors and principals, and the sign setting.
 */
public interface ApprovalServer {

    /**
     * Adds one approver item, while addLookuUser below posts a whole list.
     */
    @POST("/business/approve/document/approvers/add")
    Call<BaseResp> addDocumentApprovers(@Body ApprovalList.ApprovalItem item);

    @POST("/business/approve/lookup/add")
    Call<BaseResp> addLookuUser(@Body ApprovalList list);

    /**
     * Takes a MetaDataResp but replies with an ApprovalResp, like the other work order calls.
     */
    @POST("/business/approve/workorder/audit/edit")
    Call<ApprovalResp> editWorkOrderAudit(@Body MetaDataResp metaData);

    @POST("/business/approve/workorder/principal/add")
    Call<ApprovalResp> addWorkOrderPricipal(@Body ApprovalResp metaData);

    @GET("/business/approve/document/approvers")
    Call<ApprovalList> getDocumentApprovers(@Query("userId") String userId);

    /**
     * One POST carries userId in the query string and the ApprovalResp in the body.
     */
    @POST("/business/approve/person/add")
    Call<ApprovalResp> addApprovalPerson(@Query("userId") String userId, @Body ApprovalResp metaData);

    /**
     * The fixed metaType stays in the URL and Retrofit appends key and userId after it, so the
     * request carries all three query parameters; a null key or userId is left out.
     */
    @GET("/rest/metadata/query.json?metaType=m_approve_signature")
    Call<ApprovalResp> getApproveSignSetting(@Query("key") String key, @Query("userId") String userId);

    @GET("/business/approve/document/type")
    Call<ApprovalList> getDocumentType(@Query("categoryId") String categoryId, @Query("type") String type);

    /**
     * Every query parameter comes from the map; a null key or value makes Retrofit throw while it
     * builds the request.
     */
    @GET("/business/approve/person/list")
    Call<ApprovalResp> getApprovalPerson(@QueryMap Map<String, String> params);

    @GET("/business/approve/manager/list/{groupId}")
    Call<ApprovalResp> getApprovalManagerList(@Path("groupId") String groupId);

    @GET("/business/approve/workorder/audit/{groupId}")
    Call<ApprovalResp> getWorkOrderAudit(@Path("groupId") String groupId);

    @GET("/business/approve/workorder/principal/list")
    Call<ApprovalResp> getWorkOrderPricipalList(@QueryMap Map<String, String> params);
}
