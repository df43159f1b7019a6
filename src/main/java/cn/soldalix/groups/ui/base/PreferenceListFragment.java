/*
 * List of preference rows built on BaseQuickAdapter. getAdapter creates the adapter on first use,
 * and the adapter's convert calls bindRow for each row. onViewCreated sets the layout manager, the
 * click listener and the adapter on recyclerView. Subclasses fill the adapter's data, may add
 * headers with inflateHeaderView and handle taps in onItemClick.
 */
package cn.soldalix.groups.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * A title-bar list of preference rows (pref_item_a: key, value, arrow); an item that is a
 * {@link BasePreferenceItem} fills its row, any other item shows as its text. Taps go to
 * {@link #onItemClick}.
 */
public class PreferenceListFragment<T> extends BaseRecyclerViewFragment implements BaseQuickAdapter.OnItemClickListener {

    /** The adapter of the rows (adapter and listAdapter are the same object). */
    protected BaseQuickAdapter adapter;
    protected BaseQuickAdapter listAdapter;

    /** The adapter of the rows. */
    public BaseQuickAdapter getAdapter() {
        if (adapter == null) {
            adapter = new BaseQuickAdapter<Object, BaseViewHolder>(R.layout.pref_item_a, null) {
                @Override
                protected void convert(BaseViewHolder holder, Object item) {
                    bindRow(holder, item);
                }
            };
            // Both fields point at the one adapter, so code using either field sees the same rows.
            listAdapter = adapter;
        }
        return adapter;
    }

    /** Fills a row from its item. */
    protected void bindRow(BaseViewHolder holder, Object item) {
        if (item instanceof BasePreferenceItem) {
            BasePreferenceItem pref = (BasePreferenceItem) item;
            // A null key or value shows as empty text.
            holder.setText(R.id.key, pref.getKey() == null ? "" : pref.getKey());
            holder.setVisible(R.id.value, pref.isValueVisible());
            holder.setText(R.id.value, pref.getValue() == null ? "" : pref.getValue());
            holder.setVisible(R.id.arrow, pref.isArrowVisible());
        } else {
            // Any other item shows String.valueOf(item), so a null item shows "null"; the value
            // and arrow are hidden.
            holder.setText(R.id.key, String.valueOf(item));
            holder.setVisible(R.id.value, false);
            holder.setVisible(R.id.arrow, false);
        }
    }

    /** Adds a header above the rows and returns it. */
    protected View inflateHeaderView(@LayoutRes int layout) {
        // Inflated against recyclerView without attaching it, so the header gets the list's layout
        // params. Going through getAdapter creates the adapter first if it does not exist yet.
        View header = LayoutInflater.from(getActivity()).inflate(layout, recyclerView, false);
        getAdapter().addHeaderView(header);
        return header;
    }

    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout manager is set before the adapter, since RecyclerView lays out nothing
        // without one.
        setupLayoutManager();
        BaseQuickAdapter rows = getAdapter();
        rows.setOnItemClickListener(this);
        recyclerView.setAdapter(rows);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }
}
