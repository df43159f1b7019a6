// Stand-in for a GridLayoutManager subclass that the app kept in the support library's package
// (support 25.3.1 has no such class): a plain GridLayoutManager.
package android.support.v7.widget;

import android.content.Context;

public class VcGridLayoutManager extends GridLayoutManager {

    public VcGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
