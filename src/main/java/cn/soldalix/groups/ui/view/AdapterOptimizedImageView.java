/*
 * Defers image loading until the view has been measured once, so the loader can size the image to
 * the view's measured dimensions. Before the first onMeasure, setImageUri only stores the address,
 * and onMeasure then starts the load. After that, setImageUri loads at once. A single
 * MeasuredImageViewAware is created on the first load and reused for later ones, which lets
 * cancelImageLoad cancel the task it belongs to.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.utils.ImageDisplayUtils;

/**
 * 在首次测量之后才按测量到的尺寸加载图片，适合在 Adapter 中使用
 */
public class AdapterOptimizedImageView extends ScaleFixedImageView {

    /**
     * Last address given to setImageUri. clearImage sets it to null, and then the first onMeasure
     * loads nothing.
     */
    private String imageUri;

    /**
     * Created on the first load and reused afterwards. Cancelling goes through this same instance.
     */
    private MeasuredImageViewAware imageAware;

    /**
     * Becomes true after the first measure pass; from then on setImageUri loads at once instead
     * of waiting for onMeasure.
     */
    private boolean hasMeasured;

    public AdapterOptimizedImageView(Context context) {
        super(context);
    }

    public AdapterOptimizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterOptimizedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing if no load has ever started, because imageAware is still null.
     */
    public void cancelImageLoad() {
        if(null != imageAware) {
            ImageDisplayUtils.cancelDisplayTask(imageAware);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(!hasMeasured) {
            hasMeasured = true;

            // Picks up an address that setImageUri stored before the view had been measured.
            if (null != imageUri) {
                if (null == imageAware) {
                    imageAware = new MeasuredImageViewAware(this, true);
                }
                ImageDisplayUtils.displayImage(getContext(), imageAware, imageUri);
            }
        }
    }


    /** Stops any load, forgets the image address and shows nothing (a row without an image). */
    public void clearImage() {
        cancelImageLoad();
        imageUri = null;
        setImageDrawable(null);
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
        if(hasMeasured) {
            if (null == imageAware) {
                imageAware = new MeasuredImageViewAware(this, true);
            }
            ImageDisplayUtils.displayImage(getContext(), imageAware, imageUri);
        }
    }

    public static class MeasuredImageViewAware extends com.nostra13.universalimageloader.core.imageaware.ImageViewAware {
        public MeasuredImageViewAware(ImageView imageView, boolean checkActualViewSize) {
            super(imageView, checkActualViewSize);
        }

        @Override
        public int getWidth() {
            if(checkActualViewSize) {
                // The view reference can yield null once the view is gone, so the code checks
                // before reading its size.
                ImageView imageView = (ImageView) viewRef.get();
                if(null != imageView) {
                    int width = imageView.getMeasuredWidth();
                    // A measured width of 0, as before the first layout pass, falls back to the
                    // parent class's own rule.
                    if (width > 0) {
                        return width;
                    }
                }
            }
            return super.getWidth();
        }

        @Override
        public int getHeight() {
            if(checkActualViewSize) {
                ImageView imageView = (ImageView) viewRef.get();
                if(null != imageView) {
                    int height = imageView.getMeasuredHeight();
                    // Same rule as getWidth: only a positive measured height is used, and 0 falls
                    // back to the parent class.
                    if (height > 0) {
                        return height;
                    }
                }
            }
            return super.getHeight();
        }
    }
}
