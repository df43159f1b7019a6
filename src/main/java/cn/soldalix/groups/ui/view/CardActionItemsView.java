/*
 * Stacks text rows that act as card actions, reusing detached rows from a pool instead of
 * inflating each time. recycleChildren empties the layout into the pool and addItem takes from the
 * pool first. A rebuild is therefore recycleChildren followed by one addItem per action.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class CardActionItemsView extends LinearLayout {

    private LayoutInflater inflater;
    private ArrayList<View> viewCaches;

    public CardActionItemsView(Context context) {
        super(context);
    }

    public CardActionItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardActionItemsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CardActionItemsView(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
    }

    /**
     * A null value shows as empty text. Without a listener the row is made non-clickable, and a
     * recycled row keeps any listener it had before.
     */
    public View addItem(CharSequence value, View.OnClickListener listener) {
        View view;
        if (viewCaches != null && !viewCaches.isEmpty()) {
            view = viewCaches.remove(0);
        } else {
            if (inflater == null) {
                inflater = LayoutInflater.from(getContext());
            }
            view = inflater.inflate(R.layout.card_action_item, this, false);
        }

        if (listener != null) {
            view.setOnClickListener(listener);
        } else {
            view.setClickable(false);
        }

        ((TextView) view.findViewById(R.id.key)).setText(value == null ? "" : value);
        addView(view);
        // Checked after addView, so the count includes the new row: only the first row gets the
        // card background, and later rows get the divider background.
        if (getChildCount() < 2) {
            view.setBackgroundResource(R.drawable.bg_card_action_item);
        } else {
            view.setBackgroundResource(R.drawable.bg_pref_item_divider);
        }
        return view;
    }

    public void recycleChildren() {
        while (getChildCount() > 0) {
            View view = getChildAt(0);
            removeViewAt(0);
            if (viewCaches == null) {
                viewCaches = new ArrayList<View>();
            }
            viewCaches.add(view);
        }
    }

    /**
     * The given list is stored itself, so views handed the same list share one pool of rows.
     */
    public void setViewCaches(ArrayList<View> viewCaches) {
        this.viewCaches = viewCaches;
    }

}
