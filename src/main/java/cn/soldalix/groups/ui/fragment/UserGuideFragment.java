/*
 * Runs a paged guide in which each page shows an image decoded from resources, and the last page
 * uses its own layout with a "go" button. An IndexBar tracks the current page. onViewCreated finds
 * the pager and index bar, and onActivityCreated, which runs after it, builds the page views and
 * the adapter. The adapter decodes page images on demand and holds them only through weak
 * references in bitmapCache, which onDestroyView recycles. Tapping "go" or dragging past the
 * pager's exceed distance finishes the activity with a custom exit animation.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageUtil;
import cn.soldalix.ui.comm_view.GuideViewPager;
import cn.soldalix.ui.comm_view.IndexBar;

import java.lang.ref.WeakReference;

/**
 * 软件向导界面
 *
 */
@FragmentName(value = "UserGuideFragment")
public class UserGuideFragment extends BaseResponseFragment implements View.OnClickListener,
        GuideViewPager.OnMoveExceedListener {
    /**
     * Drawable ids, one per page; the array length sets the page count for the pager, the adapter
     * and the index bar, so with no entries there are no pages.
     */
    private static final int[] pageImageIds = {
    	
    };

    private BitmapFactory.Options decodeOptions;
    private GuideViewPager pager;
    private IndexBar indexBar;
    /**
     * Keyed by page position. The weak references let unused bitmaps be collected, and a page
     * whose reference was cleared decodes its image again.
     */
    SparseArray<WeakReference<Bitmap>> bitmapCache = new SparseArray<WeakReference<Bitmap>>(pageImageIds.length);

    /**
     * 创建软件向导fragment
     *
     * @return 软件向导fragment
     */
    public static UserGuideFragment newInstance() {

        return new UserGuideFragment();
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_guide, container, false);
    }

    @Override
    protected boolean isNotInMainHost() {
        return false;
    }

    @Override
    public boolean onMoveExceed(GuideViewPager viewPager, MotionEvent event) {
        finishGuide();
        // Returning true reports the move as handled once the guide is closing.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        final int size = pageImageIds.length;
        View[] pages = new View[size];
        for (int i = 0; i < size; i++) {
            // Example: with four ids, pages 0 to 2 are plain ImageViews and page 3 is the inflated
            // last-page layout.
            if (i == size - 1) {
                // pager supplies the layout params here, so onViewCreated must already have set
                // it; attachToRoot false leaves attaching to the adapter.
                View view = getLayoutInflater(savedInstanceState).inflate(R.layout.user_guide_last_page, pager, false);
                view.findViewById(R.id.go).setOnClickListener(this);
                pages[i] = view;
            } else {
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                pages[i] = imageView;
            }
        }

        GuidePagerAdapter adapter = new GuidePagerAdapter(getResources(), pages);
        pager.setCount(size);
        pager.setAdapter(adapter);

        // A stored guide version of 9 closes the activity at once; any other value is overwritten
        // with 9, so the next visit closes immediately.
        if (AppPreferences.getUserGuideVersion(getActivity()) == 9) {
            getActivity().finish();
        } else {
            AppPreferences.setUserGuideVersion(getActivity(), 9);
        }
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.go) {
            finishGuide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Recycles each bitmap that is still reachable and not already recycled, then empties and
        // drops the cache.
        final int count = bitmapCache.size();
        WeakReference<Bitmap> wf;
        Bitmap bitmap;
        for (int i = 0; i < count; i++) {
            wf = bitmapCache.valueAt(i);
            if (wf != null) {
                bitmap = wf.get();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        bitmapCache.clear();
        bitmapCache = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (GuideViewPager) view.findViewById(R.id.pager);
        pager.addOnPageChangeListener(new GuidePageChangeListener());
        pager.setMoveExceedDistance(getResources().getDimensionPixelSize(R.dimen.user_guide_exceed_distance));
        pager.setOnMoveExceedListener(this);

        indexBar = (IndexBar) view.findViewById(R.id.index_bar);
        indexBar.setCount(pageImageIds.length);
    }

    /**
     * 结束向导界面
     */
    private void finishGuide() {
        getActivity().finish();
        // An enter animation of 0 means the screen coming back gets none, and only the exit
        // animation plays.
        getActivity().overridePendingTransition(0, R.anim.activity_open_exit);
    }

    /**
     * 向导页图片ViewPager适配器
     *
     */
    private class GuidePagerAdapter extends PagerAdapter {

        private View[] views;
        private Resources resources;

        public GuidePagerAdapter(Resources resources, View[] pages) {
            this.resources = resources;
            this.views = pages;
        }

        /**
         * Only the bitmap is cleared; the view stays in the container and is reused when the page
         * is instantiated again. For the last page, the image is found by R.id.image.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view;
            if (object instanceof ImageView) {
                view = (View) object;
                ((ImageView) view).setImageBitmap(null);
            } else {
                view = ((View) object).findViewById(R.id.image);
                ((ImageView) view).setImageBitmap(null);
            }
        }

        public int getCount() {
            return views.length;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            View view = views[position];
            // Page views are created once in onActivityCreated and reused, so a view that is still
            // attached is not added a second time.
            ViewParent parent = view.getParent();
            if (parent == null) {
                container.addView(view);
            }

            WeakReference<Bitmap> ref = bitmapCache.get(position);
            Bitmap bitmap = null;
            if (ref != null) {
                bitmap = ref.get();
            }
            // On a cache miss or a cleared reference, the image is decoded from resources again.
            if (bitmap == null) {
                bitmap = ImageUtil.decodeBitmap(resources, pageImageIds[position]);
            }

            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(bitmap);
            } else {
                ((ImageView) view.findViewById(R.id.image)).setImageBitmap(bitmap);
            }
            // Only successful decodes are cached, so a failed decode is retried the next time the
            // page is shown.
            if (bitmap != null) {
                bitmapCache.put(position, new WeakReference<Bitmap>(bitmap));
            }

            return view;
        }
    }

    /**
     * 向导页图片ViewPager的页面变化监听器
     *
     */
    private class GuidePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Keeps the index bar in step with the selected page, whether the user swiped or the
            // page was changed in code.
            indexBar.setCurrent(position);
        }
    }
}
