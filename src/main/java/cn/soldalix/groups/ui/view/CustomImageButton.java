/*
 * An image button that, on every draw, paints a filled circle over its normal content and then a
 * fixed drawable bitmap on top. The normal color comes from UserInfo's theme color and the pressed
 * color from its getRegion value, each falling back to a default when empty. A touch listener
 * flips the pressed flag and invalidates. The overridden invalidate reloads both colors from
 * UserInfo before each redraw.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 自定义带背景的图片按钮
 * Customize images with background colours
 */
public class CustomImageButton extends ImageButton {

    //普通背景颜色  默认是 2dbe60
    // Plain Background colours Default is 2dbe 60
    private String normalColor = "#2dbe60";

    //按下的颜色
    //The colour at which the button is pressed
    private String pressColor = "#00a239";
    //按下标记 默认为false
    //Press Flag Default is false
    private boolean pressed = false;

    public CustomImageButton(Context context) {
        super(context);
    }

    public CustomImageButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void invalidate() {
        final UserInfo userInfo = UserInfo.getInstance();
        if (userInfo != null) {
            String primaryColor = userInfo.getThemeColor();
            normalColor = StringUtils.isEmpty(primaryColor) ? "#2dbe60" : userInfo.getThemeColor();
            String primaryPressColor = userInfo.getRegion();
            pressColor = StringUtils.isEmpty(primaryPressColor) ? "#00a239" : userInfo.getRegion();
        }
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is drawn after super.onDraw, so it covers the button's own image. It is
        // centred with radius half the width; the bitmap sits at w/2 plus the padding dimension on
        // both axes. Example: 100 px wide gives w = 50, radius 50, bitmap at 25 plus padding.
        super.onDraw(canvas);
        //获取View的高度的一半
        int h = this.getHeight() / 2;
        //获取View的宽度的一半
        int w = this.getWidth() / 2;
        //设置画笔
        Paint paint = new Paint();
        //设置抗锯齿
        paint.setAntiAlias(true);
        //设置颜色
        if (pressed) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, so any
            // color value must be a parseable color string.
            paint.setColor(Color.parseColor(pressColor));
        } else {
            paint.setColor(Color.parseColor(normalColor));
        }

        //画圆
        canvas.drawCircle(w, h, w, paint);
        //保存画布状态
        canvas.save();
        //decode 图片
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_publish_new_normal);
        //绘制图片
        canvas.drawBitmap(bitmap,w / 2 + getResources().getDimensionPixelOffset(R.dimen.custom_image_btn_padding), w / 2 + getResources().getDimensionPixelOffset(R.dimen.custom_image_btn_padding), paint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        UserInfo userInfo = UserInfo.getInstance();
        if (userInfo != null) {
            String primaryColor = userInfo.getThemeColor();
            normalColor = StringUtils.isEmpty(primaryColor) ? "#2dbe60" : userInfo.getThemeColor();
            String primaryPressColor = userInfo.getRegion();
            pressColor = StringUtils.isEmpty(primaryPressColor) ? "#00a239" : userInfo.getRegion();
        }
        // Only DOWN and UP change the flag; returning false leaves normal click handling intact.
        this.setOnTouchListener(new OnTouchListener() {
            //实现触摸的监听方法
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    //按下事件开始
                    case MotionEvent.ACTION_DOWN:
                        // invalidate only schedules a redraw, so setting pressed right after it
                        // still takes effect in the next onDraw.
                        invalidate();
                        pressed = true;
                        break;
                    //手指抬起
                    case MotionEvent.ACTION_UP:
                        pressed = false;
                        invalidate();
                        break;
                    default:
                        break;
                }
                //返回false事件继续传递
                return false;
            }
        });
    }

    /**
     * Empty strings are ignored, keeping the current color.
     */
    public void setNormalColor(String normalColor) {
        if (!StringUtils.isEmpty(normalColor))
            this.normalColor = normalColor;
    }

    public void setPressColor(String pressColor) {
        if (!StringUtils.isEmpty(pressColor))
            this.pressColor = pressColor;
    }
}
