/*
 * Student side of an in-class practice question. It loads the student's saved praxis through
 * queryPraxisInfo, binds the first question into praxisView, and tells the activity by broadcast
 * whether the student has joined. With a countdown the timer counts down and submits when it runs
 * out; otherwise it counts up the time spent. submitAnswer stops the timer and has praxisView
 * collect the answers, and onAnswerUpdated posts them with the elapsed seconds, after which a
 * successful submit reloads the praxis. Whiteboard push messages for the same canvas fill the
 * classmates' answer list, and essay questions get photos through SelectImages.
 */
package cn.soldalix.architecture.vclib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.AnswerStat;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.PraxisDetailResp;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.WhiteboardMessage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.view.vclib.PraxisAnswerResponse;
import cn.soldalix.groups.ui.view.vclib.VcPraxisEssayView;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentName("StudentInClassPraxisFragment")
public class StudentInClassPraxisFragment extends AbstractInClassPraxisFragment
        implements VcPraxisEssayView.ImageSelectListener, PraxisAnswerResponse {

    private VcPraxisEssayView essayView;

    /**
     * Last praxis bound from the server; onAnswerUpdated reads its id, so a submission needs a
     * bound praxis.
     */
    private Praxis praxis;

    private List<Question> questions;

    // 习题id -> 题型
    private HashMap<String, String> answerMap;

    /**
     * 服务器配置 提交后是否显示习题答案/解析
     */
    private boolean autoSubmit;
    private CustomDialog submitDialog;

    // 该学生是否参与习题
    public boolean hasJoined;
    /**
     * Last timer tick, which is the seconds elapsed, sent as the answer's spend time; reset to 1
     * when a timer starts.
     */
    private long lastCountdown = 1;
    private Question firstQuestion;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment is praxisView's answer callback, so collected answers arrive in
        // onAnswerUpdated.
        praxisView.setVcPraxisAnswerResponse(this);
        answerListArea.setTitleText(R.string.praxis_answer_list);
        // The answer list stays hidden until a push message brings answers.
        answerListArea.setVisibility(View.GONE);
        praxisView.setImageSelectListener(this);
        // Challenger mode turns off showing the answer in praxisView's result.
        praxisView.setResultShowAnswerEnable(!challengerMode);

        // Both cards start hidden; bindPraxis or setExplainOpen reveals them.
        setAreasVisible(false, false);
    }

    @Override
    protected boolean isAnswerEnabled() {
        return false;
    }

    // 加载后台保存的习题答案
    @Override
    public void requestAnswers(PraxisManager requester) {
        // The reply is handled in handleResponse, which passes the praxis to bindPraxis.
        requester.queryPraxisInfo(getUserId2(), msgId, null, messageType, true, new WeakRefResponseListener(this));
    }

    /**
     * 绑定学生答案
     *
     * @param praxis 习题
     */
    private void bindPraxis(Praxis praxis) {
        if (praxis != null) {
            this.praxis = praxis;
            buildAnswerMap();

            // With no questions, the praxis is stored but nothing is bound and no broadcast is
            // sent.
            if (praxis.getQuestions() != null && !praxis.getQuestions().isEmpty()) {
                firstQuestion = praxis.getQuestions().get(0);
            } else {
                return;
            }
            questions = praxis.getQuestions();
            this.hasJoined = praxis.isJoinFlag();
            if (hasJoined) {
                // A joined student sees the recorded spend time instead of a running timer.
                setTimerText(StringUtils.nullToEmpty(firstQuestion.getSpendTime()));
            } else {
                if (hasCountdown()) {
                    // On a countdown question, a student who has not joined waits until
                    // startAnswer or the start of the countdown ends the wait.
                    praxisView.setWaitAnswer(true);
                }
            }

            firstQuestion.setIsAnswer(hasJoined);
            Question first = praxis.getQuestions().get(0);
            praxisView.bind(first, userType);
            // The cards open only when the server setting allows it and the student has answered.
            if (autoSubmit && firstQuestion.getIsAnswer()) {
                setAreasVisible(true, true);
            }
            bindQuestion(firstQuestion);
            // Tells the host activity, by page position, that this praxis is loaded and whether
            // its student joined.
            Intent intent = new Intent("cn.soldalix.yjl.ly.action.PRAXIS_HAS_SUBMITED");
            intent.putExtra("position", getPosition());
            intent.putExtra("extra_has_join", hasJoined);
            getActivity().sendBroadcast(intent);
        }
    }

    private void buildAnswerMap() {
        // Maps each question id to its type; a null or empty list leaves the previous map in
        // place.
        if (questions != null && !questions.isEmpty()) {
            answerMap = new HashMap<>();
            for (Question question : questions) {
                answerMap.put(String.valueOf(question.getId()), question.getType());
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, since handling them
        // touches views and the activity.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 4353: {
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // 提交成功
                    PainterManager.getInstance(getActivity()).sendQuestionIndex(getParentId(), getPosition());
                    loadData();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            case 4355: {
                PraxisDetailResp resp = (PraxisDetailResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // The detail reply binds the student's praxis.
                    bindPraxis(resp.getPraxis());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onImagesSelected(VcPraxisEssayView view, String[] paths) {
        // Kept so that the picker result goes to the essay view that asked for it.
        essayView = view;
        Intent intent = SelectImages.createIntentWithPaths(getActivity(), paths);
        SelectImages.putCaptureEnabled(intent, true);
        // Allows up to 9 images and the camera, starting from the view's current paths; request
        // code 300 is matched in onActivityResult.
        SelectImages.putMaxCount(intent, 9);
        startActivityForResult(intent, 300);
    }

    /**
     * 设置多张图片
     *
     * @param data 图片选择结果
     */
    private void setSelectedImages(Intent data) {
        if (essayView == null || data == null) {
            return;
        }

        List<Media> medias;
        // A camera capture returns a single path, and a missing file shows a failure toast.
        if (data.hasExtra("capture_path")) {
            String path = data.getStringExtra("capture_path");
            if (StringUtils.isEmpty(path) || !new File(path).exists()) {
                showLongToastRes(R.string.action_failed);
                return;
            }
            medias = new ArrayList<>(1);
            Media media = new Media();
            // fileId holds the local path, and size is the file length in bytes written as a
            // string.
            media.setFileId(path);
            File f = new File(path);
            media.setType("photo");
            media.setFileName(f.getName());
            media.setSize(String.valueOf(f.length()));
            medias.add(media);
        } else {
            // Picked files that no longer exist are skipped, and if none remain the essay view is
            // left unchanged.
            String[] paths = data.getStringArrayExtra("selected_paths");
            if (paths == null || paths.length <= 0) {
                return;
            }
            medias = new ArrayList<>(paths.length);

            for (String path : paths) {
                File f = new File(path);
                if (f.exists()) {
                    Media media = new Media();
                    media.setType("photo");
                    media.setFileId(path);
                    media.setFileName(f.getName());
                    media.setSize(String.valueOf(f.length()));
                    medias.add(media);
                }
            }
        }

        if (Utility.isNotEmpty(medias)) {
            essayView.setImageData(medias);
        }
    }

    @Override
    public void updateTimer(Long integer) {
        // A countdown shows the remaining time and a count-up shows the elapsed time, so tick 45
        // shows 45 seconds.
        if (hasCountdown()) {
            super.updateTimer(integer);
        } else {
            setTimerText(DateTimeUtil.formatElapsedSeconds(integer));
        }
        // Holds elapsed seconds in both modes and is later used as the spend time.
        lastCountdown = integer;
    }

    @Override
    public void onTimerVisibilityChanged(boolean visible, @Nullable int countdownSeconds) {
        // Replaces the base version without calling it, so the timer area's visibility is not
        // changed here; only the full countdown is written as the text shown before the timer
        // starts.
        if (visible) {
            setTimerText(StringUtils.nullToEmpty(DateTimeUtil.formatElapsedSeconds(countdownSeconds)));
        }
    }

    @Override
    public void onAnswerUpdated(@NonNull Question answer) {
        Praxis postPraxis = new Praxis();
        postPraxis.setId(praxis.getId());
        // msgId must be numeric, since Long.parseLong throws otherwise.
        postPraxis.setMsgId(Long.valueOf(Long.parseLong(msgId)));
        postPraxis.setBusinessType(messageType);
        postPraxis.setFromUserId(Long.valueOf(getUserId2()));
        // Only the one updated answer is posted, tagged with the seconds spent, and the reply
        // comes back in handleResponse.
        List<Question> effectiveAnswers = new ArrayList<Question>();
        effectiveAnswers.add(answer);
        answer.setSpendTime(String.valueOf(lastCountdown));
        postPraxis.setQuestions(effectiveAnswers);
        getRequester().submitPraxis(getActivity(), getUserId2(), msgId, "1047",
                groupNumber, true, postPraxis, new WeakRefResponseListener(this));
    }

    @Override
    public void setAutoSubmit(boolean showPraxis) {
        autoSubmit = showPraxis;
    }

    public void handlePushInfo(String json) {
        WhiteboardMessage resp = WhiteboardMessage.parse(json);
        if (resp != null) {
            String canvasId = resp.getCanvas();
            // Only pushes for this page's canvas are handled, compared ignoring case.
            if (StringUtils.isSameIgnoreCase(getParentId(), canvasId)) {
                WhiteboardMessage.Question whiteBoardQuestion = resp.getQuestion();
                if (whiteBoardQuestion == null) {
                    // A push without a question hides the answer list.
                    answerListArea.setVisibility(View.GONE);
                } else {
                    String answers = whiteBoardQuestion.getAnswers();
                    if (!StringUtils.isEmpty(answers)) {
                        try {
                            // Answers arrive as a JSON array of AnswerItem, and the list shows and
                            // expands only when it is non-empty; a parse error is printed and
                            // leaves the list as it was.
                            List<AnswerStat.AnswerItem> answerList = GsonUtil.getGson().fromJson(answers,
                                    new TypeToken<ArrayList<AnswerStat.AnswerItem>>() {
                                    }.getType());
                            if (Utility.isNotEmpty(answerList)) {
                                answerGroup.setAnswers(answerList, question.getType());
                                answerListArea.setExpanded(Utility.isNotEmpty(answerList));
                            }
                            answerListArea.setVisibility(Utility.isNotEmpty(answerList) ? View.VISIBLE : View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty answers string clears the group and hides the list.
                        answerGroup.setAnswers(null, question.getType());
                        answerListArea.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void startCountdown() {
        // Joined students and count-up questions get no countdown from this call.
        if (!hasJoined && hasCountdown()) {
            super.startCountdown();
        }
    }

    @Override
    protected void onTimerStarted() {
        if (hasCountdown()) {
            // The start of a countdown ends the waiting state set in bindPraxis.
            praxisView.setWaitAnswer(false);
        }
        lastCountdown = 1;
    }

    @Override
    protected void onTimerStopped() {
        if (hasCountdown()) {
            // Only a finished countdown reaches this point, because a count-up timer does not
            // complete and cancelTimer does not trigger onComplete, so running out of time submits
            // the answer.
            submitAnswer();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to the parent unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 300:
                setSelectedImages(data);
                break;

            default:
                break;
        }
    }

    public void showSubmitDialog() {

        if (submitDialog == null) {
            // Built on first use and reused; cancel just closes the dialog, and OK submits.
            submitDialog = UIAction.createMgDialog(
                    getActivity());

            submitDialog.setTitle(R.string.tip);
            submitDialog.setMessage(getString(R.string.submit_question));
            submitDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.cancel), (DialogInterface.OnClickListener) null);

            submitDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitAnswer();
                        }
                    });
        }
        submitDialog.show();

    }



    public void submitAnswer() {
        // Stopping the timer first keeps a running countdown from submitting a second time when it
        // completes.
        cancelTimer();

        showProgressCancelable(R.string.submitting_data);
        // praxisView gathers the answers; this fragment is registered as its answer callback, and
        // its onAnswerUpdated posts the answer.
        praxisView.getStudentAnswers();
    }



    /** Whether this student's answer is in; set by {@link #refreshSubmitState()}. */
    public boolean submitted;

    /** Takes the submit state from the loaded praxis: submitted once the student has joined. */
    public void refreshSubmitState() {
        submitted = hasJoined;
    }

    /** Shows or hides the analysis and the answer, as the teacher opened them. */
    public void setExplainOpen(boolean openAnalysis, boolean openAnswer) {
        setAreasVisible(openAnalysis, openAnswer);
    }

    /** The teacher started the answering: the waiting ends and the timer starts where it applies. */
    public void startAnswer() {
        if (praxisView != null) {
            praxisView.setWaitAnswer(false);
        }
        startTimerIfNeeded();
    }

    public void startTimerIfNeeded() {

        // Only a count-up question for a student who has not joined starts a timer here; countdown
        // questions start through startCountdown instead, so startAnswer alone does not start one.
        if (!hasCountdown()) {
            if (!hasJoined) {
                startTimer();
            }

        }
    }
}
