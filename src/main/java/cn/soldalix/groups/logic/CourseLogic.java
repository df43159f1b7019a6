/*
 * Creates a CourseServer proxy and sends a single request: the user's course list. The request is
 * built with a fresh empty query map, so no filter parameters are added. The reply comes back
 * under REQUEST_DEFAULT_COURSE, with null passed as the cache key, and the caller reads the first
 * group of the GroupResp.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.CourseServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.HashMap;

/**
 * The user's course classes, for the home page's course entry (app 1237).
 */
public class CourseLogic extends ServiceRequestBase {
    /** Request id of the default course: a GroupResp whose first group is the course opened. */
    public static final int REQUEST_DEFAULT_COURSE = 8465;

    private final CourseServer server;

    public CourseLogic(Context context) {
        super(context);
        server = createServer(CourseServer.class);
    }

    /** The user's own course classes; the home page opens the first one. */
    public void requestDefaultCourse(Response.ResponseListener listener) {
        enqueueCall(server.getMyCourseList(new HashMap<String, String>()), REQUEST_DEFAULT_COURSE, null, listener);
    }
}
