/*
 * A horizontal LinearLayout used as a message list's input bar; its children come from the layout.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The input bar under a message list (R.id.input_bar): a horizontal row holding the reply input
 * and its buttons, as the layout declares them. The list screens show or hide it.
 */
public class InputBarView extends LinearLayout {

    public InputBarView(Context context) {
        this(context, null);
    }

    public InputBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it overrides any orientation given in the layout attributes.
        setOrientation(HORIZONTAL);
    }
}
