/*
 * Binds list rows that show a key and value, a title with an arrow, or a single text, choosing the
 * mode by which provider is set: the key/value provider wins, then the arrow provider, then the
 * plain text provider. createItemView builds a row once through createHolder and createView, which
 * subclasses can override together with getLayoutId, and bindView fills it on every pass. Row
 * backgrounds come from the base class unless dividers are turned off, in which case the last row
 * gets a borderless drawable.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 名值对显示 Adapter
 */
public class KeyValueAdapter<T> extends BackgroundListAdapter<T> {

    private LayoutInflater mInflater;

    private Context mContext;

    private int mLayoutId;

    /**
     * 名值对信息提供者
     */
    private KeyValueProvider<T> keyValueListener;

    /**
     * Supplies the left and right texts for the key/value mode.
     */
    public interface KeyValueProvider<T> {
        CharSequence getKey(T t);

        CharSequence getValue(T t);
    }

    /**
     * 标题及箭头信息提供者
     */
    private ArrowProvider<T> arrowListener;

    /**
     * Supplies the title and decides arrow visibility: a null or empty arrow text hides the arrow.
     */
    public interface ArrowProvider<T> {
        CharSequence getTitle(T t);

        CharSequence getArrowText(T t);
    }

    protected TextProvider<T> provider;

    /**
     * Supplies the one text of the fallback mode; it must be set when neither other provider is,
     * since bindView calls it without a null check.
     */
    public interface TextProvider<T> {
        CharSequence getText(T t);

    }

    /**
     * 是否使用默认分隔背景
     */
    private boolean showDivider = true;

    private boolean arrowHidden;

    public KeyValueAdapter(Context mContext, int layoutId) {
        // Defaults isShow to true, so the base class backgrounds are used.
        this(mContext, layoutId, true);
    }

    public KeyValueAdapter(Context context, int layoutId, boolean isShow) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        showDivider = isShow;
    }

    @Override
    protected int getBackgroundRes(int position) {
        // With dividers off, every row but the last gets the divider drawable; for example, with 5
        // rows, position 4 gets the none variant.
        if (!showDivider) {
            int count = getCount() - 1;
            if (position == count) {
                return R.drawable.bg_pref_item_divider_none;
            } else {
                return R.drawable.bg_pref_item_divider;
            }

        } else {
            return super.getBackgroundRes(position);
        }
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        KeyValueHolder holder;
        if (convertView == null) {
            // Holder and view are built only for a fresh row; recycled rows reuse the holder
            // stored on their tag.
            holder = createHolder();
            convertView = createView(holder, parent, position);
            convertView.setTag(holder);
        } else {
            holder = (KeyValueHolder) convertView.getTag();
        }
        bindView(convertView, holder, getItem(position), position);
        return convertView;
    }

    protected View createView(KeyValueHolder holder, ViewGroup parent, int position) {
        View convertView = getInflater().inflate(getLayoutId(), parent, false);
        holder.keyView = (TextView) convertView.findViewById(R.id.key);
        holder.valueView = (TextView) convertView.findViewById(R.id.value);
        holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
        return convertView;
    }

    protected void bindView(View convertView, KeyValueHolder holder, T item, int position) {
        if (keyValueListener != null) {
            CharSequence key = keyValueListener.getKey(item);
            // Null keys become empty, so a recycled row never keeps an older key.
            if (key == null) {
                key = "";
            }
            holder.keyView.setText(key);
            CharSequence value = keyValueListener.getValue(item);
            // A value that is null, empty, "null" or "0" (any case) is shown as blank.
            if (value == null || StringUtils.isEmpty(value.toString()) || StringUtils.isSameIgnoreCase(value.toString(), "null") || StringUtils.isSameIgnoreCase(value.toString(), "0")) {
                value = "";
            }
            if (arrowHidden) {
                holder.arrowView.setVisibility(View.GONE);
            } else {
                holder.valueView.setText(value);
            }
        } else if (arrowListener != null) {
            CharSequence title = arrowListener.getTitle(item);
            if (title == null) {
                title = "";
            }
            holder.keyView.setText(title);
            CharSequence arrowText = arrowListener.getArrowText(item);
            if (arrowText == null || StringUtils.isEmpty(arrowText.toString())) {
                holder.arrowView.setVisibility(View.GONE);
            } else {
                holder.arrowView.setVisibility(View.VISIBLE);
            }
        } else {
            CharSequence text = provider.getText(item);
            if (text == null) {
                text = "";
            }
            holder.keyView.setText(text);
        }
    }

    public void setKeyValueListener(KeyValueProvider<T> keyValueListener) {
        this.keyValueListener = keyValueListener;
    }

    public void setProvider(TextProvider<T> provider) {
        this.provider = provider;
    }

    public int getLayoutId() {
        return mLayoutId;
    }

    /**
     * Subclasses that add views can return a larger holder here and fill it in createView.
     */
    protected KeyValueHolder createHolder() {
        return new KeyValueHolder();
    }

    class KeyValueHolder {
        TextView keyView;
        TextView valueView;
        ImageView arrowView;
    }

    /** Replaces the rows; same as setData. */
    public void setList(java.util.List<T> items) {
        setItems(items);
    }

    /** Replaces the rows; same as setData. */
    public void setDataSource(java.util.List<T> items) {
        setItems(items);
    }
}
