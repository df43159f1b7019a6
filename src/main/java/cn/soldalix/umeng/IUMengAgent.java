package cn.soldalix.umeng;

import android.content.Context;

/**
 * The usage-statistics agent that MGApp loads from the optional "umeng.dex" when statistics
 * are enabled (config.AppConfig.isUmengEnabled()).
 */
public interface IUMengAgent {

    /** Starts the agent for the application. */
    void init(Context context);
}
