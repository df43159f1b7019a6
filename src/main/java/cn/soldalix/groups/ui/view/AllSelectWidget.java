/*
 * A "select all" row made of a check box and a label. A click on the row flips an internal flag
 * and reports it to the listener. The check box and label change only through setAllSelected, so
 * the listener or host must call it back to update the display.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.UIAction;

public class AllSelectWidget extends LinearLayout implements View.OnClickListener {

    private View selectGroup;
    private CheckBox checkBox;
    private TextView label;
    private SelectStateListener selectListener;
    /**
     * Mirrors the last state set or toggled; a click reports the flipped value of this flag.
     */
    private boolean selected = false;

    public AllSelectWidget(Context context) {
        super(context);
        initView(context);
    }

    public AllSelectWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AllSelectWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the row into this view and attaches it, so the ids looked up here must exist in
     * that layout.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.select_all_members_view, this, true);
        selectGroup = findViewById(R.id.group);
        selectGroup.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        label = (TextView) findViewById(R.id.text);
        label.setText(R.string.select_all);
        UIAction.setBackgroundKeepPadding(selectGroup, R.drawable.bg_input_line_divider_none);
    }

    /**
     * 设置全选状态
     *
     * @param select mark select Flag
     */
    public void setAllSelected(boolean select) {
        // When selected, the label offers the opposite action ("un select all"); when not
        // selected, it offers "select all".
        selected = select;
        if (select) {
            label.setText(R.string.un_select_all);
            checkBox.setChecked(true);
        } else {
            label.setText(R.string.select_all);
            checkBox.setChecked(false);
        }
    }

    /**
     * Only the group row is handled; toggling here does not change the check box itself.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.group) {
            selected = !selected;
            if (selectListener != null) {
                selectListener.onSelectChanged(selected);
            }
        }

    }

    /**
     * 选择状态监听
     *
     * @param selectStateListener 全选监听
     */
    public void setAllSelectStateListener(SelectStateListener selectStateListener) {
        // A null listener is allowed; clicks then only flip the flag.
        this.selectListener = selectStateListener;
    }

    /**
     * Receives the new all-selected state after each row click.
     */
    public interface SelectStateListener {
        /**
         * 全选监听
         *
         * @param isAllSelected 是否被选择
         */
        void onSelectChanged(boolean isAllSelected);
    }

}
