/*
 * RecyclerView layout manager that places items in wrapping rows and scrolls them vertically.
 * onLayoutChildren binds a view for each adapter position, gives each visible item a rect in
 * content coordinates cached by position, groups items into Line objects and sums the line heights
 * into totalHeight. finishLine centres shorter items within each closed line. scrollVerticallyBy
 * clamps verticalOffset between 0 and the content overflow, shifts the attached children and
 * re-runs layoutVisibleItems, which attaches lines inside the window and recycles the rest. All
 * passes share lines, rectCache, verticalOffset and totalHeight.
 */
package cn.soldalix.groups.ui.view.layoutmananger;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutManager extends RecyclerView.LayoutManager {

    private static final String TAG = FlowLayoutManager.class.getSimpleName();

    /**
     * Alias of this, used by getUsableHeight.
     */
    final FlowLayoutManager self = this;
    protected int width;
    protected int height;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    /**
     * Width minus horizontal padding, the limit wouldOverflow tests against; captured only when no
     * children are attached.
     */
    private int usableWidth;
    /**
     * Distance the content is scrolled down, 0 at the top; kept across onLayoutChildren unless the
     * item count is 0.
     */
    private int verticalOffset = 0;
    /**
     * Sum of line heights, compared with the usable height to bound scrolling.
     */
    protected int totalHeight = 0;
    private Line currentLine = new Line();

    private List<Line> lines = new ArrayList<>();
    /**
     * Item rects keyed by adapter position, in unscrolled content coordinates; Item.rect refers to
     * the same objects.
     */
    private SparseArray<Rect> rectCache = new SparseArray<>();

    public FlowLayoutManager() {
        // Lets RecyclerView size itself from this manager's layout pass when it wraps its content.
        setAutoMeasureEnabled(true);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler,
                     RecyclerView.State state) {
        // With totalHeight 1000 and usable height 400, maxOffset is 600; from offset 580 a dy of
        // 50 gives delta 630, so only 20 is scrolled and returned as consumed.
        int willScroll = dy;
        int delta = verticalOffset + willScroll;
        // Content shorter than the view gives maxOffset 0, so no scrolling happens.
        int maxOffset = Math.max(0, totalHeight - getUsableHeight());
        if (delta < 0) {
            willScroll = -verticalOffset;
        } else if (delta > maxOffset) {
            willScroll = maxOffset - verticalOffset;
        }

        verticalOffset += willScroll;
        // Attached children move opposite to the content offset before the visible set is
        // recomputed.
        offsetChildrenVertical(-willScroll);
        layoutVisibleItems(recycler, state);

        return willScroll;
    }

    /**
     * Lines overlapping the visible window are placed at their cached rect shifted up by
     * verticalOffset. Lines outside it are passed to removeAndRecycleView(child, recycler) instead.
     */
    private void layoutVisibleItems(RecyclerView.Recycler recycler,
                                         RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        // The visible window expressed in content coordinates, so it can be compared directly with
        // cached line tops.
        Rect parentRect = new Rect(getPaddingLeft(), getPaddingTop() + verticalOffset,
                getWidth() - getPaddingRight(), verticalOffset + (getHeight() - getPaddingBottom()));

        for (int i = 0; i < lines.size(); i++) {
            Line temp = lines.get(i);
            float top = temp.top;
            float bottom = top + temp.height;

            // Strict comparisons treat a line that only touches the window edge as outside, so it
            // is recycled.
            if (top < parentRect.bottom && parentRect.top < bottom) {
                List<Item> items = temp.items;
                for (int j = 0; j < items.size(); j++) {
                    View child = items.get(j).view;
                    measureChildWithMargins(child, 0, 0);
                    addView(child);
                    layoutDecoratedWithMargins(child, items.get(j).rect.left, items.get(j).rect.top - verticalOffset, items.get(j).rect.right, items.get(j).rect.bottom - verticalOffset);
                }
            } else {
                List<Item> items = temp.items;
                for (int j = 0; j < items.size(); j++) {
                    View child = items.get(j).view;
                    removeAndRecycleView(child, recycler);
                }
            }
        }
    }

    /**
     * Only the current offset and the item width decide a wrap: with usableWidth 300, an offset of
     * 260 plus a 50-wide item gives 310 and wraps. Being protected, subclasses can change the
     * rule.
     */
    protected boolean wouldOverflow(int width, int itemwidth, int itemHeight) {
        return width + itemwidth > usableWidth;
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler,
                     RecyclerView.State state) {
        // The whole layout is rebuilt each pass; only verticalOffset carries over.
        totalHeight = 0;
        int offsetX = 0;
        int offsetY = paddingTop;

        int lineHeight = 0;
        currentLine = new Line();
        lines.clear();
        rectCache.clear();
        removeAllViews();
        // With getItemCount() at 0 the scroll offset is reset to 0.
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            verticalOffset = 0;
            return;
        }
        // A pre-layout with nothing attached has nothing to animate, so it is skipped.
        if (getChildCount() == 0 && state.isPreLayout()) {
            return;
        }

        detachAndScrapAttachedViews(recycler);

        // Size and padding are captured only when getChildCount() is 0. Otherwise the previous values are
        // reused.
        if (getChildCount() == 0) {
            width = getWidth();
            height = getHeight();
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();


            usableWidth = width - paddingLeft - paddingRight;

        }

        for (int i = 0; i < getItemCount(); i++) {
            // Each position is bound and measured every pass, so layout cost grows with the item
            // count, not with the visible rows.
            View child = recycler.getViewForPosition(i);
            // A GONE item takes no space; if it is the last item it still closes the current line.
            if (View.GONE == child.getVisibility()) {
                if (i == getItemCount() - 1) {
                    finishLine();
                    totalHeight += lineHeight;
                }
                continue;
            }
            //计算所有子View的宽高
            measureChildWithMargins(child, 0, 0);

            int childWidth = getDecoratedMeasuredWidth(child);
            int childHeight = getDecoratedMeasuredHeight(child);

            if (wouldOverflow(offsetX, childWidth, i)) {
                //换行
                finishLine();

                offsetX = 0;
                offsetY += lineHeight;
                totalHeight += lineHeight;

                int pl = paddingLeft;

                Rect frame = rectCache.get(i);
                if (frame == null) {
                    frame = new Rect();
                }
                frame.set(pl, offsetY, pl + childWidth, offsetY + childHeight);
                rectCache.put(i, frame);
                currentLine.addItem(new Item(childHeight, child, frame));
                currentLine.setTop(offsetY);
                // A new line's height starts as its first item's height.
                currentLine.setHeight(childHeight);
                offsetX += childWidth;
                lineHeight = childHeight;
            } else {
                int l = paddingLeft + offsetX;

                Rect frame = rectCache.get(i);
                if (frame == null) {
                    frame = new Rect();
                }
                frame.set(l, offsetY, l + childWidth, offsetY + childHeight);
                rectCache.put(i, frame);

                // A line is as tall as its tallest item so far; finishLine later centres the
                // shorter ones against it.
                lineHeight = Math.max(lineHeight, childHeight);

                currentLine.addItem(new Item(childHeight, child, frame));
                currentLine.setTop(offsetY);
                currentLine.setHeight(lineHeight);

                offsetX += childWidth;
            }
            // The final item closes the last line and adds that line's height to totalHeight.
            if (i == getItemCount() - 1) {
                finishLine();
                totalHeight += lineHeight;
            }
        }

        // Only lines intersecting the current window are attached.
        layoutVisibleItems(recycler, state);
    }

    /**
     * A row in content coordinates: top, height of its tallest item, and its items in order.
     */
    public class Line {
        float top;
        float height;
        List<Item> items = new ArrayList<>();

        public void setTop(float top) {
            this.top = top;
        }

        public void addItem(Item item) {
            items.add(item);
        }

        public void setHeight(float height) {
            this.height = height;
        }
    }

    /**
     * height is the item's decorated measured height, used for centring; rect is the same object
     * stored in rectCache.
     */
    public class Item {
        int height;
        View view;
        Rect rect;

        public Item(int h, View v, Rect r) {
            height = h;
            view = v;
            rect = r;
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }
    }

    /**
     * Centers shorter items vertically in their line at top + (lineHeight - itemHeight) / 2. For
     * example, a line at top 100 with height 40 puts a 20-high item at 110. Items already at or
     * below that top stay put. The key from getPosition(child) must match the index the rect was cached
     * under.
     */
    private void finishLine() {
        List<Item> items = currentLine.items;
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            View child = item.view;

            int position = getPosition(child);
            float top = rectCache.get(position).top;

            // Line fields are floats, so the centre offset keeps its fraction until it is
            // truncated to int below.
            if (top < currentLine.top + (currentLine.height - items.get(i).height) / 2) {
                // 调整使条目 居中
                Rect rect = rectCache.get(position);
                if (rect == null) {
                    rect = new Rect();
                }
                // The new top is truncated to int, and the bottom is that top plus the decorated
                // height, keeping the item's height unchanged.
                rect.set(rectCache.get(position).left, (int) (currentLine.top + (currentLine.height - items.get(i).height) / 2)
                        , rectCache.get(position).right, (int) (currentLine.top + (currentLine.height - items.get(i).height) / 2 + getDecoratedMeasuredHeight(child)));
                rectCache.put(position, rect);

                item.setRect(rect);
                items.set(i, item);
            }
        }

        currentLine.items = items;
        lines.add(currentLine);
        // A fresh Line receives the next items.
        currentLine = new Line();
    }

    /**
     * View height minus vertical padding, the window height that maxOffset is measured against.
     */
    private int getUsableHeight() {
        return self.getHeight() - self.getPaddingBottom() - self.getPaddingTop();
    }


}
