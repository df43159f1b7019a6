/*
 * Shows the answer options of a sorting exercise as RecyclerView rows, each with text and one
 * status image. Two caller-set flags choose the image. showResult shows a right or wrong mark from
 * each item's correctness flag and takes precedence; otherwise dragMode shows a drag handle or
 * hides the image. The setters only store the flags, so rows change when they are next bound.
 */
package cn.soldalix.groups.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class PraxisSortAdapter extends RecyclerView.Adapter {

    /**
     * Must not be null, because getItemCount calls size on it directly.
     */
    private List<AnswerItem> items;
    private boolean dragMode;
    private boolean showResult;

    public PraxisSortAdapter(List<AnswerItem> items) {
        this.items = items;
    }

    public SortHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.praxis_sort_item_view, parent, false);
        SortHolder holder = new SortHolder(view);
        return holder;
    }

    public void bindHolder(SortHolder holder, int pos) {
        AnswerItem info = items.get(pos);
        holder.textView.setText(StringUtils.nullToEmpty(info.getContent()));

        //显示结果，或者是设置拖拽模式下，imageView可见
        if (showResult) {
            // Marked right only when isCorrent is non-null and equals ENABLED. Null or any other
            // value shows the wrong mark.
            if (info.getIsCorrent() != null && info.getIsCorrent() == Constants.EnableFlag.ENABLED) {
                holder.imageView.setImageResource(R.drawable.ico_right);
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setImageResource(R.drawable.ico_wrong);
                holder.imageView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dragMode) {
                holder.imageView.setImageResource(R.drawable.ic_drag);
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the image takes no space when there is neither a
                // result nor drag mode.
                holder.imageView.setVisibility(View.GONE);
            }
        }
    }

    public void setDragMode(boolean dragMode) {
        this.dragMode = dragMode;
    }

    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SortHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class SortHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;

        public SortHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_text);
            imageView = (ImageView) itemView.findViewById(R.id.item_image);
        }
    }
}
