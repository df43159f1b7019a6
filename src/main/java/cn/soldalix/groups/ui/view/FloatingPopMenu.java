/*
 * Shows a full-screen, dimmed popup that holds a text bubble (pop_view), placed so the bubble
 * lines up with an anchor view and a root view. show() picks the bubble background and gravity
 * from direction (0 top-left, 1 top-right, 2 right). It computes a top margin from the anchor and
 * a side margin from the root's on-screen position, then shows the window over root. The
 * PopupWindow is created on the first show() and reused after that. A tap on the bubble either
 * dismisses the window or hides the bubble and calls MenuCallback. Dismissing the window also
 * calls MenuCallback.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * Acts as its own Handler callback, as the click listener for both bubble views and as the dismiss
 * listener of the popup, so all three events come back into this instance.
 */
public class FloatingPopMenu implements Handler.Callback, View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Called when the bubble is tapped away or when the popup window is dismissed.
     */
    public interface MenuCallback {
        void onMenuClosed();
    }
    private Context context;
    /**
     * Handler(Callback) binds to the looper of the thread that builds this object; a message with
     * what == 1 dismisses the popup.
     */
    private Handler handler = new Handler(this);
    private PopupWindow popupWindow;
    private View contentView;
    private View popView;
    private TextView textView;
    /**
     * Read once from the default display; it turns a root's left edge into a distance from the
     * screen's right edge for right-aligned bubbles.
     */
    private int screenWidth;
    private int delay = 0;
    private MenuCallback listener;
    /**
     * While false, a tap hides only the bubble and leaves the dimmed window showing.
     */
    private boolean dismissOnClick = false;

    public FloatingPopMenu(Context context, MenuCallback listener) {
        this.context = context;
        WindowManager wm = (WindowManager) this.context.getSystemService(
                Context.WINDOW_SERVICE);
        screenWidth  = wm.getDefaultDisplay().getWidth();
        this.listener = listener;
        // Inflated without a parent; this view later becomes the popup's full-screen content.
        contentView = LayoutInflater.from(context).inflate(R.layout.floating_pop_menu_view, null, false);
        // item_view and pop_view share one click handler, so a tap on either is handled the same
        // way.
        contentView.findViewById(R.id.item_view).setOnClickListener(this);
        popView = contentView.findViewById(R.id.pop_view);
        popView.setOnClickListener(this);
        textView = (TextView) contentView.findViewById(R.id.text);
    }

    /**
     * Only a showing window is dismissed; that dismissal fires onDismiss, which notifies the
     * listener.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * direction must be 0, 1 or 2 for a background, gravity and margin to be set; any other value
     * leaves a zero side margin and the previous gravity. A positive off is taken from the root's
     * width before centring.
     */
    public void show(View anchor, View root,int direction, int off, String text){
        if(popView == null) {
            return;
        }

        // Undoes the GONE set by onClick, so a bubble hidden by an earlier tap appears again.
        popView.setVisibility(View.VISIBLE);
        textView= (TextView) contentView.findViewById(R.id.text);
        textView.setText(text);

        if(direction == 0){
            popView.setBackgroundResource(R.drawable.ico_floating_layer_top_left);
        }else if(1 == direction){
            popView.setBackgroundResource(R.drawable.ico_floating_layer_top_right);
        } else if (2 == direction) {
            popView.setBackgroundResource(R.drawable.ico_floating_layer_right);
        }

        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView);
            // The translucent black background dims the screen behind the MATCH_PARENT window.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x5D000000));
            popupWindow.setOutsideTouchable(true);
            if (Build.VERSION.SDK_INT < 19) {
                popupWindow.setFocusable(false);
            }
            popupWindow.setOnDismissListener(this);
        }
        int[] res = {0,0};
        anchor.getLocationOnScreen(res);
        int anchorX  = res[0];
        int anchorY  = res[1];
        // By default the bubble starts just below the anchor. Example: anchor at y=300 with height
        // 100 gives top 400.
        int top = anchor.getHeight() + anchorY;
        if(2 == direction) {
            // For direction 2 the bubble is centred on the anchor vertically. Example: anchor
            // y=300, height 100, bubble height 60 gives (100-60)/2+300 = 320.
            top = (anchor.getHeight() - context.getResources().getDimensionPixelOffset(R.dimen.floating_pop_height)) / 2 + anchorY;
        }
        root.getLocationOnScreen(res);
        int rootX  = res[0];
        int padding = 0;
        if(direction == 0){
            if(off > 0){
                // Left margin puts the bubble's pointer at the centre of the root's first (width -
                // off) pixels. Example: rootX 0, width 400, off 100 gives 150 minus
                // floating_rote_left.
                padding = rootX + (root.getWidth() - off) / 2 - context.getResources().getDimensionPixelOffset(R.dimen.floating_rote_left);
            }else {
                padding = rootX + root.getWidth()/2 - context.getResources().getDimensionPixelOffset(R.dimen.floating_rote_left);
            }
        }else if(1 == direction){
            if(off > 0 ){
                // Right margin is measured from the screen's right edge. Example: screen 1080,
                // rootX 600, width 400, off 100 gives 1080-600-100-150 = 230 minus
                // floating_rote_right, which is the point x=850.
                padding = screenWidth - rootX  - off - (root.getWidth()-off)/2 - context.getResources().getDimensionPixelOffset(R.dimen.floating_rote_right);
            }else {
                padding = screenWidth - rootX - root.getWidth()/2 - context.getResources().getDimensionPixelOffset(R.dimen.floating_rote_right);
            }
        } else if (2 == direction) {
            // The bubble's right edge sits on the root's left edge. Example: 1080-600 = 480, so
            // the edge is at x=600.
            padding = screenWidth - rootX;
        }

        // The cast requires pop_view's parent in the inflated layout to be a LinearLayout; any
        // other parent throws ClassCastException.
        LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) popView.getLayoutParams();
        lp.topMargin = top;
        if(direction == 0){
            lp.gravity = Gravity.LEFT;
            lp.leftMargin = padding;
        }else if(1 == direction){
            lp.gravity = Gravity.RIGHT;
            lp.rightMargin = padding;
        } else if (2 == direction) {
            lp.gravity = Gravity.RIGHT;
            lp.rightMargin = padding;
        }
        popView.setLayoutParams(lp);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The window is shown at offset 0,0 with MATCH_PARENT size, and the on-screen values above
        // are used directly as margins inside it.
        popupWindow.showAtLocation(root, Gravity.LEFT, 0, 0);
    }

    public void setListener(MenuCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 1:
                dismiss();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.item_view || id == R.id.pop_view) {
            if(dismissOnClick) {
                dismiss();
            }else if (listener != null){
                // The window stays up with only the bubble hidden; the next show() makes the
                // bubble visible again.
                popView.setVisibility(View.GONE);
                listener.onMenuClosed();
            }
        }
    }

    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onMenuClosed();
        }
    }

}
