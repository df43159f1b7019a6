/*
 * Shows a vertical stack of full-width images, one per attachment, and reuses the image views of
 * the previous call. setImages first moves every current child into a pool. For each attachment it
 * then picks a local file, a remote thumbnail or an empty path, takes a pooled view or inflates
 * one, and either starts loading or shows the failure icon. Clicks go to a single
 * OnImageClickListener together with the attachment and its position.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 显示多张图片的自定义布局
 */
public class MultiFullWidthImageLayout extends LinearLayout implements View.OnClickListener {
    private LayoutInflater inflater;
    /**
     * Views taken off by setImages and not yet reused; they stay here while fewer attachments are
     * shown.
     */
    private ArrayList<ScaleFixedImageView> recycledViews;
    private OnImageClickListener clickListener;

    public MultiFullWidthImageLayout(Context context) {
        super(context);
    }

    public MultiFullWidthImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiFullWidthImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiFullWidthImageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setImages(ArrayList<ContentQueries.AttachmentRecord> attachments,
                          com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener, ArrayList<String> failPaths) {
        // Every child must be a ScaleFixedImageView, since each one is cast before it is pooled.
        while (getChildCount() > 0) {
            final ScaleFixedImageView view = (ScaleFixedImageView) getChildAt(0);
            removeView(view);
            if (recycledViews == null) {
                recycledViews = new ArrayList<ScaleFixedImageView>();
            }
            recycledViews.add(view);
        }

        // Null or empty input leaves the layout empty, with the old views kept in the pool.
        if (attachments == null || attachments.isEmpty()) {
            return;
        }

        int index = 0;
        for (ContentQueries.AttachmentRecord attachment : attachments) {
            // The local file wins when it exists, otherwise the thumbnail of the remote URL,
            // otherwise an empty path.
            String path = attachment.getLUri();
            String imageUrl = attachment.getRUri();
            if (StringUtils.isEmpty(path) || !new File(path).exists()) {
                if (!StringUtils.isEmpty(imageUrl)) {
                    path = ServerUrls.toThumbUrl(imageUrl);
                } else {
                    path = "";
                }
            }

            ScaleFixedImageView view;
            if (recycledViews != null && !recycledViews.isEmpty()) {
                view = recycledViews.remove(0);
            } else {
                if (inflater == null) {
                    inflater = LayoutInflater.from(getContext());
                }
                // Inflating with this as parent but without attaching gives
                // LinearLayout.LayoutParams, which the margin code below casts to; pooled views
                // keep the params they already had.
                view = (ScaleFixedImageView) inflater.inflate(R.layout.scale_fixed_image_view, this, false);
                view.setHeightScale(0.515625f);
            }

            // The first image has no top gap and each later one gets the item margin; both cases
            // are set explicitly so reused views lose their old margin.
            if (index > 0) {
                final Resources r = getResources();
                ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin =
                        r.getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top);
            } else {
                ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = 0;
            }
            addView(view);

            view.setOnClickListener(this);
            // The tag carries the attachment so onClick can report it.
            view.setTag(R.id.tag_obj, attachment);
            // A path already in failPaths gets the failure icon without a new load. The match is
            // on the chosen path, so for remote images it is the thumbnail URL.
            if (failPaths != null && failPaths.contains(path)) {
                ImageDisplayUtils.cancelDisplay(view);
                view.setImageResource(R.drawable.ic_image_down_fail);
            } else {
                ImageDisplayUtils.displayImage(view, path, imageLoadingListener);
            }
            ++index;
        }
    }

    @Override
    public void onClick(View v) {
        OnImageClickListener l = clickListener;
        if (l != null) {
            ContentQueries.AttachmentRecord att = (ContentQueries.AttachmentRecord) v.getTag(R.id.tag_obj);
            if (att != null) {
                l.onImageClick(this, att, indexOfChild(v), getChildCount());
            }
        }
    }

    public void setOnImageClickListener(OnImageClickListener l) {
        clickListener = l;
    }

    public interface OnImageClickListener {
        void onImageClick(MultiFullWidthImageLayout parent, ContentQueries.AttachmentRecord attachment, int position, int size);
    }
}
