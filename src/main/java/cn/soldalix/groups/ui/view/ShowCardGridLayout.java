/*
 * Picks one attachment grid for a message based on the number of attachment records, from one to
 * nine. showCards inflates the layout for each count once and caches it by count. It then clears
 * this container, adds the cached view and passes the records to the grid inside it, which has id
 * show_grid. A null or empty list hides the container. More than nine records leave it visible but
 * empty. The cache belongs to this instance and is created on the first showCards call.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowCardGridLayout extends LinearLayout {
	
	/**
	 * Maps a record count to the views inflated for it. Each list holds at most one view, because
	 * only index 0 is read and a view is added only when the list is empty.
	 */
	private HashMap<Integer, ArrayList<View>> cache;

	public ShowCardGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowCardGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ShowCardGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowCardGridLayout(Context context) {
		super(context);
	}
	
    /**
     * Creates an empty list for a count not seen before, so the result is never null. cache must
     * already exist, which showCards ensures before calling this.
     */
    private ArrayList<View> getCachedViews(int count) {
    	if(!cache.containsKey(count)) {
    		ArrayList<View> views = new ArrayList<View>();
    		cache.put(count, views);
    	}
    	
    	return cache.get(count);
    }
	
	public void showCards(Message2 item, ArrayList<ContentQueries.AttachmentRecord> records, 
			ShowCardGridTwo.OnItemClickListener listener, ArrayList<String> blacklist,
			com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener) {
		// Created here rather than in the constructors, so getCachedViews depends on showCards
		// running first.
		if(cache == null) {
			cache = new HashMap<Integer, ArrayList<View>>();
		}
		
		// Nothing to show: the whole container is hidden, and its earlier children are kept, not
		// removed.
		if (null == records || records.isEmpty()) {
			this.setVisibility(GONE);
			return;
		}
		this.setVisibility(VISIBLE);

		// Detaches the previous grid so the cached view can be added again. Android rejects adding
		// a view that still has a parent.
		removeAllViews();
		int size = records.size();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Each branch follows one pattern: reuse the cached view for this count or inflate its
		// layout, add it, then bind. For example, 3 records use show_card_grid_three, and
		// ShowCardGridThree fills slots 0 to 2.
		if (size == 1) {
			ArrayList<View> views = getCachedViews(size);
			View itemView;
			if(views != null && !views.isEmpty()) {
				itemView = views.get(0);
			} else {
				// Inflated with attachToRoot false, so it gets this layout's LayoutParams but
				// joins the tree only through the addView below.
				itemView = inflater.inflate(R.layout.show_card_grid_one, this, false);
				if(views != null) {
					views.add(itemView);
				}
			}
			
			addView(itemView);
			
			ShowCardGridSingle grid0 = (ShowCardGridSingle)itemView.findViewById(R.id.show_grid);
			// The single-image grid takes the click listener before the image-loading listener,
			// the reverse of bindCards in the other grids.
			grid0.bindCard(item, records, blacklist, listener, imageLoadingListener);
		} else if (2 == size) {
			ArrayList<View> views = getCachedViews(size);
			View itemView;
			if(views != null && !views.isEmpty()) {
			    itemView = views.get(0);
			} else {
			    itemView = inflater.inflate(R.layout.show_card_grid_two, this, false);
			    if (views != null) {
			    	views.add(itemView);
			    }
			}
			addView(itemView);

			ShowCardGridTwo grid2 = (ShowCardGridTwo)itemView.findViewById(R.id.show_grid);
			grid2.bindCards(item, records, blacklist, imageLoadingListener, listener);
		} else if (3 == size) {
			ArrayList<View> views = getCachedViews(size);
			View itemView;
			if(views != null && !views.isEmpty()) {
				itemView = views.get(0);
			} else {
				itemView = inflater.inflate(R.layout.show_card_grid_three, this, false);
				if(views != null) {
					views.add(itemView);
				}
			}
			addView(itemView);

			ShowCardGridThree grid3 = (ShowCardGridThree)itemView.findViewById(R.id.show_grid);
			grid3.bindCards(item, records, blacklist, imageLoadingListener, listener);
		} else if (4 == size) {
			ArrayList<View> views = getCachedViews(size);
			View itemView;
			if(views != null && !views.isEmpty()) {
				itemView = views.get(0);
			} else {
				itemView = inflater.inflate(R.layout.show_card_grid_four, this, false);
				if(views != null) {
					views.add(itemView);
				}
			}
			addView(itemView);

			ShowCardGridFour grid4 = (ShowCardGridFour)itemView.findViewById(R.id.show_grid);
			grid4.bindCards(item, records, blacklist, imageLoadingListener, listener);
		} else if (5 == size) {
			ArrayList<View> views = getCachedViews(size);
			View itemView;
			if(views != null && !views.isEmpty()) {
				itemView = views.get(0);
			} else {
				// The five-record case uses a differently named layout. That layout must still
				// hold a ShowCardGridFive with id show_grid, or the cast below fails.
				itemView = inflater.inflate(R.layout.show_card_media_five_layout, this, false);
				if(views != null) {
					views.add(itemView);
				}
			}
			addView(itemView);

			ShowCardGridFive grid5 = (ShowCardGridFive)itemView.findViewById(R.id.show_grid);
			grid5.bindCards(item, records, blacklist, imageLoadingListener, listener);
		} else if (6 == size) {
			ArrayList<View> views = getCachedViews(size);
			View itemView;
			if(views != null && !views.isEmpty()) {
				itemView = views.get(0);
			} else {
				itemView = inflater.inflate(R.layout.show_card_grid_six, this, false);
				if(views != null) {
					views.add(itemView);
				}
			}
			addView(itemView);

			ShowCardGridSix grid6 = (ShowCardGridSix)itemView.findViewById(R.id.show_grid);
			grid6.bindCards(item, records, blacklist, imageLoadingListener, listener);
		} else if (7 == size) {
			ArrayList<View> views = getCachedViews(size);
			View itemView;
			if(views != null && !views.isEmpty()) {
				itemView = views.get(0);
			} else {
				itemView = inflater.inflate(R.layout.show_card_grid_seven, this, false);
				if(views != null) {
					views.add(itemView);
				}
			}
			addView(itemView);

			ShowCardGridSeven grid7 = (ShowCardGridSeven)itemView.findViewById(R.id.show_grid);
			grid7.bindCards(item, records, blacklist, imageLoadingListener, listener);
		} else if (8 == size) {
			ArrayList<View> views = getCachedViews(size);
			View itemView;
			if(views != null && !views.isEmpty()) {
				itemView = views.get(0);
			} else {
				itemView = inflater.inflate(R.layout.show_card_grid_eight, this, false);
				if(views != null) {
					views.add(itemView);
				}
			}
			addView(itemView);

			ShowCardGridEight grid8 = (ShowCardGridEight)itemView.findViewById(R.id.show_grid);
			grid8.bindCards(item, records, blacklist, imageLoadingListener, listener);
		} else if (9 == size) {
			ArrayList<View> views = getCachedViews(size);
			View itemView;
			if(views != null && !views.isEmpty()) {
				itemView = views.get(0);
			} else {
				itemView = inflater.inflate(R.layout.show_card_grid_nine, this, false);
				if(views != null) {
					views.add(itemView);
				}
			}
			addView(itemView);

			ShowCardGridNine grid9 = (ShowCardGridNine)itemView.findViewById(R.id.show_grid);
			grid9.bindCards(item, records, blacklist, imageLoadingListener, listener);
		} 
	}
}
