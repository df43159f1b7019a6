/*
 * Wraps a TabLayout whose tabs use a custom view of a title plus an indicator bar, and recolors
 * those views whenever a tab is selected. Colours, indicator size and tab mode come from styled
 * attributes read once during construction. addTab keeps a parallel list of custom views so a
 * tab's index matches its view; the pager-linking listener relies on this when it restyles views
 * and moves a ViewPager to the selected tab. An optional TabSelectedListener receives the selected
 * index.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EnhanceTabLayout extends FrameLayout {
    private int indicatorHeight; //底下指示线的高度
    private int indicatorWidth; //底下指示线的宽度
    private int indicatorColor; //底下指示线的背景颜色
    private int selectedTextColor;
    private int unselectedTextColor;

    private TabLayout tabLayout;
    private List<String> titles; // 标题文字
    /**
     * Holds each tab's custom view in tab order; addTab appends to it and clearTabs empties it
     * together with the tabs.
     */
    private List<View> customViews; // 自定义view
    private TabSelectedListener tabSelectedListener; // tab selected listener
    private int tabMode;

    public EnhanceTabLayout(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public List<View> getCustomViewList() {
        return customViews;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void setTabSelectedListener(TabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }


    /**
     * Switches the given pager and restyles the custom tab views when a tab is selected.
     */
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        // Adds a second selection listener beside the styling one from initView; selecting a tab
        // moves the pager, and this method registers nothing for pager swipes.
        tabLayout.addOnTabSelectedListener(new ViewPagerTabSelectedListener(viewPager, this));
    }

    private void initView(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        titles = new ArrayList<>();
        customViews = new ArrayList<>();
        View root = LayoutInflater.from(getContext()).inflate(R.layout.enhance_tab_layout, this, true);
        tabLayout = root.findViewById(R.id.enhance_tab_view);
        // A tabMode of 1 gives fixed tabs; any other value, including the default 2, gives
        // scrollable tabs.
        tabLayout.setTabMode(tabMode == 1 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabSelectedListener != null) {
                    tabSelectedListener.onSelected(tab.getPosition());
                }

                // Tabs are restyled by index, and the loop ends at the first tab without a custom
                // view, so such a tab added through getTabLayout stops restyling of all later
                // tabs.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    View label = tabLayout.getTabAt(i).getCustomView();
                    if (label == null) {
                        return;
                    }
                    TextView textView = label.findViewById(R.id.tab_item_text);
                    View indicatorView = label.findViewById(R.id.tab_item_indicator);
                    // Only the selected tab gets the indicator colour and a visible bar; the
                    // others hide theirs with INVISIBLE, so the bar still takes up its space.
                    if (i == tab.getPosition()) {
                        textView.setTextColor(selectedTextColor);
                        indicatorView.setBackgroundColor(indicatorColor);
                        indicatorView.setVisibility(VISIBLE);
                    } else {
                        textView.setTextColor(unselectedTextColor);
                        indicatorView.setVisibility(INVISIBLE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Values are read by raw index, so they depend on the attribute order inside
        // R.styleable.EnhanceTabLayout.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EnhanceTabLayout);
        indicatorColor = typedArray.getColor(0,
                context.getResources().getColor(R.color.link_text));
        unselectedTextColor = typedArray.getColor(4, context.getResources().getColor(R.color.second_text_color));
        selectedTextColor = typedArray.getColor(3, context.getResources().getColor(R.color.link_text));
        // Indicator height defaults to 1 px; a width of 0 means createTabView leaves the
        // indicator's layout size alone.
        indicatorHeight = typedArray.getDimensionPixelSize(1, 1);
        indicatorWidth = typedArray.getDimensionPixelSize(2, 0);
        tabMode = typedArray.getInt(6, 2);
        // All values are copied into fields before the TypedArray is recycled, since it must not
        // be read afterwards.
        typedArray.recycle();
    }

    public EnhanceTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public EnhanceTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public EnhanceTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }


    public void addTab(String title) {
        // titles and customViews are appended in step with the tab, keeping index i of each list
        // on tab i.
        titles.add(title);
        View v = createTabView(getContext(), title, indicatorWidth, indicatorHeight);
        customViews.add(v);
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(v);
        tabLayout.addTab(tab);
    }

    public void clearTabs() {
        if (titles != null) {
            titles.clear();
        }
        if (customViews != null) {
            customViews.clear();
        }
        // Clears both lists and all tabs together, so indices restart at 0 for the next addTab.
        tabLayout.removeAllTabs();

    }


    public static View createTabView(Context context, String title, int indicatorWidth, int indicatorHeight) {
        View v = LayoutInflater.from(context).inflate(R.layout.tab_item_layout, null);
        TextView textView = v.findViewById(R.id.tab_item_text);
        // Width and height are applied only together, when a positive width is given, for example
        // 40 px wide by the default 1 px high.
        if (indicatorWidth > 0) {
            View indicatorView = v.findViewById(R.id.tab_item_indicator);
            ViewGroup.LayoutParams lp = indicatorView.getLayoutParams();
            lp.width = indicatorWidth;
            lp.height = indicatorHeight;
            indicatorView.setLayoutParams(lp);
        }

        textView.setText(title);
        return v;
    }

    /**
     * Restyles the custom views through the layout's colour fields and moves the pager; the layout
     * is held through a WeakReference, so this listener alone does not keep it reachable.
     */
    public static class ViewPagerTabSelectedListener implements TabLayout.OnTabSelectedListener {
        private final ViewPager viewPager;
        private final WeakReference<EnhanceTabLayout> layoutRef;
        private TabSelectedListener listener;

        private ViewPagerTabSelectedListener(ViewPager viewPager, EnhanceTabLayout layout) {
            this.viewPager = viewPager;
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (listener != null) {
                listener.onSelected(tab.getPosition());
            }

            // The pager goes to the same index as the tab, so page i must correspond to tab i.
            viewPager.setCurrentItem(tab.getPosition());
            EnhanceTabLayout layout = layoutRef.get();
            List<View> customViewList = layout.getCustomViewList();
            // With no custom views, only the pager moves.
            if (customViewList == null || customViewList.size() == 0) {
                return;
            }
            for (int i = 0; i < customViewList.size(); i++) {
                View label = customViewList.get(i);
                // A null entry ends the loop, leaving later views unstyled.
                if (label == null) {
                    return;
                }
                TextView textView = label.findViewById(R.id.tab_item_text);
                View indicatorView = label.findViewById(R.id.tab_item_indicator);
                if (i == tab.getPosition()) {
                    textView.setTextColor(layout.selectedTextColor);
                    indicatorView.setBackgroundColor(layout.indicatorColor);
                    indicatorView.setVisibility(VISIBLE);
                } else {
                    textView.setTextColor(layout.unselectedTextColor);
                    indicatorView.setVisibility(INVISIBLE);
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    public interface TabSelectedListener {
        void onSelected(int index);
    }


}
