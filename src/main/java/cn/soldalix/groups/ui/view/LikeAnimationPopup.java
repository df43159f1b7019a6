/*
 * Briefly shows a large "like" icon in a popup centred on an anchor view, then dismisses it 400 ms
 * later through a Handler message. The popup is built on the first show() and reused. A show()
 * while the popup is still visible cancels the pending timeout, closes the popup and opens it
 * again. hide() sets dismissed, so a timeout that is still queued does nothing.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.soldalix.groups.R;

public class LikeAnimationPopup implements Handler.Callback {

    /**
     * Bound to the constructing thread's looper; a message with what == 0 is the auto-dismiss
     * timeout.
     */
    private Handler handler = new Handler(this);

    private PopupWindow popupWindow;

    private boolean dismissed;

    private Context context;

    public LikeAnimationPopup(Context context) {
        this.context = context;
    }

    public void hide() {
        dismissed = true;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show(View root, View anchor) {
        dismissed = false;
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            // An empty ColorDrawable gives the window a transparent background.
            popupWindow.setBackgroundDrawable(new ColorDrawable());

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_card_message_list_item_like_big);
            popupWindow.setContentView(imageView);
            // Wrap-content sizing makes the window as large as the icon.
            popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.like_anim);
        } else if (popupWindow.isShowing()) {
            // Drops the old timeout so it cannot close the popup that is about to be shown.
            handler.removeMessages(0);
            popupWindow.dismiss();
        }
        // Uses measured sizes, so the anchor must already have been measured.
        int w = anchor.getMeasuredWidth();
        int h = anchor.getMeasuredHeight();

        int[] location = new int[2];
        anchor.getLocationInWindow(location);


        Drawable d = context.getResources().getDrawable(R.drawable.ic_card_message_list_item_like_big);
        int w1 = d.getIntrinsicWidth();
        int h1 = d.getIntrinsicHeight();
        // Centres the icon on the anchor using the drawable's intrinsic size. Example: anchor
        // x=100, width 80, icon 120 gives 100+40-60 = 80.
        popupWindow.showAtLocation(root, Gravity.NO_GRAVITY, location[0] + w/2 - w1/2, location[1] + h/2 - h1/2);

        // The popup closes 400 ms after each show().
        handler.sendEmptyMessageDelayed(0, 400);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // After hide() has been called, later timed messages are ignored until show() is called
        // again, which clears dismissed.
        if (dismissed) {
            return false;
        }
        switch (msg.what) {
            case 0:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Returning true marks the timeout as handled.
                return true;
        }
        return false;
    }
}
