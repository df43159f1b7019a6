/*
 * A thin wrapper that reuses CourseLogic's default-course request to fetch the app's groups,
 * adding no state or parameters of its own.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The groups of the home panel's class-work app (1237): the first one is the group it opens.
 */
public class AppGroupManager extends CourseLogic {

    public AppGroupManager(Context context) {
        super(context);
    }

    /** The user's groups of the app (request 8465, answered by a GroupResp). */
    public void requestGroups(Response.ResponseListener listener) {
        requestDefaultCourse(listener);
    }
}
