package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ScanDoorServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Requests of the scan-to-open-door screen: the permission check (10763, a DoorStatusData) and
 * the open command (10764, a CommonResp).
 */
public class ScanDoorRequest extends ServiceRequestBase {

    private final ScanDoorServer server;

    public ScanDoorRequest(Context context) {
        super(context);
        server = createServer(ScanDoorServer.class);
    }

    /** May the user open the door of the terminal scanned at signTime; manager marks a manager scan. */
    public void checkOpenDoor(String groupId, String terminalType, String userId, String clientId, String signTime,
                              boolean manager, Response.ResponseListener listener) {
        enqueueCall(server.checkOpenDoor(groupId, terminalType, userId, clientId, signTime, manager), 10763, null, listener);
    }

    /** Opens the door of the scanned terminal. */
    public void openDoor(String groupId, String terminalType, String clientId, String signTime,
                         Response.ResponseListener listener) {
        enqueueCall(server.openDoor(groupId, terminalType, clientId, signTime), 10764, null, listener);
    }
}
