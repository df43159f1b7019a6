/*
 * Declares the one listener method through which a locating run hands back its result code and
 * place.
 */
package cn.soldalix.groups.logic.location;

/**
 * Receives the outcome of one locating run of {@link LocationHelper}: code 1 with the resolved
 * place, or -1 with null when no usable fix arrived before the timeout.
 */
public interface LocationCallback {

    void onLocationResult(int code, LocationInfo info);
}
