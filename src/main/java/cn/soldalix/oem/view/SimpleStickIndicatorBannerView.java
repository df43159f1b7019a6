/*
 * Combines a banner pager with a stick indicator and forwards setup calls to the banner. The
 * setters rely on onFinishInflate having found both children. setDateList hands the same list to
 * the banner and its size to the indicator, so the two stay in step.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.StickIndicator;

import java.util.List;

/**
 * bannerView封装后的组合控件
 */
public class SimpleStickIndicatorBannerView<T> extends LinearLayout {

	private BannerView<T> bannerView;
	private StickIndicator indexIndicator;

	public SimpleStickIndicatorBannerView (Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleStickIndicatorBannerView (Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate () {
		super.onFinishInflate();
		this.bannerView = (BannerView<T>) findViewById(R.id.banner_view);
		this.indexIndicator = (StickIndicator) findViewById(R.id.index_view);
	}

	public void setCoverListener(BannerView.BannerConverter<T> coverListener) {
		this.bannerView.setConverListener(coverListener);
	}

	public void setItemRes(int itemRes) {
		this.bannerView.setItemRes(itemRes);
	}

	public void setItemClickListener(BannerView.BannerItemClickListener itemClickListener) {
		this.bannerView.setItemClickListener(itemClickListener);
	}

	public void setDateList(List<T> datas) {
		this.bannerView.setDatas(datas);
		// The indicator is bound after the banner gets its data, with one mark per item, so the
		// list must not be null.
		this.indexIndicator.bindPager(this.bannerView, datas.size());
	}
}
