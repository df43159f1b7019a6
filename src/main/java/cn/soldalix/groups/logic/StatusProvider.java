package cn.soldalix.groups.logic;

/**
 * Cancels a task and reports whether it was cancelled.
 */
public interface StatusProvider {

    boolean cancel();

    boolean isCancelled();
}
