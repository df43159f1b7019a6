/*
 * Lists items as key/value text rows, with the texts taken from a KeyValueProvider that must be
 * set through setProvider before any row is drawn. createItemView builds a TextPairHolder via
 * createHolder and inflateItemView, which subclasses can override to use other holders or layouts,
 * then passes it to bindView. Row backgrounds come from getBackgroundRes, which the
 * BackgroundListAdapter base asks for per position.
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
 * 使用BackgroundListAdapter的键值列表子项
 */
public class KeyValueAdapter2<T> extends BackgroundListAdapter<T> {

    private Context context;
    private LayoutInflater inflater;
    private int layoutResId;
    /**
     * Required: bindView calls it for every row, so a null provider fails on the first draw.
     */
    protected KeyValueProvider<T> provider;
    /**
     * Applied to the value text once, when a row view is inflated.
     */
    private int gravity = Gravity.RIGHT;

    private boolean showDivider;

    public KeyValueAdapter2(Context context, int layoutResId, boolean showDivider) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.showDivider = showDivider;
    }

    @Override
    protected int getBackgroundRes(int position) {
        // With showDivider false every row gets the divider background except the last, which gets
        // the plain one; e.g. with 3 rows, positions 0 and 1 get a divider and position 2 does
        // not. With showDivider true the base decides.
        if (!showDivider) {
            return position == getCount() - 1 ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_pref_item_divider;
        } else {
            return super.getBackgroundRes(position);
        }
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        TextPairHolder holder = null;
        if (convertView == null) {
            holder = createHolder();
            convertView = inflateItemView(holder, parent, position);
            convertView.setTag(holder);
        } else {
            holder = (TextPairHolder) convertView.getTag();
        }
        bindView(holder, getItem(position), position);
        return convertView;
    }

    protected View inflateItemView(TextPairHolder holder, ViewGroup parent, int position) {
        // The layout must contain views with ids key and value; the value view is used without a
        // null check.
        final View v = getInflater().inflate(getLayoutResId(), parent, false);
        holder.titleText = (TextView) v.findViewById(R.id.key);
        holder.subtitleText = (TextView) v.findViewById(R.id.value);
        holder.subtitleText.setGravity(gravity);
        return v;
    }

    // 设置item值的内容提供接口
    public void setProvider(KeyValueProvider<T> provider) {
        this.provider = provider;
    }

    protected void bindView(TextPairHolder holder, T item, int position) {
        CharSequence keyText = provider.getKey(item);
        // A null key or value becomes empty text, so a recycled row does not keep old text.
        if (keyText == null) {
            keyText = "";
        }
        holder.titleText.setText(keyText);
        CharSequence valueText = provider.getValue(item);
        if (valueText == null) {
            valueText = "";
        }
        holder.subtitleText.setText(valueText);
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    protected TextPairHolder createHolder() {
        return new TextPairHolder();
    }

    public interface KeyValueProvider<T> {
        CharSequence getKey(T t);

        CharSequence getValue(T t);
    }

    /** Replaces the rows; same as setData. */
    public void setList(java.util.List<T> items) {
        setItems(items);
    }
}
