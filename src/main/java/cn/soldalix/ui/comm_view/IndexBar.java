/*
 * Page indicator that draws one drawable per item in a row or column. Items before the current one
 * use the passed drawable, or the unselected one if none is set. The current item uses the
 * selected drawable and the rest the unselected one. onMeasure sizes the bar and computes
 * itemSize, the step between items, which onDraw uses to place each drawable. Without both a
 * selected and an unselected drawable, the bar falls back to plain View measuring and draws
 * nothing.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.ui.R;

/**
 * 索引条文件
 * <p/>
 * <b>用法：</b>实现滑动状态下的页码指示器效果
 * <p/>
 * 在其他控件跟随此控件进行翻页时应当注意其上限的一致性
 */
public class IndexBar extends View {

    /**
     * 已选择图片
     */
    private Drawable selectedDrawable;
    /**
     * 未选择图片
     */
    private Drawable unselectedDrawable;

    /**
     * 已经过的定位条，如果未配置，使用未选中的定位条进行绘制
     */
    private Drawable passedDrawable;

    /**
     * 定位条之间的间隔
     */
    private int gap;
    /**
     * 按方向区分的，每一项的总大小
     */
    private int itemSize;

    /**
     * 定位条的总个数
     */
    private int count;
    /**
     * 定位条的当前选中条目
     */
    private int current = 0;

    /**
     * 定位条是横排(0)还是竖排(1)
     */
    private int orientation;

    public IndexBar(Context context) {
        // This constructor reads no attributes, so drawables and count must come through the
        // setters.
        super(context);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * 初始化控件所需参数
     *
     * @param attrs    参数
     * @param defStyle 风格
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.IndexBar, defStyle, 0);

        setDrawableSelectedInner(ta.getDrawable(R.styleable.IndexBar_drawableSelected));
        setDrawableUnselectedInner(ta.getDrawable(R.styleable.IndexBar_drawableUnselected));
        setDrawablePassedInner(ta.getDrawable(R.styleable.IndexBar_drawablePassed));
        gap = ta.getDimensionPixelSize(R.styleable.IndexBar_gap, 0);
        // A negative count becomes 0, and a current index outside 0..count−1 becomes 0, so a count
        // of 0 leaves current at 0.
        int iCount = ta.getInt(R.styleable.IndexBar_count, 0);
        if (iCount < 0) {
            iCount = 0;
        }
        count = iCount;
        int iCurrent = ta.getInt(R.styleable.IndexBar_current, 0);
        if (iCurrent < 0 || iCurrent >= iCount) {
            iCurrent = 0;
        }
        current = iCurrent;
        // 1 means vertical; any other value is laid out horizontally.
        orientation = ta.getInt(R.styleable.IndexBar_direction, 0);
        ta.recycle();
    }

    /**
     * 为已过选项设置给定的图片对象
     *
     * @param d 待设置的图片对象
     */
    private void setDrawablePassedInner(Drawable d) {
        // A null drawable is ignored, so these setters cannot clear one already set. Bounds are
        // fixed at the intrinsic size, so onDraw only has to translate the canvas.
        if (d != null) {
            passedDrawable = d;
            passedDrawable.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
    }

    /**
     * 为选中选项设置给定的图片对象
     *
     * @param d 待设置的图片对象
     */
    private void setDrawableSelectedInner(Drawable d) {
        if (d != null) {
            selectedDrawable = d;
            selectedDrawable.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
    }

    /**
     * 为未选中选项设置给定的图片对象
     *
     * @param d 待设置的图片对象
     */
    private void setDrawableUnselectedInner(Drawable d) {
        if (d != null) {
            unselectedDrawable = d;
            unselectedDrawable.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
    }

    /**
     * 获取选项总数
     *
     * @return 选项总数
     */
    public int getCount() {
        return count;
    }

    /**
     * 获取当前选项
     *
     * @return 当前选择
     */
    public int getCurrent() {
        return current;
    }

    /**
     * 获取选项间隔
     *
     * @return 选项间隔
     */
    public int getGap() {
        return gap;
    }

    /**
     * 获取排列模式
     *
     * @return 排列模式
     */
    public int getOrientation() {
        return orientation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (unselectedDrawable == null || selectedDrawable == null || count <= 0) {
            return;
        }
        int offset;
        // 纵向
        if (orientation == 1) {
            // Cross-axis extent used for centering: the measured width for a vertical bar, the
            // measured height for a horizontal one.
            offset = getMeasuredWidth();
        } else {
            offset = getMeasuredHeight();
        }
        for (int i = 0; i < count; ++i) {
            Drawable drawable;
            if (i < current) {
                drawable = passedDrawable != null ? passedDrawable : unselectedDrawable;
            } else if (i == current) {
                drawable = selectedDrawable;
            } else {
                drawable = unselectedDrawable;
            }
            // save and restore keep each translation from adding up over the loop.
            canvas.save();
            if (orientation == 1) {
                canvas.translate(getPaddingLeft() + (offset - drawable.getIntrinsicWidth()) / 2,
                        getPaddingTop() + itemSize * i - (drawable.getIntrinsicHeight() - itemSize + gap) / 2);
            } else {
                // Each drawable is centered on its slot. Example: unselected width 10 and gap 6
                // give itemSize 16. A selected drawable 20 wide at i = 1 is shifted to 16 − (20 −
                // 16 + 6) / 2 = 11, so its center is at 21, the same center as an unselected item
                // there.
                canvas.translate(getPaddingLeft() + itemSize * i - (drawable.getIntrinsicWidth() - itemSize + gap) / 2,
                        getPaddingTop() + (offset - drawable.getIntrinsicHeight()) / 2);
            }
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (unselectedDrawable == null || selectedDrawable == null || count < 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width, height;
        // The main-axis size comes from the unselected drawable alone, while the cross axis takes
        // the largest of the drawables.
        width = unselectedDrawable.getIntrinsicWidth();
        height = unselectedDrawable.getIntrinsicHeight();
        // 纵向
        if (orientation == 1) {
            if (selectedDrawable != null) {
                width = Math.max(width, selectedDrawable.getIntrinsicWidth());
            }
            if (passedDrawable != null) {
                width = Math.max(width, passedDrawable.getIntrinsicWidth());
            }
            width = resolveSize(width, widthMeasureSpec);
            height = resolveSize(height * count + gap * (count - 1), heightMeasureSpec);
            itemSize = unselectedDrawable.getIntrinsicHeight() + gap;
        } else {
            if (selectedDrawable != null) {
                height = Math.max(height, selectedDrawable.getIntrinsicHeight());
            }
            if (passedDrawable != null) {
                height = Math.max(height, passedDrawable.getIntrinsicHeight());
            }
            // Count items plus the gaps between them: 5 items 10 px wide with gap 6 give 5 × 10 +
            // 4 × 6 = 74.
            width = resolveSize(width * count + gap * (count - 1), widthMeasureSpec);
            height = resolveSize(height, heightMeasureSpec);
            // itemSize is only refreshed here, so onDraw depends on a measure pass after a gap or
            // drawable change.
            itemSize = unselectedDrawable.getIntrinsicWidth() + gap;
        }
        // Padding is added after resolveSize, so the final size is the resolved content size plus
        // padding.
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),
                height + getPaddingTop() + getPaddingBottom());
    }

    /**
     * 设置选项总数
     *
     * @param count 选项总数
     */
    public void setCount(int count) {
        // A negative or unchanged count is ignored; a new count requests layout because the bar's
        // length depends on it. current is left as it is.
        if (count < 0 || count == this.count) {
            return;
        }
        this.count = count;
        requestLayout();
    }

    /**
     * 设置当前选择项位置
     *
     * @param current 选择项
     */
    public void setCurrent(int current) {
        // Out-of-range indexes are ignored, so a larger count must be set first; postInvalidate
        // allows calling this from any thread.
        if (current < 0 || current >= count) {
            return;
        }
        this.current = current;
        postInvalidate();
    }

    /**
     * 为已经过的选项设置给定的图片对象
     *
     * @param d 待设置的图片对象
     */
    public void setDrawablePassed(Drawable d) {
        setDrawablePassedInner(d);
        postInvalidate();
    }

    /**
     * 为选中选项设置给定的图片对象
     *
     * @param d 待设置的图片对象
     */
    public void setDrawableSelected(Drawable d) {
        setDrawableSelectedInner(d);
        postInvalidate();
    }

    /**
     * 为未选中选项设置给定的图片对象
     *
     * @param d 待设置的图片对象
     */
    public void setDrawableUnselected(Drawable d) {
        setDrawableUnselectedInner(d);
        postInvalidate();
    }

    /**
     * 设置选项间隔
     *
     * @param gap 选项间隔
     */
    public void setGap(int gap) {
        // Only stored; spacing and size follow at the next measure pass.
        this.gap = gap;
    }

    /**
     * 设置选项排列模式
     *
     * @param orientation 选项排列模式
     */
    public void setOrientation(int orientation) {
        // Only a redraw is requested, though orientation also decides the measured size.
        this.orientation = orientation;
        postInvalidate();
    }
}
