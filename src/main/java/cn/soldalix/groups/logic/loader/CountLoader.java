/*
 * Caches the last Integer count a load produced and hands it to the loader framework. Every
 * delivery funnels through setCount, which drops the value after reset, stores it otherwise and
 * forwards it only while started. onStartLoading redelivers a cached count, asks createObserver
 * for an observer (the base returns null) and forces a load when content changed or no count is
 * cached; onReset unregisters any such observer and clears the count.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.support.v4.content.Loader;

/**
 * 个数查询的abstract类.
 */
public abstract class CountLoader extends ChangeTrackingLoader {
    /**
     * 个数
     */
    private Integer count;

    /**
     * 注册调用
     */
    private Loader<Integer>.ForceLoadContentObserver observer;

    public CountLoader(Context context) {
        super(context);
    }

    /**
     * 创建ForceLoadContentObserver.
     */
    protected Loader<Integer>.ForceLoadContentObserver createObserver() {
        return null;
    }

    /**
     * 查询数量.
     * @param count 查询的数量.
     */
    public void setCount(Integer count) {
        if (isReset()) {
            return;
        }

        this.count = count;

        if (isStarted()) {
            // Calls the superclass directly because this class's deliverResult routes straight
            // back into setCount.
            super.deliverResult(count);
        }
    }

    /**
     * 是否需要load.
     */
    protected boolean isLoadNeeded() {
        return takeContentChanged() || count == null;
    }

    @Override
    public void deliverResult(Object data) {
        setCount((Integer)data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        stopLoading();

        count = null;
    }

    @Override
    protected void onStartLoading() {
        if (count != null) {
            setCount(count);
        }

        if (observer == null) {
            observer = createObserver();
        }

        if (isLoadNeeded()) {
            forceLoad();
        }
    }
}
