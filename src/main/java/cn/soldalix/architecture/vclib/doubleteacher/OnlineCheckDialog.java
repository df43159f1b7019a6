/*
 * Shows a question in a dialog that cannot be cancelled, collects the student's answer and sends
 * it as a check record. show starts a countdown of about thirty seconds. When it ends, or when the
 * submit button is tapped, submit stops the countdown and asks the praxis view for the answers.
 * initView registers this dialog as that view's answer listener, and onAnswerUpdated builds the
 * record and submits it. onResponse dismisses the dialog only when the server returns code 1.
 */
package cn.soldalix.architecture.vclib.doubleteacher;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.view.vclib.PraxisAnswerResponse;
import cn.soldalix.groups.ui.view.vclib.ScreenRatioDialog;
import cn.soldalix.groups.ui.view.vclib.VcPraxisView;
import cn.soldalix.groups.utils.Utility;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class OnlineCheckDialog extends ScreenRatioDialog
        implements View.OnClickListener, Response.ResponseListener, PraxisAnswerResponse {

    private VcPraxisView praxisView;

    private Question question;

    private String msgId;

    private Disposable disposable;

    public OnlineCheckDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_online_check;
    }

    /**
     * praxisView is assigned in initView, so this must run after it. msgId must parse as a long,
     * because onAnswerUpdated reads it with Long.valueOf.
     */
    public void setQuestion(Question question, String title, String msgId) {
        this.msgId = msgId;
        this.question = question;
        praxisView.bind(question, title);
    }

    @Override
    protected void initView() {
        praxisView = findViewById(R.id.vc_praxis_view);
        praxisView.setVcPraxisAnswerResponse(this);
        // Back and outside touches cannot close the dialog; it closes through the countdown or a
        // successful response.
        setCancelable(false);
        findViewById(R.id.sumbit).setOnClickListener(this);
    }

    @Override
    public void onAnswerUpdated(@NonNull Question question) {

        PraxisManager manager = new PraxisManager(getContext());
        Question.AnswerRecord answerRecord = new Question.AnswerRecord();
        // Both ids are parsed here; a null or non-numeric string throws NumberFormatException.
        answerRecord.msgId = Long.valueOf(msgId);
        answerRecord.userId = Long.valueOf(UserInfo.getInstance().getUserId());
        List<AnswerItem> answerItems = question.getOptions();
        // Only the first option's id is recorded; with no options, optionId keeps its default.
        if (Utility.isNotEmpty(answerItems)) {
            answerRecord.optionId = answerItems.get(0).getId();
        }
        // The question id comes from the question stored by setQuestion, not from the callback
        // argument.
        answerRecord.questionId = this.question.getId();
        answerRecord.userName = UserInfo.getInstance().getIntro();
        manager.submitCheckQuestions(answerRecord, this);
    }

    private void submit(boolean selfCheck) {
        // Stopping first keeps a running countdown from completing later and submitting a second
        // time after a manual submit.
        stopCountdown();
        praxisView.getStudentAnswers();
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Disposes the running countdown, if any; it is safe to call when
     * none has started.
     */
    public void stopCountdown() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void startCountdown() {
        stopCountdown();
        // interval emits 0 at once and then one value each second; take(31) keeps 0 to 30, so
        // onComplete runs about 30 seconds after show. Observing on the main thread lets
        // onComplete call dismiss on the UI thread.
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).take(31L)
                .map(aLong -> aLong)
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so stopCountdown can cancel this run.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long value) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        OnlineCheckDialog.this.dismiss();
                        OnlineCheckDialog.this.submit(true);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        submit(false);
    }

    @Override
    public void onResponse(Response response) {
        BaseResp resp = (BaseResp) response.getData();
        // A null body or any other code leaves the dialog open.
        if (resp != null && resp.getCode() == 1) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        startCountdown();
    }
}
