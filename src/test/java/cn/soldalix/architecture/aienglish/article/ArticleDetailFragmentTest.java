/*
 * Answers the detail request with a canned article, logs in, opens the article by message id m31
 * and asserts on the visible texts.
 */
package cn.soldalix.architecture.aienglish.article;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.ui.NormalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** An AI English article opened from the read list, as ReadInfoListFragment opens it. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void theArticleShowsItsTitleTextAndHardWords() throws Exception {
        // The reply holds a title, content and the hard words "kite,ran" with an ASCII comma.
        run.answer("business/aienglish/article/detail.json", "{\"code\":1,\"article\":{\"id\":31,\"msgId\":\"m31\","
                + "\"title\":\"The Lost Kite\",\"content\":\"Tom ran after his kite.\",\"hardWords\":\"kite,ran\",\"noteCount\":2}}");
        Activity main = run.logIn();
        Activity article = run.open(NormalActivity.createArticleIntent(main, "m31", "100200", "The Lost Kite"));
        List<String> shown = AppRun.texts(article);
        // The hard words are expected with a full-width comma, as "kite，ran", so the screen has to
        // convert the separator; on failure, the message lists all shown texts.
        assertTrue(shown.toString(), shown.contains("The Lost Kite") && shown.contains("Tom ran after his kite.")
                && shown.contains("kite，ran"));
    }
}
