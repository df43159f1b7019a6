package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupScreenList;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 大屏幕接口集合
 */
public interface VScreenServer {

    /**
     * 获取智慧校园中的个人大屏设备列表
     *
     * @return
     */
    @GET("/rest/vscreen/count.json")
    Call<GroupScreenList> getVScreenCountBySchoolGroupNumber(@Query("groupId") String groupNumber);


    /**
     * 获取指定父组织下的用户拥有的组织-大屏设备
     *
     * @param groupNumber
     * @return
     */
    @GET("/rest/vscreen/schoolScreens/{group_number}.json")
    Call<GroupScreenList> getVScreenListBySchoolId(@Path("group_number") String groupNumber);

    /**
     * 发送巡查界面尺寸信息
     *
     * @return
     */
    @POST("/rest/vscreen/inspection.json")
    Call<BaseResp> inspecte(@Body ArrayList<GroupScreenList.GroupScreen> list);


}
