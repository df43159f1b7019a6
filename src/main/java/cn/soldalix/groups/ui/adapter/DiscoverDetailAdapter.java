/*
 * Binds discover items into item_discover_detail rows. One selected row gets the play-style
 * background and a link-coloured name, while every other row gets the plain background and dark
 * text.
 */
package cn.soldalix.groups.ui.adapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DiscoverItem;
import cn.soldalix.groups.utils.ResourceUtils;

public class DiscoverDetailAdapter extends SimpleAdapter<DiscoverItem> {

    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    public DiscoverDetailAdapter() {
        super(R.layout.item_discover_detail);
    }

    @Override
    protected void convert(BaseRVHolderWrapper baseViewHolder, DiscoverItem item) {
        super.convert(baseViewHolder, item);
        // The comparison uses the holder's adapter position at bind time.
        if(selectedPosition == baseViewHolder.getAdapterPosition()){
            baseViewHolder.setBackgroundRes(R.id.ctl_root,R.drawable.bg_video_play_shape);
            baseViewHolder.setTextColor(R.id.tv_name,ResourceUtils.getColor(R.color.link_text));
        }else {
            baseViewHolder.setBackgroundRes(R.id.ctl_root,R.drawable.bg_video_unplay_shape);
            baseViewHolder.setTextColor(R.id.tv_name,ResourceUtils.getColor(R.color.text_333333_color));
        }
        baseViewHolder.setText(R.id.tv_name, item.getName());

    }
    /**
     * Only stores the position; rows repaint on their next bind, so callers must notify the
     * adapter to see the change.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
