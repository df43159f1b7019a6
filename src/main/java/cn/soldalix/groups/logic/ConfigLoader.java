/*
 * Creates a SchoolOptionServer proxy once and exposes two load overloads. The one taking a parent
 * id reads the options, and the one taking SchoolOptionData writes changes. Java picks the
 * overload from the argument type. The reply's request id then tells the listener whether a read
 * or a write came back.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.SchoolOptionServer;
import cn.soldalix.groups.logic.transport.data.SchoolOptionData;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Loads a school's switchable options under a parent and saves changes to them. Replies carry
 * REQUEST_OPTIONS (the list) or REQUEST_MODIFY (a change).
 */
public class ConfigLoader extends ServiceRequestBase {

    /**
     * These are the only ids this class produces, and neither call passes a cache key.
     */
    public static final int REQUEST_OPTIONS = 9997;
    public static final int REQUEST_MODIFY = 9998;

    private final SchoolOptionServer server;

    public ConfigLoader(Context context) {
        super(context);
        server = createServer(SchoolOptionServer.class);
    }

    /** The options under parentId. */
    public void load(String parentId, Response.ResponseListener listener) {
        enqueueCall(server.getSchoolOptions(parentId), REQUEST_OPTIONS, null, listener);
    }

    /** Saves the changes in data.configs. */
    public void load(SchoolOptionData data, Response.ResponseListener listener) {
        enqueueCall(server.modifySchoolOptions(data), REQUEST_MODIFY, null, listener);
    }
}
