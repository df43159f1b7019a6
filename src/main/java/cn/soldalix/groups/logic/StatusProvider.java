package cn.soldalix.groups.logic;

/**
 * Reports whether a feature is switched on and whether its task was cancelled.
 */
public interface StatusProvider {

    boolean isEnabled();

    boolean isCancelled();
}
