// Stand-in for TwinklingRefreshLayout's LoadingView: a spinner shown while more is loading.
package com.lcodecore.tkrefreshlayout.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lcodecore.tkrefreshlayout.IBottomView;

public class LoadingView extends FrameLayout implements IBottomView {
    private final ProgressBar progressBar;

    public LoadingView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        int size = (int) (34 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void startAnim(float maxBottomHeight, float bottomHeight) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinish() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void reset() {
        progressBar.setVisibility(View.GONE);
    }
}
