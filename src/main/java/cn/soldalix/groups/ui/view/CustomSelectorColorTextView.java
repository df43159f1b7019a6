/*
 * Gives a TextView a colour state list: first_text_color normally, and for selected or
 * pressed-and-enabled states the UserInfo theme colour, falling back to the text_pressed resource
 * when there is no UserInfo or its theme colour is empty. Every constructor applies it.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.StringUtils;

public class CustomSelectorColorTextView extends TextView {

    public CustomSelectorColorTextView(Context context) {
        super(context);
        applyTextColor();
    }

    public CustomSelectorColorTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyTextColor();
    }

    public CustomSelectorColorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTextColor();
    }

    public CustomSelectorColorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTextColor();
    }

    private ColorStateList createColorStateList(int normoal, int begin, int selected) {
        // colors must line up with states by index; the first matching state set wins, so selected
        // beats pressed, and the empty set at the end catches all remaining states.
        int[] colors = new int[] { selected, begin, normoal };
        int[][] states = new int[3][];
        // selected
        states[0] = new int[] { android.R.attr.state_selected,
                android.R.attr.state_selected };
        // begin
        states[1] = new int[] { android.R.attr.state_pressed
                , android.R.attr.state_enabled};
        // normal
        states[2] = new int[] {};

        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    private void applyTextColor() {
        Resources res = getContext().getResources();
        int normoal  = res.getColor(R.color.first_text_color);

        UserInfo info = UserInfo.getInstance();
        int begin = res.getColor(R.color.text_pressed);
        // Color.parseColor throws IllegalArgumentException if the theme colour string cannot be
        // parsed.
        begin = (info == null || StringUtils.isEmpty(info.getThemeColor()))? begin : Color.parseColor(info.getThemeColor());
        // The same colour is passed for pressed and selected, so both states look alike.
        ColorStateList colorList = createColorStateList(normoal, begin, begin);
        this.setTextColor(colorList);
    }
}
