package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.GroupServer;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MessageItem;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.Utility;

import retrofit2.Call;

/**
 * The school above a group: its id, and the school's record of the person a classroom message
 * names.
 */
public class SchoolManager extends ServiceRequestBase {

    private final GroupServer groupServer;

    public SchoolManager(Context context) {
        super(context);
        groupServer = createServer(GroupServer.class);
    }

    /**
     * The id of the school (type 5) group above the group, or null when it is not known locally.
     */
    public static String getSchoolId(Context context, String groupNumber, String userId) {
        return Utility.getSchoolGroupId(context, userId, groupNumber);
    }

    /**
     * Loads the person that the message {@code msgId} names in the school {@code schoolId}. The
     * reply comes as request 346 with {@code message} as the request data and a {@link GroupResp}
     * whose {@code person} holds the relation.
     */
    public void queryRelation(String schoolId, String msgId, MessageItem message, Response.ResponseListener listener) {
        Request request = new Request(346);
        request.setData(message);
        Call<GroupResp> call = groupServer.getPersonInfo(schoolId, msgId);
        httpEngine.enqueue(call, getContext(), request, this, listener);
    }
}
