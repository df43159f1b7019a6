/*
 * Covers the entry form's message settings and its audit view. Three tests open the message list
 * in its two modes, settings and picking. One builds a new choice-type message through four nested
 * screens. Each nested screen is opened for a result and, once saved, hands that result back by
 * hand to its opener, innermost first, so each outer screen has its child's data before it saves.
 * The last test opens a sent form's audit states and searches its entries. Every screen's content
 * comes from stubbed replies registered before logIn.
 */
package cn.soldalix.architecture.publishentry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The entry form (app 1055): its messages set up from the app's settings, a sent form's audit states. */
@RunWith(RobolectricTestRunner.class)
public class EntryFormTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aMessageIsAddedWithAChoiceFormatAndItsOption() throws Exception {
        // the class's entry settings belong to its school (the group's tags)
        run.answer("base/group/v2/query.json", new String(Files.readAllBytes(
                Paths.get("stubs/server/data/base/group/v2/query.json")), "UTF-8")
                .replace("\"type\": \"2\", \"parentId\": 100,", "\"type\": \"2\", \"parentId\": 100, \"tags\": \"100\","));
        // Only the built-in Name message exists before the new one is added.
        run.answer("business/activity/setting/baseInfo/list.json",
                "{\"code\":1,\"metaDatas\":[{\"id\":1,\"key\":\"Name\",\"extension\":\"name\"}]}");
        Activity main = run.logIn();
        // as the app's settings entry opens it
        Activity messages = run.open(PublishEnterSelectFragment.createIntent(main, "100200", true, null));
        messages.findViewById(R.id.title_right_img_btn).performClick();
        // Each openForResult keeps the new screen together with its request code, so that returnTo
        // can answer it later.
        Opened form = openForResult(messages);
        ((EditText) form.screen.findViewById(R.id.title)).setText("Transport");
        AppRun.tap(form.screen, form.screen.getString(R.string.input_format));
        Opened formats = openForResult(form.screen);
        // The format rows are found by their label text. The check box lives in the label's parent
        // row, not in the text view itself.
        View choice = (View) AppRun.find(formats.screen.getWindow().getDecorView(), formats.screen.getString(R.string.enter_select)).getParent();
        choice.findViewById(R.id.checkbox).performClick();
        AppRun.idle(300);
        AppRun.tap(formats.screen, formats.screen.getString(R.string.click_add_message));
        Opened options = openForResult(formats.screen);
        options.screen.findViewById(R.id.title_right_img_btn).performClick();
        Opened option = openForResult(options.screen);
        ((EditText) option.screen.findViewById(R.id.edit)).setText("School bus");

        // Unwinding runs innermost first. Each screen's save button fills its result, and that
        // result is passed back before its opener saves, so each level's data reaches the next one
        // out.
        option.screen.findViewById(R.id.title_right_img_btn).performClick();
        option.returnTo(options.screen);
        // The options list is closed with its left title button, and whatever result it set is
        // passed back to the formats screen.
        options.screen.findViewById(R.id.title_left_img_btn).performClick();
        options.returnTo(formats.screen);
        formats.screen.findViewById(R.id.title_right_img_btn).performClick();
        formats.returnTo(form.screen);
        form.screen.findViewById(R.id.title_right_img_btn).performClick();
        form.returnTo(messages);

        // Backslashes are removed so that the escaped, nested JSON in the body can be matched with
        // plain quotes.
        String posts = run.awaitPost("Transport").replace("\\", "");
        assertTrue(posts, posts.contains("\"key\":\"Transport\"") && posts.contains("\"type\":\"select\"")
                && posts.contains("School bus"));
    }

    /** An existing message that is not required opens with its box unchecked and is saved still not required. */
    @Test
    public void anOptionalMessageOpensUncheckedAndStaysOptionalWhenSaved() throws Exception {
        run.answer("base/group/v2/query.json", new String(Files.readAllBytes(
                Paths.get("stubs/server/data/base/group/v2/query.json")), "UTF-8")
                .replace("\"type\": \"2\", \"parentId\": 100,", "\"type\": \"2\", \"parentId\": 100, \"tags\": \"100\","));
        // Transport's extension is itself a JSON string with required "0". The form must read this
        // value when it opens, not fall back to a default.
        run.answer("business/activity/setting/baseInfo/list.json",
                "{\"code\":1,\"metaDatas\":[{\"id\":1,\"key\":\"Name\",\"extension\":\"name\"},"
                + "{\"id\":2,\"key\":\"Transport\",\"extension\":\"{\\\"type\\\":\\\"text\\\",\\\"required\\\":\\\"0\\\"}\"}]}");
        Activity main = run.logIn();
        // as the app's settings entry opens it
        Activity messages = run.open(PublishEnterSelectFragment.createIntent(main, "100200", true, null));
        AppRun.tap(messages, "Transport");
        Opened form = openForResult(messages);
        // The required check box sits inside the message_hint_should row, so it is looked up
        // within that row.
        CheckBox required = (CheckBox) form.screen.findViewById(R.id.message_hint_should).findViewById(R.id.chk_is_work_on);
        assertFalse("the required box shows checked", required.isChecked());

        form.screen.findViewById(R.id.title_right_img_btn).performClick();
        form.returnTo(messages);

        String posts = run.awaitPost("Transport").replace("\\", "");
        // Saving with no change must post required "0" again.
        assertTrue(posts, posts.contains("\"key\":\"Transport\"") && posts.contains("\"required\":\"0\""));
    }

    /** The publish form's messages row opens the messages to pick, each with its check box. */
    @Test
    public void thePublishFormListsTheMessagesToPick() throws Exception {
        run.answer("base/group/v2/query.json", new String(Files.readAllBytes(
                Paths.get("stubs/server/data/base/group/v2/query.json")), "UTF-8")
                .replace("\"type\": \"2\", \"parentId\": 100,", "\"type\": \"2\", \"parentId\": 100, \"tags\": \"100\","));
        run.answer("business/activity/setting/baseInfo/list.json",
                "{\"code\":1,\"metaDatas\":[{\"id\":1,\"key\":\"Name\",\"extension\":\"name\"},"
                + "{\"id\":2,\"key\":\"Transport\"}]}");
        Activity main = run.logIn();
        // as PublishEnterFragment's messages row opens it
        Activity messages = run.open(PublishEnterSelectFragment.createIntentWithQuestions(main, "100200", false, null, null));
        List<String> shown = AppRun.texts(messages);
        assertTrue(shown.toString(), shown.contains("Name") && shown.contains("Transport"));
    }

    @Test
    public void aSentFormShowsItsAuditStatesAndFindsAnEntry() throws Exception {
        // Two audit states with their counts are listed first. The search reply below then
        // replaces them.
        run.answer("business/activity/participant/summary.json",
                "{\"code\":1,\"datas\":[{\"key\":\"Waiting\",\"count\":2,\"type\":\"1\"},{\"key\":\"Passed\",\"count\":5,\"type\":\"2\"}]}");
        run.answer("business/activity/participant/list.json",
                "{\"code\":1,\"datas\":[{\"name\":\"Amy Zhang\",\"url\":\"http://127.0.0.1/entry/1\"}],\"currentPage\":1,\"hasNextPage\":0}");
        Activity main = run.logIn();
        // as the dispatcher opens a 1055 message for its sender
        Activity audit = run.open(PublishEnterAuditStateListFragment.buildIntent(main, "77"));
        assertTrue(AppRun.texts(audit).contains("Waiting"));
        EditText search = (EditText) audit.findViewById(R.id.search_bar).findViewById(R.id.text);
        search.setText("Amy");
        // The search runs on the keyboard's done action. Typing the text alone does not start it.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.idle(1000);
        List<String> shown = AppRun.texts(audit);
        // After the search the entry from the list reply is shown and the state rows are gone.
        assertTrue(shown.toString(), shown.contains("Amy Zhang") && !shown.contains("Waiting"));
    }

    /** A screen opened for a result, with the request code its opener asked with. */
    private static final class Opened {
        Activity screen;
        int code;

        /** Hands the screen's result back to its opener, as Android does when it finishes. */
        void returnTo(Activity opener) {
            // Always reports RESULT_OK, whatever result code the screen itself set. The data is
            // the screen's own result intent.
            shadowOf(opener).callOnActivityResult(code, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        }
    }

    /**
     * Takes the next started screen, then reads its request code from the opener's record of
     * activities started for a result. Calling this for a screen that was not opened for a result
     * would fail when the request code is read.
     */
    private Opened openForResult(Activity opener) throws Exception {
        Opened opened = new Opened();
        opened.screen = run.next(opener);
        opened.code = shadowOf(opener).getNextStartedActivityForResult().requestCode;
        return opened;
    }
}
