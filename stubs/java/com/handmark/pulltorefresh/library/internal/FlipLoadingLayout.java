// Stand-in for Android-PullToRefresh's FlipLoadingLayout (com.handmark.pulltorefresh): a header
// whose arrow points down while pulling and flips up once a release would refresh.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;

public abstract class FlipLoadingLayout extends LoadingLayout {

    public FlipLoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
    }

    private float baseRotation() {
        return mMode == Mode.PULL_FROM_END ? 180f : 0f;
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
    }

    @Override
    protected void pullToRefreshImpl() {
        mHeaderImage.setRotation(baseRotation());
    }

    @Override
    protected void refreshingImpl() {
    }

    @Override
    protected void releaseToRefreshImpl() {
        mHeaderImage.setRotation(baseRotation() + 180f);
    }

    @Override
    protected void resetImpl() {
        mHeaderImage.setRotation(baseRotation());
    }
}
