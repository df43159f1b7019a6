/*
 * Sends class, campus, member, medal-ranking and graduate-class requests through a Retrofit
 * ClassManagerServer and saves or caches successful results. Each request method tags a Request
 * with an id from 2049 to 2072 and attaches what onResponse will need, such as a group id String,
 * ClassRef, StatisticsTarget, JoinRequest or ClassMemberRequest. It then enqueues the call on
 * httpEngine with this object and the caller's listener. onResponse switches on the id:
 * member-changing ids save group info under a shared lock, notify and broadcast locally, while
 * list queries store results in the cache under keys from the static key builders. Ids 2052, 2057,
 * 2069, 2070, 2071 and 2072 have no case, so this class does no post-processing for them.
 */
package cn.soldalix.groups.extend.school.logic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.extend.school.model.SchoolListResponse;
import cn.soldalix.groups.extend.school.model.UserData;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.ServiceRequestBase;
import cn.soldalix.groups.logic.api.ClassManagerServer;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.ItemStatisticsResp;
import cn.soldalix.groups.logic.transport.data.RankingResp;
import cn.soldalix.groups.logic.transport.data.StatisticsResponse;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import retrofit2.Call;

/**
 * 班级相关请求处理类.
 */
public class SchoolClassLogic extends ServiceRequestBase implements Response.ResponseListener
{


    /**
     * Static, so saveGroupInfosDefault calls from every instance of this class are serialized.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();

    /**
     * Created through createServer in the constructor and used by every request method.
     */
    private ClassManagerServer server;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public SchoolClassLogic(Context context) {
        super(context);
        server = createServer(ClassManagerServer.class);
    }




    /**
     * 查询校区列表
     *
     * @param listener 请求结果的监听器
     */
    public Call<GroupResp> queryCampus(String schoolId, Response.ResponseListener listener) {

        Request jor = new Request();
        // The school id is attached, but onResponse has no case for 2052.
        jor.setRequestId(2052);
        jor.setData(schoolId);
        Call<GroupResp> call = server.queryCampusBySchoolId(schoolId);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
        return call;
    }

    /**
     * 创建班级，此处只是提交数据给到服务器
     *
     * @param members 被修改的数据
     * @param listener 请求结果的监听器
     */
    public void modifyClass(ArrayList<UserData.UserInfo> members, String groupId, Response.ResponseListener listener) {
        // Id 2049 makes onResponse send the ADD_GROUP broadcast and save the returned groups.
        modifyClassMembers(2049, members, groupId, listener);
    }

    /**
     * 修改班级成员。
     *
     * @param requestId 请求ID
     * @param members 被修改的数据
     * @param listener 请求结果的监听器
     */
    public void modifyClassMembers(int requestId, ArrayList<UserData.UserInfo> members, String groupId, Response.ResponseListener listener) {
        Request jor = new Request();
        // The caller chooses the id. For ids in the 2049/2053/2056/2059 branch of onResponse, the
        // data must be the String group id, which it is here.
        jor.setRequestId(requestId);
        jor.setData(groupId);
        UserData.RelationList relationList = new UserData.RelationList();
        relationList.setRelations(members);
        // Shares the modifyClass endpoint with modifyClass; only the request id differs.
        Call<GroupResp> call = server.modifyClass(relationList);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
    }



    /**
     * 新增members
     */
    public void addPersons(ArrayList<UserData.UserInfo> members,String type, Response.ResponseListener listener){
        Request jor = new Request();
        jor.setRequestId(2057);
        // The type is attached, but 2057 has no case in onResponse, so the result only reaches the
        // caller's listener.
        jor.setData(type);
        UserData.RelationArray relationArray = new UserData.RelationArray();
        relationArray.setRelations(members);
        Call<GroupResp> call = server.addPersons(relationArray);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
    }



    /**
     * 根据班级ID获取学生数据
     *
     * @param classId 班级id
     * @param listener 请求结果的监听器
     */
    public void queryClassMembersByType(String classId, String type, String dataKey, long lastUpdateTime, String userId, Response.ResponseListener listener) {
        Request jor = new Request();
        jor.setRequestId(2054);
        SchoolListResponse.ClassRef classRef = new SchoolListResponse.ClassRef();
        classRef.setClassId(classId);
        classRef.setType(type);
        // classId, type and userId are stored so that the 2054 branch can rebuild the hyphenKey
        // cache key.
        classRef.setUserId(userId);
        jor.setData(classRef);
        Map<String, String> param = new HashMap<String, String>();
        // ts is always sent. The "type" query parameter carries dataKey, not the type argument,
        // and is added only when dataKey is not empty.
        param.put("ts", String.valueOf(lastUpdateTime));
        if(!StringUtils.isEmpty(dataKey)){
            param.put("type", dataKey);
        }
        Call<GroupResp> call = server.queryClassMembersByType(classId, param);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
    }

    /**
     * 修改用户信息。
     */
    public void modifyUserInfos(ArrayList<UserData.UserInfo> members, String type, String groupId, Response.ResponseListener listener) {
        Request jor = new Request();
        jor.setRequestId(2055);
        // The 2055 branch casts the data to ClassMemberRequest. A type of "16" there marks a
        // teacher class.
        ClassMemberRequest classMemberRequest = new ClassMemberRequest();
        classMemberRequest.setType(type);
        classMemberRequest.setGroupId(groupId);
        jor.setData(classMemberRequest);
        UserData.RelationList relationList = new UserData.RelationList();
        relationList.setRelations(members);
        Call<GroupResp> call = server.modifyUserInfos(relationList);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
    }

    /**
     * 根据用户ID获取用户信息
     *
     * @param userId 用户id
     * @param listener 请求结果的监听器
     */
    public void queryUserInfo(String userId, String userIdParam, String dataKey, Response.ResponseListener listener) {
      Request jor = new Request();
      jor.setRequestId(2056);
      // userId is the value onResponse reads back as the group id for saving, while userIdParam is
      // what the server receives.
      jor.setData(userId);
        Call<GroupResp> call = server.queryUserInfo(userIdParam,dataKey);
      httpEngine.enqueue(call, getContext(), jor, this, listener);
    }





    /**
     * 学生批量加入班级
     */
    public void joinClass(ArrayList<UserData.UserInfo> members, String groupId, Response.ResponseListener listener) {
        Request jor = new Request();
        jor.setRequestId(2053);
        // Id 2053 is handled like 2049: ADD_GROUP broadcast and a group save under the lock.
        jor.setData(groupId);
        UserData.RelationList relationList = new UserData.RelationList();
        relationList.setRelations(members);
        Call<GroupResp> call = server.joinClass(relationList);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
    }

    public static String collegeKey(String classId, String userId) {
        // collegeKey("c1", "u1") yields "model_college_c1_u1". onResponse calls it with the
        // student id first and the class id second.
        return String.format("model_college_%1$s_%2$s", classId, userId);
    }

    public static String hyphenKey(String userId, String classId, String type){
        // hyphenKey("u1", "c1", "2") yields "u1-c1-2", the cache key for a class member list.
        return String.format("%1$s-%2$s-%3$s", userId, classId, type);
    }



    /**
     * 获取奖牌排行榜
     */
    public void getMedalCollege(String userId, String classId, String studentId, String startTime, String endTime, String type, Response.ResponseListener listener) {
        Request jor = new Request();
        jor.setRequestId(2061);
        ItemStatisticsResp.StatisticsTarget statisticsTarget = new ItemStatisticsResp.StatisticsTarget();
        statisticsTarget.setUserId(userId);
        // The class id is kept in groupNumber and read back by the 2061 branch to build the
        // collegeKey.
        statisticsTarget.setGroupNumber(classId);
        statisticsTarget.setStudentId(studentId);
        jor.setData(statisticsTarget);
        Map<String, String> param = new HashMap<String, String>();
        // Each of the three time filters is sent only when it is not empty, so an empty map means
        // no filtering.
        if (!StringUtils.isEmpty(startTime)) {
            param.put("startTime", startTime);
        }
        if (!StringUtils.isEmpty(endTime)) {
            param.put("endTime", endTime);
        }
        if(!StringUtils.isEmpty(type)){
            param.put("timeType",type);
        }
        Call<ItemStatisticsResp> call = server.getMedalCollege(classId, studentId, param);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
    }



    /**
     * 班干部批量设置
     */
    public void addGroupLeader(GroupResp resp, Response.ResponseListener listener){

        Request jor = new Request();
        jor.setRequestId(2069);
        // No data is attached and 2069 has no case in onResponse, so only the caller's listener
        // sees the result.
        Call<GroupResp> call = server.addGroupLeader(resp);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
    }


    /**
     * 根据老师ID查询所有班级数据
     */
    public void getTeacherClassGroup(String userId, String classId, String dataKey, Response.ResponseListener listener) {
        Request jor = new Request();
        jor.setRequestId(2062);
        ItemStatisticsResp.StatisticsTarget statisticsTarget = new ItemStatisticsResp.StatisticsTarget();
        statisticsTarget.setUserId(userId);
        // The fields are repurposed: dataKey goes into groupNumber and classId into studentId. The
        // 2062 branch reads them back into teacherClassGroupKey.
        statisticsTarget.setGroupNumber(dataKey);
        statisticsTarget.setStudentId(classId);
        jor.setData(statisticsTarget);
        Call<RankingResp> call = server.getTeacherClassGroup(dataKey, classId);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
    }

    public static String teacherClassGroupKey(String userId, String teacherId, String classId) {
        // In the 2062 branch, user "u1", classId "c9" and dataKey "k" yield
        // "teacher_class_group_u1_c9_k".
        return String.format("teacher_class_group_%s_%s_%s", userId, teacherId, classId);
    }


    /**
     * 根据userId获取所有可以使用的班级数据
     */
    public void getUserTeacherClassGroup(String userId, String classId, Response.ResponseListener listener) {
        Request jor = new Request();
        jor.setRequestId(2063);
        ItemStatisticsResp.StatisticsTarget statisticsTarget = new ItemStatisticsResp.StatisticsTarget();
        statisticsTarget.setUserId(userId);
        statisticsTarget.setGroupNumber(classId);
        jor.setData(statisticsTarget);
        // Only classId is sent; userId is kept solely to build the cache key.
        Call<GroupResp> call = server.getUserTeacherClassGroup(classId);
        httpEngine.enqueue(call, getContext(), jor, this, listener);

    }

    public static String userTeacherClassGroupKey(String userId, String classId) {
        return String.format("user_teacher_class_group_%s_%s", userId, classId);
    }



    /**
     * 获取作业答题的学生列表
     *
     * @param userId 用户的uid
     * @param classId  班级ID
     * @param listener   请求结果的监听器
     */
    public void getHomeWorkStudentList(String userId, String classId, Response.ResponseListener listener) {
        Request jor = new Request();
        jor.setRequestId(2064);
        SchoolListResponse.ClassRef classRef = new SchoolListResponse.ClassRef();
        classRef.setClassId(classId);
        classRef.setUserId(userId);
        jor.setData(classRef);
        // userId is kept in the ClassRef only for the homeworkStudentKey cache key.
        Call<GroupResp> call = server.getHomeWorkStudentList(classId);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
    }

    public static String homeworkStudentKey(String userId,String childId) {
        // The 2064 branch passes the class id as childId, for example "homework_student_u1_c1".
        return String.format("homework_student_%s_%s", userId, childId);
    }


    /**
     * 获取某一年的毕业班级数据
     */
    public void getGraduateClassByYearList(String userId, String schoolId, String year, long lastUpdateTime, Response.ResponseListener listener) {
        Request jor = new Request();
        jor.setRequestId(2068);
        UserData.JoinRequest joinRequest = new UserData.JoinRequest();
        joinRequest.setSchoolId(schoolId);
        joinRequest.setUserId(userId);
        // The year is both sent to the server and kept here, so each year is cached under its own
        // graduateClassYearKey.
        joinRequest.setYear(year);
        jor.setData(joinRequest);
        Call<GroupResp> call = server.getGraduateClassByYearList(schoolId, year,lastUpdateTime);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
    }

    public static String graduateClassYearKey(String userId, String schoolId,String year) {
        // Example: user "u1", school "s1", year "2019" yields
        // "get_graduate_class_year_u1_s1_2019".
        return String.format("get_graduate_class_year_%s_%s_%s", userId, schoolId,year);
    }


    /**
     * 获取历届班级数据
     */
    public void getGraduateClassList(String userId, String schoolId, long lastUpdateTime, Response.ResponseListener listener) {
        Request jor = new Request();
        jor.setRequestId(2066);
        UserData.JoinRequest joinRequest = new UserData.JoinRequest();
        joinRequest.setSchoolId(schoolId);
        joinRequest.setUserId(userId);
        jor.setData(joinRequest);
        // Unlike the by-year query, no year is attached, so the result is cached under
        // graduateClassKey.
        Call<GroupResp> call = server.getGraduateClassList(schoolId, lastUpdateTime);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
    }

    public static String graduateClassKey(String userId, String schoolId) {
        return String.format("get_graduate_class_%s_%s", userId, schoolId);
    }




    /**
     * 获取班级奖牌排行
     *
     * @param type 时间类型
     */
    public void getNewMedalCollege(String userId, String classId, String studentId, String startTime, String endTime, String type, Response.ResponseListener listener) {
        Request jor = new Request();
        jor.setRequestId(2070);
        ItemStatisticsResp.StatisticsTarget statisticsTarget = new ItemStatisticsResp.StatisticsTarget();
        statisticsTarget.setUserId(userId);
        statisticsTarget.setGroupNumber(classId);
        statisticsTarget.setStudentId(studentId);
        jor.setData(statisticsTarget);
        Map<String, String> param = new HashMap<String, String>();
        if (!StringUtils.isEmpty(startTime)) {
            param.put("startTime", startTime);
        }
        if (!StringUtils.isEmpty(endTime)) {
            param.put("endTime", endTime);
        }
        if(!StringUtils.isEmpty(type)){
            param.put("timeType",type);
        }
        // Uses isNotBlank rather than isEmpty, so a studentId of only whitespace is not sent as
        // userId.
        if (StringUtils.isNotBlank(studentId)) {
            param.put("userId", studentId);
        }
        // 2070 has no case in onResponse, so nothing is cached by this class.
        Call<StatisticsResponse> call = server.getNewMedalCollege(classId, param);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
    }



    /**
     * 查询用户所在学校的班级列表
     */
    public void getSchoolClassList(String userId, String schoolId, Response.ResponseListener listener) {
        Request jor = new Request();
        jor.setRequestId(2071);
        // No data is attached and 2071 has no case in onResponse.
        Call<GroupResp> call = server.getSchoolClassList(userId, schoolId);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
    }

    /**
     * 根据老师ID查询所有班级数据
     *
     * @param listener
     */
    public void getClassGroupList(String userId, String dataKey, String parentId, Response.ResponseListener listener) {
        Request jor = new Request();
        UserData.JoinRequest request = new UserData.JoinRequest();
        request.setUserId(userId);
        request.setParentId(parentId);
        jor.setRequestId(2060);
        jor.setData(request);
        // Only dataKey is sent. parentId is kept for the 2060 branch, which passes it to
        // saveGroupInfos as its key.
        Call<GroupResp> call = server.getClassGroupList(dataKey);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
    }




    /**
     * 根据雇员学校集ID获取群ID
     */
    public void queryGroupBySchoolGroupId(String schookGroupId, Response.ResponseListener listener) {
        Request jor = new Request();
        jor.setRequestId(2072);
        // 2072 has no case in onResponse, so the result reaches only the caller's listener.
        Call<GroupResp> call = server.queryGroupBySchoolGroupId(schookGroupId);
        httpEngine.enqueue(call, getContext(), jor, this, listener);
    }







    @Override
    public void onResponse(Response response) {
        Request jor = response.getRequestInfo();
        int requestId = jor.getRequestId();
        // Each case recovers its context from the Request data set by the matching method, so the
        // cast types must match what that method attached.
        switch (requestId) {
            case 2049:
            case 2053:
            case 2055:
            case 2056:
            case 2059: {
                GroupResp response1 = (GroupResp) response.getData();
                // Code 1 is success; a null or failed response skips both the broadcast and the
                // save.
                if (response1 != null && response1.getCode() == 1) {
                    Intent intent = null;
                    // The ADD_GROUP intent is always sent for these ids, but group_id is added
                    // only when the first group has status "1" and a non-null id.
                    if (requestId == 2049
                        || requestId == 2053 ) {
                        List<GroupInfo> groupInfos = response1.getGroups();
                        intent = new Intent("cn.soldalix.yjl.ly.action.ADD_GROUP");
                        if (groupInfos != null && !groupInfos.isEmpty()) {
                            GroupInfo groupInfo = groupInfos.get(0);
                            if ("1".equals(groupInfo.getStatus()) && groupInfo.getId() != null) {
                                intent.putExtra("group_id", String.valueOf(groupInfo.getId()));
                            }
                        }
                    }
                    // 2055 sends EDIT_PERSON_INFO. 2056 and 2059 leave intent null and send no
                    // broadcast.
                    if(requestId == 2055) {
                        intent = new Intent("cn.soldalix.yjl.ly.action.EDIT_PERSON_INFO");
                    }
                    //修改家长信息，添加关系
                    if( 2056 == requestId){
                        List<GroupRelationInfo> relationss = response1.getRelations();
                        if(relationss != null && !relationss.isEmpty()){
                            GroupRelationInfo relation = relationss.get(0);
                            String pid = relation.getUserId();
                            // If the first relation has user type "3", its user id becomes the
                            // parent id of every later relation. Relations [A(type 3), B, C] give
                            // B and C the parent id A before saving.
                            if ("3".equals(relation.getUserType())){
                                if(relationss.size() > 1){
                                    for (int i=1; i < relationss.size();i++){
                                        GroupRelationInfo  relation2 = relationss.get(i);
                                        relation2.setParentId(pid);
                                    }
                                }
                            }
                        }
                    }
                    if (intent != null) {
                        sendLocalBroadcast(getContext(), intent);
                    }
                    ClassMemberRequest classMemberRequest = null;
                    String groupId = null;
                    String type = null;
                    // Only 2055 carries a ClassMemberRequest. For the other ids the data is the
                    // group id String and type stays null, so isTeacherClazz is false.
                    if(requestId == 2055){
                        classMemberRequest = (ClassMemberRequest) jor.getData();
                        groupId = classMemberRequest.getGroupId();
                        type = classMemberRequest.getType();
                    } else {
                        groupId = (String) jor.getData();
                    }
                    // Type "16" is passed on as 1, any other type as 0.
                    boolean isTeacherClazz = "16".equals(type);
                    boolean saved;
                    try {
                        // The shared static lock stops concurrent responses from interleaving
                        // their group saves.
                        LOCK.lock();
                        saved = GroupManager.saveGroupInfosDefault(getContext(), response1, groupId, false, false, isTeacherClazz? 1 : 0);
                    } finally {
                        LOCK.unlock();
                    }
                    // Listeners are notified only when saveGroupInfosDefault reports that it saved
                    // something.
                    if (saved) {
                        GroupManager.notifyGroupChanged(getContext(), response1);
                    }
                }
                break;
            }
            case 2054: {
                GroupResp r = (GroupResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    List<GroupRelationInfo> data = r.getRelations();
                    // An empty or null member list is not cached, so an earlier cached list is not
                    // overwritten with nothing.
                    if (data == null || data.isEmpty()) {
                        break;
                    }
                    SchoolListResponse.ClassRef classRef = (SchoolListResponse.ClassRef) jor.getData();
                    String type = classRef.getType();
                    String userId = classRef.getUserId();
                    String hyphenKey = hyphenKey(userId, classRef.getClassId(), type);
                    Utility.saveContentToCache(getContext(), userId, hyphenKey, r);
                }
                break;
            }
            case 2061: {
                ItemStatisticsResp r = (ItemStatisticsResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    ItemStatisticsResp.StatisticsTarget classRef = (ItemStatisticsResp.StatisticsTarget) jor.getData();
                    String userId = classRef.getUserId();
                    String classId = classRef.getGroupNumber();
                    String studentId = classRef.getStudentId();
                    // The arguments are student id then class id, so the key is
                    // "model_college_<studentId>_<classId>".
                    String collegeKey = collegeKey(studentId, classId);
                    Utility.saveContentToCache(getContext(), userId, collegeKey, r);
                }
                break;
            }
            case 2062: {
                RankingResp r = (RankingResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    ItemStatisticsResp.StatisticsTarget classRef = (ItemStatisticsResp.StatisticsTarget) jor.getData();
                    String userId = classRef.getUserId();
                    String classId = classRef.getGroupNumber();
                    String studentId = classRef.getStudentId();
                    // studentId holds the classId argument and classId holds dataKey, reversing
                    // the swap made in getTeacherClassGroup.
                    String collegeKey = teacherClassGroupKey(userId, studentId, classId);
                    Utility.saveContentToCache(getContext(), userId, collegeKey, r);
                }
                break;
            }
            case 2063: {
                GroupResp r = (GroupResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    ItemStatisticsResp.StatisticsTarget classRef = (ItemStatisticsResp.StatisticsTarget) jor.getData();
                    String userId = classRef.getUserId();
                    String classId = classRef.getGroupNumber();
                    String collegeKey = userTeacherClassGroupKey(userId, classId);
                    // The user id is the cache namespace, as in the other cache branches.
                    Utility.saveContentToCache(getContext(), userId, collegeKey, r);
                }
                break;
            }
            case 2064: {
                GroupResp r = (GroupResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    SchoolListResponse.ClassRef classRef = (SchoolListResponse.ClassRef) jor.getData();
                    String userId = classRef.getUserId();
                    String key = homeworkStudentKey(userId,classRef.getClassId());
                    Utility.saveContentToCache(getContext(), userId, key, r);
                }
                break;
            }
            case 2068: {
                GroupResp r = (GroupResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    UserData.JoinRequest classRef = (UserData.JoinRequest) jor.getData();
                    String userId = classRef.getUserId();
                    // Built from the JoinRequest stored by getGraduateClassByYearList.
                    String key = graduateClassYearKey(userId,classRef.getSchoolId(),classRef.getYear());
                    Utility.saveContentToCache(getContext(), userId, key, r);
                }
                break;
            }
            case 2066: {
                GroupResp r = (GroupResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    UserData.JoinRequest classRef = (UserData.JoinRequest) jor.getData();
                    String userId = classRef.getUserId();
                    // Built from the JoinRequest stored by getGraduateClassList; no year is
                    // involved.
                    String key = graduateClassKey(userId,classRef.getSchoolId());
                    Utility.saveContentToCache(getContext(), userId, key, r);
                }
                break;
            }
            case 2060:
                GroupResp r = (GroupResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    UserData.JoinRequest request = (UserData.JoinRequest)jor.getData();
                    String userId = request.getUserId();
                    String key = request.getParentId();
                    // The parentId stored by getClassGroupList is passed as the key argument, and
                    // the user type argument is 0.
                    GroupManager.saveGroupInfos(getContext(), null, r, userId, false, false, 0, null, null, key, null);
                }
                break;
        }

    }


    /**
     * LocalBroadcastManager delivers only to receivers registered in this app process.
     */
    private static void sendLocalBroadcast(Context context, Intent intent){
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }



    /**
     * Non-static inner class that carries type and groupId from modifyUserInfos to the 2055 branch
     * of onResponse.
     */
    public class ClassMemberRequest{

        private String  type;

        private String  groupId;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }



}
