/*
 * Covers message screens end to end. It publishes homework with a picked type, confirms a loaded
 * deadline, gets a sign-in refused for distance, and searches, views, likes and replies to a
 * message. It also receives notices and an approval over MQTT, likes a notice, forwards to a group
 * and opens to-do notifications. Results from child screens are delivered with receiveResult
 * rather than by finishing pickers. MQTT messages go through publish, which waits until the
 * class's stored message count grows by the number sent, and notice and message build their JSON
 * payloads.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.NotifyList;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.MqttBroker;

/**
 * The message jobs: homework and its reference answer, a sign-in away from the school, view a message with
 * its reply and like, notices in a class's Newest tab, an approval's approvers, a notice's likes, forward,
 * the notify list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    @Rule
    public AppRun run = new AppRun();

    /**
     * A notice in the shape the server returns; it serves as the search result and as the detail
     * answer, so its content is what the opened screens must show.
     */
    private static final String SPORTS_DAY = "{\"id\":100,\"type\":\"1006\",\"title\":\"Sports day\","
            + "\"content\":\"Sports day is on Friday, bring water.\",\"groupNumber\":\"100200\",\"groupId\":\"100200\","
            + "\"userId\":1001,\"userName\":\"teacher01\",\"createTime\":\"2026-12-12 09:00:00\"}";

    @Test
    public void homeworkOfAPickedTypeIsSent() throws Exception {
        run.answer("base/category/query.json", "{\"code\":1,\"ts\":1,\"categorys\":[{\"id\":7,\"name\":\"Written homework\",\"type\":\"39\"}]}");
        Activity main = run.logIn();
        Activity publish = run.open(PublishMessage.buildIntentWithType(main, "200", "100200", "Grade 3 Class 1", "2", "1002"));
        assertFalse(publish.findViewById(R.id.date_picker).isShown());
        AppRun.tap(publish, publish.getString(R.string.home_work_type_select_title));
        // The pick intent is kept so the picker's result can be delivered back against that same
        // request.
        Intent pickIntent = run.nextIntent(publish);
        Activity picker = run.open(pickIntent);
        AppRun.tap(picker, "Written homework");
        // receiveResult hands the picker's result intent to the publish screen as the response to
        // pickIntent.
        shadowOf(publish).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ((EditText) publish.findViewById(R.id.text)).setText("Read chapter four");
        publish.findViewById(R.id.title_right_img_btn).performClick();

        // 1002 is the type passed to buildIntentWithType. The post is awaited by that value and
        // checked for the add path, the group number and the text.
        String posts = run.awaitPost("1002");
        assertTrue(posts, posts.contains("/business/message/add") && posts.contains("\\\"groupNumber\\\":\\\"100200\\\"")
                && posts.contains("Read chapter four"));
    }

    @Test
    public void aHomeworksDeadlineConfirmedWithoutANewPickIsSentAsLoaded() throws Exception {
        Activity main = run.logIn();
        Activity modify = run.open(ModifyDeadlineFragment.newIntent(main, "100", "1002", "100200",
                "{\"expirationDate\":\"2027-01-20 18:00:00\"}"));
        // No new date is picked, so the post must carry the expirationDate from the JSON given to
        // newIntent.
        modify.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("2027-01-20 18:00:00");
        assertTrue(posts, posts.contains("2027-01-20 18:00:00"));
    }

    /**
     * The school checks sign-ins against its address (within the default sign range of 200 m); a
     * sign-in at an address picked about 300 m north of it is refused.
     */
    @Test
    public void aSignInFartherFromTheSchoolThanTheSignRangeIsRefused() throws Exception {
        // Two metadata entries are inserted into the group answer: the
        // m_sign_compare_address_switch entry with obj 1, and the m_school_address entry with the
        // place and coordinates. The nested JSON is escaped twice, once for Java and once inside
        // obj.
        run.answer("base/group/v2/query.json", new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/data/base/group/v2/query.json")), "UTF-8")
                .replace("\"metaDatas\": [", "\"metaDatas\": ["
                        + "{\"id\": 603, \"metaType\": \"m_sign_compare_address_switch\", \"obj\": \"1\", \"extension\": \"100100\", \"status\": \"1\"},"
                        + "{\"id\": 604, \"metaType\": \"m_school_address\", \"obj\": \"{\\\"place\\\":\\\"School gate\\\","
                        + "\\\"latitude\\\":30.0,\\\"longtitude\\\":120.0}\", \"extension\": \"100100\", \"status\": \"1\"}, "));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity main = run.logIn();
        Activity publish = run.open(PublishMessage.buildIntentWithType(main, "200", "100200", "Grade 3 Class 1", "2", "1033"));
        publish.findViewById(R.id.sign_type_item).performClick();
        // The sign type comes back as JSON in the text extra, as the type picker would return it.
        shadowOf(publish).receiveResult(run.nextIntent(publish), Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"id\":8,\"name\":\"Office\",\"extension\":\"1\"}"));
        publish.findViewById(R.id.sign_address_item).performClick();
        // 0.0027 degrees of latitude north of the school: about 300 m
        shadowOf(publish).receiveResult(run.nextIntent(publish), Activity.RESULT_OK, new Intent()
                .putExtra("latitude", 30.0027).putExtra("longitude", 120.0).putExtra("address", "North road"));
        ((EditText) publish.findViewById(R.id.text)).setText("At the office");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        AppRun.idle(500);
        // 0.0027 degrees of latitude at roughly 111 km per degree is about 300 m, beyond the 200 m
        // range, so the refusal toast is expected.
        assertEquals(publish.getString(R.string.sign_in_fail_company), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchedMessageOpensWithItsTextAndSendsAReplyAndALike() throws Exception {
        run.answer("rest/message/query.json", "{\"code\":1,\"ts\":1,\"messages\":[" + SPORTS_DAY + "]}");
        // The group answer is changed before logging in, so the isReview flag is present when the
        // group loads.
        membersMayReplyAndLike();
        Activity main = run.logIn();
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions("200", "100200", "2", "Grade 3 Class 1");
        Activity search = run.open(SearchMessage.createIntentWithOptions(main, options));
        EditText keyword = (EditText) search.findViewById(R.id.text);
        keyword.setText("Sports");
        // The search keyboard action starts the query, as the enter key would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String posts = run.awaitPost("Sports");
        // the first search asks for the first page: it names none
        assertFalse(posts, posts.contains("page"));
        AppRun.idle(1000);
        AppRun.tap(search, "Sports day is on Friday, bring water.");
        // The opened intent is kept so the same message can be opened again after the reply.
        Intent opened = run.nextIntent(search);
        Activity view = run.open(opened);
        assertTrue(AppRun.texts(view).contains("Sports day is on Friday, bring water."));

        assertTrue(view.findViewById(R.id.like).isShown() && view.findViewById(R.id.reply).isShown());
        view.findViewById(R.id.like).performClick();
        // The like posts its message id as a string, while the reply below carries it as a number.
        assertTrue(run.awaitPost("favorite").contains("\\\"msgId\\\":\\\"100\\\""));
        view.findViewById(R.id.reply).performClick();
        ((EditText) view.findViewById(R.id.footer_panel_stub).findViewById(R.id.text)).setText("Thanks, noted");
        view.findViewById(R.id.btn_ok).performClick();
        posts = run.awaitPost("Thanks, noted");
        assertTrue(posts, posts.contains("/base/reply/add.json") && posts.contains("\\\"msgId\\\":100"));
        // the message opened again shows the reply under it, after its sender's name
        String again = AppRun.texts(run.open(opened)).toString();
        assertTrue(again, again.contains("Demo Teacher\uFF1AThanks, noted"));
    }

    /** Notices that come in over MQTT show in the class's Newest tab, and the one tapped opens with its text. */
    @Test
    public void noticesPublishedToTheTeacherShowInTheClasssNewestTabAndOpen() throws Exception {
        // Port 0 picks a free port, and the finally block stops the broker whatever the outcome.
        MqttBroker broker = MqttBroker.start(0);
        try {
            Activity main = run.logInWithBroker(broker);
            publish(broker, notice(501, "Parents' evening is on Thursday at 18:00", "09:00"),
                    notice(502, "The library closes early on Friday", "09:30"));

            AppRun.tap(main, "Grade 3 Class 1");
            Activity group = run.next(main);
            AppRun.idle(1000);
            List<String> shown = AppRun.texts(group);
            assertTrue(shown.toString(), shown.contains("Parents' evening is on Thursday at 18:00")
                    && shown.contains("The library closes early on Friday"));
            AppRun.tap(group, "The library closes early on Friday");
            Activity view = run.next(group);
            assertTrue(AppRun.texts(view).toString(), AppRun.texts(view).contains("The library closes early on Friday"));
        } finally {
            broker.stop();
        }
    }

    /** An approval (1248) pushed with two receivers shows both as its approvers, opened as the dispatcher opens a 1248. */
    @Test
    public void anApprovalPushedWithTwoReceiversShowsBothApprovers() throws Exception {
        MqttBroker broker = MqttBroker.start(0);
        try {
            Activity main = run.logInWithBroker(broker);
            // The receivers array is appended after createTime through the more argument, so it
            // starts with a comma; both receivers have type to and status 1.
            publish(broker, message(603, "1248", "Borrow the projector on Monday", "11:00",
                    ",\"receivers\":[{\"userId\":1002,\"name\":\"Head Li\",\"type\":\"to\",\"status\":\"1\"},"
                            + "{\"userId\":1003,\"name\":\"Ms Chen\",\"type\":\"to\",\"status\":\"1\"}]"));
            // Opened directly with msgId 603 and the class's messages URI, where publish has just
            // waited for the stored row.
            Activity approval = run.open(ViewOfficalAccountMessage.createIntent(main, "200", "100200", "2", "Grade 3 Class 1",
                    "603", MessageManager.getMessagesUri("100200"), false));
            String shown = AppRun.texts(approval).toString();
            // The approvers' names are joined with a full-width comma.
            assertTrue(shown, shown.contains("Head Li\uFF0CMs Chen"));
        } finally {
            broker.stop();
        }
    }

    /** A like tapped on a notice in ViewOfficalAccountMessage shows the user's name among its likes in ViewMessage. */
    @Test
    public void aLikedNoticeShowsTheUserAmongItsLikes() throws Exception {
        MqttBroker broker = MqttBroker.start(0);
        try {
            membersMayReplyAndLike();
            Activity main = run.logInWithBroker(broker);
            publish(broker, notice(601, "Choir practice moves to room 12", "10:00"));
            Activity official = run.open(ViewOfficalAccountMessage.createIntent(main, "200", "100200", "2", "Grade 3 Class 1",
                    "601", MessageManager.getMessagesUri("100200"), false));
            // This like posts to a path containing praise, with the id as a number.
            official.findViewById(R.id.like).performClick();
            String posts = run.awaitPost("praise");
            assertTrue(posts, posts.contains("\\\"msgId\\\":601"));
            // The official screen is finished before the notice is reopened from the class's list.
            official.finish();

            AppRun.tap(main, "Grade 3 Class 1");
            Activity group = run.next(main);
            AppRun.idle(1000);
            AppRun.tap(group, "Choir practice moves to room 12");
            List<String> shown = AppRun.texts(run.next(group));
            assertTrue(shown.toString(), shown.contains("Demo Teacher"));
        } finally {
            broker.stop();
        }
    }

    private void membersMayReplyAndLike() throws Exception {
        // Adds isReview 1 right after the count field in the stub file's group; the replacement
        // needs that exact spacing to match.
        run.answer("base/group/v2/query.json", new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/data/base/group/v2/query.json")), "UTF-8")
                .replace("\"count\": 1,", "\"count\": 1, \"isReview\": 1,"));
    }

    /**
     * The school office publishes the messages of the class to teacher01 through the broker
     * stand-in; waits up to ten seconds for the app to store them in the class's messages.
     */
    private static void publish(MqttBroker broker, byte[]... messages) throws Exception {
        // The row count before publishing is the baseline. For example, with 5 rows stored and two
        // messages sent, the loop waits until 7 rows exist or ten seconds pass, then idles 500 ms
        // more.
        int stored = classMessages();
        // A separate client id, school-office, publishes each message with QoS 1, not retained.
        MqttClient office = new MqttClient("tcp://127.0.0.1:" + broker.getPort(), "school-office", new MemoryPersistence());
        office.connect(new MqttConnectOptions());
        for (byte[] message : messages) {
            office.publish("teacher01", message, 1, false);
        }
        office.disconnect();
        for (long end = System.currentTimeMillis() + 10000; classMessages() < stored + messages.length
                && System.currentTimeMillis() < end; ) {
            AppRun.idle(50);
        }
        AppRun.idle(500);
    }

    private static int classMessages() {
        // Counts every row under the class 100200 messages URI. A null cursor counts as zero, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MessageManager.getMessagesUri("100200"), null, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /** A notice of the class from its head teacher, as the broker hands it on. */
    private static byte[] notice(long id, String text, String time) {
        // A notice is a message of extension type 1006 with no extra fields.
        return message(id, "1006", text, time, "");
    }

    /** A message of the class from its head teacher, of an extension type, with more fields. */
    private static byte[] message(long id, String type, String text, String time, String more) {
        // id is used as both id and msgId. text and more are inserted unescaped, so more must be
        // empty or begin with a comma and hold valid JSON members.
        return ("{\"content\":[{\"id\":" + id + ",\"msgId\":\"" + id + "\",\"type\":\"1\",\"extensionType\":\"" + type + "\","
                + "\"fromUserId\":1002,\"fromUserName\":\"Head Li\",\"groupNumber\":\"100200\",\"groupId\":\"200\","
                + "\"groupName\":\"Grade 3 Class 1\",\"content\":\"" + text + "\",\"createTime\":\"2026-12-13 " + time + ":00\"" + more + "}]}")
                .getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void aMessageIsForwardedToTheCheckedGroup() throws Exception {
        Activity main = run.logIn();
        // as a message list's menu opens it
        Activity forward = run.open(NormalActivity.getForwardIntent(main, "100", "100200", null));
        ListView groups = (ListView) forward.findViewById(R.id.list);
        // Selecting row 1 scrolls the list so the class's row has a view for the tap by text.
        groups.setSelection(1);
        AppRun.idle(300);
        AppRun.tap(forward, "Grade 3 Class 1");
        forward.findViewById(R.id.title_right_btn).performClick();

        String posts = run.awaitPost("forward");
        // The checked group's number goes in urls and the message id 100 goes in url.
        assertTrue(posts, posts.contains("\\\"urls\\\":[\\\"100200\\\"]") && posts.contains("\\\"url\\\":\\\"100\\\""));
    }

    @Test
    public void aNotificationOfTheToDoListOpensItsMessage() throws Exception {
        run.answer("business/message/query/todolist.json", "{\"code\":1,\"ts\":1,\"messages\":[{\"id\":501,\"parentId\":\"100\","
                + "\"fromUserId\":\"2001\",\"fromUserName\":\"Parent Li\",\"title\":\"Sports day\",\"content\":\"We will come\","
                + "\"type\":\"1006\",\"groupId\":\"100200\",\"createTime\":\"2026-12-12 09:30:00\",\"status\":\"1\"}]}");
        // The detail answer for 100, the to-do item's parentId, carries SPORTS_DAY, whose content
        // the opened view must show.
        run.answer("business/message/query/detail/100.json", "{\"code\":1,\"message\":" + SPORTS_DAY + ",\"messages\":[" + SPORTS_DAY + "]}");
        Activity main = run.logIn();
        // as the group's notifications entry opens it: the to-do list it fetches shows on this opening
        Activity notify = run.open(NotifyList.createIntent(main, "200", "100200", "Grade 3 Class 1", "2"));
        AppRun.tap(notify, "We will come");
        Activity view = run.next(notify);
        assertTrue(AppRun.texts(view).contains("Sports day is on Friday, bring water."));
    }

    @Test
    public void aNotificationOfAnApplicationsResultOpensTheResult() throws Exception {
        // This item has extension approveGroupResponse, and the screen it opens is expected to
        // show the title and content separated by a blank line.
        run.answer("business/message/query/todolist.json", "{\"code\":1,\"ts\":1,\"messages\":[{\"id\":502,"
                + "\"fromUserId\":\"2001\",\"fromUserName\":\"Parent Li\",\"title\":\"Application approved\","
                + "\"content\":\"Welcome to the class\",\"extension\":\"approveGroupResponse\",\"type\":\"1006\","
                + "\"groupId\":\"100200\",\"createTime\":\"2026-12-12 09:30:00\",\"status\":\"1\"}]}");
        Activity main = run.logIn();
        Activity notify = run.open(NotifyList.createIntent(main, "200", "100200", "Grade 3 Class 1", "2"));
        AppRun.tap(notify, "Welcome to the class");
        Activity result = run.next(notify);
        assertTrue(AppRun.texts(result).toString(), AppRun.texts(result).contains("Application approved\n\nWelcome to the class"));
    }

    /** PublishHomeworkFragment's reference answer row opens the answer form (buildGroupNameIntent). */
    @Test
    public void theReferenceAnswersRecordToolShowsTheButtonHeldToRecord() throws Exception {
        // RECORD_AUDIO is granted before opening so the record tool can show its hold-to-record
        // button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity main = run.logIn();
        Activity answer = run.open(NormalActivity.buildGroupNameIntent(main, "Grade 3 Class 1"));
        AppRun.tap(answer, answer.getString(R.string.h14p_tool_record));
        AppRun.idle(500);
        assertTrue(answer.findViewById(R.id.press_to_record).isShown());
        assertTrue(AppRun.texts(answer).contains(answer.getString(R.string.publish_record_press_tip)));
    }
}
