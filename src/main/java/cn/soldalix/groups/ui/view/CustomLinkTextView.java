/*
 * Colours a TextView with the app's link colour. Each constructor calls applyLinkTextColor, which
 * starts from the link_text colour resource and switches to UserInfo's link colour only when a
 * UserInfo instance exists and its theme colour string is non-empty.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.StringUtils;

public class CustomLinkTextView extends TextView {

    public CustomLinkTextView(Context context) {
        super(context);
        applyLinkTextColor();
    }

    public CustomLinkTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyLinkTextColor();
    }

    public CustomLinkTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLinkTextColor();
    }

    public CustomLinkTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyLinkTextColor();
    }

    public void applyLinkTextColor() {
        setIncludeFontPadding(false);
        int color = getContext().getResources().getColor(R.color.link_text);

        UserInfo info = UserInfo.getInstance();
        // A null UserInfo or an empty theme colour keeps the resource colour; otherwise
        // getLinkTextColor supplies the value.
        color = (info == null || StringUtils.isEmpty(info.getThemeColor()))?color:info.getLinkTextColor(getContext());

        this.setTextColor(color);
    }

    /**
     * Sets a fixed colour after construction; a later applyLinkTextColor call replaces it again.
     */
    public void setCustomeTextColor(int color) {
        setTextColor(color);
    }
}
