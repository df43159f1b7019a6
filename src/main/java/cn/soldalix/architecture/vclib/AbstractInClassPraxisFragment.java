/*
 * Hosts one in-class practice question. onCreate parses the question, its countdown and its points
 * from the fragment arguments, and onViewCreated wires the answer, analysis and answer-list cards.
 * onActivityCreated then shows the timer area, loads the background and the explain setting, and
 * asks the subclass to load saved answers. Subclasses supply requestAnswers, setAutoSubmit and
 * isAnswerEnabled, and they drive the shared RxJava timer, whose ticks go through updateTimer and
 * whose start and end go through onTimerStarted and onTimerStopped. countdownSeconds is shared
 * state: above zero the timer counts down and completes, otherwise it runs until cancelled.
 */
package cn.soldalix.architecture.vclib;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.content.ContentQueries.BaseRecord;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ContentQueries.MsgExtRecord;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.AnswerStat;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.vclib.CardAreaView;
import cn.soldalix.groups.ui.view.vclib.VcHtmlTextView;
import cn.soldalix.groups.ui.view.vclib.VcPraxisAnswerGroup;
import cn.soldalix.groups.ui.view.vclib.VcPraxisView;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class AbstractInClassPraxisFragment extends TitleBarFragment implements VcPraxisAnswerGroup.AnswerActionListener {

    /**
     * Created lazily by getRequester and reused for every later request.
     */
    protected PraxisManager requester;

    // 内容背景
    protected ImageView backgroundImage;

    // 答案
    protected CardAreaView answerArea;

    // 解析
    protected CardAreaView analyzeArea;

    // 答案区域
    protected VcHtmlTextView answerText;

    // 解析区域
    protected VcHtmlTextView analyzeText;
    // 习题答题列表
    protected CardAreaView answerListArea;
    /**
     * Its AnswerActionListener is this fragment, so actions on listed answers reach
     * onAnswerAction.
     */
    protected VcPraxisAnswerGroup answerGroup;

    // 群组名称
    protected String groupName;

    // 群id: 后台id
    protected String groupNumber;

    // 习题id
    protected String msgId;

    // 消息id
    protected String parentId;

    protected String messageType;

    // 用户类型(角色类型)
    protected String userType;

    // 角色
    protected String role;

    /**
     * Read from the "isChallengerMode" argument; false when the argument is absent.
     */
    protected boolean challengerMode;

    /**
     * First question of the praxis parsed from the "text" argument; stays null when the argument
     * is empty or does not parse, and then the answer and analysis cards open no dialog.
     */
    protected Question question;

    protected VcPraxisView praxisView;
    private View middleSpace;

    /**
     * Countdown length in seconds from the question; 0 when the question has none, which
     * hasCountdown treats as a count-up timer.
     */
    protected int countdownSeconds;

    /**
     * Points for the question; 1 when the question leaves them blank.
     */
    protected int points;

    protected boolean timerRunning;

    protected TextView timerText;
    protected View timerIcon;

    /**
     * Both dialogs are created on first use and reused afterwards.
     */
    private AnswerContentDialog answerDialog;
    private VcUserAnswerContentDialog answerContentDialog;
    private PainterManager stateCache;

    // Position of the praxis
    protected int position;
    protected int screenWidth;
    protected int screenHeight;

    /**
     * Handle of the running timer subscription; cancelTimer disposes it.
     */
    protected Disposable timerDisposable;
    protected View timerArea;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupName = args.getString("group_name");
        groupNumber = args.getString("group_number");
        msgId = args.getString("msg_id");
        parentId = args.getString("parent_id");
        userType = args.getString("user_type");
        messageType = args.getString("message_type");
        role = args.getString("role");
        challengerMode = args.getBoolean("isChallengerMode", false);
        String text = args.getString("text");
        if (!StringUtils.isEmpty(text)) {
            Praxis praxis = Praxis.fromJson16(text);
            if (praxis != null) {
                // Only the first question of the parsed praxis is used here.
                question = praxis.getQuestions().get(0);
                if (StringUtils.isNotBlank(question.countdownTime)) {
                    // A non-numeric countdownTime makes Integer.valueOf throw
                    // NumberFormatException.
                    countdownSeconds = Integer.valueOf(question.countdownTime);
                }
                if (StringUtils.isNotBlank(question.points)) {
                    points = Integer.valueOf(question.points);
                } else {
                    points = 1;
                }
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.in_class_praxis_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no further ticks update the views of a destroyed fragment.
        cancelTimer();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Width and height of the default display in pixels, exposed through getScreenWidth and
        // getScreenHeight.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        // The answer card's listener reads answerArea when clicked rather than when registered.
        answerArea = (CardAreaView) findContentView(R.id.answer_area);
        answerText = (VcHtmlTextView) answerArea.findViewById(R.id.html_text);
        answerText.setClickOtherAreaListener(new VcHtmlTextView.ClickOtherAreaListener() {
            @Override
            public void onClickOtherArea() {
                // A tap outside the HTML links in the answer card is routed as a click on the
                // answer card's content root, so it opens the answer dialog.
                onClick(answerArea.getContentRoot());
            }
        });
        // Clicks on the card content come back to onClick below.
        answerArea.setContentClick(this);

        analyzeArea = (CardAreaView) findContentView(R.id.analyze_area);
        analyzeText = (VcHtmlTextView) analyzeArea.findViewById(R.id.html_text);
        analyzeText.setClickOtherAreaListener(new VcHtmlTextView.ClickOtherAreaListener() {
            @Override
            public void onClickOtherArea() {
                // Same routing for the analysis card: taps outside links open the analysis dialog.
                onClick(analyzeArea.getContentRoot());
            }
        });
        analyzeArea.setContentClick(this);

        answerListArea = (CardAreaView) findContentView(R.id.answer_list_area);
        answerGroup = (VcPraxisAnswerGroup) answerListArea.findViewById(R.id.vc_praxis_answer_group);
        answerGroup.setEventListener(this);

        middleSpace = findContentView(R.id.middle_space);
        backgroundImage = (ImageView) findContentView(R.id.bg);
        praxisView = (VcPraxisView) findContentView(R.id.vc_praxis_view);
        timerArea = findContentView(R.id.timer_area);
        timerIcon = findContentView(R.id.timer_icon);
        timerText = (TextView) findContentView(R.id.timer);
    }

    @Override
    public void onClick(View v) {
        // onClick expects a card's content root to have id R.id.content and to carry its card's id
        // as an Integer tag; that tag decides which text the dialog shows.
        if (v.getId() == R.id.content) {
            int containerId = (int) v.getTag();
            if (containerId == R.id.answer_area) {
                AnswerContentDialog dialog = getAnswerDialog();
                if (question != null) {
                    // Mode 1 shows the right answer and mode 2 below shows the explanation; null
                    // text becomes an empty string.
                    dialog.setContent(StringUtils.nullToEmpty(question.getRightAnswer()), 1);
                    dialog.show();
                }
            } else if (containerId == R.id.analyze_area) {
                AnswerContentDialog dialog = getAnswerDialog();
                if (question != null) {
                    dialog.setContent(StringUtils.nullToEmpty(question.getExplain()), 2);
                    dialog.show();
                }
            }
        } else {
            // Any other view goes to the title-bar fragment's handling.
            super.onClick(v);
        }
    }

    protected abstract boolean isAnswerEnabled();

    protected void setTimerRunning(boolean running) {
        this.timerRunning = running;
    }

    // 加载后台保存的习题答案
    public abstract void requestAnswers(PraxisManager requester);

    public void updateTimer(Long integer) {
        // Countdown display: remaining seconds are countdownSeconds minus the tick, so with 60
        // seconds tick 0 shows 60 and tick 60 shows 0.
        setTimerText(DateTimeUtil.formatElapsedSeconds(countdownSeconds - integer));
    }

    public void setTimerText(String text) {
        if (timerText != null) {
            timerText.setText(StringUtils.nullToEmpty(text));
        }
    }

    /**
     * The base version only toggles the timer area; the countdownSeconds argument is not used
     * here.
     */
    public void onTimerVisibilityChanged(boolean visible, @Nullable int countdownSeconds) {
        setTimerAreaVisible(visible);
    }

    public void setTimerAreaVisible(boolean visible) {
        timerArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public String getMsgId() {
        return msgId;
    }

    public void startTimer() {
        // Cancelling first keeps a restart from leaving two subscriptions feeding updateTimer.
        cancelTimer();
        // Praxis countdown works in second
        long counts = countdownSeconds + 1;
        // Emits 0, 1, 2, ... once per second, starting immediately, and delivers on the main
        // thread so updateTimer can touch views.
        Observable<Long> timer = Observable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        if (hasCountdown()) {
            // take(countdownSeconds + 1) emits ticks 0 through countdownSeconds inclusive; for
            // example, 30 seconds gives 31 ticks, ending with 0 remaining, and then completes.
            // Without a countdown the stream does not end by itself.
            timer = timer.take(counts);
        }
        timer.map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long value) {
                        return value;
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Stored before the first tick so cancelTimer can stop it; onTimerStarted
                        // runs at subscription time, before tick 0.
                        timerDisposable = disposable;
                        onTimerStarted();
                    }


                    @Override
                    public void onNext(Long value) {
                        updateTimer(value);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Reached only when take() finishes a countdown; disposing through
                        // cancelTimer does not call onComplete, so a cancel skips onTimerStopped.
                        onTimerStopped();
                    }
                });
    }

    protected void onTimerStarted() {
        setTimerRunning(true);
    }

    protected void onTimerStopped() {
        setTimerRunning(false);
    }

    public void cancelTimer() {
        // Does nothing if the timer never started or is already disposed.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    public void startCountdown() {
        startTimer();
    }

    public void bindQuestion(Question question) {
        String type = question.getType();
        String rightAnswer = question.getRightAnswer();
        // The answer card shows only a non-blank right answer, and only for types other than "16"
        // and "17"; otherwise the card and the spacer between the cards are hidden.
        if (StringUtils.isNotBlank(rightAnswer) && !"16".equals(type)
                && !"17".equals(type)) {
            setAnswerText(rightAnswer);
        } else {
            answerArea.setVisibility(View.GONE);
            middleSpace.setVisibility(View.GONE);
        }
        String explain = question.getExplain();
        // The analysis card likewise hides, together with the spacer, when the explanation is
        // blank; this method only hides cards and never makes one visible again.
        if (StringUtils.isNotBlank(explain)) {
            setAnalyzeText(explain);
        } else {
            analyzeArea.setVisibility(View.GONE);
            middleSpace.setVisibility(View.GONE);
        }
    }

    public void setAreasVisible(boolean showAnalyze, boolean showAnswer) {
        analyzeArea.setVisibility(showAnalyze ? View.VISIBLE : View.GONE);
        answerArea.setVisibility(showAnswer ? View.VISIBLE : View.GONE);

        // Shown cards are expanded; the spacer appears only when both cards are shown, so (true,
        // false) hides it.
        analyzeArea.setExpanded(showAnalyze);
        answerArea.setExpanded(showAnswer);
        middleSpace.setVisibility((showAnswer && showAnalyze) ? View.VISIBLE : View.GONE);
    }

    protected void setAnswerText(String answer) {
        answerText.setHtmlText(answer);
    }

    protected void setAnalyzeText(String analyze) {
        analyzeText.setHtmlText(analyze);
    }

    public void loadData() {
        // The subclass decides what to load, using the shared lazily created manager.
        requestAnswers(getRequester());
    }

    @NonNull
    protected PraxisManager getRequester() {
        if (requester == null) {
            requester = new PraxisManager(getAppContext());
        }
        return requester;
    }

    protected PainterManager getStateCache() {
        if (stateCache == null) {
            // Shared instance obtained with the application context and cached after the first
            // call.
            stateCache = PainterManager.getInstance(getActivity().getApplicationContext());
        }
        return stateCache;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // For the reply carrying a CategoryResp, code 1 with a non-empty metadata list sets
            // auto-submit to true when the first item's obj is "1" and to false otherwise. An
            // empty list leaves the setting unchanged, and any other code shows the server error.
            case 7433: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<MetaData> list = resp.getMetaDatas();
                    if (Utility.isNotEmpty(list)) {
                        MetaData data = list.get(0);
                        setAutoSubmit(data != null && "1".equals(data.getObj()));
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            default:
                // Other request ids go to the base fragment.
                super.handleResponse(response);
                break;
        }
    }

    public abstract void setAutoSubmit(boolean showPraxis);

    public String getParentId() {
        return parentId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public boolean isChallengerMode() {
        return challengerMode;
    }

    @Override
    public void onAnswerAction(int requestType, AnswerStat.AnswerItem answer) {
        switch (requestType) {
            // Only action type 4 is handled, by binding the answer into a user-answer dialog
            // created on first use; other types are ignored.
            case 4: {
                if (answerContentDialog == null) {
                    answerContentDialog = new VcUserAnswerContentDialog(getContext());
                }
                answerContentDialog.bindAnswer(answer);
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The timer area is shown only when the question has a countdown, which onCreate has
        // already parsed.
        onTimerVisibilityChanged(hasCountdown(), countdownSeconds);
        loadBackground();
        // Reads the explain setting before loadData sends its request, so the local value is set
        // by the time the praxis reply is handled.
        loadExplainConfig();
        initHandler();
        loadData();
    }

    private void loadExplainConfig() {
        MsgExtRecord record = MsgExtRecord.findByMTUser(getActivity(),
                "m_classroom_show_expain", getUserId2());
        // A stored obj of "1" turns the setting on. A missing record turns it off for now, and the
        // request below asks the server, whose reply returns to handleResponse with this fragment
        // as listener.
        setAutoSubmit(record != null && "1".equals(record.getObj()));
        if (record == null) {
            new VcManager(getAppContext()).loadSettings(
                    GroupInfo2.findByFuId(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId2()),
                    new String[]{"m_classroom_show_expain"},
                    new WeakRefResponseListener(this));
        }
    }

    private void loadBackground() {
        // Message JSON is looked up among the group's messages by parentId and user, falling back
        // to collected messages when nothing is found.
        String content = BaseRecord.queryMJson(getActivity(), MessageManager.getMessagesUri(groupNumber), parentId, getUserId2());

        if (StringUtils.isEmpty(content)) {
            // 从收藏中获取数据
            content = BaseRecord.queryMJson(getActivity(), ProviderUris.MessageCollect.collectSUri, parentId, getUserId2());
        }

        MsgExtRecord record = MsgExtRecord.findByMTUser(getActivity(),
                "m_classroom_question_background", getUserId2());

        // The background loads only when message JSON exists, the user's question-background
        // setting is "1", and the parsed data has a non-blank background URL.
        if (StringUtils.isNotBlank(content) && record != null && "1".equals(record.getObj())) {
            DataRecord userData = DataRecord.parse(content);
            String url = userData.getBackground();
            if (StringUtils.isNotBlank(url)) {
                // Uses a white placeholder and error image and no fade animation, and keeps the
                // decoded resource in the disk cache.
                Glide.with(getActivity())
                        .load(ServerUrls.resolveFileUrl(url))
                        .apply(new RequestOptions()
                                .dontAnimate()
                                .placeholder(R.color.white)
                                .error(R.drawable.white)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .into(backgroundImage);
            }
        }
    }

    private AnswerContentDialog getAnswerDialog() {
        if (answerDialog == null) {
            answerDialog = new AnswerContentDialog(getContext());
        }
        return answerDialog;
    }

    public boolean hasCountdown() {
        // Zero or negative means no countdown, and the timer then counts up.
        return countdownSeconds > 0;
    }
}
