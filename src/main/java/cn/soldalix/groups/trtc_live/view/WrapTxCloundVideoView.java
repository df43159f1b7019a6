/*
 * Video view that ignores layout passes whose right and bottom edges are tiny or not below the
 * edges it last applied.
 */
package cn.soldalix.groups.trtc_live.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class WrapTxCloundVideoView extends TXCloudVideoView {

    public WrapTxCloundVideoView(Context context) {
        super(context);
    }

    public WrapTxCloundVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int videoWidth;
    int videoHeight;


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A pass is skipped only when both stored edges are non-zero and each new edge is at most
        // 100 or at least its stored value. Example: after 1080x1920 is applied, 1080x1920 is
        // skipped and 540x960 is applied.
        boolean skipLayout = (videoWidth !=0 && (right <= 100 || right >= videoWidth))
                                && (videoHeight !=0 && (bottom <= 100 || bottom >= videoHeight));
        if(!skipLayout) {
            videoWidth = right;
            videoHeight = bottom;
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
