/*
 * Runs an Android vocabulary drill that shows one word at a time, lets the learner confirm it or
 * mark it unsure, reports each attempt with its time, and keeps running counts of new and familiar
 * words. onActivityCreated sets the title, requests a batch of words and the study statistics.
 * handleResponse feeds words into the pendingWords queue and applies attempt results and totals to
 * the counters. onClick ties the buttons to submitAnswer and showNextWord, while a Handler counts
 * the seconds spent on the current word. The same screen runs as the main drill (state 0) or as a
 * new-word or familiar-word sub-page opened from the count labels.
 */
package cn.soldalix.architecture.aienglish.word;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.aienglish.article.ArticleDetailFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AiEnglishRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.WordAttempt;
import cn.soldalix.groups.logic.transport.data.WordListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotation ties each autowired field below to one of the key strings, so all page input
 * travels as intent extras built by newIntent.
 */
@FragmentName(value = "WordReviewFragment")
public class WordReviewFragment extends TitleBarFragment implements AudioBubbleView.AudioPlayCtrl.PlayCallback {
    private static final String KEY_STATE = "state";
    private static final String KEY_STUDENT_ID = "userId";
    private static final String KEY_MSG_ID = "msg_id";
    private static final String KEY_WORDS_ARRAY = "extension_json";
    private static final String KEY_GROUP_NUMBER = "group_number";
    /**
     * Page states: STATE_INIT is the main drill that fetches new words, and the other two are the
     * sub-pages reached from the count labels. STATE_INIT's value 0 is also reused as a plain zero
     * index and start value elsewhere.
     */
    private static final int STATE_NEW_WORD = 0x01;
    private static final int STATE_TEST_WORD = 0x02;
    private static final int STATE_INIT = 0x0;
    /**
     * ANSWER_MODE shares the value 0 with STATE_INIT, so layoutMode starts in answer mode.
     */
    private static final int ANSWER_MODE = 0x0;
    private static final int QUESTION_MODE = 0x01;
    private static final int TIMER_COUNT_MSG = 0x0;
    @SimpleAutowire(value = KEY_STUDENT_ID)
    private String studentId;
    @SimpleAutowire(value = KEY_MSG_ID)
    private String msgId;
    @SimpleAutowire(value = KEY_GROUP_NUMBER)
    private String mGroupNumber;
    /**
     * Words fetched but not yet shown, consumed from the head by showNextWord and refilled by
     * word-list responses.
     */
    private List<WordListResp.WordItem> pendingWords = new ArrayList<>();
    /**
     * The word awaiting a confirm or unsure answer; null after an answer is submitted and before
     * the next word is shown, which hasCurrentWord checks.
     */
    private WordListResp.WordItem currentWord;
    /**
     * Set while a word-list request is outstanding so loadWords does not issue a second one.
     */
    private boolean isRequesting;
    private AiEnglishRequest dataService;

    private TextView answerTitle;
    private TextView answerContent;
    private TextView answerLabel;
    private View answerRoot;
    private TextView questionWordTitle;
    private TextView questionWordLabel;
    private View questionRoot;

    private TextView newWordCountView;
    private TextView familiarWordsCountView;
    private TextView bottomHint;

    private LinearLayout buttonRoot;
    private View confirmButton;

    private View unsurenessButton;

    private AudioBubbleView answerAudioView;
    private AudioBubbleView questionAudioView;
    private AudioBubbleView.AudioPlayCtrl audioPlayCtrl;
    /**
     * Unlike currentWord, this is not cleared on submit, so the pronunciation can still be played
     * while the explanation of an unsure word is shown.
     */
    private WordListResp.WordItem displayedWord;
    /**
     * 布局模式,0:答案模式；1：题目模式
     */
    public int layoutMode = STATE_INIT;
    private View buttonSpace;
    @SimpleAutowire(value = KEY_STATE)
    private int mPageState;
    private int elapsedSeconds = STATE_INIT;
    /**
     * The Handler is created on the thread that builds the fragment and counts seconds by
     * re-posting a one-second message to itself.
     */
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_COUNT_MSG:
                    // Each tick adds one second and posts the next tick. The chain stops when
                    // TIMER_COUNT_MSG is removed in getElapsedSeconds or when the view is destroyed.
                    elapsedSeconds++;
                    timerHandler.sendEmptyMessageDelayed(TIMER_COUNT_MSG, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Totals from the statistics response (request 15624) for the main drill.
     */
    private int newWordTotal;
    private int familiarWordTotal;
    /**
     * Changes since the last statistics load, built from attempt results (request 15621) and
     * zeroed when a sub-page returns.
     */
    private int newWordDelta = 0;
    private int familiarWordDelta = 0;
    /**
     * Word count for a sub-page, and the number of words whose level changed during this visit;
     * refreshCounts shows them as "pageCount - levelDelta".
     */
    private int pageCount = 0;
    private int levelDelta = 0;
    @SimpleAutowire(value = KEY_WORDS_ARRAY)
    private String wordsArrayJson;

    /**
     * Builds the intent that opens this fragment in its own activity. The count labels use it to
     * open the sub-pages with a null word list and STATE_NEW_WORD or STATE_TEST_WORD.
     */
    public static Intent newIntent(Context context, String studentId, String wordListJson, int state, String msgId, String groupNumber) {
        Intent result = createActivityIntent(context, WordReviewFragment.class);
        return IntentAutowire.injectIntent(result, WordReviewFragment.class, studentId, wordListJson, state, msgId, groupNumber);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.word_review_fragment;
    }


    @Override
    public void onDownloadSuccess(AudioBubbleView.AudioPlayCtrl playbackService, String id, String path, String url) {
        // Once the audio file is on disk, plays it from the downloaded path through the shared
        // controller.
        audioPlayCtrl.play(url, null, path, id);
    }

    /**
     * Mode 0 shows the question panel, the spacer, the confirm button and the bottom hint, with
     * the buttons left-aligned. Mode 1 hides all of these, shows only the answer panel with the
     * explanation, and centres the remaining button.
     */
    public void setLayoutMode(int mode) {
        layoutMode = mode;
        boolean isAnswerMode = mode == ANSWER_MODE;
        int questionVisibility = isAnswerMode ? View.VISIBLE : View.GONE;
        int qnswerVisibility = isAnswerMode ? View.GONE : View.VISIBLE;
        bottomHint.setVisibility(isAnswerMode ? View.VISIBLE : View.GONE);
        buttonRoot.setGravity(isAnswerMode ? Gravity.LEFT : Gravity.CENTER);
        questionRoot.setVisibility(questionVisibility);
        buttonSpace.setVisibility(questionVisibility);
        confirmButton.setVisibility(questionVisibility);
        answerRoot.setVisibility(qnswerVisibility);
    }

    /**
     * Takes the head of the queue, fills both panels with its text, switches to mode 0 and
     * restarts the timer. With an empty queue it only shows a loading toast, and the word-list
     * response later calls back in here.
     */
    public void showNextWord() {
        if (!Utility.isEmpty(pendingWords)) {
            // STATE_INIT is 0 here, so this removes the first queued word.
            currentWord = pendingWords.remove(STATE_INIT);
            displayedWord = currentWord;
            answerTitle.setText(StringUtils.nullToEmpty(currentWord.word));
            questionWordTitle.setText(StringUtils.nullToEmpty(currentWord.word));
            answerLabel.setText(StringUtils.nullToEmpty(currentWord.soundmark));
            questionWordLabel.setText(StringUtils.nullToEmpty(currentWord.soundmark));
            answerContent.setText(StringUtils.nullToEmpty(currentWord.explain));
            setLayoutMode(ANSWER_MODE);
            startTimer();
            // Only the main drill prefetches: once fewer than three words remain, say two after
            // this removal, another batch of ten is requested so the queue rarely runs dry.
            if (pendingWords.size() < 3 && mPageState == STATE_INIT) {
                loadWords();
            }
        } else {
            showLongToastRes(R.string.loading_data);
        }
    }

    /**
     * Both audio bubbles share one controller, so every stop, failure or completion resets both
     * animations.
     */
    @Override
    public void onPlayStopped(AudioBubbleView.AudioPlayCtrl playbackService, String id) {
        answerAudioView.reset();
        questionAudioView.reset();
    }

    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayCtrl playbackService, String id, String msg) {
        answerAudioView.reset();
        questionAudioView.reset();
    }

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl playbackService, String id) {
        answerAudioView.reset();
        questionAudioView.reset();
    }

    public void startTimer() {
        // Removes any tick already queued so only one counting chain runs, then counts from zero.
        getElapsedSeconds();
        elapsedSeconds = 0;
        timerHandler.sendEmptyMessageDelayed(TIMER_COUNT_MSG, 1000);
    }

    /**
     * Reading the time also stops the count by removing the pending tick. For example, three ticks
     * before an answer return 3, and the value stays at 3 until startTimer runs again.
     */
    public int getElapsedSeconds() {
        timerHandler.removeMessages(TIMER_COUNT_MSG);
        return elapsedSeconds;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views are looked up here because setPageState and refreshCounts, called later, touch
        // them.
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        newWordCountView = (TextView) findContentView(R.id.new_word_count);
        familiarWordsCountView = (TextView) findContentView(R.id.familiar_words_count);
        // Only the main drill makes the count labels clickable, so a sub-page cannot open further
        // sub-pages.
        if (mPageState == STATE_INIT) {
            newWordCountView.setOnClickListener(this);
            familiarWordsCountView.setOnClickListener(this);
        }
        answerRoot = findContentView(R.id.answer_root);
        answerTitle = (TextView) findContentView(R.id.answer_title);
        answerLabel = (TextView) findContentView(R.id.answer_label);
        answerAudioView = (AudioBubbleView) findContentView(R.id.answer_audio_view);
        answerContent = (TextView) findContentView(R.id.answer_content);
        questionAudioView = (AudioBubbleView) findContentView(R.id.question_audio_view);
        answerAudioView.init(false);
        questionAudioView.init(false);
        answerAudioView.resetPadding();
        questionAudioView.resetPadding();
        // One controller serves both bubbles and reports back through this fragment's PlayCallback
        // methods.
        audioPlayCtrl = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
        answerAudioView.setAudioPlayCtrl(audioPlayCtrl);
        questionAudioView.setAudioPlayCtrl(audioPlayCtrl);
        answerAudioView.setOnClickListener(this);
        questionAudioView.setOnClickListener(this);
        questionAudioView.setAnimationDrawable((AnimationDrawable) getResources().getDrawable(R.drawable.ic_ai_english_word_audio));
        answerAudioView.setAnimationDrawable((AnimationDrawable) getResources().getDrawable(R.drawable.ic_ai_english_word_audio));
        answerAudioView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        questionAudioView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        questionAudioView.reset();
        answerAudioView.reset();
        questionRoot = findContentView(R.id.question_root);
        questionWordTitle = (TextView) findContentView(R.id.question_word_title);
        questionWordLabel = (TextView) findContentView(R.id.question_word_label);
        buttonRoot = (LinearLayout) findContentView(R.id.button_root);
        confirmButton = findContentView(R.id.confirm_button);
        unsurenessButton = findContentView(R.id.unsureness_button);
        buttonSpace = findContentView(R.id.button_space);
        confirmButton.setOnClickListener(this);
        unsurenessButton.setOnClickListener(this);
        bottomHint = (TextView) findContentView(R.id.bottom_hint);
        bottomHint.setOnClickListener(this);
        // Sub-pages replace the bottom hint text with the review hint.
        if (mPageState != STATE_INIT) {
            bottomHint.setText(R.string.ai_english_word_review_hint);
        }

    }

    /**
     * Reports one attempt, with f true for "confirm" and false for "unsure", then moves the screen
     * on before the request is sent. Confirm jumps straight to the next word, while unsure
     * switches to mode 1 to show the explanation and waits for the unsure button to advance. The
     * outcome is the same in every page state.
     */
    private void submitAnswer(boolean f) {
        WordAttempt wordAttempt = new WordAttempt();
        wordAttempt.studentId = getStudentId();
        wordAttempt.word = new WordListResp.WordItem();
        wordAttempt.word.flag = f ? String.valueOf(Constants.EnableFlag.ENABLED) : String.valueOf(Constants.EnableFlag.DISABLED);
        // Must run before showNextWord, which restarts the timer and would reset the count.
        wordAttempt.word.spendTime = getElapsedSeconds();
        wordAttempt.word.word = currentWord.word;
        // The word is captured above before the field is cleared. While the explanation of an
        // unsure word is shown, currentWord stays null, so a word-list response arriving then
        // calls showNextWord and moves past it.
        currentWord = null;
        if (mPageState == STATE_INIT) {
            if (f) {
                showNextWord();
            } else {
                setLayoutMode(QUESTION_MODE);
            }
        } else {
            if (f) {
                showNextWord();
            } else {
                setLayoutMode(QUESTION_MODE);
            }
        }

        // Only redraws the current numbers; the deltas change later when the 15621 response
        // arrives.
        refreshCounts();
        dataService.studyWord(wordAttempt, this);
    }

    /**
     * Returns whether a word is waiting for an answer. In the sub-pages a missing word means the
     * list is used up, so an end-of-list toast is shown; the main drill shows nothing.
     */
    private boolean hasCurrentWord() {
        boolean hasCurrent = currentWord != null;
        if (!hasCurrent) {
            if (STATE_NEW_WORD == mPageState) {
                showLongToastRes(R.string.ai_english_new_word_end_hint);
            } else if (STATE_TEST_WORD == mPageState) {
                showLongToastRes(R.string.ai_english_familiar_word_end_hint);
            }
        }
        return hasCurrent;
    }

    /**
     * 刷新单词数量的显示
     */
    private void refreshCounts() {
        // Main drill: each label shows its total, plus any positive delta, for example a total of
        // 20 with 3 newly added words gives the formatted text followed by " + 3". Zero or
        // negative deltas are left off.
        if (mPageState == STATE_INIT) {
            StringBuilder newWordCounts = new StringBuilder(String.format(getString(R.string.new_word_count), String.valueOf(newWordTotal)));
            StringBuilder familiarWordCounts = new StringBuilder(String.format(getString(R.string.familiar_word_count), String.valueOf(familiarWordTotal)));
            if (newWordDelta > 0) {
                newWordCounts.append(" + ").append(newWordDelta);
            }
            if (familiarWordDelta > 0) {
                familiarWordCounts.append(" + ").append(familiarWordDelta);
            }
            newWordCountView.setText(newWordCounts);
            familiarWordsCountView.setText(familiarWordCounts);
        } else {
            // Sub-page: only the familiar label is updated, for example pageCount 15 with
            // levelDelta 2 shows "15 - 2".
            StringBuilder newWordCounts = new StringBuilder(String.valueOf(pageCount));
            if (levelDelta != 0) {
                newWordCounts.append(" - ").append(Math.abs(levelDelta));
            }
            familiarWordsCountView.setText(newWordCounts);
        }
    }

    /**
     * 加载单词数据
     */
    public void loadWords() {
        // Only one word fetch can be in flight. The flag is cleared when any 15622/15623
        // response arrives, whatever its code, so a later call can fetch again.
        if (!isRequesting) {
            // The main drill fetches new words, passing the launch word list only on the first
            // request.
            if (mPageState == STATE_INIT) {
                dataService.getNewWord(getStudentId(), 10, wordsArrayJson, new WeakRefResponseListener(this));
                // Cleared so later prefetches ask for fresh words rather than the launch list
                // again.
                wordsArrayJson = null;
            } else {
                // Sub-pages fetch the user's own words: "1" selects familiar words on
                // STATE_TEST_WORD, and "0" selects new words otherwise. Batches are ten words in
                // every state.
                dataService.getUserWord(getStudentId(), mPageState == STATE_TEST_WORD ? "1" : "0", 10, new WeakRefResponseListener(this));
            }
            isRequesting = true;
        }
    }

    /**
     * Requests 15622 and 15623 return word batches, 15621 returns the result of a studyWord
     * attempt, and 15624 returns study statistics. Anything else is ignored, as is any response
     * whose code is not 1 or that arrives after the fragment is detached.
     */
    @Override
    protected void handleResponse(Response r) {
        if (isAdded()) {
            Request request = r.getRequestInfo();
            // Cleared before the code check so a failed fetch does not block loadWords for good.
            if (request.getRequestId() == 15622 || request.getRequestId() == 15623) {
                isRequesting = false;
            }
            WordListResp resp = (WordListResp) r.getData();
            if (resp != null && resp.getCode() == 1) {
                switch (request.getRequestId()) {
                    case 15622:
                    case 15623:
                        isRequesting = false;
                        if (Utility.isNotEmpty(resp.words)) {
                            pendingWords.addAll(resp.words);
                            // Starts the display only if nothing is waiting for an answer, so a
                            // prefetch never replaces a word on screen.
                            if (currentWord == null) {
                                showNextWord();
                            }
                        }
                        break;
                    case 15621:
                        WordListResp.UserWordRecord userWord = resp.userWord;
                        if (userWord != null) {
                            Integer previousLevel = userWord.previousLevel;
                            int level = userWord.isMastered;
                            // A null previous level means the word had no record yet: mastered (1)
                            // counts as a new familiar word, anything else as a new unknown word.
                            if (previousLevel == null) {
                                if (level == 1) {
                                    familiarWordDelta++;
                                } else {
                                    newWordDelta++;
                                }
                            } else {
                                // A move between levels shifts one count from one bucket to the
                                // other and adds one to levelDelta. An unchanged level leaves all
                                // counts as they are.
                                if (level == 1 && previousLevel == 0) {
                                    newWordDelta--;
                                    familiarWordDelta++;
                                    levelDelta++;
                                } else if (level == 0 && previousLevel == 1) {
                                    familiarWordDelta--;
                                    newWordDelta++;
                                    levelDelta++;
                                }
                            }
                            refreshCounts();
                        }
                        break;
                    case 15624:
                        WordListResp.WordStats data = resp.data;
                        if (data != null) {
                            // Main drill keeps both totals, the familiar sub-page uses the learned
                            // count, and every other state uses the raw-word count.
                            if (mPageState == STATE_INIT) {
                                newWordTotal = data.rawWord;
                                familiarWordTotal = data.learnedWord;
                            } else if (mPageState == STATE_TEST_WORD) {
                                pageCount = data.learnedWord;
                            } else {
                                pageCount = data.rawWord;
                            }
                            refreshCounts();
                        }
                        break;
                }
            }
        }
    }


    /**
     * 设置页面状态和标题
     */
    public void setPageState(int state) {
        // Besides choosing the title, the default branch makes the new-word label and bottom hint
        // visible. Because it touches views, it must run after onViewCreated.
        mPageState = state;
        int currentTitle;
        switch (mPageState) {
            case STATE_NEW_WORD:
                currentTitle = R.string.new_word;
                break;
            case STATE_TEST_WORD:
                currentTitle = R.string.familiar_words;
                break;
            default:
                currentTitle = R.string.word;
                newWordCountView.setVisibility(View.VISIBLE);
                bottomHint.setVisibility(View.VISIBLE);
        }
        UIAction.setFragmentTitleRes(this, currentTitle);
    }

    /** The title bar: back to the previous screen. */
    private void initTitleBar() {
        // getView may be null here, in which case no button is set.
        View view = getView();
        if (view != null) {
            UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        }
    }

    public String getStudentId() {
        return studentId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the page state and views must be in place before loadWords and the
        // statistics call, whose responses update them.
        setPageState(mPageState);
        initTitleBar();
        String studentId = this.getStudentId();
        dataService = new AiEnglishRequest(this.getActivity().getApplicationContext());
        // Fetches the first batch and the totals in parallel; showNextWord runs when the batch
        // arrives.
        loadWords();
        dataService.getUserStudyInfo(studentId, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            switch (requestCode) {
                // Request code 0 is a returning sub-page. Its answers may have moved words between
                // levels, so the totals are reloaded and the local deltas dropped to avoid
                // counting them twice.
                case 0:
                    dataService.getUserStudyInfo(getStudentId(), this);
                    newWordDelta = 0;
                    familiarWordDelta = 0;
                    refreshCounts();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (R.id.confirm_button == viewID) {
            if (hasCurrentWord()) {
                submitAnswer(true);
            }
        } else if (R.id.unsureness_button == viewID) {
            // In mode 1 the unsure button acts as "next": it leaves the explanation and shows the
            // following word. In mode 0 it submits an unsure answer.
            if (layoutMode == QUESTION_MODE) {
                setLayoutMode(ANSWER_MODE);
                showNextWord();
            } else if (hasCurrentWord()) {
                submitAnswer(false);
            }
        } else if (R.id.bottom_hint == viewID) {
            // The bottom hint opens an article page for the same student and group.
            startActivity(ArticleDetailFragment.newIntent(getActivity(), "", studentId, mGroupNumber, null, true));
        } else if (R.id.new_word_count == viewID) {
            // Sub-pages are opened for a result with code 0 so onActivityResult can reload the
            // totals when they close.
            startActivityForResult(WordReviewFragment.newIntent(getActivity(), getStudentId(), null, STATE_NEW_WORD, msgId, mGroupNumber),
                    0);
        } else if (R.id.familiar_words_count == viewID) {
            startActivityForResult(WordReviewFragment.newIntent(getActivity(), getStudentId(), null, STATE_TEST_WORD, msgId, mGroupNumber),
                    0);
        } else if (R.id.question_audio_view == viewID || R.id.answer_audio_view == viewID) {
            // Plays the last displayed word's audio even after its answer was submitted, and
            // animates both bubbles because only one of the panels is visible at a time.
            if (this.displayedWord != null) {
                WordListResp.WordItem wordItem = this.displayedWord;
                audioPlayCtrl.play(null, wordItem.getAudio(), msgId, null);
                questionAudioView.start();
                answerAudioView.start();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timerHandler.removeMessages(TIMER_COUNT_MSG);
        // Always sets RESULT_OK when the view is destroyed. onActivityResult does not check the
        // result code, so a parent drill reloads its totals however the sub-page was left.
        getActivity().setResult(Activity.RESULT_OK);
    }

}
