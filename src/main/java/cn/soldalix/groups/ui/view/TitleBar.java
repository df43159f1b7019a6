/*
 * A top bar holding left and right buttons, a title and subtitle, and optional progress spinners.
 * Child views are found after inflation, and on every global layout the title's width is capped so
 * it stays clear of the buttons on both sides. When the theme-color feature is on, background and
 * text colors come from the current UserInfo, with fixed hex defaults. Other methods let callers
 * set a given color, or an alpha that fades with scroll distance.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 顶部显示。
 * 实现 OnGlobalLayoutListener 接口。 {@link #adjustTitleWidth()}。
 */
public class TitleBar extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private View leftButton;
    private View rightButton;
    private View titleText;
    private View leftImageButton;
    private View rightImageButton;
    private View subTitleText;
    /**
     * Hex strings read by applyColors; they are replaced from UserInfo only when theme colors are
     * enabled.
     */
    private String backgroundColorHex = "#2DBE60";
    private String titleColorHex = "#FFFFFF";

    private ProgressBar leftProgressBar;
    private ProgressBar rightProgressBar;

    public TitleBar(Context context) {
        super(context);
        setClickable(true);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }


    /**
     * Caps the title width at the bar width minus twice the wider button area, which reserves
     * equal space on both sides. Example: width 1080, left buttons ending at 150, right buttons
     * starting at 900 (180 from the edge); 360 is reserved, so a title 800 wide is set to 720.
     */
    private void adjustTitleWidth() {

        int leftW = 0;
        if (leftImageButton == null) {
            leftW = leftButton.getRight();
        } else {
            leftW = Math.max(leftButton.getRight(), leftImageButton.getRight());
        }

        int rightW = 0;
        if (rightImageButton == null) {
            rightW = rightButton.getLeft();
        } else {
            rightW = Math.min(rightButton.getLeft(), rightImageButton.getLeft());
        }
        // A left edge of 0, as on a right button not yet laid out, counts as no right button.
        if (rightW > 0) {
            rightW = getMeasuredWidth() - rightW;
        } else {
            rightW = 0;
        }

        int maxBtnW = (Math.max(leftW, rightW) << 1);
        int containerW = getMeasuredWidth();
        int maxW = containerW - maxBtnW;
        int tw = titleText.getMeasuredWidth();
        // Nothing changes when the buttons leave no room or the title already fits.
        if (maxW < 0 || tw <= maxW) {
            return;
        }

        ViewGroup.LayoutParams lp = titleText.getLayoutParams();
        // Skipping an unchanged width avoids setLayoutParams, which would request another layout
        // and another global-layout pass.
        if (maxW == lp.width) {
            return;
        }
        lp.width = maxW;
        titleText.setLayoutParams(lp);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        // The listener is registered before attach too; onAttachedToWindow removes and re-adds it
        // so it is registered only once.
        getViewTreeObserver().addOnGlobalLayoutListener(this);

        // 应用主题背景色
        applyColors();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before detaching so the observer keeps no reference to a detached bar.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    /**
     *  刷新主题颜色，修改标题和背景色
     */
    public void refreshColors() {
        applyColors();
    }

    /**
     *  是否开启主题颜色
     */
    private boolean colorEnabled = AppConfig.Features.isThemeColorEnabled();

    /**
     *  应用主题颜色
     */
    private void applyColors() {
        // The feature flag is read once when the bar is created, so a later toggle doesn't affect
        // an existing bar. The title color falls back to "#FFFFFF" when the user's getTimezone
        // value is empty.
        if (colorEnabled) {
            UserInfo u = UserInfo.getInstance();
            backgroundColorHex = StringUtils.isEmpty(u.getThemeColor()) ? "#2DBE60" : u.getThemeColor();
            titleColorHex = StringUtils.isEmpty(u.getTimezone()) ? "#FFFFFF" : u.getTimezone();
            // Color.parseColor throws on a string it rejects; the catch leaves any color not yet
            // applied unchanged.
            try {
                setBackgroundColor(Color.parseColor(backgroundColorHex));
                if (titleText instanceof TextView) {
                    ((TextView)titleText).setTextColor(Color.parseColor(titleColorHex));
                }
                if (subTitleText instanceof TextView) {
                    ((TextView)subTitleText).setTextColor(Color.parseColor(titleColorHex));
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        if (titleText != null) {
            try {
                // A RuntimeException from the width calculation, such as one from a missing button
                // view, is logged and the layout pass goes on.
                adjustTitleWidth();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置背景色
     */
    public void setColorTransparent(int color) {
        // Does nothing unless theme colors are enabled.
        if(colorEnabled) {
            try {
                setBackgroundColor(color);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps the red, green and blue channels and multiplies only the alpha, e.g. alpha 255 with
     * factor 0.5 becomes 127.
     */
    protected int scaleColorAlpha(int color, float factor) {
        int a = Color.red(color);
        int r = Color.green(color);
        int g = Color.blue(color);
        int b = (int) (Color.alpha(color) * factor);
        return Color.argb(b, a, r, g);
    }
    /**
     * 当前滚动距离的颜色变化
     */
    public void setScrollAlpha(int max, int scrollY) {
        // offset is |scrollY| / max, so a scroll of 100 out of 200 gives 0.5 and half the
        // link_text alpha; offset stays in 0..1 while |scrollY| does not exceed max.
        float offset = Math.abs(scrollY * 1.0f) / max;
        int alphaColor = scaleColorAlpha(this.getResources().getColor(R.color.link_text), offset);
        setBackgroundColor(alphaColor);
    }

    public void findViews() {
        // Guarded by leftButton so repeat calls don't search the tree again.
        if (leftButton == null) {
            leftButton = this.findViewById(R.id.title_left_btn);
            rightButton = this.findViewById(R.id.title_right_btn);
            titleText = this.findViewById(R.id.title_text);
            leftImageButton = this.findViewById(R.id.title_left_img_btn);
            rightImageButton = this.findViewById(R.id.title_right_img_btn);
            subTitleText = this.findViewById(R.id.sub_title_text);
        }
    }

    /**
     * Acts only when there is a subtitle view and the title is a TextView. It hides the subtitle,
     * sets the title size from the dimension in pixels, and centers the title across the full bar
     * height.
     */
    public void centerTitle() {
        if (subTitleText != null && titleText instanceof TextView) {
            subTitleText.setVisibility(View.GONE);
            TextView tv = (TextView) titleText;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_bar_title_text));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            tv.setLayoutParams(lp);
        }
    }

    /**
     * Must run before setProgressBarVisible, which does nothing while the bars are unset.
     */
    public void getProgressBars() {
        leftProgressBar = (ProgressBar) findViewById(R.id.title_left_progress);
        rightProgressBar = (ProgressBar) findViewById(R.id.title_right_progress);
    }

    public void setProgressBarVisible(boolean isVisible) {
        if (leftProgressBar != null) {
            if (isVisible) {
                leftProgressBar.setVisibility(VISIBLE);
                // The right bar is made INVISIBLE, not GONE, so it keeps its space while the left
                // one spins.
                rightProgressBar.setVisibility(INVISIBLE);
            } else {
                leftProgressBar.setVisibility(GONE);
                rightProgressBar.setVisibility(GONE);
            }
        }
    }
}
