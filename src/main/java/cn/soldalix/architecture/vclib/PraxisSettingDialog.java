/*
 * Builds its form in code on first show and fills it from a question parsed out of a message's
 * extension JSON. bindPraxis must succeed before the form means anything: it stores the message,
 * the question and the sync flag, then shows and fills the form. On OK, confirm writes the edited
 * points and countdown back into the question and re-serialises it into the same message with
 * toJson41. It then hands the message, the question and the sync choice to the listener.
 */
package cn.soldalix.architecture.vclib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;

/**
 * Settings of one practice question of a class design: its points and its answer time (seconds).
 * On OK the question in the message is updated and the listener is told, with whether the same
 * settings should go to every other question too (the sync box, which stays as last chosen until
 * {@link #resetSyncFlag()}).
 */
public class PraxisSettingDialog extends Dialog {

    public interface SettingConfirmListener {
        void onConfirm(Message msg, Question praxis, boolean flag);
    }

    private SettingConfirmListener listener;
    private Message message;
    private Question question;
    private EditText pointsEdit;
    private EditText countdownEdit;
    private CheckBox syncBox;
    /**
     * The sync state the box is filled from. confirm saves the box's state here, and bindPraxis
     * overwrites it with its flag argument.
     */
    private boolean syncFlag;

    public PraxisSettingDialog(Context context) {
        super(context);
    }

    public void setListener(SettingConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 16 dp converted to pixels for this screen, for example 32 px at density 2.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText(R.string.praxis_setting_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(title);

        pointsEdit = new EditText(context);
        pointsEdit.setHint(R.string.praxis_setting_points_hint);
        pointsEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(pointsEdit);

        countdownEdit = new EditText(context);
        countdownEdit.setHint(R.string.praxis_setting_countdown_hint);
        countdownEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(countdownEdit);

        syncBox = new CheckBox(context);
        syncBox.setText(R.string.praxis_setting_sync);
        root.addView(syncBox);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // Both buttons get width 0 and weight 1, so they split the row equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancel, lp);
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        // On the first show, the show() call in bindPraxis runs onCreate after the fields are set,
        // so the form is filled here. On later shows onCreate does not run again, and the
        // fillViews call after show() fills the form instead.
        fillViews();
    }

    /**
     * Shows the settings of the question of a message; flag is the sync choice to start from.
     */
    public void bindPraxis(Message msg, boolean flag) {
        String json = msg == null ? null : msg.getExtensionType();
        Question q = StringUtils.isEmpty(json) ? null : Question.parse(json);
        // A message without parsable JSON or a question id is refused with a toast. The dialog is
        // not shown, and any earlier message and question stay bound.
        if (q == null || q.getId() == null) {
            ToastUtils.showShortRes(getContext(), R.string.praxis_info_error);
            return;
        }
        this.message = msg;
        this.question = q;
        this.syncFlag = flag;
        show();
        fillViews();
    }

    private void fillViews() {
        // Skips while the views are not built yet or no question is bound.
        if (pointsEdit == null || question == null) {
            return;
        }
        pointsEdit.setText(StringUtils.nullToEmpty(question.points));
        countdownEdit.setText(StringUtils.nullToEmpty(question.countdownTime));
        syncBox.setChecked(syncFlag);
    }

    /** Forgets the sync choice, so the next question starts unsynced. */
    public void resetSyncFlag() {
        syncFlag = false;
    }

    private void confirm() {
        if (question == null || message == null) {
            dismiss();
            return;
        }
        String points = pointsEdit.getText().toString().trim();
        String countdown = countdownEdit.getText().toString().trim();
        // Input is trimmed, and blank input clears the setting: " 30 " is saved as "30", and "" as
        // null.
        question.points = StringUtils.isEmpty(points) ? null : points;
        question.countdownTime = StringUtils.isEmpty(countdown) ? null : countdown;
        // The message carries the question as JSON, so the edit only lasts if it is written back
        // here.
        message.setExtensionType(question.toJson41());
        boolean flag = syncBox.isChecked();
        syncFlag = flag;
        if (listener != null) {
            listener.onConfirm(message, question, flag);
        }
        dismiss();
    }
}
