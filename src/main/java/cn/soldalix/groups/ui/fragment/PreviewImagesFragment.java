package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * 预览图片
 */
@FragmentName(value = "PreviewImagesFragment")
public class PreviewImagesFragment extends BaseResponseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private GalleryViewPager gallery;
    private  ImagePagerAdapter adapter;

    /**
     * Whether the caller wants the original, uncompressed images; returned with the result.
     */
    private boolean selectOriginal;
    private boolean originalEnabled;
    /**
     * Sum of file sizes, in bytes, of the paths in selectedList; kept in step on every add and
     * remove.
     */
    private long totalSize;
    private String[] selectedPaths;
    private ArrayList<String> selectedList;
    private View originalView;
    private ImageView selectOriginalView;
    private ImageView chooseView;
    private TextView sizeText;
    private Button completeButton;

    /**
     * Only shown in the button label; choosing more than this is not prevented here.
     */
    private int maxCount = 18;
    private int currentIndex = 0;

    @Override
    protected boolean isStandalone() {
        return false;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;

            case R.id.choose:
                // Toggles the path under the current page; the size total is adjusted before the
                // list so both stay consistent.
                String select = selectedPaths[currentIndex];
                if (selectedList == null) {
                    selectedList = new ArrayList<>();
                }
                if (selectedList.contains(select)) {
                    // File.length returns 0 for a missing file, so absent files add nothing to the
                    // total.
                    totalSize -= new File(select).length();
                    selectedList.remove(select);
                } else {
                    totalSize += new File(select).length();
                    selectedList.add(select);
                }
                updateForPosition(currentIndex);
                break;

            case R.id.title_right_btn:
                // Finishing with nothing chosen is ignored, so the screen stays open.
                if (selectedList != null && !selectedList.isEmpty()) {
                    Intent intent = new Intent();
                    // Result extras: selected_paths holds the chosen paths as an ArrayList,
                    // completed is always true.
                    intent.putExtra("selected_paths", selectedList);
                    intent.putExtra("select_original", selectOriginal);
                    intent.putExtra("completed", true);
                    setResultAndFinish(intent);
                }
                break;

            case R.id.select_original:
            case R.id.original_view:
                // Both the checkbox and the row around it flip the same flag.
                selectOriginal = !selectOriginal;
                selectOriginalView.setSelected(selectOriginal);
                break;
        }
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_images, container, false);
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  It can be used to do final
     * initialization once these pieces are in place, such as retrieving
     * views or restoring state.  It is also useful for fragments that use
     * {@link #setRetainInstance(boolean)} to retain their instance,
     * as this callback tells the fragment when it is fully associated with
     * the new activity instance.  This is called after {@link #onCreateView}
     * and before {@link #onViewStateRestored(android.os.Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Every passed path starts out chosen; an empty or absent array closes the screen.
        selectedPaths = args.getStringArray("selected_paths");
        selectOriginal = args.getBoolean("select_original", false);
        originalEnabled = args.getBoolean("original_enable", false);
        maxCount = args.getInt("max_count", 18);

        if (selectedPaths != null && selectedPaths.length > 0) {
            selectedList = new ArrayList<>();
            Collections.addAll(selectedList, selectedPaths);
            // totalSize is only computed when the original option is offered, so otherwise the
            // size label shows zero.
            if (!originalEnabled) {
                originalView.setVisibility(View.GONE);
            } else {
                for (String path : selectedPaths) {
                    totalSize += new File(path).length();
                }
                originalView.setVisibility(View.VISIBLE);
                selectOriginalView.setSelected(selectOriginal);
            }
            // Runs after totalSize is summed so the first label shows the full size.
            updateForPosition(currentIndex);

            adapter = new ImagePagerAdapter(getActivity(), this);
            adapter.setPaths(selectedPaths);
            // The gallery is only wired up on Gingerbread and later; on older releases no pages
            // are shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                gallery.setAdapter(adapter);
                gallery.setCurrentItem(currentIndex);
            }
        } else {
            closeSelf();
        }
    }

    /**
     * Called when the scroll state changes. Useful for discovering when the
     * user begins dragging, when the pager is automatically settling to the
     * current page, or when it is fully stopped/idle.
     *
     * @param state The new scroll state.
     * @see ViewPager#SCROLL_STATE_IDLE
     * @see ViewPager#SCROLL_STATE_DRAGGING
     * @see ViewPager#SCROLL_STATE_SETTLING
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * This method will be invoked when the current page is scrolled, either as part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * This method will be invoked when a new page becomes selected. Animation is not
     * necessarily complete.
     *
     * @param position Position index of the new selected page.
     */
    @Override
    public void onPageSelected(int position) {
        updateForPosition(position);
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        gallery = (GalleryViewPager) view.findViewById(R.id.gallery);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            gallery.addOnPageChangeListener(this);
            gallery.setOffscreenPageLimit(1);
        }
        originalView = view.findViewById(R.id.original_view);
        originalView.setOnClickListener(this);

        selectOriginalView = (ImageView) view.findViewById(R.id.select_original);
        selectOriginalView.setOnClickListener(this);
        chooseView = (ImageView) view.findViewById(R.id.choose);
        chooseView.setOnClickListener(this);
        sizeText = (TextView) view.findViewById(R.id.size);

        completeButton = (Button) view.findViewById(R.id.title_right_btn);
        completeButton.setOnClickListener(this);
    }

    /**
     * Refreshes the page counter, choose mark, button count and size for a page index; with 3
     * paths position 0 shows 1/3.
     */
    private void updateForPosition(int position) {
        currentIndex = position;
        if (selectedPaths != null) {
            UIAction.setFragmentTitle(this, String.format("%d/%d", position + 1, selectedPaths.length));
            String select = selectedPaths[position];
            if (selectedList != null && selectedList.contains(select)) {
                chooseView.setSelected(true);
            } else {
                chooseView.setSelected(false);
            }
        }
        // Zero when nothing is chosen, so the button shows 0 out of maxCount.
        int count = selectedList != null && !selectedList.isEmpty() ? selectedList.size() : 0;
        completeButton.setText(getString(R.string.completed_with_count, count, maxCount));
        completeButton.setVisibility(View.VISIBLE);
        sizeText.setText(getString(R.string.original_img_size_fmt, Utility.formatFileSize(totalSize)));
    }

    /**
     * The <code>PagerAdapter</code> serves the image views when paging.
     */
    private static class ImagePagerAdapter extends PagerAdapter {

        /**
         * Shared by all adapter instances; RGB_565 uses 2 bytes per pixel instead of 4, halving
         * decoded image memory.
         */
        private static DisplayImageOptions displayOptions =
                ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnLoading(R.drawable.transparent)
                        .build();

        private String[] paths;

        private LayoutInflater inflater;

        private View.OnClickListener clickListener;

        public ImagePagerAdapter(Context context, View.OnClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            this.clickListener = clickListener;
        }

        private ArrayList<View> cachedViews;

        /**
         * Pages reuse one of five views by position modulo 5, so position 7 reuses view 2; with
         * offscreen limit 1 at most three pages live at once.
         */
        private View obtainView(ViewGroup container, int position) {
            // 最多复用 5 个页面视图
            position = position % 5;
            if (cachedViews == null) {
                cachedViews = new ArrayList<>();
            }
            // Fills the cache up to the requested slot, inflating any missing lower slots too.
            if (cachedViews.size() <= position) {
                for (int i = cachedViews.size(); i <= position; i++) {
                    View view = inflater.inflate(R.layout.view_images_item, container, false);
                    TouchImageView image = (TouchImageView) view.findViewById(R.id.image);
                    if (clickListener != null) {
                        image.setOnClickListener(clickListener);
                    }
                    view.findViewById(R.id.progress).setVisibility(View.GONE);
                    cachedViews.add(view);
                }
            }
            return cachedViews.get(position);
        }

        /**
         * Create the page for the given position.  The adapter is responsible
         * for adding the view to the container given here, although it only
         * must ensure this is done by the time it returns from
         * {@link #finishUpdate(ViewGroup)}.
         *
         * @param container The containing View in which the page will be shown.
         * @param position  The page position to be instantiated.
         * @return Returns an Object representing the new page.  This does not
         * need to be a View, but can be some other container of the page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = obtainView(container, position);
            TouchImageView image = (TouchImageView) view.findViewById(R.id.image);
            // A reused view may still be attached from an earlier page; adding it twice would
            // throw.
            if (view.getParent() == null) {
                container.addView(view);
            }

            String uri = toImageUri(paths[position]);

            ImageDisplayUtils.getImageLoader().displayImage(uri,
                    image, displayOptions);
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            ((GalleryViewPager) container).mCurrentView =
                    (TouchImageView) ((View) object).findViewById(R.id.image);
        }

        /**
         * Remove a page for the given position.  The adapter is responsible
         * for removing the view from its container, although it only must ensure
         * this is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
         *
         * @param container The containing View from which the page will be removed.
         * @param position  The page position to be removed.
         * @param object    The same object that was returned by
         *                  {@link #instantiateItem(View, int)}.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        /**
         * Determines whether a page View is associated with a specific key object
         * as returned by {@link #instantiateItem(ViewGroup, int)}. This method is
         * required for a PagerAdapter to function properly.
         *
         * @param view   Page View to check for association with <code>object</code>
         * @param object Object to check for association with <code>view</code>
         * @return true if <code>view</code> is associated with the key object <code>object</code>
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            return paths == null ? 0 : paths.length;
        }

        protected static String toImageUri(String path) {
            return path.startsWith("/") ? String.format("file://%s", path) : path;
        }

        public void setPaths(String[] paths) {
            this.paths = paths;
        }
    }
}
