/*
 * Shows a list of Media in the nine cells built by the base class and reports taps on them.
 * initViews inflates the cells, gathers their image views, makes this layout their click listener
 * and replaces each view's id with its cell index. setMediaList shows only as many cells as there
 * are items and loads each item's file id. A tap turns every item into a ViewImage and passes that
 * list, with the tapped index, to the listener.
 */
package cn.soldalix.groups.ui.view.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class NineGridLayout extends AbstractNineGridLayout<List<Media>> implements View.OnClickListener {

    /** 图片数据 */
    private List<Media> mediaList;

    /** 图片控件数组 */
    private ImageView[] imageViews;

    public NineGridLayout(Context context) {
        super(context);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void initViews() {
        inflateChildren(R.layout.item_image_grid);
        // The item layout must contain R.id.image, because a null entry here would fail when the
        // click listener is set below.
        imageViews = findChildViews(R.id.image, ImageView.class);

        for (int i = 0; i < imageViews.length; i++) {
            ImageView imageView = imageViews[i];
            imageView.setOnClickListener(this);
            // The id becomes the cell index so onClick can read the position from v.getId(); after
            // this, R.id.image no longer matches these views.
            imageView.setId(i);
        }

    }

    public void setMediaList(List<Media> mediaList) {
        // 没有图片 不显示该view
        setVisibility(Utility.isNotEmpty(mediaList) ? VISIBLE : GONE);

        this.mediaList = mediaList;
        if (Utility.isEmpty(mediaList)) {
            setDisplayCount(0);
            return;
        }

        setDisplayCount(mediaList.size());

        // The list must hold at most nine items, one per image view.
        for (int i = 0; i < mediaList.size(); i++) {
            String fileId = mediaList.get(i).getFileId();
            ImageLoader.loadImageWithPlaceholder(getContext(), imageViews[i], fileId, -1);
        }
    }


    @Override
    public void onClick(View v) {

        // 图片预览
        if (listener != null) {
            // A new list is built on every tap from the current mediaList, with each file id as
            // the remote uri.
            ArrayList<ViewImage> viewImages = new ArrayList<>(mediaList.size());

            for (Media media : mediaList) {
                ViewImage viewImage = new ViewImage();
                viewImage.setRemoteUri(media.getFileId());

                viewImages.add(viewImage);
            }
            listener.onItemClick(v.getId(), viewImages);
        }
    }

    private OnItemClickListener listener;

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }




    public static interface OnItemClickListener {
        void onItemClick(int pos, ArrayList<ViewImage> viewImages);
    }

}
