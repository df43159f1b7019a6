/*
 * Splits a list of panel items into pages of at most eight and shows each page as a two-line grid
 * inside a ViewPager, with an IndexBar marking the selected page. onFinishInflate must run first:
 * it finds the pager and index bar by id, and setItems uses both without null checks. Each page's
 * grid sends its clicks back to this panel. The panel looks up the PanelItem at that position and
 * passes it to the registered OnPanelItemClickListener. Factory methods build the built-in items
 * with keys "1", "2" and "3", or a custom item with a pressed-state icon.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.StateDrawableUtil;
import cn.soldalix.ui.comm_view.IndexBar;

import java.util.ArrayList;

/**
 * 输入面板
 */
public class MediaPanel extends LinearLayout implements ViewPager.OnPageChangeListener
        , AdapterView.OnItemClickListener {

    /**
     * Set in onFinishInflate. When it is found, this panel is registered for its page changes so
     * that the index bar follows the swipes.
     */
    private ViewPager pager;

    private IndexBar indexBar;

    /**
     * May stay null; clicks are then dropped.
     */
    private OnPanelItemClickListener itemClickListener;

    public MediaPanel(Context context) {
        super(context);
    }

    public MediaPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MediaPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Uses a plain drawable resource id, which getView draws with setImageResource because the id
     * is non-zero.
     */
    public PanelItem createImageItem() {
        PanelItem image = new PanelItem();
        image.setKey("1");
        image.setTitle(getContext().getString(R.string.im_footer_panel_image));
        image.setIconRes(R.drawable.btn_footer_panel_image);
        return image;
    }

    public PanelItem createItem(String key, String title,int icon,int iconPress) {
        PanelItem image = new PanelItem();
        image.setKey(key);
        image.setTitle(title);
        // The icon is set as a Drawable and iconRes stays 0, so getView takes the drawable branch
        // for this item.
        image.icon = StateDrawableUtil.createPressedSelector(getContext(),icon,iconPress);
        return image;
    }

    public PanelItem createFileItem() {
        PanelItem file = new PanelItem();
        file.setKey("2");
        file.setTitle(getContext().getString(R.string.im_footer_panel_file));
        file.setIconRes(R.drawable.btn_footer_panel_file);
        return file;
    }

    public PanelItem createLocationItem() {
        PanelItem location = new PanelItem();
        location.setKey("3");
        location.setTitle(getContext().getString(R.string.im_footer_panel_location));
        location.setIconRes(R.drawable.btn_footer_panel_location);
        return location;
    }

    /**
     * Finding the children here means they exist only after inflation from a layout that holds
     * R.id.view_pager and R.id.index_bar.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        pager = (ViewPager) findViewById(R.id.view_pager);
        if (pager != null) {
            pager.addOnPageChangeListener(this);
        }
        indexBar = (IndexBar) findViewById(R.id.index_bar);
    }

    // on item click
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is relative to the clicked page's grid, not to the full list. The item
        // comes from that page's PanelItemAdapter through getItemAtPosition.
        if (itemClickListener != null) {
            itemClickListener.onItemClick4(this, parent, view, position, id,
                    (PanelItem) parent.getItemAtPosition(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Page indexes map one-to-one to index bar slots because setItems sets the bar count to the
     * page count.
     */
    @Override
    public void onPageSelected(int position) {
        if (indexBar != null) {
            indexBar.setCurrent(position);
        }
    }

    /**
     * 设置面板
     * @param items 面板项
     */
    public void setItems(ArrayList<PanelItem> items) {
        // Example with 19 items: head goes 0, 8, 16, 19, giving pages of 8, 8 and 3. restCount
        // reaches 0 and the loop ends. An empty list still runs once and yields one empty page.
        int totalCount = items.size();
        int restCount = totalCount;

        PanelItem[] temp = items.toArray(new PanelItem[totalCount]);
        PanelItem[] items2;
        ArrayList<PanelItem[]> itemArrayList = new ArrayList<PanelItem[]>();

        int head = 0;
        while (true) {
            // Eight items per page; Math.min trims the last page to the items that remain.
            int tail = head + 8;
            tail = Math.min(tail, totalCount);
            items2 = new PanelItem[tail - head];
            System.arraycopy(temp, head, items2, 0, items2.length);
            itemArrayList.add(items2);
            head = tail;
            restCount = totalCount - head;

            if (restCount <= 0) {
                break;
            }
        }

        int size = itemArrayList.size();

        indexBar.setCount(size);
        // A single page, including the empty case, keeps its slot in the layout but hides the
        // dots.
        if (size < 2) {
            indexBar.setVisibility(View.INVISIBLE);
        } else {
            indexBar.setVisibility(View.VISIBLE);
        }


        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        ArrayList<View> list = new ArrayList<View>(size);

        for (PanelItem[] pii : itemArrayList) {
            PanelOptimizedGridView gridView = (PanelOptimizedGridView)
                inflater.inflate(R.layout.media_panel_grid_view, pager, false);
            // Two lines per page, which fits the eight-item page size.
            gridView.setMaxLines(2);
            gridView.applyMaxLines();
            gridView.setOnItemClickListener(this);

            PanelItemAdapter panelItemAdapter = new PanelItemAdapter(context);
            panelItemAdapter.setItems3(pii);

            gridView.setAdapter(panelItemAdapter);
            list.add(gridView);
        }

        PanelPagerAdapter pagerAdapter = new PanelPagerAdapter();
        pagerAdapter.setViews(list);

        // Replaces any earlier adapter, so calling setItems again rebuilds every page.
        pager.setAdapter(pagerAdapter);

    }

    /**
     * 设置点击监听器
     * @param listener {@link cn.soldalix.groups.ui.view.MediaPanel.OnPanelItemClickListener}
     */
    public void setOnItemClickListener(OnPanelItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * 面板项目点击接口
     */
    public interface OnPanelItemClickListener {
        /**
         * Receives the panel, the page's grid view, the clicked cell, its position and id within
         * that page, and the matching PanelItem.
         */
        void onItemClick4(MediaPanel parent, AdapterView<?> adapterView, View view, int pos, long id,PanelItem item);
    }

    /**
     * Serves prebuilt page views; the object for each page is the view itself.
     */
    private class PanelPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public void setViews(ArrayList<View> views) {
            this.views = views;
        }

        /**
         * Leaves the page view attached to the container. This is why instantiateItem checks for a
         * parent before adding it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        /**
         * Adding only when the view has no parent avoids adding a child that is already attached,
         * since destroyItem never removes it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            if (view.getParent() == null) {
                container.addView(view);
            }
            return view;
        }

        /**
         * Matches by identity because instantiateItem returns the page view as its key object.
         */
        @Override
        public boolean isViewFromObject(View view1, Object o) {
            return view1 == o;
        }
    }

    /**
     * 面板项
     */
    public static class PanelItem {
        /**
         * Identifies the action to the click listener; the built-in items use "1", "2" and "3".
         */
        private String key;
        private String title;
        private int iconRes;
        /**
         * Used only when iconRes is 0; createItem sets it through direct field access.
         */
        private Drawable icon;

        public String getKey() {
            return key;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Binds one page's item array to grid cells, reusing cell views through a ViewHolder stored as
     * the view's tag.
     */
    private class PanelItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private PanelItem [] items;

        public PanelItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }


        public PanelItem getItemAt(int pos){
            return items[pos];
        }

        public void setItems3(PanelItem [] items)
        {
            this.items = items;
        }


        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        /**
         * Every cell reports id 0, so listeners should use the position or the PanelItem instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.media_panel_grid_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title =  (TextView) convertView.findViewById(R.id.title);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PanelItem item = getItemAt(position);
            // A zero resource id means the item was built with a Drawable, as in createItem.
            // Otherwise the resource id wins.
            if (item.getIconRes() == 0) {
                holder.icon.setImageDrawable(item.icon);
            } else {
                holder.icon.setImageResource(item.getIconRes());
            }
            holder.title.setText(item.getTitle());

            return convertView;
        }

        // ViewHolder，用来保存每个子项布局的组件，以便优化ListView
        public class ViewHolder {
            public ImageView icon;
            public TextView title;
        }
    }
}
