/*
 * Draws one stroked circle at the view's centre and animates the whole view outward and
 * transparent, then reports the end to a listener. init reads the start radius and the maximum
 * radius from attributes, and startAnimation turns their ratio into a scale, so the circle appears
 * to grow from radius to maxRadius while fading out. The centre comes from onSizeChanged.
 */
package cn.soldalix.groups.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;

public class EchoesView extends View {

    private int centerY;
    private int centerX;

    private Paint paint;

    /**
     * Start radius in pixels and the only radius ever drawn; visible growth comes from scaling the
     * view.
     */
    private float radius;

    private float maxRadius;

    private AnimationEndListener animationEndListener;

    /**
     * Delegates through the four-argument constructor so init runs.
     */
    public EchoesView(Context context) {
        this(context, null, 0, 0);
    }

    /**
     * Passes through the three-argument constructor, which calls init.
     */
    public EchoesView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EchoesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public EchoesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#CEE4EE"));
        paint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.divider_v_width));
        paint.setStyle(Paint.Style.STROKE);

        // The fallback radius is pref_item_margin_v, and the fallback maximum is four times that.
        int defaultValue = getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EchoesView);
        // The attribute at index 0 of the EchoesView styleable gives the start radius and index 1
        // gives the maximum radius.
        radius = ta.getDimension(0, (float) defaultValue);
        maxRadius = ta.getDimension(1, 4 * defaultValue);
        // recycle releases the TypedArray, so it must come after both reads.
        ta.recycle();
    }


    public AnimatorSet startAnimation(int duration) {
        // The scale factor is maxRadius / radius; with radius 10 px and maxRadius 40 px the view
        // scales from 1 to 4, so the drawn ring appears to reach 40 px.
        float r = maxRadius / radius;
        ObjectAnimator sXAnim = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, r);
        ObjectAnimator sYAnim = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, r);
        // Alpha goes from 1 to 0 over the same duration, so the ring vanishes as it reaches full
        // size.
        ObjectAnimator aAnim = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        aAnim.setDuration(duration);
        sXAnim.setDuration(duration);
        sYAnim.setDuration(duration);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(sXAnim, sYAnim, aAnim);
        animatorSet.setDuration(duration);

        animatorSet.start();
        // When the set finishes, onAnimationEnd2 is called on the registered listener, if there is
        // one.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (animationEndListener != null) {
                    animationEndListener.onAnimationEnd2(EchoesView.this);
                }
            }
        });

        return animatorSet;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The centre is recomputed on every size change so the circle stays centred.
        centerY = h / 2;
        centerX = w / 2;
    }

    public void setAnimationEnd(AnimationEndListener animationEnd) {
        this.animationEndListener = animationEnd;
    }

    public interface AnimationEndListener {
        void onAnimationEnd2(EchoesView echoesView);
    }
}
