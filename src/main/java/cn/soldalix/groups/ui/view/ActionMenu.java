/*
 * Builds a bottom sheet of rows from a list of items that callers fill with addItem, setItems or
 * obtainItemWithData. Each show rebuilds the rows from the current list, so changes made between
 * shows appear at the next show. A tap on any row closes the sheet. A tap on an item row then goes
 * to the ActionMenuListener, whose default hooks pass the item down a chain of callback names, and
 * after that to the OnItemClickListener. release dismisses the sheet, empties it and marks it
 * released for good.
 */
package cn.soldalix.groups.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that slides up from the bottom of the screen: an optional title, one row per item and a
 * cancel row. Choosing a row closes the menu and tells the listener which item (its id, text and
 * data) was chosen.
 */
public class ActionMenu extends Dialog implements View.OnClickListener {

    /** One row of a menu. */
    public static class Item {
        /**
         * These fields are written only by obtainItemWithData, so an Item made elsewhere has id 0
         * and null text and data.
         */
        private int id;
        private CharSequence text;
        private Object data;

        public int getId() {
            return id;
        }

        public CharSequence getText() {
            return text;
        }

        public Object getData() {
            return data;
        }

        /**
         * Returns the same object as getData.
         */
        public Object getValue() {
            return data;
        }
    }

    /** One row of a menu. */
    public static class ActionMenuItem extends Item {
    }

    /**
     * Told which item was chosen. Screens implement the callback under one of its names.
     */
    public interface ActionMenuListener {
        /**
         * Each default hook passes the item to the next one: onItemSelected,
         * onActionMenuItemClick, onMenuItemClick(ActionMenuItem), onMenuItemClick(Item),
         * onItemClick, then onCompletedModeSelected. A screen that overrides any one of them stops
         * the chain there and receives every choice.
         */
        default void onItemSelected(ActionMenu menu, ActionMenuItem item) {
            onActionMenuItemClick(menu, item);
        }

        default void onActionMenuItemClick(ActionMenu menu, ActionMenuItem item) {
            onMenuItemClick(menu, item);
        }

        default void onMenuItemClick(ActionMenu menu, ActionMenuItem item) {
            onMenuItemClick(menu, (Item) item);
        }

        default void onMenuItemClick(ActionMenu menu, Item item) {
            onItemClick(menu, (ActionMenuItem) item);
        }

        default void onItemClick(ActionMenu menu, ActionMenuItem item) {
            onCompletedModeSelected(menu, item);
        }

        /**
         * This is the empty end of the chain, so a listener that overrides none of the hooks
         * ignores the choice.
         */
        default void onCompletedModeSelected(ActionMenu menu, ActionMenuItem item) {
        }
    }

    /** Told which item was chosen. */
    public interface OnItemClickListener {
        void onItemClick(ActionMenu menu, Item item);
    }

    /**
     * The list order is the row order. It is read only when show builds the content.
     */
    private final List<ActionMenuItem> items = new ArrayList<>();
    private ActionMenuListener listener;
    private OnItemClickListener itemClickListener;
    private CharSequence title;
    private boolean showTitle;
    private boolean released;

    public ActionMenu(Context context) {
        super(context);
        // Android requires window features to be requested before content is set, so this has to
        // come before the first setContentView in show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static ActionMenu create(Context context) {
        return new ActionMenu(context);
    }

    public static ActionMenuItem obtainItemWithData(ActionMenu menu, int id, CharSequence text, Object data) {
        ActionMenuItem item = new ActionMenuItem();
        // Item's private fields are not members of ActionMenuItem, so they are reached through an
        // Item reference. The menu argument is not read.
        Item base = item;
        base.id = id;
        base.text = text;
        base.data = data;
        return item;
    }

    public ActionMenu addItem(int id, CharSequence text, Object data) {
        items.add(obtainItemWithData(this, id, text, data));
        return this;
    }

    public ActionMenu addItem(int id, int textRes, Object data) {
        // The resource is resolved to text when the item is added, not when the menu is shown.
        return addItem(id, getContext().getString(textRes), data);
    }

    public ActionMenu addItem(int id, int textRes) {
        return addItem(id, getContext().getString(textRes), null);
    }

    public ActionMenu addItem(int id, CharSequence text) {
        return addItem(id, text, null);
    }

    /**
     * A null list leaves the menu empty. The given items are added by reference, not copied.
     */
    public void setItems(List<ActionMenuItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    public void clear() {
        items.clear();
    }

    public void recycleItems() {
        items.clear();
    }

    /**
     * Nothing ever resets the released flag, and the list stays empty until items are added again.
     */
    public void release() {
        dismiss();
        items.clear();
        released = true;
    }

    /** True once release has run; a released menu is built anew. */
    public boolean isReleased() {
        return released;
    }

    public ActionMenu setListener(ActionMenuListener listener) {
        this.listener = listener;
        return this;
    }

    public ActionMenu setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public void setTitle(CharSequence title) {
        // This overrides Dialog.setTitle and only stores the text. The window has no title
        // feature, so the text appears as a grey first row only when setShowTitle(true) is set and
        // the menu is shown again.
        this.title = title;
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean isMenuShowing() {
        return isShowing();
    }

    @Override
    public void show() {
        // New content is built on every show and replaces what the window held before.
        setContentView(buildContent());
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // A transparent window background (ARGB 0) with bottom gravity and full width leaves
            // only the list visible, pinned to the bottom edge.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }

    private View buildContent() {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // Rows are 48 dp tall. For example, a density of 2.75 gives (int) 132.0 = 132 pixels.
        int rowHeight = (int) (48 * density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        if (showTitle && title != null) {
            TextView titleView = newRow(context, title, rowHeight);
            titleView.setTextColor(0xFF888888);
            list.addView(titleView);
        }
        for (ActionMenuItem item : items) {
            TextView row = newRow(context, item.getText(), rowHeight);
            // The tag is how onClick finds the chosen item. The title and cancel rows get no tag.
            row.setTag(item);
            row.setOnClickListener(this);
            list.addView(row);
        }
        TextView cancel = newRow(context, context.getString(android.R.string.cancel), rowHeight);
        cancel.setOnClickListener(this);
        list.addView(cancel);
        // The ScrollView lets a list taller than the screen scroll instead of being cut off.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        return scroll;
    }

    private static TextView newRow(Context context, CharSequence text, int height) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(0xFF333333);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return row;
    }

    @Override
    public void onClick(View v) {
        // The menu closes on every tap, including the cancel row. Only rows tagged with an item go
        // on to the listeners.
        dismiss();
        Object tag = v.getTag();
        if (tag instanceof ActionMenuItem) {
            ActionMenuItem item = (ActionMenuItem) tag;
            // When both listeners are set, both are told, the ActionMenuListener first.
            if (listener != null) {
                listener.onItemSelected(this, item);
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(this, item);
            }
        }
    }
}
