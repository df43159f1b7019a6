/*
 * Lists items that each report their own key, value and view type through SectionItem. Type 0 rows
 * get the key/value layout and a TextPairHolder filled by bindView; any other type gets the
 * list_section_item layout, inflated once and then reused with no data bound. getViewTypeCount
 * adds one type to the base count to make room for the section rows.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.holder.TextPairHolder;

/**
 * 有分割(section)的视图适配器, 这里分割是作为一个特殊的item处理的
 * 带分割的列表的(item)的数据必须实现{@link SectionAdapter2.SectionItem}接口
 * 
 */
public class SectionAdapter2<T extends SectionAdapter2.SectionItem>
        extends GenericListAdapter<T> {

    private LayoutInflater inflater;
    private int layoutResId;
    private int gravity = Gravity.RIGHT;

    public SectionAdapter2(Context context, int layoutResId) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
    }

    public int getLayoutResId() {
        return layoutResId;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        TextPairHolder holder = null;
        // The item's own getViewType decides; values must stay within 0 to getViewTypeCount minus
        // one, as Android requires for recycling views by type.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            if (convertView == null) {
                holder = createHolder();
                convertView = inflateItemView(holder, parent, position);
                convertView.setTag(holder);
            } else {
                holder = (TextPairHolder) convertView.getTag();
            }

            bindView(holder, getItem(position), position);
        } else {
            // Section rows bind no data, so a recycled view is returned as it is.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.list_section_item, parent, false);
            }
        }
        return convertView;
    }

    protected View inflateItemView(TextPairHolder holder, ViewGroup parent, int position) {
        final View v = getInflater().inflate(getLayoutResId(), parent, false);
        holder.titleText = (TextView) v.findViewById(R.id.key);
        holder.subtitleText = (TextView) v.findViewById(R.id.value);
        // The value view is optional; layouts without an id value show only the key.
        if (holder.subtitleText != null) {
            holder.subtitleText.setGravity(gravity);
        }
        return v;
    }

    protected void bindView(TextPairHolder holder, T item, int position) {
        // Each item is passed to its own getKey and getValue; a null result shows as empty text.
        CharSequence keyText = item.getKey(item);
        if (keyText == null) {
            keyText = "";
        }
        holder.titleText.setText(keyText);
        if (holder.subtitleText != null) {
            CharSequence valueText = item.getValue(item);
            if (valueText == null) {
                valueText = "";
            }
            holder.subtitleText.setText(valueText);
        }
    }

    @Override
    public Context getContext2() {
        return context;
    }

    @Override
    public LayoutInflater getInflater() {
        return inflater;
    }

    protected TextPairHolder createHolder() {
        return new TextPairHolder();
    }
    
    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        return item.getViewType(item);
    }
    
    @Override
    public int getViewTypeCount() {
        // One more than the base, so section views are recycled apart from key/value rows.
        return super.getViewTypeCount() + 1;
    }

    public interface SectionItem<T> {
        CharSequence getKey(T t);

        CharSequence getValue(T t);
        
        int getViewType(T t);
    }
}
