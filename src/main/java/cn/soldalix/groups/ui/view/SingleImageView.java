/*
 * Displays the first attachment of a list as one image at a fixed height scale. A qrCode
 * attachment with a payload shows that payload as a drawable resource. Otherwise an existing local
 * file is preferred, falling back to the resolved remote path, and a remote URL already in the
 * fail list shows a failure drawable instead of loading again. An empty list or a null first entry
 * hides the view.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class SingleImageView extends ScaleFixedImageView {
    public SingleImageView(Context context) {
        super(context);
        // Every constructor applies the same height scale, 0.515625, so the ratio does not depend
        // on how the view is created.
        setHeightScale(0.515625f);
    }

    public SingleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHeightScale(0.515625f);
    }

    public SingleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHeightScale(0.515625f);
    }

    public SingleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setHeightScale(0.515625f);
    }

    public void bindImages(ArrayList<ContentQueries.AttachmentRecord> list,
            com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener, ArrayList<String> fail) {
        if (list == null || list.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        // Only element 0 is used; later attachments are ignored.
        ContentQueries.AttachmentRecord ar = list.get(0);
        if (ar == null) {
            setVisibility(View.GONE);
            return;
        }
        String imageUrl = ar.getLUri();
        String videoUrl = ar.getRUri();
        if ("qrCode".equals(ar.getType()) && ar.getPayload() != null) { //显示二维码图片
            // The payload is cast to Integer and used as a drawable resource id; returning here
            // skips any URL loading.
            setImageResource((Integer) ar.getPayload());
            return;
        }

        //优先加载本地图片，本地不存在时加载网络图片
        if (StringUtils.isEmpty(imageUrl) || !new File(imageUrl).exists()) {
            if (!StringUtils.isEmpty(videoUrl)) {
                imageUrl = ServerUrls.resolveFileUrl(videoUrl);
                if (fail != null && fail.contains(imageUrl)) {
                    // cancelDisplay stops any pending load for this view so it cannot overwrite
                    // the failure drawable.
                    ImageDisplayUtils.cancelDisplay(this);
                    setImageResource(R.drawable.ic_image_down_fail);
                    return;
                }
            } else {
                // With neither a local file nor a remote path, an empty URL goes to displayImage.
                imageUrl = "";
            }
        }
        ImageDisplayUtils.displayImage(this, imageUrl, listener);
    }
}
