/*
 * A list row for picking a member, built from one inflated layout with a checkbox, avatar, texts,
 * an arrow and a mask. The bound Selectable holds the checked state. setData shows its fields, and
 * setSelected writes the state back into it and mirrors it on the checkbox, so rebinding the same
 * item restores the tick. Disabling the row shows the mask over it.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Selectable;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.ButtonDrawableCenterCheckbox;

/**
 * 选择成员列表项view
 */
public class UserItemView extends FrameLayout {

    Selectable data;

    protected ButtonDrawableCenterCheckbox checkBox;
    protected ImageView iconView;
    protected TextView keyView;
    protected TextView valueView;
    protected TextView remarkView;
    protected ImageView arrowView;
    private View maskView;
    protected LinearLayout groupLayout;

    /**
     * Chains to the three-argument constructor so inflation happens once, in initViews.
     */
    public UserItemView(@NonNull Context context) {
        this(context, null);
    }

    public UserItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        final Context context = getContext();
        // Attached to this view, so the children looked up below are this row's own.
        LayoutInflater.from(context).inflate(R.layout.pref_item_user_select, this, true);
        checkBox = (ButtonDrawableCenterCheckbox) findViewById(R.id.checkbox);
        iconView = (ImageView) findViewById(R.id.icon);
        keyView = (TextView) findViewById(R.id.key);
        valueView = (TextView) findViewById(R.id.value);
        remarkView = (TextView) findViewById(R.id.remark);
        arrowView = (ImageView) findViewById(R.id.arrow);
        groupLayout = (LinearLayout) findViewById(R.id.group);
        maskView = findViewById(R.id.mask_view);
    }

    private void syncChecked() {
        checkBox.setChecked(data.isChecked());
    }

    public void setArrowVisible(boolean visible){
        arrowView.setVisibility(visible? View.VISIBLE:View.GONE);
    }

    /**
     * The avatar loads from getLabel, the main text from getDescription and the remark from
     * getCode. getIconUrl is shown as the value line only when non-empty; otherwise that line is
     * GONE.
     */
    public void setData(Selectable data) {
        this.data = data;
        ImageLoader.loadAvatar(getContext(), this.data.getLabel(),this.iconView);
        // Passing the item's own state through setSelected updates the view's selected flag and
        // the checkbox together.
        setSelected(data.isChecked());
        keyView.setText(StringUtils.nullToEmpty(data.getDescription()));
        remarkView.setText(StringUtils.nullToEmpty(this.data.getCode()));
        String value = data.getIconUrl();
        if (StringUtils.isEmpty(value)) {
            valueView.setVisibility(View.GONE);
        } else {
            valueView.setVisibility(View.VISIBLE);
            valueView.setText(value);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        maskView.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Before setData there is no item, so only the view's selected flag changes.
        if (data != null) {
            data.setChecked(selected);
            syncChecked();
        }
    }
}
