/*
 * Serves a wheel from an array that setItems can swap; a null array counts as zero items.
 */
package cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview;

/**
 * The items of an array, shown with toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    public T[] getItems() {
        return items;
    }

    public void setItems(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public String getItemText(int index) {
        // Indices outside the array give null, which the wheel skips when drawing.
        if (index >= 0 && index < getItemsCount()) {
            // String.valueOf turns a null element into the text "null" rather than failing.
            return String.valueOf(items[index]);
        }
        return null;
    }

    @Override
    public int getMaxLength() {
        int max = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            // For example, {"1", "10", "100"} gives 3. An empty array gives 0, which the wheel
            // raises to 1 when measuring.
            max = Math.max(max, String.valueOf(items[i]).length());
        }
        return max;
    }
}
