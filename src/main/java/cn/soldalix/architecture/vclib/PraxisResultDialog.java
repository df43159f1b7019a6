/*
 * A titleless dialog that fills three text rows from a ScoreInfo and decides, by role and open
 * state, what the viewer sees. The owner sets the open flag separately, and msgId ties the dialog
 * to one message. showResult redraws the rows and shows the dialog if needed, so calling it again
 * refreshes the dialog in place.
 */
package cn.soldalix.architecture.vclib;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Praxis;

/**
 * The score panel of an in-class praxis question (message msgId): the score, the total and how
 * many were beaten. Students see it only while the teacher keeps the result open; the creator
 * and teachers see the class totals without the ranking.
 */
public class PraxisResultDialog extends Dialog {

    private final String msgId;
    /**
     * Starts closed. Together with info.isOpen, either flag being true reveals the score to
     * students.
     */
    private boolean open;
    private TextView scoreView;
    private TextView sumView;
    private TextView defeatView;

    public PraxisResultDialog(Context context, String msgId) {
        super(context);
        this.msgId = msgId;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.praxis_result_dialog);
        scoreView = (TextView) findViewById(R.id.praxis_result_score);
        sumView = (TextView) findViewById(R.id.praxis_result_sum);
        defeatView = (TextView) findViewById(R.id.praxis_result_defeat_count);
    }

    public String getMsgId() {
        return msgId;
    }

    /** Whether the teacher has opened the result to the class. */
    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Shows info. A student (neither teacher nor creator) sees nothing while the result is
     * closed; the ranking line is for students only.
     */
    public void showResult(Praxis.ScoreInfo info, boolean isTeacher, boolean isCreator) {
        // With no info, the dialog is neither filled nor shown.
        if (info == null) {
            return;
        }
        boolean student = !isTeacher && !isCreator;
        // A student with open false and info.isOpen false sees only the closed text; if either
        // flag is true, the score and total appear.
        if (student && !open && !info.isOpen) {
            scoreView.setText(R.string.praxis_result_closed);
            sumView.setVisibility(View.GONE);
            defeatView.setVisibility(View.GONE);
        } else {
            Context context = getContext();
            scoreView.setText(context.getString(R.string.praxis_result_get_score, info.getScore));
            sumView.setText(context.getString(R.string.praxis_result_sum_score, info.sumScore));
            sumView.setVisibility(View.VISIBLE);
            if (student) {
                defeatView.setText(context.getString(R.string.praxis_result_defeat, info.defeatNumber));
                defeatView.setVisibility(View.VISIBLE);
            } else {
                defeatView.setVisibility(View.GONE);
            }
        }
        // The dialog is shown only once, so repeated calls update the rows without reopening it.
        if (!isShowing()) {
            show();
        }
    }
}
