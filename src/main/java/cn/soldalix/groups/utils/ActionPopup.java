/*
 * Builds a horizontal row of text actions in a focusable popup tied to one object. addAction adds
 * items and returns the popup for chaining. show measures the row and places it over the anchor. A
 * tap closes the popup, then passes the object and the tapped view to the listener.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small popup of actions for one object (a message, a reply), shown next to the view that was
 * tapped. A tap on an action closes the popup and tells the listener which action (its view,
 * whose id is the action id) was chosen for the object.
 */
public class ActionPopup extends PopupWindow implements View.OnClickListener {

    public interface OnActionListener {
        void onActionClick(Object object, View v, ActionPopup popup);
    }

    private final Context context;
    private final LinearLayout container;
    /**
     * Handed back unchanged with every action tap; it may be of any type.
     */
    private final Object object;
    private OnActionListener listener;

    public ActionPopup(Context context, Object object) {
        super(context);
        this.context = context;
        this.object = object;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        setContentView(container);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xff333333));
        setOutsideTouchable(true);
        // Outside touches are allowed and the popup takes focus, so a tap outside or the back key
        // closes it.
        setFocusable(true);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public Object getObject() {
        return object;
    }

    /** Adds an action; id is handed back as the id of the view the listener gets. */
    public ActionPopup addAction(int id, CharSequence text) {
        TextView item = new TextView(context);
        item.setId(id);
        item.setText(text);
        item.setTextColor(0xffffffff);
        int pad = KeyboardUtils.dpToPx(context, 10f);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(this);
        container.addView(item);
        return this;
    }

    public ActionPopup addAction(int id, int textRes) {
        return addAction(id, context.getString(textRes));
    }

    /** Shows the actions above the anchor. */
    public void show(View anchor) {
        // Measured first because the popup's own height is needed to place it before it is shown.
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // A drop-down sits below the anchor, so shifting it up by the anchor's height plus its own
        // puts its bottom on the anchor's top. For example, a 48px anchor and a 40px row give -88.
        showAsDropDown(anchor, 0, -anchor.getHeight() - container.getMeasuredHeight());
    }

    @Override
    public void onClick(View v) {
        // The popup is already closed by the time the listener runs.
        dismiss();
        if (listener != null) {
            listener.onActionClick(object, v, this);
        }
    }
}
