package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.utils.StringUtils;

/**
 * Fills {@link SettingsManager.Settings} from the logged-in user's preferences ({@link UserSettings}).
 */
public class SettingsLoader {

    /** Without a logged-in user the settings keep their defaults (sound and vibration on). */
    public static void load(Context context, SettingsManager.Settings settings) {
        UserInfo info = UserInfo.getInstance();
        String userId = info != null ? info.getUserId() : null;
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        settings.setUserId(userId);
        settings.setSoundOn(UserSettings.isSoundOn(context, userId));
        settings.setVibrateOn(UserSettings.isVibrateOn(context, userId));
    }
}
