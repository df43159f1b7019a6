/*
 * Supplies, on each call, the handler that decode results are posted to; callers skip posting when
 * it returns null.
 */
package cn.soldalix.groups.camera;

import android.os.Handler;

/**
 * Gives the handler that decode results are posted to (the scan screen's decode handler); null
 * while scanning is stopped.
 */
public interface HandlerProvider {
    Handler getHandler();
}
