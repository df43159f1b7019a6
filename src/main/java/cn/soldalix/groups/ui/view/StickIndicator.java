/*
 * Draws a row of bars for a ViewPager: the selected bar is wide and the others are narrow, and
 * during a swipe the selected bar shrinks while the next bar grows by the same amount. bindPager
 * registers the page listener, allocates one rect per page and computes the centred origin, and
 * onSizeChanged recomputes that origin for the new size. onPageScrolled stores the fractional
 * position and requests a redraw. onDraw lays out every bar from those shared fields. Until
 * bindPager runs, pageCount is 0 and onDraw draws nothing.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;

public class StickIndicator extends View {

    // 指示器原点x坐标 和 y原点坐标
    private int startX, startY;
    // 此view高宽
    private int viewWidth, viewHeight;
    // 指示器高度
    private int indicatorHeight;
    // 选中指示器宽度
    private int itemWidth;
    // 未被选中指示器颜色
    private int unselectedColor;
    // 选中指示器颜色
    private int selectedColor;
    // 未选中指示器宽度
    private int spacing;
    // 选中指示器滑动时缩短的长度, 即 = itemWidth - spacing;
    private int selectedShrink;
    // 相邻指示器之间的间隔
    private int itemStep;

    // 指示器圆角
    private int cornerRadius;
    // 指示器个数，默认为0
    private int pageCount = 0;

    // 当前选中指示器，即滑动位置的整数部分
    private int selectedIndex;
    // 下一个指示器
    private int nextIndex;
    // 绘制用画笔
    private Paint paint;
    // 每个指示器的矩形
    private RectF[] indicatorRects;

    public StickIndicator(Context context) {
        this(context, null);
    }

    public StickIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pageCount = 0;
        startX = 0;
        startY = 0;
        positionOffset = 0;
        scrollPosition = 0;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The attributes are read by their index in the styleable, so these indices must follow
        // the attribute order declared for StickIndicator.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StickIndicator);
        unselectedColor = typedArray.getColor(4, Color.TRANSPARENT);
        selectedColor = typedArray.getColor(6, Color.TRANSPARENT);
        indicatorHeight = typedArray.getDimensionPixelOffset(0, 0);
        spacing = typedArray.getDimensionPixelOffset(3, 0);
        itemWidth = typedArray.getDimensionPixelOffset(2, 0);
        cornerRadius = typedArray.getDimensionPixelOffset(5, 0);
        itemStep = typedArray.getDimensionPixelOffset(1,0);
        typedArray.recycle();
        // Example: itemWidth 30 and spacing 10 give selectedShrink 20, which is the most the
        // selected bar loses and the next bar gains during one swipe.
        selectedShrink = itemWidth - spacing;
    }

    float positionOffset;
    float scrollPosition;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            try {
                /**
                 * 当不滑动页面时，后面 position 还是正常增长的，若不处理，
                 * 在只有2个指示器情况下，position = 3,positionOffset = 1.0 ，会使  selectedIndex = 4 而数组越界
                 * 在更多指示器时，则position = 5,6,7... selectIndex = 6,7,8...
                 * 所以处理 position 和 pageCount 关系
                 * selectedIndex = position % pageCount + positionOffset ;
                 * nextIndex =selectedIndex + 1 ;
                 */

                scrollPosition = position % pageCount + positionOffset;
                // With pageCount 3, position 4 and offset 0.5 give scrollPosition 1.5, so
                // selectedIndex is 1 and nextIndex is 2.
                selectedIndex = (int) scrollPosition;
                nextIndex = selectedIndex + 1;
                StickIndicator.this.positionOffset = positionOffset;
                invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {

        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < pageCount; i++) {
            RectF rect = indicatorRects[i];
            // 清楚之前绘制残留
            rect.setEmpty();

            if (i == 0) {
                //第0个左边 和 原点相同
                rect.left = startX;
            } else {
                // Worked example with startX 0, itemStep 6, itemWidth 30, spacing 10 and
                // selectedIndex 1 at offset 0.5: bar 0 spans 0 to 10, the selected bar spans 16 to
                // 36 and the next bar spans 42 to 62. Both moving bars are then 20 wide, and every
                // gap stays equal to itemStep.
                if (i > selectedIndex) {
                    // 选中之后的指示器，下一个指示器的左边随滑动比例左移
                    rect.left = startX + i * itemStep
                            + (i == nextIndex ? itemWidth - positionOffset * selectedShrink : itemWidth)
                            + (i - 1) * spacing;
                } else {
                    // 选中及之前的指示器
                    rect.left = startX + i * itemStep + i * spacing;
                }
            }
            // Bars before the selection are spacing wide and bars after it end at fixed points.
            // Only the selected bar's right edge moves with positionOffset, which mirrors the
            // moving left edge of the next bar.
            if (i > selectedIndex) {
                // (同上，上面是left 下面是right)
                rect.right = startX + i * itemStep + (itemWidth + i * spacing);
            } else if (i < selectedIndex) {
                // 选中之前的指示器，宽度为 spacing
                rect.right = startX + i * itemStep + (i + 1) * spacing;
            } else {
                // 选中指示器，宽度随滑动比例缩短
                rect.right = startX + i * itemStep + (i == selectedIndex ? itemWidth - positionOffset * selectedShrink : spacing);
                // Adds the widths of the i narrow bars that sit to the left of the selected one.
                rect.right += i * spacing;
            }

            // 垂直居中
            rect.top = startY;
            rect.bottom = startY + indicatorHeight;
            // 设置颜色
            if (i == selectedIndex) {
                paint.setColor(selectedColor);
            } else {
                if (i == nextIndex) {
                    paint.setColor(unselectedColor);
                } else {
                    paint.setColor(unselectedColor);
                }
            }
            // cornerRadius only takes effect on SDK 21 and later; earlier versions draw plain
            // rectangles of the same size.
            if (Build.VERSION.SDK_INT >= 21)
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            else canvas.drawRect(rect, paint);
        }
    }

    public void bindPager(ViewPager viewPager, int pCount) {
        // Without an adapter, no listener is registered and the indicator keeps its previous page
        // count.
        if (viewPager.getAdapter() == null)
            return;
        viewPager.addOnPageChangeListener(pageChangeListener);
        pageCount = pCount;
        //-     指示器只有1个页面的时候，隐藏指示器
        if(pageCount ==1){
            setVisibility(GONE);
            // Returns before the rect array is allocated; the view is GONE, so onDraw is not
            // reached.
            return;
        }
        setVisibility(VISIBLE);

        indicatorRects = new RectF[pageCount];
        for (int i = 0; i < pageCount; i++) {
            indicatorRects[i] = new RectF();
            indicatorRects[i].setEmpty();
        }

        invalidate();
        // Centres the row. The total width is one wide bar plus (pageCount - 1) narrow bars and
        // steps, for example 30 + 2*10 + 2*6 = 62 for three pages, so a 200 px view gives startX
        // 69. If this runs before layout, viewWidth is still 0, and onSizeChanged recomputes the
        // origin later.
        startX = (viewWidth - (itemWidth + (pageCount - 1) * spacing + (pageCount - 1) * itemStep)) / 2;
        startY = (viewHeight - indicatorHeight) / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        startX = (viewWidth - (itemWidth + (pageCount - 1) * spacing + (pageCount - 1) * itemStep)) / 2;
        startY = (viewHeight - indicatorHeight) / 2;
    }
}
