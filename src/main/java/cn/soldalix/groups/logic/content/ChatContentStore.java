package cn.soldalix.groups.logic.content;

import android.content.Context;

import cn.soldalix.groups.logic.UserSettings;

/**
 * The user's local state the home screen checks: per-user switches, the push registration
 * state and whether a logged-in account is stored on the device.
 */
public class ChatContentStore {

    public static final DisturbSetting disturbSetting = new DisturbSetting();
    public static final ChatState chatState = new ChatState();
    public static final LocalDataChecker localDataChecker = new LocalDataChecker();

    /** Per-user switches kept in the user's preferences ("1" on, "0" off). */
    public static class DisturbSetting {

        public boolean isEnabled(Context context, String userId, String key, String defaultValue) {
            String value = UserSettings.getUserPreferences(context, userId).getString(key, defaultValue);
            return "1".equals(value);
        }
    }

    /** The push registration of a user: null until the device was registered for them. */
    public static class ChatState {
        private static final String KEY = "push_state";

        public String getState(Context context, String userId) {
            return UserSettings.getUserPreferences(context, userId).getString(KEY, null);
        }
    }

    /** Whether the device holds the data of a logged-in account (the auto-login account). */
    public static class LocalDataChecker {

        public boolean isReady(Context context) {
            return ContentQueries.LoginAccount.hasAutoLoginAccount(context);
        }
    }
}
