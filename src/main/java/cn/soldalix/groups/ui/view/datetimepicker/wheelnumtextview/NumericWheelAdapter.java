/*
 * Generates the texts of a consecutive integer range on demand instead of storing them.
 */
package cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview;

/**
 * The whole numbers from a minimum to a maximum, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // For example, min 1 and max 12 give 12 items; equal bounds give one item.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // The index counts from the minimum: with min 1, index 0 gives "1" and index 11 gives
            // "12".
            return Integer.toString(minValue + index);
        }
        return null;
    }

    @Override
    public int getMaxLength() {
        // Both ends are checked because a negative minimum can be longer: -100 to 5 gives 4.
        return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
    }
}
