package cn.soldalix.groups.ui.base;

/**
 * A list screen where the user picks rows of type T and confirms with the title bar's tick
 * (BaseListFragment3's onTitleRightClick ... onSubmitClick hooks).
 */
public abstract class BaseSelectFragment<T> extends BaseListFragment3<T> {

    /** Whether the rows are grouped under section headers; screens that group them say so. */
    protected boolean isSectionEnabled() {
        return false;
    }
}
