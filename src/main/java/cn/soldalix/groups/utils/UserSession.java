/*
 * Gives screens one access point to the signed-in user. The id and token are read from UserInfo on
 * every call and nothing is cached here. refresh asks a UserManager to fetch the user's info
 * again.
 */
package cn.soldalix.groups.utils;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;

/**
 * The signed-in user's session as screens read it: their id and token, and a reload of their
 * base info from the server (kept in the user's cache) after it changed there.
 */
public class UserSession {

    private static UserSession instance;

    private UserSession() {
    }

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * Static, so callers need not go through getInstance. The value follows whatever UserInfo
     * holds at the moment of the call.
     */
    public static String getUserId() {
        return UserInfo.getInstance().getUserId();
    }

    public static String getToken() {
        return UserInfo.getInstance().getToken();
    }

    /** Loads the user's base info again (request 11); the answer replaces the cached one. */
    public void refresh() {
        String userId = getUserId();
        // With no user id there is no one to reload, so nothing is requested.
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        // A new UserManager is made on every call, built on the application context so that no
        // activity is held.
        new UserManager(MGApp.getInstance().getApplicationContext()).loadMyselfInfo(userId, null);
    }
}
