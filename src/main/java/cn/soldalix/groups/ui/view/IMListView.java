/*
 * A ListView that jumps to its last item by posting the jump, so it runs after pending layout. It
 * does this on its own whenever its height changes between two nonzero values.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class IMListView extends ListView {

    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            int count = getCount();
            if(count > 0){
                setSelection(count - 1);
            }
        }
    };

    public IMListView(Context context) {
        super(context);
    }

    public IMListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IMListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Removing a pending task first means repeated calls before it runs end in a single jump.
     */
    public void scrollToBottom(){
        removeCallbacks(scrollTask);
        post(scrollTask);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first layout, where oldh is 0, and any change to or from a zero height.
        if(oldh != 0 && h != 0 && oldh != h){
            scrollToBottom();
        }
    }

}
