package cn.soldalix.groups.logic;

/**
 * Reports whether a feature is switched on and whether it can be used.
 */
public interface StatusProvider {

    boolean isEnabled();

    boolean isAvailable();
}
