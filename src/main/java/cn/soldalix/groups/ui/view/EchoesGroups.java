/*
 * Runs a looping ripple of five EchoesView rings that are looked up by id after inflation. start
 * launches them 0, 500, 1000, 1500 and 2000 ms apart, each growing and fading over the given
 * duration. Every ring reports its end back here; when the fifth end arrives, all rings are reset
 * to full size and opacity and start runs again 200 ms later, so the cycle repeats until
 * cancelAnimations clears the pending posts.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.soldalix.groups.R;

public class EchoesGroups extends RelativeLayout implements EchoesView.AnimationEndListener {

    private EchoesView echoesView1;
    private EchoesView echoesView2;
    private EchoesView echoesView3;
    private EchoesView echoesView4;
    private EchoesView echoesView5;
    /**
     * Kept so the restart in onAnimationEnd2 can reuse the same duration.
     */
    private int duration;

    /**
     * Number of ring animations that have ended in the current cycle; start sets it back to 0.
     */
    private int finishedCount = 0;

    public EchoesGroups(Context context) {
        super(context);
    }

    public EchoesGroups(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EchoesGroups(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EchoesGroups(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Restores scale and alpha to 1 so each ring begins the next cycle from its resting state;
     * null entries are skipped.
     */
    private void resetViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setScaleX(1);
                view.setScaleY(1);
                view.setAlpha(1);
            }
        }
    }

    public void cancelAnimations() {
        // Drops runnables still queued on this view's handler, such as ring starts not yet run or
        // a pending restart; animator sets already running are not stopped here.
        getHandler().removeCallbacksAndMessages(null);
    }

    public void start(final int duration) {
        this.duration = duration;
        finishedCount = 0;
        // The ring fields must already be set by onFinishInflate, since these runnables call them
        // directly.
        post(new Runnable() {
            @Override
            public void run() {
                echoesView1.startAnimation(duration);
            }
        });
        postDelayed(new Runnable() {
            @Override
            public void run() {
                echoesView2.startAnimation(duration);
            }
        }, 500);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                echoesView3.startAnimation(duration);
            }
        }, 1000);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                echoesView4.startAnimation(duration);
            }
        }, 1500);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                echoesView5.startAnimation(duration);
            }
        }, 2000);
    }

    @Override
    public void onAnimationEnd2(EchoesView echoesView) {
        // The check runs before the increment, so the call that sees 4 is the fifth end of the
        // cycle; it triggers the reset and the delayed restart.
        if (finishedCount == 4) {
            resetViews(echoesView1, echoesView2, echoesView3, echoesView4, echoesView5);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    start(duration);
                }
            }, 200);

        }
        finishedCount ++;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain all five ids, each an EchoesView, because each one is cast and
        // given this as its end listener.
        echoesView1 = (EchoesView) findViewById(R.id.echoes_view1);
        echoesView2 = (EchoesView) findViewById(R.id.echoes_view2);
        echoesView3 = (EchoesView) findViewById(R.id.echoes_view3);
        echoesView4 = (EchoesView) findViewById(R.id.echoes_view4);
        echoesView5 = (EchoesView) findViewById(R.id.echoes_view5);
        echoesView1.setAnimationEnd(this);
        echoesView2.setAnimationEnd(this);
        echoesView3.setAnimationEnd(this);
        echoesView4.setAnimationEnd(this);
        echoesView5.setAnimationEnd(this);
    }
}
