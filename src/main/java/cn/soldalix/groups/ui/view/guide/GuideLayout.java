/*
 * Draws a full-screen guide overlay: a dark translucent fill with holes cut out for each
 * highlight, drawn with a CLEAR paint. The guide has two steps tracked in state. A click
 * dispatched with the guide_view id in the first step hides the image, asks GuideUtil to show the
 * tab guide and reveals guideView. A click with the know id hides the parent, records in
 * AppPreferences that the guide was watched and calls the finish listener. settHighLights supplies
 * the areas and triggers a redraw.
 */
package cn.soldalix.groups.ui.view.guide;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.utils.GuideUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.List;

/**
 * @title 教学引导
 * @description 绘制教学引导层
 */
public class GuideLayout extends FrameLayout implements View.OnClickListener {
    // 第一个图片
    public static int STATE_FIRST = 1;
    // 第二个自定义view的引导
    public static int STATE_SECOND = 2;
    /**
     * Starts at STATE_FIRST and only moves to STATE_SECOND in onClick; nothing in this class
     * resets it.
     */
    public int state = STATE_FIRST;

    /**
     * While null, onDraw paints only the dim background with no holes.
     */
    private List<GuideHighLight> highLights;
    private Paint maskPaint, clearPaint;
    private TabLayout tabLayout;
    private OnGuideFinishedListener listener;
    /**
     * A 5dp inset that shrinks circle radii and round-rectangle edges so each hole sits slightly
     * inside its highlight area.
     */
    private int margin;

    private ImageView imageView;

    private View guideView;

    public GuideLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public GuideLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GuideLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called by every constructor, so paints and click handling are ready whichever constructor
     * inflation uses.
     */
    private void init() {
        margin = KeyboardUtils.dpToPx(getContext(), 5.0F);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAlpha(140);

        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        PorterDuffXfermode localPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        clearPaint.setXfermode(localPorterDuffXfermode);
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(10.0f, BlurMaskFilter.Blur.INNER);
        clearPaint.setMaskFilter(blurMaskFilter);
        // The software layer lets the blur mask filter apply and makes CLEAR erase pixels of this
        // view's own layer, leaving transparent holes instead of black ones.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // FrameLayout skips onDraw by default; without this the overlay would never be painted.
        setWillNotDraw(false);
        setOnClickListener(this);
    }

    private void drawHighLights(Canvas canvas) {
        List<GuideHighLight> list = getHighLights();
        if (list != null) {
            for (HighLight highLight : list) {
                // 复制一份，避免修改高亮缓存的区域
                RectF localRectF = new RectF(highLight.getRect((ViewGroup) getParent()));
                switch (highLight.getShape()) {
                    case CIRCLE:
                        // Radius is the highlight's radius minus the margin, centred on the
                        // highlight rect.
                        canvas.drawCircle(localRectF.centerX(), localRectF.centerY(), highLight.getRadius() - margin, clearPaint);
                        break;
                    case OVAL:
                        canvas.drawOval(localRectF, clearPaint);
                        break;
                    // The inset rect is cleared and then repainted with the white mask paint at
                    // alpha 140, so this shape shows a light translucent patch rather than a fully
                    // open hole.
                    case ROUND_RECTANGLE:
                        localRectF.left += margin;
                        localRectF.top += margin;
                        localRectF.right -= margin;
                        localRectF.bottom -= margin;
                        canvas.drawRoundRect(localRectF, highLight.getCornerRadius(), highLight.getCornerRadius(), clearPaint);
                        canvas.drawRoundRect(localRectF, highLight.getCornerRadius(), highLight.getCornerRadius(), maskPaint);
                        break;
                    // RECTANGLE and any shape not listed fall back to a plain rectangular hole.
                    case RECTANGLE:
                    default:
                        canvas.drawRect(localRectF, clearPaint);
                        break;
                }
            }
        }
    }

    private List<GuideHighLight> getHighLights() {
        return highLights;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guide_view:
                // Clicks in the second state do nothing here; only the know id ends the guide.
                if (state == STATE_FIRST){
                    imageView.setVisibility(View.GONE);
                    GuideUtil.showGuide(this, tabLayout);
                    state = STATE_SECOND;
                    guideView.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.know:
                ViewUtil.setVisibleState((ViewGroup) getParent(), false);
                AppPreferences.setWatchGuide(true);
                if (listener != null) {
                    listener.onFinished();
                }
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dims the whole view with black at alpha 0xB2 (about 70%) before the holes are cut, so
        // the clears have something to erase.
        canvas.drawColor(0xB2000000);
        drawHighLights(canvas);
    }

    /**
     * 完成引导的接口回调
     */
    public interface OnGuideFinishedListener {
        void onFinished();
    }

    public void setOnGuideFinshedListener(OnGuideFinishedListener onGuideFinshedListener) {
        listener = onGuideFinshedListener;
    }

    /**
     * invalidate schedules onDraw so the new holes appear without waiting for another layout.
     */
    public void settHighLights(List<GuideHighLight> list) {
        highLights = list;
        invalidate();
    }

}
