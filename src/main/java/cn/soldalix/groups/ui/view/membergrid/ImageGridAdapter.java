/*
 * Member source that shows a list of Image objects as grid cells, each loading the image from its
 * local URI and showing a delete button. As a MemberItemBase it declares only the inner view type
 * and receives the grid's flags.
 */
package cn.soldalix.groups.ui.view.membergrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.utils.ImageDisplayUtils;

import java.util.ArrayList;

/**
 * 网格图片适配器
 *
 */
public class ImageGridAdapter extends MemberItemBase {

    private LayoutInflater layoutInflater;
    private ArrayList<Image> images;
    private View.OnClickListener clickListener;


    public ImageGridAdapter(Context context, View.OnClickListener clickListener) {
        this.layoutInflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
        ImageViewHolder holder = null;
        if (convertView == null) {
            // Views are inflated with this adapter's own inflater, not the one passed in.
            convertView = layoutInflater.inflate(R.layout.publish_message_images_grid_image_item, parent, false);
            holder = new ImageViewHolder();
            convertView.setTag(holder);

            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.delete = (ImageView) convertView.findViewById(R.id.del);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        Image img = (Image) getItem(position);
        ImageDisplayUtils.displayImage(holder.image, img.getLocalUri());
        holder.delete.setVisibility(View.VISIBLE);
        // The delete button carries the image's local URI as its tag, so the one shared click
        // listener can tell which image was tapped.
        holder.delete.setTag(img.getLocalUri());
        holder.delete.setOnClickListener(clickListener);
        return convertView;
    }


    @Override
    public Object getItem(int position) {
        // Called only for positions below getCount, which is 0 while no list is set.
        return images.get(position);
    }



    public ArrayList<Image> getImages() {
        return images;
    }

    public void setImages(ArrayList<Image> images) {
        // The list is kept as given, so changes the caller makes to it appear on the next refresh.
        this.images = images;
    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    class ImageViewHolder{
        public ImageView image;
        public ImageView delete;
    }

}
