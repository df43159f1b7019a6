/*
 * Forwards calls to the core service returned by MGApp.getCoreService, passing the arguments
 * through unchanged. getProgress, enqueue, sendMessage and isRemoteEnabled let RemoteException
 * reach the caller, setShowing logs it instead, and update has an empty body.
 */
package cn.soldalix.groups.utils;

import android.os.RemoteException;

import android.content.Context;

import cn.soldalix.groups.MGApp;

public class ProgressUtils {
    public static long getProgress(long userId) throws RemoteException {
        // Returns the server time the core service reports for the given user id.
        return MGApp.getCoreService().getServerTime(userId);
    }
    
    public static void enqueue(long code, String send_number, String receive_number, String message_owner, String message_id, String message_tag) throws RemoteException {
    	// The last argument to uploadRecord is always true here.
    	MGApp.getCoreService().uploadRecord(code, send_number, receive_number, message_owner, message_id, message_tag, true);
    }
    
    public static void sendMessage(long id, String receive_number, String message_owner, String message_id, String message_tag, String new_action, boolean startNewService) throws RemoteException {
    	// This overload takes the id first and no send number, with startNewService passed through
    	// as the last argument.
    	MGApp.getCoreService().uploadRecord(id, receive_number, message_owner, message_id, message_tag, new_action, startNewService);
    }
    
    public static void update(String packageName){
    }
    
    public static boolean isRemoteEnabled(boolean b) throws RemoteException{
        // Returns whatever the core service reports from setBackgroundEnabled.
        return MGApp.getCoreService().setBackgroundEnabled(b);
    }

    /**
     * Turns the core service's background sync on or off (off after a logout). A failed call on
     * the service is only logged.
     */
    public static void setShowing(Context context, boolean show) {
        try {
            MGApp.getCoreService().setAutoSync(show);
        } catch (RemoteException e) {
            FileLogger.logError("ProgressUtils", "setAutoSync failed", e);
        }
    }
}
