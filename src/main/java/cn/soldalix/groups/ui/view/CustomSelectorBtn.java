/*
 * Gives a Button a pressed and normal background. Each constructor calls refreshBackground, which
 * uses the two footer drawable resources when UserInfo's region or theme colour string is empty,
 * and otherwise builds flat colour drawables through setColorBackground, passing the region string
 * as the pressed colour and the theme colour as the normal one.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.StringUtils;

public class CustomSelectorBtn extends Button {

    public CustomSelectorBtn(Context context) {
        super(context);
        refreshBackground();
    }

    public CustomSelectorBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshBackground();
    }

    public CustomSelectorBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshBackground();
    }

    public CustomSelectorBtn(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        refreshBackground();
    }

    /**
     * A StateListDrawable picks the first state set that matches, so pressed is added before
     * enabled; the empty set at the end matches every other case, such as a disabled button, with
     * the normal drawable.
     */
    public static StateListDrawable createStateDrawable(Context ctx, int normalRes, int pressRes) {
        StateListDrawable drawable = new StateListDrawable();
        Drawable pressedDrawable = ctx.getResources().getDrawable(pressRes);
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        Drawable enableDrawable = ctx.getResources().getDrawable(normalRes);
        drawable.addState(new int[] {android.R.attr.state_enabled}, enableDrawable);
        drawable.addState(new int[] {}, ctx.getResources().getDrawable(normalRes));
        return drawable;
    }

    public void refreshBackground() {
        UserInfo info = UserInfo.getInstance();
        String region = info.getRegion();
        String color = info.getThemeColor();

        if(StringUtils.isEmpty(region) || StringUtils.isEmpty(color))
        {
            StateListDrawable drawable = createStateDrawable(getContext(), R.drawable.bg_footer_btn_normal,R.drawable.bg_footer_btn_pressed);
            this.setBackgroundDrawable(drawable);
        }
        else
        {
            this.setColorBackground(region, color);
        }
    }

    public void setColorBackground(String pressColor, String normalColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so both
        // arguments must be colour strings such as "#RRGGBB".
        Drawable pressedDrawable = new ColorDrawable(Color.parseColor(pressColor));
        Drawable normalDrawable = new ColorDrawable(Color.parseColor(normalColor));
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[] {android.R.attr.state_enabled}, normalDrawable);
        // The same normal drawable serves both the enabled state and the fallback state.
        drawable.addState(new int[] {}, normalDrawable);
        this.setBackgroundDrawable(drawable);
    }
}
