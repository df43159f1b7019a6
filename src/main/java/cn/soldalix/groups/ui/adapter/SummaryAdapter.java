/*
 * Lists user ranking entries with a rank number, name, extension text, avatar, and an arrow for
 * clickable entries. createItemView inflates each row once and binds it from the UserIntegral at
 * that position. When a click listener has been set, the row's item view carries the entry as its
 * tag, so the listener can tell which entry was clicked.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.RankingResp;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

public class SummaryAdapter extends GenericListAdapter<RankingResp.UserIntegral> {

    private View.OnClickListener itemClickListener;

    public SummaryAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View view, ViewGroup parent) {
        EvaluateSummaryHolder holder;
        if (view == null) {
            holder = new EvaluateSummaryHolder();
            view = getInflater().inflate(R.layout.evaluate_summary_item, parent, false);
            holder.itemView = view.findViewById(R.id.item);
            holder.key = (TextView) view.findViewById(R.id.key);
            holder.value = (TextView) view.findViewById(R.id.value);
            holder.arrow = (ImageView) view.findViewById(R.id.arrow);
            holder.number = (TextView) view.findViewById(R.id.number);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            view.setTag(holder);
        } else {
            holder = (EvaluateSummaryHolder) view.getTag();
        }
        RankingResp.UserIntegral item = getItem(position);
        holder.number.setText(StringUtils.nullToEmpty(String.valueOf(item.getRank())));
        holder.key.setText(StringUtils.nullToEmpty(item.getName()));
        holder.value.setText(StringUtils.nullToEmpty(item.getExtension()));

        ImageDisplayUtils.displayAvatar(holder.icon, item.getAvatar());

        // The arrow shows only when isClick equals the string form of
        // Constants.EnableFlag.ENABLED. Any other value, null included, hides it.
        if (String.valueOf(Constants.EnableFlag.ENABLED).equals(item.getIsClick())) {
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.GONE);
        }

        // The listener and tag are attached on every bind, so a listener set later reaches rows as
        // they are next bound.
        if (itemClickListener != null) {
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(itemClickListener);
        }

        return view;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Cached child views of one row. itemView is the view with id item inside the row, and it
     * carries the click tag.
     */
    class EvaluateSummaryHolder {
        View itemView;
        TextView key;
        TextView value;
        ImageView arrow, icon;
        TextView number;
    }
}
