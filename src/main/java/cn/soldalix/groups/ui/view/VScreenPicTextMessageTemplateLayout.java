/*
 * A fixed-aspect container for a picture message whose text block scales with the view's longer
 * side. Base padding, margins, text size and width bounds are captured once after inflation. Each
 * measure pass with a new size rescales all of them from those bases before the normal measurement
 * runs.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.FixedAspectRelativeLayout;

public class VScreenPicTextMessageTemplateLayout extends FixedAspectRelativeLayout {

    private LinearLayout textLayout;

    private TextView imageDesc;

    /**
     * Values as inflated. Scaling always starts from these, because the live padding and margins
     * are overwritten and scaling them again would compound.
     */
    private int basePaddingTop;

    private int basePaddingLeft;

    private int basePaddingRight;

    private int basePaddingBottom;

    private int baseMarginTop;

    private int baseMarginLeft;

    private int baseMarginRight;

    private int baseMarginBottom;

    /**
     * In pixels, as getTextSize returns it, so it is set back with COMPLEX_UNIT_PX.
     */
    private float baseDescTextSize;

    private int maxDescWidth;
    
    private int minDescWidth;

    /**
     * Longer side of the last size applied, so an unchanged size skips the rescale.
     */
    private int lastMeasuredSize;

    public VScreenPicTextMessageTemplateLayout(Context context) {
        super(context);
    }

    public VScreenPicTextMessageTemplateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VScreenPicTextMessageTemplateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VScreenPicTextMessageTemplateLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textLayout = (LinearLayout) findViewById(R.id.text_layout);
        imageDesc = (TextView) findViewById(R.id.image_desc);

        basePaddingTop = textLayout.getPaddingTop();
        basePaddingLeft = textLayout.getPaddingLeft();
        basePaddingRight = textLayout.getPaddingRight();
        basePaddingBottom = textLayout.getPaddingBottom();

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textLayout.getLayoutParams();
        baseMarginTop = lp.topMargin;
        baseMarginLeft = lp.leftMargin;
        baseMarginRight = lp.rightMargin;
        baseMarginBottom = lp.bottomMargin;

        baseDescTextSize = imageDesc.getTextSize();

        maxDescWidth = getResources().getDimensionPixelSize(R.dimen.vscreen_pic_text_message_item_desc_max_width);
        minDescWidth = getResources().getDimensionPixelSize(R.dimen.vscreen_pic_text_message_item_desc_min_width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredW = View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredH = View.MeasureSpec.getSize(heightMeasureSpec);

        // A size of 0 in either spec skips scaling and leaves the previous values in place.
        if (measuredW > 0 && measuredH > 0) {
            int w = Math.max(measuredW, measuredH);
            if (w != lastMeasuredSize) {
                lastMeasuredSize = w;
                // 以1920为基准尺寸按比例缩放
                float scale = (float) (((float) w / 1920 * 1.5) / getResources().getDisplayMetrics().scaledDensity);

                // scale is w / 1920 * 1.5, divided by the display's scaledDensity. For example, w
                // 1920 at scaledDensity 3 gives 0.5, so a base padding of 40 becomes 20; casting
                // to int rounds down.
                int l = (int) (basePaddingLeft * scale);
                int r = (int) (basePaddingRight * scale);
                int t = (int) (basePaddingTop * scale);
                int b = (int) (basePaddingBottom * scale);
                int mt = (int) (baseMarginTop * scale);
                int mb = (int) (baseMarginBottom * scale);
                int ml = (int) (baseMarginLeft * scale);
                int mr = (int) (baseMarginRight * scale);


                textLayout.setPadding(l, t, r, b);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textLayout.getLayoutParams();
                lp.leftMargin = ml;
                lp.topMargin = mt;
                lp.rightMargin = mr;
                lp.bottomMargin = mb;
                textLayout.setLayoutParams(lp);

                float textSize = baseDescTextSize * scale;
                imageDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                // Both width bounds use the same scale as the text, so the description wraps at
                // the same proportion of the layout.
                int maxW = (int) (maxDescWidth * scale);
                int minW = (int) (minDescWidth * scale);

                imageDesc.setMaxWidth(maxW);
                imageDesc.setMinWidth(minW);
            }
        }
        // Runs after the changes so the children are measured with the new padding, margins and
        // text size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
