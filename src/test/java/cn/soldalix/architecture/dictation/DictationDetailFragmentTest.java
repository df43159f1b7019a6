/*
 * Opens the dictation detail screen the two ways the app reaches it and checks that it stays open.
 * From search options that name a message, it must request that message. From a recorded class,
 * the message JSON is handed in and its content must be shown.
 */
package cn.soldalix.architecture.dictation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A dictation (1208) opened from its message and from a recorded class. */
@RunWith(RobolectricTestRunner.class)
public class DictationDetailFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    /** As MessageActionDispatcher opens it: the screen stays and asks for the message it names. */
    @Test
    public void aDictationMessageOpensAndLoadsItsMessage() throws Exception {
        Activity main = run.logIn();
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions("100100", "100200", "2",
                "Grade 3 Class 1", "1001");
        options.setSearchType(7);
        options.setMsgId("m1208");
        // Search type 7 and message type 1208 are set the way the dispatcher sets them before
        // opening.
        options.setMessageType("1208");
        Activity detail = run.open(DictationDetailFragment.newIntent(main, options));
        assertFalse(detail.isFinishing());
        // Waits for a post naming m1208, then requires a post to the mid.json message endpoint;
        // the posts serve as the failure message.
        assertTrue(run.awaitPost("m1208"), run.posts().contains("/rest/message/mid.json"));
    }

    /** As a recorded class opens it (CourseRecordedClassMessageFragment): the message it hands in heads the screen. */
    @Test
    public void aDictationFromARecordedClassShowsItsMessage() throws Exception {
        Activity main = run.logIn();
        Activity detail = run.open(NormalActivity.getDictationIntent(main, "Maths",
                "{\"msgId\":\"m1208\",\"groupNumber\":\"100200\",\"type\":\"1208\",\"content\":\"apple, banana, cherry\"}"));
        assertFalse(detail.isFinishing());
        assertTrue(AppRun.texts(detail).toString(), AppRun.texts(detail).contains("apple, banana, cherry"));
    }
}
