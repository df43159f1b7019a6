/*
 * Builds and queues the app's category-related server calls and writes selected replies to a
 * per-user cache. Each request method fills a Request with a numeric id and, for most calls, a
 * CategoryParams describing the query. It then hands a CategoryServer or AssetsServer call to
 * httpEngine.enqueue together with this object and the caller's listener; some methods use the
 * inherited enqueueCall instead. onResponse reads the id back from response.getRequestInfo(),
 * casts the reply and the CategoryParams, and stores good replies under a name from
 * buildCategoryFileName. The id chosen at request time therefore fixes both the reply type
 * onResponse expects and which CategoryParams fields name the cache entry.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.CategoryServer;
import cn.soldalix.groups.logic.transport.data.AppraisalReport;
import cn.soldalix.groups.logic.transport.data.CategoryDataResp;
import cn.soldalix.groups.logic.transport.data.CategoryHolder;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CategoryTreeResp;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.ExamInfoResp;
import cn.soldalix.groups.logic.transport.data.GradeSettings;
import cn.soldalix.groups.logic.transport.data.GroupVersionResp;
import cn.soldalix.groups.logic.transport.data.MediaListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.MetaDataReq;
import cn.soldalix.groups.logic.transport.data.PageRequest;
import cn.soldalix.groups.logic.transport.data.ScheduleTimesResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.Response.ResponseListener;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类逻辑类
 */
public class CategoryLogic extends ServiceRequestBase implements Response.ResponseListener {

    /**
     * Created once in the constructor and shared by every CategoryServer request below; the assets
     * calls use the separate, lazily created assetsServer instead.
     */
    private CategoryServer categoryServer;

    public CategoryLogic(Context context) {
        super(context);
        categoryServer = createServer(CategoryServer.class);
    }

    /**
     * Joins a fixed prefix with one tagged segment per non-empty argument, in the fixed order u_,
     * g_, p_, t_, r_, v_, s_, mt_, with no separator between segments. Null and empty arguments
     * add nothing, so "" and null give the same name. Example: userId "7", groupId "12", type "3"
     * and the rest null give "category_file_u_7g_12t_3". onResponse names cache entries with this,
     * so the same values in the same slots are needed to reach the same entry again.
     */
    public static String buildCategoryFileName(final String userId, final String groupId,final String parentId,final String type, final String range,
                                               final String versionId,final String subjectId,final String materialType) {
        StringBuilder fileNameBuilder = new StringBuilder();
        fileNameBuilder.append("category_file_");
        // Each check stands alone, so a missing earlier part does not stop later ones: with only
        // type "3" the result is "category_file_t_3".
        if(!StringUtils.isEmpty(userId)) {
            fileNameBuilder.append("u_").append(userId);
        }

        if(!StringUtils.isEmpty(groupId)) {
            fileNameBuilder.append("g_").append(groupId);
        }
        if(!StringUtils.isEmpty(parentId)) {
            fileNameBuilder.append("p_").append(parentId);
        }
        if(!StringUtils.isEmpty(type)) {
            fileNameBuilder.append("t_").append(type);
        }

        if(!StringUtils.isEmpty(range)) {
            fileNameBuilder.append("r_").append(range);
        }

        if(!StringUtils.isEmpty(versionId)) {
            fileNameBuilder.append("v_").append(versionId);
        }
        if(!StringUtils.isEmpty(subjectId)) {
            fileNameBuilder.append("s_").append(subjectId);
        }
        if(!StringUtils.isEmpty(materialType)) {
            fileNameBuilder.append("mt_").append(materialType);
        }
        return fileNameBuilder.toString();
    }

    /** The enabled categories of one type code (request 1331, answered by a CategoryResp). */
    public void requestCategory(String type, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(1331);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        // enabled is true, but onResponse has no case for 1331, so this reply is not cached here.
        p.setEnabled(true);
        request.setData(p);
        // Uses the (type, long) overload of getCategoryList with 0L in the long slot, where
        // requestCategoryListByType passes the caller's ts.
        httpEngine.enqueue(categoryServer.getCategoryList(type, 0L), getContext(), request, this, listener);
    }

    /**
     * Wraps the single metaData in a one-element list inside a MetaDataReq for setBaseInfo, and
     * keeps metaData itself as the request data. Callers set the id first (339 or 340). Because
     * the data is a MetaData and not a CategoryParams, these ids must stay out of onResponse's
     * CategoryParams cases, or the cast there would throw ClassCastException.
     */
    private void sendCategoryRequest(MetaData metaData, Request r, ResponseListener listener) {
        ArrayList<MetaData> list = new ArrayList<>();
        r.setData(metaData);
        list.add(metaData);
        MetaDataReq metaDataReq = new MetaDataReq();
        metaDataReq.setMetaDatas(list);
        httpEngine.enqueue(categoryServer.setBaseInfo(metaDataReq), getContext(), r, this, listener);
    }

    /**
     * 获取学科评价的详细信息
     */
    public void requestSubjectEvaluationDetail(Context context, String groupId, Response.ResponseListener listener) {
        Request request = new Request();
        // Request 1298 carries no data and has no case in onResponse, so the reply is only passed
        // to the listeners and not cached here.
        request.setRequestId(1298);
        httpEngine.enqueue(categoryServer.getSubjectEvaluationDetail(groupId), getContext(), request, this, listener);
    }
    /**
     * 设置基础信息
     */
    public void requestMetaData(MetaData metaData,  Response.ResponseListener listener) {
        // Request 339 goes through sendCategoryRequest; requestMetaDataExtra takes the same path
        // under 340, so only the id tells the two replies apart.
        Request request = new Request();
        request.setRequestId(339);
        sendCategoryRequest(metaData, request, listener);
    }

    public void requestCategoryList(String userId, long ts, String type, Response.ResponseListener listener) {
        // Always asks with enabled true, so a code-1, non-empty reply to request 1280 is cached
        // under userId and type.
        requestCategoryListByType(userId, ts, type, true, listener);
    }

    public void requestCategoryListWithGroup(String userId, long ts, String type, String groupId, Response.ResponseListener listener) {
        // Forwards with enabled true; the cache name then also carries g_ plus groupId when
        // groupId is non-empty.
        requestCategoryListByGroup(userId, ts, type, groupId, true, listener);
    }

    /**
     * The categories of a type (request 1280, answered by a CategoryResp): params (groupId, type,
     * each set only when non-empty) and ts go to the server as the query.
     */
    public void requestCategories(Map<String, String> params, String userId, long ts, String type, boolean enabled,
                                  Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        // params must not be null. A params map without a groupId key leaves groupId null, so the
        // cache name has no g_ part.
        p.setGroupId(params.get("groupId"));
        p.setEnabled(enabled);
        request.setData(p);
        // Copies params before adding ts, so the caller's map is left unchanged; a ts key already
        // present in params is overwritten by the ts argument.
        Map<String, String> queryMap = new HashMap<>(params);
        queryMap.put("ts", String.valueOf(ts));
        httpEngine.enqueue(categoryServer.getCategoryList(type, queryMap), getContext(), request, this, listener);
    }

    /**
     * groupId and range always go into CategoryParams, but they reach the query only when
     * non-empty. buildCategoryFileName drops empty values too, so the query and the cache name
     * agree. Example: groupId "9" with range "" gives query {ts, groupId=9} and a name with g_9
     * but no r_ part.
     */
    public void requestCategoryListByRange(String userId, long ts, String type, String groupId, String range, boolean enabled, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        p.setGroupId(groupId);
        p.setRange(range);
        p.setEnabled(enabled);
        request.setData(p);
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("ts", String.valueOf(ts));
        if(!StringUtils.isEmpty(groupId)) {
            queryMap.put("groupId", groupId);
        }
        if(!StringUtils.isEmpty(range)) {
            queryMap.put("range", range);
        }
        httpEngine.enqueue(categoryServer.getCategoryList(type, queryMap), getContext(), request, this, listener);
    }

    /**
     * 按父分类获取分类列表
     */
    public void requestParentCategoryList(String userId, long ts, String type, String parentId, String range, boolean x, boolean enabled, Response.ResponseListener listener) {
        // Request 1281 is cached by onResponse when enabled, under userId, parentId, type and
        // range.
        Request request = new Request();
        request.setRequestId(1281);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        p.setParentId(parentId);
        p.setRange(range);
        p.setEnabled(enabled);
        request.setData(p);
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("ts", String.valueOf(ts));
        // type reaches the query only for these two codes; for any other type the server gets only
        // parentId as the path value, while type still forms the t_ part of the cache name.
        if ("28".equals(type) || "48".equals(type)) {
            queryMap.put("type",type);
        }

        if(x) {
            queryMap.put("isDisplayCount", "1");
        } else {
            queryMap.put("isDisplayCount", "1");
        }
        if(!StringUtils.isEmpty(range)) {
            queryMap.put("range", range);
        }
        // parentId fills the path of getCategoryListByParentId; the query map carries ts and the
        // optional keys.
        httpEngine.enqueue(categoryServer.getCategoryListByParentId(parentId, queryMap), getContext(), request, this, listener);
    }

    /**
     * Uses the (type, groupId) overload of getCategoryList; the 1280 cache name gains g_ plus
     * groupId whenever groupId is non-empty.
     */
    public void requestCategoryListByGroup(String userId, long ts, String type, String groupId, boolean enabled, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        p.setGroupId(groupId);
        p.setEnabled(enabled);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getCategoryList(type, groupId), getContext(), request, this, listener);
    }

    /**
     * Uses the (type, ts) overload; a good reply is cached under userId and type only, since no
     * other CategoryParams field is set.
     */
    public void requestCategoryListByType(String userId, long ts, String type, boolean enabled, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        p.setEnabled(enabled);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getCategoryList(type, ts), getContext(), request, this, listener);
    }

    /**
     * enabled is always true here, so a code-1 reply is cached. When v is false the query also
     * gets isDefault=0; when v is true that key is left out. groupId and type enter the query only
     * when non-empty.
     */
    public void requestCategoryNewListByGroup(String userId, long ts, boolean v, String type, String groupId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        p.setEnabled(true);
        // An empty groupId is not stored, so the params field stays null and the g_ part is left
        // out of the cache name.
        if (!StringUtils.isEmpty(groupId)) {
            p.setGroupId(groupId);
        }
        request.setData(p);
        Map<String, String> queryMap = new HashMap<>();
        if(!StringUtils.isEmpty(groupId)) {
            queryMap.put("groupId", groupId);
        }
        queryMap.put("ts", String.valueOf(ts));
        if (!StringUtils.isEmpty(type)) {
            queryMap.put("type", type);
        }
        if(!v) {
            queryMap.put("isDefault","0");
        }
        httpEngine.enqueue(categoryServer.getCategoryNewList(queryMap), getContext(), request, this, listener);
    }
    /**
     * 添加审批人
     */
    public void requestAddApprovalPerson(String groupId, CategoryResp resp, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(1311);
        // Hands the inherited responseListener to the engine where most methods pass this, and
        // sets no data on the request; 1311 has no case in onResponse.
        httpEngine.enqueue(categoryServer.addApprovalPerson(groupId, resp), getContext(), request, responseListener, listener);
    }

    /**
     * 设置成绩等级设置
     */
    public void requestExamGradeSetting(String userId, GradeSettings category, Response.ResponseListener listener) {
        // Request 1308 has no case in onResponse; the CategoryParams only records userId, and the
        // grade settings go as the call's body.
        Request request = new Request();
        request.setRequestId(1308);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        request.setData(p);
        httpEngine.enqueue(categoryServer.addExamGradeSetting(category), getContext(), request, this, listener);
    }


    /**
     * 获取症状模板
     */
    public void requestSymptomTemplate(String userId, Response.ResponseListener listener) {
        // Request 1318 has no onResponse case, so this data-less request needs no CategoryParams.
        // request(String) reuses the same id with a String as its data.
        Request request = new Request();
        request.setRequestId(1318);
        httpEngine.enqueue(categoryServer.getSymptomTemp(userId), getContext(), request, this, listener);
    }

    public void requestTeacherReviewList(String userId, WeakRefResponseListener listener) {
        Request request = new Request();
        request.setRequestId(1322);
        // The second value sent to getTeacherReviewList is always "1"; request 1322 is not cached
        // here.
        httpEngine.enqueue(categoryServer.getTeacherReviewList(userId, "1"), getContext(), request, this, listener);
    }

    public void requestCategoryByCode(String userId, String code, int type, Response.ResponseListener listener){
        // Forwards to requestParticipantList (request 329), putting userId in its msgId slot, code
        // in its accountType slot, no name, and type as the page number; 329 is not cached.
        requestParticipantList(userId, code, null, type, listener);
    }

    /**
     *  获取岗位分类列表
     */
    public void requestJobList(String id, String userId, long ts, String type, boolean enabled, Response.ResponseListener listener) {
        Request request = new Request();
        // Reuses id 1280, so onResponse treats the reply as a CategoryResp and, when enabled,
        // caches it under userId and type, the only params fields set here.
        request.setRequestId(1280);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        p.setEnabled(enabled);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getJobList(id, type), getContext(), request, this, listener);
    }

    /**
     * 获取章节列表
     */
    public void requestChapterList(String userId, String parentId, long ts, String groupId, boolean x, String subjectId,boolean enabled,String materialType,boolean isMixTextQuery,Response.ResponseListener listener) {
        // Request 1286 is cached under userId, groupId, parentId, range and materialType.
        // subjectId is used as range both in the params and in the query, so it forms the r_ part
        // of the name.
        Request request = new Request();
        request.setRequestId(1286);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setParentId(parentId);
        p.setGroupId(groupId);
        p.setMaterialType(materialType);
        if(!StringUtils.isEmpty(subjectId)) {
            p.setRange(subjectId);
        }
        p.setEnabled(enabled);
        request.setData(p);
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("ts", String.valueOf(ts));
        if(!StringUtils.isEmpty(subjectId)) {
            queryMap.put("range", subjectId);
        }
        queryMap.put("isSerial","1");
        if(x) {
            queryMap.put("isCount", "1");
        }
        // queryType=1073 is sent only when isMixTextQuery is true and materialType equals "1047";
        // otherwise isGlobal=1 is sent, so the query holds exactly one of the two keys. Example:
        // isMixTextQuery true with materialType "1046" still takes the isGlobal branch.
        if(isMixTextQuery && !StringUtils.isEmpty(materialType) && "1047".equals(materialType)){
            queryMap.put("queryType","1073");
        }else {
            //全局
            queryMap.put("isGlobal","1");
        }
        httpEngine.enqueue(categoryServer.getChapterList(parentId, queryMap), getContext(), request, this, listener);
    }

    /**
     * Shares id 1286 with requestChapterList but calls getVersionCategoryList. Its reply is cached
     * the same way, keyed by userId, parentId and range, since no groupId or materialType is set.
     * x adds isDisplayCount=1 to the query.
     */
    public void requestVersionCategoryList(String userId, String parentId, long ts, boolean x
            , String subjectId,boolean enabled, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(1286);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setParentId(parentId);
        if(!StringUtils.isEmpty(subjectId)) {
            p.setRange(subjectId);
        }
        p.setEnabled(enabled);
        request.setData(p);
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("ts", String.valueOf(ts));
        if(x) {
            queryMap.put("isDisplayCount", "1");
        }
        if(!StringUtils.isEmpty(subjectId)) {
            queryMap.put("range", subjectId);
        }
        httpEngine.enqueue(categoryServer.getVersionCategoryList(parentId, queryMap), getContext(), request, this, listener);
    }

    /**
     * 设置教室场所
     */
    public void requestSetClassroomPlace(String userId, String groupId, CategoryResp.Category category
            , Response.ResponseListener listener) {
        // Request 305 has no onResponse case, so the enabled flag set here is never read. The
        // category is sent wrapped in a CategoryDataResp body.
        Request request = new Request();
        request.setRequestId(305);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setGroupId(groupId);
        p.setEnabled(false);
        request.setData(p);
        CategoryDataResp responseData = new CategoryDataResp();
        responseData.setData(category);
        httpEngine.enqueue(categoryServer.setClassroomPlace(responseData), getContext(), request, this, listener);
    }

    /**
     * 新增审批表单
     */
    public void requestAddApprovalForm(String groupId, String userId, CategoryResp resp, Response.ResponseListener listener) {
        // Shares id 1311 and the inherited responseListener with requestAddApprovalPerson, but
        // also records groupId and userId in a CategoryParams. Only the server call carries
        // groupId and the form.
        Request request = new Request();
        request.setRequestId(1311);
        CategoryParams p = new CategoryParams();
        p.setGroupId(groupId);
        p.setUserId(userId);
        p.setEnabled(true);
        request.setData(p);
        httpEngine.enqueue(categoryServer.addApprovalForm(groupId, resp), getContext(), request, responseListener, listener);
    }

    /**
     * 获取班级勋章集合
     */
    public void requestClassMedals(String groupId, String userId, Response.ResponseListener listener) {
        // Request 1320 is cached whenever the reply has code 1 and a non-empty category list,
        // whatever enabled says. The fixed materialType "1144" becomes the mt_ part of the cache
        // name, after userId and groupId.
        Request request = new Request();
        request.setRequestId(1320);
        CategoryParams p = new CategoryParams();
        p.setGroupId(groupId);
        p.setMaterialType("1144");
        p.setUserId(userId);
        p.setEnabled(true);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getClassMedals(groupId), getContext(), request, this, listener);
    }

    /**
     * 获取伴奏音乐
     */
    public void requestAccompanimentMusic(String userId, String groupId, Integer currentPage, boolean enabled, String type, Response.ResponseListener listener) {
        // Request 1309 is cached, when enabled and on code 1, under userId, groupId and type. No
        // page number is in the name, so every page maps to the same cache name.
        Request request = new Request();
        request.setRequestId(1309);
        CategoryParams p = new CategoryParams();
        p.setGroupId(groupId);
        p.setUserId(userId);
        p.setEnabled(enabled);
        p.setType(type);
        request.setData(p);
        Map<String, String> queryMap = new HashMap<>();
        if(!StringUtils.isEmpty(groupId)) {
            queryMap.put("groupId", groupId);
        }
        // A null currentPage leaves the paging key out of the query altogether, which avoids
        // sending the text "null".
        if (currentPage != null) {
            queryMap.put("currentPage", String.valueOf(currentPage));
        }
        httpEngine.enqueue(categoryServer.queryAccompanimentMusic(queryMap), getContext(), request, this, listener);
    }

    /**
     * 获取参与人列表
     */
    public void requestParticipantList(String msgId, String accountType, String name, int v, Response.ResponseListener listener) {
        // Request 329 has no onResponse case. accountType and name go into the PageRequest only
        // when StringUtils.isNotBlank accepts them.
        Request request = new Request();
        request.setRequestId(329);
        PageRequest data = new PageRequest();
        data.setMsgId(msgId);
        if (StringUtils.isNotBlank(accountType)) {
            data.setType(accountType);
        }

        if (StringUtils.isNotBlank(name)) {
            data.setName(name);
        }

        data.setCurrentPage(v);
        // The server call gets accountType as given and name passed through
        // StringUtils.nullToEmpty, with v as the page.
        httpEngine.enqueue(categoryServer.getParticipantList(msgId, accountType, v, StringUtils.nullToEmpty(name)), getContext(), request, this, listener);
    }

    public void requestTestingArrangeDetail(String userId, String groupId, String versionId, long ts, Response.ResponseListener listener) {
        // Request 1300 is cached on code 1 under userId, groupId and versionId, whatever enabled
        // says; ts is sent with versionId but is not part of the name.
        Request r = new Request();
        CategoryParams p = new CategoryParams();
        p.setGroupId(groupId);
        p.setUserId(userId);
        p.setVersionId(versionId);
        r.setData(p);
        r.setRequestId(1300);
        httpEngine.enqueue(categoryServer.getTestingArrageDetail(versionId, ts), getContext(), r, this, listener);
    }

    /** Loads the institutional info projects of a school (request 1326, cached by schoolId). */
    public void requestInsituInfo(Map<String, String> keys, String userId, Response.ResponseListener listener) {
        // keys must not be null. The cache key is built from userId, the schoolId entry of keys
        // and the id itself; the other Insitu calls below pass a null key.
        enqueueCall(categoryServer.getInsituProjects(keys), 1326,
                buildCacheKey(userId, keys.get("schoolId"), String.valueOf(1326)), listener);
    }

    /** Loads the fields of a project with the school's answers (request 1327). */
    public void requestInputInfo(Map<String, String> keys, String userId, Response.ResponseListener listener) {
        enqueueCall(categoryServer.getInsituItems(keys), 1327, null, listener);
    }

    /** Saves the school's answers (request 1328). */
    public void commitInput(cn.soldalix.groups.logic.transport.data.InsituInfo info, Response.ResponseListener listener) {
        enqueueCall(categoryServer.submitInsituResults(info), 1328, null, listener);
    }

    /** Adds or renames a project (info.projects[0]) of a school (request 1329). */
    public void commitProject(String schoolId, cn.soldalix.groups.logic.transport.data.InsituInfo info,
                              Response.ResponseListener listener) {
        enqueueCall(categoryServer.submitInsituProject(schoolId, info), 1329, null, listener);
    }

    /** Adds or edits a field of a project (request 1330). */
    public void commitField(cn.soldalix.groups.logic.transport.data.InsituInfo info, Response.ResponseListener listener) {
        enqueueCall(categoryServer.submitInsituItem(info), 1330, null, listener);
    }

    public void requestEditCategory(String userId, String type, String parentId, CategoryResp.Category category
            , Response.ResponseListener listener) {
        // Wraps the one category in a fresh list inside a CategoryResp body for editCategory.
        // requestEditCategoryList sends a whole list under the same id 1284, which has no case in
        // onResponse.
        Request request = new Request();
        request.setRequestId(1284);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        p.setParentId(parentId);
        request.setData(p);
        ArrayList<CategoryResp.Category> categories = new ArrayList<>();
        categories.add(category);
        CategoryResp responseData = new CategoryResp();
        responseData.setCategorys(categories);
        httpEngine.enqueue(categoryServer.editCategory(responseData), getContext(), request, this, listener);
    }

    /**
     * 按类型获取分类
     */
    public void requestCategoryByType(String userId, String groupId, String materialType, Response.ResponseListener listener) {
        // Request 1314 is cached on code 1 with a non-empty category list, with materialType
        // placed in the t_ slot of the name. requestAppCategoryList uses the same id but sets no
        // materialType, so its names have no t_ part.
        Request request = new Request();
        request.setRequestId(1314);
        CategoryParams p = new CategoryParams();
        p.setGroupId(groupId);
        p.setMaterialType(materialType);
        p.setUserId(userId);
        p.setEnabled(true);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getCategroyByType(materialType), getContext(), request, this, listener);
    }

    /**
     * 获取表扬模板
     */
    public void requestCommendTemplate(String id, String type, String userId, Long ts, Response.ResponseListener listener) {
        // Only id is sent to getCommendTemplate; request 1304 has no onResponse case, so nothing
        // is cached.
        Request request = new Request();
        request.setRequestId(1304);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        p.setEnabled(true);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getCommendTemplate(id), getContext(), request, this, listener);
    }

    /**
     * 设置默认的执行人
     */
    public void requestSetDefaultExecuter(final String id, String userId, final String groupId, String extension, Response.ResponseListener listener) {
        // Builds the posted category field by field, setting each only when its argument is
        // non-empty, then wraps it in a CategoryHolder for setDefaultExecuter. Request 1316 is not
        // cached.
        Request request = new Request();
        request.setRequestId(1316);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setGroupId(groupId);
        p.setEnabled(false);
        request.setData(p);
        CategoryHolder categoryHolder = new CategoryHolder();
        CategoryResp.Category category = new CategoryResp.Category();
        if(!StringUtils.isEmpty(groupId)) {
            category.setGroupId(groupId);
        }
        if(!StringUtils.isEmpty(id)) {
            // A non-empty id must parse as a decimal long; otherwise Long.valueOf throws
            // NumberFormatException before anything is queued.
            category.setId(Long.valueOf(id));
        }
        if(!StringUtils.isEmpty(userId)) {
            category.setUserId(userId);
        }
        if(!StringUtils.isEmpty(extension)) {
            category.setExtension(extension);
        }
        categoryHolder.setCategory(category);
        httpEngine.enqueue(categoryServer.setDefaultExecuter(categoryHolder), getContext(), request, this, listener);
    }

    /**
     * 获取大纲分类
     */
    public void requestCategoryQueryOutline(String userId, String groupId, String type, String range, boolean enabled, Response.ResponseListener listener) {
        // The type argument is stored as materialType and range as subjectId, so the 1289 cache
        // name gets mt_ and s_ parts even though the query keys are "type" and "range". Example:
        // type "2" and range "8" give query {type=2, range=8} and a name ending in "s_8mt_2".
        Request request = new Request();
        request.setRequestId(1289);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setGroupId(groupId);
        p.setMaterialType(type);
        p.setSubjectId(range);
        p.setEnabled(enabled);
        request.setData(p);
        Map<String, String> queryMap = new HashMap<>();
        if(!StringUtils.isEmpty(type)) {
            queryMap.put("type", type);
        }
        if(!StringUtils.isEmpty(range)) {
            queryMap.put("range", range);
        }
        httpEngine.enqueue(categoryServer.getCategoryQueryOutline(groupId, queryMap), getContext(), request, this, listener);
    }

    public void requestEditCategoryList(String userId, String type, String parentId, ArrayList<CategoryResp.Category> categories
            , Response.ResponseListener listener) {
        // Sets the caller's list as the body's categories; otherwise the same as
        // requestEditCategory under id 1284.
        Request request = new Request();
        request.setRequestId(1284);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        p.setParentId(parentId);
        request.setData(p);
        CategoryResp responseData = new CategoryResp();
        responseData.setCategorys(categories);
        httpEngine.enqueue(categoryServer.editCategory(responseData), getContext(), request, this, listener);
    }

    /**
     * 获取分类汇总信息
     */
    public void requestCategorySummary(String userId, String groupId, String type, boolean enabled, Response.ResponseListener listener) {
        // Request 1288 is cached when enabled under userId, groupId and type; the server gets
        // groupId and type as call arguments.
        Request request = new Request();
        request.setRequestId(1288);
        CategoryParams p = new CategoryParams();
        p.setGroupId(groupId);
        p.setUserId(userId);
        p.setType(type);
        p.setEnabled(enabled);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getCategorySummary(groupId, type), getContext(), request, this, listener);
    }
    /**
     * 获取版本汇总信息
     */

    public void requestVersionSummary(String userId, String groupId, boolean enabled, Response.ResponseListener listener) {
        // Request 1287 is cached when enabled under userId and groupId only.
        Request request = new Request();
        request.setRequestId(1287);
        CategoryParams p = new CategoryParams();
        p.setGroupId(groupId);
        p.setUserId(userId);
        p.setEnabled(enabled);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getVersionSummary(groupId), getContext(), request, this, listener);
    }

    /**
     * 获取设置成绩等级设置详情
     */
    public void requestExamGradeSettingDetail(String userId, boolean enabled,String groupId,String type, Response.ResponseListener listener) {
        // Shares id 1307 with requestExamGradeSettingList, so onResponse casts the reply to
        // GradeSettings. Here groupId and type go only into the query, with type sent as "grade",
        // so an enabled reply is cached under userId alone.
        Request request = new Request();
        request.setRequestId(1307);
        CategoryParams request_params = new CategoryParams();
        request_params.setUserId(userId);
        request_params.setEnabled(enabled);
        request.setData(request_params);
        Map<String, String> queryMap = new HashMap<>();
        if(!StringUtils.isEmpty(groupId)) {
            queryMap.put("groupId", groupId);
        }
        if(!StringUtils.isEmpty(type)) {
            queryMap.put("grade", type);
        }
        httpEngine.enqueue(categoryServer.queryExamGradeSettingDetial(queryMap), getContext(), request, this, listener);
    }

    public void requestNewCategoryListWithParams(Map<String,String> params, String userId, long ts, String type, String id,boolean enabled, Response.ResponseListener listener) {
        // params goes to the server as given, with no ts added. The id argument is stored as
        // materialType, so it forms the mt_ part of the 1280 cache name.
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        p.setMaterialType(id);
        p.setEnabled(enabled);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getCategoryNewList(params), getContext(), request, this, listener);
    }

    public void requestNewCategoryListByMap(Map<String,String> params, String userId, long ts, String type, boolean enabled, Response.ResponseListener listener) {
        // Like requestNewCategoryListWithParams but without a materialType, so the 1280 cache name
        // holds only userId and type.
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        p.setEnabled(enabled);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getCategoryNewList(params), getContext(), request, this, listener);
    }
    /**
     * 获取习题分类
     */
    public void requestPraxisCategoryDefault(boolean isNeedQueryType, String userId, long ts, String type, Response.ResponseListener listener) {
        // Forwards with enabled true, so a good 1280 reply is cached under userId and the whole
        // type string.
        requestPraxisCategoryLists(isNeedQueryType,userId, ts, type, true, listener);
    }
    /**
     * 获取习题分类列表
     */
    public void requestPraxisCategoryLists(boolean isNeedQueryType, String userId, long ts, String type, boolean enabled, Response.ResponseListener listener) {
        // The cache name uses the whole type, so "3_5" gives a t_3_5 part, while the query
        // receives the type split into separate entries.
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        p.setEnabled(enabled);
        request.setData(p);
        // IdentityHashMap allows the "type" key to be added once per split value
        Map<String, String> queryMap = new IdentityHashMap<>();
        queryMap.put("ts", String.valueOf(ts));
        if(isNeedQueryType) {
            queryMap.put("queryType", "1073");
        }
        // Only a type containing "_" is split; a plain type such as "3" adds no type key at all.
        // Example: "3_5" adds type=3 and type=5, and "3__5" yields an empty middle part, which is
        // skipped.
        if (!StringUtils.isEmpty(type)&&type.contains("_")){
            String[] splitArray=type.split("_");
            for (String splitType:splitArray) {
                if (!StringUtils.isEmpty(splitType)){
                    // new String gives each entry its own key object. The literal "type" is a
                    // single interned string, and IdentityHashMap would then keep only the last
                    // part.
                    queryMap.put(new String("type"),splitType);
                }
            }
        }
        httpEngine.enqueue(categoryServer.getPraxisCategoryLists(queryMap), getContext(), request, this, listener);
    }

    public void requestMetaDataExtra(MetaData metaData,  Response.ResponseListener listener) {
        // Same path as requestMetaData under id 340; neither id has a case in onResponse.
        Request request = new Request();
        request.setRequestId(340);
        sendCategoryRequest(metaData, request, listener);
    }


    public void requestCategoryNewListByVersion(String userId, long ts, String type, boolean enabled, Response.ResponseListener listener) {
        // Uses the (type, ts) overload of getCategoryNewList. Both this and
        // requestCategoryListByType use 1280 and set only userId and type, so they build the same
        // cache name.
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        p.setEnabled(enabled);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getCategoryNewList(type, ts), getContext(), request, this, listener);
    }

    public void requestParentCategoryListByType(String userId, long ts, String type, String parentId, boolean enabled, Response.ResponseListener listener) {
        // Unlike requestParentCategoryList, type is sent whenever it is non-empty, and no range or
        // display-count key is added. Both use 1281 and the same cache naming.
        Request request = new Request();
        request.setRequestId(1281);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        p.setParentId(parentId);
        p.setEnabled(enabled);
        request.setData(p);
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("ts", String.valueOf(ts));
        if(!StringUtils.isEmpty(type)) {
            queryMap.put("type", type);
        }
        httpEngine.enqueue(categoryServer.getCategoryListByParentId(parentId, queryMap), getContext(), request, this, listener);
    }

    public void requestActivityResultList(String listUrl, Response.ResponseListener listener) {
        // The Request(int) constructor sets the id 1323 directly. No data is attached, and
        // onResponse has no case for it.
        Request request = new Request(1323);
        httpEngine.enqueue(categoryServer.getActiivtyResultList(listUrl), getContext(), request, this, listener);
    }

    /**
     * 获取审批表单
     *
     * @param groupId 群组
     */
    public void requestApprovalForm(String groupId, String userId, Response.ResponseListener listener) {
        // Routes through the inherited responseListener. onResponse's 1310 case expects a
        // CategoryParams like this one and a CategoryResp with a non-empty approveFroms list,
        // which it caches under userId and groupId.
        Request request = new Request();
        request.setRequestId(1310);
        CategoryParams p = new CategoryParams();
        p.setGroupId(groupId);
        p.setUserId(userId);
        p.setEnabled(true);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getApprovalForm(groupId), getContext(), request, responseListener, listener);
    }

    /**
     * 获取岗位分类
     */
    public void requestPositionCategory(String userId, String type, String status, Response.ResponseListener listener) {
        // The base class's cache key here is built from userId, type, status and the id 1321, so
        // each type and status pair gets its own entry.
        enqueueCall(categoryServer.getPositionCategory(type, status), 1321, buildCacheKey(userId, type, status, String.valueOf(1321)), listener);
    }

    /**
     * 获取考场详情
     */
    public void requestExamRoomDetail(String versionId, String groupId, String userId, long ts, Response.ResponseListener listener) {
        // For request 1301, onResponse caches a code-1 ExamInfoResp under groupId and versionId.
        // The name has no u_ part, though the entry is still saved for userId.
        Request r = new Request();
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setVersionId(versionId);
        p.setGroupId(groupId);
        r.setData(p);
        r.setRequestId(1301);
        httpEngine.enqueue(categoryServer.getExamRoomDetail(versionId, ts), getContext(), r, this, listener);
    }
    /**
     * 获取单元
     */
    public void requestCategoryQueryUnit(String userId, String groupId, String parentId, String type, boolean enabled, Response.ResponseListener listener) {
        // parentId is stored as subjectId, so the 1290 cache name has an s_ part rather than p_.
        // The server gets groupId, parentId and type as call arguments.
        Request request = new Request();
        request.setRequestId(1290);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setGroupId(groupId);
        p.setType(type);
        p.setSubjectId(parentId);
        p.setEnabled(enabled);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getCategoryQueryUnit(groupId, parentId, type), getContext(), request, this, listener);
    }

    /**
     * 获取作息信息
     */
    public void requestScheduleInfos(String userid, String type, String groupId, boolean enabled, Response.ResponseListener listener) {
        // Request 1302 is cached when the reply has code 1 and enabled is true, under userId,
        // groupId and type.
        Request request = new Request();
        request.setRequestId(1302);
        CategoryParams p = new CategoryParams();
        p.setUserId(userid);
        p.setEnabled(enabled);
        p.setType(type);
        p.setGroupId(groupId);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getScheduleInfos(groupId), getContext(), request, this, listener);
    }

    /**
     * 获取学校我的栏目分类
     */
    public void requestSchoolMyColumnCategory(String userId, String groupId, boolean enabled, Response.ResponseListener listener) {
        // Request 1292 is cached when enabled, under userId and groupId.
        Request request = new Request();
        request.setRequestId(1292);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setGroupId(groupId);
        p.setEnabled(enabled);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getSchoolMyColumnCategory(groupId), getContext(), request, this, listener);
    }

    /**
     * 按版本获取分类列表
     */
    public void requestCategoryListByVersionId(String userId, long ts, String type, String versionId, boolean v, Response.ResponseListener listener) {
        // v is the enabled flag. Request 1282 is cached under userId, type and versionId; ts is
        // sent only with versionId.
        Request request = new Request();
        request.setRequestId(1282);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        p.setVersionId(versionId);
        p.setEnabled(v);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getCategoryListByVersionId(versionId, ts), getContext(), request, this, listener);
    }
    /**
     * 获取学校栏目分类
     */
    public void requestSchoolColumnCategory(String userId,long ts, String groupId,  boolean v, Response.ResponseListener listener) {
        // v is the enabled flag. Request 1285 is cached under userId and groupId.
        Request request = new Request();
        request.setRequestId(1285);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setGroupId(groupId);
        p.setEnabled(v);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getSchoolColumnCategory(groupId, ts), getContext(), request, this, listener);
    }
    //获取参与人汇总
    public void requestParticipantSummary(String msgId, Response.ResponseListener listener){
        // Request 328 carries no data and is not cached here.
        Request request = new Request();
        request.setRequestId(328);
        httpEngine.enqueue(categoryServer.getParticipantSummary(msgId), getContext(), request, this, listener);
    }

    /**
     * 获取评分项
     */
    public void requestRattingMetaData(String id, String type, Response.ResponseListener listener) {
        // Only id reaches getRattingMetaData; request 1312 has no onResponse case.
        Request request = new Request();
        request.setRequestId(1312);
        httpEngine.enqueue(categoryServer.getRattingMetaData(id), getContext(), request, this, listener);
    }
    public void requestSubjectEvaluationStudentList(String groupId, String userId, String type, Response.ResponseListener listener){
        // For request 1297, onResponse caches a code-1 AppraisalReport whatever enabled says,
        // under userId, groupId and type in the mt_ slot, since type is stored as materialType.
        Request request = new Request();
        CategoryParams p = new CategoryParams();
        p.setGroupId(groupId);
        p.setUserId(userId);
        p.setMaterialType(type);
        request.setData(p);
        request.setRequestId(1297);
        httpEngine.enqueue(categoryServer.getSubjectEvaluationStudentList(groupId), getContext(), request, this, listener);
    }
    /**
     * 获取知识点分类
     */
    public void requestCategoryQueryKnowledge(String userId, String groupId, String subjectId, String type, boolean enabled, Response.ResponseListener listener) {
        // subjectId is stored in its own field, so the 1291 cache name has an s_ part after
        // userId, groupId and type.
        Request request = new Request();
        request.setRequestId(1291);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setGroupId(groupId);
        p.setType(type);
        p.setSubjectId(subjectId);
        p.setEnabled(enabled);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getCategoryQueryKnowledge(groupId, subjectId, type), getContext(), request, this, listener);
    }

    /**
     * 获取CRM分类列表
     */
    public void requestCRMCategoryList(String userId, String type,String publisher ,boolean enabled, Response.ResponseListener listener) {
        // publisher is stored as groupId. A code-1 ContractDetail reply with at least one product
        // is cached when enabled, with publisher as its g_ part.
        Request request = new Request();
        request.setRequestId(1319);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(type);
        p.setGroupId(publisher);
        p.setEnabled(enabled);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getCRMCategoryList(publisher), getContext(), request, this, listener);
    }

    /**
     * 获取基础信息
     */
    public void requestBaseInfo(String publisher, Response.ResponseListener responseListener) {
        // The parameter responseListener hides the inherited field of the same name inside this
        // method, so the caller's listener is what the engine gets. Request 338 is not cached.
        Request request = new Request();
        request.setRequestId(338);
        httpEngine.enqueue(categoryServer.getBaseInfo(publisher), getContext(), request, this, responseListener);
    }

    /**
     * 获取学校岗位
     */
    public void requestSchoolPositions(String userId, String name, Response.ResponseListener listener) {
        // Only userId is sent, and no cache key is given for request 1325.
        enqueueCall(categoryServer.getSchoolPostions(userId), 1325, null, listener);
    }

    /**
     * 获取交接岗位类型
     */
    public void requestHandOverPostType(String pattern, String userId, String groupId, Response.ResponseListener listener){
        // pattern is stored as parentId. A code-1 reply to 1296 with a non-empty campus list is
        // cached under userId, groupId and pattern as its p_ part.
        Request request = new Request();
        request.setRequestId(1296);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setGroupId(groupId);
        p.setParentId(pattern);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getHandOverPostType(pattern,userId,groupId), getContext(), request, this, listener);
    }
    /**
     * 获取成绩等级设置列表
     */
    public void requestExamGradeSettingList(String userId, String groupId, String materiatype, String type,  boolean enabled, Response.ResponseListener listener) {
        // Records groupId, type and materialType in the params, but sends only groupId to the
        // server. When enabled, a code-1 GradeSettings reply to 1307 is cached under userId,
        // groupId, type and materialType.
        Request request = new Request();
        request.setRequestId(1307);
        CategoryParams request_params = new CategoryParams();
        request_params.setUserId(userId);
        request_params.setGroupId(groupId);
        request_params.setMaterialType(materiatype);
        request_params.setEnabled(enabled);
        request_params.setType(type);
        request.setData(request_params);
        Map<String, String> queryMap = new HashMap<>();
        if(!StringUtils.isEmpty(groupId) && !StringUtils.isEmpty(groupId)) {
            queryMap.put("groupId", groupId);
        }
        httpEngine.enqueue(categoryServer.queryExamGradeSetting(queryMap), getContext(), request, this, listener);
    }
    /**
     * 获取学科评价列表
     */

    public void requestSubjectEvaluationList(String userId, String schoolId, Response.ResponseListener listener) {
        // No cache key is given for request 1324.
        enqueueCall(categoryServer.getSubjectevaluationList(userId, schoolId), 1324, null, listener);
    }
    /**
     * 获取评价分类
     */
    public void requestEvaluationCategory(String userId, String materialType, String groupId, Response.ResponseListener listener) {
        // Shares id 1280. materialType is placed in the type slot and enabled stays at its default
        // of true, so a good reply is cached under userId, groupId and materialType as t_.
        Request r = new Request();
        r.setRequestId(1280);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(materialType);
        p.setGroupId(groupId);
        r.setData(p);
        httpEngine.enqueue(categoryServer.getEvaluationCategroy(groupId), getContext(), r, this, listener);
    }
    /**
     * 获取应用分类列表
     */
    public void requestAppCategoryList(String userId, String groupId, String appCategoryId, String version, boolean enabled, Response.ResponseListener listener) {
        // appCategoryId is sent as withUser and version as hasChildren, each only when non-empty.
        // The 1314 cache name carries userId and groupId but no t_ part, as materialType is never
        // set here.
        Request r = new Request();
        r.setRequestId(1314);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setGroupId(groupId);
        p.setEnabled(enabled);
        r.setData(p);
        Map<String, String> queryMap = new HashMap<>();
        if(!StringUtils.isEmpty(groupId)) {
            queryMap.put("groupId", groupId);
        }
        if(!StringUtils.isEmpty(appCategoryId)) {
            queryMap.put("withUser", appCategoryId);
        }
        if(!StringUtils.isEmpty(version)) {
            queryMap.put("hasChildren",version);
        }
        httpEngine.enqueue(categoryServer.getAppcategoryList(queryMap), getContext(), r, this, listener);
    }

    /**
     * 获取班级评价勋章
     */
    public void requestNewClassEvaluateMedal(String userId, String materialType, String groupId, Response.ResponseListener listener) {
        // enabled is true, so a code-1 CategoryTreeResp reply to 1317 is cached under userId,
        // groupId and materialType in the t_ slot.
        Request request = new Request();
        request.setRequestId(1317);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setType(materialType);
        p.setEnabled(true);
        p.setGroupId(groupId);
        request.setData(p);
        httpEngine.enqueue(categoryServer.getNewClassEvaluateMedal(groupId), getContext(), request, this, listener);
    }

    /**
     * 删除课程分类接口
     */
    public void requestDeleteCourseCategory(String userId, String categoryId, String action, Response.ResponseListener listener) {
        // The category id and action travel in a CourseInfo inside a CourseDetailResp body;
        // request 1303 is not cached.
        Request request = new Request();
        request.setRequestId(1303);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        request.setData(p);
        CourseDetailResp.CourseInfo courseInfo = new CourseDetailResp.CourseInfo();
        courseInfo.setCategoryId(categoryId);
        courseInfo.setAction(action);
        CourseDetailResp courseDetailResp = new CourseDetailResp();
        courseDetailResp.setCourse(courseInfo);
        httpEngine.enqueue(categoryServer.deleteCourseCatagpry(courseDetailResp), getContext(), request, this, listener);
    }

    /**
     * 获取默认的执行人
     */
    public void requestDefaultExecuters(String id, String groupId, String appCategoryResp, Response.ResponseListener listener) {
        // id is recorded as userId. groupId and appCategoryResp become the query keys groupId and
        // appCategoryId when non-empty; request 1315 is not cached.
        Request request = new Request();
        request.setRequestId(1315);
        CategoryParams p = new CategoryParams();
        p.setUserId(id);
        p.setGroupId(groupId);
        p.setEnabled(false);
        request.setData(p);
        Map<String, String> queryMap = new HashMap<>();
        if(!StringUtils.isEmpty(groupId)) {
            queryMap.put("groupId", groupId);
        }
        if(!StringUtils.isEmpty(appCategoryResp)) {
            queryMap.put("appCategoryId",appCategoryResp);
        }
        httpEngine.enqueue(categoryServer.getDefaultExecuters(queryMap), getContext(), request, this, listener);
    }

    /**
     * 获取场馆列表
     */
    public void requestClassroomPlaceList(String userId, String groupId, String schoolId, Response.ResponseListener listener) {
        // Uses 1280 with enabled false, so onResponse skips caching the reply. schoolId reaches
        // the query only when non-empty.
        Request request = new Request();
        request.setRequestId(1280);
        CategoryParams p = new CategoryParams();
        p.setUserId(userId);
        p.setGroupId(groupId);
        p.setEnabled(false);
        request.setData(p);
        Map<String, String> queryMap = new HashMap<>();
        if(!StringUtils.isEmpty(schoolId)) {
            queryMap.put("schoolId", schoolId);
        }
        httpEngine.enqueue(categoryServer.getClassroomPlaceList(queryMap), getContext(), request, this, listener);

    }

    @Override
    public void onResponse(Response response) {
        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
            case 1280:
            case 1281:
            case 1282:
            case 1285:
            case 1286:
            case 1287:
            case 1288:
            case 1289:
            case 1290:
            case 1291:
            case 1292:
            case 1293:
            case 1294:
            // The whole group shares one rule: enabled must be true, the code must be 1, and at
            // least one of getCategorys() or getCategories() must be non-empty. Example: an empty
            // categorys with two entries in categories still reaches the save, while both empty
            // breaks out.
            case 1299: {
                CategoryResp value = (CategoryResp) response.getData();
                CategoryParams requestParams = (CategoryParams) r.getData();
                if (requestParams.isEnabled() && value != null && value.getCode() == 1) {
                    ArrayList<CategoryResp.Category> categorys = value.getCategorys();
                    if (categorys == null || categorys.isEmpty()) {
                        ArrayList<CategoryResp.Category> categories = value.getCategories();
                        if (categories == null || categories.isEmpty()) {
                            break;
                        }
                    }
                    String userId = requestParams.getUserId();
                    String groupId = requestParams.getGroupId();
                    String type = requestParams.getType();
                    String range = requestParams.getRange();
                    String versionId = requestParams.getVersionId();
                    // All eight CategoryParams fields feed the name here, so two 1280 requests
                    // that differ only in groupId land in different entries.
                    String fileName = buildCategoryFileName(userId, groupId, requestParams.getParentId(), type, range, versionId,requestParams.getSubjectId(), requestParams.getMaterialType());
                    Utility.saveContentToCache(getContext(), userId, fileName, value);
                }
            } break;
            case 1295:{
                CategoryResp categoryResp = (CategoryResp) response.getData();
                CategoryParams requestParams = (CategoryParams) r.getData();
                if(categoryResp!=null && categoryResp.getCode() == 1){
                    ArrayList<CategoryResp.Category> categorys = categoryResp.getCategorys();
                    // This case ignores enabled and names the entry by userId alone, so every 1295
                    // reply for a user maps to the same name.
                    if(categorys == null || categorys.isEmpty()) break;

                    String userId = requestParams.getUserId();
                    String fileName = buildCategoryFileName(userId, null, null, null, null, null,null,null);
                    Utility.saveContentToCache(getContext(), userId, fileName, categoryResp);

                }
            } break;
            case 1296:{
                CategoryResp categoryResp = (CategoryResp) response.getData();
                CategoryParams requestParams = (CategoryParams) r.getData();
                if(categoryResp!=null && categoryResp.getCode() == 1) {
                    // This case checks the campus list rather than the categories; the name adds
                    // groupId and parentId to userId.
                    List<CategoryResp.CampusInfo> campusInfoList = categoryResp.getCampus();
                    if(campusInfoList == null || campusInfoList.isEmpty()) break;

                    String userId = requestParams.getUserId();
                    String fileName = buildCategoryFileName(userId, requestParams.getGroupId(), requestParams.getParentId(), null, null, null,null,null);
                    Utility.saveContentToCache(getContext(), userId, fileName, categoryResp);
                }
            } break;
            case 1297: {
                AppraisalReport categoryResp = (AppraisalReport) response.getData();
                CategoryParams requestParams = (CategoryParams) r.getData();
                // No list is checked here: any code-1 AppraisalReport is saved under userId,
                // groupId and materialType.
                if (categoryResp != null && categoryResp.getCode() == 1) {
                    String groupId = requestParams.getGroupId();
                    String userId = requestParams.getUserId();
                    String fileName = buildCategoryFileName(userId, groupId, null, null, null, null,null, requestParams.getMaterialType());
                    Utility.saveContentToCache(getContext(), userId, fileName, categoryResp);
                }
            }break;
            case 1300: {
                CategoryResp categoryResp = (CategoryResp) response.getData();
                CategoryParams requestParams = (CategoryParams) r.getData();
                // Neither enabled nor any list is checked; the name is userId, groupId and
                // versionId.
                if (categoryResp != null && categoryResp.getCode() == 1) {
                    String userId = requestParams.getUserId();
                    String fileName = buildCategoryFileName(userId, requestParams.getGroupId(), null, null, null, requestParams.getVersionId(),null,null);
                    Utility.saveContentToCache(getContext(), userId, fileName, categoryResp);
                }
            } break;
            case 1301: {
                ExamInfoResp examInfoResp = (ExamInfoResp) response.getData();
                CategoryParams params = (CategoryParams) r.getData();
                if(examInfoResp == null||examInfoResp.getCode() != 1){
                    break;
                }
                // userId is left out of the name but still given to saveContentToCache, so the
                // entry is named by groupId and versionId only.
                String fileName = buildCategoryFileName(null, params.getGroupId(), null, null, null, params.getVersionId(),null,null);
                Utility.saveContentToCache(getContext(), params.getUserId(), fileName, examInfoResp);
            } break;
            case 1302:{
                ScheduleTimesResp scheduleTimesResp = (ScheduleTimesResp) response.getData();
                // The reply check runs before the enabled check, but both must pass. The ""
                // arguments below are skipped by buildCategoryFileName just as null is.
                if (scheduleTimesResp == null || scheduleTimesResp.getCode() != 1)
                    break;
                CategoryParams scheduleTimesLevelParams = (CategoryParams) r.getData();
                if (scheduleTimesLevelParams.isEnabled()) {
                    String userId = scheduleTimesLevelParams.getUserId();
                    String fileName = buildCategoryFileName(userId, scheduleTimesLevelParams.getGroupId(), "", scheduleTimesLevelParams.getType(), "", "", "","");
                    Utility.saveContentToCache(getContext(), userId, fileName, scheduleTimesResp);
                }
            } break;
            case 1307: {
                GradeSettings value = (GradeSettings) response.getData();
                CategoryParams requestParams = (CategoryParams) r.getData();
                // enabled is tested before the reply here; both must hold, and the name uses type
                // and materialType as well as userId and groupId.
                if (requestParams.isEnabled()) {
                    if (value != null && value.getCode() == 1) {
                        String userId = requestParams.getUserId();
                        String fileName = buildCategoryFileName(userId, requestParams.getGroupId(), null, requestParams.getType(), null, null,null,requestParams.getMaterialType());
                        Utility.saveContentToCache(getContext(), userId, fileName, value);
                    }
                }
            } break;
            case 1309:{
                MediaListResp mediaListResp = (MediaListResp) response.getData();
                CategoryParams nclCategoryParams = (CategoryParams) r.getData();
                // Both enabled and a code-1 reply are needed. The name has no page part, so every
                // page of music shares one entry.
                if (nclCategoryParams.isEnabled()) {
                    if (mediaListResp == null || mediaListResp.getCode() != 1)
                        break;
                    String userId = nclCategoryParams.getUserId();
                    String fileName = buildCategoryFileName(userId, nclCategoryParams.getGroupId(), null, nclCategoryParams.getType(), null, null,null,null);
                    Utility.saveContentToCache(getContext(), userId, fileName, mediaListResp);
                }
            }

                break;
            case 1310:{
                CategoryResp categoryResp = (CategoryResp) response.getData();

                CategoryParams requestParams = (CategoryParams) r.getData();
                if(categoryResp != null && categoryResp.getCode() == 1){
                    // approveFroms is read as a field directly rather than through a getter; an
                    // empty or null list stops the save.
                    List<CategoryResp.Category> subTypeList = categoryResp.approveFroms;
                    if(subTypeList == null || subTypeList.isEmpty())break;

                    String userId = requestParams.getUserId();
                    String fileName = buildCategoryFileName(userId, requestParams.getGroupId(), null, null, null, null,null,null);
                    Utility.saveContentToCache(getContext(), userId, fileName, categoryResp);
                }
            }break;
            case 1313:{
                GroupVersionResp groupVersionResp = (GroupVersionResp) response.getData();
                CategoryParams requestParams = (CategoryParams) r.getData();
                // Any code-1 GroupVersionResp is saved under userId, groupId and versionId,
                // whatever enabled says.
                if(groupVersionResp!=null&&groupVersionResp.getCode() == 1){
                    String userId = requestParams.getUserId();

                    String fileName = buildCategoryFileName(userId, requestParams.getGroupId(), null, null, null, requestParams.getVersionId(),null,null);
                    Utility.saveContentToCache(getContext(), userId, fileName, groupVersionResp);
                }
            } break;
            case 1314:{
                CategoryResp categoryResp = (CategoryResp) response.getData();
                CategoryParams requestParams = (CategoryParams) r.getData();
                if(categoryResp != null && categoryResp.getCode() == 1){
                    boolean flag = Utility.isEmpty((Collection<?>) categoryResp.getCategorys());
                    if(!flag){
                        String userId = requestParams.getUserId();
                        // materialType fills the type slot, so the entry is named by userId,
                        // groupId and t_ plus materialType.
                        String fileName = buildCategoryFileName(userId,requestParams.getGroupId(), null, requestParams.getMaterialType(), null, null,null,null);
                        Utility.saveContentToCache(getContext(), userId, fileName, categoryResp);
                    }
                }
            }break;
            case 1317: {
                CategoryTreeResp mediaListResp = (CategoryTreeResp) response.getData();
                CategoryParams nclCategoryParams = (CategoryParams) r.getData();
                // Both enabled and a code-1 reply are needed; the "" arguments add nothing to the
                // name.
                if (nclCategoryParams.isEnabled()) {
                    if (mediaListResp == null || mediaListResp.getCode() != 1)
                        break;
                    String userId = nclCategoryParams.getUserId();
                    String fileName = buildCategoryFileName(userId, nclCategoryParams.getGroupId(), "", nclCategoryParams.getType(), "", "", "","");
                    Utility.saveContentToCache(getContext(), userId, fileName, mediaListResp);
                }

            }
            break;
            case 1319:{
                ContractDetail categoryResp = (ContractDetail) response.getData();
                CategoryParams requestParams = (CategoryParams) r.getData();
                if(categoryResp != null && categoryResp.getCode() == 1 ){
                    if(requestParams.isEnabled()){
                        List<ContractDetail.ContractProduct> productManages = categoryResp.getProductManages();
                        // A reply with no products is not saved; like the main category group, all
                        // eight params fields go into the name.
                        if(Utility.isEmpty((Collection<?>) productManages)){break;}
                        String userId = requestParams.getUserId();
                        String fileName = buildCategoryFileName(userId, requestParams.getGroupId(), requestParams.getParentId(), requestParams.getType(), requestParams.getRange(), requestParams.getVersionId(),requestParams.getSubjectId(),requestParams.getMaterialType());
                        Utility.saveContentToCache(getContext(), userId, fileName, categoryResp);
                    }
                }
            }break;
            case 1320: {
                CategoryResp value1 = (CategoryResp) response.getData();
                CategoryParams nclCategoryParams = (CategoryParams) r.getData();
                if (value1 != null && value1.getCode() == 1) {
                    // Saved whatever enabled says, as long as the category list is non-empty; the
                    // name ends in the mt_ part.
                    if (!Utility.isEmpty((Collection<?>) value1.getCategorys())) {
                        String userId = nclCategoryParams.getUserId();
                        String fileName = buildCategoryFileName(userId, nclCategoryParams.getGroupId(), null, null, null, null,null,nclCategoryParams.getMaterialType());
                        Utility.saveContentToCache(getContext(), userId, fileName, value1);
                    }
                }
            } break;
            default:
                break;
        }
    }

    /**
     * Request-side record of a query, kept as the Request's data so that onResponse can rebuild
     * the cache name. As an inner class, each instance holds a reference to the CategoryLogic that
     * created it. Several methods store one value in a differently named field, for example type
     * as materialType, which changes the tag in the cache name.
     */
    public class CategoryParams{
        private String userId;
        private String type;
        private String parentId;
        private String range;
        private String groupId;
        private String versionId;
        private String subjectId;
        private String materialType;

        /**
         * Starts true, so a request that never calls setEnabled is cached by cases that test this
         * flag. Cases 1295, 1296, 1297, 1300, 1301, 1310, 1313, 1314 and 1320 never test it.
         */
        private boolean enabled = true;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        /**
         * 是否使用缓存
         * @param enabled
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getRange() {
            return range;
        }

        public void setRange(String range) {
            this.range = range;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }

        public String getVersionId() {
            return versionId;
        }

        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public void setMaterialType(String materialType) {
            this.materialType = materialType;
        }

        public String getMaterialType() {
            return materialType;
        }
    }


    /** The user's research record count per top category (request 9746, a CategoryResp). */
    public void getCategoryCounts(String userId, Response.ResponseListener listener) {
        // The one-argument form is the null-parentId case of the overload below.
        getCategoryCounts(userId, null, listener);
    }

    /** The user's research record count per category below parentId (request 9746). */
    public void getCategoryCounts(String userId, String parentId, Response.ResponseListener listener) {
        enqueueCall(categoryServer.getResearchCounts(userId, parentId), 9746, null, listener);
    }

    /** The book categories at url (request 7955, a CategoryData). */
    public void requestBookCategories(String url, Response.ResponseListener listener) {
        enqueueCall(categoryServer.getBookCategories(url), 7955, null, listener);
    }

    /** The category list at a full address (request 1318, answered by a CategoryResp). */
    public void request(String url, Response.ResponseListener listener) {
        // The url is kept as the request data. onResponse has no 1318 case, so this String is
        // never cast to CategoryParams.
        Request request = new Request();
        request.setRequestId(1318);
        request.setData(url);
        httpEngine.enqueue(categoryServer.getCategoriesByUrl(url), getContext(), request, this, listener);
    }

    /** A student's weekly review (request 1339): by msgId, or by school and startDate to endDate. */
    public void getWeeklyReview(Long userId, String msgId, String schoolId, String startDate, String endDate,
                                Response.ResponseListener listener) {
        enqueueCall(categoryServer.getWeeklyReview(userId, msgId, schoolId, startDate, endDate), 1339, null, listener);
    }

    /** The students' reviews of a weekly review message (request 1340): by msgId, or by school and period. */
    public void getWeeklyReviewList(String msgId, String schoolId, String startDate, String endDate,
                                    Response.ResponseListener listener) {
        enqueueCall(categoryServer.getWeeklyReviewList(msgId, schoolId, startDate, endDate), 1340, null, listener);
    }

    /** Saves one student's weekly review of a message (request 1341). */
    public void saveWeeklyReview(Long userId, String msgId, cn.soldalix.groups.logic.transport.data.WeeklyReviewResp.Profile profile,
                                 Response.ResponseListener listener) {
        enqueueCall(categoryServer.saveWeeklyReview(userId, msgId, profile), 1341, null, listener);
    }

    /** The asset paths of the school's assets app. */
    interface AssetsServer {
        @retrofit2.http.GET("/business/assets/type/list")
        retrofit2.Call<CategoryResp> getAssetTypes(@retrofit2.http.QueryMap Map<String, String> options);

        @retrofit2.http.GET("/business/assets/inventory/list")
        retrofit2.Call<cn.soldalix.groups.logic.transport.data.BorrowList> getInventories(
                @retrofit2.http.QueryMap Map<String, String> options);

        @retrofit2.http.GET("/business/assets/borrow/inventory/{msgId}")
        retrofit2.Call<cn.soldalix.groups.logic.transport.data.BorrowList> getBorrowInventories(
                @retrofit2.http.Path("msgId") String msgId, @retrofit2.http.Query("groupId") String groupId);
    }

    /**
     * Null until the first assets call; assetsServer() creates it then and reuses it afterwards.
     */
    private AssetsServer assetsServer;

    private AssetsServer assetsServer() {
        if (assetsServer == null) {
            assetsServer = createServer(AssetsServer.class);
        }
        return assetsServer;
    }

    /** The entries of options that have a value. */
    private static Map<String, String> setValues(Map<String, String> options) {
        // Returns a fresh HashMap, so options itself is left unchanged. Example: {groupId=5,
        // asseType=null} gives {groupId=5}.
        Map<String, String> query = new HashMap<String, String>();
        for (Map.Entry<String, String> e : options.entrySet()) {
            if (e.getValue() != null) {
                query.put(e.getKey(), e.getValue());
            }
        }
        return query;
    }

    /** The asset types matching options (groupId, asseType ...), request 1334. */
    public void queryAssetTypes(String userId, Map<String, String> options, Response.ResponseListener listener) {
        // Shares id 1334 with loadAssetTypes, so a listener cannot tell the two replies apart by
        // id. No cache key is given.
        enqueueCall(assetsServer().getAssetTypes(setValues(options)), 1334, null, listener);
    }

    /** All asset types of a school (request 1334). */
    public void loadAssetTypes(String userId, String groupId, Response.ResponseListener listener) {
        Map<String, String> query = new HashMap<String, String>();
        // A null groupId becomes an empty string, so the map never holds a null value and always
        // has the groupId key.
        query.put("groupId", groupId == null ? "" : groupId);
        enqueueCall(assetsServer().getAssetTypes(query), 1334, null, listener);
    }

    /** The inventories, by category, of the assets matching options (groupId, asseType), request 1335 (a BorrowList). */
    public void queryAssetInventories(String userId, Map<String, String> options, Response.ResponseListener listener) {
        // Request 1335 filters options through setValues like queryAssetTypes, and no cache key is
        // given.
        enqueueCall(assetsServer().getInventories(setValues(options)), 1335, null, listener);
    }

    /** The inventories, by model, that a borrow message asks for (request 1337, a BorrowList). */
    public void loadBorrowInventories(String groupId, String msgId, Response.ResponseListener listener) {
        // The interface takes msgId first, so the arguments are swapped here. Request 1337 has no
        // cache key.
        enqueueCall(assetsServer().getBorrowInventories(msgId, groupId), 1337, null, listener);
    }
}
