/*
 * Shows one English reading article with its title, hard-word list, cover image, note count and
 * question set. The reader can tap any English word to look it up, answer the questions, open the
 * notes, or pull up to load another article. onActivityCreated starts the first request: a new
 * article for the student, or the detail for the autowired message id. Every reply comes back
 * through handleResponse, which dispatches on request id and feeds articles into showArticle.
 * showArticle stores the current article and message id, which the submit and note handlers later
 * read, so those buttons rely on an article having been shown first.
 */
package cn.soldalix.architecture.aienglish.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.architecture.aienglish.dialog.WordDetailDialog;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AiEnglishRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.ArticleResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.WordListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.AnswerGroup;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.Utility;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.soldalix.SimpleAutowire;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@FragmentName(value = "ArticleDetailFragment")
public class ArticleDetailFragment extends TitleBarFragment {

    public static Intent newIntent(Context context, String groupNumber, String studentId,
                                   String msgId, Long id, boolean isNewArticle) {
        // Creates an Intent that hosts this fragment in an activity, then hands the arguments to
        // IntentAutowire to attach to it.
        Intent intent = createActivityIntent(context, ArticleDetailFragment.class);
        return IntentAutowire.injectIntent(intent, ArticleDetailFragment.class, groupNumber, studentId, msgId, id, isNewArticle);
    }

    /**
     * Issues every server call of this screen; it is created in onActivityCreated, so it is null
     * until then.
     */
    private AiEnglishRequest articleLogic;

    private TextView titleView;
    private TextView contentView;
    private TextView wordsView;
    private ImageView coverView;
    private AnswerGroup answersGroup;
    private TextView submitButton;
    private TextView noteButton;
    /**
     * Created on the first word tap and reused afterwards; showWordDetail drops word replies while
     * it is still null.
     */
    private WordDetailDialog wordDialog;
    private ScrollView scrollView;
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Clickable span laid over each English word in the article body and the hard-word list; it
     * keeps the matched text so a tap can look that word up.
     */
    class ArticleWordSpan extends ClickableSpan {
        private String word;

        public ArticleWordSpan(String word) {
            this.word = word;
        }

        @Override
        public void onClick(View widget) {
            // The dialog is shown right away in its loading state, and the reply fills it later
            // through handleResponse's word-detail case.
            articleLogic.queryWordDetail(null, word, mStudentId, new WeakRefResponseListener(ArticleDetailFragment.this));
            showWordDialog();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overriding without calling super also skips ClickableSpan's default link colour, so
            // words keep the normal text colour unless a ForegroundColorSpan sets one.
            ds.setUnderlineText(false); //设置下划线
        }
    }

    /**
     * Fills the open dialog with a looked-up word, passing the current msgId as the dialog's
     * source id for audio playback.
     */
    private void showWordDetail(WordListResp.WordItem word) {
        if (wordDialog != null) {
            wordDialog.showWord(word, msgId);
        }
    }

    /**
     * Builds a SpannableString in which every run of ASCII letters becomes a tappable
     * ArticleWordSpan. When highlight is set, words equal to any key ignoring case are also
     * coloured green. For example "A big Dog" with keys {"dog"} gets spans over "A", "big" and
     * "Dog", and only "Dog" is coloured. Digits, apostrophes and non-Latin letters end a match, so
     * "don't" yields the two spans "don" and "t".
     */
    private void highlightWords(String text, String[] keyWords, TextView textView, boolean highlight) {
        SpannableString stringBuilder = new SpannableString(text);
        Pattern pattern = Pattern.compile("[a-zA-Z]+");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String word = text.substring(matcher.start(), matcher.end());
            FileLogger.logDebug("hhh", "start=" + matcher.start() + ",end=" + matcher.end() + "," + word);
            stringBuilder.setSpan(new ArticleWordSpan(word), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // Keys come from splitting hardWords on commas with no trimming, so a key that keeps a
            // surrounding space never equals a matched word.
            if (keyWords != null && highlight) {
                for (String key : keyWords) {
                    if (word.equalsIgnoreCase(key)) {
                        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#2DBE60")), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
        // The movement method routes touches on the text to the ClickableSpans; without it, taps
        // on words would do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(stringBuilder);
    }

    /**
     * True hides the submit button; false leaves its visibility to whatever the caller set.
     */
    private void setAnswered(boolean anwered) {
        answersGroup.setAnswer(anwered);
        if (anwered) {
            submitButton.setVisibility(View.GONE);
        }
    }

    private void showWordDialog() {
        if (wordDialog == null) {
            wordDialog = new WordDetailDialog(getActivity());
        }
        wordDialog.show();
    }

    private ArticleResp.Article article;

    /**
     * Renders an article and records it as the current one for the submit and note taps. With
     * showNextArticle false, the article's own questions fill the answer group, and submit appears
     * only if there are questions. With true, the group is cleared, submit is hidden and a detail
     * request is sent for the message id, so the questions arrive through the article-detail
     * reply, which calls back here with false.
     */
    public void showArticle(ArticleResp.Article article, boolean showNextArticle) {
        this.article = article;
        String msgId = article.msgId;
        // A blank message id in the reply keeps the previous one, so the field holds the last
        // non-blank id any article carried.
        if (StringUtils.isNotBlank(msgId)) {
            this.msgId = msgId;
        }
        titleView.setText(StringUtils.nullToEmpty(article.title));
        String hardWords = article.hardWords;
        if (StringUtils.isNotBlank(hardWords)) {
            wordsView.setText(hardWords);
            wordsView.setVisibility(View.VISIBLE);
        } else {
            wordsView.setVisibility(View.GONE);
        }
        noteButton.setVisibility(View.VISIBLE);
        // The localized note label is a format string filled with the article's note count.
        noteButton.setText(String.format(getString(R.string.ai_english_article_note), article.noteCount));
        if (StringUtils.isNotBlank(article.picture)) {
            // Only the thumbnail form of the picture URL is loaded into the cover.
            String thumbPath = ServerUrls.toThumbUrl(article.picture);
            ImageDisplayUtils.displayImage(coverView, thumbPath);
            coverView.setVisibility(View.VISIBLE);
        } else {
            coverView.setVisibility(View.GONE);
        }
        String readed = article.readed;
        if (showNextArticle) {
            answersGroup.removeAllViews();
            if (StringUtils.isNotBlank(this.msgId)) {
                showProgress(R.string.loading_data, true);
                articleLogic.getArticleDetail(this.msgId, new WeakRefResponseListener(this));
            }
            submitButton.setVisibility(View.GONE);
        } else {
            answersGroup.setList(article.questions);
            if (Utility.isNotEmpty(article.questions)) {
                submitButton.setVisibility(View.VISIBLE);
            } else {
                submitButton.setVisibility(View.GONE);
            }
        }
        // The article counts as answered only when readed is exactly the string form of the
        // ENABLED flag; null becomes an empty string and counts as unanswered.
        setAnswered(StringUtils.nullToEmpty(readed).equals(String.valueOf(Constants.EnableFlag.ENABLED)));
        // Words in the body that appear in the comma-separated hard-word list are coloured.
        highlightWords(StringUtils.nullToEmpty(article.content), StringUtils.nullToEmpty(article.hardWords).split(","), contentView, true);
        // The hard-word list swaps ASCII commas for full-width ones before spanning; its words
        // stay tappable but are not coloured.
        highlightWords(StringUtils.nullToEmpty(article.hardWords).replace(",", "，"), null, wordsView, false);
    }

    /**
     * Filled from the launching Intent under msg_id, then replaced by showArticle whenever a reply
     * carries a non-blank message id.
     */
    @SimpleAutowire(value = "msg_id")
    private String msgId;

    @SimpleAutowire(value = "group_number")
    private String mGroupNumber;

    @SimpleAutowire(value = "userId")
    private String mStudentId;

    /**
     * Chooses the first request in onActivityCreated: a new article for the student when true,
     * otherwise the detail for msgId.
     */
    @SimpleAutowire(value = "is_new")
    private boolean mIsNewArticle;

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment has been detached are dropped before any view or
        // resource is touched.
        if (!isAdded()) return;
        BaseResp resp = (BaseResp) response.getData();
        switch (response.getRequestInfo().getRequestId()) {
            // article detail
            case 15625:
                // Only code 1 counts as success here and in every case below.
                if (resp != null && 1 == resp.getCode()) {
                    ArticleResp response1 = (ArticleResp) resp;
                    ArticleResp.Article article = response1.article;
                    if (article != null) {
                        showArticle(article, false);
                        dismissProgress();
                    }
                } else {
                    dismissProgress();
                    ToastUtils.showShortRes(getActivity(), R.string.load_data_fail);
                }
                break;
            // next article
            case 15627:
                if (resp != null && 1 == resp.getCode()) {
                    ArticleResp response1 = (ArticleResp) resp;
                    ArticleResp.Article article = response1.article;
                    if (article != null) {
                        // The next article is shown in next-article mode, which clears the old
                        // answers and requests its detail; the scroll then returns to the top.
                        showArticle(article, true);
                        // Every outcome of this case ends the load-more animation so the footer
                        // does not keep spinning.
                        refreshLayout.finishLoadmore();
                        scrollView.scrollTo(0, 0);
                        dismissProgress();
                    } else {
                        refreshLayout.finishLoadmore();
                        dismissProgress();
                        ToastUtils.showShortRes(getActivity(), R.string.load_data_fail);
                    }
                } else {
                    refreshLayout.finishLoadmore();
                    dismissProgress();
                    ToastUtils.showShortRes(getActivity(), R.string.load_data_fail);
                }
                break;
            // submitted answers
            case 15626:
                // The submit progress is dismissed whatever the outcome; on success the returned
                // questions replace the list and setAnswered(true) hides submit.
                dismissProgress();
                if (resp != null && 1 == resp.getCode()) {
                    ArticleResp response1 = (ArticleResp) resp;
                    ArticleResp.Article article = response1.article;
                    if (article != null) {
                        answersGroup.setList(article.questions);
                        setAnswered(true);
                    }
                }
                break;
            // word detail
            case 15620:
                if (resp != null && 1 == resp.getCode()) {
                    WordListResp response1 = (WordListResp) resp;
                    WordListResp.WordItem wordItem = response1.word;
                    if (wordItem != null) {
                        showWordDetail(wordItem);
                    }
                }
                break;
            // article answers
            case 15628:
                if (resp != null && 1 == resp.getCode()) {
                    ArticleResp response1 = (ArticleResp) resp;
                    ArticleResp.Article article = response1.article;
                    if (article != null) {
                        answersGroup.setList(article.questions);
                    }
                }
                break;
            default:
                // Request ids not handled here go to the base fragment.
                super.handleResponse(response);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ai_english_article_detail;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.ai_english_article_detail_title);
        initHandler();
        // The helper is given the application context rather than the activity.
        articleLogic = new AiEnglishRequest(getActivity().getApplicationContext());
        if (mIsNewArticle) {
            articleLogic.getNewArticle(mStudentId, new WeakRefResponseListener(this));
        } else {
            articleLogic.getArticleDetail(msgId, new WeakRefResponseListener(this));
        }
        showProgress(R.string.loading_data, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.sumbit_answer == id) {
            // Collects the chosen options from the answer group and sends them under the current
            // article's id; this.article must already be set by showArticle.
            showProgress(R.string.submitting_data, true);
            List<ArticleResp.QuestionnaireQuestion> options = answersGroup.getAllAnswerOption();
            if (options != null) {
                ArticleResp resp = new ArticleResp();
                resp.studentId = mStudentId;
                ArticleResp.Article article = new ArticleResp.Article();
                resp.article = article;
                article.id = this.article.id;
                article.questions = options;
                articleLogic.submitQuestion(resp, new WeakRefResponseListener(this));
            }
        } else if (R.id.note_button == id) {
            // Opens the notes screen for the current article's numeric id, with the group number
            // and student id.
            startActivity(NoteListFragment.newIntent(getActivity(), mGroupNumber, article.id, mStudentId));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = findContentView(cn.soldalix.ui.R.id.title);
        contentView = findContentView(R.id.content);
        wordsView = findContentView(R.id.words);
        coverView = findContentView(R.id.cover);
        answersGroup = findContentView(R.id.answers_group);
        submitButton = findContentView(R.id.sumbit_answer);
        noteButton = findContentView(R.id.note_button);
        scrollView = findContentView(R.id.scroll_view);
        refreshLayout = findContentView(R.id.refresh_layout);
        // Pull-down refresh is turned off and only the bottom loading view is used, so the one
        // gesture is pulling up past the end, with a 20 dp overscroll.
        LoadingView loadingView = new LoadingView(getActivity());
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOverScrollHeight(KeyboardUtils.dpToPx(getActivity(), 20.0F));
        noteButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Each pull-up asks for a new article for the student, using the same call as the
                // start-up path for new articles.
                articleLogic.getNewArticle(mStudentId, new WeakRefResponseListener(ArticleDetailFragment.this));
            }
        });
    }
}
