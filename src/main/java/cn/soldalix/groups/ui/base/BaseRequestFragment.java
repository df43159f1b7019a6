package cn.soldalix.groups.ui.base;

/**
 * Base of the message screens (BaseMessageFragment and its kin): a screen that sends requests
 * about its messages, takes their replies as a {@link BaseResponseFragment}, and is told through
 * {@link #onRefreshComplete()} when a refresh of its list has finished.
 */
public abstract class BaseRequestFragment extends BaseResponseFragment {

    /** A refresh of the screen's list has finished; screens clear their pending state here. */
    protected void onRefreshComplete() {
    }
}
