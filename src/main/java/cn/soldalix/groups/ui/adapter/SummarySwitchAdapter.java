/*
 * Shows a row of selectable options, marking the selected one through each SelectableParam's
 * isSelect flag. A click on any row goes to this adapter's onClick, which reads the clicked view's
 * tag as a position and passes it, together with the whole list, to OnSwitchSelectListener. The
 * adapter does not move the selection on click. setSelectedIndex does that by clearing every flag,
 * setting one, and rebinding all rows.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.SelectableParam;

import java.util.List;

public class SummarySwitchAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<SelectableParam> items;
    private Context context;
    /**
     * Starts at 0 without flagging item 0, since only setSelectedIndex writes the flags.
     */
    private int selectedIndex = 0;
    private int itemLayoutRes = R.layout.summary_switch_item;
    private OnSwitchSelectListener listener;

    public SummarySwitchAdapter(List<SelectableParam> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public SwitchHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
        view.setOnClickListener(this);
        SwitchHolder holder = new SwitchHolder(view);
        return holder;
    }

    public void setSelectedIndex(int selectedIndex) {
        // With 3 items and index 2, every flag becomes false and then item 2 becomes true. An
        // index outside 0 to size-1 makes get throw after the flags are already cleared.
        for (SelectableParam param : items) {
            param.isSelect = false;
        }

        this.selectedIndex = selectedIndex;
        items.get(selectedIndex).isSelect = true;
        notifyDataSetChanged();
    }

    public void bindHolder(SwitchHolder holder, int pos) {
        SelectableParam param = items.get(pos);

        // isSelect is a Boolean object, and null counts as unselected.
        if (param.isSelect != null) {
            holder.valueView.setSelected(param.isSelect);
        } else {
            holder.valueView.setSelected(false);
        }
        holder.valueView.setText(param.data);
        holder.valueView.setTag(pos);
    }

    public void setListener(OnSwitchSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SwitchHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onSwitchSelected(v, (int) v.getTag(), items);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class SwitchHolder extends RecyclerView.ViewHolder {
        TextView valueView;

        public SwitchHolder(View itemView) {
            super(itemView);
            valueView = (TextView) itemView.findViewById(R.id.value);
        }
    }

    public interface OnSwitchSelectListener {
        void onSwitchSelected(View v, int position, List<SelectableParam> items);
    }

}
