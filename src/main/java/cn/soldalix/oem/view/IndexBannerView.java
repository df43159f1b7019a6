/*
 * Pairs a BannerView with an IndexBar page indicator inflated from one layout, forwarding setup
 * calls to the banner and keeping the indicator on the item shown. Page selections map the
 * banner's endless page index back to an item index, and setNewData sets the indicator's count,
 * position and visibility from the list.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.IndexBar;

import java.util.List;

public class IndexBannerView<T> extends FrameLayout implements ViewPager.OnPageChangeListener {
    private BannerView<T> bannerView;
    private IndexBar indexBar;
    private List<T> datas;

    public IndexBannerView(Context context) {
        this(context, null);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.index_banner_layout, this);
        bannerView = (BannerView<T>) findViewById(R.id.banner_view);
        bannerView.addOnPageChangeListener(this);
        indexBar = (IndexBar) findViewById(R.id.index_bar);
    }

    public void startAutoPlay() {
        bannerView.startAutoPlay();
    }

    public void stopAutoPlay() {
        bannerView.stopAutoPlay();
    }

    @Override
    public void onPageSelected(int position) {
        // With 3 items, current page 7 marks index 1 (7 % 3); a null or empty list marks 0.
        indexBar.setCurrent(datas == null || datas.isEmpty() ? 0 : bannerView.getCurrentItem() % datas.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setCoverListener(BannerView.BannerConverter<T> converter) {
        bannerView.setConverListener(converter);
    }

    public void setItemClickListener(BannerView.BannerItemClickListener listener) {
        bannerView.setItemClickListener(listener);
    }

    public void setItemRes(int res) {
        bannerView.setItemRes(res);
    }

    public void setNewData(List<T> datas) {
        this.datas = datas;
        bannerView.setDatas(datas);
        // A null list counts as 1 and hides the bar; one item also hides it, while an empty list
        // gives a count of 0 with the bar visible.
        indexBar.setCount(datas == null ? 1 : datas.size());
        indexBar.setCurrent(datas == null || datas.isEmpty() ? 0 : bannerView.getCurrentItem() % datas.size());
        indexBar.setVisibility(datas == null || datas.size() == 1 ? GONE : VISIBLE);
    }

    public IndexBannerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /** Shows the current data again (pages and indicator). */
    public void refresh() {
        // Going through setNewData also makes BannerView rebuild its pages and, for a non-empty
        // list, advance one page at once.
        setNewData(datas);
    }
}
