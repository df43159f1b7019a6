/*
 * Disposes an Rx subscription, treating null and already disposed as no-ops, so callers can call
 * it repeatedly.
 */
package cn.soldalix.groups.utils;

import io.reactivex.disposables.Disposable;

/**
 * Small Rx helpers.
 */
public class RxUtil {

    /** Disposes the subscription if there is one and it is still live. */
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
