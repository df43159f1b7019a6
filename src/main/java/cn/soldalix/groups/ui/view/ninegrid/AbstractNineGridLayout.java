/*
 * Lays out up to nine children as a grid of equal cells, three per row, or two per row when
 * exactly four are visible and twoColumnsForFour is on. The constructor reads spacing and
 * single-item sizing from styled attributes and then lets the subclass build its children through
 * initViews. onMeasure derives itemWidth and itemHeight, and onLayout reads them, so layout relies
 * on a measure pass having run first. Children set to GONE, usually through setDisplayCount, are
 * skipped by both passes and leave no gap.
 */
package cn.soldalix.groups.ui.view.ninegrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;

import java.lang.reflect.Array;

/**
 * description： 通用区域划分ViewGroup控件
 */
public abstract class AbstractNineGridLayout<T> extends ViewGroup {
    /**
     * 水平与垂直方向的间距
     */
    private int horizontalSpacing, verticalSpacing;

    /**
     * 是否当只有一个图片时按照单张图片的宽高来显示图片
     */
    private boolean singleAutoSize;
    /**
     * 4张图片是否显示为2 * 2
     */
    private boolean twoColumnsForFour;
    /**
     * 默认单张图片显示的宽高，只有当singleAutoSize为true时生效
     */
    private int singleWidth, singleHeight;
    /**
     * 单张图片是否限制宽度，如果为true，图片的宽度最多为parent的宽度，然后根据单张图片的宽高比调整高度值
     */
    private boolean limitSingleWidth;

    /** 每个图片的宽高 */
    private int itemWidth, itemHeight;

    /**
     * Without attributes every spacing is 0 and all three boolean options stay false, unlike the
     * true defaults used when attributes are present.
     */
    public AbstractNineGridLayout(Context context) {
        this(context, null);
    }

    public AbstractNineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NineGridLayout);

            // Index 0 is a shared spacing that serves as the fallback for the horizontal and
            // vertical spacing at indexes 1 and 2.
            int sp = a.getDimensionPixelSize(0, 0);

            horizontalSpacing = a.getDimensionPixelSize(1, sp);
            verticalSpacing = a.getDimensionPixelSize(2, sp);

            singleAutoSize = a.getBoolean(3, true);
            twoColumnsForFour = a.getBoolean(4, true);

            // A single size of 0 means no preset size, and onMeasure then falls back to the
            // available width.
            singleWidth = a.getDimensionPixelSize(5, 0);
            singleHeight = a.getDimensionPixelSize(6, 0);
            limitSingleWidth = a.getBoolean(7, true);

            a.recycle();
        }

        // Runs after the attributes are read but while the superclass constructor is still
        // running, so a subclass's initViews runs before that subclass's own field initializers.
        initViews();
    }

    protected abstract void initViews();

    protected void inflateChildren(int resId) {
        // Clearing first keeps the count at exactly nine children even if this runs more than
        // once.
        removeAllViews();
        for (int i = 0; i < 9; i++) {
            LayoutInflater.from(getContext()).inflate(resId, this);
        }
    }

    /**
     * 查找每个子项中的控件，找不到时对应位置为null
     * @param resId 子控件的id
     * @param cls  控件的类型
     */
    protected <V extends View> V[] findChildViews(int resId, Class<V> cls) {
        //noinspection unchecked
        V[] views = (V[]) Array.newInstance(cls, getChildCount());
        // One entry per child, in child order; an entry is null when that child holds no view with
        // resId.
        for (int i = 0; i < views.length; i++) {
            views[i] = getChildAt(i).findViewById(resId);
        }
        return views;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 计算每个item的位置
        int childrenCount = getChildCount();

        // Counted up front because the two-column case depends on the total, not on the index.
        int visibleChildCount = getNotGoneChildCount();
        int visibleIndex = 0;
        for (int i = 0; i < childrenCount; i++) {
            View childView = getChildAt(i);
            if(childView.getVisibility() == GONE) {
                continue;
            }

            // With four visible and twoColumnsForFour on, visible index 3 gives row 1, column 1
            // instead of row 1, column 0.
            int row = visibleIndex / 3;
            int column = visibleIndex % 3;
            if (visibleChildCount == 4 && twoColumnsForFour) {
                // 适配4个图片的情况
                row = visibleIndex / 2;
                column = visibleIndex % 2;
            }

            // Each step across adds one cell plus one gap: with itemWidth 200, horizontalSpacing
            // 10 and no padding, column 2 starts at 420.
            int left = (itemWidth * column + getPaddingLeft()) + (column * horizontalSpacing);
            int top = (itemHeight * row + getPaddingTop()) + (row * verticalSpacing);

            int right = left + itemWidth;
            int bottom = top + itemHeight;
            childView.layout(left, top, right, bottom);

            visibleIndex ++;
            // Only the first nine visible children are positioned.
            if(visibleIndex == 9) {
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int visibleChildCount = getNotGoneChildCount();
        if (visibleChildCount == 1 && singleAutoSize) {
            // 当只显示一个时宽高特殊处理
            itemWidth = singleWidth > 0 ? singleWidth : totalWidth;
            itemHeight = singleHeight > 0 ? singleHeight : totalWidth;
            if (itemWidth > totalWidth && limitSingleWidth) {
                itemWidth = totalWidth;
                float ratio = 1f * itemWidth / singleWidth;
                itemHeight = (int) (singleHeight * ratio);
            }
        } else {
            // Three cells and two gaps fill the inner width: 620 with spacing 10 gives 200. The
            // two-by-two case also uses this third-width cell.
            itemWidth = (totalWidth - horizontalSpacing * 2) / 3;
            itemHeight = itemWidth;
        }
        // 暴力给子View设置宽高
        measureChildren(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));

        if(modeHeight == MeasureSpec.EXACTLY) {
            // 如果布局中已经限制了高度，按原来的逻辑走
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Rows are the count divided by three, rounded up and capped at 3: 4 gives 2 and 7
            // gives 3. With no visible child, Java's truncating division still yields 1 row.
            int visibleLine = visibleChildCount > 9 ? 3 : ((visibleChildCount - 1) / 3 + 1);
            // The rows of cells, one gap fewer than rows, and the vertical padding: 2 rows of 200
            // with spacing 10 give 410 before padding.
            int height = visibleLine * (itemHeight + verticalSpacing) - verticalSpacing + getPaddingTop() + getPaddingBottom();
            // 设置自己的宽高
            setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * 获取实际显示的图片的数量，不计算gone的子控件
     */
    private int getNotGoneChildCount(){
        // INVISIBLE children still count and keep their cell; only GONE ones are dropped.
        int result = 0;
        int childrenCount = getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View childView = getChildAt(i);
            if(childView.getVisibility() != GONE){
                result++;
            }
        }
        return result;
    }

    /**
     * 设置显示的图片数量
     */
    public void setDisplayCount(int size){
        // The first size children become VISIBLE and the rest GONE; zero or a negative size hides
        // all of them, and a size above the child count shows all of them.
        int childrenCount = getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View childView = getChildAt(i);
            childView.setVisibility(i < size ? VISIBLE : GONE);
        }
    }
}
