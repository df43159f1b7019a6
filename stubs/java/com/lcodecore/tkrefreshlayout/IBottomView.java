// Stand-in for TwinklingRefreshLayout's IBottomView: the view shown under the content while it
// loads more.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {
    View getView();

    void startAnim(float maxBottomHeight, float bottomHeight);

    void onFinish();

    void reset();
}
