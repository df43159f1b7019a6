/*
 * Makes a span of text clickable and reports each click to up to two listeners: one given to the
 * constructor and one stored as a tag on the clicked view. Both receive the span's data object.
 * The span can also force a text color; otherwise it keeps ClickableSpan's default link drawing.
 */
package cn.soldalix.groups.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.soldalix.groups.R;

public class ClickableTextSpan extends ClickableSpan {

    private Object data;

    private OnSpanClickListener listener;

    public ClickableTextSpan() {
    }

    public ClickableTextSpan(Object data) {
        this.data = data;
    }

    public ClickableTextSpan(Object data, OnSpanClickListener listener) {
        this.data = data;
        this.listener = listener;
    }

    private boolean hasTextColor;
    private int textColor;

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.hasTextColor = true;
    }

    @Override
    public void onClick(View widget) {
        // The constructor listener runs first and the view-tag listener second, so both fire when
        // both are set.
        final OnSpanClickListener temp = (OnSpanClickListener) widget.getTag(R.id.tag_on_span_click_listener);
        if (listener != null) {
            listener.onSpanClick(data, widget, this);
        }
        if (temp != null) {
            temp.onSpanClick(data, widget, this);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // hasTextColor tells an explicit color apart from the field's default 0. Without a color,
        // super applies the link color and underline; with one, only the color is set.
        if (hasTextColor) {
            ds.setColor(textColor);
        } else {
            super.updateDrawState(ds);
        }
    }

    public interface OnSpanClickListener {
        void onSpanClick(Object data, View view, ClickableTextSpan span);
    }
}
