/*
 * Shows a lock notice dialog with the stored lock's count and minutes, and schedules the lock's
 * own release. onCreate reads the current user's TimeLockInfo, fills the text and posts message 1
 * on mUpdateHandler. When that message arrives, handleMessage stops TimeLockJobServer, blanks the
 * stored lock info and closes. Pressing the negative button instead cancels the pending message
 * and opens TimeUnLockConfirm for a password unlock.
 */
package cn.soldalix.groups.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TimeLockStore;
import cn.soldalix.groups.logic.services.TimeLockJobServer;
import cn.soldalix.groups.logic.transport.data.TimeLockInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.ui.util.DensityUtils;

public class TimeLockConfirm extends MGBaseFragmentActivity implements View.OnClickListener, Handler.Callback {

    /**
     * Created in onCreate with this activity as its callback; onClick relies on it being set.
     */
    private Handler mUpdateHandler;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Message 1 is the only case handled; it stops the lock job, then replaces the
                // user's stored lock info with an empty string before closing.
                stopService(new Intent(this, TimeLockJobServer.class));
                TimeLockStore.saveTimeLockInfo(getApplicationContext(), getCurrentUserId(), "");
                finish();
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.negative) {
            Intent intent = new Intent(this, TimeUnLockConfirm.class);
            startActivity(intent);
            // Removing message 1 keeps the timer from stopping the service and clearing the lock
            // after this screen is gone.
            mUpdateHandler.removeMessages(1);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance closes instead of rebuilding the dialog.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        FrameLayout contentView = new FrameLayout(TimeLockConfirm.this);
        LayoutInflater.from(TimeLockConfirm.this).inflate(R.layout.time_locker_dialog, contentView, true);
        View dialogLayout = contentView.findViewById(R.id.dialog_layout);
        // The cast needs dialog_layout's parent to give it margin-capable layout params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dialogLayout.getLayoutParams();
        // Top and bottom margins of 40dp are converted to pixels for the current screen density.
        layoutParams.topMargin = layoutParams.bottomMargin = DensityUtils.dip2px(this, 40f);
        setContentView(contentView);

        TextView content = (TextView) findViewById(R.id.content);

        TimeLockInfo info = TimeLockStore.getTimeLockInfo(getApplicationContext(), getCurrentUserId());
        // Without stored lock info there is nothing to show, so the screen closes.
        if (info == null) {
            finish();
            return;
        }

        int count = info.getCount();
        int minutes = info.getMinutes();

        content.setText(getString(R.string.time_locker_confirm_tip, count, minutes));

        Button finishButton = (Button) findViewById(R.id.negative);
        finishButton.setTextColor(
                getResources().getColorStateList(R.color.mg_alert_dialog_normal_btn_text));
        finishButton.setBackgroundResource(R.drawable.btn_mg_alert_dialog_left);
        finishButton.setText(getString(R.string.time_locker_confirm_button));
        finishButton.setOnClickListener(this);
        // The release delay below is minutes * 60000 - 3000 ms; for 5 minutes that is 300000 -
        // 3000 = 297000 ms.
        mUpdateHandler = new Handler(this);
        // Clear the lock three seconds before the locked minutes run out.
        mUpdateHandler.sendEmptyMessageDelayed(1, minutes * 60 * 1000 - 3 * 1000);
    }
}
