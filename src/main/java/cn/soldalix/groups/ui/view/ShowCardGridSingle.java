/*
 * Shows the first attachment record of a message as one image and reports taps on it as position
 * 0. onFinishInflate finds the image, sets a height scale of 0.5625 on it and registers the click
 * handler, so bindCard must come after inflation. bindCard stores the message and listener for
 * later clicks. It then picks a local file, a resolved remote URL or an empty string and passes it
 * to the image loader.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowCardGridSingle extends GridLayout implements View.OnClickListener {
	
	private Message2 item;
	private ShowCardGridTwo.OnItemClickListener listener;
	private ScaleFixedImageView image;

	public ShowCardGridSingle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowCardGridSingle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowCardGridSingle(Context context) {
		super(context);
	}
	
	public void bindCard(Message2 item, List<ContentQueries.AttachmentRecord> records, 
			ArrayList<String> blacklist, ShowCardGridTwo.OnItemClickListener listener,
			com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener) {
		// records must not be empty, since only its first entry is read. item and listener are
		// saved before any early return, so taps still report this message.
		this.listener = listener;
		this.item = item;
		
		// The value from getLUri is used as a local file path when that file exists. Otherwise the
		// value from getRUri is resolved through ServerUrls.
		ContentQueries.AttachmentRecord record = records.get(0);
		String oUrl = record.getRUri();
		String url = record.getLUri();
		if (StringUtils.isEmpty(url) || !new File(url).exists()) {
			if (!StringUtils.isEmpty(oUrl)) {
				url = ServerUrls.resolveFileUrl(oUrl);
				// The blacklist is checked against the resolved URL, not the raw getRUri value. A
				// match cancels any pending load and shows the failure drawable instead.
				if (blacklist != null && blacklist.contains(url)) {
					ImageDisplayUtils.cancelDisplay(image);
					image.setImageResource(R.drawable.ic_image_down_fail);
					return;
				}
			} else {
				// With neither an existing local file nor a remote value, an empty URL is passed
				// to the loader.
				url = "";
			}
		}

		ImageDisplayUtils.displayImage(image, url, imageLoadingListener);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		image = (ScaleFixedImageView)findViewById(R.id.one);
		image.setHeightScale(0.5625f);
		image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Before bindCard, or with a null listener, taps are ignored.
		if(null != listener) {
			listener.onItemClick2(item, 0);
		}
	}

}
