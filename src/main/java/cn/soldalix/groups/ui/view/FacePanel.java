/*
 * Face picker built from a ViewPager of grids, each with 21 cells: up to 20 faces from
 * SpanFactory.FACE_RES_IDS and a delete key in the last cell, plus an IndexBar that follows the
 * current page. onFinishInflate finds the pager and index bar among the inflated children, and
 * populateFaces uses both, so it has to run after inflation. Tapping cell 20 calls the delete
 * listener. Tapping any other cell turns page and cell into a face index and passes that entry of
 * the face_texts_zh string array to the face-select listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.IndexBar;

import java.util.ArrayList;

public class FacePanel extends LinearLayout implements ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener {

    private IndexBar indexBar;
    private ViewPager pager;

    private OnFaceSelectListener faceListener;
    private OnDeleteListener deleteListener;

    /**
     * Serves prebuilt page views. A page is added to the container only while it has no parent,
     * and destroyItem leaves it attached, so each page view is made once and kept.
     */
    private class FacePagerAdapter extends PagerAdapter {
        private ArrayList<View> pages;

        public void setPages(ArrayList<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages != null ? pages.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself, so each page is its own key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            View view = pages.get(pos);
            if (view.getParent() == null) {
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int pos, Object object) {
        }
    }

    /**
     * 表情网格的适配器
     */
    private class FaceGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * Faces for this page only, at most 20.
         */
        private int[] faces;

        public FaceGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public Integer getFaceRes(int position) {
            return faces[position];
        }

        public void setFaces(int[] faces) {
            this.faces = faces;
        }

        @Override
        public int getCount() {
            // Fixed at 21 cells: 20 face slots with the delete key last, while slots past
            // faces.length stay blank.
            return 21;
        }

        @Override
        public Object getItem(int position) {
            return getFaceRes(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only the delete cell and cells holding a face accept clicks, so blank fillers on a
            // short last page do nothing.
            return position == getCount() - 1 || position < faces.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.face_grid_item, parent, false);
            }
            ImageView iv = (ImageView) view;
            // Face cells come first, then the delete icon in the last cell, and any other cell is
            // cleared because a recycled view may still show an image.
            if (position < faces.length) {
                iv.setImageResource(getFaceRes(position));
            } else if (position == getCount() - 1) {
                iv.setImageResource(R.drawable.ic_face_panel_delete_normal);
            } else {
                iv.setImageDrawable(null);
            }

            return view;
        }
    }

    public FacePanel(Context context) {
        super(context);
    }

    public FacePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FacePanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Splits the faces into pages of 20, leaving slot 21 on each page for delete. The loop stops
     * once 'to' reaches faceCount. So with 41 faces, the last page holds only the final face.
     */
    public void populateFaces() {

        final int perPageCount = 21; // include delete key
        int[] facesList = SpanFactory.FACE_RES_IDS;

        final int faceCount = facesList.length;
        ArrayList<int[]> facePages = new ArrayList<>();

        // Twenty faces per page, leaving the last cell for delete.
        int space = perPageCount - 1;
        int from = 0;
        // Example: 45 faces give ranges [0,20), [20,40) and [40,45), so three pages. With no
        // faces, one page for [0,0) is still added before the break.
        do {
            int to = from + space;
            to = to < faceCount ? to : faceCount;
            int[] items = Utility.copyIntRange(facesList, from, to);
            facePages.add(items);
            if (to >= faceCount) {
                break;
            }
            from = to;
        } while (true);

        final int pageCount = facePages.size();
        indexBar.setCount(pageCount);

        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        ArrayList<View> gridViews = new ArrayList<>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            // Each page gets its own grid and adapter, and this panel handles item clicks for all
            // of them.
            PanelOptimizedGridView gridView = (PanelOptimizedGridView) inflater
                    .inflate(R.layout.face_grid_view, pager, false);
            gridView.setMaxLines(3);
            gridView.optimizeForPanel();
            gridView.setOnItemClickListener(this);
            FaceGridAdapter adapter = new FaceGridAdapter(context);
            adapter.setFaces(facePages.get(i));
            gridView.setAdapter(adapter);
            gridViews.add(gridView);
        }

        FacePagerAdapter adapter = new FacePagerAdapter();
        adapter.setPages(gridViews);
        pager.setAdapter(adapter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        pager = (ViewPager) findViewById(R.id.view_pager);
        if (pager != null) {
            pager.addOnPageChangeListener(this);
        }

        indexBar = (IndexBar) findViewById(R.id.index_bar);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int pos = position;
        // Cell 20 is the delete key on every page, matching the adapter's last cell.
        if (pos == 20) {
            if (deleteListener != null) {
                deleteListener.onDelete(this);
            }
        } else {
            if (faceListener != null) {
                // Example: page 2, cell 5 gives face 45. An index at or past the face count is
                // ignored, and the text is the face_texts_zh entry at that index.
                int item = pager.getCurrentItem() * 20 + pos;
                if (item < SpanFactory.FACE_RES_IDS.length) {
                    faceListener.onFaceSelected(this, getContext().getResources()
                            .getStringArray(R.array.face_texts_zh)[item]);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Keeps the index bar's current dot in step with the page shown.
     */
    @Override
    public void onPageSelected(int i) {
        if (indexBar != null) {
            indexBar.setCurrent(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    public interface OnFaceSelectListener {
        void onFaceSelected(FacePanel panel, String key);
    }

    public interface OnDeleteListener {
        void onDelete(FacePanel panel);
    }

    public void setOnFaceSelectListener(OnFaceSelectListener faceListener) {
        this.faceListener = faceListener;
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
