/*
 * A counter widget that inflates control_count_view into itself and handles clicks on its add and
 * subtract images. A click computes the next count and drops it if it falls outside
 * minCount..maxCount. It then asks the CountChangeListener, which can veto the change; if allowed,
 * the count is stored, the label updated and the button at a bound hidden. setCurrentCount sets
 * the value directly, with no bounds check and no listener call.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * Desc: 一个可控制其加减数值的控件
 */
public class ControlCountView extends ConstraintLayout implements View.OnClickListener {


    CountChangeListener countChangeListener;
     private ImageView addButton;
     private  ImageView subtractButton;
     private TextView countText;
     private int currentCount;
     /**
      * The bounds default to 0..99 inclusive.
      */
     private int minCount = 0;
     private int maxCount = 99;

    public interface CountChangeListener {
        /**
         * 回调
         * @param countView 持有该控件
         * @param count 加减之后的值
         * @param add 是是否加,false 是 减
         * @return true 允许改变,否则不修改;
         */
        boolean onCountChanged(ControlCountView countView,int count,boolean add);
    }

    public CountChangeListener getCountChangeListener() {
        return countChangeListener;
    }

    public ControlCountView(Context context) {
        this(context, null);
    }

    public ControlCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.control_count_view, this, true);
        addButton = findViewById(R.id.add);
        subtractButton = findViewById(R.id.subtract);
        countText = findViewById(R.id.count);
        addButton.setOnClickListener(this);
        subtractButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any clicked id other than add counts as subtract. Example: at 99 with max 99, add gives
        // 100, which is above the bound and ignored.
        boolean add = false;
        int i = v.getId();

        int newCount = 0;
        if (i == R.id.add) {
            newCount = currentCount + 1;
            if (newCount > maxCount) {
                return;
            }
            add = true;

        } else {
            newCount = currentCount - 1;
            if (newCount < minCount) {
                return;
            }
        }
        // With no listener set, every in-bounds change is applied.
        boolean change = true;
        if (countChangeListener != null) {
            change = countChangeListener.onCountChanged(this,newCount,add);
        }
        if (change) {
            currentCount = newCount;
            updateButtons();
            countText.setText(String.valueOf(currentCount));
        }
    }

    /**
     * Not clamped and not reported to the listener; also the usual way to refresh the buttons
     * after changing the bounds.
     */
    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
        countText.setText(String.valueOf(this.currentCount));
        updateButtons();
    }

    private void updateButtons() {
        // Tests equality only, so a count outside the bounds leaves both buttons visible.
        // INVISIBLE keeps the hidden button's space, so the layout does not shift.
        subtractButton.setVisibility(currentCount == minCount ? View.INVISIBLE : View.VISIBLE);
        addButton.setVisibility(currentCount == maxCount ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Does not refresh the buttons; call setCurrentCount afterwards for that.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public void setOnCountChangeListener(CountChangeListener countChangeListener) {
        this.countChangeListener = countChangeListener;
    }
}
