/*
 * Image view that shows a static map for a coordinate. When setLocation is called before layout,
 * the coordinate is stored and replayed from onSizeChanged once the view has a size. Load progress
 * reaches a MapLoadListener through an adapter over the image loader's listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.utils.ImageDisplayUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MapImageView extends ScaleFixedImageView {

    private boolean pendingLocation;
    private double latitude;
    private double longitude;
    private ImageLoadingListener loadListener;

    public MapImageView(Context context) {
        super(context);
    }

    public MapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLocation(double latitude, double longitude) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Defers only when both sizes are below 1, e.g. 0 by 0 is deferred while 300 by 0 loads at
        // once.
        if (w < 1 && h < 1) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.pendingLocation = true;
        } else {
            ImageDisplayUtils.displayStaticMap(this, latitude, longitude, loadListener);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingLocation) {
            // Cleared before replaying, so the replay cannot queue the same coordinate again.
            pendingLocation = false;
            setLocation(latitude, longitude);
        }
    }

    public void setLoadListener(MapLoadListener loadListener) {
        // Must be set before setLocation, since the listener is handed over when the map is
        // displayed.
        this.loadListener = new ImageLoadingAdapter(loadListener);
    }

    /**
     * Translates each image loader callback one to one into a MapLoadListener call.
     */
    private static class ImageLoadingAdapter implements ImageLoadingListener {

        private MapLoadListener listener;

        public ImageLoadingAdapter(MapLoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            listener.onMapStarted();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            listener.onMapFailed();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            listener.onMapLoaded();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            listener.onMapCancelled();
        }
    }

    public interface MapLoadListener {
        public void onMapStarted();
        public void onMapLoaded();
        public void onMapFailed();
        public void onMapCancelled();
    }
}
