/*
 * Fragment lifecycle stages, in callback order, matched by bindUntilEvent.
 */
package cn.soldalix.groups.utils.rxutil.wrap;

public enum RxFragmentLifeCycle {
    ATTACH, CREATE, CREATE_VIEW, START,
    RESUME, PAUSE, STOP, DESTROY_VIEW,
    DESTROY, DETACH
}
