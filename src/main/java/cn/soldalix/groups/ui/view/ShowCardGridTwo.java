/*
 * Binds attachment records to a set of image slots and reports taps by slot index. onFinishInflate
 * builds the slot list through collectImageViews, which subclasses extend to add slots. Subclasses
 * also override useThumbnail to choose, per position, between a thumbnail URL and the full
 * resolved URL. bindCards walks the records in order, so record i goes to slot i. The record list
 * must not be longer than the slot list.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.widget.GridLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowCardGridTwo extends GridLayout implements View.OnClickListener {
	
	/**
	 * Filled once in onFinishInflate. Index order is the order of adds along the class chain.
	 */
	private ArrayList<ImageView> images;
	private Message2 item;
	private OnItemClickListener listener;

	public ShowCardGridTwo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowCardGridTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowCardGridTwo(Context context) {
		super(context);
	}
	
	public void bindCards(Message2 item, List<ContentQueries.AttachmentRecord> records, ArrayList<String> blacklist, 
			com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener, OnItemClickListener listener) {
		this.item = item;
		this.listener = listener;
		
		int position = 0;
		String url;
		for (ContentQueries.AttachmentRecord record : records) {
			String oUrl = record.getRUri();
			url = record.getLUri();
			ImageView imageView = images.get(position);
			// The tag carries the slot index that onClick reads back.
			imageView.setTag(position);
			imageView.setOnClickListener(this);
			// A local file from getLUri is used if it exists. Otherwise getRUri is resolved as a
			// thumbnail or full URL, depending on useThumbnail.
			if (StringUtils.isEmpty(url) || !new File(url).exists()) {
				if (!StringUtils.isEmpty(oUrl)) {
					if (useThumbnail(position)) {
						url = ServerUrls.toThumbUrl(oUrl);
						Log.i("CardGrid","show thumb " + url);
					} else {
						url = ServerUrls.resolveFileUrl(oUrl);
						Log.i("CardGrid","show fial  " + url);
					}
					// Compared with whichever URL was chosen for this position, thumbnail or
					// resolved.
					if (blacklist != null && blacklist.contains(url)) {
					    ImageDisplayUtils.cancelDisplay(imageView);
						imageView.setImageResource(R.drawable.ic_image_down_fail);
						// A blacklisted URL shows the failure image in this slot only, and later
						// records are still displayed.
						position++;
						continue;
					}
				} else {
					url = "";
				}
			}

			ImageDisplayUtils.displayImage(imageView, url, imageLoadingListener);
			position++;
		}
	}

	/**
	 * Subclasses call super first, so slots one and two stay at indexes 0 and 1 and each
	 * subclass's slot follows.
	 */
	protected void collectImageViews(ArrayList<ImageView> images) {
		images.add((ImageView)findViewById(R.id.one));
		images.add((ImageView)findViewById(R.id.two));
	}
	
	protected boolean useThumbnail(int position) {
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Only views tagged in bindCards get this listener, so the tag here is always an Integer.
		Integer position = (Integer)v.getTag();
		if (null != listener) {
			listener.onItemClick2(item, position);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs the overridable collectImageViews once the children are inflated, so subclass
		// overrides can find their views by id.
		images = new ArrayList<ImageView>();
		collectImageViews(images);
	}
	
	/**
	 * Also used by ShowCardGridSingle and ShowCardGridLayout. position is the tapped slot index,
	 * which is 0 for the single-image grid.
	 */
	public interface OnItemClickListener {
		public void onItemClick2(Message2 item, int position);
	}

}
