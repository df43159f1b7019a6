/*
 * Pairs a BannerView with a StickIndicator beside it, forwarding data, item layout, click and
 * conversion settings straight to the banner. Both children are found by id in onFinishInflate, so
 * every other method must be called after inflation. setDateList feeds the banner first and then
 * binds the indicator with the list size, so the indicator follows the latest list.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.StickIndicator;

import java.util.List;

/**
 * 顶部banner旁边导航指示器banner
 */
public class StickIndicatorBannerView<T> extends ConstraintLayout {

    private BannerView<T> bannerView;
    private StickIndicator indicator;

    public StickIndicatorBannerView(Context context) {
        super(context);
    }

    public StickIndicatorBannerView(Context context, AttributeSet set) {
        super(context, set);
    }

    public StickIndicatorBannerView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    /**
     * start and stop only toggle the banner's auto play, leaving its data and the indicator
     * binding as they are.
     */
    public void start() {
        bannerView.startAutoPlay();
    }

    public void stop() {
        bannerView.stopAutoPlay();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Raw cast to BannerView, so the element type T is not checked here.
        bannerView = (BannerView) findViewById(R.id.banner_view);
        indicator = (StickIndicator) findViewById(R.id.index_view);
    }

    public void setCoverListener(BannerView.BannerConverter<T> converListener) {
        bannerView.setConverListener(converListener);
    }

    public void setDateList(List<T> datas) {
        bannerView.setDatas(datas);
        // datas must not be null because its size is read directly; an empty list binds the
        // indicator with zero items.
        indicator.bindPager(bannerView,datas.size());
    }

    public void setItemClickListener(BannerView.BannerItemClickListener listener){
        bannerView.setItemClickListener(listener);
    }

    public void setItemRes(int res) {
        bannerView.setItemRes(res);
    }
}
