/*
 * Requests screen data for schools and groups through VScreenServer. Each call is queued on
 * httpEngine with a Request carrying a request id, this object as the internal listener, and the
 * caller's listener. onResponse acts only on the count request: when a list with code 1 arrives,
 * it saves it to a cache scoped by the school id under vscreenCountKey for the group. It reads the
 * group number and school id back from the Request data.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VScreenServer;
import cn.soldalix.groups.logic.transport.data.GroupScreenList;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

public class VScreenService extends ServiceRequestBase implements Response.ResponseListener {

    private VScreenServer vScreenServer;

    public VScreenService(Context context) {
        super(context);
        vScreenServer = createServer(VScreenServer.class);
    }

    public void getScreensBySchool(String schoolId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(5632);
        // No data is attached, and onResponse has no case for this id.
        httpEngine.enqueue(vScreenServer.getVScreenListBySchoolId(schoolId), getContext(), request, this, listener);
    }

    public void inspecte(String groupNumber, String schoolId, long screenId, String screensResourceId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(5633);

        // The body is a one-element list. Its entry takes groupNumber as groupId, schoolId as
        // callId, screenId as is, and screensResourceId as type.
        GroupScreenList data = new GroupScreenList();
        GroupScreenList.GroupScreen groupScreen = data.new GroupScreen();
        groupScreen.setGroupId(groupNumber);
        groupScreen.setCallId(schoolId);
        groupScreen.setScreenId(screenId);
        groupScreen.setType(screensResourceId);
        ArrayList<GroupScreenList.GroupScreen> groupScreens = new ArrayList<>();
        groupScreens.add(groupScreen);
        data.setGroupScreens(groupScreens);

        httpEngine.enqueue(vScreenServer.inspecte(groupScreens), getContext(), request, this, listener);
    }

    public void getScreenCountBySchoolGroup(String groupNumber, String schoolId, Response.ResponseListener listener) {
        Request request = new Request();
        // The order {groupNumber, schoolId} is read back by index in onResponse, so both places
        // must change together.
        request.setData(new String[]{groupNumber, schoolId});
        request.setRequestId(5634);

        httpEngine.enqueue(vScreenServer.getVScreenCountBySchoolGroupNumber(groupNumber), getContext(), request, this, listener);
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            case 5634: {
                GroupScreenList screenList = (GroupScreenList) response.getData();
                // A null list or any code other than 1 leaves the cache untouched.
                if (screenList != null && screenList.getCode() == 1) {
                    String[] dataArray = (String[]) request.getData();
                    String groupNumber = dataArray[0];
                    String schoolId = dataArray[1];
                    Utility.saveContentToCache(getContext(), schoolId, vscreenCountKey(groupNumber), screenList);
                }
                break;
            }
        }
    }

    /**
     * This is public so other code can rebuild the same key, for example "vscreen_count_g_G42".
     * The school id is not in the key; it scopes the entry through the saveContentToCache call.
     */
    public static String vscreenCountKey(String groupNumber) {
        return String.format("vscreen_count_g_%s", groupNumber);
    }

}
