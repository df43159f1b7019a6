/*
 * Pages through a caller-supplied list as an endless, auto-advancing carousel built from one item
 * layout. The inner adapter reports a huge page count for two or more items and maps each page to
 * an item by position modulo list size. It fills each page through the converter and tags it with
 * that index for click delivery. A self-rescheduling Handler message advances one page every 5000
 * ms; touches pause it and detaching clears it.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.utils.Utility;

import java.util.Collection;
import java.util.List;

public class BannerView<T> extends ViewPager {

    BannerItemClickListener<T> itemClickListener;
    private BannerAdapter adapter;
    private List<T> datas;

    private int itemRes;
    private BannerConverter<T> converter;
    /**
     * Each message moves one page forward and queues the next in 5000 ms, so the loop runs until
     * its messages are removed; Handler() binds to the Looper of the thread constructing the view.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setCurrentItem(getCurrentItem() + 1);
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    };


    public BannerView(Context context) {
        this(context, null);
    }

    private void initView() {
        adapter = new BannerAdapter(getContext());
        setAdapter(adapter);
        setOffscreenPageLimit(3);
        setPageTransformer(true, new ZoomPageTransformer());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pressing pauses the timer so the page does not jump under the finger; lifting or a
        // cancelled gesture queues a fresh 5000 ms delay.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                stopAutoPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Drops every pending advance so the self-rescheduling loop stops once the view leaves
            // the window.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Each child is measured at its natural height with the pager's width spec; the
            // tallest one sets the pager's exact height.
            child.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > maxHeight) {
                maxHeight = h;
            }
        }
        // The stored height only grows: after a 300 px page and then a 200 px page, the pager
        // stays 300 px tall.
        this.maxHeight = Math.max(this.maxHeight, maxHeight);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int maxHeight;

    public void setConverListener(BannerConverter<T> converter) {
        this.converter = converter;
    }

    public void setDatas(List<T> datas) {
        stopAutoPlay();
        this.datas = datas;
        adapter.setData(datas);
    }

    public void setItemClickListener(BannerItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemRes(int itemRes) {
        this.itemRes = itemRes;
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void startAutoPlay() {
        stopAutoPlay();
        // Requires at least two items, matching getCount's looping case; a single item or a null
        // list only clears pending messages.
        if (datas != null && datas.size() > 1) {
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    public void stopAutoPlay() {
        handler.removeMessages(0);
    }

    class BannerAdapter extends PagerAdapter implements OnClickListener {
        private final LayoutInflater inflater;

        private List<T> datas;

        public BannerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<T> datas) {
            this.datas = datas;
            notifyDataSetChanged();
            // The immediate message advances one page right away and restarts the 5000 ms cycle;
            // it is sent for any non-empty list, including one item.
            if (Utility.isNotEmpty((Collection<?>) this.datas)) {
                stopAutoPlay();
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Two or more items give Integer.MAX_VALUE pages for endless forward paging; null,
            // empty or single-item lists give one page.
            return datas != null && datas.size() > 1 ? Integer.MAX_VALUE : 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (itemRes == 0) {
                return null;
            }
            View v = inflater.inflate(itemRes, container, false);
            v.setOnClickListener(this);
            if (converter != null && Utility.isNotEmpty((Collection<?>) datas)) {
                // The tag holds the list index, so with 3 items page 7 maps to item 7 % 3 = 1 and
                // a later click reads datas.get(1).
                v.setTag(position % datas.size());
                converter.convert(BannerView.this, v, datas.get(position % datas.size()));
            }
            container.addView(v);
            return v;
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null) {
                final int position = (int) tag;
                if (itemClickListener != null && Utility.isNotEmpty((Collection<?>) datas)) {
                    T item = datas.get(position);
                    itemClickListener.onItemClick(item);
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes the pager destroy and rebuild every page after notifyDataSetChanged, so the
            // converter runs again with the new list.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public class ZoomPageTransformer implements ViewPager.PageTransformer {


        @Override
        public void transformPage(View view, float position) {
            if (position <= 1) {
                // Scale runs from 1 at the centre to 0.95 one page away; at position 0.5 it is
                // 0.95 + 0.5 * 0.05 = 0.975, and a page at -2 also lands here and gets 0.90.
                float scaleFactor = 0.95f + (1 - Math.abs(position)) * (1 - 0.95f);
                view.setScaleX(scaleFactor);
                double offset = 1.3;
                if (position > 0) {
                    // Shifts the page about 1.3 px toward the centre, signed by the side it is on.
                    view.setTranslationX((float) (-scaleFactor * offset));
                } else if (position < 0) {
                    view.setTranslationX((float) (scaleFactor * offset));
                }
                view.setScaleY(scaleFactor);
            } else {
                view.setScaleX(0.95f);
                view.setScaleY(0.95f);
            }

        }
    }

    public interface BannerConverter<T> {
        void convert(BannerView<T> bannerView, View v, T item);
    }

    public interface BannerItemClickListener<T> {
        void onItemClick(T item);
    }
}
