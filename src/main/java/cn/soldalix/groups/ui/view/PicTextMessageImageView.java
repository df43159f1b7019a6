/*
 * An ImageView that, after each measure pass, picks its scale type by comparing the shape of the
 * drawable with the shape of the view.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PicTextMessageImageView extends ImageView {
    public PicTextMessageImageView(Context context) {
        super(context);
    }

    public PicTextMessageImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicTextMessageImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PicTextMessageImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable d = getDrawable();
        if (d != null) {
            int iw = d.getIntrinsicWidth();
            int ih = d.getIntrinsicHeight();
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();

            // Keep the aspect ratio when the image's orientation differs from the view's; otherwise stretch to fill.
            boolean fit = (w > h && iw > 0 && iw <= ih) || (h > w && ih > 0 && ih <= iw);
            // A 200×100 view with a 50×80 drawable gives FIT_CENTER, while an 80×50 drawable gives
            // FIT_XY. A square view always gives FIT_XY.
            ScaleType requiredScaleType = fit ? ScaleType.FIT_CENTER : ScaleType.FIT_XY;
            // The scale type is set only when it differs, so an unchanged type does not lead to a
            // setter call on every measure.
            if (requiredScaleType != getScaleType()) {
                setScaleType(requiredScaleType);
            }
        }
    }
}
